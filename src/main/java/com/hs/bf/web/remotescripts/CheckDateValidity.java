package com.hs.bf.web.remotescripts;

import com.hs.frmwk.web.xslt.DateFormatHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.servlet.http.HttpSession;

public class CheckDateValidity{

	private HttpSession session = null;

	public CheckDateValidity(){}

	public CheckDateValidity(HttpSession httpSession){
		session = httpSession;
	}
/**
 *
 * @return Integer Value ( error code)
 * 0  ->  startdate and enddate are the same
 * 1  ->  enddate is after startdate
 * -1 ->  enddate is before startdate
 * -2 ->  startdate or enddate is before the current date
 * -3 ->  a date, or the session's date format or time zone, could not be read
*/
	public String checkdatevalidty(String hStartDate, String hEndDate) {
		int errorNum=0;
		try{
			String sTargetFormatDate = (String)session.getAttribute("TargetFormat");
			String tzone = (String)session.getAttribute("TIMEZONE");
			Date start = null;
			Date end = null;
			//generate new date format
		    int[] aIdx = {sTargetFormatDate.indexOf("y"),sTargetFormatDate.lastIndexOf("y"),
						  sTargetFormatDate.indexOf("M"),sTargetFormatDate.lastIndexOf("M"),
						  sTargetFormatDate.indexOf("d"),sTargetFormatDate.lastIndexOf("d")};
		    Arrays.sort(aIdx);
		    sTargetFormatDate = sTargetFormatDate.substring(aIdx[0], aIdx[aIdx.length-1]+1);
		    sTargetFormatDate = sTargetFormatDate + " HH:mm:ss";

			//interpret hStartDate and hEndDate in the user's time zone
			hStartDate = hStartDate.trim();
			String tzStartDate = hStartDate + " " + tzone;
			//format with time zone
			SimpleDateFormat sdfStart = new SimpleDateFormat(sTargetFormatDate + " z");
			start = (Date)sdfStart.parse (tzStartDate);
			hEndDate = hEndDate.trim();
			String tzEndDate = hEndDate + " " + tzone;
			//format with time zone
			SimpleDateFormat sdfEnd = new SimpleDateFormat(sTargetFormatDate + " z");
			end = (Date)sdfEnd.parse (tzEndDate);

            java.util.Date nowDate = new java.util.Date();
            DateFormatHelper dateFom = new DateFormatHelper();
            String todayDate = dateFom.formatDate(nowDate, sTargetFormatDate, tzone);
            todayDate = todayDate.trim();
            String tztodayDate = todayDate + " " + tzone;
            //set the format with TZ
            SimpleDateFormat sdftodayDate = new SimpleDateFormat(sTargetFormatDate + " z");
            Date today = (Date)sdftodayDate.parse (tztodayDate);

            //compare the start date with today date
			int startCompValue=start.compareTo(today);

            //compare the end date with today Date
			int endCompValue=end.compareTo(today);

			/*
			 * -1 the date startCompValue is less than today date
			 *  0 the date startCompValue is equal to today date
			 *  1 the date startCompValue is greater than today date
			*/
			if (!(startCompValue == -1 || endCompValue == -1)){
				int compValue = end.compareTo(start);
				/*
				 * -1 the date end is less than start date
				 *  0 the date start and end date are equal
				 *  1 the date end is greater than start date
				 */
				if (compValue == -1){
					errorNum = -1;
				}
				else if ( compValue == 0 ){
					errorNum = 0;
				}
				else if ( compValue == 1){
					errorNum = 1;
				}
			}
			else
				errorNum = -2;
		}catch(Exception e){
			errorNum = -3;
		}
		StringBuffer retMsg = new StringBuffer(50);
		retMsg.append(errorNum);
		return ( retMsg.toString() );
	}
}
