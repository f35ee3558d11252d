package com.hs.bf.web.admin.audit.elements;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import com.hs.bf.web.admin.audit.constants.AdminAuditConstant;
import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;

/**
 * Audit of a change to a file: its text when the audit is made and when it is written.
 */
public class AdminAuditFile extends AdminAudit {

	private File file;

	public AdminAuditFile(File file, HttpServletRequest request) {
		super(request);
		setFile(file);
	}

	public AdminAuditFile(File file, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request, event, objectID, objectType, objectName);
		setFile(file);
	}

	public AdminAuditFile(File file, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request, event, objectID, objectType, objectName, description);
		setFile(file);
	}

	/**
	 * Sets the audited file; its text now is the base.
	 */
	public void setFile(File file) {
		this.file = file;
		setBaseString(AdminAuditFileItem.read(file));
	}

	public File getFile() {
		return file;
	}

	public String getComparedString() throws Exception {
		return AdminAuditFileItem.read(file);
	}

	/**
	 * @return the difference of a file under &lt;FILE name="file name"&gt;
	 */
	public static String makeXML(String difference, File file) {
		StringBuffer xml = new StringBuffer("<").append(AdminAuditConstant.XMLFileRootName).append(' ')
				.append(AdminAuditConstant.NameAttributeName).append("=\"")
				.append(file.getName().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\">");
		if (null != difference) {
			xml.append(difference.replaceFirst("^\\s*<\\?xml[^>]*\\?>", ""));
		}
		return xml.append("</").append(AdminAuditConstant.XMLFileRootName).append('>').toString();
	}
}
