/*
 * Adds or removes a license assignment through OrgManager after turning a license group code into
 * a number. Both methods map the codes licsgrp001 to licsgrp007 onto 1 to 7 and pass the first
 * character of licType together with that number. The result string is "0" on each path, because
 * errors are only stored locally or printed.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.admin.organization.OrgManager;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;

import javax.servlet.http.HttpSession;

public class LicenseInfo {

    private HttpSession session = null;
    private HWSessionInfo hwSessionInfo = null;
    private HWSessionFactory hwSessionFactory = null;
    private OrgManager orgMgm = null;

    public LicenseInfo() {
    }

    public LicenseInfo(HttpSession session, HWSessionInfo hwSessionInfo,
            HWSessionFactory hwSessionFactory, OrgManager orgMgm) {

        this.session = session;
        this.hwSessionFactory = hwSessionFactory;
        this.hwSessionInfo = hwSessionInfo;
        this.orgMgm = orgMgm;
    }

    /**
     * An unknown or null licNum leaves licenseNum at 0, which is still passed on; licType "X1"
     * with licNum "licsgrp003" calls addLicenseUser('X', 3).
     */
    public String addLicense(String licType, String licNum) {

        String msgError = "";
        int errorNumber = 0;
        int licenseNum = 0;
        if ("licsgrp004".equals(licNum)) {
            licenseNum = 4;
        } else if ("licsgrp005".equals(licNum)) {
            licenseNum = 5;
        } else if ("licsgrp003".equals(licNum)) {
            licenseNum = 3;
        } else if ("licsgrp002".equals(licNum)) {
            licenseNum = 2;
        } else if ("licsgrp001".equals(licNum)) {
            licenseNum = 1;
        } else if ("licsgrp006".equals(licNum)) {
            licenseNum = 6;
        } else if ("licsgrp007".equals(licNum)) {
            licenseNum = 7;
        }

        try {
            // charAt(0) throws on an empty or null licType. That exception and any OrgManager
            // failure are caught and printed, but they do not change the result.
            orgMgm.addLicenseUser(licType.charAt(0), licenseNum);

        } catch (Exception e) {
            msgError = e.toString();
            e.printStackTrace();
        }

        StringBuffer retMsg = new StringBuffer(50);
        retMsg.append(errorNumber);
        return retMsg.toString();
    }

    /**
     * This uses the same code-to-number mapping as addLicense, but a caught exception is not
     * printed.
     */
    public String deleteLicense(String licType, String licNum) {
        String msgError = "";
        int errorNumber = 0;
        HWSession hwSession = null;

        int licenseNum = 0;
        if ("licsgrp004".equals(licNum)) {
            licenseNum = 4;
        } else if ("licsgrp005".equals(licNum)) {
            licenseNum = 5;
        } else if ("licsgrp003".equals(licNum)) {
            licenseNum = 3;
        } else if ("licsgrp002".equals(licNum)) {
            licenseNum = 2;
        } else if ("licsgrp001".equals(licNum)) {
            licenseNum = 1;
        } else if ("licsgrp006".equals(licNum)) {
            licenseNum = 6;
        } else if ("licsgrp007".equals(licNum)) {
            licenseNum = 7;
        }

        try {
            // A failure here, including one caused by an empty licType, still returns "0".
            orgMgm.deleteLicenseUser(licType.charAt(0), licenseNum);

        } catch (Exception e) {
            msgError = e.toString();

        }

        StringBuffer retMsg = new StringBuffer(50);
        retMsg.append(errorNumber);
        return retMsg.toString();
    }
}
