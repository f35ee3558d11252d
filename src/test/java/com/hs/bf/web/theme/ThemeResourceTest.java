/*
 * Asks /resource/scripts.mres for the script files listed in src and checks that they are merged
 * in list order and answered 304 when sent back their Last-Modified date. It checks that paths
 * leaving the web application and files that are not scripts give 403. It also checks that a theme
 * style sheet is served with a week-long Cache-Control.
 */
package com.hs.bf.web.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;

import org.junit.Test;

import com.hs.test.TestServer;

public class ThemeResourceTest {

	@Test
	public void mergesScriptsAndAnswers304() throws Exception {
		HttpURLConnection conn = TestServer.open("/resource/scripts.mres?src=/includes/jsutil.js,/includes/positionutil.js");
		assertEquals(200, conn.getResponseCode());
		assertTrue(conn.getContentType().startsWith("application/x-javascript"));
		String body = new String(TestServer.read(conn), "UTF-8");
		// positionutil.js follows jsutil.js in the src list, so bf_left must come after
		// bf_isEmpty.
		assertTrue(body, body.contains("function bf_isEmpty") && body.indexOf("function bf_left") > body.indexOf("function bf_isEmpty"));
		String lastModified = conn.getHeaderField("Last-Modified");

		conn = TestServer.open("/resource/scripts.mres?src=/includes/jsutil.js,/includes/positionutil.js");
		conn.setRequestProperty("If-Modified-Since", lastModified);
		assertEquals(304, conn.getResponseCode());
	}

	@Test
	public void refusesFilesOutsideTheApplicationAndOtherTypes() throws Exception {
		// nanoTime makes the name unique; the file sits one level above src/main/webapp.
		File outside = new File("src/main/outside-" + System.nanoTime() + ".js");
		Files.write(outside.toPath(), "var secret = 1;".getBytes());
		try {
			// src/main/webapp/../outside-N.js
			assertEquals(403, TestServer.open("/resource/scripts.mres?src=/../" + outside.getName()).getResponseCode());
		} finally {
			// Deleted in finally, so a failed assertion leaves no file behind.
			outside.delete();
		}
		// A file inside the application that is not a script is refused too.
		assertEquals(403, TestServer.open("/resource/scripts.mres?src=/WEB-INF/bizflow.properties").getResponseCode());
		// a theme's style sheet through ThemeResourceEx
		HttpURLConnection css = TestServer.open("/themes/default/css/common.css");
		assertEquals(200, css.getResponseCode());
		// 604800 seconds is 7 × 24 × 3600, one week.
		assertEquals("max-age=604800", css.getHeaderField("Cache-Control"));
	}
}
