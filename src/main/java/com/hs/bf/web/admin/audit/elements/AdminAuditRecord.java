package com.hs.bf.web.admin.audit.elements;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetRecordItem;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides functionality to audit changes to a record in a XMLResultSet.
 *  
 *
 */
public class AdminAuditRecord extends AdminAudit {
	
	/**
	 * Row being audited; stays null when the row index is negative or a protected constructor is
	 * used, and getComparedString then returns null.
	 */
	private XMLResultSetRecordItem baseItem = null;
	
	/**
	 * Constructor accepting a XMLResultSet, index of the current row in the result set and Auditing data from AdminAudit.
	 * @param resultSet XMLResultSet to audit changes
	 * @param rowIndex index of the current row in the result set
	 * @param adminAudit Auditing data from AdminAudit
	 */
	public AdminAuditRecord(XMLResultSet resultSet, int rowIndex, AdminAudit adminAudit) {
		super(adminAudit);
		initialize(resultSet, rowIndex);
	}
	
	/**
	 * Constructor accepting a XMLResultSet, index of the current row in the result set and the HttpSevletRequest.
	 * @param resultSet XMLResultSet to audit changes
	 * @param rowIndex index of the current row in the result set
	 * @param request HttpServletRequest
	 */
	public AdminAuditRecord(XMLResultSet resultSet, int rowIndex, HttpServletRequest request) {
		super(request);
		initialize(resultSet, rowIndex);
	}
	
	/**
	 * Constructs a AdminAuditRecord to audit changes to a XMLResultSet.
	 * @param resultSet XMLResultSet to audit changes
	 * @param rowIndex index of the current row in the result set
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 */
	public AdminAuditRecord(XMLResultSet resultSet, int rowIndex, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request,event,objectID,objectType,objectName);
		initialize(resultSet, rowIndex);
	}
	
	/**
	 * Constructs a AdminAuditRecord to audit changes to a XMLResultSet.
	 * @param resultSet XMLResultSet to audit changes
	 * @param rowIndex index of the current row in the result set
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 * @param description a description of the scenario being audited
	 */
	public AdminAuditRecord(XMLResultSet resultSet, int rowIndex, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request,event,objectID,objectType,objectName,description);
		initialize(resultSet, rowIndex);
	}
	
	/**
	 * Constructor accepting Auditing data from AdminAudit.
	 * @param adminAudit Auditing data from AdminAudit
	 */
	protected AdminAuditRecord(AdminAudit adminAudit) {
		// Leaves baseItem unset; a subclass supplies items later through setRecordItem.
		super(adminAudit);
	}
	
	/**
	 * Constructor accepting the HttpSevletRequest.
	 * @param request HttpServletRequest
	 */
	protected AdminAuditRecord(HttpServletRequest request) {
		super(request);
	}
	
	/**
	 * Constructs a AdminAuditRecord to audit changes to a XMLResultSet.
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 */
	protected AdminAuditRecord(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request,event,objectID,objectType,objectName);
	}
	
	/**
	 * Constructs a AdminAuditRecord to audit changes to a XMLResultSet.
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 * @param description a description of the scenario being audited
	 */
	protected AdminAuditRecord(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request,event,objectID,objectType,objectName,description);
	}
	
	/**
	 * Initializes the AdminAuditRecord class.
	 * @param resultSet XMLResultSet to audit
	 * @param rowIndex index of the row; a negative index leaves the base item unset
	 */
	protected void initialize(XMLResultSet resultSet, int rowIndex) {
		// Any index from 0 up is taken; -1 or lower means no row, so neither the base item nor the
		// base string is changed.
		if (rowIndex>-1) {
			baseItem = new XMLResultSetRecordItem(resultSet, rowIndex);
			// Snapshot of the row as it is now, before any further in-memory edits;
			// getComparedString later gives the current form to compare against.
			String baseString = baseItem.getSingleResultSet().toString();
			setBaseString(baseString);
		}
	}
	

	
	/**
	 * @return the baseItem
	 */
	public XMLResultSetRecordItem getBaseItem() {
		return baseItem;
	}

	/**
	 * @param baseItem the baseItem to set
	 */
	public void setBaseItem(XMLResultSetRecordItem baseItem) {
		// Unlike setRecordItem, this leaves the base string as it was.
		this.baseItem = baseItem;
	}
	
	/**
	 * Sets an AdminAuditRecordItem to be audited.
	 * @param item set of audit items to audit.
	 */
	public void setRecordItem(AdminAuditRecordItem item) {
		// An AdminAuditRecordItem is also an XMLResultSetRecordItem, so it becomes the row read by
		// getComparedString, and its own snapshot, taken when the item was built, replaces the
		// base string.
		baseItem = item;
		setBaseString(item.getBaseString());
	}

	/**
	 * Returns the current string form of the record; null for deleted rows.
	 * Added rows clear the base string.
	 */
	public String getComparedString() throws Exception {
		String retval = null;
		if (null!=baseItem) {
			char rowDirty = baseItem.getRowDirty();
			// A deleted row has no current form, so null is returned and only the base string
			// remains.
			if ('D'!=rowDirty) {
				retval = baseItem.getSingleResultSet().toString();
				// An added row had no prior form, so the base string is cleared; calling this
				// method therefore changes state, not just reads it.
				if (null!=retval && 'A'==rowDirty) {
					setBaseString(null);
				}
			}
		}
		return retval;
	}

}
