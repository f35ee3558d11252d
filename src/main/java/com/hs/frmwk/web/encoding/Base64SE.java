package com.hs.frmwk.web.encoding;

/**
 * Base64 that is safe in URLs and parameter names: encode uses '-' and '_' for '+' and '/'
 * and no '=' padding (security tokens travel as request parameters and parameter names).
 * decode takes either alphabet, with or without padding, and skips whitespace and NULs.
 */
public class Base64SE {

	public static String encode(byte[] data) {
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	public static byte[] decode(String data) {
		StringBuffer sb = new StringBuffer(data.length());
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (c == '+') {
				sb.append('-');
			} else if (c == '/') {
				sb.append('_');
			} else if (c != '\0' && c != '=' && !Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return java.util.Base64.getUrlDecoder().decode(sb.toString());
	}
}
