/*
 * Maps each request under this servlet's path onto a file inside a configurable services
 * directory. The text after "/<servletName>/" loses any query, is rejected if it holds a ".."
 * segment, is prefixed with the directory, and gets ".jsp" when it has no dot. Paths ending in
 * .css or .js are included directly with a Last-Modified header, or answered with 304 when
 * If-Modified-Since matches. Every other path, including the error page, is forwarded. servicesDir
 * is set once in init and read by every request.
 */
package com.hs.bf.web.servlet;

import com.hs.ja.web.servlet.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServiceHandler extends HttpServlet {

	final String DEFAULT_SERVICES_DIR = "/WEB-INF/services";
	
	private String servicesDir = DEFAULT_SERVICES_DIR;

	@Override
    public void init() {
        // getInitParameter returns null when the parameter is not configured, which the next line
        // catches.
        servicesDir = getInitParameter("servicesDir");
        if(null == servicesDir) {
            servicesDir = DEFAULT_SERVICES_DIR;
        }
    }

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doService(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doService(request, response);
	}
	
	/**
	 * doService calls this only for .js and .css paths, so text/plain is a fallback.
	 */
	private String getContentType(String fileName) {
		String contentType = null;
		if (fileName.endsWith(".js"))
			contentType = "application/x-javascript";
		else if (fileName.endsWith(".css"))
			contentType = "text/css";
		else
			contentType = "text/plain";
		
		return contentType;
	}
	
	private void doService(HttpServletRequest request, HttpServletResponse response) throws java.io.IOException, ServletException {

		String requestedURI = request.getRequestURI();
		String servletName = getServletName();
		String module = getRequestModulePath(servletName, requestedURI);
		
		if (module.endsWith(".css") || module.endsWith(".js")) {
			// File.lastModified returns 0 for a missing file, so a missing script is dated at the
			// epoch rather than failing here.
			File file = new File(ServletUtil.getRealPath(getServletContext(), module));
			Date lastModifiedDate = new Date(file.lastModified());
			
			// HTTP date format. A new formatter per request is needed because SimpleDateFormat is
			// not thread-safe and requests run concurrently.
			DateFormat dateFormat = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

			String modifiedSince = request.getHeader("If-Modified-Since");
			
			String lastModifiedDateString = dateFormat.format(lastModifiedDate);
			// An exact string match is required: a null header, a later date or any other date
			// layout falls through to the full response.
			if (lastModifiedDateString.equals(modifiedSince)) {
				response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			}
			else {
				// Headers are set before include because an included resource cannot change
				// response headers.
				response.setContentType(getContentType(module));
				response.setHeader("Last-Modified", lastModifiedDateString);		
				RequestDispatcher dispatcher = request.getRequestDispatcher(module);
				dispatcher.include(request, response);
			}
		}
		else {
			RequestDispatcher requestDispatcher = getServletContext().getRequestDispatcher(module);
			// Forwarding needs an uncommitted response; the target replaces any buffered output.
			requestDispatcher.forward(request, response);
		}
	}

	/**
	 * Example: servletName "services" and URI "/app/services/user/list?x=1" give
	 * "/WEB-INF/services/user/list.jsp". A URI without "/services/" gives the error400 page. The
	 * first occurrence of the servlet segment is used.
	 */
	public String getRequestModulePath(String servletName, String requestURL) {
		
		StringBuffer modulePath = new StringBuffer(servicesDir).append("/");
		String servletPath = "/" + servletName + "/";
		
		int idx = requestURL.indexOf(servletPath);
		
		if (idx != -1) {
			idx += servletPath.length();
			String path = requestURL.substring(idx);
			
			int idx2 = path.indexOf("?");
			if (-1 != idx2)
				path = path.substring(0, idx2);
			
			if (!isInsideServicesDir(path)) {
				modulePath.append("error/error400.jsp");
				return modulePath.toString();
			}
			
			modulePath.append(path);
			
			// The dot search covers the whole built path, so a dot in servicesDir or in any
			// directory name also stops ".jsp" being added.
			if (modulePath.lastIndexOf(".") == -1)
				modulePath.append(".jsp");
		} else {
			modulePath.append("error/error400.jsp");
		}
		
		return modulePath.toString();
	}

	/**
	 * Lowercasing first lets "%2E" and "%2e" both become a dot. Backslashes and encoded slashes
	 * become separators. Text after ';' in a segment is dropped, so "..;x" still counts as "..".
	 */
	private boolean isInsideServicesDir(String path) {
		String normalized = path.toLowerCase(Locale.ENGLISH)
				.replace("%2e", ".").replace("%2f", "/").replace("%5c", "/").replace('\\', '/');
		for (String segment : normalized.split("/")) {
			int paramIdx = segment.indexOf(';');
			if (-1 != paramIdx)
				segment = segment.substring(0, paramIdx);
			if ("..".equals(segment))
				return false;
		}
		return true;
	}
}
