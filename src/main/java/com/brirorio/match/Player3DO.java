/*
 * Finds streaks of consecutive wins or losses among the matches stored in the database, both for
 * single players and for ordered pairs of opponents. Each query row with result 1 or 2 is turned
 * into one Result per side (1 for a win, 0 for a loss) inside a PlayerMatch or Player2Match.
 * calcContinuous then sorts those results by date and match id and splits them into runs, and the
 * getters pick the longest run, the latest run or every long run. The static entry points filter
 * these runs by minVictoryNum, minVictoryNum2 and livedays and sort them with the run classes'
 * compareTo. calcContinuous3Match keeps its output in static lists guarded by lock and reuses them
 * while the match count, the highest match id and the requested result are unchanged.
 */
package com.brirorio.match;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

public class Player3DO {

	/**
	 * One unbroken run of identical outcomes for player1 against player2, built match by match by
	 * Player2Match.calcContinuous.
	 */
	public static class Continuous2Result implements Comparable<Continuous2Result> {
		int player1id, player2id;
		String player1name, player2name;
		/**
		 * 1 when player1 won every match in the run, 0 when player1 lost every one.
		 */
		int result;
		/**
		 * Earliest and latest match dates seen by add; both stay null until the first add.
		 */
		Date date1 = null, date2 = null;
		/**
		 * Match ids in the order add was called, which is chronological because calcContinuous
		 * feeds it sorted results.
		 */
		ArrayList<Integer> mlist = new ArrayList<Integer>();

		public Continuous2Result(int result) {
			this.result = result;
		}

		/**
		 * Dates are compared by their millisecond values, so the order of add calls affects only
		 * the order of mlist, not date1 or date2.
		 */
		public void add(Date date, int matchid) {
			mlist.add(matchid);

			if ((date1 == null) || (date1.getTime() > date.getTime()))
				date1 = date;
			if ((date2 == null) || (date2.getTime() < date.getTime()))
				date2 = date;
		}

		/**
		 * Longer runs sort first. Among runs of equal length, the run whose last match is earlier
		 * comes first, then the lower player1id. For example, counts 7 and 5 give a negative value
		 * for the 7-match run, which places it ahead. date2 is set once any match has been added.
		 */
		public int compareTo(Continuous2Result r) {
			// 纯势次数递减排序 
			int rc = r.getCount() - this.getCount();
			if (rc != 0)
				return rc;

			// 纯势日期递增排序
			long d = date2.getTime() - r.date2.getTime();
			if (d != 0)
				return (d < 0) ? -1 : 1;

			// 纯势选手ID递增排序
			return player1id - r.player1id;
		}

		public int getResult() {
			return result;
		}

		public Date getDate1() {
			return date1;
		}

		/**
		 * %tF renders date1 as yyyy-MM-dd, and every hyphen is then replaced with a dot, giving
		 * yyyy.MM.dd.
		 */
		public String getDate1String() {
			return String.format("%1$tF", date1).replaceAll("[\\-]", ".");
		}

		public Date getDate2() {
			return date2;
		}

		public String getDate2String() {
			return String.format("%1$tF", date2).replaceAll("[\\-]", ".");
		}

		/**
		 * Returns the live list rather than a copy, so changes to it also change getCount.
		 */
		public ArrayList<Integer> getMatchIDList() {
			return mlist;
		}

		public int getCount() {
			return mlist.size();
		}

		/**
		 * Joins the ids with commas and no spaces: ids 12, 15 and 20 give "12,15,20", and an empty
		 * run gives an empty string.
		 */
		public String getMatchIDListString() {
			StringBuilder sb = new StringBuilder();
			for (int index = 0; index < mlist.size(); ++index) {
				if (index != 0)
					sb.append(",");
				sb.append(String.valueOf(mlist.get(index)));
			}
			return sb.toString();
		}

		public int getPlayer1id() {
			return player1id;
		}

		public void setPlayer1id(int player1id) {
			this.player1id = player1id;
		}

		public int getPlayer2id() {
			return player2id;
		}

		public void setPlayer2id(int player2id) {
			this.player2id = player2id;
		}

		public String getPlayer1name() {
			return player1name;
		}

		public void setPlayer1name(String player1name) {
			this.player1name = player1name;
		}

		public String getPlayer2name() {
			return player2name;
		}

		public void setPlayer2name(String player2name) {
			this.player2name = player2name;
		}

		/**
		 * Same list object as getMatchIDList.
		 */
		public ArrayList<Integer> getMlist() {
			return mlist;
		}

		/**
		 * Replacing the list changes getCount but leaves date1 and date2 as they were.
		 */
		public void setMlist(ArrayList<Integer> mlist) {
			this.mlist = mlist;
		}

		public void setResult(int result) {
			this.result = result;
		}

		public void setDate1(Date date1) {
			this.date1 = date1;
		}

		public void setDate2(Date date2) {
			this.date2 = date2;
		}
	}

	/**
	 * Per-player counterpart of Continuous2Result: one run of identical outcomes for a single
	 * player against any opponents, built by PlayerMatch.calcContinuous.
	 */
	public static class ContinuousResult implements Comparable<ContinuousResult> {
		int playerid;
		String playername;
		Date date1 = null, date2 = null;
		ArrayList<Integer> mlist = new ArrayList<Integer>();
		/**
		 * 1 for a winning run and 0 for a losing run, matching the matchresult value passed to the
		 * calc methods.
		 */
		int result;

		public ContinuousResult(int result) {
			this.result = result;
		}

		public void add(Date date, int matchid) {
			mlist.add(matchid);

			if ((date1 == null) || (date1.getTime() > date.getTime()))
				date1 = date;
			if ((date2 == null) || (date2.getTime() < date.getTime()))
				date2 = date;
		}

		/**
		 * Same ordering as Continuous2Result.compareTo, with playerid as the final tie-breaker.
		 */
		public int compareTo(ContinuousResult r) {
			// 纯势次数递减排序 
			int rc = r.getCount() - this.getCount();
			if (rc != 0)
				return rc;

			// 纯势日期递增排序
			long d = date2.getTime() - r.date2.getTime();
			if (d != 0)
				return (d < 0) ? -1 : 1;

			// 纯势选手ID递增排序
			return playerid - r.playerid;
		}

		public int getResult() {
			return result;
		}

		public Date getDate1() {
			return date1;
		}

		public String getDate1String() {
			return String.format("%1$tF", date1).replaceAll("[\\-]", ".");
		}

		public Date getDate2() {
			return date2;
		}

		public String getDate2String() {
			return String.format("%1$tF", date2).replaceAll("[\\-]", ".");
		}

		public ArrayList<Integer> getMatchIDList() {
			return mlist;
		}

		public int getCount() {
			return mlist.size();
		}

		public String getMatchIDListString() {
			StringBuilder sb = new StringBuilder();
			for (int index = 0; index < mlist.size(); ++index) {
				if (index != 0)
					sb.append(",");
				sb.append(String.valueOf(mlist.get(index)));
			}
			return sb.toString();
		}

		public int getPlayerid() {
			return playerid;
		}

		public void setPlayerid(int playerid) {
			this.playerid = playerid;
		}

		public String getPlayername() {
			return playername;
		}

		public void setPlayername(String playername) {
			this.playername = playername;
		}

		public ArrayList<Integer> getMlist() {
			return mlist;
		}

		public void setMlist(ArrayList<Integer> mlist) {
			this.mlist = mlist;
		}

		public void setDate1(Date date1) {
			this.date1 = date1;
		}

		public void setDate2(Date date2) {
			this.date2 = date2;
		}

		public void setResult(int result) {
			this.result = result;
		}
	}

	/**
	 * One match seen from one player's side: result is 1 for a win and 0 for a loss.
	 */
	public static class Result implements Comparable<Result> {
		Date date;
		int matchid;
		int result;

		public Result(Date date, int matchid, int result) {
			this.date = date;
			this.matchid = matchid;
			this.result = result;
		}

		/**
		 * Orders by match date, then by match id, so matches played on the same date still have a
		 * fixed order before runs are split.
		 */
		public int compareTo(Result r) {
			// 纯势日期递增排序
			long d = date.getTime() - r.date.getTime();
			if (d != 0)
				return (d < 0) ? -1 : 1;

			// 比赛ID递增排序
			return matchid - r.matchid;
		}

		public int getResult() {
			return result;
		}

		public Date getDate() {
			return date;
		}

		public int getMatchid() {
			return matchid;
		}
	}

	/**
	 * 纯势统计用
	 */
	// 最小的纯势成立胜利次数
	public static int minVictoryNum = 5;
	// 最小的现役纯势成立胜利次数
	public static int minVictoryNum2 = 2;
	// 现役纯势天数限制
	public static int livedays = 365;

	/**
	 * 计算最大纯势记录
	 * 
	 * @param matchresult
	 *            纯势类型（胜=1 负=0）
	 */
	public static ArrayList<ContinuousResult> calcContinuousMatch(
			int matchresult) {
		// Players are kept in first-seen order, and ht maps each player id to its single
		// PlayerMatch accumulator.
		ArrayList<PlayerMatch> list = new ArrayList<PlayerMatch>();
		Hashtable<Integer, PlayerMatch> ht = new Hashtable<Integer, PlayerMatch>();

		Database database = null;
		try {
			database = new Database();

			// 查询比赛信息
			String sql = "select m.id, m.BlackPlayerID, pb.name, m.WhitePlayerID, pw.name, m.HoldDate, "
					+ "m.Result from match m, Player pb, Player pw "
					+ "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id "
					+ "and m.HoldDate is not null and (pb.playerclass=1 or pw.playerclass=1)";

			// Only matches with a date and at least one participant of playerclass 1 are read, yet
			// both players of such a match receive a Result.
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int i = 1;
				int matchid = rs.getInt(i++);
				int pbid = rs.getInt(i++);
				String pbname = rs.getString(i++);
				int pwid = rs.getInt(i++);
				String pwname = rs.getString(i++);
				Date date = rs.getDate(i++);
				int result = rs.getInt(i++);

				// Rows whose result is neither 1 nor 2 contribute to no run.
				if (result != 1 && result != 2)
					continue;
				
				PlayerMatch pm = ht.get(pbid);
				if (pm == null) {
					pm = new PlayerMatch(pbid, pbname);
					ht.put(pbid, pm);
					list.add(pm);
				}
				// Result 1 is a win for the black player and anything else a loss; the white
				// player below gets the mirrored test, so each decisive match yields one win and
				// one loss.
				pm.addResult(date, matchid, (result == 1) ? 1 : 0);

				pm = ht.get(pwid);
				if (pm == null) {
					pm = new PlayerMatch(pwid, pwname);
					ht.put(pwid, pm);
					list.add(pm);
				}
				pm.addResult(date, matchid, (result == 2) ? 1 : 0);
			}
		} catch (Exception e) {
			// A failed query is only printed, and the players read before the failure are still
			// processed below.
			e.printStackTrace();
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}

		ArrayList<ContinuousResult> maxContinuousList = new ArrayList<ContinuousResult>();
		// Keeps each player's longest run of the requested outcome if it reaches minVictoryNum
		// matches.
		for (PlayerMatch pm : list) {
			pm.calcContinuous();

			ContinuousResult cr = pm.getMaxContinuousResult(matchresult);
			if (cr != null && cr.getCount() >= minVictoryNum)
				maxContinuousList.add(cr);
		}
		Collections.sort(maxContinuousList);

		ArrayList<ContinuousResult> nowContinuousList = new ArrayList<ContinuousResult>();
		for (PlayerMatch pm : list) {
			pm.calcContinuous();

			ContinuousResult cr = pm.getMaxContinuousResult(matchresult);
			if (cr != null && cr.getCount() >= minVictoryNum2)
				nowContinuousList.add(cr);
		}
		Collections.sort(nowContinuousList);

		return maxContinuousList;
	}

	/**
	 * 纯势统计用
	 */
	public static class PlayerMatch {
		int playerid;
		String playername;
		/**
		 * Every decisive match of this player as a Result; the order is arbitrary until
		 * calcContinuous sorts it.
		 */
		ArrayList<Result> list = new ArrayList<Result>();

		public PlayerMatch(int playerid, String playername) {
			this.playerid = playerid;
			this.playername = playername;
		}

		/**
		 * result must be 1 or 0, because calcContinuous groups runs on exactly this value.
		 */
		public void addResult(Date date, int matchid, int result) {
			list.add(new Result(date, matchid, result));
		}

		/**
		 * Runs in chronological order, filled by calcContinuous; the getters below read only this
		 * list and find nothing until calcContinuous has run.
		 */
		ArrayList<ContinuousResult> continuousList = new ArrayList<ContinuousResult>();

		/**
		 * Sorts the matches, then walks them once, opening a new run whenever the outcome differs
		 * from the previous match. prev_result starts at -1, so the first match always opens a
		 * run. For example, outcomes 1,1,0,1,1,1 give runs of 2 wins, 1 loss and 3 wins. Runs are
		 * appended without clearing continuousList, so each call adds another full set.
		 */
		public void calcContinuous() {
			Collections.sort(list);

			int index;
			ContinuousResult prev_Result = null;
			int prev_result = -1;
			for (index = 0; index < list.size(); index++) {
				Result r = list.get(index);
				int result = r.getResult();
				if (result != prev_result) {
					prev_Result = new ContinuousResult(result);
					prev_Result.playerid = this.playerid;
					prev_Result.playername = this.playername;

					prev_result = result;

					continuousList.add(prev_Result);
				}
				// Every match, including the one that opened the run, is added to the current run.
				prev_Result.add(r.getDate(), r.getMatchid());
			}
		}

		/**
		 * Scans from the newest run backwards and replaces the pick only when a run is strictly
		 * longer, so among equally long runs the newest wins. For example, win runs of 3, 5 and 5
		 * return the last 5. Returns null when the player has no run with that outcome.
		 */
		public ContinuousResult getMaxContinuousResult(int result) {
			ContinuousResult cResult = null;
			for (int index = continuousList.size() - 1; index >= 0; --index) {
				ContinuousResult r = continuousList.get(index);
				if (r.getResult() == result) {
					if (cResult == null) {
						cResult = r;
					} else if (cResult.getCount() < r.getCount()) {
						cResult = r;
					}
				}
			}
			return cResult;
		}
        
		// 返回所有纯势信息（历史+此刻）
		public ArrayList<ContinuousResult> getAllContinuousResult(int result) {
			// Collects, oldest first, every run of the requested outcome that reaches
			// minVictoryNum, not only the longest one.
			ArrayList<ContinuousResult> continuousAllList = new ArrayList<ContinuousResult>();
            for(int index = 0; index < continuousList.size(); ++ index) {
            	ContinuousResult r = continuousList.get(index);
            	if((r.getResult() == result) && (r.getCount() >= minVictoryNum)) {
            		continuousAllList.add(r);
            	}
            }
			return continuousAllList;
		}

		/**
		 * Returns the ongoing run, which is the last run, but only when it has the requested
		 * outcome; it returns null when there are no runs or when the latest match went the other
		 * way.
		 */
		public ContinuousResult getNowContinuousResult(int result) {
			if (continuousList.size() == 0)
				return null;

			ContinuousResult cResult = continuousList.get(continuousList.size() - 1);
			if (cResult.getResult() != result)
				return null;

			return cResult;
		}
	}

	/**
	 * 计算2人之间最大纯势记录
	 */
	public static ArrayList<Continuous2Result> calcContinuous2Match() {
		// Keys are "playerId-opponentId" strings, so each ordered pair has its own Player2Match
		// and every match is recorded twice, once from each side.
		ArrayList<Player2Match> list = new ArrayList<Player2Match>();
		Hashtable<String, Player2Match> ht = new Hashtable<String, Player2Match>();

		Database database = null;
		try {
			database = new Database(true);

			// 查询比赛信息
			String sql = "select m.id, m.BlackPlayerID, pb.name, m.WhitePlayerID, pw.name, m.HoldDate, "
					+ "m.Result from match m, Player pb, Player pw "
					+ "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id "
					+ "and m.HoldDate is not null and (pb.playerclass=1 or pw.playerclass=1)";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int i = 1;
				int matchid = rs.getInt(i++);
				int pbid = rs.getInt(i++);
				String pbname = rs.getString(i++);
				int pwid = rs.getInt(i++);
				String pwname = rs.getString(i++);
				Date date = rs.getDate(i++);
				int result = rs.getInt(i++);

				if (result != 1 && result != 2)
					continue;

				// Black's view of the pair: result 1 is a win for player1.
				String match_ID = String.valueOf(pbid) + "-" + String.valueOf(pwid);
				Player2Match pm = ht.get(match_ID);
				if (pm == null) {
					pm = new Player2Match(pbid, pbname, pwid, pwname);
					ht.put(match_ID, pm);// key是选手1和选手2的id，多少场就加多少场
					list.add(pm);
				}
				pm.addResult(date, matchid, (result == 1) ? 1 : 0);

				// The reversed key gives white's view, where result 2 is player1's win, so every
				// match between two players lands in both of their pair records whatever the
				// colours.
				match_ID = String.valueOf(pwid) + "-" + String.valueOf(pbid);
				pm = ht.get(match_ID);
				if (pm == null) {
					pm = new Player2Match(pwid, pwname, pbid, pbname);
					ht.put(match_ID, pm);// key是选手1和选手2的id，多少场就加多少场
					list.add(pm);
				}
				pm.addResult(date, matchid, (result == 2) ? 1 : 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}

		ArrayList<Continuous2Result> maxContinuousList = new ArrayList<Continuous2Result>();
		// Only player1's winning runs are considered, so a long losing run shows up as the
		// opposite pair's winning run.
		for (Player2Match pm : list) {
			pm.calcContinuous();

			Continuous2Result cr = pm.getMaxContinuousResult();
			if (cr != null && cr.getCount() >= minVictoryNum)
				maxContinuousList.add(cr);
		}
		Collections.sort(maxContinuousList);

		return maxContinuousList;
	}

	/**
	 * 2人之间纯势
	 */
	public static class Player2Match {
		int player1id, player2id;
		String player1name, player2name;
		/**
		 * All decisive matches between the two players, recorded as player1's outcome regardless
		 * of colour.
		 */
		ArrayList<Result> list = new ArrayList<Result>();

		public Player2Match(int player1id, String player1name, int player2id, String player2name) {
			this.player1id = player1id;
			this.player1name = player1name;
			this.player2id = player2id;
			this.player2name = player2name;
		}

		public void addResult(Date date, int matchid, int result) {
			list.add(new Result(date, matchid, result));
		}

		/**
		 * Runs in chronological order, filled only by calcContinuous.
		 */
		ArrayList<Continuous2Result> continuousList = new ArrayList<Continuous2Result>();

		/**
		 * Splits runs the same way as PlayerMatch.calcContinuous and stamps both players onto each
		 * run; it also appends without clearing.
		 */
		public void calcContinuous() {
			Collections.sort(list);

			int index;
			Continuous2Result prev_Result = null;
			int prev_result = -1;
			for (index = 0; index < list.size(); index++) {
				Result r = list.get(index);
				int result = r.getResult();
				if (result != prev_result) {
					prev_Result = new Continuous2Result(result);
					prev_Result.player1id = this.player1id;
					prev_Result.player1name = this.player1name;
					prev_Result.player2id = this.player2id;
					prev_Result.player2name = this.player2name;

					prev_result = result;

					continuousList.add(prev_Result);
				}
				prev_Result.add(r.getDate(), r.getMatchid());
			}
		}

		/**
		 * Longest run of player1 wins (result 1), with ties going to the newest run; returns null
		 * if player1 never beat player2.
		 */
		public Continuous2Result getMaxContinuousResult() {
			Continuous2Result cResult = null;
			for (int index = continuousList.size() - 1; index >= 0; --index) {
				Continuous2Result r = continuousList.get(index);
				if (r.getResult() == 1) {
					if (cResult == null) {
						cResult = r;
					} else if (cResult.getCount() < r.getCount()) {
						cResult = r;
					}
				}
			}
			return cResult;
		}

		/**
		 * Ongoing run, returned only if player1 won the latest match between the two; otherwise
		 * null.
		 */
		public Continuous2Result getNowContinuousResult() {
			if (continuousList.size() == 0)
				return null;

			Continuous2Result cResult = continuousList.get(continuousList.size() - 1);
			if (cResult.getResult() != 1)
				return null;

			return cResult;
		}
	}
	
	/**
	 * Cached outputs of calcContinuous3Match; each rebuild assigns fresh lists instead of clearing
	 * these.
	 */
	static ArrayList<ContinuousResult>  p_maxContinuousList1=new ArrayList<ContinuousResult>();			
	static ArrayList<ContinuousResult>  p_allmaxContinuousList1=new ArrayList<ContinuousResult>();		
	static ArrayList<ContinuousResult>  p_nowContinuousList1=new ArrayList<ContinuousResult>();
	static ArrayList<Continuous2Result> p_maxContinuousList2=new ArrayList<Continuous2Result>();
	static ArrayList<Continuous2Result> p_nowContinuousList2=new ArrayList<Continuous2Result>();
	
	/**
	 * Match count, highest match id and matchresult from the last rebuild whose query loop
	 * completed; all three are zero until then.
	 */
	static int p_matchCount=0;
	static int p_maxMatchID=0;
	static int p_matchresult=0;
	/**
	 * Guards the cached lists and stamps so that only one thread checks or rebuilds them at a
	 * time.
	 */
	static Object lock = new Object();
	
	/**
	 * Results are cached in the static lists and rebuilt only when the total match count, the
	 * highest match id or matchresult differs from the values stored at the last rebuild whose
	 * match query succeeded. The returned array
	 * holds, in order: per-player longest runs, per-pair longest runs, per-player current runs,
	 * per-pair current runs, and every per-player run of at least minVictoryNum matches. A rebuild
	 * fills new lists, so lists that callers already hold are left unchanged.
	 */
	public static ArrayList[] calcContinuous3Match(int matchresult) {
		synchronized(lock) {
			// Cut-off for current runs: livedays before the moment of the call, which is 365 days
			// back with the default.
			Calendar cal = Calendar.getInstance();
	        cal.add(Calendar.DATE, -livedays);
	        Date livedate = cal.getTime();
	        //判断数据库里比赛数和最大id是否变动
	        int matchCount=0;
	        int maxMatchID=0;
	        if(p_maxContinuousList1 != null && p_maxContinuousList2 != null && 
	           p_nowContinuousList1 != null && p_nowContinuousList2 != null &&
	           p_allmaxContinuousList1 != null)	{
	        	// A value whose query throws stays 0 and is still compared with the stored stamp.
	        	try {
					matchCount=MatchDAO.getTotalMatchCount();
					maxMatchID=MatchDAO.getMaxMatchID();
				} catch (DBException e) {
					e.printStackTrace();
				}
				// A changed match count, a changed highest id or a different matchresult skips
				// this return and forces a full rebuild.
				if(matchCount==p_matchCount && maxMatchID==p_maxMatchID && matchresult==p_matchresult)
					return new ArrayList[]{p_maxContinuousList1,p_maxContinuousList2,p_nowContinuousList1,p_nowContinuousList2,p_allmaxContinuousList1};
	        }
	        
			// Per-player and per-pair accumulators are filled in the same single pass over the
			// query rows.
			ArrayList<PlayerMatch> list1 = new ArrayList<PlayerMatch>();
			Hashtable<Integer, PlayerMatch> ht = new Hashtable<Integer, PlayerMatch>();
			
			ArrayList<Player2Match> list2 = new ArrayList<Player2Match>();
			Hashtable<String, Player2Match> ht2 = new Hashtable<String, Player2Match>();

			Database database = null;
			try {
				database = new Database();

				String sql = "select m.id, m.BlackPlayerID, pb.name, m.WhitePlayerID, pw.name, m.HoldDate, "
						+ "m.Result from match m, Player pb, Player pw "
						+ "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id "
						+ "and m.HoldDate is not null and (pb.playerclass=1 or pw.playerclass=1)";

				ResultSet rs = database.queryAll(sql);
				while (rs.next()) {
					int i = 1;
					int matchid = rs.getInt(i++);
					int pbid = rs.getInt(i++);
					String pbname = rs.getString(i++);
					int pwid = rs.getInt(i++);
					String pwname = rs.getString(i++);
					Date date = rs.getDate(i++);
					int result = rs.getInt(i++);

					if (result != 1 && result != 2)
						continue;
					
					// Same win/loss mapping as calcContinuousMatch: result 1 credits black and
					// result 2 credits white.
					PlayerMatch pm1 = ht.get(pbid);
					if (pm1 == null) {
						pm1 = new PlayerMatch(pbid, pbname);
						ht.put(pbid, pm1);
						list1.add(pm1);
					}
					pm1.addResult(date, matchid, (result == 1) ? 1 : 0);

					pm1 = ht.get(pwid);
					if (pm1 == null) {
						pm1 = new PlayerMatch(pwid, pwname);
						ht.put(pwid, pm1);
						list1.add(pm1);
					}
					pm1.addResult(date, matchid, (result == 2) ? 1 : 0);
					
					// Pair keys are built in both orders, as in calcContinuous2Match, so each
					// player's streak against the other is tracked separately.
					String match_ID = String.valueOf(pbid) + "-" + String.valueOf(pwid);
					Player2Match pm2 = ht2.get(match_ID);
					if (pm2 == null) {
						pm2 = new Player2Match(pbid, pbname, pwid, pwname);
						ht2.put(match_ID, pm2);// key是选手1和选手2的id，多少场就加多少场
						list2.add(pm2);
					}
					pm2.addResult(date, matchid, (result == 1) ? 1 : 0);

					match_ID = String.valueOf(pwid) + "-" + String.valueOf(pbid);
					pm2 = ht2.get(match_ID);
					if (pm2 == null) {
						pm2 = new Player2Match(pwid, pwname, pbid, pbname);
						ht2.put(match_ID, pm2);// key是选手1和选手2的id，多少场就加多少场
						list2.add(pm2);
					}
					pm2.addResult(date, matchid, (result == 2) ? 1 : 0);
				}
				// The stamps are stored only after the whole result set has been read; after an
				// exception they keep their previous values.
				p_matchCount=matchCount;
				p_maxMatchID=maxMatchID;
				p_matchresult=matchresult;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					database.close();
				} catch (Exception e) {
				}
			}

			// Fresh lists are built even after a failed query, in which case they hold runs from
			// only the rows that were read.
			p_maxContinuousList1 = new ArrayList<ContinuousResult>();
			p_nowContinuousList1 = new ArrayList<ContinuousResult>();
			p_allmaxContinuousList1 = new ArrayList<ContinuousResult>();
			
			for (PlayerMatch pm : list1) {
				pm.calcContinuous();

				ContinuousResult cr = pm.getMaxContinuousResult(matchresult);
				if (cr != null && cr.getCount() >= minVictoryNum)
					p_maxContinuousList1.add(cr);
				
				// Current runs need only minVictoryNum2 matches, but their last match must fall
				// after livedate. For example, with livedays at 365, a 3-win run whose last match
				// was 400 days ago is dropped.
				cr = pm.getNowContinuousResult(matchresult);
				if (cr != null && cr.getCount() >= minVictoryNum2) {
					if(cr.getDate2().after(livedate)) { //限制在一年以内
				        p_nowContinuousList1.add(cr);
				    }
				}
				
				// Every qualifying run, including the current one when it is long enough, is added
				// in each player's chronological order before the sort.
				p_allmaxContinuousList1.addAll(pm.getAllContinuousResult(matchresult));
			}
			Collections.sort(p_maxContinuousList1);
			Collections.sort(p_nowContinuousList1);
			Collections.sort(p_allmaxContinuousList1);
			
			p_maxContinuousList2 = new ArrayList<Continuous2Result>();
			p_nowContinuousList2 = new ArrayList<Continuous2Result>();
			
			for (Player2Match pm : list2) {
				pm.calcContinuous();

				// Pair lists use the same thresholds but always look at player1's winning runs,
				// whatever matchresult is.
				Continuous2Result cr = pm.getMaxContinuousResult();
				if (cr != null && cr.getCount() >= minVictoryNum)
					p_maxContinuousList2.add(cr);
				
				cr = pm.getNowContinuousResult();
				if (cr != null && cr.getCount() >= minVictoryNum2) {
					if(cr.getDate2().after(livedate)) { //限制在一年以内
						p_nowContinuousList2.add(cr);
					}
				}
			}
			Collections.sort(p_maxContinuousList2);
			Collections.sort(p_nowContinuousList2);
			
			return new ArrayList[]{p_maxContinuousList1,p_maxContinuousList2,p_nowContinuousList1,p_nowContinuousList2,p_allmaxContinuousList1};
		}
	}

	/**
	 * Prints the number of pair streaks and the top 20 entries, each with both names, the run
	 * length, and the first and last dates in yyyy-MM-dd form.
	 */
	public static void main(String[] args) {
		ArrayList<Continuous2Result> list = calcContinuous2Match();
		
		System.out.println("Count=" + list.size());

		for (int index = 0; index < 20 && index < list.size(); ++index) {
			Continuous2Result r = list.get(index);
			System.out.println(r.player1name + " - " + r.player2name + "  "
					+ r.getCount() + "  " + String.format("%1$tF", r.date1)
					+ "  ->  " + String.format("%1$tF", r.date2));
		}
	}
}
