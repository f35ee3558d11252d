package com.hs.ja.web.codec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * %XX 형태로 인코딩된 문자열을 푼다.
 */
public class HexDecimalEncoding {

	/**
	 * %XX 를 바이트로 바꾸고 UTF-8 로 읽는다. 잘못된 %XX 는 그대로 둔다.
	 */
	public static String decode(String source) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = source.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == '%' && i + 2 < bytes.length
					&& Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0) {
				out.write(Character.digit(bytes[i + 1], 16) * 16 + Character.digit(bytes[i + 2], 16));
				i += 2;
			} else {
				out.write(bytes[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
