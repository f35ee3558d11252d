package com.hs.webadk.data.object;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.hs.webadk.data.factory.ModelObjectFactory;
import com.hs.webadk.struts.util.ModuleHelperUtil;
import com.hs.webadk.util.DataSourceUtil;

/**
 * A query by its number, from the SQL statements of the current module. Parameters are
 * written :Name in the statement.
 */
public class SQLParameterizedQuery {

	private static final Pattern PARAMETER = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");

	private int queryId;

	public SQLParameterizedQuery(int queryId) {
		this.queryId = queryId;
	}

	/**
	 * @param parameters a Map of the :Name parameters, or null
	 * @return one object of the factory per row
	 */
	public List execute(ModelObjectFactory factory, Object parameters) throws Exception {
		Connection connection = DataSourceUtil.getConnection();
		try {
			PreparedStatement statement = prepare(connection, getStatement(queryId), (Map) parameters);
			ResultSet rows = statement.executeQuery();
			List result = new ArrayList();
			while (rows.next()) {
				result.add(factory.create(rows));
			}
			statement.close();
			return result;
		} finally {
			connection.close();
		}
	}

	/** replaces the :Name parameters with ? and binds their values */
	static PreparedStatement prepare(Connection connection, String sql, Map parameters) throws SQLException {
		List names = new ArrayList();
		Matcher m = PARAMETER.matcher(sql);
		while (m.find()) {
			names.add(m.group(1));
		}
		PreparedStatement statement = connection.prepareStatement(m.replaceAll("?"));
		for (int i = 0; i < names.size(); i++) {
			statement.setObject(i + 1, null == parameters ? null : parameters.get(names.get(i)));
		}
		return statement;
	}

	/** the statement of that number in the module's SQL file, or in the common one */
	static String getStatement(int id) throws SQLException {
		String module = ModuleHelperUtil.getCurrentModuleName();
		String[] files = { null == module ? null : "/com/hs/webadk/sql/" + module + ".properties", "/com/hs/webadk/sql/queries.properties" };
		for (int i = 0; i < files.length; i++) {
			if (null == files[i]) continue;
			InputStream in = SQLParameterizedQuery.class.getResourceAsStream(files[i]);
			if (null == in) continue;
			Properties statements = new Properties();
			try {
				statements.load(in);
				in.close();
			} catch (IOException e) {
				throw new SQLException("Cannot read " + files[i], e);
			}
			String sql = statements.getProperty(String.valueOf(id));
			if (null != sql) return sql;
		}
		throw new SQLException("No SQL statement " + id);
	}
}
