package com.hs.ja.number;

/**
 * 숫자 유틸리티
 */
public class NumberUtil {

	/**
	 * @return 정수 값. null 이거나 숫자가 아니면 defaultValue
	 */
	public static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
