/*
 * Calls test/params.jsp as kpark and checks the status and echo for each parameter: a number
 * passes, a bad number or list or an injected quote gives 406. cryptoJsEncrypt builds an __ep__
 * value the way CryptoJS does, with the session id the page echoes as passphrase. The test then
 * checks that "name" is taken only from that encrypted value.
 */
package com.hs.bf.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.hs.test.TestServer;

public class ParamUtilTest {

	/**
	 * The query is used as the assertion message, so a failing call names its parameters.
	 */
	private static String get(String query, Map cookies, int status) throws Exception {
		HttpURLConnection conn = TestServer.open("/test/params.jsp?" + query, cookies);
		assertEquals(query, status, conn.getResponseCode());
		return new String(TestServer.read(conn), "UTF-8").trim();
	}

	/** what CryptoJS.AES.encrypt(text, passphrase).toString() gives: OpenSSL "Salted__" form, Base64 */
	static String cryptoJsEncrypt(String text, String passphrase) throws Exception {
		// An 8-byte random salt, as the OpenSSL form stores it after "Salted__".
		byte[] salt = new byte[8];
		new SecureRandom().nextBytes(salt);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] keyAndIv = new byte[48];
		byte[] block = new byte[0];
		// Each MD5 block hashes the previous block, the passphrase and the salt; three rounds
		// (filled 0, 16, 32) give 48 bytes, a 32-byte AES-256 key followed by a 16-byte IV.
		for (int filled = 0; filled < 48; filled += block.length) {
			md5.update(block);
			md5.update(passphrase.getBytes(StandardCharsets.UTF_8));
			md5.update(salt);
			block = md5.digest();
			// 48 is a multiple of 16, so the minimum is 16 in every round.
			System.arraycopy(block, 0, keyAndIv, filled, Math.min(16, 48 - filled));
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		// Output is "Salted__" (8 bytes), then the salt (8), then the ciphertext from offset 16,
		// all in Base64.
		byte[] out = Arrays.copyOf("Salted__".getBytes(StandardCharsets.US_ASCII), 16 + encrypted.length);
		System.arraycopy(salt, 0, out, 8, 8);
		System.arraycopy(encrypted, 0, out, 16, encrypted.length);
		return Base64.getEncoder().encodeToString(out);
	}

	@Test
	public void parametersArePassedRefusedOrDecrypted() throws Exception {
		Map cookies = TestServer.login("kpark", "park");
		String page = get("procid=1000", cookies, 200);
		assertTrue(page, page.contains("procid=1000;"));
		// not a number: ParamUtil refuses it (useException=ON)
		get("procid=1000x", cookies, 406);
		// the page's pre-check refuses a bad list parameter
		get("ap=abc", cookies, 406);
		get("errMsg=" + URLEncoder.encode("x' OR 1=1", "UTF-8"), cookies, 406);

		// "name" is read only from the encrypted __ep__, whose passphrase is the session id
		String sessionId = page.substring(4, page.indexOf(';'));
		// The plain text is a query string with its leading "?", holding both procid and name.
		String encrypted = cryptoJsEncrypt("?procid=7&name=Bob_1", sessionId);
		page = get("__ep__=" + URLEncoder.encode(encrypted, "UTF-8"), cookies, 200);
		assertTrue(page, page.endsWith("name=Bob_1"));
		// A plain name parameter is ignored, and the page echoes an empty name.
		page = get("name=Bob_1", cookies, 200);
		assertTrue("a plain value is not taken where an encrypted one is expected: " + page, page.endsWith("name="));
	}
}
