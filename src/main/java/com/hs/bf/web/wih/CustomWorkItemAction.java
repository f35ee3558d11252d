/*
 * Base for work-item hooks: initialize stores the request and session info, and putProperty and
 * getProperty share a map created on first use. onComplete, onSave and onReject each return a
 * success result with no message unless a subclass overrides them.
 */
package com.hs.bf.web.wih;

import com.hs.bf.web.beans.HWSessionInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public abstract class CustomWorkItemAction implements Serializable {
    protected HttpServletRequest servletRequest = null;

    /**
     * Null until the first putProperty; before that getProperty returns null, just as it does for
     * a missing name.
     */
    protected Map properties = null;

    protected HWSessionInfo sessionInfo = null;

    /**
     * servletRequest and sessionInfo stay null until this runs, so it must come before a subclass
     * uses them.
     */
    public void initialize(HttpServletRequest request, HWSessionInfo sessionInfo) {
        this.servletRequest = request;
        this.sessionInfo = sessionInfo;
    }

    public Object getProperty(String name) {
        if (null == properties) {
            return null;
        }
        return properties.get(name);
    }

    public void putProperty(String name, Object value) {
        if (null == properties) {
            properties = new HashMap();
        }

        properties.put(name, value);
    }

    public ActionResult onComplete(String serverID, int processID, int activitySequence, int workItemSequence) {
        return new ActionResult(ActionResult.SUCCESS, null);
    }

    public ActionResult onSave(String serverID, int processID, int activitySequence, int workItemSequence) {
        return new ActionResult(ActionResult.SUCCESS, null);
    }

    public ActionResult onReject(String serverID, int processID, int activitySequence, int workItemSequence) {
        return new ActionResult(ActionResult.SUCCESS, null);
    }
}
