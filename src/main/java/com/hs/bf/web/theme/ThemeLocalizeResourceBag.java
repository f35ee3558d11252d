package com.hs.bf.web.theme;

import com.hs.frmwk.web.resource.ResourceBag;

/**
 * 화면에 보이는 이름을 사용자 언어로 바꾼다.
 */
public class ThemeLocalizeResourceBag {

	/**
	 * text 가 string table 의 키 ("section.item") 이면 그 언어의 문자열을, 아니면 text 를 그대로 돌려준다.
	 */
	public static String getResourceStringByReservedKeyword(String lang, String text) {
		if (null == text || text.indexOf(ResourceBag.KEY_DELIM) <= 0 || text.indexOf(' ') >= 0) {
			return text;
		}
		String resource = ResourceBag.getResourceString(lang, text);
		return null == resource || resource.length() == 0 ? text : resource;
	}
}
