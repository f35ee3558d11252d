package com.hs.ja.date;

import java.util.GregorianCalendar;

/**
 * 년, 월 (0부터), 일을 바로 읽는 GregorianCalendar
 */
public class CalendarImpl extends GregorianCalendar {

	public int getYear() {
		return get(YEAR);
	}

	public int getMonth() {
		return get(MONTH);
	}

	public int getDate() {
		return get(DATE);
	}
}
