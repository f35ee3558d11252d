/*
 * Declares two methods, each keyed by a type string, returning keys.
 */
package com.hs.bf.web.admin;

public interface KeyGenerator {
	void resetKeyGenerator(String sType);

	String getNewKey(String sType);
}
