/*
 * Formats a date as a localized label relative to the current time: "yesterday", "today", or month
 * and day otherwise. getDateString reads both dates through Calendar in the default time zone and
 * asks checkYesterday, which compares day-of-year, before it falls back to comparing calendar
 * fields.
 */
package com.ixrorio.hsp.ui.util;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.Calendar;
import java.util.Date;

public class DateStringUtil {

	public static String getDateString(Date date) {
		Calendar cal = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		
		cal.setTime(date);
		
		int year = cal.get(Calendar.YEAR);
		// Calendar months start at 0, so adding 1 gives 1 to 12 for the monthday string.
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH)+1;
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		
		String dateString = null;
		
		// One day before today is yesterday across a month or year change too.
		if(checkYesterday(cal, now)) {
			return ResourceUtil.getString("hsp.view.date.yesterday");
		}
		// The result is today only when year, month and day all match. Any other date, including
		// future dates and earlier years, shows as month and day; for example, March 5 of last
		// year gives monthday with 3 and 5.
		if(year == nowYear) {
			if(month == nowMonth) {
				if(day == nowDay) {
					dateString = ResourceUtil.getString("hsp.view.date.today");
				}
				else {
					if(checkYesterday(cal, now)) {
						dateString = ResourceUtil.getString("hsp.view.date.yesterday");
					}
					else {
						dateString = ResourceUtil.getString("hsp.view.date.monthday",month,day);
					}
				}
			}
			else {
				dateString = ResourceUtil.getString("hsp.view.date.monthday",month,day);
			}
		}
		else {
			dateString = ResourceUtil.getString("hsp.view.date.monthday",month,day);
		}
		
		return dateString;
	}
	
	/**
	 * True when cal is the day before now, ignoring time of day. Within one year, the day-of-year
	 * values must differ by one. Across a year change, cal must be the last day of its year (365
	 * or 366 by getActualMaximum) and now must be day 1, so Dec 31 followed by Jan 1 of the next
	 * year passes.
	 */
	private static boolean checkYesterday(Calendar cal, Calendar now) {
		int year = cal.get(Calendar.YEAR);
		int dateOfYear = cal.get(Calendar.DAY_OF_YEAR);
		
		int nowYear = now.get(Calendar.YEAR);
		int nowDateOfYear = now.get(Calendar.DAY_OF_YEAR);
		
		boolean check = false;
		if(year == nowYear) {
			if(dateOfYear == nowDateOfYear-1) {
				check = true;
			}
		}
		else if(year == nowYear-1){
			if(dateOfYear == cal.getActualMaximum(Calendar.DAY_OF_YEAR)) {
				if(nowDateOfYear == now.getActualMinimum(Calendar.DAY_OF_YEAR)) {
					check = true;
				}
			}
		}
		
		return check;
	}
}
