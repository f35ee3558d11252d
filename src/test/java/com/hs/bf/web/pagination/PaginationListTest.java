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
		return list(user, method, rawFile, "HWPROCESSDEFINITION", null);
	}

	static PaginationList list(PageSession user, String method, boolean rawFile, String listName, String xslClass) throws Exception {
		PaginationList list = new PaginationList();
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

	static String names(InputStream page, XMLResultSet rs, String field) throws Exception {
		rs.parse(page);
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < rs.getRowCount(); i++) {
			names.append(i > 0 ? "," : "").append(rs.getFieldValueAt(i, field));
		}
		return names.toString();
	}

	private static void pagesAndSorting(PaginationList list) throws Exception {
		assertEquals(2, list.getPageCount());
		assertEquals(2, list.getRecordCount());
		list.setAbsolutePage(1);
		assertEquals("Purchase Request", names(list.getPageStream()));
		list.setAbsolutePage(2);
		assertEquals("Delivery", names(list.getPageStream()));

		list.addSortColumn("NAME", "ascending", "string");
		list.setAbsolutePage(1);
		assertEquals("Delivery", names(list.getPageStream()));
		list.removeAllSortColumns();
		list.addSortColumn("NAME", "descending", "string");
		assertEquals("Purchase Request", names(list.getPageStream()));
		list.removeAllSortColumns();
		assertEquals("Delivery", names(list.getRow(1)));
		assertEquals("one row by number", "Purchase Request", names(list.getRow(0)));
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
		assertEquals("Delivery", names(list.getPageStream(), new XMLResultSetBFImpl(), "name"));
		list.addSortColumn("name", "ascending", "string");
		list.setAbsolutePage(1);
		assertEquals("Delivery", names(list.getPageStream(), new XMLResultSetBFImpl(), "name"));
		HWFilter search = new HWFilter();
		search.addFilter("name", "E", "Purchase Request");
		list.searchByFilter(search);
		assertEquals(1, list.getPageCount());
		assertEquals("Purchase Request", names(list.getPageStream(), new XMLResultSetBFImpl(), "name"));
		assertEquals("Purchase Request", list.getXMLResultSet().getFieldValueAt(0, "name"));
	}

	@Test
	public void rawFileList() throws Exception {
		pagesAndSorting(list(new PageSession("jsmith", "smith"), "getProcessDefinitionsExFile", true));
	}
}
