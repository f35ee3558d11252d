/*
 * Checks how XMLResultSetImpl and the row wrappers Comment and Variable buffer edits, flag rows
 * and fields as dirty, and use the filter to decide which rows the indexes and the output see.
 * Each test parses an HWRECORDSET document and binds a wrapper to one row index. It calls update
 * to push the buffered values into the set, then often re-parses the set's own XML to see what
 * would be sent. As asserted, row flags read N when unchanged, M when modified, A when added and D
 * when deleted, and field flags read T or F.
 */
package com.hs.bf.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;

public class XMLRecordTest {

	/**
	 * Three comments on one process. The first holds an escaped ampersand, and the third has a
	 * different creator, which the lookup test reads back.
	 */
	static final String COMMENTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<HWRECORDSET NAME=\"HWComments\" RECORD=\"HWCOMMENT\"><HWRECBODY>"
			+ "<HWCOMMENT><SERVERID>0000001001</SERVERID><PROCESSID>123</PROCESSID><ID>1</ID><CONTENTS>first &amp; one</CONTENTS><CREATORID>0000000100</CREATORID></HWCOMMENT>"
			+ "<HWCOMMENT><SERVERID>0000001001</SERVERID><PROCESSID>123</PROCESSID><ID>2</ID><CONTENTS>second</CONTENTS><CREATORID>0000000100</CREATORID></HWCOMMENT>"
			+ "<HWCOMMENT><SERVERID>0000001001</SERVERID><PROCESSID>123</PROCESSID><ID>3</ID><CONTENTS>third</CONTENTS><CREATORID>0000000101</CREATORID></HWCOMMENT>"
			+ "</HWRECBODY></HWRECORDSET>";

	static XMLResultSet parse(String xml) throws Exception {
		XMLResultSet xrs = new XMLResultSetImpl();
		xrs.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		return xrs;
	}

	@Test
	public void editsAreBufferedUntilUpdateAndOnlyChangedRowsAreSent() throws Exception {
		XMLResultSet xrs = parse(COMMENTS);
		xrs.setFilter(15); // as Work does, so that deleted rows keep their index
		assertEquals(3, xrs.getRowCount());

		Comment first = new Comment(xrs, 0, false);
		assertEquals("first & one", first.getContents());
		first.setFieldValue("CONTENTS", "changed <text>");
		assertEquals("changed <text>", first.getContents());
		assertEquals("not applied before update()", "first & one", xrs.getFieldValueAt(0, "CONTENTS"));
		// update copies the buffered value into the set and flags only the field that changed.
		first.update();
		assertEquals('M', first.getRowDirty());
		assertEquals('T', first.getFieldDirty("CONTENTS"));
		assertEquals('F', first.getFieldDirty("CREATORID"));

		new Comment(xrs, 1, false).delete();
		// add returns the index of the new row, which is then wrapped like any existing row.
		int added = xrs.add();
		Comment fourth = new Comment(xrs, added, false);
		fourth.setFieldValue("ID", 4);
		fourth.setFieldValue("CONTENTS", "fourth");
		fourth.update();

		// the same value again is no change
		Comment third = new Comment(xrs, 2, false);
		third.setFieldValue("CONTENTS", "third");
		third.update();
		// Writing back an equal value leaves the row at N, so it is not treated as modified.
		assertEquals('N', third.getRowDirty());

		// Under filter 14 the output leaves out the untouched third row, so the re-parsed set
		// holds the modified, deleted and added rows, in that order.
		xrs.setFilter(14);
		XMLResultSet sent = parse(new String(xrs.toByteArray(), "UTF-8"));
		sent.setFilter(15);
		assertEquals(3, sent.getRowCount());
		assertEquals('M', sent.getRowDirty(0));
		assertEquals("changed <text>", sent.getFieldValueAt(0, "CONTENTS"));
		assertEquals('T', sent.getFieldDirty(0, "CONTENTS"));
		assertEquals('D', sent.getRowDirty(1));
		// A deleted row is still written with its values, so its ID shows which record it was.
		assertEquals("2", sent.getFieldValueAt(1, "ID"));
		assertEquals('A', sent.getRowDirty(2));
		assertEquals("4", sent.getFieldValueAt(2, "ID"));
		// The set name and record tag survive the round trip as properties.
		assertEquals("HWComments", sent.getProperty("NAME"));
		assertEquals("HWCOMMENT", sent.getProperty("RECORD"));
	}

	@Test
	public void filterDecidesWhatIndexesAndOutputSee() throws Exception {
		XMLResultSet xrs = parse(COMMENTS);
		xrs.remove(0); // 'N' -> 'D': gone from the default view
		assertEquals(2, xrs.getRowCount());
		// Indexes shift with the view: while row 0 is hidden, index 0 is the row with ID 2.
		assertEquals("2", xrs.getFieldValueAt(0, "ID"));
		int added = xrs.add();
		xrs.setFieldValueAt(added, "ID", "9");
		xrs.remove(added); // an added row leaves at once
		xrs.setFilter(8);
		// Filter 8 shows only the deleted original row, and filter 15 still counts three rows, so
		// the row that was added and then removed appears under neither filter.
		assertEquals(1, xrs.getRowCount());
		assertEquals("1", xrs.getFieldValueAt(0, "ID"));
		xrs.setFilter(15);
		assertEquals(3, xrs.getRowCount());

		// lookupField returns an index under the current filter; an unknown value and an unknown
		// field both give -1.
		assertEquals(2, xrs.lookupField("ID", "3"));
		assertEquals(-1, xrs.lookupField("ID", "7"));
		assertEquals(-1, xrs.lookupField("NOFIELD", "3"));
		assertEquals("0000000101", xrs.getLookupFieldValueAt("ID", "3", "CREATORID"));
		// A field that does not exist reads as null.
		assertNull(xrs.getFieldValueAt(0, "NOFIELD"));

		// an empty set keeps its fields
		XMLResultSet empty = new XMLResultSetImpl();
		empty.createResultSet("HWComments", "HWCOMMENT");
		empty.addFields(new String[] { "ID", "CONTENTS" });
		XMLResultSet back = parse(new String(empty.toByteArray(), "UTF-8"));
		assertEquals(0, back.getRowCount());
		// Both field names come back even though the set has no rows.
		assertEquals(2, back.getFieldCount());
	}

	@Test
	public void singleRecordXmlCarriesTheRowAndItsFlags() throws Exception {
		XMLResultSet xrs = parse(COMMENTS);
		Comment second = new Comment(xrs, 1, false);
		second.setFieldValue("CONTENTS", "edited");
		second.update();
		// The single-record XML is a full record set of one row, and it keeps the row's M flag.
		XMLResultSet single = parse(second.getSingleRecordXML());
		single.setFilter(15);
		assertEquals(1, single.getRowCount());
		assertEquals('M', single.getRowDirty(0));
		assertEquals("edited", single.getFieldValueAt(0, "CONTENTS"));
		// The field's dirty flag is written inline as a DIRTY attribute on its element.
		assertTrue(second.getSingleRecordXML().contains("<CONTENTS DIRTY=\"T\">edited</CONTENTS>"));
	}

	@Test
	public void anArrayItemThatWasWrittenIsReadAgainAsOneNumber() throws Exception {
		XMLResultSet xrs = parse("<HWRECORDSET NAME=\"HWProcessVariables\" RECORD=\"HWPROCESSVARIABLE\"><HWRECBODY><HWPROCESSVARIABLE>"
				+ "<SERVERID>0000001001</SERVERID><PROCESSID>123</PROCESSID><NAME>Scores</NAME><SEQUENCE>1</SEQUENCE>"
				+ "<VALUETYPE>O</VALUETYPE><SCOPE>I</SCOPE><VALUE>(2)=[5]</VALUE><DISPLAYVALUE></DISPLAYVALUE>"
				+ "</HWPROCESSVARIABLE></HWRECBODY></HWRECORDSET>");
		Variable item = new Variable(xrs, 0, false).getArrayItem(new int[] { 2 });
		item.setValue(7);
		item.update();

		Variable again = new Variable(xrs, 0, false).getArrayItem(new int[] { 2 });
		// After an int is written, the item reads back with value type N and the int value 7.
		assertEquals('N', again.getValueType());
		assertEquals(7, again.getIntValue());
	}
}
