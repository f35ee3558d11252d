/*
 * Follows CSRF tokens between the admin edit and save pages on the test server, counting refusal
 * audits in ADMINAUDIT. The steps depend on their order: user_edit issues a token and the save
 * page accepts it; a request without a token is refused and audited; the used token is accepted
 * again within the valid age, then refused once the valid age is zero.
 */
package com.hs.bf.web.session.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.Test;

import com.hs.test.TestServer;
import com.hs.webadk.util.DataSourceUtil;

/** CSRF tokens between an edit page and its save page (src/test/webapp/admin). */
public class SecuritySessionManagerTest {

	/**
	 * Expects 200 even for a refusal, because the refusal is an ordinary page carrying the warning
	 * script.
	 */
	private static String get(String path, Map cookies) throws Exception {
		HttpURLConnection conn = TestServer.open(path, cookies);
		assertEquals(path, 200, conn.getResponseCode());
		return new String(TestServer.read(conn), "UTF-8").trim();
	}

	/**
	 * Counts rows with event 'Security' whose detail starts with 'CSRF WARNING'; the connection is
	 * closed in finally.
	 */
	private static int csrfAudits() throws Exception {
		Connection connection = DataSourceUtil.getConnection();
		try {
			ResultSet count = connection.createStatement().executeQuery(
					"SELECT COUNT(*) FROM ADMINAUDIT WHERE EVENT = 'Security' AND DETAIL LIKE 'CSRF WARNING%'");
			count.next();
			return count.getInt(1);
		} finally {
			connection.close();
		}
	}

	@Test
	public void aSavePageTakesOnlyTheTokenItsEditPageIssued() throws Exception {
		Map cookies = TestServer.login("admin", "admin");
		String saveUrl = get("/admin/user_edit.jsp", cookies);
		assertTrue(saveUrl, saveUrl.matches("user_save\\.jsp\\?__PK_.+=.+"));
		assertEquals("saved", get("/admin/" + saveUrl, cookies));

		int audits = csrfAudits();
		String refused = get("/admin/user_save.jsp", cookies);
		assertTrue(refused, refused.contains("var __csrf_warning_url=\"/csrfattackwarning.jsp\";"));
		assertTrue(refused, refused.contains("/includes/csrf."));
		assertEquals("the refusal is audited", audits + 1, csrfAudits());
		// a used token stays good for the valid age (a second submit), then it is stale
		assertEquals("saved", get("/admin/" + saveUrl, cookies));
		long validAge = SecurityTokenPolicyManager.getValidAge();
		// The valid age is static, so setting it to 0 and sleeping 5 ms makes the used token
		// stale, and restoring it in finally keeps other tests on the configured value.
		SecurityTokenPolicyManager.setValidAge(0);
		try {
			Thread.sleep(5);
			assertTrue("a used token is stale", get("/admin/" + saveUrl, cookies).contains("__csrf_warning_url"));
		} finally {
			SecurityTokenPolicyManager.setValidAge(validAge);
		}
		// Two refusals in all: the one without a token and the stale one.
		assertEquals(audits + 2, csrfAudits());
		assertEquals(200, TestServer.open("/csrfattackwarning.jsp", cookies).getResponseCode());
	}
}
