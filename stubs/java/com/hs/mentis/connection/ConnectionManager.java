/*
 * STAND-IN: part of the stand-in for the ERA (event-response) server, which cannot be had.
 * See README, "Stand-ins".
 */
package com.hs.mentis.connection;

import com.hs.mentis.ManagerSupport;
import com.hs.mentis.XMLList;

/**
 * The connections of the ERA server (&lt;connection id="<i>service</i>_BIZFLOW|_SQL|_SHAREPOINT"&gt;),
 * kept in memory.
 */
public class ConnectionManager extends ManagerSupport implements ConnectionManagerMBean {

	private final XMLList connections = new XMLList("connections");

	public ConnectionManager() {
		super(ConnectionManagerMBean.class);
	}

	public String getConnectionList() throws Exception {
		return connections.toEncodedString();
	}

	public void addConnection(String connection) throws Exception {
		connections.add(connection);
	}

	public void removeConnection(String id) {
		connections.remove(id);
	}
}
