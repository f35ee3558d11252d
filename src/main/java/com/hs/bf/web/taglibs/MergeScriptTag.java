package com.hs.bf.web.taglibs;

import com.hs.bf.web.theme.ThemeResourceManager;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Custom Tag that generates script tags that are used to include merged js files<br>
 * Related class is {@link com.hs.bf.web.theme.ThemeResourceManager}
 * <p><b>FEATURES</b></p>:
 * <ul>
 * <li>One include tag can contain one or more js files, tag attribute value "src" can be a 
 * single js file, or a list of js files. They are separated by comma ",". 
 * The file names should be the one will be loaded by browser (example: "/js/yah/datemanager.js").<p></li>
 * 
 * <li>If "separateInclude" attribute's value is true, this tag will not generate url to a 
 * merged js file, instead normal separated include tags are generated, like 
 * <br>
 * <script language="javascript" src="/js/yah/date.js"></script>
 * <script language="javascript" src="/js/yah/datemanager.js"></script>
 * </p></li>
 * 
 * <li>"useMergedJsFile" decides the url of the merged include. If it is set to true, the url
 * points to the merged js file of the list; otherwise it points to the merge servlet url.
 * </p></li>
 * 
 * <li>"embeded" attribute is used to instruct the tag render to do jsp page include or html include.
 * If it is set to true, the output contains embedded javascript code (jsp page include), otherwise,
 * the output will generate html text code.
 * </p></li>
 * 
 * <li>There is an optional tag attribute "bridgetranslation".
 * If it is set, an extra attribute, BRIDGETRANSLATION=, is added to the SCRIPT tag, as follows:</p>
 * <pre>
 * &lt;SCRIPT SRC="javascript-URI"
 *     BRIDGETRANSLATION="bridge-URL"
 *     LANGUAGE="javascript"&gt;
 * ...
 * </pre></li>
 * </ul>
 */
public class MergeScriptTag extends GeneralTag
{	
    private String src = "";                        // separated js file list
    private String servletUrl = "/resource/scripts.mres";   // servlet url
    private String contextType = null; 		        // javascript file content type
    private String language = "javascript";         // output language, not url.
    private String type = "text/javascript";        // applied to merged js files
    private String bridgetranslation = null;        // bridge translation server url.
    private boolean separateInclude = false;        // whether to generate separated script tags
    private boolean embeded = false;                // if true, use pageContext.include()
    private boolean useMergedJsFile = true;			// whether to use a merged JS
    											    // file or use servlet url instead
    private boolean ignoreGlobalUseMergedJsFileOption = false;
    
    /**
     * get the javascript file list, each file name separated by comma
     * "," in the file name list should be the one will be loaded by 
     * browser (example: "/js/yah/datemanager.js").
     */
    public String getSrc() {
        return src;
    }

    /**
     * set the javascript file list, each file name separated by comma
     * "," in the file name list should be the one will be loaded by 
     * browser (example: "/js/yah/datemanager.js").
     */
    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * get the servlet url, this value will be used by browser to load the
     * merged javascript file. If such value is not specified, default servlet
     * url is used "/resource/scripts.mres"
     */
    public String getServletUrl() {
        return servletUrl;
    }
    
    /**
     * set the servlet url, this value will be used by browser to load the
     * merged javascript file. If such value is not specified, default servlet
     * url is used "/resource/scripts.mres"
     */
    public void setServletUrl(String servletUrl) {
        this.servletUrl = servletUrl;
    }
    
    /**
     * Returns the content type of the javascript file. 
     */
    public String getContextType() {
        return contextType;
    }
    
    /**
     * Sets the content type of the javascript file. 
     */
    public void setContextType(String contextType) {
        this.contextType = contextType;
    }
    
    /** 
     * Return true if generating multiple separated include
     * tags instead of a merged js include.
     */
    public boolean isSeparateInclude() {
        return separateInclude;
    }
    
    /**
     * Set true to generate multiple separated include
     * tags instead of a merged js file include.
     */
    public void setSeparateInclude(boolean separateInclude) {
        this.separateInclude = separateInclude;
    }
    
    /**
     * language of the separated script tags, "javascript" by default
     */
    public String getLanguage() {
        return language;
    }
    
    /**
     * language of the separated script tags, "javascript" by default
     */
    public void setLanguage(String language) {
        this.language = language;
    }
    
    /**
     * get the URL representing the bridge translation for this 
     * javascript file list
     */
    public String getBridgetranslation()
    {
      return bridgetranslation;
    }
    
    /**
     * set the URL representing the bridge translation for this 
     * javascript file list
     */
    public void setBridgetranslation(String bridgetranslation)
    {
      this.bridgetranslation = bridgetranslation;
    }
    
    /**
	 * return value of embeded attribute
	 * if it's true, then we generate jsp page includes instead of 
	 * html javascript tags
	 */
    public boolean isEmbeded() {
        return embeded;
    }
    
    /**
	 * set embeded attribute by jsp, 
	 * if it's true, then we generate jsp page includes instead of 
	 * html javascript tags
	 */
    public void setEmbeded(boolean embeded) {
        this.embeded = embeded;
    }
    
    /**
     * Return whether to use a merged JS file or use servlet url instead.
     * 
     * By default this value is true, which means use a merged file.
     * If this value is set to false, then all JS files will be merged
     * by the servlet according to the URL during runtime 
     */
    public boolean isUseMergedJsFile() {
		return useMergedJsFile;
	}
    
    /**
     * Set whether to use a merged JS file or use servlet url instead.
     * 
     * By default this value is true, which means use a merged file.
     * If this value is set to false, then all JS files will be merged
     * by the servlet according to the URL during runtime.
     * Once set, the global option is no longer applied to this tag.
     */
    public void setUseMergedJsFile(boolean useMergedJsFile) {
		this.useMergedJsFile = useMergedJsFile;
		// Nothing in this class sets the flag back to false.
		ignoreGlobalUseMergedJsFileOption = true;
	}

    /**
     * get scripts merge string, which is used to include a merged js file
     */
    public static String getMergeScriptTagString(PageContext pageContext, String src,
                           String type, String bridgeTranslation, boolean useMergedJSFile, 
                           String tag, String contextType, String mergeServletUrl)
    {
        // The tag text is prepended as given, and the result ends at the closing quote of src.
        // Example: context "/app", servlet mode, type "text/javascript", src "/js/a.js,/js/b.js"
        // gives ` type="text/javascript" src="/app/resource/scripts.mres?src=/js/a.js,/js/b.js"`
        // after the tag text.
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        StringBuffer buffer = new StringBuffer(tag);
        
        if(null != type)
            buffer.append(" type=\"").append(type).append("\"");
        
        if(null != bridgeTranslation)
            buffer.append(" bridgetranslation=\"").append(bridgeTranslation).append("\"");
        
        // add context path, merged file name or servlet url, and the file list
        buffer.append(" src=\"");
        buffer.append(request.getContextPath());
        if(useMergedJSFile){
            buffer.append(ThemeResourceManager.instance.getMergedResourceName(src, pageContext.getServletContext()));
        }
        else{
            buffer.append(mergeServletUrl);
        }
        buffer.append("?");
        // The file list goes into the query exactly as given, commas included; only the content
        // type below is passed through ServletUtil.encode.
        buffer.append("src=").append(src);
        
        if (useMergedJSFile){
	        // The max-age parameter is only added for merged files, and only when the global value
	        // is zero or more; a negative value omits it.
	        int maxAge = ThemeResourceManager.instance.getCacheMaxAgeGlobalOption();
	        if( maxAge >= 0 )
	            buffer.append("&ma=").append(maxAge);
        }
        
       	if(null != contextType)
       	    buffer.append("&ct=").append(ServletUtil.encode(contextType)); 
       	
        buffer.append("\"");

        return buffer.toString();
    }
    
    /**
     * static method, get scripts merge string, which is used to include a merged js file,
     * using the global merged js file option
     */
    public static String getMergeScriptTagString(PageContext pageContext, String src,
                           String type, String bridgeTranslation)
    {
        // Uses the global merged-file option, an empty tag prefix, no content type and the default
        // servlet url.
        boolean useMergedJsFile = ThemeResourceManager.instance.getUseMergedJsFileGlobalOption();
        return getMergeScriptTagString(pageContext, src, type, bridgeTranslation, 
                useMergedJsFile, "", null, "/resource/scripts.mres");
    }
    
    /**
     * override parent class method, uses "script" as the tag name
     * and appends the merged include attributes.
     */
    protected String getTagString()
    {
        // The tag names must be set before super.getTagString builds the tag from them.
        super.setTag("script");
        super.setEndTag("/script");
        String tag = super.getTagString();
        
        return MergeScriptTag.getMergeScriptTagString(pageContext, src, type, bridgetranslation, 
                useMergedJsFile, tag, contextType, servletUrl);
    }
    
    /**
     * starting tag, generate merged js url or multiple script includes. 
     * In the latter case, generated script tags looks like:
     * <br>
     * <script language="javascript" src="/js/yah/date.js"></script>
     * <script language="javascript" src="/js/yah/datemanager.js"></script>
     */
    public int doStartTag() throws JspException {
        // A null src writes nothing and skips the body.
        if(null != src){
            // embeded takes precedence: when it is true, each file is included through
            // pageContext.include whatever separateInclude says.
            if (separateInclude || embeded) 
            {
            	// Spaces are kept, so "a.js, b.js" yields " b.js". Trailing empty entries are
            	// dropped, but the default "" still yields one empty entry.
            	String []srces = src.split(",");
	            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
	            String contextPath = request.getContextPath();
	    
	            try{
		            for(int i = 0; i < srces.length; i++){
		
	                    if (embeded) {
	                    	try{
	                            // Each entry is included as a path within this web application.
	                            pageContext.include(srces[i]);
                        }catch (ServletException e){
                            }
	                    }
	                    else {
			                JspWriter out = pageContext.getOut();
	                        out.print("<script");
	            	        out.print(" language=\""); out.print(language); out.print("\"");
	            	        if(null != bridgetranslation){
	            	          	out.print(" bridgetranslation=\""); out.print(bridgetranslation); out.print("\"");
	            	        }
	                        out.print(" src=\""); out.print(contextPath); 
	                        out.print(srces[i]); out.print("\"");
	                        // In separate mode the contextType value becomes the type attribute;
	                        // the type field is not written here.
	                        if(null != contextType){
	                            out.print(" type=\""); out.print(contextType); out.print("\"");
	                        }
	                        out.println("></script>");
	                    }
		            }
               }catch (IOException ex){
	            	throw new JspException(ex);
               }
	        }
	        else{
	            if( ! ignoreGlobalUseMergedJsFileOption ){
		            // take the global property option setting
		            useMergedJsFile = ThemeResourceManager.instance.getUseMergedJsFileGlobalOption();
				}
	            
	            return super.doStartTag();
	        }
        }

        return SKIP_BODY;
    }
}
