/*
 * An Ant task that transforms the source XML file with the xsl stylesheet into the target file
 * through SimpleTransformBean. Nested XSLTParam elements are passed to the transformer in the
 * order they were created. Failures are printed and rethrown as a BuildException, which stops the
 * build.
 */
package com.hs.frmwk.web.job;

import com.hs.frmwk.web.xslt.SimpleTransformBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class XSLTransform extends Task implements HttpSessionBindingListener {
  String source = null;
  String xsl = null;
  String target = null;

  /**
   * This is filled only by createXSLTParam, which Ant calls once for each nested element.
   */
  Vector params = new Vector();

  public void setSource(String source) {
    this.source = source;
  }

  public void setXsl(String xsl) {
    this.xsl = xsl;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public XSLTParam createXSLTParam() {
    XSLTParam param = new XSLTParam();
    params.addElement(param);
    return param;
  }

  public void execute() throws BuildException {
    try {
      SimpleTransformBean transformer = new SimpleTransformBean();

      BufferedInputStream  bisSource = new BufferedInputStream (new FileInputStream(source));
      BufferedInputStream  bisXSL    = new BufferedInputStream (new FileInputStream(xsl   ));
      BufferedOutputStream bosTarget = new BufferedOutputStream(new FileOutputStream(target));

      transformer.setXMLInputSource(bisSource);
      transformer.setXSLInputSource(bisXSL);
      transformer.setResult(bosTarget);

      int paramCount = params.size();

      for (int i = 0; i != paramCount; ++i) {
        XSLTParam p = (XSLTParam) params.elementAt(i);
        // Each parameter is added with null as the middle argument.
        transformer.addParameter(p.getName(), null, p.getValue());
      }

      transformer.getTransformation();
      // Closing flushes the buffered output to the target file. Without this close, the end of the
      // result could stay in the buffer.
      bosTarget.close();
      bisXSL.close();
      bisSource.close();

    } catch (Exception e) {
      e.printStackTrace();
      throw new BuildException(e);
    }
  }

  public void valueBound(HttpSessionBindingEvent e) {
  }

  public void valueUnbound(HttpSessionBindingEvent e) {
    dispose();
  }

  /**
   * After this call params is null, so createXSLTParam or execute throw a NullPointerException.
   * dispose must be the last call.
   */
  public void dispose() {
    source = null;
    xsl = null;
    target = null;
    params = null;
  }
}
