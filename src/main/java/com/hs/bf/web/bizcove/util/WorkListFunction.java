/*
 * Formats work-list cells for display. It reads a cell from an XMLResultSet, applies number
 * formatting and alignment, turns codes such as state or urgency into localized text from the
 * ResourceBag, and HTML-encodes the result. It also picks localized operation titles and decides
 * whether an operation is turned off for a work-item category. The resource bag, language and date
 * formatter are instance state set by the constructor or the setters, and every lookup uses
 * whatever values are current.
 */
package com.hs.bf.web.bizcove.util;

import com.hs.bf.web.xmlrs.XMLResultSet;
import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.frmwk.web.util.DateFormatUtil;
import com.hs.frmwk.web.util.HtmlUtils;
import com.hs.frmwk.xml.dom.Element;

import java.text.DecimalFormat;

public class WorkListFunction {

	private ResourceBag res = null;
	private DateFormatUtil dateFormat = null;
	private String language = null;

	/**
	 * Constructor with parameters
	 * @param res
	 * @param language
	 * @param dateFormat
	 */
	public WorkListFunction(ResourceBag res, String language, DateFormatUtil dateFormat) {
		this.res = res;
		this.language = language;
		this.dateFormat = dateFormat;
	}

	/**
	 * Set resource
	 * @param res
	 */
	public void setResourceBag(ResourceBag res) {
		this.res = res;
	}

	/**
	 * Set date format util
	 * @param dateFormat
	 */
	public void setDateFormatUtil(DateFormatUtil dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns {value, align}. The value is the trimmed cell text, number-formatted where a pattern
	 * or a numeric process variable applies. The align is the one passed in, unless numeric
	 * formatting succeeds, in which case it becomes "right". A null cell yields "".
	 */
	public String[] getColumnValueAndAlign(XMLResultSet xrsWorkList, int i, String colName, String colType, String datatype, String numberFormat, String align) {
		String colValue = "";
		// Process-variable (pv) and ca columns are stored under a rewritten field name: the first
		// '#' and every '.' become '_', and the whole name is lowercased, so "PV#Cost.Total" is
		// read as "pv_cost_total".
		if ("pv".equals(colType) || "ca".equals(colType)) {
			colValue = xrsWorkList.getFieldValueAt(i, colName.replaceFirst("#", "_").replace('.', '_').toLowerCase());
		} else {
			colValue = xrsWorkList.getFieldValueAt(i, colName);
		}

		try {
			if (colValue != null && 0 < colValue.length()) {
				colValue = colValue.trim();
				// An explicit pattern wins over the datatype; with "#,##0.00", the cell " 1234.5 "
				// is trimmed and written as "1,234.50".
				if (null != numberFormat && numberFormat.length() > 0) {
					if (colValue != null && 0 < colValue.length()) {
						DecimalFormat df = new DecimalFormat(numberFormat);
						double d = Double.parseDouble(colValue);
						colValue = df.format(d);
					}
					align = "right";
				} else if ("N".equals(datatype) && "pv".equals(colType)) {
					if (colValue != null && 0 < colValue.length()) {
						DecimalFormat df = new DecimalFormat("0");
						double d = Double.parseDouble(colValue);
						colValue = df.format(d);
					}
					align = "right";
				}
			}
		} catch (Exception ex) {
			// A value that does not parse as a double ends up here. The trimmed text is kept
			// unformatted, and align stays as passed, because the assignment to "right" comes
			// after the parse.
			System.err.println("[format error] column name=" + colName + ", column type=" + colType + ", value type=" + datatype + ", value=" + colValue + ", number format=" + numberFormat);
		}
		if (null == colValue) {
			colValue = "";
		}
		String[] valueAndAlign = { colValue, align };
		return valueAndAlign;
	}

	/**
	 * Builds the HTML for one cell. Fixed system column names are checked first, so they are
	 * translated whatever their datatype; then datatype D; then the generic case. Whichever branch
	 * runs, the result finally passes through encodeSymbolCharactersToHtmlCode.
	 */
	public String getColumnDisplayValue(String colName, String colValue, String colType, String colDataType, int cpl, boolean bEnableHyperlinkInBizCove, String bcDatetimeFormat) {
		String displayValue = colValue;
		if ("passwdflag".equals(colName)) {
			// Code columns append the raw value to a resource key prefix, e.g. state "R" looks up
			// ENU_WORKITEM_STATE_R.
			displayValue = HtmlUtils.getHtmlText(res.getString(language, "stringtable", "ENU_PASSWORDFLAG_" + colValue));
		} else if ("state".equals(colName)) {
			displayValue = HtmlUtils.getHtmlText(res.getString(language, "stringtable", "ENU_WORKITEM_STATE_" + colValue));
		} else if ("urgent".equals(colName)) {
			displayValue = HtmlUtils.getHtmlText("T".equals(colValue) ?
														res.getString(language, "stringtable", "ENU_PROCESS_URGENCY_T") :
														res.getString(language, "stringtable", "ENU_PROCESS_URGENCY_F"));
		} else if ("witemtype".equals(colName)) {
			displayValue = HtmlUtils.getHtmlText(WorkListUtil.getWorkItemCatResString(res, language, colValue));
		} else if ("prtcptype".equals(colName)) {
			displayValue = HtmlUtils.getHtmlText(res.getString(language, "stringtable", "ENU_PARTICIPANTS_TYPE_" + colValue));
		} else if ("deadlinedtime".equals(colName) || "cmpltdtime".equals(colName) || "creationdtime".equals(colName)) {
			// These three timestamp columns have no empty-value check, unlike the D branch below.
			// "DATEONLY" drops the time part, and any other setting keeps it.
			String v = "DATEONLY".equals(bcDatetimeFormat) ? dateFormat.formatDateOnlyToClient(colValue) : dateFormat.formatToClient(colValue);
			displayValue = HtmlUtils.getHtmlText(v, cpl, "<br>");
		} else if ("ISoe_status".equals(colName)) {
			displayValue = HtmlUtils.getHtmlText(res.getString(language, "stringtable", "TASKSTATE_" + colValue));
		} else if("lastcorrespondence".equals(colName)) {
			// Known states are wrapped in a span whose class names the state; any other value,
			// including null, gives an empty string.
			displayValue = "New".equals(colValue) ? "<span class='NewItem'>" + res.getString(language, "stringtable", "ENU_CORRESPONSE_STATE_NEW") + "</span>" :
						"Read".equals(colValue) ? "<span class='ReadItem'>" + res.getString(language, "stringtable", "ENU_CORRESPONSE_STATE_READ") + "</span>" :
							"Sent".equals(colValue) ? "<span class='SentItem'>" + res.getString(language, "stringtable", "ENU_CORRESPONSE_STATE_SENT") + "</span>" : "";
		} else if ("latestcomment".equalsIgnoreCase(colName)) {
			String extraInfo = "";
			// A value starting with "<cmnt" has a leading marker that ends at "/>". The part
			// before the marker is kept as is in front of the converted text, and that text is cut
			// to 98 characters plus "..." when it is longer than 100.
			if (colValue != null && colValue.startsWith("<cmnt")) {
				int p = colValue.indexOf("/>");
				extraInfo = colValue.substring(0, p);
				displayValue = HtmlUtils.convertHtml2Text(colValue.substring(p + 1), false);
				if (displayValue.length() > 100) {
					displayValue = displayValue.substring(0, 98) + "...";
				}
				displayValue = extraInfo + displayValue;
			} else {
				// Plain comments over 100 characters are cut to 97 characters plus "...", so the
				// shown text is at most 100 characters.
				displayValue = HtmlUtils.convertHtml2Text(colValue, false);
				if (displayValue.length() > 100) {
					displayValue = displayValue.substring(0, 97) + "...";
				}
			}
		} else if ("D".equals(colDataType)) { // datatype should be D
			if (!"".equals(colValue)) {
				String v = "DATEONLY".equals(bcDatetimeFormat) ? dateFormat.formatDateOnlyToClient(colValue) : dateFormat.formatToClient(colValue);
				displayValue = HtmlUtils.getHtmlText(v, cpl, "<br>") + "&nbsp";
			} else {
				displayValue = "&nbsp";
			}
		} else {
			if ("pv".equals(colType) || "ca".equals(colType)) {
				// With hyperlinks enabled, pv and ca values skip getHtmlText and stay unescaped;
				// all other columns always go through it.
				displayValue = bEnableHyperlinkInBizCove ? colValue : HtmlUtils.getHtmlText(colValue, cpl, "<br>");
			} else {
				displayValue = HtmlUtils.getHtmlText(colValue, cpl, "<br>");
			}
			// An empty or null value becomes "&nbsp;", overriding what the escaping step returned.
			if (null == colValue || colValue.length() == 0) {
				displayValue = "&nbsp;";
			}
		}
		return HtmlUtils.encodeSymbolCharactersToHtmlCode(displayValue);
	}

	/**
	 * Nine fixed operation names map to localized titles. Only other operations read the column's
	 * operationdesc attribute, so column is used only in that case.
	 */
	public String getOperationDescription(Element column, String operation) {
		String operationdesc = null;
		if ("worklist_Open".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_OPEN");

		} else if ("worklist_Submit".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_SUBMIT");

		} else if ("worklist_OpenForward".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_FORWARD");

		} else if ("worklist_OpenMonitor".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_MONITORING");

		} else if ("worklist_SingleReject".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_REJECT");

		} else if ("worklist_SingleRecall".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_RECALL");

		} else if ("worklist_SingleTaskComment".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_VIEW_TASK_COMMENTS");

		} else if ("worklist_OpenExcel".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_EXCEL");

		} else if ("worklist_OpenSearch".equals(operation)) {
			operationdesc = res.getString(language, "stringtable", "TTL_BC_BIZCOVE_WORKLIST_SEARCH");

		} else {
			operationdesc = column.getAttribute("operationdesc");
		}
		return operationdesc;
	}

	/**
	 * Returns "none" when the operation is turned off, otherwise null. Outside category C, recall
	 * is always off, and reject is off when recall/reject is disabled. In category C, submit,
	 * open, forward and reject are off, and recall needs the flag. Example: wcat "U" with
	 * worklist_SingleRecall gives "none"; wcat "C" with worklist_SingleRecall and the flag true
	 * gives null.
	 */
	public String getAction(String wcat, String operation, boolean isRecallRejectEnabled) {
		String action = null;

		if (!"C".equals(wcat)) {
			if ("worklist_SingleRecall".equals(operation)) {
				action = "none";
			} else if (!isRecallRejectEnabled && "worklist_SingleReject".equals(operation)) {
				action = "none";
			}
		} else {
			if ("worklist_Submit".equals(operation) || "worklist_Open".equals(operation) || "worklist_OpenForward".equals(operation) || "worklist_SingleReject".equals(operation)) {
				action = "none";
			} else if ("worklist_SingleRecall".equals(operation) && !isRecallRejectEnabled) {
				action = "none";
			}
		}

		return action;
	}

}
