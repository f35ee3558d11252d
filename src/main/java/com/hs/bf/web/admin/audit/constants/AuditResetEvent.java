package com.hs.bf.web.admin.audit.constants;

/**
 * Kind marker for reset operations. Its constructor is public, unlike the other kinds.
 */
public class AuditResetEvent extends AuditEvent {

	/**
	 * @param constant
	 *            the name of the constant.
	 */
	public AuditResetEvent(String constant) {
		super(constant);
	}

}
