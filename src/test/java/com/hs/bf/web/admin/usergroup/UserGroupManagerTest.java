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

	private static XMLResultSet groups(PageSession admin, String hierarchyId) throws Exception {
		HWFilter f = new HWFilter();
		f.setName("HWUserGroup");
		f.addFilter("HIERARCHYID", "E", hierarchyId);
		XMLResultSet rs = new XMLResultSetImpl();
		rs.setLookupField("NAME");
		rs.parse(admin.hwSession.getGroups(admin.info.toString(), f.toByteArray()));
		return rs;
	}

	@Test
	public void checkOutAddAGroupRefuseDuplicatesAndCheckIn() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		UserGroupManager manager = new UserGroupManager();
		manager.init(admin.factory, admin.info);
		assertEquals(1, manager.getUserGroupHierarchyCount());
		UserGroupHierarchy regions = manager.getUserGroupHierarchy("0000000500");
		assertEquals(admin.userId(), regions.checkOut(0x48, false));
		regions = manager.getUserGroupHierarchy("0000000500");
		// the page opens the hierarchy's tree
		regions.getUserGroups("0000000500");
		regions.getUserGroups("0000000501");

		assertTrue(regions.existDuplicateName("East"));
		assertFalse(regions.existDuplicateName("Central"));
		assertTrue("jsmith is in East already", regions.existDuplicateUser("0000000101"));
		assertFalse(regions.existDuplicateUser("0000000102"));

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
}
