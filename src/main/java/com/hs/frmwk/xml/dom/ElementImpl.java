/*
 * Keeps an element's name, its attributes in insertion order, its children in a list, and text
 * that is never null. Child lookups scan the list in order using nameMatches, so an unprefixed
 * name also finds a prefixed element with that local name. Children are held by reference, with no
 * parent link.
 */
package com.hs.frmwk.xml.dom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Element 구현. 하위 요소는 목록으로만 가지므로 한 요소를 여러 부모에 추가할 수 있다.
 */
public class ElementImpl implements Element, Serializable {

	private String name;
	private Map attributes = new LinkedHashMap();
	private List children = new ArrayList();
	private String text = "";

	public ElementImpl() {
	}

	public ElementImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAttribute(String name) {
		return (String) attributes.get(name);
	}

	public int getIntAttribute(String name) {
		try {
			// A missing attribute makes trim throw, and a value like "12a" fails to parse; both
			// return 0, the same as a present "0".
			return Integer.parseInt(getAttribute(name).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String[] getAttributeNames() {
		return (String[]) attributes.keySet().toArray(new String[attributes.size()]);
	}

	public int getChildCount() {
		return children.size();
	}

	public Element childAt(int index) {
		return (Element) children.get(index);
	}

	public Element getChild(String name) {
		for (int i = 0; i < children.size(); i++) {
			Element child = (Element) children.get(i);
			if (nameMatches(child, name)) {
				return child;
			}
		}
		return null;
	}

	public void addChild(Element child) {
		children.add(child);
	}

	public void removeChild(Element child) {
		// Removes only the first child equal to the argument by equals; later duplicates of the
		// same child stay.
		children.remove(child);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = null == text ? "" : text;
	}

	public String getChildText(String name) {
		Element child = getChild(name);
		return null == child ? null : child.getText();
	}

	/**
	 * 요소 이름이 주어진 이름과 같은지 본다. 이름에 접두어가 없으면 local name 으로 비교한다.
	 */
	public static boolean nameMatches(Element element, String name) {
		String elementName = element.getName();
		// "*" matches any element, so getChild("*") returns the first child.
		if (name.equals(elementName) || "*".equals(name)) {
			return true;
		}
		// For example, the name "item" matches "ns:item", but "ns:item" matches neither "item" nor
		// "x:item".
		return name.indexOf(':') < 0 && null != elementName && elementName.endsWith(":" + name);
	}
}
