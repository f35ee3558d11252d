package com.hs.bf.web.model;

/**
 * DB 에 둔 설정 한 항목 (INI 의 section, entry, value)
 */
public class Configuration {

	public String section;
	public String entry;
	public String value;
}
