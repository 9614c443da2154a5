/*
 * Holds per-year match tallies for games whose GameGeneralInfor.Amateur equals the given flag. The
 * constructor runs four grouped SQL queries, each filling one YearNumber list. Lookups scan a list
 * for the year and fall back to 0, and white-side figures are derived by subtracting black figures
 * from totals. countlist alone defines which years getResultCount and getYear expose.
 */
package com.brirorio.statistics;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class StatisticsYear 
{
	/**
	 * One year and its count, built from each SQL result row.
	 */
	public static class YearNumber
	{
		int Year;
		int Number;

		public YearNumber(int year,int number)
		{
			Year = year;
			Number = number;
		}
		
		public int getYear(){return Year;}
		
		public int getNumber(){return Number;}
	};

	List<YearNumber> countlist = new ArrayList<YearNumber>();
	List<YearNumber> blacklist = new ArrayList<YearNumber>();
	List<YearNumber> innerlist = new ArrayList<YearNumber>();
	List<YearNumber> blackinlist = new ArrayList<YearNumber>();
	
	/**
	 * Concatenated into every query as gg.Amateur=value.
	 */
	int amateur = 0;
	
	/**
	 * All four lists are loaded eagerly, so any query failure aborts construction with
	 * DBException.
	 */
	public StatisticsYear(int amateur) throws DBException
	{
		this.amateur = amateur;
		
		freshCountList();
		freshBlackList();
		freshInnerList();
		freshBlackinList();
	}

	void freshCountList() throws DBException
	{
		// Replacing a non-empty list lets a repeated refresh start empty instead of appending
		// duplicate years.
		if(countlist.size()>0)
			countlist = new ArrayList<YearNumber>();
		
		Database database = null;
		try
		{
			// Each refresh opens its own Database, and the finally block closes it even when the
			// query throws.
			database = new Database();
			String sql = "select year(m.HoldDate), count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg "; 
			sql += "where year(m.HoldDate) is not null and year(m.HoldDate) <= year(getdate()) "; 
			sql += "and m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=" + amateur;
			// Only years with at least 30 matches are kept, newest first. The other three queries
			// have no threshold and no ordering.
			sql += " group by year(m.HoldDate) having count(*) >= 30 ";
			sql += "order by year(m.HoldDate) desc";
			ResultSet rs = database.queryAll(sql);
			while(rs.next())
				countlist.add(new YearNumber(rs.getInt(1),rs.getInt(2)));
		}
		catch(Exception e)
		{
			throw new DBException(e,"检索职业棋局年度数量出错","StatisticsYear.freshCountList()");
		}
		finally
		{
			if(database != null)
				database.close();
		}
	}

	void freshBlackList() throws DBException
	{
		if(blacklist.size()>0)
			blacklist = new ArrayList<YearNumber>();
		
		Database database = null;
		try
		{
			database = new Database();
			String sql = "select year(m.HoldDate), count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg "; 
			sql += "where year(m.HoldDate) is not null and year(m.HoldDate) <= year(getdate()) "; 
			// Counts only matches with Result = 1; getBlackCount reads this list.
			sql += "and m.GameID=dg.ID and dg.GeneralID=gg.ID and m.Result = 1 and gg.Amateur=" + amateur;
			sql += " group by year(m.HoldDate)";
			ResultSet rs = database.queryAll(sql);
			while(rs.next())
				blacklist.add(new YearNumber(rs.getInt(1),rs.getInt(2)));
		}
		catch(Exception e)
		{
			throw new DBException(e,"检索职业棋局年度执黑胜数量出错","StatisticsYear.freshBlackList()");
		}
		finally
		{
			if(database != null)
				database.close();
		}
	}

	void freshInnerList() throws DBException
	{
		if(innerlist.size()>0)
			innerlist = new ArrayList<YearNumber>();
		
		Database database = null;
		try
		{
			database = new Database();
			String sql = "select year(m.HoldDate), count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg "; 
			sql += "where year(m.HoldDate) is not null and year(m.HoldDate) <= year(getdate()) "; 
			// ResultNumber < 0 selects the matches that getInnerCount reports.
			sql += "and m.GameID=dg.ID and dg.GeneralID=gg.ID and m.ResultNumber < 0 and gg.Amateur=" + amateur;
			sql += " group by year(m.HoldDate)";
			ResultSet rs = database.queryAll(sql);
			while(rs.next())
				innerlist.add(new YearNumber(rs.getInt(1),rs.getInt(2)));
		}
		catch(Exception e)
		{
			throw new DBException(e,"检索职业棋局年度中盘胜数量出错","StatisticsYear.freshInnerList()");
		}
		finally
		{
			if(database != null)
				database.close();
		}
	}

	void freshBlackinList() throws DBException
	{
		if(blackinlist.size()>0)
			blackinlist = new ArrayList<YearNumber>();
		
		Database database= null;
		try
		{
			database = new Database();
			String sql = "select year(m.HoldDate), count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg "; 
			sql += "where year(m.HoldDate) is not null and year(m.HoldDate) <= year(getdate()) "; 
			// Both conditions apply together, so each year's figure here is at most that year's
			// figure in blacklist and in innerlist.
			sql += "and m.GameID=dg.ID and dg.GeneralID=gg.ID and m.Result = 1 and m.ResultNumber < 0 and gg.Amateur=" + amateur;
			sql += " group by year(m.HoldDate)";
			ResultSet rs = database.queryAll(sql);
			while(rs.next())
				blackinlist.add(new YearNumber(rs.getInt(1),rs.getInt(2)));
		}
		catch(Exception e)
		{
			throw new DBException(e,"检索职业棋局年度执黑中盘胜数量出错","StatisticsYear.freshBlackinList()");
		}
		finally
		{
			if(database != null)
				database.close();
		}
	}
	
	public int getResultCount()
	{
		return countlist.size();
	}
	
	/**
	 * Indexes countlist only, with 0 being the latest qualifying year. An index out of range
	 * throws IndexOutOfBoundsException.
	 */
	public int getYear(int index)
	{
		return countlist.get(index).Year;
	}
	
	public int getCount(int year)
	{
		// Linear scan; a year absent from the list, such as one under 30 matches, yields 0.
		for(YearNumber yn: countlist)
			if(yn.Year == year)
				return yn.Number;
		
		return 0; 
	}
	
	public int getBlackCount(int year)
	{
		for(YearNumber yn: blacklist)
			if(yn.Year == year)
				return yn.Number;
		
		return 0; 
	}
	
	public int getInnerCount(int year)
	{
		for(YearNumber yn: innerlist)
			if(yn.Year == year)
				return yn.Number;
		
		return 0; 
	}
	
	public int getBlackinCount(int year)
	{
		for(YearNumber yn: blackinlist)
			if(yn.Year == year)
				return yn.Number;
		
		return 0; 
	}
	
	public int getWhiteCount(int year)
	{
		// Counts the non-black results: 100 matches with 55 black wins gives 45.
		return getCount(year) - getBlackCount(year);
	}
	
	public int getWhiteinCount(int year)
	{
		// Same subtraction, restricted to the ResultNumber < 0 subset.
		return getInnerCount(year) - getBlackinCount(year);
	}
	
	public static String percentformat(int partnumber,int wholenumber)
	{
		// A zero whole is treated as 1 so the division still yields a number; the result is then
		// the part times 100.
		if(wholenumber==0) 
			wholenumber=1;
		
		// Formats with width 4 and one decimal, followed by a literal percent sign: 5 of 100 gives
		// " 5.0%" and 45 of 100 gives "45.0%".
		return String.format("%1$4.1f%%", 100.0*partnumber/wholenumber);
	}
}
