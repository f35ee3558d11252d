/*
 * Checks Cipher01 through its command-line entry and its two pairs of encrypt and decrypt methods.
 * main prints the encrypted form of a --pass value, and decrypt0 must turn that form back even
 * when a newline and NUL padding follow it. encrypt and decrypt must round-trip, including when
 * eight threads call them at the same time.
 */
package com.hs.frmwk.web.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Cipher01Test {

	@Test
	public void commandLineOutputDecryptsWithDecrypt0() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// System.out is replaced by a buffer to capture what main prints, and the finally block
		// restores it.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			Cipher01.main(new String[] { "Cipher01", "--pass", "s3cret pass" });
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		// 20 is the length of the "Encrypted password: " label, so the substring starts just after
		// it.
		String encrypted = printed.substring(printed.indexOf("Encrypted password: ") + 20).trim();
		assertNotEquals("s3cret pass", encrypted);
		assertEquals("s3cret pass", Cipher01.decrypt0(encrypted));
		// the master-password file is read into a NUL-padded buffer
		assertEquals("s3cret pass", Cipher01.decrypt0(encrypted + "\n\0\0\0\0"));
	}

	@Test
	public void twoLayerFormReadsBackWithinItsTime() throws Exception {
		assertEquals("abc", Cipher01.decrypt(Cipher01.encrypt("abc")));
	}

	@Test
	public void requestsAtTheSameTimeEachReadTheirOwnValue() throws Exception {
		// A one-element array lets the anonymous threads share a failure count; each increment is
		// made under that array's lock.
		final int[] wrong = new int[1];
		Thread[] requests = new Thread[8];
		for (int t = 0; t < requests.length; t++) {
			final String value = "value " + t;
			requests[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 500; i++) {
						try {
							// A mismatch throws, so the catch counts it together with any runtime
							// error from the cipher.
							if (!value.equals(Cipher01.decrypt(Cipher01.encrypt(value)))) throw new IllegalStateException();
						} catch (RuntimeException e) {
							synchronized (wrong) { wrong[0]++; }
						}
					}
				}
			};
			requests[t].start();
		}
		// join waits for every thread, so all failures are counted before the assert.
		for (int t = 0; t < requests.length; t++) requests[t].join();
		assertEquals(0, wrong[0]);
	}
}
