package com.hs.bf.web.util;

import java.net.URLConnection;

import com.hs.ja.file.FileUtil;

/**
 * 파일 이름의 확장자로 content type 을 정한다.
 */
public class ContentTypeUtil {

	/**
	 * @return content type. 모르는 확장자면 "application/octet-stream"
	 */
	public static String getContentType(String fileName) {
		String ext = FileUtil.getExtension(fileName, false).toLowerCase();
		if ("js".equals(ext)) return "application/x-javascript";
		if ("css".equals(ext)) return "text/css";
		String contentType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
		return null == contentType ? "application/octet-stream" : contentType;
	}
}
