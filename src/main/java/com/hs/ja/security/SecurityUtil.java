package com.hs.ja.security;

/**
 * 보안 관련 유틸리티
 */
public class SecurityUtil {

	/**
	 * HTTP 헤더에 넣을 값에서 CR, LF 를 없앤다 (response splitting 방지).
	 */
	public static String removeCRLF(String value) {
		if (null == value) {
			return null;
		}
		return value.replace("\r", "").replace("\n", "");
	}
}
