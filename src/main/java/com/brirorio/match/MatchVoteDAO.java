/*
 * Data access for match voting and monthly best matches. updateVoteValue adds a vote to each
 * listed match. In the same transaction, it recomputes the top-voted match of the first ID's month
 * into MonthBestMatch. The listing methods pass month filters to MatchDAO.getMatchListCore or join
 * Match with monthBestMatch. BestMatch pairs a "yyyy.mm" month key with its match count and
 * recorded best match. Each public method opens its own Database and closes it in finally.
 * getMonthBestMatchList reuses one connection through the getSpecifyMonthBestMatch overload that
 * takes a Database.
 */
package com.brirorio.match;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MatchVoteDAO {

	/**
	 * ids is a comma-separated ID list such as "15, 22". Any piece that does not parse as an int,
	 * including an empty string, throws NumberFormatException. The catch below turns that into a
	 * rollback and a DBException.
	 */
	public static void updateVoteValue(String ids, int userId)
		throws DBException
	{
		Database databaseupdate = null;
		try {
			databaseupdate = new Database();
			// With auto-commit off, the vote increments and the MonthBestMatch change commit or
			// roll back together.
			databaseupdate.setAutoCommit(false);
			
			// 只允许以逗号分隔的数字ID进入SQL
			StringBuilder idList = new StringBuilder();
			for (String part : ids.split(",")) {
				if (idList.length() > 0)
					idList.append(",");
				idList.append(Integer.parseInt(part.trim()));
			}
			String sql = "update Match set VotingAmount = VotingAmount+1 where ID in (" + idList + ")";
			PreparedStatement ps = databaseupdate.getPreparedStatement(sql);
			ps.executeUpdate();
			
			// 更新该棋局所在月份的最佳棋局
			int comma = ids.indexOf(",");
			int id = Integer.parseInt(comma >= 0 ? ids.substring(0, comma) : ids);
			sql = "select HoldDate from Match where id = " + id;
			ResultSet rs = databaseupdate.query(sql, 1);
			Date holdDate = rs.next() ? rs.getDate(1) : null;
			if(holdDate != null)
			{
				// Date.getYear counts from 1900 and getMonth is zero-based. A July 2012 date
				// therefore yields year 2012, month 7 and the key "2012-07", matching SQL Server
				// style 120's first seven characters.
				int year = holdDate.getYear()+1900;
				int month= holdDate.getMonth()+1;
				String yearmonth = String.format("%1$d-%2$02d", year, month);
				
				// This finds the matches in that month whose VotingAmount equals the month's
				// maximum. If several tie, only the first row returned is used.
				sql = "select ID from Match where convert(char(7),HoldDate,120) = '" + yearmonth + "' ";
				sql += "and VotingAmount = (select max(VotingAmount) from Match ";
				sql += "where convert(char(7),HoldDate,120) = '" + yearmonth + "')";
				rs = databaseupdate.query(sql, 1);
				if(rs.next())
				{
					int bestid = rs.getInt(1);
					sql = "select MatchID from MonthBestMatch where bestYear=" + year + " and bestMonth=" + month;
					rs = databaseupdate.query(sql, 1);
					// If a row exists for this year and month, its MatchID is replaced; otherwise
					// a new row is inserted.
					if(rs.next())
					{
						sql = "update MonthBestMatch set MatchID = " + bestid;
						sql += " where bestYear=" + year + " and bestMonth=" + month;
					}
					else
					{
						sql = "insert into MonthBestMatch(BestYear, BestMonth, MatchID) ";
						sql += "values(" + year + "," + month + "," + bestid + ")";
					}
					
					databaseupdate.execute(sql);
				}
			}
			
			databaseupdate.commit();
		} catch (Exception e) {
			// On any failure, the transaction is rolled back and auto-commit is restored before
			// the error is wrapped.
			databaseupdate.rollback();
			databaseupdate.setAutoCommit(true);
			throw new DBException(e, "获取棋局列表出错。", "VoteDAO.updateVoteValue(int)");
		} finally {
			databaseupdate.close();
		}
	}

	// 获取本月有投票的比赛，按投票数排序
	public static List<MatchBean> getCurrentMonthMatchVoting()
		throws DBException
	{
		// The current month is matched by comparing the first seven characters of HoldDateString
		// with today's date in style 120 ("yyyy-mm").
		return MatchDAO.getMatchListCore("m.VotingAmount > 0 and left(m.HoldDateString,7) = convert(char(7),getdate(),120)", "order by m.VotingAmount desc");
	}
	// 获取指定月份有投票的比赛，按投票数排序
	public static List<MatchBean> getSpecifyMonthMatchVoting(String Month)
		throws DBException
	{
		// Month needs at least seven characters, or substring throws. Only the year and month are
		// kept, and the day is forced to ".01" so the range starts on the 1st.
		Month = Month.substring(0, 7)+".01";
		Date date = MatchUtil.getDateInforFromString(Month);
		Calendar cal= Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		month += 1;
		// Incrementing December gives 12, which exceeds Calendar's maximum month of 11. It wraps
		// to January of the next year, so December 2012 becomes January 2013.
		if(month>cal.getMaximum(Calendar.MONTH))
		{
			month = cal.getMinimum(Calendar.MONTH);
			year += 1;
		}
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		
		Month = Tools.dateString(date);
		String Month1 = Tools.dateString(cal.getTime());
		
		// The half-open range [first of month, first of next month) covers every day of the month
		// whatever its length.
		return MatchDAO.getMatchListCore("m.VotingAmount > 0 and m.HoldDate >= '" + Month + "' and m.HoldDate < '" + Month1 + "'", "order by m.VotingAmount desc");
	}
	// 获取指定月份的所有比赛，按投票数排序
	public static List<MatchBean> getSpecifyMonthMatchVoted(String Month)
		throws DBException
	{
		Month = Month.substring(0, 7)+".01";
		Date date = MatchUtil.getDateInforFromString(Month);
		Calendar cal= Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		month += 1;
		if(month>cal.getMaximum(Calendar.MONTH))
		{
			month = cal.getMinimum(Calendar.MONTH);
			year += 1;
		}
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		
		Month = Tools.dateString(date);
		String Month1 = Tools.dateString(cal.getTime());
		
		// Same range as the voting query, but without the VotingAmount filter, so matches with no
		// votes are included.
		return MatchDAO.getMatchListCore("m.HoldDate >= '" + Month + "' and m.HoldDate < '" + Month1 + "'", "order by m.VotingAmount desc");
	}

	public static List<MatchBean> getAllMonthBestMatch(int photoWidth)
			throws DBException {
		// A lastNum of -1 omits the TOP clause, returning every recorded month.
		return getMonthBestMatch(-1, photoWidth);

	}

	public static List<MatchBean> getMonthBestMatch(int lastNum, int photoWidth)
			throws DBException {
		Database database = null;

		List<MatchBean> list = new ArrayList<MatchBean>();
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			// With lastNum 3, "top 3" is prepended. Zero or a negative value means no limit.
			if (lastNum > 0) {
				numString = "top " + lastNum;
			}

			String sql = "select " + numString + MatchDAO.matchColumnList();
			sql += "from Match m, Player pb, Player pw, SiteUser u, monthBestMatch bm ";
			sql += "where bm.MatchID = m.ID and m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and m.UploadID = u.ID ";
			// The newest month comes first, so TOP keeps the most recent best matches.
			sql += "order by bm.BestYear desc, bm.BestMonth desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				list.add(MatchDAO.getMatchBeanfromResultSet(rs));
			}

			// 根据比赛ID读取游戏ID
			MatchDAO.queryGameID(database, list);
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。",
					"MatchVoteDAO.getCurrentMonthMatch()");
		} finally {
			database.close();
		}

		return list;
	}

	/**
	 * The caller owns the Database and must close it. YearMonth is compared with HoldDate in style
	 * 102 ("yyyy.mm", for example "2012.07"). Only the first matching row is returned, with its
	 * game IDs filled in, or null if there is none.
	 */
	public static MatchBean getSpecifyMonthBestMatch(Database database, String YearMonth) 
			throws SQLException, DBException
	{
		String sql = "select " + MatchDAO.matchColumnList();
		sql += "from Match m, Player pb, Player pw, SiteUser u, monthBestMatch bm ";
		sql += "where bm.MatchID = m.ID and m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and m.UploadID = u.ID ";
		sql += "and convert(char(7),HoldDate,102)=?";

		PreparedStatement ps = database.getPreparedStatement(sql);
		ps.setString(1, YearMonth);

		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			MatchBean mb = MatchDAO.getMatchBeanfromResultSet(rs);
			MatchDAO.queryGameID(database, mb);
			return mb;
		}
		return null;
	}

	public static MatchBean getSpecifyMonthBestMatch(String YearMonth)
			throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			return getSpecifyMonthBestMatch(database, YearMonth);

		} catch (Exception e) {
			throw new DBException(e, "获取指定月份的最佳棋局出错。",
					"MatchVoteDAO.getSpecifyMonthBestMatch()");
		} finally {
			database.close();
		}
	}
	
	/**
	 * One row of the month list: a "yyyy.mm" key, the number of matches held that month, and that
	 * month's recorded best match.
	 */
	public static class BestMatch
	{
		String YearMonth;
		int count;
		MatchBean bestMatch;
		
		public String getYearMonth() {
			return YearMonth;
		}
		public void setYearMonth(String yearMonth) {
			YearMonth = yearMonth;
		}
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public MatchBean getBestMatch() {
			return bestMatch;
		}
		public void setBestMatch(MatchBean bestMatch) {
			this.bestMatch = bestMatch;
		}
		
	}
	
	public static List<BestMatch> getMonthBestMatchList(int skip, int num)
			throws DBException {
		Database database = null;

		List<BestMatch> list = new ArrayList<BestMatch>();
		try {
			database = new Database();
			database.setAutoCommit(true);

			// The query fetches the newest skip+num months up to the current month, and the first
			// skip rows are dropped while reading. For example, skip 10 and num 5 request top 15
			// and keep rows 11 to 15.
			String sql = "select top " + (skip+num) + " convert(char(7),HoldDate,102), count(*) from match ";
			sql += "where HoldDate is not null ";
			sql += "and convert(char(7),HoldDate,102) <= convert(char(7),getdate(),102) ";
			sql += "group by convert(char(7),HoldDate,102) ";
			sql += "order by convert(char(7),HoldDate,102) desc";

			ResultSet rs = database.queryAll(sql);
			int n = 0;
			while (rs.next()) {
				n += 1;
				if(n<=skip)
					continue;
				
				BestMatch bm = new BestMatch();
				bm.YearMonth = rs.getString(1);
				bm.count = rs.getInt(2);
				list.add(bm);
			}

			// Best matches are looked up only after all month rows have been read, reusing the
			// same connection. A month with no MonthBestMatch row gets a null bestMatch.
			for(BestMatch bm : list)
			{
				// 获取每个月的最佳对局
				bm.bestMatch = getSpecifyMonthBestMatch(database, bm.YearMonth);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。",
					"MatchVoteDAO.getBestMatchList(int skip, int num)");
		} finally {
			database.close();
		}

		return list;
	}
	
	/**
	 * Counts the distinct months that have a HoldDate not later than the current month, by walking
	 * the grouped rows one by one.
	 */
	public static int getMonthBestMatchCount()
			throws DBException {
		Database database = null;

		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select convert(char(7),HoldDate,102) from match ";
			sql += "where HoldDate is not null ";
			sql += "and convert(char(7),HoldDate,102) <= convert(char(7),getdate(),102) ";
			sql += "group by convert(char(7),HoldDate,102)";

			ResultSet rs = database.queryAll(sql);
			int n = 0;
			while (rs.next()) {
				n += 1;
			}
			
			return n;
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。",
					"MatchVoteDAO.getMonthBestMatchCount(int skip, int num)");
		} finally {
			database.close();
		}

	}

}
