package com.hs.bf.web.admin.webservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.axis.components.compiler.Compiler;
import org.apache.axis.components.compiler.CompilerError;
import org.eclipse.jdt.core.compiler.batch.BatchCompiler;

/**
 * Compiles Java sources with the Eclipse compiler (ecj), against the given class path and the
 * application's own class path. The options come from a properties file (source, target,
 * debug, encoding); without one the classes are compiled for Java 1.8 with debug information,
 * which is what Axis 1.4 reads. It is also the compiler with which Axis compiles the deployed
 * services (.hws) on their first call.
 */
public class EclipseJavaCompiler implements Compiler {

	/** the web application's compile options file */
	public static String DEFAULT_COMPILE_OPTION_PROPERTIES = "/WEB-INF/javacompileoption.properties";

	private String source;
	private List sourceFiles = new ArrayList();
	private String classpath = "";
	private String destination;
	private Properties options = new Properties();
	private List errors = new ArrayList();

	public void setSource(String source) {
		this.source = source;
	}

	public void addSourceFile(String path) {
		sourceFiles.add(path);
	}

	public void addFile(String file) {
		addSourceFile(file);
	}

	/**
	 * @param classpath entries separated by ';' (or the platform's path separator)
	 */
	public void setClasspath(String classpath) {
		this.classpath = null == classpath ? "" : classpath;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setEncoding(String encoding) {
		options.setProperty("encoding", encoding);
	}

	/**
	 * Reads the options file; a missing file leaves the defaults.
	 */
	public void setCompileOptions(String propertiesPath) throws IOException {
		if (null != propertiesPath && new File(propertiesPath).exists()) {
			InputStream in = new FileInputStream(propertiesPath);
			try {
				options.load(in);
			} finally {
				in.close();
			}
		}
	}

	/**
	 * Compiles the source files; the messages of a failed compilation are in getErrors().
	 * @return whether it succeeded
	 */
	public boolean compile() {
		List args = new ArrayList();
		args.add("-" + options.getProperty("source", "1.8"));
		args.add("-target");
		args.add(options.getProperty("target", options.getProperty("source", "1.8")));
		if (!"false".equalsIgnoreCase(options.getProperty("debug", "true"))) {
			args.add("-g");
		}
		args.add("-encoding");
		args.add(options.getProperty("encoding", "UTF-8"));
		args.add("-nowarn");
		args.add("-proceedOnError");
		args.add("-classpath");
		args.add(getClasspath());
		args.add("-d");
		args.add(destination);
		if (null != source) {
			args.add("-sourcepath");
			args.add(source);
		}
		args.addAll(sourceFiles);

		StringWriter out = new StringWriter();
		StringWriter err = new StringWriter();
		errors.clear();
		boolean success = BatchCompiler.compile((String[]) args.toArray(new String[args.size()]),
				new PrintWriter(out), new PrintWriter(err), null);
		if (!success) {
			String[] lines = (err.toString() + out.toString()).split("\\r?\\n");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].trim().length() > 0) errors.add(new CompilerError(lines[i]) {
					public String toString() {
						return getMessage();
					}
				});
			}
		}
		return success;
	}

	/**
	 * @return the messages of the last compilation (CompilerError, whose text is the message); empty when it succeeded
	 */
	public List getErrors() {
		return errors;
	}

	/** the given entries, then the application's own classes and libraries */
	private String getClasspath() {
		Set entries = new LinkedHashSet();
		String[] given = classpath.split("[;" + File.pathSeparator + "]");
		for (int i = 0; i < given.length; i++) {
			if (given[i].trim().length() > 0) entries.add(given[i].trim());
		}
		for (ClassLoader loader = getClass().getClassLoader(); null != loader; loader = loader.getParent()) {
			if (loader instanceof URLClassLoader) {
				URL[] urls = ((URLClassLoader) loader).getURLs();
				for (int i = 0; i < urls.length; i++) {
					if ("file".equals(urls[i].getProtocol())) entries.add(toPath(urls[i]));
				}
			}
		}
		String[] jvm = System.getProperty("java.class.path", "").split(File.pathSeparator);
		for (int i = 0; i < jvm.length; i++) {
			if (jvm[i].length() > 0) entries.add(jvm[i]);
		}
		entries.add(new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath()).getPath());
		return String.join(File.pathSeparator, entries);
	}

	/** the file path of a file URL, with its escapes decoded */
	private static String toPath(URL url) {
		try {
			return new File(url.toURI()).getPath();
		} catch (Exception e) {
			return new File(url.getPath()).getPath();
		}
	}
}
