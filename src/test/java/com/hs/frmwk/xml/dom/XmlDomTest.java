/*
 * Tests the framework's own DOM. It covers XPathUtil paths with quoted and bare attribute values
 * and with namespaces, numeric sorting of elements, one element added to two parents, a
 * parse-and-serialize round trip with entities and indenting, and a parser that leaves out an
 * external entity's text. parse turns a string into its root Element for each case.
 */
package com.hs.frmwk.xml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Test;

import com.hs.frmwk.algorithm.QSortAlgorithm;
import com.hs.frmwk.xml.dom.util.ElementComparator;
import com.hs.frmwk.xml.dom.util.XPathUtil;

public class XmlDomTest {

	private static Element parse(String xml) throws IOException {
		Parser parser = new ParserImpl();
		parser.parse(new StringReader(xml));
		return parser.getDocumentElement();
	}

	@Test
	public void pathsMatchQuotedAndBareValuesAndLocalNames() throws Exception {
		Element bizCove = parse("<bizcove><data><columns>"
				+ "<column colname=\"NAME\" order=\"10\" display=\"yes\"/>"
				+ "<column colname=\"STATE\" order=\"2\" display=\"yes\"/>"
				+ "<column colname=\"ID\" order=\"1\" display=\"no\"/>"
				+ "</columns></data></bizcove>");
		assertEquals("2", XPathUtil.selectSingleElement(bizCove, "data/columns/column[@colname='STATE']").getAttribute("order"));
		// WorkListToCSVUtil writes the value without quotes
		assertEquals("10", XPathUtil.selectSingleElement(bizCove, "data/columns/column[@colname =NAME]").getAttribute("order"));
		// A path that matches nothing and a null root are both expected to give null, not an
		// exception.
		assertNull(XPathUtil.selectSingleElement(bizCove, "data/columns/column[@colname='NONE']"));
		assertNull(XPathUtil.selectSingleElement(null, "data"));

		Element[] shown = XPathUtil.selectElements(bizCove, "data/columns/column[@display='yes']");
		// Sorts from index 0 to the last index inclusive. Compared as strings, "10" would come
		// before "2" and put NAME first; the test expects STATE first, a numeric comparison.
		QSortAlgorithm.sort(shown, 0, shown.length - 1, new ElementComparator("order", true, false));
		assertEquals("numbers sort as numbers", "STATE", shown[0].getAttribute("colname"));
		assertEquals("NAME", shown[1].getAttribute("colname"));

		// the ERA pipemap has a default namespace, a Cocoon sitemap a prefix
		Element pipemap = parse("<pipemap xmlns=\"urn:mentis\"><service id=\"s1\"><observe/></service></pipemap>");
		assertEquals("s1", XPathUtil.selectSingleElement(pipemap, "service[@id='s1']").getAttribute("id"));
		Element sitemap = parse("<map:sitemap xmlns:map=\"urn:map\"><map:pipeline/></map:sitemap>");
		// The test expects getChild to match the local name, so "pipeline" finds the element whose
		// full name is "map:pipeline".
		assertEquals("map:pipeline", sitemap.getChild("pipeline").getName());
	}

	@Test
	public void elementSharedByTwoParentsStaysInBothAndWritesBack() throws Exception {
		Element a = new ElementImpl("a");
		Element b = new ElementImpl("b");
		Element shared = new ElementImpl("parameter");
		shared.setAttribute("name", "Encrypted");
		a.addChild(shared);
		// The same element goes into both parents, and the test expects each of them to still
		// return it, not only the last.
		b.addChild(shared);
		assertSame(shared, a.getChild("parameter"));
		assertSame(shared, b.getChild("parameter"));

		String xml = "<bizcove id=\"7\">\n  <general title=\"My &amp; &lt;work&gt;\">\n    <name>Work &quot;list&quot;</name>\n  </general>\n  <data/>\n</bizcove>\n";
		Element root = parse(xml);
		// The root's own text is expected to be empty, though the parsed input has indenting
		// whitespace between its children.
		assertEquals("", root.getText());
		assertEquals("Work \"list\"", root.getChild("general").getChildText("name"));
		Serializer serializer = new SerializerImpl();
		serializer.setIndenting(true);
		StringWriter out = new StringWriter();
		serializer.serialize(out, root);
		// The output must equal the input exactly: &amp;, &lt; and &gt; in the attribute, &quot;
		// in the text, two-space indenting and a final newline.
		assertEquals(xml, out.toString());
	}

	@Test
	public void externalEntitiesAreNotRead() throws Exception {
		// A real file with known content, so a parser that read the entity would give the text
		// "aSECRET" instead of "a".
		File secret = File.createTempFile("secret", ".txt");
		secret.deleteOnExit();
		Files.write(secret.toPath(), "SECRET".getBytes());
		Parser parser = new ParserImpl();
		parser.parse(new ByteArrayInputStream(("<!DOCTYPE x [<!ENTITY e SYSTEM \"" + secret.toURI() + "\">]><x>a&e;</x>").getBytes()));
		assertEquals("a", parser.getDocumentElement().getText());
	}
}
