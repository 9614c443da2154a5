/*
 * Database access for voting: incrementing a match's vote count, recording that a user voted,
 * listing matches held 36 calendar months ago and checking for a user's voting record. Each method
 * opens its own Database and closes it in finally; the two writes run with auto-commit off and
 * commit explicitly.
 */
package com.brirorio.vote;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VoteDAO {
    public static void updateVoteValue(int id)throws DBException{
    	Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(false);
			// Commits anything pending on the connection before the update begins.
			database.commit();
			// The database adds one to the stored count in a single statement rather than writing
			// back a value read earlier; an id with no row updates nothing without error.
			String sql="update Match"
                                    + " set VotingAmount = VotingAmount+1"
                                    + " where ID="+id;
    		PreparedStatement ps = database.getPreparedStatement(sql);
            ps.executeUpdate();
			database.commit();
		}catch(Exception e){
			throw new DBException(e,"获取棋局列表出错。","VoteDAO.updateVoteValue(int)");
		}finally{
			if(database!=null) database.close();
		}
    }

    public static void insertVotePerson(int userid)throws DBException{
    	Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(false);
			database.commit();
			Calendar cal=Calendar.getInstance();
			// Uses the JVM default time zone, to the second.
			SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time=formatter.format(cal.getTime());
			// Without a column list the values fill the table's first two columns in order.
			String sql="insert into UserVotingRecord values('"+userid+"','"+time+"')";
    		PreparedStatement Pres = database.getPreparedStatement(sql);
    		Pres.executeUpdate();
			database.commit();
		}catch(Exception e){
			throw new DBException(e,"获取棋局列表出错。","VoteDAO.insertVotePerson(int)");
		}finally{
			if(database!=null) database.close();
		}
    }

	/**
	 * 获取举办时间距今相差36个月的棋局列表，用于投票
	 */
	public static ResultSet getMatch()throws DBException{
		ResultSet rs = null;
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql =  "select "; 
			// Both BirthPlace columns share one label, black first and white second, so read them
			// by position.
			sql += "m.id, m.GameID, m.MatchName, m.BlackPlayerID, pb.Name as bname, pb.BirthPlace, m.WhitePlayerID, pw.Name as wname, pw.BirthPlace,"; 
			sql += "m.BlackDan, m.WhiteDan, m.Result, m.ResultNumber, m.Tiezi, m.TieNumber, m.HandNumber,";
			sql += "m.HoldPlace, m.HoldDate, m.HoldDateString, m.Chessmanualtype, m.BoardSize, m.Loopnumber, ";
			sql += "m.HitNumber, m.CommentaryNumber,m.VotingAmount ";
			sql += "from Match m, Player pb, Player pw ";
			// SQL Server DATEDIFF(month, ...) counts month boundaries, so this matches any day of
			// the calendar month 36 months back; the inner joins drop matches lacking either
			// Player row.
			sql += "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and datediff(month,m.HoldDate,getdate())=36";
			rs=database.queryAll(sql);
		}catch(Exception e){
			throw new DBException(e,"err","MatchDAO.getMatch()");
		}finally{
			if(database!=null) database.close();
		}
		return rs;
	}

    public static ResultSet getVoteAmount()throws DBException{
		ResultSet rs = null;
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql =  "select "; 
			sql += "m.id, m.GameID, m.MatchName, m.BlackPlayerID, pb.Name as bname, pb.BirthPlace, m.WhitePlayerID, pw.Name as wname, pw.BirthPlace,"; 
			sql += "m.BlackDan, m.WhiteDan, m.Result, m.ResultNumber, m.Tiezi, m.TieNumber, m.HandNumber,";
			sql += "m.HoldPlace, m.HoldDate, m.HoldDateString, m.Chessmanualtype, m.BoardSize, m.Loopnumber, ";
			sql += "m.HitNumber, m.CommentaryNumber,m.VotingAmount ";
			sql += "from Match m, Player pb, Player pw ";
			sql += "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and datediff(month,m.HoldDate,getdate())=36";
			// Same rows as getMatch, most-voted first.
			sql += " order by votingamount desc";
			rs=database.queryAll(sql);
		}catch(Exception e){
			throw new DBException(e,"err","MatchDAO.getVoteAmount()");
		}finally{
			if(database!=null) database.close();
		}
		return rs;
	}

	public static boolean isVote(int userid)throws DBException{
    	Database database = null;
		int count=0;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			String sql =  "select * from UserVotingRecord where UserId="+userid;
			ResultSet rs=database.queryAll(sql);
			// Every row for the user is counted, though one row already makes the result true.
			while(rs.next())
			   {
				count++;				
			   }
		}catch(Exception e){
			throw new DBException(e,"sd","MatchDAO.isVote(int)");
		}finally{
			if(database!=null) database.close();
		}
		if(count>0)
			return true;
		else
		    return false;
		  }
		}
