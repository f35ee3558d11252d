/*
 * Keeps a user's theme, window mode, toolbar type and language as session attributes under fixed
 * keys, and builds the URL base path of that user's theme. The theme name comes from the session,
 * or from the caller's default when none is set. makeThemeBasePath may then swap it for a rule's
 * default theme, based on the request's servlet path and the static ThemeManager. The path joins
 * the context path (optional), the theme root, the theme name and an optional language directory.
 * setThemeManager must be called before any base path is built, because the rule lookup
 * dereferences the manager without a null check.
 */
package com.hs.bf.web.theme;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThemeUtil {

	protected static Log logger = LogFactory.getLog(ThemeUtil.class.getName());	
	
	public static final String LANGUAGE_SESSION_KEY = "Language";
	public static final String THEME_SESSION_KEY = "ThemeSessionKey";
	public static final String WIH_TOOLBAR_SESSION_KEY = "WIHToolbarSessionKey";
	public static final String WIH_WINMODE_SESSION_KEY = "WIHWinModeSessionKey";
	public static final String WINMODE_SESSION_KEY = "WinModeSessionKey";

	/**
	 * One manager shared by all callers in the class loader; it is null until setThemeManager
	 * runs.
	 */
	private static ThemeManager themeManager = null;
	
	public static ThemeManager getThemeManager() {
		return themeManager;
	}
	
	public static void setThemeManager(ThemeManager themeManager) {
		ThemeUtil.themeManager = themeManager;
	}
	
	public static void setThemeOnSession(HttpSession session, String theme) {
		session.setAttribute(THEME_SESSION_KEY, theme);
	}
	
	public static String getThemeOnSession(HttpSession session) {
		return (String)session.getAttribute(THEME_SESSION_KEY);
	}
	
	public static void setWIHWinModeOnSession(HttpSession session, String wihWinMode) {
		session.setAttribute(WIH_WINMODE_SESSION_KEY, wihWinMode);
	}
	
	public static String getWIHWinModeOnSession(HttpSession session) {
		return (String)session.getAttribute(WIH_WINMODE_SESSION_KEY);
	}
	
	public static void setWinModeOnSession(HttpSession session, String winMode) {
		session.setAttribute(WINMODE_SESSION_KEY, winMode);
	}

	public static String getWinModeOnSession(HttpSession session) {
		return (String)session.getAttribute(WINMODE_SESSION_KEY);
	}
	
	/**
	 * The class only reads the Language attribute; it never writes it.
	 */
	public static String getLangOnSession(HttpSession session) {
		return (String)session.getAttribute(LANGUAGE_SESSION_KEY);
	}
	
	public static void setWIHToolbarTypeOnSession(HttpSession session, String wihToolbar) {
		session.setAttribute(WIH_TOOLBAR_SESSION_KEY, wihToolbar);
	}
	
	public static String getWIHToolbarTypeOnSession(HttpSession session) {
		return (String)session.getAttribute(WIH_TOOLBAR_SESSION_KEY);
	}

	public static String getUserThemeBasePath(HttpServletRequest request, String themeRoot, String themeLangDir,
			String defaultThemeName, boolean useLang) {
		// This overload always includes the request's context path.
		return getUserThemeBasePath(request, themeRoot, themeLangDir,
				defaultThemeName, useLang, true);
	}
	
	public static String getUserThemeBasePathAfterContextPath(HttpServletRequest request, String themeRoot, String themeLangDir,
			String defaultThemeName, boolean useLang) {
		// Same as getUserThemeBasePath but leaves out the context path, for callers that add it
		// themselves.
		return getUserThemeBasePath(request, themeRoot, themeLangDir,
				defaultThemeName, useLang, false);
	}	
	
	public static String getUserThemeBasePath(HttpServletRequest request, String themeRoot, String themeLangDir,
			String defaultThemeName, boolean useLang, boolean includeContextPath) {
	
		String lang = null;
		HttpSession session = request.getSession();
		String userTheme = getThemeOnSession(session);
		if (null == userTheme) {
			userTheme = defaultThemeName;
		}
		
		return makeThemeBasePath(request, themeRoot, themeLangDir, userTheme, useLang, includeContextPath);
	}
	
	/**
	 * The theme changes only when a rule exists for the servlet path, that rule names an option
	 * key, and the theme is known to the manager with a value for that key that is not "true"
	 * (case-insensitive; a missing value counts as not true). The name then becomes the rule's
	 * default theme, which may be null. An unknown theme keeps its name.
	 */
	private static String getThemeNameByRule(String servletPath, String themeName) {
		Map<String, String> ruleMap = themeManager.getThemeRule(servletPath);
		if (null != ruleMap) {
			
			String optionXPath = ruleMap.get(ThemeManager.THEME_RULE_OPTION_XPATH);
			if (null != optionXPath) {
				
				Map<String, String> themeMap = themeManager.getTheme(themeName);
				if (null != themeMap) {
					if ( !"true".equalsIgnoreCase(themeMap.get(optionXPath))) {
						String newThemeName = ruleMap.get(ThemeManager.THEME_RULE_DEFAULT_THEME);
						if (logger.isDebugEnabled()) {
							logger.debug("getThemeNameForUri: " + servletPath +" Theme Changed to " + newThemeName +" from " + themeName);
						}
						themeName = newThemeName;
					}
				}
				
			}
			
		}
		
		return themeName;
	}
	
	/**
	 * Example: context "/app", root "/theme", theme "blue", themeLangDir "lang", and no language
	 * in the session give "/app/theme/blue/lang/en". If the rule leaves the name null, only the
	 * context path and root are returned, and a null root is skipped. getSession() creates a
	 * session when the request has none.
	 */
	public static String makeThemeBasePath(HttpServletRequest request, String themeRoot, String themeLangDir,
			String themeName, boolean useLang, boolean includeContextPath) {
		
		themeName = getThemeNameByRule(request.getServletPath(), themeName);
		StringBuffer buffer = new StringBuffer();
		if (includeContextPath) {
			buffer.append(request.getContextPath());
		}
		if (null != themeRoot) {
			buffer.append(themeRoot);
		}
		if (null != themeName) {
			buffer.append("/").append(themeName);
			if (useLang) {
				HttpSession session = request.getSession();
				String lang = getLangOnSession(session);
				if (null == lang) {
					lang = "en";
				}
				// StringBuffer writes a null themeLangDir as the text "null".
				buffer.append("/").append(themeLangDir).append("/").append(lang);
			}
		}
		
		return buffer.toString();
	}
}
