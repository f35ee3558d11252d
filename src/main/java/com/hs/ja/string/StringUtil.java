package com.hs.ja.string;

import com.hs.frmwk.util.StringUtils;

/**
 * 문자열 유틸리티
 */
public class StringUtil {

	public static String join(String[] values, String delimiter) {
		return StringUtils.join(values, delimiter);
	}
}
