/*
 * STAND-IN: part of the stand-in for the BizFlow server client library (com.hs.bf.web.beans),
 * which cannot be had. See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * The session information that logIn returns: &lt;SESSIONINFO KEY=".." SERVERID=".." USERID=".." .../&gt;.
 * get(key) ignores the key's case.
 */
public class HWSessionInfo implements Serializable {

	private String xml = "";
	private Map values = new HashMap();

	public HWSessionInfo() {
	}

	public HWSessionInfo(String xml) {
		reset(xml);
	}

	public void reset(String sessionInfoXml) {
		Map parsed = new HashMap();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(sessionInfoXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			NamedNodeMap attrs = root.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr attr = (Attr) attrs.item(i);
				parsed.put(attr.getName().toUpperCase(), attr.getValue());
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a session info: " + sessionInfoXml);
		}
		this.xml = sessionInfoXml;
		this.values = parsed;
	}

	public String get(String key) {
		return (String) values.get(key.toUpperCase());
	}

	public String getSessionInfo() {
		return xml;
	}

	public String toString() {
		return xml;
	}
}
