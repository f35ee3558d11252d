/*
 * Calls the remote scripts of the organisation and group admin pages as those pages do. Each
 * script is built with the session, session info, factory and the page's result sets or shared
 * vectors. Answers are strings: ";T;" or ";F;" for a login ID, pairs such as "0;0;" for a
 * checkout, "0" for success, and "5920" or "-1" where the tests expect a refusal.
 */
package com.hs.bf.web.remotescripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import com.hs.bf.web.admin.organization.OrgManager;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.test.PageSession;

/** The organisation and group remote scripts, called as the admin pages call them. */
public class AdminRemoteScriptsTest {

	@Test
	public void loginIdsCheckOutAndLicences() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		OrgManager org = new OrgManager();
		org.init(admin.factory, admin.info, "Administrator");
		Vector added = new Vector();
		Vector deleted = new Vector();

		// The added and deleted vectors are shared by every script built here, so the test's
		// change to deleted is seen by the scripts built after it.
		CheckLoginID check = new CheckLoginID(admin.session, admin.info, admin.factory, null,
				new XMLResultSetImpl(), new HWFilter(), org, added, deleted);
		assertEquals("taken", ";T;", check.checkloginid("jsmith"));
		assertEquals("free", ";F;", new CheckLoginID(admin.session, admin.info, admin.factory, null,
				new XMLResultSetImpl(), new HWFilter(), org, added, deleted).checkloginid("somebody"));
		// jsmith still exists on the server, but because the page has marked the ID deleted, it
		// reads as free.
		deleted.add("jsmith");
		assertEquals("deleted on this page, not yet saved", ";F;", new CheckLoginID(admin.session, admin.info, admin.factory, null,
				new XMLResultSetImpl(), new HWFilter(), org, added, deleted).checkloginid("jsmith"));

		CheckoutOrg checkout = new CheckoutOrg(admin.session, admin.info, admin.factory, null, org, null, null, added, deleted);
		assertEquals("0;0;", checkout.checkout("0000000012", "false"));
		PageSession other = new PageSession("jsmith", "smith");
		OrgManager otherOrg = new OrgManager();
		otherOrg.init(other.factory, other.info, "John Smith");
		// kpark is not used here: jsmith, with his own OrgManager, asks for a unit while the
		// administrator holds the checkout.
		assertEquals("held by the administrator", "0;1;",
				new CheckoutOrg(other.session, other.info, other.factory, null, otherOrg, null, null, new Vector(), new Vector()).checkout("0000000010", "false"));

		// Adding a licence to licsgrp004 takes one of OrgManager's remaining users, and deleting
		// it gives that user back.
		int userRemain = org.getUserRemain();
		LicenseInfo licenses = new LicenseInfo(admin.session, admin.info, admin.factory, org);
		assertEquals("0", licenses.addLicense("N", "licsgrp004"));
		assertEquals(userRemain - 1, org.getUserRemain());
		assertEquals("0", licenses.deleteLicense("N", "licsgrp004"));
		assertEquals(userRemain, org.getUserRemain());

		// After the check-in, the deleted vector is empty.
		assertEquals("0", checkout.checkin("0000000012"));
		assertTrue(deleted.isEmpty());
	}

	@Test
	public void groupsAreCheckedOutByOneUserAtATime() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		PageSession other = new PageSession("kpark", "park");
		CheckOutInGroups mine = new CheckOutInGroups(admin.session, admin.info, admin.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), new XMLResultSetImpl());
		// Several group IDs are joined with ";". While the administrator holds 503, kpark's
		// checkout answers "-1", and after undocheckout it answers "0".
		assertEquals("0", mine.groupcheckout("0000000502;0000000503", "usergroup", "checkout", "false"));
		assertEquals("-1", new CheckOutInGroups(other.session, other.info, other.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), new XMLResultSetImpl()).groupcheckout("0000000503", "usergroup", "checkout", "false"));
		assertEquals("0", mine.groupcheckout("0000000502;0000000503", "usergroup", "undocheckout", "false"));
		assertEquals("0", new CheckOutInGroups(other.session, other.info, other.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), new XMLResultSetImpl()).groupcheckout("0000000503", "usergroup", "checkout", "false"));
		new CheckOutInGroups(other.session, other.info, other.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), new XMLResultSetImpl()).groupcheckout("0000000503", "usergroup", "undocheckout", "false");

		// the member page adds the administrator to East and checks the group in
		XMLResultSetImpl memberData = new XMLResultSetImpl();
		// memberData is shared with GroupListMemberUpdate. After the check-in, the server lists
		// two members of East, the administrator among them.
		CheckOutInGroups east = new CheckOutInGroups(admin.session, admin.info, admin.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), memberData);
		assertEquals("0", east.groupcheckout("0000000502", "usergroup", "checkout", "false"));
		assertEquals("0", new GroupListMemberUpdate(admin.info, admin.factory, new XMLResultSetImpl(), null, admin.session, memberData)
				.update("0000000100$U", "usergroup", "add", "0000000502"));
		assertEquals("0", east.groupcheckout("0000000502", "usergroup", "checkin", "false"));
		HWFilter filter = new HWFilter();
		filter.setName("HWGROUPPARTICIPANT");
		filter.addFilter("USERGROUPID", "E", "0000000502");
		XMLResultSetImpl members = new XMLResultSetImpl();
		members.parse(admin.hwSession.getParticipants(admin.info.toString(), filter.toByteArray()));
		assertEquals(2, members.getRowCount());
		assertTrue(-1 != members.lookupField("PARTICIPANTID", "0000000100"));
	}

	@Test
	public void deletingUsersAndGroupsAndListingAuthorityGroups() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		OrgManager org = new OrgManager();
		org.init(admin.factory, admin.info, "Administrator");
		org.expand("0000000010");
		// The unit is checked out before its users are deleted and checked in before the server is
		// queried.
		org.checkOut("0000000011", false, new com.hs.bf.web.beans.HWInteger());
		DelUser del = new DelUser(admin.session, admin.info, admin.factory, new XMLResultSetImpl(), new HWFilter(),
				new com.hs.frmwk.web.util.StringUtility(), org, new Vector(), new Vector());
		// A user with work gets "5920" and remains; a user without work returns "0" and is gone
		// after checkIn.
		assertEquals("jsmith has work to do", "5920", del.deluser("0000000101", "1", "0000000011"));
		assertEquals("0", del.deluser("0000000104", "1", "0000000011"));
		org.checkIn();
		assertEquals(0, com.hs.bf.web.admin.organization.OrgManagerTest.users(admin, "ID", "0000000104").getRowCount());
		assertEquals(1, com.hs.bf.web.admin.organization.OrgManagerTest.users(admin, "ID", "0000000101").getRowCount());

		// the group list page: East has a member, West has none
		XMLResultSetImpl list = new XMLResultSetImpl();
		HWFilter filter = new HWFilter();
		filter.setName("HWUserGroup");
		filter.addFilter("HIERARCHYID", "E", "0000000500");
		list.parse(admin.hwSession.getGroups(admin.info.toString(), filter.toByteArray()));
		int groups = list.getRowCount();
		GrouplistDelete delete = new GrouplistDelete(admin.info, admin.factory, admin.session, list);
		// East has a member, so the delete is refused with "5920" and the list keeps its rows.
		assertEquals("5920", delete.delete("usergroup", "0000000502"));
		assertEquals(groups, list.getRowCount());
		// Several IDs joined with ";" return "0" even though 0000000999 is included, and only West
		// leaves the list.
		assertEquals("0", delete.delete("usergroup", "0000000503;0000000999"));
		assertEquals("only West is marked deleted", groups - 1, list.getRowCount());
		assertEquals(-1, list.lookupField("ID", "0000000503"));

		XMLResultSetImpl all = new XMLResultSetImpl();
		filter = new HWFilter();
		filter.setName("HWAuthorityGroup");
		all.parse(admin.hwSession.getGroups(admin.info.toString(), filter.toByteArray()));
		// Licence group names are comma-separated, and each authority group comes back as ID$name
		// followed by "~|_".
		assertEquals("9000000002$Designers~|_9000000003$Workers~|_",
				new GetAuthorityGroup(admin.session, new HWFilter(), admin.info, admin.factory, new XMLResultSetImpl(), all).getauthority("licsgrp003,licsgrp004"));
	}
}
