package com.hs.frmwk.util.mime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MIMEStringConvertTest {

	/**
	 * Each encoded word names its own charset, so UTF-8 and ISO-8859-1 words are decoded
	 * separately.
	 */
	@Test
	public void decodesBase64AndQuotedPrintableWords() throws Exception {
		// "Résumé 보고서" in UTF-8, Base64
		assertEquals("Subject: Résumé 보고서 done",
				MIMEStringConvert.getDecodedString("Subject: =?UTF-8?B?UsOpc3Vtw6kg67O06rOg7ISc?= done"));
		// the blank between two encoded words is dropped; the encoded one stays
		assertEquals("café crème",
				MIMEStringConvert.getDecodedString("=?ISO-8859-1?Q?caf=E9?= =?ISO-8859-1?Q?=20cr=E8me?="));
		// in a Q word "_" is a space (RFC 2047 4.2)
		assertEquals("Café crème", MIMEStringConvert.getDecodedString("=?ISO-8859-1?Q?Caf=E9_cr=E8me?="));
	}
}
