/*
 * STAND-IN: part of the stand-in for the BizFlow server client library (com.hs.bf.web.beans),
 * which cannot be had. See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A query filter: a name (what is asked for) and (field, operator, value) items.
 * toByteArray(): &lt;HWFILTER NAME="HWCOMMENT"&gt;&lt;FILTER NAME="SERVERID" OP="E" VALUE="0000001001"/&gt;&lt;/HWFILTER&gt;
 */
public class HWFilter implements Serializable {

	private String name = "";
	List items = new ArrayList();

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addFilter(String field, String op, String value) {
		items.add(new String[] { field, op, null == value ? "" : value });
	}

	public void removeAllFilters() {
		items.clear();
	}

	public int getFilterItemCount() {
		return items.size();
	}

	public String getFilterItemName(int index) {
		return ((String[]) items.get(index))[0];
	}

	public String getFilterItemValue(int index) {
		return ((String[]) items.get(index))[2];
	}

	public byte[] toByteArray() {
		return toString().getBytes(StandardCharsets.UTF_8);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("<HWFILTER NAME=\"").append(HWServer.escape(name)).append("\">");
		for (int i = 0; i < items.size(); i++) {
			String[] item = (String[]) items.get(i);
			sb.append("<FILTER NAME=\"").append(HWServer.escape(item[0])).append("\" OP=\"").append(HWServer.escape(item[1]))
					.append("\" VALUE=\"").append(HWServer.escape(item[2])).append("\"/>");
		}
		return sb.append("</HWFILTER>").toString();
	}

	/**
	 * Reads a filter back from what toByteArray() wrote (null or empty: no filter).
	 */
	static HWFilter parse(byte[] bytes) throws HWException {
		HWFilter filter = new HWFilter();
		if (null == bytes || bytes.length == 0) return filter;
		org.w3c.dom.Element root = HWServer.parseXml(bytes).getDocumentElement();
		filter.setName(root.getAttribute("NAME"));
		org.w3c.dom.NodeList list = root.getElementsByTagName("FILTER");
		for (int i = 0; i < list.getLength(); i++) {
			org.w3c.dom.Element item = (org.w3c.dom.Element) list.item(i);
			filter.addFilter(item.getAttribute("NAME"), item.getAttribute("OP"), item.getAttribute("VALUE"));
		}
		return filter;
	}
}
