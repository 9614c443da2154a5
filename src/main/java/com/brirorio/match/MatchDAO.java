/*
 * Stores, checks and reads go game records (matches) and the game record files attached to them in
 * a relational database, using T-SQL features such as holdlock, top and convert. Writes allocate
 * new match and player IDs as max(id)+1 inside a transaction, insert or update the Match row,
 * commit, and then ask PlayerStatisticDAO to refresh statistics for the players involved. Reads
 * mostly go through getMatchListCore. It joins Match with both Player rows and siteuser, maps rows
 * by position with matchColumnList and getMatchBeanfromResultSet, and finishes with queryGameID to
 * fill game, round, series and editor names. Duplicate detection compares player, result, komi and
 * date fields, or the MD5 strings of stored records. A set of maintenance methods re-derives
 * dates, MD5 strings, move counts and results from the stored records over ID ranges.
 */
package com.brirorio.match;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.common.MyException;
import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;
import com.util.Tool;
import com.util.hanzi.HanziPinyin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The methods are static and the class keeps no fields of its own; a method that opens a Database
 * closes it in its finally block. The admin-style methods report failure as a returned message
 * string, while most others wrap failures in DBException.
 */
public class MatchDAO {
	/**
	 * Delegates to the int overload with the user's ID, which is stored as Uploadid on insert or
	 * as LastEditID on update.
	 */
	public static int saveMatch(MatchBean mb, SiteUser user) throws DBException {
		return saveMatch(mb, user.getID()); 
	}
	
	
	
	/**
	 * Inserts the match unless an equal record already exists; in that case the existing record is
	 * overwritten through updateMatch and its ID is returned. The returned ID is written to mb.ID
	 * on both paths. Statistics for the black and white players are refreshed after the commit,
	 * outside the transaction.
	 */
	public static int saveMatch(MatchBean mb, int userid) throws DBException {
		Database database = null;
		
		try {
			database = new Database();
			database.setAutoCommit(false);

			// An exclude ID of -1 skips no row, because this class hands out IDs from max(id)+1
			// starting at 1. Any existing match with equal players, result, komi, move count and
			// date therefore counts as a repeat.
			int repeat_match_id = MatchisExsists(database, mb, -1);
			
			// MatchisExsists returns -1 when nothing matches, so any positive value is the ID of
			// the existing record.
			if( repeat_match_id > 0 ) {
				mb.ID = repeat_match_id;								
				// updateMatch opens its own connection and runs its own duplicate check that
				// excludes this ID, so it still throws if a second, different record also matches.
				updateMatch( mb , userid );
				return repeat_match_id;
			} 
						
			// MatchisExsists switched this connection to autocommit, so manual commit is turned
			// back on here. The commit then starts a clean transaction that covers the locked
			// max(id) read and the insert.
			database.setAutoCommit(false);
			database.commit();
			
			Date holdDate = mb.HoldDate;
			if (holdDate == null)
				holdDate = MatchUtil.getDateInforFromString(mb.HoldDateString);

			int id = 0;
			// holdlock keeps the lock from this read until the commit below, so the max ID read
			// here stays current until the new row is inserted. On an empty table max returns
			// NULL, getInt reads it as 0, and the first ID becomes 1.
			String sql = "select max(id) from match holdlock";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				id = rs.getInt(1);
			}
			id++;

			// The HandAhead column and its placeholder are added only when mb.hasHandAhead() is
			// true, which gives 19 or 20 parameters. The setString for index 20 below is guarded
			// by the same test and must stay in step with it.
			sql = "insert into match(ID, GameID, Loopnumber, MatchName, BlackPlayerID, WhitePlayerID, ";
			sql += "BlackDan, WhiteDan, Result, ResultNumber, TieZi, TieNumber, HandNumber, HoldPlace, HoldDate, HoldDateString, Uploadid, BoardSize, Final"
					+ (mb.hasHandAhead() ? ",HandAhead" : "") + ") ";
			sql += "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"
					+ (mb.hasHandAhead() ? ",?" : "") + ")";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, mb.GameDetailID);
			ps.setInt(3, mb.Loopnumber);
			ps.setString(4, mb.MatchName);
			ps.setInt(5, mb.BlackPlayerID);
			ps.setInt(6, mb.WhitePlayerID);
			ps.setString(7, mb.BlackDan);
			ps.setString(8, mb.WhiteDan);
			ps.setInt(9, mb.Result);
			ps.setDouble(10, mb.ResultNumber);
			ps.setInt(11, mb.TieZi);
			ps.setDouble(12, mb.TieNumber);
			ps.setInt(13, mb.HandNumber);
			ps.setString(14, mb.HoldPlace);
			// If the HoldDateString fallback also fails to give a date, SQL NULL is stored here,
			// while the raw HoldDateString is still kept in column 16.
			ps.setTimestamp(15, holdDate != null ? new Timestamp(holdDate
					.getTime()) : null);
			ps.setString(16, mb.HoldDateString);
			// The caller's user ID becomes Uploadid; LastEditID is not part of this insert.
			ps.setInt(17, userid);
			ps.setInt(18, mb.getBoardSize());
			ps.setInt(19, mb.Final);
			if (mb.hasHandAhead()) {
				ps.setString(20, mb.HandAhead);
			}
			ps.executeUpdate();

			// Statistics are refreshed only after this commit, so a failure inside the refresh
			// surfaces as a DBException even though the row is already saved.
			database.commit();

			PlayerStatisticDAO.refreshPlayerStatisticData(mb.BlackPlayerID);
			PlayerStatisticDAO.refreshPlayerStatisticData(mb.WhitePlayerID);
			
			mb.ID = id;
			
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e.toString());
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Convenience form that discards the boolean result, so the caller is not told when the row is
	 * missing.
	 */
	public static void updateMatch(MatchBean mb, SiteUser user)
			throws DBException {
		updateMatch(mb, user.getID());
	}

	/**
	 * Overwrites the descriptive columns listed in the statement for the row whose ID is mb.ID.
	 * Returns false when no row was changed, and throws DBException when another match has the
	 * same identifying fields. Statistics are refreshed for the players before and after the edit,
	 * because a changed player assignment affects the old and the new player on each side.
	 */
	public static boolean updateMatch(MatchBean mb, int userid)
			throws DBException {
		Database database = null;

		try {
			database = new Database();

			// Passing the match's own ID excludes the row being edited, so only a different record
			// with equal players, result, komi, move count and date counts as a repeat.
			int repeat_match_id = MatchisExsists(database, mb, mb.getID());
			if( repeat_match_id > 0 ) {
				// The MyException is caught by the handler below and rethrown as a DBException
				// with the generic edit-error message.
				throw new MyException("棋局信息不可重复录入。棋局ID="+mb.getID()+"与"+
						"棋局ID="+repeat_match_id+"重复 。");							
			}

			// MatchisExsists left the connection in autocommit, so manual commit is restored
			// before the edit.
			database.setAutoCommit(false);
			database.commit();

			// The stored player IDs are read before the update overwrites them. Example: if black
			// changes from player 5 to player 8, bpid is 5 and mb.BlackPlayerID is 8, and both are
			// refreshed below.
			int bpid = getBlackPlayerID(database, mb.ID);
			int wpid = getWhitePlayerID(database, mb.ID);

			Date holdDate = mb.HoldDate;
			if (holdDate == null)
				holdDate = MatchUtil.getDateInforFromString(mb.HoldDateString);
			String sql = "update match set GameID=?, Loopnumber=?, MatchName=?, BlackPlayerID=?, WhitePlayerID=?, ";
			sql += "BlackDan=?, WhiteDan=?, Result=?, ResultNumber=?, TieZi=?, TieNumber=?, HandNumber=?, HoldPlace=?, ";
			// LastEditDate is filled by the database's own current-date function rather than by a
			// parameter, so the statement has 19 placeholders, with the ID last.
			sql += "HoldDate=?, LastEditID=?, BoardSize=?, HoldDateString=?, LastEditDate="
					+ Database.CurrentDateFunctionName() + ",";
			// Final is wrapped in brackets as a quoted identifier.
			sql += "[Final]=?";
			sql += " where id=?";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, mb.GameDetailID);
			ps.setInt(2, mb.Loopnumber);
			ps.setString(3, mb.MatchName);
			ps.setInt(4, mb.BlackPlayerID);
			ps.setInt(5, mb.WhitePlayerID);
			ps.setString(6, mb.BlackDan);
			ps.setString(7, mb.WhiteDan);
			ps.setInt(8, mb.Result);
			ps.setDouble(9, mb.ResultNumber);
			ps.setInt(10, mb.TieZi);
			ps.setDouble(11, mb.TieNumber);
			ps.setInt(12, mb.HandNumber);
			ps.setString(13, mb.HoldPlace);
			ps.setTimestamp(14, holdDate != null ? new Timestamp(holdDate
					.getTime()) : null);
			ps.setInt(15, userid);
			ps.setInt(16, mb.getBoardSize());
			ps.setString(17, mb.HoldDateString);
			ps.setInt(18, mb.Final);
			ps.setInt(19, mb.ID);

			int update = ps.executeUpdate();
			
			database.commit();

			// An update count other than 1, such as 0 when the ID does not exist, returns false
			// before any statistics refresh; the commit above has already run.
			if (update != 1)
				return false;

			PlayerStatisticDAO.refreshPlayerStatisticData(bpid);
			PlayerStatisticDAO.refreshPlayerStatisticData(wpid);
			PlayerStatisticDAO.refreshPlayerStatisticData(mb.BlackPlayerID);
			PlayerStatisticDAO.refreshPlayerStatisticData(mb.WhitePlayerID);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e, "修改棋局信息出错。",
					"MatchDAO.updateMatch(MatchBean, SiteUser)");
		} finally {
			if (database != null)
				database.close();
		}
		return true;
	}

	/**
	 * Reads through the caller's connection and returns 0 when the match does not exist; callers
	 * pass that 0 on to the statistics refresh as it is.
	 */
	public static int getBlackPlayerID(Database db, int matchid)
			throws DBException, SQLException {
		String sql = "select BlackPlayerID from Match where id=" + matchid;
		ResultSet rs = db.queryAll(sql);
		if (rs.next())
			return rs.getInt(1);
		else
			return 0;
	}

	/**
	 * Same as getBlackPlayerID, but for the white player column, also returning 0 for a missing
	 * match.
	 */
	public static int getWhitePlayerID(Database db, int matchid)
			throws DBException, SQLException {
		String sql = "select WhitePlayerID from Match where id=" + matchid;
		ResultSet rs = db.queryAll(sql);
		if (rs.next())
			return rs.getInt(1);
		else
			return 0;
	}

	/**
	 * A non-numeric ID throws NumberFormatException here, before the overload's error handling
	 * that turns failures into a message.
	 */
	public static String deleteMatch(String matchid) {
		return deleteMatch(Integer.parseInt(matchid));
	}

	/**
	 * Deletes a match, flags its commentaries of type DJ as deleted, and removes its game detail
	 * record when this match was the last one in that game, all in one transaction. Returns "OK"
	 * or an error message and does not throw for database failures.
	 */
	public static String deleteMatch(int matchid) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			// holdlock keeps the lock on this match row until the commit below.
			String sql = "select GameID from Match holdlock where ID = "
					+ matchid;
			ResultSet rs = database.queryAll(sql);
			int count = 0;
			int GameID = 0;
			// When the match does not exist, count stays 0 and GameID stays 0, so the detail
			// record is left alone and the delete statements affect no rows.
			if (rs.next()) {
				GameID = rs.getInt(1);
				rs.close();
				sql = "select count(*) from Match where GameID = " + GameID;
				rs = database.queryAll(sql);
				if (rs.next())
					count = rs.getInt(1);
			}

			// Player IDs are captured before the row disappears so their statistics can be
			// refreshed after the commit.
			int bpid = getBlackPlayerID(database, matchid);
			int wpid = getWhitePlayerID(database, matchid);
			
			database.execute("delete Match where ID=" + matchid);
			database
					.execute("update Commentary set deleted=1 where TypeChar='DJ' and ConnectID="
							+ matchid);
			// The count was taken before the delete, so 1 means the deleted match was the only one
			// under that GameID. Example: a game with matches 7 and 9 gives count 2, so its
			// GameDetailInfor row is kept when 7 is deleted.
			if (count == 1)
				database.execute("delete GameDetailInfor where ID=" + GameID);

			database.commit();
			
			PlayerStatisticDAO.refreshPlayerStatisticData(bpid);
			PlayerStatisticDAO.refreshPlayerStatisticData(wpid);
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return "删除棋局出错" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}

		return "OK";
	}

	/**
	 * Marks matchid as a copy of sameMatchID instead of removing it. The marked row gets
	 * SameMatchID set, which hides it from the paged list queries and the counts that filter on
	 * SameMatchID is null. The referenced match has its own mark cleared, so it stays visible.
	 * Returns "OK-" with both IDs, or an error message.
	 */
	public static String moveMatchToBin(String matchid, String sameMatchID) {
		Database database = null;
		try {
			// Both IDs are parsed before connecting, so a bad number produces the error message
			// without opening a connection.
			int id = Integer.parseInt(matchid);
			int sameid = Integer.parseInt(sameMatchID);

			database = new Database();
			database.setAutoCommit(false);

			int bpid = getBlackPlayerID(database, Integer.parseInt(matchid));
			int wpid = getWhitePlayerID(database, Integer.parseInt(matchid));

			String[] sql = {
					"update Match set SameMatchID="+ sameid+" where ID="+id,
					"update Match set SameMatchID=null where ID="+ sameid
			};

			// Both updates run as one batch inside the manual transaction, with a single commit
			// after both.
			database.executeBatch(sql);

			database.commit();

			// Statistics are refreshed only for the players of the marked match, not for those of
			// sameMatchID.
			PlayerStatisticDAO.refreshPlayerStatisticData(bpid);
			PlayerStatisticDAO.refreshPlayerStatisticData(wpid);

			return "OK-" + matchid+" "+sameMatchID;
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return "对棋局做参考标记出错， ID=" + matchid+" SameID="+sameMatchID+" "+ e.toString();
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Moves a match into MatchTrash by copying the row with insert-select and then deleting it
	 * from Match, both in one batch with one commit. The two column lists in the insert-select
	 * must stay aligned position by position.
	 */
	public static String moveMatchToBin(String matchid) {
		Database database = null;
		try {
			int id = Integer.parseInt(matchid);

			database = new Database();
			database.setAutoCommit(false);

			// Player IDs are read before the row leaves Match so their statistics can be refreshed
			// afterwards.
			int bpid = getBlackPlayerID(database, Integer.parseInt(matchid));
			int wpid = getWhitePlayerID(database, Integer.parseInt(matchid));

			// 把Match的数据放到"棋局废弃箱"
			String[] sql = {
					"insert into MatchTrash(ID, GameID, Loopnumber, MatchName, BlackPlayerID, WhitePlayerID, BlackDan, WhiteDan, Result, ResultNumber, ResultString, TieZi, TieNumber, TieZiString, HandNumber, BoardSize, HoldPlace, HoldDate, HoldDateString, Chessmanual, ChessmanualType, Uploadid, UploadDate, HitNumber, CommentaryNumber, MD5String, VotingAmount, Confirmed, Final, LastEditID, LastEditDate, HandAhead) select ID, GameID, Loopnumber, MatchName, BlackPlayerID, WhitePlayerID, BlackDan, WhiteDan, Result, ResultNumber, ResultString, TieZi, TieNumber, TieZiString, HandNumber, BoardSize, HoldPlace, HoldDate, HoldDateString, Chessmanual, ChessmanualType, Uploadid, UploadDate, HitNumber, CommentaryNumber, MD5String, VotingAmount, Confirmed, Final, LastEditID, LastEditDate, HandAhead from Match holdlock where ID="
							+ id, "delete Match where ID=" + id };
			database.executeBatch(sql);

			database.commit();

			PlayerStatisticDAO.refreshPlayerStatisticData(bpid);
			PlayerStatisticDAO.refreshPlayerStatisticData(wpid);

		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return "把棋局移到垃圾箱出错" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}

		return "OK";
	}

	/**
	 * The increment is done in SQL, so concurrent hits add up without a read-modify-write in Java.
	 * A missing ID updates nothing and raises no error.
	 */
	public static void hitMatch(int id) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			String sql = "update Match set HitNumber = HitNumber + 1 where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);

			ps.executeUpdate();

			database.commit();

		} catch (Exception e) {
			throw new DBException(e, "修改点击次数出错。",
					"MatchDAO.hitMatch(int id)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Stores the uploaded game record bytes together with a file type and an MD5 string, then
	 * deletes the WorkPhoto rows linked to the same ID. Autocommit is on, so the two statements
	 * commit separately.
	 */
	public static void saveChessManual(int id, InputStream is, int length,
			String filename, String MD5String) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			// The type is the text after the last dot, e.g. "game.sgf" gives "sgf". Without a dot
			// the first three characters are used, e.g. "abcdef" gives "abc". A name with no dot
			// and fewer than three characters throws, and the failure is reported as a
			// DBException.
			int pos = filename.lastIndexOf(".");
			String ext = "";
			if (pos >= 0) {
				ext = filename.substring(pos + 1);
			} else {
				ext = filename.substring(0, 3);
			}

			String sql = "update match set ChessmanualType = ?, MD5String = ?, Chessmanual = ? where id = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, ext);
			ps.setString(2, MD5String);
			// length is passed to the driver as the number of bytes to read from is.
			ps.setBinaryStream(3, is, length);
			ps.setInt(4, id);
			ps.executeUpdate();

			sql = "delete WorkPhoto where ConnectID=?";
			ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.executeUpdate();
		} catch (Exception e) {
			throw new DBException(e, "保存棋谱出错。", "MatchDAO.saveChessManual(int, InputStream)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Returns the ID of a match other than Excludeid that already carries this MD5 string, or -1.
	 * When several rows match, only the first one the database returns is reported.
	 */
	public static int getMatchMD5Exsists(String MD5String, int Excludeid)
			throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select id from match where MD5String = ? and id <> ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, MD5String);
			ps.setInt(2, Excludeid);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return -1;
			int id = rs.getInt(1);
			return id;
		} catch (Exception e) {
			throw new DBException(e, "判断棋谱MD5出错。",
					"MatchDAO.MD5isExsists(String MD5String, int Excludeid)");
		} finally {
			if (database != null)
				database.close();
		}
	}
	
	/**
	 * Looks for a trashed match with the same MD5 string, players and result. When a hold date is
	 * known it must match by day; otherwise the result margin and komi fields must match instead.
	 * Returns the first trashed ID found, or -1; no ID is excluded here.
	 */
	public static int getMatchTrashMD5Exsists(String MD5String, MatchBean mb) 
			throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			Date date = mb.HoldDate;
			if( date == null ) 
				date = MatchUtil.getDateInforFromString(mb.HoldDateString); 
			
			String sql = "select id from matchTrash where MD5String = ? and BlackPlayerID = ? and WhitePlayerID = ? and Result = ?";

			// The bound value is formatted yyyy.MM.dd, e.g. 2009.03.07, and compared as a string
			// with the column expression from DateColumnToDateString, so the time of day is not
			// part of the test.
			if( date != null ) 
				sql += " and " + Database.DateColumnToDateString("HoldDate")	+ " = ?" ;
			else 
				sql += " and ResultNumber = ? and TieZi = ? and TieNumber = ?"; 
			
			PreparedStatement ps = database.getPreparedStatement(sql);		
			ps.setString(1, MD5String);
			ps.setInt(2, mb.BlackPlayerID);
			ps.setInt(3, mb.WhitePlayerID);
			ps.setInt(4, mb.Result);
			// The two branches bind different parameter counts, 5 with a date and 7 without,
			// matching the two SQL variants built above.
			if( date != null) 
				ps.setString(5, new SimpleDateFormat("yyyy.MM.dd").format(date) );
			else {
				ps.setFloat(5, mb.ResultNumber);
				ps.setInt(6, mb.TieZi);
				ps.setFloat(7, mb.TieNumber);
			}			
			
			ResultSet rs = ps.executeQuery();			
			if (!rs.next())
				return -1;				
			return rs.getInt(1);			
		} catch (Exception e) {
			throw new DBException(e, "判断棋谱MD5出错。",
					"MatchDAO.getMatchTrashMD5Exsists(String MD5String, MatchBean mb)");					
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Opens its own connection around the strict check and reduces its ID result to true or false.
	 */
	public static boolean MatchisExsists(MatchBean mb, int Excludeid)
			throws DBException {
		Database database = null;
		try {
			database = new Database();

			return MatchisExsists(database, mb, Excludeid) > 0;
		} catch (Exception e) {
			throw new DBException(e, "判断棋局信息是否重复出错。",
					"MatchDAO.MatchisExsists(MatchBean mb, int Excludeid)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Strict duplicate test against Match: players, result, result margin, komi type and amount,
	 * and move count must all be equal, plus the day of HoldDate when a date can be derived.
	 * Returns the first matching ID other than Excludeid, or -1. It switches the passed connection
	 * to autocommit, which callers that need a transaction must undo.
	 */
	public static int MatchisExsists(Database database, MatchBean mb,
			int Excludeid) throws DBException {
		try {
			database.setAutoCommit(true);

			Date date = mb.HoldDate;
			// The date falls back to parsing HoldDateString. If that also yields null, the date
			// condition is dropped, and a match on any date qualifies.
			if (date == null)
				date = MatchUtil.getDateInforFromString(mb.HoldDateString);

			String sql = "select id from match where id <> ? and BlackPlayerID = ? and WhitePlayerID = ? ";
			sql += "and Result = ? and ResultNumber = ? and TieZi = ? and TieNumber = ? ";
			sql += "and HandNumber = ? ";
			if (date != null)
				sql += "and " + Database.DateColumnToDateString("HoldDate")
						+ " = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, Excludeid);
			ps.setInt(2, mb.BlackPlayerID);
			ps.setInt(3, mb.WhitePlayerID);
			ps.setInt(4, mb.Result);
			// ResultNumber and TieNumber are bound as floats and compared for exact equality by
			// the database.
			ps.setFloat(5, mb.ResultNumber);
			ps.setInt(6, mb.TieZi);
			ps.setFloat(7, mb.TieNumber);
			ps.setInt(8, mb.HandNumber);
			if (date != null)
				ps.setString(9, new SimpleDateFormat("yyyy.MM.dd").format(date));

			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return -1;
			int id = rs.getInt(1);
			return id;
		} catch (Exception e) {
			throw new DBException(e, "判断棋局信息是否重复出错。",
					"MatchDAO.MatchisExsists(MatchBean mb, int Excludeid)");
		}
	}

	/**
	 * Opens its own connection around the light check.
	 */
	public static boolean MatchisExsists_Light(MatchBean mb, int Excludeid)
			throws DBException {
		Database database = null;
		try {
			database = new Database();

			return MatchisExsists_Light(database, mb, Excludeid);
		} catch (Exception e) {
			throw new DBException(e, "判断棋局信息是否重复出错。",
					"MatchDAO.MatchisExsists_Light(MatchBean mb, int Excludeid)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Looser duplicate test than MatchisExsists. Players and result are always compared; then
	 * either the same day when a date is known, or the same result margin and komi otherwise. Move
	 * count is not compared. Returns only whether a row other than Excludeid exists.
	 */
	public static boolean MatchisExsists_Light(Database database,
			MatchBean mb, int Excludeid) throws DBException {
		try {
			database.setAutoCommit(true);

			Date date = mb.HoldDate;
			if (date == null)
				date = MatchUtil.getDateInforFromString(mb.HoldDateString);

			String sql = "select id from match where id <> ? and BlackPlayerID = ? and WhitePlayerID = ? ";
			sql += "and Result = ?";
			if (date != null)
				sql += " and " + Database.DateColumnToDateString("HoldDate")
						+ " = ?";
			else
				sql += " and ResultNumber = ? and TieZi = ? and TieNumber = ?";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, Excludeid);
			ps.setInt(2, mb.BlackPlayerID);
			ps.setInt(3, mb.WhitePlayerID);
			ps.setInt(4, mb.Result);
			if (date != null)
				ps.setString(5, new SimpleDateFormat("yyyy.MM.dd").format(date));
			else {
				ps.setFloat(5, mb.ResultNumber);
				ps.setInt(6, mb.TieZi);
				ps.setFloat(7, mb.TieNumber);
			}

			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return false;
			// The ID value is read but discarded; only the existence of a row matters.
			rs.getInt(1);
			return true;
		} catch (Exception e) {
			throw new DBException(e, "判断棋局信息是否重复出错。",
					"MatchDAO.MatchisExsists(MatchBean mb, int Excludeid)");
		}
	}
	
	/**
	 * Form of the trash check that opens and closes its own connection.
	 */
	public static boolean MatchTrashisExsists_Light(MatchBean mb, int Excludeid)
	throws DBException {
		Database database = null;
		try {
			database = new Database();

			return MatchTrashisExsists_Light(database, mb, Excludeid);
		} catch (Exception e) {
			throw new DBException(e, "判断棋局信息是否重复出错。",
			"MatchDAO.MatchTrashisExsists_Light(MatchBean mb, int Excludeid)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Same light comparison as MatchisExsists_Light, but against MatchTrash, and it also excludes
	 * Excludeid there.
	 */
	public static boolean MatchTrashisExsists_Light(Database database,
			MatchBean mb, int Excludeid) throws DBException {
		try {
			database.setAutoCommit(true);

			Date date = mb.HoldDate;
			if (date == null)
				date = MatchUtil.getDateInforFromString(mb.HoldDateString);

			String sql = "select id from matchTrash where id <> ? and BlackPlayerID = ? and WhitePlayerID = ? ";
			sql += "and Result = ?";
			if (date != null)
				sql += " and " + Database.DateColumnToDateString("HoldDate")
						+ " = ?";
			else
				sql += " and ResultNumber = ? and TieZi = ? and TieNumber = ?";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, Excludeid);
			ps.setInt(2, mb.BlackPlayerID);
			ps.setInt(3, mb.WhitePlayerID);
			ps.setInt(4, mb.Result);
			if (date != null)
				ps.setString(5, new SimpleDateFormat("yyyy.MM.dd").format(date));
			else {
				ps.setFloat(5, mb.ResultNumber);
				ps.setInt(6, mb.TieZi);
				ps.setFloat(7, mb.TieNumber);
			}

			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return false;
			rs.getInt(1);
			return true;
		} catch (Exception e) {
			throw new DBException(e, "判断废弃棋局信息是否重复出错。",
			"MatchDAO.MatchTrashisExsists(MatchBean mb, int Excludeid)");
		}
	}	

	/**
	 * Classifies an MD5 string: 1 when another live match has it, 2 when only a trashed match has
	 * it, 0 when neither does. Match is checked first, so a string found in both tables reports 1.
	 * The trash lookup excludes no ID.
	 */
	public static int MatchManualisExsists(String MD5String, int excludeid)
			throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();
			String sql = "select id from match where MD5String = ? and id <> ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, MD5String);
			ps.setInt(2, excludeid);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				rs.getInt(1);
				return 1;
			}

			sql = "select id from matchTrash where MD5String = ?";
			ps = database.getPreparedStatement(sql);
			ps.setString(1, MD5String);
			rs = ps.executeQuery();
			if (rs.next()) {
				rs.getInt(1);
				return 2;
			}
		} catch (Exception e) {
			throw new DBException(e, "判断棋谱重复出错", "");
		} finally {
			if (database != null)
				database.close();
		}
		return 0;
	}

	/**
	 * Moves a match to another game after checking that it currently belongs to old_GameID and
	 * that new_GameID exists. Returns "OK", a tab and the new game's name, or else a message.
	 * Parse and database failures are logged and returned as text, not thrown.
	 */
	public static String changeGame(String MatchID, String old_GameID,
			String new_GameID) throws DBException {
		Database database = null;
		try {
			int id = Integer.parseInt(MatchID);
			
			database = new Database();
			database.setAutoCommit(false);
			// holdlock keeps this match row locked while the two checks run.
			String sql = "select gameid from match holdlock where id="+id;
			ResultSet rs = database.queryAll(sql);
			if( rs.next()) {
				String gameid = rs.getString(1);
				// The comparison is on the column's text, so old_GameID must be written exactly as
				// the database renders the number: " 12" or "012" does not equal "12". A NULL
				// gameid throws and comes back as the error message.
				if( !gameid.equals(old_GameID)) {
					return "棋局不属于原指定的赛事。";
				}					
			} else {
				// For a missing match, the transaction opened by the locked read is rolled back
				// before returning.
				database.rollback();
				return "指定的棋局不存在。";
			}		
		
			sql = "select Name from GameDetailInfor holdlock where id="+Integer.parseInt(new_GameID);			
			rs = database.queryAll(sql);
			String gamename = "";
			if( rs.next()) {
				// The rollback ends the transaction that holds both locked reads; the update below
				// then runs in a new transaction that is committed right after it.
				database.rollback();
				gamename = rs.getString(1);				
			} else {
				database.rollback();
				return "指定的单届赛事不存在。";
			}

			// new_GameID is parsed to an int again here, so only a number reaches the statement.
			sql = "update Match set GameID = "+Integer.parseInt(new_GameID)+" where ID="+id;
			database.execute(sql);
			
			database.commit();
			
			return "OK\t"+gamename;
		} catch (Exception e) {
			ExceptionLog.log(e);
			return "改变棋局的赛事出错：" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Renames a match through a parameterized update and returns "OK" or a message. A non-existent
	 * ID updates nothing and still returns "OK".
	 */
	public static String changeName(String MatchID, String Name) throws DBException {
		Database database = null;
		try {
			database = new Database();
			
			database.setAutoCommit(false);
			
			String sql = "update Match set MatchName=? where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, Name);
			ps.setInt(2, Integer.parseInt(MatchID));
			ps.executeUpdate();
			
			database.commit();						
		} catch (Exception e) {
			ExceptionLog.log(e);
			return "改变棋局名称出错：" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}
		return "OK";
	}

	/**
	 * Finds other matches whose stored MD5 string equals either of two digests of this match's
	 * record: the MD5 of the raw stored bytes as hex, or the MD5 string computed by the game
	 * record parser. Returns an empty list when the match does not exist, and null when anything
	 * fails, including parsing.
	 */
	public static List<MatchBean> getDuplicateMatch(String matchid) {
		List<MatchBean> list = new ArrayList<MatchBean>();
		Database database = null;
		
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select Chessmanual from Match where id = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			
			ps.setInt(1, Integer.parseInt(matchid));
			ResultSet rs = ps.executeQuery();
			byte[] bytes = null;
			
			if (rs.next()) {
				InputStream is = rs.getBinaryStream(1);
				bytes = Tools.InputStreamToBytes(is);
			} else {
				return list;
			}
			
			MessageDigest alga = MessageDigest.getInstance("MD5");		
			byte[] encryptPasswdinDatabase = alga.digest(bytes);		
			// Tools.toHexString renders the raw-byte digest as the text that is compared with
			// MD5String below.
			String manualMD5String2 = Tools.toHexString(encryptPasswdinDatabase);
						
			// The parser reads from an in-memory copy, so the same bytes serve both the digest and
			// the parse.
			ChessmanualParser parser = new ChessmanualParser(new ByteArrayInputStream(bytes));
			Prograss prs = parser.start_parser();
			String manualMD5String1 = prs.getMD5String();			
			
			sql = "select " + matchColumnList();
			sql += "from Match m, Player pb, Player pw, siteuser u ";
			sql += "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and m.UploadID = u.ID " ;
			sql += "and (m.MD5String=? or m.MD5String=?) and m.id <> ?";		
			ps = database.getPreparedStatement(sql);
			
			ps.setString(1, manualMD5String1);
			ps.setString(2, manualMD5String2);
			ps.setInt(3, Integer.parseInt(matchid));			
			
			rs = ps.executeQuery();
			
			while( rs.next() ) {
				// Rows are mapped with the shared positional column list; queryGameID then fills
				// game, round, series and editor names on the whole list at once.
				list.add(getMatchBeanfromResultSet(rs));
			}
						
			queryGameID(database, list);
			
			return list;
		}	catch( Exception e ) {
			ExceptionLog.log(e);
			System.out.println(e.toString() + "获取棋谱出错：MatchDAO.getChessManual(int)");
			e.printStackTrace();
		} finally {
			try {
				if (database != null)
					database.close();
			} catch (Exception e) {
			}
		}						
		// Reached only after an exception, so on failure callers get null rather than an empty
		// list.
		return null;
	}
	
	/**
	 * Builds a minimal match from text fields and saves it through batchSaveMatch, with an empty
	 * MD5 string and nation and player class 1 for any new players. Player names are required. The
	 * result, the result margin and the komi type are derived from ResultString by MatchService.
	 */
	public static int saveSimpleMatchInfor(int GameID, String matchName,
			String BlackName, String WhiteName, String holdDate,
			String ResultString,
			int userid) throws DBException {
		
		if (BlackName == null || BlackName.equals("")) {
			throw new DBException("缺少执黑棋手信息");
		}

		if (WhiteName == null || WhiteName.equals("")) {
			throw new DBException("缺少执白棋手信息");
		}		
		
		MatchBean mb = new MatchBean();
		mb.MatchName = matchName;
		mb.HoldDateString = holdDate;
		// The parsed date may be null; HoldDateString keeps the given text either way.
		mb.HoldDate = MatchUtil.getDateInforFromString(mb.HoldDateString);
		mb.BlackPlayerName = BlackName;
		mb.WhitePlayerName = WhiteName;
		mb.GameDetailID = GameID;
		// Loopnumber -1 means no round; the single-bean queryGameID skips the round lookup for
		// values below 0.
		mb.Loopnumber = -1;
		mb.BlackDan = "";
		mb.WhiteDan = "";
		mb.ResultString = ResultString;
		mb.Result = MatchService.getResultFrom(ResultString);
		mb.ResultNumber = MatchService.getResultNumberFrom(ResultString);
		mb.TieZi = MatchService.getTieziFrom("", ResultString);
		// The komi amount is fixed at 7.5, the move count at 0 and the board size at 19, because
		// the parameters carry none of them.
		mb.TieNumber = 7.5f;
		mb.HandNumber = 0;
		mb.HoldPlace = "";
		mb.BoardSize = 19;
		mb.TieziString = "";		
			
		// Player IDs are not set here, so batchSaveMatch resolves the players by name only if the
		// bean's IDs hold -1.
		return batchSaveMatch(mb, "", userid, 1, 1);
	}

	/**
	 * Inserts a match without any duplicate check. First, any player whose ID is -1 is resolved
	 * through savePlayer on the same connection, which finds a player by normalized name or
	 * creates one. The new ID is max(id)+1 under holdlock, and statistics are refreshed for the
	 * new match after the commit. Returns the new ID but does not write it to mb.ID.
	 */
	public static int batchSaveMatch(MatchBean mb, String MD5String,
			int userid, int NationID, int Playerclass) throws DBException {
		// Names are checked after trimming, so a blank name is rejected before any connection
		// opens.
		if (mb.BlackPlayerName == null || mb.BlackPlayerName.trim().equals("")) {
			throw new DBException("缺少执黑棋手信息");
		}

		if (mb.WhitePlayerName == null || mb.WhitePlayerName.trim().equals("")) {
			throw new DBException("缺少执白棋手信息");
		}

		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			Date holdDate = mb.HoldDate;
			if (holdDate == null)
				holdDate = MatchUtil.getDateInforFromString(mb.HoldDateString);
				
			// -1 marks an unresolved player; any other value is used as an existing Player ID
			// without checking.
			if (mb.BlackPlayerID == -1) {
				mb.BlackPlayerID = savePlayer(database, mb.BlackPlayerName,
						mb.BlackDan, mb.BlackPlace, NationID, Playerclass);
			}

			if (mb.WhitePlayerID == -1) {
				mb.WhitePlayerID = savePlayer(database, mb.WhitePlayerName,
						mb.WhiteDan, mb.WhitePlace, NationID, Playerclass);
			}

			// savePlayer turns autocommit on for this connection, so manual commit is switched
			// back on before the locked max(id) read and the insert.
			database.setAutoCommit(false);
			int id = 0;
			String sql = "select max(id) from match holdlock";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				id = rs.getInt(1);
			}
			id++;

			sql = "insert into match(ID, GameID, Loopnumber, MatchName, BlackPlayerID, WhitePlayerID, ";
			sql += "BlackDan, WhiteDan, Result, ResultNumber, TieZi, TieNumber, HandNumber, HoldPlace, HoldDate, HoldDateString, Uploadid, BoardSize, MD5String, ResultString, TieziString) ";
			sql += "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, mb.GameDetailID);
			ps.setInt(3, mb.Loopnumber);
			ps.setString(4, mb.MatchName);
			ps.setInt(5, mb.BlackPlayerID);
			ps.setInt(6, mb.WhitePlayerID);
			ps.setString(7, mb.BlackDan);
			ps.setString(8, mb.WhiteDan);
			ps.setInt(9, mb.Result);
			ps.setDouble(10, mb.ResultNumber);
			ps.setInt(11, mb.TieZi);
			ps.setDouble(12, mb.TieNumber);
			ps.setInt(13, mb.HandNumber);
			ps.setString(14, mb.HoldPlace);
			// java.sql.Date keeps only the day, unlike the Timestamp used by saveMatch.
			ps.setDate(15, holdDate != null ? new java.sql.Date(holdDate
					.getTime()) : null);
			ps.setString(16, mb.HoldDateString);
			ps.setInt(17, userid);
			ps.setInt(18, mb.getBoardSize());
			ps.setString(19, MD5String);
			ps.setString(20, mb.ResultString);
			ps.setString(21, mb.TieziString);
			ps.executeUpdate();

			database.commit();
			
			// Unlike saveMatch, statistics are refreshed by match ID rather than once per player.
			PlayerStatisticDAO.refreshPlayerStatisticDataRelativeMatch(id);		

			return id;
		} catch (Exception e) {
			throw new DBException(e, "保存棋局信息出错",
					"MatchDAO.batchSaveMatch(MatchBean,String,int,int)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Parses a game record file from a fixed local path and prints the content of the PB property
	 * of the first node; it takes no part in the DAO methods.
	 */
	public static void main(String[] args) throws FileNotFoundException, ParseException {
		
		ChessmanualParser parser = new ChessmanualParser(new FileInputStream(new File("D:\\Files\\围棋\\第一届北京市大学生联赛棋谱\\棋谱\\第八轮棋谱\\棋手甲棋手乙.sgf")));
		Prograss prs = parser.start_parser();
		
		System.out.println(prs.getStep(0).getLeaf("PB").getContent());
		
	}
	
	
	/**
	 * Normalizes a player name for matching by removing rank markers and title words, then trims
	 * it, printing the before and after forms to standard output. Names of three characters or
	 * fewer are only trimmed. Example: "Abcd(9d)" becomes "Abcd" when i reaches 8 and the pattern
	 * \(9d\) is removed.
	 */
	public static String normalPlayername(String playername) {
		System.out.print(playername+" -> ");
		
		if (playername.length() > 3) {
			// Full-width parentheses are converted first so the ASCII patterns below also catch
			// markers written with them.
			playername = playername.replaceAll("（", "(");
			playername = playername.replaceAll("）", ")");
			
			String hanzinum = "初一二三四五六七八九十";
			// Index 0 matches markers inside parentheses and index 1 matches bare markers; the
			// regex escapes make the parentheses literal.
			String[] prefix = { "\\(", "" };
			String[] postfix = { "\\)", "" };

			// i runs to 19, so numeric ranks 1 to 20 are covered. hanzinum has 11 characters,
			// hence the bound check before substring.
			for (int i = 0; i < 20; i++) {
				for (int j = 0; j < prefix.length; j++) {
					String p = prefix[j];
					String q = postfix[j];

					if( i < hanzinum.length() ) {
						playername = playername.replaceAll(p
							+ hanzinum.substring(i, i + 1) + "段" + q, "");
						playername = playername.replaceAll(p
								+ hanzinum.substring(i, i + 1) + "段格" + q, "");
					}
					playername = playername.replaceAll(p + (i + 1) + "段" + q,
							"");
					// The kyu, k, p and d forms are removed only inside parentheses, so a bare
					// string such as 9d stays in the name while a bare 9段 is removed.
					if (!p.equals("")) {
						playername = playername.replaceAll(p + (i + 1) + "级" + q,
								"");
						playername = playername.replaceAll(p + (i + 1) + "k" + q,
								"");
						playername = playername.replaceAll(p + (i + 1) + "K" + q,
								"");
						playername = playername.replaceAll(p + (i + 1) + "p" + q,
								"");
						playername = playername.replaceAll(p + (i + 1) + "d" + q,
								"");
						playername = playername.replaceAll(p + (i + 1) + "P" + q,
								"");
						playername = playername.replaceAll(p + (i + 1) + "D" + q,
								"");
					}

				}
			}
			
			// The four title words are removed as plain text, not as regex patterns.
			playername = playername.replace("名人", "");
			playername = playername.replace("天元", "");
			playername = playername.replace("棋圣", "");
			playername = playername.replace("棋王", "");
		}

		playername = playername.trim();
				
		System.out.println(playername);
		return playername;
	}

	/**
	 * Scans from the lowest numeral upward and returns the first rank string it finds, as written
	 * in the name; at each step the amateur form is tried before the plain one. Dan-style forms
	 * come first, then kyu forms 1 to 28, then the four titles, else "". Example: "Abc 3段" yields
	 * "3段" when i is 2.
	 */
	public static String getDanFromPlayername(String playername) {
		// 从棋手名字中提取段位
		
		String hanzinum = "初一二三四五六七八九十";
		for (int i = 0; i < hanzinum.length(); i++) { 
			String dan = "业余" + hanzinum.substring(i, i + 1) + "段";
			if (playername.indexOf(dan) >= 0)
				return dan;

			dan = hanzinum.substring(i, i + 1) + "段";
			if (playername.indexOf(dan) >= 0)
				return dan;

			dan = (i + 1) + "段";
			if (playername.indexOf(dan) >= 0)
				return dan;

			dan = (i + 1) + "D";
			if (playername.indexOf(dan) >= 0)
				return dan;

			dan = (i + 1) + "P";
			if (playername.indexOf(dan) >= 0)
				return dan;

			dan = (i + 1) + "d";
			if (playername.indexOf(dan) >= 0)
				return dan;

			dan = (i + 1) + "p";
			if (playername.indexOf(dan) >= 0)
				return dan;
		}

		for (int i = 0; i < 28; i++) {
			String dan = (i + 1) + "k";
			if (playername.indexOf(dan) >= 0)
				return dan;

			dan = (i + 1) + "K";
			if (playername.indexOf(dan) >= 0)
				return dan;

			dan = (i + 1) + "级";
			if (playername.indexOf(dan) >= 0)
				return dan;
		}

		if (playername.indexOf("名人") >= 0)
			return "名人";

		if (playername.indexOf("天元") >= 0)
			return "天元";

		if (playername.indexOf("棋圣") >= 0)
			return "棋圣";

		if (playername.indexOf("棋王") >= 0)
			return "棋王";

		return "";
	}

	/**
	 * Normalizes the name here and opens a connection for the Database overload. That overload
	 * normalizes again and may update or insert Player rows in autocommit mode.
	 */
	public static int savePlayer(String playername, String dan, String place,
			int NationID, int Playerclass) throws Exception {
		
		playername = normalPlayername(playername);

		Database database = null;
		try {
			database = new Database();
			return savePlayer(database, playername, dan, place, NationID,
					Playerclass);
		} finally {
			if (database != null)
				database.close();
		}
	}

	// 返回dan1与dan2的段位差，无法比较时返回0
	public static int compareDan(String dan1, String dan2) {
		// Spaces are stripped before parsing. Example: "5 段" and "九段" parse to 5 and 9, so the
		// result is -4.
		dan1 = dan1.trim();
		dan2 = dan2.trim();

		dan1 = dan1.replaceAll(" ", "");
		dan2 = dan2.replaceAll(" ", "");

		int Dan1Num = getDanNumber(dan1);
		if (Dan1Num < 0)// 无效的段位
			return 0;

		int Dan2Num = getDanNumber(dan2);
		if (Dan2Num < 0)// 无效的段位
			return 0;

		return Dan1Num - Dan2Num;
	}

	/**
	 * Maps a rank string to 1 to 9 by scanning numerals upward, returning -1 when nothing matches.
	 * The numeral table starts with 初 then 二 and has no 一, so at index i both the Chinese numeral
	 * and the digit i+1 mean rank i+1; 一段 is handled after the loop. Example: "7P" yields 7 at i
	 * 6.
	 */
	public static int getDanNumber(String Dan) {
		// 获取段位数字
		String hanzinum = "初二三四五六七八九";
		for (int i = 0; i < hanzinum.length(); i++) {
			if (Dan.indexOf(hanzinum.substring(i, i + 1) + "段") >= 0)
				return i + 1;

			if (Dan.indexOf((i + 1) + "段") >= 0)
				return i + 1;

			if (Dan.indexOf((i + 1) + "p") >= 0)
				return i + 1;

			if (Dan.indexOf((i + 1) + "d") >= 0)
				return i + 1;

			if (Dan.indexOf((i + 1) + "P") >= 0)
				return i + 1;

			if (Dan.indexOf((i + 1) + "D") >= 0)
				return i + 1;
		}
		if (Dan.indexOf("一段") >= 0)
			return 1;

		return -1;
	}

	/**
	 * Finds a player by normalized name, upgrading the stored rank and place when the new data
	 * ranks higher or fills a gap, or else inserts a new player; returns the player ID. It
	 * switches the passed connection to autocommit. Example of rank handling: "9 Dan" becomes
	 * "9d", and "9P" becomes 九段 before the comparison.
	 */
	public static int savePlayer(Database database, String playername,
			String dan, String place, int NationID, int Playerclass)
			throws Exception {
		int id = 0;
		if (place == null)
			place = "";
		place = place.trim();

		if (dan == null)
			dan = "";

		dan = dan.replaceAll(" ", "").toLowerCase().replaceAll("dan", "d");

		String num = "初二三四五六七八九十";
		for (int i = 0; i < num.length(); i++) {
			dan = dan.replaceAll("" + (i + 1) + "p", num.substring(i, i + 1)
					+ "段");
			dan = dan.replaceAll("" + (i + 1) + "P", num.substring(i, i + 1)
					+ "段");
		}

		playername = normalPlayername(playername);

		// When no rank was supplied, one is looked for in the name as normalized above, not in the
		// text the caller passed.
		if (dan.equals("")) {
			dan = getDanFromPlayername(playername);
		}

		// 去除拼音
		int i = 0;
		// Repeatedly removes pinyin spellings of the name's own characters. For the character at
		// i, each pinyin from HanziPinyin and three case variants of it are removed from the whole
		// name. Any change restarts the scan at 0, and the loop ends after a pass over all
		// positions changes nothing. The do-while reads charAt(0) before testing the length, so an
		// empty name throws here.
		do {
			char hanzi = playername.charAt(i);
			List<String> pinyinlist = HanziPinyin.getPinyins(hanzi);
			String hanzicopy = playername;
			for (String pinyin : pinyinlist) {
				hanzicopy = hanzicopy.replaceAll(pinyin, "");
				hanzicopy = hanzicopy.replaceAll(Tools.Upper(pinyin), "");
				hanzicopy = hanzicopy.replaceAll(pinyin.toLowerCase(), "");
				hanzicopy = hanzicopy.replaceAll(pinyin.toUpperCase(), "");
			}
			if (playername.equals(hanzicopy)) {
				i++;
			} else {
				playername = hanzicopy;
				i = 0;
			}
		} while (i < playername.length());

		playername = playername.replaceAll(" ", ""); // 删除多余的空格

		// Autocommit is switched on for the caller's connection, so the lookup and any update or
		// insert below commit at once.
		database.setAutoCommit(true);

		// Matches Name or Name2, ignoring case and spaces on both sides; when several rows match,
		// the first one returned wins.
		String sql = "select ID, Dan, BirthPlace from Player where lower(replace(name,' ',''))=? or lower(replace(name2,' ',''))=?";

		PreparedStatement ps = database.getPreparedStatement(sql);
		ps.setString(1, playername.toLowerCase().replace(" ", ""));
		ps.setString(2, playername.toLowerCase().replace(" ", ""));
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			id = rs.getInt(1);
			String dan1 = rs.getString(2);
			String place1 = rs.getString(3);

			if (dan1 == null)
				dan1 = "";

			if (place1 == null)
				place1 = "";
			// A stored place of 中国 counts as empty, so any non-empty new place replaces it.
			if( place1.trim().equalsIgnoreCase("中国"))
				place1 = "";

			// The stored rank is replaced when the new rank parses as 9, when it is higher than
			// the stored one, or when the stored value is the bare 段. Example: stored 5段 and new
			// 七段 give compareDan -2, so the rank is updated. An unparsable rank on either side
			// makes compareDan 0 and leaves that test false.
			boolean dan_com = getDanNumber(dan) == 9 || compareDan(dan1, dan) < 0
					|| dan1.trim().equals("段");
			boolean place_com = place1.trim().equals("")
					&& !place.trim().equals("");

			// The update lists only the columns that changed, and index keeps the parameter
			// positions in step with that list.
			if (dan_com || place_com) {
				sql = "update player set ";
				if (dan_com) {
					sql += "dan=? ";
				}
				if (place_com) {
					if (dan_com)
						sql += ", ";
					sql += "BirthPlace=? ";
				}
				sql += "where id=" + id;
				ps = database.getPreparedStatement(sql);
				int index = 1;
				if (dan_com)
					ps.setString(index++, dan);
				if (place_com)
					ps.setString(index++, place);
				ps.executeUpdate();
			}

			return id;
		}

		// A new player takes max(id)+1, which is 1 for an empty table, and is inserted with Sex 1
		// and the given nation and class.
		sql = "select max(id) from Player";
		rs = database.queryAll(sql);
		if (rs.next()) {
			id = rs.getInt(1);
		}
		id++;

		sql = "insert into Player(ID, Name, Sex, Dan, BirthPlace, NationID, Playerclass) values(?,?,?,?,?,?,?)";
		ps = database.getPreparedStatement(sql);
		ps.setInt(1, id);
		ps.setString(2, playername);
		ps.setInt(3, 1);
		ps.setString(4, dan);
		ps.setString(5, place);
		ps.setInt(6, NationID);
		ps.setInt(7, Playerclass);

		ps.execute();

		return id;
	}

	public static List<Gostep> getChessManual(String matchid) {
		return getChessManual(Integer.parseInt(matchid));
	}	

	/**
	 * Copies the stored record into memory while the connection is open, closes the connection,
	 * and only then parses, returning the move list built by Gostep.fromPrograss. A missing row, a
	 * NULL record, a read failure or a parse failure each give an empty list.
	 */
	public static List<Gostep> getChessManual(int matchid) {
		Database database = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select Chessmanual from Match where id = " + matchid;
			ResultSet rs = database.queryAll(sql);
			if (!rs.next())
				return new ArrayList<Gostep>();
			InputStream is = rs.getBinaryStream(1);
			if (is == null)
				return new ArrayList<Gostep>();
			// Reads in 1024-byte chunks until the stream reports end of data with -1.
			byte[] bytes = new byte[1024];
			for (int len; (len = is.read(bytes)) != -1;) {
				baos.write(bytes, 0, len);
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return new ArrayList<Gostep>();
		} finally {
			if (database != null)
				database.close();
		}

		try {
			ChessmanualParser parser = new ChessmanualParser(new ByteArrayInputStream(baos
					.toByteArray()));
			Prograss p = parser.start_parser();
			
			return Gostep.fromPrograss(p);				
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<Gostep>();
		}
	}
	
	/**
	 * Parses straight from the database stream, so parsing finishes before the finally block
	 * closes the connection. Returns null for a missing row, a NULL record or any failure.
	 */
	public static Prograss getChessManualPrograss( int matchid ) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select Chessmanual from Match where id="+matchid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				InputStream is = rs.getBinaryStream(1);
				if( is == null) return null;
				ChessmanualParser parser = new ChessmanualParser(is);
				Prograss prs = parser.start_parser();
				return prs;
			}			
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();			
		} finally {
			if (database != null)
				database.close();
		}
		return null;
	}

	/**
	 * Copies the stored record into a byte array so the returned stream stays readable after the
	 * connection closes. Returns null on a missing row or on failure.
	 */
	public static InputStream getChessManualStream(int matchid) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select Chessmanual from Match where id = " + matchid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				InputStream is = rs.getBinaryStream(1);				
				return new ByteArrayInputStream(Tools.InputStreamToBytes(is));
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			System.out.println(e.toString() + "获取棋谱出错：MatchDAO.getChessManual(int)");
		} finally {
			// close is wrapped so that a failure there is ignored, including the case of a null
			// database when construction failed.
			try {
				database.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * Returns the stored record as text through Database.getStringFromImageOfResult, or null when
	 * the row is missing or reading fails.
	 */
	public static String getChessManualString(int matchid) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select Chessmanual from Match where id = " + matchid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				String s = Database.getStringFromImageOfResult(rs, 1);
				return s;
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			System.out.println(e.toString() + "获取棋谱出错：MatchDAO.getChessManual(int)");
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Falls back to 19 when the match does not exist or the query fails.
	 */
	public static int getBoardSize(int matchid) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select BoardSize from Match where id = " + matchid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			System.out.println(e.toString() + "获取棋盘尺寸出错："
					+ "MatchDAO.getBoardSize(int)");
			e.printStackTrace();
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}
		return 19;
	}

	/**
	 * Fixed, position-sensitive column list shared by the list queries and the single-match query.
	 * getMatchBeanfromResultSet reads it by index 1 to 37, so any change must be made in both
	 * places. It uses the aliases m, pb, pw and u, which the FROM clause must define. Its leading
	 * and trailing spaces let it sit directly between select and from.
	 */
	public static String matchColumnList() {
		String SQL_statement =
				" m.id, m.GameID, m.MatchName, m.BlackPlayerID, pb.Name, pb.BirthPlace, " +
				"m.WhitePlayerID, pw.Name, pw.BirthPlace," +
				"m.BlackDan, m.WhiteDan, m.Result, m.ResultNumber, m.Tiezi, m.TieNumber, m.HandNumber," +
				"m.HoldPlace, m.HoldDate, m.HoldDateString, m.Chessmanualtype, m.BoardSize, " +
				"m.Loopnumber, m.HitNumber, m.CommentaryNumber, m.UploadID, u.FullName, m.VotingAmount, " +
				"m.Confirmed, m.Final, m.LastEditID, m.LastEditDate, m.UploadDate," +				 
				"m.HandAhead, pb.PlayerClass, pw.PlayerClass, m.ChessManualType, m.samematchid "; 
		return SQL_statement;
	}

	/**
	 * Maps one row of matchColumnList into a new bean by column position; MatchName and
	 * HoldDateString pass through Tools.removeScriptCode.
	 */
	public static MatchBean getMatchBeanfromResultSet(ResultSet rs)
			throws SQLException {
		MatchBean mb = new MatchBean();

		mb.ID = rs.getInt(1);
		mb.GameDetailID = rs.getInt(2);
		mb.MatchName = Tools.removeScriptCode(rs.getString(3));
		mb.BlackPlayerID = rs.getInt(4);
		mb.BlackPlayerName = rs.getString(5);
		mb.BlackPlace = (rs.getString(6));
		mb.WhitePlayerID = rs.getInt(7);
		mb.WhitePlayerName = rs.getString(8);
		mb.WhitePlace = (rs.getString(9));
		mb.BlackDan = rs.getString(10);
		mb.WhiteDan = rs.getString(11);

		mb.Result = rs.getInt(12);
		mb.ResultNumber = rs.getFloat(13);
		mb.TieZi = rs.getInt(14);
		mb.TieNumber = rs.getFloat(15);
		mb.HandNumber = rs.getInt(16);
		mb.HoldPlace = rs.getString(17);
		Timestamp ts = rs.getTimestamp(18);
		// A NULL hold date stays null instead of failing.
		mb.HoldDate = (ts == null) ? null : new Date(ts.getTime());
		mb.HoldDateString = Tools.removeScriptCode(rs.getString(19));
		mb.Chessmanualtype = rs.getString(20);
		mb.BoardSize = rs.getInt(21);
		mb.Loopnumber = rs.getInt(22);
		mb.HitNumber = rs.getInt(23);
		mb.CommentaryNumber = rs.getInt(24);
		mb.UploaderID = rs.getInt(25);
		mb.UploaderName = rs.getString(26);
		mb.VotingAmount = rs.getInt(27);
		mb.Confirmed = rs.getInt(28);
		mb.Final = rs.getInt(29);
		mb.LastEditorID = rs.getInt(30);
		ts = rs.getTimestamp(31);
		if (ts != null)
			mb.LastEditDate = new Date(ts.getTime());
		// UploadDate is read without a null check, so a NULL in that column makes getTime throw.
		mb.UploadDate = new Date(rs.getTimestamp(32).getTime());
		mb.HandAhead = rs.getString(33);
		mb.BlackPlayerClass = rs.getInt(34);
		mb.WhitePlayerClass = rs.getInt(35);		
		// ChessManualType is read a second time at position 36, and whether it is non-null sets
		// HasManual.
		String type = rs.getString(36);						//	ChessManualType
		mb.HasManual = type != null;
		// getInt returns 0 for SQL NULL, so a match without a SameMatchID mark gets 0.
		mb.SameMatchID = rs.getInt(37);
		return mb;
	}

	
	/**
	 * No condition and no ordering, paged through the two-step core query.
	 */
	public static List<MatchBean> getAllMatch(int skipnum, int num) throws DBException {
		return getMatchListCore("", "", skipnum, num);
	}
	
	/**
	 * -1 means no class filter. Any other value becomes a gg.Amateur test, which also makes
	 * getMatchListCore join the game tables.
	 */
	private static String getMatchClassCondition(int amateur) {
		if( amateur == -1) return "";
		return " and gg.Amateur=" + amateur + " ";
	}

	
	/**
	 * Paged list query in two steps. It first reads the IDs of the top skipnum+num rows that match
	 * condition in orderby order and drops the first skipnum on the client, then loads the full
	 * columns for the kept IDs in the same order. Rows marked with a SameMatchID are excluded
	 * here. Example: skipnum 20 and num 10 read 30 IDs and keep rows 21 to 30; num 0 or less reads
	 * all rows after the skip. orderby must not be null.
	 */
	public static List<MatchBean> getMatchListCore(Database database,
			String condition, String orderby, final int skipnum, final int num)
			throws DBException, SQLException {
		if( condition == null )
			condition = "";
		// The fragment is prefixed with " and " so it can follow the fixed join predicates.
		if( !condition.equals(""))
			condition = " and " + condition;
		List<MatchBean> list = new ArrayList<MatchBean>();

		// Joins are detected by text: the game tables are added when the prefixed condition
		// contains " gg.", "(gg." or "=gg.", or orderby contains "gg.". Example: "gg.Amateur=1"
		// becomes " and gg.Amateur=1", which contains " gg.".
		boolean contain_gg = condition.indexOf(" gg.")  >= 0 || condition.indexOf("(gg.") >= 0 || condition.indexOf("=gg.") >= 0  || orderby.indexOf("gg.") >= 0;
		boolean contain_dg = condition.indexOf(" dg.")  >= 0 || condition.indexOf("(dg.") >= 0 || condition.indexOf("=dg.") >= 0  || orderby.indexOf("dg.") >= 0;
			
		String baseclause = " from Match m, Player pb, Player pw, siteuser u ";

		// gg is reached through dg, so a gg reference brings in both tables.
		if( contain_gg ) {
			baseclause += ", GameDetailInfor dg, GameGeneralInfor gg ";
		} else if( contain_dg ) {
			baseclause += ", GameDetailInfor dg ";
		}
		
		baseclause += "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and m.UploadID = u.ID and m.SameMatchID is null " ;
		
		
		if( contain_gg ) {
			baseclause +="and dg.ID=m.GameID and dg.GeneralID=gg.ID ";
		} else if( contain_dg ) {
			baseclause +="and dg.ID=m.GameID ";
		}

		String ids = "";
		int ri = 0;
		String topString = "";
		if (num > 0)
			topString = " top " + (skipnum + num);
		String sql = "select"+topString+" m.id " +
					baseclause +  condition+" "+orderby;

		ResultSet rs = database.queryAll(sql);

		while (rs.next()) {
			ri++;
			if (ri > skipnum)
				ids += rs.getString(1)+",";
		}
		// The trailing -1 keeps the IN list valid when no ID was kept, giving e.g. "4,9,-1" or
		// just "-1".
		ids += "-1";
	
		// The second query repeats the base clause and the orderby, so the returned list follows
		// the page order.
		sql = "select " + matchColumnList() + baseclause + " and m.id in(" + ids + ") "+orderby;
		rs = database.queryAll(sql);
		
		while (rs.next()) {
			MatchBean mb = getMatchBeanfromResultSet(rs);
			list.add(mb);
		}
		
		queryGameID(database, list);
						
		return list;
	}
	
	/**
	 * Opens a connection for the paged core and wraps any failure in DBException.
	 */
	public static List<MatchBean> getMatchListCore(String condition, String orderby, final int skipnum, final int num) throws DBException {
		Database database = null;
		try {
			database = new Database();			
			return getMatchListCore(database,condition,orderby, skipnum,num);
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。", "MatchDAO.getMatchListCore(String, String, int, int)");
		} finally {
			if (database != null)
				database.close();
		}
	}
	
	
	
	/**
	 * Unpaged list query in a single statement; unlike the paged form, it does not exclude rows
	 * with a SameMatchID.
	 */
	public static List<MatchBean> getMatchListCore(Database database, String condition, String orderby) throws DBException, SQLException {
		if( condition == null )
			condition = "";
		if( !condition.equals(""))
			condition = " and " + condition;
		
		List<MatchBean> list = new ArrayList<MatchBean>();
	
		boolean contain_gg = condition.indexOf(" gg.")  >= 0 || condition.indexOf("(gg.") >= 0 || condition.indexOf("=gg.") >= 0 || orderby.indexOf("gg.") >= 0;
		boolean contain_dg = condition.indexOf(" dg.")  >= 0 || condition.indexOf("(dg.") >= 0 || condition.indexOf("=dg.") >= 0 || orderby.indexOf("dg.") >= 0;
			
		String baseclause = " from Match m, Player pb, Player pw, siteuser u ";
		
		if( contain_gg ) {
			baseclause += ", GameDetailInfor dg, GameGeneralInfor gg ";
		} else if( contain_dg ) {
			baseclause += ", GameDetailInfor dg ";
		}
		
		baseclause += "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and m.UploadID = u.ID " ;
		
		
		if( contain_gg ) {
			baseclause +="and dg.ID=m.GameID and dg.GeneralID=gg.ID ";
		} else if( contain_dg ) {
			baseclause +="and dg.ID=m.GameID ";
		}
		
		String sql = "select " + matchColumnList()+ baseclause +
					 condition+" "+orderby;		
		ResultSet rs = database.queryAll(sql);
		
		while (rs.next())
			list.add(getMatchBeanfromResultSet(rs));

		queryGameID(database, list);
						
		return list;
	}	
	
	
	/**
	 * Form of the unpaged core that opens and closes its own connection.
	 */
	public static List<MatchBean> getMatchListCore(String condition,
			String orderby) throws DBException {
		Database database = null;
		try {
			database = new Database();
			
			return getMatchListCore(database,condition,orderby);
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。", "MatchDAO.getMatchListCore()");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Counts matches with the same join detection as the list queries, looking only at condition.
	 * It does not exclude rows with a SameMatchID, so for the same condition the count can differ
	 * from what the paged lists show.
	 */
	public static int getMatchCountCore(String condition) throws DBException {
		if( condition == null )
			condition = "";
		if( !condition.equals(""))
			condition = " and " + condition;
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			boolean contain_gg = condition.indexOf(" gg.")  >= 0 || condition.indexOf("(gg.") >= 0 || condition.indexOf("=gg.") >= 0;
			boolean contain_dg = condition.indexOf(" dg.")  >= 0 || condition.indexOf("(dg.") >= 0 || condition.indexOf("=dg.") >= 0;

			String sql = "select count(*) from Match m, Player pb, Player pw, siteuser u ";

			if( contain_gg ) {
				sql += ", GameDetailInfor dg, GameGeneralInfor gg ";
			} else if( contain_dg ) {
				sql += ", GameDetailInfor dg ";
			}
			sql +="where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and m.UploadID = u.ID ";
			
			if( contain_gg ) {
				sql +="and dg.ID=m.GameID and dg.GeneralID=gg.ID ";
			} else if( contain_dg ) {
				sql +="and dg.ID=m.GameID ";
			}
			
			sql += condition;
			ResultSet rs = database.queryAll(sql);
			if (!rs.next())
				return 0;
			return rs.getInt(1);
		} catch (Exception e) {
			throw new DBException(e, "获取棋局数量出错。",
					"MatchDAO.getMatchCountCore()");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Returns the first integer column of the first row of any query, or 0 when there is no row.
	 * It is used for counts and for max(ID), where a NULL on an empty table also reads as 0.
	 */
	private static int getMatchCountSQL(String sql) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			ResultSet rs = database.queryAll(sql);
			if (!rs.next())
				return 0;
			return rs.getInt(1);
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。",
					"MatchDAO.getMatchCountSQL()");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Most-hit matches first, through the paged core.
	 */
	public static List<MatchBean> getHotMatch(int num) throws DBException {
		return getMatchListCore("", "order by m.HitNumber desc", 0, num);
	}

	/**
	 * Uses nested subqueries instead of the dg and gg aliases, so no extra join is needed; the
	 * amateur value is an int concatenated into the text.
	 */
	private static String getAmateurSQLCondition(int Amateur) {
		return "m.SameMatchID is null and m.GameID in "
				+ "(select ID from GameDetailInfor where GeneralID in "
				+ "(select ID from GameGeneralInfor where Amateur=" + Amateur
				+ "))";
	}

	/**
	 * Counts only confirmed matches without a SameMatchID.
	 */
	public static int getAllMatchCount() throws DBException {
		String sql = "select count(*) from Match where confirmed=1 and SameMatchID is null";
		return getMatchCountSQL(sql);
	}

	public static int getChessmanualMatchCount() throws DBException {
		String sql = "select count(*) from Match where chessmanual is not null and SameMatchID is null";
		return getMatchCountSQL(sql);
	}

	public static int getTotalMatchCount() throws DBException {
		String sql = "select count(*) from Match where SameMatchID is null";
		return getMatchCountSQL(sql);
	}	
	
	/**
	 * Read through getMatchCountSQL, so an empty table yields 0.
	 */
	public static int getMaxMatchID() throws DBException {
		String sql = "select max(ID) from Match";
		return getMatchCountSQL(sql);
	}		

	/**
	 * Confirmed professional matches, Amateur 0, without a SameMatchID.
	 */
	public static int getProMatchCount() throws DBException {
		String sql = "select count(*) from Match m where m.SameMatchID is null and m.confirmed=1 and "
				+ getAmateurSQLCondition(0);
		return getMatchCountSQL(sql);
	}

	public static int getAmateurMatchCount() throws DBException {
		String sql = "select count(*) from Match m where m.SameMatchID is null and m.confirmed=1 and "
				+ getAmateurSQLCondition(1);
		return getMatchCountSQL(sql);
	}

	/**
	 * With num above 0 the paged core is used, which also hides rows with a SameMatchID. Otherwise
	 * the unpaged core returns all of the uploader's matches.
	 */
	public static List<MatchBean> getMatchUploadBy(int uploaderid, int num)
			throws DBException {
		if (num > 0)
			return getMatchListCore("m.Uploadid = " + uploaderid,
					"order by m.UploadDate desc", 0, num);
		else
			return getMatchListCore("m.Uploadid = " + uploaderid,
					"order by m.UploadDate desc");
	}

	public static List<MatchBean> getMatchUploadBy(int uploaderid,
			int thrownum, int num) throws DBException {
		return getMatchListCore("m.uploadid = " + uploaderid,
				"order by m.UploadDate desc", thrownum, num);
	}

	public static int getMatchUploadNumberBy(int uploaderid) throws DBException {
		String sql = "select count(*) from Match where Uploadid=" + uploaderid
				+ " and SameMatchID is null";
		return getMatchCountSQL(sql);
	}

	public static List<MatchBean> getLatestUploadMatch(int num)
			throws DBException {
		return getMatchListCore(
				"m.chessmanual is not null and m.HoldDate is not null",
				"order by m.UploadDate desc", 0, num);
	}

	/**
	 * The amateur filter uses subqueries, so the text has no dg or gg alias and no extra join is
	 * added.
	 */
	public static List<MatchBean> getLatestUploadMatch(int num, int amateur)
			throws DBException {
		return getMatchListCore(
				"m.chessmanual is not null and m.HoldDate is not null and m.GameID in "
						+ "(select ID from GameDetailInfor where "
						+ "GeneralID in (select ID from GameGeneralInfor where Amateur="
						+ amateur + "))", "order by m.UploadDate desc", 0, num);
	}

	public static List<MatchBean> getLatestUploadMatchList(int skip, int num)
			throws DBException {
		return getMatchListCore(
				"m.chessmanual is not null and m.HoldDate is not null",
				"order by m.UploadDate desc", skip, num);
	}

	/**
	 * Unlike the two-argument form, this filters only by amateur class, not by whether a record or
	 * a date is present.
	 */
	public static List<MatchBean> getLatestUploadMatchList(int skip, int num,
			int amateur) throws DBException {		
		return getMatchListCore("m.GameID in "
				+ "(select ID from GameDetailInfor where "
				+ "GeneralID in (select ID from GameGeneralInfor where Amateur="
				+ amateur + "))", "order by m.UploadDate desc", skip, num);
	}

	public static List<MatchBean> getLatestMatch(int num) throws DBException {				
		return getMatchListCore("m.chessmanual is not null and m.SameMatchID is null",
				"order by m.HoldDate desc", 0, num);
	}

	public static List<MatchBean> getLatestMatch(int thrownum, int num)
			throws DBException {
		return getMatchListCore("m.chessmanual is not null and m.SameMatchID is null",
				"order by m.HoldDate desc", thrownum, num);
	}

	/**
	 * The amateur class is fixed to 1 here.
	 */
	public static List<MatchBean> getLatestAmateurMatch(int thrownum, int num)
			throws DBException {
		return getMatchListCore("m.chessmanual is not null and m.GameID in "
				+ "(select ID from GameDetailInfor where "
				+ "GeneralID in (select ID from GameGeneralInfor where Amateur="
				+ 1 + "))", "order by m.HoldDate desc", thrownum, num);
	}

	/**
	 * Matches where the player sat on either side; the parentheses keep the OR from mixing with
	 * the base join predicates.
	 */
	public static int getMatchCountByPlayerID(int id) throws DBException {
		return getMatchCountCore("(m.BlackPlayerID=" + id + " or m.WhitePlayerID = "
				+ id + ")");
	}

	public static List<MatchBean> getMatchByPlayerID(int id) throws DBException {
		return getMatchListCore("(m.BlackPlayerID=" + id + " or m.WhitePlayerID = "
				+ id + ")", "order by m.HoldDate desc");
	}

	public static List<MatchBean> getMatchByPlayerID(int id, int thrownum,
			int num) throws DBException {
		return getMatchListCore("(m.BlackPlayerID=" + id + " or m.WhitePlayerID = "
				+ id + ")", "order by m.HoldDate desc", thrownum, num);
	}

	public static int getBlackMatchCountByPlayerID(int id) throws DBException {
		return getMatchCountCore("m.BlackPlayerID=" + id);
	}

	public static List<MatchBean> getBlackMatchByPlayerID(int id)
			throws DBException {
		return getMatchListCore("m.BlackPlayerID=" + id, "order by m.HoldDate desc");
	}

	public static List<MatchBean> getBlackMatchByPlayerID(int id, int skipnum,
			int Number) throws DBException {
		return getMatchListCore("m.BlackPlayerID=" + id, "order by m.HoldDate desc",
				skipnum, Number);
	}

	public static int getWhiteMatchCountByPlayerID(int id) throws DBException {
		return getMatchCountCore("m.WhitePlayerID=" + id);
	}

	public static List<MatchBean> getWhiteMatchByPlayerID(int id)
			throws DBException {
		return getMatchListCore("m.WhitePlayerID=" + id, "order by m.HoldDate desc");
	}

	public static List<MatchBean> getWhiteMatchByPlayerID(int id, int skipnum,
			int num) throws DBException {
		return getMatchListCore("m.WhitePlayerID=" + id, "order by m.HoldDate desc",
				skipnum, num);
	}

	/**
	 * gid is a GameGeneralInfor ID; matches are found through the game detail records under it.
	 */
	public static int getMatchCountByGameIDPlayerID(int gid, int pid)
			throws DBException {
		String condition = "(m.BlackPlayerID=" +pid+" or m.WhitePlayerID = "+ pid + ") ";
		condition += "and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchCountCore(condition);
	}

	public static List<MatchBean> getMatchByGameIDPlayerID(int gid, int pid)
			throws DBException {
		String condition = "(m.BlackPlayerID=" +pid+" or m.WhitePlayerID = "+ pid + ") ";
		condition += "and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchListCore(condition, "order by m.HoldDate");
	}

	public static List<MatchBean> getMatchByGameIDPlayerID(int gid, int pid,
			int skip, int num) throws DBException {
		String condition = "(m.BlackPlayerID=" +pid+" or m.WhitePlayerID = "+ pid + ") ";
		condition += "and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchListCore(condition, "order by m.HoldDate",
				skip, num);
	}

	public static int getBlackMatchCountByGameIDPlayerID(int gid, int pid)
			throws DBException {
		String condition = "m.BlackPlayerID="+pid;
		condition += " and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchCountCore(condition);
	}

	public static List<MatchBean> getBlackMatchByGameIDPlayerID(int gid, int pid)
			throws DBException {
		String condition = "m.BlackPlayerID="+pid;
		condition += " and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchListCore(condition, "order by m.HoldDate");
	}

	public static List<MatchBean> getBlackMatchByGameIDPlayerID(int gid,
			int pid, int skip, int num) throws DBException {
		String condition = "m.BlackPlayerID="+pid;
		condition += " and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchListCore(condition, "order by m.HoldDate",
				skip, num);
	}

	public static int getWhiteMatchCountByGameIDPlayerID(int gid, int pid)
			throws DBException {
		String condition = "m.WhitePlayerID="+pid;
		condition += " and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchCountCore(condition);
	}

	public static List<MatchBean> getWhiteMatchByGameIDPlayerID(int gid,
			int pid) throws DBException {
		String condition = "m.WhitePlayerID="+pid;
		condition += " and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchListCore(condition, "order by m.HoldDate");
	}

	public static List<MatchBean> getWhiteMatchByGameIDPlayerID(int gid,
			int pid, int skip, int num) throws DBException {
		String condition = "m.WhitePlayerID="+pid;
		condition += " and m.GameID in (select ID from GameDetailInfor where GeneralID = "+gid + ")";
		return getMatchListCore(condition, "order by m.HoldDate",
				skip, num);
	}	
	
	/**
	 * gid here is a GameGeneralInfor ID, unlike getMatchByOneGameID, where it is the match's own
	 * GameID.
	 */
	public static int getMatchCountByGameID(int gid) throws DBException {
		return getMatchCountCore("m.GameID in "
				+ "(select ID from GameDetailInfor where "
				+ "GeneralID = " + gid + ")");
	}

	public static List<MatchBean> getMatchByGameID(int gid) throws DBException {
		return getMatchListCore("m.GameID in "
				+ "(select ID from GameDetailInfor where "
				+ "GeneralID = " + gid + ")", "order by m.HoldDate");
	}

	public static List<MatchBean> getMatchByGameID(int gid, int skip, int num)
			throws DBException {
		return getMatchListCore("m.GameID in "
				+ "(select ID from GameDetailInfor where GeneralID = " + gid
				+ ")", "order by m.HoldDate", skip, num);
	}

	public static List<MatchBean> getMatchByOneGameID(int gid)
			throws DBException {
		return getMatchListCore("m.GameID = " + gid, "order by m.HoldDate");
	}	

	/**
	 * Same result as getMatchCountByOneGameID.
	 */
	public static int getOneGameMatchNum(int gid)
	throws DBException {
		return getMatchCountByOneGameID(gid);
	}	
	
	
	/**
	 * Counts directly on Match, skipping rows with a SameMatchID.
	 */
	public static int getMatchCountByOneGameID(int gid) throws DBException {
		String sql = "select count(*) from match where SameMatchID is null and GameID=" + gid;
		return getMatchCountSQL(sql);
	}
	
	
	public static List<MatchBean> getMatchByOneGameID(int gid, int skipnum,
			int num) throws DBException {
		return getMatchListCore("m.GameID = " + gid, "order by m.HoldDate",
				skipnum, num);
	}		

	/**
	 * Matches between id1 and id2 in either colour order. AND binds tighter than OR, and the outer
	 * parentheses keep the pair together.
	 */
	public static int getMatchCountByPlayerID2(int id1, int id2)
			throws DBException {
		return getMatchCountCore("(m.BlackPlayerID=" + id1 + " and m.WhitePlayerID = "
				+ id2 + " or m.WhitePlayerID = " + id1
				+ " and m.BlackPlayerID=" + id2 + ")");
	}

	public static List<MatchBean> getMatchByPlayerID2(int id1, int id2)
			throws DBException {
		return getMatchListCore("(m.BlackPlayerID=" + id1 + " and m.WhitePlayerID = "
				+ id2 + " or m.WhitePlayerID = " + id1
				+ " and m.BlackPlayerID=" + id2 + ")",
				"order by m.HoldDate desc");
	}

	public static List<MatchBean> getMatchByPlayerID2(int id1, int id2,
			int skipnum, int num) throws DBException {
		return getMatchListCore("(m.BlackPlayerID=" + id1 + " and m.WhitePlayerID = "
				+ id2 + " or m.WhitePlayerID = " + id1
				+ " and m.BlackPlayerID=" + id2 + ")",
				"order by m.HoldDate desc", skipnum, num);
	}

	/**
	 * id1 as black against id2 as white.
	 */
	public static int getBlackMatchCountByPlayerID2(int id1, int id2)
			throws DBException {
		return getMatchCountCore("m.BlackPlayerID=" + id1
				+ " and m.WhitePlayerID = " + id2);
	}

	public static List<MatchBean> getBlackMatchByPlayerID2(int id1, int id2)
			throws DBException {
		return getMatchListCore("m.BlackPlayerID=" + id1
				+ " and m.WhitePlayerID = " + id2, "order by m.HoldDate desc");
	}

	public static List<MatchBean> getBlackMatchByPlayerID2(int id1, int id2,
			int skipnum, int num) throws DBException {
		return getMatchListCore("m.BlackPlayerID=" + id1
				+ " and m.WhitePlayerID = " + id2, "order by m.HoldDate desc",
				skipnum, num);
	}

	/**
	 * id1 as white against id2 as black.
	 */
	public static int getWhiteMatchCountByPlayerID2(int id1, int id2)
			throws DBException {
		return getMatchCountCore("m.WhitePlayerID=" + id1
				+ " and m.BlackPlayerID = " + id2);
	}

	public static List<MatchBean> getWhiteMatchByPlayerID2(int id1, int id2)
			throws DBException {
		return getMatchListCore("m.WhitePlayerID=" + id1
				+ " and m.BlackPlayerID = " + id2, "order by m.HoldDate desc");
	}

	public static List<MatchBean> getWhiteMatchByPlayerID2(int id1, int id2,
			int skipnum, int num) throws DBException {
		return getMatchListCore("m.WhitePlayerID=" + id1
				+ " and m.BlackPlayerID = " + id2, "order by m.HoldDate desc",
				skipnum, num);
	}

	/**
	 * Professional matches of one year, held on or before the current date, whose ID appears in
	 * MatchStartingLayout with the given ZStep. The condition names dg and gg itself, which also
	 * triggers the automatic join. step has its single quotes doubled before it is placed in the
	 * literal.
	 */
	public static List<MatchBean> getStepMatch(int year, String step,
			int skipnum, int num) throws DBException {
		String condition = "m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and Year(m.HoldDate)="
				+ year
				+ " and m.HoldDate is not null "
				+ "and m.HoldDate <= getDate() and m.ID in(select MatchID from MatchStartingLayout "
				+ "where ZStep='" + step.replace("'", "''") + "')";
		return getMatchListCore(condition, "order by m.HoldDate desc", skipnum,
				num);
	}

	public static int getStepMatchCount(int year, String step)
			throws DBException {
		String condition = "m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and Year(m.HoldDate)="
				+ year
				+ " and m.HoldDate is not null "
				+ "and m.HoldDate <= getDate() and m.ID in(select MatchID from MatchStartingLayout "
				+ "where ZStep='" + step.replace("'", "''") + "')";
		return getMatchCountCore(condition);
	}

	/**
	 * Same filter on BlackZStep, but it also requires StepNumber to equal the step's length minus
	 * one, e.g. 2 for a three-character step.
	 */
	public static List<MatchBean> getBlackStepMatch(int year, String step,
			int skipnum, int num) throws DBException {
		String condition = "m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and Year(m.HoldDate)="
				+ year
				+ " and m.HoldDate is not null "
				+ "and m.HoldDate <= getDate() and m.ID in(select MatchID from MatchStartingLayout "
				+ "where BlackZStep='"
				+ step.replace("'", "''")
				+ "' and StepNumber="
				+ (step.length() - 1) + ")";
		return getMatchListCore(condition, "order by m.HoldDate desc", skipnum,
				num);
	}

	public static int getBlackStepMatchCount(int year, String step)
			throws DBException {
		String condition = "m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and Year(m.HoldDate)="
				+ year
				+ " and m.HoldDate is not null "
				+ "and m.HoldDate <= getDate() and m.ID in(select MatchID from MatchStartingLayout "
				+ "where BlackZStep='"
				+ step.replace("'", "''")
				+ "' and StepNumber="
				+ (step.length() - 1) + ")";
		return getMatchCountCore(condition);
	}

	/**
	 * Matches whose GameID appears as a GameDetailID in News.
	 */
	public static List<MatchBean> getMatchByNewsRelative(int num)
			throws DBException {
		return getMatchListCore("m.GameID in "
				+ "(select GameDetailID from News)",
				"order by m.HoldDate desc", 0, num);
	}

	/**
	 * Rows with final=1, newest first.
	 */
	public static List<MatchBean> getChampionMatchList(int num)
			throws DBException {
		return getMatchListCore("m.final=1", "order by m.HoldDate desc", 0, num);
	}

	public static List<MatchBean> getChampionMatchList(int skip, int num)
			throws DBException {
		return getMatchListCore("m.final=1", "order by m.HoldDate desc", skip,
				num);
	}

	public static List<MatchBean> getChampionMatchList() throws DBException {
		return getMatchListCore("m.final=1", "order by m.HoldDate desc");
	}

	public static int getChampionMatchCount() throws DBException {
		return getMatchCountCore("m.final=1");
	}

	/**
	 * mids is a comma-separated ID list rebuilt by toIdList, so only integers reach the SQL.
	 */
	public static List<MatchBean> getMatchList(String mids) throws DBException {
		return getMatchListCore("m.id in (" + toIdList(mids) + ")",
				"order by m.HoldDate desc");
	}

	/**
	 * Parses each entry as an int and joins them again, e.g. " 3, 7" gives "3,7". An empty or
	 * non-numeric entry, as in "1,,2", throws NumberFormatException to the caller.
	 */
	private static String toIdList(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String s : ids.split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(Integer.parseInt(s.trim()));
		}
		return sb.toString();
	}

	/**
	 * A final won by the player: result 1 paired with the black seat, or result 2 with the white
	 * seat.
	 */
	public static List<MatchBean> getChampionMatchByPlayerID(int pid)
			throws DBException {
		return getMatchListCore("m.final=1 and (m.result=1 and m.blackplayerid="
				+ pid
				+ " or m.result=2 and m.whiteplayerid="
				+ pid
				+ ")", "order by m.HoldDate desc");
	}

	/**
	 * Uses the reverse pairing of getChampionMatchByPlayerID, giving the finals the player lost.
	 */
	public static List<MatchBean> getRunupMatchByPlayerID(int pid)
			throws DBException {
		return getMatchListCore("m.final=1 and (m.result=2 and m.blackplayerid="
				+ pid
				+ " or m.result=1 and m.whiteplayerid="
				+ pid
				+ ")",
				"order by m.HoldDate desc");
	}

	public static List<MatchBean> getMatchWithnoChessManual(int skip, int num)
			throws DBException {
		return getMatchListCore("m.ChessManual is null",
				"order by m.HoldDate desc", skip, num);
	}

	public static int getMatchCountWithnoChessManual() throws DBException {
		return getMatchCountCore("m.ChessManual is null");
	}

	/**
	 * The dg.id reference makes the core join GameDetailInfor automatically.
	 */
	public static List<MatchBean> getMatchWithnoChessManual(int detailgameid)
			throws DBException {
		return getMatchListCore("m.ChessManual is null and dg.id = " + detailgameid,
				"order by m.HoldDate desc");
	}

	public static List<MatchBean> getMatchWithnoChessManual(String detailgameid)
			throws DBException {
		return getMatchWithnoChessManual(Integer.parseInt(detailgameid.trim()));
	}

	/**
	 * After the " and " prefix the condition contains " dg.", which triggers the GameDetailInfor
	 * join.
	 */
	public static List<MatchBean> getMatchByGameDetailID(String detailgameid)
			throws DBException {
		return getMatchListCore("dg.id = " + Integer.parseInt(detailgameid.trim()),
				"order by m.HoldDate desc");
	}

	/**
	 * Passes skip 0 and num 0 to the paged form, which reads every matching row but still hides
	 * rows with a SameMatchID.
	 */
	public static List<MatchBean> getMatchListCoreWithClass(String condition,
			String orderby, int MatchClass) throws DBException {
		return getMatchListCoreWithClass(condition, orderby, MatchClass, 0, 0);
	}

	public static List<MatchBean> getMatchListCoreWithClass(String condition,
			String orderby, int MatchClass, int skipnum, int num)
			throws DBException {
		// The gg reference makes the core join both game tables.
		String classCondition = "gg.Amateur=" + MatchClass;
		if (condition.equals(""))
			condition = classCondition;
		else
			condition += " and " + classCondition;
		return getMatchListCore(condition, orderby, skipnum, num);
	}

	public static int getMatchCountCoreWithClass(String condition, int MatchClass)
			throws DBException {
		String classCondition = "gg.Amateur=" + MatchClass;
		if (condition.equals(""))
			condition = classCondition;
		else
			condition += " and " + classCondition;
		return getMatchCountCore(condition);
	}

	/**
	 * Matches of one year and class, paged in database order and then sorted on the client by
	 * series name, then game name, then newest date first. If the year finds nothing, it is
	 * retried as year + 2000, e.g. 9 becomes 2009. The year test excludes rows with a NULL
	 * HoldDate.
	 */
	public static List<MatchBean> getMatchByHoldYear(int year, int amateur,
			int skipnum, int num) throws DBException {

		List<MatchBean> list = getMatchListCoreWithClass("year(m.holdDate)="
				+ year, "", amateur, skipnum, num);
		if (list.isEmpty())
			list = getMatchListCoreWithClass("year(m.holdDate)=" + (year + 2000),
					"", amateur, skipnum, num);

		// Sorting happens after paging, so it orders only the rows of this page.
		Collections.sort(list, new Comparator<MatchBean>() {
			@Override
			public int compare(MatchBean m1, MatchBean m2) {
				int com1 = Tool.compare(m1.getGameGeneralName(), m2
						.getGameGeneralName(), true);
				if (com1 != 0)
					return com1;
				com1 = Tool.compare(m1.getGameDetailName(), m2
						.getGameDetailName(), true);
				if (com1 != 0)
					return com1;
				return m2.getHoldDate().compareTo(m1.getHoldDate());
			}
		});
		return list;
	}

	/**
	 * Count counterpart, with the same year + 2000 fallback when the first count is 0.
	 */
	public static int getMatchCountByHoldYear(int year, int amateur)
			throws DBException {
		int count = getMatchCountCoreWithClass("year(m.holdDate)=" + year,
				amateur);
		if (count == 0)
			count = getMatchCountCoreWithClass("year(m.holdDate)="
					+ (year + 2000), amateur);
		return count;
	}

	public static MatchBean getMatchByID(String id) throws DBException {
		return getMatchByID(Integer.parseInt(id));
	}

	/**
	 * Loads one match by ID, with names filled by the single-bean queryGameID, or returns null
	 * when it is absent. Rows with a SameMatchID are returned too.
	 */
	public static MatchBean getMatchByID(int id) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select " + matchColumnList();
			sql += "from Match m, Player pb, Player pw, siteuser u ";
			sql += "where m.BlackPlayerID = pb.id and m.UploadID = u.ID and m.WhitePlayerID = pw.id and m.id = "
					+ id;
			ResultSet rs = database.queryAll(sql);
			if (!rs.next())
				return null;
			MatchBean mb = getMatchBeanfromResultSet(rs);			
			queryGameID(database, mb);						
			return mb;
		} catch (Exception e) {
			throw new DBException(e, "获取棋谱出错。", "MatchDAO.getMatchByID(String)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Maps the text of each GameGeneralInfor ID to its name; the ORDER BY is lost once the rows go
	 * into a HashMap.
	 */
	public static HashMap<String, String> getMatchNameHash() throws DBException {
		HashMap<String, String> hash = new HashMap<String, String>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select id,[name] from gamegeneralinfor order by Name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				hash.put(rs.getString("id"), rs.getString("name"));
			}
			return hash;
		} catch (Exception e) {
			throw new DBException(e, "error!",
					"MatchDAO.getMatchByPlayerID(int)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Maps the IDs of the game detail records under one general ID to their names; the ID is
	 * parsed to an int before use.
	 */
	public static HashMap<String, String> getOneMatchNameHash(String gameID)
			throws DBException {
		HashMap<String, String> hash = new HashMap<String, String>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select id,[name] from gamedetailinfor where generalid="
					+ Integer.parseInt(gameID);
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				hash.put(rs.getString("id"), rs.getString("name"));
			}
			return hash;
		} catch (Exception e) {
			throw new DBException(e, "error!",
					"MatchDAO.getMatchByPlayerID(int)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Strategy used by refreshMBList: getInforID picks the key from a bean, getSQL returns a query
	 * template with %s for the key list, and refresh copies one result row onto the beans that
	 * carry its key.
	 */
	static abstract class MBlistRefresher {
		abstract public  int getInforID(MatchBean mb);

		abstract public String getSQL();

		abstract public void refresh(ResultSet rs, List<MatchBean> mblist) throws DBException, SQLException;
	}

	/**
	 * Collects the distinct keys of the beans in list order, runs the template once with them, and
	 * hands each row to the refresher. Example: keys 3, 5, 3 give the list "3,5". An empty bean
	 * list runs no query. The template goes through String.format, so any literal % in it must be
	 * written as %%.
	 */
	static void refreshMBList(Database database, List<MatchBean> mblist,
			MBlistRefresher refresher) throws DBException, SQLException {
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < mblist.size(); index++) {
			MatchBean mb = mblist.get(index);

			boolean seek = false;
			// Repeated keys are found by scanning the earlier beans, so the cost grows with the
			// square of the list size.
			for (int index2 = 0; index2 < index; index2++) {
				MatchBean mb2 = mblist.get(index2);

				if (refresher.getInforID(mb2) == refresher.getInforID(mb)) {
					seek = true;
					break;
				}
			}
			if (!seek) {
				if (sb.length() != 0)
					sb.append(",");
				sb.append(refresher.getInforID(mb));
			}
		}
		
		if (sb.length() > 0 ) {
			String sql = String.format(refresher.getSQL(), sb.toString());
			ResultSet rs = database.queryAll(sql);

			while (rs.next()) {
				refresher.refresh(rs, mblist);
			}
		}
	}
	
	/**
	 * Fills names for a whole list with one query per kind: game detail, round, series and last
	 * editor. The series pass reads the GameGeneralID that the detail pass sets, so the first pass
	 * must run before the third.
	 */
	public static void queryGameID(final Database database, List<MatchBean> mblist) throws DBException, SQLException {
		refreshMBList(database, mblist, new MBlistRefresher() {
			@Override
			public int getInforID(MatchBean mb) {
				return mb.GameDetailID;
			}

			@Override
			public String getSQL() {
				return "select ID,GeneralID,Name from GameDetailInfor where id in (%s)";
			}

			@Override
			public void refresh(ResultSet rs, List<MatchBean> mblist)
					throws DBException, SQLException {
				int GameDetailID = rs.getInt(1);
				int GameGeneralID = rs.getInt(2);
				String GameDetailName = rs.getString(3);

				for (MatchBean mb : mblist) {					
					if (mb.GameDetailID == GameDetailID) {						
						mb.GameGeneralID = GameGeneralID;
						mb.GameDetailName = GameDetailName;
					}
				}
			}
		});
		
		// Loopnumber values such as -1 also go into the IN list and simply find no row.
		refreshMBList(database, mblist, new MBlistRefresher() {
			@Override
			public int getInforID(MatchBean mb) {
				return mb.Loopnumber;
			}

			@Override
			public String getSQL() {
				return "select ID,Name from MatchLoop where ID in (%s)";
			}
		
			@Override
			public void refresh(ResultSet rs, List<MatchBean> mblist)
					throws DBException, SQLException {
				int Loopnumber = rs.getInt(1);
				String LoopName = rs.getString(2);
					
				for( MatchBean mb : mblist ) {
					if( mb.Loopnumber == Loopnumber ) {						
						mb.LoopName = LoopName;
					}
				}						
			}
		});
		
		// Depends on the GameGeneralID written by the first pass.
		refreshMBList(database, mblist, new MBlistRefresher() {
		
			@Override
			public int getInforID(MatchBean mb) {
				return mb.GameGeneralID;
			}
		
			@Override
			public String getSQL() {
				return "select ID,Name from GameGeneralInfor where id in (%s)";
			}
		
			@Override
			public void refresh(ResultSet rs, List<MatchBean> mblist) throws DBException,
					SQLException {
				int GameGeneralID = rs.getInt(1);
				String GameGeneralName = rs.getString(2);				

				for( MatchBean mb : mblist ) {
					if( mb.GameGeneralID == GameGeneralID ) {
						mb.GameGeneralName = GameGeneralName;
					}
				}			
			}
		});
		
		refreshMBList(database, mblist, new MBlistRefresher() {
		
			@Override
			public int getInforID(MatchBean mb) {
				return mb.LastEditorID;
			}
		
			@Override
			public String getSQL() {
				return "select ID,FullName from SiteUser where ID in (%s)";
			}
		
			@Override
			public void refresh(ResultSet rs, List<MatchBean> mblist) throws DBException,
					SQLException {
				int LastEditorID = rs.getInt(1);
				String LastEditorName = rs.getString(2);			

				for( MatchBean mb : mblist ) {
					if( mb.LastEditorID == LastEditorID ) {
						mb.LastEditorName = LastEditorName;
					}
				}			
			}
		});		
	}
	
		
	/**
	 * Single-bean counterpart that issues separate queries. The round is looked up only for a
	 * Loopnumber above -1, and the editor only when LastEditorID is not -1. If no detail row
	 * exists, GameGeneralID keeps its previous value and the series lookup uses it.
	 */
	public static void queryGameID(Database database, MatchBean mb)
			throws DBException, SQLException {
		// 获取GameGeneralID<-DetailID

		String sql = "select GeneralID from GameDetailInfor where id = "
				+ mb.GameDetailID;
		ResultSet rs = database.queryAll(sql);
		if (rs.next())
			mb.GameGeneralID = rs.getInt(1);

		if( mb.getLoopnumber() > -1 ) {
			sql = "select Name from MatchLoop where ID = "+mb.getLoopnumber();
			rs = database.queryAll(sql);
			if( rs.next() ) mb.LoopName = rs.getString(1);
		}

		sql = "select Name from GameDetailInfor where id="
				+ mb.getGameDetailID();
		rs = database.queryAll(sql);
		if (rs.next()) {
			mb.GameDetailName = rs.getString(1);
		}

		sql = "select Name from GameGeneralInfor where id="
				+ mb.getGameGeneralID();
		rs = database.queryAll(sql);
		if (rs.next()) {
			mb.GameGeneralName = rs.getString(1);
		}
		
		if( mb.LastEditorID != -1 ) {
			sql = "select FullName from SiteUser where ID=" + mb.LastEditorID;			
			rs = database.queryAll(sql);
			if( rs.next()) {
				mb.LastEditorName = rs.getString(1);
			}
		}
	}

	/**
	 * Builds an AND-prefixed WHERE fragment for the search form. A filter applies only when its
	 * argument is set: positive Year, Month, Handnumber, nations and Result; non-empty names and
	 * place; game IDs above -1. color1 1 binds name1 and Player1nation to black, 2 binds them to
	 * white, and any other value accepts either seating.
	 */
	private static String makeQuerySQLWhereClause(int color1, String name1,
			String name2, int Year, int Month, String place, int Handnumber,
			int GameGeneralID, int GameDetailID, int Player1nation,
			int Player2nation, int Result, float ResultNumber) {
		String sql = "";

		// Style 102 renders dates as yyyy.mm.dd, so the first four characters are the year.
		if (Year > 0 && Month <= 0)
			sql += " and convert(char(4),HoldDate,102) = "
					+ String.valueOf(Year);

		if (Year > 0 && Month > 0) {

			// Year 2009 and Month 3 build 2009.03, which is compared with the first seven
			// characters of the style-102 form.
			String str = String.valueOf(Year) + ".";
			if (Month < 10)
				str += "0" + Month;
			else
				str += String.valueOf(Month);
			sql += " and convert(char(7),HoldDate,102) = " + str;
		}

		if (Year <= 0 && Month > 0) {
			String str;
			if (Month < 10)
				str = "0" + Month;
			else
				str = String.valueOf(Month);
			// Style 2 renders yy.mm.dd, so characters 4 and 5 are the month; Month 3 gives 03.
			sql += " and SUBSTRING(convert(char(5),HoldDate,2),4,2) = " + str;
		}

		// Equals signs, the lowercase word like and spaces are removed, and single quotes are
		// doubled, before the names go into LIKE patterns; the patterns match names that start
		// with the given text.
		name1 = name1.replaceAll("=", "").replaceAll("like", "")
				.replaceAll(" ", "").replace("'", "''").trim();
		name2 = name2.replaceAll("=", "").replaceAll("like", "")
				.replaceAll(" ", "").replace("'", "''").trim();
		place = place.replaceAll(" ", "").replace("'", "''").trim();
		if (color1 == 1) {
			if (!name1.equals(""))
				sql += " and pb.name like '" + name1 + "%'";
			if (!name2.equals(""))
				sql += " and pw.name like '" + name2 + "%'";
			if (Player1nation > 0)
				sql += " and pb.NationID = " + Player1nation;
			if (Player2nation > 0)
				sql += " and pw.NationID = " + Player2nation;
		} else if (color1 == 2) {
			if (!name1.equals(""))
				sql += " and pw.name like '" + name1 + "%'";
			if (!name2.equals(""))
				sql += " and pb.name like '" + name2 + "%'";
			if (Player1nation > 0)
				sql += " and pw.NationID = " + Player1nation;
			if (Player2nation > 0)
				sql += " and pb.NationID = " + Player2nation;
		} else {
			// With both names, either seating is accepted, and in both alternatives each nation
			// follows the seat of its name.
			if (!name1.equals("") && !name2.equals("")) {
				sql += " and (pb.name like '" + name1 + "%' and pw.name like '"
						+ name2 + "%'";
				if (Player1nation > 0)
					sql += " and pb.NationID = " + Player1nation;
				if (Player2nation > 0)
					sql += " and pw.NationID = " + Player2nation;
				sql += " or pw.name like '" + name1 + "%' and pb.name like '"
						+ name2 + "%'";
				if (Player1nation > 0)
					sql += " and pw.NationID = " + Player1nation;
				if (Player2nation > 0)
					sql += " and pb.NationID = " + Player2nation;
				sql += ")";
			} else if (!name1.equals("")) {
				sql += " and (pb.name like '" + name1 + "%'";
				if (Player1nation > 0)
					sql += " and pb.NationID = " + Player1nation;
				if (Player2nation > 0)
					sql += " and pw.NationID = " + Player2nation;
				sql += " or pw.name like '" + name1 + "%'";
				if (Player1nation > 0)
					sql += " and pw.NationID = " + Player1nation;
				if (Player2nation > 0)
					sql += " and pb.NationID = " + Player2nation;
				sql += ")";
			} else if (!name2.equals("")) {
				sql += " and (pw.name like '" + name2 + "%'";
				if (Player1nation > 0)
					sql += " and pb.NationID = " + Player1nation;
				if (Player2nation > 0)
					sql += " and pw.NationID = " + Player2nation;
				sql += " or pb.name like '" + name2 + "%'";
				if (Player1nation > 0)
					sql += " and pw.NationID = " + Player1nation;
				if (Player2nation > 0)
					sql += " and pb.NationID = " + Player2nation;
				sql += ")";
			} else if (Player1nation > 0 && Player2nation > 0) {
				sql += " and (pb.NationID = " + Player1nation
						+ " and pw.NationID = " + Player2nation;
				sql += " or pw.NationID = " + Player1nation
						+ " and pb.NationID = " + Player2nation + ")";
			} else if (Player1nation > 0) {
				sql += " and (pb.NationID = " + Player1nation
						+ " or pw.NationID = " + Player1nation + ")";
			} else if (Player2nation > 0) {
				sql += " and (pb.NationID = " + Player2nation
						+ " or pw.NationID = " + Player2nation + ")";
			}
		}
		if (!place.equals(""))
			sql += " and m.HoldPlace like '%" + place + "%'";

		// The move count matches within 10 either way, e.g. 200 gives 190 to 210.
		if (Handnumber > 0) {
			sql += " and m.HandNumber between " + (Handnumber - 10) + " and "
					+ (Handnumber + 10);
		}

		// A detail game ID takes precedence; the general ID is used only when no detail ID is
		// given.
		if (GameDetailID > -1) {
			sql += " and m.GameID = " + GameDetailID;
		} else if (GameGeneralID > -1) {
			sql += " and m.GameID in (select ID from GameDetailInfor where GeneralID = "
					+ GameGeneralID + ")";
		}
		// A positive ResultNumber matches within 0.1 either way, e.g. 2.5 gives 2.4 to 2.6, and a
		// negative one matches any negative stored margin. This applies with or without a Result
		// filter.
		if (Result > 0) {
			sql += " and m.Result = " + Result;
			if (ResultNumber > 0)
				sql += " and m.ResultNumber between " + (ResultNumber - 0.1)
						+ " and " + (ResultNumber + 0.1);
			else if (ResultNumber < 0)
				sql += " and m.ResultNumber < 0";
		} else {
			if (ResultNumber > 0)
				sql += " and m.ResultNumber between " + (ResultNumber - 0.1)
						+ " and " + (ResultNumber + 0.1);
			else if (ResultNumber < 0)
				sql += " and m.ResultNumber < 0";
		}

		return sql;
	}

	/**
	 * Counts matches for the search form using the same fragment as queryMatch; rows with a
	 * SameMatchID are counted too.
	 */
	public static int queryMatchCount(int color1, String name1, String name2,
			int Year, int Month, String place, int Handnumber,
			int GameGeneralID, int GameDetailID, int Player1nation,
			int Player2nation, int Result, float ResultNumber)
			throws DBException {
		Database database = null;
		try {
			name1 = Tools.removeScriptCode(name1);
			name2 = Tools.removeScriptCode(name2);
			place = Tools.removeScriptCode(place);
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select count(*) ";
			sql += "from Match m, Player pb, Player pw, siteuser u ";
			sql += "where m.BlackPlayerID = pb.id and m.UploadID = u.ID and m.WhitePlayerID = pw.id";
			sql += makeQuerySQLWhereClause(color1, name1, name2, Year, Month,
					place, Handnumber, GameGeneralID, GameDetailID,
					Player1nation, Player2nation, Result, ResultNumber);
			ResultSet rs = database.queryAll(sql);
			if (!rs.next())
				return 0;
			return rs.getInt(1);
		} catch (Exception e) {
			throw new DBException(e, "获取棋局查询结果出错",
					"MatchDAO.queryMatchCount()");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Search results, paged in two steps: first the top skipnum+num IDs by HoldDate descending,
	 * skipping the first skipnum on the client, then the full rows for those IDs. The page is
	 * chosen by HoldDate but returned sorted by HoldDateString. With num 0, every row read is
	 * skipped and the list is empty.
	 */
	public static List<MatchBean> queryMatch(int color1, String name1,
			String name2, int Year, int Month, String place, int Handnumber,
			int GameGeneralID, int GameDetailID, int Player1nation,
			int Player2nation, int Result, float ResultNumber, int skipnum,
			int num) throws DBException {

		List<MatchBean> list = new ArrayList<MatchBean>();

		Database database = null;
		try {
			name1 = Tools.removeScriptCode(name1);
			name2 = Tools.removeScriptCode(name2);
			place = Tools.removeScriptCode(place);

			database = new Database();
			database.setAutoCommit(true);
			String sql = "select top " + (skipnum + num)+" m.id ";
			sql += "from Match m, Player pb, Player pw, siteuser u ";
			sql += "where m.BlackPlayerID = pb.id and m.UploadID = u.ID and m.WhitePlayerID = pw.id";

			sql += makeQuerySQLWhereClause(color1, name1, name2, Year, Month,
					place, Handnumber, GameGeneralID, GameDetailID,
					Player1nation, Player2nation, Result, ResultNumber);
			sql += " order by m.HoldDate desc";

			ResultSet rs = database.queryAll(sql);
			String ids = "";
			int row = 0;
			while (rs.next()) {
				row++;
				if (row > skipnum) ids += rs.getString(1)+",";
			}
			
			ids += "-1";			
			
			sql = "select " + matchColumnList();
			sql += "from Match m, Player pb, Player pw, siteuser u ";
			sql += "where m.BlackPlayerID = pb.id and m.UploadID = u.ID and m.WhitePlayerID = pw.id ";
			sql += "and m.id in ("+ids+") ";
			sql += " order by m.HoldDateString desc";

			rs = database.queryAll(sql);
			
			while (rs.next()) {
				MatchBean mb = getMatchBeanfromResultSet(rs);
				list.add(mb);
			}
			
			queryGameID(database, list);
						
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。",
					"MatchDAO.queryMatch()");
		} finally {
			if (database != null)
				database.close();
		}
		
		return list;
	}

	/**
	 * Returns the latest HoldDate among matches held before the current month. The month key is
	 * yyyy.mm built from Database.getNow, e.g. 2010.04, and is compared as a string with
	 * DateColumnYearMonthToString. max over no rows still returns one NULL row, so null is
	 * returned in that case; the new Date fallback is reached only if no row comes back at all.
	 */
	public static Date getLatestMatchDate() throws DBException {
		Database database = null;
		try {
			Date currentDate = Database.getNow();			
			database = new Database();
			database.setAutoCommit(true);
			
			String dateString = String.format("%1$tY.%1$tm", currentDate);
			
			String sql = "select max(HoldDate) from Match where "				
					+ Database.DateColumnYearMonthToString("HoldDate") + " < '"
					+ dateString + "'";
			ResultSet rs = database.query(sql, 1);
			if (rs.next())
				return rs.getDate(1);
		} catch (Exception e) {
			throw new DBException(e, "获取最新棋局日期出错。",
					"MatchDAO.getLastestMatchDate()");
		} finally {
			if (database != null)
				database.close();
		}
		return new Date();
	}

	/**
	 * Earliest HoldDate of any match, with the same NULL handling as getLatestMatchDate.
	 */
	public static Date getOldestMatchDate() throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select min(HoldDate) from Match";
			ResultSet rs = database.query(sql, 1);
			if (rs.next())
				return rs.getDate(1);
		} catch (Exception e) {
			throw new DBException(e, "获取最古老棋局日期出错。",
					"MatchDAO.getOldestMatchDate()");
		} finally {
			if (database != null)
				database.close();
		}
		return new Date();
	}

	/**
	 * Formats the latest earlier month as yyyy-MM, e.g. 2010-03, and lists the matches whose
	 * HoldDateString starts with it.
	 */
	public static List<MatchBean> getLastestMonthMatch() throws DBException {
		Date lastmonth = getLatestMatchDate();
		String dateString = String.format("%1$tY-%1$tm", lastmonth);
		return getSpecifyMonthMatch(dateString);
	}

	/**
	 * convert style 102 into char(7) gives yyyy.mm, so the first seven characters of
	 * HoldDateString are compared with the current month in that dotted form.
	 */
	public static List<MatchBean> getCurrentMonthMatch() throws DBException {
		return getMatchListCore(
				"left(m.HoldDateString,7) = convert(char(7),getdate(),102)",
				"order by m.HoldDate");
	}

	/**
	 * month is compared with the first seven characters of HoldDateString after its single quotes
	 * are doubled.
	 */
	public static List<MatchBean> getSpecifyMonthMatch(String month)
			throws DBException {
		return getMatchListCore("left(m.HoldDateString,7) = '" + month.replace("'", "''") + "'",
				"order by m.HoldDate");
	}

	/**
	 * @param Num
	 * @param amateur
	 * @return 返回与amateur与 Num指定的业余或职业的最大手数棋局
	 * @throws Exception
	 */
	public static List<MatchBean> getTopHandNumberMatchList(Database database, int Num,
			int amateur) throws Exception {		
		
		// Confirmed matches by move count descending, earliest date first on ties, through the
		// paged core with skip 0. With amateur -1 there is no class filter and no game-table join.
		return getMatchListCore(database,"m.confirmed=1"+getMatchClassCondition(amateur), "order by m.HandNumber desc, m.HoldDate",0,Num );		
	}

	/**
	 * Opens a connection for the list above and closes it afterwards.
	 */
	public static List<MatchBean> getTopHandNumberMatchList(int Num, int amateur)
			throws Exception {
		Database database = null;
		try {
			database = new Database();
			return getTopHandNumberMatchList(database, Num, amateur);
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * @param Num
	 * @param amateur
	 * @return 返回与amateur指定的业余或职业的Num指定的胜出目数最多的棋局
	 * @throws Exception
	 */
	public static List<MatchBean> getTopResultNumberMatchList(Database database, int Num,
			int amateur) throws Exception {		
		// Only decisive results 1 or 2 with a positive margin qualify, largest margin first.
		return getMatchListCore(database,
				"(m.result = 1 or m.result = 2) and m.ResultNumber > 0 and m.Confirmed = 1"+getMatchClassCondition(amateur),
				"order by m.ResultNumber desc, m.HoldDate",0,Num);
	}

	public static List<MatchBean> getTopResultNumberMatchList(int Num,
			int amateur) throws Exception {
		Database database = null;
		try {
			database = new Database();
			return getTopResultNumberMatchList(database, Num, amateur);
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * @param Num
	 * @param amateur
	 * @return 返回与amateur与 Num指定的业余或职业的最大手数中盘胜
	 * @throws Exception
	 */
	public static List<MatchBean> getTopHandNumberRunningVictoryMatchList(
			Database database, int Num, int amateur) throws Exception {
		// Negative margins with result 1 or 2, longest game first.
		return getMatchListCore(database,
				"(m.result = 1 or m.result = 2) and m.ResultNumber < 0 and m.Confirmed = 1"+getMatchClassCondition(amateur),
				"order by m.HandNumber desc, m.HoldDate",0,Num );
	}

	public static List<MatchBean> getTopHandNumberRunningVictoryMatchList(int Num,
			int amateur) throws Exception {
		Database database = null;
		try {
			database = new Database();
			return getTopHandNumberRunningVictoryMatchList(database, Num,amateur);
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * @param Num
	 * @param amateur
	 * @return 返回与amateur指定的业余或职业的Num指定的最小手数中盘胜
	 * @throws Exception
	 */
	public static List<MatchBean> getBottomHandNumberRunningVictoryMatchList(
			Database database, int Num, int amateur) throws Exception {
		// Negative margins of any result, shortest game first.
		return getMatchListCore(database,
				"m.ResultNumber < 0 and m.Confirmed = 1"+getMatchClassCondition(amateur),
				"order by m.HandNumber asc, m.HoldDate",0, Num);
	}

	public static List<MatchBean> getBottomHandNumberRunningVictoryMatchList(int Num,
			int amateur) throws Exception {
		Database database = null;
		try {
			database = new Database();
			return getBottomHandNumberRunningVictoryMatchList(database, Num,amateur);
		} finally {
			if (database != null)
				database.close();
		}
	}
	
	// 修正有HoldDateString但没有HoldDate的棋谱
	public static String CorrectDate() {
		// Collects the qualifying rows under holdlock first, then parses each HoldDateString and
		// writes the date wherever parsing succeeds, with one commit at the end. Returns "OK" and
		// the number of rows found, which also counts unparsable rows. On failure the message
		// names the last ID handled.
		Database database = null;
		int ID = 0;
		try {
			// Local holder for the ID and date text of one row.
			class MatchDate {
				int ID;
				String HoldDateString;
			};
			
			List<MatchDate> list = new ArrayList<MatchDate>();
			
			database = new Database();
			database.setAutoCommit(false);			
			
			String sql = "select ID, HoldDateString from Match holdlock where HoldDate is null and HoldDateString is not null";
			ResultSet rs = database.queryAll(sql);
			while( rs.next()) {
				MatchDate md = new MatchDate();
				
				md.ID = rs.getInt(1);
				md.HoldDateString = rs.getString(2);
				
				list.add(md);
			}
			
			for(MatchDate md: list ) {
				ID = md.ID;
				Date HoldDate = MatchUtil.getDateInforFromString(md.HoldDateString);
				if( HoldDate != null ){
					sql = "update Match set HoldDate=? where ID=?";
					PreparedStatement ps = database.getPreparedStatement(sql);
					ps.setDate(1, new java.sql.Date(HoldDate.getTime()));					
					ps.setInt(2, md.ID);
					ps.executeUpdate();
				}
					
			}
			
			database.commit();
			
			return "OK " + list.size();
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return "Error - " + ID + "  "+e.toString();			
		} finally {
			try {
				database.close();
			} catch(Exception e) {			
			}
		}
	}
	
	/**
	 * For IDs from id1 to id2 inclusive, compares HoldDate with the date parsed from
	 * HoldDateString and rewrites HoldDate where they differ. Returns a listing of every row, then
	 * of each queued row as old->new. The separator written between entries is the two characters
	 * backslash and r, not a carriage return.
	 */
	public static String recalcDate(String id1, String id2) {
		Database database = null;
		int ID = 0;
		try {
			class MatchDate {
				int ID;
				Date date;
				Date calcDate;
			};
			
			List<MatchDate> list = new ArrayList<MatchDate>();
			
			database = new Database();
			database.setAutoCommit(false);
			
			StringBuilder s = new StringBuilder();
			
			String sql = "select ID, HoldDate, HoldDateString from Match holdlock where id between " + Integer.parseInt(id1)+" and "+Integer.parseInt(id2);
			ResultSet rs = database.queryAll(sql);
			while( rs.next()) {
				ID = rs.getInt(1);				
				Timestamp tt = rs.getTimestamp(2);
				Date date = tt==null? null: new Date(tt.getTime());
				String HoldDateString = rs.getString(3);
				Date calcDate = HoldDateString==null? null: MatchUtil.getDateInforFromString(HoldDateString);
				
				s.append(' ');
				s.append(ID);
				s.append(' ');
				s.append(tt==null?"null": new SimpleDateFormat("yyyy-MM-dd").format(date));
				s.append(' ');
				s.append(HoldDateString);
				s.append("\\r");
				
				// A row is queued when either date is null or the two differ. compareTo works to
				// the millisecond, so two values on the same day with different times also count
				// as different.
				if( date == null || calcDate == null || date.compareTo(calcDate) != 0 ) {
					MatchDate md = new MatchDate();					
					md.ID = ID;
					md.date = date;
					md.calcDate = calcDate;					
					list.add(md);
				}
			}
			
			StringBuilder sb = new StringBuilder();
			for(MatchDate md: list ) {
				ID = md.ID;
				Date date = md.date;
				Date calcDate = md.calcDate;
				sb.append(' ');
				sb.append(ID);
				sb.append(' ');
				sb.append(date==null?"null": new SimpleDateFormat("yyyy-MM-dd").format(date));
				
				// Rows whose text cannot be parsed are reported as ->null and left unchanged.
				if( calcDate != null ) {
					sql = "update Match set HoldDate=? where ID=?";
					PreparedStatement ps = database.getPreparedStatement(sql);
					ps.setDate(1, new java.sql.Date(calcDate.getTime()));					
					ps.setInt(2, md.ID);
					ps.executeUpdate();
					sb.append("->"+new SimpleDateFormat("yyyy-MM-dd").format(calcDate)+"\\r");	
				} else {
					sb.append("->null\\r");
				}
			}
			
			database.commit();
			
			return "State:\\r"+ s +"\\r" +				
				   "Result:\\r"+ sb.toString();
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return "Error - " + ID + "  "+e.toString();			
		} finally {
			try {
				if( database != null )
					database.close();
			} catch(Exception e) {			
			}
		}		
		
	}	
	
	/**
	 * For every MD5 string shared by more than one match, reports the highest ID in that group.
	 * Rows arrive sorted by MD5 and then by ID descending, so the first row of each group holds
	 * its highest ID. Example: rows (A,7), (A,3), (B,9), (B,2) give "OK 7,9,". NULL MD5 strings
	 * never satisfy the IN test and are not reported.
	 */
	public static String getRepeatMatchID() {
		Database database = null;
		int ID = 0;
		try {
			
			database = new Database();
			database.setAutoCommit(false);
					
			String sql = "select ID, MD5String from Match ";
			sql += "where MD5String in (select MD5String from Match group by MD5String having count(*) > 1) ";
			sql += "order by MD5String, ID desc";
			
			ResultSet rs = database.queryAll(sql);			
			
			String old_MD5String = "";
			String ids = "";
			
			while (rs.next()) {
				ID = rs.getInt(1);
				String MD5String = rs.getString(2);
				// Groups are told apart while ignoring letter case.
				if (!MD5String.equalsIgnoreCase(old_MD5String)) {
					ids += ID+",";
					old_MD5String = MD5String;
				}
			}
			
			database.commit();
						
			return "OK "+ids;
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return "Error - " + ID + "  " + e.toString();
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}

	}			
	
	
	/**
	 * Re-parses the stored record of each match with an ID from ID1 to ID2 inclusive, and replaces
	 * MD5String where the parser's MD5 differs; a NULL stored value is treated as empty. Progress
	 * is printed as the ID followed by * for a change or a space for none. Updates run only after
	 * the whole range has been read, so a failure part-way returns before any update statement
	 * runs.
	 */
	public static String recalcMatchMD5(String ID1, String ID2) {
		Database database = null;
		int ID = 0;
		StringBuilder ids = new StringBuilder("");
		try {
			database = new Database();
			database.setAutoCommit(false);
			
			class MatchMD5 {
				int ID;
				String MD5String;
			};

			List<MatchMD5> list = new ArrayList<MatchMD5>();
						
			String sql = "select ID, MD5String, ChessManual from Match holdlock where ID between " + Integer.parseInt(ID1) + " and "	+ Integer.parseInt(ID2);
			ResultSet rs = database.queryAll(sql);
			int num = 0;
			while (rs.next()) {
				ID = rs.getInt(1);
				String MD5String = rs.getString(2);
				if (MD5String == null)
					MD5String = "";
				
				InputStream is = rs.getBinaryStream(3);
				System.out.print(ID);
				num++;
							
				ChessmanualParser parser = new ChessmanualParser(is);
				Prograss prs = parser.start_parser();
				String manualMD5String = prs.getMD5String();
				if (!manualMD5String.equalsIgnoreCase(MD5String)) {
					ids.append(ID);
					MatchMD5 md = new MatchMD5();
					ids.append('['); ids.append(MD5String);
					ids.append(' '); ids.append(manualMD5String);
					ids.append("] ");					
					md.ID = ID;
					md.MD5String = manualMD5String;
					list.add(md);					
					System.out.print("*");
				} else {
					System.out.print(" ");
				}
				// A line break after every 10 rows keeps the progress output readable.
				if (num%10==0)
					System.out.println();
			}
		
			for (MatchMD5 md : list) {
				sql = "update Match set MD5String=? where ID=?";
				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setString(1, md.MD5String);
				ps.setInt(2, md.ID);
				ps.executeUpdate();
			}
			database.commit();
		} catch (Exception e) {
			ExceptionLog.log(e);
			String msg = e.toString();
			if (msg == null)
				msg = "";
			return "Exception - " + ID + "  " + msg;
		} catch (Error e) {
			ExceptionLog.log(e);
			String msg = e.toString();
			if (msg == null)
				msg = "";			
			return "Error - " + ID + "  " + msg;
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}

		// The success message uses a real carriage return as its separator, unlike the escaped
		// separator in recalcDate.
		return ids.length() == 0 ? "All is OK" : "MD5 Error and Correct:\r"+ids.toString();
	}
	
	/**
	 * Same scan as recalcMatchMD5, but compares the stored HandNumber with the number of B plus W
	 * properties found by the parser, and prints a line break every 20 rows.
	 */
	public static String recalcHandNumber(String ID1,String ID2) {
		Database database = null;
		int ID = 0;
		StringBuilder ids = new StringBuilder("");
		try {
			database = new Database();
			database.setAutoCommit(false);
			
			class MatchHandNumber {
				int ID;
				int HandNumber;
			};

			List<MatchHandNumber> list = new ArrayList<MatchHandNumber>();
						
			String sql = "select ID, HandNumber, ChessManual from Match holdlock where ID between " + Integer.parseInt(ID1) + " and "	+ Integer.parseInt(ID2);
			ResultSet rs = database.queryAll(sql);
			int num = 0;
			while (rs.next()) {
				ID = rs.getInt(1);
				int HandNumber = rs.getInt(2);
				
				InputStream is = rs.getBinaryStream(3);
				System.out.print(ID);
				num++;
							
				ChessmanualParser parser = new ChessmanualParser(is);
				Prograss prs = parser.start_parser();
				
				int recalcHandNumber = 0;
				// Example: 120 B and 119 W properties give 239, so a stored 240 is rewritten to
				// 239.
				recalcHandNumber = prs.getNumber("B") + prs.getNumber("W");

				if (HandNumber !=recalcHandNumber) {
					ids.append(ID);
					MatchHandNumber md = new MatchHandNumber();
					ids.append('['); ids.append(HandNumber);
					ids.append(' '); ids.append(recalcHandNumber);
					ids.append("] ");					
					md.ID = ID;
					md.HandNumber = recalcHandNumber;
					list.add(md);					
					System.out.print("*");
				} else {
					System.out.print(" ");
				}
				if (num%20==0)
					System.out.println();
			}
		
			for (MatchHandNumber md : list) {
				sql = "update Match set HandNumber=? where ID=?";
				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setInt(1, md.HandNumber);
				ps.setInt(2, md.ID);
				ps.executeUpdate();
			}
			database.commit();
		} catch (Exception e) {
			ExceptionLog.log(e);
			String msg = e.toString();
			if (msg == null)
				msg = "";
			return "Exception - " + ID + "  " + msg;
		} catch (Error e) {
			ExceptionLog.log(e);
			String msg = e.toString();
			if (msg == null)
				msg = "";			
			return "Error - " + ID + "  " + msg;
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}

		return ids.length() == 0 ? "All is OK" : "HandNumber Error and Correct:\r"+ids.toString();
	}
	
	/**
	 * Re-derives the komi and result fields from the KM and RE properties of each record's first
	 * node through MatchService, and rewrites the rows that differ in any of six fields. Unlike
	 * the other recalculations it runs in autocommit without holdlock, so each update commits on
	 * its own.
	 */
	public static String recalcResult(String ID1, String ID2) {
		Database database = null;
		int ID = 0;
		StringBuilder ids = new StringBuilder("");
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			class MatchResult {
				int ID;
				int Tiezi;
				float Tienumber;
				String manualTieString;
				int Result;
				float ResultNumber;
				String manualResultString;				
			};

			List<MatchResult> list = new ArrayList<MatchResult>();
						
			String sql = "select ID, Tiezi, Tienumber, TieziString, Result, ResultNumber, ResultString, ChessManual from Match where ID between " + Integer.parseInt(ID1) + " and "	+ Integer.parseInt(ID2);
			ResultSet rs = database.queryAll(sql);
			int num = 0;
			while (rs.next()) {
				ID = rs.getInt(1);
				int Tiezi = rs.getInt(2);
				float Tienumber = rs.getFloat(3);
				String TieziString = rs.getString(4);
				int Result = rs.getInt(5);
				float ResultNumber = rs.getFloat(6);
				String ResultString = rs.getString(7);
				InputStream is = rs.getBinaryStream(8);				
							
				ChessmanualParser parser = new ChessmanualParser(is);
				Prograss prs = parser.start_parser();
				
				String manualTieZiString = prs.getStep(0).getLeafContent("KM");
				String manualResultString = prs.getStep(0).getLeafContent("RE");				

				// Text made of 共, digits and 手 is removed from the result before it is parsed and
				// stored.
				manualResultString = manualResultString.replaceAll("共[0-9]+手", "").trim();				
				
				int calcResult = MatchService.getResultFrom(manualResultString);
				float calcResultNumber = MatchService.getResultNumberFrom(manualResultString);
				int calcTiezi = MatchService.getTieziFrom(manualTieZiString, manualResultString);
				float calcTieNumber = MatchService.getTieNumberFrom(manualTieZiString, calcTiezi);
				
				// Float fields are compared exactly, and a NULL stored ResultString or TieziString
				// always counts as a difference.
				if( Tiezi != calcTiezi || Tienumber != calcTieNumber ||
					Result != calcResult || ResultNumber != calcResultNumber || 
					ResultString==null||!ResultString.equals(manualResultString) || TieziString==null||!TieziString.equals(manualTieZiString)) {
					num++;					
					ids.append(ID).append(' ');
					// ids gets the literal backslash-r separator after every 50 changed IDs.
					if( num % 50 == 0 )
						ids.append("\\r");
					
					MatchResult md = new MatchResult();
					md.ID = ID;
					md.Tiezi = calcTiezi;  
					md.Tienumber = calcTieNumber;
					md.manualTieString = manualTieZiString;
					md.Result = calcResult;
					md.ResultNumber = calcResultNumber;					
					md.manualResultString = manualResultString;
					list.add(md);
				}
			}
		
			for (MatchResult mr: list) {
				sql = "update Match set Tiezi=?, TieNumber=?,TieziString=?,Result=?,ResultNumber=?,ResultString=? where ID=?";
				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setInt(1, mr.Tiezi);
				ps.setFloat(2, mr.Tienumber);
				ps.setString(3, mr.manualTieString);
				ps.setInt(4, mr.Result);
				ps.setFloat(5, mr.ResultNumber);
				ps.setString(6, mr.manualResultString);
				ps.setInt(7, mr.ID);
				ps.executeUpdate();
			}
			database.commit();
		} catch (Exception e) {
			ExceptionLog.log(e);
			String msg = e.toString();
			if (msg == null)
				msg = "";
			return "Exception - " + ID + "  " + msg;
		} catch (Error e) {
			ExceptionLog.log(e);
			String msg = e.toString();
			if (msg == null)
				msg = "";			
			return "Error - " + ID + "  " + msg;
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}

		return ids.length() == 0 ? "All is OK" : "ResultNumber Error and Correct:\\r"+ids.toString();
	}	
	
	/**
	 * Counts the groups of matches that share black player, white player, result and hold day and
	 * have more than one member; the day is the style-102 text yyyy.mm.dd. The groups are counted
	 * on the client. Failures are logged and give 0.
	 */
	public static int getSuspicousGoCount() throws DBException {
		Database database = null;		
		try {
			database = new Database();
			database.setAutoCommit(true);
					
			// NULL dates form one group per player pair and result, so undated repeats are counted
			// as well.
			String sql = "select m.BlackPlayerID, m.WhitePlayerID, m.Result, convert(char(10),m.HoldDate,102), count(*) from Match m ";
			sql += "group by m.BlackPlayerID, m.WhitePlayerID, m.Result, convert(char(10),m.HoldDate,102) having count(*) > 1" ;
			
			ResultSet rs = database.queryAll(sql);
			int num = 0;
			
			while (rs.next()) {
				num++;				
			}
						
			return num;
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return 0;
		} finally {
			if( database != null)
				database.close();
		}
	}
	
	/**
	 * One suspicious group: its key fields, its member count and, once getSuspicousGoList has run,
	 * the matches in it.
	 */
	public static class SuspicousMatch {
		int BlackPlayerID, WhitePlayerID, Result, count;
		String HoldDate;
		
		List<MatchBean> mblist = new ArrayList<MatchBean>();

		public int getBlackPlayerID() {
			return BlackPlayerID;
		}

		public void setBlackPlayerID(int blackPlayerID) {
			BlackPlayerID = blackPlayerID;
		}

		public int getWhitePlayerID() {
			return WhitePlayerID;
		}

		public void setWhitePlayerID(int whitePlayerID) {
			WhitePlayerID = whitePlayerID;
		}

		public int getResult() {
			return Result;
		}

		public void setResult(int result) {
			Result = result;
		}


		public List<MatchBean> getMBList() {
			return mblist;
		}

		/**
		 * A NULL day, as in an undated group, is shown as an empty string.
		 */
		public String getHoldDate() {
			return HoldDate == null ? "" : HoldDate;
		}

		public void setHoldDate(String holdDate) {
			HoldDate = holdDate;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}		
	}
	
	/**
	 * Lists the groups counted by getSuspicousGoCount, paged by reading the top skip+num groups
	 * and dropping the first skip; num 0 or less reads them all. It then loads the matches of each
	 * group through the unpaged core. Failures are logged, and whatever was built so far is
	 * returned.
	 */
	public static List<SuspicousMatch> getSuspicousGoList(int skip, int num) throws DBException {
		Database database = null;
		List<SuspicousMatch> list = new ArrayList<SuspicousMatch>();
		try {
			database = new Database();
			database.setAutoCommit(true);
					
			String topnum = "";
			if( num > 0 ) {
				topnum = "top "+(skip+num);
			}
			
			// The query has no ORDER BY, so which groups fall on a page depends on the order in
			// which the database returns them.
			String sql = "select "+topnum+" m.BlackPlayerID, m.WhitePlayerID, m.Result, convert(char(10),m.HoldDate,102), count(*) from Match m ";
			sql += "group by m.BlackPlayerID, m.WhitePlayerID, m.Result, convert(char(10),m.HoldDate,102) having count(*) > 1" ;
			
			ResultSet rs = database.queryAll(sql);
			int i=0;
			
			while (rs.next()) {				
				i++;
				if( i > skip) {
					SuspicousMatch sm = new SuspicousMatch();
					
					sm.BlackPlayerID = rs.getInt(1);
					sm.WhitePlayerID = rs.getInt(2);
					sm.Result = rs.getInt(3);
					// A NULL day comes back as null, which sends the group down the "is null"
					// branch below.
					sm.HoldDate = rs.getString(4);
					sm.count = rs.getInt(5);
					
					list.add(sm);
				}
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
		} finally {
			if( database != null)
				database.close();
		}		
		
		try {
			for( SuspicousMatch sm: list ) {
				if( sm.HoldDate == null ) {
					sm.mblist = getMatchListCore("m.BlackPlayerID="+sm.BlackPlayerID+" and m.WhitePlayerID="+sm.WhitePlayerID+" and m.Result="+sm.Result+
							" and m.HoldDate is null","order by m.HoldDate desc");
				} else {
					// The day text comes from the database in the same style-102 form the grouping
					// used, so it selects the same rows.
					sm.mblist = getMatchListCore("m.BlackPlayerID="+sm.BlackPlayerID+" and m.WhitePlayerID="+sm.WhitePlayerID+" and m.Result="+sm.Result+
							" and convert(char(10),m.HoldDate,102)='"+sm.HoldDate+"'","order by m.HoldDate desc");				
				}
			}
						
			return list;
		} catch(Exception e) {
			ExceptionLog.log(e);
		}
				
		return list;
	}	
}
