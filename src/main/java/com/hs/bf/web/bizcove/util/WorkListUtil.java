/*
 * Static helpers for the work-list code. They look up labels for work-item categories, parse an
 * encoded response list into id/info/name triples, fill in default column attributes, and handle
 * deadlines. For deadlines, a deadline string is turned into a Date in the client format, and a
 * deadline is classified against today to choose a row CSS class.
 */
package com.hs.bf.web.bizcove.util;

import com.hs.bf.web.xslt.resource.ResourceBag;
import com.hs.frmwk.web.util.DateFormatUtil;
import com.hs.frmwk.xml.dom.Element;
import com.hs.ja.date.CalendarImpl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkListUtil {
	/**
	 * Unknown or null ids fall back to the all-work label.
	 */
	public static String getWorkItemCatResString(ResourceBag res, String lang, String id) {
		if ("U".equals(id)) {
			return res.getString(lang, "stringtable", "LBL_WL_MYWORK");
		} else if ("G".equals(id)) {
			return res.getString(lang, "stringtable", "LBL_BC_GROUP_WORK");
		} else if ("D".equals(id)) {
			return res.getString(lang, "stringtable", "LBL_BC_DEPARTMENT_WORK");
		} else if ("S".equals(id)) {
			return res.getString(lang, "stringtable", "LBL_BC_DELEGATED_WORK");
		} else if ("C".equals(id)) {
			return res.getString(lang, "stringtable", "LBL_BC_RECALLABLE_WORK");
		} else if ("T".equals(id)) {
			return res.getString(lang, "stringtable", "LBL_BC_TASKS_SENT");
		} else {
			return res.getString(lang, "stringtable", "LBL_WL_ALL_WORK");
		}
	}

	/**
	 * Get detail list of response.
	 * @param resplist
	 * @return List
	 */
	public static List getResponseGroup(String resplist) {
		// Parses entries of the form id=value, each ended by the three characters ~\_. The id is
		// the first character of the entry. A comma at position 0 or 1 of value splits it into
		// info and name; otherwise info is "0". Example: "A=1,Bob~\_B=Ann~\_" yields {A,1,Bob} and
		// {B,0,Ann}. Null input or input under 5 characters returns null.
		if (null != resplist && resplist.length() >= 5) {
			String[] response = null;
			List list = new ArrayList();
			String id, info, name;
			id = info = name = null;
			String strVal = null;
			while (!"".equals(resplist)) {
				id = resplist.substring(0, 1);
				strVal = resplist.substring(resplist.indexOf("=") + 1, resplist.indexOf("~\\_"));
				int index = strVal.indexOf(',');
				if (index > -1 && index < 2) {
					info = strVal.substring(0, index);
					name = strVal.substring(index + 1);
				} else {
					info = "0";
					name = strVal;
				}
				resplist = resplist.substring(resplist.indexOf("~\\_"));
				int lenresplist = resplist.length();
				// Exactly three characters left means only the final separator remains, so the
				// loop ends.
				if (lenresplist != 3) {
					resplist = resplist.substring(resplist.indexOf("~\\_") + 3);
				} else {
					resplist = "";
				}
				response = new String[3];
				response[0] = id;
				response[1] = info;
				response[2] = name;
				list.add(response);
			}
			return list;
		}
		return null;
	}

	/**
	 * Set default value to Element attribute
	 * @param columns
	 * @param attrName
	 * @param defaultValue
	 */

	public static void setColumnDefault(Element[] columns, String attrName, String defaultValue) {
		if (columns == null || attrName == null || defaultValue == null)
			return;

		for (int i = 0; i < columns.length; i++) {
			String value = columns[i].getAttribute(attrName);
			// Only null or empty attributes are filled; existing values are kept.
			if (value == null || "".equals(value))
				columns[i].setAttribute(attrName, defaultValue);
		}
	}

	/**
	 * Get deadline date
	 * @param deadlineString
	 * @param dateFormat
	 * @return
	 */
	public static Date getDeadlineDate(String deadlineString, DateFormatUtil dateFormat) {
		Date deadlineDate = null;
		// Formats the value to the client format and parses it back, so the Date matches the
		// client-side representation. Null or empty input returns null.
		if (null != deadlineString && deadlineString.length() > 0) {
			// deadline date
			deadlineDate = dateFormat.parseClientDate(dateFormat.formatToClient(deadlineString));
		}
		return deadlineDate;
	}

	/**
	 * Get row style
	 * @param state
	 * @param deadlineDate
	 * @param dateFormat
	 * @return
	 */
	public static String getRowStyleByDeadline(String state, Date deadlineDate, DateFormatUtil dateFormat) {
		// Returns a CSS class, checked in this order. State V gives overdueItem. A deadline on
		// today's date gives dueTodayItem. A deadline up to 23:59:59 of the coming Sunday gives
		// dueThisWeekItem, which also catches earlier dates. A deadline on tomorrow's date gives
		// dueTomorrowItem. Anything else, or a null deadline, gives "".
		String className = "";
		if (null != deadlineDate) {
			// today
			Date todayDate = dateFormat.parseClientDate(dateFormat.formatToClient(new Date()));

			// deadline date
			CalendarImpl deadline = new CalendarImpl();
			deadline.setTime(deadlineDate);

			// today date
			CalendarImpl today = new CalendarImpl();
			today.setTime(todayDate);

			// calculate the coming Sunday from today
			int weekDay = today.get(Calendar.DAY_OF_WEEK);
			// Calendar.SUNDAY is 1, so days is zero or negative, and adding 7 gives the days up to
			// the next Sunday. Wednesday (4) gives -3 and then 4; on a Sunday it stays 0, so the
			// week ends today.
			int days = Calendar.SUNDAY - weekDay;

			if (days < 0) {
				days = 7 + days;
			}

			CalendarImpl sunday = new CalendarImpl();
			sunday.setTime(todayDate);
			sunday.add(Calendar.DAY_OF_YEAR, days);
			sunday.set(sunday.getYear(), sunday.getMonth(), sunday.getDate(), 23, 59, 59);
			if ("V".equals(state)) {
				className = "overdueItem";
			} else if (today.getYear() == deadline.getYear() && today.getMonth() == deadline.getMonth() && today.getDate() == deadline.getDate()) { // due today
				className = "dueTodayItem";
			} else if (deadline.getTimeInMillis() <= sunday.getTimeInMillis()) { // due this week
				className = "dueThisWeekItem";
			} else {
				// This is reached only when the deadline falls after this week's Sunday, e.g.
				// today is Sunday and the deadline is Monday.
				today.add(Calendar.DATE, 1);
				if (today.getYear() == deadline.getYear() && today.getMonth() == deadline.getMonth() && today.getDate() == deadline.getDate()) { // due tomorrow
					className = "dueTomorrowItem";
				}
			}
		}
		return className;
	}

}
