/*
 * Declares a checked exception that adds nothing beyond Exception itself.
 */
package com.hs.frmwk.web.encoding;

public class InvalidEncryptedStringException extends Exception {
}
