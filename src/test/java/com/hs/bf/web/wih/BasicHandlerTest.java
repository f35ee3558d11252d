/*
 * Exercises the work-item handler against the running workflow server and checks what each handler
 * call actually stored there. open builds a BasicHandler the way the work-item page does,
 * startPurchase creates a new process through ProcInit, and server reads record sets straight from
 * the server session. The first test only reads seeded process 1000. The other two tests start
 * their own process, so their saves, forwards and rejects leave the seed alone. Each handler is
 * used in this order: server, process and work IDs, then getData, then checkOut before save,
 * forward or reject.
 */
package com.hs.bf.web.wih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.remotescripts.ProcInit;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.wf.Application;
import com.hs.bf.wf.Attachment;
import com.hs.bf.wf.Comment;
import com.hs.test.PageSession;

/** The work-item page: BasicHandler with a session that logged in. */
public class BasicHandlerTest {

	/**
	 * Server ID given to every handler that open creates.
	 */
	static final String SERVER = "0000001001";

	/** opens a workitem as the work-item page does */
	public static BasicHandler open(PageSession user, int processId, int workId) throws Exception {
		// The handler takes its request from the logged-in session. All three IDs must be set
		// before getData, because the getters used in the tests read what getData loaded.
		BasicHandler wih = new BasicHandler(user.request());
		wih.setServerId(SERVER);
		wih.setProcessId(processId);
		wih.setWorkId(workId);
		wih.getData();
		return wih;
	}

	/** starts a purchase request as admin, as the start page does; returns its process ID */
	public static int startPurchase(PageSession admin) {
		// Initiate answers with a semicolon-separated reply: a leading "0;" marks success and the
		// third field is the new process ID, so a reply shaped "0;…;1234" yields 1234. Any other
		// reply fails the test, with the reply as the message.
		String result = new ProcInit(admin.session, admin.info, admin.factory).Initiate("200", "T");
		assertTrue(result, result.startsWith("0;"));
		return Integer.parseInt(result.split(";")[2]);
	}

	/**
	 * Reads the server directly, bypassing any handler, so tests see what was really persisted.
	 * Any name other than the three listed falls to the process-variable query, which is how
	 * "vars" selects it.
	 */
	static XMLResultSet server(PageSession user, String name, String... filter) throws Exception {
		HWFilter f = new HWFilter();
		// Arguments are read as name/value pairs, each added as an equality ("E") condition; for
		// example ("PROCESSID", "7", "SEQUENCE", "2") adds two conditions. The i + 1 bound drops
		// an unpaired trailing name.
		for (int i = 0; i + 1 < filter.length; i += 2) f.addFilter(filter[i], "E", filter[i + 1]);
		XMLResultSet rs = new XMLResultSetImpl();
		switch (name) {
		case "workitems": rs.parse(user.hwSession.getWorkitems(user.info.toString(), f.toByteArray())); break;
		case "comments": rs.parse(user.hwSession.getComments(user.info.toString(), f.toByteArray())); break;
		case "attachments": rs.parse(user.hwSession.getAttachments(user.info.toString(), f.toByteArray())); break;
		default: rs.parse(user.hwSession.getRelevantDataCollection(user.info.toString(), f.toByteArray()));
		}
		return rs;
	}

	@Test
	public void opensAWorkitemAsTheServerHoldsIt() throws Exception {
		// Read-only: there is no checkOut or save, so the seeded workitem stays as other tests
		// expect it.
		BasicHandler wih = open(new PageSession("jsmith", "smith"), 1000, 2);
		assertEquals("Approve", wih.getWork().getActivityName());
		assertEquals("Purchase Request - laptop", wih.getWork().getProcessName());
		// The title joins the activity name and the process name with " - ".
		assertEquals("Approve - Purchase Request - laptop", wih.getTitle());
		assertEquals(2, wih.getActivityId());
		assertEquals("Laptop", wih.getVariable("Item").getStringValue());
		assertEquals(1200, wih.getVariable("Amount").getIntValue());
		assertEquals(2, wih.getUserResponses().size());
		assertEquals("Deny", wih.getUserResponseName(2));
		assertEquals(1, wih.getApplications().size());
		assertTrue(((Application) wih.getApplications().get(0)).isMandatory());
		assertEquals(1, wih.getAttachments().size());
		assertEquals("quote.txt", ((Attachment) wih.getAttachments().get(0)).getFieldValue("DISPLAYNAME"));
		assertEquals(1, wih.getComments().size());
		assertEquals("Please approve by Friday.", ((Comment) wih.getComments().get(0)).getContents());
		// The later test relies on this flag: with it set, save refuses to complete until a
		// comment has been added.
		assertTrue("comment required on this activity", wih.isRequiredAction(BasicHandler.REQ_ADD_COMMENT));
	}

	@Test
	public void savesAndCompletesAndRefusesWhatIsLeftUndone() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		// A new process, so the edits below never touch seeded process 1000.
		int processId = startPurchase(admin);

		BasicHandler request = open(admin, processId, 1);
		request.checkOut(false);
		request.getVariable("Amount").setValue("500");
		// setValue only buffers the change; update writes it into the handler's record, and save
		// then sends it. The comment and attachment below follow the same setField/update order.
		request.getVariable("Amount").update();
		Comment comment = request.addComment();
		comment.setFieldValue("CONTENTS", "Two monitors, please.");
		comment.update();
		File file = File.createTempFile("spec", ".txt");
		Files.write(file.toPath(), "27 inch, 4K".getBytes());
		Attachment attachment = request.addAttachment();
		attachment.setFieldValue("DISPLAYNAME", "spec.txt");
		attachment.setFieldValue("FILENAME", "spec.txt");
		// The temp file supplies the uploaded bytes; the approver's download further down must
		// return exactly these bytes.
		attachment.setLocalFile(file);
		attachment.update();
		// Completing the Request step marks sequence 1 "C" and creates sequence 2 for the
		// approval.
		request.save(1);

		XMLResultSet workitems = server(admin, "workitems", "PROCESSID", "" + processId);
		// lookupField returns the index of the matching row, which then serves as the row argument
		// of getFieldValueAt.
		assertEquals("C", workitems.getFieldValueAt(workitems.lookupField("SEQUENCE", "1"), "STATE"));
		int approve = workitems.lookupField("SEQUENCE", "2");
		assertEquals("0000000101", workitems.getFieldValueAt(approve, "PARTICIPANT"));
		XMLResultSet vars = server(admin, "vars", "PROCESSID", "" + processId);
		assertEquals("500", vars.getFieldValueAt(vars.lookupField("NAME", "Amount"), "VALUE"));
		XMLResultSet comments = server(admin, "comments", "PROCESSID", "" + processId);
		assertEquals("Two monitors, please.", comments.getFieldValueAt(0, "CONTENTS"));
		// The comment's creator is recorded as the user whose session saved it.
		assertEquals(admin.userId(), comments.getFieldValueAt(0, "CREATORID"));
		PageSession jsmith = new PageSession("jsmith", "smith");
		BasicHandler approver = open(jsmith, processId, 2);
		Attachment sent = (Attachment) approver.getAttachments().get(0);
		// download fetches the stored content into the attachment's local file, which is read back
		// below.
		sent.download();
		assertEquals("27 inch, 4K", new String(Files.readAllBytes(sent.getLocalFile().toPath())));

		// the approval form is mandatory, and so is a comment
		approver.checkOut(false);
		// Response 1 is chosen. The server checks the requirements one at a time: first the form
		// (4371, with a message naming "Approval Form"), and once the form is downloaded, the
		// comment (4372).
		approver.setResponseId(1);
		try {
			approver.save(1);
			fail("completed without the mandatory form");
		} catch (HWException e) {
			assertEquals(4371, e.getNumber());
			assertTrue(e.getMessage(), e.getMessage().contains("Approval Form"));
		}
		// the page shows the message and opens the workitem again
		approver = open(jsmith, processId, 2);
		// Each retry works on a newly opened handler and repeats checkOut and setResponseId before
		// trying again.
		approver.checkOut(false);
		approver.setResponseId(1);
		((Application) approver.getApplications().get(0)).download(false, "html");
		try {
			approver.save(1);
			fail("completed without the comment");
		} catch (HWException e) {
			assertEquals(4372, e.getNumber());
		}
		approver = open(jsmith, processId, 2);
		approver.checkOut(false);
		approver.setResponseId(1);
		((Application) approver.getApplications().get(0)).download(false, "html");
		// This comment satisfies the REQ_ADD_COMMENT flag checked in the first test, so this third
		// save succeeds.
		Comment ok = approver.addComment();
		ok.setFieldValue("CONTENTS", "Approved.");
		ok.update();
		approver.save(1);
		workitems = server(admin, "workitems", "PROCESSID", "" + processId);
		assertEquals("C", workitems.getFieldValueAt(workitems.lookupField("SEQUENCE", "2"), "STATE"));
		// The step records the chosen response ID, and the next step, sequence 3, goes to another
		// participant.
		assertEquals("1", workitems.getFieldValueAt(workitems.lookupField("SEQUENCE", "2"), "RESPONSEID"));
		assertEquals("0000000102", workitems.getFieldValueAt(workitems.lookupField("SEQUENCE", "3"), "PARTICIPANT"));
	}

	@Test
	public void rejectsForwardsAndChecksOut() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		PageSession jsmith = new PageSession("jsmith", "smith");
		PageSession kpark = new PageSession("kpark", "park");
		int processId = startPurchase(admin);
		// The Request step is completed here without an explicit checkOut.
		open(admin, processId, 1).save(1);

		BasicHandler mine = open(jsmith, processId, 2);
		mine.checkOut(false);
		// The check-out is recorded against the first user's ID.
		assertEquals(jsmith.userId(), mine.getCheckOutUserId());
		BasicHandler theirs = open(kpark, processId, 2);
		theirs.checkOut(false);
		// A second user's checkOut does not take the workitem over, and forwarding while another
		// user holds it fails with 4350.
		assertEquals("held by the first user", jsmith.userId(), theirs.getCheckOutUserId());
		try {
			theirs.forward(kpark.userId());
			fail("forwarded a workitem another user holds");
		} catch (HWException e) {
			assertEquals(4350, e.getNumber());
		}
		// After undoCheckOut, the server's CHECKOUTUSERID for sequence 2 reads back as an empty
		// string.
		mine.undoCheckOut();
		XMLResultSet workitems = server(admin, "workitems", "PROCESSID", "" + processId, "SEQUENCE", "2");
		assertEquals("", workitems.getFieldValueAt(0, "CHECKOUTUSERID"));

		// forward reassigns the same sequence: sequence 2 keeps its number and only its
		// PARTICIPANT changes.
		mine.forward(kpark.userId());
		workitems = server(admin, "workitems", "PROCESSID", "" + processId, "SEQUENCE", "2");
		assertEquals(kpark.userId(), workitems.getFieldValueAt(0, "PARTICIPANT"));

		BasicHandler forwarded = open(kpark, processId, 2);
		forwarded.checkOut(false);
		// reject marks sequence 2 "D" and creates sequence 3 as a new Request step for the user
		// who started the process.
		forwarded.reject();
		workitems = server(admin, "workitems", "PROCESSID", "" + processId);
		assertEquals("D", workitems.getFieldValueAt(workitems.lookupField("SEQUENCE", "2"), "STATE"));
		int back = workitems.lookupField("SEQUENCE", "3");
		assertEquals("Request", workitems.getFieldValueAt(back, "ACTIVITYNAME"));
		assertEquals(admin.userId(), workitems.getFieldValueAt(back, "PARTICIPANT"));
	}
}
