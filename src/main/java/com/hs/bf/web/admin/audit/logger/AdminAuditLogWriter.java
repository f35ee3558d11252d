package com.hs.bf.web.admin.audit.logger;

/**
 * Interface for writing the contents of an auditing class.
 * 
 *  
 */
public interface AdminAuditLogWriter {
	
	/**
	 * Writes the contents of this audit class.
	 */
	public void writeLog();

}
