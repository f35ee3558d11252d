package com.hs.bf.web.taglibs;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Renders a themed button in one of three forms: a native button element, an input of type button,
 * or a table-framed link whose class name changes on mouse events. The markup is written straight
 * to the page and the tag never evaluates a body.
 */
public class ThemeButtonTag extends ThemeTag 
{
	private static final String DEFAULT_CSS          = "button";
	private static final String DEFAULT_CSS_DISABLED = "button_disabled";
	private static final String DEFAULT_CSS_PRESSED  = "button_pressed";
	private static final String DEFAULT_CSS_MOUSEOVER= "button_over";
	
	/**
	 * With both flags true, a button element is emitted. Setting this flag false selects the
	 * table-framed form, and _useButton is then ignored.
	 */
	private boolean _useInputButton = true;
	private boolean _useButton = true;
	
	/**
	 * Empty and null values are equivalent here, because printAttribute leaves out any attribute
	 * whose value is empty.
	 */
	private String _id = "";
	private boolean _disabled = false;
	
	private String _classname = null;
	private String _disabledClassname = null;
	private String _pressedClassname = null;
	private String _mouseOverClassname = null;
	
	private String _accesskey = "";
	private String _value = "";
	private String _title = "";
	private String _onclick = "";
	private String _tabindex;
	private String _width = "";
	
	private String _icon;
	private String _alt = null;
	
	private boolean _display = true; 

	private boolean _suppressDefaultCSS = false;

	/**
	 * True only for a non-null, non-empty string. printAttribute relies on this to drop blank
	 * attributes entirely.
	 */
	private static boolean isNotNull( String s )
	{
		return ( s != null && s.length() > 0 );
	}
	
	/**
	 * Appends "return false;" unless some statement already equals it, ignoring case and
	 * whitespace. For example, "save()" becomes "save();return false;", "go(); return false" is
	 * left as is, and null is returned unchanged.
	 */
	private static String addReturnFalseToOnClick( String onClick )
	{
		if ( null != onClick )
		{
			boolean returnFalse = false;
			
			String [] tokens = onClick.split( "\\;" );
			
			for ( int i=tokens.length - 1; i >= 0; i-- )
			{
				// All whitespace is removed before the comparison, so "return  false" and "RETURN
				// FALSE" both count.
				String lineCmd = tokens[i].replaceAll( "\\s", "" );
				
				if ( "returnfalse".equalsIgnoreCase( lineCmd ) )
				{
					returnFalse = true;
					break;
				}
			}
			
			if ( !returnFalse )
			{
				StringBuffer buffer = new StringBuffer( onClick );

				// Trailing whitespace is ignored when checking for a final semicolon, so "a(); "
				// becomes "a(); return false;" without a doubled semicolon. An empty script
				// becomes ";return false;".
				if ( !onClick.trim().endsWith( ";" ) )
				{
					buffer.append( ";" );
				}

				buffer.append( "return false;" );
				onClick = buffer.toString();
			}
			
			return onClick;
		}
		
		return onClick;
	}
	
	/**
	 * Utility function to print a button's HTML.
	 * 
	 * @param out - JspWriter
	 * @param id - the ID of the button
	 * @param useButton - when true, Use 'button', otherwise use 'input'
	 * @param value - the button value
	 * @param width - the width of the button
	 * @param onClick - the JS function to call when the button is clicked
	 * @param tabIndex - the tab order of the button
	 * @param className - the CSS style for the normal button
	 * @param disabledClassName - the CSS style for disabled button
	 * @param pressedClassName - the CSS style for pressed button
	 * @param mouseOverClassName - the CSS style for mouse hover 
	 * @param alt - the alternate text for the button.
	 * this alternate text is for the 508 accessibility guide.
	 * @param disabled - button is disabled, default is FALSE
	 * @param display - button is display: inline, default is TRUE
	 * @param icon - image in button.
	 * @param title - button's title.
	 * @throws IOException
	 */
	public static void printButtonHtml( JspWriter out, 
			                            String id,
			                            boolean useButton,
			                            boolean useInputButton,
			                            String value,
			                            String width,
			                            String onClick,
			                            String tabIndex,
			                            String className,
			                            String disabledClassName,
			                            String pressedClassName,
			                            String mouseOverClassName,
			                            String alt,
			                            boolean disabled,
			                            boolean display,
					                    String icon, String title,
					                    String accessKey, String imageBasePath ) throws IOException 
	{
		if ( useInputButton )
		{
			if ( useButton )
			{
				out.print( "<button " );
				
				printAttribute( out, "id", id );
				printAttribute( out, "width", width );
				// Only the button element gets the return-false suffix. Even an empty onclick
				// turns into ";return false;", so the click's default action is always cancelled.
				printAttribute( out, "onclick", addReturnFalseToOnClick(onClick) );
				printAttribute( out, "tabindex", tabIndex );
				printAttribute( out, "value", value );
				printAttribute( out, "class", className );
				printAttribute( out, "alt", alt );
				
				if ( disabled )
				{
					// DISABLED is a bare attribute with no value, so it is written directly rather
					// than through printAttribute.
					out.print( " DISABLED " );
				}
				
				if ( isNotNull( width ) )
				{
					// Width is emitted twice, as a width attribute and as inline style. For
					// example, "80px" yields style="width:80px;".
					printAttribute( out, "style", "width:" + width + ";" );
				}
				
				out.print( ">" );
				// The label appears both as the value attribute and as the element content.
				out.print( value );
				out.print( "</button>" );
			}
			else
			{
				out.print( "<input type=\"button\" " );
				
				printAttribute( out, "id", id );
				printAttribute( out, "width", width );
				// The input form passes onclick through unchanged and writes no width style.
				printAttribute( out, "onclick", onClick );
				printAttribute( out, "tabindex", tabIndex );
				printAttribute( out, "value", value );
				printAttribute( out, "class", className );
				printAttribute( out, "alt", alt );
				
				if ( disabled )
				{
					out.print( " DISABLED " );
				}
				
				out.print( ">" );
			}
		}
		else
		{
			// The table gets the id plus "Frame", so the inner anchor can carry the plain id. For
			// example, id "save" gives table "saveFrame" and anchor "save".
			out.print( "<table id=\"" + id + "Frame\" " );
			out.print( " cellpadding=\"0\" cellspacing=\"0\" border=\"0\" " );
			
			if ( display )
				printAttribute( out, "style", "display:inline" );
			else
				printAttribute( out, "style", "display:none" );
			
			if ( disabled )
			{
				// A disabled frame gets only the disabled class and no event handlers.
				if ( disabledClassName != null )
				{
					printAttribute( out, "class", disabledClassName );
				}
			}
			else
			{
				printAttribute( out, "onclick", onClick );
				
				if ( className != null )
				{
					printAttribute( out, "class", className );
					// Mouseup and mouseout restore the normal class, undoing the pressed and hover
					// classes set below. When a class name is null, its handler is left out too.
					printAttribute( out, "onmouseup", "this.className='" + className + "'");
					printAttribute( out, "onmouseout", "this.className='" + className + "'");
				}
				
				if ( pressedClassName != null )
				{
					printAttribute( out, "onmousedown", "this.className='" + pressedClassName + "'");
				}
				
				if ( mouseOverClassName != null )
				{
					printAttribute( out, "onmouseover", "this.className='" + mouseOverClassName + "'");
				}
			}

			out.println( "><tr>" );

			// Fixed 4px spacer cells, classed leftImg and rightImg, flank the label and load
			// blank.gif from the theme image path.
			out.println( "<td nowrap class=\"leftImg\"><img src=\"" + imageBasePath + "/blank.gif\" width=\"4px;\"/></td>" );
			
			out.print( "<td nowrap " );
			
			printAttribute( out, "class", "center" );
			printAttribute( out, "align", "middle" );
			printAttribute( out, "valign", "middle" );
			// This is only a null check, but printAttribute still drops an empty width.
			if(width != null)
			{
				printAttribute( out, "width", width );
			}
			out.print( ">" );

			// With an icon, the image and label sit in an inline nested table, separated by a
			// non-breaking space. That table is closed after the label.
			if( icon != null )
			{
				out.print( "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" style=\"display: inline;\"><tr><td nowrap>" );
				out.print( "<img border=\"0\" " );
				printAttribute( out, "src", imageBasePath + "/" + icon );
				out.print( "/></td><td nowrap>&nbsp;" );
			}
			if ( disabled )
			{
				// A disabled button shows plain text with no anchor, so it takes no focus, tab
				// index or access key.
				out.print( value );
			}
			else
			{
				out.print( "<a " );

				if(null != alt)
				{
					printAttribute( out, "alt", alt );
				}
				
				if (id != null)
				{
					printAttribute( out, "id", id );
				}

				if (tabIndex != null)
				{
					printAttribute( out, "tabindex", tabIndex );
				}

				// The anchor's onclick only returns false, so "#" does not navigate. The click
				// action itself comes from the table's onclick.
				printAttribute( out, "href", "#" );
				if(title != null)
				{
					printAttribute( out, "title", title );
				}

				if(accessKey != null)
				{
					printAttribute( out, "accesskey", accessKey );
				}

				printAttribute( out, "onclick", "return false;" );

				out.print( ">" );
				out.print( value );
				out.print( "</a>" );
			}

			if( icon != null )
			{
				out.print( "</td></tr></table>" );
			}
			
			out.println( "</td>" );
			out.println( "<td nowrap class=\"rightImg\"><img src=\"" + imageBasePath + "/blank.gif\" width=\"4px;\"/></td>" );
			out.println( "</tr></table>" );
		}
	}

	public int doStartTag() throws JspException
	{
		JspWriter out = pageContext.getOut();
		
		try
		{
			// Task tracker pages always render a native <input type=button>
	          ServletRequest req = pageContext.getRequest();
			String requestURI = ((HttpServletRequest)req).getRequestURI();
			// This changes the field rather than a local, so the input form stays set on this tag
			// instance after the call.
			if ( -1 != requestURI.indexOf( "/solutions/tasktracker/" ) )
			{
				_useButton = false;
			}
			
			printButtonHtml( out, 
					  	     _id,
					  	     _useButton,
					  	     _useInputButton,
					  	     _value,
                             _width,
                             _onclick,
                             _tabindex,
                             getClassname(),
                             getDisabledClassname(),
                             getPressedClassname(),
                             getMouseOverClassname(),
                             _alt,
                             _disabled,
                             _display,
                             _icon, _title, _accesskey,
                             getThemeBasePath() );

			return SKIP_BODY;
		}
		catch ( IOException e ) 
		{
			// IOException from the writer is wrapped, because doStartTag may only throw
			// JspException.
			throw new JspException( e );
		}
	}

	/**
	 * Writes name="value" followed by a space, or nothing when the value is null or empty. For
	 * example, ("id", "ok") prints id="ok" with a trailing space.
	 */
	private static void printAttribute( JspWriter out, String attributeName, String attributeValue ) throws IOException 
	{
		if ( isNotNull( attributeValue ) )
		{
			out.print( attributeName + "=\"" );
			
			if ( attributeValue != null )
			{
				out.print( attributeValue );
			}
			
			out.print( "\" " );
		}
	}
	
	/**
	 * @return the _id
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * @param id
	 *            the _id to set
	 */
	public void setId( String id )
	{
		this._id = id;
	}

	/**
	 * @return the _value
	 */
	public String getValue()
	{
		return _value;
	}

	/**
	 * @param value
	 *            the _value to set
	 */
	public void setValue( String value )
	{
		this._value = value;
	}

	/**
	 * @return the _disabled
	 */
	public boolean isDisabled() {
		return _disabled;
	}

	/**
	 * @param disabled
	 *            the _disabled to set
	 */
	public void setDisabled( boolean disabled )
	{
		this._disabled = disabled;
	}

	/**
	 * @return if getDisabledClassname = null and not getSuppressDefaultCSS, return "button_disabled"
	 */
	public String getDisabledClassname()
	{
		// Only null falls back to the default. An explicit empty string is kept, and
		// printAttribute then omits the class.
		String css = _disabledClassname;
		if(css == null && !getSuppressDefaultCSS()){
			css = DEFAULT_CSS_DISABLED;
		}
		return css;
	}

	/**
	 * @param disabledClassname
	 *            the _disabledClassname to set
	 */
	public void setDisabledClassname( String disabledClassname )
	{
		this._disabledClassname = disabledClassname;
	}

	/**
	 * @return if getClassname = null and not getSuppressDefaultCSS, return "button"
	 */
	public String getClassname()
	{
		// When suppressDefaultCSS is set and no class was given, this stays null, and the table
		// form then writes neither the class nor the mouseup or mouseout handlers.
		String css = _classname;
		if(css == null && !getSuppressDefaultCSS()){
			css = DEFAULT_CSS;
		}
		return css;
	}

	/**
	 * @param className
	 *            the _classname to set
	 */
	public void setClassname( String className )
	{
		this._classname = className;
	}

	/**
	 * @return the _pressedClassname
	 */
	public String getPressedClassname()
	{
		String css = _pressedClassname;
		if(css == null && !getSuppressDefaultCSS()){
			css = DEFAULT_CSS_PRESSED;
		}
		return css;
	}

	/**
	 * @param pressedClassname
	 *            the _pressedClassname to set
	 */
	public void setPressedClassname( String pressedClassname )
	{
		this._pressedClassname = pressedClassname;
	}

	/**
	 * @return the _title
	 */
	public String getTitle()
	{
		return _title;
	}

	/**
	 * @param title
	 *            the _title to set
	 */
	public void setTitle( String title )
	{
		this._title = title;
	}

	/**
	 * @return the _onclick
	 */
	public String getOnclick()
	{
		return _onclick;
	}

	/**
	 * @param onclick
	 *            the _onclick to set
	 */
	public void setOnclick( String onclick )
	{
		this._onclick = onclick;
	}

	/**
	 * @return the _tabindex
	 */
	public String getTabindex()
	{
		return _tabindex;
	}

	/**
	 * @param tabindex
	 *            the _tabindex to set
	 */
	public void setTabindex( String tabindex )
	{
		this._tabindex = tabindex;
	}

	/**
	 * @return the _width
	 */
	public String getWidth()
	{
		return _width;
	}

	/**
	 * @param width
	 *            the _width to set
	 */
	public void setWidth( String width )
	{
		this._width = width;
	}

	/**
	 * @return the _icon
	 */
	public String getIcon() {
		return _icon;
	}

	/**
	 * @param icon the _icon to set
	 */
	public void setIcon( String icon )
	{
		this._icon = icon;
	}

	/**
	 * @return if _mouseOverClassname is null and not getSuppressDefaultCSS, return "button_over"
	 */
	public String getMouseOverClassname() {
		String css = _mouseOverClassname;
		if(css == null && !getSuppressDefaultCSS()){
			css = DEFAULT_CSS_MOUSEOVER;
		}
		return css;
	}

	/**
	 * @param mouseOverClassname the _mouseOverClassname to set
	 */
	public void setMouseOverClassname(String mouseOverClassname) {
		_mouseOverClassname = mouseOverClassname;
	}

	/**
	 * @return the _useInputButton
	 */
	public boolean isUseInputButton()
	{
		return _useInputButton;
	}

	/**
	 * @param useInputButton the _useInputButton to set
	 */
	public void setUseInputButton( boolean useInputButton )
	{
		this._useInputButton = useInputButton;
	}
	
	/**
	 * DEFAULT is TRUE, if FALSE use native INPUT
	 * 
	 * @param useButton - Whether to use 'button' or 'input'
	 */
	public void setUseButton( boolean useButton )
	{
		this._useButton = useButton;
	}

	/**
	 * @return if use accesskey, a button can use navigate keyboard shortcut
	 */
	public String getAccesskey()
	{
		return _accesskey;
	}

	/**
	 * @param accesskey set button shortcut
	 *   eg: &ltui:button accesskey="V"/&gt; Alt + V
	 */
	public void setAccesskey( String accesskey )
	{
		this._accesskey = accesskey;
	}

	/**
	 * 
	 * @return the button alt attribute.
	 */
	public String getAlt() {
		return _alt;
	}

	/**
	 * Set the button alt attribute.this alternate text is for the 508 Accessibility Guide.
	 * @param alt
	 */
	public void setAlt(String alt) {
		this._alt = alt;
	}

	public boolean getDisplay() {
		return _display;
	}

	public void setDisplay(boolean display) {
		this._display = display;
	}

	/**
	 * 返回 suppressDefaultCSS 参数的值。
	 * @return suppressDefaultCSS
	 */
	public boolean getSuppressDefaultCSS() {
		return _suppressDefaultCSS;
	}

	/**
	 * 设置 suppressDefaultCSS 参数的值。
	 * @param suppressDefaultCSS suppressDefaultCSS
	 */
	public void setSuppressDefaultCSS(boolean suppressDefaultCSS) {
		this._suppressDefaultCSS = suppressDefaultCSS;
	}
}
