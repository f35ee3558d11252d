/*
 * Writes one audit per call as one row: it gets a connection from DataSourceUtil, binds the
 * audit's eleven values to INSERT, runs it, and closes the connection in finally even when the
 * insert throws.
 */
package com.hs.bf.web.admin.audit.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import com.hs.bf.web.admin.audit.elements.AdminAudit;
import com.hs.webadk.util.DataSourceUtil;

/**
 * Stores the audits in the ADMINAUDIT table of the application's database.
 */
public class AdminAuditDBHandler {

	/**
	 * The placeholder order follows the column list, so parameter n in insertAdminAudit fills the
	 * n-th column; the two lists must change together.
	 */
	private static final String INSERT = "INSERT INTO ADMINAUDIT (AUDITTIME, USERID, USERNAME, CLIENTIP, EVENT, OBJECTID,"
			+ " OBJECTTYPE, OBJECTNAME, DESCRIPTION, DETAIL, DIFFERENCE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	public static void insertAdminAudit(AdminAudit audit) throws Exception {
		Connection connection = DataSourceUtil.getConnection();
		try {
			PreparedStatement statement = connection.prepareStatement(INSERT);
			// The stored time is when the AdminAudit object was created, since auditTime is set
			// then, not when this insert runs.
			statement.setTimestamp(1, new Timestamp(audit.getAuditTime().getTime()));
			statement.setString(2, audit.getUserID());
			statement.setString(3, audit.getUserName());
			statement.setString(4, audit.getClientIP());
			statement.setString(5, null == audit.getAuditEvent() ? null : audit.getAuditEvent().toString());
			statement.setString(6, audit.getObjectID());
			statement.setString(7, null == audit.getObjectType() ? null : audit.getObjectType().toString());
			statement.setString(8, audit.getObjectName());
			statement.setString(9, audit.getDescription());
			statement.setString(10, audit.getDetail());
			statement.setString(11, audit.getDifference());
			statement.executeUpdate();
			statement.close();
		} finally {
			connection.close();
		}
	}
}
