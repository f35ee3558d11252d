package com.hs.frmwk.xml.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.InputSource;

/**
 * XML 문서를 읽어 Element 트리로 만든다.
 */
public interface Parser {

	public void parse(InputStream in) throws IOException;

	public void parse(Reader in) throws IOException;

	public void parse(InputSource in) throws IOException;

	/**
	 * @return 마지막으로 읽은 문서의 루트 요소
	 */
	public Element getDocumentElement();
}
