/*
 * Checks ResourceBag's strings two ways: over HTTP through the resources servlet of the test
 * server, and by calling its static methods directly.
 */
package com.hs.frmwk.web.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import com.hs.test.TestServer;

public class ResourceBagTest {

	/**
	 * Fails on any status but 200 and returns the body decoded as UTF-8.
	 */
	private static String get(String query) throws Exception {
		HttpURLConnection conn = TestServer.open("/servlet/resources?" + query);
		assertEquals(200, conn.getResponseCode());
		return new String(TestServer.read(conn), "UTF-8");
	}

	@Test
	public void answersStringsWithTheServersTerminology() throws Exception {
		// ${Workitem} is "Task" in the server's English terminology
		assertTrue(get("lang=en&section=stringtable&item=LBL_WL_MYWORK").contains("stringtable.LBL_WL_MYWORK: My Tasks"));
		assertEquals("The Task does not exist.", ResourceBag.getResourceString("en", "exception", "4341"));
		// an unknown language falls back to English, en-US to en
		assertTrue(get("lang=fr&section=exception&item=4341").contains("exception.4341: The Task does not exist."));
		assertEquals("Normal", ResourceBag.getResourceString("en-US", "stringtable.ENU_PROCESS_URGENCY_F"));
		assertTrue(get("lang=en").contains("itemid=\"LBL_WL_MYWORK\""));
	}

	@Test
	public void aStringWhoseFirstVariableIsUnknownGetsTheTerminologyOfTheNext() throws Exception {
		get("lang=en&section=exception&item=4350");
		String text = "The ${Workitem} is checked out by another user.";
		try {
			// Replaces the leading "T" of text, so "${Unknown}: t" + "he ${Workitem} is ..." gives
			// "${Unknown}: the ${Workitem} is checked out by another user.". The finally block
			// restores the original so other tests see it.
			ResourceBag.setResourceString("en", "exception", "4350", "${Unknown}: t" + text.substring(1));
			assertEquals("${Unknown}: the Task is checked out by another user.", ResourceBag.getResourceString("en", "exception", "4350"));
		} finally {
			ResourceBag.setResourceString("en", "exception", "4350", text);
		}
	}
}
