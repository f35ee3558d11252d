/*
 * Logs a user in through an HWSession and builds JDK dynamic proxies for HttpSession and
 * HttpServletRequest, so bean code can be called with a page's session and request. The session
 * proxy keeps its attributes in one map, seeded with the login info, the language "en" and a
 * DateFormatUtil. Each request proxy hands out that same session but has its own parameters and
 * attributes. Methods the proxies do not handle return null, so one whose result is a primitive
 * such as int or boolean throws a NullPointerException.
 */
package com.hs.test;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.frmwk.web.util.DateFormatUtil;

/**
 * The session of a user who logged in as login.jsp does, in the running application, and the
 * requests of the pages that this user opens: what a page hands to the beans it calls.
 */
public class PageSession {

	public final HWSessionFactory factory = new HWSessionFactory();
	public final HWSession hwSession;
	public final HWSessionInfo info;
	public final HttpSession session;
	private final Map attributes = new HashMap();

	public PageSession(String loginId, String password) throws Exception {
		// Calling context starts the test server if needed; both proxies hand out this context
		// from getServletContext.
		final ServletContext application = TestServer.context();
		hwSession = factory.newInstance();
		info = new HWSessionInfo(hwSession.logIn("127.0.0.1", 7201, loginId, password, true));
		attributes.put("hwSessionInfo", info);
		attributes.put("Language", "en");
		attributes.put("dateFormat", new DateFormatUtil());
		session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": attributes.put(args[0], args[1]); return null;
					case "removeAttribute": attributes.remove(args[0]); return null;
					case "getServletContext": return application;
					// The ID is built from the login ID, so two PageSessions of one user give the
					// same ID.
					case "getId": return "page-session-" + info.get("LOGINID");
					// hashCode and equals are answered by identity. Otherwise they would return
					// null, and hashCode would throw when the proxy is put in a map or set.
					case "hashCode": return System.identityHashCode(proxy);
					case "equals": return proxy == args[0];
					default: return null;
					}
				});
	}

	public String userId() {
		return info.get("USERID");
	}

	/** a request of this session with these parameters (name, value, ...) */
	public HttpServletRequest request(String... parameters) {
		final Map values = new HashMap();
		// Takes the parameters as name-value pairs. A last name without a value is dropped, and a
		// repeated name keeps its last value. Each value is stored as a one-element array, the
		// form getParameterValues returns.
		for (int i = 0; i + 1 < parameters.length; i += 2) {
			values.put(parameters[i], new String[] { parameters[i + 1] });
		}
		final Map requestAttributes = new HashMap();
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getSession": return session;
					// Gives the first value, or null for a name that was not passed.
					case "getParameter": return values.containsKey(args[0]) ? ((String[]) values.get(args[0]))[0] : null;
					case "getParameterValues": return values.get(args[0]);
					case "getParameterNames": return Collections.enumeration(values.keySet());
					case "getParameterMap": return values;
					case "getAttribute": return requestAttributes.get(args[0]);
					case "setAttribute": requestAttributes.put(args[0], args[1]); return null;
					case "getServletContext": return session.getServletContext();
					// An empty context path, as for an application deployed at the root.
					case "getContextPath": return "";
					case "getRemoteAddr": return "127.0.0.1";
					default: return null;
					}
				});
	}
}
