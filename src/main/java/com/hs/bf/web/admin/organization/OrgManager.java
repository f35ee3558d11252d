/*
 * Manages one administrator's editable view of the organization for an HTTP session. It pulls
 * department rows from the server into one shared XMLResultSet (xrsDepts), builds a TreeViewModel
 * from them, and wraps rows in cached Department objects on demand. init must run first: it loads
 * either the branch around the user's existing server checkout or the root's children, builds the
 * tree and reads license counts. Editing needs a checkout, and adds, removals and moves change
 * xrsDepts, the tree and the cache. checkIn gathers every cached department's and user's rows into
 * combined result sets, sends them with updateOrg, then releases the lock with checkInOrg; license
 * remainders are fetched in init and then adjusted locally by addLicenseUser and
 * deleteLicenseUser.
 */
package com.hs.bf.web.admin.organization;

import com.hs.bf.web.admin.KeyGenerator;
import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWInteger;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.algorithm.QSortAlgorithm;
import com.hs.frmwk.common.tree.TreeNode;
import com.hs.frmwk.common.tree.TreeViewModel;
import com.hs.frmwk.web.util.DebugUtil;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Hands out temporary keys through KeyGenerator and, as an HttpSessionBindingListener, disposes
 * its state when it is removed from the HTTP session.
 */
public class OrgManager implements KeyGenerator, Serializable, HttpSessionBindingListener  {
	public static final String NEW_KEY_PREFIX = "_";
	/**
	 * Prefixes for keys given to departments and users created before check-in; getNewKey appends
	 * a five-digit counter to them.
	 */
	public static final String NEW_DEPT_KEY_PREFIX = "_DEPT";
	public static final String NEW_USER_KEY_PREFIX = "_USER";

	/**
	 * Placement modes for moveDepartment; any other value is handled as MOVE_DEPT_AS_CHILD.
	 */
	public static final int MOVE_DEPT_AS_CHILD = 1;
	public static final int MOVE_DEPT_AS_NEXT_SIBLING = 2;
	public static final int MOVE_DEPT_AS_PREV_SIBLING = 3;

	/**
	 * Values accepted as inheritedType by getDepartmentInheritedAuthorityGroups;
	 * isInheritedDepartment treats anything other than MANAGER as USER.
	 */
	public static final String INHERITED_TYPE_MANAGER = "MANAGER";
	public static final String INHERITED_TYPE_USER = "USER";

	/**
	 * Bit values for INHERITTYPE: USER is 1, MANAGER is 2 and BOTH is their union 3, so
	 * isInheritedDepartment can test either bit with a mask.
	 */
	public static final int INHERITED_TYPE_NONE_NUM		= 0;
	public static final int INHERITED_TYPE_USER_NUM		= 1;
	public static final int INHERITED_TYPE_MANAGER_NUM	= 2;
	public static final int INHERITED_TYPE_BOTH_NUM		= 3;

	/**
	 * First characters of the INHERITTYPE field, mapped to the bit values above by
	 * getInheritedTypeNum; the NONE character is also compared against the license type in
	 * addLicenseUser and deleteLicenseUser.
	 */
	public static final char INHERITED_TYPE_NONE_CH	= 'N';
	public static final char INHERITED_TYPE_USER_CH		= 'U';
	public static final char INHERITED_TYPE_MANAGER_CH	= 'M';
	public static final char INHERITED_TYPE_BOTH_CH	= 'B';

	/**
	 * License IDs that the licsgrp codes map to in addLicenseUser and deleteLicenseUser; each one
	 * selects which remaining counter changes.
	 */
	public static final int WEBMAKERLICENSEID = 8;
	public static final int REPORTUSERLICENSEID = 7;
	public static final int REPORTDESIGNERLICENSEID = 6;
	public static final int TEMPUSERLICENSEID = 5;
	public static final int USERLICENSEID = 4;
	public static final int DESIGNERLICENSEID = 3;
	public static final int GALICENSEID = 2;
	public static final int SALICENSEID = 1;

	/**
	 * Columns of the combined user result set that checkIn creates before merging each
	 * department's users into it.
	 */
	public static final String[] userRSFieldNames = new String[] { "ID", "TYPE", "STATE", "ISABSENT", "MEMBERINFOID", "INHERITTYPE", "CHANGEPASSWD", "NAME", "DISPORDER", "LOGINID", "JOBTITLEID", "JOBTITLEIDA", "JOBTITLEIDB", "SERVERID", "DEPTID", "DEPTNAME", "JOBTITLENAME", "JOBTITLENAMEA", "JOBTITLENAMEB", "CUSTOMA", "CUSTOMB", "CUSTOMC", "CUSTOMD", "CUSTOME", "SHORTNAME", "EMPLOYEENUMBER", "EMAIL", "MANAGERID", "PASSWORD", "ABSENCESTARTTIME", "ABSENCEENDTIME", "ABSENCESURROGATER", "DESCRIPTION", "ABSENCEMESSAGE", "DN", "MANAGERNAME", "DEPTMANAGERID", "LICENSETYPE", "PASSWDFAILCOUNT", "PASSWORDDTIME", "FORMSTYLE", "PASSWDNEVEREXPIRE"};

	public static final String[] grpPrtcpFieldNames = new String[] { "USERGROUPID", "PARTICIPANTID", "TYPE", "DISPORDER", "DEPTNAME", "JOBTITLENAME", "NAME", "GROUPPATH", "DEPTID" };
	/**
	 * Columns of the combined manager-member result set that checkIn creates.
	 */
	public static final String[] mngMembersFieldNames = new String[] { "SERVERID", "MANAGERID", "MEMBERID", "AUTHORITY", "DISPORDER", "NAME"};
	public static final String[] authGrpsFieldNames = new String[] { "ID", "TYPE", "NAME", "DESCRIPTION",  "DISPORDER"};

	/**
	 * Display name written into CHECKOUTUSERNAME on the checked-out tree node.
	 */
	private String userName = "";
	/**
	 * USERID of the session, compared against each row's CHECKOUTUSERID in makeTreeViewModel to
	 * find this user's own checkout.
	 */
	private String sessionUserID = "";
	private HWSessionFactory factory = null;
	private HWSessionInfo sessionInfo = null;
	private HWSession hwSession = null;

	/**
	 * Department the current checkout covers. It is set by checkOut, or by makeTreeViewModel when
	 * it finds the user's checkout, and is passed to checkInOrg.
	 */
	private String rootDeptID = null;
	/**
	 * Department objects by ID, built lazily from xrsDepts rows by getDepartment. Each holds a row
	 * index into xrsDepts, so removeDepartment must shift the others.
	 */
	private Hashtable deptsTable = new Hashtable();
	/**
	 * Pads key counters to five digits, e.g. 7 becomes 00007.
	 */
	private DecimalFormat keyFormat = new DecimalFormat("00000");

	/**
	 * Counters behind getNewKey; checkIn, undoCheckOut and resetKeyGenerator set them back to
	 * zero, so keys restart at 00001.
	 */
	private int newDeptID = 0;
	private int newUserID = 0;

	/**
	 * True while this manager holds a checkout. It gates adding, removing and moving departments,
	 * checkIn and undoCheckOut, and decides whether new Department objects are read-only.
	 */
	private boolean checkedOut = false;
	private boolean autoExpandRoot = true;
	/**
	 * Set once the whole organization has been loaded, so a second expand("ALL") does not reload
	 * it.
	 */
	private boolean allDeptTreeLoaded = false;
	private String tag = "";

	/**
	 * All department rows fetched so far; each partial load is merged into it.
	 */
	private XMLResultSet xrsDepts = null;
	private TreeViewModel deptTree = null;
	/**
	 * Shallowest tree node checked out by the session user, or null.
	 */
	private TreeNode checkedOutTreeNode = null;
	/**
	 * Number of init calls, exposed through getRefreshCount.
	 */
	private int rfCount = 0;

	/**
	 * Remaining license counts: purchased minus used as read from the server, then moved up or
	 * down locally.
	 */
	private int saRemain = 0;
	private int gaRemain = 0;
	private int designerRemain = 0;
	private int userRemain = 0;
	private int tempUserRemain = 0;
	private int totalCountConcUser = 0;
	private int totalCountConctempUser = 0;
	private int totalCountConcUserRemain = 0;
	private int totalCountConctempUserRemain = 0;
	private int userCount = 0;
	private int tempUserCount = 0;
	private String viewModel = "";
	/**
	 * Column whose integer value orders siblings when the tree is built; rows where it does not
	 * parse sort as 0.
	 */
	private String sortKey = "DISPORDER";
	/**
	 * Null or empty keys keep the current sort key; other keys are upper-cased to match the column
	 * names.
	 */
	public void setSortKey(String key) {
		if (null==key || "".equals(key)) return;
		sortKey = key.toUpperCase();
	}

	private int reportDesignerCount = 0;
	private int reportUserCount = 0;
	private int reportDesignerRemain = 0;
	private int reportUserRemain = 0;
	private int webMakerCount = 0;
	private int webMakerRemain = 0;

	private boolean readOnlyMode = false;

	public OrgManager() {
	}

	/**
	 * Only the "dept" and "user" categories are known; other values are ignored.
	 */
	public synchronized void resetKeyGenerator(String category) {
		if ("dept".equals(category)) newDeptID = 0;
		else if ("user".equals(category)) newUserID = 0;
	}

	/**
	 * Returns the next temporary key for the category, e.g. the first department key is _DEPT00001
	 * and the second is _DEPT00002; an unknown category gets an empty string. It is synchronized
	 * with the reset, so an increment and a reset cannot interleave.
	 */
	public synchronized String getNewKey(String category) {
		String key = "";
		if ("dept".equals(category)) key = NEW_DEPT_KEY_PREFIX + keyFormat.format(++newDeptID);
		else if ("user".equals(category)) key = NEW_USER_KEY_PREFIX + keyFormat.format(++newUserID);
		return key;
	}

	public boolean isAutoExpandRoot() {
		return autoExpandRoot;
	}

	public void setAutoExpandRoot(boolean autoExpandRoot) {
		this.autoExpandRoot = autoExpandRoot;
	}

	public String getTag() { return tag; }
	public void setTag(String tag) { this.tag = tag; }

	public boolean isReadOnlyMode() {
		return readOnlyMode;
	}

	public void setReadOnlyMode(boolean value) {
		readOnlyMode = value;
	}

	/**
	 * Same as the three-argument init, with an empty user name.
	 */
	public void init(HWSessionFactory factory, HWSessionInfo sessionInfo) throws HWException, Exception {
		init(factory, sessionInfo, "");
	}

	/**
	 * Loads more of the tree. "ALL" fetches every department once and rebuilds the tree and cache
	 * from scratch; any other ID fetches that node's children only the first time it is expanded.
	 */
	public void expand(String expandID) throws Exception {
		if (!allDeptTreeLoaded && "ALL".equals(expandID)) {
			xrsDepts = getAllOrgUnits();
			makeTreeViewModel(xrsDepts, true);
		} else {
			TreeNode node = deptTree.getTreeNode(expandID);
			// The check-children flag on the node makes repeat expansions of the same node skip
			// the server call.
			if (null != node && !node.isCheckChildren()) {
				node.setCheckChildren();

				XMLResultSet delta = getChildren(expandID);
				// New children are merged into xrsDepts so getDepartment can find their rows, and
				// only the delta is added to the existing tree. An empty delta changes neither,
				// because makeTreeViewModel returns on zero rows.
				if (null != delta && 0 < delta.getRowCount()) xrsDepts.merge(delta);

				makeTreeViewModel(delta, false);
			}
		}
	}

	/**
	 * Brings a department that is not yet in the tree into view. It fetches the rows around it
	 * (parents, siblings, children), merges the ones not already in xrsDepts, caches a Department
	 * for the requested ID and adds the new nodes to the tree. Any failure is rethrown as a
	 * RuntimeException.
	 */
	public void loadParentsSiblingChildren(String id) {
		TreeNode node = deptTree.getTreeNode(id);
		if (null == node) {
			try {
				XMLResultSet delta = getOrgUnits(id, false);
				// With filter 15 set, each fetched row whose ID already exists in xrsDepts is
				// marked 'D'. Filter 1 is then applied, and if any rows are left, a clone of them
				// is merged.
				delta.setFilter(15);
				if (null != delta && 0 < delta.getRowCount()) {
					for (int i = 0; i < delta.getRowCount(); i++) {
						String deltaID = delta.getFieldValueAt(i, "ID");
						if (xrsDepts.lookupField("ID", deltaID) > -1) {
							delta.setRowDirty(i, 'D');
						}
					}
					delta.setFilter(1);
					if (0 < delta.getRowCount()) {
						delta = ((XMLResultSetImpl) delta).cloneXRS();
						xrsDepts.merge(delta);
						// After the merge, the requested ID is looked up again to build and cache
						// its Department, which is read-only unless a checkout is held.
						int r = xrsDepts.lookupField("ID", id);
						if (-1 != r) {
							if (null == deptsTable.get(id)) {
								Department dept = new Department(this, xrsDepts, r, !checkedOut);
								dept.setTreeViewModel(deptTree);
								dept.setHWSession(hwSession, sessionInfo);
								deptsTable.put(id, dept);
							}
						}
					}
				}

				// The tree is extended from the delta even when nothing was merged;
				// makeTreeViewModel does nothing for a delta with no rows.
				makeTreeViewModel(delta, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private XMLResultSet getChildren(String ID) throws Exception {
		return getOrgUnits(ID, true);
	}

	private XMLResultSet getAllOrgUnits() throws Exception {
		return getOrgUnits(null, false);
	}

	/**
	 * retrieve OrgUnits from server
	 * @param id 
	 * 				if passed id, get sibling parent children with specified id
	 * 				else get whole org as default
	 * @param getOnlyChildren 
	 * 				if passed true, get only the children of the specified org id
	 * 				as default, get sibling parent children
	 * @return
	 * @throws HWException
	 * @throws Exception
	 */
	private XMLResultSet getOrgUnits(String id, boolean getOnlyChildren) throws HWException, Exception {
		// Every query is limited to the session's server and to rows of TYPE D; the id argument
		// adds at most one more condition.
		HWFilter filter = new HWFilter();
		filter.setName("HWDepartments");
		filter.addFilter("SERVERID", "E", sessionInfo.get("SERVERID"));
		filter.addFilter("TYPE", "E", "D");

		if (null != id) {
			if (getOnlyChildren) {
				filter.addFilter("MyParentDeptIDForChildren", "E", id);
			} else {
				filter.addFilter("MyDeptIDForParentsSiblingChildren", "E", id);
			}
		}

		InputStream is = hwSession.getDepartments(sessionInfo.toString(), filter.toByteArray());

		XMLResultSet xrs = new XMLResultSetImpl();
		// ID is made the lookup field before parsing, so lookupField calls by ID work on the
		// parsed rows.
		xrs.setLookupField("ID");
		xrs.parse(is);
		is.close();

		return xrs;
	}

	/**
	 * Clears only the local checkout flag and node. No server call is made, and cached Departments
	 * keep their current read-only state.
	 */
	public void cancelCheckout() {
		checkedOut = false;
		checkedOutTreeNode = null;
	}

	/**
	 * find out which department the session user has checked out
	 */
	private String getCheckedOutDeptID(HWSessionFactory hwSessionFactory, HWSessionInfo hwSessionInfo) {
		// Any failure, including a server error, yields null, and init then falls back to loading
		// the root's children.
		try {
			HWFilter filter = new HWFilter();
			filter.setName("HWCheckOutUsers");
			filter.addFilter("SERVERID", "E", hwSessionInfo.get("SERVERID"));
			filter.addFilter("TYPE", "E", "O");

			HWSession hwSession = hwSessionFactory.newInstance();
			BufferedInputStream bis = new BufferedInputStream(hwSession
					.getCheckOutList(hwSessionInfo.toString(), filter
							.toByteArray()));

			XMLResultSet xrsCheckOuts = new XMLResultSetImpl();
			xrsCheckOuts.parse(bis);
			bis.close();

			String userID = hwSessionInfo.get("USERID");
			// Returns the ID of the first checkout row owned by the session user, or null when no
			// row matches.
			for (int i = 0; i < xrsCheckOuts.getRowCount(); i++) {
				String checkOutUserID = xrsCheckOuts.getFieldValueAt(i,
						"USERID");
				if (checkOutUserID.equals(userID)) {
					return xrsCheckOuts.getFieldValueAt(i, "ID");
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resets the cache, tree and checkout flag before loading, so calling init again discards the
	 * previous local state and replaces xrsDepts.
	 */
	public void init(HWSessionFactory factory, HWSessionInfo sessionInfo, String userName) throws HWException, Exception {
		deptsTable.clear();
		deptTree = new TreeViewModel();
		this.factory = factory;
		this.sessionInfo = sessionInfo;
		this.hwSession = this.factory.newInstance();
		this.userName = userName;

		checkedOut = false;

		sessionUserID = sessionInfo.get("USERID");

		allDeptTreeLoaded = false;

		String checkedOutDeptID = getCheckedOutDeptID(factory, sessionInfo);
		// If the user already holds a checkout on the server, the branch around that department is
		// loaded, so makeTreeViewModel can find it and mark this manager as checked out.
		if (null != checkedOutDeptID) {
			xrsDepts = getOrgUnits(checkedOutDeptID, false);
		} else {
			// Otherwise loading starts from the children of the root ID 0000000000.
			xrsDepts = getChildren("0000000000");
			if (autoExpandRoot && 0 < xrsDepts.getRowCount()) {
				// IDs are copied out first because merging into xrsDepts inside the loop would
				// grow the row count being iterated. This expands exactly one level below the top
				// departments.
				ArrayList ids = new ArrayList();
				for (int i = 0; i < xrsDepts.getRowCount(); i++) ids.add(xrsDepts.getFieldValueAt(i, "ID"));
				for (int i = 0; i < ids.size(); i++) {
					XMLResultSet delta = getChildren((String) ids.get(i));
					if (null != delta && 0 < delta.getRowCount()) xrsDepts.merge(delta);
				}
			}
		}

		// Building the tree may set checkedOut and rootDeptID if a loaded row is checked out by
		// this user.
		makeTreeViewModel(xrsDepts, false);

		// License counts are refreshed on every init.
		getLicenseInfo();
		rfCount++;
	}

	public int getRefreshCount() {
		return rfCount;
	}

	public XMLResultSet getDepartmentsRecordset() {
		return xrsDepts;
	}

	public TreeViewModel getDepartmentTreeViewModel() {
		return deptTree;
	}

	public TreeNode getCheckedOutTreeNode() {
		return checkedOutTreeNode;
	}

	public boolean isCheckedOut() {
		return checkedOut;
	}

	/**
	 * Asks the server to lock the department subtree, passing forceCheckOut and the reason holder
	 * through; the result stream goes back to the caller unread. Locally, the tree node is tagged
	 * with this user, checkedOut is set, and every cached Department and User is made editable.
	 */
	public InputStream checkOut(String deptID, boolean forceCheckOut, HWInteger reason) throws HWException, Exception {
		InputStream checkOutResultStream = null;

		rootDeptID = deptID;
		checkOutResultStream = hwSession.checkOutOrg(sessionInfo.toString(), forceCheckOut, rootDeptID, reason);

		TreeNode treeNode = deptTree.getTreeNode(rootDeptID);

		if (null != treeNode) {
			treeNode.setInfo("CHECKOUTUSERID", sessionInfo.get("USERID"));
			treeNode.setInfo("CHECKOUTUSERNAME", userName);
			this.checkedOutTreeNode = treeNode;
		}

		checkedOut = true;
		Enumeration deptKeys = deptsTable.keys();

		while (deptKeys.hasMoreElements() == true) {
			String deptKey = (String) deptKeys.nextElement();
			Department dept = (Department) deptsTable.get(deptKey);
			dept.setReadOnly(false);
			Enumeration userKeys = dept.getUserKeys();
			while (userKeys.hasMoreElements() == true) {
				String userKey = (String) userKeys.nextElement();
				User user = dept.getUser(userKey);
				user.setReadOnly(false);
			}
		}
		return checkOutResultStream;
	}

	/**
	 * Parses an integer, returning 0 for null, empty or non-numeric text, so a missing license
	 * value counts as zero.
	 */
	private int getIntegerFromString(String s) {
	    int n = 0;
	    try{
	        n = Integer.parseInt(s);
	    }
	    catch(Exception e){
	    }
	    return n;
	}

	/**
	 * Reads license name/value rows and turns them into purchased and remaining counts, e.g. USER
	 * 100 with USED_USER 37 gives userRemain 63. Entries guarded by an index check are applied
	 * only when their NAME is found, so absent ones leave their fields at their previous values.
	 */
	private void getLicenseInfo() throws HWException, Exception {
		BufferedInputStream bis = new BufferedInputStream(hwSession.getLicenseInfoXML(sessionInfo.toString()));
		XMLResultSet xrsLicenseInfo = new XMLResultSetImpl();
		xrsLicenseInfo.setLookupField("NAME");
		xrsLicenseInfo.parse(bis);
		bis.close();

		int indx = 0;

	    indx = xrsLicenseInfo.lookupField("NAME", "SYSTEM_ADMIN");
	    String saLicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

	    indx = xrsLicenseInfo.lookupField("NAME", "USED_SYSTEM_ADMIN");
	    String usedSALicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

	    indx = xrsLicenseInfo.lookupField("NAME", "GENERAL_ADMIN");
	    String gaLicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

	    indx = xrsLicenseInfo.lookupField("NAME", "USED_GENERAL_ADMIN");
	    String usedGALicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

	    indx = xrsLicenseInfo.lookupField("NAME", "DESIGNER");
	    String designerLicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");
	    
		indx = xrsLicenseInfo.lookupField("NAME", "USED_DESIGNER");
	    String usedDesignerLicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

	    indx = xrsLicenseInfo.lookupField("NAME", "USER");
	    String userLicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

	    userCount = getIntegerFromString(userLicense);

	    indx = xrsLicenseInfo.lookupField("NAME", "USED_USER");
	    String usedUserLicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

	    indx = xrsLicenseInfo.lookupField("NAME", "OFFICEENGINE_USER");
	    if (indx > -1) {
		   	String tempUserLicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

		   	tempUserCount = getIntegerFromString(tempUserLicense);
		   	indx = xrsLicenseInfo.lookupField("NAME", "USED_OFFICEENGINE_USER");
		 	String usedTempUserLicense = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

		   	this.tempUserRemain = this.tempUserCount - getIntegerFromString(usedTempUserLicense);
    	}
   	    indx = xrsLicenseInfo.lookupField("NAME", "CONC_USER");
   	    if (indx > -1) this.totalCountConcUser = getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

   	    indx = xrsLicenseInfo.lookupField("NAME", "CONC_OFFICEENGINE_USER");
   	    if (indx > -1) this.totalCountConctempUser = getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

   	    indx = xrsLicenseInfo.lookupField("NAME", "USED_CONC_USER");
   	    // The concurrent remainder subtracts from totalCountConcUser, which stays 0 when CONC_USER
   	    // is absent.
   	    if (indx > -1) this.totalCountConcUserRemain = this.totalCountConcUser - getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

   	    indx = xrsLicenseInfo.lookupField("NAME", "USED_CONC_OFFICEENGINE_USER");
   	    if (indx > -1) this.totalCountConctempUserRemain = this.totalCountConctempUser - getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

       	indx = xrsLicenseInfo.lookupField("NAME", "CONC_LICENSE_MODEL");
       	if (indx > -1) this.viewModel = xrsLicenseInfo.getFieldValueAt(indx, "VALUE");

		this.saRemain = getIntegerFromString(saLicense) - getIntegerFromString(usedSALicense);
		this.gaRemain = getIntegerFromString(gaLicense) - getIntegerFromString(usedGALicense);
		this.designerRemain = getIntegerFromString(designerLicense) - getIntegerFromString(usedDesignerLicense);
		this.userRemain = getIntegerFromString(userLicense) - getIntegerFromString(usedUserLicense);

	    indx = xrsLicenseInfo.lookupField("NAME", "REPORT_DESIGNER");
	    if (indx > -1) this.reportDesignerCount = getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

		indx = xrsLicenseInfo.lookupField("NAME", "USED_REPORT_DESIGNER");
	    if (indx > -1) this.reportDesignerRemain = this.reportDesignerCount - getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

	    indx = xrsLicenseInfo.lookupField("NAME", "REPORT_USER");
	    if (indx > -1) this.reportUserCount = getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

		indx = xrsLicenseInfo.lookupField("NAME", "USED_REPORT_USER");
	    if (indx > -1) this.reportUserRemain = this.reportUserCount - getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

	    indx = xrsLicenseInfo.lookupField("NAME", "WEBMAKER_DESIGNER");
	    if (indx > -1) this.webMakerCount = getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));

	    indx = xrsLicenseInfo.lookupField("NAME", "USED_WEBMAKER_DESIGNER");
	    if (indx > -1) this.webMakerRemain = this.webMakerCount - getIntegerFromString(xrsLicenseInfo.getFieldValueAt(indx, "VALUE"));
	}

	/**
	 * 라이선스 사용자 카운트 관리
	 * @param licenseType <br>
	 * 					N:named
	 * 					C:concurrent
	 * @param licNum <br>
	 * 					(하단 상수값 참고. 즉, 이 함수를 부른 곳은USERID의 라이선스 구분 값)
	 *  				licsgrp004 : 사용자 <br>
	 * 					licsgrp005 : 가상사용자 <br>
	 * 					licsgrp003 : 디자이너 <br>
	 * 					licsgrp002 : 일반관리자 <br>
	 * 					licsgrp001 : 시스템 관리자 <br>
	 * 
	 */
    public void addLicenseUser(char licenseType, String licNum){
    	// Maps the licsgrp code to a license ID. An unknown or null code maps to 0, which the int
    	// overload ignores.
    	int licenseNum = 0;
		if("licsgrp004".equals(licNum)){
			licenseNum = USERLICENSEID;
		}else if("licsgrp005".equals(licNum)){
			licenseNum = TEMPUSERLICENSEID;
		}else if("licsgrp003".equals(licNum)){
			licenseNum = DESIGNERLICENSEID;
		}else if("licsgrp002".equals(licNum)){
			licenseNum = GALICENSEID;
		}else if("licsgrp001".equals(licNum)){
			licenseNum = SALICENSEID;
		}else if("licsgrp006".equals(licNum)){
			licenseNum = REPORTDESIGNERLICENSEID;
		}else if("licsgrp007".equals(licNum)){
			licenseNum = REPORTUSERLICENSEID;
		}else if("licsgrp008".equals(licNum)){
			licenseNum = WEBMAKERLICENSEID;
		}
		addLicenseUser(licenseType, licenseNum);
    }

    /**
     * Takes one license of the given ID. Most types decrement their remaining count directly. USER
     * and OFFICEENGINE_USER decrement the concurrent count for 'C' and the named count for 'N'
     * (the INHERITED_TYPE_NONE_CH value), and do nothing for any other character.
     */
    public void addLicenseUser(char licenseType, int licenseNum){
	 switch (licenseNum) {
	 case SALICENSEID: // SYSTEM_ADMIN
		 this.saRemain--;
	     break;
	 case GALICENSEID: // GENERAL_ADMIN
		 this.gaRemain--;
	     break;
	 case DESIGNERLICENSEID: // DESIGNER
		 this.designerRemain--;
	     break;
	 case USERLICENSEID: // USER
		 if ('C' == licenseType) {
			this.totalCountConcUserRemain--;
		 } else if (INHERITED_TYPE_NONE_CH == licenseType) {
			 this.userRemain--;
		 }
	     break;
	 case TEMPUSERLICENSEID:	// OFFICEENGINE_USER
		 if ('C' == licenseType) {
			this.totalCountConctempUserRemain--;
		 } else if (INHERITED_TYPE_NONE_CH == licenseType) {
			 this.tempUserRemain--;
		 }
	     break;
	 case REPORTDESIGNERLICENSEID:	// REPORT_DESIGNER
		 this.reportDesignerRemain--;
	     break;
	 case REPORTUSERLICENSEID:	//REPORT_USER
		 this.reportUserRemain--;
	     break;
	 case WEBMAKERLICENSEID:	//WEBMAKER_DESIGNER
		 this.webMakerRemain--;
	     break;
     default:
     	break;
		}
    }

    /**
     * Frees one license, the reverse of addLicenseUser, with the same code mapping and the same
     * 'C'/'N' rule for the two user types.
     */
    public void deleteLicenseUser(char licenseType, String licNum){
    	int licenseNum = 0;
		if("licsgrp004".equals(licNum)){
				licenseNum = USERLICENSEID;
			}else if("licsgrp005".equals(licNum)){
				licenseNum = TEMPUSERLICENSEID;
			}else if("licsgrp003".equals(licNum)){
				licenseNum = DESIGNERLICENSEID;
			}else if("licsgrp002".equals(licNum)){
				licenseNum = GALICENSEID;
			}else if("licsgrp001".equals(licNum)){
				licenseNum = SALICENSEID;
			}else if("licsgrp006".equals(licNum)){
				licenseNum = REPORTDESIGNERLICENSEID;
			}else if("licsgrp007".equals(licNum)){
				licenseNum = REPORTUSERLICENSEID;
			}else if("licsgrp008".equals(licNum)){
				licenseNum = WEBMAKERLICENSEID;
			}
			deleteLicenseUser(licenseType, licenseNum);
		}

    /**
     * Each case increments the counter that the matching addLicenseUser case decrements.
     */
    public void deleteLicenseUser(char licenseType, int licenseNum){
	 switch (licenseNum) {
	 case SALICENSEID: // SYSTEM_ADMIN
		 this.saRemain++;
	     break;
	 case GALICENSEID: // GENERAL_ADMIN
		 this.gaRemain++;
	     break;
	 case DESIGNERLICENSEID: // DESIGNER
		 this.designerRemain++;
	     break;
	 case USERLICENSEID: // USER
		 if ('C' == licenseType) {
			this.totalCountConcUserRemain++;
		 } else if (INHERITED_TYPE_NONE_CH == licenseType) {
			 this.userRemain++;
		 }
	     break;
	 case TEMPUSERLICENSEID:	// OFFICEENGINE_USER
		 if ('C' == licenseType) {
			this.totalCountConctempUserRemain++;
		 } else if (INHERITED_TYPE_NONE_CH == licenseType) {
			 this.tempUserRemain++;
		 }
	     break;
	 case REPORTDESIGNERLICENSEID:	// REPORT_DESIGNER
		 this.reportDesignerRemain++;
	     break;
	 case REPORTUSERLICENSEID:	//REPORT_USER
		 this.reportUserRemain++;
	     break;
	 case WEBMAKERLICENSEID:	//WEBMAKER_DESIGNER
		 this.webMakerRemain++;
	     break;
     default:
     	break;
		}
    }

	public int getSARemain() { return saRemain; }
	public int getGARemain() { return gaRemain; }
	public int getDesignerRemain() { return designerRemain; }
	public int getUserRemain() { return userRemain; }
	public int getTempUserRemain() { return tempUserRemain; }
	public int getTotalCountConcUser() { return totalCountConcUser; }
	public int getTotalCountConctempUser() { return totalCountConctempUser; }
	public int getTotalCountConcUserRemain() { return totalCountConcUserRemain; }
	public int getTotalCountConctempUserRemain() { return totalCountConctempUserRemain; }
	public String getViewModel() { return viewModel; }
	public int getPurchasedNamedUserCount() { return userCount; }
	public int getPurchasedNamedTempUserCount() { return tempUserCount; }

	public int getReportDesignerCount() {return reportDesignerCount; }
	public int getReportUserCount() {return reportUserCount; }
	public int getReportDesignerRemain() {return reportDesignerRemain; }
	public int getReportUserRemain() {return reportUserRemain; }

	public int getWebMakerRemain() {return webMakerRemain; }
	public int getWebMakerCount() {return webMakerCount; }

	/**
	 * Returns the job title's NAME by JOBTITLEID, or an empty string when no job titles were
	 * loaded.
	 */
	private String getJobTitleName(String jobTitleID, XMLResultSet xrsJobTitles) throws HWException{
		String jobTitleName = "";

		if(xrsJobTitles.getRowCount() > 0){
			jobTitleName = xrsJobTitles.getLookupFieldValueAt("JOBTITLEID",  jobTitleID, "NAME");
		}

		return jobTitleName;
	}

	/**
	 * Collects all pending changes and sends them in one updateOrg call, then releases the server
	 * checkout; throws if this manager is not checked out.
	 */
	public void checkIn() throws HWException, Exception {
		if (!checkedOut) throw new RuntimeException("You didn't check out!");
		// Empty combined sets, one per kind of change, into which every cached department's and
		// user's rows are merged.
		XMLResultSet xrsAllUsers = new XMLResultSetImpl();
		xrsAllUsers.createResultSet("HWUsers", "HWUSER");
		xrsAllUsers.addFields(userRSFieldNames);

		XMLResultSet xrsAllAuthGrps = new XMLResultSetImpl();
		xrsAllAuthGrps.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");

		XMLResultSet xrsAllLicGrps = new XMLResultSetImpl();
		xrsAllLicGrps.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");

		XMLResultSet xrsAllMngMembers = new XMLResultSetImpl();
		xrsAllMngMembers.createResultSet("HWOrgManagers", "HWORGMANAGER");
		xrsAllMngMembers.addFields(mngMembersFieldNames);

		XMLResultSet xrsAllUserGrpsParticipants = new XMLResultSetImpl();
		xrsAllUserGrpsParticipants.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");

		Iterator it = deptsTable.values().iterator();

		XMLResultSet xrsJobTitles = null;
		// Job titles are read once, so each user row's JOBTITLENAME can be filled in before
		// sending.
		InputStream jobTitleStream = this.hwSession.getJobTitles(this.sessionInfo.toString());

		xrsJobTitles = new XMLResultSetImpl();
		xrsJobTitles.setLookupField("JOBTITLEID");
		xrsJobTitles.parse(jobTitleStream);

		while (it.hasNext()) {
			Department dept = (Department) it.next();
			dept.getDepartmentID();

			XMLResultSet xrsUsers = null;
			// Only cached Departments contribute; departments never opened through getDepartment
			// add no users or managers.
			if (dept.getUserRecordCount() > 0) xrsUsers = dept.getUsersRecordSet();

			XMLResultSet xrsMngMembers = null;
			if (dept.getManageMebersRecordSetCount() > 0) xrsMngMembers = dept.getManageMembersRecordset();

			if (null != xrsUsers) {
				// Users are merged with filter 14. The name loop that follows runs over every row
				// merged so far, not just this department's, so earlier rows are written again
				// with the same names.
				xrsAllUsers.merge(xrsUsers, 14);

				int userCount = xrsAllUsers.getRowCount();

				for(int i=0; i < userCount; i++){
					String jobTitleID = xrsAllUsers.getFieldValueAt(i, "JOBTITLEID");
					String jobTitleName = getJobTitleName(jobTitleID, xrsJobTitles);
					xrsAllUsers.setFieldValueAt(i, "JOBTITLENAME", jobTitleName);
				}

				// Each user's authority, license and user groups are added; user groups are first
				// reshaped into participant rows keyed by the user ID.
				Enumeration userKeys = dept.getUserKeys();
				while (userKeys.hasMoreElements() == true) {
					String userID = (String) userKeys.nextElement();
					User user = dept.getUser(userID);
					if (null != user) {
						XMLResultSet xrsUserAuthGrp = null;
						if (user.getAuthGroupsRecordsetCount() > 0) {
							xrsUserAuthGrp = user.getAuthGroupsRecordset();
							if (null != xrsUserAuthGrp) xrsAllAuthGrps.merge(xrsUserAuthGrp, 14);
						}
						XMLResultSet xrsUserLicGrp = null;
						if (user.getLicGroupsRecordsetCount() > 0) {
							xrsUserLicGrp = user.getLicGroupsRecordset();
							if (null != xrsUserLicGrp) xrsAllLicGrps.merge(xrsUserLicGrp, 14);
						}

						XMLResultSet xrsUserGrp = null;
						if (user.getUserGroupsRecordsetCount() > 0) {
							xrsUserGrp = user.getUserGroupsRecordset();
							if (null != xrsUserGrp) xrsAllUserGrpsParticipants.merge(convertUserGroupsToGroupParticipants(xrsUserGrp, userID), 14);
						}
					}
				}
			}
			if (null != xrsMngMembers) xrsAllMngMembers.merge(xrsMngMembers, 14);
		}


		// Filter 14 is applied to every set, xrsDepts included, before counting, and that filter
		// is still set when the sets are serialized for updateOrg.
		xrsDepts.setFilter(14);
		xrsAllUsers.setFilter(14);
		xrsAllAuthGrps.setFilter(14);
		xrsAllUserGrpsParticipants.setFilter(14);
		xrsAllLicGrps.setFilter(14);
		xrsAllMngMembers.setFilter(14);

		int deptRowCount = xrsDepts.getRowCount();
		int userRowCount = xrsAllUsers.getRowCount();
		int authGrpRowCount = xrsAllAuthGrps.getRowCount();
		int userGrpRowCount = xrsAllUserGrpsParticipants.getRowCount();
		int licGrpRowCount = xrsAllLicGrps.getRowCount();
		int mngMembersRowCount = xrsAllMngMembers.getRowCount();

		if (4 == DebugUtil.level) {
			System.out.println("depts row count: " + deptRowCount);
			System.out.println("users row count: " + userRowCount);
			System.out.println("authgrps row count: " + authGrpRowCount);
			System.out.println("licgrps row count: " + licGrpRowCount);
			System.out.println("mngmbrs row count: " + mngMembersRowCount);

			long t = System.currentTimeMillis();
			FileOutputStream fos = new FileOutputStream("checkin_depts_" + t + ".xml");
			System.out.println("will serialize checkin_depts_" + t + ".xml");
			xrsDepts.serialize(fos);
			fos.close();

			fos = new FileOutputStream("checkin_users_" + t + ".xml");
			System.out.println("will serialize checkin_users_" + t + ".xml");
			xrsAllUsers.serialize(fos);
			fos.close();

			fos = new FileOutputStream("checkin_authgrps_" + t + ".xml");
			System.out.println("will serialize checkin_authgrps_" + t + ".xml");
			xrsAllAuthGrps.serialize(fos);
			fos.close();

			fos = new FileOutputStream("checkin_licgrps_" + t + ".xml");
			System.out.println("will serialize checkin_licgrps_" + t + ".xml");
			xrsAllLicGrps.serialize(fos);
			fos.close();

			fos = new FileOutputStream("checkin_mngmbrs_" + t + ".xml");
			System.out.println("will serialize checkin_mngmbrs_" + t + ".xml");
			xrsAllMngMembers.serialize(fos);
			fos.close();
		}

		// updateOrg is skipped when all six counts are zero, and any set with zero rows is sent as
		// null.
		if ((0 != deptRowCount + userRowCount + authGrpRowCount + licGrpRowCount + mngMembersRowCount + userGrpRowCount)) {
			hwSession.updateOrg(sessionInfo.toString(),
					(0 == deptRowCount ? null : xrsDepts.toByteArray()),
					(0 == userRowCount ? null : xrsAllUsers.toByteArray()),
					(0 == authGrpRowCount ? null : xrsAllAuthGrps.toByteArray()),
					(0 == licGrpRowCount ? null : xrsAllLicGrps.toByteArray()),
					(0 == mngMembersRowCount ? null : xrsAllMngMembers.toByteArray()),
					(0 == userGrpRowCount ? null : xrsAllUserGrpsParticipants.toByteArray())
			);
		}
		// Filter 7 is set on each set after sending.
		xrsDepts.setFilter(7);
		xrsAllUsers.setFilter(7);
		xrsAllAuthGrps.setFilter(7);
		xrsAllLicGrps.setFilter(7);
		xrsAllMngMembers.setFilter(7);
		xrsAllUserGrpsParticipants.setFilter(7);

		if (4 == DebugUtil.level) {
			System.out.println("%%%%%%%%%%%%%%%%%%%%% will call checkIn ....");
			System.out.println("%%%%%%%%%%%%%%%%%%%%% [SessionInfo] " + sessionInfo.toString());
			System.out.println("%%%%%%%%%%%%%%%%%%%%% [DepartmentID] " + rootDeptID);
		}

		// The lock on rootDeptID is released even when no update was sent.
		hwSession.checkInOrg(sessionInfo.toString(), rootDeptID);

		deptTree.getTreeNode(rootDeptID);
		if (null != checkedOutTreeNode) {
			checkedOutTreeNode.setInfo("CHECKOUTUSERID", "");
			checkedOutTreeNode.setInfo("CHECKOUTUSERNAME", "");
			this.checkedOutTreeNode = null;
		}

		// Dropping the cache makes later getDepartment calls rebuild read-only Departments from
		// xrsDepts. The key counters restart, so the next new department is _DEPT00001 again.
		deptsTable.clear();
		newDeptID = 0;
		newUserID = 0;
		this.checkedOut = false;
	}

	/**
	 * Builds group-participant rows from a user's group list. Each row of TYPE G becomes one row
	 * linking that group ID to userID with TYPE U and DISPORDER 0, keeping the source row's dirty
	 * flag; a null input returns null.
	 */
	private XMLResultSet convertUserGroupsToGroupParticipants(XMLResultSet xrsUserGroup, String userID){
		if (null == xrsUserGroup) return null;

		XMLResultSet ugp = new XMLResultSetImpl();
		ugp.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
		ugp.setFilter(14);

		xrsUserGroup.setFilter(14);
		// cnt indexes the output separately because rows of other types are skipped; e.g. input
		// types G, U, G yield output rows 0 and 1.
		int cnt = 0;

		for (int i=0; i < xrsUserGroup.getRowCount(); i++) {

			if ("G".equals(xrsUserGroup.getFieldValueAt(i, "TYPE"))) {
				ugp.add();
				ugp.setFieldValueAt(cnt, "USERGROUPID", xrsUserGroup.getFieldValueAt(i, "ID"));
				ugp.setFieldValueAt(cnt, "PARTICIPANTID", userID);
				ugp.setFieldValueAt(cnt, "TYPE", "U");
				ugp.setFieldValueAt(cnt, "DISPORDER", "0");
				ugp.setRowDirty(cnt, xrsUserGroup.getRowDirty(i));
				cnt++;
			}
		}

		return ugp;
	}

	/**
	 * Releases the server checkout without sending any changes, then clears the cache, checkout
	 * node and key counters as checkIn does.
	 */
	public void undoCheckOut() throws HWException, Exception {
		if (!checkedOut) throw new RuntimeException("You didn't check out!");

		if (4 == DebugUtil.level) {
			System.out.println("%%%%%%%%%%%%%%%%%%%%% will call checkIn ....");
			System.out.println("%%%%%%%%%%%%%%%%%%%%% [SessionInfo] " + sessionInfo.toString());
			System.out.println("%%%%%%%%%%%%%%%%%%%%% [DepartmentID] " + rootDeptID);
		}

		hwSession.checkInOrg(sessionInfo.toString(), rootDeptID);

		if (null != checkedOutTreeNode) {
			checkedOutTreeNode.setInfo("CHECKOUTUSERID", "");
			checkedOutTreeNode.setInfo("CHECKOUTUSERNAME", "");
			this.checkedOutTreeNode = null;
		}

		deptsTable.clear();
		newDeptID = 0;
		newUserID = 0;
		this.checkedOut = false;
	}

	/**
	 * Returns the cached Department, or else builds one over its xrsDepts row. If the row is not
	 * loaded yet, it fetches the surrounding branch first and returns null if the department still
	 * is not cached; otherwise the recursive call lands in the cached branch. New Departments are
	 * read-only unless a checkout is held.
	 */
	public Department getDepartment(String deptID) {
		Department dept = (Department) deptsTable.get(deptID);
		if (null == dept) {
			int r = xrsDepts.lookupField("ID", deptID);
			if (-1 == r) {
				loadParentsSiblingChildren(deptID);
				dept = (Department) deptsTable.get(deptID);
				if (null == dept) return null;
				else return getDepartment(deptID);
			} else {
				dept = new Department(this, xrsDepts, r, !checkedOut);
				dept.setTreeViewModel(deptTree);
				dept.setHWSession(hwSession, sessionInfo);
				deptsTable.put(deptID, dept);
			}
		} else {
			// A cached Department with no tree view model gets the current one.
			if (null == dept.getTreeViewModel())
				dept.setTreeViewModel(deptTree);
		}
		return dept;
	}

	/**
	 * Adds under the checked-out department.
	 */
	public Department addDepartment() throws Exception {
		return addDepartment(rootDeptID);
	}

	/**
	 * Appends a new row to xrsDepts under parentDeptID with a temporary _DEPT key and DISPORDER
	 * 100, writes it through update and caches it. Requires a checkout.
	 */
	public Department addDepartment(String parentDeptID) throws Exception {
		if (!checkedOut) throw new RuntimeException("You didn't check out!");
		Department dept = null;

		int r = xrsDepts.add();
		dept = new Department(this, xrsDepts, r, !checkedOut);
		String deptID = getNewKey("dept");
		dept.setDepartmentID(deptID);
		dept.setTreeViewModel(deptTree);
		dept.setHWSession(hwSession, sessionInfo);

		dept.setFieldValue("ID", deptID);
		dept.setFieldValue("PARENTDEPTID", parentDeptID);

		dept.setFieldValue("DISPORDER", "100");

		dept.update();

		deptsTable.put(deptID, dept);

		return dept;
	}

	/**
	 * return NULL  if dept is not found
	 * @param deptID
	 * @return
	 */
	public Department removeDepartment(String deptID) throws OrgException, Exception {
		// Throws OrgException code 2 when the department's tree node has children and code 1 when
		// it has users. Otherwise it removes the manager-member rows and the xrsDepts row and
		// detaches the tree node. Returns null when not checked out or when the department cannot
		// be found.
		if (!checkedOut) return null;

		Department removed = getDepartment(deptID);
		TreeNode treeNode = deptTree.getTreeNode(deptID);

		if (null == removed) return null;

		if (treeNode.getChildCount() > 0) {
			throw new OrgException(2, "Cannot remove department having subdepartment(s)");
		}
		if (removed.getUsers().size() > 0) {
			throw new OrgException(1, "Cannot remove department having user(s)");
		}

		int r = xrsDepts.lookupField("ID", deptID);

		if (-1 != r) {
			XMLResultSet xrsMngMbrs = removed.getManageMembersRecordset();
			int rowCount = xrsMngMbrs.getRowCount();
			// Rows are removed from the last index down, so the lower indices stay valid while
			// deleting.
			for (int i = rowCount - 1; i != -1; i--) {
				xrsMngMbrs.remove(i);
			}

			xrsDepts.remove(r);
			if (null != treeNode) {
				TreeNode parent = treeNode.getParent();
				if (null != parent) parent.removeChild(treeNode);
			}

			// Cached Departments address xrsDepts by row index, so each one after the removed row
			// shifts down; removing row 4 moves a Department at row 7 to row 6.
			Iterator it = deptsTable.values().iterator();
			Department curDept = null;
			int curDeptRowIndex;
			while (it.hasNext()) {
				curDept = (Department) it.next();
				curDeptRowIndex = curDept.getRowIndex();

				if (curDeptRowIndex > r) {
					curDept.setRowIndex(curDeptRowIndex - 1);
				}
			}

			if (null != this.checkedOutTreeNode && this.checkedOutTreeNode.getNodeID().equals(deptID)) this.checkedOutTreeNode = null;
		}

		return removed;
	}

	/**
	 * Moves a department in the tree and records its new PARENTDEPTID; does nothing when not
	 * checked out.
	 */
	public void moveDepartment(Department movingDept, Department targetDept, int type) throws Exception {
		if (!checkedOut) return;

		switch (type) {
			case MOVE_DEPT_AS_NEXT_SIBLING:
				{
					String movingDeptID = movingDept.getDepartmentID();
					TreeNode movingDeptNode = deptTree.getTreeNode(movingDeptID);

					TreeNode oldParent = (TreeNode) movingDeptNode.getParent();
					oldParent.removeChild(movingDeptNode);

					TreeNode newSibling = deptTree.getTreeNode(targetDept.getDepartmentID());
					TreeNode newParent = (TreeNode) newSibling.getParent();

					// After insertion, the new parent's children are renumbered DISPORDER 1..n in
					// tree order, and only departments whose value changes are updated. E.g.
					// inserting after the second of three siblings gives the moved one 3 and the
					// former third 4.
					newParent.addChildAfter(movingDeptNode, newSibling);
					movingDeptNode.setParentNodeID(newParent.getNodeID());

					movingDept.setFieldValue("PARENTDEPTID", newParent.getNodeID());
					movingDept.update();

					int cnt = newParent.getChildCount();
					for (int i = 0; i != cnt; i++) {
						TreeNode curTreeNode = (TreeNode) newParent.childAt(i);
						Department curDept = getDepartment(curTreeNode.getNodeID());
						if (curDept.getIntFieldValue("DISPORDER") != i+1) {
							curDept.setFieldValue("DISPORDER", i+1);
							curDept.update();
						}
					}

					break;
				}
			case MOVE_DEPT_AS_PREV_SIBLING:
				{
					String movingDeptID = movingDept.getDepartmentID();
					TreeNode movingDeptNode = deptTree.getTreeNode(movingDeptID);

					TreeNode oldParent = (TreeNode) movingDeptNode.getParent();
					oldParent.removeChild(movingDeptNode);

					TreeNode newSibling = deptTree.getTreeNode(targetDept.getDepartmentID());
					TreeNode newParent = (TreeNode) newSibling.getParent();

					// Same as the next-sibling case, but the node is inserted before the target.
					newParent.addChildBefore(movingDeptNode, newSibling);
					movingDeptNode.setParentNodeID(newParent.getNodeID());

					movingDept.setFieldValue("PARENTDEPTID", newParent.getNodeID());
					movingDept.update();

					int cnt = newParent.getChildCount();
					for (int i = 0; i != cnt; i++) {
						TreeNode curTreeNode = (TreeNode) newParent.childAt(i);
						Department curDept = getDepartment(curTreeNode.getNodeID());
						if (curDept.getIntFieldValue("DISPORDER") != i+1) {
							curDept.setFieldValue("DISPORDER", i+1);
							curDept.update();
						}
					}

					break;
				}
			// Unknown types fall through to here: the target becomes the new parent, and its
			// children are renumbered the same way.
			case MOVE_DEPT_AS_CHILD:
			default: // default is MOVE_DEPT_AS_CHILD
				{
					String movingDeptID = movingDept.getDepartmentID();
					TreeNode movingDeptNode = deptTree.getTreeNode(movingDeptID);

					TreeNode oldParent = (TreeNode) movingDeptNode.getParent();
					oldParent.removeChild(movingDeptNode);

					TreeNode newParent = deptTree.getTreeNode(targetDept.getDepartmentID());

					newParent.addChild(movingDeptNode);

					movingDept.setFieldValue("PARENTDEPTID", newParent.getNodeID());
					movingDept.update();

					int cnt = newParent.getChildCount();
					for (int i = 0; i != cnt; i++) {
						TreeNode curTreeNode = (TreeNode) newParent.childAt(i);
						Department curDept = getDepartment(curTreeNode.getNodeID());
						if (curDept.getIntFieldValue("DISPORDER") != i+1) {
							curDept.setFieldValue("DISPORDER", i+1);
							curDept.update();
						}
					}

					break;
				}
		}
	}

	/**
	 * Walks up from the department's parent while each ancestor inherits the given type. For
	 * MANAGER it returns the manager members of the first ancestor that does not inherit. It
	 * returns an empty set for USER, when the walk passes the top, or for ID 9000000000.
	 */
	public XMLResultSet getDepartmentInheritedAuthorityGroups(Department dept, String inheritedType) throws HWException, Exception {
		XMLResultSet xrsInherited = new XMLResultSetImpl();

		String deptID = dept.getDepartmentID();
		TreeNode treeNode = deptTree.getTreeNode(deptID);
		TreeNode parent = null;

		if ("9000000000".equals(deptID) == false) {
			parent = (TreeNode) treeNode.getParent();
			String parentDeptID = parent.getNodeID();
			Department parentDept = getDepartment(parentDeptID);

			// The walk stops at the first ancestor whose INHERITTYPE lacks the requested bit, or
			// when there is no parent left.
			while (null != parent && isInheritedDepartment(parentDept, inheritedType)) {
				parent = (TreeNode) parent.getParent();
				if (null != parent) parentDept = getDepartment(parent.getNodeID());
			}

			if (null != parent && INHERITED_TYPE_MANAGER.equals(inheritedType)) {
				xrsInherited = parentDept.getManageMembersRecordset();
			}
		}

		return xrsInherited;
	}

	/**
	 * Tests the type's bit in the department's INHERITTYPE: 'B' gives 3 and 3 & 2 = 2, so MANAGER
	 * is inherited; 'U' gives 1 and 1 & 2 = 0, so it is not.
	 */
	private boolean isInheritedDepartment(Department dept, String inheritedType) {
		boolean inInherited = false;

		int inheritedTypeNum = getInheritedTypeNum(dept.getFieldValue("INHERITTYPE"));

		if (INHERITED_TYPE_MANAGER.equals(inheritedType))
			inInherited = (INHERITED_TYPE_MANAGER_NUM == (INHERITED_TYPE_MANAGER_NUM & inheritedTypeNum));
		else // USER
			inInherited = (INHERITED_TYPE_USER_NUM == (INHERITED_TYPE_USER_NUM & inheritedTypeNum));

		return inInherited;
	}

	// Manager를 상속할지 구성원을 상속할지 나타내는 INHERITTYPE의 값을 숫자로 치환한다.
	private int getInheritedTypeNum(String inheritedType) {
		// Null, empty and unknown first characters all give 0, meaning nothing is inherited.
		int num = 0;

		if (null != inheritedType && inheritedType.length() > 0) {
			char ch = inheritedType.charAt(0);
			switch (ch) {
				case INHERITED_TYPE_NONE_CH:
					num = INHERITED_TYPE_NONE_NUM;
					break;
				case INHERITED_TYPE_USER_CH:
					num = INHERITED_TYPE_USER_NUM;
					break;
				case INHERITED_TYPE_MANAGER_CH:
					num = INHERITED_TYPE_MANAGER_NUM;
					break;
				case INHERITED_TYPE_BOTH_CH:
					num = INHERITED_TYPE_BOTH_NUM;
					break;
				default:
					num = INHERITED_TYPE_NONE_NUM;
			}
		}

		return num;
	}

	/**
	 * Adds tree nodes for the rows of xrsData in two passes. The first registers every row's node
	 * by ID, so parents can be found whatever the row order; the second attaches nodes in sorted
	 * key order, so siblings are added by sort key. A full load discards the old cache and tree
	 * first, and zero rows return at once.
	 */
	private void makeTreeViewModel(XMLResultSet xrsData, boolean isAllLoad) throws Exception {
		int rowCount = xrsData.getRowCount();
		if (0 == rowCount) return;

		if (isAllLoad) {
			allDeptTreeLoaded = true;
			deptsTable.clear();
			deptTree = null;
		}

		DecimalFormat dispOrderFormat = new DecimalFormat("0000");
		HashMap rowIndexTable = new HashMap();
		String[] rowKeysArray = new String[rowCount];
		int r;

		String rowKey = "";
		String parentDeptID;
		int dispOrder;
		int diffNum = 0; // prevent duplicate rowKeys

		for (r = 0; r != rowCount; r++) {
			parentDeptID = xrsData.getFieldValueAt(r, "PARENTDEPTID");
			dispOrder = 0;
			try {
				dispOrder = Integer.parseInt(xrsData.getFieldValueAt(r, sortKey));
			} catch (Exception e) {
				// ignore
			}
			// The key is parent ID + four-digit sort value + four-digit running counter, e.g.
			// parent 0000000000 with DISPORDER 3 on the third row gives 000000000000030003. The
			// counter keeps keys distinct when siblings share a sort value, because rowIndexTable
			// maps each key back to one row.
			rowKey = new StringBuilder().append(parentDeptID).append(dispOrderFormat.format(dispOrder)).append(dispOrderFormat.format(++diffNum)).toString();
			rowKeysArray[r] = rowKey;

			rowIndexTable.put(rowKeysArray[r], new Integer(r));
		}

		QSortAlgorithm.sort(rowKeysArray, 0, rowCount - 1, false);

		TreeNode root = null;
		// A fresh tree's root takes ID 0000000000, the parent ID that init uses to load top-level
		// departments.
		if (null == deptTree) {
			deptTree = new TreeViewModel();
			root = deptTree.getRootTreeNode();
			root.setNodeID("0000000000");
		} else {
			root = deptTree.getRootTreeNode();
		}

		for (r = 0; r != rowCount; r++) {
			String deptID = xrsData.getFieldValueAt(r, "ID");
			parentDeptID = xrsData.getFieldValueAt(r, "PARENTDEPTID");
			String deptName = xrsData.getFieldValueAt(r, "NAME");
			String checkOutUserID = xrsData.getFieldValueAt(r, "CHECKOUTUSERID");
			String checkOutUserName = xrsData.getFieldValueAt(r, "CHECKOUTUSERNAME");

			TreeNode treeNode = new TreeNode(deptID);
			treeNode.setParentNodeID(parentDeptID);
			treeNode.setNodeName(deptName);
			treeNode.setInfo("CHECKOUTUSERID", checkOutUserID);
			treeNode.setInfo("CHECKOUTUSERNAME", checkOutUserName);

			// Outside read-only mode, a row checked out by the session user becomes the
			// checked-out node, preferring the one with the smaller depth.
			if(!readOnlyMode){
				if (sessionUserID.equals(checkOutUserID)) {
					if (null == checkedOutTreeNode) checkedOutTreeNode = treeNode;
					else if (treeNode.getDepth() < checkedOutTreeNode.getDepth()) checkedOutTreeNode = treeNode;
				}
			}
			deptTree.addLookUp(deptID, treeNode);
		}

		for (r = 0; r != rowCount; r++) {
			rowKey = rowKeysArray[r];
			int rowIndex = ((Integer) rowIndexTable.get(rowKey)).intValue();
			String deptID = xrsData.getFieldValueAt(rowIndex, "ID");
			TreeNode treeNode = deptTree.getTreeNode(deptID);

			if (null != treeNode) {
				if (isAllLoad) treeNode.setCheckChildren();

				TreeNode parent = deptTree.getTreeNode(treeNode.getParentNodeID());
				// Nodes whose parent is not in the tree are attached to the root.
				if (null == parent) parent = root;

				parent.addChild(treeNode);
			}
		}

		// Finding the user's own checkout makes this manager checked out: rootDeptID follows the
		// node, and all cached Departments and Users become editable, as in checkOut.
		if (null != checkedOutTreeNode) {
			rootDeptID = checkedOutTreeNode.getNodeID();
			checkedOutTreeNode.setInfo("CHECKOUTUSERID", sessionInfo.get("USERID"));
			checkedOutTreeNode.setInfo("CHECKOUTUSERNAME", this.userName);
			this.checkedOut = true;

			Enumeration deptKeys = deptsTable.keys();
			while (deptKeys.hasMoreElements() == true) {
				String deptKey = (String) deptKeys.nextElement();
				Department dept = (Department) deptsTable.get(deptKey);
				dept.setReadOnly(false);
				Enumeration userKeys = dept.getUserKeys();
				while (userKeys.hasMoreElements() == true) {
					String userKey = (String) userKeys.nextElement();
					User user = dept.getUser(userKey);
					user.setReadOnly(false);
				}
			}
		}
	}

	public void valueBound(HttpSessionBindingEvent e) {
	}

	/**
	 * Called by the servlet container when this object is removed from the HTTP session.
	 */
	public void valueUnbound(HttpSessionBindingEvent e) {
		dispose();
	}

	/**
	 * Releases references to the session, tables and tree; the instance holds none of them
	 * afterward.
	 */
	public void dispose() {
		userName = null;
		viewModel = null;
		rootDeptID = null;
		deptsTable = null;
		tag = null;

		factory = null;
		sessionInfo = null;
		hwSession = null;

		xrsDepts = null;
		deptTree = null;
		checkedOutTreeNode = null;
	}
}
