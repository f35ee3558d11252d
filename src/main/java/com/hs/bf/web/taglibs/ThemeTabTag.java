/*
 * Renders a tab strip as a div wrapping an unordered list, with one list item per caption in
 * tabsOrder, each linking to the URL that tabLinks maps that caption to. The caption equal to
 * selectedTab gets selectedTabLinkStyleClass and every other caption gets tabLinkStyleClass. Tab
 * data is supplied through the setters before doStartTag runs, and the tag writes no body.
 */
package com.hs.bf.web.taglibs;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class ThemeTabTag extends ThemeTag
{
	/**
	 * Both style classes start empty, so a class that is never set yields an empty class attribute
	 * on its list items.
	 */
	private String tabLinkStyleClass = "";
	private String selectedTabLinkStyleClass = "";
	private String selectedTab = "";
	private Map tabLinks = null;
	private List tabsOrder = null;

	public String getTabLinkStyleClass()
	{
		return tabLinkStyleClass;
	}

	public void setTabLinkStyleClass( String tabLinkStyleClass )
	{
		this.tabLinkStyleClass = tabLinkStyleClass;
	}

	public String getSelectedTabLinkStyleClass()
	{
		return selectedTabLinkStyleClass;
	}

	public void setSelectedTabLinkStyleClass( String selectedTabLinkStyleClass )
	{
		this.selectedTabLinkStyleClass = selectedTabLinkStyleClass;
	}

	public String getSelectedTab()
	{
		return selectedTab;
	}

	public void setSelectedTab( String selectedTab )
	{
		this.selectedTab = selectedTab;
	}

	public Map getTabLinks()
	{
		return tabLinks;
	}

	public void setTabLinks( Map tabLinks )
	{
		this.tabLinks = tabLinks;
	}

	public List getTabsOrder()
	{
		return tabsOrder;
	}

	public void setTabsOrder( List tabsOrder )
	{
		this.tabsOrder = tabsOrder;
	}

	/**
	 * @throws JspException
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException
	{
		try
		{
			pageContext.getRequest();
			JspWriter out = pageContext.getOut();

			out.print( "<div class=\"" );
			out.print( getClassname() );
			out.println( "\">" );
			// println puts line breaks inside the ul class attribute value; browsers treat them as
			// whitespace around the class name.
			out.println( "<ul class=\"" );
			out.println( getClassname() );
			out.println( "\">" );
			// With no tabLinks, only the empty div and list are written; when tabLinks is set,
			// tabsOrder must be set too, since its size drives the loop.
			if ( null != tabLinks )
			{
				int tabCount = tabsOrder.size();
				for ( int i = 0; i != tabCount; i ++ )
				{
					String tabCaption = ( String ) tabsOrder.get( i );
					String tabHref = ( String ) tabLinks.get( tabCaption );
					// A null selectedTab, as after valueUnbound, marks no tab as selected.
					boolean isSelectedTab = tabCaption.equals( selectedTab );
					
					StringBuffer buf = new StringBuffer();
					
					buf.append( "<li class=\"" );
					if ( isSelectedTab )
					{
						buf.append( selectedTabLinkStyleClass );
					}
					else
					{
						buf.append( tabLinkStyleClass );
					}
					
					buf.append( "\">" );
					buf.append( "<a href=\"" ).append( tabHref ).append( "\">" );
					buf.append( "<span>" ).append( tabCaption ).append( "</span>" );
					buf.append( "</a>" );
					buf.append( "</li>" );
					
					out.println( buf.toString() );
				}
			}
			out.println("</ul></div>");
			
			return SKIP_BODY;
		}
		catch ( Exception ex )
		{
			// Any failure, including an IOException from the writer, is rethrown as a
			// JspTagException carrying only the message text.
			throw new JspTagException(ex.getMessage());
		}
	}

	/**
	 * Drops all tab state to null; a later doStartTag then writes only the empty div and list.
	 */
	public void valueUnbound( HttpSessionBindingEvent e )
	{
		tabLinkStyleClass = null;
		selectedTabLinkStyleClass = null;
		selectedTab = null;
		tabLinks = null;
		tabsOrder = null;
	}
}
