package com.hs.bf.web.admin.audit.logger;

import com.hs.bf.web.admin.audit.elements.AdminAudit;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for a list of AdminAudit objects to enable writing program logs.
 * 
 *
 */
public class AdminAuditListLogger implements AdminAuditLogWriter {

	/**
	 * Entries are AdminAudit objects; getAdminAudit casts each and throws
	 * IndexOutOfBoundsException for an index outside the list.
	 */
	private List recordList = new ArrayList();
	
	/**
	 * Retrieves Auditing data for a specified index
	 * @param index the index of the AdminAudit element
	 * @return the AdminAudit element at the specified position in this list
	 */
	public AdminAudit getAdminAudit(int index) {
		AdminAudit retval = (AdminAudit)recordList.get(index);
		return retval;
	}

	/**
	 * Adds an AdminAudit element to the list
	 * @param adminAudit the AdminAudit element to add
	 */
	public void add(AdminAudit adminAudit) {
		recordList.add(adminAudit);
	}
	
	public void writeLog() {
		int recordSize = recordList.size();
		// Each entry is written on its own; a failing or null entry is logged or skipped by
		// AdminAuditLogger.writeLog and the loop goes on.
		for (int i=0; i<recordSize; i++) {
			AdminAudit adminAudit = (AdminAudit)recordList.get(i);
			AdminAuditLogger.writeLog(adminAudit);
		}
	}
}
