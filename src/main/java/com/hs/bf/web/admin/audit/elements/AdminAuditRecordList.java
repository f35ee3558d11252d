package com.hs.bf.web.admin.audit.elements;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.xmlrs.XMLResultSet;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides functionality to audit a list of XMLResultSetRecord objects within an XMLResultSet.
 * 
 *
 */
public class AdminAuditRecordList extends AdminAuditRecord {

	private XMLResultSet resultSet;
	/**
	 * Holds AdminAuditRecordItem objects; AdminAuditRecordListLogger casts each entry to that
	 * type, so setRecordList must supply the same.
	 */
	private List recordList = new ArrayList();
	

	
	
	/**
	 * Constructs an AdminAuditRecordList with an XMLResultSet and an AdminAudit class
	 * indicating needed properties.
	 * @param resultSet XMLResultSet
	 * @param adminAudit base Audit properties
	 */
	public AdminAuditRecordList(XMLResultSet resultSet, AdminAudit adminAudit) {
		// Uses the protected AdminAuditRecord constructor, so no single base item is set; rows are
		// added one by one with add.
		super(adminAudit);
		initialize(resultSet);
	}
	
	/**
	 * Constructs an AdminAuditRecordList with an XMLResultSet and the HttpServletRequest.
	 * @param resultSet XMLResultSet
	 * @param request HttpServletRequest
	 */
	public AdminAuditRecordList(XMLResultSet resultSet, HttpServletRequest request) {
		super(request);
		initialize(resultSet);
	}
	
	/**
	 * Constructs an AdminAuditRecordList.
	 * @param resultSet XMLResultSet to audit changes
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 */
	public AdminAuditRecordList(XMLResultSet resultSet, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request,event,objectID,objectType,objectName);
		initialize(resultSet);
	}
	
	/**
	 * Constructs a AdminAuditRecordList to audit changes to a XMLResultSet.
	 * @param resultSet XMLResultSet to audit changes
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 * @param description a description of the scenario being audited
	 */
	public AdminAuditRecordList(XMLResultSet resultSet, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request,event,objectID,objectType,objectName,description);
		// Same effect as initialize(resultSet) in the other constructors.
		this.resultSet = resultSet;
	}
	
	/**
	 * Initializes a AdminAuditRecordList with the specified XMLResultSet
	 * @param resultSet
	 */
	protected void initialize(XMLResultSet resultSet) {
		// Overloads, not overrides, AdminAuditRecord.initialize(XMLResultSet, int): only the
		// result set is stored and no base string is set.
		this.resultSet = resultSet;
	}

	/**
	 * @return the resultSet
	 */
	public XMLResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * @param resultSet the resultSet to set
	 */
	public void setResultSet(XMLResultSet resultSet) {
		this.resultSet = resultSet;
	}

	/**
	 * @return the recordList
	 */
	public List getRecordList() {
		return recordList;
	}

	/**
	 * @param recordList the recordList to set
	 */
	public void setRecordList(List recordList) {
		// Replaces the list, so items added earlier are no longer written.
		this.recordList = recordList;
	}
	
	/**
	 * Adds a specific record to the list of AdminAuditRecordItems
	 * @param rowIndex
	 */
	public void add(int rowIndex) {
		// The result set must be set before this call; the item snapshots the row now, so add rows
		// before editing them.
		AdminAuditRecordItem item = new AdminAuditRecordItem(resultSet, rowIndex);
		recordList.add(item);
	}

}
