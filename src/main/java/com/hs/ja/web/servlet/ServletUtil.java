package com.hs.ja.web.servlet;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletContext;

/**
 * Servlet 관련 유틸리티
 */
public class ServletUtil {

	/**
	 * 웹 애플리케이션 경로 ("/WEB-INF/x.xml" 또는 "WEB-INF/x.xml") 를 파일 경로로 바꾼다.
	 * 웹 애플리케이션 안의 경로가 아니면서 이미 있는 절대 경로의 파일이면 그대로 돌려준다.
	 * @return 파일 경로. path 가 null 이면 null
	 */
	public static String getRealPath(ServletContext context, String path) {
		if (null == path) {
			return null;
		}
		String webPath = path.startsWith("/") ? path : "/" + path;
		String realPath = context.getRealPath(webPath);
		boolean absoluteFile = new File(path).isAbsolute() && new File(path).exists();
		if (null != realPath && (new File(realPath).exists() || !absoluteFile)) {
			return realPath;
		}
		return absoluteFile ? path : webPath;
	}

	/**
	 * UTF-8 로 URL 인코딩한다.
	 */
	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
