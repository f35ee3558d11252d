/*
 * Removes groups from a cached group list after asking the server about each one. delete splits a
 * semicolon list of group IDs, builds an HWFilter per ID on HWUserGroup or HWRoleGroup with
 * SERVERID and MEMBERID equality conditions, and passes it to HWSession.isRemovable. Rows are
 * removed from xrsGroupList only in a second pass, which runs after every check has returned
 * normally. The result is the HWException number as a string, or "0" otherwise.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.web.util.StringUtility;

import java.io.InputStream;

import javax.servlet.http.HttpSession;

public class GrouplistDelete {

    private HWSessionInfo hwSessionInfo = null;
    private HWSessionFactory hwSessionFactory = null;
    private HttpSession session = null;
    private XMLResultSetImpl xrsGroupList = null;

    public GrouplistDelete() {
    }

    /**************************************************************************
     * GrouplistDelete
     **************************************************************************/
    public GrouplistDelete(HWSessionInfo hwSessionInfo, HWSessionFactory hwSessionFactory, HttpSession session,
            XMLResultSetImpl xrsGroupList) {
        this.session = session;
        this.hwSessionInfo = hwSessionInfo;
        this.hwSessionFactory = hwSessionFactory;
        this.xrsGroupList = xrsGroupList;
    }

    /**
     * mode "usergroup" selects HWUserGroup, and any other value, including null, selects
     * HWRoleGroup.
     */
    public String delete(String mode, String groupIDs) {
        String compareID = null;
        HWSession hwSession = null;
        InputStream is = null;
        String[] groupID = null;
        String msgError = "";
        int errorNumber = 0;
        byte[] groupXML = null;
        byte[] participantXML = null;
        try {
            // buildFilter
            int groupCount = 0;
            groupID = StringUtility.split(groupIDs, ";");
            int lengroupID = groupID.length;
            for (int i = 0; i < lengroupID; i++) {

                HWFilter filter = new HWFilter();
                if ("usergroup".equals(mode)) {
                    filter.setName("HWUserGroup");
                } else {
                    filter.setName("HWRoleGroup");
                }
                filter.addFilter("SERVERID", "E",
                        hwSessionInfo.get("SERVERID"));
                filter.addFilter("MEMBERID", "E", groupID[i]);

                // A new session is obtained from the factory for each ID.
                hwSession = hwSessionFactory.newInstance();
                // The return value is not read; only a thrown exception stops the deletion, and it
                // stops it before any row is removed.
                hwSession.isRemovable(hwSessionInfo.toString(), filter.toByteArray());
                filter = null;

            }

            for (int i = 0; i < lengroupID; i++) {
                // lookupField gives -1 when no row has the ID, so unknown IDs are skipped. Rows
                // are removed one ID at a time, so each lookup sees the indexes left by earlier
                // removals.
                int idx = xrsGroupList.lookupField("ID", groupID[i]);
                if (-1 != idx) {
                    groupCount = idx;
                    xrsGroupList.remove(groupCount);
                }
            }
        } catch (HWException hwe) {
            msgError = hwe.toString();
            errorNumber = hwe.getNumber();
        } catch (Exception e) {
            // A non-HWException failure leaves errorNumber 0, so the caller receives "0".
            msgError = e.toString();
        }
        StringBuffer retMsg = new StringBuffer(50);
        retMsg.append(errorNumber);
        return retMsg.toString();
    }
}
