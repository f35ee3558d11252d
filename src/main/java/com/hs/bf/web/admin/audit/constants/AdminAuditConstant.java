/*
 * Base for string-valued audit constants: each instance wraps one fixed name that toString
 * returns, and the static fields hold XML element, attribute and value names.
 */
package com.hs.bf.web.admin.audit.constants;

public class AdminAuditConstant {

	public static final String XMLRootName = "ADMINAUDIT";
	public static final String XMLFileRootName = "FILE";
	public static final String NameAttributeName = "name";
	public static final String ValueAttributeName = "value";
	public static final String ResIdAttributeName = "resid";
	public static final String TypeAttributeName = "type";
	public static final String DiffTypeAttributeValue = "diffonly";
		
	private final String constant;

	/**
	 * Protected, so only subclasses and this package create instances.
	 */
	protected AdminAuditConstant(String constant) {
		this.constant = constant;
	}

	/**
	 * Get the constant value.
	 * 
	 * @return The name of the constant.
	 */
	@Override
	public String toString() {
		return this.constant;
	}
}
