package com.hs.bf.web.admin.audit.constants;

/**
 * Type-safe enumeration of database types. equals is not overridden, so values compare by
 * reference. toString gives the stored name.
 */
public class AdminAuditDBType {
	// ~ Static fields/initializers
	// ------------------------------------------------------------

	/** Unknown database */
	public static final AdminAuditDBType Unknown = new AdminAuditDBType(
			"UNKNOWN");

	/** Oracle database */
	public static final AdminAuditDBType Oracle = new AdminAuditDBType(
			"ORACLE");

	/** MS SQL database */
	public static final AdminAuditDBType MSSql = new AdminAuditDBType("MSSQL");

	/** MS SQL 2000 database */
	public static final AdminAuditDBType MSSql2000 = new AdminAuditDBType(
			"MSSQL");

	/** MS SQL 2005 database */
	public static final AdminAuditDBType MSSql2005 = new AdminAuditDBType(
			"MSSQL2005");

	/** MS SQL 2008 database */
	public static final AdminAuditDBType MSSql2008 = new AdminAuditDBType(
			"MSSQL2008");

	// ~ Instance fields
	// --------------------------------------------------------------------

	/** contains the name of the enumerated value. */
	private final String constant;

	// ~ Constructors
	// -------------------------------------------------------------------

	/**
	 * Create a constant field for this class.
	 * 
	 * @param constant
	 *            <code>String</code> with the name of the constant. <null>(no
	 *            default)</null>
	 */
	protected AdminAuditDBType(String constant) {
		// Protected, so new values come only from subclasses or this package.
		this.constant = constant;
	}

	/**
	 * Get the database type constant value.
	 * 
	 * @return The name of the constant.
	 */
	@Override
	public String toString() {
		return this.constant;
	}

}
