package com.hs.frmwk.web.encoding;

/**
 * 표준 Base64 인코딩. decode 는 공백, 줄바꿈과 NUL 문자를 건너뛴다.
 */
public class Base64SE {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String data) {
		StringBuffer sb = new StringBuffer(data.length());
		for (int i = 0; i < data.length(); i++) {
			char c = data.charAt(i);
			if (c != '\0' && !Character.isWhitespace(c)) {
				sb.append(c);
			}
		}
		return java.util.Base64.getDecoder().decode(sb.toString());
	}
}
