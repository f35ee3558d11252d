package com.hs.bf.web.admin.era.management;

/**
 * Checked exception for management operations; it carries only a message, never a cause.
 */
public class ManagementException extends Exception {

	/**
	 * Default constructor
	 */
	public ManagementException() {
		super();
	}

	/**
	 * Constructor with error msg
	 */
	public ManagementException(String msg) {
		super(msg);
	}
}
