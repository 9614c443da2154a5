/*
 * Stores and reads free-text descriptions attached to events in GameGeneralDescription, and turns
 * known player names in such text into links. Each method opens its own Database and closes it in
 * finally. Save, update and both getters throw DBException on failure, while delete logs the error
 * and returns "OK" or a message. The two getters map the same nine columns into a GameDescription
 * and read Content through a CLOB helper. replacePlayerNameWithHyper does no database work of its
 * own beyond loading the name table from PlayerDAO.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.match.PlayerDAO;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

public class GameGeneralDescriptionDAO {
	
	/**
	 * 保存赛事信息
	 */
	public static int saveDescription(int gameid, String title, String content, int createid) throws DBException {
		Database db = null;
		String sql = "";
		
		try {
			db = new Database();
			db.setAutoCommit(true);
			
			// On insert, CreateID and EditID both take createid; OrderCode and the date columns
			// are not supplied here.
			sql = "insert into GameGeneralDescription(GameID, Title, Content, CreateID, EditID) ";
			sql += "values(?,?,?,?,?)";
			
			PreparedStatement ps = db.getPreparedStatement(sql);
			
			ps.setInt(1, gameid);
			ps.setString(2, title);
			ps.setString(3, content);
			ps.setInt(4, createid);
			ps.setInt(5, createid);
			
			ps.executeUpdate();
			
			db.commit();
		}
		catch(Exception e) {
			throw new DBException(e, "修改或保存赛事信息出错", "GameGeneralDescriptionDAO.saveDescription()");
		}
		finally {
			db.close();
		}
		
		// Success always returns 1; failure leaves through the DBException instead.
		return 1;
	}
	
	public static int updateDescription(int id, int gameid, String title, String content, int editid) throws DBException {
		Database db = null;
		String sql = "";
		
		try {
			db = new Database();
			db.setAutoCommit(true);
			
			sql = "update GameGeneralDescription set GameID=?, Title=?, Content=?, EditDate=?, EditID=? where ID = ?";
			
			PreparedStatement ps = db.getPreparedStatement(sql);
			
			ps.setInt(1, gameid);
			ps.setString(2, title);
			ps.setString(3, content);
			
			// EditDate is stamped with the current time as a java.sql.Date, and CreateID and
			// CreateDate are left untouched by this update.
			Date nowtime = new Date((new java.util.Date()).getTime());
			ps.setDate(4, nowtime);
			
			ps.setInt(5, editid);
			ps.setInt(6, id);
			
			ps.executeUpdate();
			
			db.commit();
		}
		catch(Exception e) {
			throw new DBException(e, "修改或保存赛事信息出错", "GameGeneralDescriptionDAO.saveDescription()");
		}
		finally {
			db.close();
		}
		
		return 1;
	}
	
	public static String deleteDescription(int id) {
		Database db = null;
		
		try {
			db = new Database();
			db.setAutoCommit(false);
			
			// id is an int, so the statement text is only the number after ID=.
			String SQL = "delete GameGeneralDescription where ID=" + id;
			
			db.execute(SQL);
			
			db.commit();
		}
		catch(Exception e) {
			ExceptionLog.log(e);
			
			return "删除赛事信息出错 " + e.toString();
		}
		finally {
			try {
				db.close();
			}
			catch (Exception e) {
			}
		}
		
		return "OK";
	}
	
	public static GameDescription getDescriptionByID(int id) throws DBException {
		Database db = null;
		
		try {
			db = new Database();
			db.setAutoCommit(true);
			
			String SQL = "select ID, GameID, Title, Content, OrderCode, CreateDate, CreateID, EditDate, EditID";
			SQL += " from GameGeneralDescription where ID=" + id;
			
			ResultSet rs = db.queryAll(SQL);
			
			if (rs.next()) {
				GameDescription de = new GameDescription();	
				de.ID = rs.getInt(1);
				de.GameID = rs.getInt(2);
				de.Title = rs.getString(3);

				// Content is read through the Database helper for CLOB columns rather than with
				// getString.
				de.Content = Database.getStringFromClobOfResult(rs, 4);

				de.OrderCode = rs.getInt(5);
				
				de.CreateDate = rs.getDate(6);
				de.CreateID = rs.getInt(7);
				
				de.EditDate = rs.getDate(8);
				de.EditID = rs.getInt(9);
				
				return de;
			}
			else {
				// An unknown id yields null, not an exception, so callers must check for it.
				return null;
			}			
		}
		catch (Exception e) {
			throw new DBException(e, "获取赛事信息出错。", "GameGeneralDescription.getDescriptionByID(int)");
		}
		finally {
			db.close();
		}
	}
	
	public static GameDescription getDescriptionByGameID(int gid) throws DBException {
		Database db = null;
		
		try {
			db = new Database();
			db.setAutoCommit(true);
			
			String SQL = "select ID, GameID, Title, Content, OrderCode, CreateDate, CreateID, EditDate, EditID";
			SQL += " from GameGeneralDescription where GameID=" + gid;
			
			ResultSet rs = db.queryAll(SQL);
			
			// Only the first row is used; if a game has several descriptions, which one comes
			// first depends on the database, since the query has no order by.
			if (rs.next()) {
				GameDescription de = new GameDescription();	
				de.ID = rs.getInt(1);
				de.GameID = rs.getInt(2);
				de.Title = rs.getString(3);

				de.Content = Database.getStringFromClobOfResult(rs, 4);

				de.OrderCode = rs.getInt(5);
				
				de.CreateDate = rs.getDate(6);
				de.CreateID = rs.getInt(7);
				
				de.EditDate = rs.getDate(8);
				de.EditID = rs.getInt(9);
				
				return de;
			}
			else {
				return null;
			}			
		}
		catch (Exception e) {
			throw new DBException(e, "获取赛事信息出错。", "GameGeneralDescription.getDescriptionByID(int)");
		}
		finally {
			db.close();
		}
	}
	
	public static String replacePlayerNameWithHyper(String content, String urlbase) throws DBException {
		// Maps each professional player name to its id.
		Hashtable<String, Integer> pt = PlayerDAO.getProPlayerNames();
		
		// Hashtable key enumeration order is unspecified, so names are processed in no fixed
		// order.
		Enumeration<String> names = pt.keys();
	    while(names.hasMoreElements()){
	    	String name = names.nextElement();
	    	int id = pt.get(name);
	    	
	    	String replaced = "<a href=\"" + urlbase + id + "\"><font color=blue>" + name + "</font></a>";
	    	int p = 0;
	    	
	    	// Replaces every occurrence of the current name. After each replacement, p jumps past
	    	// the inserted anchor, which itself contains the name, so the same occurrence is not
	    	// matched again. Example: name "Li", urlbase "p?id=" and id 7 turn "Li won" into an
	    	// anchor to p?id=7 around Li, and scanning resumes at " won".
	    	while ((p = content.indexOf(name, p)) >= 0) {
	    		if (p >= 0) {
	    			content = content.substring(0, p) + replaced + content.substring(p + name.length());
	    		}
	    		
	    		p += replaced.length();
	    	}
	    }
	    
	    return content;
	}
}
