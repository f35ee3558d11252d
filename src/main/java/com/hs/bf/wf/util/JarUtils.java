/*
 * Packs every regular file under a directory into a jar whose manifest carries only
 * Manifest-Version 1.0. The files are found recursively through FileUtils.getFileList with a
 * match-all pattern, and each entry is named by its path relative to the directory.
 */
package com.hs.bf.wf.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

/**
 * jar 파일 유틸리티
 */
public class JarUtils {

	/**
	 * dir 아래의 모든 파일을 dir 에 대한 상대 경로로 담은 jar 를 만든다.
	 */
	public static void makeJar(String dir, String jarFilePath) throws IOException {
		File base = new File(dir);
		List files = FileUtils.getFileList(base, Pattern.compile(".*"), null);
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFilePath), manifest);
		try {
			for (int i = 0; i < files.size(); i++) {
				File file = new File((String) files.get(i));
				// Entry names use '/' as jar paths require; for example, base /a/b and file
				// /a/b/x/y.txt give the entry x/y.txt on any platform.
				String name = base.toPath().toAbsolutePath().relativize(file.toPath().toAbsolutePath()).toString().replace(File.separatorChar, '/');
				out.putNextEntry(new JarEntry(name));
				out.write(Files.readAllBytes(file.toPath()));
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}
}
