/*
 * Writes a link element for a stylesheet, which can point at a language-specific variant of a .css
 * file. When uselanguage is on, doStartTag reads a language code from the session attribute named
 * by languageSessionKey. It then builds the href verbatim when ext is set. Otherwise the href is
 * the context path plus href, with "_" and the first two letters of the language inserted before
 * ".css". Session unbinding nulls the string fields.
 */
package com.hs.frmwk.web.taglibs;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class StylesheetTag extends TagSupport implements HttpSessionBindingListener{
    
    private String  rel = "stylesheet";
    private String  type = "text/css";
    private String  href = "";
    private String  languageSessionKey = "Language";
    private boolean ext  = false;
    private boolean uselanguage  = true;
    
    public boolean isExt() {
        return ext;
    }
    
    public void setExt(boolean ext) {
        this.ext = ext;
    }
    
    public void setRel(String rel){
        this.rel = rel;
    }
    
    public void setType(String type){
        this.type = type;
    }
    
    public void setHref(String href){
        this.href = href;
    }
    
    public void setLanguageSessionKey(String key){
        this.languageSessionKey = key;
    }
    
    
    public boolean isUselanguage() {
        return uselanguage;
    }
    
    
    public void setUselanguage(boolean uselanguage) {
        this.uselanguage = uselanguage;
    }
    
    public int doStartTag() throws JspException{
        try{
            // A null or empty href writes nothing at all.
            if((null == href) || (0 == href.length())) return SKIP_BODY;
            ServletRequest req = (ServletRequest)pageContext.getRequest();
            JspWriter out = pageContext.getOut();
            
            String lang = "";
            if(uselanguage){
                HttpSession session = ((HttpServletRequest)req).getSession();
                // The attribute must hold a String; a null result makes the href print unchanged
                // below.
                lang = (String)session.getAttribute(languageSessionKey);
            }
            
            out.print("<link rel=\"");
            out.print(rel);                
            out.print("\" type=\"");
            out.print(type);                
            out.print("\" href=\"");
            // External hrefs get neither the context path nor a language suffix.
            if(ext){
                out.print(href);
            }
            else{
                out.print(((HttpServletRequest)req).getContextPath());
                int offset = href.indexOf(".css");
                // With context "/app", href "/css/main.css" and language "en_US", the output is
                // "/app/css/main_en.css". Any text after the first ".css" is dropped whenever this
                // branch runs. With uselanguage off, lang stays "" and the result is
                // "/app/css/main.css".
                if((null != lang) && (-1 != offset)){
                    if(lang.length() > 2){
                        lang = lang.substring(0, 2);
                    }
                    out.print(href.substring(0, offset));
                    if(uselanguage){
                        out.print("_");
                        out.print(lang);
                    }
                    out.print(".css");
                }
                else{
                    out.print(href);
                }
            }
            out.print("\">");
            return SKIP_BODY;
        }
        catch(Exception ex){
            throw new JspTagException(ex.getMessage());
        }
    }
    
    public void valueBound(HttpSessionBindingEvent event){
    }
    
    public void valueUnbound(HttpSessionBindingEvent event) {
        dispose();
    }
    
    /**
     * ext and uselanguage keep their values.
     */
    public void dispose() {
        rel         = null;
        type        = null;
        href        = null;
        languageSessionKey = null;
    }
}
