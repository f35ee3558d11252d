/*
 * STAND-IN: the in-process BizFlow server behind the stand-in client library
 * (com.hs.bf.web.beans). The real server (a workflow engine on port 7201) cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.bf.web.beans;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import com.hs.bf.web.xmlrs.XMLRecordProperties;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

/**
 * One JVM-wide store of record sets, loaded from the record-set files in the data folder
 * (system property <code>bizflow.standin.data</code>, default <code>stubs/data</code>), with
 * the sessions that logged in. Every answer is computed from the store.
 */
public class HWServer {

	public static final String DATA_DIR_PROPERTY = "bizflow.standin.data";

	/** error numbers */
	static final int ERR_INVALID_SESSION = 1201;
	static final int ERR_LOGIN = 1202;
	static final int ERR_QUERY_EXPIRED = 1299;
	static final int ERR_NO_MORE_PAGES = 1300;
	static final int ERR_NOT_FOUND = 4341;
	static final int ERR_CHECKED_OUT = 4350;
	static final int ERR_NOT_ALLOWED = 4360;
	static final int ERR_MANDATORY_APPLICATION = 4371;
	static final int ERR_COMMENT_REQUIRED = 4372;
	static final int ERR_IN_USE = 5920;
	static final int ERR_DUPLICATE_NAME = 5929;
	static final int ERR_DUPLICATE_USER = 5930;

	private static HWServer instance;

	private final Map tables = new HashMap();
	private final Map sessions = new HashMap();
	private final File dataDir;
	private final File webDir;
	private String[] alternativeServers = new String[0];

	public static synchronized HWServer getInstance() {
		if (null == instance) {
			instance = new HWServer(new File(System.getProperty(DATA_DIR_PROPERTY, "stubs/data")));
		}
		return instance;
	}

	private HWServer(File dataDir) {
		this.dataDir = dataDir;
		try {
			this.webDir = Files.createTempDirectory("bizflow-web").toFile();
			File[] files = dataDir.listFiles();
			for (int i = 0; null != files && i < files.length; i++) {
				if (files[i].getName().endsWith(".xml")) {
					XMLResultSetImpl table = new XMLResultSetImpl();
					InputStream in = new FileInputStream(files[i]);
					try {
						table.parse(in);
					} finally {
						in.close();
					}
					tables.put(table.getProperty("NAME").toUpperCase(), table);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load the BizFlow stand-in data from " + dataDir.getAbsolutePath(), e);
		}
	}

	String serverId() {
		return get("HWServers", 0, "ID");
	}

	/* ---------------- sessions ---------------- */

	synchronized String logIn(String loginId, String password) throws HWException {
		XMLResultSetImpl users = table("HWUsers");
		int row = users.lookupField("LOGINID", loginId);
		if (-1 == row || !password.equals(users.getFieldValueAt(row, "PASSWORD"))) {
			throw new HWException(ERR_LOGIN, "Invalid login ID or password.");
		}
		String key = UUID.randomUUID().toString();
		String userId = users.getFieldValueAt(row, "ID");
		sessions.put(key, userId);
		return "<SESSIONINFO KEY=\"" + key + "\" SERVERID=\"" + serverId() + "\" USERID=\"" + userId
				+ "\" LOGINID=\"" + escape(loginId) + "\" NAME=\"" + escape(users.getFieldValueAt(row, "NAME"))
				+ "\" DEPTID=\"" + users.getFieldValueAt(row, "DEPTID") + "\"/>";
	}

	synchronized void logOut(String sessionInfo) throws HWException {
		user(sessionInfo);
		sessions.remove(new HWSessionInfo(sessionInfo).get("KEY"));
	}

	/**
	 * @return the ID of the user of a session that logged in
	 */
	synchronized String user(String sessionInfo) throws HWException {
		String userId = null;
		try {
			userId = (String) sessions.get(new HWSessionInfo(sessionInfo).get("KEY"));
		} catch (Exception e) {
			// not a session info
		}
		if (null == userId) {
			throw new HWException(ERR_INVALID_SESSION, "Invalid session.");
		}
		return userId;
	}

	synchronized String userName(String userId) {
		return getWhere("HWUsers", new String[] { "ID", userId }, "NAME");
	}

	void setAlternativeServers(String[] servers) {
		alternativeServers = servers;
	}

	/* ---------------- tables ---------------- */

	/**
	 * @return the table of that record-set name (made empty when the data has none)
	 */
	synchronized XMLResultSetImpl table(String name) {
		XMLResultSetImpl table = (XMLResultSetImpl) tables.get(name.toUpperCase());
		if (null == table) {
			table = new XMLResultSetImpl();
			table.createResultSet(name, XMLRecordProperties.getRecordName(name));
			tables.put(name.toUpperCase(), table);
		}
		return table;
	}

	/** the field of a table whose name is that one, ignoring case; null when none */
	static String field(XMLResultSet table, String name) {
		String[] fields = table.getFieldNames();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].equalsIgnoreCase(name)) return fields[i];
		}
		return null;
	}

	static String value(XMLResultSet table, int row, String name) {
		String field = field(table, name);
		return null == field ? "" : table.getFieldValueAt(row, field);
	}

	synchronized String get(String tableName, int row, String fieldName) {
		XMLResultSetImpl table = table(tableName);
		return row < table.getRowCount() ? value(table, row, fieldName) : "";
	}

	synchronized String getWhere(String tableName, String[] where, String fieldName) {
		XMLResultSetImpl table = table(tableName);
		int row = find(table, where);
		return -1 == row ? "" : value(table, row, fieldName);
	}

	/**
	 * @param where field, value, field, value, ... (names ignoring case)
	 * @return the first row that has all those values, or -1
	 */
	static int find(XMLResultSet table, String[] where) {
		for (int r = 0; r < table.getRowCount(); r++) {
			if (matches(table, r, where)) return r;
		}
		return -1;
	}

	/** the row that matches where, or HWException 4341 "<what> not found." */
	static int row(XMLResultSet table, String[] where, String what) throws HWException {
		int row = find(table, where);
		if (-1 == row) throw new HWException(ERR_NOT_FOUND, what + " not found.");
		return row;
	}

	static boolean matches(XMLResultSet table, int row, String[] where) {
		for (int i = 0; i + 1 < where.length; i += 2) {
			if (!value(table, row, where[i]).equals(where[i + 1])) return false;
		}
		return true;
	}

	/**
	 * The items of a filter as field, value pairs: the fields that the table has, or stands for
	 * (others, like ISARCHIVE, are not kept by the stand-in and ask for nothing).
	 */
	static String[] where(XMLResultSet table, HWFilter filter) {
		List where = new ArrayList();
		for (int i = 0; i < filter.getFilterItemCount(); i++) {
			String name = filter.getFilterItemName(i);
			if (null == field(table, name)) name = (String) FILTER_ALIASES.get(name.toUpperCase());
			if (null != name && null != field(table, name)) {
				where.add(name);
				where.add(filter.getFilterItemValue(i));
			}
		}
		return (String[]) where.toArray(new String[where.size()]);
	}

	/** filter fields that stand for another field of the record asked for (the workitem's own SEQUENCE, ...) */
	private static final Map FILTER_ALIASES = new HashMap();
	static {
		FILTER_ALIASES.put("WORKITEMSEQUENCE", "SEQUENCE");
		FILTER_ALIASES.put("ACTIVITYSEQUENCE", "SEQUENCE");
		FILTER_ALIASES.put("PROCESSDEFINITIONID", "ID");
		FILTER_ALIASES.put("PROCESSID", "ID");
		FILTER_ALIASES.put("MEMBERID", "PARTICIPANTID");
		FILTER_ALIASES.put("DEPARTMENTID", "MEMBERID");
		FILTER_ALIASES.put("ID", "USERGROUPID"); // a group's members
	}

	/** a new, empty result shaped like a table, without its PASSWORD and CONTENT fields */
	static XMLResultSetImpl emptyLike(XMLResultSet table) {
		XMLResultSetImpl result = new XMLResultSetImpl();
		result.createResultSet(table.getProperty("NAME"), table.getProperty("RECORD"));
		String[] fields = table.getFieldNames();
		for (int i = 0; i < fields.length; i++) {
			if (!"PASSWORD".equals(fields[i]) && !"CONTENT".equals(fields[i])) result.addField(fields[i]);
		}
		return result;
	}

	/** copies one row of a table into a result, as an unchanged row */
	static void copyRow(XMLResultSet table, int row, XMLResultSetImpl result) {
		int index = result.add();
		String[] fields = result.getFieldNames();
		for (int i = 0; i < fields.length; i++) {
			String field = field(table, fields[i]);
			result.setFieldValueAt(index, fields[i], null == field ? "" : table.getFieldValueAt(row, field), false);
		}
		result.setRowDirty(index, 'N');
	}

	/**
	 * @return the rows of a table that have all the values of where
	 */
	synchronized XMLResultSetImpl select(String tableName, String[] where) {
		XMLResultSetImpl table = table(tableName);
		XMLResultSetImpl result = emptyLike(table);
		for (int r = 0; r < table.getRowCount(); r++) {
			if (matches(table, r, where)) copyRow(table, r, result);
		}
		return result;
	}

	synchronized XMLResultSetImpl select(String tableName, HWFilter filter) {
		return select(tableName, where(table(tableName), filter));
	}

	/**
	 * Applies the changed rows of a record set to a table: 'A' rows are added (an empty ID
	 * field gets the next ID), 'M' rows update their changed fields (all fields when none is
	 * marked) in the row with the same key, 'D' rows delete it.
	 * The file of a row, when files has one at its index, is kept Base64-encoded in CONTENT.
	 * @return the IDs of the added rows
	 */
	synchronized List apply(String tableName, byte[] xml, String[] keys, String[] files) throws HWException {
		List added = new ArrayList();
		if (null == xml || xml.length == 0) return added;
		XMLResultSetImpl changes = new XMLResultSetImpl();
		changes.parse(new ByteArrayInputStream(xml));
		changes.setFilter(15);
		XMLResultSetImpl table = table(tableName);
		for (int r = 0; r < changes.getRowCount(); r++) {
			char dirty = changes.getRowDirty(r);
			if ('A' == dirty) {
				int row = table.add();
				String[] fields = changes.getFieldNames();
				for (int i = 0; i < fields.length; i++) {
					table.setFieldValueAt(row, fields[i].toUpperCase(), changes.getFieldValueAt(r, fields[i]), false);
				}
				if (null != field(table, "ID") && value(table, row, "ID").length() == 0) {
					table.setFieldValueAt(row, "ID", nextId(table, "ID", row), false);
				}
				setContent(table, row, files, r);
				table.setRowDirty(row, 'N');
				added.add(value(table, row, "ID"));
			} else if ('M' == dirty || 'D' == dirty) {
				String[] where = new String[keys.length * 2];
				for (int i = 0; i < keys.length; i++) {
					where[i * 2] = keys[i];
					where[i * 2 + 1] = value(changes, r, keys[i]);
				}
				int row = find(table, where);
				if (-1 == row) {
					throw new HWException(ERR_NOT_FOUND, tableName + " has no row " + java.util.Arrays.asList(where));
				}
				if ('D' == dirty) {
					table.remove(row, true);
					continue;
				}
				String[] fields = changes.getFieldNames();
				boolean anyMarked = false;
				for (int i = 0; i < fields.length; i++) {
					anyMarked |= 'T' == changes.getFieldDirty(r, fields[i]);
				}
				for (int i = 0; i < fields.length; i++) {
					if (!anyMarked || 'T' == changes.getFieldDirty(r, fields[i])) {
						table.setFieldValueAt(row, fields[i].toUpperCase(), changes.getFieldValueAt(r, fields[i]), false);
					}
				}
				setContent(table, row, files, r);
			}
		}
		return added;
	}

	private static void setContent(XMLResultSetImpl table, int row, String[] files, int index) throws HWException {
		if (null == files || index >= files.length || null == files[index] || files[index].length() == 0) return;
		try {
			table.setFieldValueAt(row, "CONTENT", Base64.getEncoder().encodeToString(Files.readAllBytes(new File(files[index]).toPath())), false);
		} catch (IOException e) {
			throw new HWException(ERR_NOT_FOUND, "Cannot read " + files[index]);
		}
	}

	/** sets fields of the rows that have the values of where; returns how many */
	synchronized int update(String tableName, String[] where, String[] values) {
		XMLResultSetImpl table = table(tableName);
		int count = 0;
		for (int r = 0; r < table.getRowCount(); r++) {
			if (!matches(table, r, where)) continue;
			for (int i = 0; i + 1 < values.length; i += 2) {
				table.setFieldValueAt(r, values[i], values[i + 1], false);
			}
			count++;
		}
		return count;
	}

	/** adds a row with those field values and returns its index */
	synchronized int insert(String tableName, String[] values) {
		XMLResultSetImpl table = table(tableName);
		int row = table.add();
		for (int i = 0; i + 1 < values.length; i += 2) {
			table.setFieldValueAt(row, values[i], values[i + 1], false);
		}
		table.setRowDirty(row, 'N');
		return row;
	}

	/** deletes the rows that have the values of where; returns how many */
	synchronized int delete(String tableName, String[] where) {
		XMLResultSetImpl table = table(tableName);
		int count = 0;
		for (int r = table.getRowCount() - 1; r >= 0; r--) {
			if (matches(table, r, where)) {
				table.remove(r, true);
				count++;
			}
		}
		return count;
	}

	/** the next number for a field: one more than the largest, as wide as the others */
	static String nextId(XMLResultSet table, String field, int skipRow) {
		long max = 0;
		int width = 0;
		for (int r = 0; r < table.getRowCount(); r++) {
			if (r == skipRow) continue;
			String v = value(table, r, field);
			try {
				max = Math.max(max, Long.parseLong(v));
				width = Math.max(width, v.length());
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		String next = String.valueOf(max + 1);
		while (next.length() < width) next = "0" + next;
		return next;
	}

	synchronized String nextId(String tableName, String field) {
		return nextId(table(tableName), field, -1);
	}

	/* ---------------- output ---------------- */

	static InputStream stream(XMLResultSet rs) {
		return new ByteArrayInputStream(rs.toByteArray());
	}

	/** the row's file, kept Base64-encoded in CONTENT, written to a new temporary file; its path */
	static String contentFile(XMLResultSet table, int row, String suffix) throws HWException {
		return tempFile(suffix, Base64.getDecoder().decode(value(table, row, "CONTENT"))).getAbsolutePath();
	}

	static File tempFile(String suffix, byte[] content) throws HWException {
		try {
			File file = File.createTempFile("_hwsvr", suffix);
			Files.write(file.toPath(), content);
			return file;
		} catch (IOException e) {
			throw new HWException(ERR_NOT_ALLOWED, e.getMessage());
		}
	}

	File dataFile(String name) {
		return new File(dataDir, name);
	}

	File webDir() {
		return webDir;
	}

	/** the server's time, GMT, yyyy/MM/dd HH:mm:ss */
	static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date());
	}

	static Document parseXml(byte[] bytes) throws HWException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			throw new HWException(ERR_NOT_ALLOWED, "Invalid XML: " + e.getMessage());
		}
	}

	static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
