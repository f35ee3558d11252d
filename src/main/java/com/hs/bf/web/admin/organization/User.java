/*
 * Represents one user row as an XMLRecord and lazily loads three related result sets:
 * authority-group and license-group participant rows fetched through getParticipants, and
 * user-group rows fetched through getGroups. For a real ID, the refresh methods need setHWSession
 * to have supplied the session first; an ID starting with an underscore gets an empty result set
 * with no server call. A counter per set records how many refreshes ran, and while it is zero the
 * lookup, add, remove and recordset accessors refresh before use. Add and remove edit the cached
 * set in place and are refused when the inherited readOnly flag is set. Unbinding from an HTTP
 * session drops references through dispose.
 */
package com.hs.bf.web.admin.organization;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.bf.wf.XMLRecord;

import java.io.BufferedInputStream;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class User extends XMLRecord implements HttpSessionBindingListener {
    /**
     * Member ID used by all three group queries; null makes every refresh throw, and a leading
     * underscore marks a placeholder that skips the server.
     */
    private String userID = null;
    private HWSession hwSession = null;
    private HWSessionInfo sessionInfo = null;
    /**
     * Cached result sets stay null until their first refresh; later refreshes parse into the same
     * object unless the parse yields no fields, which replaces it.
     */
    private XMLResultSet xrsAuthGrps = null;
    private XMLResultSet xrsLicGrps = null;
    private XMLResultSet xrsUserGrps = null;
    /**
     * Refresh counters: zero means the matching set was never loaded, so the accessors load it on
     * demand; the Count getters return these counters, not row counts.
     */
    private int authGrpsRefCount = 0;
    private int licGrpsRefCount = 0;
    private int userGrpsRefCount = 0;

    public User() {
        super();
    }

    public User(XMLResultSet xrsUsers, int rowIndex, boolean readOnly) {
        super(xrsUsers, rowIndex, readOnly);
        // Takes the user ID from the row's ID column, so the group queries filter on this user.
        this.userID = xrsUsers.getFieldValueAt(rowIndex, "ID");
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
    
    public String getUserID() {
        return userID;
    }
    /**
     * Must be called before refreshing a non-placeholder ID, because the refresh methods call
     * hwSession directly and pass sessionInfo.toString().
     */
    public void setHWSession(HWSession hwSession, HWSessionInfo sessionInfo) {
        this.hwSession = hwSession;
        this.sessionInfo = sessionInfo;
    }

    /**
     * Loads this user's authority-group participant rows into xrsAuthGrps and counts the call; any
     * failure from the server call or the parse propagates and leaves the counter unchanged.
     */
    public void refreshAuthGrps() throws HWException, Exception {
        // Create new result set
        if (null == xrsAuthGrps) {
            xrsAuthGrps = new XMLResultSetImpl();                
        }
        
        // This check runs after the set is created, so a null ID still leaves an empty
        // XMLResultSetImpl cached before the exception.
        if (null == userID) {
            throw new RuntimeException("The new user ID is null!");
        }

        // For new made with ID place holder (start with underscore), an empty recordset set will be returned. 
        if (userID.startsWith("_")) {
            // Placeholder branch: for userID "_7" an empty HWGroupParticipants set is built with
            // no server call, but the counter still increases.
            xrsAuthGrps.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
            xrsAuthGrps.setLookupField("USERGROUPID");
        } else {
            // Make a filter for retrieve
            HWFilter filter = new HWFilter();
            filter.setName("HWGROUPPARTICIPANT");
            // TYPE "A" keeps authority rows apart from the TYPE "L" license rows fetched under the
            // same filter name.
            filter.addFilter("TYPE", "E", "A");    // 'A': Authority, 'L': License
            filter.addFilter("MEMBERID", "E", userID);

            // Get data
            BufferedInputStream bis = 
                new BufferedInputStream(this.hwSession.getParticipants(sessionInfo.toString(), filter.toByteArray()));

            // USERGROUPID becomes the key used by lookupField in the get and remove methods.
            xrsAuthGrps.setLookupField("USERGROUPID");
            // Parse
            xrsAuthGrps.parse(bis);
            // Close input stream
            bis.close();

            // If the parsed data has no fields, an empty recordset is set instead.
            if (xrsAuthGrps.getFieldCount() == 0) {
                // Replaces a fieldless parse result with an empty set shaped like the placeholder
                // branch's set.
                xrsAuthGrps = new XMLResultSetImpl();
                xrsAuthGrps.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
                xrsAuthGrps.setLookupField("USERGROUPID");
            }
        }

        // Incremented on every path that does not throw, so after one successful call the
        // accessors stop refreshing on their own.
        authGrpsRefCount++;
    }

    /**
     * Same flow as refreshAuthGrps, but filters TYPE "L" into xrsLicGrps and increments
     * licGrpsRefCount.
     */
    public void refreshLicGrps() throws HWException, Exception {
        // Create new result set
        if (null == xrsLicGrps) {
            xrsLicGrps = new XMLResultSetImpl();                
        }
        
        if (null == userID) {
            throw new RuntimeException("The new user ID is null!");
        }

        // For new made with ID place holder (start with underscore), an empty recordset set will be returned. 
        if (userID.startsWith("_")) {
            xrsLicGrps.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
            xrsLicGrps.setLookupField("USERGROUPID");
        } else {
            // Make a filter for retrieve
            HWFilter filter = new HWFilter();
            filter.setName("HWGROUPPARTICIPANT");
            filter.addFilter("TYPE", "E", "L");    // 'A': Authority, 'L': License
            filter.addFilter("MEMBERID", "E", userID);

            // Get data
            BufferedInputStream bis = 
                new BufferedInputStream(this.hwSession.getParticipants(sessionInfo.toString(), filter.toByteArray()));

            xrsLicGrps.setLookupField("USERGROUPID");
            // Parse
            xrsLicGrps.parse(bis);
            // Close input stream
            bis.close();

            // If the parsed data has no fields, an empty recordset is set instead.
            if (xrsLicGrps.getFieldCount() == 0) {
                xrsLicGrps = new XMLResultSetImpl();
                xrsLicGrps.createResultSet("HWGroupParticipants", "HWGROUPPARTICIPANT");
                xrsLicGrps.setLookupField("USERGROUPID");
            }
        }

        licGrpsRefCount++;
    }

    /**
     * Same flow again, but queries getGroups with an HWUserGroup filter on USERID and keys rows by
     * ID rather than USERGROUPID.
     */
    public void refreshUserGrps() throws HWException, Exception {
        // Create new result set
        if (null == xrsUserGrps) {
            xrsUserGrps = new XMLResultSetImpl();                
        }
        
        if (null == userID) {
            throw new RuntimeException("The new user ID is null!");
        }

        // For new made with ID place holder (start with underscore), an empty recordset set will be returned. 
        if (userID.startsWith("_")) {
            xrsUserGrps.createResultSet("HWUserGroups", "HWUserGroup");
            xrsUserGrps.setLookupField("ID");
        } else {
            // Make a filter for retrieve
            HWFilter filter = new HWFilter();
            filter.setName("HWUserGroup");
            filter.addFilter("USERID", "E", userID);

            // Get group data
            BufferedInputStream bis = 
                new BufferedInputStream(this.hwSession.getGroups(sessionInfo.toString(), filter.toByteArray()));

            xrsUserGrps.setLookupField("ID");
            // Parse
            xrsUserGrps.parse(bis);
            // Close input stream
            bis.close();

            // If the parsed data has no fields, an empty recordset is set instead.
            if (xrsUserGrps.getFieldCount() == 0) {
                xrsUserGrps = new XMLResultSetImpl();
                xrsUserGrps.createResultSet("HWUserGroups", "HWUserGroup");
                xrsUserGrps.setLookupField("ID");
            }
        }

        userGrpsRefCount++;
    }

    /**
     * Returns a wrapper over the matching row that shares this user's readOnly flag, or null when
     * lookupField returns -1.
     */
    public AuthorityGroup getAuthorityGroup(String authGrpID) throws HWException, Exception {
        if (0 == authGrpsRefCount) {
            refreshAuthGrps();
        }

        AuthorityGroup authGroup = null;
        int r = xrsAuthGrps.lookupField("USERGROUPID", authGrpID);
        if (-1 != r) {
            authGroup = new AuthorityGroup(xrsAuthGrps, r, readOnly);
        }
        return authGroup;
    }        
    
    /**
     * Throws when read-only or when the group is already present, so an ID is never added twice;
     * otherwise appends a row and fills it.
     */
    public AuthorityGroup addAuthorityGroup(String authGrpID) throws HWException, Exception {
        if (readOnly) {
            throw new RuntimeException("Not checked out!");
        }
        
        if (0 == authGrpsRefCount) {
            refreshAuthGrps();
        }

        AuthorityGroup authGroup = getAuthorityGroup(authGrpID);             
        if (null != authGroup) {
            throw new RuntimeException("Authority Group already exists: " + authGrpID);
        }
        
        // Add a record
        int r = xrsAuthGrps.add();
        // The wrapper is writable because the readOnly check above has already passed.
        authGroup = new AuthorityGroup(xrsAuthGrps, r, false);

        // Update record
        authGroup.setAllFieldsDirty('F');
        // PARTICIPANTID takes this.userID, so a placeholder ID starting with an underscore is
        // written into the new row unchanged.
        authGroup.setFieldValue("USERGROUPID", authGrpID);
        authGroup.setFieldValue("PARTICIPANTID", this.userID);
        authGroup.setFieldValue("TYPE", "U");
        authGroup.setFieldValue("DISPORDER", "100");

        authGroup.update();
        return authGroup;
    }

    /**
     * Unlike add, a read-only user gets null instead of an exception; null is also returned when
     * the ID is not found.
     */
    public AuthorityGroup removeAuthorityGroup(String authGrpID) throws HWException, Exception {
        if (readOnly) {
            return null;
        }
        
        if (0 == authGrpsRefCount) {
            refreshAuthGrps();
        }

        AuthorityGroup authGroup = null;
        int r = xrsAuthGrps.lookupField("USERGROUPID", authGrpID);
        if (-1 != r) {
            // The returned wrapper is built read-only on row r before that row is removed from the
            // cached set.
            authGroup = new AuthorityGroup(xrsAuthGrps, r, true);

            // Remove record
            xrsAuthGrps.remove(r);            
        }
        return authGroup;
    }
    
    /**
     * Returns the cached set itself, so rows the caller changes are the ones the group methods
     * later look up.
     */
    public XMLResultSet getAuthGroupsRecordset() throws HWException, Exception {
        if (0 == authGrpsRefCount) {
            refreshAuthGrps();
        }
        return xrsAuthGrps;
    }    

    /**
     * Counts refreshAuthGrps calls, not rows; zero means the set was never loaded.
     */
    public int getAuthGroupsRecordsetCount() throws Exception {
        return authGrpsRefCount;
    }


    /**
     * Looks up by ID, the lookup field that refreshUserGrps sets, instead of USERGROUPID.
     */
    public UserGroup getUserGroup(String userGrpID) throws HWException, Exception {
        if (0 == userGrpsRefCount) {
            refreshUserGrps();
        }

        UserGroup userGroup = null;
        int r = xrsUserGrps.lookupField("ID", userGrpID);
        if (-1 != r) {
            userGroup = new UserGroup(xrsUserGrps, r, readOnly);
        }
        return userGroup;
    }
    
    /**
     * Follows addAuthorityGroup but fills only ID and TYPE "G"; no column receives this user's ID.
     */
    public UserGroup addUserGroup(String userGrpID) throws HWException, Exception {
        if (readOnly) {
            throw new RuntimeException("Not checked out!");
        }

        if (0 == userGrpsRefCount) {
            refreshUserGrps();
        }

        UserGroup userGroup = getUserGroup(userGrpID);             
        if (null != userGroup) {
            throw new RuntimeException("User Group already exists: " + userGrpID);
        }

        // Add a record
        int r = xrsUserGrps.add();
        userGroup = new UserGroup(xrsUserGrps, r, false);

        // Update record
        userGroup.setAllFieldsDirty('F');
        userGroup.setFieldValue("ID", userGrpID);
        userGroup.setFieldValue("TYPE", "G");

        userGroup.update();
        return userGroup;
    }


    /**
     * Same rules as removeAuthorityGroup, null when read-only or not found, but keyed by ID.
     */
    public UserGroup removeUserGroup(String userGrpID) throws HWException, Exception {
        if (readOnly) {
            return null;
        }
        
        if (0 == userGrpsRefCount) {
            refreshUserGrps();
        }

        UserGroup userGroup = null;
        int r = xrsUserGrps.lookupField("ID", userGrpID);
        if (-1 != r) {
            userGroup = new UserGroup(xrsUserGrps, r, true);

            // Remove the record
            xrsUserGrps.remove(r);            
        }
        return userGroup;
    }
    
    /**
     * Triggers the first load if needed and returns the cached user-group set itself.
     */
    public XMLResultSet getUserGroupsRecordset() throws HWException, Exception {
        if (0 == userGrpsRefCount) {
            refreshUserGrps();
        }
        return xrsUserGrps;
    }    
    
    public int getUserGroupsRecordsetCount() throws Exception {
        return userGrpsRefCount;
    }


    /**
     * The license-group methods mirror the authority-group ones over xrsLicGrps, including TYPE
     * "U" and DISPORDER "100" on added rows.
     */
    public LicenseGroup getLicenseGroup(String licGrpID) throws HWException, Exception {
        if (0 == licGrpsRefCount) {
            refreshLicGrps();
        }

        LicenseGroup licGroup = null;
        int r = xrsLicGrps.lookupField("USERGROUPID", licGrpID);
        if (-1 != r) {
            licGroup = new LicenseGroup(xrsLicGrps, r, readOnly);
        }
        return licGroup;
    }
    
    public LicenseGroup addLicenseGroup(String licGrpID) throws HWException, Exception {
        if (readOnly) {
            throw new RuntimeException("Not checked out!");
        }
        
        if (0 == licGrpsRefCount) {
            refreshLicGrps();
        }

        LicenseGroup licGroup = getLicenseGroup(licGrpID);             
        if (null != licGroup) {
            throw new RuntimeException("License Group already exists: " + licGrpID);
        }
        
        // Add a record
        int r = xrsLicGrps.add();
        licGroup = new LicenseGroup(xrsLicGrps, r, false);

        // Update record
        licGroup.setAllFieldsDirty('F');
        licGroup.setFieldValue("USERGROUPID", licGrpID);
        licGroup.setFieldValue("PARTICIPANTID", this.userID);
        licGroup.setFieldValue("TYPE", "U");
        licGroup.setFieldValue("DISPORDER", "100");

        licGroup.update();
        return licGroup;
    }

    /**
     * Read-only users get null rather than an exception, as in the other remove methods.
     */
    public LicenseGroup removeLicenseGroup(String licGrpID) throws HWException, Exception {
        if (readOnly) {
            return null;
        }
        
        if (0 == licGrpsRefCount) {
            refreshLicGrps();
        }

        LicenseGroup licGroup = null;
        int r = xrsLicGrps.lookupField("USERGROUPID", licGrpID);
        if (-1 != r) {
            licGroup = new LicenseGroup(xrsLicGrps, r, true);

            // Remove the record
            xrsLicGrps.remove(r);            
        }
        return licGroup;
    }
    
    public XMLResultSet getLicGroupsRecordset() throws HWException, Exception {
        if (0 == licGrpsRefCount) {
            refreshLicGrps();
        }
        return xrsLicGrps;
    }    
    
    public int getLicGroupsRecordsetCount() throws Exception {
        return licGrpsRefCount;
    }
    
    /**
     * Sets MANAGERNAME's dirty flag to 'F' only after the inherited update has run.
     */
    public void update() {
        super.update();
        super.setFieldDirty("MANAGERNAME", 'F');
    }

    public void valueBound(HttpSessionBindingEvent e) {
        // This method is called at the time when this object is bound into the session.
    }

    /**
     * Unbinding from the session releases the cached state through dispose.
     */
    public void valueUnbound(HttpSessionBindingEvent e) {
        // This method is called at the time when this object is unbound from the session.
        dispose();
    }

    /**
     * Clears the user ID, the session references and the authority and license sets; refreshing
     * afterwards needs setUserID and setHWSession again.
     */
    public void dispose() {
        userID = null;
        hwSession = null;
        sessionInfo = null;
        xrsAuthGrps = null;
        xrsLicGrps = null;
    }
}
