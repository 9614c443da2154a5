/*
 * Reads go-match statistics from a SQL Server-style database (it uses top, isnull and getDate) and
 * returns them as value objects or lists. Each method opens its own Database, runs one or more
 * concatenated SQL strings through queryAll, copies the rows into Statistics or
 * IntegratePlayerStatisticsData objects and closes the connection in a finally block. Any failure
 * is rethrown as a DBException with the same message text. The player-statistics overloads share
 * one column layout, so each ResultSet is read by a running column index in the order the
 * constructor expects. No state is kept between calls; the single exception is
 * getProfessionalMatchCount, which delegates to DatabaseKit.
 */
package com.brirorio.statistics;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.DatabaseKit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class MyStatisticsDAO {

	/**
	 * 获取统计信息
	 * 
	 * @return com.brirorio.statistics.Statistics
	 * @throws DBException
	 */
	public static Statistics getStatistics() throws DBException {
		// Each count is set only when the query returns a row, so a missing row leaves the value
		// Statistics starts with.
		Statistics st = new Statistics();
		Database database = null;
		ResultSet rs = null;
		String sql = "";
		try {
			// Every query below reuses this one connection, and the finally block closes it
			// whether the method returns or throws.
			database = new Database();
			// 棋局总数
			sql = "select count(*) from Match";
			rs = database.queryAll(sql);
			if (rs.next()) {
				st.setMatchCount(rs.getInt(1));
			}
			// 黑棋胜局数
			sql = "select count(*) from Match where result = 1";
			rs = database.queryAll(sql);
			if (rs.next()) {
				st.setBlackVictoryCount(rs.getInt(1));
			}
			// ResultNumber < 0 的局数
			sql = "select count(*) from Match where ResultNumber < 0";
			rs = database.queryAll(sql);
			if (rs.next()) {
				st.setRunningVictoryCount(rs.getInt(1));
			}
			// 黑棋胜且 ResultNumber < 0 的局数
			sql = "select count(*) from Match where result = 1 and ResultNumber < 0";
			rs = database.queryAll(sql);
			if (rs.next()) {
				st.setBlackRunningVictoryCount(rs.getInt(1));
			}
		} catch (Exception e) {
			// Any exception, including SQLException or a null result, is wrapped so that callers
			// only see DBException.
			throw new DBException(e, "获取统计信息出错:", "");
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return st;
	}

	/**
	 * 获取职业比赛 (amateur=0) 的统计信息
	 * 
	 * @return com.brirorio.statistics.Statistics
	 * @throws DBException
	 */
	public static Statistics getProStatistics() throws DBException {
		Statistics st = new Statistics();
		Database database = null;
		ResultSet rs = null;
		String sql = "";
		try {
			database = new Database();
			// Joins each match to its game detail and general game records and keeps those whose
			// general record has amateur=0; this condition is appended to all four counts, so they
			// cover the same subset.
			String proCondition = "m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.amateur=0";
			// 棋局总数
			sql = "select count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg where "
					+ proCondition;
			rs = database.queryAll(sql);
			if (rs.next()) {
				st.setMatchCount(rs.getInt(1));
			}
			// 黑棋胜局数
			sql = "select count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg where m.result = 1 and "
					+ proCondition;
			rs = database.queryAll(sql);
			if (rs.next()) {
				st.setBlackVictoryCount(rs.getInt(1));
			}
			// ResultNumber < 0 的局数
			sql = "select count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg where m.ResultNumber < 0 and "
					+ proCondition;
			rs = database.queryAll(sql);
			if (rs.next()) {
				st.setRunningVictoryCount(rs.getInt(1));
			}
			// 黑棋胜且 ResultNumber < 0 的局数
			sql = "select count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg where m.result = 1 and m.ResultNumber < 0 and "
					+ proCondition;
			rs = database.queryAll(sql);
			if (rs.next()) {
				st.setBlackRunningVictoryCount(rs.getInt(1));
			}
		} catch (Exception e) {
			throw new DBException(e, "获取统计信息出错:", "");
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return st;
	}

	/**
	 * 获取黑白双方均为职业棋手的棋局数
	 * 
	 * @return 棋局数
	 * @throws DBException
	 * @throws SQLException
	 */
	public static int getProfessionalMatchCount() throws DBException, SQLException {
		// Joins Player twice, once for the black side and once for the white side, and counts a
		// match only when both players have Playerclass 1; connection handling and errors are left
		// to DatabaseKit.getQueryInt.
		String sql = "select count(*) from Match m, Player bp, Player wp "
				+ "where m.BlackPlayerID = bp.ID and m.WhitePlayerID = wp.ID and bp.Playerclass = 1 and wp.Playerclass = 1";
		return DatabaseKit.getQueryInt(sql);
	}

	/**
	 * 按年度统计符合条件的选手综合统计信息
	 * 
	 * @return com.brirorio.statistics.IntegratePlayerStatisticsData
	 * @throws DBException
	 */
	public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, int year, int maxCount)
			throws DBException {
		// Sums the per-year PlayerStatistic rows per player rather than counting matches directly,
		// then fills in hit counts with a second query on the same connection.
		ArrayList<IntegratePlayerStatisticsData> list = new ArrayList<IntegratePlayerStatisticsData>();
		Database database = null;
		ResultSet rs = null;
		String sql = "";
		try {
			database = new Database();
			String innerSql = "";
			// A year of 0 or less adds no year filter, so the sums then cover every stored year.
			if (year > 0) {
				innerSql += " and ps.STYear=" + year + " ";
			}
			sql = "select ";
			// maxCount above 0 becomes a "top N" clause that limits rows after the descending
			// sort; 0 or less returns every player.
			sql += (maxCount > 0 ? ("top " + maxCount) : "") + " p.ID,p.Name,p.sex,p.NationID,n.Name,";
			sql += "sum(ps.BlackCount) BlackCount,sum(ps.WhiteCount) WhiteCount,";
			sql += "sum(ps.BlackVictoryCount) BlackVictoryCount,sum(ps.WhiteVictoryCount) WhiteVictoryCount,";
			sql += "sum(ps.BlackVictoryCount_MID) BlackVictoryCount_MID,sum(ps.WhiteVictoryCount_MID) WhiteVictoryCount_MID ";
			sql += "from Player p, Nation n, PlayerStatistic ps ";
			sql += "where p.NationID=n.ID and p.ID=ps.ID " + innerSql;
			// nationid and playerclass filter from 0 upward, so 0 is a real value for them, while
			// sex filters only when above 0, so 0 means any sex.
			if (nationid >= 0) {
				sql += "and p.NationID=" + nationid + " ";
			}
			if (playerclass >= 0) {
				sql += "and p.PlayerClass=" + playerclass + " ";
			}
			if (sex > 0) {
				sql += "and p.Sex=" + sex + " ";
			}
			sql += "group by p.ID,p.Name,p.sex,p.NationID,n.Name ";
			// Players whose summed TotalCount is 0 are dropped, and the rest are sorted by that
			// total, largest first.
			sql += "having sum(ps.TotalCount) > 0 ";
			sql += "order by sum(ps.TotalCount) desc";
			rs = database.queryAll(sql);
			String ids = "";
			while (rs.next()) {
				int columnIndex = 1;
				// The column order of the select must match the constructor's argument order: ID,
				// name, sex, nation ID, nation name, then the six sums; the final 0 is the hit
				// count, which is set further down.
				IntegratePlayerStatisticsData data = new IntegratePlayerStatisticsData(rs.getInt(columnIndex++),
						rs.getString(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getString(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getInt(columnIndex++), 0);
				list.add(data);
				// Collects the returned IDs into a comma list for the IN clause of the hit-count
				// query.
				ids += data.getID() + ",";
			}

			// 补充各选手的点击数
			ids += "-1";
			// A player's hit count is their own HitNumber plus the summed HitNumber of Commentary
			// rows with TypeChar 'QS' linked by ConnectID; isnull turns a player with no such rows
			// into 0 rather than NULL.
			sql = "select p.ID,p.HitNumber + isnull((select sum(c.HitNumber) from Commentary c where c.ConnectID=p.ID and TypeChar='QS'),0) ";
			sql += " from Player p where p.id in (" + ids + ")";
			rs = database.queryAll(sql);
			while (rs.next()) {
				int pid = rs.getInt(1);
				int hitnumber = rs.getInt(2);
				// Finds the matching list entry by a linear scan. Because the first query groups
				// by p.ID, each ID appears once, so the loop stops at the first hit, and any
				// player missing from this result keeps hit count 0.
				Iterator<IntegratePlayerStatisticsData> iterator = list.iterator();
				while (iterator.hasNext()) {
					IntegratePlayerStatisticsData data = iterator.next();
					if (data.getID() == pid) {
						data.setHitnumber(hitnumber);
						break;
					}
				}
			}

		} catch (Exception e) {
			throw new DBException(e, "获取统计信息出错:", "");
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	/**
	 * 按棋局对局符合条件的选手综合统计信息
	 * 
	 * @return com.brirorio.statistics.IntegratePlayerStatisticsData
	 * @throws DBException
	 */
	public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, Date rq1, Date rq2, int maxCount)
			throws DBException {
		// Counts matches directly with correlated subqueries per player instead of using
		// PlayerStatistic, so a date window can be applied to the match rows.
		ArrayList<IntegratePlayerStatisticsData> list = new ArrayList<IntegratePlayerStatisticsData>();
		Database database = null;
		ResultSet rs = null;
		String sql = "";
		try {
			database = new Database();
			String innerSql = "";
			// %1$tF formats each date as year-month-day. Both bounds are inclusive, and a null
			// bound leaves that side of the window open.
			if (rq1 != null) {
				innerSql += " and m.HoldDate >= '" + String.format("%1$tF", rq1) + "' ";
			}
			if (rq2 != null) {
				innerSql += " and m.HoldDate <= '" + String.format("%1$tF", rq2) + "' ";
			}
			sql = "select ";
			sql += (maxCount > 0 ? ("top " + maxCount) : "") + " p.ID,p.Name,p.sex,p.NationID,n.Name,";
			// innerSql is appended to every subquery, so all six counts, the filter and the sort
			// use the same window. Result 1 is counted as a black win and Result 2 as a white win,
			// and the _MID counts additionally require ResultNumber < 0.
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + ") BlackCount,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + ") WhiteCount,";
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID and m.Result=1" + innerSql + ") BlackVictoryCount,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID and m.Result=2" + innerSql + ") WhiteVictoryCount,";
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID and m.Result=1 and m.ResultNumber < 0" + innerSql + ") BlackVictoryCount_MID,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID and m.Result=2 and m.ResultNumber < 0" + innerSql + ") WhiteVictoryCount_MID,";
			// Hit count is computed inline here, the same way as in the yearly overload, so it is
			// read as the twelfth column and no second query is needed.
			sql += "p.HitNumber+isnull((select sum(c.HitNumber) from Commentary c where c.ConnectID=p.ID and TypeChar='QS'), 0) HitNumber ";
			sql += "from Player p, Nation n ";
			// Keeps only players with at least one black or white match inside the window; the
			// same sum, repeated in the order by clause, sorts the list with the busiest players
			// first.
			sql += "where p.NationID=n.ID and (select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + ") + (select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + ") > 0 ";
			if (nationid >= 0) {
				sql += "and p.NationID=" + nationid + " ";
			}
			if (playerclass >= 0) {
				sql += "and p.PlayerClass=" + playerclass + " ";
			}
			if (sex > 0) {
				sql += "and p.Sex=" + sex + " ";
			}
			sql += "order by (select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + ") + (select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + ") desc";
			rs = database.queryAll(sql);
			while (rs.next()) {
				int columnIndex = 1;
				// Twelve columns are read in select order, ending with the inline HitNumber.
				IntegratePlayerStatisticsData data = new IntegratePlayerStatisticsData(rs.getInt(columnIndex++),
						rs.getString(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getString(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getInt(columnIndex++), rs.getInt(columnIndex++));
				list.add(data);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取统计信息出错:", "");
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	/**
	 * 按棋局对局符合条件的选手综合统计信息
	 * 
	 * @return com.brirorio.statistics.IntegratePlayerStatisticsData
	 * @throws DBException
	 */
	public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, Date rq1, Date rq2, int maxCount,
			int gameclass) throws DBException {
		// Identical to the date-window overload except for the extra game-class restriction.
		ArrayList<IntegratePlayerStatisticsData> list = new ArrayList<IntegratePlayerStatisticsData>();
		Database database = null;
		ResultSet rs = null;
		String sql = "";
		try {
			database = new Database();
			String innerSql = "";
			if (rq1 != null) {
				innerSql += " and m.HoldDate >= '" + String.format("%1$tF", rq1) + "' ";
			}
			if (rq2 != null) {
				innerSql += " and m.HoldDate <= '" + String.format("%1$tF", rq2) + "' ";
			}
			// A gameclass above 0 restricts matches to games whose general record has that
			// GameClassID. Because it goes into innerSql, it also affects which players are kept
			// and how they are ordered; 0 or less leaves it out.
			if (gameclass > 0) {
				innerSql += " and m.GameID in (select gd.ID from GameDetailInfor gd,GameGeneralInfor gg where gd.GeneralID=gg.ID and gg.GameClassID=" + gameclass + ") ";
			}
			sql = "select ";
			sql += (maxCount > 0 ? ("top " + maxCount) : "") + " p.ID,p.Name,p.sex,p.NationID,n.Name,";
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + ") BlackCount,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + ") WhiteCount,";
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID and m.Result=1" + innerSql + ") BlackVictoryCount,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID and m.Result=2" + innerSql + ") WhiteVictoryCount,";
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID and m.Result=1 and m.ResultNumber < 0" + innerSql + ") BlackVictoryCount_MID,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID and m.Result=2 and m.ResultNumber < 0" + innerSql + ") WhiteVictoryCount_MID,";
			sql += "p.HitNumber+isnull((select sum(c.HitNumber) from Commentary c where c.ConnectID=p.ID and TypeChar='QS'), 0) HitNumber ";
			sql += "from Player p, Nation n ";
			sql += "where p.NationID=n.ID and (select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + ") + (select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + ") > 0 ";
			if (nationid >= 0) {
				sql += "and p.NationID=" + nationid + " ";
			}
			if (playerclass >= 0) {
				sql += "and p.PlayerClass=" + playerclass + " ";
			}
			if (sex > 0) {
				sql += "and p.Sex=" + sex + " ";
			}
			sql += "order by (select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + ") + (select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + ") desc";
			rs = database.queryAll(sql);
			while (rs.next()) {
				int columnIndex = 1;
				IntegratePlayerStatisticsData data = new IntegratePlayerStatisticsData(rs.getInt(columnIndex++),
						rs.getString(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getString(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getInt(columnIndex++), rs.getInt(columnIndex++));
				list.add(data);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取统计信息出错:", "");
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	/**
	 * 按棋局对局符合条件的选手综合统计信息，按棋局比赛种类及具体比赛进行条件查询
	 * 
	 * @return com.brirorio.statistics.IntegratePlayerStatisticsData
	 * @throws DBException
	 */
	public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, Date rq1, Date rq2, int maxCount,
			int gametype, int classId, int generalId) throws DBException {
		// Builds the date window and the competition filter as two separate fragments so that they
		// can be applied to different parts of the query.
		ArrayList<IntegratePlayerStatisticsData> list = new ArrayList<IntegratePlayerStatisticsData>();
		Database database = null;
		ResultSet rs = null;
		String sql = "";
		try {
			database = new Database();
			String innerSql = "";
			if (rq1 != null) {
				innerSql += " and m.HoldDate >= '" + String.format("%1$tF", rq1) + "' ";
			}
			if (rq2 != null) {
				innerSql += " and m.HoldDate <= '" + String.format("%1$tF", rq2) + "' ";
			}
			// The filter opens with two parentheses, "(m.GameID in (select", and they are closed
			// together only when some filter was added. For example, classId=3 with generalId=0
			// and gametype=0 gives " and (m.GameID in (select ... and gc.ID=3))".
			String sqlClass = "";
			if (classId > 0 || generalId > 0) {
				sqlClass += " and (m.GameID in (select gd.ID from GameDetailInfor gd,GameGeneralInfor gg,GameClass gc where gd.GeneralID=gg.ID and gg.GameClassID=gc.ID ";
				if (classId > 0) {
					sqlClass += " and gc.ID=" + classId;
				}
				if (generalId > 0) {
					sqlClass += " and gg.ID=" + generalId;
				}
			}
			// When only gametype is above 0, the subquery prefix is created here first, and then
			// gg.Amateur is compared with gametype.
			if (gametype > 0) {
				if (sqlClass.equals("")) {
					sqlClass = " and (m.GameID in (select gd.ID from GameDetailInfor gd,GameGeneralInfor gg,GameClass gc where gd.GeneralID=gg.ID and gg.GameClassID=gc.ID ";
				}
				sqlClass += " and gg.Amateur=" + gametype;
			}
			if (!sqlClass.equals("")) {
				sqlClass += "))";
			}
			sql = "select ";
			sql += (maxCount > 0 ? ("top " + maxCount) : "") + " p.ID,p.Name,p.sex,p.NationID,n.Name,";
			// sqlClass is added only to the six count subqueries. The filter and sort below use
			// innerSql alone, so players are chosen and ordered by all their matches in the date
			// window, and one with no match in the chosen competition can appear with all six
			// counts at 0.
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + sqlClass + ") BlackCount,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + sqlClass + ") WhiteCount,";
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID and m.Result=1" + innerSql + sqlClass + ") BlackVictoryCount,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID and m.Result=2" + innerSql + sqlClass + ") WhiteVictoryCount,";
			sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID and m.Result=1 and m.ResultNumber < 0" + innerSql + sqlClass + ") BlackVictoryCount_MID,";
			sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID and m.Result=2 and m.ResultNumber < 0" + innerSql + sqlClass + ") WhiteVictoryCount_MID,";
			sql += "p.HitNumber+isnull((select sum(c.HitNumber) from Commentary c where c.ConnectID=p.ID and TypeChar='QS'), 0) HitNumber ";
			sql += "from Player p, Nation n ";
			sql += "where p.NationID=n.ID and (select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + ") + (select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + ") > 0 ";
			if (nationid >= 0) {
				sql += "and p.NationID=" + nationid + " ";
			}
			if (playerclass >= 0) {
				sql += "and p.PlayerClass=" + playerclass + " ";
			}
			if (sex > 0) {
				sql += "and p.Sex=" + sex + " ";
			}
			sql += "order by (select count(*) from Match m where m.BlackPlayerID=p.ID" + innerSql + ") + (select count(*) from Match m where m.WhitePlayerID=p.ID" + innerSql + ") desc";
			rs = database.queryAll(sql);
			while (rs.next()) {
				int columnIndex = 1;
				// Column order is the same as in the other match-based overloads, ending with
				// HitNumber.
				IntegratePlayerStatisticsData data = new IntegratePlayerStatisticsData(rs.getInt(columnIndex++),
						rs.getString(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getString(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
						rs.getInt(columnIndex++), rs.getInt(columnIndex++));
				list.add(data);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取统计信息出错:", "");
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	/**
	 * 获取棋局总数不少于maxCount的年份（不晚于当前年份，按年份倒序）
	 * 
	 * @return 年份列表
	 * @throws DBException
	 */
	public static ArrayList<Integer> getMatchYearList(int maxCount) throws DBException {
		// Groups matches by the calendar year of HoldDate and returns the years newest first.
		ArrayList<Integer> list = new ArrayList<Integer>();
		Database database = null;
		ResultSet rs = null;
		String sql = "";
		try {
			database = new Database();
			sql = "select Year(HoldDate), count(*) from Match ";
			// Excludes years after the database server's current year, taken from getDate().
			sql += "where Year(HoldDate) <= Year(getDate()) ";
			sql += "group by Year(HoldDate) ";
			// A year is kept only when it has at least maxCount matches; with maxCount 0 or less,
			// every year that has a match is kept, because each group holds at least one row.
			sql += "having count(*) >= " + maxCount;
			sql += " order by Year(HoldDate) desc";
			rs = database.queryAll(sql);
			while (rs.next()) {
				// Only the year column is read; the count column is used by the having clause
				// alone.
				int year = rs.getInt(1);
				list.add(year);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取统计信息出错:", "");
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

}
