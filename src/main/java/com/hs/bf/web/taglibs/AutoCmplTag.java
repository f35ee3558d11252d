/*
 * Custom JSP tag that writes a user-picking text field, two hidden fields and an inline script,
 * using one of two static renderers. Attribute setters fill the private fields, and doStartTag
 * reads the request's context path and URI, picks printAutoCompleteHtml or printAutoSuggestHtml,
 * and passes every field to it. Both renderers take all their values as parameters and share no
 * state, so page code can also call them directly. Each output element's id is built from the id
 * attribute by appending a fixed suffix.
 */
package com.hs.bf.web.taglibs;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 사용자를 입력하는 new suggest user textfield를 출력하는 tag<br>
 */
public class AutoCmplTag extends TagSupport {
	/**
	 * Default server URL; _serverUrl copies it when a tag instance is created, and the renderers
	 * put the context path in front of it.
	 */
	public static String GETUSERLIST_URL = "/common/getuserlist.jsp";

	/*********
	 * Tag attributes
	 * idFieldId is optional. The others required.
	 *********/

	//text field id
	private String _id;
	
	//set field name
	private String _name;

	//idFieldId
	private String _idFieldId;

	// Server url to send XMLHttpRequest to (optional)
	private String _serverUrl = GETUSERLIST_URL;

	// Image base path for the indicator image (optional)
	private String _imageBasePath;

	// Style for the outer content div (optional)
	private String _style;
	
	// z-index value (optional)
	private int _zindex = Integer.MIN_VALUE;

	// User type
	private String _userType = "B";

	// Select multiple
	private boolean _selectMultiple = true;
	
	// OE has _isOfficeEngine
	private boolean _isOfficeEngine = false;
	// Hierarchy id
	private String _hierarchyId;
	// Use saas service
	private boolean _useSaas = false;
	private boolean _allowDirectInputEmail = false;
	
	/**
	 * Upper bound on suggestions, sent as maxResultCount or as the last UserAssignor argument.
	 */
	private int _maxResultsDisplayed = 10;

	
	public String getId() {
		return _id;
	}

	public void setId(String id) {
		 this._id = id;
	}

	public String getName()
	   {return _name;}
	  
	 public void setName(String name)
	   {this._name = name;}
	   	 
	public String getIdFieldId() {
		return _idFieldId;
	}

	public void setIdFieldId(String idFieldId) {
		this._idFieldId = idFieldId;
	}

	
	public String getServerUrl() {
		return _serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this._serverUrl = serverUrl;
	}

	public String getImageBasePath() {
		return _imageBasePath;
	}
	
	public void setImageBasePath(String imageBasePath) {
		this._imageBasePath = imageBasePath;
	}

	public String getStyle() {
		return _style;
	}
	
	public void setStyle(String style) {
		this._style = style;
	}

	public int getMaxResultsDisplayed() {
		return _maxResultsDisplayed;
	}

	public void setMaxResultsDisplayed(int maxResultsDisplayed) {
		this._maxResultsDisplayed = maxResultsDisplayed;
	}
	
	public int getZindex() {
		return _zindex;
	}
	
	public void setZindex(int zindex) {
		this._zindex = zindex;
	}
	
	public String getUserType() {
		return _userType;
	}

	public void setUserType(String userType) {
		this._userType = userType;
	}
	
	public boolean getSelectMultiple() {
		return _selectMultiple;
	}

	public void setSelectMultiple(boolean selectMultiple) {
		this._selectMultiple = selectMultiple;
	}
	
	public String getHierarchyId() {
		return _hierarchyId;
	}

	public void setHierarchyId(String hierarchyId) {
		this._hierarchyId = hierarchyId;
	}
	
	public boolean isOfficeEngine() {
		return _isOfficeEngine;
	}
	
	public void setOfficeEngine(boolean isOfficeEngine) {
		this._isOfficeEngine = isOfficeEngine;
	}

	public boolean getUseSaas() {
		return _useSaas;
	}
	
	public void setUseSaas(boolean useSaas) {
		this._useSaas = useSaas;
	}
	
	public boolean isAllowDirectInputEmail() {
		return _allowDirectInputEmail;
	}
	
	public void setAllowDirectInputEmail(boolean allowDirectInputEmail) {
		this._allowDirectInputEmail = allowDirectInputEmail;
	}
	
	/**
	 * Selects the renderer: "printAutoCompleteHtml" or the default printAutoSuggestHtml.
	 */
	private String _fn = "printAutoSuggestHtml";
	
	/**
	 * Only the value printAutoCompleteHtml, compared ignoring case, changes the renderer; any
	 * other value keeps printAutoSuggestHtml.
	 */
	public void setFn(String _fn) {
		this._fn = _fn;
	}

	public static void printAutoCompleteHtml(JspWriter out, String contextPath, String id, String idFieldId, boolean selectMultiple, String style, int zindex, String serverUrl, String imageBasePath,
			String userType, boolean isOfficeEngine, String hierarchyId, boolean useSaas, boolean allowDirectInputEmail, int maxResultsDisplayed) throws IOException {

		// All element ids derive from id; for id "approver" they are approverAC, approverAuto,
		// approverPopupList, approverObj and approverDisplay.
		String outerDivId = id + "AC";
		String textBoxId = id + "Auto";
		String popupListDivId = id + "PopupList";
		String scriptVarName = id + "Obj";
		String displayDivId = id + "Display";

		// User display box
		if (selectMultiple)
			out.print("<div id=\"" + displayDivId + "\" class=\"autoCompleteUserBox\" style=\"display:none;\"></div>");
		
		// Outer div
		out.print("<div id=\"");
		out.print(outerDivId);
		out.print("\" class=\"yui-skin-sam\" style=\"");
		// A non-null style replaces the default entirely and zindex is then ignored; otherwise a
		// set zindex is appended, e.g. 5 gives position:relative;height:1.5em;z-index:5.
		String outerDivStyle = "position:relative;height:1.5em";
		if(style != null) {
			outerDivStyle = style;
		} else {
			// Integer.MIN_VALUE is the field's default and means no z-index was given.
			if(zindex != Integer.MIN_VALUE)
				outerDivStyle += ";z-index:" + zindex;
		}
		out.print(outerDivStyle);
		out.println("\">");
		// Text box
		out.print("<input type=\"text\" class=\"text\" id=\"");
		out.print(textBoxId);  
		out.print("\" name=\"");
		out.print(textBoxId);
		out.println("\" value=\"\">");
		
		// Popup list
		out.print("<div id=\"");
		out.print(popupListDivId);
		out.println("\"  class=\"userListBox\"></div>");
		
		out.println("</div>");

		// Additional preparation
		out.println("<script type=\"text/javascript\">");
		out.print("var ");
		out.print(scriptVarName);
		out.print(" = new UserAssignor(\"");
		// Context path and server URL are joined with nothing between them, so "/bf" and the
		// default give "/bf/common/getuserlist.jsp"; serverUrl therefore needs its leading slash.
		out.print(contextPath);
		out.print(serverUrl);
		// Booleans and the count are written unquoted, so they reach the script as literals; a
		// null String argument is written as the quoted text null.
		out.println("\", \"" + id + "\", \"" + idFieldId + "\", \"" + imageBasePath + "\", \"" + userType + "\", " + selectMultiple + ", " + isOfficeEngine + ", \"" + hierarchyId + "\", " + useSaas + ", " + allowDirectInputEmail + ", " + maxResultsDisplayed + ");");
		out.println("</script>");
		
		// Hidden fields holding the selected ids
		out.println("<input type=\"hidden\" id=\"" + idFieldId + "\" name=\"" + idFieldId + "\" value=\"\">");
		// These hidden inputs carry the chosen ids; the one named after id is separate from the
		// visible text box, which uses the Auto suffix.
		out.println("<input type=\"hidden\" id=\"" + id + "\" name=\"" + id + "\" value=\"\"/>");
	}
	
	public int doStartTag() throws JspException {
		ServletRequest req = pageContext.getRequest();
		JspWriter out = pageContext.getOut();
		String contextPath = ((HttpServletRequest)req).getContextPath();
		
		// tasktracker pages always use printAutoCompleteHtml
		String requestURI = ((HttpServletRequest)req).getRequestURI();
		// indexOf returns -1 when the marker is absent, so this is true for any URI containing
		// /solutions/tasktracker/.
		boolean usePrintAutoCompleteHtml = -1 != requestURI.indexOf("/solutions/tasktracker/");
		
		try {
			// The tasktracker check overrides _fn, so such pages get printAutoCompleteHtml
			// whatever the attribute says.
			if( "printAutoCompleteHtml".equalsIgnoreCase(_fn) || usePrintAutoCompleteHtml)
				printAutoCompleteHtml(out, contextPath, _id, _idFieldId, _selectMultiple, _style, _zindex, _serverUrl, _imageBasePath,
						_userType, _isOfficeEngine, _hierarchyId, _useSaas, _allowDirectInputEmail, _maxResultsDisplayed);
			else 
				printAutoSuggestHtml(out, contextPath, _id, _idFieldId, _selectMultiple, _style, _zindex, _serverUrl, _imageBasePath,
						_userType, _isOfficeEngine, _hierarchyId, _useSaas, _allowDirectInputEmail, _maxResultsDisplayed);
			
			// The tag has no body to evaluate; all output comes from the renderer.
			return SKIP_BODY;
		} catch (IOException e) {
			// Write failures are rethrown as JspException, the only checked type doStartTag may
			// throw.
			throw new JspException(e);
		}
	}

	/**
	 * Prints str with a line break and returns the same writer so calls can be chained.
	 */
	private static JspWriter output(JspWriter out, String str) throws IOException {
		out.println(str);
		return out;
	}
	
	/**
	 * Prints the suggest user text box, hidden fields and initialization script.
	 * @throws IOException 
	 */
	public static void printAutoSuggestHtml(JspWriter out, String contextPath, String id, String idFieldId, boolean selectMultiple, String style, int zindex, String serverUrl, String imageBasePath,
			String userType, boolean isOfficeEngine, String hierarchyId, boolean useSaas, boolean allowDirectInputEmail, int maxResultsDisplayed) throws IOException {

		// Only the Auto-suffixed id is built here; the callback and object names below append id
		// to fixed prefixes.
		String textBoxId = id + "Auto";

		// Text box
		out.print("<input type=\"text\" class=\"text\" id=\"");
		out.print(textBoxId);
		out.print("\" name=\"");
		out.print(textBoxId);
		out.println("\" value=\"\">");
		
		out.println("<input type=\"hidden\" id=\"" + idFieldId + "\" name=\"" + idFieldId + "\" value=\"\">");
		
		out.println("<input type=\"hidden\" id=\"" + id + "\" name=\"" + id + "\" value=\"\"/>");
		
		//Additional preparation
		out.println("<script type=\"text/javascript\">");
		// initializeSuggestUser receives the element id, the text box id, the full server URL,
		// three callback names, the multi-select flag and an extra query string.
		out.print("initializeSuggestUser(");
		out.print("\"");
		out.print(id);
		out.print("\"");
		out.print(",\"");
		out.print(textBoxId);
		out.print("\"");
		out.print(",\"");
		out.print(contextPath);
		out.print(serverUrl);
		out.print("\"");
		
		// The callbacks are named after id, e.g. onItemAddedTo_approver, so several tags on one
		// page get distinct functions; they are declared later in the same script block, which
		// JavaScript function hoisting allows.
		out.print(",onItemAddedTo_");
		out.print(id);
		out.print(",onItemRemovedFrom_");
		out.print(id);
		out.print(",formatSuggestUser_");
		out.print(id);
		out.print(",");
		out.print(selectMultiple);
		// With default attributes the string begins
		// &return=array&type=B&isoe=false&hierarchyid=null, because an unset hierarchyId prints as
		// null.
		out.print(",\"&return=array&type=");
		out.print(userType);
		out.print("&isoe=");
		out.print(isOfficeEngine);
		out.print("&hierarchyid=");
		out.print(hierarchyId);
		out.print("&usesaas=");
		out.print(useSaas);
		out.print("&allowDirectInputEmail=");
		out.print(allowDirectInputEmail);
		out.print("&maxResultCount=");
		out.print(maxResultsDisplayed);
		out.print("&mode=suggest");
		out.println("\");");
		
		out.print("function formatSuggestUser_");
		out.print(id);
		out.println("(data, elem) {");
		out.print("var imageBasePath = \"");
		out.print(imageBasePath);
		out.println("\";");
		// The formatter delegates to generateSuggestUserHtml, passing the image base path fixed at
		// render time.
		out.println("var new_elem = elem.html(generateSuggestUserHtml(data, imageBasePath));");
		out.println("return new_elem;");
		out.println("}");
		
		out.print("function onItemAddedTo_");
		out.print(id);
		out.println("(data){");

		// The add handler returns onSuggestUserAdded's result, while the remove handler returns
		// nothing.
		out.print("return onSuggestUserAdded(data,\"");
		out.print(idFieldId);
		out.print("\", \"");
		out.print(id);
		out.println("\");");
		out.println("}");

		out.print("function onItemRemovedFrom_");
		out.print(id);
		out.println("(data){");
		out.print("onSuggestUserRemoved(data,\"");
		out.print(idFieldId);
		out.print("\", \"");
		out.print(id);
		out.println("\");");
		out.println("}");
		
        // Creates a global script variable such as approverObj, the same name
        // printAutoCompleteHtml gives its UserAssignor.
        out.print("var ");
		out.print(id);
		out.print("Obj = new SuggestUser('");
		out.print(id);
		out.print("','");
		out.print(idFieldId);
		out.print("',");
		out.print(selectMultiple);
        out.println(");");
		out.println("</script>");
	}
}
