/*
 * STAND-IN: the ERA (event-response) server, which cannot be had. See README, "Stand-ins".
 * An MX4J MBeanServer on this machine's loopback address with the three managers that the
 * web application's JRMPConfigurator calls, reached over MX4J's JRMP adaptor (an RMI registry)
 * or its HTTP adaptor.
 */
package com.hs.mentis;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;

import mx4j.adaptor.http.HttpAdaptor;
import mx4j.adaptor.rmi.jrmp.JRMPAdaptor;
import mx4j.server.MBeanServerImpl;

import com.hs.mentis.connection.ConnectionManager;
import com.hs.mentis.pipeline.PipeLineManager;
import com.hs.mentis.service.ServiceManager;

public class ERAServer {

	public static final String JNDI_NAME = "jrmp";

	private final ServiceManager serviceManager = new ServiceManager();

	/**
	 * Starts the server: java com.hs.mentis.ERAServer [registry port, 1099] [HTTP port, 8099]
	 */
	public static void main(String[] args) throws Exception {
		int registryPort = args.length > 0 ? Integer.parseInt(args[0]) : 1099;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8099;
		new ERAServer().start(registryPort, httpPort);
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		System.out.println("ERA stand-in: rmi://" + host + ":" + registryPort + " (JNDI name " + JNDI_NAME
				+ "), http://" + host + ":" + httpPort);
	}

	public ServiceManager getServiceManager() {
		return serviceManager;
	}

	public void start(int registryPort, int httpPort) throws Exception {
		final InetAddress loopback = InetAddress.getLoopbackAddress();
		System.setProperty("java.rmi.server.hostname", loopback.getHostAddress());

		MBeanServer server = new MBeanServerImpl("Mentis");
		server.registerMBean(serviceManager, new ObjectName("Mentis:type=com.hs.mentis.service.ServiceManager"));
		server.registerMBean(new PipeLineManager(), new ObjectName("Mentis:type=com.hs.mentis.pipeline.PipeLineManager"));
		server.registerMBean(new ConnectionManager(), new ObjectName("Mentis:type=com.hs.mentis.connection.ConnectionManager"));

		HttpAdaptor http = new HttpAdaptor(httpPort, loopback.getHostAddress());
		server.registerMBean(http, new ObjectName("Adaptor:protocol=HTTP"));
		http.start();

		LocateRegistry.createRegistry(registryPort, null, new RMIServerSocketFactory() {
			public ServerSocket createServerSocket(int port) throws IOException {
				return new ServerSocket(port, 0, loopback);
			}
		});
		JRMPAdaptor jrmp = new JRMPAdaptor();
		jrmp.setJNDIName(JNDI_NAME);
		jrmp.putJNDIProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
		jrmp.putJNDIProperty(Context.PROVIDER_URL, "rmi://" + loopback.getHostAddress() + ":" + registryPort);
		server.registerMBean(jrmp, new ObjectName("Adaptor:protocol=JRMP"));
		jrmp.start();
	}
}
