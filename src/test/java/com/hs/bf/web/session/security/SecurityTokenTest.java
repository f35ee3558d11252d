/*
 * Generates a token, reads its string back into a SecurityToken and checks that every field
 * survives. A token whose user field is replaced does not read back as admin, and one cut to two
 * fields has no user.
 */
package com.hs.bf.web.session.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SecurityTokenTest {

	@Test
	public void tokenReadsBackAndATamperedOneDoesNot() {
		SecurityToken token = SecurityTokenGenerator.getInstance().getSecurityToken("admin", "127.0.0.1", "/admin/user_edit.jsp");
		String string = token.toTokenString();

		SecurityToken back = new SecurityToken(string);
		assertEquals(token.getUuidString(), back.getUuidString());
		assertEquals(token.getTime(), back.getTime());
		assertEquals("admin", back.getUserId());
		assertEquals("127.0.0.1", back.getUserClientIp());
		assertEquals("/admin/user_edit.jsp", back.getIssuedUri());

		// Fields are separated by "^"; the third field holds the encrypted user id and is swapped
		// for another encrypted value.
		String[] parts = string.split("\\^");
		parts[2] = SecurityTokenUtil.encryptString("someone");
		SecurityToken forged = new SecurityToken(String.join("^", parts));
		assertNotEquals("admin", forged.getUserId());

		// With only the first two fields there is no user field, and getUserId gives null.
		assertNull(new SecurityToken(parts[0] + "^" + parts[1]).getUserId());
	}
}
