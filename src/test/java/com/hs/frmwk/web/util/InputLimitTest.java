/*
 * Checks InputLimit values after TestServer.url has started the application; the test expects "0"
 * where there is no limit for a field or section.
 */
package com.hs.frmwk.web.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.hs.test.TestServer;

public class InputLimitTest {

	@Test
	public void limitsComeFromTheShippedXconfLoadedAtStart() throws Exception {
		TestServer.url("/");
		assertEquals("30", InputLimit.getLimit("USER", "LoginID"));
		assertEquals("4000", InputLimit.getLimit("comment", "contents"));
		assertEquals("0", InputLimit.getLimit("user", "nickname"));
		assertEquals("0", InputLimit.getLimit("nosuchsection", "name"));
	}
}
