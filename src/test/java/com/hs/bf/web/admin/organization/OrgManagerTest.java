package com.hs.bf.web.admin.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWInteger;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.test.PageSession;

/** The organisation chart page: OrgManager with an administrator's session. */
public class OrgManagerTest {

	/**
	 * Rows of HWUsers whose field equals the value (the "E" filter). The tests look up one user by
	 * ID or login ID and read row 0.
	 */
	public static XMLResultSet users(PageSession admin, String field, String value) throws Exception {
		HWFilter f = new HWFilter();
		f.setName("HWUsers");
		f.addFilter(field, "E", value);
		XMLResultSet rs = new XMLResultSetImpl();
		rs.parse(admin.hwSession.getUsers(admin.info.toString(), f.toByteArray()));
		return rs;
	}

	static XMLResultSet departments(PageSession admin) throws Exception {
		HWFilter f = new HWFilter();
		f.setName("HWDepartments");
		XMLResultSet rs = new XMLResultSetImpl();
		rs.setLookupField("ID");
		rs.parse(admin.hwSession.getDepartments(admin.info.toString(), f.toByteArray()));
		return rs;
	}

	@Test
	public void checkOutChangeAndCheckInTheOrganisation() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		OrgManager org = new OrgManager();
		// Set before init, because the assertion below expects init itself to load the root's
		// children.
		org.setAutoExpandRoot(true);
		org.init(admin.factory, admin.info, "Administrator");
		assertNotNull(org.getDepartmentTreeViewModel().getTreeNode("0000000010"));
		assertNotNull("the root's children are loaded", org.getDepartmentTreeViewModel().getTreeNode("0000000012"));
		org.expand("0000000012");

		HWInteger reason = new HWInteger();
		// A reason of 0 means the check-out succeeded. A check-out that overlaps another session's
		// gets 1, as shown further down.
		org.checkOut("0000000010", false, reason);
		assertEquals(0, reason.getValue());
		assertEquals("Administrator", org.getCheckedOutTreeNode().getInfo("CHECKOUTUSERNAME"));

		Department sales = org.getDepartment("0000000011");
		Department engineering = org.getDepartment("0000000012");
		Department inside = org.addDepartment("0000000011");
		inside.setFieldValue("NAME", "Inside Sales");
		inside.setFieldValue("TYPE", "D");
		inside.update();
		User hire = inside.addUser();
		hire.setFieldValue("LOGINID", "nhire");
		hire.setFieldValue("NAME", "New Hire");
		hire.setFieldValue("DEPTID", inside.getDepartmentID());
		hire.update();
		// Moves user 0000000103 from Sales into Engineering; the server shows the move after
		// check-in.
		engineering.moveUser(sales, sales.getUser("0000000103"));

		// Sub-departments are checked before users. 0000000012 holds both a user and
		// sub-department 0000000013, yet the first refusal is number 2; only after 0000000013 goes
		// does the refusal become 1.
		try {
			org.removeDepartment("0000000012");
			fail("removed a department with a sub-department");
		} catch (OrgException e) {
			assertEquals(2, e.getNumber());
		}
		assertNotNull("an empty department goes", org.removeDepartment("0000000013"));
		try {
			org.removeDepartment("0000000012");
			fail("removed a department with users");
		} catch (OrgException e) {
			assertEquals(1, e.getNumber());
		}
		org.checkIn();

		XMLResultSet depts = departments(admin);
		int row = depts.lookupField("NAME", "Inside Sales");
		String insideId = depts.getFieldValueAt(row, "ID");
		// The new department gets a ten-digit ID only at check-in.
		assertTrue(insideId, insideId.matches("\\d{10}"));
		assertEquals("0000000011", depts.getFieldValueAt(row, "PARENTDEPTID"));
		assertEquals(-1, depts.lookupField("ID", "0000000013"));
		assertEquals(insideId, users(admin, "LOGINID", "nhire").getFieldValueAt(0, "DEPTID"));
		assertEquals("0000000012", users(admin, "ID", "0000000103").getFieldValueAt(0, "DEPTID"));
		assertEquals("Engineering", users(admin, "ID", "0000000103").getFieldValueAt(0, "DEPTNAME"));
		assertTrue("checked in", !org.isCheckedOut());

		// a change that is undone leaves the server as it was
		org.init(admin.factory, admin.info, "Administrator");
		org.checkOut("0000000010", false, reason);
		org.addDepartment("0000000010").setFieldValue("NAME", "Never");
		org.undoCheckOut();
		assertEquals(-1, departments(admin).lookupField("NAME", "Never"));
		// The row count matches the one read right after the first check-in, so undoCheckOut sent
		// nothing to the server.
		assertEquals(0, departments(admin).getRowCount() - depts.getRowCount());

		// another administrator cannot check out the same part of the tree
		PageSession other = new PageSession("jsmith", "smith");
		OrgManager first = new OrgManager();
		first.init(admin.factory, admin.info, "Administrator");
		// Department 0000000011 lies under the root, so the second session's check-out of
		// 0000000010 overlaps it and is refused.
		first.checkOut("0000000011", false, reason);
		OrgManager second = new OrgManager();
		second.init(other.factory, other.info, "John Smith");
		second.checkOut("0000000010", false, reason);
		assertEquals(1, reason.getValue());
		// Releases the check-out so that later tests can check out the tree again.
		first.undoCheckOut();
	}

	@Test
	public void managersAndGroupsReadBackForTheirDepartmentAndUser() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		OrgManager org = new OrgManager();
		org.init(admin.factory, admin.info, "Administrator");
		HWInteger reason = new HWInteger();
		org.checkOut("0000000010", false, reason);
		org.getDepartment("0000000010").addManageMember("0000000102");
		User jsmith = org.getDepartment("0000000011").getUser("0000000101");
		jsmith.addAuthorityGroup("9000000002");
		jsmith.addLicenseGroup("licsgrp003");
		org.checkIn();

		org = new OrgManager();
		org.init(admin.factory, admin.info, "Administrator");
		Department headquarters = org.getDepartment("0000000010");
		assertNotNull(headquarters.getManageMember("0000000102"));
		// A manager is read back only for the department it was added to. 0000000100, the manager
		// of Sales, is not a manager of headquarters.
		assertNull("the manager of Sales", headquarters.getManageMember("0000000100"));
		jsmith = org.getDepartment("0000000011").getUser("0000000101");
		assertNotNull(jsmith.getAuthorityGroup("9000000002"));
		// Authority and license groups are kept apart: each ID is found only in the list it was
		// added to.
		assertNull(jsmith.getAuthorityGroup("licsgrp003"));
		assertNotNull(jsmith.getLicenseGroup("licsgrp003"));
		assertNull(jsmith.getLicenseGroup("9000000002"));
	}
}
