package com.hs.bf.web.admin.audit.logger;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.elements.AdminAuditFile;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * Concrete implementation of an AdminAuditFile that writes its audit log.
 * 
 *    
 *
 */
public class AdminAuditFileLogger extends AdminAuditFile implements AdminAuditLogWriter {
	
	
	
	
	
	/**
	 * @param file
	 * @param request
	 */
	public AdminAuditFileLogger(File file, HttpServletRequest request) {
		// Unlike the other loggers, there is no constructor taking an AdminAudit.
		super(file, request);
	}

	/**
	 * @param file
	 * @param request
	 * @param event
	 * @param objectID
	 * @param objectType
	 * @param objectName
	 */
	public AdminAuditFileLogger(File file, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(file, request, event, objectID, objectType, objectName);
	}

	/**
	 * @param file
	 * @param request
	 * @param event
	 * @param objectID
	 * @param objectType
	 * @param objectName
	 * @param description
	 */
	public AdminAuditFileLogger(File file, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(file, request, event, objectID, objectType, objectName, description);
	}

	public void writeLog() {
		// Failures are logged by AdminAuditLogger.writeLog and not thrown.
		AdminAuditLogger.writeLog(this);
	}

	/**
	 * Writes a log of the changes made to the XML file.
	 * @param xmlFile File
	 */
	public void writeLog(File xmlFile) {
		// The file must be set before writeLog, since the audit is built from this object's state
		// at write time.
		setFile(xmlFile);
		writeLog();
	}
}
