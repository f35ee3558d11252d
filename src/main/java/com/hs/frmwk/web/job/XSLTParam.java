/*
 * Bean holding the name and value of one xsltparam element, set and read through its accessors.
 */
package com.hs.frmwk.web.job;

/**
 * XSLTransform task 의 &lt;xsltparam name="..." value="..."/&gt; 요소
 */
public class XSLTParam {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
