/*
 * Sets the JVM default locale to Korea, checks what CheckLocale's getters report, and restores the
 * previous default in finally so later tests see it.
 */
package com.hs.frmwk.web.locale;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/** The page that shows the server's locale. */
public class CheckLocaleTest {

	@Test
	public void gettersAnswerForTheServersLocale() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try {
			CheckLocale checkLocale = new CheckLocale();
			assertEquals("ko_KR", checkLocale.getDefaultLocale());
			assertEquals("KR", checkLocale.getCountry());
			assertEquals("ko", checkLocale.getLanguage());
			assertEquals(Locale.KOREA.getDisplayCountry(), checkLocale.getDisplayCountry());
		} finally {
			Locale.setDefault(saved);
		}
	}
}
