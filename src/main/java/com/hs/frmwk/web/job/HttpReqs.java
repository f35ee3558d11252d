/*
 * An Ant task that sends a request for each nested HttpReq to host and port, with each path
 * prefixed by context, in the order the elements were created. The logging level selects either
 * progress dots or one log line per path. protocol is used only in the logged base URL and is
 * never given to the requester.
 */
package com.hs.frmwk.web.job;

import com.hs.frmwk.web.util.SimpleHttpRequester;

import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class HttpReqs  extends Task  implements HttpSessionBindingListener {
  String protocol = "http"  ;
  String host     = "localhost";
  int    port     = 80;
  String context  = "";
  String logfile  = null;
  String loglevel = "PROGRESS";
  boolean isProgressLogLevel = true;

  Vector httpReqs = new Vector();

  public void execute() throws BuildException {
    try {
      requestWebPages ();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setContext(String context) {
    this.context = context;
  }

  public void setLogfile(String logfile) {
    this.logfile = logfile;
  }

  public void setLoglevel(String loglevel) {
    this.loglevel = loglevel;
    // The match is case-sensitive. Any other value, null included, switches to logging each path.
    isProgressLogLevel = "PROGRESS".equals(this.loglevel);
  }

  public HttpReq createHttpReq() {
    HttpReq r = new HttpReq();
    httpReqs.addElement(r);
    return r;
  }

  private void requestWebPages() throws Exception {
    SimpleHttpRequester requester = new SimpleHttpRequester();
    requester.setHost(host);
    requester.setPort(port);

    if (false == isProgressLogLevel) {
      log(protocol+"://"+host+":"+port+"/");
    }
    int size = httpReqs.size();

    StringBuffer sbBuffer = new StringBuffer(40);

    for (int i = 0; i != size; ++i) {
      HttpReq r = (HttpReq) httpReqs.elementAt(i);
      // One requester is reused for every request; only the path changes. For example, context
      // "/app" and path "/a.jsp" give "/app/a.jsp".
      String path = context + r.getPath();

      requester.setPath(path);
      requester.openConnection();

      if (true == isProgressLogLevel) {
        sbBuffer.append('.');
        // Each request adds one dot, and a line is logged every 40 dots. For 95 requests, two
        // lines of 40 are logged here and the last 15 are logged after the loop.
        if (sbBuffer.length() == 40) {
          log(sbBuffer.toString());
          sbBuffer.delete(0, 40);
        }
      } else {
        log(path);
      }
    }

    if (true == isProgressLogLevel && sbBuffer.length() != 0) {
      log(sbBuffer.toString());
    }
  }
  public void valueBound(HttpSessionBindingEvent e) {
  }

  public void valueUnbound(HttpSessionBindingEvent e) {
    dispose();
  }

  public void dispose() {
    protocol = null;
    host = null;
    context = null;
    logfile = null;
    loglevel = null;
    httpReqs = null;
  }
}
