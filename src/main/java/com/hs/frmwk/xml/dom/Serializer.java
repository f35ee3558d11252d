package com.hs.frmwk.xml.dom;

import java.io.Writer;

/**
 * Element 트리를 XML 로 쓴다.
 */
public interface Serializer {

	public void setIndenting(boolean indenting);

	public void serialize(Writer out, Element element);
}
