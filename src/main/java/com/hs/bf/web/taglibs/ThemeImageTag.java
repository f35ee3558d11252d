package com.hs.bf.web.taglibs;

import javax.servlet.jsp.JspException;

/**
 * An image of the current theme: a relative src is taken from the theme's folder.
 * @see ImageTag
 */
public class ThemeImageTag extends ImageTag
{
	private String themeSrc = "";

	public void setSrc( String src )
	{
		this.themeSrc = src;
	}

	public int doStartTag() throws JspException
	{
		ThemeTag theme = new ThemeTag();
		theme.setPageContext( pageContext );
		super.setSrc( theme.getResourcePath( themeSrc, false ) );
		return super.doStartTag();
	}
}
