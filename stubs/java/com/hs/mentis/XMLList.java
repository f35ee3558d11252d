/*
 * STAND-IN: part of the stand-in for the ERA (event-response) server, which cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.mentis;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * The configuration elements (services, pipelines or connections) the ERA server holds, by id.
 * They come and go URL-encoded in UTF-8, as the configurator sends them.
 */
public class XMLList {

	private final String rootName;
	private final Map<String, String> elements = new LinkedHashMap<String, String>();

	public XMLList(String rootName) {
		this.rootName = rootName;
	}

	/**
	 * Keeps the element (URL-encoded XML) under its "id" attribute and returns the id.
	 */
	public synchronized String add(String encodedXML) throws Exception {
		String xml = URLDecoder.decode(encodedXML, "UTF-8").replaceFirst("^\\s*<\\?xml.*?\\?>", "");
		String id = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement().getAttribute("id");
		elements.put(id, xml);
		return id;
	}

	public synchronized boolean remove(String id) {
		return null != elements.remove(id);
	}

	public synchronized boolean contains(String id) {
		return elements.containsKey(id);
	}

	public synchronized String[] getIDs() {
		return elements.keySet().toArray(new String[0]);
	}

	/**
	 * All elements under the root element, URL-encoded.
	 */
	public synchronized String toEncodedString() throws UnsupportedEncodingException {
		StringBuilder xml = new StringBuilder("<").append(rootName).append('>');
		for (String element : elements.values()) {
			xml.append(element);
		}
		xml.append("</").append(rootName).append('>');
		return URLEncoder.encode(xml.toString(), "UTF-8");
	}
}
