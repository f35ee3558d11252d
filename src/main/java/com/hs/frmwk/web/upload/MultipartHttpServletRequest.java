/*
 * Wraps a servlet request so that non-file multipart parts appear as request parameters. The
 * constructor copies the container's parameter map into an insertion-ordered map, then adds each
 * part that has no submitted file name and no container parameter of that name. The four parameter
 * methods read only this map. If reading the parts throws, the map keeps only the container's
 * parameters.
 */
package com.hs.frmwk.web.upload;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

/**
 * multipart/form-data 요청. 파일이 아닌 part 들도 요청 파라미터로 읽을 수 있다.
 */
public class MultipartHttpServletRequest extends HttpServletRequestWrapper {

	private Map parameters = new LinkedHashMap();

	public MultipartHttpServletRequest(HttpServletRequest request) {
		super(request);
		parameters.putAll(request.getParameterMap());
		try {
			for (Iterator it = request.getParts().iterator(); it.hasNext();) {
				Part part = (Part) it.next();
				// Skipping names the container already reports keeps their values from being added
				// twice.
				if (null != part.getSubmittedFileName() || null != request.getParameterValues(part.getName())) continue;
				InputStream in = part.getInputStream();
				ByteArrayOutputStream value = new ByteArrayOutputStream();
				in.transferTo(value);
				in.close();
				// The part body is decoded with the request's character encoding, or UTF-8 when
				// none is set.
				String charset = null == request.getCharacterEncoding() ? "UTF-8" : request.getCharacterEncoding();
				List values = new ArrayList();
				// Repeated parts with the same name accumulate in arrival order: a second part "y"
				// named a turns {"x"} into {"x","y"}.
				String[] old = (String[]) parameters.get(part.getName());
				if (null != old) Collections.addAll(values, old);
				values.add(value.toString(charset));
				parameters.put(part.getName(), values.toArray(new String[values.size()]));
			}
		} catch (Exception e) {
			// not a multipart request, or the servlet has no multipart configuration
		}
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return null == values || values.length == 0 ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		return (String[]) parameters.get(name);
	}

	public Map getParameterMap() {
		return Collections.unmodifiableMap(parameters);
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(parameters.keySet());
	}
}
