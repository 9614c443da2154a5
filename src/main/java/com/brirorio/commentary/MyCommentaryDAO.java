/*
 * Stores commentary posts and their photos in the Commentary and CommentaryPhoto tables, and reads
 * them back as Commentary objects. Most methods open their own Database and close it in finally,
 * while saveLargeContent writes through the caller's open Database. Each save picks a new ID as
 * max(id)+1 and sets Plaza to the count of existing rows for that type and target plus one. It
 * keeps the first 500 characters in HeadContent and passes the rest to saveLargeContent, and
 * getCommentaryFromResultSet joins the two again in the column order fixed by getFieldsString.
 * Deleted marks rows hidden instead of removing them, and transferContent turns stored text into
 * HTML with player links, inline photos and [center]/[b] tags.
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Every member is static and the class holds no fields, so calls share nothing but the database
 * itself.
 */
public class MyCommentaryDAO {

	/**
	 * Returns the new commentary ID, or -1 after logging any failure, including a non-numeric
	 * matchid or userid. The method is synchronized on the class, so two match saves in this JVM
	 * cannot read the same max(id).
	 */
	public static synchronized int saveMatchCommentary(String matchid, String userid, String username, String commentaryTitle, String commentaryContent, String ip){
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			int id = 0;
			String sql = "select max(id) from Commentary;";
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			// On an empty table max(id) is SQL null, getInt turns it into 0, and the first row
			// gets ID 1.
			if (rs.next()){
				id = rs.getInt(1);
			}
			id++;			
			int plaza = 0;
			// Plaza is the position of this post among the 'DJ' rows of the same match: with 4
			// rows already there, the new row gets 5.
			sql = "select count(*) from Commentary where TypeChar='DJ' and ConnectID=" + Integer.parseInt(matchid);
			rs = (java.sql.ResultSet)database.queryAll(sql);
			if (rs.next()){
				plaza = rs.getInt(1);
			}
			plaza++;
			String headContent = commentaryContent;
			String Content = null;
			
			// With a 1200-character text, HeadContent gets characters 0 to 499 and the other 700
			// go to Content. A text of exactly 500 characters leaves Content null, so no tail is
			// written.
			if (headContent.length() > 500){				
				headContent = headContent.substring(0, 500);
				Content = commentaryContent.substring(500);
			}
			
			sql = "insert into Commentary(ID, TypeChar, ConnectID, UserID, UserName, Title, HeadContent, IPaddress, Plaza)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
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
			// saveLargeContent switches the connection to auto-commit before its update, and that
			// switch happens here, before the match counter update and the commit below.
			if(Content!=null){
				saveLargeContent(database, id, Content);
			}
			
			// Match.CommentaryNumber is kept in step with the insert by adding one per saved match
			// commentary.
			sql = "update Match set CommentaryNumber = CommentaryNumber + 1 where ID=?";
			ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setInt(1, Integer.parseInt(matchid));
			ps.executeUpdate();
			database.commit();
			return id;
		}catch(Exception e){
			ExceptionLog.log(e);
			return -1;
		}finally{
			// If the Database constructor failed, database is still null, and the exception from
			// close is swallowed here.
			try {
				database.close();
			} catch(Exception e2){}
		}
	}
	
	public static int saveCommentary(String userid, String username, String commentaryTitle, String commentaryContent, String ip){
		// The userid is parsed before the delegate's try block, so a non-numeric userid throws
		// NumberFormatException to the caller instead of returning -1.
		return saveCommentary(Integer.parseInt(userid), username, "00", commentaryTitle, commentaryContent, ip);
	}
	
	/**
	 * Saves a post that is not tied to a match or player: ConnectID is stored as -1. Returns the
	 * new ID, or -1 after logging a failure.
	 */
	public static int saveCommentary(int userid, String username, String typeChar, String commentaryTitle, String commentaryContent, String ip){
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			int id = 0;
			String sql = "select max(id) from Commentary holdlock";
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			if (rs.next()){
				id = rs.getInt(1);
			}
			id++;			
			int plaza = 0;
			// Plaza counts every row with TypeChar '00', whatever typeChar was passed and with no
			// ConnectID filter.
			sql = "select count(*) from Commentary where TypeChar='00'";
			rs = (java.sql.ResultSet)database.queryAll(sql);
			if (rs.next()){
				plaza = rs.getInt(1);
			}
			plaza++;
			String headContent = commentaryContent;
			String Content = null;
			
			if (headContent.length() > 500){				
				headContent = headContent.substring(0, 500);
				Content = commentaryContent.substring(500);
			}
			
			sql = "insert into Commentary(ID, TypeChar, ConnectID, UserID, UserName, Title, HeadContent, IPaddress, Plaza)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setString(2, typeChar);
			ps.setInt(3, -1);
			ps.setInt(4, userid);
			ps.setString(5, username);
			ps.setString(6, commentaryTitle);
			ps.setString(7, headContent);
			ps.setString(8, ip);
			ps.setInt(9, plaza);
			ps.executeUpdate();
			// The row is committed and auto-commit is turned back on before the tail is written,
			// so the tail update runs as a separate step after the insert is final.
			database.commit();
			database.setAutoCommit(true);
			if(Content!=null){
				saveLargeContent(database, id, Content);
			}
			
			return id;
		}catch(Exception e){
			ExceptionLog.log(e);
			return -1;
		}finally{
			try {
				database.close();
			} catch(Exception e2){}
		}
	}
	
	/**
	 * Returns the new photo ID, or -1 after logging a failure. The photo row is inserted and
	 * committed first, and the image bytes are written by a second update.
	 */
	public static int saveCommentaryPhoto(int commentaryID, InputStream is, int width, int height, int length, String Name, String ext) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			String sql = "select max(id) from CommentaryPhoto holdlock";
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			
			int pid = 0;
			if (rs.next()){
				pid = rs.getInt(1);
			};
			pid ++;
			
			sql = "insert into CommentaryPhoto(ID, CommentaryID, Width, Height, Length, Name, ext) ";
			sql += "values(?,?,?,?,?,?,?)";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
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
			sql="update CommentaryPhoto set Photo=? where id = ?";
			ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			// The stream is read for length bytes into the Photo column. The caller owns the
			// InputStream, and this method does not close it.
			ps.setBinaryStream(1, is, length);
			ps.setInt(2, pid);
			ps.execute();
			
			return pid;
		}catch(Exception e){
			ExceptionLog.log(e);
			System.out.println("保存评论图片出错, at CommentaryDAO.saveCommentaryPhoto(...)");
			return -1;
		}finally{
			database.close();
		}
	}
	
	
	/**
	 * Same steps as saveMatchCommentary, but for a player. The type is 'QS', and the counter is
	 * Player.CommentaryNumber. Auto-commit is on from the start, so each statement is committed on
	 * its own.
	 */
	public static synchronized int savePlayerCommentary(String playerid, String userid, String username, String commentaryTitle, String commentaryContent, String ip){
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			int id = 0;
			String sql = "select max(id) from Commentary";
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			if (rs.next()){
				id = rs.getInt(1);
			}
			id++;			
			int plaza = 0;
			// Plaza counts the 'QS' rows already stored for this player, then adds one.
			sql = "select count(*) from Commentary where TypeChar='QS' and ConnectID=" + Integer.parseInt(playerid);
			rs = (java.sql.ResultSet)database.queryAll(sql);
			if (rs.next()){
				plaza = rs.getInt(1);
			}
			plaza++;
			String headContent = commentaryContent;
			String Content = null;
			
			if (headContent.length() > 500){				
				headContent = headContent.substring(0, 500);
				Content = commentaryContent.substring(500);
			}
			
			sql = "insert into Commentary(ID, TypeChar, ConnectID, UserID, UserName, Title, HeadContent, IPaddress, Plaza)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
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
			if(Content!=null){
				saveLargeContent(database, id, Content);
			}
			
			
			sql = "update Player set CommentaryNumber = CommentaryNumber + 1 where ID=?";
			ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setInt(1, Integer.parseInt(playerid));
			ps.executeUpdate();
			
			return id;
		}catch(Exception e){
			ExceptionLog.log(e);
			System.out.println("保存棋手评论信息出错, at CommentaryDAO.savePlayerCommentary(...)");
			return -1;
		}finally{
			try {
				database.close();
			} catch(Exception e2){}
		}
	}
	
	/**
	 * Saves a fully filled Commentary and throws DBException instead of returning an ID. The new
	 * ID is not written back into the object.
	 */
	public static synchronized void saveCommentary(Commentary commentary) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			int id = 0;
			String sql = "select max(id) from Commentary;";
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			if (rs.next()){
				id = rs.getInt(1);
			}
			id++;			
			int plaza = 0;
			// TypeChar is bound as a parameter, and ConnectID, an int, is concatenated into the
			// SQL text.
			sql = "select count(*) from Commentary where TypeChar=? and ConnectID=" + commentary.ConnectID;
			java.sql.PreparedStatement countPs = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			countPs.setString(1, commentary.TypeChar);
			rs = countPs.executeQuery();
			if (rs.next()){
				plaza = rs.getInt(1);
			}
			plaza++;
			// A null Content throws NullPointerException here, which reaches the caller wrapped in
			// DBException.
			String headContent = commentary.Content;
			String Content = null;
			
			if (headContent.length() > 500){				
				headContent = headContent.substring(0, 500);
				Content = commentary.Content.substring(500);
			}
			
			sql = "insert into Commentary(ID, TypeChar, ConnectID, UserID, UserName, Title, HeadContent, IPaddress, Plaza)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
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
			if(Content!=null){
				saveLargeContent(database, id, Content);
			}
			
			

			// Match.CommentaryNumber is increased for commentary.ConnectID whatever TypeChar is.
			sql = "update Match set CommentaryNumber = CommentaryNumber + 1 where ID=?";
			ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setInt(1, commentary.ConnectID);
			ps.executeUpdate();
		}catch(Exception e){
			throw new DBException(e, "保存评论信息出错。", "CommentaryDAO.saveCommentary(commentary)");
		}finally{
			database.close();
		}
	}
	
	/**
	 * Rewrites type, target, user, date, title and text of the row with commentary.ID. IP, Plaza,
	 * Allowed, HitNumber and Deleted are left as they were.
	 */
	public static void updateCommentary(Commentary commentary) throws DBException{
		Database database = null;
		try {
			String Content=null;
			database = new Database();
			database.setAutoCommit(false);
			database.commit();
			
			
			String headContent = commentary.Content;
			
			if (headContent.length() > 500){				
				headContent = headContent.substring(0, 500);
				Content = commentary.Content.substring(500);
			}
			
			// Content is set to null in the same update, so a shorter new text clears the old
			// tail. A longer text gets a new tail from saveLargeContent afterwards.
			String sql = "update Commentary set TypeChar=?, ConnectID=?, UserID=?, UserName=?, SubmitDate=?, Title=?, HeadContent=?,Content=null";
			sql += " where ID=?";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setString(1, commentary.TypeChar);
			ps.setInt(2, commentary.ConnectID);
			ps.setInt(3, commentary.UserID);
			ps.setString(4, commentary.UserName);
			// SubmitDate must be non-null. Its millisecond value becomes a Timestamp, so the time
			// of day is kept.
			ps.setTimestamp(5, new java.sql.Timestamp(commentary.SubmitDate.getTime()));
			ps.setString(6, commentary.Title);
			ps.setString(7, headContent);
			ps.setInt(8, commentary.ID);
			ps.executeUpdate();
			database.commit();
			if(Content!=null){
				saveLargeContent(database, commentary.ID, Content);
			}
			
		}catch(Exception e){
			throw new DBException(e, "修改评论信息出错。", "CommentaryDAO.updateCommentary(commentary)");
		}finally{
			database.close();
		}
	}
	
	// stores the part of the text beyond the head into the Content clob
	public static void saveLargeContent(Database database, int id, String content) throws Exception {
		// The caller's Database stays open after this call. Closing it is the caller's job.
		database.setAutoCommit(true);
		String sql="update Commentary set Content = ? where id = ?";
		java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
		// The text is passed as a character stream of content.length() chars, so a tail of any
		// length is written the same way.
		ps.setCharacterStream(1, new StringReader(content),content.length());
		ps.setInt(2, id);
		ps.executeUpdate();
	}

	public static int getCommentaryCount(String typeChar, int connectid) throws Exception{
		return getCommentaryCount(typeChar, connectid, false);
	}
	
	/**
	 * When all is false, only rows with Deleted=0 are counted. Returns 0 if the query gives no
	 * row.
	 */
	public static int getCommentaryCount(String typeChar, int connectid, boolean all) throws Exception{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select count(*) from Commentary where TypeChar=? and ConnectID=" + connectid;
			if (!all){
				sql += " and Deleted=0";
			}
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			java.sql.ResultSet rs = ps.executeQuery();
			if (rs.next()){
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(Exception e){
			throw new DBException(e, "获取评论信息数量出错。", "CommentaryDAO.getCommentaryCount(String typeChar, int connectid)");
		}finally{
			database.close();
		}
	}
	
	public static int getCommentaryCount() throws Exception{
		return getCommentaryCount(false);
	}
	
	/**
	 * Counts every commentary of every type. When all is false, only undeleted rows are counted.
	 */
	public static int getCommentaryCount(boolean all) throws Exception{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select count(*) from Commentary";
			if (!all){
				sql += " where Deleted=0";
			}
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			if (rs.next()){
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(Exception e){
			throw new DBException(e, "获取评论信息数量出错。", "CommentaryDAO.getCommentaryCount()");
		}finally{
			database.close();
		}
	}
	
	/**
	 * Lists 16 columns whose order must match the indexes read in getCommentaryFromResultSet. The
	 * last two are subqueries run for each row that count replies and photos. The leading and
	 * trailing spaces let the text follow "select " or "top n" and come before "from".
	 */
	private static String getFieldsString(){
		String sql=" ID,TypeChar,ConnectID,UserID,UserName,SubmitDate,Title,HeadContent,Content,IPaddress,Allowed,Plaza,HitNumber,deleted,";
		sql+="(select count(*) from SecondCommentary where PrimaryID=commentary.ID),";
		sql+="(select count(*) from CommentaryPhoto where CommentaryID=commentary.ID) ";
		return sql;
	}
	
	/**
	 * Reads the cursor's current row only, and never advances it.
	 */
	private static Commentary getCommentaryFromResultSet(ResultSet rs) throws SQLException, IOException{
		Commentary commentary = new Commentary();
		commentary.ID = rs.getInt(1);
		commentary.TypeChar = rs.getString(2);
		commentary.ConnectID = rs.getInt(3);
		commentary.UserID = rs.getInt(4);
		commentary.UserName = rs.getString(5);
		// A null SubmitDate column throws NullPointerException here.
		commentary.SubmitDate = new java.util.Date(rs.getTimestamp(6).getTime());
		commentary.Title = rs.getString(7);
		// The full text is HeadContent followed by the Content tail, and each part goes through
		// Tools.removeScriptCode separately before they are joined.
		commentary.Content = Tools.removeScriptCode(rs.getString(8))+Tools.removeScriptCode(Database.getStringFromClobOfResult(rs, 9));
		commentary.IP = rs.getString(10);
		// allowed is true only for the value 1. Any other number reads as false.
		commentary.allowed = (rs.getInt(11) == 1);
		commentary.plaza = rs.getInt(12);
		commentary.HitNumber = rs.getInt(13);
		commentary.deleted = rs.getInt(14);
		commentary.ReplyNumber = rs.getInt(15);
		commentary.PhotoNumber=rs.getInt(16);
		return commentary;
	}

	public static List<Commentary> getCommentaryList(String typeChar) throws DBException{
		return getCommentaryList(typeChar, false);
	}
	
	/**
	 * Returns every row of one type, across all ConnectIDs, in the order the database returns
	 * them.
	 */
	public static List<Commentary> getCommentaryList(String typeChar, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select " + getFieldsString();
			sql += " from Commentary where TypeChar=?";
			if (!all){
				sql += " and deleted=0";
			}
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			java.sql.ResultSet rs = ps.executeQuery();
			while (rs.next()){
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息列表出错。", "CommentaryDAO.getCommentaryList()");
		}finally{
			database.close();
		}
	}
	
	public static List<Commentary> getCommentaryPageList(String typeChar, int connectid, int page, int numberperpage) throws DBException{
		return getCommentaryPageList(typeChar, connectid, page, numberperpage, false);
	}
	
	/**
	 * Pages in two queries. The first reads only IDs in ascending order, capped at
	 * page*numberperpage rows, and keeps the rows after the first (page-1)*numberperpage. The
	 * second loads the full rows for those IDs.
	 */
	public static List<Commentary> getCommentaryPageList(String typeChar, int connectid, int page, int numberperpage, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// Example: page 3 with 10 per page gives thrownumber 20 and retrievenumber 30, so rows
			// 21 to 30 are kept. Page 0 makes thrownumber negative and retrievenumber 0, so no row
			// cap is set and every matching row is kept.
			int thrownumber = (page - 1) * numberperpage;
			int retrievenumber = page * numberperpage;
			String sql = "select ID from Commentary where TypeChar=? and ConnectID=" + connectid;
			if (!all) sql += " and deleted=0"; 
			sql += " order by id";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			if (retrievenumber > 0){
				ps.setMaxRows(retrievenumber);
			}
			ResultSet rs = ps.executeQuery();
			int number = 0;
			StringBuilder ids = new StringBuilder();
			while (rs.next()){
				number++;
				if (number > thrownumber){
					if (ids.length() > 0){
						ids.append(",");
					}
					ids.append(rs.getInt(1));
				}
			}
			
			// A page past the end leaves ids empty. The method returns the empty list before
			// building an "in ()" query.
			if (ids.length() == 0){
				return list;
			}
			sql = "select " + getFieldsString();
			// This query has no order by, so the list follows the database's order for the in
			// list, not the ID order of the first query.
			sql += " from Commentary where ID in (" + ids + ")";
			rs = (java.sql.ResultSet)database.queryAll(sql);
			while (rs.next()){
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryList(String,int,int)");
		}finally{
			database.close();
		}
	}
	
	public static List<Commentary> getCommentaryPageList(int page, int numberperpage) throws DBException{
		return getCommentaryPageList(page, numberperpage, false);
	}
	
	/**
	 * Same two-step paging over all types, newest ID first. The row cap is passed to
	 * Database.query together with the SQL.
	 */
	public static List<Commentary> getCommentaryPageList(int page, int numberperpage, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			int thrownumber = (page - 1) * numberperpage;
			int retrievenumber = page * numberperpage;
			String sql = "select ID from Commentary ";
			if (!all) sql += "where deleted=0 ";
			sql += "order by id desc";
			ResultSet rs = database.query(sql, retrievenumber);
			int num = 0;
			StringBuilder ids = new StringBuilder();
			while (rs.next()){
				num++;
				if (num > thrownumber){
					if (ids.length() > 0){
						ids.append(",");
					}
					ids.append(rs.getInt(1));
				}
			}
			
			if (ids.length() == 0){
				return list;
			}
			sql = "select " + getFieldsString();
			// This query sorts by id desc again, so the page keeps the order of the ID query.
			sql += " from Commentary where ID in (" + ids + ") order by id desc";
			rs = (java.sql.ResultSet)database.queryAll(sql);
			while (rs.next()){
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryList(int,int,boolean)");
		}finally{
			database.close();
		}
	}
	
	/**
	 * Returns rows with a non-empty Title, newest SubmitDate first. It skips skipnum rows and
	 * keeps the rest of the top skipnum+num rows. Example: skipnum 20 and num 10 select the top 30
	 * and return rows 21 to 30. With num <= 0 there is no top clause, and every row after skipnum
	 * is returned.
	 */
	public static List<Commentary> getCommentPageList(String typeChar,
			int connectid, int skipnum, int num, boolean all)
			throws DBException {
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			int ri = 0;
			String topString = "";
			if(num>0)
				topString = " top " + (skipnum+num);
			// A blank typeChar drops the type filter, and a null typeChar throws at trim. A
			// connectid of 0 or less drops the target filter.
			String whereTypeChar = "".equals(typeChar.trim())?"":" and TypeChar=?";
			String whereConnect = connectid>0?(" and ConnectID=" + connectid):"";
			
			String where = " where ";
			where += all?"deleted=1":"deleted=0";
			where += " and Title<>''";
			// The != test compares references. It holds because the empty branch of the ternary
			// above is the same interned "" literal.
			if(whereTypeChar!="")
				where += whereTypeChar;
			if(whereConnect!="")
				where += whereConnect;
			
			String sql = "select " + topString + getFieldsString();
			sql += " from Commentary " + where + " order by SubmitDate desc";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			// The only placeholder is the type filter, so it is bound only when that filter was
			// added.
			if(whereTypeChar!="")
				ps.setString(1, typeChar);
			java.sql.ResultSet rs = ps.executeQuery();
			while (rs.next()){
				ri++;
				if(ri>skipnum)
				{
					Commentary commentary = getCommentaryFromResultSet(rs);
					list.add(commentary);
				}
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryList(String,int,int)");
		}finally{
			database.close();
		}
	}
	
	/**
	 * Counts with the same WHERE clause as getCommentPageList, so the total matches what that
	 * method pages over.
	 */
	public static int getCommentPageCount(String typeChar, int connectid, boolean all) throws Exception {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String whereTypeChar = "".equals(typeChar.trim())?"":" and TypeChar=?";
			String whereConnect = connectid>0?(" and ConnectID=" + connectid):"";
			
			String where = " where ";
			where += all?"deleted=1":"deleted=0";
			where += " and Title<>''";
			if(whereTypeChar!="")
				where += whereTypeChar;
			if(whereConnect!="")
				where += whereConnect;
			
			String sql = "select count(*) from Commentary" + where;
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			if(whereTypeChar!="")
				ps.setString(1, typeChar);
			java.sql.ResultSet rs = ps.executeQuery();
			if (rs.next()){
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(Exception e){
			throw new DBException(e, "获取评论信息数量出错。", "CommentaryDAO.getCommentaryCount(String typeChar, int connectid)");
		}finally{
			database.close();
		}
	}
	
	public static List<Commentary> getCommentaryTitleList(String typeChar, int connectid) throws DBException{
		return getCommentaryTitleList(typeChar, connectid, false);
	}
	
	/**
	 * Only rows whose target still exists are returned: for 'QS', in any letter case, ConnectID
	 * must be a Player ID, and for any other type a Match ID. Results are newest first.
	 */
	public static List<Commentary> getCommentaryTitleList(String typeChar, int connectid, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select " + getFieldsString();
			sql += " from Commentary where TypeChar=? and ConnectID=" + connectid;
			if (!all){
				sql += " and deleted=0";
			}
			if (typeChar.equalsIgnoreCase("QS")){
				sql += " and ConnectID in (select ID from Player)";
			}else{
				sql += " and ConnectID in (select ID from Match)";
			}
			sql += " order by SubmitDate desc";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			java.sql.ResultSet rs = ps.executeQuery();
			while (rs.next()){
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryList(String,int,int)");
		}finally{
			database.close();
		}
	}


	public static List<Commentary> getTopCommentaryList(String typeChar, int num) throws DBException{
		return getTopCommentaryList(typeChar, num, false);
	}
		
	/**
	 * No ConnectID filter is applied. A num of 0 or less drops the top clause and returns every
	 * matching row, and the same Player or Match existence check as getCommentaryTitleList
	 * applies.
	 */
	public static List<Commentary> getTopCommentaryList(String typeChar, int num, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select " + (num > 0 ? "top "+num : "") + getFieldsString();
			sql += " from Commentary where TypeChar=?";
			if (!all){
				sql += " and deleted=0";
			}
			if (typeChar.equalsIgnoreCase("QS")){
				sql += " and ConnectID in (select ID from Player)";
			}else{
				sql += " and ConnectID in (select ID from Match)";
			}
			sql += " order by SubmitDate desc";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			java.sql.ResultSet rs = ps.executeQuery();
			while (rs.next()){
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getTopCommentaryTitleList(String,int,int)");
		}finally{
			database.close();
		}
	}
		
	public static List<Commentary> getTopCommentaryList(int num) throws DBException{
		return getTopCommentaryList(num, false);
	}
	
	/**
	 * The top clause is always added, so num must be a positive count the database accepts. There
	 * is no type filter and no check that the target exists.
	 */
	public static List<Commentary> getTopCommentaryList(int num, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select top " + num 
						+ getFieldsString();
			sql += " from Commentary" + (all ? "" : " where deleted=0") + " order by SubmitDate desc";
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			while (rs.next()){
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getTopCommentaryTitleList(int)");
		}finally{
			database.close();
		}
	}

    public static List<Commentary> getCommentaryTitleList(String typeChar, int connectid, int num) throws DBException{
    	return getCommentaryTitleList(typeChar, connectid, num, false);
    }

    /**
     * Unlike the three-argument overload, this one does not check that the Player or Match still
     * exists, and it caps the result in Java instead of with top.
     */
    public static List<Commentary> getCommentaryTitleList(String typeChar, int connectid, int num, boolean all) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select " + getFieldsString();
			sql += " from Commentary where TypeChar=? and ConnectID=" + connectid;
			if (!all){
				sql += " and deleted=0"; 
			}
			sql += " order by SubmitDate desc";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setString(1, typeChar);
			java.sql.ResultSet rs = ps.executeQuery();
			int i = 0;
			// at least one row is taken even when num is not positive
			while (rs.next()){
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
				i++;
				// Example: with num 5 the loop stops after the fifth row, even if more rows match.
				if (i >= num){
					break;
				}
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getCommentaryTitleList(String,int,int)");
		}finally{
			database.close();
		}
	}

	/**
	 * Returns null when no row has this ID. Deleted rows are returned too, because there is no
	 * Deleted filter here.
	 */
	public static Commentary getCommentaryByID(int ID) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select " + getFieldsString();
			sql += " from Commentary where ID=" + ID;
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			if (!rs.next()){
				return null;
			}
			Commentary commentary = getCommentaryFromResultSet(rs);
			return commentary;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息出错。", "CommentaryDAO.getCommentaryByID(int)");
		}finally{
			database.close();
		}
	}

	public static int getCommentaryPageByID(String TypeChar, int ID, int numberperpage) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// Counts the undeleted rows of this type and ConnectID with an ID up to and including
			// ID. This matches the ascending ID order and the deleted=0 filter used by
			// getCommentaryPageList.
			String sql = "select count(*) from Commentary p where p.TypeChar = ?";
			// If no row has this ID, the subquery yields null, nothing matches, and the method
			// returns page 0.
			sql += " and p.ConnectID = (select q.ConnectID from Commentary q where q.ID=" + ID + ")";
			sql += " and p.ID <= " + ID + " and p.deleted=0";
			java.sql.PreparedStatement ps = (java.sql.PreparedStatement)database.getPreparedStatement(sql);
			ps.setString(1, TypeChar);
			java.sql.ResultSet rs = ps.executeQuery();
			int count = 0;
			if (rs.next()){
				count = rs.getInt(1);
			}
			// This is ceiling division: 21 rows at 10 per page gives (21+9)/10 = 3, and 20 rows
			// gives 2. A numberperpage of 0 throws ArithmeticException, which is wrapped in
			// DBException.
			return (count + numberperpage - 1) / numberperpage;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息所在页号出错。", "CommentaryDAO.getCommentaryPageByID()");
		}finally{
			database.close();
		}
	}
	
	public static void hit(int ID) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// An unknown ID updates no row, and no error is raised.
			String sql = "update Commentary set HitNumber = HitNumber + 1 where ID=" + ID;
			database.execute(sql);
		}catch(Exception e){
			throw new DBException(e, "增加评论点击。", "CommentaryDAO.hit()");
		}finally{
			database.close();
		}
	}
	
	public static void deleteCommentary(int id) throws DBException{
		setDeleted(id, 1);
	}
	
	public static void undeleteCommentary(int id) throws DBException{
		setDeleted(id, 0);
	}

	/**
	 * Any int is written to Deleted. The readers in this class test only for 0 and 1, so a
	 * different value is hidden from both filters.
	 */
	public static void setDeleted(int ID, int deleted) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "update Commentary set Deleted = " + deleted + " where ID=" + ID;
			database.execute(sql);
		}catch(Exception e){
			throw new DBException(e, "删除或恢复评论。", "CommentaryDAO.hit()");
		}finally{
			database.close();
		}
	}
	
	/**
	 * Wraps every occurrence of each name from PlayerDAO.getProPlayerNames in a blue link to
	 * urlbase followed by the player's ID. Example: name "Li" with id 7 and urlbase "p.jsp?id="
	 * becomes <a href="p.jsp?id=7"><font color=blue>Li</font></a>.
	 */
	public static String replacePlayerNameWithHyper(String content,String urlbase) throws DBException{
		Hashtable<String, Integer> pt = PlayerDAO.getProPlayerNames();
		// Hashtable key order is unspecified. When one name contains another, the later name can
		// also be found inside links already inserted for the earlier one.
		Enumeration<String> names = pt.keys();
		while (names.hasMoreElements()){
			String name = names.nextElement();
			int id = pt.get(name);
			String replaced = "<a href=\"" + urlbase + id + "\"><font color=blue>" + name + "</font></a>";
			int p = 0;
			while(true){
				p = content.indexOf(name, p);
				if (p < 0){
					break;
				}
				if (p >= 0){
					content = content.substring(0, p) + replaced + content.substring(p + name.length());
				}
				// The search moves past the inserted link, so the name inside the new anchor is
				// not matched again on this pass.
				p += replaced.length();
			}
		}
		return content;
	}
	
	/**
	 * Turns [tag] and [/tag] into <tag> and </tag> across the whole text. tagName is placed into
	 * both the regex and the replacement as is, so it should contain no regex or replacement
	 * metacharacters.
	 */
	public static String restoreTag(String content, String tagName){
		content = content.replaceAll("\\[" + tagName + "\\]", "<" + tagName + ">");
		return content = content.replaceAll("\\[/" + tagName + "\\]", "</" + tagName + ">");
	}
	
	public static List<CommentaryPhoto> getPhotoList(int CommentaryID)throws DBException{
		List<CommentaryPhoto> list = new ArrayList<CommentaryPhoto>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select ID, Width, Height, Length, Name, Ext";
			// Only metadata columns are read. The image bytes stay in the database.
			sql += " from CommentaryPhoto where CommentaryID = " + CommentaryID;
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			while (rs.next()){
				CommentaryPhoto photo = new CommentaryPhoto(
							rs.getInt(1), CommentaryID, rs.getInt(2), rs.getInt(3), rs.getInt(4), rs.getString(5), rs.getString(6));
				list.add(photo);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论照片信息列表出错。", "CommentaryDAO.getCommentaryPhotoList(int)");
		}finally{
			database.close();
		}
	}
	
	/**
	 * Returns an Object array holding the HTML text at index 0 and a list at index 1. The list
	 * holds the photos that were not placed inline: those not pictures or whose tag is missing
	 * from the text. Escaping runs before the [center] and [b] tags are restored, so only those
	 * tags come back as live HTML.
	 */
	public static Object[] transferContent(int id, String content)throws DBException{
	    content = CommentaryDAO.replacePlayerNameWithHyper(Tools.escapeHtmlTag(content),"playerinfor_2011.jsp?id=");
		List<CommentaryPhoto> photoList = CommentaryDAO.getPhotoList(id);
		List<CommentaryPhoto> dis_photoList = new ArrayList<CommentaryPhoto>();
		
		// A bare [image] counts as the first photo. Example: with two photos and the text "[image]
		// a [image2]", both are placed inline and the list is empty.
		content = content.replaceAll("\\[image\\]", "\\[image1\\]");
		for (int i = 0; i < photoList.size(); i++) {
			CommentaryPhoto photo = photoList.get(i);
			// Tags are numbered by position in the list from getPhotoList, starting at 1, not by
			// photo ID.
			String image_tag = "[image" + (i + 1) + "]";
			int p = content.indexOf(image_tag);
			
			if(p >=0 && photo.isPicture()){
					String replaced_image_tag = "\\[image" + (i + 1) + "\\]";
					String width ="";
					// Pictures wider than 500 pixels get width=500 in the img tag. Narrower ones
					// keep their own size.
					if(photoList.get(i).getWidth()>500)
						width= "width=500";
					String image_content = "commentaryphotoimg.jsp?id="+photoList.get(i).getID()+"";
					image_content = "<p align=center><img border=0 "+ width +" src=\"" + image_content;
					image_content += "\" style=\"margin:0 0 0 0;padding:0px\"/></p>";
					// replaceAll replaces every occurrence of this tag, so a photo tagged twice
					// appears twice.
					content = content.replaceAll(replaced_image_tag, image_content);
				
			} else {
				dis_photoList.add(photoList.get(i));
			}
		}
		
		content = CommentaryDAO.restoreTag(content, "center");
		content = CommentaryDAO.restoreTag(content, "b");
		return new Object[]{content, dis_photoList};
	}
	
	public static int getLastestPhotoID() throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// Despite the name, this picks the photo whose width:height is closest to 156:132, and
			// newer IDs win ties. Example: 312x264 scores 0, and 200x132 scores |26400-20592| =
			// 5808. Returns -1 when there is no photo.
			String sql = "select top 1 ID from CommentaryPhoto order by abs(width * 132 - height * 156), id desc";
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			if (!rs.next()){
				return -1;
			}
			return rs.getInt(1);
		}catch(Exception e){
			throw new DBException(e, "获取最新评论照片出错。", "CommentaryDAO.getLastestPhotoID()");
		}finally{
			database.close();
		}
	}

	public static void main(String[] argv){
		// Prints AA: the escaped brackets match the literal [image] tag, as in transferContent.
		String c = "[image]";
		c = c.replaceAll("\\[image\\]", "AA");
		System.out.println(c);
	}
	
	
	/**
	 * Newest num non-deleted commentaries of user uid by SubmitDate.
	 */
	public static List<Commentary> getUserCommentaryList(int uid, int num) throws DBException{
		List<Commentary> list = new ArrayList<Commentary>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// num must be a positive count for the top clause. Rows of every type are included,
			// with no Title or target check.
			String sql = "select top " + num 
						+ getFieldsString();
			sql += " from Commentary where deleted=0 and UserID=" + uid + " order by SubmitDate desc";
			java.sql.ResultSet rs = (java.sql.ResultSet)database.queryAll(sql);
			while (rs.next()){
				Commentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "CommentaryDAO.getTopCommentaryTitleList(int)");
		}finally{
			database.close();
		}
	}


}
