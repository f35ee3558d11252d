/*
 * Renders a single HTML img element from the tag's attributes. doStartTag appends one attribute
 * per non-empty field in a fixed order, and builds src from page or src, prefixed with the context
 * path and passed through encodeURL. When no alt is given and a section 508 option read from the
 * application's properties is "true", it fills alt and title with the image file name. The option
 * is held in a static field shared by every instance, so it is fetched once and reused; the body
 * is always skipped.
 */
package com.hs.bf.web.taglibs;

import com.hs.bf.web.props.Properties;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ImageTag extends TagSupport
{

    private String task = "img";
    /**
     * Each string field uses the empty string to mean "leave the attribute out"; doStartTag tests
     * every one against "" before appending it.
     */
    private String align = "";
    private String alt = "";
    private String border = "";
    private String height = "";
    private String name = "";
    private String onClick = "";
    private String onDblClick = "";
    private String onMouseOver = "";
    private String page = "";
    private String src = "";
    private String style = "";
    private String styleClass = "";
    private String width = "";
    private String hspace = "";
    private String vspace = "";
    private String tabIndex = "";
    /**
     * Static, so one value serves all instances in the class loader. Empty means not yet read; any
     * other result, including "false" or null from getProperty, stops further lookups.
     */
    private static String section508Supported = "";


    public void setTask(String task)
    {
      this.task = task;
    }

    public void setAlign(String align)
    {
      this.align = align;
    }

    public void setAlt(String alt)
    {
      this.alt = alt;
    }

    public void setHspace(String hspace)
    {
      this.hspace = hspace;
    }

    /**
     * The int and double overloads store the number's string form, so setHspace(4) gives "4" and
     * setHspace(4.0) gives "4.0"; the other numeric setters work the same way.
     */
    public void setHspace(int hspace)
    {
      this.hspace = Integer.toString(hspace);
    }

    public void setHspace(double hspace)
    {
      this.hspace = Double.toString(hspace);
    }
    
    public void setTabindex(String tabIndex)
    {
        this.tabIndex = tabIndex;
    }

    public void setTabindex(int tabIndex)
    {
        this.tabIndex = Integer.toString(tabIndex);
    }

    public void setTabindex(double tabIndex)
    {
        this.tabIndex = Double.toString(tabIndex);
    }

    public void setVspace(String vspace)
    {
      this.vspace = vspace;
    }

    public void setVspace(int vspace)
    {
      this.vspace = Integer.toString(vspace);
    }

    public void setVspace(double vspace)
    {
      this.vspace = Double.toString(vspace);
    }

    public void setBorder(String border)
    {
      this.border = border;
    }

    public void setHeight(String height)
    {
      this.height = height;
    }

    public void setHeight(int height)
    {
      this.height = Integer.toString(height);
    }

    public void setHeight(double height)
    {
      this.height = Double.toString(height);
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public void setOnclick(String onClick)
    {
      this.onClick = onClick;
    }

    public void setOndblclick(String onDblClick)
    {
      this.onDblClick = onDblClick;
    }

    public void setOnmouseover(String onMouseOver)
    {
      this.onMouseOver = onMouseOver;
    }

    public void setPage(String page)
    {
      this.page = page;
    }

    public void setSrc(String src)
    {
      this.src = src;
    }

    public void setStyle(String style)
    {
      this.style = style;
    }

    public void setStyleClass(String styleClass)
    {
      this.styleClass = styleClass;
    }

    public void setWidth(String width)
    {
      this.width = width;
    }

    public void setWidth(int width)
    {
      this.width = Integer.toString(width);
    }

    public void setWidth(double width)
    {
      this.width = Double.toString(width);
    }

    /**
     * Reads the option from the "bizflowProps" application attribute. Any exception, such as a
     * missing attribute leaving bizProp null, resets the option to empty so the next tag tries
     * again.
     */
    protected void getSection508Option(HttpServletRequest req)
    {
        try{
	        HttpSession session = req.getSession();
            ServletContext application = session.getServletContext();
            Properties bizProp = (Properties)application.getAttribute("bizflowProps");            
            section508Supported = bizProp.getProperty("com.hs.bf.web.taglibs.imageTag.section508");
        }catch(Exception e)	{
            section508Supported = ""; 
        }      
    }
    
    public int doStartTag() throws JspException
    {
		HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();    	
        HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
        // results collects the whole element so that it is written with a single print call.
        StringBuffer results = new StringBuffer("<img");        
        StringBuffer srcURL = null;
        String srcPage = "";        
        
		if ( "".equalsIgnoreCase(section508Supported) ) 
        	getSection508Option(req);
        
        //generating the src= of the image tag
        if (!"".equals(page))
        {
			srcPage = page;
            srcURL = new StringBuffer();
	        // The value is appended directly to the context path, so "/bf" plus "/images/a.gif"
	        // yields "/bf/images/a.gif".
	        srcURL.append(req.getContextPath()).append(page);
        }
        else if (!"".equals(src))
        {
			srcPage = src;
            srcURL = new StringBuffer();
	        srcURL.append(req.getContextPath()).append(src);
        }
        if (null != srcURL)
        {
          results.append(" src=\"");
          // encodeURL may add a session id to the URL when the container tracks sessions by URL
          // rewriting.
          results.append(response.encodeURL(srcURL.toString()));
          results.append("\"");
        }
        if (!"".equals(align))
        {
          results.append(" align=\"");
          results.append(align);
          results.append("\"");
        }
        if (!"".equals(hspace))
        {
          results.append(" hspace=\"");
          results.append(hspace);
          results.append("\"");
        }
        if (!"".equals(vspace))
        {
          results.append(" vspace=\"");
          results.append(vspace);
          results.append("\"");
        }
        if (!"".equals(tabIndex))
        {
          results.append(" tabindex=\"");
          results.append(tabIndex);
          results.append("\"");
        }
        
        // alt and title come from the alt attribute; without one, and with the
        // section 508 option on, the image file name (sans path) is used instead
        if (!"".equals(alt))
        {
          results.append(" alt=\"");
          results.append(alt);
          results.append("\"");
          results.append(" title=\"");
          results.append(alt);
          results.append("\"");
        }
        else if ( "true".equalsIgnoreCase(section508Supported) && !"".equals(srcPage) )
        {
           // srcURL is non-null here because srcPage is only set together with it. File.getName
           // keeps the text after the last separator, so "/bf/images/save.gif" gives "save.gif".
           File srcFile = new File( srcURL.toString() );
           String fileName = srcFile.getName();
           results.append(" alt=\"");
           results.append(fileName);
           results.append("\"");
           results.append(" title=\"");
           results.append(fileName);
           results.append("\"");
        }

        if (!"".equals(border))
        {
          results.append(" border=\"");
          results.append(border);
          results.append("\"");
        }
        if (!"".equals(height))
        {
          results.append(" height=\"");
          results.append(height);
          results.append("\"");
        }
        if (!"".equals(name))
        {
          results.append(" name=\"");
          results.append(name);
          results.append("\"");
        }
        if (!"".equals(onClick))
        {
          // HTML parsers accept the space before the equals sign here and below. styleClass is
          // written as the Class attribute, which HTML matches without regard to case.
          results.append(" onclick =\"");
          results.append(onClick);
          results.append("\"");
        }
        if (!"".equals(onDblClick))
        {
          results.append(" ondblclick =\"");
          results.append(onDblClick);
          results.append("\"");
        }
        if (!"".equals(onMouseOver))
        {
          results.append(" onmouseover =\"");
          results.append(onMouseOver);
          results.append("\"");
        }
        if (!"".equals(style))
        {
          results.append(" style =\"");
          results.append(style);
          results.append("\"");
        }
        if (!"".equals(styleClass))
        {
          results.append(" Class =\"");
          results.append(styleClass);
          results.append("\"");
        }
        if (!"".equals(width))
        {
          results.append(" width =\"");
          results.append(width);
          results.append("\"");
        }
        results.append(">");
        // A write failure is swallowed, so the page continues without the image.
        try
        {
          JspWriter writer = pageContext.getOut();
          writer.print(results.toString());
        }
        catch (IOException e)
        {
        }
        return (SKIP_BODY);
    }

    /**
     * Only page and src are cleared; every other field keeps the value from the tag's last use.
     */
    public void release()
    {
        super.release();
        page = null;
        src = null;
    }
}
