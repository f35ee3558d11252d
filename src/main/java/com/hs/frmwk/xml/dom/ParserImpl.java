/*
 * Parses XML from a stream, reader or InputSource with a JAXP SAX parser and builds an Element
 * tree through the nested TreeBuilder. TreeBuilder's root then becomes the document element.
 * External entities and external DTD loading are turned off before parsing. Non-IO failures, such
 * as malformed XML or an unsupported parser feature, are rethrown as IOException with the cause
 * kept.
 */
package com.hs.frmwk.xml.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * JAXP 파서로 읽는 Parser. 속성은 문서의 순서대로 두고, 외부 엔터티는 읽지 않는다.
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
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			TreeBuilder builder = new TreeBuilder();
			factory.newSAXParser().parse(in, builder);
			// documentElement changes only after a successful parse; a failed parse leaves the
			// previous tree in place.
			documentElement = builder.root;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public Element getDocumentElement() {
		return documentElement;
	}

	/** SAX 이벤트로 Element 트리를 만든다 */
	private static class TreeBuilder extends DefaultHandler {
		Element root;
		private List open = new ArrayList();
		/**
		 * Runs parallel to open: one buffer per open element, collecting only that element's own
		 * character data.
		 */
		private List texts = new ArrayList();

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			Element element = new ElementImpl(qName);
			for (int i = 0; i < attributes.getLength(); i++) {
				element.setAttribute(attributes.getQName(i), attributes.getValue(i));
			}
			// The first element started becomes root, and each later element is attached to the
			// element on top of the open stack.
			if (open.isEmpty()) {
				root = element;
			} else {
				((Element) open.get(open.size() - 1)).addChild(element);
			}
			open.add(element);
			texts.add(new StringBuffer());
		}

		public void characters(char[] ch, int start, int length) {
			if (!texts.isEmpty()) {
				((StringBuffer) texts.get(texts.size() - 1)).append(ch, start, length);
			}
		}

		public void endElement(String uri, String localName, String qName) {
			Element element = (Element) open.remove(open.size() - 1);
			String text = texts.remove(texts.size() - 1).toString();
			// 들여쓰기 공백은 텍스트가 아니다
			element.setText(text.trim().length() == 0 ? "" : text);
		}
	}
}
