package com.hs.bf.web.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.junit.Test;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.beans.HWSession;
import com.hs.bf.web.beans.HWSessionFactory;
import com.hs.bf.web.beans.HWSessionInfo;
import com.hs.test.TestServer;

public class LoginTest {

	private static String page(HttpURLConnection conn, Map cookies) throws Exception {
		TestServer.keepCookies(conn, cookies);
		return new String(TestServer.read(conn), "UTF-8");
	}

	@Test
	public void theFilterLetsInOnlyALoggedInSession() throws Exception {
		Map cookies = new HashMap();
		HttpURLConnection conn = TestServer.open("/index.jsp", cookies);
		assertEquals(302, conn.getResponseCode());
		assertTrue(conn.getHeaderField("Location").endsWith("/login.jsp"));
		page(conn, cookies);

		conn = TestServer.post("/login.jsp", "loginid=jsmith&password=wrong", cookies);
		assertEquals(200, conn.getResponseCode());
		assertTrue(page(conn, cookies).contains("Invalid login ID or password."));

		conn = TestServer.post("/login.jsp", "loginid=jsmith&password=smith", cookies);
		assertEquals(302, conn.getResponseCode());
		assertTrue(conn.getHeaderField("Location").endsWith("/index.jsp"));
		page(conn, cookies);

		conn = TestServer.open("/index.jsp", cookies);
		assertEquals(200, conn.getResponseCode());
		assertTrue(page(conn, cookies).contains("Logged in as John Smith (jsmith)"));

		conn = TestServer.open("/logout.jsp", cookies);
		assertEquals(302, conn.getResponseCode());
		page(conn, cookies);
		conn = TestServer.open("/index.jsp", cookies);
		assertEquals(302, conn.getResponseCode());
		assertTrue(conn.getHeaderField("Location").endsWith("/login.jsp"));
	}

	@Test
	public void unbindingTheWebSessionLogsOutOnTheServer() throws Exception {
		HWSessionFactory factory = new HWSessionFactory();
		HWSession session = factory.newInstance();
		String sessionInfo = session.logIn("127.0.0.1", 7201, "mlee", "lee", true);
		session.getCurrentServerTime(sessionInfo);

		BFWebSession webSession = new BFWebSession();
		webSession.setHWSessionFactory(factory);
		webSession.setHWSessionInfo(new HWSessionInfo(sessionInfo));
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class[] { HttpSession.class }, (proxy, method, args) -> null);
		webSession.valueUnbound(new HttpSessionBindingEvent(httpSession, "bfWebSession"));
		try {
			session.getCurrentServerTime(sessionInfo);
			fail("the session still works after the web session ended");
		} catch (HWException e) {
			assertEquals(1201, e.getNumber());
		}
	}
}
