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

		CheckLoginID check = new CheckLoginID(admin.session, admin.info, admin.factory, null,
				new XMLResultSetImpl(), new HWFilter(), org, added, deleted);
		assertEquals("taken", ";T;", check.checkloginid("jsmith"));
		assertEquals("free", ";F;", new CheckLoginID(admin.session, admin.info, admin.factory, null,
				new XMLResultSetImpl(), new HWFilter(), org, added, deleted).checkloginid("somebody"));
		deleted.add("jsmith");
		assertEquals("deleted on this page, not yet saved", ";F;", new CheckLoginID(admin.session, admin.info, admin.factory, null,
				new XMLResultSetImpl(), new HWFilter(), org, added, deleted).checkloginid("jsmith"));

		CheckoutOrg checkout = new CheckoutOrg(admin.session, admin.info, admin.factory, null, org, null, null, added, deleted);
		assertEquals("0;0;", checkout.checkout("0000000012", "false"));
		PageSession other = new PageSession("jsmith", "smith");
		OrgManager otherOrg = new OrgManager();
		otherOrg.init(other.factory, other.info, "John Smith");
		assertEquals("held by the administrator", "0;1;",
				new CheckoutOrg(other.session, other.info, other.factory, null, otherOrg, null, null, new Vector(), new Vector()).checkout("0000000010", "false"));

		int userRemain = org.getUserRemain();
		LicenseInfo licenses = new LicenseInfo(admin.session, admin.info, admin.factory, org);
		assertEquals("0", licenses.addLicense("N", "licsgrp004"));
		assertEquals(userRemain - 1, org.getUserRemain());
		assertEquals("0", licenses.deleteLicense("N", "licsgrp004"));
		assertEquals(userRemain, org.getUserRemain());

		assertEquals("0", checkout.checkin("0000000012"));
		assertTrue(deleted.isEmpty());
	}

	@Test
	public void groupsAreCheckedOutByOneUserAtATime() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		PageSession other = new PageSession("kpark", "park");
		CheckOutInGroups mine = new CheckOutInGroups(admin.session, admin.info, admin.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), new XMLResultSetImpl());
		assertEquals("0", mine.groupcheckout("0000000502;0000000503", "usergroup", "checkout", "false"));
		assertEquals("-1", new CheckOutInGroups(other.session, other.info, other.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), new XMLResultSetImpl()).groupcheckout("0000000503", "usergroup", "checkout", "false"));
		assertEquals("0", mine.groupcheckout("0000000502;0000000503", "usergroup", "undocheckout", "false"));
		assertEquals("0", new CheckOutInGroups(other.session, other.info, other.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), new XMLResultSetImpl()).groupcheckout("0000000503", "usergroup", "checkout", "false"));
		new CheckOutInGroups(other.session, other.info, other.factory,
				new XMLResultSetImpl(), new XMLResultSetImpl(), new XMLResultSetImpl()).groupcheckout("0000000503", "usergroup", "undocheckout", "false");
	}
}
