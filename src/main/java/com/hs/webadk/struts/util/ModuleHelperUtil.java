package com.hs.webadk.struts.util;

/**
 * The module of the application whose SQL statements are used (com/hs/webadk/sql/&lt;module&gt;.properties,
 * else the common com/hs/webadk/sql/queries.properties).
 */
public class ModuleHelperUtil {

	private static String currentModuleName;

	public static void setCurrentModuleName(String moduleName) {
		currentModuleName = moduleName;
	}

	public static String getCurrentModuleName() {
		return currentModuleName;
	}
}
