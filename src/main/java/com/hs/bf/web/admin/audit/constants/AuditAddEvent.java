package com.hs.bf.web.admin.audit.constants;

/**
 * Kind marker: lets callers select insert operations with instanceof.
 */
public class AuditAddEvent extends AuditEvent {

	/**
	 * @param constant
	 *            the name of the constant.
	 */
	protected AuditAddEvent(String constant) {
		super(constant);
	}
}
