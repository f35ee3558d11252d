package com.hs.bf.web.admin.audit.elements;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetRecordItem;

/**
 * Wrapper to provide a basic AdminAuditItem for each <code>AdminAuditRecord</code>.
 * 
 *
 */
public class AdminAuditRecordItem extends XMLResultSetRecordItem implements AdminAuditItem {
	
	private String baseString = null;
	
	/**
	 * Default constructor accepting a data XMLResultSet, and uses the rowIndex parameter to get at the data for
	 * the specific row being operated.
	 * @param resultSet
	 * @param rowIndex
	 */
	public AdminAuditRecordItem(XMLResultSet resultSet, int rowIndex) {
		super(resultSet, rowIndex);
		// Snapshot of the row taken at construction; getComparedString recomputes the string on
		// every call, so edits made after this point show as a difference.
		baseString = getSingleResultSet().toString();
	}

	/**
	 * @return the baseString
	 */
	public String getBaseString() {
		return baseString;
	}

	/**
	 * @param baseString the baseString to set
	 */
	public void setBaseString(String baseString) {
		this.baseString = baseString;
	}

	public String getComparedString() {
		return getSingleResultSet().toString();
	}

}
