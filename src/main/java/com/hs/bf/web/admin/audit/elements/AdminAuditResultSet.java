package com.hs.bf.web.admin.audit.elements;

import com.hs.bf.web.admin.audit.constants.AuditEvent;
import com.hs.bf.web.admin.audit.constants.AuditObjectType;
import com.hs.bf.web.xmlrs.XMLResultSet;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides functionality to audit an XMLResultSet before and after in-memory modifications
 * 
 *    
 *
 */
public class AdminAuditResultSet extends AdminAudit {
	
	/**
	 * Whole result set being audited; null until initialize or setResultSet runs when a protected
	 * constructor was used.
	 */
	private XMLResultSet resultSet;
	
	

	

	
	
	/**
	 * Constructs the AdminAuditResultSet with an initial resultset set of data, and an AdminAudit class
	 * which provides the base auditing data elements for the class.
	 * @param resultSet XMLResultSet of data elements to be audited
	 * @param adminAudit base auditing data of the class
	 */
	public AdminAuditResultSet(XMLResultSet resultSet, AdminAudit adminAudit) {
		super(adminAudit);
		initialize(resultSet);
	}
	
	/**
	 * Constructs the AdminAuditResultSet with an initial resultset set of data and the HttpServletRequest.
	 * @param resultSet XMLResultSet of data elements to be audited
	 * @param request HttpServletRequest
	 */
	public AdminAuditResultSet(XMLResultSet resultSet, HttpServletRequest request) {
		super(request);
		initialize(resultSet);
	}
	
	/**
	 * Constructs an AdminAuditResultSet
	 * @param resultSet 
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 */
	public AdminAuditResultSet(XMLResultSet resultSet, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request,event,objectID,objectType,objectName);
		initialize(resultSet);
	}
	
	/**
	 * Constructs a AdminAuditResultSet to audit changes to a XMLResultSet.
	 * @param resultSet 
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 * @param description a description of the scenario being audited
		 */
	public AdminAuditResultSet(XMLResultSet resultSet, HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request,event,objectID,objectType,objectName,description);
		initialize(resultSet);
	}
	
	/**
	 * Constructor accepting the base auditing data for the class.
	 * @param adminAudit AdminAudit object
	 */
	protected AdminAuditResultSet(AdminAudit adminAudit) {
		// Leaves resultSet and the base string unset; setResultSet must be called before
		// getComparedString, which reads resultSet directly.
		super(adminAudit);
	}
	
	/**
	 * Constructor accepting the HttpServletRequest object.
	 * @param request HttpServletRequest object
	 */
	protected AdminAuditResultSet(HttpServletRequest request) {
		super(request);
	}
	
	/**
	 * Constructs a AdminAuditResultSet to audit changes to a XMLResultSet.
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 */
	protected AdminAuditResultSet(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName) {
		super(request,event,objectID,objectType,objectName);
	}
	
	/**
	 * Constructs a AdminAuditResultSet to audit changes to a XMLResultSet.
	 * @param request HttpServletRequest
	 * @param event type of event to audit
	 * @param objectID ID of the object being audited
	 * @param objectType type of object being audited
	 * @param objectName name of the object being audited
	 * @param description  a description of the scenario being audited
		*/
	protected AdminAuditResultSet(HttpServletRequest request, AuditEvent event, String objectID, AuditObjectType objectType, String objectName, String description) {
		super(request,event,objectID,objectType,objectName,description);
	}
	
	
	/**
	 * Initializes the class with its baseString value.
	 * @param resultSet XMLResultSet object
	 */
	protected void initialize(XMLResultSet resultSet) {
		// resultSet must not be null, as toString is called on it next.
		this.resultSet = resultSet;
		// The whole set is serialized once here as the before-image; getComparedString serializes
		// it again later, so changes made in memory between the two show as a difference.
		String baseString = resultSet.toString();
		setBaseString(baseString);
	}
	
	/**
	 * Returns the current string form of the result set.
	 * @throws Exception
	 */
	public String getComparedString() throws Exception {
		// Recomputed on every call rather than cached, so it reflects edits made up to the call.
		return resultSet.toString();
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
		// Does not refresh the base string, so a new set is compared against the snapshot of the
		// previous one.
		this.resultSet = resultSet;
	}

}
