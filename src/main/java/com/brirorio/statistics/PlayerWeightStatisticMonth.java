/*
 * Builds a per-player ranking from weighted non-amateur match results and keeps it in static
 * fields as a cache. calcWeight first runs one totals query to decide whether the cached list is
 * still current. Otherwise it runs six per-player queries for each of three cutoff dates (the
 * first day of this month, of last month, and of this month one year earlier) and merges the rows
 * by player ID into PlayerWeight objects. Each cutoff yields a plain weight sum and a sum that
 * halves every three years back from that cutoff, with extra multiples added for final matches.
 * Six sorts then write 1-based ranks, and the public synchronized getters return a shallow copy
 * re-sorted for display.
 */
package com.brirorio.statistics;

import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * All state is static, so every caller shares one cached list. The public getters are static
 * synchronized, which serializes them on the class object while calcWeight rewrites the statics.
 */
public class PlayerWeightStatisticMonth {
	/**
	 * Per-player record filled by calcWeight, with one instance per player ID in each built list.
	 * The cached list and the copies handed out hold these same instances, so a setter called on a
	 * returned item also changes the cache.
	 */
	public static class PlayerWeight {
		int ID;
		String Name;
		int Sex;
		String Nation;
		Date BirthDate;
		/**
		 * Matches counted by the two plain queries for the current-month cutoff, with Black and
		 * White rows added together. The earlier cutoffs never touch it.
		 */
		int Count;
		/**
		 * Undecayed sum of GameClass.Weight up to the current-month cutoff, plus the coefficient
		 * multiples that calcWeight adds for final matches.
		 */
		float HistoryWeight;
		/**
		 * The same sums computed with the previous-month cutoff (prevMonth) and with the cutoff
		 * one year before this month's (prevYear).
		 */
		float prevMonthHistoryWeight;
		float prevYearHistoryWeight;
		/**
		 * Ranks are 1-based list positions after the matching sort. Equal weights are split by
		 * ascending ID, so no two players share a rank.
		 */
		int HistoryOrder;
		int prevMonthHistoryOrder;
		int prevYearHistoryOrder;
		/**
		 * Like HistoryWeight, but each match's weight is multiplied by 0.5 raised to its age in
		 * days at the cutoff divided by half_life.
		 */
		float NowWeight;
		float prevMonthNowWeight;
		float prevYearNowWeight;
		int NowOrder;
		int prevMonthNowOrder;
		int prevYearNowOrder;
		/**
		 * Final matches counted by the champion queries for the current-month cutoff;
		 * RunnerupCount does the same for the runner-up queries. Neither is filled for the earlier
		 * cutoffs.
		 */
		int ChampionCount;
		int RunnerupCount;
		
		
		public PlayerWeight(int id, String name, int sex, String nation,
				Date birthDate) {
			ID = id;
			Name = name;
			Sex = sex;
			Nation = nation;
			BirthDate = birthDate;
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

		public int getSex() {
			return Sex;
		}
		
		public String getSexString() {
			// Value 1 gives the first label; every other value, including 0 or any unknown code,
			// gives the second.
			return Sex == 1 ? "男" : "女";
		}

		public String getAdditionalSexString() {
			// Empty for value 1, so only the other value gets a suffix to append after a name.
			return Sex == 1 ? "" : "（女）";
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
			// %1$tF prints the date as year-month-day with a four-digit year. A null date gives an
			// empty string instead of an exception.
			return BirthDate == null ? "" : String.format("%1$tF", BirthDate);
		}
		
		public float getYearold() {
			// Milliseconds since birth are divided down to days and then by 365.2425, the mean
			// Gregorian year, so an age of 3652.425 days gives 10.0. Without a birth date it
			// returns -1, which callers must not read as an age.
			return BirthDate == null ? -1 : (float)((new Date().getTime() - BirthDate.getTime())/1000.0/86400.0/365.2425);
		}
		
		public String getYearoldString() {
			// Same arithmetic as getYearold, printed with one decimal in a field at least four
			// characters wide, so 8.34 years prints as " 8.3".
			return BirthDate == null ? "" : String.format("%1$4.1f", (new Date().getTime() - BirthDate.getTime())/1000.0/86400.0/365.2425);
		}
		
		public int getChampionCount() {
			return ChampionCount;
		}
		
		public void setChampionCount(int championCount) {
			ChampionCount = championCount;
		}
		
		public int getRunnerupCount() {
			return RunnerupCount;
		}
		
		public void setRunnerupCount(int runnerupCount) {
			RunnerupCount = runnerupCount;
		}

		public int getCount() {
			return Count;
		}
		
		public void setCount(int count) {
			Count = count;
		}
		
		public float getHistoryWeight() {
			return HistoryWeight;
		}
		
		public void setHistoryWeight(float weight) {
			HistoryWeight = weight;
		}
		
		public float getNowWeight() {
			return NowWeight;
		}
		
		public void setNowWeight(float nowWeight) {
			NowWeight = nowWeight;
		}
		
		public int getHistoryOrder() {
			return HistoryOrder;
		}
		
		public void setHistoryOrder(int order) {
			HistoryOrder = order;
		}

		public float getPrevMonthHistoryWeight() {
			return prevMonthHistoryWeight;
		}

		public void setPrevMonthHistoryWeight(float prevMonthHistoryWeight) {
			this.prevMonthHistoryWeight = prevMonthHistoryWeight;
		}

		public float getPrevYearHistoryWeight() {
			return prevYearHistoryWeight;
		}

		public void setPrevYearHistoryWeight(float prevYearHistoryWeight) {
			this.prevYearHistoryWeight = prevYearHistoryWeight;
		}

		public int getPrevMonthHistoryOrder() {
			return prevMonthHistoryOrder;
		}

		public void setPrevMonthHistoryOrder(int prevMonthHistoryOrder) {
			this.prevMonthHistoryOrder = prevMonthHistoryOrder;
		}

		public int getPrevYearHistoryOrder() {
			return prevYearHistoryOrder;
		}

		public void setPrevYearHistoryOrder(int prevYearHistoryOrder) {
			this.prevYearHistoryOrder = prevYearHistoryOrder;
		}

		public float getPrevMonthNowWeight() {
			return prevMonthNowWeight;
		}

		public void setPrevMonthNowWeight(float prevMonthNowWeight) {
			this.prevMonthNowWeight = prevMonthNowWeight;
		}

		public float getPrevYearNowWeight() {
			return prevYearNowWeight;
		}

		public void setPrevYearNowWeight(float prevYearNowWeight) {
			this.prevYearNowWeight = prevYearNowWeight;
		}
		
		public int getNowOrder() {
			return NowOrder;
		}

		public void setNowOrder(int nowOrder) {
			NowOrder = nowOrder;
		}

		public int getPrevMonthNowOrder() {
			return prevMonthNowOrder;
		}

		public void setPrevMonthNowOrder(int prevMonthOrder) {
			this.prevMonthNowOrder = prevMonthOrder;
		}

		public int getPrevYearNowOrder() {
			return prevYearNowOrder;
		}

		public void setPrevYearNowOrder(int prevYearOrder) {
			this.prevYearNowOrder = prevYearOrder;
		}
	}
	
	/**
	 * Result of the last complete build; null until one finishes. totalWeight and nowTotalWeight
	 * hold the database-wide sums seen at that build, and lastMinWeight holds the threshold used.
	 * calcWeight compares all of them before reusing the list.
	 */
	static ArrayList<PlayerWeight> pwlist = null;
	static float totalWeight = 0f;
	static float nowTotalWeight = 0f;
	static float lastMinWeight = 0f;
	/**
	 * Half-life in days for the SQL decay: three mean years, about 1095.73 days. A match that many
	 * days before the cutoff contributes half its weight, and one twice as old contributes a
	 * quarter.
	 */
	static double half_life = 3*365.2425;
	/**
	 * Extra multiplier for each final counted by the champion queries, added on top of the weight
	 * the plain queries already gave that match. runnerup_coefficient is the multiplier for finals
	 * with the opposite result.
	 */
	static float champion_coefficient = 2;
	static float runnerup_coefficient = 1;
	
	public static String getHalfLife() {
		// Fixed label that is not derived from half_life, so changing half_life leaves this text
		// unchanged.
		return "3年";
	}
	/**
	 * Cutoff strings in year-month-day form with an unpadded month and day 1. calcWeight sets them
	 * on each rebuild, and they are used both as SQL date literals and by the getters below.
	 * this_month_name labels the month before this_month.
	 */
	static String this_month = "";
	static String this_month_name;
	static String prev_year = "";
	static String prev_month = "";

	public static String getThis_month() {
		return this_month;
	}

	public static String getThis_month_name() {
		return this_month_name;
	}

	public static String getPrev_year() {
		return prev_year;
	}

	public static String getPrev_month() {
		return prev_month;
	}
	/**
	 * Returns the player list for the given minimum weight, either the cached one or a new build.
	 * A build merges eighteen queries by player ID. A player found by any query gets an entry,
	 * with zeros for periods where they had no rows. If a query throws, the error is printed and
	 * the partly filled list is still sorted and returned, while pwlist, the totals and
	 * lastMinWeight keep their old values.
	 */
	static ArrayList<PlayerWeight> calcWeight(float minWeight) {
		ArrayList<PlayerWeight> list = new ArrayList<PlayerWeight>();
		Hashtable<Integer, PlayerWeight> ht = new Hashtable<Integer, PlayerWeight>();
		Database database = null;
		try {
			// Calendar.MONTH is 0-based, so month+1 goes into the strings; day 1 makes every
			// cutoff the first of a month.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			String _this_month = String.format("%1$d-%2$d-1", year, month+1);
			String _prev_year = String.format("%1$d-%2$d-1", year - 1, month+1);
			// Steps back one month for the previous-month cutoff. In January, month becomes -1, so
			// it wraps to 11 and the year drops by one, giving December of the prior year.
			if(--month < 0) {
				month = 11;
				--year;
			}
			String _prev_month = String.format("%1$d-%2$d-1", year, month+1);
			// Built from the already decremented year and month, so this is the previous month's
			// label. It is assigned before the cache check, so it is refreshed even when the cache
			// is reused.
			this_month_name = year + "年" + (month+1) +"月";
			database = new Database();
			database.setAutoCommit(false);
			
			// Database-wide sums over all non-amateur matches held before now: the plain weight
			// and the weight decayed against the current date. They serve only as a fingerprint of
			// the data for the cache check and are not used in the rankings.
			String sql = "select sum(GameClass.Weight)," +
					"sum(GameClass.Weight * power(0.5000000, datediff(DD,Match.HoldDate,getDate())/" + half_life +")) " +
					"from Match, GameDetailInfor, GameGeneralInfor, GameClass " +
					"where Match.GameID=GameDetailInfor.ID and Match.HoldDate is not null and Match.HoldDate < getDate()" +
					"  and GameDetailInfor.GeneralID=GameGeneralInfor.ID " +
					"  and GameGeneralInfor.GameClassID=GameClass.ID" +
					"  and GameGeneralInfor.Amateur=0";
			ResultSet rs = database.queryAll(sql);
			// An aggregate with no GROUP BY returns exactly one row, so the result of next() is
			// not checked. Over zero matches both sums are SQL NULL, which getFloat reads as 0.
			rs.next();
			float _totalWeight = rs.getFloat(1);
			float _nowTotalWeight = rs.getFloat(2);
			// Reuses the cached list only if both totals moved by less than 0.1 and the month and
			// minWeight are unchanged. This return skips the sorts at the end; the cached players still carry
			// the ranks from their last sort. The decayed total is measured against today, so it
			// drifts day by day and can force a rebuild within a month.
			if(pwlist != null && minWeight == lastMinWeight && Math.abs(totalWeight - _totalWeight) < 0.1 && 
					Math.abs(nowTotalWeight - _nowTotalWeight) < 0.1 &&
					_this_month.equals(this_month))
				return pwlist;
			// The month statics are replaced before the player queries, which read them.
			this_month = _this_month;
			prev_year = _prev_year;
			prev_month = _prev_month;
			
			// Plain per-player query. %1$s selects Match.BlackPlayerID or Match.WhitePlayerID, and
			// %2$d is the Match.Result value paired with that side. %3$f is the minimum per-player
			// total in HAVING. %4$s is the cutoff date, which both excludes matches held on or
			// after it and serves as the reference day for decay.
			String sql_format = "select Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday, count(*), sum(GameClass.Weight), sum(GameClass.Weight * power(0.5000000, datediff(DD,Match.HoldDate,'%4$s')/" + half_life +")) " +
					"from Player, Nation, Match, GameDetailInfor, GameGeneralInfor, GameClass " +
					"where Player.ID=Match.%1$sPlayerID and Player.NationID=Nation.ID and Match.Result=%2$d "+
					"  and Match.GameID=GameDetailInfor.ID and Match.HoldDate is not null and Match.HoldDate < '%4$s' " + 
					"  and GameDetailInfor.GeneralID=GameGeneralInfor.ID "+
					"  and GameGeneralInfor.GameClassID=GameClass.ID "+
					"  and GameGeneralInfor.Amateur=0 and Player.PlayerClass=1 and GameClass.Weight > 0 "+
					"group by Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday " +
					"having sum(GameClass.Weight) > %3$f " +
					"order by sum(GameClass.Weight) desc";

			// Final-match query for the champion and runner-up bonuses. It adds Match.final=1 and
			// applies %3$f to each match's GameClass.Weight rather than to the group sum. It has
			// no HAVING, so it can add players whose plain total missed the threshold.
			String sql_format_cr = "select Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday, count(*), sum(GameClass.Weight), sum(GameClass.Weight * power(0.5000000, datediff(DD,Match.HoldDate,'%4$s')/" + half_life +")) " +
					"from Player, Nation, Match, GameDetailInfor, GameGeneralInfor, GameClass " +
					"where Player.ID=Match.%1$sPlayerID and Player.NationID=Nation.ID and Match.Result=%2$d "+
					"  and Match.GameID=GameDetailInfor.ID and Match.HoldDate is not null and Match.HoldDate < '%4$s' and Match.final=1 "+ 
					"  and GameDetailInfor.GeneralID=GameGeneralInfor.ID "+
					"  and GameGeneralInfor.GameClassID=GameClass.ID "+
					"  and GameGeneralInfor.Amateur=0 and Player.PlayerClass=1 and GameClass.Weight > %3$f " +
					"group by Player.ID,Player.Name,Player.Sex,Nation.Name,Player.Birthday "+
					"order by sum(GameClass.Weight) desc";
			
			// Black with Result 1 and White with Result 2 form the plain pairing; the runner-up
			// queries below swap the Result value for each side.
			sql = String.format(sql_format, "Black", 1, minWeight, this_month);
			rs = database.queryAll(sql);
			while(rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				int Sex = rs.getInt(3);
				String Nation = rs.getString(4);
				Date Birthday = database.getDate(5);
				int count = rs.getInt(6);
				float weight = rs.getFloat(7);
				float nowWeight = rs.getFloat(8);
				// The Hashtable keeps one PlayerWeight per ID across all eighteen queries, while
				// list keeps first-seen order. A new player must be added to both.
				PlayerWeight pw = ht.get(ID);
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				// Assigning is enough because this is the first query of a build, so every object
				// here is new and zeroed; each later query adds to the stored values.
				pw.setCount(count);
				pw.setHistoryWeight(weight);
				pw.setNowWeight(nowWeight);
			}

			sql = String.format(sql_format, "White", 2, minWeight, this_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				// Added onto the Black totals, so a player who played both colours gets one
				// combined count and weight.
				pw.setCount(count + pw.getCount());
				pw.setHistoryWeight(weight + pw.getHistoryWeight());
				pw.setNowWeight(nowWeight + pw.getNowWeight());
			}
			
			// considering runnerup
			sql = String.format(sql_format_cr, "Black", 1, minWeight, this_month);
			// Champion pass over finals with the same Result pairing as the plain queries. Such a
			// match was already counted once above, so with champion_coefficient 2 a final of
			// weight 5 ends at 5 + 2*5 = 15 in HistoryWeight, provided 5 exceeds minWeight.
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				// The Black query assigns and the White query adds, the same pattern as the plain
				// counts.
				pw.setChampionCount(count);
				pw.setHistoryWeight(champion_coefficient * weight + pw.getHistoryWeight());
				pw.setNowWeight(champion_coefficient * nowWeight + pw.getNowWeight());
			}

			sql = String.format(sql_format_cr, "White", 2, minWeight, this_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setChampionCount(count + pw.getChampionCount());
				pw.setHistoryWeight(champion_coefficient * weight + pw.getHistoryWeight());
				pw.setNowWeight(champion_coefficient * nowWeight + pw.getNowWeight());
			}

			// Runner-up pass with the opposite pairing: Black with Result 2, White with Result 1.
			// The threshold is 0.0f, so any positive-weight final counts. A final of weight 5 adds
			// 1*5 = 5, and the plain queries never counted it for this player.
			sql = String.format(sql_format_cr, "Black", 2, 0.0f, this_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				// Assigned here and added to by the White query below, as with ChampionCount.
				pw.setRunnerupCount(count);
				pw.setHistoryWeight(runnerup_coefficient * weight + pw.getHistoryWeight());
				pw.setNowWeight(runnerup_coefficient * nowWeight + pw.getNowWeight());
			}

			sql = String.format(sql_format_cr, "White", 1, 0.0f, this_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setRunnerupCount(count + pw.getRunnerupCount());
				pw.setHistoryWeight(runnerup_coefficient * weight + pw.getHistoryWeight());
				pw.setNowWeight(runnerup_coefficient * nowWeight + pw.getNowWeight());
			}
			
			//for prev-month
			sql = String.format(sql_format, "Black", 1, minWeight, prev_month);
			// Previous-month cutoff: the same six queries with prev_month, filling only the
			// prevMonth weights, with decay measured back from prev_month rather than from today.
			// Count and the champion and runner-up counts stay those of the current cutoff.
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				// Assigned rather than added because no earlier query touches the prevMonth
				// fields, so they are still zero.
				pw.setPrevMonthHistoryWeight(weight);
				pw.setPrevMonthNowWeight(nowWeight);
			}

			sql = String.format(sql_format, "White", 2, minWeight, prev_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				// White rows are added onto the Black ones, as for the current cutoff.
				pw.setPrevMonthHistoryWeight(weight + pw.getPrevMonthHistoryWeight());
				pw.setPrevMonthNowWeight(nowWeight + pw.getPrevMonthNowWeight());
			}

			// considering runnerup
			sql = String.format(sql_format_cr, "Black", 1, minWeight, prev_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				// The bonus multiples mirror the current cutoff exactly, so the three periods are
				// built the same way.
				pw.setPrevMonthHistoryWeight(champion_coefficient * weight + pw.getPrevMonthHistoryWeight());
				pw.setPrevMonthNowWeight(champion_coefficient * nowWeight + pw.getPrevMonthNowWeight());
			}

			sql = String.format(sql_format_cr, "White", 2, minWeight, prev_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevMonthHistoryWeight(champion_coefficient * weight + pw.getPrevMonthHistoryWeight());
				pw.setPrevMonthNowWeight(champion_coefficient * nowWeight + pw.getPrevMonthNowWeight());
			}

			sql = String.format(sql_format_cr, "Black", 2, 0.0f, prev_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevMonthHistoryWeight(runnerup_coefficient * weight + pw.getPrevMonthHistoryWeight());
				pw.setPrevMonthNowWeight(runnerup_coefficient * nowWeight + pw.getPrevMonthNowWeight());
			}

			sql = String.format(sql_format_cr, "White", 1, 0.0f, prev_month);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevMonthHistoryWeight(runnerup_coefficient * weight + pw.getPrevMonthHistoryWeight());
				pw.setPrevMonthNowWeight(runnerup_coefficient * nowWeight + pw.getPrevMonthNowWeight());
			}
			//for prev-year
			sql = String.format(sql_format, "Black", 1, minWeight, prev_year);
			// Same-month-last-year cutoff: the six queries again with prev_year, filling only the
			// prevYear weights, decayed back from that date.
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevYearHistoryWeight(weight);
				pw.setPrevYearNowWeight(nowWeight);
			}

			sql = String.format(sql_format, "White", 2, minWeight, prev_year);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevYearHistoryWeight(weight + pw.getPrevYearHistoryWeight());
				pw.setPrevYearNowWeight(nowWeight + pw.getPrevYearNowWeight());
			}
			
			// considering runnerup
			sql = String.format(sql_format_cr, "Black", 1, minWeight, prev_year);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevYearHistoryWeight(champion_coefficient * weight + pw.getPrevYearHistoryWeight());
				pw.setPrevYearNowWeight(champion_coefficient * nowWeight + pw.getPrevYearNowWeight());
			}

			sql = String.format(sql_format_cr, "White", 2, minWeight, prev_year);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevYearHistoryWeight(champion_coefficient * weight + pw.getPrevYearHistoryWeight());
				pw.setPrevYearNowWeight(champion_coefficient * nowWeight + pw.getPrevYearNowWeight());
			}

			sql = String.format(sql_format_cr, "Black", 2, 0.0f, prev_year);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevYearHistoryWeight(runnerup_coefficient * weight + pw.getPrevYearHistoryWeight());
				pw.setPrevYearNowWeight(runnerup_coefficient * nowWeight + pw.getPrevYearNowWeight());
			}

			sql = String.format(sql_format_cr, "White", 1, 0.0f, prev_year);
			rs = database.queryAll(sql);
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
				if(pw == null) {
					pw = new PlayerWeight(ID, Name, Sex, Nation, Birthday);
					list.add(pw);
					ht.put(ID, pw);
				}
				pw.setPrevYearHistoryWeight(runnerup_coefficient * weight + pw.getPrevYearHistoryWeight());
				pw.setPrevYearNowWeight(runnerup_coefficient * nowWeight + pw.getPrevYearNowWeight());
			}
			// The list is stored as the cache only after it is completely filled.
			pwlist = list;
			// The totals and threshold are saved together with the list, so the next cache check
			// compares against the data this list was built from.
			totalWeight = _totalWeight;
			nowTotalWeight = _nowTotalWeight;
			lastMinWeight = minWeight;
		}
		catch(Exception e)
		{
			// Any SQL or driver failure ends here. The method does not rethrow, so callers always
			// get a list, possibly empty or partial.
			System.err.println("统计棋手的积分:PlayerWeightStaistic.calcWeight()");
			e.printStackTrace();
		}
		finally {
			// Also runs on the cache-hit return, so the connection is closed on every path once it
			// has been opened.
			if(database != null) database.close();
		}
		// Each sort reorders the whole list and writes one rank field. With unique IDs each
		// comparator is a total order, so the ranks do not depend on the order of these calls. The
		// returned list order does, and it comes from sortNowWeight because that sort runs last.
		sortPrevYearHistoryWeight(list);
		sortPrevMonthHistoryWeight(list);
		sortHistoryWeight(list);
		sortPrevYearNowWeight(list);
		sortPrevMonthNowWeight(list);
		sortNowWeight(list);
		
		return list;
	}

	/**
	 * Sorts by HistoryWeight, largest first, and stores each player's 1-based position as
	 * HistoryOrder.
	 */
	static void sortHistoryWeight(ArrayList<PlayerWeight> list) {
		Collections.sort(list, new Comparator<PlayerWeight>() {
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				// Negating the signum gives descending order: weights 12.5 and 10 give delta 2.5,
				// signum 1, result -1, so the heavier player comes first. Casting the float
				// difference directly would turn a delta such as 0.4 into 0, which would read as a
				// tie.
				float delta = pw1.getHistoryWeight() - pw2.getHistoryWeight();
				if(delta != 0)
					return -(int)Math.signum(delta);
				else
					return pw1.getID() - pw2.getID();
			}
		});
		// Ranks are positions, so equal weights still get consecutive ranks, with the smaller ID
		// ranked first.
		for(int index = 0; index < list.size(); ++index) {
			PlayerWeight pw = list.get(index);
			pw.setHistoryOrder(index + 1);
		}
	}
	
	/**
	 * Same scheme on prevMonthHistoryWeight, writing prevMonthHistoryOrder.
	 */
	static void sortPrevMonthHistoryWeight(ArrayList<PlayerWeight> list) {
		Collections.sort(list, new Comparator<PlayerWeight>() {
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta = pw1.getPrevMonthHistoryWeight() - pw2.getPrevMonthHistoryWeight();
				if(delta != 0)
					return -(int)Math.signum(delta);
				else
					return pw1.getID() - pw2.getID();
			}
		});
		for(int index = 0; index < list.size(); ++index) {
			PlayerWeight pw = list.get(index);
			pw.setPrevMonthHistoryOrder(index + 1);
		}
	}
	
	/**
	 * Same scheme on prevYearHistoryWeight, writing prevYearHistoryOrder.
	 */
	static void sortPrevYearHistoryWeight(ArrayList<PlayerWeight> list) {
		Collections.sort(list, new Comparator<PlayerWeight>() {
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta = pw1.getPrevYearHistoryWeight() - pw2.getPrevYearHistoryWeight();
				if(delta != 0)
					return -(int)Math.signum(delta);
				else
					return pw1.getID() - pw2.getID();
			}
		});
		for(int index = 0; index < list.size(); ++index) {
			PlayerWeight pw = list.get(index);
			pw.setPrevYearHistoryOrder(index + 1);
		}
	}
	
	/**
	 * Same scheme on NowWeight. It runs last in calcWeight and is used by getSelvalixWeight, so it
	 * decides the order both of those return.
	 */
	static void sortNowWeight(ArrayList<PlayerWeight> list) {
		Collections.sort(list, new Comparator<PlayerWeight>() {
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta = pw1.getNowWeight() - pw2.getNowWeight();
				if(delta != 0)
					return -(int)Math.signum(delta);
				else
					return pw1.getID() - pw2.getID();
			}
		});
		for(int index = 0; index < list.size(); ++index) {
			PlayerWeight pw = list.get(index);
			pw.setNowOrder(index + 1);
		}
	}
	
	/**
	 * Same scheme on prevMonthNowWeight, writing prevMonthNowOrder.
	 */
	static void sortPrevMonthNowWeight(ArrayList<PlayerWeight> list) {
		Collections.sort(list, new Comparator<PlayerWeight>() {
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta = pw1.getPrevMonthNowWeight() - pw2.getPrevMonthNowWeight();
				if(delta != 0)
					return -(int)Math.signum(delta);
				else
					return pw1.getID() - pw2.getID();
			}
		});
		for(int index = 0; index < list.size(); ++index) {
			PlayerWeight pw = list.get(index);
			pw.setPrevMonthNowOrder(index + 1);
		}
	}
	
	/**
	 * Same scheme on prevYearNowWeight, writing prevYearNowOrder.
	 */
	static void sortPrevYearNowWeight(ArrayList<PlayerWeight> list) {
		Collections.sort(list, new Comparator<PlayerWeight>() {
			public int compare(PlayerWeight pw1, PlayerWeight pw2) {
				float delta = pw1.getPrevYearNowWeight() - pw2.getPrevYearNowWeight();
				if(delta != 0)
					return -(int)Math.signum(delta);
				else
					return pw1.getID() - pw2.getID();
			}
		});
		for(int index = 0; index < list.size(); ++index) {
			PlayerWeight pw = list.get(index);
			pw.setPrevYearNowOrder(index + 1);
		}
	}
	
	/**
	 * Synchronized on the class, so only one of these getters runs calcWeight and the sorts at a
	 * time while they rewrite the statics and rank fields. The clone is a shallow copy: re-sorting
	 * it leaves the cached list's order alone, but its PlayerWeight objects are the cached ones.
	 */
	public static synchronized List<PlayerWeight> getHistoryWeight(float minWeight) {
		// The cast holds because calcWeight declares an ArrayList and ArrayList.clone returns an
		// ArrayList.
		ArrayList<PlayerWeight> list = (ArrayList<PlayerWeight>)calcWeight(minWeight).clone();
		// For the same set of players this assigns the same HistoryOrder values calcWeight did; it
		// changes only the copy's order, from decayed weight to plain weight.
		sortHistoryWeight(list);
		
		return list;
	}
	
	/**
	 * Fixed threshold 0.1f: a player needs a plain weight sum above 0.1 to enter through the plain
	 * queries. A call in between with any other minWeight forces a rebuild, since lastMinWeight
	 * must match for the cache to be reused.
	 */
	public static synchronized ArrayList<PlayerWeight> getSelvalixHistoryWeight() {
		ArrayList<PlayerWeight> list = (ArrayList<PlayerWeight>)calcWeight(0.1f).clone();
		sortHistoryWeight(list);
		
		return list;
	}
	
	/**
	 * Same data as getSelvalixHistoryWeight, but ordered by decayed weight.
	 */
	public static synchronized ArrayList<PlayerWeight> getSelvalixWeight() {
		// Passes the same 0.1f, so it reuses the same cache entry; sorting the copy by NowWeight
		// rewrites NowOrder on the shared objects with the same values.
		ArrayList<PlayerWeight> list = (ArrayList<PlayerWeight>)calcWeight(0.1f).clone();
		sortNowWeight(list);
		
		return list;
	}
	
	public static void main(String argv[]) {
		// Prints 0.5^(30/half_life), the share of weight a match keeps 30 days before the cutoff:
		// 30/1095.7275 is about 0.0274, giving about 0.981.
		System.out.println(Math.pow(0.5, 30/half_life));
	}
	
}
