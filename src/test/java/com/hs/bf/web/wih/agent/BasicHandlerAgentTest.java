/*
 * Calls the agent servlet over HTTP on the test server. call attaches the URL-encoded session info
 * to each query, and records requires a 200 answer and parses the body as a record set. One test
 * reads a seeded workitem's record sets and checks that bad requests are refused. The other writes
 * variables with SAVEAPPLICATION, first straight to the server, then into an open workitem that
 * saveWorkToFile persisted, which the servlet then reads and updates instead of the server.
 */
package com.hs.bf.web.wih.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.junit.Test;

import com.hs.bf.web.wih.BasicHandler;
import com.hs.bf.web.wih.BasicHandlerTest;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.test.PageSession;
import com.hs.test.TestServer;

/** The agent servlet as the work-item page's applications call it. */
public class BasicHandlerAgentTest {

	private static HttpURLConnection call(PageSession user, String query) throws Exception {
		// The session info is XML with quotes and angle brackets, so it must be URL-encoded to
		// survive as one query value.
		return TestServer.open("/wih/agent?sessioninfo=" + URLEncoder.encode(user.info.toString(), "UTF-8") + "&" + query);
	}

	private static XMLResultSet records(HttpURLConnection conn) throws Exception {
		assertEquals(200, conn.getResponseCode());
		XMLResultSet rs = new XMLResultSetImpl();
		// The body is buffered fully by TestServer.read before parsing.
		rs.parse(new ByteArrayInputStream(TestServer.read(conn)));
		return rs;
	}

	@Test
	public void servicesAnswerTheRecordSetsOfAWorkitem() throws Exception {
		PageSession jsmith = new PageSession("jsmith", "smith");
		XMLResultSet workitem = records(call(jsmith, "service=GETWORKITEM&procid=1000&workseq=2"));
		assertEquals(1, workitem.getRowCount());
		assertEquals("Approve", workitem.getFieldValueAt(0, "ACTIVITYNAME"));
		XMLResultSet vars = records(call(jsmith, "service=GETPROCESSVARIABLES&procid=1000&workseq=2"));
		assertEquals("Laptop", vars.getFieldValueAt(vars.lookupField("NAME", "Item"), "VALUE"));
		XMLResultSet responses = records(call(jsmith, "service=getResponses&procid=1000&workseq=2&responsegroupid=1"));
		assertEquals(2, responses.getRowCount());
		XMLResultSet apps = records(call(jsmith, "service=GETAPPLICATIONS&procid=1000&workseq=2&actid=2"));
		assertEquals("Approval Form", apps.getFieldValueAt(0, "NAME"));

		// A session info the server does not recognise gets 403; a request with only a service and
		// no session info gets 400.
		assertEquals(403, TestServer.open("/wih/agent?service=GETWORKITEM&procid=1000&workseq=2&sessioninfo="
				+ URLEncoder.encode("<SESSIONINFO KEY=\"forged\"/>", "UTF-8")).getResponseCode());
		assertEquals(400, TestServer.open("/wih/agent?service=GETWORKITEM").getResponseCode());
	}

	@Test
	public void saveApplicationWritesVariablesToTheServerOrTheOpenWorkitem() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		int processId = BasicHandlerTest.startPurchase(admin);
		// PV.-prefixed parameters name the process variables to write. Success is reported as a
		// page that redirects with errcode=0, not through the status code.
		HttpURLConnection conn = call(admin, "service=SAVEAPPLICATION&procid=" + processId + "&workseq=1&appidx=0&PV.Amount=750&PV.Item=Desk");
		String page = new String(TestServer.read(conn), "UTF-8");
		assertTrue(page, page.contains("location.href = '/work/wih_agent_errorhandle.jsp?errcode=0'"));
		XMLResultSet vars = records(call(admin, "service=GETPROCESSVARIABLES&procid=" + processId + "&workseq=1"));
		assertEquals("750", vars.getFieldValueAt(vars.lookupField("NAME", "Amount"), "VALUE"));
		assertEquals("Desk", vars.getFieldValueAt(vars.lookupField("NAME", "Item"), "VALUE"));

		// an open workitem kept in its .ser file answers from there
		BasicHandler wih = BasicHandlerTest.open(admin, processId, 1);
		wih.getVariable("Item").setValue("Chair");
		wih.getVariable("Item").update();
		// Once the handler is persisted to its file, GETPROCESSVARIABLES answers from it. That is
		// why "Chair", which never reached the server, is returned.
		wih.saveWorkToFile();
		try {
			vars = records(call(admin, "service=GETPROCESSVARIABLES&procid=" + processId + "&workseq=1"));
			assertEquals("Chair", vars.getFieldValueAt(vars.lookupField("NAME", "Item"), "VALUE"));
			// and keeps what is saved to it, also when appidx names none of its applications (the Request step has none)
			page = new String(TestServer.read(call(admin, "service=SAVEAPPLICATION&procid=" + processId + "&workseq=1&appidx=0&PV.Amount=950")), "UTF-8");
			assertTrue(page, page.contains("errcode=0"));
			vars = records(call(admin, "service=GETPROCESSVARIABLES&procid=" + processId + "&workseq=1"));
			assertEquals("950", vars.getFieldValueAt(vars.lookupField("NAME", "Amount"), "VALUE"));
		} finally {
			// The persisted file is deleted even if an assertion fails, so the workitem is not
			// left being served from it.
			wih.getWorkPersistFile().delete();
		}
	}
}
