/*
 * Holds one department row and lazily loads two related record sets from the HWSession: its users
 * (HWUSER rows filtered by DEPTID) and its manager members (HWORGMANAGER rows filtered by
 * department and SERVERID). Each loader bumps a counter, and the record-set accessors call the
 * loader first while that counter is zero, so setHWSession must come before the first access for a
 * real department. IDs starting with "_" get an empty record set with no server call. User objects
 * are cached by ID in usersTable and hold row indices into xrsUsers, so every row removal must
 * shift those indices. update and delete keep the department's TreeViewModel node in step.
 */
package com.hs.bf.web.admin.organization;

import com.hs.bf.web.admin.KeyGenerator;
import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.wf.XMLRecord;
import com.hs.frmwk.algorithm.QSortAlgorithm;
import com.hs.frmwk.common.tree.TreeNode;
import com.hs.frmwk.common.tree.TreeViewModel;

import java.io.BufferedInputStream;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class Department extends XMLRecord implements Comparator, HttpSessionBindingListener {
	/**
	 * Constants.
	 */
	public static final int MOVE_USER_AS_NEXT_SIBLING = 1;
	public static final int MOVE_USER_AS_PREV_SIBLING = 2;

	public static final String INHERITED_TYPE_MANAGER = "MANAGER";
	public static final String INHERITED_TYPE_USER = "USER";

	/**
	 * Used to generate keys.
	 */
	private KeyGenerator keyGenerator = null;

	/**
	 * HWUSER recordset.
	 */
	private XMLResultSet xrsUsers = null;
	/**
	 * HWORGMANAGER recordset.
	 */
	private XMLResultSet xrsMngMembers = null;

	/**
	 * Department ID.
	 */
	private String deptID = null;
	/**
	 * HWServer Session.
	 */
	private HWSession hwSession = null;
	/**
	 * HWServer Session info.
	 */
	private HWSessionInfo sessionInfo = null;

	/**
	 * User elements in the department.
	 */
	private Hashtable usersTable = new Hashtable();
	/**
	 * Counts refreshUsers calls; zero means xrsUsers has not been loaded yet, which is what
	 * triggers the first load.
	 */
	private int usersRefCount = 0;
	private int authGrpsRefCount = 0;
	/**
	 * Plays the same role as usersRefCount, but for xrsMngMembers.
	 */
	private int mngMembersRefCount = 0;

	/**
	 * Tree view model.
	 */
	private TreeViewModel deptTree = null;

	public Department() {
		super();
	}

	/**
	 * Construct department record by given XMLResultSet.
	 */
	public Department(KeyGenerator keyGenerator, XMLResultSet xrsDepts, int rowIndex, boolean readOnly) {
		super(xrsDepts, rowIndex, readOnly);
		this.keyGenerator = keyGenerator;

		// deptID is read from the ID column of the given row; the loaders and the tree sync both
		// depend on it.
		deptID = xrsDepts.getFieldValueAt(rowIndex,"ID");
	}

	public void setTreeViewModel(TreeViewModel deptTree) {
		this.deptTree = deptTree;
	}
	public TreeViewModel getTreeViewModel() {
		return deptTree;
	}

	public void setDepartmentID(String deptID) {
		this.deptID = deptID;
	}
	public String getDepartmentID() {
		return deptID;
	}

	/**
	 * Set HWSession and HWSessionInfo.
	 */
	public void setHWSession(HWSession hwSession, HWSessionInfo sessionInfo) {
		this.hwSession = hwSession;
		this.sessionInfo = sessionInfo;
	}
	
	/**
	 * refresh users.
	 */
	public void refreshUsers() throws HWException,Exception {
		// The cache is cleared first because cached User objects point at row indices of the old
		// data.
		usersTable.clear();

		// An existing record set object is reused; a new one is created only on the first load.
		if (null == xrsUsers) {
			xrsUsers = new XMLResultSetImpl();
		}

		if (null == deptID)
			throw new RuntimeException("The new department ID is null!");

		HWFilter filter = null;

		if (deptID.startsWith("_")) {
			// If the department is a pseudo one, then a blank record set must be constructed
			// in order to prevent connecting to server to retrieve users.
			xrsUsers.createResultSet("HWUsers", "HWUSER");
			xrsUsers.addFields(OrgManager.userRSFieldNames);
			xrsUsers.setLookupField("ID");
		} else {
			filter = new HWFilter();
			filter.setName("HWUSER");
			filter.addFilter("DEPTID", "E", deptID);

			// This needs setHWSession to have been called; the reply stream is parsed into
			// xrsUsers and then closed.
			BufferedInputStream bis =
			new BufferedInputStream(hwSession.getUsers(sessionInfo.toString(), filter.toByteArray()));
			xrsUsers.setLookupField("ID");
			xrsUsers.parse(bis);
			bis.close();

			// A reply with no columns gets the standard user field list, so an empty department
			// still has the expected fields.
			if (xrsUsers.getFieldCount() == 0) {
				xrsUsers.addFields(OrgManager.userRSFieldNames);
				xrsUsers.setLookupField("ID");
			}
		}

		// Set the data type of the ABSENCEMESSAGE field so it can be shown in the absence message input field.
		xrsUsers.setFieldDataType("ABSENCEMESSAGE",'R');

		usersRefCount++;
	}

	/**
	 * refreshMngMembers.
	 */
	public void refreshMngMembers() throws HWException,Exception {
		if (null == xrsMngMembers)
			xrsMngMembers = new XMLResultSetImpl();

		if (null == deptID)
			throw new RuntimeException("The new department ID is null!");

		HWFilter filter = null;

		if (deptID.startsWith("_")) {
			// If the department is a pseudo one, then a blank record set must be constructed
			// in order to prevent connecting to server to retrieve manage members.
			xrsMngMembers.createResultSet("HWOrgManagers", "HWORGMANAGER");
			xrsMngMembers.addFields(OrgManager.mngMembersFieldNames);
			xrsMngMembers.setLookupField("MANAGERID");
		} else {
			filter = new HWFilter();
			filter = new HWFilter();
			filter.setName("HWORGMANAGER");
			filter.addFilter("DEPARTMENTID","E",deptID);
			// SERVERID comes from the session info, so only manager members of the current server
			// are loaded.
			filter.addFilter("SERVERID", "E", sessionInfo.get("SERVERID"));

			BufferedInputStream bis =
			new BufferedInputStream(hwSession.getManageMembers(sessionInfo.toString(), filter.toByteArray()));
			
			xrsMngMembers.setLookupField("MANAGERID");
			xrsMngMembers.parse(bis);
			bis.close();

			if (xrsMngMembers.getFieldCount() == 0) {
				xrsMngMembers.addFields(OrgManager.mngMembersFieldNames);
				xrsMngMembers.setLookupField("MANAGERID");
			}
		}

		mngMembersRefCount++;
	}

	/**
	 * getUsersRecordSet.
	 */
	public XMLResultSet getUsersRecordSet() throws HWException, Exception{

		if (0 == usersRefCount) {
			refreshUsers();
		}

		return xrsUsers;
	}
	/**
	 * getUserRecordCount.
	 */
	public int getUserRecordCount() throws Exception{
		// Returns the number of user loads, not the number of user rows.
		return usersRefCount;
	}
	/**
	 * getManageMembers.
	 */
	public XMLResultSet getManageMembersRecordset() throws HWException, Exception{
		if (0 == mngMembersRefCount) {
			refreshMngMembers();
		}

		return xrsMngMembers;
	}
	/**
	 * getManageMembersRecordsetCount.
	 */
	public int getManageMebersRecordSetCount() throws Exception{
		return mngMembersRefCount;
	}

	/**
	 * getUsers.
	 */
	public Vector getUsers() throws HWException, Exception{

		if (0 == usersRefCount) {
			refreshUsers();
		}

		Vector usersVector = new Vector();
		User[] users = null;
		int userCount = xrsUsers.getRowCount();

		// An empty department yields an empty Vector and nothing is sorted.
		if (0 != userCount) {
			users = new User[userCount];
			int i;
			
			// Read user elements.
			for (i = 0; i != userCount; i++) {
				// Rows are wrapped through getUser, so each ID reuses its cached User object.
				users[i] = getUser(xrsUsers.getFieldValueAt(i,"ID"));
			}
		
			// Sort user elements.
			QSortAlgorithm.sort(users, 0, userCount-1, this);
		
			// The array is now in ascending DISPORDER; for example, values 5, 2, 9 were reordered
			// to 2, 5, 9.
			for (i = 0; i != userCount; i++) {			
				usersVector.add(users[i]);
			}
		}

		return usersVector;
	}

	/**
	 * getUserKeys.
	 */
	public Enumeration getUserKeys() {
		return usersTable.keys();
	}

	/**
	 * Get user object by user ID.
	 */
	public User getUser(String userID) throws HWException, Exception {
		if (0 == usersRefCount) {
			refreshUsers();
		}

		User user = (User) usersTable.get(userID);

		// Validate the user is correct.
		if (null != user && !userID.equals(user.getFieldValue("ID"))) {
			usersTable.remove(user);
			user = null;
		}
		
		if (null == user) {
			
			// On a cache miss the row is found through the ID lookup field; -1 means there is no
			// such user, and null is returned.
			int r = xrsUsers.lookupField("ID",userID);
			if (-1 != r) {
				// The new User shares xrsUsers, this department's read-only state and its session.
				user = new User(xrsUsers, r, readOnly);
				user.setHWSession(hwSession, sessionInfo);
				usersTable.put(userID,user);
			}
		}

		return user;
	}

	/**
	 * Add a new user.
	 */
	public User addUser()throws HWException,Exception {
		// A read-only department returns null instead of adding a user.
		if (readOnly)
			return null;

		if (0 == usersRefCount) {
			refreshUsers();
		}

		User user = null;
		int r = xrsUsers.add();
		user = new User(xrsUsers, r, readOnly);

		// The new ID comes from the key generator and is set both on the User and in its ID field
		// before update.
		String userID = keyGenerator.getNewKey("user");
		user.setUserID(userID);
		user.setHWSession(hwSession, sessionInfo);
		user.setFieldValue("ID",userID);
		user.setFieldValue("PASSWORD","1");
		user.setFieldValue("DISPORDER","100"); // AddUser: put it to the end
		user.update();

		// The user is cached so that later getUser calls return this same object.
		usersTable.put(userID,user);

		return user;
	}
	/**
	 * Remove a user.
	 */
	public User removeUser(String userID)throws HWException,Exception {
		if (readOnly)
			return null;

		if (0 == usersRefCount) {
			refreshUsers();
		}

		User removed = null;
		int r = xrsUsers.lookupField("ID",userID);

		if (-1 != r) {
			xrsUsers.remove(r);
			// The returned User is the cached one, or null if it was never fetched, even though
			// its row has been removed.
			removed = (User) usersTable.remove(userID);

			// Update all map row index.
			Iterator it = usersTable.values().iterator();
			User curUser = null;
			while (it.hasNext()) {
				curUser = (User) it.next();
				int curUserRowIndex = curUser.getRowIndex();
				// Rows after the removed one move up by one, so cached indices above r drop by
				// one; for example, removing row 2 turns a cached row 5 into 4.
				if (curUserRowIndex > r) {
					curUser.setRowIndex(curUserRowIndex - 1);
				}
			}
		}

		return removed;
	}

	/**
	 * Get a manage member.
	 */
	public ManageMember getManageMember(String authGrpID) throws HWException,Exception {
		if (0 == mngMembersRefCount) {
			refreshMngMembers();
		}

		ManageMember mngMember = null;
		int r = xrsMngMembers.lookupField("MANAGERID",authGrpID);

		if (-1 != r) {
			// A fresh ManageMember is built on each call; manager members are not cached.
			mngMember = new ManageMember(xrsMngMembers,r,readOnly);
		}

		return mngMember;
	}

	/**
	 * Add a manage member.
	 */
	public ManageMember addManageMember(String authGrpID) throws HWException,Exception {
		// Unlike the remove methods, which return null, this method throws for a read-only
		// department.
		if (readOnly)
			throw new RuntimeException("Not checked out!");

		if (0 == mngMembersRefCount) {
			refreshMngMembers();
		}

		ManageMember mngMember = getManageMember(authGrpID);

		// Only one row may exist per authority group ID; a second add for the same ID throws.
		if (null != mngMember)
			throw new RuntimeException("Manage Member already exists: " + authGrpID);

		int r = xrsMngMembers.add();
		mngMember = new ManageMember(xrsMngMembers,r,false);
		// All dirty flags of the new row are set to 'F' before the values below are assigned.
		mngMember.setAllFieldsDirty('F');

		mngMember.setFieldValue("SERVERID", sessionInfo.get("SERVERID"));
		mngMember.setFieldValue("MANAGERID",authGrpID);
		// MANAGERID holds the authority group ID and MEMBERID holds this department's ID.
		mngMember.setFieldValue("MEMBERID",deptID);

		mngMember.setFieldValue("DISPORDER","102");
		mngMember.setFieldValue("NAME","");
		mngMember.setFieldValue("AUTHORITY","112");
		mngMember.update();

		return mngMember;
	}

	/*
	 * Remove a manage member.
	 */
	public ManageMember removeManageMember(String authGrpID) throws HWException,Exception {
		// Only allowed when checked out.
		if (readOnly)
			return null;

		if (0 == mngMembersRefCount) {
			refreshMngMembers();
		}

		ManageMember mngMember = null;
		// The result is null when the department is read-only or when no row has this MANAGERID.
		int r = xrsMngMembers.lookupField("MANAGERID",authGrpID);

		if (-1 != r) {
			mngMember = new ManageMember(xrsMngMembers,r,false);
			xrsMngMembers.remove(r);
		}

		return mngMember;
	}

	/**
	 * Move an user from another department to the end of the user list of this department.
	 */

	public void moveUser(Department movingUserDept, User movingUser) throws HWException, Exception {

		// Load current department.
		if (0 == usersRefCount) {
			refreshUsers();
		}

		// Update current xrsUsers (Add new record).
		String curDeptName = getFieldValue("NAME");

		// The user's department fields and DISPORDER are changed and checked in before the row is
		// copied, so the copy carries the new values.
		movingUser.setFieldValue("DEPTID", deptID); // SetDirty
		movingUser.setFieldValue("DISPORDER", 100);

		movingUser.setFieldValue("DEPTNAME" ,curDeptName); // SetDirty
		// Check in the user before deleting it.
		movingUser.update();

		// Each column value and dirty flag, plus the row dirty flag, is copied from the moving
		// user into a new row of this department's record set.
		int r = xrsUsers.add();
		String[] fieldNames = xrsUsers.getFieldNames();
		for (int c=0; c!= fieldNames.length; c++) {
			xrsUsers.setFieldValueAt(r,fieldNames[c],movingUser.getFieldValue(fieldNames[c]));
			xrsUsers.setFieldDirty(r,fieldNames[c], movingUser.getFieldDirty(fieldNames[c]));
		}
		xrsUsers.setRowDirty(r,movingUser.getRowDirty());

		String userID = movingUser.getUserID();
		// The old row index is read before delete and then used to shift the source department's
		// cached indices, the same way removeUser does.
		int movUserRowIndex = movingUser.getRowIndex();
		movingUser.delete(true);

		// The source department's private cache is accessed directly, and its entry for this ID is
		// dropped.
		movingUserDept.usersTable.remove(userID);

		movingUser = null;

		Iterator it = movingUserDept.usersTable.values().iterator();
		User curUser = null;
		while (it.hasNext()) {
			curUser = (User) it.next();
			int curUserRowIndex = curUser.getRowIndex();
			if (curUserRowIndex > movUserRowIndex) {
				curUser.setRowIndex(curUserRowIndex-1);
			}
		}

		// Looking the user up again caches a User for the new row in this department; the caller's
		// User object is not moved to that row.
		movingUser = getUser(userID);
	}

	/**
	 * Move a user next to another user [otherUser] of this department and renumber the display order.
	 */
	public void moveUser(User movingUser,User otherUser, int type) throws HWException, Exception {
		if (readOnly) {
			return;
		}

		// The sibling must belong to this department, which is checked through its DEPTID field.
		if (!deptID.equals(otherUser.getFieldValue("DEPTID"))){
			throw new RuntimeException("Cannot move to the user's sibling of other department.");
		}

		switch (type) {
			case MOVE_USER_AS_PREV_SIBLING:{// Insert before otherUser.
				// getUsers returns the users sorted by DISPORDER; the moving user is taken out and
				// then reinserted next to the sibling.
				Vector users = getUsers();

				users.remove(movingUser);

				int index = users.indexOf(otherUser);

				// Inserting at the sibling's index puts the moving user just in front of it.
				users.add(index,movingUser);

				// loop again for updating dispOrder
				int userCount = users.size();

				// Renumbers the users from 1 to n and updates only the rows whose value changes;
				// for example, A=1, B=2, C=3 with C moved before A gives C=1, A=2, B=3.
				for (int i=0; i!= userCount; i++) {
					User curUser = (User) users.get(i);
					if (curUser.getIntFieldValue("DISPORDER") != (i+1)) {
						curUser.setFieldValue("DISPORDER",i + 1);
						curUser.update();
					}
				}
				break; }

			default:{ // Insert after otherUser.
				Vector users = getUsers();
				users.remove(movingUser);

				int index = users.indexOf(otherUser);

				// index + 1 places the moving user right after the sibling; any type other than
				// MOVE_USER_AS_PREV_SIBLING takes this branch.
				users.add(index+1,movingUser);

				// loop again for updating dispOrder
				int userCount = users.size();

				for (int i=0; i!= userCount; i++) {
					User curUser = (User) users.get(i);
					if (curUser.getIntFieldValue("DISPORDER") != (i+1)) {
						curUser.setFieldValue("DISPORDER",i+1);
						curUser.update();
					}
				}
			}
		}
	}

	public void update() {
		super.update();
		super.setFieldDirty("MANAGERNAME",'F');

		if (null != deptTree && null != deptID) {
			TreeNode treeNode = deptTree.getTreeNode(deptID);
			// An existing tree node only has its name refreshed from NAME.
			if (null != treeNode) {
				treeNode.setNodeName(super.getFieldValue("NAME"));
			} else {
				// Add a TreeNode.
				if (deptID.startsWith("_")) {
					String parentDeptID = super.getFieldValue("PARENTDEPTID");
					if (null != parentDeptID && !"".equals(parentDeptID)) {
						TreeNode parent = deptTree.getTreeNode(parentDeptID);
						if (null != parent) {
							String deptName = super.getFieldValue("NAME");
							if (null != deptName && !"".equals(deptName)) {
								TreeNode newTreeNode = new TreeNode(deptID, parentDeptID, super.getFieldValue("NAME"));
								// The new node is registered for lookup by ID and attached under
								// its parent.
								deptTree.addLookUp(deptID, newTreeNode);
								parent.addChild(newTreeNode);
							}
						}
					}
				}
			}
		}
	}

	public void delete(boolean forceDelete) {
		super.delete(forceDelete);

		//Remove the TreeNode in Department Tree.
		if (null != deptTree && null != deptID) {
			TreeNode treeNode = deptTree.getTreeNode(deptID);
			// The node is detached from its parent; a node that has no parent is left where it is.
			if (null != treeNode) {
				TreeNode parent = treeNode.getParent();
				if (null != parent) {
					parent.removeChild(treeNode);
				}
			}
		}
	}

	/**
	 * Compare two field user elements.
	 */
	public int compare(Object o1, Object o2) {
		User user1 = (User) o1;
		User user2 = (User) o2;

		int dispOrder1 = user1.getIntFieldValue("DISPORDER");
		int dispOrder2 = user2.getIntFieldValue("DISPORDER");

		// Sorts ascending by DISPORDER: a negative result puts user1 first.
		return dispOrder1-dispOrder2;
	}

	public boolean equals(Object o) {
		return false;
	}

	/**
	 * HttpSessionBindingListener support.
	 */
	public void valueBound(HttpSessionBindingEvent event) {
	}
	
	public void valueUnbound(HttpSessionBindingEvent event) {
			
		// Removing this object from the HTTP session releases its references; afterwards
		// usersTable is null, so the user methods can no longer be called.
		dispose();
	}
	
	public void dispose() {
		keyGenerator = null;
		xrsUsers = null;
		xrsMngMembers = null;

		deptID = null;
		hwSession = null;
		sessionInfo = null;
		usersTable = null;

		deptTree = null;
	}
	
}
