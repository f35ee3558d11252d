package com.hs.bf.web.props;

/**
 * BizFlow 웹 설정 (bizflow.properties). 시작할 때 IniFile 이 읽어
 * Properties.instance 와 application 속성 "bizflowProps" 로 둔다.
 */
public class Properties extends java.util.Properties {

	public static Properties instance = new Properties();

	/**
	 * @return 정수 값. 없거나 숫자가 아니면 defaultValue
	 */
	public int getIntProperty(String key, int defaultValue) {
		try {
			return Integer.parseInt(getProperty(key).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
