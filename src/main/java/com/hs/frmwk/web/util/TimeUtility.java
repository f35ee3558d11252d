/*
 * Holds a duration as a total number of seconds together with its split into days, hours, minutes
 * and seconds. Each constructor and setter stores the total and derives the four parts again
 * through convertTime(long), and clearTime zeroes all five, so the parts match the total. The
 * getters only read these fields.
 */
package com.hs.frmwk.web.util;

public class TimeUtility {
	private long totalSecond = 0;
	
	private int day = 0;
	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	
	public TimeUtility() {
		clearTime();		
	}
	
	public TimeUtility(long second) {		
		totalSecond = second;
		
		convertTime(totalSecond);		
	}
	
	public void setTime(long second) {
		totalSecond = second;
		
		convertTime(totalSecond);		
	}
	
	public void setTime(int day, int hour, int minute, int second) {
		convertTime(day, hour, minute, second);		
	}
	
	public void setTime(int day, int hour, int minute) {
		convertTime(day, hour, minute);		
	}
	
	public void clearTime() {
		totalSecond = 0;
		
		day = 0;
		hour = 0;
		minute = 0;
		second = 0;
	}
	
	/**
	 * Days are not capped: 90061 seconds gives 1501 minutes and second 1, then 25 hours and minute
	 * 1, then day 1 and hour 1. A negative total gives negative parts, and a day count beyond int
	 * range makes parseInt throw.
	 */
	private void convertTime(long varTime) {
		long tempMinute = 0;
		long tempHour = 0;
		
		tempMinute = varTime / 60;		
		second = Integer.parseInt(Long.toString(varTime % 60));		
		tempHour = tempMinute / 60;
		minute = Integer.parseInt(Long.toString(tempMinute % 60));
		day = Integer.parseInt(Long.toString(tempHour / 24));
		hour = Integer.parseInt(Long.toString(tempHour % 24));
	}
	
	/**
	 * Inputs may overflow their units and are normalized: 0 days, 25 hours, 61 minutes and 0
	 * seconds make 93660 seconds, read back as day 1, hour 2, minute 1.
	 */
	private void convertTime(int day, int hour, int minute, int second) {
		long tempTotalSecond = 0;
		
		clearTime();
		
		tempTotalSecond = (((((Long.parseLong(Integer.toString(day)) * 24) + 
			                  Long.parseLong(Integer.toString(hour))) * 60) +
			                  Long.parseLong(Integer.toString(minute))) * 60) + 
			                  Long.parseLong(Integer.toString(second));
		
		totalSecond = tempTotalSecond;
		
		convertTime(totalSecond);
	}
	
	private void convertTime(int day, int hour, int minute) {
		long tempTotalSecond = 0;
		
		clearTime();
		
		tempTotalSecond = (((((Long.parseLong(Integer.toString(day)) * 24) + 
			                  Long.parseLong(Integer.toString(hour))) * 60) +
			                  Long.parseLong(Integer.toString(minute))) * 60);
		
		totalSecond = tempTotalSecond;
		
		convertTime(totalSecond);
	}
	
	public int getDay() {
		return this.day;
	}
	
	public int getHour() {
		return this.hour;
	}
	
	public int getMinute() {
		return this.minute;
	}
	
	public int getSecond() {
		return this.second;
	}
	
	public long getTotalSecond() {
		return this.totalSecond;
	}
	
	public String toString() {
		String tempPrint = "TotalSecond : " + totalSecond + 
			               " ,Day : " + getDay() + " ," +
						   "Hour : " + getHour() + " ," +
						   "Minute : " + getMinute() + " ," +
						   "Second : " + getSecond();
		
		return(tempPrint);
	}
}
