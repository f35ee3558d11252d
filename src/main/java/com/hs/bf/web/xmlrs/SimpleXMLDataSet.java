/*
 * Builds an XML document made of one empty element. Its attributes are written in the order they
 * were first set, and each value is escaped with XMLResultSetImpl.escape. The document is
 * serialized as UTF-8 bytes.
 */
package com.hs.bf.web.xmlrs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 속성만 가진 요소 하나로 된 XML 데이터 (예: 하위 프로세스 정보 파일)
 */
public class SimpleXMLDataSet {

	private String name;
	private Map attributes = new LinkedHashMap();

	public void setName(String name) {
		this.name = name;
	}

	public void setAttribute(String name, String value) {
		// A null value is stored as an empty string, so it is written as name="". Setting a name
		// again replaces its value but keeps its first position.
		attributes.put(name, null == value ? "" : value);
	}

	public void serialize(OutputStream out) throws IOException {
		out.write(toString().getBytes("UTF-8"));
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<").append(name);
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			sb.append(' ').append(entry.getKey()).append("=\"")
					.append(XMLResultSetImpl.escape((String) entry.getValue())).append('"');
		}
		return sb.append("/>").toString();
	}
}
