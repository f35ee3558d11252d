package com.hs.bf.web.admin.audit.elements;

import com.hs.bf.web.xmlrs.XMLResultSet;

/**
 * Wrapper to provide a basic AdminAuditItem for each <code>AdminAuditResultSet</code>.
 * 
 *    
 *
 */
public class AdminAuditResultSetItem implements AdminAuditItem {
	
	private String baseString = null;
	private XMLResultSet resultSet = null;
	
	

	
	
	/**
	 * Default constructor accepting a data XMLResultSet.
	 * @param resultSet
	 */
	public AdminAuditResultSetItem(XMLResultSet resultSet) {
		initialize(resultSet);
	}
	
	protected void initialize(XMLResultSet resultSet) {
		this.resultSet = resultSet;
		// Snapshot of the set at initialize or reset time; resultSet must not be null.
		baseString = resultSet.toString();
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
		// Does not take a new snapshot; reset does.
		this.resultSet = resultSet;
	}

	/**
	 * Resets this AdminAuditResultSetItem with the specified Result Set
	 * @param resultSet the XMLResultSet to assign and reset to
	 */
	public void reset(XMLResultSet resultSet) {
		initialize(resultSet);
	}

	public String getComparedString() throws Exception {
		return resultSet.toString();
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdminAuditResultSetItem that = (AdminAuditResultSetItem) o;

		// Equality, and hashCode below, depend only on the result set; the base string is ignored,
		// and a null resultSet throws NullPointerException here.
		if (!resultSet.equals(that.resultSet)) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = resultSet.hashCode();
		return result;
	}
}
