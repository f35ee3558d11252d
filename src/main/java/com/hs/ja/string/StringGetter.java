package com.hs.ja.string;

import com.hs.ja.lang.IntegerData;

/**
 * 두 표시 문자열 사이의 문자열을 차례로 꺼낸다.
 */
public class StringGetter {

	/**
	 * pos 위치부터 begin 과 end 사이의 문자열을 찾아 돌려주고, pos 를 end 뒤로 옮긴다.
	 * @param ignoreCase 표시 문자열의 대소문자를 구분하지 않는다
	 * @param includeMarkers 돌려주는 문자열에 begin, end 를 포함한다
	 * @return 찾은 문자열. 더 없으면 null
	 */
	public static String get(String source, String begin, String end, boolean ignoreCase, boolean includeMarkers, IntegerData pos) {
		String text = ignoreCase ? source.toLowerCase() : source;
		int start = text.indexOf(ignoreCase ? begin.toLowerCase() : begin, pos.getValue());
		if (start < 0) {
			return null;
		}
		int stop = text.indexOf(ignoreCase ? end.toLowerCase() : end, start + begin.length());
		if (stop < 0) {
			return null;
		}
		pos.setValue(stop + end.length());
		return includeMarkers ? source.substring(start, stop + end.length()) : source.substring(start + begin.length(), stop);
	}
}
