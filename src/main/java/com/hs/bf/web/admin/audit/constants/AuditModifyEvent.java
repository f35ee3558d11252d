package com.hs.bf.web.admin.audit.constants;

/**
 * Kind marker: lets callers select update operations with instanceof.
 */
public class AuditModifyEvent extends AuditEvent {

	/**
	 * @param constant
	 *            the name of the constant.
	 */
	protected AuditModifyEvent(String constant) {
		super(constant);
	}
}
