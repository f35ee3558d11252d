package com.hs.frmwk.xml.dom;

/**
 * XML 요소. 이름, 속성, 하위 요소와 텍스트를 가진다.
 */
public interface Element {

	public String getName();

	public void setName(String name);

	/**
	 * @return 속성 값. 없으면 null
	 */
	public String getAttribute(String name);

	/**
	 * @return 속성 값을 정수로 읽은 값. 없거나 숫자가 아니면 0
	 */
	public int getIntAttribute(String name);

	public void setAttribute(String name, String value);

	/**
	 * @return 속성 이름들 (문서 순서). 없으면 빈 배열
	 */
	public String[] getAttributeNames();

	public int getChildCount();

	public Element childAt(int index);

	/**
	 * @return 주어진 이름의 첫번째 하위 요소. 없으면 null
	 */
	public Element getChild(String name);

	public void addChild(Element child);

	public void removeChild(Element child);

	/**
	 * @return 요소의 텍스트. 없으면 ""
	 */
	public String getText();

	public void setText(String text);

	/**
	 * @return 주어진 이름의 첫번째 하위 요소의 텍스트. 그런 요소가 없으면 null
	 */
	public String getChildText(String name);
}
