package com.hs.bf.web.admin.usergroup;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.wf.XMLRecord;

import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * <p>The XMLRecord object for a user group hierarchy. A user group hierarchy consists of
 * user groups. A user group hierarchy has the following fields:</p>
 * <ul>
 * <li>ID: ID(key)
 * <li>SERVERID: Server ID
 * <li>DISPORDER: Display order
 * <li>NAME: Hierarchy name
 * <li>DESC1: Hierarchy description
 * <li>PARENTID: Parent ID
 * <li>CREATORID: Creator ID
 * <li>CREATEDATETIME: Creation date time
 * <li>LASTMODIFIERID: Last modifier ID
 * <li>LASTMODIFIEDDATETIME: Last modification date time
 * </ul>
 * <p>A hierarchy object holds a reference of its user groups. To get user groups, you must
 * first call this hierarchy object's getUserGroups method, which retrieves user groups
 * belong to this hierarchy.</p>
 * 
 * @see UserGroupManager 
 * @see UserGroup
 */

public class UserGroupHierarchy extends XMLRecord implements HttpSessionBindingListener {

	public static final String sID = "ID";
	public static final String TYPE_HIERARCHY = "USERGROUPHIERARCHY";
	public static final String TYPE_USERGROUP = "USERGROUP";
	public static final String METAID_PREFIX = "_GROP";
	
	public static final int DUPLICATE_GROUP_EXCEPTION = 5902;
	public static final int DUPLICATE_USER_EXCEPTION = 5930;
	
	private String id = "";
	private int nextMetaID = 10000;
	private UserGroupManager userGroupManager = null;
	
	private XMLResultSet xrsUserGroup = null;
	private XMLResultSet xrsAuthGroup = null;
	private XMLResultSet xrsAdminGroup = null;
	private boolean gotUserGroups = false;
	

	/**
	 * Creates a new UserGroupHierarchy object.
	 * 
	 * @param xrs - The parent XMLResultSet
	 * @param rowIndex - The row index on which the data correspond to the hierarchy should be associated.
	 * @param readonly -  The flag to indicate whether this object is read-only or not.
	 * @param manager - The UserGroupManager object
	 */
	public UserGroupHierarchy(XMLResultSet xrs, int rowIndex, boolean readonly, UserGroupManager manager) {
		super(xrs, rowIndex, readonly);
		id = xrs.getFieldValueAt(rowIndex, sID);
		userGroupManager = manager;
		// A record with no ID is new and gets the first meta-ID, "_GROP00001", with display order
		// "100". Getters below treat any id starting with the prefix as not yet on the server.
		if ("".equals(id)) {
			id = METAID_PREFIX + "00001"; 
			setFieldValue(sID, id);
			setFieldValue("DISPORDER", "100");
		}
	}

	/**
	 * Gets the ID of this hierarchy. 
	 * 
	 * @return String - The ID of this hierarchy.
	 */	
	public String getId() {
		return this.id;
	}
	
	/**
	 * Gets the corresponding UserGroupManager object of this object.
	 * 
	 * @return UserGroupManager - The corresponding UserGroupManager object.
	 */	
	public UserGroupManager getUserGroupManager() {
		return userGroupManager;
	}
	
	/**
	 * Gets the corresponding XMLResultSet object holds hierarchy user group participants.
	 * 
	 * @return XMLResultSet - authorization group XMLResultSet object. 
	 */
	public XMLResultSet getXrsAuthGroup() throws HWException, Exception {

		// The result set is built only once and then reused. Edits kept in it are what checkIn
		// sends, until dispose clears it.
		if (null == xrsAuthGroup) {
			
			xrsAuthGroup = new XMLResultSetImpl();
			
			// A meta-ID hierarchy has nothing on the server, so it gets an empty result set with
			// the participant fields instead of a query.
			if (id.startsWith(METAID_PREFIX)) {
				
				xrsAuthGroup.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
				xrsAuthGroup.addFields(UserGroupManager.grpPrtcpFieldNames);
				xrsAuthGroup.setLookupField("USERGROUPID");
				
			} else {
				
				HWFilter filter = new HWFilter (); 
				filter = new HWFilter (); 
				filter.setName("HWGROUPPARTICIPANT"); 
				// The filter selects rows with TYPE "A" whose MEMBERID is this hierarchy's id.
				filter.addFilter ("TYPE", "E", "A"); 
				filter.addFilter ("MEMBERID", "E", id); 

				
				InputStream is = getHwSession().getParticipants(userGroupManager.getSessionInfo().toString(), filter.toByteArray());
				xrsAuthGroup.setLookupField("USERGROUPID");
				xrsAuthGroup.parse(is);
				is.close();
					
				// A server reply with no rows can carry no field definitions. The standard fields
				// are added so that later reads and writes by field name still work.
				if (xrsAuthGroup.getFieldCount() == 0) {
					xrsAuthGroup.addFields(UserGroupManager.grpPrtcpFieldNames);
				}
			} 
		}
		
		return xrsAuthGroup; 
	}

	/**
	 * Gets the corresponding XMLResultSet object holds hierarchy admin group participants.
	 * 
	 * @return XMLResultSet - admin group XMLResultSet object. 
	 */
	public XMLResultSet getXrsAdminGroup() throws HWException, Exception {

		if (null == xrsAdminGroup) {
			
			xrsAdminGroup = new XMLResultSetImpl();
			if (id.startsWith(METAID_PREFIX)) {
				xrsAdminGroup.createResultSet("HWOrgManagers", "HWORGMANAGER");
				xrsAdminGroup.addFields(UserGroupManager.mngMembersFieldNames);
				xrsAdminGroup.setLookupField("MANAGERID");
			} else {
				HWFilter filter = new HWFilter(); 
				filter = new HWFilter(); 
				filter.setName("HWORGMANAGER");
				filter.addFilter("MEMBERID", "E", id);
				// Unlike the participant query, this one is also limited to the session's
				// SERVERID.
				filter.addFilter("SERVERID", "E", userGroupManager.getSessionInfo().get("SERVERID"));

				InputStream is = getHwSession().getManageMembers(userGroupManager.getSessionInfo().toString(), filter.toByteArray());
				xrsAdminGroup.setLookupField("MANAGERID");
				xrsAdminGroup.parse(is);
				is.close();
				
				// Same as for participants: an empty reply still gets the standard field names.
				if (xrsAdminGroup.getFieldCount() == 0) {
					xrsAdminGroup.addFields(UserGroupManager.mngMembersFieldNames);
				}
			}
		}
		
		return xrsAdminGroup; 
	}
	
	/**
	 * Gets the corresponding XMLResultSet object holds user groups belong to this hierarchy. The 
	 * method returns null if the corresponding XMLResultSet object was not retrieved or set yet. 
	 * 
	 * @return XMLResultSet - The XMLResultSet object holds user groups belong to this hierarchy
	 */
	public XMLResultSet getXrsUserGroup() {
		
		return xrsUserGroup;
	}
	
	/**
	 * Sets the corresponding XMLResultSet object for hierarchy user groups. 
	 * 
	 * @param xrs - The corresponding XMLResultSet object.
	 */
	public void setXrsUserGroup(XMLResultSet xrs) {

		// The first call keeps the given result set itself, and later calls merge into it. Once
		// set, it is never replaced.
		if (null == xrsUserGroup) {
			xrsUserGroup = xrs;
		} else {
			xrsUserGroup.merge(xrs);
		}
	}
	
	/**
	 * Gets the HWSession object. 
	 * 
	 * @return HWSession - The HWSession object
	 */	
	public HWSession getHwSession() {
		return userGroupManager.getHwSession();
	}
	
	/**
	 * Gets the corresponding HWSessionInfo object of this object.
	 * 
	 * @return HWSessionInfo - The corresponding HWSessionInfo object
	 */	
	public HWSessionInfo getSessionInfo() {
		return userGroupManager.getSessionInfo();
	}

	/**
	 * Gets the indicator for whether user groups belong to this hierarchy have already been retrieved. 
	 * 
	 * @return boolean - Returns true if user groups belong to this hierarchy have already been retrieved,
	 * otherwise returns false.
	 */	
	public boolean gotUserGroups() {
		return gotUserGroups;
	}

	/**
	 * Sets the flag to indicate whether user groups belong to this hierarchy have already been retrieved.
	 * 
	 * @param value - the flag to indicate whether user groups have already been retrieved for this hierarchy
	 */	
	public void setGotUserGroup(boolean value) {
		gotUserGroups = value;
	}
	

	/**
	 * Checks out this user group hierarchy. The method also refreshes UserGroupManager
	 * object that associated with this object.
	 *
	 * @param mode - the mode of checkout
	 * @param forceCheckOut - the flag to indicate whether force check out is allowed or not
	 * @return String - the user ID returned by the server for the checkout.
	 * @throws HWException, Exception
     */
	public String checkOut(int mode, boolean forceCheckOut) throws HWException, Exception {
		String currentCheckOutUserID = null;
		HWSession hwSession = userGroupManager.getHwSession();
		currentCheckOutUserID = hwSession.checkOutObject(
				userGroupManager.getSessionInfo().toString(), 
				userGroupManager.getSessionInfo().get("SERVERID"),
				mode,
				id,
				forceCheckOut);
		// The manager is refreshed only after the server accepts the checkout. If the call throws,
		// it is left as it was.
		userGroupManager.refreshData();
		return currentCheckOutUserID;
	}

	/**
	 * Saves and checks in this user group hierarchy, also save the user groups belong to this hierarchy
	 * 
     * @throws HWException, Exception
	 */
	public void checkIn() throws HWException,  Exception {
		// Mode 0x48 is used when the manager's checkout type is "H", and 0x47 otherwise. In mode
		// 0x48 the user groups are not saved below, only this record and its own participant and
		// manager rows.
		int mode = 0x47;
		if ("H".equals(userGroupManager.getMyCheckOutType())) {
			mode = 0x48;
		}
		
		XMLResultSet userSumXRS = new XMLResultSetImpl();
		userSumXRS.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
		userSumXRS.addFields(UserGroupManager.grpPrtcpFieldNames);
	
		XMLResultSet adminSumXRS = new XMLResultSetImpl();
		adminSumXRS.createResultSet("HWOrgManagers", "HWORGMANAGER");
		adminSumXRS.addFields(UserGroupManager.mngMembersFieldNames);
		
		int k, r, length;
		
		// This record is written before the participant and manager rows are gathered, and all of
		// it goes to the server before checkInObject, so the server sees the saved state at
		// check-in.
		this.update(false);
		
		if (null != xrsAuthGroup) {
			xrsAuthGroup.setFilter(14);
			length = xrsAuthGroup.getRowCount();
			for (k = 0; k < length; k++) {
				r = userSumXRS.add();
				userSumXRS.setFieldValueAt(r, "USERGROUPID", xrsAuthGroup.getFieldValueAt(k, "USERGROUPID"));
				userSumXRS.setFieldValueAt(r, "PARTICIPANTID", xrsAuthGroup.getFieldValueAt(k, "PARTICIPANTID"));
				userSumXRS.setFieldValueAt(r, "TYPE", xrsAuthGroup.getFieldValueAt(k, "TYPE"));
				// The dirty flag is copied along with the row so that the manager's update can
				// tell changed rows from unchanged ones.
				userSumXRS.setRowDirty(r, xrsAuthGroup.getRowDirty(k));
			}
		}
		
		if (null != xrsAdminGroup) {
			xrsAdminGroup.setFilter(14);
			length = xrsAdminGroup.getRowCount();
			for (k = 0; k < length; k++) {
				r = adminSumXRS.add();
				adminSumXRS.setFieldValueAt(r, "SERVERID", xrsAdminGroup.getFieldValueAt(k, "SERVERID"));
				adminSumXRS.setFieldValueAt(r, "MANAGERID", xrsAdminGroup.getFieldValueAt(k, "MANAGERID"));
				adminSumXRS.setFieldValueAt(r, "MEMBERID", xrsAdminGroup.getFieldValueAt(k, "MEMBERID"));
				adminSumXRS.setFieldValueAt(r, "NAME", xrsAdminGroup.getFieldValueAt(k, "NAME"));
				adminSumXRS.setFieldValueAt(r, "AUTHORITY", xrsAdminGroup.getFieldValueAt(k, "AUTHORITY"));
				adminSumXRS.setRowDirty(r, xrsAdminGroup.getRowDirty(k));
			}
		}

		if (0x48 != mode) {
			updateUserGroup();
		}
		
		// This runs after updateUserGroup, and the server check-in comes only after both have been
		// sent. A failure in any step throws before check-in, leaving the object checked out.
		userGroupManager.update(userSumXRS, adminSumXRS, false);
		HWSession hwSession = userGroupManager.getHwSession();
		hwSession.checkInObject(
				userGroupManager.getSessionInfo().toString(), 
				userGroupManager.getSessionInfo().get("SERVERID"),
				mode,
				id);
		userGroupManager.refreshData();
		return;
	}
	
	/**
	 * Undo check out of this node, also refresh the UserGroupManager object
	 * that associated with this object.
     * @throws HWException, Exception
	 */
	public void undoCheckOut () throws HWException,  Exception {
		// The mode rule is the same as in checkIn, but nothing is saved before the server
		// check-in, so local edits are not sent.
		int mode = 0x47;
		if ("H".equals(userGroupManager.getMyCheckOutType())) {
			mode = 0x48;
		}
		HWSession hwSession = userGroupManager.getHwSession();
		hwSession.checkInObject(
				userGroupManager.getSessionInfo().toString(), 
				userGroupManager.getSessionInfo().get("SERVERID"),
				mode,
				id);
		userGroupManager.refreshData();
	}
	

	/**
	 * The value is compared with equals on each row's field, so value must not be null.
	 */
	private boolean exists(XMLResultSetImpl userGroupsXRS, String fieldName, String value) {
		for (int i = 0; i < userGroupsXRS.getRowCount(); i++) {
			if (value.equals(userGroupsXRS.getFieldValueAt(i, fieldName))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Saves user groups.
     * @throws HWException, Exception
	 */	
	@SuppressWarnings({
			"unchecked", "rawtypes"
		})
	public void updateUserGroup () throws HWException,  Exception {

		XMLResultSet authSumXRS = new XMLResultSetImpl();
		authSumXRS.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
		authSumXRS.addFields(UserGroupManager.grpPrtcpFieldNames);
	
		XMLResultSet adminSumXRS = new XMLResultSetImpl();
		adminSumXRS.createResultSet("HWOrgManagers", "HWORGMANAGER");
		adminSumXRS.addFields(UserGroupManager.mngMembersFieldNames);
		
		XMLResultSet userSumXRS = new XMLResultSetImpl();
		userSumXRS.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
		userSumXRS.addFields(UserGroupManager.grpPrtcpFieldNames);
		
		XMLResultSetImpl userGroupsXRS = new XMLResultSetImpl();
		userGroupsXRS.createResultSet("HWUserGroups", "HWUSERGROUP");
		userGroupsXRS.setLookupField(sID);

		// Every group held by the manager is visited, not only those under this hierarchy.
		Enumeration elements = userGroupManager.getUserGroups().elements();
		XMLResultSet xrs = null;
		UserGroup ug = null;
		int k, r, length;

		while (elements.hasMoreElements()) {
			ug = (UserGroup)elements.nextElement();
			
			// Deleted groups add nothing to the totals here, and neither their rows nor their
			// records are sent.
			if (false == ug.isDeleted()) {
				
				ug.update(false);
			
				xrs = ug.getXrsAdminGroup(false);
				xrs.setFilter(14);
				length = xrs.getRowCount();
				for (k = 0; k < length; k++) {
					r = adminSumXRS.add();
					adminSumXRS.setFieldValueAt(r, "SERVERID", xrs.getFieldValueAt(k, "SERVERID"));
					adminSumXRS.setFieldValueAt(r, "MANAGERID", xrs.getFieldValueAt(k, "MANAGERID"));
					adminSumXRS.setFieldValueAt(r, "MEMBERID", xrs.getFieldValueAt(k, "MEMBERID"));
					adminSumXRS.setFieldValueAt(r, "NAME", xrs.getFieldValueAt(k, "NAME"));
					adminSumXRS.setFieldValueAt(r, "AUTHORITY", xrs.getFieldValueAt(k, "AUTHORITY"));
					adminSumXRS.setRowDirty(r, xrs.getRowDirty(k));
				}

				xrs = ug.getXrsAuthGroup(false);
				xrs.setFilter(8);
				xrs.setFilter(14);
				length = xrs.getRowCount();
				for (k = 0; k < length; k++) {
					r = authSumXRS.add();
					authSumXRS.setFieldValueAt(r, "USERGROUPID", xrs.getFieldValueAt(k, "USERGROUPID"));
					authSumXRS.setFieldValueAt(r, "PARTICIPANTID", xrs.getFieldValueAt(k, "PARTICIPANTID"));
					authSumXRS.setFieldValueAt(r, "TYPE", xrs.getFieldValueAt(k, "TYPE"));
					authSumXRS.setRowDirty(r, xrs.getRowDirty(k));
				}

				xrs = ug.getXrsUser(false);
				xrs.setFilter(14);
				length = xrs.getRowCount();
				for (k = 0; k < length; k++) {
					r = userSumXRS.add();
					userSumXRS.setFieldValueAt(r, "USERGROUPID", xrs.getFieldValueAt(k, "USERGROUPID"));
					userSumXRS.setFieldValueAt(r, "PARTICIPANTID", xrs.getFieldValueAt(k, "PARTICIPANTID"));
					userSumXRS.setFieldValueAt(r, "TYPE", xrs.getFieldValueAt(k, "TYPE"));
					userSumXRS.setRowDirty(r, xrs.getRowDirty(k));
				}
				
				// Edited groups from the manager are merged in first. Rows from xrsUserGroup are
				// merged after them.
				userGroupsXRS.merge(ug.getXMLResultSet(), 4);
			} 
		}

		// This needs xrsUserGroup to have been set through setXrsUserGroup first.
		xrsUserGroup.setFilter(14);
		
		userGroupsXRS.merge(xrsUserGroup, 14);
		userGroupsXRS.setFilter(14);
		
		// Keep only the first record for each ID
		XMLResultSetImpl tmpXrs = new XMLResultSetImpl();
		tmpXrs.createResultSet("HWUserGroups", "HWUSERGROUP");
		for (int i = 0; i < userGroupsXRS.getRowCount(); i++) {
			if (false == exists(tmpXrs, sID, userGroupsXRS.getFieldValueAt(i, sID))) {
				tmpXrs.appendRecord(userGroupsXRS, i);
			}
		}
		userGroupsXRS = tmpXrs;
		
		userGroupsXRS.setFilter(14);
		adminSumXRS.setFilter(14);
		authSumXRS.setFilter(14);
		userSumXRS.setFilter(14);

		HWSession hwSession = userGroupManager.getHwSession();
		hwSession.updateUserGroup(
				userGroupManager.getSessionInfo().toString(), 
				userGroupManager.getSessionInfo().get("SERVERID"),
				userGroupsXRS.toByteArray(),
				userSumXRS.toByteArray(),
				authSumXRS.toByteArray(),
				adminSumXRS.toByteArray());
		
		adminSumXRS = null;
		authSumXRS = null;
		userSumXRS = null;
	}
	
	/**
	 * Gets user groups belong to this hierarchy. Does nothing if parentID is null or empty.
	 * 
	 * @see UserGroup
	 * @throws HWException, Exception  
	 */
	public void getUserGroups (String parentID) throws Exception,  HWException {
		if (null == parentID || parentID.length() <= 0) {
			return;
		}
		userGroupManager.getUserGroups(id, parentID, true);
		// The flag is set only when the manager call returns without throwing.
		gotUserGroups = true;
	}
	
	/**
	 * Removes this UserGroupHierarchy object.
	 * 
	 * @throws HWException, Exception
	 */
	public void remove() throws HWException, Exception {
		// The record is marked deleted first, then the manager sends it with no participant or
		// manager rows and reloads.
		delete();	
		userGroupManager.update(null, null, false);	
		userGroupManager.refreshData();	
	}
	
	/**
	 * Gets the next meta-ID.
	 *  
	 * @return String - The next meta-ID.
	 */
	public String getNextMetaID() {
		// Each call returns the counter and then moves it on: "_GROP10000", then "_GROP10001", and
		// so on. These never clash with the hierarchy's own "_GROP00001".
		return METAID_PREFIX + Integer.toString(nextMetaID++);
	}

	
	/**
	 * Reset the user group meta-ID, after this method is called, the user group meta-ID will
	 * start from 10000.
	 */
	public void resetMetaID() {
		nextMetaID = 10000;
	}

	/**
	 * Adds a new blank user group to this hierarchy's internal XMLResultSet. The new user
	 * group is returned.
	 * 
	 * @param name - Name of the new user group
	 * @param parentID - ParentID (meta- or physical) for the new user group 
	 * @return UserGroup - The new user group created by this method
	 */
	public UserGroup add(String name, String parentID) {
		// This needs xrsUserGroup to be set. The new row is added to it at once, so
		// updateUserGroup will send it.
		int newRow =  xrsUserGroup.add();
		UserGroup ug = new UserGroup(xrsUserGroup, newRow, name, parentID, false, this);
		return ug;
	} 
	
	/**
	 * Gets UserGroup by ID. Returns null if groupID is null or empty.
	 * 
     * @param groupID - UserGroup ID
	 * @return UserGroup - The UserGroup object
	 * @see UserGroup
	 * @throws HWException, Exception
	 */
	public UserGroup getUserGroup (String groupID) throws HWException,  Exception {
		
		if (null == groupID || groupID.length() <= 0) {
			return null;
		}

		// On a miss the manager loads once by groupID and is asked again. The result can still be
		// null.
		UserGroup ug = userGroupManager.getUserGroup(groupID);
		if (ug == null) {
			userGroupManager.getUserGroups(null, groupID, false);
			ug = userGroupManager.getUserGroup(groupID);
		}
		
		return ug;
	} 

	/**
	 * Determines if two user groups have duplicate name. 
	 * 
     * @param value - The value to be compared
	 * @return boolean - True if there is another user group having the same value,
	 * otherwise returns false.
	 */
	public boolean existDuplicateName(String value) {

		try {
			// Check children user groups
			UserGroup ug;
			Enumeration enumn = userGroupManager.getUserGroups().elements();
			while (enumn.hasMoreElements()) {
				ug = (UserGroup)enumn.nextElement();
				// A name matches only if the group's ID differs from this hierarchy's id.
				if (value.equals(ug.getFieldValue("NAME")) && !id.equals(ug.getId()) ) {
					return true;
				}
			}
			
			// Check on server
			this.getHwSession().checkDuplicateInHierarchy(userGroupManager.getSessionInfo().toString(), 0x47, id, value);
		} catch (HWException e) {
			return true;
		} catch (Exception e) {
			return true;
		}
		return false;
	}

	/**
	 * Identifies duplicate authorization user. Returns true if there is another user having 
	 * the same user ID in current hierarchy and its sub-hierarchies. The caller should handle the exception. 
	 * 
	 * @param userID - User ID to be checked
	 * @return boolean - True if another user group contains a user having ths same user ID, 
	 * otherwise returns false.  
	 */
	public boolean existDuplicateUser(String userID) throws HWException,  Exception {
		// Traverse children user groups
		String returnVal="";
		boolean	deleted = false;
		Enumeration enumn = userGroupManager.getUserGroups().elements();
		UserGroup ug; 
		while(enumn.hasMoreElements()){
			ug = (UserGroup) enumn.nextElement();
			
			returnVal = ug.existDuplicateUser(userID);
			if ("EXIST".equals(returnVal)) {
				return true;
			}
			if ("DELETED".equals(returnVal)) {
				deleted = true;
			}
		}
		// If any group reports "DELETED" and none reports "EXIST", the answer is false and the
		// server is not asked. An "EXIST" always wins, because the loop returns as soon as it sees
		// one.
		if (deleted) {
			return false;
		}
		try {
			// Check on server
			getHwSession().checkDuplicateInHierarchy(userGroupManager.getSessionInfo().toString(), 0x55, id, userID);
		} catch (HWException e) {
			// Only error 5930 from the server means a duplicate user. Every other error is passed
			// on to the caller.
			if (DUPLICATE_USER_EXCEPTION == e.getNumber()) {
				return true;
			} else {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		} 
		
		return false;
	}
	
	/**
	 * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
	 */	
	@Override
	public void valueBound (HttpSessionBindingEvent e) {
	}

	/**
	 * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound(javax.servlet.http.HttpSessionBindingEvent)
	 */	
	@Override
	public void valueUnbound (HttpSessionBindingEvent e) {
		// Removing this object from the HTTP session drops its references, after which it must not
		// be used.
		dispose();
	}
	
	@Override
	public void dispose() {
		// After this, methods that reach the manager throw NullPointerException, and getId returns
		// null.
		if (null != id) {
			id = null;
		}
		if (null != userGroupManager) {
			userGroupManager = null;
		}		
		if (null != xrsUserGroup) {
			xrsUserGroup = null;
		}
		if (null != xrsAuthGroup) {
			xrsAuthGroup = null;
		}
		if (null != xrsAdminGroup) {
			xrsAdminGroup = null;
		}
	}
}
