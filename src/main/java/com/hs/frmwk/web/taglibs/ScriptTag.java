/*
 * Writes a script element for a JavaScript resource, either by inlining the resource's text or by
 * linking to it by URL. doStartTag first takes useVersionUri from ThemeResourceManager's global
 * option unless bridgetranslation was set. It then prefixes src with any configured contextPath
 * and reads the session attribute "embedjs". Inlining happens when runat is "server" or that
 * attribute is "true". Otherwise a merged resource from ThemeResourceManager is preferred, and
 * failing that a src URL is built from the request context path and a possibly versioned path.
 */
package com.hs.frmwk.web.taglibs;

import com.hs.bf.web.taglibs.MergeScriptTag;
import com.hs.bf.web.theme.ThemeResourceManager;
import com.hs.frmwk.util.StringUtils;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ScriptTag extends TagSupport implements HttpSessionBindingListener{
    
    /**
     * Printed as the type attribute of every element written directly here; the type field below
     * reaches only MergeScriptTag.
     */
    private String  language = "text/javascript";
    private String  type = "text/javascript";
    private String  src      = "";
    private String  runat    = "";
    /**
     * On the inline path, chooses between a pageContext.include of src and a copy of the raw
     * resource text.
     */
    private boolean includedAtServer = false;
    /**
     * doStartTag overwrites this on every call from the session's "embedjs" attribute.
     */
    private String  isEmbedJS = "";  // "", "true", "false" available
    
    private String  bridgetranslation = null;
    
    private boolean useVersionUri = true;
    
    private boolean ignoreGlobalUseVersionUriOption = false;
    
    private String contextPath = null;
    
    public void setLanguage(String language){
        this.language = language;
    }
    
    public void setSrc(String src){
        this.src = src;
    }
    
    public void setRunat(String runat){
        this.runat = runat;
    }
    
    public void setIncludedAtServer(boolean includedAtServer){
        this.includedAtServer = includedAtServer;
    }
    
    
    public String getBridgetranslation() {
        return bridgetranslation;
    }
    
    
    /**
     * Setting this also pins useVersionUri to its own value, because doStartTag then skips the
     * global option.
     */
    public void setBridgetranslation(String bridgetranslation) {
        this.bridgetranslation = bridgetranslation;
        ignoreGlobalUseVersionUriOption = true;
    }  
    
    public boolean isUseVersionUri() {
        return useVersionUri;
    }
    
    
    /**
     * Without a bridgetranslation attribute, doStartTag replaces this value with the global
     * option, so setting it alone does not last.
     */
    public void setUseVersionUri(boolean useVersionUri) {
        this.useVersionUri = useVersionUri;
    } 
    
    
    public String getType() {
        return type;
    }
    
    
    public void setType(String type) {
        this.type = type;
    }

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	
	/**
	 * Returns src as given when versioning is off; otherwise ThemeResourceManager maps it against
	 * the servlet context.
	 */
	private String getResourceVersionUri(String src){
		String resourceUri = src;
		if(useVersionUri){
			resourceUri = 
				ThemeResourceManager.instance
									.getResourceVersionUri(src, pageContext.getServletContext());
		}
		return resourceUri;
	}
	
	/**
	 * Maps src to a file path through the servlet context and asks ThemeResourceManager for a
	 * merged resource. A null result sends doStartTag to the plain src link.
	 */
	private String getMergedResource() throws IOException{
		ServletContext ctx = pageContext.getServletContext();
		File file = new File(ServletUtil.getRealPath(ctx, src));
		return ThemeResourceManager.instance.getMergeResource(src, file);
	}
	
    
    public int doStartTag() throws JspException{
        try{
            if(!ignoreGlobalUseVersionUriOption){
                useVersionUri = ThemeResourceManager.instance.getUseVersionUriGlobalOption();
            }            
            ServletContext ctx = pageContext.getServletContext();
            HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
            JspWriter out = pageContext.getOut();
            
            String reqContextPath = req.getContextPath();
            // A contextPath under the request's own context is made relative to it before it is
            // prefixed to src. With request context "/app", contextPath "/app/mod" and src
            // "/x.js", src becomes "/mod/x.js"; a contextPath outside it, such as "/lib", gives
            // "/lib/x.js". The src field itself is reassigned.
            if(null != contextPath){
            	StringBuffer buffer = new StringBuffer();
            	if(contextPath.startsWith(reqContextPath)){
            		buffer.append(contextPath.substring(reqContextPath.length()));
            	}
            	else{
            		buffer.append(contextPath);
            	}
            	buffer.append(src);
            	src = buffer.toString();
            }
            
            // Reset first so the session attribute decides on each call. Only the exact string
            // "true" counts, and a missing attribute means "false".
            isEmbedJS = "";
            if("".equals(isEmbedJS)){
                HttpSession session = req.getSession();
                String embedjs = (String)session.getAttribute("embedjs");
                if("true".equals(embedjs)){
                    isEmbedJS = "true";
                }
                else{
                    isEmbedJS = "false";
                }
            }
            
            // The inline branch writes the code between "<!--" and "//-->" inside the script
            // element, optionally carrying bridgetranslation.
            if("server".equals(runat) || "true".equals(isEmbedJS)){
                out.print("<script");
                out.print(" type=\"");
                out.print(this.language);
                out.print("\"");
                if(null != bridgetranslation){
                    out.print(" bridgetranslation=\"");
                    out.print(bridgetranslation);
                    out.print("\"");
                }                
                out.print(">");
                out.println("<!--");
                if(includedAtServer){
                    try{
                        // Server-side include of src; any failure is swallowed and leaves the
                        // script block empty.
                        pageContext.include(src);
                    }
                    catch(Exception ex){ }
                }
                else{
                    try{
                        // Copies the resource line by line. A missing resource or a read error is
                        // swallowed, and the block ends with whatever was written so far.
                        BufferedReader br = new BufferedReader(
                        		new InputStreamReader(ctx.getResourceAsStream(src)));
                        String line = br.readLine();
                        while(null != line){
                            // 原先的only work for IE的modal方式改成open窗口
                            if("true".equals(isEmbedJS) && src.endsWith("hwmodal.js") 
                                        && -1 != line.indexOf("window.showModalDialog(")){
                                line = StringUtils.replace(line, "window.showModalDialog(", 
                                		");", 
                                		"window.open(unescape(newURL), 'dialog', 'width=' + width + 'px, height=' + height + 'px') ", 
                                		true);
                            }
                            out.println(line);
                            line = br.readLine();
                        }
                        br.close();
                    }
                    catch(Exception ex){ }
                }
                out.println("//-->");
                out.print("</script>");
            }
            else{
            	
            	// The merge lookup runs on every non-inline call. A non-null result replaces the
            	// whole attribute list with the string from MergeScriptTag.
            	String mergeResource = getMergedResource();
            	if(null != mergeResource){
                	String tag = MergeScriptTag.getMergeScriptTagString(pageContext, mergeResource, type, bridgetranslation);
                	out.print("<script");
                	out.print(tag);
            		out.print("></script>");
                }
                else{
	                out.print("<script");
	                out.print(" type=\"");
	                out.print(this.language);
	                out.print("\"");
	                out.print(" src=\"");
	                // The URL is the request context path plus the possibly versioned src, for
	                // example "/app" + "/js/x.js" when versioning is off.
	                out.print(reqContextPath);
	                out.print(getResourceVersionUri(src));
	                out.print("\"");
	                
	                if(null != bridgetranslation){
	                    out.print(" bridgetranslation=\"");
	                    out.print(bridgetranslation);
	                    out.print("\"");
	                }
	                
	                out.print(">");
	                out.print("</script>");
                }
            }
            
            return SKIP_BODY;
        }
        catch(Exception ex){
            throw new JspTagException(ex.getMessage());
        }
    }
    
    public void valueBound(HttpSessionBindingEvent event){}
    
    public void valueUnbound(HttpSessionBindingEvent event){
        dispose();
    }
    
    /**
     * Only language, src and runat are cleared; the other fields keep their values.
     */
    public void dispose(){
        language = null;
        src = null;
        runat = null;
    }
}
