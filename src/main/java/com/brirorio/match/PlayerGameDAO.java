/*
 * Builds one statistics row per general game in which a given player has played, by counting that
 * player's matches across all detail games linked to it, and maps each row into a PlayerGame. One
 * query carries six correlated counts, read back by column position, and any opened Database is
 * closed whether the read succeeds or fails.
 */
package com.brirorio.match;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PlayerGameDAO {

	public static List<PlayerGame> getPlayerGameList(int playerid, int num) throws DBException
	{
		List<PlayerGame> list = new ArrayList<PlayerGame>();
		Database database = null;
		try{
			database = new Database();
			String topnum = "";
			// A positive num adds a row limit, e.g. 5 gives "select top 5 g.ID"; zero or less
			// returns every matching game.
			if (num > 0) topnum = "top " + num;
			String sql = "select " + topnum + " g.ID, g.Name,";
			sql += "(select count(*) from Match m where m.GameID in (select ID from GameDetailInfor where GeneralID=g.ID) and (m.BlackPlayerID=" + playerid + " or m.WhitePlayerID=" + playerid + ")) mc,";
			// AND binds tighter than OR, so this counts matches where the player held black with
			// Result 1 or held white with Result 2, i.e. that player's wins.
			sql += "(select count(*) from Match m where m.GameID in (select ID from GameDetailInfor where GeneralID=g.ID) and (m.BlackPlayerID=" + playerid + " and m.Result=1 or m.WhitePlayerID=" + playerid + " and m.Result=2)) mvc,";
			sql += "(select count(*) from Match m where m.GameID in (select ID from GameDetailInfor where GeneralID=g.ID) and (m.BlackPlayerID=" + playerid + ")) bmc,";
			sql += "(select count(*) from Match m where m.GameID in (select ID from GameDetailInfor where GeneralID=g.ID) and (m.BlackPlayerID=" + playerid + " and m.Result=1)) bmvc,";
			// The wins condition again, narrowed to matches with ResultNumber below zero; the next
			// column applies the mirror condition for losses.
			sql += "(select count(*) from Match m where m.GameID in (select ID from GameDetailInfor where GeneralID=g.ID) and (m.BlackPlayerID=" + playerid + " and m.Result=1 or m.WhitePlayerID=" + playerid + " and m.Result=2) and m.ResultNumber < 0) sbmvc,";
			sql += "(select count(*) from Match m where m.GameID in (select ID from GameDetailInfor where GeneralID=g.ID) and (m.BlackPlayerID=" + playerid + " and m.Result=2 or m.WhitePlayerID=" + playerid + " and m.Result=1) and m.ResultNumber < 0) swmvc ";
			sql += "from GameGeneralInfor g ";
			// Repeats the total-match subquery so that games where the player has no match are
			// left out.
			sql += "where (select count(*) from Match m where m.GameID in (select ID from GameDetailInfor where GeneralID=g.ID) and (m.BlackPlayerID=" + playerid + " or m.WhitePlayerID=" + playerid + ")) > 0 ";
			sql += "order by mc desc";
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next())
			{
				PlayerGame pg = new PlayerGame();
				// Column positions follow the select list: ID, name, then the six counts in order.
				pg.GameID = rs.getInt(1);
				pg.GameName = rs.getString(2);
				pg.MatchCount = rs.getInt(3);
				pg.VictoryMatchCount = rs.getInt(4);
				pg.BlackMatchCount = rs.getInt(5);
				pg.BlackVictoryMatchCount = rs.getInt(6);
				pg.sessionVictoryCount = rs.getInt(7);
				pg.sessionDefeatCount = rs.getInt(8);
				list.add(pg);
			}
			
			return list;
		}catch(Exception e){
			e.printStackTrace();
			throw new DBException(e, "获取棋手在赛事中的统计数据出错", "PlayerGameDAO.getPlayerGameList(int, int)");
		}finally{
			if(database!=null) database.close();
		}
	}
	
}
