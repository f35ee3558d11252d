/*
 * Contract for an XSLT engine: the caller supplies XML and XSL sources, an optional result target
 * and parameters, then calls getTransformation, and releases the engine with dispose.
 */
package com.hs.frmwk.web.xslt;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * XSLT 변환기
 */
public interface XSLTransformer {

	public void setXMLInputSource(InputStream xmlInputStream);

	public void setXMLInputSource(Reader xmlReader);

	public void setXSLInputSource(InputStream xslInputStream);

	public void setXSLInputSource(Reader xslReader);

	public void setResult(Writer writer);

	public void setResult(OutputStream os);

	public void addParameter(String name, String namespace, String value);

	public void removeParameter(int i);

	public void removeAllParameters();

	/**
	 * 변환을 수행한다. 결과를 지정하지 않았으면 변환 결과를 문자열로 돌려준다.
	 */
	public String getTransformation();

	public void dispose();
}
