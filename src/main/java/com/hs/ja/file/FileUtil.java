package com.hs.ja.file;

/**
 * 파일 이름 유틸리티
 */
public class FileUtil {

	/**
	 * @param withDot true 이면 ".js", false 이면 "js"
	 * @return 파일 이름의 확장자. 없으면 ""
	 */
	public static String getExtension(String fileName, boolean withDot) {
		int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		int dot = fileName.lastIndexOf('.');
		if (dot <= slash) {
			return "";
		}
		return fileName.substring(withDot ? dot : dot + 1);
	}
}
