/*
 * Session attribute that holds an HWSession factory and session info. When the container removes
 * it from an HttpSession, it uploads the user profile and logs out through a fresh HWSession.
 * setHWSessionInfo keeps a string form of the info, and valueUnbound passes that string to both
 * calls, so the info must be set before unbinding. autoUploadUserProfile and autoLogout, both true
 * by default, select the two steps. debugMode sends trace lines to standard output. Exceptions
 * from either step are swallowed and printed only in debug mode.
 */
package com.hs.bf.web.session;

import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/*****************************************************************
 session information holding bean
 *****************************************************************/
public class BFWebSession implements HttpSessionBindingListener {

    /**
     * Filled from the binding event in valueBound; this class does not read it afterwards.
     */
    protected HttpSession session = null;
    protected HWSessionFactory factory = null;
    protected HWSessionInfo sessionInfo = null;
    protected String sessionInfoXML = null;
    protected boolean autoLogout = true;
    protected boolean autoUploadUserProfile = true;
    private boolean debugMode = false;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean getDebugMode() {
        return this.debugMode;
    }

    public void setAutoUploadUserProfile(boolean autoUploadUserProfile) {
        this.autoUploadUserProfile = autoUploadUserProfile;
    }

    public boolean getAutoUploadUserProfile() {
        return this.autoUploadUserProfile;
    }

    public void setHWSessionFactory(HWSessionFactory factory) {
        this.factory = factory;
    }

    public HWSessionFactory getHWSessionFactory() {
        return this.factory;
    }

    /**
     * toString is called at once, so passing null throws NullPointerException.
     */
    public void setHWSessionInfo(HWSessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;

        // Keep a string copy for use at unbind time

        sessionInfoXML = this.sessionInfo.toString();
    }

    public HWSessionInfo getHWSessionInfo() {
        return this.sessionInfo;
    }

    /**
     * Read only at unbind time, so a change takes effect for the next unbinding.
     */
    public void setAutoLogout(boolean autoLogout) {
        this.autoLogout = autoLogout;

        if (debugMode) {
            System.out.println("[BFWebSession] setAutoLogout(" + autoLogout
                    + ");");
        }
    }

    public boolean getAutoLogout() {
        return this.autoLogout;
    }

    /**
     * Called by the container when this object is stored with setAttribute on a session.
     */
    public void valueBound(HttpSessionBindingEvent event) {
        session = event.getSession();

        if (debugMode) {
            System.out.println("[BFWebSession] valueBound();");
        }
    }

    /**
     * Called by the container on removeAttribute, on replacement of the attribute, or when the
     * session is invalidated or times out.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        if (debugMode) {
            System.out.println("[BFWebSession] valueUnbound();");
        }

        HWSession hwSession = null;

        try {
            // A null factory makes this throw. The catch below absorbs it, and hwSession stays
            // null.
            hwSession = factory.newInstance();

            if (autoUploadUserProfile) {
                // Sends the string captured in setHWSessionInfo. It is null if that setter never
                // ran.
                hwSession.uploadUserINIFile(sessionInfoXML);

                if (debugMode) {
                    System.out
                            .println("[BFWebSession] uploaded user profile");
                }
            }
        } catch (Exception e) {
            if (debugMode) {
                System.out.println("[BFWebSession] Exception: " + e.toString());
            }
        }

        // Logout needs a factory and stored session info. It reuses the instance created above
        // rather than asking the factory again.
        if (autoLogout && (null != factory) && (null != sessionInfoXML)) {
            try {
                if (debugMode) {
                    System.out
                            .println("[BFWebSession] valueUnbound(); SessionInfo: "
                                    + sessionInfoXML);
                }

                (hwSession).logOut(sessionInfoXML);

                if (debugMode) {
                    System.out
                            .println("[BFWebSession] valueUnbound(); logOut called");
                }
            } catch (Exception e) {
                if (debugMode) {
                    System.out.println("[BFWebSession] Exception: "
                            + e.toString());
                }
            }
        }
    }
}
