/*
 * Servlet that loads theme settings at startup from its init parameters, from the "hwiniSystem"
 * IniFile in the servlet context and from a theme root directory, then answers lookups against
 * those settings. loadThemes parses each theme.xml found in a subdirectory that ThemeDirFilter
 * accepts into a map keyed by xpath and stores it under the directory's name. It also reads an
 * optional themes.xml into a list of URI rules plus one combined regex; getThemeRule depends on
 * the two staying in the same order. getTheme, getThemeOption, isExistTheme and
 * getDefaultThemeName all read the shared themes table. reloadThemes rebuilds all of this state,
 * while valueUnbound only discards it.
 */
package com.hs.bf.web.theme;

import com.hs.frmwk.common.ini.IniFile;
import com.hs.frmwk.util.XML2Map;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.ja.security.SecurityUtil;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class ThemeManager extends HttpServlet implements Serializable,
		HttpSessionBindingListener {
	
	protected static Log logger = LogFactory.getLog(ThemeManager.class.getName());
	
	public static String THEME_RULE_URI = "uri";
	public static String THEME_RULE_OPTION_XPATH = "optionXPath";
	public static String THEME_RULE_DEFAULT_THEME = "defaultTheme";
	/**
	 * Used as the language subdirectory when the "com.hs.bf.web.theme.langdir" init parameter is
	 * absent.
	 */
	private final String DEFAULT_LANG_DIR = "langs";
	public static String THEMES_XML = "themes.xml";
	public static String THEME_XML = "theme.xml";

	private String themeRoot = null;
	private String defaultThemeName = null;
	private String themeLangDir = null;
	/**
	 * Maps a theme directory name to the option map built by XML2Map. After valueUnbound it is
	 * null, and every lookup through it then throws NullPointerException until loadThemes runs
	 * again.
	 */
	private Hashtable themes = null;

	private IniFile hwiniSystem = null;
	private String css = null;

	/**
	 * Holds one alternation of every rule URI, each wrapped in its own group, so group i matches
	 * entry i-1 of themeRuleList. That pairing holds only while no rule URI contains capturing
	 * groups of its own.
	 */
	Pattern regExUriPattern = null;
	List<Map> themeRuleList = null;

	public ThemeManager() {
	}

	/**
	 * Initialize this servlet.
	 */
	@Override
	public void init() throws ServletException {
		// Perform the default initialization tasks
		super.init();

		// Get the theme base directory
		themeRoot = getInitParameter("com.hs.bf.web.theme.root");

		// Get the default theme name
		defaultThemeName = getInitParameter("com.hs.bf.web.theme.default");

		themeLangDir = getInitParameter("com.hs.bf.web.theme.langdir");
		
		if (null==themeLangDir) {
			themeLangDir = DEFAULT_LANG_DIR;
		}
		
		// Get the system ini
		ServletContext context = getServletContext();
		// This attribute may be absent, and setDefaultThemeName then keeps the init-parameter
		// default.
		hwiniSystem = (IniFile) context.getAttribute("hwiniSystem");
		
		// get all theme info
		loadThemes();

		// Has to run after loadThemes, because isExistTheme reads the themes table that loadThemes
		// fills.
		setDefaultThemeName();
		
	}

	/**
	 * Replaces the default with THEME/DEFAULT_THEME from the ini, but only when that theme is
	 * loaded and active. Otherwise the current value is kept.
	 */
	private void setDefaultThemeName() {
		if (null != hwiniSystem) {
			String globalThemeName = hwiniSystem.getValue("THEME", "DEFAULT_THEME");
			if (null != globalThemeName && globalThemeName.length() > 0) {
				if(isExistTheme(globalThemeName)) {
					defaultThemeName = globalThemeName;
				}
			}
		}
	}

	
	/**
	 * Both fields are reset first, so a missing themes.xml leaves an empty rule list and a null
	 * pattern.
	 */
	private void loadThemeRules(String themeRootPath) throws IOException {
		themeRuleList = new ArrayList<Map>();
		regExUriPattern = null;
		// load themes.xml
		File themesFile = new File(themeRootPath, THEMES_XML);
		if (themesFile.exists()) {
			FileInputStream fis = new FileInputStream(themesFile);
			try {
				BufferedInputStream bis = new BufferedInputStream(fis);
				try {
					Parser parser = new ParserImpl();
			    	parser.parse(bis);
			    	Element xconf = parser.getDocumentElement();
					if (null != xconf) {
						Element rules = xconf.getChild("rules");
						if (null != rules) {
							StringBuffer uriRegExBuffer = new StringBuffer();
							int count = rules.getChildCount();
							for (int i=0;i<count;i++) {
								Element rule = rules.childAt(i);
								// A rule's uri attribute is used as a raw regex fragment, not as a
								// literal path.
								String uri = rule.getAttribute(THEME_RULE_URI);
								if (uriRegExBuffer.length() > 0) {
									uriRegExBuffer.append("|");
								}
								Map map = new HashMap();
								map.put(THEME_RULE_URI, uri);
								map.put(THEME_RULE_OPTION_XPATH, rule.getAttribute(THEME_RULE_OPTION_XPATH));
								map.put(THEME_RULE_DEFAULT_THEME, rule.getAttribute(THEME_RULE_DEFAULT_THEME));
								// For example, rules "a/.*" and "b\.jsp" produce the pattern
								// "(a/.*)|(b\.jsp)".
								uriRegExBuffer.append("(").append(uri).append(")");
								themeRuleList.add(map);
							}
							String regExUriPatternString = uriRegExBuffer.toString();
							if (null != regExUriPatternString && regExUriPatternString.length()>0) {
								// The pattern is compiled only when at least one rule was read, so
								// a rules element with no children leaves it null.
								regExUriPattern = Pattern.compile(regExUriPatternString);
							}
						}
					}
				}
				finally {
					bis.close();
				}
			}
			finally {
				fis.close();
			}	
		}		
		
		if (logger.isInfoEnabled()) {
			logger.info("*************************************************************************************************");
			logger.info("The number of Theme Regular Express Rules is "+themeRuleList.size());
			logger.info("Theme Regular Express URI pattern="+((null!=regExUriPattern) ? regExUriPattern.toString() : ""));
			logger.info("*************************************************************************************************");
		}
	}

	// Get all theme info
	public void loadThemes() {
		// A fresh table is created on each load, so themes removed from disk disappear after a
		// reload.
		themes = new Hashtable();

		// When no root init parameter is set, no theme is loaded and the manager is not published
		// to the context or to ThemeUtil.
		if (null != themeRoot) {
			ServletContext context = getServletContext();
			String themeRootPath = ServletUtil.getRealPath(context, themeRoot);
	
			File themeDir = new File(themeRootPath);
			if (null != themeDir && themeDir.exists()) {
				
				try {
					// If themes.xml fails to read, only a stack trace is printed, and the theme
					// directories are still scanned.
					loadThemeRules(themeRootPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				File[] dirs = themeDir.listFiles(new ThemeDirFilter());
				if (null != dirs) {
					// get Theme-Info from each theme's theme.xml 
					for (int i = 0; i < dirs.length; i++) {
						File dir = dirs[i];
						File confXml = new File(dir.getAbsolutePath() + "/"	+ THEME_XML);
						if (confXml.exists()) {
							String name = dir.getName();
							Map map = null;
							try {
								// A theme.xml that fails to parse is skipped, so that theme simply
								// stays out of the table.
								map = XML2Map.parseThemeXML(name, confXml.getAbsolutePath());
								themes.put(name, map);
							} 
							catch (IOException e) {
								e.printStackTrace();
							}
							catch (SAXException e) {
								e.printStackTrace();
							}
							catch (ParserConfigurationException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			
			// The manager is published whenever themeRoot is set, even when the root directory
			// does not exist.
			context.setAttribute("themeManager", this);
			ThemeUtil.setThemeManager(this);
		}
	}

	// Reload all theme info
	public void reloadThemes() {
		if (null != themeRuleList) {
			themeRuleList.clear();
			themeRuleList = null;
		}
		// This relies on themes not being null here, which stops holding once valueUnbound has
		// run.
		themes.clear();
		themes = null;
		loadThemes();
	}

	public String getThemeRoot() {
		return themeRoot;
	}

	/**
	 * @return the defaultThemeName
	 */
	public String getDefaultThemeName() {
		// The ini is checked again on every call, so a change to DEFAULT_THEME that names an
		// active theme takes effect without a reload.
		setDefaultThemeName();
		return defaultThemeName;
	}

	public Hashtable getThemes() {
		return themes;
	}

	public void setThemes(Hashtable themes) {
		this.themes = themes;
	}

	/**
	 * @return the themeLangDir
	 */
	public String getThemeLangDir() {
		return themeLangDir;
	}

	/**
	 * @param themeLangDir the themeLangDir to set
	 */
	public void setThemeLangDir(String themeLangDir) {
		this.themeLangDir = themeLangDir;
	}

	// Get theme base information
	public Map getTheme(String name) {
		// A null or unknown name falls back to the default theme, and the result is still null
		// when the default is not loaded either.
		if (null == name) {
			name = getDefaultThemeName();
		}
		
		Map themeMap = (Map) themes.get(name);
		if (null == themeMap) {
			themeMap = (Map) themes.get(getDefaultThemeName());
		}
		
		return themeMap;
	}

	public String getThemeBasePath(HttpServletRequest request, boolean useLang) {
		return ThemeUtil.getUserThemeBasePath(request, themeRoot, themeLangDir, getDefaultThemeName(), useLang);
	}

	public String getThemeBasePath(HttpServletRequest request, boolean useLang, boolean includeContextPath) {
		return ThemeUtil.getUserThemeBasePath(request, themeRoot, themeLangDir, getDefaultThemeName(), useLang, includeContextPath);
	}

	public String getThemeBasePathAfterContextPath(HttpServletRequest request, boolean useLang) {
		return ThemeUtil.getUserThemeBasePathAfterContextPath(request, themeRoot, themeLangDir, getDefaultThemeName(), useLang);
	}

	// Get an option of the user's theme by its xpath
	public String getThemeOption(HttpSession session, String xpath) {
		String value = null;
		// A user with no "ThemeSessionKey" attribute gets the default theme's option.
		String userTheme = (String) session.getAttribute("ThemeSessionKey");
		Map themeMap = getTheme(userTheme);
		if (null != themeMap) {
			value = (String) themeMap.get(xpath);
		}
		return value;
	}

	public void setResponseHeaders(HttpServletRequest request, HttpServletResponse response, String XUACompatible) {
		HttpSession session = request.getSession();
		// A non-empty explicit value wins, and an empty one counts as missing.
		if (null == XUACompatible || XUACompatible.length()==0) {
			XUACompatible = getThemeOption(session, "/theme/html/X-UA-Compatible/#text");
		}
		if (null != XUACompatible) {
			// CR and LF are stripped before the value is set as a header.
			XUACompatible = SecurityUtil.removeCRLF(XUACompatible);
			response.setHeader("X-UA-Compatible", XUACompatible);
		}
	}
	
	public void setResponseHeaders(HttpServletRequest request, HttpServletResponse response) {
		setResponseHeaders(request, response, null);
	}
	
	public boolean isExistTheme(String themeName) {
		boolean result = false;
		
		if (null != themeName) {
			Map theme = (Map)themes.get(themeName);
			if (null != theme) {
				// A theme counts as existing only when it is loaded and its /theme/active/#text is
				// "true", in any letter case.
				result = "true".equalsIgnoreCase((String)theme.get("/theme/active/#text"));
			}
		}
		
		return result;
	}
	
	/**
	 * find accepts a match anywhere in the uri, but a rule is chosen only when its group's text
	 * equals the whole uri. Only the first match is examined. For example, with pattern "(a)|(b)",
	 * the uri "b" returns rule index 1, while "xb" matches "b" at offset 1 and returns null.
	 */
	public Map getThemeRule(String uri) {
		Map map = null;
		
		// With no rules loaded, every uri gets null.
		if (null == regExUriPattern) {
			return map;
		}
		Matcher matcher = regExUriPattern.matcher(uri);
		if (matcher.find()) {
			int gCount = matcher.groupCount();
			for (int i=1;i<=gCount;i++) {
				if (uri.equals(matcher.group(i))) {
					map = themeRuleList.get(i-1);
					if (logger.isDebugEnabled()) {
						logger.debug(uri+": Get Theme Regular Express, uriPattern="+map.get(THEME_RULE_URI)+","+THEME_RULE_OPTION_XPATH+"="+map.get(THEME_RULE_OPTION_XPATH)+","+THEME_RULE_DEFAULT_THEME+"="+map.get(THEME_RULE_DEFAULT_THEME));
					}
					break;
				}
			}
		}
		
		return map;
	}
	
	public void valueBound(HttpSessionBindingEvent event) {
	}

	public void valueUnbound(HttpSessionBindingEvent event) {
		// Unlike reloadThemes, this clears the tables without loading them again.
		if (null != themeRuleList) {
			themeRuleList.clear();
			themeRuleList = null;
		}
		themes.clear();
		themes = null;
	}

	private void makeThemeCss(String basePath) {
	}
	
}
