/*
 * Runs the three custom Ant tasks of the deployment build against a fresh temp folder and the
 * shared test server, then checks the log and the files they write. It also runs a small build
 * through AntRunner. doIt may return before that build's output exists, so the second test polls
 * for the file.
 */
package com.hs.frmwk.web.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

import com.hs.test.TestServer;

/** The Ant tasks of the deployment builds, and AntRunner that starts such a build. */
public class AntTasksTest {

	/**
	 * ${port} and ${dir} are user properties set on the project, so one build text serves any port
	 * and folder. The tasks run in the order written. jar2xml writes entries.xml, and the
	 * xsltransform step then reads it, so the last step needs the one before it.
	 */
	static final String BUILD = "<project name=\"deploy\" default=\"all\">"
			+ "<taskdef name=\"httpreqs\" classname=\"com.hs.frmwk.web.job.HttpReqs\"/>"
			+ "<taskdef name=\"jar2xml\" classname=\"com.hs.frmwk.web.job.Jar2XML\"/>"
			+ "<taskdef name=\"xsltransform\" classname=\"com.hs.frmwk.web.job.XSLTransform\"/>"
			+ "<target name=\"all\">"
			+ "<httpreqs host=\"127.0.0.1\" port=\"${port}\" loglevel=\"PATH\">"
			+ "<httpreq path=\"/login.jsp\"/><httpreq path=\"/js/common.js\"/></httpreqs>"
			+ "<jar2xml jar=\"${dir}/app.jar\" target=\"${dir}/entries.xml\"/>"
			+ "<xsltransform source=\"${dir}/entries.xml\" xsl=\"${dir}/count.xsl\" target=\"${dir}/count.txt\">"
			+ "<xsltparam name=\"label\" value=\"files\"/></xsltransform>"
			+ "</target></project>";

	/**
	 * Outputs the count of entries whose type is f, a space, the label parameter, ": " and the
	 * name of the first such entry, since XSLT 1.0 value-of takes the first node. For the jar
	 * built below this gives "1 files: WEB-INF/web.xml".
	 */
	static final String COUNT_XSL = "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
			+ "<xsl:output method=\"text\"/><xsl:param name=\"label\"/>"
			+ "<xsl:template match=\"/\"><xsl:value-of select=\"count(entries/entry[@type='f'])\"/><xsl:text> </xsl:text><xsl:value-of select=\"$label\"/>"
			+ ": <xsl:value-of select=\"entries/entry[@type='f']/@name\"/></xsl:template></xsl:stylesheet>";

	@Test
	public void buildWarmsPagesListsAJarAndTransformsTheList() throws Exception {
		File dir = Files.createTempDirectory("build").toFile();
		// A directory entry and one file entry give the listing one d and one f row. The file's
		// size must come out as 10, the byte length of "<web-app/>".
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "app.jar")))) {
			jar.putNextEntry(new JarEntry("WEB-INF/"));
			jar.putNextEntry(new JarEntry("WEB-INF/web.xml"));
			jar.write("<web-app/>".getBytes("UTF-8"));
		}
		Files.write(new File(dir, "count.xsl").toPath(), COUNT_XSL.getBytes("UTF-8"));
		File buildFile = new File(dir, "build.xml");
		Files.write(buildFile.toPath(), BUILD.getBytes("UTF-8"));

		// the build file's part, as Ant runs it
		Project project = new Project();
		project.init();
		project.setUserProperty("port", TestServer.url("/").replaceAll(".*:(\\d+)/$", "$1"));
		project.setUserProperty("dir", dir.getPath());
		final List<String> log = new ArrayList<String>();
		// The override collects each message instead of printing it, so the assertions can search
		// the list.
		project.addBuildListener(new DefaultLogger() {
			public void messageLogged(BuildEvent event) {
				log.add(event.getMessage());
			}
		});
		ProjectHelper.configureProject(project, buildFile);
		project.executeTarget("all");

		// a page is logged once it has been requested and read
		assertTrue(log.toString(), log.contains("/login.jsp") && log.contains("/js/common.js"));
		String entries = new String(Files.readAllBytes(new File(dir, "entries.xml").toPath()), "UTF-8");
		assertTrue(entries, entries.contains("type=\"d\" name=\"WEB-INF/\"") && entries.contains("type=\"f\" name=\"WEB-INF/web.xml\" size=\"10\""));
		assertEquals("1 files: WEB-INF/web.xml", new String(Files.readAllBytes(new File(dir, "count.txt").toPath()), "UTF-8"));
	}

	@Test
	public void antRunnerRunsABuildInAnotherProcess() throws Exception {
		File dir = Files.createTempDirectory("build").toFile();
		File buildFile = new File(dir, "build.xml");
		File out = new File(dir, "done.txt");
		Files.write(buildFile.toPath(), ("<project name=\"p\" default=\"all\"><target name=\"all\">"
				+ "<echo file=\"${out}\" message=\"built by ${ant.version}\"/></target></project>").getBytes("UTF-8"));

		AntRunner runner = new AntRunner();
		runner.addParameter("-buildfile");
		runner.addParameter(buildFile.getPath());
		runner.addParameter("-Dout=" + out.getPath());
		runner.doIt();

		// Waits at most 300 × 100 ms, about 30 seconds. If the file never appears, readAllBytes
		// throws instead of an assertion failing.
		for (int i = 0; i < 300 && !out.exists(); i++) {
			Thread.sleep(100);
		}
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// The expected text pins the exact Ant version seen by the build that AntRunner starts, so
		// a different Ant makes this fail.
		assertTrue(text, text.startsWith("built by Apache Ant(TM) version 1.10.14"));
	}
}
