/*
 * An Ant task that writes a UTF-8 XML listing of every entry in the jar file. Each entry records a
 * d or f type, its name, its size and its time formatted in GMT. Both jar and target must be set
 * before execute runs. Any exception is rethrown as a BuildException, so the build fails.
 */
package com.hs.frmwk.web.job;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class Jar2XML extends Task implements HttpSessionBindingListener {
  String jar = null;
  String target = null;

  public void setJar (String jar) {
    this.jar = jar;
  }

  public void setTarget(String target) {
    this.target = target;
  }

  public void execute() throws BuildException {
    BufferedOutputStream bos;
    try {
      bos = new BufferedOutputStream(new FileOutputStream(target));
      OutputStreamWriter osw = new OutputStreamWriter(bos, "UTF-8");
      PrintWriter pw = new PrintWriter(osw);

      JarFile jarFile = new JarFile(new File (jar));

      pw.println("<?xml version=\"1.0\" ?>");
      pw.println("<entries>");

      Enumeration entries = jarFile.entries();

      // The time zone is fixed to GMT, so the listed dates do not depend on the server's zone.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
      sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

      while (entries.hasMoreElements() == true) {
        JarEntry entry = (JarEntry) entries.nextElement();
        Date date = new Date(entry.getTime());
        String sdate = sdf.format(date);

        pw.print("\t<entry");
          pw.print(  " type=\""+ ((entry.isDirectory() == true) ? "d" : "f") +"\"");
          pw.print(  " name=\""+ entry.getName()+"\"");
          // getSize returns -1 when the entry's size is unknown, and that value is written as it
          // is.
          pw.print(  " size=\""+ entry.getSize()+"\"");
          pw.println(" date=\""+ sdate + "\"/>");
      }

      pw.print("</entries>");
      pw.close();
      // PrintWriter hides I/O errors, so checkError after close is the only way a write failure
      // shows up.
      if (pw.checkError()) throw new BuildException("Error writing " + target);
      osw.close();
      bos.close();
      jarFile.close();

    } catch (Exception e) {
      // This also wraps the BuildException thrown above, so that error arrives wrapped in another
      // BuildException.
      throw new BuildException(e);
    }
  }

  public void valueBound(HttpSessionBindingEvent e) {
  }

  public void valueUnbound(HttpSessionBindingEvent e) {
    dispose();
  }

  public void dispose() {
    jar = null;
    target = null;
  }
}
