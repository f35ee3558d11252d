package com.hs.webadk.data.object;

import java.sql.Connection;
import java.sql.SQLException;

import com.hs.webadk.util.DataSourceUtil;

/**
 * One transaction: the calls made in it are kept until commit(), or undone by rollback() when one fails.
 */
public class SQLSession {

	private Connection connection;

	Connection getConnection() throws SQLException {
		if (null == connection) {
			connection = DataSourceUtil.getConnection();
			connection.setAutoCommit(false);
		}
		return connection;
	}

	public void commit() throws SQLException {
		if (null != connection) {
			try {
				connection.commit();
			} finally {
				connection.close();
				connection = null;
			}
		}
	}

	void rollback() throws SQLException {
		if (null != connection) {
			try {
				connection.rollback();
			} finally {
				connection.close();
				connection = null;
			}
		}
	}
}
