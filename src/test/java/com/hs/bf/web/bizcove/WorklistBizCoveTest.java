/*
 * Checks a work list BizCove definition. It must read from XML and write back unchanged, and it
 * builds its SELECT and count SQL from its filter, columns and sort columns. With no authority
 * set, the server decides who may view it. Its Excel export goes through WorkListToCSVUtil. All
 * three tests share BIZCOVE; the export test adds an action column to it.
 */
package com.hs.bf.web.bizcove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.bizcove.util.WorkListToCSVUtil;
import com.hs.bf.web.pagination.PaginationList;
import com.hs.bf.web.sql.SQL;
import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.frmwk.web.util.DateFormatUtil;
import com.hs.frmwk.xml.dom.ParserImpl;
import com.hs.test.PageSession;

/** A BizCove work list definition, its SQL, and its Excel export. */
public class WorklistBizCoveTest {

	/**
	 * The columns are listed out of their order attributes (participantname is 10), one is a
	 * process variable (#Amount, type pv) and one is hidden (procid). The tests can therefore tell
	 * document order from display order. The text must round-trip exactly, newlines and
	 * indentation included.
	 */
	static final String BIZCOVE = "<bizcove id=\"7\" name=\"Approvals\" type=\"worklist\">\n"
			+ "  <general title=\"Approvals\" pagesize=\"10\"/>\n"
			+ "  <filter>\n"
			+ "    <items worklist=\"normal\"/>\n"
			+ "    <definitions>\n"
			+ "      <definition id=\"200\"/>\n"
			+ "    </definitions>\n"
			+ "    <conditions>\n"
			+ "      <condition colname=\"state\" op=\"&lt;&gt;\" value=\"C\"/>\n"
			+ "    </conditions>\n"
			+ "  </filter>\n"
			+ "  <actions>\n"
			+ "    <action name=\"open\"/>\n"
			+ "  </actions>\n"
			+ "  <data>\n"
			+ "    <columns>\n"
			+ "      <column colname=\"participantname\" displayname=\"Participant\" order=\"10\" display=\"yes\"/>\n"
			+ "      <column colname=\"state\" displayname=\"State\" order=\"1\" display=\"yes\"/>\n"
			+ "      <column colname=\"activityname\" displayname=\"Activity\" order=\"2\" display=\"yes\"/>\n"
			+ "      <column colname=\"#Amount\" displayname=\"Amount\" order=\"3\" display=\"yes\" type=\"pv\"/>\n"
			+ "      <column colname=\"procid\" displayname=\"ID\" order=\"4\" display=\"no\"/>\n"
			+ "    </columns>\n"
			+ "    <sortcolumns>\n"
			+ "      <sortcolumn name=\"creationdate\" direction=\"D\" order=\"1\"/>\n"
			+ "      <sortcolumn name=\"state\" direction=\"A\" order=\"2\"/>\n"
			+ "    </sortcolumns>\n"
			+ "  </data>\n"
			+ "</bizcove>\n";

	@Test
	public void definitionReadsBackAndBuildsItsSQL() throws Exception {
		PageSession jsmith = new PageSession("jsmith", "smith");
		// unmarshal takes the user's session info and session. marshal must reproduce BIZCOVE
		// character for character, so its layout is part of the test.
		WorklistBizCove bizCove = WorklistBizCove.unmarshal(jsmith.info, jsmith.hwSession, new StringReader(BIZCOVE));
		StringWriter written = new StringWriter();
		bizCove.marshal(written);
		assertEquals(BIZCOVE, written.toString());

		SQL select = bizCove.getSelectSQL();
		String sql = select.getStatement();
		// The SELECT keeps document order and includes the hidden procid; #Amount becomes the
		// alias _amount.
		assertTrue(sql, sql.startsWith("select participantname,state,activityname,_amount,procid from"));
		// Sort columns follow their order attribute, with D written as DESC and A as ASC.
		assertTrue(sql, sql.contains("row_number() over (order by creationdate DESC,state ASC)"));
		// A process variable is read by a subquery on rlvntdata that matches the variable's name.
		assertTrue(sql, sql.contains(", (select r.value from rlvntdata r where r.svrid = v.svrid and r.procid = v.procid and r.name = 'Amount') as _amount"));
		// The paged statement leaves the member ID as a %s placeholder, while the count statement
		// below uses a bind ?. The definitions become an in list, and the condition's escaped
		// &lt;&gt; comes out as <>.
		assertTrue(sql, sql.contains("v.memberid = '%s'  and v.procdefid in ('200') and v.state <> 'C' )"));
		assertEquals("participantname;state;activityname;_amount;procid", select.getColumnInfo());
		assertEquals("select count(*) from vworklist v where v.memberid =  ?  and v.procdefid in ('200') and v.state <> 'C'",
				bizCove.getTotalCountSQL().getStatement());
	}

	@Test
	public void withoutMenuGroupsTheServerSaysWhoMayViewBizCoves() throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		WorklistBizCove bizCove = WorklistBizCove.unmarshal(admin.info, admin.hwSession, new StringReader(BIZCOVE));
		// With authority cleared, isAuthorizedUser answers from the server: yes for admin, no for
		// jsmith.
		bizCove.setAuthority(null);
		assertTrue(bizCove.isAuthorizedUser());
		PageSession jsmith = new PageSession("jsmith", "smith");
		bizCove = WorklistBizCove.unmarshal(jsmith.info, jsmith.hwSession, new StringReader(BIZCOVE));
		bizCove.setAuthority(null);
		assertFalse(bizCove.isAuthorizedUser());
	}

	@Test
	public void excelExportHasEveryPageAsTheListShowsIt() throws Exception {
		PageSession jsmith = new PageSession("jsmith", "smith");
		// The work items of process 1001 are fetched one row per server page and one row per list
		// page, so the export must walk both pages to reach its two rows.
		PaginationList list = new PaginationList();
		list.setPaginationXSLClassName("com.hs.bf.web.pagination.PaginationXSLImpl2");
		list.setHWSessionFactory(jsmith.factory);
		list.setSessionInfo(jsmith.info);
		list.setMethod("getWorkitemsExFile");
		list.setUseRawFile(false);
		list.setListName("HWWorkitems");
		HWFilter filter = new HWFilter();
		filter.setName("HWWORKITEM");
		filter.addFilter("PROCESSID", "E", "1001");
		list.setFilter(filter);
		list.setServerPageSize(1);
		list.setPageSize(1);
		list.getData();

		ParserImpl parser = new ParserImpl();
		// an action column, shown first on the page, is not exported
		parser.parse(new StringReader(BIZCOVE.replace("<columns>\n",
				"<columns>\n<column colname=\"open\" displayname=\"Open\" order=\"0\" display=\"yes\" type=\"action\"/>\n")));
		// The result is an .xls file, which is read with POI HSSF and deleted once its sheet is
		// loaded.
		File excel = WorkListToCSVUtil.createCSV(parser.getDocumentElement(), list, new ResourceBag(), "en", new DateFormatUtil(), 2);
		Sheet sheet = new HSSFWorkbook(new FileInputStream(excel)).getSheetAt(0);
		excel.delete();
		// The header follows the order attribute, State (1), Activity (2), Amount (3), Participant
		// (10), and leaves out the hidden procid.
		String[] header = { "State", "Activity", "Amount", "Participant" };
		for (int i = 0; i < header.length; i++) {
			assertEquals(header[i], sheet.getRow(0).getCell(i).getStringCellValue());
		}
		// getLastRowNum is zero-based, so 2 means a header plus two data rows.
		assertEquals(2, sheet.getLastRowNum());
		// State is exported as display text, and Amount as the text "300".
		assertEquals("Completed", sheet.getRow(1).getCell(0).getStringCellValue());
		assertEquals("Request", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("300", sheet.getRow(1).getCell(2).getStringCellValue());
		assertEquals("Kim Park", sheet.getRow(1).getCell(3).getStringCellValue());
		assertEquals("In progress", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("John Smith", sheet.getRow(2).getCell(3).getStringCellValue());
	}
}
