/*
 * Loads policy files into SecurityTokenPolicyManager and asks it for the policy of request paths.
 * The first test uses the shipped securitypolicy.xconf: an edit page issues tokens, a save page
 * verifies them, a delete page uses a regex, and a path with no policy gets null. The second
 * writes a temporary file of regex policies and checks that a regex must match the whole servlet
 * path.
 */
package com.hs.bf.web.session.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class SecurityTokenPolicyManagerTest {

	/** A request as the container hands it to a page: only the servlet path and attributes. */
	static HttpServletRequest request(final String servletPath) {
		// Each request has its own attribute map, so a value set on it can be read back;
		// getServletPath, getAttribute and setAttribute are the only methods that answer, and
		// every other returns null.
		final Map attributes = new HashMap();
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getServletPath": return servletPath;
					case "getAttribute": return attributes.get(args[0]);
					case "setAttribute": attributes.put(args[0], args[1]); return null;
					default: return null;
					}
				});
	}

	@Test
	public void answersThePolicyOfAUriFromTheShippedFile() throws Exception {
		SecurityTokenPolicyManager manager = new SecurityTokenPolicyManager("src/main/webapp/WEB-INF/securitypolicy.xconf", false);
		assertTrue("enable=\"true\" in the file turns tokens on", manager.isUseSecurityToken());

		// The edit page issues tokens but does not verify them.
		SecurityTokenPolicy edit = manager.getSecurityTokenPolicy(request("/admin/user_edit.jsp"));
		assertTrue(edit.isIssuable());
		assertFalse(edit.isVerifying());

		SecurityTokenPolicy save = manager.getSecurityTokenPolicy(request("/admin/user_save.jsp"));
		assertTrue(save.isVerifying());
		// The save page's policy lists the edit page as the URI whose tokens it accepts.
		assertEquals("/admin/user_edit.jsp", save.getValidUriList().get(0));

		SecurityTokenPolicy delete = manager.getSecurityTokenPolicy(request("/admin/group_delete.jsp"));
		assertEquals("regex", delete.getUriPattern());
		assertTrue(delete.isVerifying());

		// A path matched by no policy gives null rather than a default policy.
		assertNull(manager.getSecurityTokenPolicy(request("/admin/other.jsp")));
	}

	@Test
	public void aRegexPolicyMatchesTheWholePathWhateverTheGroupsOrPrefixesOfTheOthers() throws Exception {
		File xconf = File.createTempFile("securitypolicy", ".xconf");
		xconf.deleteOnExit();
		// The first uri is only a prefix of /admin/group_delete.jsp, the second has a capturing
		// group of its own, and the third matches every _delete page and verifies.
		Files.write(xconf.toPath(), ("<xconf><SecurityTokens enable=\"true\">"
				+ "<SecurityToken uri=\"/admin/group\" uriPattern=\"regex\" issuable=\"true\"/>"
				+ "<SecurityToken uri=\"/admin/(group|user)_list\\.jsp\" uriPattern=\"regex\" issuable=\"true\"/>"
				+ "<SecurityToken uri=\"/admin/.*_delete\\.jsp\" uriPattern=\"regex\" verifying=\"true\"/>"
				+ "</SecurityTokens></xconf>").getBytes("UTF-8"));
		SecurityTokenPolicyManager manager = new SecurityTokenPolicyManager(xconf.getPath(), false);
		// Since a regex must match the whole path, group_delete.jsp gets the verifying third
		// policy, not the issuing first one.
		assertTrue("the first policy matches only a prefix", manager.getSecurityTokenPolicy(request("/admin/group_delete.jsp")).isVerifying());
		// The second policy's group does not stop the third from matching user_delete.jsp.
		assertTrue("the second policy has a group of its own", manager.getSecurityTokenPolicy(request("/admin/user_delete.jsp")).isVerifying());
		assertTrue(manager.getSecurityTokenPolicy(request("/admin/user_list.jsp")).isIssuable());
	}
}
