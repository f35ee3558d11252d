/*
 * Tests PaginationList over the seeded process definitions and work items, using plain,
 * server-paged, raw-file and BizCove (PaginationXSLImpl2) list methods. The list helper pages
 * process definitions one to a page, so the two seeded definitions make two pages. pagesAndSorting
 * then checks paging, sorting, single rows and column values the same way for each method. The
 * work item tests page on the server and check the counts and the order that several sort columns
 * give. Every helper calls its setters before getData.
 */
package com.hs.bf.web.pagination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetBFImpl;
import com.hs.bf.web.xmlrs.XMLResultSetImpl;
import com.hs.test.PageSession;

/** A list page over PaginationList: the two process definitions, one a page. */
public class PaginationListTest {

	static PaginationList list(PageSession user, String method, boolean rawFile) throws Exception {
		// Uses the HWPROCESSDEFINITION list name and keeps the list's default XSL class.
		return list(user, method, rawFile, "HWPROCESSDEFINITION", null);
	}

	static PaginationList list(PageSession user, String method, boolean rawFile, String listName, String xslClass) throws Exception {
		PaginationList list = new PaginationList();
		// null leaves the list's default XSL class in place.
		if (null != xslClass) list.setPaginationXSLClassName(xslClass);
		list.setHWSessionFactory(user.factory);
		list.setSessionInfo(user.info);
		list.setMethod(method);
		list.setUseRawFile(rawFile);
		list.setListName(listName);
		HWFilter filter = new HWFilter();
		filter.setName("HWProcessDefinition");
		list.setFilter(filter);
		list.setPageSize(1);
		list.getData();
		return list;
	}

	static String names(InputStream page) throws Exception {
		return names(page, new XMLResultSetImpl(), "NAME");
	}

	/**
	 * Joins the field's values with commas in page order, e.g. "Purchase Request,Delivery"; an
	 * empty page gives "".
	 */
	static String names(InputStream page, XMLResultSet rs, String field) throws Exception {
		rs.parse(page);
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < rs.getRowCount(); i++) {
			names.append(i > 0 ? "," : "").append(rs.getFieldValueAt(i, field));
		}
		return names.toString();
	}

	private static void pagesAndSorting(PaginationList list) throws Exception {
		// Unsorted, Purchase Request comes first and Delivery second.
		assertEquals(2, list.getPageCount());
		assertEquals(2, list.getRecordCount());
		list.setAbsolutePage(1);
		assertEquals("Purchase Request", names(list.getPageStream()));
		list.setAbsolutePage(2);
		assertEquals("Delivery", names(list.getPageStream()));

		// Sorting applies before paging, so ascending by name moves Delivery onto page 1.
		list.addSortColumn("NAME", "ascending", "string");
		list.setAbsolutePage(1);
		assertEquals("Delivery", names(list.getPageStream()));
		// The ascending column is cleared first so that the descending one alone decides the
		// order.
		list.removeAllSortColumns();
		list.addSortColumn("NAME", "descending", "string");
		assertEquals("Purchase Request", names(list.getPageStream()));
		list.removeAllSortColumns();
		// With no sort column, getRow takes a zero-based row number in unsorted order: 0 is
		// Purchase Request and 1 is Delivery.
		assertEquals("Delivery", names(list.getRow(1)));
		assertEquals("one row by number", "Purchase Request", names(list.getRow(0)));
		// The NAME values of all rows come back as XML, with one VALUE element per row.
		String values = new String(list.getColumnValuesXMLStream("HWProcessDefinitions", "HWPROCESSDEFINITION", "NAME").readAllBytes(), "UTF-8");
		assertTrue(values, values.contains("<VALUE>Purchase Request</VALUE>") && values.contains("<VALUE>Delivery</VALUE>"));
	}

	@Test
	public void serverPagedList() throws Exception {
		pagesAndSorting(list(new PageSession("jsmith", "smith"), "getProcessDefinitionsEx", false));
	}

	@Test
	public void bizCoveListPagesSortsAndSearches() throws Exception {
		PaginationList list = list(new PageSession("jsmith", "smith"), "getProcessDefinitionsExFile", false,
				"HWProcessDefinitions", "com.hs.bf.web.pagination.PaginationXSLImpl2");
		assertEquals(2, list.getPageCount());
		list.setAbsolutePage(2);
		// The BizCove form uses lower-case field names and is parsed with XMLResultSetBFImpl.
		assertEquals("Delivery", names(list.getPageStream(), new XMLResultSetBFImpl(), "name"));
		list.addSortColumn("name", "ascending", "string");
		list.setAbsolutePage(1);
		assertEquals("Delivery", names(list.getPageStream(), new XMLResultSetBFImpl(), "name"));
		HWFilter search = new HWFilter();
		search.addFilter("name", "E", "Purchase Request");
		// The search narrows the list to one row and so one page, and getXMLResultSet shows the
		// narrowed rows.
		list.searchByFilter(search);
		assertEquals(1, list.getPageCount());
		assertEquals("Purchase Request", names(list.getPageStream(), new XMLResultSetBFImpl(), "name"));
		assertEquals("Purchase Request", list.getXMLResultSet().getFieldValueAt(0, "name"));
	}

	/** the admin's work items, paged by the server */
	private static PaginationList workitems(String method, boolean rawFile, String xslClass, int serverPageSize, int pageSize) throws Exception {
		PageSession admin = new PageSession("admin", "admin");
		PaginationList list = new PaginationList();
		if (null != xslClass) list.setPaginationXSLClassName(xslClass);
		list.setHWSessionFactory(admin.factory);
		list.setSessionInfo(admin.info);
		list.setMethod(method);
		list.setUseRawFile(rawFile);
		// Each XSL class is paired with its own list name: HWWORKITEM for the default, HWWorkitems
		// for PaginationXSLImpl2.
		list.setListName(null == xslClass ? "HWWORKITEM" : "HWWorkitems");
		HWFilter filter = new HWFilter();
		filter.setName("HWWORKITEM");
		list.setFilter(filter);
		// serverPageSize rows are fetched per server call, and pageSize rows go on each page.
		list.setServerPageSize(serverPageSize);
		list.setPageSize(pageSize);
		list.getData();
		return list;
	}

	/** the seeded work items (processes 1000 and 1001, work items 1 and 2) in the order of the list's page */
	private static String sortedFirst(PaginationList list, XMLResultSet rs, String priority, String name, String procid, String seq) throws Exception {
		list.addSortColumn(priority, "descending", "number");
		list.addSortColumn(name, "ascending", "string");
		// The inserted column comes before those added earlier, so the sort keys are processname
		// descending, priority descending, then processname ascending.
		list.insertFirstSortColumn(name, "descending", "string");
		list.setAbsolutePage(1);
		rs.parse(list.getPageStream());
		StringBuffer rows = new StringBuffer();
		for (int i = 0; i < rs.getRowCount(); i++) {
			String id = rs.getFieldValueAt(i, procid) + "/" + rs.getFieldValueAt(i, seq);
			// Only work items 1 and 2 of processes 1000 and 1001 are kept, so work items started
			// by other tests do not change the result.
			if (id.matches("100[01]/[12]")) rows.append(rows.length() > 0 ? "," : "").append(id);
		}
		return rows.toString();
	}

	@Test
	public void serverPagesCountTheirRowsAndAColumnInsertedFirstSortsFirst() throws Exception {
		// the seeded work items and those that other tests started
		PageSession admin = new PageSession("admin", "admin");
		HWFilter filter = new HWFilter();
		filter.setName("HWWORKITEM");
		XMLResultSet all = new XMLResultSetImpl();
		all.parse(admin.hwSession.getWorkitems(admin.info.toString(), filter.toByteArray()));
		// Other tests add work items, so the expected counts come from the server rather than from
		// constants.
		int count = all.getRowCount();
		PaginationList[] lists = { workitems("getWorkitemsEx", false, null, 2, 1),
				workitems("getWorkitemsExFile", false, "com.hs.bf.web.pagination.PaginationXSLImpl2", 2, 1) };
		for (int i = 0; i < lists.length; i++) {
			// every page in turn, then the last one again
			for (int page = 1; page <= count + 1; page++) {
				lists[i].setAbsolutePage(Math.min(page, count));
				lists[i].getPageStream();
			}
			assertEquals(count, lists[i].getRecordCount());
			assertEquals(count, lists[i].getPageCount());
		}
		// The raw-file, XSL and bf:recordset forms must give the same order, each with its own
		// field names.
		String expected = "1001/1,1001/2,1000/2,1000/1";
		assertEquals("raw", expected, sortedFirst(workitems("getWorkitemsExFile", true, null, 200, count), new XMLResultSetImpl(),
				"PRIORITY", "PROCESSNAME", "PROCESSID", "SEQUENCE"));
		assertEquals("xsl", expected, sortedFirst(workitems("getWorkitemsEx", false, null, 200, count), new XMLResultSetImpl(),
				"PRIORITY", "PROCESSNAME", "PROCESSID", "SEQUENCE"));
		PaginationList bf = workitems("getWorkitemsExFile", false, "com.hs.bf.web.pagination.PaginationXSLImpl2", 200, count);
		assertEquals("bf:recordset", expected, sortedFirst(bf, new XMLResultSetBFImpl(), "priority", "processname", "procid", "witemseq"));
		// Both processname columns go, which leaves priority as the only sort column.
		bf.removeSortColumn("processname");
		assertEquals(1, bf.getSortColumnCount());
		assertEquals("priority", bf.getSortColumn(0));
	}

	@Test
	public void plainListKeepsItsRecordCountAfterAPage() throws Exception {
		// The plain method is used here, and the record count must still be 2 after pages have
		// been read.
		PaginationList list = list(new PageSession("jsmith", "smith"), "getProcessDefinitions", false);
		pagesAndSorting(list);
		assertEquals(2, list.getRecordCount());
	}

	@Test
	public void rawFileList() throws Exception {
		pagesAndSorting(list(new PageSession("jsmith", "smith"), "getProcessDefinitionsExFile", true));
	}
}
