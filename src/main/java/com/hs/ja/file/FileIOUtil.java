package com.hs.ja.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 파일 입출력 유틸리티
 */
public class FileIOUtil {

	/**
	 * @return 파일 내용 (UTF-8)
	 */
	public static String getContents(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
