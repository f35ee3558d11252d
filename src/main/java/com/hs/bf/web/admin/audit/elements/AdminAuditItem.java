package com.hs.bf.web.admin.audit.elements;

/**
 * Something that is audited: its text before (base) and now (compared).
 */
public interface AdminAuditItem {

	/**
	 * @return the text before the change, or null when it did not exist
	 */
	public String getBaseString();

	/**
	 * @return the text now, or null when it no longer exists
	 */
	public String getComparedString() throws Exception;
}
