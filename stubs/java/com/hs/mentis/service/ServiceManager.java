/*
 * STAND-IN: part of the stand-in for the ERA (event-response) server, which cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.mentis.service;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import com.hs.mentis.ManagerSupport;
import com.hs.mentis.XMLList;

/**
 * The services of the ERA server (&lt;service id=".."&gt;), kept in memory with their state and the
 * number of events each has handled. The validation calls try what they are given.
 */
public class ServiceManager extends ManagerSupport implements ServiceManagerMBean {

	private static final int TIMEOUT = 5000;

	private final XMLList services = new XMLList("services");
	private final Map<String, Boolean> running = new HashMap<String, Boolean>();
	private final Map<String, Integer> executedCounts = new HashMap<String, Integer>();
	private int lastID = 0;

	public ServiceManager() {
		super(ServiceManagerMBean.class);
	}

	public String[] getServiceIDs() {
		return services.getIDs();
	}

	public String getERAHome() {
		return new File("").getAbsolutePath();
	}

	public String getList() throws Exception {
		return services.toEncodedString();
	}

	public synchronized void addService(String service, boolean start) throws Exception {
		String id = services.add(service);
		running.put(id, Boolean.valueOf(start));
		executedCounts.put(id, Integer.valueOf(0));
	}

	public synchronized void removeService(String id, boolean stop) {
		services.remove(id);
		running.remove(id);
		executedCounts.remove(id);
	}

	public String getERAServerIP() {
		return InetAddress.getLoopbackAddress().getHostAddress();
	}

	public synchronized String getNewERAID() {
		String id;
		do {
			id = String.valueOf(++lastID);
		} while (services.contains(id));
		return id;
	}

	public String getDBColumnNames(String dbURL, String id, String password, String driverName, String query) throws Exception {
		Class.forName(driverName);
		try (Connection connection = DriverManager.getConnection(dbURL, id, password);
				Statement statement = connection.createStatement()) {
			ResultSetMetaData meta = statement.executeQuery(query.replace("__PLUS__", "+")).getMetaData();
			StringBuilder names = new StringBuilder();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				names.append(i > 1 ? "," : "").append(meta.getColumnName(i));
			}
			return names.toString();
		}
	}

	public String validateDBConnection(String dbURL, String id, String password, String driverName) {
		try {
			Class.forName(driverName);
			DriverManager.getConnection(dbURL, id, password).close();
			return "true";
		} catch (Exception e) {
			return "false";
		}
	}

	public String validateSharePointConnection(String siteUrl, String loginId, String password, String domainName,
			String authenticationMode, Long timeOutInMilliSeconds, String claimBasedAuthUrl) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(siteUrl).openConnection();
			connection.setConnectTimeout(timeOutInMilliSeconds.intValue());
			connection.setReadTimeout(timeOutInMilliSeconds.intValue());
			connection.getResponseCode();
			connection.disconnect();
			return "true";
		} catch (Exception e) {
			return "false";
		}
	}

	public String validateEmailInfo(String userID, String password, String port, String host, String protocol, String security) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), TIMEOUT);
			return "true";
		} catch (Exception e) {
			return "false";
		}
	}

	public synchronized String getServiceStatus(String id) {
		return Boolean.TRUE.equals(running.get(id)) ? "RUNNING" : "STOPPED";
	}

	public String existFileDirectory(String filePath) {
		return String.valueOf(new File(filePath).exists());
	}

	public synchronized String getExcutedCount(String id) {
		Integer count = executedCounts.get(id);
		return null == count ? "0" : count.toString();
	}

	public synchronized void resetExecutionCount(String ids) {
		for (String id : ids.split(",")) {
			if (executedCounts.containsKey(id.trim())) {
				executedCounts.put(id.trim(), Integer.valueOf(0));
			}
		}
	}

	/**
	 * Counts one event handled by a running service (the stand-in handles no events by itself).
	 */
	public synchronized void executed(String id) {
		if (Boolean.TRUE.equals(running.get(id))) {
			executedCounts.put(id, Integer.valueOf(executedCounts.get(id).intValue() + 1));
		}
	}
}
