/*
 * Renders test/tags.jsp once as admin before any test and keeps the HTML in page. Each test cuts
 * out one div by id and checks the markup the tags produced: theme button and tabs, merged script,
 * context menu, errors, style sheet, alert and confirm. It then requests the resources that markup
 * points to and expects 200.
 */
package com.hs.bf.web.taglibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.hs.test.TestServer;

/** The tags as Jasper runs them from src/test/webapp/test/tags.jsp. */
public class TagsTest {

	/**
	 * Shared by all tests and set only in render, which must run first.
	 */
	private static String page;

	@BeforeClass
	public static void render() throws Exception {
		Map cookies = TestServer.login("admin", "admin");
		HttpURLConnection conn = TestServer.open("/test/tags.jsp", cookies);
		assertEquals(200, conn.getResponseCode());
		page = new String(TestServer.read(conn), "UTF-8");
	}

	/**
	 * Returns from '<div id="id">' up to the next "\n<div id=" or the end of the page; for "<div
	 * id=\"a\">x</div>\n<div id=\"b\">" part("a") gives '<div id="a">x</div>'.
	 */
	private static String part(String id) {
		int start = page.indexOf("<div id=\"" + id + "\">");
		return page.substring(start, page.indexOf("</div>\n<div id=", start + 1) > 0 ? page.indexOf("\n<div id=", start + 1) : page.length());
	}

	/**
	 * Opens without cookies, so these resources must answer without a login.
	 */
	private static void assertAnswers(String path) throws Exception {
		HttpURLConnection conn = TestServer.open(path);
		assertEquals(path, 200, conn.getResponseCode());
	}

	@Test
	public void themeButtonAndTabsUseTheTheme() throws Exception {
		String button = part("button");
		assertTrue(button, button.contains("<img src=\"/themes/default/blank.gif\""));
		assertTrue(button, button.contains("save()"));
		assertAnswers("/themes/default/blank.gif");
		String tab = part("tab");
		assertTrue(tab, tab.contains("<li class=\"tabOn\"><a href=\"sent.jsp\"><span>Sent</span></a></li>"));
		// The Inbox tab comes before Sent, and Sent is the one marked tabOn.
		assertTrue(tab, tab.indexOf("Inbox") < tab.indexOf("Sent"));
	}

	@Test
	public void mergedScriptPointsAtAnAnsweringThemeResource() throws Exception {
		// The merged script URL is taken from the script tag's src and then fetched to check that
		// both files' functions are in it.
		Matcher src = Pattern.compile("<script type=\"text/javascript\" src=\"([^\"]+)\"></script>").matcher(part("script"));
		assertTrue(part("script"), src.find());
		HttpURLConnection conn = TestServer.open(src.group(1));
		assertEquals(200, conn.getResponseCode());
		String body = new String(TestServer.read(conn), "UTF-8");
		assertTrue(body, body.contains("function bf_isEmpty") && body.contains("function bf_left"));
	}

	@Test
	public void contextMenuShowsThemeIcons() throws Exception {
		String menu = part("menu");
		assertTrue(menu, menu.contains("id=\"open_item\""));
		assertTrue(menu, menu.contains("<img src=\"/themes/default/icons/icon_open.gif\""));
		// A menu item given no icon gets icon_default.gif, and its label is HTML-escaped.
		assertTrue("no icon: the default one", menu.contains("<img src=\"/themes/default/icons/icon_default.gif\""));
		assertTrue(menu, menu.contains("Open &lt;item&gt;"));
		assertAnswers("/themes/default/icons/icon_default.gif");
		assertAnswers("/includes/contextmenu.js");
	}

	@Test
	public void pageErrorsStylesheetAndScriptExpressions() throws Exception {
		assertTrue(part("errors"), part("errors").contains("alert(\"[4341] The Task does not exist.\");"));
		// the session language is ko-KR
		assertTrue(part("style"), part("style").contains("href=\"/themes/default/css/common_ko.css\""));
		assertTrue(part("alert"), part("alert").contains("alert(\"Saved\");"));
		String confirm = part("confirm").trim();
		assertTrue(confirm, confirm.contains("confirm(\"Delete report?\");"));
		// Without a return variable the confirm output must not contain "var ".
		assertTrue("a confirm without a return variable declares none: " + confirm, !confirm.contains("var "));
	}
}
