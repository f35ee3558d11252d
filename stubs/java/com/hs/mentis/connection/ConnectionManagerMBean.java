/*
 * STAND-IN: part of the stand-in for the ERA (event-response) server, which cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.mentis.connection;

public interface ConnectionManagerMBean {

	String getConnectionList() throws Exception;

	void addConnection(String connection) throws Exception;

	void removeConnection(String id);
}
