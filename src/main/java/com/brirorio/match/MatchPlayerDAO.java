/*
 * Reads champion and runner-up statistics for players from the match table. In a final (final=1),
 * black with result 1 or white with result 2 is the champion, and the reverse case is the
 * runner-up. Each static method opens its own Database, runs one auto-commit query and maps rows
 * by column position into Player objects or a count. The connection is closed in finally whether
 * or not the query succeeded, and any failure is rethrown as DBException. Player's Number1 to
 * Number4 and date1/date2 fields carry the computed statistics.
 */
package com.brirorio.match;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 冠军、亚军选手信息的数据库访问操作
 */
public class MatchPlayerDAO { 
	/**
	 * 获取冠军选手信息列表
	 * @return 选手列表
	 * @throws DBException
	 */
	public static List<Player> getChampionList()
	throws DBException
	{
		List<Player> list = new ArrayList<Player>();

		Database database = null;		
		try
		{
			// Opened per call and closed in finally, so no connection is held between calls.
			database = new Database();
			database.setAutoCommit(true);
			String sql;
			ResultSet rs;
			
			// Groups each player's winning finals: count(*) is the title count, and min and max
			// HoldDate are the first and last title dates. "*=" keeps a player with no matching
			// siteuser row, leaving column 12 null. The Nation join drops players whose NationID
			// has no Nation row. Rows come most titles first.
			sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, " 
				+ "p.Nation, p.PlayerClass, p.HitNumber, p.CommentaryNumber, "
				+ "p.EditorID, u.FullName, p.Confirmed, p.NationID, n.Name, p.Name2, " 
				+ "min(m.HoldDate), max(m.HoldDate), count(*) championcount "
				+ "from Player p, siteuser u, Nation n, match m "
				+ "where p.editorid*=u.id and p.NationID=n.ID and m.final=1 "
				+ "and (m.result=1 and m.blackplayerid=p.id or m.result=2 and m.whiteplayerid=p.id) "
				+ "group by p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, "
				+ "p.Nation, p.PlayerClass, p.HitNumber, p.CommentaryNumber, p.EditorID, "
				+ "u.FullName, p.Confirmed, p.NationID, n.Name, p.Name2 "
				+ "order by championcount desc";
			rs = database.queryAll(sql);
			while(rs.next())
			{
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				// Black and white game counts are not queried here, so they are zeroed.
				player.BlackNumber = 0;
				player.WhiteNumber = 0;
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				player.Confirmed = rs.getInt(13);
				player.NationID = rs.getInt(14);
				player.NationName = rs.getString(15);
				player.Name2 = rs.getString(16);
				// date1 and date2 take the earliest and latest winning final, and Number1 the
				// title count.
				player.date1 = rs.getDate(17);
				player.date2 = rs.getDate(18);
				player.Number1 = rs.getInt(19);
				list.add(player);
			}
						
			return list;
		}
		catch(Exception e)
		{
			throw new DBException(e,"获取冠军选手信息列表出错。","PlayerDAO.getPlayerList()");
		}
		finally
		{
			if(database != null)
				database.close();
		}
	}
	
	/**
	 * 获取曾经为冠军或亚军的选手信息列表
	 * @return 选手列表
	 * @throws DBException
	 */
	public static List<Player> getChampionRunnerupList()
	throws DBException
	{
		List<Player> list = new ArrayList<Player>();
		Database database = null;		
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			String sql;
			ResultSet rs;
			
			// Counts final wins as black, wins as white, losses as black and losses as white, in
			// that order, and keeps only players with at least one final win or loss. Sorting is
			// by all final appearances first, including finals whose result is neither 1 nor 2,
			// then by total wins. Two wins as black and one loss as white give 2, 0, 0, 1.
			sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace,"
				+ "p.Nation, p.PlayerClass, p.HitNumber, p.CommentaryNumber, p.EditorID,"
				+ "u.FullName, p.Confirmed, p.NationID, n.Name, p.Name2,"
				+ "(select count(*) from match where final=1 and (result=1 and blackplayerid=p.id)) championcount1,"
				+ "(select count(*) from match where final=1 and (result=2 and whiteplayerid=p.id)) championcount2,"
				+ "(select count(*) from match where final=1 and (result=2 and blackplayerid=p.id)) runnerupcount1,"
				+ "(select count(*) from match where final=1 and (result=1 and whiteplayerid=p.id)) runnerupcount2"
				+ " from Player p, siteuser u, Nation n"
				+ " where p.editorid*=u.id and p.NationID=n.ID and "
				+ "((select count(*) from match where final=1 and (result=1 and blackplayerid=p.id or result=2 and whiteplayerid=p.id)) > 0"
				+ " or (select count(*) from match where final=1 and (result=2 and blackplayerid=p.id or result=1 and whiteplayerid=p.id)) > 0)"
				+ " order by (select count(*) from match where final=1 and (blackplayerid=p.id or whiteplayerid=p.id)) desc,"
				+ " ((select count(*) from match where final=1 and (result=1 and blackplayerid=p.id)) + (select count(*) from match where final=1 and (result=2 and whiteplayerid=p.id))) desc";
			rs = database.queryAll(sql);
			while(rs.next())
			{
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				player.BlackNumber = 0;
				player.WhiteNumber = 0;
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				player.Confirmed = rs.getInt(13);
				player.NationID = rs.getInt(14);
				player.NationName = rs.getString(15);
				player.Name2 = rs.getString(16);
				// Number1 to Number4 receive the four counts in the same order as the query
				// columns.
				player.Number1 = rs.getInt(17);
				player.Number2 = rs.getInt(18);
				player.Number3 = rs.getInt(19);
				player.Number4 = rs.getInt(20);
				list.add(player);
			}
						
			return list;
		}
		catch(Exception e)
		{
			throw new DBException(e,"获取冠军选手信息列表出错。","PlayerDAO.getPlayerList()");
		}
		finally
		{
			if(database != null)
				database.close();
		}
	}
	
	/**
	 * 获取曾经为冠军的选手数量
	 * @return 冠军选手数量
	 * @throws DBException
	 */
	public static int getChampionCount()
	throws DBException
	{
		Database database = null;		
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			String sql;
			ResultSet rs;
			
			// Each Player row is counted once however many finals it won. No Nation or siteuser
			// join applies, so this can exceed the size of getChampionList.
			sql = "select count(*) from Player where id in ("
				+ "select blackplayerid from match where final=1 and result=1) "
				+ " or id in (select whiteplayerid from match where final=1 and result=2)";
			rs = database.queryAll(sql);
			// An empty result set returns 0.
			if(!rs.next())
				return 0;
			return rs.getInt(1);
		}
		catch(Exception e)
		{
			throw new DBException(e,"获取冠军选手信息列表出错。","PlayerDAO.getPlayerList()");
		}
		finally
		{
			if(database != null)
				database.close();
		}
	}
}
