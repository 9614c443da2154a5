/*
 * Reads and writes man-machine games in the Man_Machine_Match table, joining SiteUser to get the
 * player's full name. Each static method opens its own Database, runs its statements and closes
 * the connection in a finally block. Most methods wrap failures in DBException, while
 * getGostepList and getResult return fallback values instead. On write, a game record is split at
 * the index from Tools.DBIndex into ChessManual and chessmanual2. On read, fromResultSet joins the
 * two parts again, using the column order fixed by matchColumnList.
 */
package com.brirorio.match.manmachine;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.MatchService;
import com.brirorio.util.Tools;

import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MatchDAO {
	/**
	 * 保存一个人机对弈棋谱
	 */
	static public int saveMatch(int SiteUserID, String macName, boolean manIsBlack, String IP, int result, float resultNumber,
			int tiezi, float tieNumber, int handNumber, String chessmanual, boolean isLive) throws DBException {
		Database database = null;
		try {
			// 连接数据库
			database = new Database();
			String chessmanual2 = null;
			// 从chessmanual字符串中计算数据库能容纳的部分和不能容纳的部分
			int dblen = Tools.DBIndex(chessmanual, 3072);
			if (dblen < chessmanual.length()) {
				chessmanual2 = chessmanual.substring(dblen);
				chessmanual = chessmanual.substring(0, dblen);
			}

			// Auto-commit is off so the max(id) read and the insert are committed together by the
			// commit below.
			database.setAutoCommit(false);

			// 获得计数器的值
			int id = 0;
			// The holdlock hint holds the lock taken by this read until the transaction ends.
			String sql = "select max(id) from Man_Machine_Match holdlock";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				// On an empty table max(id) is SQL NULL and getInt returns 0, so the first game
				// gets id 1.
				id = rs.getInt(1);
			}
			id++;

			// 写入表格Man_Machine_Match
			sql = "insert into Man_Machine_Match(id, UserID, isBlack, MachineName, IPAddress, Result, ResultNumber, "
					+ "Tiezi, TieNumber, HandNumber, isLive, ChessManual";
			// The optional column and its placeholder are added together, so there are 12 or 13
			// placeholders to match the parameters bound below.
			if (chessmanual2 != null) {
				sql += ",chessmanual2";
			}
			sql += ") values(?,?,?,?,?,?,?,?,?,?,?,?";
			if (chessmanual2 != null) {
				sql += ",?";
			}
			sql += ")";
			PreparedStatement ps = database.getPreparedStatement(sql);
			int index = 0;
			// index is pre-incremented, so the binding order must follow the column order in the
			// insert list.
			ps.setInt(++index, id);
			ps.setInt(++index, SiteUserID);
			ps.setInt(++index, manIsBlack ? 1 : 0);
			ps.setString(++index, macName);
			ps.setString(++index, IP);
			ps.setInt(++index, result);
			ps.setFloat(++index, resultNumber);
			ps.setInt(++index, tiezi);
			ps.setFloat(++index, tieNumber);
			ps.setInt(++index, handNumber);
			ps.setInt(++index, isLive ? 1 : 0);
			ps.setString(++index, chessmanual);
			if (chessmanual2 != null) {
				// The overflow is bound as a character stream with its length, as for a CLOB
				// column.
				ps.setCharacterStream(++index, new StringReader(chessmanual2), chessmanual2.length());
			}
			ps.executeUpdate();
			database.commit();
			return id;
		} catch (Exception e) {
			// Any failure is rethrown as DBException, and the connection is still closed in
			// finally.
			throw new DBException(e, "", "..mm.MatchDAO.saveMatch()");
		} finally {
			if(database!=null) database.close();
		}
	}

	static public int updateMatch(int id, int SiteUserID, String macName, boolean manIsBlack, String IP, int result, float resultNumber,
			int tiezi, float tieNumber, int handNumber, String chessmanual, boolean isLive) throws DBException {
		Database database = null;
		try {
			database = new Database();
			String chessmanual2 = null;
			int dblen = Tools.DBIndex(chessmanual, 3072); // 取clob字段中数据库能容纳的数据长度
			if (dblen < chessmanual.length()) {
				chessmanual2 = chessmanual.substring(dblen);
				chessmanual = chessmanual.substring(0, dblen);
			}

			database.setAutoCommit(false);

			String sql = "update Man_Machine_Match set UserID=?, isBlack=?, MachineName=?, IPAddress=?, Result=?, ResultNumber=?, ";
			sql += "Tiezi=?, TieNumber=?, HandNumber=?, isLive=?, ChessManual=?, chessmanual2=? where id=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			int index = 0;
			ps.setInt(++index, SiteUserID);
			ps.setInt(++index, manIsBlack ? 1 : 0);
			ps.setString(++index, macName);
			ps.setString(++index, IP);
			ps.setInt(++index, result);
			ps.setFloat(++index, resultNumber);
			ps.setInt(++index, tiezi);
			ps.setFloat(++index, tieNumber);
			ps.setInt(++index, handNumber);
			ps.setInt(++index, isLive ? 1 : 0);
			ps.setString(++index, chessmanual);
			if (chessmanual2 != null) {
				ps.setCharacterStream(++index, new StringReader(chessmanual2), chessmanual2.length());
			} else {
				// chessmanual2 is always part of the update, so binding null here clears an
				// earlier overflow when the record now fits in ChessManual.
				ps.setString(++index, null);
			}
			ps.setInt(++index, id);
			ps.executeUpdate();
			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "", "..mm.MatchDAO.saveMatch()");
		} finally {
			if(database!=null) database.close();
		}
		// A successful update returns -1; a failure throws instead.
		return -1;
	}

	/**
	 * The column order here must match fromResultSet, which reads each column by position.
	 */
	private static String matchColumnList() {
		String sql = "select m.ID, m.UserID, u.FullName, m.isBlack, m.MachineName, m.HoldDate," + " m.IPAddress, m.Result, m.ResultNumber,"
				+ " m.Tiezi, m.TieNumber, m.HandNumber, m.isLive, m.ChessManual, m.ChessManual2 ";
		return sql;
	}

	private static MatchBean fromResultSet(ResultSet rs) throws SQLException {
		MatchBean mb = new MatchBean();
		int index = 0;
		mb.id = rs.getInt(++index);
		mb.UserID = rs.getInt(++index);
		mb.UserName = rs.getString(++index);
		mb.manIsBlack = rs.getInt(++index) == 1;
		mb.MachineName = rs.getString(++index);
		mb.HoldDate = rs.getTimestamp(++index);
		mb.IPAddress = rs.getString(++index);
		mb.Result = rs.getInt(++index);
		mb.ResultNumber = rs.getFloat(++index);
		mb.Tiezi = rs.getInt(++index);
		mb.TieNumber = rs.getFloat(++index);
		mb.HandNumber = rs.getInt(++index);
		mb.isLive = rs.getInt(++index) == 1;
		String ChessManual = rs.getString(++index);
		String ChessManual2 = Database.getStringFromClobOfResult(rs, ++index);
		// Rejoins the two halves that saveMatch and updateMatch split apart.
		mb.ChessManual = ChessManual + ChessManual2;
		return mb;
	}

	public static int getMatchBeanCount() throws DBException {
		Database database = null;
		try {
			// 连接数据库
			database = new Database();
			String sql = "select count(*) from Man_Machine_Match";
			ResultSet rs = database.queryAll(sql);
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		} catch (Exception e) {
			throw new DBException(e, "获取人机对弈棋局数量", "mm.MatchDAO.getMatchBeanList");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * 获取人机对弈列表
	 */
	public static ArrayList<MatchBean> getMatchBeanList(int skip, int num) throws DBException {
		ArrayList<MatchBean> list = new ArrayList<MatchBean>();
		Database database = null;
		try {
			database = new Database();
			// "-1" seeds the IN list so it stays valid when the page holds no ids.
			String ids = "-1";
			// Pages by taking the top skip + num ids, newest first, and dropping the first skip.
			// For skip=20, num=10 it reads 30 ids and keeps the 21st to 30th. When num <= 0 this
			// step is skipped and every game is returned.
			if (num > 0) {
				String top = "top " + (skip + num);
				String sql = "select " + top + " id from Man_Machine_Match " + "order by HoldDate desc";
				ResultSet rs = database.queryAll(sql);
				int i = 0;
				while (rs.next()) {
					if (++i <= skip)
						continue;
					ids += "," + rs.getString(1);
				}
			}
			String sql = matchColumnList();
			sql += "from Man_Machine_Match m, SiteUser u ";
			sql += "where m.UserID=u.ID ";
			if (num > 0) {
				sql += "and m.ID in (" + ids + ") ";
			}
			// HoldDate decides which games form the page, but within the page live games are
			// listed before finished ones.
			sql += "order by m.isLive desc, m.HoldDate desc";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				MatchBean mb = fromResultSet(rs);
				list.add(mb);
			}

			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取人机对弈棋局列表", "mm.MatchDAO.getMatchBeanList");
		} finally {
			if(database!=null) database.close();
		}

	}

	/**
	 * 获取指定用户正在进行的人机对弈棋局
	 */
	public static MatchBean getLiveMatchByUserID(int userid) throws DBException {
		Database database = null;
		try {
			database = new Database();
			String sql = matchColumnList();
			sql += "from Man_Machine_Match m, SiteUser u ";
			// Only games with isLive=1 match; the first row returned is used, and the method
			// returns null when there is none.
			sql += "where m.UserID=u.ID " + "and u.ID=" + userid + " and isLive=1";
			ResultSet rs = database.query(sql, 1);
			if (!rs.next()) {
				return null;
			}
			return fromResultSet(rs);
		} catch (Exception e) {
			throw new DBException(e, "获取某用户的人机对弈棋局", "mm.MatchDAO.getLiveMatchByUserID");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * 获取指定ID的人机对弈棋局
	 */
	public static MatchBean getLiveMatchByID(int id) throws DBException {
		Database database = null;
		try {
			database = new Database();
			String sql = matchColumnList();
			sql += "from Man_Machine_Match m, SiteUser u ";
			// Uses the same inner join as the list, so a game whose UserID has no SiteUser row is
			// not found.
			sql += "where m.UserID=u.ID and m.ID=" + id;
			ResultSet rs = database.query(sql, 1);
			if (!rs.next()) {
				return null;
			}
			return fromResultSet(rs);
		} catch (Exception e) {
			throw new DBException(e, "获取人机对弈棋局", "mm.MatchDAO.getLiveMatchByID");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * 获取指定的人机对弈棋局的步骤列表
	 */
	public static List<Gostep> getGostepList(String id) {
		try {
			MatchBean mb = getLiveMatchByID(Integer.parseInt(id));
			// A missing game leaves mb null. The resulting exception is caught, like one from a
			// non-numeric id, and gives an empty list.
			return mb.getGostepList();
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Gostep>();
		}
	}

	/**
	 * 获取指定的人机对弈棋局的结果
	 */
	public static String getResult(String id) {
		Database database = null;
		try {
			database = new Database();
			String sql = "select Tiezi, Tienumber, Result, ResultNumber, isLive from man_machine_match where id = "
					+ Integer.parseInt(id);
			ResultSet rs = database.query(sql, 1);
			if (!rs.next()) {
				// An id with no row gives the "unknown" text rather than null.
				return "未知";
			}
			int Tiezi = rs.getInt(1);
			rs.getFloat(2);
			int Result = rs.getInt(3);
			float ResultNumber = rs.getFloat(4);
			int isLive = rs.getInt(5);
			String resultString = MatchService.getResultString(Tiezi, Result, ResultNumber);
			// An isLive of 0 appends the finished marker; any other value appends the in-progress
			// marker.
			if (isLive == 0) {
				resultString += "(对弈结束)";
			} else {
				resultString += "(对弈中)";
			}
			return resultString;
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are printed and answered with the error text instead of being thrown.
			return "出错";
		} finally {
			if(database!=null) database.close();
		}
	}

}
