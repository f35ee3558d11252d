/*
 * Requests /services paths from the test server. It checks that a script is served with a GMT
 * Last-Modified header and answered 304 when that date is sent back. It also checks that a module
 * path is forwarded to its JSP, and that paths with encoded parent steps are refused with 400 and
 * the error page.
 */
package com.hs.bf.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import com.hs.test.TestServer;

public class ServiceHandlerTest {

	@Test
	public void servesScriptsWithLastModifiedAnd304() throws Exception {
		HttpURLConnection conn = TestServer.open("/services/js/common.js");
		assertEquals(200, conn.getResponseCode());
		assertTrue(conn.getContentType().startsWith("application/x-javascript"));
		assertTrue(new String(TestServer.read(conn), "UTF-8").contains("function bf_trim"));
		String lastModified = conn.getHeaderField("Last-Modified");
		assertTrue(lastModified.endsWith("GMT"));

		// The second request sends the first answer's Last-Modified as If-Modified-Since, so the
		// unchanged file gives 304 with no body.
		conn = TestServer.open("/services/js/common.js");
		conn.setRequestProperty("If-Modified-Since", lastModified);
		assertEquals(304, conn.getResponseCode());
	}

	@Test
	public void forwardsAModulePathToItsJspAndRefusesDotDot() throws Exception {
		// error/error400 -> /WEB-INF/services/error/error400.jsp
		HttpURLConnection conn = TestServer.open("/services/error/error400");
		int code = conn.getResponseCode();
		String page = new String(TestServer.read(conn), "UTF-8");
		assertEquals(page, 400, code);
		assertTrue(page, page.contains("service path is not valid"));

		// Jetty refuses "..;" and resolves "%2e%2e/" itself; a backslash reaches the handler
		String[] escapes = { "/services/js/..%5c..%5cweb.xml", "/services/%2e%2e%5cweb.xml" };
		// Each path uses %5c, a backslash, so the dot-dot steps reach the handler rather than the
		// container; both must give 400 and the invalid-path page.
		for (int i = 0; i < escapes.length; i++) {
			conn = TestServer.open(escapes[i]);
			int status = conn.getResponseCode();
			String body = new String(TestServer.read(conn), "UTF-8");
			assertEquals(escapes[i], 400, status);
			assertTrue(escapes[i] + ": " + body, body.contains("service path is not valid"));
		}
	}
}
