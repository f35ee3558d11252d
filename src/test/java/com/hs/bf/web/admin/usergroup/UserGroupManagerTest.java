package com.hs.bf.web.admin.usergroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.test.PageSession;

/** The user group page: UserGroupManager with an administrator's session. */
public class UserGroupManagerTest {

	/**
	 * Groups of one hierarchy, looked up by NAME. lookupField gives -1 when no row matches.
	 */
	private static XMLResultSet groups(PageSession admin, String hierarchyId) throws Exception {
		HWFilter f = new HWFilter();
		f.setName("HWUserGroup");
		f.addFilter("HIERARCHYID", "E", hierarchyId);
		XMLResultSet rs = new XMLResultSetImpl();
		rs.setLookupField("NAME");
		rs.parse(admin.hwSession.getGroups(admin.info.toString(), f.toByteArray()));
		return rs;
	}

	/** the Regions hierarchy checked out, its tree open as the page opens it */
	private static UserGroupHierarchy checkedOutRegions(PageSession admin) throws Exception {
		UserGroupManager manager = new UserGroupManager();
		manager.init(admin.factory, admin.info);
		// The hierarchy is fetched again after check-out, and the new object is the one used, as
		// in the first test.
		manager.getUserGroupHierarchy("0000000500").checkOut(0x48, false);
		UserGroupHierarchy regions = manager.getUserGroupHierarchy("0000000500");
		regions.getUserGroups("0000000500");
		regions.getUserGroups("0000000501");
		return regions;
	}

	@Test
	public void checkOutAddAGroupRefuseDuplicatesAndCheckIn() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		UserGroupManager manager = new UserGroupManager();
		manager.init(admin.factory, admin.info);
		assertEquals(1, manager.getUserGroupHierarchyCount());
		UserGroupHierarchy regions = manager.getUserGroupHierarchy("0000000500");
		// checkOut returns the ID of the user who holds the check-out, here the administrator.
		assertEquals(admin.userId(), regions.checkOut(0x48, false));
		regions = manager.getUserGroupHierarchy("0000000500");
		// the page opens the hierarchy's tree
		regions.getUserGroups("0000000500");
		// Both tree levels are loaded, as the page does, before the duplicate checks run over
		// them.
		regions.getUserGroups("0000000501");

		assertTrue(regions.existDuplicateName("East"));
		assertFalse(regions.existDuplicateName("Central"));
		assertTrue("jsmith is in East already", regions.existDuplicateUser("0000000101"));
		assertFalse(regions.existDuplicateUser("0000000102"));

		// The new group goes under 0000000501. It gets a ten-digit ID only at check-in, as
		// asserted below.
		UserGroup central = regions.add("Central", "0000000501");
		central.setFieldValue("TYPE", "G");
		central.update();
		regions.checkIn();

		XMLResultSet saved = groups(admin, "0000000500");
		int row = saved.lookupField("NAME", "Central");
		assertTrue("the new group is on the server", -1 != row);
		assertEquals("0000000501", saved.getFieldValueAt(row, "PARENTID"));
		assertTrue(saved.getFieldValueAt(row, "ID").matches("\\d{10}"));
	}

	@Test
	public void anAuthorityGroupOfTheParentAndTheGroupIsInheritedOnce() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		UserGroupHierarchy regions = checkedOutRegions(admin);
		// Parent 0000000501 and its child 0000000502 both inherit from their parents, and both
		// hold authority group 9000000003. The child therefore meets that group from two sides.
		String[] ids = { "0000000501", "0000000502" };
		for (int i = 0; i < ids.length; i++) {
			// the group page: inherit and add own authority groups, with the Workers group
			UserGroup group = regions.getUserGroup(ids[i]);
			group.setFieldValue("INHERITTYPE", "P");
			group.update();
			XMLResultSet auth = group.getXrsAuthGroup(true);
			int r = auth.add();
			auth.setFieldValueAt(r, "USERGROUPID", "9000000003");
			auth.setFieldValueAt(r, "PARTICIPANTID", ids[i]);
			auth.setFieldValueAt(r, "TYPE", "G");
		}
		regions.checkIn();

		UserGroupManager manager = new UserGroupManager();
		manager.init(admin.factory, admin.info);
		regions = manager.getUserGroupHierarchy("0000000500");
		regions.getUserGroups("0000000500");
		regions.getUserGroups("0000000501");
		XMLResultSet inherited = regions.getUserGroup("0000000502").getInheritableAuthGroups();
		// Counted once, although it is both the child's own group and the parent's.
		assertEquals(1, inherited.getRowCount());
		assertEquals("9000000003", inherited.getFieldValueAt(0, "USERGROUPID"));
	}

	@Test
	public void aCopiedGroupHoldsOnlyTheUsersOfItsSource() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		UserGroupHierarchy regions = checkedOutRegions(admin);
		// Each copy goes under 0000000501 with a new name and takes only its source's users. User
		// 0000000101, who is only in East, must appear in EastCopy and not in WestCopy.
		regions.getUserGroup("0000000503").copy("0000000501", "WestCopy");
		regions.getUserGroup("0000000502").copy("0000000501", "EastCopy");
		regions.checkIn();

		XMLResultSet saved = groups(admin, "0000000500");
		String westCopy = saved.getFieldValueAt(saved.lookupField("NAME", "WestCopy"), "ID");
		String eastCopy = saved.getFieldValueAt(saved.lookupField("NAME", "EastCopy"), "ID");
		// the memberships of jsmith, the only user of East
		HWFilter f = new HWFilter();
		f.setName("HWGroupParticipant");
		f.addFilter("MEMBERID", "E", "0000000101");
		XMLResultSet memberships = new XMLResultSetImpl();
		memberships.parse(admin.hwSession.getParticipants(admin.info.toString(), f.toByteArray()));
		// Counts user 0000000101's memberships in each copy. A copy that duplicated a member would
		// give more than 1.
		int inWest = 0, inEast = 0;
		for (int r = 0; r < memberships.getRowCount(); r++) {
			if (westCopy.equals(memberships.getFieldValueAt(r, "USERGROUPID"))) inWest++;
			if (eastCopy.equals(memberships.getFieldValueAt(r, "USERGROUPID"))) inEast++;
		}
		assertEquals(0, inWest);
		assertEquals(1, inEast);
	}
}
