/*
 * Exports a work list to a temporary .xls workbook with a single sheet named "List". The displayed
 * columns of the bizCove definition are sorted by their order attribute. The non-action ones form
 * the header row, and their names fix the cell order of every data row. Data is fetched one server
 * page at a time by setting the page number before each getData call, and each value is turned
 * into localized plain text before it is written.
 */
package com.hs.bf.web.bizcove.util;

import com.hs.bf.web.beans.HWException;
import com.hs.bf.web.pagination.PaginationList;
import com.hs.bf.web.theme.ThemeLocalizeResourceBag;
import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xmlrs.XMLResultSetBFImpl;
import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.frmwk.algorithm.QSortAlgorithm;
import com.hs.frmwk.web.util.DateFormatUtil;
import com.hs.frmwk.web.util.HtmlUtils;
import com.hs.frmwk.web.util.StringUtility;
import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.util.ElementComparator;
import com.hs.frmwk.xml.dom.util.XPathUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class WorkListToCSVUtil {
	/**
	 * Create an Excel file for a work list.
	 * @param bizCove
	 * @param bizcoveWorkList
	 * @param res
	 * @param language
	 * @param dateFormat
	 * @param totalCount
	 * @return Excel file
	 * @throws Exception
	 */
	public static File createCSV(Element bizCove, PaginationList bizcoveWorkList, ResourceBag res, String language, DateFormatUtil dateFormat, int totalCount) throws Exception {
		// A negative total is replaced by 9999999, so the page loop goes on until the service
		// raises error 1300, which ends it.
		if (totalCount < 0) {
			totalCount = 9999999;
		}
		StringBuffer ColListBuffer = new StringBuffer(); // column list used for
															// export
		File csvFile = File.createTempFile("_hw", ".xls");
		// excel operation
		Workbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet("List");
		int colCount = 0;
		Element columns[] = XPathUtil.selectElements(bizCove, "data/columns/column[@display='yes']");
		// Sets sortable to yes on columns that lack it; this changes the bizCove elements in
		// place.
		WorkListUtil.setColumnDefault(columns, "sortable", "yes");
		QSortAlgorithm.sort(columns, 0, columns.length - 1, new ElementComparator("order", true, false));
		colCount = columns.length;

		// header
		Row row = sheet.createRow(0);
		int headerCol = 0;
		for (int i = 0; i < colCount; i++) {
			String type = columns[i].getAttribute("type");
			String iColName = columns[i].getAttribute("colname");
			String iDisplayName = HtmlUtils.getHtmlText(ThemeLocalizeResourceBag.getResourceStringByReservedKeyword(language, columns[i].getAttribute("displayname")));
			iDisplayName = "ID".startsWith(iDisplayName) ? iDisplayName.toLowerCase() : iDisplayName;
			XPathUtil.selectSingleElement(bizCove, "data/columns/column[@colname =" + iColName + "]");
			// Action columns get no header cell and are left out of the column list, so the header
			// index and the data index k stay aligned.
			if (!"action".equals(type)) {
				ColListBuffer.append(iColName);
				ColListBuffer.append(";");
				row.createCell(headerCol++).setCellValue(iDisplayName);
			}
		}
		String[] ColList = StringUtility.split(ColListBuffer.toString(), ";");
		int rowNumber = 1;
		// Example: 250 items with a server page size of 100 give ceil(2.5) = 3 pages.
		int pageCount = (int)Math.ceil((double)totalCount/(double)bizcoveWorkList.getServerPageSize());
		//retrieve one page data everytime
		for (int m=0; m<pageCount; m++) {
			bizcoveWorkList.setServerAbsolutePage(m + 1);
			XMLResultSet xrs = new XMLResultSetBFImpl();
			try {
				bizcoveWorkList.getData();
				xrs.parse(bizcoveWorkList.getAllPageStream());
			} catch (HWException e) {
				// Error 1300 ends the export early, keeping the rows written so far.
				if (e.getNumber() == 1300) {
					break;
				}
			}
			
			// content
			int rowCount = xrs.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				// rowNumber keeps counting across pages, so each later page continues below the
				// earlier ones instead of overwriting them.
				row = sheet.createRow(rowNumber++);
				for (int k = 0; k < ColList.length; k++) {
					// display value
					Element column = XPathUtil.selectSingleElement(bizCove, "data/columns/column[@colname =" + ColList[k] + "]");
					String colDataType = column.getAttribute("datatype");
					String colType = column.getAttribute("type");
					String colValue = "";
					if ("pv".equals(colType) || "ca".equals(colType)) {
						colValue = xrs.getFieldValueAt(i, ColList[k].replaceFirst("#", "_").replace('.', '_').toLowerCase());
					} else {
						colValue = xrs.getFieldValueAt(i, ColList[k]);
					}
					// Translations follow getColumnDisplayValue without HTML escaping, but urgency
					// uses the ENU_URGENCY_ prefix plus the raw value, and dates always include
					// the time.
					if ("passwdflag".equals(ColList[k])) {
						colValue = res.getString(language, "stringtable", "ENU_PASSWORDFLAG_" + colValue);
					} else if ("state".equals(ColList[k])) {
						colValue = res.getString(language, "stringtable", "ENU_WORKITEM_STATE_" + colValue);
					} else if ("urgent".equals(ColList[k])) {
						colValue = res.getString(language, "stringtable", "ENU_URGENCY_" + colValue);
					} else if ("witemtype".equals(ColList[k])) {
						colValue = WorkListUtil.getWorkItemCatResString(res, language, colValue);
					} else if ("prtcptype".equals(ColList[k])) {
						colValue = res.getString(language, "stringtable", "ENU_PARTICIPANTS_TYPE_" + colValue);
					} else if ("D".equals(colDataType) && !"".equals(colValue)) {
						colValue = dateFormat.formatToClient(colValue);
					} else if ("latestcomment".equalsIgnoreCase(ColList[k])) {
						colValue = HtmlUtils.convertHtml2Text(colValue, false);
					}
					row.createCell(k).setCellValue(colValue);
				}
			}
		}
		// The temporary file is returned to the caller and is not deleted here.
		FileOutputStream fileOut = new FileOutputStream(csvFile);
		wb.write(fileOut);
		fileOut.close();
		return csvFile;
	}
}
