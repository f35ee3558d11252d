/*
 * Audits a whole XMLResultSet. The superclass stores the set and takes its toString as the base
 * string at construction. getComparedString reads toString again later, so edits made in between
 * are what get compared.
 */
package com.hs.bf.web.admin.audit.logger;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.elements.AdminAuditResultSet;
import com.hs.bf.web.xmlrs.XMLResultSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Concrete implementation of an AdminAuditResultSet to write a Log Audit trail.
 * 
 *
 *
 */
public class AdminAuditResultSetLogger extends AdminAuditResultSet implements AdminAuditLogWriter {


    /**
     * resultSet must be non-null, because initialize calls toString on it right away.
     */
    public AdminAuditResultSetLogger(XMLResultSet resultSet, HttpServletRequest request) {
        super(resultSet, request);
    }

    public AdminAuditResultSetLogger(XMLResultSet resultSet, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
        super(resultSet, request, event, objectID, objectType, objectName);
    }

    public AdminAuditResultSetLogger(XMLResultSet resultSet, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
        super(resultSet, request, event, objectID, objectType, objectName, description);
    }

    /**
     * Call only after the in-memory edits are complete. AdminAuditLogger.writeLog builds the audit
     * and inserts it, and logs rather than throws any failure.
     */
    public void writeLog() {
        AdminAuditLogger.writeLog(this);
    }

}
