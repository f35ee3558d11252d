/*
 * Wraps one user-group row of a hierarchy's XML result set and keeps it consistent with the
 * manager's shared tree view model and its map of groups keyed by id. The constructor either
 * adopts an existing row or, when the row has no ID, fills it in as a new group and links a new
 * tree node under its parent. Authority, admin and member lists are loaded lazily from the server
 * session and cached in fields, while inherited authority and admin lists are resolved by walking
 * PARENTID up to the hierarchy itself. Check-out, check-in, copy, move and remove update the
 * record, the tree and server state together, and dispose drops all references once the HTTP
 * session unbinds the object.
 */
package com.hs.bf.web.admin.usergroup;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.wf.XMLRecord;
import com.hs.frmwk.common.tree.TreeNode;
import com.hs.frmwk.common.tree.TreeViewModel;

import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class UserGroup extends XMLRecord implements HttpSessionBindingListener {
	/**
	 * Read from the row's ID column in the constructor; an empty value there means the row is new
	 * and gets a generated id.
	 */
	private String id = "";
	/**
	 * Cached result of getGroupPath, which recomputes it only while this is empty; resetGroupPath
	 * empties it again.
	 */
	private String groupPath = "";
	private UserGroupHierarchy hierarchy = null;
	/**
	 * The three list caches stay null until their getter first runs; after that the same object is
	 * returned even if it was created empty because getFromServer was false.
	 */
	private XMLResultSet xrsAuthGroup = null;
	private XMLResultSet xrsAdminGroup = null;
	private XMLResultSet xrsUser = null;

	/**
	 * For an existing row only id and hierarchy are set. For a new row the generated id, name,
	 * type G, hierarchy id and parent id are written, a tree node flagged DIRTY "A" is registered
	 * and attached to the parent node, and the group is put in the manager's map.
	 */
	public UserGroup(XMLResultSet xrs, int rowIndex, String name,
			String parentID, boolean readonly, UserGroupHierarchy hierarchy) {
		super(xrs, rowIndex, readonly);
		this.id = xrs.getFieldValueAt(rowIndex, "ID");
		this.hierarchy = hierarchy;

		if ("".equals(this.id)) {
			this.id = hierarchy.getNextMetaID();
			this.setFieldValue("ID", this.id);
			this.setFieldValue("NAME", name);
			this.setFieldValue("TYPE", "G");
			this.setFieldValue("HIERARCHYID", hierarchy.getId());
			this.setFieldValue("PARENTID", parentID);

			TreeNode tn = new TreeNode(this.id, parentID, name);
			tn.setInfo("HIERARCHYID", hierarchy.getId());
			tn.setInfo("DIRTY", "A");

			// Registering the lookup lets later getTreeNode(id) calls, such as the ones in remove
			// and move, find this node.
			hierarchy.getUserGroupManager().getUserGroupTree().addLookUp(
					this.id, tn);

			TreeNode pn = hierarchy.getUserGroupManager().getUserGroupTree()
					.getTreeNode(parentID);
			// DISPORDER is computed before addChild, so only the siblings that already exist are
			// scanned.
			this.setFieldValue("DISPORDER", this.getNextDisplayOrder(pn));
			pn.addChild(tn);
			hierarchy.getUserGroupManager().getUserGroups().put(this.id, this);
		}
	}

	public String getId() {
		return this.id;
	}

	public String getHierarchyId() {
		return hierarchy.getId();
	}

	/**
	 * Keyed by USERGROUPID. Ids with the "_GROP" prefix get an empty local set with the standard
	 * participant columns; other ids query HWGROUPPARTICIPANT rows with TYPE A whose MEMBERID is
	 * this id, but only when getFromServer is true.
	 */
	public XMLResultSet getXrsAuthGroup(boolean getFromServer)
			throws HWException, Exception {
		if (null == this.xrsAuthGroup) {
			this.xrsAuthGroup = new XMLResultSetImpl();
			this.xrsAuthGroup.setLookupField("USERGROUPID");

			if (this.id.startsWith("_GROP")) {
				this.xrsAuthGroup.createResultSet("HWGroupParticipants",
						"HWGROUPPARTICIPANT");
				this.xrsAuthGroup.addFields(UserGroupManager.grpPrtcpFieldNames);
			} else if (getFromServer) {
				HWFilter filter = new HWFilter();
				filter = new HWFilter();
				filter.setName("HWGROUPPARTICIPANT");
				filter.addFilter("TYPE", "E", "A");
				filter.addFilter("MEMBERID", "E", this.id);

				InputStream is = hierarchy.getHwSession().getParticipants(hierarchy.getSessionInfo().toString(), filter.toByteArray());
				this.xrsAuthGroup.parse(is);
				is.close();

				// A reply with no columns still gets the standard column set, so later
				// setFieldValueAt calls, as in copy, have fields to write.
				if (0 == this.xrsAuthGroup.getFieldCount()) {
					this.xrsAuthGroup.addFields(UserGroupManager.grpPrtcpFieldNames);
				}
			}
		}

		return this.xrsAuthGroup;
	}

	/**
	 * Resolves the authority groups this group inherits. A top-level group copies the hierarchy's
	 * rows with PATH "/" plus the hierarchy name. The checked-out group, or any group when no
	 * group is checked out, asks the server for HWAuthorityGroup rows with INHERITTYPE USER. Any
	 * other group takes its parent's getInheritableAuthGroups.
	 */
	public XMLResultSet getXrsInheritAuth() throws HWException, Exception {
		String parentID = this.getFieldValue("PARENTID");

		if (parentID.equals(hierarchy.getId())) {
			XMLResultSet xrs = new XMLResultSetImpl();
			xrs.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
			xrs.setLookupField("USERGROUPID");
			xrs.addField("USERGROUPID");
			xrs.addField("GROUPNAME");

			XMLResultSet hxrs = hierarchy.getXrsAuthGroup();
			for (int i = 0; i < hxrs.getRowCount(); i++) {
				xrs.add();
				xrs.setFieldValueAt(i, "USERGROUPID", hxrs.getFieldValueAt(i,
						"USERGROUPID"));
				xrs.setFieldValueAt(i, "GROUPNAME", hxrs.getFieldValueAt(i,
						"GROUPNAME"));
				xrs.setExtraInfoAt(i, "PATH", "/"
						+ hierarchy.getFieldValue("NAME"));
			}
			return xrs;

		} else if (this.id.equals(hierarchy.getUserGroupManager()
				.getMyCheckOutGroupID())
				|| "".equals(hierarchy.getUserGroupManager()
						.getMyCheckOutGroupID())) {
			XMLResultSet xrs = new XMLResultSetImpl();
			xrs.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
			xrs.setLookupField("USERGROUPID");
			xrs.addField("USERGROUPID");
			xrs.addField("GROUPNAME");
			HWFilter filter = new HWFilter();
			filter.setName("HWAuthorityGroup");
			filter.addFilter("USERGROUPID", "E", this.id);
			filter.addFilter("INHERITTYPE", "E", "USER");

			HWSession hwSession = hierarchy.getHwSession();
			InputStream is = hwSession.getGroups(hierarchy
					.getUserGroupManager().getSessionInfo().toString(), filter.toByteArray());
			XMLResultSet pxrs = new XMLResultSetImpl();
			pxrs.parse(is);
			is.close();
			for (int i = 0; i < pxrs.getRowCount(); i++) {
				int r = xrs.add();
				xrs.setFieldValueAt(r, "USERGROUPID", pxrs.getFieldValueAt(i,
						"ID"));
				xrs.setFieldValueAt(r, "GROUPNAME", pxrs.getFieldValueAt(i,
						"NAME"));
				// The server supplies the path of the group each row was inherited from, so no
				// local path walk is needed in this branch.
				xrs.setExtraInfoAt(r, "PATH", pxrs.getFieldValueAt(i,
						"INHERITGROUPPATH"));
			}

			return xrs;

		} else {
			UserGroup parent = hierarchy.getUserGroup(parentID);
			return parent.getInheritableAuthGroups();
		}
	}

	/**
	 * Builds the authority groups a child of this group would inherit, each row carrying a PATH
	 * extra info naming its source group. INHERITTYPE M or N uses only this group's own list, and
	 * every other type starts from what its own parent passes down.
	 */
	public XMLResultSet getInheritableAuthGroups() throws HWException,
			Exception {
		String inheritType = this.getFieldValue("INHERITTYPE");
		XMLResultSet xrs = null;

		if ("M".equals(inheritType) || "N".equals(inheritType)) {
			// 상속안함 : 이 그룹의 권한부여만 사용한다.
			this.getXrsAuthGroup(true);
			// rs is the cached field filled by the call just above.
			XMLResultSet rs = this.xrsAuthGroup;
			xrs = new XMLResultSetImpl();
			xrs.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
			xrs.setLookupField("USERGROUPID");
			xrs.addField("USERGROUPID");
			xrs.addField("GROUPNAME");

			int length = this.xrsAuthGroup.getRowCount();
			for (int i = 0; i < length; i++) {
				xrs.add();
				xrs.setFieldValueAt(i, "USERGROUPID", rs.getFieldValueAt(i, "USERGROUPID"));
				xrs.setFieldValueAt(i, "GROUPNAME", rs.getFieldValueAt(i, "GROUPNAME"));
				xrs.setExtraInfoAt(i, "PATH", this.getGroupPath());
			}

		} else {
			String parentID = this.getFieldValue("PARENTID");
			if (parentID.equals(hierarchy.getId())) {
				xrs = new XMLResultSetImpl();
				xrs.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
				xrs.setLookupField("USERGROUPID");
				xrs.addField("USERGROUPID");
				xrs.addField("GROUPNAME");
				XMLResultSet hxrs = hierarchy.getXrsAuthGroup();
				for (int i = 0; i < hxrs.getRowCount(); i++) {
					int r = xrs.add();
					xrs.setFieldValueAt(r, "GROUPNAME", hxrs.getFieldValueAt(i, "GROUPNAME"));
					xrs.setFieldValueAt(r, "USERGROUPID", hxrs.getFieldValueAt(i, "USERGROUPID"));
					xrs.setExtraInfoAt(r, "PATH", "/" + hierarchy.getFieldValue("NAME"));
				}

			} else if (id.equals(hierarchy.getUserGroupManager().getMyCheckOutGroupID())) {
				xrs = new XMLResultSetImpl();
				xrs.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
				xrs.setLookupField("USERGROUPID");
				xrs.addField("USERGROUPID");
				xrs.addField("GROUPNAME");
				HWFilter filter = new HWFilter();
				filter.setName("HWAuthorityGroup");
				filter.addFilter("USERGROUPID", "E", id);
				filter.addFilter("INHERITTYPE", "E", "USER");

				HWSession hwSession = hierarchy.getHwSession();
				InputStream is = hwSession.getGroups(hierarchy.getUserGroupManager().getSessionInfo().toString(), filter.toByteArray());
				XMLResultSet pxrs = new XMLResultSetImpl();
				pxrs.parse(is);
				is.close();
				for (int i = 0; i < pxrs.getRowCount(); i++) {
					int r = xrs.add();
					xrs.setFieldValueAt(r, "USERGROUPID", pxrs.getFieldValueAt(i, "ID"));
					xrs.setFieldValueAt(r, "GROUPNAME", pxrs.getFieldValueAt(i, "NAME"));
					xrs.setExtraInfoAt(r, "PATH", pxrs.getFieldValueAt(i, "INHERITGROUPPATH"));
				}

			} else {
				UserGroup parent = hierarchy.getUserGroup(parentID);
				xrs = parent.getInheritableAuthGroups();

			}

			// P and Q merge this group's own rows over the inherited ones. Example: inherited G1
			// and G2, own G2 and G3, giving G1 with its inherited path and G2 and G3 with this
			// group's path, because lookupField finds G2 and overwrites that row instead of adding
			// a duplicate.
			if ( "P".equals(inheritType) || "Q".equals(inheritType) ) {
				this.getXrsAuthGroup(true);
				int length = this.xrsAuthGroup.getRowCount();
				for (int i = 0; i < length; i++) {
					int r = xrs.lookupField("USERGROUPID", this.xrsAuthGroup.getFieldValueAt(i, "USERGROUPID"));
					if (-1 == r) r = xrs.add(); // .. add new
					xrs.setFieldValueAt(r, "USERGROUPID", this.xrsAuthGroup.getFieldValueAt(i, "USERGROUPID"));
					xrs.setFieldValueAt(r, "GROUPNAME", this.xrsAuthGroup.getFieldValueAt(i, "GROUPNAME"));
					xrs.setExtraInfoAt(r, "PATH", this.getGroupPath());
				}
			}
		}

		return xrs;
	}

	/**
	 * Keyed by MANAGERID. "_GROP" ids get an empty local HWORGMANAGER set; others, when
	 * getFromServer is true, query managers whose MEMBERID is this id on the session's SERVERID.
	 */
	public XMLResultSet getXrsAdminGroup(boolean getFromServer) throws HWException, Exception {
		if (null == this.xrsAdminGroup) {
			this.xrsAdminGroup = new XMLResultSetImpl();
			this.xrsAdminGroup.setLookupField("MANAGERID");

			if (this.id.startsWith("_GROP")) {
				this.xrsAdminGroup.createResultSet("HWOrgManagers", "HWORGMANAGER");
				this.xrsAdminGroup.addFields(UserGroupManager.mngMembersFieldNames);
			} else if (getFromServer) {
				HWFilter filter = new HWFilter();
				filter = new HWFilter();
				filter.setName("HWORGMANAGER");
				filter.addFilter("MEMBERID", "E", this.id);
				filter.addFilter("SERVERID", "E", hierarchy.getSessionInfo().get("SERVERID"));

				InputStream is = hierarchy.getHwSession().getManageMembers(hierarchy.getSessionInfo().toString(), filter.toByteArray());
				this.xrsAdminGroup.parse(is);
				is.close();

				if (0 == this.xrsAdminGroup.getFieldCount()) this.xrsAdminGroup.addFields(UserGroupManager.mngMembersFieldNames);
			}
		}

		return this.xrsAdminGroup;
	}

	/**
	 * A top-level group returns the hierarchy's admin set as is; deeper groups ask their parent
	 * what it passes down.
	 */
	public XMLResultSet getXrsInheritAdmin() throws HWException, Exception {
		String parentID = this.getFieldValue("PARENTID");

		if (parentID.equals(hierarchy.getId())) {
			return hierarchy.getXrsAdminGroup();
		} else {
			UserGroup parent = hierarchy.getUserGroup(parentID);
			return parent.getInheritableAdminGroups();
		}
	}

	/**
	 * INHERITTYPE P, N or U stops the walk at this group's own admin list; any other type recurses
	 * to the parent group.
	 */
	public XMLResultSet getInheritableAdminGroups() throws HWException, Exception {
		String inheritType = this.getFieldValue("INHERITTYPE");

		if ("P".equals(inheritType) || "N".equals(inheritType) || "U".equals(inheritType)) {
			return this.getXrsAdminGroup(true);
		} else {
			String parentID = this.getFieldValue("PARENTID");
			UserGroup parent = hierarchy.getUserGroup(parentID);

			return parent.getInheritableAdminGroups();
		}
	}

	/**
	 * Keyed by PARTICIPANTID. Server rows are participants of TYPE U whose ID is this group's id.
	 */
	public XMLResultSet getXrsUser(boolean getFromServer) throws HWException,
			Exception {
		if (null == this.xrsUser) {
			this.xrsUser = new XMLResultSetImpl();
			this.xrsUser.setLookupField("PARTICIPANTID");

			if (this.id.startsWith("_GROP")) {
				this.xrsUser.createResultSet("HWGroupParticipant",
						"HWGROUPPARTICIPANT");
				this.xrsUser.addFields(UserGroupManager.grpPrtcpFieldNames);

			} else if (getFromServer) {
				HWFilter filter = new HWFilter();
				filter = new HWFilter();
				filter.setName("HWGroupParticipant");
				filter.addFilter("ID", "E", this.id);
				filter.addFilter("TYPE", "E", "U");

				InputStream is = hierarchy.getHwSession().getParticipants(hierarchy.getSessionInfo().toString(), filter.toByteArray());
				this.xrsUser.parse(is);
				is.close();

				if (0 == this.xrsUser.getFieldCount())
					this.xrsUser.addFields(UserGroupManager.grpPrtcpFieldNames);
			}
		}

		return this.xrsUser;
	}

	/**
	 * Returns whatever user id the server reports for the checkout, and then reloads the manager's
	 * data so the new checkout state is visible. The mode value is the same in checkOut, checkIn
	 * and undoCheckOut.
	 */
	public String checkOut(boolean forceCheckOut) throws HWException, Exception {
		HWSession hwSession = hierarchy.getHwSession();
		int mode = 71;
		String currentCheckOutUserID = hwSession.checkOutObject(hierarchy.getSessionInfo().toString(), hierarchy.getSessionInfo().get("SERVERID"), mode, this.id, forceCheckOut);

		hierarchy.getUserGroupManager().refreshData();
		return currentCheckOutUserID;
	}

	/**
	 * Pending edits go through hierarchy.updateUserGroup before the check-in call.
	 */
	protected void checkIn() throws HWException, Exception {
		int mode = 71;
		hierarchy.updateUserGroup();

		HWSession hwSession = hierarchy.getHwSession();
		hwSession.checkInObject(hierarchy.getSessionInfo().toString(), hierarchy.getSessionInfo().get("SERVERID"), mode, this.id);

		hierarchy.getUserGroupManager().refreshData();
	}

	/**
	 * Same server call as checkIn but without updateUserGroup, so local edits are not pushed
	 * first.
	 */
	public void undoCheckOut() throws HWException, Exception {
		int mode = 71;
		HWSession hwSession = hierarchy.getHwSession();
		hwSession.checkInObject(hierarchy.getSessionInfo().toString(), hierarchy.getSessionInfo().get("SERVERID"), mode, this.id);

		hierarchy.getUserGroupManager().refreshData();
	}

	/**
	 * Deletes this record, drops its row from the hierarchy's group set when one is found, and
	 * then updates the tree and sibling row indexes.
	 */
	public void remove() throws HWException, Exception {
		this.delete();

		XMLResultSet xUG = hierarchy.getXrsUserGroup();
		int idx = xUG.lookupField("ID", this.id);
		if (-1 < idx) xUG.remove(idx);

		TreeNode tn = hierarchy.getUserGroupManager().getUserGroupTree().getTreeNode(this.id);
		// A node added in this session ("A") is unlinked from its parent and the lookup entirely.
		// Any other node stays in the tree, marked "D".
		if ("A".equals(tn.getInfo("DIRTY"))) {
			TreeNode pn = hierarchy.getUserGroupManager().getUserGroupTree().getTreeNode(tn.getParentNodeID());
			pn.removeChild(tn);
			hierarchy.getUserGroupManager().getUserGroupTree().removeLookUp(this.id);
		} else {
			tn.setInfo("DIRTY", "D");
		}

		Enumeration enumn = hierarchy.getUserGroupManager().getUserGroups().elements();
		UserGroup ug = null;
		String parentID = this.getFieldValue("PARENTID");
		// Siblings with the same PARENTID stored after this row shift down one. Example: removing
		// row 3 turns sibling rows 4 and 5 into 3 and 4.
		while (enumn.hasMoreElements()) {
			ug = (UserGroup) enumn.nextElement();
			if (parentID.equals(ug.getFieldValue("PARENTID")) && this.rowIndex < ug.getRowIndex()) {
				int index = ug.getRowIndex();
				index--;
				ug.setRowIndex(index);
			}
		}

		hierarchy.getUserGroupManager().getUserGroups().remove(this.id);
	}

	/**
	 * Creates a new group under targetID through hierarchy.add, copies MANAGERID and INHERITTYPE,
	 * and then appends a copy of every admin, authority and member row to the new group's cached
	 * lists.
	 */
	public void copy(String targetID, String newName) throws Exception {

		UserGroup newUG = hierarchy.add(newName, targetID);

		newUG.setFieldValue("MANAGERID", this.getFieldValue("MANAGERID"));
		newUG.setFieldValue("INHERITTYPE", this.getFieldValue("INHERITTYPE"));

		String newID = newUG.getId();
		XMLResultSet xrs = newUG.getXrsAdminGroup(true);
		this.getXrsAdminGroup(true);
		for (int i = 0; i < this.xrsAdminGroup.getRowCount(); i++) {
			int r = xrs.add();
			for (int k = 0; k < UserGroupManager.mngMembersFieldNames.length; k++)
				xrs.setFieldValueAt(r,
						UserGroupManager.mngMembersFieldNames[k],
						xrsAdminGroup.getFieldValueAt(i, UserGroupManager.mngMembersFieldNames[k]));
			// Each copied row is repointed to the new group by overwriting its key column:
			// MEMBERID here, PARTICIPANTID for authority rows and USERGROUPID for member rows.
			xrs.setFieldValueAt(r, "MEMBERID", newID);
		}

		xrs = newUG.getXrsAuthGroup(true);
		this.getXrsAuthGroup(true);
		for (int i = 0; i < this.xrsAuthGroup.getRowCount(); i++) {
			int r = xrs.add();
			for (int k = 0; k < UserGroupManager.grpPrtcpFieldNames.length; k++)
				xrs.setFieldValueAt(r,
						UserGroupManager.grpPrtcpFieldNames[k],
						xrsAuthGroup.getFieldValueAt(i, UserGroupManager.grpPrtcpFieldNames[k]));
			xrs.setFieldValueAt(r, "PARTICIPANTID", newID);			
		}

		xrs = newUG.getXrsUser(true);
		this.getXrsUser(true);
		for (int i = 0; i < this.xrsUser.getRowCount(); i++) {
			int r = xrs.add();
			for (int k = 0; k < UserGroupManager.grpPrtcpFieldNames.length; k++)
				xrs.setFieldValueAt(r,
						UserGroupManager.grpPrtcpFieldNames[k],
						xrsUser.getFieldValueAt(i, UserGroupManager.grpPrtcpFieldNames[k]));
			xrs.setFieldValueAt(r, "USERGROUPID", newID);
		}
	}

	/**
	 * Re-parents the group as the last child of targetID.
	 */
	public void move(String targetID) throws Exception {
		// move to child node at the end of target parent node
		this.setFieldValue("PARENTID", targetID);

		TreeViewModel tv = hierarchy.getUserGroupManager().getUserGroupTree();

		TreeNode tn = tv.getTreeNode(id);
		// The old parent comes from the tree node, because PARENTID in the record was already
		// overwritten above.
		TreeNode pn = tv.getTreeNode(tn.getParentNodeID());
		pn.removeChild(tn);
		pn = tv.getTreeNode(targetID);
		// The max is taken over the target's children before this node is added, then mirrored
		// into the node info so the tree and the record agree.
		this.setFieldValue("DISPORDER", this.getNextDisplayOrder(pn));
		tn.setInfo("DISPORDER", this.getFieldValue("DISPORDER"));

		pn.addChild(tn);
	}

	/**
	 * Reorders siblings so this group sits just above or below targetID, which is assumed to share
	 * the same parent. Siblings between the two positions shift by one. Example with orders 1 to
	 * 5, moving 5 above 2: pivot=2, pivot2=5, so 2, 3 and 4 become 3, 4 and 5 and this group takes
	 * 2.
	 */
	public void move(String targetID, boolean isAbove) throws Exception {
		TreeViewModel tv = hierarchy.getUserGroupManager().getUserGroupTree();

		UserGroup targetUserGroup = hierarchy.getUserGroup(targetID);
		TreeNode thisNode = tv.getTreeNode(this.id);
		TreeNode parentNode = tv.getTreeNode(thisNode.getParentNodeID());

		// A DISPORDER that is not numeric makes Integer.parseInt throw NumberFormatException
		// before any order changes.
		int pivot = Integer.parseInt(targetUserGroup
				.getFieldValue("DISPORDER"));
		int pivot2 = Integer.parseInt(this.getFieldValue("DISPORDER"));
		boolean goingUp = pivot < pivot2;
		int dispOrder = 0;
		TreeNode temp = null;

		for (int i = 0; i < parentNode.getChildCount(); i++) {
			temp = parentNode.childAt(i);
			targetUserGroup = hierarchy.getUserGroup(temp.getNodeID());
			dispOrder = Integer.parseInt(targetUserGroup
					.getFieldValue("DISPORDER"));
			if (goingUp) {
				if (isAbove) {
					if (dispOrder >= pivot && dispOrder < pivot2) {
						dispOrder++;
						targetUserGroup.setFieldValue("DISPORDER", Integer
								.toString(dispOrder));
						temp.setInfo("DISPORDER", targetUserGroup
								.getFieldValue("DISPORDER"));
					}
				} else {
					// Moving below the target when going up leaves the target in place and shifts
					// only the groups strictly between the two positions. With 5 moved below 2,
					// groups 3 and 4 become 4 and 5 and this group takes 3.
					if (dispOrder > pivot && dispOrder < pivot2) {
						dispOrder++;
						targetUserGroup.setFieldValue("DISPORDER", Integer
								.toString(dispOrder));
						temp.setInfo("DISPORDER", targetUserGroup
								.getFieldValue("DISPORDER"));
					}
				}
			} else { // going down
				if (isAbove) {
					// Going down, e.g. moving 2 above 4: only group 3 moves, to 2, and this group
					// takes 3. Moving 2 below 4 shifts 3 and 4 to 2 and 3 and this group takes 4.
					if (dispOrder < pivot && dispOrder > pivot2) {
						dispOrder--;
						targetUserGroup.setFieldValue("DISPORDER", Integer
								.toString(dispOrder));
						temp.setInfo("DISPORDER", targetUserGroup
								.getFieldValue("DISPORDER"));
					}
				} else {
					if (dispOrder <= pivot && dispOrder > pivot2) {
						dispOrder--;
						targetUserGroup.setFieldValue("DISPORDER", Integer
								.toString(dispOrder));
						temp.setInfo("DISPORDER", targetUserGroup
								.getFieldValue("DISPORDER"));
					}
				}
			}
		}

		// This group itself is skipped by the loop because its own order equals pivot2, which
		// every bound excludes, so it is set here.
		if (goingUp) {
			if (isAbove)
				dispOrder = pivot;
			else
				dispOrder = pivot + 1;
		} else {
			if (isAbove)
				dispOrder = pivot - 1;
			else
				dispOrder = pivot;
		}
		this.setFieldValue("DISPORDER", Integer.toString(dispOrder));
		thisNode.setInfo("DISPORDER", this.getFieldValue("DISPORDER"));

		TreeNode tn2 = tv.getTreeNode(targetID);

		// The node is detached first so addChildBefore or addChildAfter places it relative to the
		// target without a duplicate entry.
		parentNode.removeChild(thisNode);

		if (isAbove) {
			parentNode.addChildBefore(thisNode, tn2);
		} else {
			parentNode.addChildAfter(thisNode, tn2);
		}
	}

	/**
	 * Returns one more than the highest sibling DISPORDER, as a string. Example: children 1, 4 and
	 * 2 give "5"; no children gives "1".
	 */
	private String getNextDisplayOrder(TreeNode parent) {
		int length = parent.getChildCount();
		int maxDisp = 0;

		try {
			for (int i = 0; i < length; i++) {
				TreeNode tn = parent.childAt(i);
				UserGroup ug = hierarchy.getUserGroup(tn.getNodeID());
				int displayOrder = Integer.parseInt(ug.getFieldValue("DISPORDER"));
				if (displayOrder > maxDisp) maxDisp = displayOrder;
			}
		} catch (Exception e) {
		}

		return Integer.toString(maxDisp + 1);
	}

	/**
	 * Returns "" when the member list was never loaded or the user is absent. A match under the
	 * first filter gives DELETED; a match under the second gives DELETED or EXIST from the
	 * inherited deleted flag, and it wins because it runs last.
	 */
	protected String existDuplicateUser(String userID) {
		String returnVal = "";

		if (null != this.xrsUser) {
			this.xrsUser.setFilter(8);
			int length = this.xrsUser.getRowCount();
			for (int i = 0; i < length; i++) {
				if (userID.equals(this.xrsUser.getFieldValueAt(i,
						"PARTICIPANTID"))) {
					returnVal = "DELETED";
				}
			}

			// The second filter stays set on the cached list when the method returns.
			this.xrsUser.setFilter(7);
			length = this.xrsUser.getRowCount();
			for (int i = 0; i < length; i++) {
				if (userID.equals(this.xrsUser.getFieldValueAt(i,
						"PARTICIPANTID"))) {
					if (deleted) {
						returnVal = "DELETED";
					} else {
						returnVal = "EXIST";
					}
				}
			}
		}
		return returnVal;
	}

	/**
	 * Built from the hierarchy name and each ancestor's name, for example "/Org/Sales/East".
	 * Because a parent's cached path is reused, renaming an ancestor needs resetGroupPath on its
	 * descendants as well.
	 */
	public String getGroupPath() throws HWException, Exception {
		if ("".equals(this.groupPath)) {
			String parentID = this.getFieldValue("PARENTID");
			if (parentID.equals(hierarchy.getId())) {
				this.groupPath = "/" + hierarchy.getFieldValue("NAME") + "/"
						+ this.getFieldValue("NAME");
			} else {
				UserGroup parent = hierarchy.getUserGroup(parentID);
				this.groupPath = parent.getGroupPath() + "/"
						+ this.getFieldValue("NAME");
			}
		}

		return this.groupPath;
	}

	public void resetGroupPath() {
		this.groupPath = "";
	}

	/**
	 * Nothing is needed when the object is bound to the session.
	 */
	public void valueBound(HttpSessionBindingEvent e) {

	}

	/**
	 * Unbinding from the HTTP session releases this group's references through dispose.
	 */
	public void valueUnbound(HttpSessionBindingEvent e) {
		this.dispose();
	}

	/**
	 * After this, any method that reads id or hierarchy throws NullPointerException, so the object
	 * must not be used again.
	 */
	public void dispose() {
		this.id = null;
		this.groupPath = null;
		this.hierarchy = null;
		this.xrsAuthGroup = null;
		this.xrsAdminGroup = null;
		this.xrsUser = null;
	}
}
