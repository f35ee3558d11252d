/*
 * Exercises the login filter, the login and logout pages, versioned theme files, the CSRF manager
 * created at login, and the end of a web session. One cookie map is passed through every request
 * so that the same web session carries over. page stores the cookies a response sets and returns
 * its body. The last test logs in to the server directly on port 7201 and checks that unbinding
 * BFWebSession ends the server session.
 */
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
import com.hs.bf.web.session.security.SecurityToken;
import com.hs.test.TestServer;

public class LoginTest {

	/**
	 * Cookies are kept before the body is read, so a session cookie set by this response reaches
	 * the next request.
	 */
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
		// The redirect's cookie is kept so the login post below belongs to the same web session.
		page(conn, cookies);

		// A wrong password stays on login.jsp with 200 and the error text; the right one redirects
		// to index.jsp.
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

		// After logout the filter redirects index.jsp to the login page again.
		conn = TestServer.open("/logout.jsp", cookies);
		assertEquals(302, conn.getResponseCode());
		page(conn, cookies);
		conn = TestServer.open("/index.jsp", cookies);
		assertEquals(302, conn.getResponseCode());
		assertTrue(conn.getHeaderField("Location").endsWith("/login.jsp"));
	}

	@Test
	public void aNewUserMeetsTheRootUrlTheVersionedFilesAndTheCsrfManagerOfHisLogin() throws Exception {
		Map cookies = new HashMap();
		HttpURLConnection conn = TestServer.open("/", cookies);
		assertEquals(302, conn.getResponseCode());
		assertTrue(conn.getHeaderField("Location").endsWith("/login.jsp"));
		cookies = TestServer.login("admin", "admin");
		assertTrue(page(TestServer.open("/", cookies), cookies).contains("Logged in as Administrator (admin)"));

		// A timestamp inserted before the extension still resolves to common.css, while a name
		// with no file gives 404.
		assertEquals(200, TestServer.open("/themes/default/css/common.css." + System.currentTimeMillis() + ".css").getResponseCode());
		assertEquals(404, TestServer.open("/themes/default/css/missing.css").getResponseCode());
		assertEquals(200, TestServer.open("/themes/themes.xml").getResponseCode());

		// no page made the manager but login.jsp: the save page refuses a request without the edit page's token
		String refused = page(TestServer.open("/admin/user_save.jsp", cookies), cookies);
		// A save request with no token is answered with a page that sets the warning URL and loads
		// the CSRF script.
		assertTrue(refused, refused.contains("var __csrf_warning_url=\"/csrfattackwarning.jsp\";"));
		// The greedy leading .* makes the group capture the last src attribute on the page.
		String script = refused.replaceAll("(?s).*src=\"([^\"]+)\".*", "$1");
		// The script's name carries a numeric version between ".js." and ".js".
		assertTrue(script, script.matches("/includes/csrf\\.js\\.\\d+\\.js"));
		assertTrue(page(TestServer.open(script, cookies), cookies).contains("location.replace(__csrf_warning_url);"));
		// user_edit.jsp answers only with the save URL that carries its token; following that URL
		// gives "saved".
		String saveUrl = page(TestServer.open("/admin/user_edit.jsp", cookies), cookies).trim();
		assertEquals("saved", page(TestServer.open("/admin/" + saveUrl, cookies), cookies).trim());
		// the token names the user
		assertEquals("0000000100", new SecurityToken(saveUrl.split("[=&]")[1]).getUserId());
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
		// A proxy whose every method returns null stands in as the session for the binding event.
		HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(HttpSession.class.getClassLoader(),
				new Class[] { HttpSession.class }, (proxy, method, args) -> null);
		// valueUnbound is the callback the container makes when the attribute leaves the session;
		// here it must log out on the server.
		webSession.valueUnbound(new HttpSessionBindingEvent(httpSession, "bfWebSession"));
		try {
			session.getCurrentServerTime(sessionInfo);
			fail("the session still works after the web session ended");
		} catch (HWException e) {
			// The ended session's next call fails with HWException number 1201.
			assertEquals(1201, e.getNumber());
		}
	}
}
