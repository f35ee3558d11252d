package com.hs.ja.string;

import com.hs.frmwk.util.StringUtils;

/**
 * 문자열 치환
 */
public class StringReplacer {

	/**
	 * source 안의 find 를 모두 replace 로 바꾼다.
	 */
	public static String replace(String source, String find, String replace) {
		return StringUtils.replace(source, find, replace);
	}
}
