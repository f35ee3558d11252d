/*
 * STAND-IN: part of the stand-in for the ERA (event-response) server, which cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.mentis.service;

public interface ServiceManagerMBean {

	/** The attribute "serviceIDs". */
	String[] getServiceIDs();

	String getERAHome();

	String getList() throws Exception;

	void addService(String service, boolean start) throws Exception;

	void removeService(String id, boolean stop);

	String getERAServerIP();

	String getNewERAID();

	String getDBColumnNames(String dbURL, String id, String password, String driverName, String query) throws Exception;

	String validateDBConnection(String dbURL, String id, String password, String driverName);

	String validateSharePointConnection(String siteUrl, String loginId, String password, String domainName,
			String authenticationMode, Long timeOutInMilliSeconds, String claimBasedAuthUrl);

	String validateEmailInfo(String userID, String password, String port, String host, String protocol, String security);

	String getServiceStatus(String id);

	String existFileDirectory(String filePath);

	String getExcutedCount(String id);

	void resetExecutionCount(String ids);
}
