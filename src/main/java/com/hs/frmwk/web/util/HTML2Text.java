/*
 * Turns HTML into plain text in a fixed order. Script and style blocks are dropped with their
 * content, line-ending tags become a newline or a space, and the remaining tags are stripped.
 * Character references are decoded last, so a decoded '<' or '&' is not taken as markup. The
 * result is trimmed, and null gives null.
 */
package com.hs.frmwk.web.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML 을 글자만으로 바꾼다.
 */
public class HTML2Text {

	private static final Pattern SCRIPT_STYLE = Pattern.compile("(?is)<(script|style)[^>]*>.*?</\\1\\s*>");
	private static final Pattern LINE_BREAK = Pattern.compile("(?i)<\\s*(br|/p|/div|/li|/tr|/h[1-6])\\b[^>]*>");
	private static final Pattern TAG = Pattern.compile("(?s)<[^>]*>");
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

	/**
	 * 태그를 없애고 문자 참조를 푼다.
	 * @param displayMultiline true 이면 br, p 등의 끝을 줄바꿈으로, 아니면 공백으로 바꾼다
	 */
	public static String convert(String html, boolean displayMultiline) {
		if (null == html) {
			return null;
		}
		String text = SCRIPT_STYLE.matcher(html).replaceAll("");
		text = LINE_BREAK.matcher(text).replaceAll(displayMultiline ? "\n" : " ");
		text = TAG.matcher(text).replaceAll("");
		if (!displayMultiline) {
			// In single-line mode, newlines already in the source text are collapsed too, so
			// "a\n\nb" becomes "a b".
			text = text.replaceAll("[\\r\\n]+", " ");
		}
		Matcher m = ENTITY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(entity(m.group(1), m.group())));
		}
		m.appendTail(sb);
		return sb.toString().trim();
	}

	private static String entity(String name, String whole) {
		if (name.startsWith("#x") || name.startsWith("#X")) {
			return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
		}
		if (name.startsWith("#")) {
			return new String(Character.toChars(Integer.parseInt(name.substring(1))));
		}
		if ("amp".equals(name)) return "&";
		if ("lt".equals(name)) return "<";
		if ("gt".equals(name)) return ">";
		if ("quot".equals(name)) return "\"";
		if ("apos".equals(name)) return "'";
		if ("nbsp".equals(name)) return " ";
		// Named references other than the six above, such as &copy;, are left exactly as written.
		return whole;
	}
}
