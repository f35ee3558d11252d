package com.hs.ja.string;

import com.hs.frmwk.util.StringUtils;

/**
 * 문자열 분리. 구분자는 정규식이 아닌 문자열이고, 빈 토큰도 남긴다.
 */
public class StringTokener {

	public static String[] get(String source, String delimiter) {
		return null == source ? null : StringUtils.split(source, delimiter);
	}
}
