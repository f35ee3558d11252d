package com.hs.bf.web.theme;

import com.hs.bf.web.util.ContentTypeUtil;
import com.hs.ja.web.servlet.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ThemeResourceEx extends ThemeResource {
	@Override
	protected boolean isAccessAllowed(String file) {
		// Images, judged by the content type of the file name, are served as well.
		return  super.isAccessAllowed(file) || ContentTypeUtil.getContentType(file).startsWith("image/");
	}

	protected void sendSingleResource(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		String requestedURI = request.getRequestURI();
		// included by another servlet (ServiceHandler, a merged script tag): the included file
		if (null != request.getAttribute("javax.servlet.include.request_uri")) requestedURI = (String) request.getAttribute("javax.servlet.include.request_uri");
		String contextPath = request.getContextPath();
		String requestedResource = requestedURI;
		// The context path is stripped so the remainder is a path inside the web application.
		if (requestedURI.startsWith(contextPath)) {
			requestedResource = requestedURI.substring(contextPath.length());
		}
		if (isAccessAllowed(requestedResource)) {
			// The file read and its content type come from the URI returned by the manager, not
			// from the requested one.
			String resourcePath = ThemeResourceManager.instance.getVersionResourceUri(requestedResource, getServletContext());
			File file = new File(ServletUtil.getRealPath(getServletContext(), resourcePath));
			if (file.exists() && file.isFile()) {
				String modifiedSince = request.getHeader("If-Modified-Since");
				Date lastModifiedDate = new Date(file.lastModified());
				String lastModifiedDateString = getLastModifiedDateString(lastModifiedDate);

				if (lastModifiedDateString.equals(modifiedSince)) {
					response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				} // end of if
				else {
					response.setContentType(ContentTypeUtil.getContentType(resourcePath));
					response.setHeader("Content-Length", Long.toString(file.length()));
					response.setHeader("Last-Modified", lastModifiedDateString);
					int maxAge = ThemeResourceManager.instance.getCacheMaxAgeGlobalOption();
					if(maxAge>=0) {
						response.setHeader("Cache-Control", "max-age="+maxAge);
					}
					ServletOutputStream out = response.getOutputStream();
					try {
						writeStream(file, out);
					}
					finally{
						// Closing ends the response, since this one file is the whole body.
						out.close();
					}
				}
			} else {
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
				System.err.println(resourcePath+" 404 not found.");
			}
		} else {
			// Any other type is forwarded to whatever handles the same path, so dynamic pages are
			// not sent as raw files.
			RequestDispatcher requestDispatcher = getServletContext().getRequestDispatcher(requestedResource);
			requestDispatcher.forward(request, response);
		}
	}
	
	@Override
	protected void doService(HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		String src = request.getParameter("src");
		// Without "src", the resource is the request URI itself; with it, the comma-separated list
		// is served.
		if (null == src) {
			sendSingleResource(request, response);
		}
		else {
			sendMultipleResources(request, response, src);
		}
	}
	
}
