/*
 * Drives the process remote scripts against live sessions the way their pages call them, then
 * checks each outcome by reading the process's workitems back from the server. workitems filters
 * HWWORKITEM rows on one process id and parses the reply keyed by SEQUENCE. state reduces one row
 * to STATE/PARTICIPANT so that each step can be asserted as a short string. The first test carries
 * a single process through start, complete, recall, a refused batch complete, forward and reject,
 * and each step depends on the state the one before it left. The second test checks date
 * comparison, message lookup and a sum through a session whose format and zone attributes it sets.
 */
package com.hs.bf.web.remotescripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.test.PageSession;

/** The process remote scripts, called as their pages call them. */
public class ProcessRemoteScriptsTest {

	/**
	 * Server id that a started process reports in its second field; it is passed back to the
	 * complete, recall and reject calls.
	 */
	static final String S = "0000001001";

	private static XMLResultSet workitems(PageSession user, String processId) throws Exception {
		HWFilter f = new HWFilter();
		f.setName("HWWORKITEM");
		f.addFilter("PROCESSID", "E", processId);
		XMLResultSet rs = new XMLResultSetImpl();
		// SEQUENCE is the field that state searches with lookupField.
		rs.setLookupField("SEQUENCE");
		rs.parse(user.hwSession.getWorkitems(user.info.toString(), f.toByteArray()));
		return rs;
	}

	private static String state(PageSession user, String processId, String seq) throws Exception {
		XMLResultSet rs = workitems(user, processId);
		int row = rs.lookupField("SEQUENCE", seq);
		// A row index of -1 means no workitem has that sequence. Otherwise, for example, an
		// in-progress item held by admin reads "I/" followed by admin's user id.
		return -1 == row ? "none" : rs.getFieldValueAt(row, "STATE") + "/" + rs.getFieldValueAt(row, "PARTICIPANT");
	}

	@Test
	public void startCompleteRecallForwardAndReject() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		PageSession jsmith = new PageSession("jsmith", "smith");
		PageSession kpark = new PageSession("kpark", "park");

		// "0;server;process;workitem;activity;priority;response"
		String[] started = new ProcInit(admin.session, admin.info, admin.factory).Initiate("200", "T").split(";");
		// After the split on ';', index 2 is the new process id, and indexes 3 and 4 are the
		// workitem and activity sequences, both 1 for the first step.
		assertEquals("0", started[0]);
		assertEquals(S, started[1]);
		String pid = started[2];
		assertEquals("1", started[3]);
		assertEquals("1", started[4]);
		assertEquals("I/" + admin.userId(), state(admin, pid, "1"));
		// With "F" in place of "T", the reply is a bare "0" and has none of the semicolon fields.
		assertEquals("0", new ProcInit(admin.session, admin.info, admin.factory).Initiate("200", "F"));
		assertEquals("no such definition", "-1", new ProcInit(admin.session, admin.info, admin.factory).Initiate("999", "T"));

		ProcComplete complete = new ProcComplete(admin.session, admin.info, admin.factory);
		// Completing sequence 1 closes it for admin and creates sequence 2, held by jsmith, as the
		// next two asserts read back.
		assertEquals("0;", complete.Complete(S, pid, "1", "1", "0", "0", "F"));
		assertEquals("C/" + admin.userId(), state(admin, pid, "1"));
		assertEquals("I/" + jsmith.userId(), state(admin, pid, "2"));

		// not started yet: the initiator takes it back
		assertEquals("0;", new ProcRecall(admin.session, admin.info, admin.factory).recall(S, pid, "1", "1"));
		assertEquals("I/" + admin.userId(), state(admin, pid, "1"));
		// The recall also removes the successor that had not been started, so sequence 2 no longer
		// exists.
		assertEquals("none", state(admin, pid, "2"));
		// A second recall, with nothing left to take back, returns a code starting with 4360.
		assertTrue(new ProcRecall(admin.session, admin.info, admin.factory).recall(S, pid, "1", "1").startsWith("4360;"));
		// Completes sequence 1 again so that jsmith holds sequence 2 for the steps below.
		assertEquals("0;", complete.Complete(S, pid, "1", "1", "0", "0", "F"));

		// the approval has a mandatory form
		assertEquals("MSG;MSG_PI_COMPLETE_BATCH_FAIL_FOR_MANDATORY_APP",
				new ProcComplete(jsmith.session, jsmith.info, jsmith.factory).Complete(S, pid, "2", "2", "1", "0", "T"));
		// The sequence of the Approve workitem is not fixed, so it is found by activity name;
		// workitems is fetched once for the row lookup and once more for the value.
		String approve = workitems(admin, pid).getFieldValueAt(workitems(admin, pid).lookupField("ACTIVITYNAME", "Approve"), "SEQUENCE");

		Forward forward = new Forward(jsmith.session, jsmith.info, jsmith.factory, new ResourceBag());
		assertEquals("0", forward.forwardWorkitem(kpark.userId(), "Kim Park", "Sales", pid, "2", approve));
		assertEquals("I/" + kpark.userId(), state(admin, pid, approve));
		// An unknown user id yields 4341, which the second test reads back as "The Task does not
		// exist."
		assertEquals("4341", forward.forwardWorkitem("0000000999", "Nobody", "", pid, "2", approve));

		// rejecting asks for the user's comment first
		ProcReject reject = new ProcReject(kpark.session, kpark.info, kpark.factory);
		// With "T" the call returns a message key asking for a comment and rejects nothing; the
		// call with "F" performs the rejection.
		assertEquals("MSG;MSG_WIH_REQUIRE_COMMENT_RESPONSE", reject.reject(S, pid, "2", approve, "T"));
		assertEquals("0;", reject.reject(S, pid, "2", approve, "F"));
		assertEquals("D/" + kpark.userId(), state(admin, pid, approve));
		XMLResultSet all = workitems(admin, pid);
		// The last row is a new Request workitem that has gone back to admin, the process
		// initiator.
		assertEquals("Request", all.getFieldValueAt(all.getRowCount() - 1, "ACTIVITYNAME"));
		assertEquals(admin.userId(), all.getFieldValueAt(all.getRowCount() - 1, "PARTICIPANT"));
	}

	@Test
	public void dateCheckMessagesAndSums() throws Exception {
		PageSession jsmith = new PageSession("jsmith", "smith");
		// CheckDateValidity reads these session attributes, so the strings below must match the
		// yyyy/MM/dd format in GMT.
		jsmith.session.setAttribute("TargetFormat", "yyyy/MM/dd");
		jsmith.session.setAttribute("TIMEZONE", "GMT");
		// The digits and colons in this pattern are literal text, so each formatted string is a
		// GMT date followed by a fixed noon time.
		SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd 12:00:00");
		day.setTimeZone(TimeZone.getTimeZone("GMT"));
		String tomorrow = day.format(new Date(System.currentTimeMillis() + 86400000L));
		String later = day.format(new Date(System.currentTimeMillis() + 3 * 86400000L));
		// Despite its name, this date lies two days back, which makes it already past.
		String yesterday = day.format(new Date(System.currentTimeMillis() - 2 * 86400000L));
		CheckDateValidity dates = new CheckDateValidity(jsmith.session);
		// As asserted, the codes are: 1 when the start is before the end, 0 when they are equal,
		// -1 when the end is earlier, -2 when the start is past, and -3 when a date does not
		// parse.
		assertEquals("1", dates.checkdatevalidty(tomorrow, later));
		assertEquals("0", dates.checkdatevalidty(later, later));
		assertEquals("-1", dates.checkdatevalidty(later, tomorrow));
		assertEquals("-2", dates.checkdatevalidty(yesterday, later));
		assertEquals("a date that does not parse is no equal date", "-3", dates.checkdatevalidty("2026/13", later));
		jsmith.session.setAttribute("TargetFormat", "EEE yyyy/MM/dd");
		assertEquals("the date part is read where it stands", "1", dates.checkdatevalidty(tomorrow, later));

		GetResourceMsg messages = new GetResourceMsg(jsmith.session, new ResourceBag());
		assertEquals("The Task does not exist.", messages.getresourcemsg("en", "exception", "4341"));
		// An unknown stringtable key returns "NoMsg$" followed by the key instead of failing.
		assertEquals("NoMsg$NOSUCHITEM", messages.getresourcemsg("en", "stringtable", "NOSUCHITEM"));
		// Both the operands and the sum are passed as strings.
		assertEquals("42", new SimpleCalc(jsmith.session).plus("40", "2"));
	}
}
