/*
 * Deletes the files in one directory whose names start with _hwr, selecting them with
 * BizflowFileFilter, once setTempDir has supplied the directory; isExcuted records that a pass
 * finished.
 */
package com.hs.bf.web.storage;

import java.io.File;
import java.io.Serializable;

public class SystemTemporaryCleaner implements Serializable
{	
	private final static String TEMP_FILE_PREFIX = "_hwr";
	
	public boolean isExcuted = false;

	protected String tempDir = null;

	public SystemTemporaryCleaner() {
		isExcuted = false;
		tempDir = "";
	}

	public void setTempDir(String tempDir) {
		if (null == tempDir || "".equals(tempDir)) throw new IllegalArgumentException("TempDir cannot be null or empty.");

		this.tempDir = tempDir;

		// Append separator character to the end of the path
		if (!tempDir.endsWith(File.separator))
			this.tempDir += File.separator;

	}

	public String getTempDir() {
		return tempDir;
	}

	public void clearTemporaryFiles() {
		try {
			BizflowFileFilter filter  = new BizflowFileFilter();
			filter.setPrefix(TEMP_FILE_PREFIX);
			
			File targetDir = new File(tempDir);
			// File drops the trailing separator that setTempDir adds, so "/tmp/" gives "/tmp",
			// which matches the File that listFiles hands to accept.
			filter.setDir(targetDir.getPath());
			File[] tmpFiles = null;
			
			//fileFilter를 적용하여 targetDir에서 참조 파일목록을 구한다
			tmpFiles = targetDir.listFiles(filter);
			
			// listFiles returns null when the path is not a readable directory; the resulting
			// exception falls to the outer catch and isExcuted stays false.
			int cnt = tmpFiles.length;
	 		for(int i=0;i<cnt;i++) 
	 		{
	 			try	{
		 			tmpFiles[i].delete();	                 
			    }catch(Exception fe) {
			    	;
			    }
	 		}
			isExcuted = true;

		} catch( java.lang.Exception e) {;}
	}
}
