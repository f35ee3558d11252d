/*
 * Runs Ant's Main class in a separate JVM. The command uses the java binary of the current
 * runtime, a classpath built from the code locations of Ant and this class, and the stored
 * parameters split on whitespace. Parameters build up through addParameter until doIt starts the
 * process. doIt does not wait for the process to finish. Instead, daemon threads read and discard
 * its output and error streams.
 */
package com.hs.frmwk.web.job;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class AntRunner implements HttpSessionBindingListener {
  static private String javaCommand;
  static private String classPath;

  static {
    javaCommand = null;
    String javaHome = System.getProperty("java.home");
    if (null != javaHome)
      javaCommand = javaHome + File.separatorChar + "bin" + File.separatorChar + "java";
    else {
      javaCommand = "java";
    }
    // Ant, the tasks of this package and the servlet API they implement, for the new process
    StringBuffer sbClassPath = new StringBuffer(".");
    Class[] classes = { org.apache.tools.ant.Main.class, org.apache.tools.ant.launch.AntMain.class,
        AntRunner.class, HttpSessionBindingListener.class };
    // The separator is appended before each lookup, so a lookup that fails leaves an empty
    // classpath entry instead of dropping the separator.
    for (int i = 0; i != classes.length; ++i) {
      try {
        sbClassPath.append(File.pathSeparatorChar);
        sbClassPath.append(new File(classes[i].getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
      } catch (Exception e) {
      }
    }
    classPath = sbClassPath.toString();
  }

  private Vector args;
  /**
   * This must always equal args.size(), because doIt loops up to this count. Change the vector
   * only through these methods.
   */
  private int parameterCount;

  public AntRunner() {
    args = new Vector();
    parameterCount = 0;
  }

  public void addParameter(String param) {
    args.addElement(param);
    ++parameterCount;
  }

  public int getParameterCount() {
    return parameterCount;
  }

  public void removeParameter(int index) {
    // An index out of range throws here, before the decrement, so the count stays in step with the
    // vector.
    args.removeElementAt(index);
    --parameterCount;
  }

  public void removeAllParameters() {
    args.clear();
    parameterCount = 0;
  }

  public void doIt() {
    Vector command = new Vector();
    command.addElement(javaCommand);
    command.addElement("-cp");
    command.addElement(classPath);
    command.addElement("org.apache.tools.ant.Main");
    for (int i = 0; i != parameterCount; ++i) {
      // Each parameter is split on whitespace, so "-f build.xml" becomes two arguments, and no
      // single argument can contain a space.
      StringTokenizer st = new StringTokenizer((String) args.elementAt(i));
      while (st.hasMoreTokens()) {
        command.addElement(st.nextToken());
      }
    }
    try {
      Runtime rt = Runtime.getRuntime();
      Process p = rt.exec((String[]) command.toArray(new String[command.size()]));
      // Closing the child's stdin tells it that no input will arrive.
      p.getOutputStream().close();
      // Both pipes are drained on their own threads, so the child cannot block on a full buffer
      // and doIt returns at once.
      drain(p.getInputStream());
      drain(p.getErrorStream());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void drain(final InputStream in) {
    Thread t = new Thread() {
      public void run() {
        byte[] buf = new byte[1024];
        try {
          while (in.read(buf) != -1) {
          }
        } catch (IOException e) {
        } finally {
          try {
            in.close();
          } catch (IOException e) {
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  public void valueBound(HttpSessionBindingEvent e) {
  }

  public void valueUnbound(HttpSessionBindingEvent e) {
    dispose();
  }

  /**
   * After this call args is null, so doIt with any parameters, or addParameter, throws a
   * NullPointerException. dispose must be the last call.
   */
  public void dispose() {
    args = null;
  }
}
