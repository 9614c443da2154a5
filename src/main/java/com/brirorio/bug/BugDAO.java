/*
 * Reads and writes rows of the BugReport table. Each method opens its own Database, runs one
 * statement and closes the Database in finally. Writes turn autocommit off and commit after the
 * update; reads leave autocommit on. Reads map every row through getBugBeanfromResultSet, so all
 * queries depend on its column positions. Any failure is rethrown as DBException.
 */
package com.brirorio.bug;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BugDAO {

	/**
	 * Inserts a new report without binding BugID, so the table assigns it. Returns true on
	 * success; every failure throws DBException, so false is never returned.
	 */
	public static boolean saveBug(BugBean bb) throws DBException {

		Database database = null;
		boolean operationResult = false;

		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();
			String sql = "";

			sql = "insert into BugReport(BugInfo, Finish, Type, ReportTimeString, ReportPerson) ";
			sql += "values(?, ?, ?, ?, ?)";

			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setString(1, bb.getBugInfo());
			ps.setInt(2, bb.getFinish());
			ps.setInt(3, bb.getType());
			ps.setString(4, bb.getReportTimeString());
			ps.setString(5, bb.getReportPerson());

			ps.executeUpdate();
			database.commit();

			operationResult = true;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e.toString());
		} finally {
			if(database!=null) database.close();
		}

		return operationResult;
	}

	/**
	 * Marks the report with the given BugID as processed by setting Finish to 1. An id that
	 * matches no row updates nothing and raises no error.
	 */
	public static void updateBug(int id) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			String sql = "update BugReport set Finish = 1 where BugID=?";

			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setInt(1, id);

			ps.executeUpdate();
			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "修改点击次数出错。",
					"BugDAO.updateMatch(int id)");
		} finally {
			if(database!=null) database.close();
		}
	}

	// 获得Bug列表
	public static List<BugBean> getAllBug() throws DBException {

		List<BugBean> list = new ArrayList<BugBean>();

		Database database = null;

		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select * from BugReport";
			ResultSet rs = database.queryAll(sql);

			while (rs.next()) {
				list.add(getBugBeanfromResultSet(rs));
			}

			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。", "BugDAO.getAllMatch()");
		} finally {
			if(database!=null) database.close();
		}
	}

	// 获得Bug列表
	public static List<BugBean> getAllProccessBug() throws DBException {

		List<BugBean> list = new ArrayList<BugBean>();

		Database database = null;

		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select * from BugReport where Finish = 1";
			ResultSet rs = database.queryAll(sql);

			while (rs.next()) {
				list.add(getBugBeanfromResultSet(rs));
			}

			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。", "BugDAO.getAllMatch()");
		} finally {
			if(database!=null) database.close();
		}
	}

	// 获得Bug列表
	public static List<BugBean> getAllUnProccessBug() throws DBException {

		List<BugBean> list = new ArrayList<BugBean>();

		Database database = null;

		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select * from BugReport where Finish = 0";
			ResultSet rs = database.queryAll(sql);

			while (rs.next()) {
				list.add(getBugBeanfromResultSet(rs));
			}

			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。", "BugDAO.getAllMatch()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Uses SQL Server syntax. Returns at most 20 reports that are either still unprocessed or were
	 * reported in the current calendar month, newest BugID first.
	 */
	public static List<BugBean> getTop20Bug() throws DBException {
		List<BugBean> list = new ArrayList<BugBean>();

		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "" +
					"select top 20 * from bugreport where finish=0 or datediff(month,ReportTimeString,getdate())=0 order by BugID desc";
			ResultSet rs = database.queryAll(sql);

			while (rs.next()) {
				list.add(getBugBeanfromResultSet(rs));
			}

			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取棋局列表出错。", "BugDAO.getAllMatch()");
		} finally {
			if(database!=null) database.close();
		}

	}

	/**
	 * The id is bound as a string and left to the database to convert. Returns null when no row
	 * matches.
	 */
	public static BugBean getBugByID(String id) throws DBException {

		Database database = null;

		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select * from BugReport where BugID = ?";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, id);
			ResultSet rs = ps.executeQuery();

			if (!rs.next()) {
				return null;
			}

			BugBean bb = getBugBeanfromResultSet(rs);
			return bb;
		} catch (Exception e) {
			throw new DBException(e, "保存棋谱出错。",
					"BugDAO.saveChessManual(int, InputStream)");
		} finally {
			if(database!=null) database.close();
		}

	}

	/**
	 * Maps columns by position: columns 1 to 4 fill ID, BugInfo, Finish and Type, column 6 the
	 * report time and column 7 the reporter. Column 5 is not read, so ResourceID keeps the
	 * constructor's -1.
	 */
	private static BugBean getBugBeanfromResultSet(ResultSet rs)
			throws SQLException {

		BugBean bb = new BugBean();

		bb.ID = rs.getInt(1);
		bb.BugInfo = rs.getString(2);
		bb.Finish = rs.getInt(3);
		bb.Type = rs.getInt(4);
		// If this column is SQL NULL, calling toString throws NullPointerException, and the
		// calling method turns that into a DBException.
		bb.ReportTimeString = rs.getString(6).toString();
		bb.ReportPerson = rs.getString(7);

		return bb;

	}
}
