/*
 * Turns loosely formatted date strings into Date values. Full-width separators are normalized
 * first, and text after a 年…月…日 date is cut off. Then Tools.getDateFromString is tried. If it
 * fails, the code falls back to regex extraction of the year, month and day numbers. In both
 * paths, one-digit years are moved into the 2000s and two-digit years into the 1900s.
 */
package com.brirorio.match;

import com.brirorio.util.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchUtil {

	// 从各种各样的日期字符串中提取日期
	public static Date getDateInforFromString(String dt) {
		if (dt == null || dt.isEmpty()) {
			return null;
		}

		int p;
		// Each full-width dash and ideographic full stop is replaced by an ASCII "-". The loops
		// run until none remain, so the parser only sees one kind of separator.
		while ((p = dt.indexOf("－")) >= 0) {
			dt = dt.substring(0, p) + "-" + dt.substring(p + 1);
		}
		while ((p = dt.indexOf("。")) >= 0) {
			dt = dt.substring(0, p) + "-" + dt.substring(p + 1);
		}
		
		// Only when 年, 月 and 日 appear in that order is the string cut right after 日, dropping
		// trailing text. For example, "2012年7月12日 12:45" becomes "2012年7月12日".
		if(dt.indexOf("年")>=0 && dt.indexOf("月")>dt.indexOf("年") && dt.indexOf("日")>dt.indexOf("月"))
		{
			p = dt.indexOf("日");
			dt = dt.substring(0, p+1);
		}

		Date holdDate = null;
		// Any Throwable from the parser is swallowed, so a failed or null parse falls through to
		// the regex extraction below.
		try {
			// 通过日期工具获取日期
			holdDate = Tools.getDateFromString(dt);
		} catch (Throwable e) {
		}
		if (holdDate != null) {
			// 修正可能的1位数和2位数的年份
			Calendar cal = Calendar.getInstance();
			cal.setTime(holdDate);
			int year = cal.get(Calendar.YEAR);
			// Years 0 to 9 get 2000 added and years 10 to 99 get 1900 added: a parsed year 5
			// becomes 2005, and 12 becomes 1912.
			if(year<10)
			{
				year += 2000;
				cal.set(Calendar.YEAR, year);
			}
			else if (year < 100) {
				year += 1900;
				cal.set(Calendar.YEAR, year);
			}
			
			holdDate = cal.getTime();
			return holdDate;
		}

		// 查找"[0-9]+年"
		Pattern p1 = Pattern.compile("[0-9]+年");
		Matcher m = p1.matcher(dt);
		// The fallback needs digits followed by 年; without them the whole method returns null.
		if (!m.find()) {
			return null;
		}

		// 从dt中提取出年份
		String g = m.group(0);
		int year = Integer.parseInt(g.substring(0, g.length() - 1));
		if (year < 10) {
			year += 2000;
		} else if (year < 100) {
			year += 1900;
		}
		
		// 查找"[0-9]+月"
		p1 = Pattern.compile("[0-9]+月");
		m = p1.matcher(dt);
		int month;
		if(m.find())
		{
			String g1 = m.group(0);
			// Calendar months are zero-based, so "7月" gives 6. If no 月 is found, the code tries
			// the digits before 约, and if neither matches it uses January.
			month = Integer.parseInt(g1.substring(0, g1.length() - 1)) - 1;
		}
		else
		{
			// 查找"[0-9]+约"
			p1 = Pattern.compile("[0-9]+约");
			m = p1.matcher(dt);
			if(m.find())
			{
				String g1 = m.group(0);
				month = Integer.parseInt(g1.substring(0, g1.length() - 1)) - 1;
			}
			else
			{
				month = 0;
			}
		}
		
		// 查找"[0-9]+日"
		p1 = Pattern.compile("[0-9]+日");
		m = p1.matcher(dt);
		int day;
		if(m.find())
		{
			String g1 = m.group(0);
			day = Integer.parseInt(g1.substring(0, g1.length() - 1));
		}
		else
		{
			// A missing 日 value defaults to the 1st of the month.
			day = 1;
		}
		
		Calendar cal = Calendar.getInstance();
		// The time is fixed at 12:00:00, but MILLISECOND keeps the current clock's value because
		// Calendar.set does not clear it.
		cal.set(year, month, day, 12, 0, 0);
		return cal.getTime();
	}

	/**
	 * Prints the results of two sample strings. The first result is dereferenced directly, so a
	 * null parse would throw here.
	 */
	public static void main(String argv[])
	{
		Date holdDate = MatchUtil.getDateInforFromString("2012.7.12 12:45:12");
		System.out.println(String.format("%1$tF %1$tT", new java.sql.Date(holdDate.getTime())));
		
		String s = "2003012321:57:58";
		System.out.println(getDateInforFromString(s));
	}
}
