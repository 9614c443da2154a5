/*
 * Builds head-to-head records for pairs of players of one player class from match rows, then sorts
 * them. getPlayer2PKList first loads game counts per ordered pair and creates the pair entries,
 * then fills victory counts into entries that already exist, so the count query must run before
 * the victory queries. The two public methods differ only in the sort they apply before returning
 * the list.
 */
package com.brirorio.match;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

public class Player2DAO {
	/**
	 * Per-pair record for Player1 (ID1/Name1) against Player2 (ID2/Name2), counted only from
	 * Player1's side; the reversed pair is a separate object.
	 */
	public static class PlayerPair {
		int ID1 = 0;
		int ID2 = 0;
		String Name1 = "";
		String Name2 = "";
		
		// Player1比赛场数统计，按执黑执白分开统计
		int Player1BlackCount = 0;
		int Player1WhiteCount = 0;
		
		// Player1胜场数统计
		int Player1BlackVictoryCount = 0;
		int Player1WhiteVictoryCount = 0;
		
		public PlayerPair(int ID1, String Name1, int ID2, String Name2) {
			this.ID1 = ID1;
			this.ID2 = ID2;
			this.Name1 = Name1;
			this.Name2 = Name2;
		}
		
		public void setPlayer1BlackCount(int count) {
			Player1BlackCount = count;
		}
		
		public void setPlayer1WhiteCount(int count) {
			Player1WhiteCount = count;
		}
		
		public void setPlayer1BlackVictoryCount(int count) {
			Player1BlackVictoryCount = count;
		}
		
		public void setPlayer1WhiteVictoryCount(int count) {
			Player1WhiteVictoryCount = count;
		}
		
		public int getID1() {
			return ID1;
		}
		
		public int getID2() {
			return ID2;
		}
		
		public String getName1() {
			return Tools.removeScriptCode(Name1);
		}
		
		/**
		 * Every game Player1 did not win counts for Player2.
		 */
		public String getName2() {
			return Tools.removeScriptCode(Name2);
		}
		
		public int getPlayer1BlackCount() {
			return Player1BlackCount;
		}
		
		public int getPlayer1WhiteCount() {
			return Player1WhiteCount;
		}
		
		public int getPlayer1BlackVictoryCount() {
			return Player1BlackVictoryCount;
		}
		
		public int getPlayer1WhiteVictoryCount() {
			return Player1WhiteVictoryCount;
		}
		
		public int getCount() {
			return Player1BlackCount + Player1WhiteCount;
		}
		
		public int getPlayer1VictoryCount() {
			return Player1BlackVictoryCount + Player1WhiteVictoryCount;
		}
		
		public int getPlayer2VictoryCount() {
			return getCount() - Player1BlackVictoryCount - Player1WhiteVictoryCount;
		}
		
		/**
		 * Float division, so a pair with zero games yields NaN rather than an exception; pairs
		 * built by PlayerPairList always have at least one game.
		 */
		public float getPlayer1VictoryRatio() {
			return (getPlayer1VictoryCount() + 0f) / getCount();
		}
		
		public float getPlayer2VictoryRatio() {
			return 1 - (getPlayer1VictoryCount() + 0f) / getCount();
		}
		
		/**
		 * 计算相对胜场率
		 */
		public float getRelativeNumberRatio() {
			int v1 = this.Player1BlackVictoryCount + this.Player1WhiteVictoryCount;
			int n = this.Player1BlackCount + this.Player1WhiteCount;
			int delt = v1 + v1 - n;
			return (float)delt * delt / n;
		}
		
		/**
		 * Equality looks only at the two IDs and their order, so (A,B) and (B,A) are unequal.
		 */
		@Override
		public boolean equals(Object key) {
			if (!(key instanceof PlayerPair))
				return false;
			
			PlayerPair pp = (PlayerPair)key;
			if (pp.ID1 == this.ID1 && pp.ID2 == this.ID2)
				return true;
			
			return false;
		}
		
		public boolean equals(int ID1, int ID2) {
			if (ID1 == this.ID1 && ID2 == this.ID2)
				return true;
			
			return false;
		}
	}
	
	/**
	 * list keeps insertion order for sorting and output, while ht indexes the same objects by the
	 * key "ID1_ID2" so repeated rows update one entry.
	 */
	public static class PlayerPairList {
		ArrayList<PlayerPair> list = new ArrayList<PlayerPair>();
		Hashtable<String, PlayerPair> ht = new Hashtable<String, PlayerPair>();
		
		/**
		 * Creates the entry on first sight, so any count row can introduce a pair.
		 */
		public void setPlayer1BlackCount(int ID1, String Name1, int ID2, String Name2, int Count) {
			String ID_ID = ID1 + "_" + ID2;
			PlayerPair pp = ht.get(ID_ID);
			if (pp == null) {
				pp = new PlayerPair(ID1, Name1, ID2, Name2);
				ht.put(ID_ID, pp);
				list.add(pp);
			}
			
			pp.setPlayer1BlackCount(Count);
		}
		
		public void setPlayer1WhiteCount(int ID1, String Name1, int ID2, String Name2, int Count) {
			String ID_ID = ID1 + "_" + ID2;
			PlayerPair pp = ht.get(ID_ID);
			if (pp == null) {
				pp = new PlayerPair(ID1, Name1, ID2, Name2);
				ht.put(ID_ID, pp);
				list.add(pp);
			}
			
			pp.setPlayer1WhiteCount(Count);
		}
		
		/**
		 * Victory setters never create entries; wins for a pair not already added are dropped.
		 */
		public void setPlayer1BlackVictoryCount(int ID1, int ID2, int Count) {
			String ID_ID = ID1 + "_" + ID2;
			PlayerPair pp = ht.get(ID_ID);
			if (pp == null)
				return;
			
			pp.setPlayer1BlackVictoryCount(Count);
		}
		
		public void setPlayer1WhiteVictoryCount(int ID1, int ID2, int Count) {
			String ID_ID = ID1 + "_" + ID2;
			PlayerPair pp = ht.get(ID_ID);
			if (pp == null)
				return;
			
			pp.setPlayer1WhiteVictoryCount(Count);
		}
		
		/**
		 * Removes from list only; ht still maps the removed pairs, so later victory setters update
		 * objects no longer returned.
		 */
		public void removePlayer2CountLessThan(int num) {
			for (ListIterator<PlayerPair> listIterator = list.listIterator(); listIterator.hasNext(); ) {
				PlayerPair pp = listIterator.next();
				if (pp.getCount() < num)
					listIterator.remove();
			}
		}
		
		/** 根据Player1的胜率排序
		 */
		public void sortByPlayer1VictoryRatio() {
			// Cross-multiplies instead of dividing: the result is negative when a's win ratio
			// exceeds b's, putting higher ratios first. Example: a won 3 of 4, b won 1 of 2: 4*1 -
			// 2*3 = -2, so a sorts first.
			Collections.sort(list, new Comparator<PlayerPair>(){
				public int compare(PlayerPair ppa, PlayerPair ppb) {
					int Count_a = ppa.getPlayer1BlackCount() + ppa.getPlayer1WhiteCount();
					int Count_b = ppb.getPlayer1BlackCount() + ppb.getPlayer1WhiteCount();
					int Player1VictoryCount_a = ppa.Player1BlackVictoryCount + ppa.getPlayer1WhiteVictoryCount();
					int Player1VictoryCount_b = ppb.Player1BlackVictoryCount + ppb.getPlayer1WhiteVictoryCount();
					long com_num = Count_a * Player1VictoryCount_b - Count_b * Player1VictoryCount_a;
					return com_num == 0 ? 0 : (com_num < 0 ? -1 : 1);
				}
			});
		}
		
		/** 根据Player1的胜负场次的比例排序
		 */
		public void sortByPlayer1VictoryNumberRatio() {
			Collections.sort(list, new Comparator<PlayerPair>(){
				public int compare(PlayerPair ppa, PlayerPair ppb) {
					int Count_a = ppa.getPlayer1BlackCount() + ppa.getPlayer1WhiteCount();
					int Count_b = ppb.getPlayer1BlackCount() + ppb.getPlayer1WhiteCount();
					int Player1VictoryCount_a = ppa.getPlayer1VictoryCount();
					int Player1VictoryCount_b = ppb.getPlayer1VictoryCount();
					int Player2VictoryCount_a = ppa.getPlayer2VictoryCount();
					int Player2VictoryCount_b = ppb.getPlayer2VictoryCount();
					// (v1² - v2²)/n is compared by cross-multiplying with the other pair's game
					// count; a larger value sorts first.
					long com_num = Count_a * (Player1VictoryCount_b * Player1VictoryCount_b - Player2VictoryCount_b * Player2VictoryCount_b)
						- Count_b * (Player1VictoryCount_a * Player1VictoryCount_a - Player2VictoryCount_a * Player2VictoryCount_a);
					return com_num == 0 ? 0 : (com_num < 0 ? -1 : 1);
				}
			});
		}
		
		/** 根据Player1的胜负场次的比例排序, 并进行相对化
		 */
		public void sortByRelativeVictoryNumberRatio() {
			// Orders by delta²/n with delta's sign kept, highest first, matching
			// getRelativeNumberRatio but signed.
			Collections.sort(list, new Comparator<PlayerPair>(){
				public int compare(PlayerPair ppa, PlayerPair ppb) {
					int v1a = ppa.Player1BlackVictoryCount + ppa.Player1WhiteVictoryCount;
					int na = ppa.Player1BlackCount + ppa.Player1WhiteCount;
					int delta = v1a + v1a - na;
					
					int v1b = ppb.Player1BlackVictoryCount + ppb.Player1WhiteVictoryCount;
					int nb = ppb.Player1BlackCount + ppb.Player1WhiteCount;
					int deltb = v1b + v1b - nb;
					
					// (-delta)*delta keeps the square negative for losing records. Example: a with
					// 7 of 10 (delta 4) against b with 2 of 4 (delta 0) gives 16*4 - 0 = 64 > 0,
					// which returns -1, so a sorts first.
					long delt = ((delta < 0) ? (-delta * delta * nb) : (delta * delta * nb))
						- ((deltb < 0) ? (-deltb * deltb * na) : (deltb * deltb * na));
					
					return delt == 0 ? 0 : (delt < 0 ? 1 : -1);
				}
			});
		}
	}
	
	/**
	 * num is the minimum total games a pair needs to be kept; a negative num disables the filter.
	 */
	static PlayerPairList getPlayer2PKList(int num, int playerclass) throws DBException {
		Database database = null;
		PlayerPairList p2list = new PlayerPairList();
		
		try {
			database = new Database();
			// 统计两个棋手各自的执黑白次数
			String sql = "select p1.ID, p2.ID, p1.Name, p2.Name, count(*) from Match m, Player p1, player p2 ";
			sql += "where m.BlackPlayerID = p1.ID and m.WhitePlayerID = p2.ID ";
			sql += "and p1.Playerclass=" + playerclass + " and p2.playerclass=" + playerclass + " ";
			sql += "group by p1.ID, p2.ID, p1.Name, p2.Name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int ID1 = rs.getInt(1);
				int ID2 = rs.getInt(2);
				String Name1 = rs.getString(3);
				String Name2 = rs.getString(4);
				int Count = rs.getInt(5);
				
				// The same row is recorded twice: as p1's black games against p2 and as p2's white
				// games against p1, so every pairing appears from both sides.
				p2list.setPlayer1BlackCount(ID1, Name1, ID2, Name2, Count);
				p2list.setPlayer1WhiteCount(ID2, Name2, ID1, Name1, Count);
			}
			
			// Filtering here, before the victory queries, means only pairs with enough games are
			// returned.
			if (num >= 0)
				p2list.removePlayer2CountLessThan(num);
			
			// 统计Player1执黑胜场数
			sql = "select p1.ID, p2.ID, count(*) from Match m, Player p1, player p2 ";
			sql += "where m.BlackPlayerID = p1.ID and m.WhitePlayerID = p2.ID and m.Result = 1 ";
			sql += "group by p1.ID, p2.ID";
			rs = database.queryAll(sql);
			while (rs.next()) {
				int ID1 = rs.getInt(1);
				int ID2 = rs.getInt(2);
				int Count = rs.getInt(3);
				p2list.setPlayer1BlackVictoryCount(ID1, ID2, Count);
			}
			
			// 统计Player1执白胜场数
			sql = "select p1.ID, p2.ID, count(*) from Match m, Player p1, player p2 ";
			// p1 is the white player here, so Result 2 rows are counted as p1's wins with white.
			sql += "where m.BlackPlayerID = p2.ID and m.WhitePlayerID = p1.ID and m.Result = 2 ";
			sql += "group by p1.ID, p2.ID";
			rs = database.queryAll(sql);
			while (rs.next()) {
				int ID1 = rs.getInt(1);
				int ID2 = rs.getInt(2);
				int Count = rs.getInt(3);
				p2list.setPlayer1WhiteVictoryCount(ID1, ID2, Count);
			}
			
			return p2list;
		} catch (java.lang.Exception e) {
    		// Any failure, including SQL errors, is wrapped in a DBException.
    		throw new DBException(e, "获取棋手对局列表出错。", "Player2DAO.getPlayer2VictoryPKList()");
    	} finally {
			// Runs on both success and failure so the connection is always released.
			if (database != null)
				database.close();
		}
	}
	
	/**
	 * Returns the internal list itself, sorted by signed relative ratio.
	 */
	public static List<PlayerPair> getPlayer2VictoryNumberRatioPKList(int num, int playerclass) throws DBException {
		PlayerPairList p2list = getPlayer2PKList(num, playerclass);
		p2list.sortByRelativeVictoryNumberRatio();
		return p2list.list;
	}
	
	/**
	 * Same data as above, sorted by plain win ratio instead.
	 */
	public static List<PlayerPair> getPlayer2VictoryPKList(int num, int playerclass) throws DBException {
		PlayerPairList p2list = getPlayer2PKList(num, playerclass);
		p2list.sortByPlayer1VictoryRatio();
		return p2list.list;
	}
}
