package com.hs.bf.web.admin.audit.util;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWString;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.util.XPathUtil;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Formatting and declaration helpers for audit XML, plus password encryption for result-set rows.
 */
public class AdminAuditUtil {

	public AdminAuditUtil() {}

	/**
	 * Pretty-prints with an indent of 4 and a line width of 300. A null input, or any parse or
	 * serialize failure, returns the input unchanged.
	 */
	public static String formatXML(String xmlString) {
		String output = xmlString;
		try {
			if (null != xmlString) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities or DTDs.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				StringReader reader = new StringReader(xmlString);
				InputSource source = new InputSource(reader);
				Document _document = builder.parse(source);
				OutputFormat format = new OutputFormat(_document);
				format.setIndenting(true);
				format.setIndent(4);
				format.setLineWidth(300);
				// Initial capacity only; twice the input length leaves room for indentation.
				StringWriter sw = new StringWriter(xmlString.length() * 2);
				XMLSerializer serializer = new XMLSerializer(sw, null);
				serializer.setOutputFormat(format);
				serializer.asDOMSerializer();
				serializer.serialize(_document);
				output = sw.toString();
			}
		} catch (Exception ex) {
			// Return the input unchanged if it can't be formatted.
			output = xmlString;
		}
		return output;
	}

	/**
	 * This method will remove all duplicate sub elements specified by xpath.
	 * The value of the element is not checked for equivalency, only the XML
	 * path is used!
	 * @param parentElement	The parent element which should be checked.
	 * @param xpath			The path to the sub elements which should be checked.
	 */
	public static void removeDuplicateElements(Element parentElement, String xpath) {
		if (null != parentElement) {
			Element[] elements = XPathUtil.selectElements(parentElement, xpath);
			if (null != elements && elements.length > 1) {
				// The first match is kept and every later match is detached from parentElement
				// itself.
				for (int i=1; i<elements.length; i++) {
					parentElement.removeChild(elements[i]);
				}
			}
		}
	}

	/**
	 * Method to extract the XML declaration from a file, if present,
	 * otherwise it will return the most default XML declaration.
	 */
	public static String getXMLDeclaration(String xml) {
		// The declaration ends at the first '>'. "<?xml version=\"1.0\"?><a/>" yields "<?xml
		// version=\"1.0\"?>". Leading whitespace, or no space after "xml", gives the default
		// instead.
		if (null != xml && xml.startsWith("<?xml ")) {
			int idx = xml.indexOf(">");
			if (-1 != idx)
				return xml.substring(0,idx+1);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	}

	/**
	 * Method to remove the XML declaration from a file, the rest of the XML
	 * string is returned.
	 */
	public static String removeXMLDeclaration(String xml) {
		// Mirrors getXMLDeclaration: the text after the first '>' is returned. Null comes back as
		// null.
		if (null != xml && xml.startsWith("<?xml ")) {
			int idx = xml.indexOf(">");
			if (-1 != idx)
				return xml.substring(idx+1);
		}
		return xml;
	}

	/**
	 * A null or empty password leaves the row untouched. Otherwise the field is overwritten in
	 * place with the encrypted value written into the HWString.
	 */
	public static void encryptPassword(HWSession hwSession, XMLResultSetImpl xmlResultSet, int rowNum, String passwordFieldName)
	throws HWException {
		HWString encodedPasswd = new HWString();
		String password = xmlResultSet.getFieldValueAt(rowNum, passwordFieldName);
		if (null != password && password.length() > 0){
			hwSession.encryptString(password, encodedPasswd);
			xmlResultSet.setFieldValueAt(rowNum, passwordFieldName, encodedPasswd.toString());
		}
	}



}
