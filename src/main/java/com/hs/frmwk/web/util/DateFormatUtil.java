package com.hs.frmwk.web.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * BizFlow 서버의 날짜 (서버 시간대, yyyy/MM/dd HH:mm:ss) 와 사용자에게 보이는 날짜 (사용자 시간대)
 * 사이의 변환. 세션에 "dateFormat" 으로 둔다.
 */
public class DateFormatUtil implements Serializable {

	public static final String SERVER_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	public static final String CLIENT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
	public static final String CLIENT_DATE_ONLY_FORMAT = "yyyy/MM/dd";

	private String serverZoneID = "GMT";
	private String clientZoneID = TimeZone.getDefault().getID();

	public void setServerZoneID(String serverZoneID) {
		this.serverZoneID = serverZoneID;
	}

	public void setClientZoneID(String clientZoneID) {
		this.clientZoneID = clientZoneID;
	}

	private static SimpleDateFormat format(String pattern, String zoneID) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone(zoneID));
		format.setLenient(false);
		return format;
	}

	private Date parseServerDate(String serverDate) {
		try {
			return format(SERVER_DATE_FORMAT, serverZoneID).parse(serverDate.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * @return 서버 날짜 문자열을 사용자 시간대로 바꾼 것. 날짜가 아니면 그대로
	 */
	public String formatToClient(String serverDate) {
		Date date = null == serverDate ? null : parseServerDate(serverDate);
		return null == date ? serverDate : formatToClient(date);
	}

	public String formatToClient(Date date) {
		return format(CLIENT_DATE_FORMAT, clientZoneID).format(date);
	}

	/**
	 * @return 서버 날짜 문자열의 사용자 시간대 날짜 부분. 날짜가 아니면 그대로
	 */
	public String formatDateOnlyToClient(String serverDate) {
		Date date = null == serverDate ? null : parseServerDate(serverDate);
		return null == date ? serverDate : formatDateOnlyToClient(date);
	}

	public String formatDateOnlyToClient(Date date) {
		return format(CLIENT_DATE_ONLY_FORMAT, clientZoneID).format(date);
	}

	public String formatToServer(Date date) {
		return format(SERVER_DATE_FORMAT, serverZoneID).format(date);
	}

	/**
	 * @return 사용자 시간대의 날짜 문자열 (날짜만 있어도 된다) 을 읽은 것. 읽지 못하면 null
	 */
	public Date parseClientDate(String clientDate) {
		try {
			return format(CLIENT_DATE_FORMAT, clientZoneID).parse(clientDate.trim());
		} catch (ParseException e) {
			try {
				return format(CLIENT_DATE_ONLY_FORMAT, clientZoneID).parse(clientDate.trim());
			} catch (ParseException e2) {
				return null;
			}
		}
	}

	/**
	 * value 에서 '~' 로 나눈 날짜를 count 개까지 pattern 으로 읽는다.
	 * @throws ParseException 날짜가 아닐 때
	 */
	public static Date[] getDates(String value, String pattern, int count, String language) throws ParseException {
		String[] values = value.split("~");
		Date[] dates = new Date[Math.min(count, values.length)];
		SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale(language));
		for (int i = 0; i < dates.length; i++) {
			dates[i] = format.parse(values[i].trim());
		}
		return dates;
	}

	public static String formatDate(Date date, String pattern, String zoneID, String language) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, new Locale(language));
		format.setTimeZone(TimeZone.getTimeZone(zoneID));
		return format.format(date);
	}
}
