package com.hs.bf.wf.util;

import com.hs.frmwk.web.util.DateFormatUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * This class represents a converter for user date and GMT date in DataStorage date.
 * <P>
 * It provides methods to conver to/from User<-->GMT.
 * <P>
 *
 */
public class DateUtil
{
	static Logger logger = Logger.getLogger(DateUtil.class);
	/**
	 * DateFormat instance for GMT date strings in the form of yyyy/MM/dd HH:mm:ss.
	 */
	private static DateFormat SERVER_DATE_FORMAT = null;

	private static DateFormat SERVER_DATE_FORMAT_WITH_TIMEZONE = null;

	static {
		try
		{
			// SimpleDateFormat is not thread-safe, and every method using these shared instances
			// is synchronized on the class.
			SERVER_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SERVER_DATE_FORMAT_WITH_TIMEZONE = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z");
			TimeZone tz = TimeZone.getTimeZone("GMT+00:00");
			// Both formats are fixed to GMT, so formatting and zone-less parsing ignore the
			// server's default zone.
			SERVER_DATE_FORMAT.setTimeZone(tz);
			SERVER_DATE_FORMAT_WITH_TIMEZONE.setTimeZone(tz);

		}
		catch (Exception e)
		{
			//do nothing
		}
	}

	/**
	 * Utility method to convert a Local Date String to GMT Date String in the form of yyyy/MM/dd HH:mm:ss.
	 *
	 * @param localDate <code>String</code>
	 * @param timeZoneId <code>String</code>
	 */
	public static synchronized String getGMTDateStringFromLocalDateString(String localDate, String timeZoneId)
	{
		String dateString = "";
		try
		{
			// The zone id is appended and read by the trailing z. For example, 10:00:00 with
			// GMT+09:00 is formatted back as 01:00:00 GMT. Bad input or an unknown zone gives an
			// empty string.
			Date date = SERVER_DATE_FORMAT_WITH_TIMEZONE.parse(new StringBuffer(localDate).append(' ').append(timeZoneId).toString());
			dateString = SERVER_DATE_FORMAT.format(date);
		}
		catch (Exception e)
		{
		}
		return dateString;
	}

	/**
	 * Utility method to get the GMT Data String in the form of yyyy/MM/dd HH:mm:ss.
	 */
	public static synchronized String getGMTDate()
	{
		String dateString = "";
		try
		{
			dateString = SERVER_DATE_FORMAT.format(new Date());
		}
		catch (Exception e)
		{
		}
		return dateString;
	}

	/**
	 * Utility method to convert Local Date to GMT Date String in the form of yyyy/MM/dd HH:mm:ss.
	 *
	 * @param localDate <code>Date</code>
	 */
	public static synchronized String getGMTDateStringFromLocalDate(Date localDate)
	{
		String dateString = "";
		try
		{
			dateString = SERVER_DATE_FORMAT.format(localDate);
		}
		catch (Exception e)
		{
		}
		return dateString;
	}

	/**
	 * Utility method to convert a GMT Date String in the form of <code>yyyy/MM/dd HH:mm:ss</code> to local Date.
	 *
	 * @param gmtDate <code>String</code>
	 */
	public static synchronized Date getLocalDateFromGMTDateString(String gmtDate)
	{
		Date dt = null;
		try
		{
			// The string is read as GMT. A null or unparseable string yields null.
			dt = SERVER_DATE_FORMAT.parse(gmtDate);
		}
		catch (Exception e)
		{
		}
		return dt;
	}

	/**
	 * Utility method to convert a Local Date String in the form of <code>yyyy/MM/dd HH:mm:ss</code> in the given time zone to Date.
	 *
	 * @param localDate <code>String</code>
	 * @param timeZoneId <code>String</code>
	 */
	public static synchronized Date getLocalDateFromLocalDateString(String localDate, String timeZoneId)
	{
		Date dt = null;
		try
		{
			dt = SERVER_DATE_FORMAT_WITH_TIMEZONE.parse(new StringBuffer(localDate).append(' ').append(timeZoneId).toString());
		}
		catch (Exception e)
		{
		}
		return dt;
	}
		/**
	 * convert a client side date string to a GMT date string.
	 *
	 * @param value Date with client side.
	 * @param isProcessVariable true for the form yyyy/MM/dd HH:mm:ss, else yyyy-MM-dd HH:mm:ss.
	 * @param language client languages.
	 * @param timezone client timezones.
	 * @return date-string.
	 */
	public static String convertToGMT(String value , boolean isProcessVariable , String language , String timezone) 
	{
		String returnVal = "";
		// Only the empty string returns early. A null value or timezone fails inside the try and
		// also returns an empty string.
		if("".equals(value))
		{
			return returnVal;
		}

		try
		{

			// Keeps the first 11 characters (the date and the following space) and drops the
			// 8-character time, so any time part is discarded. A value shorter than 19 characters
			// throws and yields an empty string.
			value = value.substring(0, 11)+value.substring(19);
			
			Date[] searchdate = DateFormatUtil.getDates(value.replace('/', '-'), "yyyy-MM-dd HH:mm:ss", 1, language);

			TimeZone tz = TimeZone.getTimeZone(timezone);
			// For a zone with a '+' offset other than 00:00, or with a positive raw offset, the
			// date is moved one day forward.
			if ((timezone.indexOf("+") > -1 && timezone.indexOf("00:00") == -1) || tz.getRawOffset() > 0)
			{
				Calendar cal = Calendar.getInstance();
				cal.setTime(searchdate[0]); // date from client side.
				cal.add(Calendar.DAY_OF_MONTH, 1);

				searchdate[0] = cal.getTime();
			}

			if (isProcessVariable)
			{
			    returnVal =  DateFormatUtil.formatDate(searchdate[0], "yyyy/MM/dd HH:mm:ss", "GMT+00:00",language);
			}
			else
			{
			    returnVal =  DateFormatUtil.formatDate(searchdate[0], "yyyy-MM-dd HH:mm:ss", "GMT+00:00",language);
			}
		}
		catch (Exception e)
		{

		}
		return returnVal;
	}
}
