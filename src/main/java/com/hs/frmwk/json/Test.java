/*
 * Declares an empty public class with no fields or methods.
 */
package com.hs.frmwk.json;

public class Test {
}
