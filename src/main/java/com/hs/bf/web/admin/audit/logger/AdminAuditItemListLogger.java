/*
 * Adds database logging to AdminAuditItemList. Each constructor passes its arguments unchanged to
 * the matching superclass constructor. writeLog hands the whole object to
 * AdminAuditLogger.writeLog, which calls buildAudit and then AdminAuditDBHandler.insertAdminAudit.
 */
package com.hs.bf.web.admin.audit.logger;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.elements.AdminAudit;
import com.hs.bf.web.admin.audit.elements.AdminAuditItemList;

import javax.servlet.http.HttpServletRequest;

/**
 * Concrete implementation of an AdminAuditLogger to write a list of audit logs.
 * 
 *  
 */
public class AdminAuditItemListLogger extends AdminAuditItemList implements AdminAuditLogWriter {
	
	public AdminAuditItemListLogger(AdminAudit adminAudit) {
		super(adminAudit);
	}

	public AdminAuditItemListLogger(HttpServletRequest request) {
		super(request);
	}

	public AdminAuditItemListLogger(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request, event, objectID, objectType, objectName);
	}

	public AdminAuditItemListLogger(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request, event, objectID, objectType, objectName, description);
	}

	/**
	 * One call makes one build and one insert for the entire list object. Any Exception or
	 * Throwable is caught and logged there, so the caller never sees a failure.
	 */
	public void writeLog() {
		AdminAuditLogger.writeLog(this);
	}

	
}
