/*
 * Reorders departments and moves users within or between departments through OrgManager and the
 * Department and User objects it returns. movedept repositions one department relative to another.
 * moveuser splits a semicolon list of user IDs and, for each user, either reorders it inside its
 * own department around a base user or transfers it to another department and then positions it
 * around the base user. Both methods return the HWException number as a string, or "0" when no
 * HWException occurs.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.admin.organization.Department;
import com.hs.bf.web.admin.organization.OrgManager;
import com.hs.bf.web.admin.organization.User;
import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.frmwk.web.util.StringUtility;

import javax.servlet.http.HttpSession;

public class MoveUserDept {

    private HttpSession session = null;
    private HWSessionInfo hwSessionInfo = null;
    private HWSessionFactory hwSessionFactory = null;
    private XMLResultSetImpl hwUserXML = null;
    private HWFilter hwUserFilterXML = null;
    private StringUtility strUtil = null;
    private OrgManager orgMgm = null;

    public MoveUserDept() {
    }

    public MoveUserDept(HttpSession session, HWSessionInfo hwSessionInfo,
            HWSessionFactory hwSessionFactory, OrgManager orgMgm) {
        this.session = session;
        this.hwSessionInfo = hwSessionInfo;
        this.hwSessionFactory = hwSessionFactory;
        this.hwUserXML = new XMLResultSetImpl();
        this.hwUserFilterXML = new HWFilter();
        this.strUtil = new StringUtility();
        this.orgMgm = orgMgm;
    }

    /**************************************************************************
     * MoveDept Execute
     **************************************************************************/
    public String movedept(String bdeptid, String origdeptid, String selpoint) {
        String msgError = "";
        int errorNumber = 0;
        try {
            // Both departments are looked up by ID first; origdeptid goes as the first argument to
            // moveDepartment and bdeptid as the second.
            Department origDept = this.orgMgm.getDepartment(origdeptid);
            Department movingDept = this.orgMgm.getDepartment(bdeptid);
            // selpoint chooses the third argument: "down" gives 2, "up" gives 3, and any other
            // value, including null, gives 1.
            if ("down".equals(selpoint)) {
                this.orgMgm.moveDepartment(origDept, movingDept, 2);
            } else if ("up".equals(selpoint)) {
                this.orgMgm.moveDepartment(origDept, movingDept, 3);
            } else {
                this.orgMgm.moveDepartment(origDept, movingDept, 1);
            }
        } catch (HWException hwe) {
            msgError = hwe.toString();
            errorNumber = hwe.getNumber();
        } catch (Exception e) {
            msgError = e.toString();
        }

        StringBuffer retMsg = new StringBuffer(50);
        retMsg.append(errorNumber);
        return retMsg.toString();
    }

    /**************************************************************************
     * MoveUser Execute
     **************************************************************************/
    public String moveuser(String htxtMoveBaseUserID, String htxtUserID,
            String htxtMoveBaseDeptID, String hmovePosition, String origDeptID) {

        String serverid = "";
        String hCount = null;
        int ihCount = 0;
        String displayOrder = null;
        int ifirstOrder = 0;
        String language = (String) session.getAttribute("Language");
        String msgError = "";
        int errorNumber = 0;
        Department dept = null;
        Department movetodept = null;
        User baseUser = null;
        try {
            User moveUser = null;
            String[] arrUserID = null;
            arrUserID = StringUtility.split(htxtUserID, ";");
            ihCount = arrUserID.length;
            dept = orgMgm.getDepartment(origDeptID);
            movetodept = orgMgm.getDepartment(htxtMoveBaseDeptID);
            for (int i = 0; i < ihCount; i++) {
                // On every pass the user is fetched from the origin department and the base user
                // from the target department.
                moveUser = dept.getUser(arrUserID[i]);
                baseUser = movetodept.getUser(htxtMoveBaseUserID);

                // When both departments are the same, the user is only reordered, with 2 for "up"
                // and 1 for "down", and any other hmovePosition leaves that user as it was.
                if (origDeptID.equals(htxtMoveBaseDeptID)) {
                    if ("up".equals(hmovePosition)) {
                        dept.moveUser(moveUser, baseUser, 2);
                    } else if ("down".equals(hmovePosition)) {
                        dept.moveUser(moveUser, baseUser, 1);
                    }
                } else {
                    // Without a base user in the target department, the user is transferred with
                    // no repositioning.
                    if (null == baseUser) {
                        movetodept.moveUser(dept, moveUser);
                    }
                    else{ //사용자ID(baseuserid)는 있다.
                        movetodept.moveUser(dept, moveUser);
                        // The user is fetched again from the target department after the transfer,
                        // and that fetched object is the one repositioned.
                        User movedUser = movetodept.getUser(moveUser.getUserID());
                        if ("up".equals(hmovePosition)) {
                            movetodept.moveUser(movedUser, baseUser, 2);
                        } else if ("down".equals(hmovePosition)) {
                            movetodept.moveUser(movedUser, baseUser, 1);
                        }
                    }
                }
            }
        } catch (HWException hwe) {
            msgError = hwe.toString();
            errorNumber = hwe.getNumber();
        } catch (Exception e) {
            msgError = e.toString();
            e.printStackTrace();
        }
        StringBuffer retMsg = new StringBuffer(50);
        retMsg.append(errorNumber);
        return retMsg.toString();
    }
}
