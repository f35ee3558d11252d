/*
 * Forwards encoding and decoding to Base64SE, so encoded output is URL-safe and unpadded.
 */
package com.hs.frmwk.web.encoding;

/**
 * 표준 Base64 인코딩
 */
public class Base64 {

	public static String encode(byte[] data) {
		return Base64SE.encode(data);
	}

	public static byte[] decode(String data) {
		return Base64SE.decode(data);
	}
}
