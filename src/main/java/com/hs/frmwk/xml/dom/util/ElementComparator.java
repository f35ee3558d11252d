package com.hs.frmwk.xml.dom.util;

import java.util.Comparator;

import com.hs.frmwk.algorithm.sorttable.DoubleComparator;
import com.hs.frmwk.algorithm.sorttable.StringComparator;
import com.hs.frmwk.xml.dom.Element;

/**
 * 요소들을 한 속성의 값으로 비교한다. 두 값이 모두 숫자면 숫자로, 아니면 문자열로 비교한다.
 */
public class ElementComparator implements Comparator {

	private String attribute;
	private DoubleComparator numberComparator;
	private StringComparator stringComparator;

	/**
	 * @param attribute 비교할 속성 이름
	 * @param isAscending 오름차순 여부
	 * @param ignoreCase true이면 대소문자를 구분하지 않는다.
	 */
	public ElementComparator(String attribute, boolean isAscending, boolean ignoreCase) {
		this.attribute = attribute;
		this.numberComparator = new DoubleComparator(isAscending);
		this.stringComparator = new StringComparator(isAscending, ignoreCase);
	}

	public int compare(Object o1, Object o2) {
		String v1 = ((Element) o1).getAttribute(attribute);
		String v2 = ((Element) o2).getAttribute(attribute);
		v1 = null == v1 ? "" : v1;
		v2 = null == v2 ? "" : v2;
		try {
			return numberComparator.compare(Double.valueOf(v1), Double.valueOf(v2));
		} catch (NumberFormatException e) {
			return stringComparator.compare(v1, v2);
		}
	}
}
