/*
 * Computes opening statistics for a sequence of two-character step codes from confirmed,
 * non-amateur, dated matches, and renders the position with lettered next-move markers as a PNG.
 * getStartingLayout is the main entry: it counts all matches, then aggregates black wins and
 * defeats by year for the exact layout and for its black-only layout. It then lists the next steps
 * and loads sample match beans through refreshMatchInformation. Results for the unbounded year
 * range are serialized into a per-layout file under a temp directory and read back while the total
 * match count stays the same. The image maker reuses that file, or queries the database, to label
 * next steps.
 */
package com.brirorio.match.analysis;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Gostep.Letter;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;
import com.brirorio.util.image.PhotoChessMannual;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletRequest;

import util.image.ImageMaker;

/**
 * Static DAO; every method opens its own Database and closes it in a finally block, and two static
 * fields keep the last SQL text built.
 */
public class StartingLayout4DAO {
	/**
	 * Result bean for one step sequence, with two parallel sets of statistics: rows matched on
	 * Zstep (the full layout) and rows matched on BlackZstep (the black-only layout). It is
	 * Serializable so the whole bean, with its lists, can be written to the file cache.
	 */
	public static class StartingLayout implements Serializable {
		private static final long serialVersionUID = 5748273277137273590L;

		public StartingLayout(String step) {
			Step = step;
		}

		/**
		 * Despite the name, this accumulates: calling it with 5 and then setBlackDefeat with 3
		 * gives BlackVictory 5 and count 8. Results other than win or defeat never reach count.
		 */
		public void setBlackVictory(int blackVictory) {
			BlackVictory += blackVictory;
			count = BlackVictory + BlackDefeat;
		}

		public void setBlackDefeat(int blackDefeat) {
			BlackDefeat += blackDefeat;
			count = BlackVictory + BlackDefeat;
		}

		public void setBlacklayout_BlackVictory(int blackVictory) {
			blackLayout_BlackVictory += blackVictory;
			blackLayout_count = blackLayout_BlackVictory + blackLayout_BlackDefeat;
		}

		public void setBlacklayout_BlackDefeat(int blackDefeat) {
			blackLayout_BlackDefeat += blackDefeat;
			blackLayout_count = blackLayout_BlackVictory + blackLayout_BlackDefeat;
		}

		/**
		 * Set when the bean is built and kept through serialization, so a cached bean holds its
		 * original creation time.
		 */
		long birthtime = System.currentTimeMillis();
		String Step;
		/**
		 * Kept equal to BlackVictory + BlackDefeat by the two setters, except when no steps are
		 * given and it is copied from count_total.
		 */
		int count;
		/**
		 * Number of qualifying matches counted through their StepNumber=1 rows; it serves as the
		 * denominator of ratio_total and as the cache validity check.
		 */
		int count_total;
		double ratio_total;
		int BlackVictory;
		int BlackDefeat;
		int blackLayout_count;
		int blackLayout_BlackVictory;
		int blackLayout_BlackDefeat;

		public int getCount() {
			return count;
		}

		/**
		 * Returns 0 when there are no decided matches, for example 5 wins out of 8 gives 0.625.
		 */
		public double getVictoryRatio() {
			return (count == 0 ? 0 : (double) BlackVictory / count);
		}

		public int getBlacklayout_Count() {
			return blackLayout_count;
		}

		public double getBlackLayout_VictoryRatio() {
			return (blackLayout_count == 0 ? 0
					: (double) blackLayout_BlackVictory / blackLayout_count);
		}

		/**
		 * Filled in query order and then sorted by year in getStartingLayout; each entry is a
		 * distinct year bucket.
		 */
		List<YearCount> yearcountlist = new ArrayList<YearCount>();
		List<StepCount> stepcountlist = new ArrayList<StepCount>();
		/**
		 * Replaced wholesale by refreshMatchInformation, so the initial empty lists only remain
		 * when the step is empty.
		 */
		List<MatchBean> earlistMatch = new ArrayList<MatchBean>();
		List<MatchBean> latestMatch = new ArrayList<MatchBean>();
		List<MatchBean> nullDateMatch = new ArrayList<MatchBean>();

		public void setEarlistMatch(List<MatchBean> list) {
			earlistMatch = list;
		}

		public List<MatchBean> getEarlistMatch() {
			return earlistMatch;
		}

		public void setLatestMatch(List<MatchBean> list) {
			latestMatch = list;
		}

		public List<MatchBean> getLatestMatch() {
			return latestMatch;
		}

		public void setNullDateMatch(List<MatchBean> list) {
			nullDateMatch = list;
		}

		public List<MatchBean> getNullDateMatch() {
			return nullDateMatch;
		}

		public List<YearCount> getYearcountlist() {
			return yearcountlist;
		}

		public void addYearCount(YearCount yc) {
			yearcountlist.add(yc);
		}

		/**
		 * Counterparts of the lists above for the black-only layout, filled by the BlackZstep
		 * queries.
		 */
		List<YearCount> blacklayout_yearcountlist = new ArrayList<YearCount>();
		List<MatchBean> blacklayout_earlistMatch = new ArrayList<MatchBean>();
		List<MatchBean> blacklayout_latestMatch = new ArrayList<MatchBean>();
		List<MatchBean> blacklayout_nullDateMatch = new ArrayList<MatchBean>();

		public void setBlacklayout_EarlistMatch(List<MatchBean> list) {
			blacklayout_earlistMatch = list;
		}

		public List<MatchBean> getBlacklayout_EarlistMatch() {
			return blacklayout_earlistMatch;
		}

		public void setBlacklayout_LatestMatch(List<MatchBean> list) {
			blacklayout_latestMatch = list;
		}

		public List<MatchBean> getBlacklayout_LatestMatch() {
			return blacklayout_latestMatch;
		}

		public void setBlacklayout_NullDateMatch(List<MatchBean> list) {
			blacklayout_nullDateMatch = list;
		}

		public List<MatchBean> getBlacklayout_NullDateMatch() {
			return blacklayout_nullDateMatch;
		}

		public List<YearCount> getBlacklayout_Yearcountlist() {
			return blacklayout_yearcountlist;
		}

		public void addBlacklayout_YearCount(YearCount yc) {
			blacklayout_yearcountlist.add(yc);
		}

		public List<StepCount> getStepCountList() {
			return stepcountlist;
		}

		/**
		 * Never returns null, so templates can print it directly.
		 */
		public String getStep() {
			return (Step == null ? "" : Step);
		}

		public int getCount_Total() {
			return count_total;
		}

		public void setRatio_Total(double ratio) {
			ratio_total = ratio;
		}

		public double getRatio_Total() {
			return ratio_total;
		}

		/**
		 * Labels built from stepcountlist by makeLetterList; the same Letter objects are also
		 * attached to each StepCount.
		 */
		List<Letter> letterlist = new ArrayList<Letter>();

		public String getStepID() {
			return StartingStepDAO.getStepID(Step);
		}

		/**
		 * Treats a whitespace-only step the same as a missing one.
		 */
		public boolean isNullStep() {
			return (Step == null || Step.trim().isEmpty());
		}

		/**
		 * Up to 120 most frequent layouts having the same step number, ordered by count
		 * descending.
		 */
		List<StepCount> layoutlist = new ArrayList<StepCount>();

		public List<StepCount> getLayoutCountList() {
			return layoutlist;
		}

	}

	/**
	 * One step code with its frequency and, once makeLetterList has run, the Letter drawn for it.
	 */
	public static class StepCount implements Serializable {
		private static final long serialVersionUID = 7516225752898412610L;

		String step;
		Letter letter;
		int count;

		public String getStep() {
			return step;
		}

		public void setStep(String step) {
			this.step = step;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * Adds to the current count, unlike setCount, which overwrites it.
		 */
		public void addCount(int count) {
			this.count += count;
		}

		public Letter getLetter() {
			return letter;
		}

		public void setLetter(Letter letter) {
			this.letter = letter;
		}

		public StepCount(String step, int count) {
			this.step = step;
			this.count = count;
		}
	}

	/**
	 * Per-year win and defeat tally; as in StartingLayout, the setters add to the totals rather
	 * than replace them.
	 */
	public static class YearCount implements Serializable {
		private static final long serialVersionUID = 3439508675465667667L;

		int year;
		int count;
		int BlackVictory;
		int BlackDefeat;

		public int getYear() {
			return year;
		}

		public int getCount() {
			return count;
		}

		public int getBlackVictory() {
			return BlackVictory;
		}

		public int getBlackDefeat() {
			return BlackDefeat;
		}

		public void setBlackVictory(int blackVictory) {
			BlackVictory += blackVictory;
			count = BlackVictory + BlackDefeat;
		}

		public void setBlackDefeat(int blackDefeat) {
			BlackDefeat += blackDefeat;
			count = BlackVictory + BlackDefeat;
		}

		public int getVictory() {
			return BlackVictory;
		}

		/**
		 * Returns -1 rather than 0 for a year with no decided matches, so such a year can be told
		 * apart from a year with zero wins.
		 */
		public double getVictoryRatio() {
			return (this.getCount() == 0 ? -1 : (double) this.getVictory()
					/ this.getCount());
		}
	}

	/**
	 * Each holds the last SQL built; LayoutSQL ends up holding the BlackZstep query, because it is
	 * assigned after the Zstep query.
	 */
	static String StepCountSQL = "";
	static String LayoutSQL = "";

	public static String getStepCountSQL() {
		return StepCountSQL;
	}

	public static String getLayoutSQL() {
		return LayoutSQL;
	}

	/**
	 * Year bounds of 0 or less mean no bound. Only when both are unbounded is the cache consulted
	 * and written.
	 */
	public static StartingLayout getStartingLayout(String startingStep,
			int year1, int year2) throws DBException, SQLException {

		StartingLayout sl = new StartingLayout(startingStep);
		// Two characters per step, so "CDec" gives stepnumber 2, and null or empty gives 0.
		int stepnumber = (startingStep == null || startingStep.isEmpty() ? 0
				: startingStep.length() / 2);
		String zstep = Steps.makeOnlyZCodeString(startingStep);

		Database database = null;
		String sql = null;

		try {
			// Each qualifying match has exactly one StepNumber=1 row, so this counts matches and
			// not layout rows.
			sql = "select count(*)from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg "
					+ " where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID "
					+ " and m.HoldDate is not null and m.HoldDate <= getDate() and m.SameMatchID is null and m.Confirmed=1 "
					+ " and msf.StepNumber=1";
			sl.count_total = Database.getSqlResultInt(sql);
			// the cached layout, kept for all years only, is reused only while the total match count is unchanged
			StartingLayout saved_sl = readStartingLayoutFromTempFile(zstep);
			if (saved_sl != null && saved_sl.count_total == sl.count_total && year1 <= 0 && year2 <= 0)
				return saved_sl;

			// The connection is opened only after the cache check, so a cache hit costs one count
			// query.
			database = new Database();
			if (stepnumber > 0) {
				// Maps a bucket year to its YearCount, so rows for the same year with different
				// results merge into one entry.
				Hashtable<Integer, YearCount> ht = new Hashtable<Integer, YearCount>();
				// Grouped by year and result, so each row gives one count for one (year, result)
				// pair. Result 1 adds to wins, 2 adds to defeats, and other values are ignored.
				sql = "select Year(m.HoldDate),m.Result,count(*) "
						+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg "
						+ "where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getdate() and m.SameMatchID is null and m.Confirmed=1 "
						+ (year1 <= 0 ? "" : "and Year(m.HoldDate)>=" + year1
								+ " ") + (year2 <= 0 ? "" : "and Year(m.HoldDate)<="
								+ year2 + " ") + "and Zstep=?"
						+ " and StepNumber=" + stepnumber + " "
						+ "group by Year(m.HoldDate),m.Result";
				LayoutSQL = sql;
				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setString(1, zstep);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					int theyear = rs.getInt(1);
					int result = rs.getInt(2);
					int c = rs.getInt(3);
					if (result == 1) {
						sl.setBlackVictory(c);
					} else if (result == 2) {
						sl.setBlackDefeat(c);
					}
					// Years at or below year1 share the year1 bucket; with year1 <= 0 each real
					// year keeps its own bucket.
					int yearID = (theyear <= year1 ? year1 : theyear);
					YearCount yc = ht.get(yearID);
					if (yc == null) {
						yc = new YearCount();
						yc.year = yearID;
						sl.addYearCount(yc);
						ht.put(yearID, yc);
					}
					if (result == 1) {
						yc.setBlackVictory(c);
					} else if (result == 2) {
						yc.setBlackDefeat(c);
					}
				}
				// Cleared so the black-layout pass builds new YearCount objects and does not add
				// into the full-layout ones.
				ht.clear();
				// Keeps only the upper-case codes of the normalized layout and normalizes them
				// again, to match the BlackZstep column.
				String blackZStep = Steps.makeOnlyZCodeString(makeBlackZStep(zstep));
				sql = "select Year(m.HoldDate),m.Result,count(*) "
						+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg "
						+ "where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getdate() and m.SameMatchID is null and m.Confirmed=1 "
						+ (year1 <= 0 ? "" : "and Year(m.HoldDate)>=" + year1
								+ " ") + (year2 <= 0 ? "" : "and Year(m.HoldDate)<="
								+ year2 + " ") + "and BlackZstep=?"
						+ " and StepNumber=" + stepnumber + " "
						+ "group by Year(m.HoldDate),m.Result";
				LayoutSQL = sql;

				ps = database.getPreparedStatement(sql);
				ps.setString(1, blackZStep);
				rs = ps.executeQuery();
				while (rs.next()) {
					int theyear = rs.getInt(1);
					int result = rs.getInt(2);
					int c = rs.getInt(3);
					if (result == 1) {
						sl.setBlacklayout_BlackVictory(c);
					} else if (result == 2) {
						sl.setBlacklayout_BlackDefeat(c);
					}
					int yearID = (theyear <= year1 ? year1 : theyear);
					YearCount yc = ht.get(yearID);
					if (yc == null) {
						yc = new YearCount();
						yc.year = yearID;
						sl.addBlacklayout_YearCount(yc);
						ht.put(yearID, yc);
					}
					if (result == 1) {
						yc.setBlackVictory(c);
					} else if (result == 2) {
						yc.setBlackDefeat(c);
					}
				}

				// Rows arrive grouped but not ordered, so both year lists are sorted ascending
				// here before display.
				Collections.sort(sl.getYearcountlist(),
						new Comparator<YearCount>() {
							public int compare(YearCount yc1, YearCount yc2) {
								return yc1.year - yc2.year;
							}
						});

				Collections.sort(sl.getBlacklayout_Yearcountlist(),
						new Comparator<YearCount>() {
							public int compare(YearCount yc1, YearCount yc2) {
								return yc1.year - yc2.year;
							}
						});

				// Independent of the chosen step: it lists the most common layouts at the same
				// depth, for comparison.
				sql = "select top 120 ZStep,count(*) "
						+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg "
						+ "where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getdate() and m.SameMatchID is null and m.Confirmed=1 "
						+ "and StepNumber=" + stepnumber + " "
						+ "group by ZStep order by count(*) desc";

				ps = database.getPreparedStatement(sql);
				rs = ps.executeQuery();
				while (rs.next()) {
					sl.layoutlist.add(new StepCount(rs.getString(1), rs
							.getInt(2)));
				}
			} else {
				// With no steps, the layout is the empty opening, so every match counts and
				// ratio_total becomes 1 when there are any.
				sl.count = sl.count_total;
			}
			// Share of all matches that reached this layout, for example 30 of 600 gives 0.05; it
			// stays 0 when the total is 0.
			if (sl.count_total > 0)
				sl.setRatio_Total((double) sl.getCount() / sl.count_total);
		} catch (Exception e) {
			// Any failure, including in the cache read, is rethrown as DBException carrying the
			// SQL that was last assigned.
			throw new DBException(e, sql, "StartingLayout4DAO");
		} finally {
			if (database != null)
				database.close();
		}

		// Runs after the connection above is closed, because retrieveStepCount opens its own.
		sl.stepcountlist = retrieveStepCount(startingStep);

		// Assigns labels to the StepCounts and sorts stepcountlist into label order, so the cached
		// list already carries letters.
		sl.letterlist = makeLetterList(sl.stepcountlist);
	
		// Sample matches are loaded only for a non-empty layout, ten per list.
		if (stepnumber > 0) {
			refreshMatchInformation(sl, 10);
		}

		// Saved after all fields are filled, so a later cache hit returns the complete bean,
		// including the match lists.
		if (year1 <= 0 && year2 <= 0)
			saveStartingLayoutToTempFile(zstep, sl);

		return sl;
	}

	/**
	 * Returns distinct two-character step codes with their counts, highest count first: the next
	 * steps after the given layout, or the first steps when the layout is empty.
	 */
	static List<StepCount> retrieveStepCount(String startingStep)
			throws DBException {
		List<StepCount> list = new ArrayList<StepCount>();
		int stepnumber = (startingStep == null || startingStep.isEmpty() ? 0
				: startingStep.length() / 2);

		Database database = null;

		try {
			database = new Database();
			String sql = null;
			String zstep = null;
			// The layout's next moves come from the NextStep column of rows at exactly that depth.
			if (stepnumber > 0) {
				zstep = new Steps(startingStep).getOnlyZCodeString(0);
				sql = "select NextStep,count(*) "
						+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg "
						+ "where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID  and m.HoldDate is not null and m.HoldDate<=getDate() and m.SameMatchID is null and m.Confirmed=1 "
						+ " and ZStep=? and StepNumber="
						+ stepnumber + " "
						+ "group by NextStep order by count(*) desc";
			} else {
				// With no layout, the first moves are the ZStep values of StepNumber=1 rows.
				sql = "select ZStep,count(*) "
						+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg "
						+ "where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID  and m.HoldDate is not null and m.HoldDate<=getDate() and m.SameMatchID is null and m.Confirmed=1 "
						+ " and .msf.StepNumber=1 "
						+ "group by msf.ZStep order by count(*) desc";
			}
			StepCountSQL = sql;
			PreparedStatement ps = database.getPreparedStatement(sql);
			if (zstep != null)
				ps.setString(1, zstep);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String step = rs.getString(1);
				int count = rs.getInt(2);
				// Values that are not exactly one two-character step are skipped, since
				// makeLetterList reads exactly two characters.
				if (step.length() != 2)
					continue;
				StepCount sc = new StepCount(step, count);
				// Codes differing only in case are merged by keeping the first, which has the
				// higher count because of the ordering. For example, "dp" with 40 and "DP" with 12
				// leave only dp 40, and the 12 is not added.
				boolean ex = false;
				for (StepCount sc0 : list) {
					if (sc0.step.equalsIgnoreCase(sc.step)) {
						ex = true;
						break;
					}
				}
				if (!ex)
					list.add(sc);
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "读取StepCount",
					"StartingLayout4DAO.retrieveStepCount");
		} finally {
			if (database != null)
				database.close();
		}

	}

	/**
	 * Fills six match lists of up to num entries each: earliest dated, latest dated, and undated
	 * or future, first for the full layout and then for the black-only layout. Each list collects
	 * IDs first and then loads beans through MatchDAO.getMatchListCore on the same connection.
	 */
	static void refreshMatchInformation(StartingLayout ss, int num)
			throws DBException, SQLException {
		String zstep = new Steps(ss.getStep()).getOnlyZCodeString(0);
		// Normalizes twice, before and after dropping the lower-case codes, like getStartingLayout
		// does.
		String blackZStep = new Steps(makeBlackZStep(zstep)).getOnlyZCodeString(0);
		
		// Computed from the normalized layout and used only by the black-layout queries.
		int stepnumber = zstep.length() / 2 ;
		
		Database database = null;
		try {
			database = new Database();

			String sql = "select top " + num + " m.ID "
					+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg"
					+ " where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID"
					+ " and m.HoldDate is not null and m.HoldDate <= getDate() and m.SameMatchID is null and m.Confirmed=1 "
					+ " and msf.ZStep=?"
					+ " order by m.HoldDate";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, zstep);
			ResultSet rs = ps.executeQuery();

			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				int id = rs.getInt(1);
				sb.append(id).append(",");
			}
			// The trailing -1 keeps the IN list valid when no IDs are found: IDs 7 and 9 give
			// "7,9,-1", and none gives "-1".
			sb.append("-1");

			List<MatchBean> list = MatchDAO.getMatchListCore(database,
					"m.ID in (" + sb.toString() + ")", "order by m.HoldDate");
			ss.setEarlistMatch(list);

			sql = "select top " + num + " m.ID "
					+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg"
					+ " where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID"
					+ " and m.HoldDate is not null and m.HoldDate <= getDate() and m.SameMatchID is null and m.Confirmed=1 "
					+ "and msf.ZStep=? " + "order by m.HoldDate desc";
			ps = database.getPreparedStatement(sql);
			ps.setString(1, zstep);
			rs = ps.executeQuery();
			sb = new StringBuilder();
			while (rs.next()) {
				int id = rs.getInt(1);
				sb.append(id).append(",");
			}
			sb.append("-1");

			list = MatchDAO.getMatchListCore(database,
					"m.ID in (" + sb.toString() + ")", "order by m.HoldDate desc");
			ss.setLatestMatch(list);

			// Selects matches with no date or a date after today, which the dated lists above
			// exclude.
			sql = "select top " + num + " m.ID "
					+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg"
					+ " where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID"
					+ " and (m.HoldDate is null or m.HoldDate > getDate()) and m.SameMatchID is null and m.Confirmed=1 "
					+ "and msf.ZStep=? " + "order by m.ID";
			ps = database.getPreparedStatement(sql);
			ps.setString(1, zstep);
			rs = ps.executeQuery();
			sb = new StringBuilder();
			while (rs.next()) {
				int id = rs.getInt(1);
				sb.append(id).append(",");
			}
			sb.append("-1");

			list = MatchDAO.getMatchListCore(database,
					"m.ID in (" + sb.toString() + ")", "order by m.HoldDate desc");
			ss.setNullDateMatch(list);
		} finally {
			if (database != null)
				database.close();
		}

		// A second connection is used for the black-layout lists; the first was closed in the
		// finally block above.
		database = null;
		try {
			database = new Database();

			String sql = "select top " + num + " m.ID "
					+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg"
					+ " where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID"
					+ " and m.HoldDate is not null and m.HoldDate <= getDate() and m.SameMatchID is null and m.Confirmed=1 "
					+ "and msf.BlackZStep=? and StepNumber=" + stepnumber + " "
					+ "order by m.HoldDate";

			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, blackZStep);
			ResultSet rs = ps.executeQuery();

			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				int id = rs.getInt(1);
				sb.append(id).append(",");
			}
			sb.append("-1");

			List<MatchBean> list = MatchDAO.getMatchListCore(database, "m.ID in (" + sb.toString() + ")", "order by m.HoldDate");
			ss.setBlacklayout_EarlistMatch(list);

			sql = "select top " + num + " m.ID "
					+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg"
					+ " where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID"
					+ " and m.HoldDate is not null and m.HoldDate <= getDate() and m.SameMatchID is null and m.Confirmed=1 "
					+ "and msf.BlackZStep=? and StepNumber=" + stepnumber + " "
					+ "order by m.HoldDate desc";

			ps = database.getPreparedStatement(sql);
			ps.setString(1, blackZStep);
			rs = ps.executeQuery();
			sb = new StringBuilder();
			while (rs.next()) {
				int id = rs.getInt(1);
				sb.append(id).append(",");
			}
			sb.append("-1");

			list = MatchDAO.getMatchListCore(database,
					"m.ID in (" + sb.toString() + ")", "order by m.HoldDate desc");
			ss.setBlacklayout_LatestMatch(list);

			sql = "select top " + num + " m.ID "
					+ "from MatchStartingLayout msf,Match m,GameDetailInfor dg,GameGeneralInfor gg"
					+ " where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID"
					+ " and (m.HoldDate is null or m.HoldDate > getDate()) and m.SameMatchID is null and m.Confirmed=1 "
					+ "and msf.BlackZStep=? and StepNumber=" + stepnumber + " "
					+ "order by m.ID";
			ps = database.getPreparedStatement(sql);
			ps.setString(1, blackZStep);
			rs = ps.executeQuery();
			sb = new StringBuilder();
			while (rs.next()) {
				int id = rs.getInt(1);
				sb.append(id).append(",");
			}
			sb.append("-1");

			list = MatchDAO.getMatchListCore(database,
					"m.ID in (" + sb.toString() + ")", "order by m.HoldDate desc");
			ss.setBlacklayout_NullDateMatch(list);
		} finally {
			if (database != null)
				database.close();
		}

	}

	/**
	 * Creates a Letter at each step's board coordinates, gives each one without a label the next
	 * name in the sequence A..Z, AA.., and sorts sclist in place by those labels. Both the
	 * returned list and the StepCount objects hold the same Letters.
	 */
	public static List<Letter> makeLetterList(List<StepCount> sclist) {
		List<Letter> letterlist = new ArrayList<Letter>();
		String maxLetter = null;

		for (StepCount sc : sclist) {
			String st = sc.step.toLowerCase();
			// Coordinates come from the lower-cased characters, so "dp" and "DP" both give x=3,
			// y=15.
			int x = st.charAt(0) - 'a';
			int y = st.charAt(1) - 'a';
			Letter lt = new Letter(null, x, y);
			letterlist.add(lt);
			sc.setLetter(lt);
		}

		// maxLetter is never assigned a value here, so labeling starts with index 0.
		int index = -1;
		if (maxLetter != null) {
			maxLetter = maxLetter.toUpperCase();
			index = maxLetter.charAt(0) - 'A';
			if (maxLetter.length() > 1)
				index = (index + 1) * 26 + (maxLetter.charAt(1) - 'A');
		}

		// Only Letters that still lack a label are numbered, in the order of sclist.
		for (Letter lt : letterlist) {
			if (lt.getLetter() != null)
				continue;

			index++;

			// Index 0 gives "A" and 25 gives "Z"; 26 gives h=1, l=0, so "AA"; 27 gives "AB".
			int h = index / 26;
			int l = index % 26;
			lt.setLetter((h > 0 ? String.valueOf((char) (h - 1 + 'A')) : "")
					+ String.valueOf((char) (l + 'A')));
		}

		// Orders by label in the same order they were assigned: shorter labels first, then
		// alphabetically, so "Z" precedes "AA".
		Collections.sort(sclist, new Comparator<StepCount>() {
			public int compare(StepCount sc1, StepCount sc2) {
				Letter lt1 = sc1.getLetter();
				Letter lt2 = sc2.getLetter();
				if (lt1 == null && lt2 == null) {
					int count1 = sc1.getCount();
					int count2 = sc2.getCount();
					if (count1 != count2)
						return count2 - count1;

					return sc1.getStep().compareTo(sc2.getStep());
				}

				// StepCounts without a letter sort before all labeled ones and are ranked among
				// themselves by count, then by step.
				if (lt1 == null)
					return -1;
				if (lt2 == null)
					return 1;

				int len1 = lt1.getLetter().length();
				int len2 = lt2.getLetter().length();
				if (len1 != len2)
					return len1 - len2;

				return lt1.getLetter().compareTo(lt2.getLetter());
			}
		});

		return letterlist;
	}

	/**
	 * Shared cache root, resolved once and then reused by every file name.
	 */
	static File tempDir = null;

	/**
	 * Finds the system temp directory by creating and then deleting a throwaway file, and uses a
	 * ZStep subdirectory there. If an IOException occurs, tempDir stays null and the next call
	 * tries again.
	 */
	static void createTempDir() {
		if (tempDir != null)
			return;
		try {
			File temp = File.createTempFile("Zstep", "sdat");
			tempDir = new File(temp.getParentFile(), "ZStep");
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}
			temp.delete();
		} catch (IOException e) {
		}

	}

	/**
	 * Builds one nested path per layout: each step becomes a directory segment, marked Z when its
	 * first letter is upper case and a otherwise. The segment for the last step becomes the file
	 * name with a .sl suffix. For example, "CDec" gives directory CDZ and file CDZ/eca.sl, and an
	 * empty layout gives Root.sl.
	 */
	static File makeTempFilename(String ZStep) {
		if (ZStep == null)
			ZStep = "";
		createTempDir();

		int length = ZStep.length();
		StringBuilder filename = new StringBuilder(length * 3);
		int i = 0;
		while (i < length) {
			// Reads two characters at a time, so the layout must have an even length or substring
			// throws.
			String step = ZStep.substring(i, i + 2);
			filename.append('/').append(step);
			// The marker keeps codes that differ only in case in separate paths.
			if (Character.isUpperCase(step.charAt(0)))
				filename.append('Z');
			else
				filename.append('a');
			// Only the directories for the prefixes are created; the file itself is written by
			// saveStartingLayoutToTempFile.
			if (i < length - 2) {
				File dir = new File(tempDir, filename.toString());
				dir.mkdir();
			}
			i++;
			i++;
		}
		if (filename.length() == 0)
			filename.append("Root");
		filename.append(".sl");

		return new File(tempDir, filename.toString());
	}

	/**
	 * Any failure while writing is ignored, which leaves the layout uncached so it is recomputed
	 * on the next request.
	 */
	static void saveStartingLayoutToTempFile(String ZStep, StartingLayout sl) {
		try {
			File file = makeTempFilename(ZStep);
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(file));
			oos.writeObject(sl);
			oos.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Keeps each upper-case character of the layout and normalizes the result with Steps.
	 */
	public static String makeBlackZStep(String ZStep) {
		int length = ZStep.length();
		StringBuilder sb = new StringBuilder(length / 2 + 1);
		for (int i = 0; i < length; i++) {
			char ch = ZStep.charAt(i);
			if (Character.isUpperCase(ch))
				sb.append(ch);
		}
		return new Steps(sb.toString()).getOnlyZCodeString(0);	
	}

	/**
	 * Returns null when the file is absent or cannot be read. The filter admits only classes under
	 * com.brirorio and in java.lang and java.util, and rejects all others, which also gives null.
	 */
	static StartingLayout readStartingLayoutFromTempFile(String ZStep) {
		try {
			File file = makeTempFilename(ZStep);
			if (!file.exists())
				return null;
			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
			try {
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.brirorio.**;java.lang.*;java.util.*;!*"));
				return (StartingLayout)ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Serves the board image for a request. init must run first, since getImageStream and getName
	 * use the fields it sets.
	 */
	public static ImageMaker getImageMaker() {
		return new ImageMaker() {
			String step;
			int width;

			public String getExtenstion() throws Exception {
				return "png";
			}

			public BufferedImage getImage() throws Exception {
				return null;
			}

			public InputStream getImageStream() throws Exception {
				PhotoChessMannual pcm = new PhotoChessMannual();
				pcm.setBoardLength(width);
				pcm.setDrawCurrentManFlag(false);
				// Replaces the raw request value, so getName returns the normalized form only
				// after the image has been generated.
				step = new Steps(step).getOnlyZCodeString(0);

				// The stones and the letters are both passed through inverseX(19) so they line up
				// in the drawn image.
				List<Gostep> glist = Gostep.fromStartingForm(step);
				for (Gostep go : glist)
					go.inverseX(19);
				pcm.setGoStepList(glist);

				// Letters are added unless the noletter parameter is true.
				if (!noLetter) {
					List<StepCount> sclist = null;
					List<Letter> LL = null;
					// Prefers the cached next-step list and queries the database only when no
					// cache file exists for this layout.
					StartingLayout sl = readStartingLayoutFromTempFile(step);
					if (sl != null)
						sclist = sl.stepcountlist;
					else {
						sclist = retrieveStepCount(step);
					}
					// Relabels the list from scratch; for a cached list, this replaces the Letters
					// stored in its StepCounts.
					LL = makeLetterList(sclist);
					for (Letter lt : LL) {
						lt.inverseX(19);
					}
					pcm.setLetterList(LL);
				}
				pcm.drawChessManual("png");
				byte[] bytes = pcm.getResultBytes();
				return new ByteArrayInputStream(bytes);
			}

			public String getName() throws Exception {
				return step;
			}

			// Reads stp, width and noletter. width defaults to 300, and a value that is not a
			// number makes parseInt throw.
			public void init(ServletRequest request) throws Exception {
				step = request.getParameter("stp");
				String s_width = request.getParameter("width");
				width = (s_width == null ? 300 : Integer.parseInt(s_width));
				String s_NoLetter = request.getParameter("noletter");
				noLetter = (s_NoLetter == null ? false : Boolean
						.parseBoolean(s_NoLetter));
			}

			boolean noLetter = false;

			public void distroy() {
			}
		};
	}

	/**
	 * Prints the black-only layout of a sample sequence of six steps.
	 */
	public static void main(String[] args) {
		String zstep ="CDecICdpPDqo";
		System.out.println(makeBlackZStep(zstep));
	}
}
