/*
 * Reads and writes the ErrorReport table through the project's Database wrapper. Each call opens
 * its own connection in autocommit mode and closes it in finally. saveErrorReport assigns the next
 * id itself, and setProcessState records handling and may clear the Confirmed flag of the linked
 * match or player. The two readers join reporter and processor names and build a Title from the
 * linked Match or Player rows. Failures in the save and read methods are wrapped in DBException,
 * whereas setProcessState logs them and returns a message string.
 */
package com.brirorio.impeach;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class ErrorReportDAO {
	/**
	 * The new id is max(id)+1, read before the insert; for example, a max of 41 gives 42, which is
	 * returned. On an empty table max is SQL NULL, which getInt reads as 0, so the first id is 1.
	 * synchronized stops two calls in this JVM from reading the same max.
	 */
	static public synchronized int saveErrorReport(ErrorReport errorreport) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select max(id) from ErrorReport";
			ResultSet rs = database.queryAll(sql);
			int id = 0;
			if (rs.next())
				id = rs.getInt(1);
			id++;
			// Title is not a stored column; the readers derive it from the linked record instead.
			sql = "insert into ErrorReport(ID, TypeChar, ConnectID, Description, ReportUserID, Processed)";
			sql += " values(?, ?, ?, ?, ?, ?)";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setString(2, errorreport.TypeChar);
			ps.setInt(3, errorreport.ConnectID);
			ps.setString(4, errorreport.Description);
			ps.setInt(5, errorreport.ReportUserID);
			ps.setInt(6, errorreport.Processed);
			ps.executeUpdate();
			return id;
		} catch (Exception e) {
			throw new DBException(e, "保存纠错报告信息出错。", "ErrorReportDAO.saveErrorReport(errorreport)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Numeric arguments arrive as strings and go through Integer.parseInt. A non-numeric ID, State
	 * or userID, or a bad ConnectID when State is 1, throws, and the catch turns that into an
	 * error string. "OK" is returned only when every step succeeded, and ProcessDate comes from
	 * the database clock via getdate().
	 */
	static public String setProcessState(String ID, String TypeChar, String ConnectID, String State, String Suggestion, String userID) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "update ErrorReport set Processed=?, ProcessUserID=?, ProcessDate=getdate(), Suggestion=?";
			sql += " where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, Integer.parseInt(State));
			ps.setInt(2, Integer.parseInt(userID));
			ps.setString(3, Suggestion);
			ps.setInt(4, Integer.parseInt(ID));
			ps.executeUpdate();

			//当纠错信息正在处理时，将对应比赛或棋手的确认标记设为否定
			if (State.equals("1")) {
				// The state test compares the raw string: a State of "01" is stored as 1 by
				// parseInt but does not clear Confirmed. Only DJ (Match) and QS (Player) reach
				// another table, matched ignoring case, and any other code leaves sql empty so the
				// extra statement is skipped. ConnectID is parsed to int before concatenation.
				sql = "";
				if (TypeChar.equalsIgnoreCase("DJ")) {
					sql = "update Match set Confirmed = 0 where ID = " + Integer.parseInt(ConnectID);
				} else if (TypeChar.equalsIgnoreCase("QS")) {
					sql = "update Player set Confirmed = 0 where ID = " + Integer.parseInt(ConnectID);
				}
				if (!sql.equals(""))
					database.execute(sql);
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			return "修改纠错报告信息出错："+e.toString();
		} finally {
			try{database.close();}catch(Exception e){}
		}
		return "OK";
	}

	/**
	 * Counts every report regardless of Processed state, returning 0 if no row comes back.
	 */
	static public int getErrorReportCount() throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select count(*) from ErrorReport";

			ResultSet rs = database.queryAll(sql);

			if(rs.next()){
				return rs.getInt(1);
			}else{
				return 0;
			}
		} catch (Exception e) {
			throw new DBException(e, "获取纠错报告信息数量出错。", "ErrorReportDAO.getErrorReportCount()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Pages with two queries. The first reads the newest start+num ids and keeps those after the
	 * first start; the second fetches full rows for the kept ids. For example, start 20 and num 10
	 * read 30 ids and keep the 21st to 30th.
	 */
	static public List<ErrorReport> getErrorReportList(int start, int num) throws DBException {
		List<ErrorReport> list = new ArrayList<ErrorReport>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select top "+(start+num)+" id from ErrorReport order by ReportDate desc";
			ResultSet rs = database.queryAll(sql);
			String ids = "";
			int i = 0;
			while(rs.next()){
				i++;
				if(i > start)
					ids += rs.getInt(1) + ",";
			}
			// The trailing -1 closes the comma list and keeps the IN clause well formed when
			// nothing was kept. For example, a start past the end gives "in (-1)" and an empty
			// list.
			ids += "-1";
			// Title is built in SQL: DJ gives the match name with the black and white player
			// names, QS gives the player name, and any other type has no Else branch and so yields
			// NULL.
			sql = "select e.ID, e.TypeChar, e.ConnectID, e.Description, e.ReportUserID, r.FullName, e.ReportDate, e.Processed, e.ProcessUserID, p.FullName, e.ProcessDate, e.Suggestion,";
	        sql += "Case e.TypeChar ";
	        sql += "\tWhen 'DJ' Then '棋局：'+(select m.MatchName + ' ' + mb.Name + '-' + mw.Name from Match m, Player mb, Player mw where m.ID = e.ConnectID and m.BlackPlayerID=mb.ID and m.WhitePlayerID=mw.ID) ";
	        sql += "\tWhen 'QS' Then '棋手：'+(select pl.Name from Player pl where pl.ID = e.ConnectID) ";
	        sql += "End AS Title ";
			sql += " from ErrorReport e, SiteUser r, SiteUser p ";
			// The *= outer joins keep a report whose reporter or processor has no SiteUser row,
			// leaving that name column null.
			sql += "where e.ReportUserID *= r.ID and e.ID in (" + ids + ") and e.ProcessUserID *= p.ID ";
		sql += "order by e.ReportDate desc";
			rs = database.queryAll(sql);

			// Column positions must follow the select list, with the computed Title last at 13,
			// after Suggestion.
			while(rs.next()){
				ErrorReport errorreport = new ErrorReport();

				errorreport.ID = rs.getInt(1);
				errorreport.TypeChar = rs.getString(2);
				errorreport.ConnectID = rs.getInt(3);
				errorreport.Description = rs.getString(4);
				errorreport.ReportUserID = rs.getInt(5);
				errorreport.ReportUserName = rs.getString(6);
				errorreport.ReportDate = rs.getDate(7);
				errorreport.Processed = rs.getInt(8);
				errorreport.ProcessUserID = rs.getInt(9);
				errorreport.ProcessUserName = rs.getString(10);
				errorreport.ProcessDate = rs.getDate(11);
				errorreport.Suggestion = rs.getString(12);
				errorreport.Title = rs.getString(13);
				list.add(errorreport);
			}

			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取纠错报告信息列表出错。", "ErrorReportDAO.getErrorReportList()");
		} finally {
			if(database!=null) database.close();
		}
	}

    //根据标识码获取纠错报告
    static public ErrorReport getErrorReportByID(int ID) throws DBException {
        // Uses the same select and joins as getErrorReportList for a single id, and returns null
        // rather than throwing when no row matches.
        Database database = null;
        try {
            database = new Database();
            database.setAutoCommit(true);
            String sql = "select e.ID, e.TypeChar, e.ConnectID, e.Description, e.ReportUserID, r.FullName, e.ReportDate, e.Processed, e.ProcessUserID, p.FullName, e.ProcessDate, e.Suggestion,";
            sql += "Case e.TypeChar ";
            sql += "\tWhen 'DJ' Then '棋局：'+(select m.MatchName + ' ' + mb.Name + '-' + mw.Name from Match m, Player mb, Player mw where m.ID = e.ConnectID and m.BlackPlayerID=mb.ID and m.WhitePlayerID=mw.ID) ";
            sql += "\tWhen 'QS' Then '棋手：'+(select pl.Name from Player pl where pl.ID = e.ConnectID) ";
            sql += "End AS Title ";
            sql += " from ErrorReport e, SiteUser r, SiteUser p ";
            sql += "where e.ReportUserID *= r.ID and e.ID = "+ID+" and e.ProcessUserID *= p.ID";

            ResultSet rs = database.queryAll(sql);

            if (rs.next()) {
                ErrorReport errorreport = new ErrorReport();
                errorreport.ID = rs.getInt(1);
                errorreport.TypeChar = rs.getString(2);
                errorreport.ConnectID = rs.getInt(3);
                errorreport.Description = rs.getString(4);
                errorreport.ReportUserID = rs.getInt(5);
                errorreport.ReportUserName = rs.getString(6);
                errorreport.ReportDate = rs.getDate(7);
                errorreport.Processed = rs.getInt(8);
                errorreport.ProcessUserID = rs.getInt(9);
                errorreport.ProcessUserName = rs.getString(10);
                errorreport.ProcessDate = rs.getDate(11);
                errorreport.Suggestion = rs.getString(12);
                errorreport.Title = rs.getString(13);
                return errorreport;
            }else{
                return null;
            }
        } catch (Exception e) {
            throw new DBException(e, "获取纠错报告信息出错。", "ErrorReportDAO.getErrorReportByID(int)");
        } finally {
            if(database!=null) database.close();
        }
    }
}
