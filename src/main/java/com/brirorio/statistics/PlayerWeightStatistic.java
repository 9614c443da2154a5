/*
 * Ranks professional players by game weights summed from the match database. calcWeight runs a
 * series of grouped SQL queries and merges their rows by player ID into PlayerWeight records. Each
 * record holds win, loss, final and best-year totals, both raw and decayed with a five-year
 * half-life. The finished list is kept in static fields as a cache and reused while the filter and
 * the overall weight totals stay the same. Each public getter clones that cached list and sorts
 * the copy descending by one derived score, breaking ties by ascending ID, so the cache keeps its
 * original order.
 */
package com.brirorio.statistics;

import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class PlayerWeightStatistic {
	
	/**
	 * Mutable per-player record. Each numeric field starts at zero and is set only by the
	 * calcWeight pass that matches it, so a player absent from a query keeps zeros for that pass.
	 */
	public static class PlayerWeight {
		int ID;
		String Name;
		int Sex;
		String Nation; 
		Date BirthDate;
		/**
		 * Sum of class weights of games where the player was black and Result was 1; WhiteWeight
		 * is the same for white with Result 2.
		 */
		float BlackWeight;
		float WhiteWeight;
		/**
		 * Filled from the opposite pairings, black with Result 2 and white with Result 1. Those
		 * queries use no minimum, so any game with a positive class weight counts.
		 */
		float minusBlackWeight;
		float minusWhiteWeight;
		int ChampionCount;
		/**
		 * Stored already multiplied by champion_coefficient, as RunnerupWeight is by
		 * runnerup_coefficient.
		 */
		float ChampionWeight;
		/**
		 * The Now fields hold the same sums, but each game's weight is halved for every half_life
		 * days since it was held.
		 */
		float NowChampionWeight;
		int RunnerupCount;
		float RunnerupWeight;
		float NowRunnerupWeight;
		float NowBlackWeight;
		float NowWhiteWeight;
		float NowMinusBlackWeight;
		float NowMinusWhiteWeight;
		int BlackCount;
		int WhiteCount;
		int minusBlackCount;
		int minusWhiteCount;
		int GoldYear;	//最佳年度
		float GoldWeight;	//最佳年度执黑胜局总分
		int GoldCount;	//最佳年度执黑胜局数
		
		public PlayerWeight(int id,String name,int sex,String nation,Date birthdate) {
			ID=id;
			Name=name;
			Sex=sex;
			Nation=nation;
			BirthDate=birthdate;
		}
		public int getID() {
			return ID;
		}
		public void setID(int id) {
			ID = id;
		}
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public float getBlackWeight() {
			return BlackWeight;
		}
		public void setBlackWeight(float blackWeight) {
			BlackWeight = blackWeight;
		}
		public float getWhiteWeight() {
			return WhiteWeight;
		}
		public void setWhiteWeight(float whiteWeight) {
			WhiteWeight = whiteWeight;
		}
		public float getMinusBlackWeight() {
			return minusBlackWeight;
		}
		public void setMinusBlackWeight(float minusBlackWeight) {
			this.minusBlackWeight = minusBlackWeight;
		}
		public float getMinusWhiteWeight() {
			return minusWhiteWeight;
		}
		public void setMinusWhiteWeight(float minusWhiteWeight) {
			this.minusWhiteWeight = minusWhiteWeight;
		}
		public int getBlackCount() {
			return BlackCount;
		}
		public void setBlackCount(int blackCount) {
			BlackCount = blackCount;
		}
		public int getWhiteCount() {
			return WhiteCount;
		}
		public void setWhiteCount(int whiteCount) {
			WhiteCount = whiteCount;
		}
		public int getMinusBlackCount() {
			return minusBlackCount;
		}
		public void setMinusBlackCount(int minusBlackCount) {
			this.minusBlackCount = minusBlackCount;
		}
		public int getMinusWhiteCount() {
			return minusWhiteCount;
		}
		public void setMinusWhiteCount(int minusWhiteCount) {
			this.minusWhiteCount = minusWhiteCount;
		}
		public int getSex() {
			return Sex;
		}
		/**
		 * Sex 1 gives the male label; any other value, including 0, gives the female one.
		 */
		public String getSexString() {
			return Sex==1?"男":"女";
		}
		/**
		 * Empty for Sex 1 so it can be appended to a name; any other value gives a parenthesised
		 * female marker.
		 */
		public String getAdditionalSexString() {
			return Sex==1?"":"（女）";
		}
		public void setSex(int sex) {
			Sex = sex;
		}
		public String getNation() {
			return Nation;
		}
		public void setNation(String nation) {
			Nation = nation;
		}
		public Date getBirthDate() {
			return BirthDate;
		}
		public void setBirthDate(Date birthDate) {
			BirthDate = birthDate;
		}
		public String getBirthDateString() {
			// %1$tF prints year-month-day in ISO form; a missing birth date prints as an empty
			// string.
			return BirthDate==null?"":String.format("%1$tF",BirthDate); 
		}
		public float getYearold() {
			// Converts milliseconds to days, then to years of 365.2425 days, measured against the
			// current clock; 3652.425 days gives 10.0. Returns -1 when there is no birth date.
			return BirthDate==null?-1:(float)((new Date().getTime()-BirthDate.getTime())/1000.0/86400.0/365.2425);
		}
		public String getYearoldString() {
			// Same age calculation as getYearold, formatted to width 4 with one decimal, giving
			// 10.0 or a space-padded 9.5.
			return BirthDate==null?"":String.format("%1$4.1f",(new Date().getTime()-BirthDate.getTime())/1000.0/86400.0/365.2425); 
		}

		public float getNowBlackWeight() {
			return NowBlackWeight;
		}
		public void setNowBlackWeight(float nowBlackWeight) {
			NowBlackWeight = nowBlackWeight;
		}
		public float getNowWhiteWeight() {
			return NowWhiteWeight;
		}
		public void setNowWhiteWeight(float nowWhiteWeight) {
			NowWhiteWeight = nowWhiteWeight;
		}
		public float getNowMinusBlackWeight() {
			return NowMinusBlackWeight;
		}
		public void setNowMinusBlackWeight(float nowMinusBlackWeight) {
			NowMinusBlackWeight = nowMinusBlackWeight;
		}
		public float getNowMinusWhiteWeight() {
			return NowMinusWhiteWeight;
		}
		public void setNowMinusWhiteWeight(float nowMinusWhiteWeight) {
			NowMinusWhiteWeight = nowMinusWhiteWeight;
		}
		
		public int getGoldYear() {
			return GoldYear;
		}
		public void setGoldYear(int goldYear) {
			GoldYear = goldYear;
		}
		public float getGoldWeight() {
			return GoldWeight;
		}
		public void setGoldWeight(float goldWeight) {
			GoldWeight = goldWeight;
		}
		public int getGoldCount() {
			return GoldCount;
		}
		public void setGoldCount(int goldCount) {
			GoldCount = goldCount;
		}
		public int getGoldYearold() {
			if(BirthDate==null)
				return -1;
			// Date.getYear counts from 1900, so 1900 is added back; born 1980 with GoldYear 2005
			// gives 25. When no year qualified, GoldYear is 0 and the result is negative.
			return GoldYear-(BirthDate.getYear()+1900);
		}
		
		public float getWeight() {
			// Career total: raw wins with both colours plus the coefficient-scaled final bonuses;
			// losses are not subtracted here.
			return getBlackWeight()+getWhiteWeight()+getChampionWeight()+getRunnerupWeight();
		}
		public float getLeftWeight() {
			// Wins 20, champion 6, runner-up 2 and losses 8 give 28 - 8 = 20.
			return getWeight()-getMinusWeight();
		}
		public float getMinusWeight() {
			return getMinusBlackWeight()+getMinusWhiteWeight();
		}
		public float getNowWeight() {
			return getNowBlackWeight()+getNowWhiteWeight()+getNowChampionWeight()+getNowRunnerupWeight();
		}
		public float getNowLeftWeight() {
			// Unlike getNowWeight, this decayed net score uses only ordinary wins minus losses and
			// leaves out the champion and runner-up bonuses.
			return getNowBlackWeight()+getNowWhiteWeight()-(getNowMinusBlackWeight()+getNowMinusWhiteWeight());
		}
		public float getNowMinusWeight() {
			return getNowMinusBlackWeight()+getNowMinusWhiteWeight();
		}
		public int getCount() {
			return getBlackCount()+getWhiteCount();
		}
		public int getMinusCount() {
			return getMinusBlackCount()+getMinusWhiteCount();
		}
		
		public int getChampionCount() {
			return ChampionCount;
		}
		public void setChampionCount(int championCount) {
			ChampionCount = championCount;
		}
		public float getChampionWeight() {
			return ChampionWeight;
		}
		public void setChampionWeight(float championWeight) {
			ChampionWeight = championWeight;
		}
		public float getNowChampionWeight() {
			return NowChampionWeight;
		}
		public void setNowChampionWeight(float championWeight) {
			NowChampionWeight = championWeight;
		}

		public int getRunnerupCount() {
			return RunnerupCount;
		}
		public void setRunnerupCount(int runnerupCount) {
			RunnerupCount = runnerupCount;
		}
		public float getRunnerupWeight() {
			return RunnerupWeight;
		}
		public void setRunnerupWeight(float runnerupWeight) {
			RunnerupWeight = runnerupWeight;
		}
		public float getNowRunnerupWeight() {
			return NowRunnerupWeight;
		}
		public void setNowRunnerupWeight(float runnerupWeight) {
			NowRunnerupWeight = runnerupWeight;
		}

	}
	
	/**
	 * Result of the last complete calcWeight run; null until one finishes.
	 */
	static ArrayList<PlayerWeight> pwlist = null;
	/**
	 * Raw and decayed totals of all non-amateur weights at the time the cache was built; a change
	 * of 0.1 or more in either one forces a rebuild.
	 */
	static float totalWeight = 0;
	static float nowTotalWeight = 0;
	/**
	 * Filter the cached list was built with; any other minWeight forces a rebuild.
	 */
	static float lastMinWeight = 0;
	/**
	 * 5 × 365.2425 days; a game this old counts half, and one twice this old counts a quarter.
	 */
	static double half_life = 1826.2125;	//五年（天）
	static float champion_coefficient = 2.0f;
	static float runnerup_coefficient = 1.0f;
	
	/**
	 * Display label only; nothing ties it to half_life, so the two must be edited together.
	 */
	public static String getHalfLife() {
		return "5年";
	}
	
	/**
	 * Builds or reuses the player list for the given minimum. It is synchronized on the class, so
	 * one caller rebuilds while others wait and then read the refreshed cache fields together.
	 * Rows from every query merge through the ID table, so players appear in the list in the order
	 * they were first seen.
	 */
	static synchronized ArrayList<PlayerWeight> calcWeight(float minWeight) {
		ArrayList<PlayerWeight> list = new ArrayList<PlayerWeight>();
		Hashtable<Integer,PlayerWeight> ht = new Hashtable<Integer,PlayerWeight>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			// Global fingerprint: total raw weight and total decayed weight over all non-amateur
			// dated matches. The decayed sum shrinks as days pass, so even with no new games the
			// cache is rebuilt once it drifts by 0.1.
			String sql = "select sum(GameClass.Weight),sum(GameClass.Weight * power(0.5000000, datediff(DD,Match.HoldDate,getDate())/"+half_life+")) "
					+"from Match, GameDetailInfor, GameGeneralInfor, GameClass "
					+"where Match.GameID=GameDetailInfor.ID and Match.HoldDate is not null and Match.HoldDate < getDate()"
					+"  and GameDetailInfor.GeneralID=GameGeneralInfor.ID "
					+"  and GameGeneralInfor.GameClassID=GameClass.ID"
					+"  and GameGeneralInfor.Amateur=0";
			ResultSet rs = database.queryAll(sql);
			// An aggregate query without GROUP BY returns one row even when no match qualifies,
			// and getFloat reads the resulting NULL sums as 0.
			rs.next();
			float _totalWeight = rs.getFloat(1);
			float _nowTotalWeight = rs.getFloat(2);
			// 总分未变化时直接返回缓存结果
			if(pwlist!=null&&minWeight==lastMinWeight&&Math.abs(totalWeight-_totalWeight)<0.1&&Math.abs(nowTotalWeight-_nowTotalWeight)<0.1) {
				// Reached only when a list exists, minWeight matches and both totals are within
				// 0.1. The same list object is returned, so callers copy it before reordering.
				return pwlist;
			}
			// Template filled four times: %1$s picks the BlackPlayerID or WhitePlayerID column,
			// %2$d the Result value and %3$f the minimum sum kept by HAVING. The decayed sum
			// multiplies each weight by 0.5 raised to days-since-held over half_life, so weight 4
			// held 1826.2125 days ago adds 2.
			String sql_format="select Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday, count(*), sum(GameClass.Weight), sum(GameClass.Weight * power(0.5000000, datediff(DD,Match.HoldDate,getDate())/"+half_life+")) "
							+"from Player, Nation, Match, GameDetailInfor, GameGeneralInfor, GameClass "
							+"where Player.ID=Match.%1$sPlayerID and Player.NationID=Nation.ID and Match.Result=%2$d "	
							+"  and Match.GameID=GameDetailInfor.ID and Match.HoldDate is not null and Match.HoldDate <= getDate() "
							+"  and GameDetailInfor.GeneralID=GameGeneralInfor.ID "
							+"  and GameGeneralInfor.GameClassID=GameClass.ID "
							+"  and GameGeneralInfor.Amateur=0 and Player.PlayerClass=1 and GameClass.Weight > 0 "
							+"group by Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday "
							+"having sum(GameClass.Weight) > %3$f "
							+"order by sum(GameClass.Weight) desc";
			// Black with Result 1 fills the black-win fields; this query returns only players
			// whose black-win sum exceeds minWeight.
			sql=String.format(sql_format, "Black", 1, minWeight);
			rs=database.queryAll(sql);
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				// One player can appear in several queries; the table gives each player one
				// record, added to the list on first sight.
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setBlackCount(count);
				pw.setBlackWeight(weight);
				pw.setNowBlackWeight(nowWeight);
			}
			// White with Result 2 uses the same minimum, so a player can enter the list through
			// white wins alone.
			sql=String.format(sql_format, "White", 2, minWeight);
			rs=database.queryAll(sql);			
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setWhiteCount(count);
				pw.setWhiteWeight(weight);
				pw.setNowWhiteWeight(nowWeight);
			}
			// The loss passes use a minimum of 0.0, so they also add players who passed neither
			// win filter, and those players keep zero win fields.
			sql=String.format(sql_format, "Black", 2, 0.0f);
			rs=database.queryAll(sql);			
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setMinusBlackCount(count);
				pw.setMinusBlackWeight(weight);
				pw.setNowMinusBlackWeight(nowWeight);
			}
			sql=String.format(sql_format, "White", 1, 0.0f);
			rs=database.queryAll(sql);			
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setMinusWhiteCount(count);
				pw.setMinusWhiteWeight(weight);
				pw.setNowMinusWhiteWeight(nowWeight);
			}
			// Finals template: only matches flagged final. Here %3$f filters each game's class
			// weight rather than the summed total, and there is no HAVING clause.
			sql_format="select Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday, count(*), sum(GameClass.Weight), sum(GameClass.Weight * power(0.5000000, datediff(DD,Match.HoldDate,getDate())/"+half_life+")) "
					+"from Player, Nation, Match, GameDetailInfor, GameGeneralInfor, GameClass "
					+"where Player.ID=Match.%1$sPlayerID and Player.NationID=Nation.ID and Match.Result=%2$d "	
					+"  and Match.GameID=GameDetailInfor.ID and Match.HoldDate is not null and Match.HoldDate <= getDate() and Match.final=1 "
					+"  and GameDetailInfor.GeneralID=GameGeneralInfor.ID "
					+"  and GameGeneralInfor.GameClassID=GameClass.ID "
					+"  and GameGeneralInfor.Amateur=0 and Player.PlayerClass=1 and GameClass.Weight > %3$f "
					+"group by Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday "
					+"order by sum(GameClass.Weight) desc";
			// Black-side final wins set the champion fields outright, so this pass must run before
			// the white pass, which adds to them. Two black finals of weight 3 give 6 × 2.0 = 12,
			// and one white final of weight 5 then adds 10, for 22.
			sql=String.format(sql_format, "Black", 1, minWeight);
			rs=database.queryAll(sql);
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setChampionCount(count);
				pw.setChampionWeight(weight*champion_coefficient);
				pw.setNowChampionWeight( nowWeight*champion_coefficient);
			}
			sql=String.format(sql_format, "White", 2, minWeight);
			rs=database.queryAll(sql);			
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setChampionCount(count+pw.getChampionCount());
				pw.setChampionWeight(weight*champion_coefficient+pw.getChampionWeight());
				pw.setNowChampionWeight(nowWeight*champion_coefficient+pw.getNowChampionWeight());
			}
			// Lost finals earn runner-up credit, with no minimum beyond a positive class weight;
			// again the black pass sets the fields and the white pass adds to them.
			sql=String.format(sql_format, "Black", 2, 0.0f);
			rs=database.queryAll(sql);			
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setRunnerupCount(count);
				pw.setRunnerupWeight(weight*runnerup_coefficient);
				pw.setNowRunnerupWeight(nowWeight*runnerup_coefficient);
			}
			sql=String.format(sql_format, "White", 1, 0.0f);
			rs=database.queryAll(sql);			
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setRunnerupCount(count+pw.getRunnerupCount());
				pw.setRunnerupWeight(weight*runnerup_coefficient+pw.getRunnerupWeight());
				pw.setNowRunnerupWeight(nowWeight*runnerup_coefficient+pw.getNowRunnerupWeight());
			}			sql="select Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday,year(Match.HoldDate),count(*),sum(GameClass.Weight) "
					+"from Player, Nation, Match, GameDetailInfor, GameGeneralInfor, GameClass "
					+"where Player.ID=Match.BlackPlayerID and Player.NationID=Nation.ID and Match.Result=1 "
					+"and Match.HoldDate is not null and Match.HoldDate <= getDate() "
					+"  and Match.GameID=GameDetailInfor.ID "
					+"  and GameDetailInfor.GeneralID=GameGeneralInfor.ID "
					+"  and GameGeneralInfor.GameClassID=GameClass.ID "
					+"  and GameGeneralInfor.Amateur=0 and Player.PlayerClass=1 "
					+"group by Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday, year(Match.HoldDate) "
					+"having count(*) > 3 and sum(GameClass.Weight) >= 5 "
					+"order by sum(GameClass.Weight) desc";
			// Best-year query: black wins grouped by calendar year, keeping years with more than 3
			// wins and a weight sum of at least 5. No minWeight applies, so this pass alone can
			// add players to the list.
			rs=database.queryAll(sql);			
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int year = rs.getInt(6);
				int count=rs.getInt(7);
				float weight = rs.getFloat(8);
				PlayerWeight pw = ht.get(ID);
				if(pw==null) {
					pw=new PlayerWeight(ID,Name,Sex,Nation,Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				// GoldWeight starts at 0 and every qualifying sum is at least 5, so a player's
				// first row always sets it; the strict comparison keeps the earlier row on a tie.
				if(pw.getGoldWeight()<weight) {
					pw.setGoldCount(count);
					pw.setGoldYear(year);
					pw.setGoldWeight(weight);
				}
			}
			// The new list is stored as the cache only after it is completely filled.
			pwlist = list;
			// Totals and filter are stored with the list, so the next call compares against the
			// state this list was built from.
			totalWeight = _totalWeight;
			nowTotalWeight = _nowTotalWeight;
			lastMinWeight = minWeight;
			return list;
		} catch(Exception e) {
			System.err.println("统计棋手的积分:PlayerWeightStaistic.calcWeight()");
			e.printStackTrace();
			return list;
		} finally {
			if(database!=null) {
				// Runs on every path, including the early return of the cached list.
				database.close();
			}
		}
	}
	/**
	 * Ranks by getWeight, career wins plus final bonuses.
	 */
	public static List<PlayerWeight> getTotalWeight(float minWeight) {
		// ArrayList.clone is shallow: the copy can be sorted without reordering the cache, but its
		// PlayerWeight objects are the cached ones, so calling setters on them changes the cache.
		ArrayList<PlayerWeight> list=(ArrayList<PlayerWeight>)calcWeight(minWeight).clone();
		Collections.sort(list,new Comparator<PlayerWeight>() {
			@Override
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				// The negated sign of the float difference gives descending order; equal scores
				// fall back to ascending ID, so the order repeats across calls.
				float delta=pw1.getWeight()-pw2.getWeight();
				if(delta!=0.0f)
					return -(int)Math.signum(delta);
				else 
					return pw1.getID()-pw2.getID();
			}
		});
		return list;
	}
	/**
	 * Ranks by career wins plus bonuses minus losses, with the same tie rule.
	 */
	public static List<PlayerWeight> getLeftWeight(float minWeight) {
		ArrayList<PlayerWeight> list=(ArrayList<PlayerWeight>)calcWeight(minWeight).clone();
		Collections.sort(list,new Comparator<PlayerWeight>() {
			@Override
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta=pw1.getLeftWeight()-pw2.getLeftWeight();
				if(delta!=0.0f)
					return -(int)Math.signum(delta);
				else 
					return pw1.getID()-pw2.getID();
			}
		});
		return list;
	}
	/**
	 * Ranks by loss weight, largest first.
	 */
	public static List<PlayerWeight> getMinusWeight(float minWeight) {
		ArrayList<PlayerWeight> list=(ArrayList<PlayerWeight>)calcWeight(minWeight).clone();
		Collections.sort(list,new Comparator<PlayerWeight>() {
			@Override
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta=pw1.getMinusWeight()-pw2.getMinusWeight();
				if(delta!=0.0f)
					return -(int)Math.signum(delta);
				else 
					return pw1.getID()-pw2.getID();
			}
		});
		return list;
	}
	/**
	 * Ranks by decayed wins plus decayed bonuses.
	 */
	public static List<PlayerWeight> getNowTotalWeight(float minWeight) {
		ArrayList<PlayerWeight> list=(ArrayList<PlayerWeight>)calcWeight(minWeight).clone();
		Collections.sort(list,new Comparator<PlayerWeight>() {
			@Override
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta=pw1.getNowWeight()-pw2.getNowWeight();
				if(delta!=0.0f)
					return -(int)Math.signum(delta);
				else 
					return pw1.getID()-pw2.getID();
			}
		});
		return list;
	}
	/**
	 * Ranks by decayed wins minus decayed losses, without the bonuses.
	 */
	public static List<PlayerWeight> getNowLeftWeight(float minWeight) {
		ArrayList<PlayerWeight> list=(ArrayList<PlayerWeight>)calcWeight(minWeight).clone();
		Collections.sort(list,new Comparator<PlayerWeight>() {
			@Override
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta=pw1.getNowLeftWeight()-pw2.getNowLeftWeight();
				if(delta!=0.0f)
					return -(int)Math.signum(delta);
				else 
					return pw1.getID()-pw2.getID();
			}
		});
		return list;
	}
	public static List<PlayerWeight> getNowMinusWeight(float minWeight) {
		ArrayList<PlayerWeight> list=(ArrayList<PlayerWeight>)calcWeight(minWeight).clone();
		Collections.sort(list,new Comparator<PlayerWeight>() {
			@Override
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta=pw1.getNowMinusWeight()-pw2.getNowMinusWeight();
				if(delta!=0.0f)
					return -(int)Math.signum(delta);
				else 
					return pw1.getID()-pw2.getID();
			}
		});
		return list;
	}
	/**
	 * Ranks by best-year black-win weight; players with no qualifying year have 0 and fall to the
	 * end, ordered by ID.
	 */
	public static List<PlayerWeight> getGoldWeight(float minWeight) {
		ArrayList<PlayerWeight> list=(ArrayList<PlayerWeight>)calcWeight(minWeight).clone();
		Collections.sort(list,new Comparator<PlayerWeight>() {
			@Override
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta=pw1.getGoldWeight()-pw2.getGoldWeight();
				if(delta!=0.0f)
					return -(int)Math.signum(delta);
				else 
					return pw1.getID()-pw2.getID();
			}
		});
		return list;
	}
}
