/*
 * The first test stores two report files for jsmith through /test/storage.jsp in a temporary
 * directory. It checks that a per-user record names both files and that logout deletes both files
 * and the record. The second test runs SystemTemporaryCleaner on a directory and checks which file
 * names it removes.
 */
package com.hs.bf.web.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;

import com.hs.test.TestServer;

/** Temporary files: a user's are deleted when the session ends, the old report files by the cleaner. */
public class TemporaryFilesTest {

	@Test
	public void theUsersFilesGoWhenTheSessionEnds() throws Exception {
		File dir = Files.createTempDirectory("storage").toFile();
		Map cookies = TestServer.login("jsmith", "smith");
		for (String file : new String[] { "_hwr1.xml", "_hwr2.xml" }) {
			// The page gets the user id, the file name and the URL-encoded target directory.
			String query = "?user=0000000101&file=" + file + "&dir=" + URLEncoder.encode(dir.getPath(), "UTF-8");
			assertEquals("stored", new String(TestServer.read(TestServer.open("/test/storage.jsp" + query, cookies)), "UTF-8").trim());
		}
		// The record is named after the user id with ".XML" and lists each stored file.
		File record = new File(dir, "0000000101.XML");
		String recorded = new String(Files.readAllBytes(record.toPath()), "UTF-8");
		assertTrue(recorded, recorded.contains("_hwr1.xml") && recorded.contains("_hwr2.xml"));
		assertTrue(new File(dir, "_hwr2.xml").exists());

		// Logging out ends the web session, which is what deletes the files and the record.
		TestServer.read(TestServer.open("/logout.jsp", cookies));
		assertFalse(new File(dir, "_hwr1.xml").exists());
		assertFalse(new File(dir, "_hwr2.xml").exists());
		assertFalse(record.exists());
	}

	@Test
	public void theCleanerDeletesTheReportFilesOnly() throws Exception {
		File dir = Files.createTempDirectory("tmp").toFile();
		// Two names start with "_hwr" and one with "_hwjwf"; only the "_hwr" pair must be deleted.
		for (String name : new String[] { "_hwr123.xml", "_hwr123.flt", "_hwjwf1.tmp" }) {
			Files.write(new File(dir, name).toPath(), new byte[] { 1 });
		}
		SystemTemporaryCleaner cleaner = new SystemTemporaryCleaner();
		cleaner.setTempDir(dir.getPath());
		cleaner.clearTemporaryFiles();
		// isExcuted is set once a cleaning run has happened.
		assertTrue(cleaner.isExcuted);
		assertFalse(new File(dir, "_hwr123.xml").exists());
		assertFalse(new File(dir, "_hwr123.flt").exists());
		assertTrue(new File(dir, "_hwjwf1.tmp").exists());
	}
}
