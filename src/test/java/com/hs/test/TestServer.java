package com.hs.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web application of src/main/webapp (its real web.xml) once for all tests,
 * in an embedded Jetty on a free loopback port.
 */
public class TestServer {

	private static Server server;
	private static WebAppContext context;
	private static String baseUrl;

	/**
	 * The server starts on the first call only. Synchronized, so tests calling at once cannot
	 * start two servers.
	 */
	public static synchronized String url(String path) throws Exception {
		if (server == null) {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			// Port 0 lets the system pick a free port, and the actual one is read after start.
			connector.setPort(0);
			server.addConnector(connector);
			// src/test/webapp holds the pages that tests use to play a page's part
			context = new WebAppContext();
			context.setContextPath("/");
			// A path is looked up in src/main/webapp first, then in src/test/webapp.
			context.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
			// Classes come from the test classpath first, so the application and the tests share
			// statics such as Properties.instance.
			context.setParentLoaderPriority(true);
			// JSPs: Jasper's initializer is found by the annotation configuration
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
					"org.eclipse.jetty.annotations.AnnotationConfiguration");
			// A failure while starting the application throws from start instead of leaving a
			// context that answers 503.
			context.setThrowUnavailableOnStartupException(true);
			server.setHandler(context);
			server.start();
			baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
		}
		return baseUrl + path;
	}

	/** the running application's context */
	public static javax.servlet.ServletContext context() throws Exception {
		url("/");
		return context.getServletContext();
	}

	/** stops and starts the application again, as a restart of the server does */
	public static void restart() throws Exception {
		url("/");
		// Stopping and starting the context reruns the application's startup while the port stays
		// the same.
		context.stop();
		context.start();
	}

	/** logs in at login.jsp and returns the cookies of that browser session */
	public static java.util.Map login(String loginId, String password) throws Exception {
		java.util.Map cookies = new java.util.HashMap();
		// A successful login answers with a redirect (302). Any other code means it failed.
		HttpURLConnection conn = post("/login.jsp", "loginid=" + loginId + "&password=" + password, cookies);
		if (302 != conn.getResponseCode()) throw new IllegalStateException("login failed for " + loginId);
		keepCookies(conn, cookies);
		read(conn);
		return cookies;
	}

	public static HttpURLConnection open(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url(path)).openConnection();
		// Redirects are not followed, so callers see a 302 and the cookies set with it.
		conn.setInstanceFollowRedirects(false);
		return conn;
	}

	/** a request that sends the cookies of a browser session and keeps the ones it gets */
	public static HttpURLConnection open(String path, java.util.Map cookies) throws Exception {
		HttpURLConnection conn = open(path);
		StringBuffer header = new StringBuffer();
		for (Object name : cookies.keySet()) {
			header.append(header.length() > 0 ? "; " : "").append(name).append('=').append(cookies.get(name));
		}
		if (header.length() > 0) conn.setRequestProperty("Cookie", header.toString());
		return conn;
	}

	public static void keepCookies(HttpURLConnection conn, java.util.Map cookies) {
		java.util.List setCookies = conn.getHeaderFields().get("Set-Cookie");
		for (int i = 0; null != setCookies && i < setCookies.size(); i++) {
			// Only name=value is kept, and attributes such as Path are dropped. A later cookie
			// with the same name replaces an earlier one.
			String cookie = ((String) setCookies.get(i)).split(";")[0];
			cookies.put(cookie.substring(0, cookie.indexOf('=')), cookie.substring(cookie.indexOf('=') + 1));
		}
	}

	public static HttpURLConnection post(String path, String form, java.util.Map cookies) throws Exception {
		HttpURLConnection conn = open(path, cookies);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		return conn;
	}

	public static byte[] read(HttpURLConnection conn) throws Exception {
		// For codes of 400 and above the body is on the error stream, because getInputStream
		// throws for them.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// getErrorStream can be null when there is no body, and then the result is an empty array.
		if (in != null) {
			in.transferTo(out);
			in.close();
		}
		return out.toByteArray();
	}
}
