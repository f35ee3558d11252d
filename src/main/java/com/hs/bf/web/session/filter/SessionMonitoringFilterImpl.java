/*
 * Servlet filter that lets a request through when its servlet path is listed in noCheck_urls, ends
 * in .js, .css or .png, or when the HTTP session holds an "hwSessionInfo" attribute. Otherwise it
 * redirects to redirect_url. Before redirecting a request for /index.jsp that carries a targetUrl
 * parameter, it saves that value in a TARGETURL cookie. With no redirect_url configured, a failing
 * request still continues down the chain. Both init parameters are read on every request from the
 * FilterConfig stored in init, so init must run before doFilter.
 */
package com.hs.bf.web.session.filter;

import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.ja.security.SecurityUtil;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
        현재 WEB AP 세션 체크하는 부분은 web.xml (init-param : noCheck_urls)에서 설정된 path를 제외한 모든 path에 대해 세션을 체크한다. 
*/
public class SessionMonitoringFilterImpl implements Filter {

	/**
	 * Set in init and read on every request for the init parameters.
	 */
	private FilterConfig filterConfig;
	
	// SSO Target URL cookie name
	public final static String targetUrlKey = "TARGETURL";
	
	
	static Log log = LogFactory.getLog(SessionMonitoringFilterImpl.class);

	public boolean checkSession(ServletRequest request, ServletResponse response) {

		HttpServletRequest httpRequest = ((HttpServletRequest) request);
		// getSession() creates a session when none exists, so a first-time visitor gets an empty
		// session and fails the check below.
		HttpSession session = httpRequest.getSession();

		// Holds the full request URI despite its name; it is used only in log messages.
		String servletName = httpRequest.getRequestURI();
		String servletPath = httpRequest.getServletPath();
		String noCheckUrls = filterConfig.getInitParameter("noCheck_urls");
		
		String fileExt = "";
		// Takes the suffix from the last dot, dot included: "/js/app.min.js" gives ".js". The
		// comparisons below are case-sensitive, so ".JS" is still checked.
		int idxExt = servletPath.lastIndexOf(".");
		if (-1 != idxExt) fileExt = servletPath.substring(idxExt);
		
		if (  !isNoCheckUrl(noCheckUrls, servletPath) 
		   && !(".js".equals(fileExt))
		   && !(".css".equals(fileExt)) 
		   && !(".png".equals(fileExt))) {
			
			HWSessionInfo hwSessionInfoXML = null;
			// Only the attribute's presence decides the result; its content is logged but not
			// inspected.
			hwSessionInfoXML = (HWSessionInfo)session.getAttribute("hwSessionInfo");
			if (hwSessionInfoXML == null) {
				if(log.isDebugEnabled())
				{
					log.debug(removeCRLF("SessionMonitoringFilterImpl: hwSessionInfoXML is invalid (servletPath:" + servletName + ") " +session.getId()));
				}
				return false;
			}
			if(log.isDebugEnabled())
			{
				log.debug(removeCRLF("SessionMonitoringFilterImpl: hwSessionInfoXML=" + hwSessionInfoXML.toString() + ", (servletPath:" + servletName + ") " +session.getId()));
			}
			return true;
			
		} else {
			if(log.isDebugEnabled())
			{
				log.debug(removeCRLF("SessionMonitoringFilterImpl: Does not check session (servletPath:" + servletName + ")"));
			}
			return true;
		}
	
	}

	private String removeCRLF(String str)
	{
		return SecurityUtil.removeCRLF(str);
	}

	/**
	 * Entries are separated by commas, semicolons or whitespace and must equal the whole servlet
	 * path exactly. "/index.jsp, /login.jsp" matches "/login.jsp" but neither "/login.jsp/x" nor
	 * "/LOGIN.jsp".
	 */
	private boolean isNoCheckUrl(String noCheckUrls, String servletPath)
	{
		StringTokenizer st = new StringTokenizer(noCheckUrls, ",; \t\r\n");
		while (st.hasMoreTokens()) {
			if (st.nextToken().equals(servletPath)) return true;
		}
		return false;
	}
	
	public void destroy() {
	}

	public void doFilter(final ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		// checkSession does not use the response.
		boolean isValid = checkSession(request, response);
		
		if (!isValid) {
			
	        String redirectUrl = filterConfig.getInitParameter("redirect_url");
	        if(log.isDebugEnabled())
			log.debug("SessionMonitoringFilterImpl: ReDirectUrl=" + redirectUrl);
	        // Trimming makes a value of only whitespace count as not configured.
	        if(null != redirectUrl) {
	        	redirectUrl = redirectUrl.trim();
	        }

	        if(null != redirectUrl && redirectUrl.length() > 0) {
	    		HttpServletRequest httpRequest = ((HttpServletRequest) request);
	    		// The return value is ignored; checkSession has already created the session if
	    		// needed.
	    		httpRequest.getSession();
	    		
	    		String servletPath = httpRequest.getServletPath();
    			String ssoTargetUrl = httpRequest.getParameter("targetUrl");
    			
    			// 로그인 화면에서만 TARGETURL 추가가함.
	    		if ("/index.jsp".equalsIgnoreCase(servletPath)) {
	    			if (null != ssoTargetUrl && ssoTargetUrl.length() > 0) {
	    				// 쿠키추가
	    				if(log.isDebugEnabled())
	    				log.debug(removeCRLF("SessionMonitoringFilterImpl: ssoTargetUrl:" + ssoTargetUrl));
	    				((HttpServletResponse) response).addCookie(new Cookie(targetUrlKey, ssoTargetUrl));
	    			}
	    		}
	            
	    		((HttpServletResponse) response).sendRedirect(redirectUrl);
	        } else {
	        	// Without a redirect target, a request that failed the check is still passed on.
	        	chain.doFilter(request, response);
	        }
			
		} else {
			chain.doFilter(request, response);
		}

	}

	public void init(FilterConfig config) throws ServletException {
		this.filterConfig = config;
	}

}
