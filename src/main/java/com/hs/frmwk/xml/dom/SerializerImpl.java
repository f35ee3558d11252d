/*
 * Writes an Element tree as XML text by recursing from serialize through write. Attribute values
 * and text are escaped with the XML_FINDS and XML_REPLS pairs via StringUtils.replace. With
 * indenting on, each element starts on its own line, indented two spaces per depth. No XML
 * declaration is written.
 */
package com.hs.frmwk.xml.dom;

import java.io.PrintWriter;
import java.io.Writer;

import com.hs.frmwk.util.StringUtils;

/**
 * Serializer 구현. 들여쓰기를 하면 요소마다 한 줄에 쓴다.
 */
public class SerializerImpl implements Serializer {

	private static final String INDENT = "  ";

	/** XML 텍스트와 속성 값에서 바꿀 문자 */
	public static final char XML_FINDS[] = { '&', '<', '>', '"' };

	/**
	 * Kept index-aligned with XML_FINDS: the character at each index is replaced by the string at
	 * the same index.
	 */
	public static final String XML_REPLS[] = { "&amp;", "&lt;", "&gt;", "&quot;" };

	private boolean indenting = false;

	public void setIndenting(boolean indenting) {
		this.indenting = indenting;
	}

	public void serialize(Writer out, Element element) {
		PrintWriter writer = new PrintWriter(out);
		write(writer, element, 0);
		writer.flush();
	}

	private void write(PrintWriter out, Element element, int depth) {
		if (indenting) {
			for (int i = 0; i < depth; i++) {
				out.print(INDENT);
			}
		}
		out.print('<');
		out.print(element.getName());
		String[] names = element.getAttributeNames();
		for (int i = 0; null != names && i < names.length; i++) {
			out.print(' ');
			out.print(names[i]);
			out.print("=\"");
			out.print(StringUtils.replace(element.getAttribute(names[i]), XML_FINDS, XML_REPLS));
			out.print('"');
		}
		String text = element.getText();
		int childCount = element.getChildCount();
		// An element with no children and empty text is written self-closed, for example <a
		// x="1"/>.
		if (childCount == 0 && (null == text || text.length() == 0)) {
			out.print("/>");
		} else {
			out.print('>');
			// Text is written before any children, so mixed content comes out as all the text
			// followed by all the child elements.
			if (null != text) {
				out.print(StringUtils.replace(text, XML_FINDS, XML_REPLS));
			}
			if (childCount > 0) {
				if (indenting) {
					out.println();
				}
				for (int i = 0; i < childCount; i++) {
					write(out, element.childAt(i), depth + 1);
				}
				if (indenting) {
					for (int i = 0; i < depth; i++) {
						out.print(INDENT);
					}
				}
			}
			out.print("</");
			out.print(element.getName());
			out.print('>');
		}
		if (indenting) {
			out.println();
		}
	}
}
