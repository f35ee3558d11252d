/*
 * Writes one audit entry for each AdminAuditRecordItem collected through add, reusing this object
 * to carry each entry. writeLog swaps each item in through setRecordItem and passes this object to
 * AdminAuditLogger.writeLog.
 */
package com.hs.bf.web.admin.audit.logger;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.admin.audit.elements.AdminAuditRecordItem;
import com.hs.bf.web.admin.audit.elements.AdminAuditRecordList;
import com.hs.bf.web.xmlrs.XMLResultSet;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Concrete implementation of an AdminAuditLogger to write a list of single line Audit logs.
 * 
 *  
 */
public class AdminAuditRecordListLogger extends AdminAuditRecordList implements AdminAuditLogWriter {

	/**
	 * The two shorter constructors store resultSet through initialize. The one taking a
	 * description sets the field directly, with the same result.
	 */
	public AdminAuditRecordListLogger(XMLResultSet resultSet, HttpServletRequest request) {
		super(resultSet, request);
	}

	public AdminAuditRecordListLogger(XMLResultSet resultSet, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(resultSet, request, event, objectID, objectType, objectName);
	}

	public AdminAuditRecordListLogger(XMLResultSet resultSet, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(resultSet, request, event, objectID, objectType, objectName, description);
	}

	/**
	 * The size is read once before the loop, so the list must not change while writing. An empty
	 * list writes nothing.
	 */
	public void writeLog() {
		List recordList = getRecordList();
		int recordSize = recordList.size();
		for (int i=0; i<recordSize; i++) {
			// Every list element must be an AdminAuditRecordItem or the cast throws. The item's
			// base string is the row snapshot taken when add was called.
			AdminAuditRecordItem item = (AdminAuditRecordItem)recordList.get(i);
			setRecordItem(item);
			// A failed build or insert is logged inside AdminAuditLogger.writeLog, so later items
			// are still written. The last item stays set afterwards.
			AdminAuditLogger.writeLog(this);
		}
	}

}
