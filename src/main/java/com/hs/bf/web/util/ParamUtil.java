/*
 * Reads request parameters for JSP pages. When the filter setting from the servlet context is on,
 * each value is cleaned against allowed-character patterns, has a configured regex stripped and is
 * cut to a maximum length; any change is logged and answered with HTTP 406. The public
 * getParameter overloads load the settings through init. They then call a private pattern or
 * pattern-array filter, which fetches the raw value through the lookup that prefers the decrypted
 * __ep__ parameter. The settings live in static fields shared by all requests. Separate helpers
 * only test and log values, and isValid checks a target URL against allowed prefixes.
 */
package com.hs.bf.web.util;

import com.hs.bf.web.exception.JspParameterException;
import com.hs.bf.web.props.Properties;
import com.hs.frmwk.common.ini.IniFile;
import com.hs.frmwk.web.encoding.CryptoJs;
import com.hs.ja.string.StringUtil;
import com.hs.ja.web.codec.ParameterCapsulizer;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParamUtil {

	protected static Log logger = LogFactory.getLog(ParamUtil.class.getName());

	/**
	 * Kept once found in the servlet context; while it is still null, init looks it up again on
	 * each call.
	 */
	private static Properties bizflowProps = null;
	private static boolean useParameterFilter = false;
	private static boolean useException = false;
	private static String parameterFilterString = null;
	/**
	 * Name of the request parameter whose decrypted value holds the other parameters as a query
	 * string.
	 */
	private static final String encryptParamName = "__ep__";

	/*
	 * bizflowProps 의 filter 옵션 설정값 로드
	 */
	private static void init(ServletContext context) {
		// Only the first call that finds the properties sets the flags; later changes to the
		// context attribute are not read.
		if (null == ParamUtil.bizflowProps) {
			ParamUtil.bizflowProps = (Properties) context.getAttribute("bizflowProps");

			if (ParamUtil.bizflowProps != null) {
				useParameterFilter = "ON".equalsIgnoreCase(ParamUtil.bizflowProps.getProperty("com.hs.bf.web.parameterFilter", "OFF"));
				// Any value other than OFF, including a missing property, turns exceptions on.
				useException = !"OFF".equalsIgnoreCase(ParamUtil.bizflowProps.getProperty("com.hs.bf.web.parameterFilter.useException"));

				if (useParameterFilter && (null == ParamUtil.parameterFilterString || ParamUtil.parameterFilterString.length() == 0)) {
					ParamUtil.parameterFilterString = ParamUtil.bizflowProps.getProperty("com.hs.bf.web.parameterFilterString", "");
				}
			}
		}
	}

	/**
	 * Deletes every match of the configured filter string, used as a regular expression; the input
	 * is returned unchanged when it is null or empty, filtering is off or no filter string is set.
	 */
	private static String removeFilterString(String string) {
		if (string != null && string.length() > 0 && useParameterFilter && null != ParamUtil.parameterFilterString && ParamUtil.parameterFilterString.length() > 0) {
			string = string.replaceAll(ParamUtil.parameterFilterString, "");
		}
		return string;
	}

	/*
	 * 입력값 문자열 비정상 사용시 에러 로깅
	 */
	private static void writeExceptionLog(String string, String pattern, PageContext pageContext, String name, int maxLength) {
		// Logs the servlet path, parameter name, raw value, pattern text and length limit; the
		// test helpers pass -1 as the limit because they do not truncate.
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String servlet = request.getServletPath();
		String msg = "Unauthorized value exception: " + servlet + ", " + name + "=" + string + ", Pattern=" + pattern + ", MaxLength=" + maxLength;
		logger.error(msg);
	}

	/*
	 * 입력값 문자열 비정상 사용시 에러 메세지 전송
	 */
	private static void throwException(String string, String pattern, PageContext pageContext, String name, int maxLength) {
		// Clears the response and sends 406; if that fails, for example because the response is
		// already committed, the message is written into the body and a RuntimeException wrapping
		// JspParameterException is thrown.
		try {
			HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();

			writeExceptionLog(string, pattern, pageContext, name, maxLength);

			response.reset();
			response.sendError(406, "Unauthorized value is used for " + name);
		} catch (Exception ex) {
			String msg = "Unauthorized value is used for " + name + ". ";

			PrintWriter out = null;
			try {
				HttpServletResponse response = (HttpServletResponse) pageContext.getResponse();

				out = response.getWriter();
				out.println("\n\n\n\n");
				out.println(msg);
				out.println("Please check BizFlow web log file for the further information");
				out.println("\n\n\n\n");
				out.flush();
			} catch (IOException e) {}

			// Reached only on the fallback path; after a successful sendError the caller goes on
			// with the filtered value.
			throw new RuntimeException(new JspParameterException(msg));
		}
	}

	/**
	 * With filtering on, the value goes through ParameterCapsulizer.allowString, the filter string
	 * and the length cap, and any difference from the raw value triggers throwException when
	 * useException is set. Example: maxLength 5 and a clean value abcdefg returns abcde, which
	 * differs from the input and is reported.
	 */
	private static String getParameter(String stringSrc, String pattern, PageContext pageContext, String name, int maxLength, boolean boCheckEncrypted) {
		String __string, string;

		string = getParameter(pageContext, name, boCheckEncrypted);
		if (string != null && string.length() > 0 && useParameterFilter) {
			// Values starting with a SESSIONINFO tag, raw or URL-encoded, skip all filtering and
			// are returned as read.
			if (!string.startsWith("<SESSIONINFO") && !string.startsWith("%3CSESSIONINFO")) {
				__string = string;

				string = ParameterCapsulizer.allowString(string, pattern);
				string = removeFilterString(string);

				if (maxLength > 0 && string.length() > maxLength) {
					string = string.substring(0, maxLength);
				}

				if (useException) {
					if (!__string.equals(string)) {
						throwException(__string, pattern, pageContext, name, maxLength);
					}
				}
			}
		} else {
			// A non-empty value with filtering off also lands here and is returned untouched. For
			// a null or empty value the caller's default is used unless filtering is off and
			// boCheckEncrypted is set.
			if ((string == null || 0 == string.length()) && (useParameterFilter || !boCheckEncrypted)) {
				string = stringSrc;
			}
		}
		return string;
	}

	/**
	 * Same flow as the single-pattern version but for a pattern array, with no SESSIONINFO
	 * exemption; the patterns are joined with " | " only for the log.
	 */
	private static String getParameter(String stringSrc, String[] patterns, PageContext pageContext, String name, int maxLength, boolean boCheckEncrypted) {
		String __string, string;

		string = getParameter(pageContext, name, boCheckEncrypted);
		if (string != null && string.length() > 0 && useParameterFilter) {
			__string = string;

			string = ParameterCapsulizer.allowString(string, patterns);
			string = removeFilterString(string);

			if (maxLength > 0 && string.length() > maxLength) {
				string = string.substring(0, maxLength);
			}

			if (useException) {
				if (!__string.equals(string)) {
					throwException(__string, StringUtil.join(patterns, " | "), pageContext, name, maxLength);
				}
			}
		} else {
			if ((string == null || 0 == string.length()) && (useParameterFilter || !boCheckEncrypted)) {
				string = stringSrc;
			}
		}
		return string;
	}

	/**
	 * The public overloads differ only in defaults: maxLength -1 means no cap and boCheckEncrypted
	 * defaults to false, and each one reaches init before filtering.
	 */
	public static String getParameter(String string, String pattern, ServletContext context, PageContext pageContext, String name) {
		return getParameter(string, pattern, context, pageContext, name, false);
	}

	public static String getParameter(String string, String pattern, ServletContext context, PageContext pageContext, String name, boolean boCheckEncrypted) {
		init(context);
		return getParameter(string, pattern, pageContext, name, -1, boCheckEncrypted);
	}

	public static String getParameter(String string, String pattern, ServletContext context, PageContext pageContext, String name, int maxLength) {
		return getParameter(string, pattern, context, pageContext, name, maxLength, false);
	}

	public static String getParameter(String string, String pattern, ServletContext context, PageContext pageContext, String name, int maxLength, boolean boCheckEncrypted) {
		init(context);
		return getParameter(string, pattern, pageContext, name, maxLength, boCheckEncrypted);
	}

	public static String getParameter(String string, String[] patterns, ServletContext context, PageContext pageContext, String name) {
		return getParameter(string, patterns, context, pageContext, name, false);
	}

	public static String getParameter(String string, String[] patterns, ServletContext context, PageContext pageContext, String name, boolean boCheckEncrypted) {
		init(context);
		return getParameter(string, patterns, pageContext, name, -1, boCheckEncrypted);
	}

	public static String getParameter(String string, String[] patterns, ServletContext context, PageContext pageContext, String name, int maxLength) {
		return getParameter(string, patterns, context, pageContext, name, maxLength, false);
	}

	public static String getParameter(String string, String[] patterns, ServletContext context, PageContext pageContext, String name, int maxLength, boolean boCheckEncrypted) {
		init(context);
		return getParameter(string, patterns, pageContext, name, maxLength, boCheckEncrypted);
	}

	/*
	 * 문자열 유효성 검사 함수,
	 */
	public static int testString(String string, String pattern, PageContext pageContext, String name) {
		// A positive code from ParameterCapsulizer.testString is treated as a failure and logged;
		// the code is returned unchanged.
		int rc = ParameterCapsulizer.testString(string, pattern);

		if (rc > 0) {
			writeExceptionLog(string, pattern, pageContext, name, -1);
		}
		return rc;
	}

	/**
	 * Stops at the first value with a positive code; a null or empty array gives -1, otherwise the
	 * last code seen is returned.
	 */
	public static int testString(String[] strings, String pattern, PageContext pageContext, String name) {
		int rc;

		rc = -1;

		if (null != strings) {
			for (int i = 0; i < strings.length; i++) {
				rc = testString(strings[i], pattern, pageContext, name);
				if (rc > 0) {
					return rc;
				}
			}
		}
		return rc;
	}

	/**
	 * Logs and returns true when ParameterCapsulizer.testPattern reports the regex as found in the
	 * value.
	 */
	public static boolean testPattern(String string, String regex, PageContext pageContext, String name) {
		boolean found = ParameterCapsulizer.testPattern(string, regex);

		if (found) {
			writeExceptionLog(string, regex, pageContext, name, -1);
		}

		return found;
	}

	/**
	 * Returns true at the first matching value and false for a null or empty array.
	 */
	public static boolean testPattern(String[] strings, String regex, PageContext pageContext, String name) {
		boolean found;

		found = false;

		if (null != strings) {
			for (int i = 0; i < strings.length; i++) {
				found = testPattern(strings[i], regex, pageContext, name);
				if (found) return found;
			}
		}

		return found;
	}

	/**
	 * Tests all values of each parameter whose name starts with namePrefix and stops at the first
	 * positive code; -1 means no parameter name matched.
	 */
	public static int testParameters(HttpServletRequest request, String pattern, PageContext pageContext, String namePrefix) {
		int rc = -1;
		String name;

		Enumeration names = request.getParameterNames();

		while (names.hasMoreElements()) {
			name = (String) names.nextElement();

			if (!name.startsWith(namePrefix)) {
				continue;
			}

			rc = testString(request.getParameterValues(name), pattern, pageContext, name);
			if (rc > 0) {
				break;
			}
		}
		return rc;
	}

	/**
	 * When __ep__ is present it is decrypted with CryptoJs, and the name is looked up in the
	 * decrypted text, replacing the plain value even with null if the name is absent there. A
	 * failed decryption prints the stack trace and keeps the plain value. Without __ep__,
	 * filtering on and boCheckEncrypted set, null is returned so plain parameters are refused.
	 */
	public static String getParameter(PageContext pageContext, String name, boolean boCheckEncrypted) {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String paramValue = request.getParameter(name);
		String encryptParamValue = request.getParameter(ParamUtil.encryptParamName);
		String decryptedParamValue = "";
		if (null != encryptParamValue && encryptParamValue.length() > 0) {
			try {
				decryptedParamValue = CryptoJs.decrypt(request, encryptParamValue);
				paramValue = ParamUtil.getParameter(decryptedParamValue, name);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (ParamUtil.useParameterFilter && boCheckEncrypted) {
				return null;
			}
		}
		return paramValue;
	}

	/**
	 * Finds &name= first, then ?name=, and reads up to the next &. Example: for a?x=1&y=2 and name
	 * y, idx points at &y=, the prefix length is 3, and the value is 2. The value is not
	 * URL-decoded, and a pair at the very start with no ? or & before it is not found.
	 */
	public static String getParameter(String string, String name) {
		String value = null;
		String url = string;
		String prefix = name + "=";

		if (null == string || null == name) {
			return null;
		}

		int idx = url.indexOf("&" + prefix);
		if (-1 == idx) {
			idx = url.indexOf("?" + prefix);
			// The prefix takes its separator in both branches so that its length skips the
			// separator when the value is cut out.
			prefix = "?" + prefix;
		} else {
			prefix = "&" + prefix;
		}
		if (idx >= 0) {
			int idx2 = url.indexOf("&", idx + prefix.length());
			if (idx2 != -1) {
				value = url.substring(idx + prefix.length(), idx2);
			} else {
				value = url.substring(idx + prefix.length());
			}
		}
		return value;
	}

	/**
	 * Null or empty targets pass. Otherwise the target passes only if it starts with a built-in
	 * prefix, the reflected base path, or a trimmed line of the SYSTEM WHITELIST_URL setting.
	 */
	public static boolean isValid(String targetUrl, IniFile hwiniSystem) throws IOException {

		boolean isValidUrl = false;
		if (targetUrl == null || targetUrl.length() == 0) {
			return true;
		}

		String whitelistUrl = hwiniSystem.getValue("SYSTEM", "WHITELIST_URL", "");
		String oeBase = "/solutions/tasktracker"; // default
		// Looked up by reflection, so any failure to find or call the class keeps the default
		// path.
		try {
			Class<?> c = Class.forName("com.hs.solutions.tasktracker117.util.TaskSystemUtil");
			Method method = c.getDeclaredMethod("getOfficeEngineURL");
			oeBase = (String) method.invoke(c);
		} catch (Exception e) {

		}
		String[] whitelistUrlArray1 = { whitelistUrl };
		// substring(1) drops the leading slash so that relative targets match the base path.
		String[] whitelistUrlArray2 = new String[] { "app/desktop/#/workitemhandler/", "app/desktop/#/bizcovelink/", "app/mobile/openapp.html?p=", oeBase.substring(1),
				"webdesign/", "portal/", "bizindex.jsp", "index.jsp", "msg.jsp" };
		// A multi-line setting is split into one prefix per line; blank entries are skipped by the
		// loop below.
		if (whitelistUrl.contains("\n")) {
			whitelistUrlArray1 = whitelistUrl.split("\n");
		}
		String[] whitelistUrlArray = (String[]) ArrayUtils.addAll(whitelistUrlArray2, whitelistUrlArray1);
		for (int i = 0; i < whitelistUrlArray.length; i++) {
			String validUrl = whitelistUrlArray[i];
			if (null != validUrl) {
				validUrl = validUrl.trim();
			}
			if (null == validUrl || validUrl.length() == 0) {
				continue;
			}
			// Plain prefix match on the untrimmed target, so index.jsp?x=1 passes because it
			// starts with index.jsp.
			if (targetUrl.startsWith(validUrl)) {
				isValidUrl = true;
				break;
			}
		}
		return isValidUrl;
	}
}
