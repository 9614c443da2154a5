/*
 * Stores and reads site game records in the SiteGame table over the project's Database wrapper.
 * The save path takes the highest ID, adds one and inserts the row in a single transaction. Both
 * the single-game and list reads first call createDefaultGame, so an empty table is seeded with
 * one sample game before the query runs. The reads join each game to SiteUser twice, once for the
 * creator and once for the last modifier, and map the columns by position into SiteGame objects.
 */
package com.brirorio.sitegame;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SiteGameDAO 
{

	public static void saveSiteGame(String name,
	 								 String simplename, 
									 String holdUnit, 
									 String coHoldUnit, 
									 String holdPlace, 
									 Date holdDate1, 
									 Date holdDate2, 
									 int Tiezi,
									 float Tienumber,
									 int BaseTime,
									 int RewardTime,
									 String declareWords,
									 String joinCondition,
									 int createUserid) throws DBException 
	{
		Database db = null;
		try
		{
			db = new Database();
			// Auto-commit is off so the max(ID) read and the insert share one transaction, and the
			// commit below is reached only after executeUpdate succeeds.
			db.setAutoCommit(false);
			
			int id = 0;
			// HOLDLOCK keeps the lock taken by this read until the transaction ends, while the new
			// ID is derived from the current maximum.
			String sql = "select max(ID) from SiteGame holdlock";
			ResultSet rs = db.queryAll(sql);
			if(rs.next())
			{
				id = rs.getInt(1);
			}
			// An aggregate query always returns one row; on an empty table max(ID) is SQL NULL,
			// getInt reads it as 0, and the new ID becomes 1.
			id++;
			
			sql = "insert into SiteGame(ID, name, simplename, holdUnit, coHoldUnit, holdPlace, holdDate1, holdDate2, Tiezi, Tienumber, BaseTime, RewardTime, declareWords, joinCondition, createUserid) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement ps = db.getPreparedStatement(sql);
			// p advances once per placeholder, so the setter calls must stay in the same order as
			// the 15 columns in the insert list.
			int p = 1;
			ps.setInt(p++, id);
			ps.setString(p++, name);
			ps.setString(p++, simplename);
			ps.setString(p++, holdUnit);
			ps.setString(p++, coHoldUnit);
			ps.setString(p++, holdPlace);
			// Both hold dates must be non-null because getTime is called on them; they are bound
			// as SQL DATE values.
			ps.setDate(p++, new java.sql.Date(holdDate1.getTime()));
			ps.setDate(p++, new java.sql.Date(holdDate2.getTime()));
			ps.setInt(p++, Tiezi);
			ps.setFloat(p++, Tienumber);
			ps.setInt(p++, BaseTime);
			ps.setInt(p++, RewardTime);
			ps.setString(p++, declareWords);
			ps.setString(p++, joinCondition);
			
			ps.setInt(p++, createUserid);

			ps.executeUpdate();
			
			db.commit();
		}
		catch(Exception e)
		{
			// Any failure, SQL or otherwise, reaches the caller as a DBException.
			throw new DBException(e, "error!", "SiteGameDAO.saveSiteGame(...)");
		}
		finally
		{
			db.close();
		}		
	}
	
	public static void updateSiteGame(int id,
							 String name,
							 String simplename, 
							 String holdUnit, 
							 String coHoldUnit, 
							 String holdPlace, 
							 Date holdDate1, 
							 Date holdDate2, 
							 String declareWords,
							 String joinCondition,
							 int modifiedUserid) 
	{
	}

	public static void createDefaultGame() throws DBException
	{
		// The sample game is inserted only while the table has no rows, so repeated calls after
		// the first insert do nothing.
		if(getSiteGameCount()>0) return ;
		
		// java.util.Date(int, int, int) takes year-1900 and a 0-based month
		saveSiteGame("示例同学会2011年围棋比赛", 
				     "示例同学赛", 
				     "示例同学会", 
				     "样本公益资助会", 
				     "样本棋类平台", 
				     new Date(2011 - 1900, 12 - 1, 24), 
				     new Date(2011 - 1900, 12 - 1, 31), 
				     1, 
				     7.5f, 
				     30, 
				     30, 
				     "为了增强示例同学的联系，为了促进围棋文化，示例同学会和样本棋类平台经协商决定举行示例同学围棋比赛。比赛冠军奖金5000元，亚军3000元，季军1000元。比赛奖金和相关费用由样本公益资助会提供。", 
				     "示例同学", 
				     0);		
	}
	
	public static int getSiteGameCount() throws DBException 
	{
		return Database.getRecordCount("SiteGame");
	}
	
	/**
	 * On an empty table the first call inserts the sample game with ID 1 before the lookup runs.
	 */
	public static SiteGame getSiteGame(int id) throws DBException {
		createDefaultGame();
		Database db = null;
		try
		{
			db = new Database();
			db.setAutoCommit(true);
	
			// The creator join is an inner join, so a game whose createUserid has no SiteUser row
			// is not returned. The *= condition is an outer join on the modifier, so a game never
			// modified still yields a row with a null m.fullname.
			String sql = new StringBuilder(1024).
				append("select g.name, g.simplename, g.holdUnit, g.coHoldUnit, g.holdPlace, ").
				append("g.holdDate1, g.holdDate2, g.LastJoindate, g.Tiezi, g.Tienumber, ").
				append("g.BaseTime, g.RewardTime, g.declareWords, g.joinCondition, g.createUserid, c.fullname, g.createdatetime, ").
				append("g.modifiedUserid, m.fullname, g.modifieddatetime from ").
				append("SiteGame g, SiteUser c, SiteUser m where g.id = ").
				append(id).
				append(" and g.createUserid=c.id and g.modifiedUserid *= m.id").toString();
			
			ResultSet rs = db.queryAll(sql);
			if(rs.next())
			{
				Timestamp ts=null;
				// p walks columns 1 to 20 in select order, which must match the SiteGame
				// constructor's argument order. holdDate1, holdDate2, LastJoindate and
				// createdatetime must be non-null. modifieddatetime may be null and is then passed
				// as null through ts.
				int p = 1;
				return new SiteGame(id, rs.getString(p++), rs.getString(p++), rs.getString(p++), 
						rs.getString(p++), rs.getString(p++), new Date(rs.getTimestamp(p++).getTime()), 
						new Date(rs.getTimestamp(p++).getTime()), new Date(rs.getTimestamp(p++).getTime()),
						 rs.getInt(p++), rs.getFloat(p++), rs.getInt(p++), rs.getInt(p++), 
						 rs.getString(p++), rs.getString(p++),
						 rs.getInt(p++), rs.getString(p++), new Date(rs.getTimestamp(p++).getTime()),
						 rs.getInt(p++), rs.getString(p++),(ts=rs.getTimestamp(p++))!=null?(new Date(ts.getTime())):null);
			}
			else
			{
				return null;
			}
			
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "SiteGameDAO.getSiteGame(int)");
		}finally
		{
			db.close();
		}
	}

	public static List<SiteGame> getSiteGameList() throws DBException 
	{
		createDefaultGame();
		List<SiteGame> list = new ArrayList<SiteGame>();
		Database db = null;
		try
		{
			db = new Database();
			db.setAutoCommit(true);
	
			// Same query as the single-game read without the id filter, and with g.id as column 1,
			// so each row carries 21 columns.
			String sql = new StringBuilder(768).
				append("select g.id, g.name, g.simplename, g.holdUnit, g.coHoldUnit, g.holdPlace, ").
				append("g.holdDate1, g.holdDate2, g.LastJoindate, g.Tiezi, g.Tienumber, ").
				append("g.BaseTime, g.RewardTime, g.declareWords, g.joinCondition, g.createUserid, c.fullname, g.createdatetime, ").
				append("g.modifiedUserid, m.fullname, g.modifieddatetime from ").
				append("SiteGame g, SiteUser c, SiteUser m where ").
				append("g.createUserid=c.id and g.modifiedUserid *= m.id").toString();
			ResultSet rs = db.queryAll(sql);
			Timestamp ts=null;
			while(rs.next())
			{
				int p = 1;
				list.add(new SiteGame(rs.getInt(p++), rs.getString(p++), rs.getString(p++), 
						rs.getString(p++), rs.getString(p++), rs.getString(p++), 
						new Date(rs.getTimestamp(p++).getTime()), 
						new Date(rs.getTimestamp(p++).getTime()), new Date(rs.getTimestamp(p++).getTime()), 
						 rs.getInt(p++), rs.getFloat(p++), rs.getInt(p++), rs.getInt(p++), 
						 rs.getString(p++), rs.getString(p++),
						 rs.getInt(p++), rs.getString(p++), new Date(rs.getTimestamp(p++).getTime()),
						 rs.getInt(p++), rs.getString(p++), (ts=rs.getTimestamp(p++))!=null?(new Date(ts.getTime())):null));
			}
			
			return list;
			
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "SiteGameDAO.getSiteGame(int)");
		}finally
		{
			if(db!=null)
			{
				db.close();
			}
		}
	}
	
	/**
	 * Runs the same query as getSiteGame(int) on the caller's Database, so it can share that
	 * connection and transaction. It does not seed the table, does not close db, and lets
	 * SQLException through unwrapped.
	 */
	public static SiteGame getSiteGame(Database db, int id) throws DBException, SQLException
	{
		String sql = new StringBuilder(1024).
		append("select g.name, g.simplename, g.holdUnit, g.coHoldUnit, g.holdPlace, ").
		append("g.holdDate1, g.holdDate2, g.LastJoindate, g.Tiezi, g.Tienumber, ").
		append("g.BaseTime, g.RewardTime, g.declareWords, g.joinCondition, g.createUserid, c.fullname, g.createdatetime, ").
		append("g.modifiedUserid, m.fullname, g.modifieddatetime from ").
		append("SiteGame g, SiteUser c, SiteUser m where g.id = ").
		append(id).
		append(" and g.createUserid=c.id and g.modifiedUserid *= m.id").toString();
	
	ResultSet rs = db.queryAll(sql);
	if(rs.next())
	{
		Timestamp ts=null;
		int p = 1;
		return new SiteGame(id, rs.getString(p++), rs.getString(p++), rs.getString(p++), 
				rs.getString(p++), rs.getString(p++), new Date(rs.getTimestamp(p++).getTime()), 
				new Date(rs.getTimestamp(p++).getTime()), new Date(rs.getTimestamp(p++).getTime()),
				 rs.getInt(p++), rs.getFloat(p++), rs.getInt(p++), rs.getInt(p++), 
				 rs.getString(p++), rs.getString(p++),
				 rs.getInt(p++), rs.getString(p++), new Date(rs.getTimestamp(p++).getTime()),
				 rs.getInt(p++), rs.getString(p++),(ts=rs.getTimestamp(p++))!=null?(new Date(ts.getTime())):null);
	}
	else
	{
		return null;
	}
	}
	
	
	public static void main(String[] arg) throws DBException
	{
		
		SiteGame sg = getSiteGame(1);
		System.out.println(sg.getName());
	}
}
