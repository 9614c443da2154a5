/*
 * Converts between dates and strings and works out calendar-relative dates such as yesterday,
 * month ends and the bounds of ten-day periods. The static methods work on a Date passed in and
 * use dotted yyyy.MM.dd text. The instance methods share the fields year, month, day and gc, which
 * getDateCur reloads from the calendar field before most computations. Many instance methods build
 * unpadded year-month-day text and pass it to dateFormat, which parses it with
 * java.sql.Date.valueOf and prints it zero-padded. The calendar field is fixed when the object is
 * built and moves only through addDays.
 */
package com.brirorio.util;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateFunc {

	/**
	 * Working date fields, with month 1-based. getDateCur overwrites them, while reduceMonth,
	 * nextMonth, reduceDay and lastDayInMonth change them in place. A method that does not reload
	 * them sees whatever the last call left.
	 */
	int year, month, day, hour, minute, second;
	String tempMonth;
	/**
	 * Used by daysInMonth only to call isLeapYear on the year field, so it must be set before
	 * daysInMonth runs. The constructor sets it through getDateCur.
	 */
	GregorianCalendar gc;
	
	/**
	 * Reference instant for the instance methods: the moment of construction, shifted only by
	 * addDays.
	 */
	Calendar calendar = new GregorianCalendar();

	public DateFunc() {
		getDateCur();
	}
	
	/**
	 * Parses sdate with java.sql.Date.valueOf, which accepts yyyy-m-d with one- or two-digit month
	 * and day and throws IllegalArgumentException otherwise. It then prints the date with the
	 * given SimpleDateFormat pattern, so "2024-3-5" with "yyyy-MM-dd" gives "2024-03-05".
	 */
	public static String dateFormat(String sdate,String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format); 
		java.sql.Date date = java.sql.Date.valueOf(sdate);
		String dateString = formatter.format(date);
		return dateString;
	}
	/**
	 * Builds yyyy.MM.dd text, the format getDateOf parses back. Adding 101 to the 0-based month or
	 * 100 to the day and dropping the first digit zero-pads to two digits: March has MONTH 2,
	 * giving 103 and then "03".
	 */
	public static String DateToString(java.util.Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String sDate = "";
		sDate += calendar.get(Calendar.YEAR);
		sDate += "." + ((int) (calendar.get(Calendar.MONTH) + 101) + "").substring(1);
		sDate += "." + ((int) (calendar.get(Calendar.DAY_OF_MONTH) + 100) + "").substring(1);
		return sDate;
	}
	/**
	 * Uses the same padding as DateToString plus HH:mm:ss on a 24-hour clock, matching the pattern
	 * getDatetimeOf parses. A null date yields null.
	 */
	public static String DatetimeToString(java.util.Date date) {
		if (date==null)
			return null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String sDate = "";
		sDate += calendar.get(Calendar.YEAR);
		sDate += "." + ((int) (calendar.get(Calendar.MONTH) + 101) + "").substring(1);
		sDate += "." + ((int) (calendar.get(Calendar.DAY_OF_MONTH) + 100) + "").substring(1);
		sDate += " " + ((int) (calendar.get(Calendar.HOUR_OF_DAY) + 100) + "").substring(1);
		sDate += ":" + ((int) (calendar.get(Calendar.MINUTE) + 100) + "").substring(1);
		sDate += ":" + ((int) (calendar.get(Calendar.SECOND) + 100) + "").substring(1);
		return sDate;
	}
	/**
	 * Returns only HH:mm:ss, each part zero-padded by adding 100 and dropping the first digit.
	 */
	public static String TimeToString(java.util.Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		String sDate = "";
		sDate += ((int) (calendar.get(Calendar.HOUR_OF_DAY) + 100) + "").substring(1);
		sDate += ":" + ((int) (calendar.get(Calendar.MINUTE) + 100) + "").substring(1);
		sDate += ":" + ((int) (calendar.get(Calendar.SECOND) + 100) + "").substring(1);
		return sDate;
	}
	public static String dateFormat(String sdate){
		return dateFormat(sdate,"yyyy-MM-dd");
	}
	/**
	 * Reloads year, 1-based month, day and the time fields from the calendar field, undoing
	 * changes made by reduceMonth, nextMonth or reduceDay. It does not read the system clock, so
	 * repeated calls return the same moment unless addDays has moved it.
	 */
	public void getDateCur() {

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		
		gc = new GregorianCalendar(year, month, day);
		
		hour = calendar.get(Calendar.HOUR_OF_DAY); // 24小时制
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
	}
	/**
	 * Joins the fields without padding, so 5 March 2024 at 09:07:02 comes out as 2024-3-5 9:7:2.
	 */
	public String getDateTime() {
		getDateCur();
		return (Integer.toString(year)) + "-" + (Integer.toString(month)) + "-"
				+ (Integer.toString(day)) + " " + (Integer.toString(hour))
				+ ":" + (Integer.toString(minute)) + ":"
				+ (Integer.toString(second));
	}
	/**
	 * Formats the calendar field directly and leaves the shared fields untouched.
	 */
	public String getDateTime(String format){
		SimpleDateFormat formatter = new SimpleDateFormat(format); 
		String dateString = formatter.format(calendar.getTime());
		return dateString;
	}
	/**
	 * Starts from the current system time rather than the calendar field. It adds amount days,
	 * with negative values going back and month and year ends rolling over, then returns
	 * yyyy-MM-dd.
	 */
	public String dateAdd(int amount) {
		Calendar cal = new GregorianCalendar();
		java.util.Date trialTime = new java.util.Date();
		cal.setTime(trialTime);
		cal.add(cal.DATE, amount);

		int y = cal.get(cal.YEAR);
		int m = cal.get(cal.MONTH) + 1;
		int d = cal.get(cal.DAY_OF_MONTH);
		String ymd = (Integer.toString(y)) + "-" + (Integer.toString(m)) + "-"
				+ (Integer.toString(d));
		return dateFormat(ymd,"yyyy-MM-dd");
	}
	/**
	 * Shifts the stored calendar, so every later method that calls getDateCur works from the new
	 * date.
	 */
	public void addDays(int amount) {
		calendar.add(Calendar.DAY_OF_MONTH, amount);
		getDateCur();
	}
	/**
	 * Parses a yyyy-m-d sourceDate, adds amount days and returns zero-padded yyyy-MM-dd;
	 * "2024-02-28" plus 2 gives "2024-03-01".
	 */
	public String dateAdd(String sourceDate, int amount) {
		Calendar cal = new GregorianCalendar();
		java.sql.Date trialTime = java.sql.Date.valueOf(sourceDate);
		cal.setTime(trialTime);
		cal.add(cal.DATE, amount);

		int y = cal.get(cal.YEAR);
		int m = cal.get(cal.MONTH) + 1;
		int d = cal.get(cal.DAY_OF_MONTH);
		String ymd = (Integer.toString(y)) + "-" + (Integer.toString(m)) + "-"
				+ (Integer.toString(d));
		return dateFormat(ymd,"yyyy-MM-dd");
	}

	/**
	 * Maps the first day of a ten-day period to that period's last day: 1 becomes 10, 11 becomes
	 * 20, and 21 becomes the month's last day. Any other day is returned unchanged, as yyyy-MM-dd.
	 */
	public String dateAdd(String sourceDate) {
		Calendar cal = new GregorianCalendar();
		java.sql.Date trialTime = java.sql.Date.valueOf(sourceDate);
		cal.setTime(trialTime);

		// Writes the year field because daysInMonth reads it for the leap-year check. For
		// "2024-02-21" this gives 29 and the result "2024-02-29".
		year = cal.get(cal.YEAR);
		int m = cal.get(cal.MONTH) + 1;
		int d = cal.get(cal.DAY_OF_MONTH);

		gc = new GregorianCalendar(year, m, d);

		if (d == 1) {
			d = 10;
		} else if (d == 11) {
			d = 20;
		} else if (d == 21) {
			d = daysInMonth(m);
		}

		String ymd = (Integer.toString(year)) + "-" + (Integer.toString(m)) + "-"
				+ (Integer.toString(d));
		return dateFormat(ymd,"yyyy-MM-dd");
	}
	/**
	 * theMonth is 1-based, and values outside 1 to 12 throw ArrayIndexOutOfBoundsException.
	 * February gets 29 when the year field, not an argument, is a Gregorian leap year, so callers
	 * must set year first.
	 */
	public int daysInMonth(int theMonth) {
		int[] daysInMonths = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		System.out.println("opop");
		daysInMonths[1] += gc.isLeapYear(year) ? 1 : 0;
		return daysInMonths[theMonth - 1];
	}
	/**
	 * yMonth must be a full date that java.sql.Date.valueOf accepts. It is reprinted as yyyy-MM
	 * and cut into year and month, which overwrite the shared fields; "2023-02-15" returns 28.
	 */
	public int lastDayInMonth(String yMonth){
		String thisDate=yMonth;
		thisDate=dateFormat(thisDate,"yyyy-MM");
		month=Integer.parseInt(thisDate.substring(5,7));
		year=Integer.parseInt(thisDate.substring(0,4));
		
		gc = new GregorianCalendar(year, month, 1);
		int lastday = daysInMonth(month);
		return lastday;
	}
	/**
	 * Steps month back by one, wrapping January to December of the previous year, and returns the
	 * new month.
	 */
	public int reduceMonth() {
		if (month == 1) {
			month = 12;
			year--;
		} else
			month--;
		return month;
	}
	/**
	 * Steps month forward, wrapping December to January of the next year.
	 */
	public int nextMonth() {
		if (month == 12) {
			month = 1;
			year++;
		} else
			month++;
		return month;
	}
	/**
	 * On day 1 it steps to the previous month first, so the leap check already sees the adjusted
	 * year: 1 January 2024 becomes 31 December 2023.
	 */
	public int reduceDay() {
		if (day == 1) {
			month = reduceMonth();
			day = daysInMonth(month);
		} else
			day--;
		return day;
	}

	/**
	 * Returns the day before the calendar date as zero-padded yyyy-MM-dd and leaves the shared
	 * fields at that earlier date.
	 */
	public String getYestoday() {
		getDateCur();
		day = reduceDay();

		String mon = "";
		String day1 = "";

		if (day < 10) {
			day1 = "0" + Integer.toString(day); // 日
		} else {
			day1 = Integer.toString(day);
		}

		if (month < 10) {
			mon = "0" + Integer.toString(month); // 月
		} else {
			mon = Integer.toString(month);
		}

		return (Integer.toString(year)) + "-" + mon + "-" + day1;
	}
	
	/**
	 * Returns the previous month as yyyy-MM, so January 2024 gives "2023-12".
	 */
	public String getLastMonth() {
		getDateCur();
		month = reduceMonth();
		if (month < 10) {
			tempMonth = "0" + Integer.toString(month);
		} else {
			tempMonth = Integer.toString(month);
		}
		return (Integer.toString(year)) + "-" + (tempMonth);
	}

	public String getLastYear() {
		getDateCur();
		year--;
		return (Integer.toString(year));
	}

	public String getToday() {
		getDateCur();
		String mon = "";
		String day1 = "";

		if (day < 10) {
			day1 = "0" + Integer.toString(day); // 日
		} else {
			day1 = Integer.toString(day);
		}

		if (month < 10) {
			mon = "0" + Integer.toString(month); // 月
		} else {
			mon = Integer.toString(month);
		}

		return (Integer.toString(year)) + "-" + mon + "-" + day1;
	}
	/**
	 * Returns yyMMdd. The substring keeps the last two digits of a four-digit year, so 5 March
	 * 2024 gives "240305".
	 */
	public String getSixBitDate() {
		getDateCur();
		String mon = "";
		String day1 = "";

		if (day < 10) {
			day1 = "0" + Integer.toString(day); // 日
		} else {
			day1 = Integer.toString(day);
		}

		if (month < 10) {
			mon = "0" + Integer.toString(month); // 月
		} else {
			mon = Integer.toString(month);
		}

		return Integer.toString(year).substring(2,4) + mon + day1;
	}

	/**
	 * Returns the current month as yyyy-MM and also leaves it in tempMonth.
	 */
	public String getCurMonth() {
		getDateCur();
		if (month < 10) {
			tempMonth = "0" + Integer.toString(month);
		} else {
			tempMonth = Integer.toString(month);
		}
		return (Integer.toString(year)) + "-" + (tempMonth);
	}

	public String getCurYear() {
		getDateCur();
		return Integer.toString(year);
	}
	/**
	 * Returns the last day of the previous month. reduceMonth runs before daysInMonth so the leap
	 * check sees the adjusted year.
	 */
	public String getPriorMonthLastDay() {
		getDateCur();
		month = reduceMonth();
		day = daysInMonth(month);
		return dateFormat(
				(Integer.toString(year)) + "-" + (Integer.toString(month))
						+ "-" + (Integer.toString(day)),"yyyy-MM-dd"
		);
	}

	public String getPriorMonthFirstDay() {
		getDateCur();
		month = reduceMonth();
		return dateFormat(
				(Integer.toString(year)) + "-" + (Integer.toString(month))
						+ "-" + "01","yyyy-MM-dd"
		);
	}
	
	public String getThisMonthLastDay() {
		getDateCur();
		day = daysInMonth(month);
		return dateFormat(
				(Integer.toString(year)) + "-" + (Integer.toString(month))
						+ "-" + (Integer.toString(day)),"yyyy-MM-dd"
		);
	}

	public String getThisMonthFirstDay() {
		getDateCur();
		return dateFormat(
				(Integer.toString(year)) + "-" + (Integer.toString(month))
						+ "-" + "01","yyyy-MM-dd"
		);
	}
	
	
	/**
	 * Ten-day periods split a month into days 1–10, 11–20 and 21 to the end. This returns the last
	 * day of the previous period: the previous month's last day from days 1–10, the 10th from days
	 * 11–20, and the 20th otherwise.
	 */
	public String getPriorTenLastDay() {
		getDateCur();
		if (day <= 10) {
			month = reduceMonth();
			day = daysInMonth(month);

			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + (Integer.toString(day)),"yyyy-MM-dd");
		} else if (day > 10 && day <= 20) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "10","yyyy-MM-dd");
		} else
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "20","yyyy-MM-dd");
	}

	/**
	 * Returns the first day of the previous period: the 21st of the previous month, the 1st or the
	 * 11th. The unpadded "1" is accepted by valueOf and padded by dateFormat.
	 */
	public String getPriorTenFirstDay() {
		getDateCur();
		if (day <= 10) {
			month = reduceMonth();
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "21","yyyy-MM-dd");
		} else if (day > 10 && day <= 20) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "1","yyyy-MM-dd");
		} else
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "11","yyyy-MM-dd");
	}

	/**
	 * Returns the last day of the next period: the 20th, the month's last day, or the 10th of the
	 * following month. nextMonth rolls December into January of the next year.
	 */
	public String getNextTenLastDay() {
		getDateCur();
		if (day <= 10) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "20","yyyy-MM-dd");
		} else if (day > 10 && day <= 20) {
			day = daysInMonth(month);
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + (Integer.toString(day)),"yyyy-MM-dd");
		} else {
			month = nextMonth();
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "10","yyyy-MM-dd");
		}
	}

	/**
	 * Returns the first day of the next period: the 11th, the 21st, or the 1st of the following
	 * month.
	 */
	public String getNextTenFirstDay() {
		getDateCur();
		if (day <= 10) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "11","yyyy-MM-dd");
		} else if (day > 10 && day <= 20) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "21","yyyy-MM-dd");
		} else {
			month = nextMonth();
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "1","yyyy-MM-dd");
		}
	}
	
	
	/**
	 * Returns the last day of the current period: the 10th, the 20th or the month's last day.
	 */
	public String getThisTenLastDay() {
		getDateCur();
		if (day <= 10) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "10","yyyy-MM-dd");
		} else if (day > 10 && day <= 20) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "20","yyyy-MM-dd");
		} else {
			day = daysInMonth(month);
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + (Integer.toString(day)),"yyyy-MM-dd");
		}
	}

	/**
	 * Returns the first day of the current period: the 1st, the 11th or the 21st.
	 */
	public String getThisTenFirstDay() {
		getDateCur();
		if (day <= 10) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "1","yyyy-MM-dd");
		} else if (day > 10 && day <= 20) {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "11","yyyy-MM-dd");
		} else {
			return dateFormat(
					(Integer.toString(year)) + "-" + (Integer.toString(month))
							+ "-" + "21","yyyy-MM-dd");
		}
	}
	
	/**
	 * DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so 2 minus it is the offset to Monday;
	 * Wednesday gives -2. Sunday would give +1, so it is changed to -6, treating weeks as Monday
	 * to Sunday. The time of day is kept.
	 */
	public static java.util.Date getMondayOf(java.util.Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int days = 2 - calendar.get(Calendar.DAY_OF_WEEK);
		if (days==1)  days=-6;
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}
	
	/**
	 * 8 minus DAY_OF_WEEK reaches the following Sunday, with Monday giving +6. Sunday itself gives
	 * 7, reset to 0 so a Sunday maps to itself.
	 */
	public static java.util.Date getSundayOf(java.util.Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int days = 8 - calendar.get(Calendar.DAY_OF_WEEK);
		if (days==7) days=0;
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}
	
	/**
	 * Parses dotted text as written by DateToString. SimpleDateFormat is lenient by default, so
	 * month 13 rolls into the next year; ParseException comes only when the text does not match
	 * the pattern.
	 */
	public static java.util.Date getDateOf(String dateString) throws ParseException{
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd"); 
		return dateformat.parse(dateString);
	}
	/**
	 * Uses the same parse as getDateOf and wraps the millisecond value in a java.sql.Date.
	 */
	public static java.sql.Date getSqlDateOf(String dateString) throws ParseException{
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd");
		return new java.sql.Date(dateformat.parse(dateString).getTime());
	}
	public static java.util.Date getDatetimeOf(String dateString) throws ParseException{
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss"); 
		return dateformat.parse(dateString);
	}
	/**
	 * The parsed time of day stays in the millisecond value even though the result is a
	 * java.sql.Date.
	 */
	public static java.sql.Date getSqlDatetimeOf(String dateString) throws ParseException{
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		return new java.sql.Date(dateformat.parse(dateString).getTime());
	}
	/**
	 * Returns a new Date that many days later, or earlier if negative; the argument is not
	 * modified.
	 */
	public static java.util.Date dateAdd(java.util.Date date,int days){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
	/**
	 * DAY_OF_WEEK 1 is Sunday, so subtracting one indexes the array from 0, and Monday gives
	 * "星期一".
	 */
	public static String getWeekDayString(java.util.Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		String[] weekdayString={"日","一","二","三","四","五","六"};
		return "星期"+weekdayString[weekday-1];
	}
	/**
	 * Counts whole days from date2 to date1 and is positive when date1 is later. Both dates are
	 * moved to midnight of their own day, so the time of day is ignored: 10 March 23:00 minus 9
	 * March 01:00 gives 1.
	 */
	public static int dateSub(java.util.Date date1, java.util.Date date2){
		long MilliSecond;
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date1);
		calendar1.set(Calendar.HOUR_OF_DAY, 0);
		calendar1.clear(Calendar.MINUTE);
		calendar1.clear(Calendar.SECOND);
		calendar1.clear(Calendar.MILLISECOND);
		
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);
		calendar2.set(Calendar.HOUR_OF_DAY, 0);
		calendar2.clear(Calendar.MINUTE);
		calendar2.clear(Calendar.SECOND);
		calendar2.clear(Calendar.MILLISECOND);
		MilliSecond=calendar1.getTimeInMillis()-calendar2.getTimeInMillis();  
		int days = (int)(MilliSecond/1000/3600/24);
		return days;
	}
}
