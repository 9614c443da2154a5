/*
 * Reads and writes UserAction rows. add picks the next AID itself from the current maximum and
 * returns it, or -1 on failure. getActionList loads a user's rows newest first, optionally capped
 * to a row count, and wraps failures in DBException. Each call opens its own Database and closes
 * it in finally.
 */
package com.brirorio.user;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class UserActionDAO {

	/**
	 * 添加一个action
	 */
	public static synchronized int add(
			UserAction action) {

		// Calls run one at a time within this JVM. With autocommit off, the max read and the
		// insert commit together.
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			int id = 0;
			String sql = "select max(AID) from UserAction";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				// An empty table gives a NULL maximum, which getInt reads as 0, so the first AID
				// is 1; a maximum of 41 gives 42.
				id = rs.getInt(1);
			}
			id++;
			// The action's own CreateDate is not written by this insert.
			sql = "insert into UserAction(AID, UserID, ConnectID, ConnectType)";
			sql += " values(?, ?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, action.getUserID());
			ps.setInt(3, action.getConnectID());
			ps.setInt(4, action.getConnectType());
			ps.executeUpdate();

			database.commit();
			return id;
		} catch (Exception e) {
			ExceptionLog.log(e);
			// Any failure, including one in the max query, is reported as -1 rather than thrown.
			return -1;
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}

	}

	public static int add(
			int userID, int connectID, int connectType) {

		// AID is left at -1, since the synchronized add assigns the real one.
		com.brirorio.user.UserAction action = new com.brirorio.user.UserAction();
		action.UserID = userID;
		action.ConnectID = connectID;
		action.ConnectType = connectType;
		return add(action);
	}
	
	public static List<com.brirorio.user.UserAction> getActionList(int uid) throws DBException{
		List<com.brirorio.user.UserAction> list = new ArrayList<com.brirorio.user.UserAction>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select AID,UserID,ConnectID,ConnectType,CreateDate";
			sql += " from UserAction where UserID="+uid;
			sql += " order by CreateDate desc";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				com.brirorio.user.UserAction action = new com.brirorio.user.UserAction();
				action.AID = rs.getInt(1);
				action.UserID = rs.getInt(2);
				action.ConnectID = rs.getInt(3);
				action.ConnectType = rs.getInt(4);
				// getDate keeps only the date part, so actions made on the same day carry equal
				// CreateDate values here.
				action.CreateDate = rs.getDate(5);
				list.add(action);
			}
			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取注册用户信息列表出错。",
					"SiteUserDAO.getSiteUserList()");
		}
		finally{
			database.close();
		}
	}
	
	public static List<com.brirorio.user.UserAction> getActionList(int uid, int top) throws DBException{
		List<com.brirorio.user.UserAction> list = new ArrayList<com.brirorio.user.UserAction>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			// top keeps only the first top rows of the CreateDate-descending order, which are the
			// most recent actions.
			String sql = "select top "+top+" AID,UserID,ConnectID,ConnectType,CreateDate";
			sql += " from UserAction where UserID="+uid;
			sql += " order by CreateDate desc";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				com.brirorio.user.UserAction action = new com.brirorio.user.UserAction();
				action.AID = rs.getInt(1);
				action.UserID = rs.getInt(2);
				action.ConnectID = rs.getInt(3);
				action.ConnectType = rs.getInt(4);
				action.CreateDate = rs.getDate(5);
				list.add(action);
			}
			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取注册用户信息列表出错。",
					"SiteUserDAO.getSiteUserList()");
		}
		finally{
			database.close();
		}
	}
}
