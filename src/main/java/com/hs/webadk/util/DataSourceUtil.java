package com.hs.webadk.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The JDBC database of the web application. The settings come from the bizflow properties:
 * com.hs.bf.web.useJdbcDatabaseConnection, com.hs.bf.web.jdbc.url, .username, .password.
 * The schema (com/hs/webadk/sql/schema.sql) is created on the first connection.
 */
public class DataSourceUtil {

	private static String url;
	private static String username;
	private static String password;
	private static boolean schemaCreated = false;

	public static synchronized void setUseJdbcDatabaseConnection(Properties properties) {
		if ("true".equalsIgnoreCase(properties.getProperty("com.hs.bf.web.useJdbcDatabaseConnection", "true"))) {
			url = properties.getProperty("com.hs.bf.web.jdbc.url");
			username = properties.getProperty("com.hs.bf.web.jdbc.username", "");
			password = properties.getProperty("com.hs.bf.web.jdbc.password", "");
		} else {
			url = null;
		}
	}

	/**
	 * @return a new connection to the database
	 * @throws SQLException when no database is set or it cannot be reached
	 */
	public static synchronized Connection getConnection() throws SQLException {
		if (null == url) {
			throw new SQLException("No JDBC database connection is configured (com.hs.bf.web.jdbc.url)");
		}
		Connection connection = DriverManager.getConnection(url, username, password);
		if (!schemaCreated) {
			try {
				createSchema(connection);
			} catch (SQLException | RuntimeException e) {
				try {
					connection.close();
				} catch (SQLException closeException) {
					e.addSuppressed(closeException);
				}
				throw e;
			}
			schemaCreated = true;
		}
		return connection;
	}

	private static void createSchema(Connection connection) throws SQLException {
		String schema;
		try {
			InputStream in = DataSourceUtil.class.getResourceAsStream("/com/hs/webadk/sql/schema.sql");
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
		} catch (IOException e) {
			throw new SQLException("Cannot read the schema", e);
		}
		Statement statement = connection.createStatement();
		try {
			String[] statements = schema.replaceAll("(?m)^--.*$", "").split(";");
			for (int i = 0; i < statements.length; i++) {
				if (statements[i].trim().length() > 0) {
					statement.execute(statements[i]);
				}
			}
		} finally {
			statement.close();
		}
	}
}
