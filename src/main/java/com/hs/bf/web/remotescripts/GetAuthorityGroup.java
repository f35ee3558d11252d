/*
 * Builds a delimited list of the authority groups whose license ID occurs in a caller-supplied
 * string. The constructor keeps several session objects, but getauthority reads only xrsAllAuth, a
 * result set with LICENSEID, ID and NAME columns, and makes no server call.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

import javax.servlet.http.HttpSession;

public class GetAuthorityGroup {

    private HttpSession session = null;
    private HWFilter hwFilter = null;
    private HWSessionInfo hwSessionInfo = null;
    private HWSessionFactory hwSessionFactory = null;
    private XMLResultSetImpl hwAuthXML = null;
    private XMLResultSetImpl xrsAllAuth = null;

    public GetAuthorityGroup() {
    }

    /**************************************************************************
     * GetAuthorityGroup
     **************************************************************************/
    public GetAuthorityGroup(HttpSession session, HWFilter hwFilter,
            HWSessionInfo hwSessionInfo,
            HWSessionFactory hwSessionFactory,
            XMLResultSetImpl hwAuthXML, XMLResultSetImpl xrsAllAuth) {
        this.session = session;
        this.hwFilter = hwFilter;
        this.hwSessionInfo = hwSessionInfo;
        this.hwSessionFactory = hwSessionFactory;
        this.hwAuthXML = hwAuthXML;
        this.xrsAllAuth = xrsAllAuth;
    }

    /**
     * Each matching row adds "ID$NAME~|_", so rows with IDs 7 and 9 give "7$A~|_9$B~|_", and no
     * match gives an empty string.
     */
    public String getauthority(String licgrpNums) {
        String msgError = "";
        int errorNumber = 0;
        int rcnt = 0;
        String grouplist = "";
        try {
            rcnt = xrsAllAuth.getRowCount();
            for (int i = 0; i < rcnt; i++) {
                String licID = xrsAllAuth.getFieldValueAt(i, "LICENSEID");
                // This is a substring test, not a token comparison: "licsgrp001;licsgrp002"
                // matches licID "licsgrp001", and it also matches any licID that is part of that
                // text.
                if (licgrpNums.indexOf(licID) != -1) {
                    String authID = xrsAllAuth.getFieldValueAt(i, "ID");
                    String name = xrsAllAuth.getFieldValueAt(i, "NAME");
                    grouplist += authID + "$" + name + "~|_";
                }
            }
        } catch (Exception e) {
            // An exception in the middle of the loop keeps the groups collected so far, and that
            // partial list is what is returned.
            msgError = e.toString();
        }

        if (errorNumber != 0) {
            StringBuffer retMsg = new StringBuffer(50);
            retMsg.append("error");
            retMsg.append("~|_");
            retMsg.append(errorNumber);
            retMsg.append("~|_");
            return retMsg.toString();
        } else {
            return grouplist;
        }
    }
}
