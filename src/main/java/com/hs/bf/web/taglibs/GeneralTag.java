package com.hs.bf.web.taglibs;

import java.io.IOException;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * An HTML element tag: writes the start tag with the common attributes (id, class, style) and,
 * after the body, the end tag. A sub class names the element with setTag and setEndTag.
 */
public abstract class GeneralTag extends TagSupport implements HttpSessionBindingListener
{
	private String tag = null;
	private String endTag = null;
	private String classname = null;
	private String style = null;
	private boolean uselang = false;

	/**
	 * Sets the element name, e.g. "script".
	 */
	protected void setTag( String tag )
	{
		this.tag = tag;
	}

	/**
	 * Sets the end tag, e.g. "/script"; null writes none.
	 */
	protected void setEndTag( String endTag )
	{
		this.endTag = endTag;
	}

	public String getClassname()
	{
		return classname;
	}

	public void setClassname( String classname )
	{
		this.classname = classname;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle( String style )
	{
		this.style = style;
	}

	/**
	 * @return whether the resources are taken from the folder of the user's language
	 */
	public boolean isUselang()
	{
		return uselang;
	}

	public void setUselang( boolean uselang )
	{
		this.uselang = uselang;
	}

	/**
	 * @return "&lt;tag" with the id, class and style attributes that are set, without the closing "&gt;"
	 */
	protected String getTagString()
	{
		StringBuffer buffer = new StringBuffer( "<" ).append( tag );
		appendAttribute( buffer, "id", getId() );
		appendAttribute( buffer, "class", getClassname() );
		appendAttribute( buffer, "style", getStyle() );
		return buffer.toString();
	}

	private static void appendAttribute( StringBuffer buffer, String name, String value )
	{
		if ( null != value && value.length() > 0 )
		{
			buffer.append( ' ' ).append( name ).append( "=\"" ).append( value ).append( '"' );
		}
	}

	public int doStartTag() throws JspException
	{
		try
		{
			JspWriter out = pageContext.getOut();
			String tagString = getTagString();
			if ( null != tag )
			{
				out.print( tagString );
				out.print( ">" );
			}
			return EVAL_BODY_INCLUDE;
		}
		catch ( IOException e )
		{
			throw new JspException( e );
		}
	}

	public int doEndTag() throws JspException
	{
		try
		{
			if ( null != endTag )
			{
				pageContext.getOut().print( "<" + endTag + ">" );
			}
			return EVAL_PAGE;
		}
		catch ( IOException e )
		{
			throw new JspException( e );
		}
	}

	public void valueBound( HttpSessionBindingEvent e )
	{
	}

	public void valueUnbound( HttpSessionBindingEvent e )
	{
	}
}
