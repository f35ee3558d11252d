package com.hs.bf.web.admin.audit.logger;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.db.AdminAuditDBHandler;
import com.hs.bf.web.admin.audit.elements.AdminAudit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concrete implementation of an AdminAuditLogger to write a Log Audit trail.
 * 
 *    
 *
 */
public class AdminAuditLogger extends AdminAudit implements AdminAuditLogWriter {
	
	/**
	 * Shared by the static writeLog, so it is static rather than per instance.
	 */
	protected static Log logger = LogFactory.getLog(AdminAuditLogger.class.getName());
	

	public AdminAuditLogger(HttpServletRequest request) {
		super(request);
	}
	
	
	
	/**
	 * @param request
	 * @param event
	 * @param objectID
	 * @param objectType
	 * @param objectName
	 */
	public AdminAuditLogger(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request, event, objectID, objectType, objectName);
	}

	/**
	 * @param request
	 * @param event
	 * @param objectID
	 * @param objectType
	 * @param objectName
	 * @param description
	 */
	public AdminAuditLogger(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request, event, objectID, objectType, objectName, description);
	}

	/**
	 * Builds the specified audit and stores it in the database; errors are logged.
	 * @param audit the audit to write
	 */
	public static void writeLog(AdminAudit audit) {
		try {
			if (null!=audit) {
				// buildAudit runs first, then the insert; a null audit does neither.
				audit.buildAudit();
				AdminAuditDBHandler.insertAdminAudit(audit);
			}
		}
		catch (Exception e) {
			logger.error(e.toString(),e);
		}
		catch (Throwable t) {
			logger.error(t.toString(),t);
		}
	}

	public void writeLog() {
		writeLog(this);
	}
	
}
