package com.hs.bf.web.admin.audit.constants;

/**
 * Kind marker: lets callers select set operations with instanceof.
 */
public class AuditSetEvent extends AuditEvent {

	/**
	 * @param constant
	 *            the name of the constant.
	 */
	protected AuditSetEvent(String constant) {
		super(constant);

	}

}
