/*
 * Accepts a file name only when the listed directory's path, either absolute or as given, equals
 * the stored directory string and the name starts with the stored prefix; both start empty and the
 * setters refuse null.
 */
package com.hs.bf.web.storage;

import java.io.File;
import java.io.FilenameFilter;

public class BizflowFileFilter implements FilenameFilter
{
	private String fileDir = "";
	private String filePrefix = "";

	public String getDir() {
		return fileDir;
	}
	
	public String getfilePrefix() {
		return filePrefix;
	}

	public void setDir(String dirString) throws Exception {
		if(dirString == null) throw new Exception("dirString cannot be null.");
		fileDir = dirString;		
	}
	
	public void setPrefix(String prefixString) throws Exception {
		if(prefixString == null) throw new Exception("prefixString cannot be null.");
		filePrefix = prefixString;
	}
	
	public boolean accept(File dir, String name) {
		// Either path form may match, so a relative directory given to setDir still passes.
		if(!fileDir.equals(dir.getAbsolutePath()) && !fileDir.equals(dir.getPath())) return false;		
		if (name.startsWith(filePrefix)) return true;
		return false;
	}
}
