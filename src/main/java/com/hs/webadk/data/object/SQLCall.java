package com.hs.webadk.data.object;

import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

/**
 * An update by its number, run in a session, with its :Name parameters declared one by one.
 * A call that fails rolls the session back.
 */
public class SQLCall {

	private int callId;
	private SQLSession session;
	private Map parameters = new HashMap();

	public SQLCall(int callId, SQLSession session) {
		this.callId = callId;
		this.session = session;
	}

	public void declareStringParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void execute() throws Exception {
		try {
			PreparedStatement statement = SQLParameterizedQuery.prepare(session.getConnection(),
					SQLParameterizedQuery.getStatement(callId), parameters);
			try {
				statement.executeUpdate();
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			session.rollback();
			throw e;
		}
	}
}
