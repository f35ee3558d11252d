package com.hs.ja.web.codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 요청 파라미터 값을 패턴으로 걸러낸다.
 * <p>
 * 패턴은 허용 문자 패턴 (이름 Alphabet, Numeric, Word, WordHyphen, ServletPath 이나 "[\\w,]" 같은
 * 문자 클래스) 이거나, "{{RiskyValue}},{{SQLQuery}}" 처럼 쉼표로 나열한 금지 패턴이다.
 * 허용 문자 패턴에 맞지 않는 문자와 금지 패턴에 맞는 부분은 허용되지 않는다.
 */
public class ParameterCapsulizer {

	private static final Map ALLOWED = new HashMap();
	private static final Map DENIED = new HashMap();

	static {
		ALLOWED.put("Alphabet", "[a-zA-Z]");
		ALLOWED.put("Numeric", "[0-9]");
		ALLOWED.put("Word", "\\w");
		ALLOWED.put("WordHyphen", "[\\w\\-]");
		ALLOWED.put("ServletPath", "[\\w\\-./]");
		DENIED.put("RiskyValue", "[<>\"'`\\\\]|(?i)javascript:");
		DENIED.put("SQLQuery", "--|;|(?i)\\b(select|insert|update|delete|drop|union|exec|alter|create|truncate)\\b");
	}

	/**
	 * @return 패턴이 허용하지 않는 문자와 부분을 없앤 값
	 */
	public static String allowString(String value, String pattern) {
		return allowString(value, new String[] { pattern });
	}

	/**
	 * @return 패턴 중 어느 하나라도 허용하는 문자만 남긴 값 (금지 패턴에 맞는 부분은 없앤다)
	 */
	public static String allowString(String value, String[] patterns) {
		if (null == value) {
			return null;
		}
		List allowed = new ArrayList();
		List deniedPatterns = new ArrayList();
		for (int i = 0; i < patterns.length; i++) {
			String pattern = patterns[i];
			if (pattern.startsWith("{{")) {
				String[] names = pattern.split(",");
				for (int j = 0; j < names.length; j++) {
					String name = names[j].trim().replace("{{", "").replace("}}", "");
					String denied = (String) DENIED.get(name);
					if (null != denied) {
						deniedPatterns.add(Pattern.compile(denied));
					}
				}
			} else {
				String regex = (String) ALLOWED.get(pattern);
				allowed.add(Pattern.compile(null == regex ? pattern : regex));
			}
		}
		String before;
		do {
			before = value;
			for (int i = 0; i < deniedPatterns.size(); i++) {
				value = ((Pattern) deniedPatterns.get(i)).matcher(value).replaceAll("");
			}
		} while (!value.equals(before));
		if (allowed.isEmpty()) {
			return value;
		}
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			String c = value.substring(i, i + 1);
			for (int j = 0; j < allowed.size(); j++) {
				if (((Pattern) allowed.get(j)).matcher(c).matches()) {
					sb.append(c);
					break;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * @return 값에서 패턴이 허용하지 않는 문자의 수. 0 이면 값이 패턴에 맞다
	 */
	public static int testString(String value, String pattern) {
		if (null == value) {
			return 0;
		}
		return value.length() - allowString(value, pattern).length();
	}

	/**
	 * @return 값에서 정규식이 발견되면 true
	 */
	public static boolean testPattern(String value, String regex) {
		return null != value && Pattern.compile(regex).matcher(value).find();
	}
}
