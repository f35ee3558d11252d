/*
 * Records the page's help id and bookmark as session attributes under the two keys below, so later
 * requests in the same session can read them; the tag writes no output and skips its body.
 */
package com.hs.bf.web.taglibs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class HelpContextTag extends TagSupport
{
    public static final String CONTEXT_HELP_ID_KEY = "ContextHelpID";
    public static final String CONTEXT_HELP_BOOKMARK_KEY = "ContextHelpBookmark";

    /**
     * Defaults to empty, so without the attribute an empty string is still written to the session.
     */
    private String helpId = "";
    private String helpBookmark = "";

    public void setHelpId(String helpId) {
        this.helpId = helpId;
    }

    public void setHelpBookmark(String helpBookmark) {
        this.helpBookmark = helpBookmark;
    }

    public int doStartTag() throws JspException {
        try {
            HttpServletRequest req =
                (HttpServletRequest)pageContext.getRequest();
            // getSession() creates a session when none exists yet.
            HttpSession session = req.getSession();
            if (null != helpId) {
                session.setAttribute(CONTEXT_HELP_ID_KEY, helpId);
            }
            if (null != helpId) {
                session.setAttribute(CONTEXT_HELP_BOOKMARK_KEY, helpBookmark);
            }
            return (SKIP_BODY);
        } catch (Exception ex) {
            throw new JspTagException(ex.getMessage());
        }
    }

}
