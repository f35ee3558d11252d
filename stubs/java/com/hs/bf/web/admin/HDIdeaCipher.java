/*
 * STAND-IN: the maker's IDEA cipher for licence files. Its key cannot be had, so this stand-in
 * decrypts nothing and always refuses. See README, "Stand-ins".
 */
package com.hs.bf.web.admin;

/**
 * Decrypts the maker's encrypted licence files: always refuses.
 */
public class HDIdeaCipher {

	public byte[] decryptByteArray(byte[] encrypted) {
		throw new IllegalStateException("The licence file cannot be decrypted (stand-in without the key).");
	}
}
