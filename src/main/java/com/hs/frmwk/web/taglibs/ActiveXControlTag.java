/*
 * Writes markup that embeds a native control into a JSP page, choosing the form from the request's
 * User-Agent header. One doStartTag call reads the attribute fields filled by the setters. It
 * prints either an OBJECT element or a script that writes an EMBED element when the page loads,
 * and it never evaluates the tag body. The class also listens for session unbinding, and at that
 * point dispose clears the string fields.
 */
package com.hs.frmwk.web.taglibs;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ActiveXControlTag extends TagSupport implements HttpSessionBindingListener{
    
    private String    name      = "";
    private String    classId   = "";
    private String    version   = "";
    private String    cabPath   = "";
    private String    dllPath   = "";
    /**
     * Width and height are kept as strings and printed verbatim, so any value passes through
     * unchanged; the defaults give a 1 by 2 box.
     */
    private String    width     = "1";
    private String    height    = "2";
    /**
     * When true, the OBJECT element gets the VIEWASTEXT flag; the EMBED branch ignores this field.
     */
    private boolean   viewAsText= true;
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setClassId(String clsid) {
        this.classId = clsid;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    public void setCabPath(String path) {
        this.cabPath = path;
    }
    
    public void setDllPath(String path) {
        this.dllPath = path;
    }
    
    public void setWidth(String width) {
        this.width = width;
    }
    
    public void setHeight(String height) {
        this.height = height;
    }
    
    public void setViewAsText(boolean viewAsText) {
        this.viewAsText = viewAsText;
    }
    
    public int doStartTag() throws JspException {
        try {
            HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
            String userAgent = req.getHeader("User-Agent");
            // The plug-in path is taken only when the header contains "Mozilla" and lacks "MSIE".
            // A missing header, or one such as "Mozilla/4.0 (compatible; MSIE 6.0)", falls to the
            // OBJECT branch.
            boolean plugInUsed = (null != userAgent) && (-1 != userAgent.indexOf("Mozilla"))
                    && (-1 == userAgent.indexOf("MSIE"));
            JspWriter out = pageContext.getOut();
            String contextPath = req.getContextPath();
            if (!plugInUsed) {
                out.print("<OBJECT ID=\"");
                out.print(name);
                out.print("\" CLASSID=\"");
                out.print(classId);
                out.print("\" CODEBASE=\"");
                // CODEBASE is the context path followed directly by cabPath with no separator, so
                // cabPath needs its own leading slash. With context "/app", cabPath "/ctl/x.cab"
                // and version "1,0,0,1", the value is "/app/ctl/x.cab#VERSION=1,0,0,1".
                out.print(contextPath);
                out.print(cabPath);
                out.print("#VERSION=");
                out.print(version);
                out.print("\" WIDTH=\"");
                out.print(width);
                out.print("\" HEIGHT=\"");
                out.print(height);
                out.print(viewAsText ? "\" VIEWASTEXT>" : "\">");
                out.print("</OBJECT>");
            }
            else {
                out.println("<script language=\"javascript\">");
                out.println("<!--");
                out.println("var codebase = location.href;");
                out.print("var offset = codebase.indexOf('");
                out.print(req.getServletPath());
                out.println("');");
                out.println("codebase = codebase.substring(0, offset);");
                out.print("codebase += '");
                out.print(dllPath);
                out.print("#");
                out.print(version);
                out.println("';");
                out.print("document.writeln('<EMBED NAME=\"");
                out.print(name);
                out.println("\" TYPE=\"application/x-ctrlwrapper\"');");
                out.print("document.writeln('    classid=\"");
                out.print(classId);
                out.println("\"');");
                out.println("document.writeln('    codebase=\"' + codebase + '\"');");
                out.println("document.writeln('    ExplicitCreate=\"true\"');");
                out.print("document.writeln('    width=\"");
                out.print(width);
                out.print("\" height=\"");
                out.print(height);
                out.println("\"></EMBED>');");
                out.println("//-->");
                out.println("</script>");
            }
            return SKIP_BODY;
        }
        catch (Exception ex) {
            throw new JspTagException(ex.getMessage());
        }
    }
    
    public void valueBound(HttpSessionBindingEvent event) {}
    
    /**
     * Runs when this object is removed from an HTTP session; the fields are cleared only then.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        dispose();
    }
    
    /**
     * Nulls the string attributes; viewAsText keeps its value.
     */
    public void dispose() {
        name      = null;
        classId   = null;
        version   = null;
        cabPath   = null;
        dllPath   = null;
        width     = null;
        height    = null;
    }
}
