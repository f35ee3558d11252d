/*
 * Checks what web-application start-up leaves in the servlet context and how the system IniFile
 * saves its entries. TestServer supplies the started context. The tests read the published INI,
 * theme manager, properties, master password and SSO flags, save the INI to temp files, restart
 * the server, and read stored configuration through BFConfiguration. Values meant to pass through
 * the database are derived from System.nanoTime, so a value left over from an earlier run is
 * unlikely to satisfy the assertions.
 */
package com.hs.frmwk.web.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.junit.Test;

import com.hs.bf.web.model.Configuration;
import com.hs.bf.web.theme.ThemeManager;
import com.hs.frmwk.common.ini.BFConfiguration;
import com.hs.frmwk.common.ini.IniFile;
import com.hs.frmwk.web.encoding.Cipher01;
import com.hs.test.TestServer;

public class StartUpTest {

	@Test
	public void startPublishesSettingsIniThemesAndMasterPassword() throws Exception {
		ServletContext context = TestServer.context();
		IniFile ini = (IniFile) context.getAttribute("hwiniSystem");
		assertEquals("default", ini.getValue("THEME", "DEFAULT_THEME"));
		assertEquals("default", ((ThemeManager) context.getAttribute("themeManager")).getDefaultThemeName());
		// assertSame requires the context to hold the very instance in Properties.instance, not an
		// equal copy.
		assertSame(com.hs.bf.web.props.Properties.instance, context.getAttribute("bizflowProps"));
		assertEquals("ON", com.hs.bf.web.props.Properties.instance.getProperty("com.hs.bf.web.parameterFilter"));
		String certificate = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/bizflow.cert").toPath()));
		// The context's MP attribute must equal what decrypt0 makes of the certificate file's raw
		// contents.
		assertEquals(Cipher01.decrypt0(certificate), context.getAttribute("MP"));
		// the shipped system INI has [AUTHENTICATION] SSO=NONE
		assertEquals("FALSE", context.getAttribute("SPNEGO_ENABLED"));
		assertEquals("FALSE", context.getAttribute("BIZFLOWSSO_ENABLED"));
		assertTrue(null != context.getAttribute("res"));
	}

	@Test
	public void databaseKeptEntriesSurviveARestart() throws Exception {
		IniFile ini = (IniFile) TestServer.context().getAttribute("hwiniSystem");
		String minLength = String.valueOf(System.nanoTime() % 100000);
		ini.setValue("PASSWORD", "MIN_LENGTH", minLength);
		ini.setValue("SYSTEM", "WHITELIST_URL", "http://127.0.0.1/" + minLength);
		File saved = File.createTempFile("system", ".ini");
		ini.save(saved.getAbsolutePath());
		String file = new String(Files.readAllBytes(saved.toPath()));
		// Because the saved file must not contain the value, these entries reach the restarted
		// server by some path other than that file.
		assertTrue("DB-kept entries are not written to the file: " + file, !file.contains(minLength));

		TestServer.restart();
		IniFile restarted = (IniFile) TestServer.context().getAttribute("hwiniSystem");
		assertNotEquals("the shipped value", "4", restarted.getValue("PASSWORD", "MIN_LENGTH"));
		assertEquals(minLength, restarted.getValue("PASSWORD", "MIN_LENGTH"));
		assertEquals("http://127.0.0.1/" + minLength, restarted.getValue("SYSTEM", "WHITELIST_URL"));
	}

	@Test
	public void aSaveThatTheDatabaseRefusesHoldsNoEntryBackFromTheNext() throws Exception {
		IniFile ini = (IniFile) TestServer.context().getAttribute("hwiniSystem");
		String minLength = String.valueOf(System.nanoTime() % 100000);
		ini.setValue("PASSWORD", "MIN_LENGTH", minLength);
		// The %5000s format left-pads the text to 5000 characters; the test name expects the
		// database to refuse the save that carries it.
		ini.setValue("PASSWORD", "NOTE", String.format("%5000s", "longer than the column"));
		File saved = File.createTempFile("system", ".ini");
		ini.save(saved.getAbsolutePath());
		// The second save, without the long entry, must still store MIN_LENGTH. Reading through
		// BFConfiguration checks what was stored rather than the INI held in memory.
		ini.removeSectionKeyName("PASSWORD", "NOTE");
		ini.save(saved.getAbsolutePath());

		String stored = null;
		for (Configuration conf : new BFConfiguration(com.hs.bf.web.props.Properties.instance).load()) {
			if ("PASSWORD".equals(conf.section) && "MIN_LENGTH".equals(conf.entry)) stored = conf.value;
		}
		assertEquals(minLength, stored);
	}

	@Test
	public void aStartWithoutItsSettingsFileSaysWhy() throws Exception {
		final ServletContext context = TestServer.context();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream stderr = System.err;
		System.setErr(new PrintStream(err, true, "UTF-8"));
		try {
			// IniFile is initialized with a config whose every init parameter names a file that
			// does not exist. stderr is captured so the test can check that the message names that
			// file.
			new IniFile().init(new ServletConfig() {
				public String getServletName() { return "IniFile"; }
				public ServletContext getServletContext() { return context; }
				public String getInitParameter(String name) { return "/WEB-INF/missing.properties"; }
				public Enumeration<String> getInitParameterNames() { return Collections.emptyEnumeration(); }
			});
		} finally {
			System.setErr(stderr);
		}
		assertTrue(err.toString("UTF-8"), err.toString("UTF-8").contains("missing.properties"));
	}
}
