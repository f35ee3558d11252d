package com.hs.bf.web.theme;

import java.io.File;
import java.io.FileFilter;

/**
 * theme 폴더 아래의 theme 폴더들 (숨김 폴더는 제외)
 */
public class ThemeDirFilter implements FileFilter {

	public boolean accept(File file) {
		return file.isDirectory() && !file.isHidden() && !file.getName().startsWith(".");
	}
}
