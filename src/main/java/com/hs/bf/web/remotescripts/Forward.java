/*
 * Forwards one or more workitems on the server through an HWSession and reports the outcome as a
 * numeric string. The constructor stores the HTTP session, session info and session factory.
 * forwardWorkitem reads the server ID from the session info, walks three semicolon-separated ID
 * lists in step, and calls forwardWorkitem on the HWSession once for each triple. The result is
 * "0" when every call returns normally, the HWException number when one is thrown, or "-1" for any
 * other exception.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.bf.web.xslt.resource.ResourceBag;

import java.io.InputStream;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

public class Forward {

    private HttpSession session = null;
    private HWSessionInfo hwSessionInfo = null;
    private HWSessionFactory hwSessionFactory = null;

    public Forward() {
    }

    /**************************************************************************
     * Forward
     **************************************************************************/
    public Forward(HttpSession session, HWSessionInfo hwSessionInfo, HWSessionFactory hwSessionFactory, ResourceBag res) {
        this.session = session;
        this.hwSessionInfo = hwSessionInfo;
        this.hwSessionFactory = hwSessionFactory;
    }

    /**
     * The three inputs are parallel lists, where the nth token of each together names one
     * workitem; for example "10;11", "2;3", "1;1" forwards (10,2,1) and then (11,3,1).
     */
    public String forwardWorkitem(String UserID, String UserName, String DeptName,
            String hProcessID, String hActivitySequence,
            String hWorkitemSequence) {
        HWSession hwSession = null;
        InputStream resultStream = null;
        String pid = "";
        String language = null;
        int errorNumber = 0;

        language = (String) session.getAttribute("Language");
        errorNumber = 0;
        InputStream is = null;
        String ServerID = null;
        int ProcessID = 0;
        int WorkitemSequence = 0;
        try {
            // One session from the factory is reused for every forward in the loop.
            hwSession = hwSessionFactory.newInstance();
            ServerID = hwSessionInfo.get("ServerID");
            int ActivitySequence = 0;
            StringTokenizer st1 = new StringTokenizer(hProcessID, ";", false);
            StringTokenizer st2 = new StringTokenizer(hActivitySequence, ";",
                    false);
            StringTokenizer st3 = new StringTokenizer(hWorkitemSequence, ";",
                    false);
            // The loop stops at the shortest list, so extra tokens in a longer list are ignored,
            // and empty lists forward nothing and return "0"; StringTokenizer skips empty tokens
            // between consecutive semicolons.
            while (st1.hasMoreTokens() && st2.hasMoreTokens() && st3.hasMoreTokens()) {
                int i = 0;
                String token = st1.nextToken();
                String token1 = st2.nextToken();
                String token2 = st3.nextToken();
                // A non-numeric token throws NumberFormatException, which is reported as -1, while
                // workitems forwarded before it stay forwarded.
                ProcessID = Integer.parseInt(token);
                ActivitySequence = Integer.parseInt(token1);
                WorkitemSequence = Integer.parseInt(token2);
                // ServerID is passed twice, together with the session info string and UserID.
                hwSession.forwardWorkitem(hwSessionInfo.toString(),
                        ServerID, ProcessID, ActivitySequence,
                        WorkitemSequence, ServerID, UserID);
            }
        } catch (HWException hwe) {
            // Any exception ends the loop, so later triples are not attempted.
            errorNumber = hwe.getNumber();
        } catch (Exception e) {
            errorNumber = -1;
        }
        StringBuffer retMsg = new StringBuffer(50);
        retMsg.append(errorNumber);
        return retMsg.toString();
    }
}
