/*
 * Runs one XSLT transformation through the JAXP TransformerFactory. Callers set an XML source, an
 * XSL source, optional parameters and optionally an output target, then call getTransformation.
 * Parameters are kept in three vectors that stay aligned by index. If no output target was set,
 * the result comes back as a string; otherwise it goes to the target and an empty string is
 * returned.
 */
package com.hs.frmwk.web.xslt;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.xml.XMLConstants;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * XSLTransformer Impl
 */
public class XSLTransformerXalan2Impl implements XSLTransformer, HttpSessionBindingListener {
	
	protected transient Source xmlSource = null;
	protected transient Source xslSource = null;
	protected transient Result out = null;
	
	/**
	 * Index i in each of these three vectors holds one parameter's name, namespace and value, so
	 * every add and remove touches all three. getTransformation passes only the name and the
	 * value.
	 */
	protected Vector paramNames = new Vector(10);
	protected Vector paramNamespaces = new Vector(10);
	protected Vector paramValues = new Vector(10);
	
	
	/* (non-Javadoc)
	 * @see XSLTransformer#setXMLInputSource(java.io.InputStream)
	 */
	public void setXMLInputSource(InputStream xmlInputStream) {
		xmlSource = new StreamSource(xmlInputStream);
	}

	/* (non-Javadoc)
	 * @see XSLTransformer#setXMLInputSource(java.io.Reader)
	 */
	public void setXMLInputSource(Reader xmlReader) {
		xmlSource = new StreamSource(xmlReader);
	}

	/* (non-Javadoc)
	 * @see XSLTransformer#setXSLInputSource(java.io.InputStream)
	 */
	public void setXSLInputSource(InputStream xslInputStream) {
		xslSource = new StreamSource(xslInputStream);
	}

	/* (non-Javadoc)
	 * @see XSLTransformer#setXSLInputSource(java.io.Reader)
	 */
	public void setXSLInputSource(Reader xslReader) {
	    xslSource = new StreamSource(xslReader);
	}

	/* (non-Javadoc)
	 * @see XSLTransformer#setResult(java.io.Writer)
	 */
	public void setResult(Writer writer) {
    	// The given writer is wrapped in a BufferedWriter before it becomes the result target.
    	out = new StreamResult(new BufferedWriter(writer));
	}

	/* (non-Javadoc)
	 * @see XSLTransformer#setResult(java.io.OutputStream)
	 */
	public void setResult(OutputStream os) {
	    out = new StreamResult(os);
	}
	
	
	public void addParameter(String name, String namespace, String value) {
	    paramNames.addElement(name);
	    paramNamespaces.addElement(namespace);
	    paramValues.addElement(value);
	}
	
	
	/**
	 * An out-of-range index makes the first removal throw before any vector changes, so the
	 * vectors stay aligned. The exception is then swallowed.
	 */
	public void removeParameter(int i) {
	    try {
		    paramNames.removeElementAt(i);
		    paramNamespaces.removeElementAt(i);
		    paramValues.removeElementAt(i);
	    } catch(Exception e) {
	        // ignore
	    }
	}
	
	
	public void removeAllParameters() {
	    paramNames.removeAllElements();
	    paramNamespaces.removeAllElements();
	    paramValues.removeAllElements();
	}

    /* (non-Javadoc)
     * @see XSLTransformer#getTransformation()
     */
    public String getTransformation() {
        String errLog = "";
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            try {
                // This restricts which protocols may be used to fetch external DTDs. Factories
                // that do not recognise the attribute throw IllegalArgumentException, which is
                // ignored so the transformation still runs.
                tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            } catch (IllegalArgumentException iae) {
                // attribute not supported by this implementation
            }
            Transformer transformer = tFactory.newTransformer(xslSource);
            
            int paramsCount = paramNames.size();
            for (int i = 0; i<paramsCount;i++) {
                String name = (String) paramNames.elementAt(i);
                String value = (String) paramValues.elementAt(i);
                transformer.setParameter(name, value);
            }
            
            // Here a StringWriter with an initial capacity of 4096 characters collects the output,
            // which is then returned.
            if (null != out) {
	            transformer.transform(xmlSource, out);
            } else { // 결과를 strng 으로 return
                StringWriter strWriter = new StringWriter(4096);
                transformer.transform(xmlSource, (new StreamResult(strWriter)));
                // In this branch, errLog holds the transformed document rather than an error log.
                errLog = strWriter.toString();
                strWriter.close();
            }
        } catch (Exception e) {
            // Any failure, including a null source or a stylesheet error, is printed here, and the
            // method returns the initial empty string.
            e.printStackTrace();
        }
        return errLog;
    }

    
    public void valueBound(HttpSessionBindingEvent event) {}

	/**
	 * Removing this object from a session, or ending the session, clears its state through
	 * dispose.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		dispose();
	}

	/* (non-Javadoc)
	 * @see XSLTransformer#dispose()
	 */
	public void dispose() {
		xmlSource = null;
		xslSource = null;
		out = null;
		
		// After this, the object cannot take new parameters: addParameter would throw a
		// NullPointerException on these null vectors.
		paramNames = null;
		paramNamespaces = null;
		paramValues = null;
	}

}
