package com.hs.bf.web.admin.usergroup;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.props.Properties;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.common.tree.TreeNode;
import com.hs.frmwk.common.tree.TreeViewModel;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;



/**
 * ***************************************************************<br>
 * <br>
 * Description: This class is task of all actions such as create, update, inquery, check in and check out <br>
 *              for user group management system. It communicates to the server. <br>
 * <br>
 * ***************************************************************<br>
 */
public class UserGroupManager implements Serializable, HttpSessionBindingListener {
	static final public String		     sRootNodeID	= "0000000000";		                //$NON-NLS-1$
    private XMLResultSet                         xrsHierarchy       = null;
    private UserGroupHierarchy[]                 hierarchys         = null;
    private Hashtable                            hierarchyMap       = null;
    private Hashtable                            userGroups         = null;
    private HWSessionInfo                        sessionInfo        = null;
    private HWSession                            hwSession          = null;
    private boolean                              initialized        = false;
    private TreeViewModel                        userGroupTree      = null;
    private String                               myCheckOutID       = "";
    private String                               myCheckOutType     = "";
    private String                               myCheckOutGroupID  = "";
    private String                               hIDofCheckOutGroup = "";
    private Properties                   bfProperties = null;
    private String                               ouSort     = null;
    
    /**
     * Field name list for creating data set.<br>
     */
    public final static String[] userGroupFieldNames = {
        "ID",                                               //$NON-NLS-1$
        "TYPE",                                             //$NON-NLS-1$
        "NAME",                                             //$NON-NLS-1$
        "DISPORDER",                                        //$NON-NLS-1$
        "HIERARCHYID",                                      //$NON-NLS-1$
        "PARENTID",                                         //$NON-NLS-1$
        "MANAGERID",                                        //$NON-NLS-1$
        "INHERITTYPE",                                      //$NON-NLS-1$
        "CHECKOUTUSERID",                                   //$NON-NLS-1$
        "CHECKOUTUSERNAME",                                 //$NON-NLS-1$
        "SERVERID"                                          //$NON-NLS-1$
    };


    /**
     * Field name list for creating data set.<br>
     */
    public final static String[] mngMembersFieldNames = {
        "SERVERID",                                         //$NON-NLS-1$
        "MANAGERID",                                        //$NON-NLS-1$
        "MEMBERID",                                         //$NON-NLS-1$
        "NAME",                                             //$NON-NLS-1$
        "AUTHORITY"                                         //$NON-NLS-1$
    };


    /**
     * Field name list for creating data set.<br>
     */
    public final static String[] grpPrtcpFieldNames = {
        "USERGROUPID",                                      //$NON-NLS-1$
        "PARTICIPANTID",                                    //$NON-NLS-1$
        "TYPE",                                             //$NON-NLS-1$
        "NAME",                                             //$NON-NLS-1$
        "GROUPNAME",                                        //$NON-NLS-1$
        "DEPTID"                                            //$NON-NLS-1$
    };
    

    /**
     * Field name list for creating data set.<br>
     * <ul>
     * <li>ID : ID of hierarchy</li>
     * <li>TYPE : TYPE of hierarchy such as PUHS(Public),PRHS(Private)...</li>
     * <li>NAME : NAME of hierarchy</li>
     * <li>DISPORDER : Display order of hierarchy</li>
     * <li>DUPUSRFLAG : User duplication flag</li>
     * <li>DUPNAMEFLAG : Group name duplication flag</li>
     * <li>HEADOFREGION : Region principal</li>
     * <li>MANAGERRULE : same as INHERITTYPE in user group table. It is for inheritance of head of region.</li>
     * <li>CHECKOUTUSERID : ID of the user who will checked out the record</li>
     * <li>CHECKOUTUSERNAME : NAME of the user who will checked out the record</li>
     * <li>SERVERID : ID of the server</li>
     * </ul>
     */
    public final static String[] hierarchyFieldNames = {
        "ID",                                               //$NON-NLS-1$
        "TYPE",                                             //$NON-NLS-1$
        "NAME",                                             //$NON-NLS-1$
        "STATE",                                            //$NON-NLS-1$
        "DISPORDER",                                        //$NON-NLS-1$
        "DUPUSRFLAG",                                       //$NON-NLS-1$
        "DUPNAMEFLAG",                                      //$NON-NLS-1$
        "HEADOFREGION",                                     //$NON-NLS-1$
        "MANAGERRULE",                                      //$NON-NLS-1$
        "CHECKOUTTYPE",                                     //$NON-NLS-1$
        "CHECKOUTUSERID",                                   //$NON-NLS-1$
        "CHECKOUTUSERNAME",                                 //$NON-NLS-1$
        "SERVERID"                                          //$NON-NLS-1$
    };


    public UserGroupManager() {
    }

    /**
     * This method helps to create(initialize) user group manage object.<br>
     *
     * @param factory HWSessionFactory type object.
     * @param sessionInfo HWSessionInfo type object which contains information about current user.
     * @exception Exception if any error occurs.
     */
    public void init(HWSessionFactory factory, HWSessionInfo sessionInfo) throws HWException, Exception {
    	init(factory, sessionInfo, null);
        
    }


    /**
     * This method helps to create(initialize) user group manage object.<br>
     *
     * @param factory HWSessionFactory type object.
     * @param sessionInfo HWSessionInfo type object which contains information about current user.
     * @param bfProperties Properties object used to read the group sort setting; may be null.
     * @exception Exception if any error occurs.
     */
    public void init(HWSessionFactory factory, HWSessionInfo sessionInfo, Properties bfProperties) throws HWException, Exception {
        // On a repeat call the existing HWSession, tree and group table are kept. Only sessionInfo
        // is replaced and the group table is emptied, so factory is not used.
        if (initialized) {
            this.sessionInfo = sessionInfo;
            userGroups.clear();
        } else {
            this.sessionInfo     = sessionInfo;
            this.hwSession       = factory.newInstance();
            this.userGroups      = new Hashtable();
            this.userGroupTree   = new TreeViewModel();
            
            initialized = true;
        }
        this.bfProperties = bfProperties;
        
        // ouSort is only reassigned when properties are given, so a repeat call with null keeps
        // the earlier setting.
        if (bfProperties != null)
        	this.ouSort = bfProperties.getProperty("com.hs.bf.web.ousort");
        
        refreshData();

    }


    /**
     * This method helps to get a HWSessionInfo object which contains information about current user.<br>
     *
     * @return HWSessionInfo
     */
    public HWSessionInfo getSessionInfo() {
        return sessionInfo;
    }


    /**
     * This method helps to get HWSession object.<br>
     *
     * @return HWSession
     */
    public HWSession getHwSession() {
        return hwSession;
    }


    /**
     * This method helps to check whether UserGroupManager object is initialized or not.<br>
     *
     * @return true if UserGroupManager object is initialized
     */
    public boolean isInitialized() {
        return initialized;
    }


    /**
     * This method helps to get user group tree model.<br>
     *
     * @return TreeViewModel
     */
    public TreeViewModel getUserGroupTree() {
        return userGroupTree;
    }


    /**
     * This method helps to get usergroups.<br>
     *
     * @return Hashtable
     */
    public Hashtable getUserGroups() {
        return userGroups;
    }


    /**
     * This method helps to get ID of group which is checked out by current user.<br>
     *
     * @return String
     */
    public String getMyCheckOutID() {
        return myCheckOutID;
    }


    /**
     * This method helps to get TYPE of group which is checked out by current user.<br>
     *
     * @return String
     */
    public String getMyCheckOutType() {
        return myCheckOutType;
    }


    /**
     * This method helps to get ID of group which is checked out by current user.<br>
     *
     * @return String
     */
    public String getMyCheckOutGroupID() {
        // Falls back to the hierarchy checkout ID when no group is checked out, so callers get
        // whichever item this user holds.
        if (!"".equals(myCheckOutGroupID)) { //$NON-NLS-1$
            return myCheckOutGroupID;
        } else {
            return myCheckOutID;
        }
    }


    /**
     * This method helps to clear ID, TYPE and ID of checked out group.<br>
     */
    public void clearMyCheckOutInfo() {
        myCheckOutID      = "";                                                                         //$NON-NLS-1$
        myCheckOutType    = "";                                                                         //$NON-NLS-1$
        myCheckOutGroupID = "";                                                                         //$NON-NLS-1$
    }


    /**
     * This method helps to retrieve all groups from server.<br>
     * And this creates all information about groups.<br>
     *
     * @exception Exception if any error occurs.
     */
    public void refreshData() throws HWException, Exception {
        // Checkout state is cleared first because the loop below and getUserGroups re-derive it
        // from the server rows. State left from an earlier load would otherwise survive.
        clearMyCheckOutInfo();
        
        HWFilter     filter;
        InputStream  is;
        
        filter = new HWFilter();
        filter.setName("HWUserGroupHierarchy");                                                         //$NON-NLS-1$
        filter.addFilter("CHECKOUTUSERID", "E", "");                                                    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        is      = hwSession.getGroups(sessionInfo.toString(), filter.toByteArray());
        xrsHierarchy = new XMLResultSetImpl();
        // ID is the lookup field for hierarchy rows, matching the keys used in hierarchyMap and
        // the tree.
        xrsHierarchy.setLookupField(UserGroupManager.hierarchyFieldNames[0]);
        xrsHierarchy.parse(is);
        // The stream is closed only after parsing has finished reading it.
        is.close();

        // A result with no fields means no hierarchy came back. Field names are added so add() can
        // still append rows with the expected columns. The tree is not reset on this path.
        if (0 == xrsHierarchy.getFieldCount()) {
            xrsHierarchy.addFields(hierarchyFieldNames);
            hierarchys = new UserGroupHierarchy[0];
            hierarchyMap  = new Hashtable();
        } else {
            // The tree is reset before rebuilding so nodes from the previous load do not remain
            // under the root.
            userGroupTree.setTVreset();

            TreeNode     root     = userGroupTree.getRootTreeNode();
            root.setNodeID(sRootNodeID);
            
            hierarchys = new UserGroupHierarchy[xrsHierarchy.getRowCount()];
            hierarchyMap  = new Hashtable(xrsHierarchy.getRowCount());

            for (int i=0;i<hierarchys.length;i++) {
                // Each hierarchy is built from its row index before the array is sorted. Sorting
                // later reorders only the array, not xrsHierarchy, so getRowIndex still points at
                // the right row.
                hierarchys[i] = new UserGroupHierarchy(xrsHierarchy, i, false, this);
                String rid = xrsHierarchy.getFieldValueAt(i, hierarchyFieldNames[0]);           //$NON-NLS-1$

                TreeNode  tn   = new TreeNode(rid, sRootNodeID, xrsHierarchy.getFieldValueAt(i, hierarchyFieldNames[2])); //$NON-NLS-1$
                tn.setInfo("CHECKOUTUSERID", xrsHierarchy.getFieldValueAt(i, "CHECKOUTUSERID"));        //$NON-NLS-1$ //$NON-NLS-2$
                tn.setInfo("CHECKOUTUSERNAME", xrsHierarchy.getFieldValueAt(i, "CHECKOUTUSERNAME"));    //$NON-NLS-1$ //$NON-NLS-2$
                tn.setInfo("CHECKOUTTYPE", xrsHierarchy.getFieldValueAt(i, "CHECKOUTTYPE")); 
                // If several hierarchy rows are checked out by this user, the last one read wins.
                if (sessionInfo.get("USERID").equals(xrsHierarchy.getFieldValueAt(i, "CHECKOUTUSERID"))){       //$NON-NLS-1$
                    myCheckOutID   = rid;
                    myCheckOutType = xrsHierarchy.getFieldValueAt(i, "CHECKOUTTYPE");                   //$NON-NLS-1$
                }
                tn.setInfo("HIERARCHYID", rid);
                
                // The node is registered under its ID so getTreeNode can find it when groups are
                // attached below it.
                userGroupTree.addLookUp(rid, tn);
                root.addChild(tn);
                hierarchyMap.put(hierarchys[i].getId(), hierarchys[i]);
            }
            
            // Sorts ascending by DISPORDER, e.g. values 3, 1, 2 become 1, 2, 3. A DISPORDER that
            // is not an integer makes parseInt throw and aborts the refresh.
            Arrays.sort(hierarchys, new Comparator<UserGroupHierarchy>() {
                public int compare(UserGroupHierarchy userGroupHierarchy, UserGroupHierarchy userGroupHierarchy1) {
                    return Integer.parseInt(userGroupHierarchy.getFieldValue("DISPORDER")) - Integer.parseInt(userGroupHierarchy1.getFieldValue("DISPORDER")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            });
        }

        userGroups.clear();
        // A hierarchy checkout whose type starts with G loads groups of that hierarchy, using the
        // hierarchy ID as the parent. Otherwise the server is asked for groups checked out by this
        // user, and only the first such row is used.
        if (!"".equals(myCheckOutID) && myCheckOutType != null && myCheckOutType.startsWith("G")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            this.getUserGroups(myCheckOutID, myCheckOutID, false);
            getUserGroupHierarchy(myCheckOutID).setGotUserGroup(true);
        } else {
            filter = new HWFilter();
            filter.setName("HWUserGroup");                                                              //$NON-NLS-1$
            filter.addFilter("CHECKOUTUSERID", "E", sessionInfo.get("USERID"));                      //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            is   = hwSession.getGroups(sessionInfo.toString(), filter.toByteArray());
            XMLResultSet  xrs  = new XMLResultSetImpl();
            xrs.parse(is);
            if (xrs.getRowCount() > 0) {
                this.getUserGroups(xrs.getFieldValueAt(0, "HIERARCHYID"), xrs.getFieldValueAt(0, "ID"), false);     //$NON-NLS-1$ //$NON-NLS-2$
                getUserGroupHierarchy(xrs.getFieldValueAt(0, "HIERARCHYID")).setGotUserGroup(true);
            }
        }
    }


    /**
     * This method helps to retrieve groups from server. It retrieves child groups about parent group node.<br>
     * And this creates all child group information about parent node.<br>
     *
     * @param hierarchyID ID of hierarchy.
     * @param parentID ID of parent group node.
     * @param getOnlyChildren indicates whether server would get all children about parent node.
     * or get all siblings and children about parent node.
     * @exception Exception if any error occurs.
     */
    protected void getUserGroups(String hierarchyID, String parentID, boolean getOnlyChildren) throws HWException, Exception{
        
        // Children already fetched under this parent are not fetched again. The flag is set at the
        // end of this method, even when the server returns no rows, so an empty parent is not
        // queried twice.
        if (null != this.userGroupTree){
            TreeNode parentNode =  this.userGroupTree.getTreeNode(parentID);
            if (null != parentNode && parentNode.isCheckChildren()){
                return;
            }
        }
        HWFilter             filter = new HWFilter();
        BufferedInputStream  bis    = null;
        
        filter.setName("HWUserGroup");                                                                  //$NON-NLS-1$
        if (getOnlyChildren) {
            filter.addFilter("MyParentGroupIDForChildren", "E", parentID);                              //$NON-NLS-1$ //$NON-NLS-2$

        } else {
            filter.addFilter("MyGroupIDForParentsSiblingChildren", "E", parentID);                      //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        bis      = new BufferedInputStream(hwSession.getGroups(sessionInfo.toString(), filter.toByteArray()));

        XMLResultSet  xrs = new XMLResultSetImpl();
        xrs.setLookupField(userGroupFieldNames[0]);
        xrs.parse(bis);
        bis.close();

        // With no hierarchy ID given, it is taken from the HIERARCHYID of the returned row whose
        // ID equals parentID. If no such row exists or the value is empty, parentID itself is used
        // as the hierarchy ID.
        if (null == hierarchyID){
            for (int i=0; i<xrs.getRowCount(); i++){
                if (parentID.equals(xrs.getFieldValueAt(i, userGroupFieldNames[0]))) {
                    hierarchyID = xrs.getFieldValueAt(i, UserGroupManager.userGroupFieldNames[4]); //$NON-NLS-1$
                    break;
                }
            }
            
            if (null == hierarchyID || hierarchyID.length() == 0){
                hierarchyID = parentID;
            }
        }
        // The hierarchy's group result set is replaced by this batch. UserGroup objects built
        // below hold row indexes into this xrs.
        getUserGroupHierarchy(hierarchyID).setXrsUserGroup(xrs);
        int otherRows = xrs.getRowCount();
        if (otherRows > 0){
            for (int i = 0; i < xrs.getRowCount(); i++) {
                String rid = xrs.getFieldValueAt(i, userGroupFieldNames[0]);           //$NON-NLS-1$
                // Rows whose ID is already in the tree are skipped. Repeated loads overlapping
                // earlier ones therefore keep the existing node and UserGroup object instead of
                // duplicating or replacing them.
                if (this.userGroupTree.getTreeNode(rid) == null) {
                    String rparentID = xrs.getFieldValueAt(i, userGroupFieldNames[5]);                          //$NON-NLS-1$
                    TreeNode  tn   = new TreeNode(rid, rparentID, xrs.getFieldValueAt(i, userGroupFieldNames[2])); //$NON-NLS-1$
                    tn.setInfo("CHECKOUTUSERID", xrs.getFieldValueAt(i, userGroupFieldNames[8]));        //$NON-NLS-1$ //$NON-NLS-2$
                    tn.setInfo("CHECKOUTUSERNAME", xrs.getFieldValueAt(i, userGroupFieldNames[9]));        //$NON-NLS-1$ //$NON-NLS-2$
                    tn.setInfo("DISPORDER", xrs.getFieldValueAt(i, userGroupFieldNames[3]));            //$NON-NLS-1$
                    tn.setInfo("HIERARCHYID", hierarchyID);                                                                            //$NON-NLS-1$
                    userGroupTree.addLookUp(rid, tn);
                    // The checked-out group is detected only among newly created nodes. A group
                    // already in the tree does not update myCheckOutGroupID here.
                    if (sessionInfo.get("USERID").equals(xrs.getFieldValueAt(i, UserGroupManager.userGroupFieldNames[8]))) { //$NON-NLS-1$
                        this.myCheckOutGroupID  = rid;
                        this.hIDofCheckOutGroup = xrs.getFieldValueAt(i, userGroupFieldNames[4]);           //$NON-NLS-1$
                    }
                    UserGroupHierarchy h = getUserGroupHierarchy(hierarchyID);
                    UserGroup ug = new UserGroup(xrs, i, "", "", false, h);
                    
                    userGroups.put(rid, ug);
                }
            }
            
            //make tree structure.
            for (int i = 0; i < otherRows; i++) {
                String rid = xrs.getFieldValueAt(i, userGroupFieldNames[0]);           //$NON-NLS-1$
                
                TreeNode tn  = this.userGroupTree.getTreeNode(rid);
                String pID = tn.getParentNodeID();
                // A group whose parent ID is the root ID gets the root node as its parent
                // directly. The lookup on the next line handles every other parent.
                if (null == tn.getParent() && sRootNodeID.equals(tn.getParentNodeID())){
                    tn.setParent(this.userGroupTree.getRootTreeNode());
                }
                TreeNode parent = this.userGroupTree.getTreeNode(pID);
                // indexOfChild guards against attaching the same node twice when a later load
                // returns rows that are already linked.
                if (null != parent && -1 == parent.indexOfChild(tn.getNodeID())){
                    addChild(parent, tn);
                }
            }

            // parentID must already be a node in the tree at this point.
            TreeNode parentNode = this.userGroupTree.getTreeNode(parentID);
            parentNode.setCheckChildren();

        } else {
            // An empty result still gets the field names, so the hierarchy holds a result set with
            // the expected columns.
            xrs.addFields(userGroupFieldNames);
            
            TreeNode parentNode = this.userGroupTree.getTreeNode(parentID);
            parentNode.setCheckChildren();
        }

    }
    
    /**
     * Adds a child node, placing it by display order unless groups are sorted by name.<br>
     *
     * @param parent node to add the child to.
     * @param newChild node to add.
     */
    private void addChild(TreeNode parent, TreeNode newChild){
    	int childCount = parent.getChildCount();
    	// With "name" sorting, or with no children yet, the node is appended in arrival order.
    	if (0 == childCount || "name".equalsIgnoreCase(this.ouSort)){
    		parent.addChild(newChild);
    		return;
    	}
    	
    	int newChildDisplayOrder = getDisplayOrder(newChild);
    	int position = 0;
    	int displayOrder = 0;
    	TreeNode c = null;
    	// Inserts before the first child with a strictly greater display order. For children 1, 3,
    	// 5 a new 3 lands before 5, after the existing 3, so equal orders keep arrival order.
    	for(position=0; position<childCount; position++){
    		c = parent.childAt(position);
    		displayOrder = getDisplayOrder(c);
    		if (newChildDisplayOrder < displayOrder){
    			parent.addChildBefore(newChild, c);
    			return;
    		}
    	}

    	parent.addChild(newChild);
    }
    
    private int getDisplayOrder(TreeNode node){
    	int num = 0;
    	try{
    		String s = (String)node.getInfo("DISPORDER");
    		num = Integer.parseInt(s);
    	} catch(Exception e){
    		// A missing or non-numeric DISPORDER counts as 100, so such nodes sort among children
    		// whose order is around 100.
    		num = 100;
    	}
    	return num;
    }

    /**
     * This method helps to get specific group information using id. It is obviously user group node of tree.<br>
     *
     * @param id ID of user group(tree).
     * @return Usergroup object.
     */
    public UserGroup getUserGroup(String id) {
        return (UserGroup)userGroups.get(id);
    }


    /**
     * This method helps to get hierarchy object for manipulating hierarchy information.<br>
     *
     * @param id ID of hierarchy.
     * @return UserGroupHierarchy
     */
    public UserGroupHierarchy getUserGroupHierarchy(String id) throws Exception{

        UserGroupHierarchy userGroupHierarchy = null;
        if (null != hierarchyMap) {
            // Returns null for an unknown ID or after dispose(). Callers that chain a method call
            // on the result need the ID to exist.
            userGroupHierarchy = (UserGroupHierarchy)hierarchyMap.get(id);
        }

        return userGroupHierarchy;
    }


    /**
     * This method helps to get hierarchy object for manipulating information about all hierarchies.<br>
     *
     * @return UserGroupHierarchy[]
     */
    public UserGroupHierarchy[] getUserGroupHierarchys() {
        return hierarchys;
    }


    /**
     * This method helps to get hierarchy count.<br>
     *
     * @return int
     */
    public int getUserGroupHierarchyCount() {
        // hierarchys is null until the first refresh and after dispose(), so this must not be
        // called then.
        return hierarchys.length;
    }


    /**
     * This method helps to add new hierarchy to tree. It will be added to end of node list.<br>
     *
     * @return UserGroupHierarchy
     * @exception Exception if any error occurs.
     */
    public UserGroupHierarchy add() throws Exception {
        // The new row is added only to xrsHierarchy. It is not put into hierarchys, hierarchyMap
        // or the tree, so it appears there only after a refresh.
        int newRow = xrsHierarchy.add();
        UserGroupHierarchy hierarchy = new UserGroupHierarchy(xrsHierarchy, newRow, false, this);

        return hierarchy;
    }


    /**
     * This method helps to hierarchy move. It is for updating about moved hierarchy.<br>
     *
     * @exception Exception if any error occurs.
     */
    public void move() throws HWException, Exception {
        // set dispOrder
        for (int i=0;i<hierarchys.length;i++) {
            // Copies back any DISPORDER held by a hierarchy object that differs from its row. Only
            // those rows change before the update, which then reloads from the server.
            String dispOrder = hierarchys[i].getFieldValue(hierarchyFieldNames[4]);     //$NON-NLS-1$
            if (!dispOrder.equals(xrsHierarchy.getFieldValueAt(hierarchys[i].getRowIndex(), hierarchyFieldNames[4]))) { //$NON-NLS-1$
                xrsHierarchy.setFieldValueAt(hierarchys[i].getRowIndex(), hierarchyFieldNames[4], dispOrder); //$NON-NLS-1$
            }
        }

        update(null, null, true);
    }


    /**
     * This method helps to copy hierarchy with specific name.<br>
     *
     * @param hierarchyID ID of hierarchy.
     * @param newName name of user group hierarchy which users want to add newly.
     * @exception Exception if any error occurs.
     */
    public void copy(String hierarchyID, String newName) throws HWException, Exception {
        hwSession.copyUserGroupHierarchy(sessionInfo.toString(), sessionInfo.get("SERVERID"), hierarchyID, newName); //$NON-NLS-1$
        // A copy is made on the server, so everything is reloaded to pick up the new hierarchy.
        refreshData();
    }

    /**
     * This method helps to update hierarchy. In other words, the information of hierarchy will be replaced with new data.<br>
     *
     * @param authGroup XMLResultSet about authority group member information of hierarchy.
     * @param adminGroup XMLResultSet about administrative group member information of hierarchy.
     * @param refresh indicates whether re-retrieval data from server.
     * @exception Exception if any error occurs.
     */
    public void update(XMLResultSet authGroup, XMLResultSet adminGroup, boolean refresh) throws HWException, Exception {
        // The filter is set before the row count and serialization below, so both run under it.
        xrsHierarchy.setFilter(14);
        byte[] b1  = new byte[0];
        byte[] b2  = new byte[0];
        byte[] b3  = new byte[0];

        if (null != adminGroup) {
            adminGroup.setFilter(10);
            if (adminGroup.getRowCount() > 0) { b2  = adminGroup.toByteArray(); }
        }
        
        if (null != authGroup) {
            authGroup.setFilter(10);
            if (authGroup.getRowCount() > 0) { b1  = authGroup.toByteArray(); }
        }
        
        // Each part stays an empty array when it has no rows. The server call below is made only
        // if at least one part has data.
        if (xrsHierarchy.getRowCount() > 0) { b3  = xrsHierarchy.toByteArray(); }

        if (b3.length > 0 || b1.length > 0 || b2.length > 0) {
            hwSession.updateUserGroupHierarchy(sessionInfo.toString(), sessionInfo.get("SERVERID"), b3, b1, b2);   //$NON-NLS-1$
        }

        if (refresh) {
            this.refreshData();
        }
    }


    /**
     * This method helps to check in the selected resource.<br>
     *
     * @exception Exception if any error occurs.
     */
    public void checkIn() throws HWException, Exception {
        // A hierarchy checkout takes precedence. A group checkout is handled only when no
        // hierarchy is checked out.
        if (!"".equals(this.myCheckOutID)) {                  //$NON-NLS-1$
            getUserGroupHierarchy(myCheckOutID).checkIn();
        } else if (!"".equals(this.myCheckOutGroupID)) {      //$NON-NLS-1$
            try {
                // If checking in through the UserGroup object throws (for instance when the group
                // is not in the table and the lookup yields null), the hierarchy's groups are
                // updated and the group is checked in by ID, followed by a reload.
                getUserGroup(myCheckOutGroupID).checkIn();
            } catch (Exception e) {
                getUserGroupHierarchy(this.hIDofCheckOutGroup).updateUserGroup();
                hwSession.checkInUserGroup(sessionInfo.toString(), sessionInfo.get("SERVERID"), myCheckOutGroupID, "USERGROUP");//$NON-NLS-1$ //$NON-NLS-2$
                this.refreshData();
            }
        }
        
    }


    /**
     * This method helps to cancel checked out resource.<br>
     *
     * @exception Exception if any error occurs.
     */
    public void undoCheckOut() throws HWException, Exception {
        if (!"".equals(myCheckOutID)) {     //$NON-NLS-1$
            getUserGroupHierarchy(myCheckOutID).undoCheckOut();
        } else {
            if (!"".equals(this.myCheckOutGroupID)) { //$NON-NLS-1$
                try {
                    getUserGroup(this.myCheckOutGroupID).undoCheckOut();
                } catch (Exception e) {
                    // The fallback works by group ID directly on the server and then reloads, so
                    // the local checkout state is re-derived.
                    hwSession.checkInUserGroup(sessionInfo.toString(), sessionInfo.get("SERVERID"), myCheckOutGroupID, "USERGROUP");//$NON-NLS-1$ //$NON-NLS-2$
                    refreshData();
                }
            }
        }
    }


    /**
     * A <tt>HttpSessionBindingEvent</tt> object is passed to this method by
     * the servlet engine so that the class can catch that it was bound as an
     * attribute for a <tt>HttpSession</tt> object and can do some initiation.
     * This is useful for knowing when a specific class was added to a session,
     * or for knowing when the session was created.
     *
     * @param e the <tt>HttpSessionBindingEvent</tt> passed to this method.
     */
    public void valueBound(HttpSessionBindingEvent e) {
    }


    /**
     * A <tt>HttpSessionBindingEvent</tt> object is passed to this method by
     * the servlet engine so that the class can catch that it was unbound as an
     * attribute from a <tt>HttpSession</tt> object. For example, when a session
     * expires or when a session is logged out, this event is passed to this
     * method by the servlet engine.
     *
     * @param e the <tt>HttpSessionBindingEvent</tt> passed to this method.
     */
    public void valueUnbound(HttpSessionBindingEvent e) {
        // The servlet container calls this when the manager is removed from the session or the
        // session ends. All held references are then dropped.
        dispose();
    }


    /**
     * This method helps to erase all object relative with user group.<br>
     */
    public void dispose() {
        xrsHierarchy       = null;
        hierarchys         = null;
        hierarchyMap       = null;

        this.sessionInfo   = null;
        this.hwSession     = null;
        userGroupTree      = null;
        userGroups         = null;
        myCheckOutID       = null;
        myCheckOutType     = null;
        myCheckOutGroupID  = null;
        hIDofCheckOutGroup = null;
    }
}
