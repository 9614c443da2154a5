/*
 * Computes birth-date distributions over the Player table: by month, day of month, weekday,
 * Chinese zodiac animal and Western star sign. Each getter opens its own Database, runs one
 * grouped count query and turns each row into a NameCountPercent. Only after all rows are read
 * does it set the grand total on every entry, so getPercent can divide by it. Errors are printed
 * and swallowed and the Database is closed in finally, so callers receive a list that may be empty
 * or partial.
 */
package com.brirorio.statistics;

import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

public class AmuseStatistic 
{
	/**
	 * Holds a label, its row count and the total across all rows of one statistic; the percent is
	 * derived on demand.
	 */
	public static class NameCountPercent
	{
		String Name;
		int Count;
		int TotalCount;
		public NameCountPercent(String name, int count) {
			super();
			Name = name;
			Count = count;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public int getCount() {
			return Count;
		}
		public void setCount(int count) {
			Count = count;
		}
		public int getTotalCount() {
			return TotalCount;
		}
		public void setTotalCount(int totalCount) {
			TotalCount = totalCount;
		}
		public float getPercent(){
			// Float division gives e.g. Count 3 of TotalCount 12 = 25.0; TotalCount stays 0 until
			// setTotalCount runs, which makes this Infinity or NaN.
			return (float)Count * 100 / (float)TotalCount;
		}
	}
	
	public static Vector<NameCountPercent> getMonthCount()
	{
		Vector<NameCountPercent> list = new Vector<NameCountPercent>();
		Database database = null;
		
		try
		{
			database = new Database();
			database.setAutoCommit(false);
	 
			// Birthdays on January 1 are left out by the month/day condition; rows come back
			// ordered by month, and months with no players produce no entry.
			String sql = "select Month(Birthday), count(*) from Player where Birthday is not null and (Month(Birthday) > 1 or Day(Birthday) > 1) group by Month(Birthday) order by Month(Birthday)";

			ResultSet rs = database.queryAll(sql);
			int totalcount = 0;
			while(rs.next()) 
			{
				int month = rs.getInt(1);
				int count = rs.getInt(2);
				list.add(new NameCountPercent(String.valueOf(month), count));
				totalcount += count;
			}
			// The total is only known after the last row, so it is applied in a second pass.
			for(NameCountPercent ncp: list)
				ncp.setTotalCount(totalcount);
		}catch (Exception e) {
			// On failure the entries read so far are still returned; if the failure came before
			// the second pass their TotalCount is 0.
			System.err.println("统计棋手数量按出生月份分布");
			e.printStackTrace();
		}finally{
			if(database != null) database.close();
		}
		return list;
	}

	public static Vector<NameCountPercent> getDayCount()
	{
		Vector<NameCountPercent> list = new Vector<NameCountPercent>();
		Database database = null;
		
		try
		{
			database = new Database();
			database.setAutoCommit(false);
	 
			// Same filter as the month query, grouped by day of month instead.
			String sql = "select Day(Birthday), count(*) from Player where Birthday is not null and (Month(Birthday) > 1 or Day(Birthday) > 1) group by Day(Birthday) order by Day(Birthday)";
	
			ResultSet rs = database.queryAll(sql);
			int totalcount = 0;
			while(rs.next()) 
			{
				int month = rs.getInt(1);
				int count = rs.getInt(2);
				list.add(new NameCountPercent(String.valueOf(month), count));
				totalcount += count;
			}
			for(NameCountPercent ncp: list)
				ncp.setTotalCount(totalcount);
		}catch (Exception e) {
			System.err.println("统计棋手数量按出生日期分布");
			e.printStackTrace();
		}finally{
			if(database != null) database.close();
		}
		return list;
	}

	/**
	 * Index 0 is 天 for Sunday, then 一 to 六 for Monday to Saturday; 星期 is prefixed to form each
	 * label.
	 */
	static String weekday_name = "天一二三四五六";
	public static Vector<NameCountPercent> getWeekDayCount()
	{
		Vector<NameCountPercent> list = new Vector<NameCountPercent>();
		Database database = null;
		
		try
		{
			database = new Database();
			database.setAutoCommit(false);
	 
			String sql = "select datepart(weekday,Birthday), count(*) from Player where Birthday is not null and (Month(Birthday) > 1 or Day(Birthday) > 1) group by datepart(weekday,Birthday) order by datepart(weekday,Birthday)";
	
			ResultSet rs = database.queryAll(sql);
			int totalcount = 0;
			while(rs.next()) 
			{
				// A datepart result of 1 maps to index 0 and so becomes 星期天, and 7 becomes 星期六;
				// the labels follow the database's weekday numbering.
				int weekday = rs.getInt(1) - 1;
				int count = rs.getInt(2);
				String name = "星期" + weekday_name.substring(weekday,weekday+1);
				list.add(new NameCountPercent(name, count));
				totalcount += count;
			}
			for(NameCountPercent ncp: list)
				ncp.setTotalCount(totalcount);
		}catch (Exception e) {
			System.err.println("统计棋手数量按出生日期分布");
			e.printStackTrace();
		}finally{
			if(database != null) database.close();
		}
		return list;
	}

	static String shuxiang_name = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
	public static Vector<NameCountPercent> getShuxiangCount()
	{
		Vector<NameCountPercent> list = new Vector<NameCountPercent>();
		Database database = null;

		try
		{
			database = new Database();
			database.setAutoCommit(false);
			 
			// Computes year minus (year/12)*12 with integer division, the year's remainder mod 12;
			// unlike the other queries, January 1 birthdays are kept.
			String sql = "select year(Birthday) - (year(Birthday) / 12) * 12, count(*) from player where birthday is not null group by year(Birthday) - (year(Birthday) / 12) * 12 order by year(Birthday) - (year(Birthday) / 12) * 12";
	
			ResultSet rs = database.queryAll(sql);
			int totalcount = 0;
			while(rs.next()) 
			{
				// Shifts the remainder to an index into shuxiang_name: for 2000, 2000 - 166*12 = 8
				// and (8 + 8) % 12 = 4, the fifth animal 龙.
				int day = (rs.getInt(1) + 8) % 12;
				int count = rs.getInt(2);
				String name = shuxiang_name.substring(day,day + 1);
				list.add(new NameCountPercent(name, count));
				totalcount += count;
			}
			for(NameCountPercent ncp: list)
				ncp.setTotalCount(totalcount);
			
		}catch (Exception e) {
			System.err.println("统计棋手数量按属相分布");
			e.printStackTrace();
		}finally{
			if(database != null) database.close();
		}
		return list;
	}

	/**
	 * Start of one sign: its name and the month and day on which it begins.
	 */
	static	class Star{
		String Name;
		int month;
		int day;
		public Star(String name, int month, int day) {
			super();
			Name = name;
			this.month = month;
			this.day = day;
		}
	}

	/**
	 * Entry k has month k; entry 0 with month 0 lets January dates before the 水瓶座 start fall back
	 * to 摩羯座, and entry 12 covers late December.
	 */
	static	Star star_range[] = {
		new Star("摩羯座",0,22),
		new Star("水瓶座",1,21),
		new Star("双鱼座",2,20),
		new Star("白羊座",3,21),
		new Star("金牛座",4,21),
		new Star("双子座",5,22),
		new Star("巨蟹座",6,22),
		new Star("狮子座",7,23),
		new Star("处女座",8,24),
		new Star("天秤座",9,24),
		new Star("天蝎座",10,24),
		new Star("射手座",11,23),
		new Star("摩羯座",12,22),
	};
	/**
	 * Finds the entry whose month matches: on or after its start day gives that sign, before it
	 * gives the previous entry's sign; e.g. (1, 20) returns 摩羯座 and (12, 10) returns 射手座. A month
	 * outside 0 to 12 reaches the fallback name.
	 */
	static String getStarName(int month, int day)
	{
		for(int index = 0; index < star_range.length; index++) {
			Star s = star_range[index];
			if(month == s.month && day >= s.day)
				return s.Name;
			else if(month == s.month && day < s.day){
				return star_range[index - 1].Name;
			}
		}
		return "馒头座";
	}
	
	public static void main(String[] args) {
		// Prints the sign for January 20, one day before the 水瓶座 start in the table.
		System.out.println(getStarName(1, 20));
	}
	
	public static Vector<NameCountPercent> getStarCount()
	{
		Vector<NameCountPercent> list = new Vector<NameCountPercent>();
		Hashtable<String,NameCountPercent> ht = new Hashtable<String,NameCountPercent>();
		Database database = null;
		
		try
		{
			database = new Database();
			database.setAutoCommit(false);
	 
			// Counts per calendar day so each day can be mapped to a sign in Java; January 1 is
			// excluded as in the month query.
			String sql = "select Month(Birthday), Day(Birthday), count(*) from Player where Birthday is not null and (Month(Birthday) > 1 or Day(Birthday) > 1) group by Month(Birthday), Day(Birthday) order by Month(Birthday), Day(Birthday)";
	
			ResultSet rs = database.queryAll(sql);
			int totalcount = 0;
			while(rs.next()) 
			{
				int month = rs.getInt(1);
				int day = rs.getInt(2);
				int count = rs.getInt(3);
				String star = getStarName(month, day);
				
				// The Hashtable merges days of the same sign into one entry keyed by name, so
				// late-December and early-January rows both add to a single 摩羯座 entry; list keeps
				// first-seen order, which follows the month and day sort.
				NameCountPercent ncp = ht.get(star);
				if(ncp == null) {
					ncp = new NameCountPercent(star, count);
					list.add(ncp);
					ht.put(star, ncp);
				}
				else
					ncp.Count += count;
				totalcount += count;
			}

			for(NameCountPercent ncp: list)
				ncp.setTotalCount(totalcount);
		}catch (Exception e) {
			System.err.println("统计棋手数量按星座分布");
			e.printStackTrace();
		}finally{
			if(database != null) database.close();
		}
		return list;
	}

}
