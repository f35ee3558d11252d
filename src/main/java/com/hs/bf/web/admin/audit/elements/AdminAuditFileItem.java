package com.hs.bf.web.admin.audit.elements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A file that is audited: its text when the item is made (before the file changes or goes)
 * and its text now.
 */
public class AdminAuditFileItem implements AdminAuditItem {

	private File file;
	private String baseString;

	public AdminAuditFileItem(File file) {
		this.file = file;
		this.baseString = read(file);
	}

	public File getFile() {
		return file;
	}

	public String getBaseString() {
		return baseString;
	}

	public String getComparedString() {
		return read(file);
	}

	/** the file's text, or null when there is no file */
	static String read(File file) {
		try {
			return null != file && file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
