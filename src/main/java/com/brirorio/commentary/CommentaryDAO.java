/*
 * Stores, edits and reads commentary rows, their photos and on/off switches through the project's
 * Database wrapper, opening a fresh connection in each method and closing it in finally. Writers
 * derive a new ID as max(id)+1 and a Plaza number as one more than the rows already sharing
 * TypeChar and ConnectID. Text past 500 characters goes through saveLargeContent into the Content
 * column after the row exists. Readers share one column list from getFieldsString, which
 * getCommentaryFromResultSet maps by position, so the two must change together. transferContent
 * turns stored text into HTML with player links and image tags.
 */
package com.brirorio.commentary;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.match.PlayerDAO;
import com.brirorio.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static methods and keeps no state between calls; the synchronized writers lock on the
 * class, so they exclude one another but not the unsynchronized saveCommentary overloads.
 */
public class CommentaryDAO {
	
	public CommentaryDAO() {
	}
	
	/**
	 * Adds a commentary with TypeChar 'DJ' for match matchid and raises that Match row's
	 * CommentaryNumber, returning the new ID or -1 after logging any failure, including a
	 * non-numeric matchid or userid.
	 */
	public static synchronized int saveMatchCommentary(String matchid, String userid, String username, 
			String commentaryTitle, String commentaryContent, String ip) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			
			// An empty table gives SQL NULL for max(id), which getInt reads as 0, so the first ID
			// is 1; a max of 41 gives 42.
			int id = 0;
			String sql = "select max(id) from Commentary;";
			ResultSet rs = database.queryAll(sql);
			if(rs.next()) id = rs.getInt(1);
			id ++;
			
			// Plaza is this row's position among the type's rows for one match: three earlier rows
			// for match 7 give 4. Deleted rows are counted too.
			int plaza = 0;
			sql = "select count(*) from Commentary where TypeChar='DJ' and ConnectID=" + 
				Integer.parseInt(matchid);
			rs = database.queryAll(sql);
			if(rs.next()) plaza = rs.getInt(1);
			plaza ++;
			
			// Splits the text at 500 characters: 1200 characters leave 500 in HeadContent and 700
			// for Content, while exactly 500 leave Content null and skip the second write. A null
			// commentaryContent throws here and ends in -1.
			String headContent = commentaryContent;
			String Content = null;
			if (headContent.length() > 500) {
				headContent = headContent.substring(0, 500);
				Content = commentaryContent.substring(500);
			}
			
			sql = "insert into Commentary(ID, TypeChar, ConnectID, UserID, UserName, Title, HeadContent, IPaddress, Plaza)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id); 
			ps.setString(2, "DJ");
			ps.setInt(3, Integer.parseInt(matchid));
			ps.setInt(4, Integer.parseInt(userid));
			ps.setString(5, username);
			ps.setString(6, commentaryTitle);
			ps.setString(7, headContent);
			ps.setString(8, ip);
			ps.setInt(9, plaza);
			ps.executeUpdate();
			
			// Runs after executeUpdate because saveLargeContent updates the row by ID and would
			// change nothing if the insert had not happened.
			if(Content != null) saveLargeContent(database, id, Content);
			
			sql = "update Match set CommentaryNumber = CommentaryNumber + 1 where ID=?";
			ps = database.getPreparedStatement(sql);
			ps.setInt(1, Integer.parseInt(matchid));
			ps.executeUpdate();
			
			database.commit();
			return id;
		} catch(Exception e) {
			ExceptionLog.log(e);
			return -1;
		} finally {
			// Close errors are swallowed so that they cannot replace the return value.
			try { database.close(); } catch (Exception e) {}
		}		
	}
	
	/**
	 * Uses TypeChar "00" and ConnectID -1 for commentary tied to no match or player. userid is
	 * parsed before the try of the called method, so a non-numeric value throws
	 * NumberFormatException to the caller instead of giving -1.
	 */
	public static int saveCommentary(String userid, String username, String commentaryTitle, String commentaryContent,
			String ip) {
		return saveCommentary(Integer.parseInt(userid), username, "00", -1,
			commentaryTitle, commentaryContent,	ip);
	}

	/**
	 * Returns true at the first character above 127, so any non-ASCII character in the string
	 * counts; an empty string gives false.
	 */
	static boolean containsHanzi(String s){
		for(int i = 0; i < s.length(); i ++){
			char c = s.charAt(i);
			if(c < 0 || c > 127) return true;
		}
		return false;
	}

	/**
	 * General insert for any typeChar and ConnectID, returning the new ID or -1 after printing and
	 * logging the failure. It touches no Match or Player counter.
	 */
	public static int saveCommentary(int userid, String username,
		String typeChar, int ConnectID,	String commentaryTitle, String commentaryContent, String ip) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			
			boolean isEnglish = !containsHanzi(commentaryTitle) && !containsHanzi(commentaryContent);
			
			int id = 0;
			// The holdlock hint is part of the SQL text passed through to the database with the
			// max(id) read.
			String sql = "select max(id) from Commentary holdlock";
			ResultSet rs = database.queryAll(sql);
			if(rs.next()) id = rs.getInt(1);
			id ++;
			
			int plaza = 0;
			// typeChar is bound as a parameter; ConnectID is an int and is joined into the text
			// directly.
			sql = "select count(*) from Commentary where TypeChar=? and ConnectID=" + ConnectID;
			PreparedStatement countPs = database.getPreparedStatement(sql);
			countPs.setString(1, typeChar);
			rs = countPs.executeQuery();
			if(rs.next()) plaza = rs.getInt(1);
			plaza ++;
			
			String headContent = commentaryContent;
			String Content = null;
			if (headContent.length() > 500) {
				headContent = headContent.substring(0, 500);
				Content = commentaryContent.substring(500);
			}
			
			sql = "insert into Commentary(ID, TypeChar, ConnectID, UserID, UserName, Title, HeadContent, IPaddress, Plaza, Deleted)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id); 
			ps.setString(2, typeChar);
			ps.setInt(3, ConnectID);
			ps.setInt(4, userid);
			ps.setString(5, username);
			ps.setString(6, commentaryTitle);
			ps.setString(7, headContent);
			ps.setString(8, ip);
			ps.setInt(9, plaza);
			ps.setInt(10, isEnglish? 1: 0);
			ps.executeUpdate();
			// The main row is committed before the tail is written, so a failure in
			// saveLargeContent still leaves a row whose HeadContent holds the first 500 characters
			// while the method returns -1.
			database.commit();
			// Switching auto-commit on before saveLargeContent matches what that method does
			// itself, so the tail is written as a separate statement.
			database.setAutoCommit(true);
			if(Content != null) saveLargeContent(database, id, Content);
			
			return id;
		} catch(Exception e) {
			e.printStackTrace();
			ExceptionLog.log(e);
			return -1;
		} finally {
			database.close();
		}
	}
	
	/**
	 * Rewrites an existing row by id, recording userid as EditorID and the database's getdate() as
	 * EditorDatetime; UserID, UserName and Plaza keep their stored values. Returns id, or -1 on
	 * failure.
	 */
	public static int updateCommentary(int id, int userid, String username,
		String typeChar, int ConnectID,	String commentaryTitle, String commentaryContent, String ip) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			
			String headContent = commentaryContent;
			String Content = null;
			if (headContent.length() > 500) {
				headContent = headContent.substring(0, 500);
				Content = commentaryContent.substring(500);
			}
			
			// Content=null clears any old tail in the same statement, so text that shrinks to 500
			// characters or fewer leaves no stale remainder; a longer text then gets its tail back
			// from saveLargeContent.
			String sql = "update Commentary set TypeChar=?,ConnectID=?,EditorID=?,EditorDatetime=getdate(),Title=?,HeadContent=?,IPaddress=?,Content=null";
			sql += " where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			ps.setInt(2, ConnectID);
			ps.setInt(3, userid);
			ps.setString(4, commentaryTitle);
			ps.setString(5, headContent);
			ps.setString(6, ip);
			ps.setInt(7, id);
			ps.executeUpdate();
			
			database.commit();
			database.setAutoCommit(true);
			if(Content != null) saveLargeContent(database, id, Content);
			
			return id;
		} catch(Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return -1;
		} finally {
			database.close();
		}
	}
	
	/**
	 * Saves a photo in two steps: the metadata row is inserted and committed, then the bytes are
	 * written into Photo by pid. Returns pid, or -1 with a log entry for any failure, so the
	 * declared DBException is not thrown from the body. The stream is read but not closed here.
	 */
	public static int saveCommentaryPhoto(int commentaryID, InputStream is, int width, int height, int length, 
		String Name, String ext) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			
			// The photo ID follows the same max+1 rule as commentary IDs, starting at 1 when the
			// table is empty.
			String sql = "select max(id) from CommentaryPhoto holdlock";
			ResultSet rs = database.queryAll(sql);
			int pid = 0;
			if(rs.next()) pid = rs.getInt(1);
			pid ++;
			
			sql = "insert into CommentaryPhoto(ID, CommentaryID, Width, Height, Length, Name, ext) ";
			sql += "values(?,?,?,?,?,?,?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, pid);
			ps.setInt(2, commentaryID);
			ps.setInt(3, width);
			ps.setInt(4, height);
			ps.setInt(5, length);
			ps.setString(6, Name);
			ps.setString(7, ext);
			ps.executeUpdate();
			
			database.commit();
			database.setAutoCommit(true);
			
			sql = "update CommentaryPhoto set Photo=? where id = ?";
			ps = database.getPreparedStatement(sql);
			// length is passed as the stream length, so it should equal the number of bytes to
			// read from is.
			ps.setBinaryStream(1, is, length);
			ps.setInt(2, pid);
			ps.execute();
            return pid;
		} catch(Exception e) {
			ExceptionLog.log(e);
			System.out.println("保存评论图片出错, at CommentaryDAO.saveCommentaryPhoto(...)");
			return -1;
		} finally {
			database.close();
		}
		
	}

	/**
	 * Same steps as saveMatchCommentary but with TypeChar 'QS', ConnectID from playerid, and
	 * Player.CommentaryNumber raised instead. Auto-commit is on from the start, so each statement
	 * commits by itself and a failed counter update leaves the inserted commentary in place.
	 */
	public static synchronized int savePlayerCommentary(String playerid, String userid, 
			String username, String commentaryTitle, String commentaryContent,
			String ip) {
			Database database = null;
			try {
				database = new Database();
				database.setAutoCommit(true);

				int id = 0;
				String sql = "select max(id) from Commentary";
				ResultSet rs = database.queryAll(sql);
				if(rs.next()) id = rs.getInt(1);
				id ++;
				
				int plaza = 0;
				sql = "select count(*) from Commentary where TypeChar='QS' and ConnectID=" + Integer.parseInt(playerid);
				rs = database.queryAll(sql);
				if(rs.next()) plaza = rs.getInt(1);
				plaza ++;
				
				String headContent = commentaryContent;
				String Content = null;
				if (headContent.length() > 500) {
					headContent = headContent.substring(0, 500);
					Content = commentaryContent.substring(500);
				}
				
				sql = "insert into Commentary(ID, TypeChar, ConnectID, UserID, UserName, Title, HeadContent, IPaddress, Plaza)";
				sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setInt(1, id); 
				ps.setString(2, "QS");
				ps.setInt(3, Integer.parseInt(playerid));
				ps.setInt(4, Integer.parseInt(userid));
				ps.setString(5, username);
				ps.setString(6, commentaryTitle);
				ps.setString(7, headContent);
				ps.setString(8, ip);
				ps.setInt(9, plaza);
				ps.executeUpdate();
				
				if(Content != null) saveLargeContent(database, id, Content);
				
				sql = "update Player set CommentaryNumber = CommentaryNumber + 1 where ID=?";
				ps = database.getPreparedStatement(sql);
				ps.setInt(1, Integer.parseInt(playerid));
				ps.executeUpdate();
				
				return id;
			} catch(Exception e) {
				ExceptionLog.log(e);
				System.out.println("保存棋手评论信息出错, at CommentaryDAO.savePlayerCommentary(...)");
				return -1;
			} finally {
				try { database.close(); } catch (Exception e) {}
			}		
		}

	
	/**
	 * Inserts from a filled Commentary object, with the same ID, Plaza and 500-character split
	 * rules, and then raises Match.CommentaryNumber for commentary.ConnectID whatever TypeChar
	 * holds. Failures become a DBException instead of a return code.
	 */
	public static synchronized void saveCommentary(Commentary commentary) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			int id = 0;
			String sql = "select max(id) from Commentary;";
			ResultSet rs = database.queryAll(sql);
			if(rs.next()) id = rs.getInt(1);
			id ++;
			
			int plaza = 0;
			sql = "select count(*) from Commentary where TypeChar=? and ConnectID=" + commentary.ConnectID;
			PreparedStatement countPs = database.getPreparedStatement(sql);
			countPs.setString(1, commentary.TypeChar);
			rs = countPs.executeQuery();
			if(rs.next()) plaza = rs.getInt(1);
			plaza ++;
			
			// commentary.Content must not be null; the length check would throw and the error
			// would surface as a DBException.
			String headContent = commentary.Content;
			String Content = null;
			if (headContent.length() > 500) {
				headContent = headContent.substring(0, 500);
				Content = commentary.Content.substring(500);
			}
			
			sql = "insert into Commentary(ID, TypeChar, ConnectID, UserID, UserName, Title, HeadContent, IPaddress, Plaza)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id); 
			ps.setString(2, commentary.TypeChar);
			ps.setInt(3, commentary.ConnectID);
			ps.setInt(4, commentary.UserID);
			ps.setString(5, commentary.UserName);
			ps.setString(6, commentary.Title);
			ps.setString(7, headContent);
			ps.setString(8, commentary.getIP());
			ps.setInt(9, plaza);
			ps.executeUpdate();
			
			if(Content != null) saveLargeContent(database, id, Content);
			
			sql = "update Match set CommentaryNumber = CommentaryNumber + 1 where ID=?";
			ps = database.getPreparedStatement(sql);
			ps.setInt(1, commentary.ConnectID);
			ps.executeUpdate();
		} catch(Exception e) {
			throw new DBException(e, "保存评论信息出错。", "CommentaryDAO.saveCommentary(commentary)");
		} finally {
			database.close();
		}
	}
	
	public static void updateCommentary(Commentary commentary) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			// This commit runs right after auto-commit is turned off, before any statement, so it
			// has nothing to commit.
			database.commit();
			
			String headContent = commentary.Content;
			String Content = null;
			if (headContent.length() > 500) {
				headContent = headContent.substring(0, 500);
				Content = commentary.Content.substring(500);
			}
			
			String sql = "update Commentary set TypeChar=?, ConnectID=?, UserID=?, UserName=?, SubmitDate=?, Title=?, HeadContent=?,Content=null";
			sql += " where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, commentary.TypeChar);
			ps.setInt(2, commentary.ConnectID);
			ps.setInt(3, commentary.UserID);
			ps.setString(4, commentary.UserName);
			ps.setTimestamp(5, new Timestamp(commentary.SubmitDate.getTime()));
			ps.setString(6, commentary.Title);
			ps.setString(7, headContent);
			ps.setInt(8, commentary.ID);
			ps.executeUpdate();
			
			database.commit();
			
			// Runs after the commit at 383, so the head update stays even if the tail write fails.
			if(Content != null) saveLargeContent(database, commentary.ID, Content);
		} catch(Exception e) {
			throw new DBException(e, "修改评论信息出错。", "CommentaryDAO.updateCommentary(commentary)");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Writes the given text into Content of row id as a character stream sized by
	 * content.length(), which can carry text longer than a plain string parameter. It turns
	 * auto-commit on first, which commits anything the caller's connection still has pending, so
	 * callers must finish their own statements before calling it.
	 */
	public static void saveLargeContent(Database database, int id, String content) throws Exception {
		database.setAutoCommit(true);
		String sql = "update Commentary set Content = ? where id = ?";
		PreparedStatement ps = database.getPreparedStatement(sql);
		ps.setCharacterStream(1, new StringReader(content), content.length());
		ps.setInt(2, id);
		ps.executeUpdate();
	}
	
	/**
	 * Counts only rows not marked deleted.
	 */
	public static int getCommentaryCount(String typeChar, int connectid) throws Exception {
		return getCommentaryCount(typeChar, connectid, false);
	}
	
	/**
	 * Counts rows for one typeChar and connectid; all=true includes rows marked deleted. A missing
	 * result row gives 0.
	 */
	public static int getCommentaryCount(String typeChar, int connectid, boolean all) throws Exception {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select count(*) from Commentary where TypeChar=? and ConnectID=" + connectid;
			if(!all) sql += " and Deleted=0";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			ResultSet rs = ps.executeQuery();
			if(!rs.next()) return 0;
			return rs.getInt(1);
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息数量出错。", "CommentaryDAO.getCommentaryCount(String typeChar, int connectid)");
		} finally {
			database.close();
		}
	}

	public static int getCommentaryCount() throws Exception {
		return getCommentaryCount(false);
	}
	
	/**
	 * Same count across every type and connection; all=false adds the Deleted=0 filter.
	 */
	public static int getCommentaryCount(boolean all) throws Exception {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select count(*) from Commentary";
			if(!all) sql += " where Deleted=0";
			ResultSet rs = database.queryAll(sql);
			if(!rs.next()) return 0;
			return rs.getInt(1);
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息数量出错。", "CommentaryDAO.getCommentaryCount()");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Lists 17 select items in the order getCommentaryFromResultSet reads them: 15 columns, then a
	 * count of replies from SecondCommentary and a count of photos from CommentaryPhoto for each
	 * row. The leading and trailing spaces let callers place it straight after "select" or "top n"
	 * and before "from".
	 */
	private static String getFieldsString() {
		String sql = " ID,TypeChar,ConnectID,UserID,UserName,SubmitDate,Title,HeadContent,Content,IPaddress,Allowed,Plaza,HitNumber,deleted,postDatetime,";
		sql += "(select count(*) from SecondCommentary where PrimaryID=commentary.ID),";
		sql += "(select count(*) from CommentaryPhoto where CommentaryID=commentary.ID) ";
		return sql;
	}
	
	/**
	 * Builds one Commentary from the current row by column position. Content is HeadContent joined
	 * to the large Content column, each passed through Tools.removeScriptCode. SubmitDate must not
	 * be null, while a null postDatetime stays null. Allowed counts as true only when it equals 1.
	 */
	private static Commentary getCommentaryFromResultSet(ResultSet rs) throws SQLException, IOException {
		Commentary commentary = new Commentary();
		commentary.ID = rs.getInt(1);
		commentary.TypeChar = rs.getString(2);
		commentary.ConnectID = rs.getInt(3);
		commentary.UserID = rs.getInt(4);
		commentary.UserName = rs.getString(5);
		commentary.SubmitDate = new java.util.Date(rs.getTimestamp(6).getTime());
		commentary.Title = rs.getString(7);
		commentary.Content = Tools.removeScriptCode(rs.getString(8)) + 
				Tools.removeScriptCode(Database.getStringFromClobOfResult(rs, 9));
		commentary.IP = rs.getString(10);
		commentary.allowed = rs.getInt(11)==1? true: false;
		commentary.plaza = rs.getInt(12);
		commentary.HitNumber = rs.getInt(13);
		commentary.deleted = rs.getInt(14);
		Timestamp ts = rs.getTimestamp(15, Calendar.getInstance());
		commentary.postDatetime = (ts==null? null: new java.util.Date(ts.getTime()));
		commentary.ReplyNumber = rs.getInt(16);
		commentary.PhotoNumber = rs.getInt(17);
		return commentary;
	}

	public static List<Commentary> getCommentaryList(String typeChar) throws DBException {
		return getCommentaryList(typeChar, false);
	}
	
	/**
	 * Returns every row of one type in whatever order the database gives, since the query has no
	 * ORDER BY; all=false drops deleted rows.
	 */
	public static List<Commentary> getCommentaryList(String typeChar, boolean all) throws DBException {
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select " + getFieldsString();
			sql += " from Commentary where TypeChar=?";
			if(!all) sql += " and deleted=0";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息列表出错。", "CommentaryDAO.getCommentaryList()");
		} finally {
			database.close();
		}
	}
	public static List<Commentary> getCommentaryPageList(String typeChar, int connectid, int page, int numberperpage) throws DBException {
		return getCommentaryPageList(typeChar, connectid, page, numberperpage, false);
	}
	
	/**
	 * Fetches one page in two queries: first the IDs in ascending order, then the full rows for
	 * those IDs.
	 */
	public static List<Commentary> getCommentaryPageList(String typeChar, int connectid, int page, int numberperpage, boolean all) throws DBException {
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// Page 3 at 10 per page skips the first 20 IDs and reads at most 30, keeping IDs 21
			// through 30.
			int thrownumber = (page - 1) * numberperpage;
			int retrievenumber = page * numberperpage;
			
			// collect the IDs of the requested page first, then load those rows
			String sql = "select ID from Commentary where " +
				"TypeChar=? and ConnectID=" + connectid +
				(!all? " and deleted=0": "") + " order by id";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			// setMaxRows caps the first query at retrievenumber rows; page 0 or a negative value
			// gives a cap of 0, which JDBC treats as no limit, and thrownumber is then negative,
			// so every matching ID is kept.
			ps.setMaxRows(Math.max(retrievenumber, 0));
			ResultSet rs = ps.executeQuery();
			
			int number = 0;
			StringBuilder ids = new StringBuilder();
			while(rs.next()) {
				if(++number > thrownumber) {
					if(ids.length() > 0) ids.append(",");
					ids.append(rs.getInt(1));
				}
			}
			// An empty ID list returns at once, because "in ()" would not be valid SQL.
			if(ids.length() == 0) return list;
			
			sql = "select " + getFieldsString();
			// The second query has no ORDER BY, so the rows are not guaranteed to come back in
			// ascending ID order.
			sql += " from Commentary where ID in (" + ids + ")";
			rs = database.queryAll(sql);
			while(rs.next()) {
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryList(String,int,int)");
		} finally {
			database.close();
		}
	}
	
	public static List<Commentary> getCommentaryPageList(int page, int numberperpage) throws DBException {
		return getCommentaryPageList(page, numberperpage, false);
	}
	
	/**
	 * Pages over all commentary newest ID first, using the same skip-then-load steps as the
	 * overload above; retrievenumber goes to Database.query with the SQL.
	 */
	public static List<Commentary> getCommentaryPageList(int page, int numberperpage, boolean all) throws DBException {
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			int thrownumber = (page - 1) * numberperpage;
			int retrievenumber = page * numberperpage;
			
			String sql = "select ID from Commentary " +
				(!all? "where deleted=0 ": "") +
				"order by id desc";
			ResultSet rs = database.query(sql, retrievenumber);
			
			int number = 0;
			StringBuilder ids = new StringBuilder();
			while(rs.next()) {
				if(++number > thrownumber) {
					if(ids.length() > 0) ids.append(",");
					ids.append(rs.getInt(1));
				}
			}
			if(ids.length() == 0) return list;
			
			sql = "select " + getFieldsString();
			// This query sorts again by id desc so the page keeps the order of the ID scan.
			sql += " from Commentary where ID in (" + ids + ") order by id desc";
			rs = database.queryAll(sql);
			while(rs.next()) {
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryList(int,int,boolean)");
		} finally {
			database.close();
		}
	}
	
	public static List<Commentary> getCommentaryTitleList(String typeChar, int connectid) throws DBException {
		return getCommentaryTitleList(typeChar, connectid, false);
	}
	
	/**
	 * Returns one connection's rows newest SubmitDate first, keeping only rows whose ConnectID
	 * still exists in Player when typeChar is QS in any letter case, or in Match for every other
	 * type.
	 */
	public static List<Commentary> getCommentaryTitleList(String typeChar, int connectid, boolean all) throws DBException {
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select " + getFieldsString();
			sql += " from Commentary where TypeChar=? and ConnectID=" + connectid + (!all?" and deleted=0":"") +
				(typeChar.equalsIgnoreCase("QS")? " and ConnectID in (select ID from Player)": " and ConnectID in (select ID from Match)") +
				" order by SubmitDate desc";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryList(String,int,int)");
		} finally {
			database.close();
		}		
	}
	public static List<Commentary> getTopCommentaryList(String typeChar, int num) throws DBException {
		return getTopCommentaryList(typeChar, num, false);
	}
	
	public static List<Commentary> getTopCommentaryList(String typeChar, int num, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			// A positive num adds a TOP clause; zero or a negative num leaves it out and returns
			// all matching rows.
			String sql = "select " + (num>0?("top " + num): "") + getFieldsString();
			sql += " from Commentary where TypeChar=?" + (all? "" : " and deleted=0") +
				(typeChar.equalsIgnoreCase("QS")? " and ConnectID in (select ID from Player)": " and ConnectID in (select ID from Match)") +
				" order by SubmitDate desc";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getTopCommentaryTitleList(String,int,int)");
		} finally {
			database.close();
		}
	}
	
	public static List<Commentary> getTopCommentaryList(int num) throws DBException{
		return getTopCommentaryList(num, false);
	}
	
	/**
	 * Takes the newest num rows of any type by SubmitDate. num goes into the TOP clause without a
	 * check, so 0 gives an empty list.
	 */
	public static List<Commentary> getTopCommentaryList(int num, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select top " + num + getFieldsString();
			sql += " from Commentary" + (all? "" : " where deleted=0") + " order by SubmitDate desc";
			ResultSet rs = database.queryAll(sql);
			while(rs.next()) {
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getTopCommentaryTitleList(int)");
		} finally {
			database.close();
		}
	}
	
	public static List<Commentary> getCommentaryTitleList(String typeChar, int connectid, int num) 
		throws DBException {
		return getCommentaryTitleList(typeChar, connectid, num, false);
	}
	
	/**
	 * Reads rows newest first and stops after num of them. The row is added before the check, so
	 * num of 0 or less still returns one row when any exist.
	 */
	public static List<Commentary> getCommentaryTitleList(String typeChar, int connectid, int num, boolean all) 
			throws DBException {
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select " + getFieldsString();
			sql += " from Commentary where TypeChar=? and ConnectID=" + connectid + (all? "" :" and deleted=0") +
				" order by SubmitDate desc";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			ResultSet rs = ps.executeQuery();
			int i = 0;
			while(rs.next()) {
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
				if(++i >= num) break;
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryTitleList(String,int,int)");
		} finally {
			database.close();
		}		
	}
	
	/**
	 * Returns null when no row has this ID.
	 */
	public static Commentary getCommentaryByID(int ID) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select " + getFieldsString();
			sql += " from Commentary where ID=" + ID;
			ResultSet rs = database.queryAll(sql);
			if(!rs.next()) return null;
			
			Commentary commentary = getCommentaryFromResultSet(rs);
			return commentary;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息出错。", "CommentaryDAO.getCommentaryByID(int)");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Works out which page of its connection a commentary falls on, counting rows of TypeChar
	 * whose ID is not above ID under the same ConnectID. If ID does not exist the subquery is
	 * NULL, nothing matches, and the result is page 0. TypeChar is not checked against the row's
	 * own type.
	 */
	public static int getCommentaryPageByID(String TypeChar, int ID, int numberperpage) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select count(*) from Commentary p where p.TypeChar = ?";
			sql += " and p.ConnectID = " +
				"(select q.ConnectID from Commentary q where q.ID=" + ID + ")" +
				" and p.ID <= " + ID + " and p.deleted=0";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, TypeChar);
			ResultSet rs = ps.executeQuery();
			int count= 0;
			if(rs.next()) count = rs.getInt(1);
			// Ceiling division: 21 rows up to and including this ID at 10 per page gives page 3.
			// The count leaves out deleted rows. A numberperpage of 0 throws here and surfaces as a
			// DBException.
			return (count + numberperpage - 1) / numberperpage;
		} catch(Exception e) {
			throw new DBException(e, "获取评论信息所在页号出错。", "CommentaryDAO.getCommentaryPageByID()");
		} finally {
			database.close();
		}		
	}

	/**
	 * The database adds one to HitNumber within a single update, so no value is read back into
	 * Java; an unknown ID changes nothing.
	 */
	public static void hit(int ID) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "update Commentary set HitNumber = HitNumber + 1 where ID=" + ID;
			database.execute(sql);
		} catch(Exception e) {
			throw new DBException(e, "增加评论点击。", "CommentaryDAO.hit()");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Stamps postDatetime with the database server's clock, not the JVM's.
	 */
	public static void setPosttime(int ID) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "update Commentary set postDatetime = getDate() where ID=" + ID;
			database.execute(sql);
		} catch(Exception e) {
			throw new DBException(e, "设置帖子推送日期。", "CommentaryDAO.setPosttime()");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Marks the row deleted without removing it; reads that pass all=false then skip it.
	 */
	public static void deleteCommentary(int id) throws DBException {
		setDeleted(id, 1);
	}
	
	public static void undeleteCommentary(int id) throws DBException {
		setDeleted(id, 0);
	}
	
	/**
	 * deleted goes into the column as given; deleteCommentary and undeleteCommentary pass 1 and 0.
	 */
	public static void setDeleted(int ID, int deleted) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "update Commentary set Deleted = " + deleted + " where ID=" + ID;
			database.execute(sql);
		} catch(Exception e) {
			throw new DBException(e, "删除或恢复评论。", "CommentaryDAO.hit()");
		} finally {
			database.close();
		}
	}
	
	/**
	 * For each name from PlayerDAO.getProPlayerNames, wraps every occurrence in content in a blue
	 * link to urlbase plus the player ID. Names are visited in Hashtable order, which is not
	 * fixed.
	 */
	public static String replacePlayerNameWithHyper(String content, String urlbase) throws DBException {
		Hashtable<String, Integer> pt = PlayerDAO.getProPlayerNames();
		Enumeration<String> names = pt.keys();
		while(names.hasMoreElements()) {
			String name = names.nextElement();
			int id = pt.get(name);
			String replaced = "<a href=\"" + urlbase + id + "\">" + "<font color=blue>" + 
				name + "</font>" + "</a>";
			
			int p = 0;
			while((p = content.indexOf(name, p)) >= 0) {
				if(p >= 0) {
					content = content.substring(0, p) + replaced + content.substring(p + name.length());
				}
				// Moves past the inserted anchor so its own copy of the name is not matched again:
				// with "Li" replaced by a 40-character anchor at position 5, the next search
				// starts at 45.
				p += replaced.length();
			}
		}
		return content;
	}
	
	/**
	 * Turns [tag] and [/tag] into <tag> and </tag>. tagName goes into the pattern unescaped, which
	 * is plain for the "center" and "b" passed in this class.
	 */
	public static String restoreTag(String content, String tagName) {
		content = content.replaceAll("\\[" + tagName + "\\]", "<" + tagName + ">");
		content = content.replaceAll("\\[/" + tagName + "\\]", "</" + tagName + ">");
		return content;
	}
	
	/**
	 * Loads photo metadata for one commentary without the image bytes; the query has no ORDER BY.
	 */
	public static List<CommentaryPhoto> getPhotoList(int CommentaryID) throws DBException {
		List<CommentaryPhoto> list = new ArrayList<CommentaryPhoto>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select ID, Width, Height, Length, Name, Ext";
			sql += " from CommentaryPhoto where CommentaryID = " + CommentaryID;
			ResultSet rs = database.queryAll(sql);
			while(rs.next()) {
				CommentaryPhoto photo = new CommentaryPhoto(rs.getInt(1), CommentaryID, rs.getInt(2), rs.getInt(3), rs.getInt(4), 
					rs.getString(5), rs.getString(6));
				list.add(photo);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e, "获取评论照片信息列表出错。", "CommentaryDAO.getCommentaryPhotoList(int)");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Returns a two-element array: the HTML text and the photos not shown inline. Text is escaped,
	 * player names linked, then [imageN] tags replaced.
	 */
	public static Object[] transferContent(int id, String content) throws DBException {
		content = replacePlayerNameWithHyper(Tools.escapeHtmlTag1(content), "playerinfor.jsp?id=");
		
		List<CommentaryPhoto> photoList = getPhotoList(id);
		List<CommentaryPhoto> dis_photoList = new ArrayList<CommentaryPhoto>();
		//旧标签替换
		content = content.replaceAll("\\[image\\]", "\\[image1\\]");
		//图片标签替换，目前为图片标签从1开始顺序排列
		for(int i = 0; i < photoList.size(); i ++) {
			// Photo i is bound to tag [image(i+1)] by list position: with three photos and text
			// holding [image1] and [image3], photos 1 and 3 appear inline and photo 2 goes to
			// dis_photoList, as does any photo whose isPicture() is false.
			CommentaryPhoto photo = photoList.get(i);
			String image_tag = "[image" + (i + 1) + "]";
			int p = content.indexOf(image_tag);
			if (p >= 0 && photo.isPicture()) {
				String replaced_image_tag = "\\[image" + (i + 1) + "\\]";
				String width = "";
				// Images wider than 500 are shown at width=500; narrower ones keep their own
				// width.
				if(photoList.get(i).getWidth() > 500) width = "width=500";
				String image_content = "commentaryphotoimg.jsp?id=" + photoList.get(i).getID();
				image_content = "<p align=center><img border=0 " + width + " src=\"" + image_content;
				image_content += "\" style=\"margin:0 0 0 0;padding:0px\"/></p>";
				// replaceAll swaps every copy of the tag, so a tag used twice shows the same photo
				// twice.
				content = content.replaceAll(replaced_image_tag, image_content);
			}else{
				dis_photoList.add(photoList.get(i));
			}
		}
		//标签恢复
		content = restoreTag(content, "center");
		// Tags are restored after escaping so that [center] and [b] survive as markup while other
		// input stays escaped.
		content = restoreTag(content, "b");
		return new Object[]{content, dis_photoList};
	}
	
	/**
	 * Returns the ID of one photo picked at random from the closest matches, or -1 when the table
	 * is empty.
	 */
	public static int getLastestPhotoID() throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			// num is a random whole number from 1 to 15.
			int num = (int)(Math.random()*15) + 1;
			// Rows whose width*132.0/height lies nearest to 156 come first, newer IDs breaking
			// ties; taking the last of the top num rows gives, for num 4, the fourth-nearest
			// photo.
			String sql = "select top " + num + " ID from CommentaryPhoto order by abs(width * 132.0/height - 156), id desc";
			ResultSet rs = database.queryAll(sql);
			// rs.last() jumps to the final row and returns false when there are no rows.
			if(!rs.last()) return -1;
			return rs.getInt(1);
		} catch(Exception e) {
			throw new DBException(e, "获取最新评论照片出错。", "CommentaryDAO.getLastestPhotoID()");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Updates an existing switch row and inserts one only when disabling a connection that has
	 * none. Enabling a connection with no row inserts nothing, which isEnabledCommentary already
	 * reads as enabled.
	 */
	public static void enableCommentary(String typeChar, int ConnectID, boolean enabled) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			int allow = enabled? 1: 0;
			String sql = "update CommentarySwitch set Allow=?, SwitchDate=getDate() where typeChar=? and ConnectID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, allow);
			ps.setString(2, typeChar);
			ps.setInt(3, ConnectID);
			
			int update = ps.executeUpdate();
			if(update == 0 && !enabled) {
				sql = "insert into CommentarySwitch(TypeChar,ConnectID,Allow) values(?,?,?)";
				ps = database.getPreparedStatement(sql);
				ps.setString(1, typeChar);
				ps.setInt(2, ConnectID);
				ps.setInt(3, allow);
				ps.executeUpdate();
			}
		} catch(Exception e) {
			throw new DBException(e, "设置评论开关。", "CommentaryDAO.enableCommentary(String typeChar, int ConnectID, boolean enabled)");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Returns false when a type-wide row with ConnectID 0 has Allow 0; otherwise the connection's
	 * own row decides, and a missing row means enabled.
	 */
	public static boolean isEnabledCommentary(String typeChar, int ConnectID) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			// a switch with ConnectID 0 turns commentary off for the whole type
			String sql = "select Allow from CommentarySwitch where typeChar=? and ConnectID=0";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				int allow = rs.getInt(1);
				if(allow == 0) return false;
			}
			
			sql = "select Allow from CommentarySwitch where typeChar=? and ConnectID=?";
			ps = database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			ps.setInt(2, ConnectID);
			rs = ps.executeQuery();
			// With no switch row for this connection, commentary is treated as enabled.
			if(!rs.next()) return true;
			int allow = rs.getInt(1);
			// Any Allow other than 0 counts as enabled.
			return allow == 0? false: true;
		} catch(Exception e) {
			throw new DBException(e, "获取评论开关。", 
				"CommentaryDAO.isEnableCommentary(String typeChar, int ConnectID)");
		} finally {
			database.close();
		}
	}
}
