package com.hs.bf.web.admin.audit.logger;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.elements.AdminAudit;
import com.hs.bf.web.admin.audit.elements.AdminAuditElement;
import com.hs.frmwk.xml.dom.Element;

import javax.servlet.http.HttpServletRequest;

/**
 * Concrete implementation of an AdminAuditElement that writes its audit log.
 * 
 *  
 */
public class AdminAuditElementLogger extends AdminAuditElement implements AdminAuditLogWriter {
	
	/**
	 * @param element
	 * @param adminAudit
	 */
	public AdminAuditElementLogger(Element element, AdminAudit adminAudit) {
		// The constructors only pass their arguments to AdminAuditElement; this class adds nothing
		// but writeLog.
		super(element, adminAudit);
	}

	/**
	 * @param element
	 * @param request
	 */
	public AdminAuditElementLogger(Element element, HttpServletRequest request) {
		super(element, request);
	}

	/**
	 * @param element
	 * @param request
	 * @param event
	 * @param objectID
	 * @param objectType
	 * @param objectName
	 */
	public AdminAuditElementLogger(Element element, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(element, request, event, objectID, objectType, objectName);
	}

	/**
	 * @param element
	 * @param request
	 * @param event
	 * @param objectID
	 * @param objectType
	 * @param objectName
	 * @param description
	 */
	public AdminAuditElementLogger(Element element, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(element, request, event, objectID, objectType, objectName, description);
	}


	/**
	 * Delegates to AdminAuditLogger.writeLog, which builds the audit and inserts it into the
	 * database; any failure is logged there and never reaches the caller.
	 */
	public void writeLog() {
		AdminAuditLogger.writeLog(this);
	}

}
