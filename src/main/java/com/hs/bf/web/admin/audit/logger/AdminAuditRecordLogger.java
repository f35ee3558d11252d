/*
 * Audits a single row of an XMLResultSet. Construction goes through AdminAuditRecord, which
 * snapshots the row's string form as the base string. writeLog hands this object to
 * AdminAuditLogger.writeLog, which builds and inserts it.
 */
package com.hs.bf.web.admin.audit.logger;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.elements.AdminAuditRecord;
import com.hs.bf.web.xmlrs.XMLResultSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Concrete implementation of an AdminAuditLogger to write a Log Audit trail for a single line.
 * 
 *  
 */
public class AdminAuditRecordLogger extends AdminAuditRecord implements AdminAuditLogWriter {
	
	/**
	 * A rowIndex of -1 or lower skips the snapshot and leaves no base item. Zero or above records
	 * the row as it is now.
	 */
	public AdminAuditRecordLogger(XMLResultSet resultSet, int rowIndex, HttpServletRequest request) {
		super(resultSet, rowIndex, request);
	}

	public AdminAuditRecordLogger(XMLResultSet resultSet, int rowIndex, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(resultSet, rowIndex, request, event, objectID, objectType, objectName);
	}

	public AdminAuditRecordLogger(XMLResultSet resultSet, int rowIndex, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(resultSet, rowIndex, request, event, objectID, objectType, objectName, description);
	}

	/**
	 * Call after editing the row. Build or insert errors are logged, not thrown. With no base
	 * item, getComparedString returns null.
	 */
	public void writeLog() {
		AdminAuditLogger.writeLog(this);
	}


	
}
