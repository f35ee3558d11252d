/*
 * Writes a hidden, absolutely positioned context menu into the page. doStartTag first emits script
 * includes for three helper files under the request's context path. It then writes a div and table
 * keyed by the tag's id, whose mouseup calls contextMenuOff with that id, and lets each entry of
 * menus print its own rows. The tag body is included after the menu markup, and unbinding the tag
 * from a session clears menus.
 */
package com.hs.bf.web.taglibs;

import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ContextMenuTag extends TagSupport implements HttpSessionBindingListener

{
    /**
     * Each element must be a ContextMenu, because any other type fails the cast in doStartTag. A
     * null list renders an empty table.
     */
    private List menus = null;

    public List getMenus() {
        return menus;
    }

    public void setMenus(List menus) {
        this.menus = menus;
    }

    public int doStartTag() throws JspException {
        try {
            ServletRequest req = pageContext.getRequest();
            JspWriter out = pageContext.getOut();

            String contextPath = ((HttpServletRequest) req).getContextPath();

            out.print("<script language=\"javascript\" src=\"");
            out.print(contextPath);
            out.print("/includes/jsutil.js\"></script>");

            out.print("<script language=\"javascript\" src=\"");
            out.print(contextPath);
            out.print("/includes/positionutil.js\"></script>");

            out.print("<script language=\"javascript\" src=\"");
            out.print(contextPath);
            out.print("/includes/contextmenu.js\"></script>");

            out.println("<div id=\"" + id + "\" class=\"contextMenu\" style=\"position:absolute;display:none;\">");
            out.println("    <table class=\"contextMenu\" cellpadding=\"0\" cellspacing=\"0\" onmouseup=\"contextMenuOff('" + id + "');\">");
            if (null != menus) {
                for (int i = 0; i < menus.size(); i++) {
                    ((ContextMenu) menus.get(i)).print(pageContext, out);
                }
            }
            out.println("</table></div>");

            return (EVAL_BODY_INCLUDE);
        } catch (Exception ex) {
            // Only the message is kept; the cause and stack trace of any failure, such as an
            // IOException from the writer or a ClassCastException from a menu entry, are dropped.
            throw new JspTagException(ex.getMessage());
        }
    }

    public void valueBound(HttpSessionBindingEvent e) {}

    public void valueUnbound(HttpSessionBindingEvent e) { dispose(); }

    public void dispose()
    {
      menus = null;
    }
}
