package com.hs.bf.web.pagination;

/**
 * 페이지 처리에서 쓰는 XSL
 */
public class Constants {

	/**
	 * 파라미터 setname, itemname, colname 을 받아, record set setname 의 레코드 itemname 들에서
	 * 필드 colname 의 값을 &lt;VALUES NAME="colname"&gt;&lt;VALUE&gt;...&lt;/VALUE&gt;&lt;/VALUES&gt; 로 뽑는 XSL
	 */
	public static String getColValuesExtractorXSL() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">\n"
			+ "<xsl:output method=\"xml\" encoding=\"UTF-8\"/>\n"
			+ "<xsl:param name=\"setname\"/>\n"
			+ "<xsl:param name=\"itemname\"/>\n"
			+ "<xsl:param name=\"colname\"/>\n"
			+ "<xsl:template match=\"/\">\n"
			+ "<VALUES NAME=\"{$colname}\">\n"
			+ "<xsl:for-each select=\"HWRECORDSET[@NAME=$setname]/HWRECBODY/*[name()=$itemname]/*[name()=$colname]\">\n"
			+ "<VALUE><xsl:value-of select=\".\"/></VALUE>\n"
			+ "</xsl:for-each>\n"
			+ "</VALUES>\n"
			+ "</xsl:template>\n"
			+ "</xsl:stylesheet>\n";
	}
}
