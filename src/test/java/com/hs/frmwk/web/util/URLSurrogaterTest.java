/*
 * Has URLSurrogater fetch the page of the resources servlet, which is named by the encoded
 * targeturl, with the other parameters passed along. It expects that page's string in an HTML
 * answer.
 */
package com.hs.frmwk.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.junit.Test;

import com.hs.test.TestServer;

public class URLSurrogaterTest {

	@Test
	public void fetchesAPageOfTheApplicationWithTheOtherParameters() throws Exception {
		// Encoding the target keeps its own colon, slashes and so on from splitting the outer
		// query.
		String target = URLEncoder.encode(TestServer.url("/servlet/resources"), "UTF-8");
		HttpURLConnection conn = TestServer.open("/URLSurrogater?targeturl=" + target
				+ "&jssnid=node0abc&lang=en&section=stringtable&item=LBL_WL_MYWORK");
		assertEquals(200, conn.getResponseCode());
		assertTrue(conn.getContentType().startsWith("text/html"));
		String body = new String(TestServer.read(conn), "UTF-8");
		assertTrue(body, body.contains("stringtable.LBL_WL_MYWORK: My Tasks"));
	}
}
