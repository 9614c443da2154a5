/*
 * Reads and maintains event records in GameGeneralInfor. Their child rows in GameDetailInfor point
 * back through GeneralID, and rows in the match table point to those children through GameID. Each
 * static method opens its own Database, runs one query or a short sequence of statements, and
 * closes it in finally, so no connection is shared between calls. The read methods wrap failures
 * in DBException. The update, delete and merge methods log the exception and return either "OK" or
 * an error message string for the caller to show.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class GameGeneralBaseDAO {
	
	/**
	 * Each row carries two counts from correlated subqueries: the event's child GameDetailInfor
	 * rows, and the matches whose GameID is one of those children; rows are sorted by name.
	 */
	public static List<GameGeneralBase> getGameGeneralBaseList() throws Exception {
		List<GameGeneralBase> list = new ArrayList<GameGeneralBase>();
		
		Database database = null;
		
		try {
			database = new Database();
			
			String SQL = "select g.ID, g.Name, ";
			
			SQL += "(select count(*) from GameDetailInfor where GeneralID=g.ID), ";
			SQL += "(select count(*) from match where GameID in (select ID from GameDetailInfor where GeneralID=g.ID)) ";
			SQL += "from GameGeneralInfor g ";
			SQL += "order by g.Name";
			
			ResultSet rs = database.queryAll(SQL);
			
			while(rs.next()) {
				// Column positions follow the select list: ID, Name, child count, match count.
				list.add(new GameGeneralBase(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4)));
			}
			
			return list;
		}
		catch (Exception e) {
			// Any failure, SQL or otherwise, is rethrown as DBException with a fixed message and
			// this method's name, and the finally block still closes the connection.
			throw new DBException(e, "检索赛事信息出错。", "GameGeneralBaseDAO.getGameGeneralBaseList()");
		}
		finally {
			if(database!=null) database.close();
		}
	}
	
	public static GameGeneralBase getGameGeneralBase(String generalid) throws Exception {
		Database database = null;
		
		try {
			database = new Database();
			
			String SQL = "select g.ID, g.Name, ";
			SQL += "(select count(*) from GameDetailInfor where GeneralID=g.ID), ";
			SQL += "(select count(*) from match where GameID in (select ID from GameDetailInfor where GeneralID=g.ID)) ";
			SQL += "from GameGeneralInfor g ";
			// parseInt keeps the id numeric before it is concatenated into the SQL; a non-numeric
			// id throws NumberFormatException, which the catch below turns into DBException.
			SQL += "where g.id=" + Integer.parseInt(generalid);
			
			ResultSet rs = database.queryAll(SQL);
			
			if (rs.next()) {
				return new GameGeneralBase(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getInt(4));
			}
			else {
				// When no row has that id, a placeholder with the parsed id, a fixed unknown-name
				// text and zero counts is returned instead of null.
				return new GameGeneralBase(Integer.parseInt(generalid), "未知", 0, 0);
			}			
		}
		catch (Exception e) {
			throw new DBException(e, "检索赛事信息出错。", "GameGeneralBaseDAO.getGameGeneralBase()");
		}
		finally {
			if(database!=null) database.close();
		}
	}
	
	/**
	 * Lighter than getGameGeneralBaseList: only ID and Name are read, and both counts are set to
	 * 0.
	 */
	public static List<GameGeneralBase> getGameGeneralNameList() throws DBException {
		List<GameGeneralBase> list = new ArrayList<GameGeneralBase>();
		
		Database database = null;
		
		try {
			database = new Database();
			
			String SQL = "select ID, Name from GameGeneralInfor order by Name";
			
			ResultSet rs = database.queryAll(SQL);
			
			while(rs.next()) {
				list.add(new GameGeneralBase(rs.getInt(1), rs.getString(2), 0, 0));
			}
			
			return list;
		}
		catch (Exception e) {
			throw new DBException(e, "检索赛事名称出错。", "GameGeneralBaseDAO.getGameGeneralNameList()");
		}
		finally {
			if(database!=null) database.close();
		}
	}
	
	public static String updateName(String id, String name) {
		
		Database database = null;
		
		try {
			database = new Database();

			String SQL = "update GameGeneralInfor set Name=? where ID=?";
			PreparedStatement ps = database.getPreparedStatement(SQL);
			
			ps.setString(1, name);
			ps.setInt(2, Integer.parseInt(id));
			ps.executeUpdate();
			
			database.commit();
		}
		catch(Exception e) {
			// Errors are logged and reported through the return value rather than thrown.
			ExceptionLog.log(e);
			
			return "修改赛事名称出错：" + e.toString();
		}
		finally {
			// database is still null if the constructor failed; the empty catch absorbs whatever
			// close then throws.
			try {
				database.close();
			}
			catch (Exception e) {
			}
		}
		
		return "OK";
	}
	
	public static String deleteGame(String idstring) {
		Database database = null;
		
		try {
			int id = Integer.parseInt(idstring);
			
			database = new Database();
			database.setAutoCommit(false);
			
			// holdlock keeps the shared locks on match and GameDetailInfor until the transaction
			// ends, so the count stays valid while the deletes below run. Example: if 3 matches
			// belong to the event, the method returns the message with 3, and nothing is deleted
			// or committed.
			String sql = "select count(*) from match holdlock where GameID in (select ID from GameDetailInfor holdlock where GeneralID=" + id + ")";
			ResultSet rs = database.queryAll(sql);
			
			if (rs.next()) {
				int number = rs.getInt(1);
				
				if (number > 0) {
					return "该赛事包含有 " + number + " 盘棋局。不能删除！";
				}
			}
			
			// Child rows are deleted before the event row itself, and both statements go in one
			// batch that is committed together.
			String[] sqls = {"delete GameDetailInfor where GeneralID=" + id, "delete GameGeneralInfor where ID=" + id};
			database.executeBatch(sqls);
			sqls = null;
			
			database.commit();
		}
		catch (Exception e) {
			ExceptionLog.log(e);
			
			return "删除赛事出错：" + e.toString();
		}
		finally {
			if (database != null) {
				database.close();
			}
		}
		
		return "OK";
	}
	
	public static String mergeGame(String id1, String id2) {
		
		Database database = null;
		
		try {
			database = new Database();
			database.setAutoCommit(false);
			
			// Moves every child row of event id1 under event id2, and the id1 row in
			// GameGeneralInfor stays in place. Example: id1 "5" and id2 "9" re-parent all
			// GeneralID=5 rows to 9.
			String SQL = "update GameDetailInfor set GeneralID=" + Integer.parseInt(id2) + " where GeneralID=" + Integer.parseInt(id1);
			
			database.execute(SQL);
			database.commit();
		}
		catch(Exception e) {
			ExceptionLog.log(e);
			
			return "合并赛事出错：" + e.toString();
		}
		finally {
			try {
				database.close();
			}
			catch (Exception e) {
			}
		}
		
		return "OK";
	}
	
	public static int getAGameGeneralID() throws DBException {
		Database database = null;
		
		try {
			database = new Database();
			
			// An aggregate without group by returns one row even on an empty table, where max is
			// NULL and getInt gives 0, so the else branch returning 1 is reached only if no row
			// comes back.
			String sql = "select max(id) from GameGeneralInfor";
			
			ResultSet rs = database.queryAll(sql);
			
			if (rs.next()) {
				return rs.getInt(1);
			}
			else {
				return 1;
			}
		}
		catch (Exception e) {
			throw new DBException(e, "获取任意一个赛事ID出错。", "GameGeneralBaseDAO.getAGameGeneralID");
		}
		finally {
			if(database!=null) database.close();
		}
	}
}
