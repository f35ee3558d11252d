package com.hs.bf.web.admin.audit.constants;

/**
 * Kind marker: lets callers select delete operations with instanceof.
 */
public class AuditDeleteEvent extends AuditEvent {

	/**
	 * @param constant
	 *            the name of the constant.
	 */
	protected AuditDeleteEvent(String constant) {
		super(constant);
	}

}
