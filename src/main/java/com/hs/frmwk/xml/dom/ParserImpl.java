package com.hs.frmwk.xml.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * JAXP DOM 파서로 읽는 Parser. 외부 엔터티는 읽지 않는다.
 */
public class ParserImpl implements Parser {

	private Element documentElement;

	public void parse(InputStream in) throws IOException {
		parse(new InputSource(in));
	}

	public void parse(Reader in) throws IOException {
		parse(new InputSource(in));
	}

	public void parse(InputSource in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			documentElement = toElement(builder.parse(in).getDocumentElement());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public Element getDocumentElement() {
		return documentElement;
	}

	private static Element toElement(org.w3c.dom.Element node) {
		Element element = new ElementImpl(node.getTagName());
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			element.setAttribute(attr.getName(), attr.getValue());
		}
		StringBuffer text = new StringBuffer();
		for (Node child = node.getFirstChild(); null != child; child = child.getNextSibling()) {
			if (Node.ELEMENT_NODE == child.getNodeType()) {
				element.addChild(toElement((org.w3c.dom.Element) child));
			} else if (Node.TEXT_NODE == child.getNodeType() || Node.CDATA_SECTION_NODE == child.getNodeType()) {
				text.append(child.getNodeValue());
			}
		}
		// 들여쓰기 공백은 텍스트가 아니다
		element.setText(text.toString().trim().length() == 0 ? "" : text.toString());
		return element;
	}
}
