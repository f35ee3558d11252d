/*
 * Puts the catalog's td elements in a Vector, has SiteMapManager create and add a start-page match
 * for id 42 in a small sitemap, then removes it, checking the serialized sitemap after each step.
 * serialize collects the manager's output in a string so the checks can search it by index.
 */
package com.hs.frmwk.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Vector;

import org.junit.Test;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.Parser;
import com.hs.frmwk.xml.dom.ParserImpl;

public class SiteMapManagerTest {

	private static final String SITEMAP = "<?xml version=\"1.0\"?>\n"
			+ "<map:sitemap xmlns:map=\"http://apache.org/cocoon/sitemap/1.0\">\n"
			+ "  <map:pipelines>\n"
			+ "    <map:pipeline>\n"
			+ "      <map:match pattern=\"portal/home\"><map:generate src=\"home.xml\"/></map:match>\n"
			+ "    </map:pipeline>\n"
			+ "  </map:pipelines>\n"
			+ "</map:sitemap>\n";

	private static final String CATALOG = "<catalog>"
			+ "<td src=\"cocoon:/worklist\" element=\"worklist\" ns=\"http://www.vendor.example/worklist\"/>"
			+ "<td src=\"cocoon:/news\" element=\"news\" ns=\"http://www.vendor.example/news\"/>"
			+ "</catalog>";

	private static String serialize(SiteMapManager manager) {
		StringWriter out = new StringWriter();
		manager.serialize(out);
		return out.toString();
	}

	@Test
	public void addsAndRemovesAStartPageMatch() throws Exception {
		Parser parser = new ParserImpl();
		parser.parse(new StringReader(CATALOG));
		Element catalog = parser.getDocumentElement();
		// Every child of catalog, in document order, goes into the raw Vector that createMatch
		// takes.
		Vector tds = new Vector();
		for (int i = 0; i < catalog.getChildCount(); i++) {
			tds.add(catalog.childAt(i));
		}

		SiteMapManager manager = new SiteMapManager();
		manager.parse(new StringReader(SITEMAP));
		manager.addMatch(manager.createMatch("42", tds));
		String added = serialize(manager);
		assertTrue(added, added.indexOf("pattern=\"portal/startpage_42\"") > 0);
		// Only the second td's src is checked, which shows the added match carries more than the
		// first entry.
		assertTrue(added, added.indexOf("src=\"cocoon:/news\"") > 0);
		assertTrue(added, added.indexOf("stylesheets/portal/startpage_42.xsl") > 0);
		assertTrue("the new match goes before the existing one",
				added.indexOf("startpage_42") < added.indexOf("portal/home"));

		manager.removeMatch("42");
		String removed = serialize(manager);
		assertFalse(removed, removed.indexOf("startpage_42") > 0);
		// Splitting on "<map:match " gives one more piece than there are matches, so 1 means only
		// the portal/home match is left.
		assertEquals(1, removed.split("<map:match ").length - 1);
	}
}
