/*
 * Looks up a localized message in a ResourceBag by language, type and name, and substitutes a
 * marker when the bag returns an empty string.
 */
package com.hs.bf.web.remotescripts;

import com.hs.bf.web.xslt.resource.ResourceBag;

import javax.servlet.http.HttpSession;

public class GetResourceMsg {

    private HttpSession session = null;
    private ResourceBag res = null;

    public GetResourceMsg() {
    }

    /**************************************************************************
     * GetResourceMsg
     **************************************************************************/
    public GetResourceMsg(HttpSession session, ResourceBag res) {
        this.session = session;
        this.res = res;
    }

    /**
     * An empty lookup becomes "NoMsg$" plus the name, so name "E100" gives "NoMsg$E100", and the
     * caller can tell a missing entry from a real message.
     */
    public String getresourcemsg(String language, String type, String name) {
        String sMsg = res.getString(language, type, name);
        if ("".equals(sMsg)) {
            sMsg = "NoMsg$" + name;
        }
        return sMsg;
    }
}
