package com.hs.bf.realm.tomcat4;

import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;

import java.security.Principal;
import java.util.ArrayList;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * Implementation of <b>Realm</b> that authenticates users by logging in to the
 * BizFlow Server.
 */

public class BizFlowRealm extends RealmBase implements HttpSessionBindingListener {

	/**
	 * Name returned by getName.
	 */
	protected static final String name = "BizFlowRealm";
	/**
	 * Defaults used for the server login unless setServerIP or setServerPort is called first.
	 */
	private String serverIP = "127.0.0.1";
	private int serverPort = 7201;
	private HWSessionFactory hwSessionFactory = null;

	public BizFlowRealm() {
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	/**
	 * Return the Principal associated with the specified username and
	 * credentials, if there is one; otherwise return <code>null</code>.
	 * 
	 * The credentials are checked by logging in to the BizFlow Server; if the
	 * login fails for any reason, null is returned (don't authenticate).
	 * 
	 * @param username
	 *            Username of the Principal to look up
	 * @param credentials
	 *            Password or other credentials to use in authenticating this
	 *            username
	 */
	public Principal authenticate(String username, String credentials) {
		boolean validated = false;
		// The factory is built on first use and reused by later calls. After dispose() clears it,
		// the next call builds a new one.
		if (null == hwSessionFactory) {
			hwSessionFactory = new HWSessionFactory();
		}
		HWSession hwSession = hwSessionFactory.newInstance();
		String bfPassword = null;
		if (hasMessageDigest()) {
			bfPassword = digest(credentials);
		} else {
			bfPassword = digest(credentials);
		}
		try {
			// Only a successful login against the server accepts the user. If logOut throws after
			// a good login, the catch resets validated, so the user is still rejected.
			String sessionInfoXML = hwSession.logIn(serverIP, serverPort, username, bfPassword, true);
			validated = true;
			hwSession.logOut(sessionInfoXML);
		} catch (Exception e) {
			validated = false;
		}

		if (validated) {
			if (debug >= 2)
				log("BizFlowRealm.authenticateSuccess" + username);
			// The principal gets an empty role list, so every role check against it fails.
			ArrayList list = new ArrayList();
			return (new GenericPrincipal(this, username, credentials, list));
		} else {
			if (debug >= 2)
				log("BizFlowRealm.authenticateFailure" + username);
			return (null);
		}
	}

	/**
	 * Prepare for active use of the public methods of this Component.
	 * 
	 * @exception LifecycleException
	 *                if this component detects a fatal error that prevents this
	 *                component from being used
	 */
	@Override
	public void start() throws LifecycleException {
		super.start();
	}

	/**
	 * Gracefully terminate the active use of the public methods of this
	 * Component.
	 * 
	 * @exception LifecycleException
	 *                if this component detects a fatal error that needs to be
	 *                reported
	 */
	@Override
	public void stop() throws LifecycleException {
		super.stop();
	}

	protected String getName() {
		return name;
	}

	/**
	 * This realm keeps no local users. Credentials are checked only through the server in
	 * authenticate.
	 */
	protected String getPassword(String aUserName) {
		return null;
	}

	protected Principal getPrincipal(String aUserName) {
		return null;
	}

	/**
	 * binding event
	 */
	public void valueBound(HttpSessionBindingEvent event) {
	}

	/**
	 * unbound event
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		// Unbinding the realm from an HTTP session releases its state through dispose().
		dispose();
	}

	/**
	 * clear instance variables
	 */
	public void dispose() {
		// serverIP stays null until setServerIP is called again. The factory is rebuilt on the
		// next authenticate.
		serverIP = null;
		hwSessionFactory = null;
	}
}
