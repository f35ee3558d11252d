/*
 * Base for theme-aware tags: it works out which theme applies to the current request and turns it
 * into a base path for images and other resources. getThemeBasePath looks up the ThemeManager
 * stored as the application attribute themeManager and picks the theme name through
 * getCurrentThemeName. It fills themeRoot and themeLangDir from the manager when they are unset,
 * then hands everything to ThemeUtil.makeThemeBasePath. getResourcePath builds on that base path,
 * and getProperty reads a named value from the application's bizflowProps Properties.
 */
package com.hs.bf.web.taglibs;

import com.hs.bf.web.props.Properties;
import com.hs.bf.web.theme.ThemeManager;
import com.hs.bf.web.theme.ThemeUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * @see GeneralTag
 */
public class ThemeTag extends GeneralTag
{
	private String defaultThemeName = null;
	private String themeRoot = null;
	private String theme = null;
	private String themeLangDir = null;
	/**
	 * Set only by setDefaultThemeName; while it is false, getCurrentThemeName replaces
	 * defaultThemeName with the manager's default on each call.
	 */
	private boolean useCustomTheme = false;
	
	/**
	 * Instantiates a new ThemeTag object.
	 */
	public ThemeTag()
	{
	}

	/**
	 * Returns the defaultThemeName.
	 * 
	 * @return the defaultThemeName
	 */
	public String getDefaultThemeName()
	{
		return defaultThemeName;
	}
	
	/**
	 * Sets the defaultThemeName.
	 * 
	 * @param defaultThemeName the defaultThemeName to set
	 */
	public void setDefaultThemeName(String defaultThemeName)
	{
		this.defaultThemeName = defaultThemeName;
		useCustomTheme = true;
	}
	
	/**
	 * Returns the themeRoot.
	 * 
	 * @return the themeRoot
	 */
	public String getThemeRoot()
	{
		return themeRoot;
	}
	
	/**
	 * Sets the themeRoot.
	 * 
	 * @param themeRoot the themeRoot to set
	 */
	public void setThemeRoot(String themeRoot)
	{
		this.themeRoot = themeRoot;
	}
	
	/**
	 * Returns the theme.
	 * 
	 * @return the theme
	 */
	public String getTheme()
	{
		return theme;
	}
	
	/**
	 * Sets the theme.
	 * 
	 * @param theme the theme to set
	 */
	public void setTheme(String theme)
	{
		this.theme = theme;
	}
	
	/**
	 * Returns the themeLangDir.
	 * 
	 * @return the themeLangDir
	 */
	public String getThemeLangDir()
	{
		return themeLangDir;
	}
	
	/**
	 * Sets the themeLangDir.
	 * 
	 * @param themeLangDir the themeLangDir to set
	 */
	public void setThemeLangDir(String themeLangDir)
	{
		this.themeLangDir = themeLangDir;
	}

    protected String getProperty( String name )
    {
    	ServletRequest req = pageContext.getRequest();
        // getSession() creates a session if the request has none; the bizflowProps application
        // attribute must be present for the lookup to return a value.
        HttpSession session = ((HttpServletRequest)req).getSession();
        ServletContext application = session.getServletContext();
        Properties bizProp = (Properties)
        application.getAttribute("bizflowProps");
        return bizProp.getProperty(name);
    }
	
	/**
	 * Order of choice: the tag's theme if the manager knows it, then the session's theme if known,
	 * then defaultThemeName. For example, theme "blue" unknown and session theme "gray" known
	 * gives "gray".
	 */
	private String getCurrentThemeName( HttpSession session, ThemeManager themeManager )
	{
		if ( null == defaultThemeName || !useCustomTheme )
		{
			defaultThemeName = themeManager.getDefaultThemeName();
		}
		
		String currentThemeName = null;
		    
		if ( null != theme )
		{
			currentThemeName = theme;
	    	
			if ( !themeManager.isExistTheme( currentThemeName ) )
			{
				currentThemeName = null;
			}
		}
	    
		if ( null == currentThemeName )
		{
			currentThemeName = ThemeUtil.getThemeOnSession( session );
			
			if ( null == currentThemeName || 
				 !themeManager.isExistTheme( currentThemeName ) )
			{
				currentThemeName = defaultThemeName;
			}
		}
		
		return currentThemeName;
	}
	
	protected String getThemeBasePath()
	{
		return getThemeBasePath( true );
	}
	
	protected String getThemeBasePath( boolean includeContextPath )
	{
		ServletRequest req = pageContext.getRequest();
	    HttpSession session = ((HttpServletRequest)req).getSession();
	    ServletContext application = session.getServletContext();
	    ThemeManager themeManager = (ThemeManager)application.getAttribute( "themeManager" );
		        
	    String themeName = getCurrentThemeName( session, themeManager );
		
		// themeRoot and themeLangDir are filled once from the manager and kept on this tag for
		// later calls.
		if ( null == themeRoot )
		{
			themeRoot = themeManager.getThemeRoot();
		}
		
		if ( null == themeLangDir )
		{
			themeLangDir = themeManager.getThemeLangDir();
		}
		
	    return ThemeUtil.makeThemeBasePath( ( HttpServletRequest )req,
	    		themeRoot, themeLangDir, themeName, isUselang(), includeContextPath );
	}
	
	protected String getResourcePath( String resource, boolean includeContextPath )
	{
		// Only relative names are prefixed; null, paths starting with / and http or https URLs
		// pass through unchanged. For example, "icons/x.gif" becomes the base path followed by
		// "/icons/x.gif".
		if ( null != resource && !resource.startsWith( "/" ) && !resource.startsWith( "http://" ) && !resource.startsWith( "https://" ) )
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( getThemeBasePath( includeContextPath ) ).append( "/" ).append( resource );
	  
			return buffer.toString();
		}
	  
		return resource;
	}

	/**
	 * Includes the context path, as getThemeBasePath() does.
	 */
	protected String getResourcePath( String resource )
	{
		return getResourcePath( resource, true );
	}
}
