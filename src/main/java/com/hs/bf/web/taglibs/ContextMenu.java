/*
 * Holds one context-menu entry and writes it as a table row whose cells show an icon and the
 * label, with mouse handlers that swap CSS classes and a click handler that runs the given script.
 * The constructor normalizes id and name, while the setters store values unchanged.
 */
package com.hs.bf.web.taglibs;

import com.hs.frmwk.web.util.HtmlUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class ContextMenu implements Serializable{
	private static String baseDir = "icons/";
	private static String defaultIcon = "icons/icon_default.gif";
	
	private String id = null;
	private String icon = null;
	private String name = null;
	private String function = null;
	
	public ContextMenu(String id, String icon, String name, String function) {
		// Spaces become underscores, e.g. "Open File" gives Open_File, so the value fits an id
		// attribute; a null id throws NullPointerException here.
		this.id = id.replace(' ','_');
		this.icon = icon;
		this.name = HtmlUtils.getHtmlText(name);
		this.function = function;		
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFunction() {
		return function;
	}
	
	public void setFunction(String function) {
		this.function = function;
	}

	public void print(PageContext pageContext, Writer out) throws IOException, JspException {
	
		out.write("<tr name=\"actionMenu\" class=\"actionMenu\" classon=\"actionMenuOn\" classoff=\"actionMenu\" id=\"" + id + "\"");
		out.write("    onmouseover='changeActionMenuClass(this, \"classon\");' onmouseout='changeActionMenuClass(this, \"classoff\");'");
		// A semicolon is appended, so the function "openItem()" yields onclick="openItem();".
		out.write("    onclick=\"" + function + ";\">");
		out.write("    <td name=\"actionMenu\" nowrap=\"true\" align=\"center\">");
		
		ThemeImageTag imageTag = new ThemeImageTag();
		imageTag.setPageContext(pageContext);
		imageTag.setBorder("0");
		imageTag.setAlt("");
		
		// A relative icon name is placed under icons/, e.g. save.gif becomes icons/save.gif; null
		// falls back to icons/icon_default.gif.
		if (null != icon) imageTag.setSrc(baseDir + icon);
		else imageTag.setSrc(defaultIcon);
			
		imageTag.doStartTag(); 
		
		out.write("    </td>");
		out.write("    <td name=\"actionMenu\" nowrap>");
		out.write("        &nbsp;");
		out.write(name);
		out.write("        &nbsp;");
		out.write("    </td>");
		out.write("</tr>");
	}
}
