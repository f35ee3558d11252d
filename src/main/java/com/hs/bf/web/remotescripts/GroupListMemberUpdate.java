/*
 * Edits the group membership result set passed to the constructor, hwGroupMemberData, by setting a
 * DIRTY flag on rows rather than saving anything to the server, so the caller's object sees the
 * changes. update("add") either turns a row flagged D into O or appends a new row flagged A.
 * update("delete") turns a matching A row into I, or appends a D row when the member is not
 * present. The return value is the string "0" on every path, including when an exception is
 * caught.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.storage.HWStorageFile;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.web.util.StringUtility;

import java.io.InputStream;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

public class GroupListMemberUpdate {

    private HWSessionInfo hwSessionInfo = null;
    private HWSessionFactory hwSessionFactory = null;
    private XMLResultSetImpl hwGroupResultSet = null;
    private HWStorageFile hwStorageFile = null;
    private HttpSession session = null;
    private XMLResultSetImpl hwGroupMemberData = null;

    public GroupListMemberUpdate() {
    }

    /**************************************************************************
     * GroupListMemberUpdate
     **************************************************************************/
    public GroupListMemberUpdate(HWSessionInfo hwSessionInfo, HWSessionFactory hwSessionFactory,
            XMLResultSetImpl hwGroupResultSet,
            HWStorageFile hwStorageFile, HttpSession session,
            XMLResultSetImpl hwGroupMemberData) {
        this.session = session;
        this.hwSessionInfo = hwSessionInfo;
        this.hwSessionFactory = hwSessionFactory;
        this.hwGroupResultSet = hwGroupResultSet;
        this.hwStorageFile = hwStorageFile;
        this.hwGroupResultSet = hwGroupResultSet;
        this.hwGroupMemberData = hwGroupMemberData;
    }

    /**
     * In add mode each entry of the semicolon list members is "participantID$type", while in
     * delete mode each entry is a bare participant ID.
     */
    public String update(String members, String mode, String update, String groupID) {
        String[] memberIDs = null;
        HWSession hwSession = null;
        InputStream is = null;
        String participantID = null;
        String msgError = "";
        int errorNumber = 0;
        int maxCount = 0;
        byte[] participantXML = null;

        try {
            hwSession = hwSessionFactory.newInstance();
            // update is compared with equals, so a null update throws and is caught below, and any
            // value other than add or delete changes nothing.
            if (update.equals("add")) {
                memberIDs = StringUtility.split(members, ";");
                int cnt = hwGroupMemberData.getRowCount();
                for (int i = 0; i < memberIDs.length; i++) {
                    // An entry without "$" makes the second nextToken throw
                    // NoSuchElementException, which stops the remaining entries, while earlier
                    // entries stay applied.
                    StringTokenizer indexTypeToken = new StringTokenizer(memberIDs[i], "$", false);
                    String curPartID = indexTypeToken.nextToken();
                    String curType = indexTypeToken.nextToken();
                    boolean isDeleted = false;
                    // Rows are matched on participant ID alone, across every group in the set. cnt
                    // is read before the outer loop, so rows appended for earlier entries are not
                    // searched, and "u1$U;u1$U" appends two A rows.
                    for (int m = 0; m < cnt; m++) {
                        String gparticipantID = hwGroupMemberData.getFieldValueAt(m, "PARTICIPANTID");
                        if (gparticipantID.equals(curPartID)) {
                            String curDirtyFlag = hwGroupMemberData.getFieldValueAt(m, "DIRTY");
                            // Only a row flagged D counts as revived: it becomes O and no row is
                            // appended. A match with any other flag still leads to a new A row.
                            if ("D".equals(curDirtyFlag)) {
                                hwGroupMemberData.setFieldValueAt(m, "DIRTY", "O");
                                isDeleted = true;
                            }
                        }
                    }
                    if (!isDeleted) {
                        // add() returns the new row's index, and every following setFieldValueAt
                        // targets it; new members get INHERITABLE "F" and DISPORDER "0".
                        int index = hwGroupMemberData.add();
                        hwGroupMemberData.setFieldValueAt(index, "USERGROUPID", groupID);
                        hwGroupMemberData.setFieldValueAt(index, "PARTICIPANTID", curPartID);
                        hwGroupMemberData.setFieldValueAt(index, "TYPE", curType);
                        hwGroupMemberData.setFieldValueAt(index, "INHERITABLE", "F");
                        hwGroupMemberData.setFieldValueAt(index, "DISPORDER", "0");
                        hwGroupMemberData.setFieldValueAt(index, "DIRTY", "A");
                    }
                }

            } else if (update.equals("delete")) {
                memberIDs = StringUtility.split(members, ";");
                String compareID = null;
                int cnt = hwGroupMemberData.getRowCount();
                for (int j = 0; j < memberIDs.length; j++) {
                    boolean inData = false;
                    // Here a match needs both the participant ID and the group ID, and every
                    // matching row is handled, not only the first.
                    for (int i = 0; i < cnt; i++) {
                        String userPartID = hwGroupMemberData.getFieldValueAt(i, "PARTICIPANTID");
                        String sroupID = hwGroupMemberData.getFieldValueAt(i, "USERGROUPID");
                        if (memberIDs[j].equals(userPartID) && groupID.equals(sroupID)) {
                            String dirtyFlag = hwGroupMemberData.getFieldValueAt(i, "DIRTY");
                            // An A row becomes I. Rows with other flags are left unchanged but
                            // still count as found, so no placeholder is added for them.
                            if ("A".equals(dirtyFlag)) {
                                hwGroupMemberData.setFieldValueAt(i, "DIRTY", "I");
                            }
                            inData = true;
                        }
                    }
                    // A member with no matching row gets a placeholder row flagged D, with empty
                    // TYPE, INHERITABLE and DISPORDER.
                    if (!inData) {
                        int index = hwGroupMemberData.add();
                        hwGroupMemberData.setFieldValueAt(index, "USERGROUPID", groupID);
                        hwGroupMemberData.setFieldValueAt(index, "PARTICIPANTID", memberIDs[j]);
                        hwGroupMemberData.setFieldValueAt(index, "TYPE", "");
                        hwGroupMemberData.setFieldValueAt(index, "INHERITABLE", "");
                        hwGroupMemberData.setFieldValueAt(index, "DISPORDER", "");
                        hwGroupMemberData.setFieldValueAt(index, "DIRTY", "D");
                    }
                }

            }
        } catch (Exception e) {
            msgError = e.toString();
        }
        StringBuffer retMsg = new StringBuffer(50);
        retMsg.append(errorNumber);
        return retMsg.toString();
    }
}
