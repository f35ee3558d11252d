package com.hs.bf.wf.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 파일 유틸리티
 */
public class FileUtils {

	public static byte[] readBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * @return 새로 만든 임시 폴더의 경로
	 */
	public static String createTempDir(String prefix) throws IOException {
		return Files.createTempDirectory(prefix).toFile().getAbsolutePath();
	}

	/**
	 * dir 아래 (하위 폴더 포함) 의 파일 중 전체 경로가 include 에 맞고 exclude 에 맞지 않는 것.
	 * @param exclude null 이면 제외하지 않는다
	 * @return 파일 경로 (String) 목록
	 */
	public static List getFileList(File dir, Pattern include, Pattern exclude) {
		List list = new ArrayList();
		File[] files = dir.listFiles();
		for (int i = 0; null != files && i < files.length; i++) {
			String path = files[i].getAbsolutePath();
			if (files[i].isDirectory()) {
				list.addAll(getFileList(files[i], include, exclude));
			} else if (include.matcher(path).matches() && (null == exclude || !exclude.matcher(path).matches())) {
				list.add(path);
			}
		}
		return list;
	}

	public static void copy(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static void moveFile(File source, File target) throws IOException {
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * 폴더와 그 안의 모든 것을 지운다.
	 */
	public static void deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; null != files && i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDirectory(files[i]);
			} else {
				files[i].delete();
			}
		}
		dir.delete();
	}
}
