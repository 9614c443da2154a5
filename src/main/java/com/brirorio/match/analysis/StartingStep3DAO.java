/*
 * Gathers opening-sequence statistics for one board corner from the MatchStartingForm and Match
 * tables and prepares them for display. A step string is a run of two-character moves, and the
 * case of each move marks its side. getStartingStep builds a StartingStep for one prefix: win and
 * loss counts per side and per year bucket, the prefix's share of all games and of its parent
 * prefix's games, the next moves with their counts, a label for each, and the earliest and latest
 * matching games. makeLetterList merges stored labels with newly assigned ones and reorders the
 * step counts by label. getImageMaker reuses retrieveStepCount and makeLetterList to draw a
 * labelled corner diagram as a PNG.
 */
package com.brirorio.match.analysis;

import com.caltazo.Joseki;
import com.caltazo.JosekiCommentDAO;
import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Gostep.Letter;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;
import com.brirorio.util.image.PhotoChessMannual;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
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

public class StartingStep3DAO {

	/**
	 * Win and loss tally for one year bucket. The setters add to the stored value rather than
	 * replace it, then recompute BlackCount, WhiteCount and count, so each total stays equal to
	 * the sum of its parts.
	 */
	public static class YearCount {
		int year; 
		int count;
		int BlackVictory;
		int BlackDefeat;
		int BlackCount;
		int WhiteVictory;
		int WhiteDefeat;
		int WhiteCount;
		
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
		public int getBlackCount() {
			return BlackCount;
		}
		public int getWhiteVictory() {
			return WhiteVictory;
		}
		public int getWhiteDefeat() {
			return WhiteDefeat;
		}
		public int getWhiteCount() {
			return WhiteCount;
		}
		
		/**
		 * Accumulates: calling with 3 and then 2 leaves BlackVictory at 5 and BlackCount at 5 plus
		 * BlackDefeat.
		 */
		public void setBlackVictory(int blackVictory) {
			this.BlackVictory += blackVictory;
			this.BlackCount = this.BlackVictory + this.BlackDefeat;
			this.count = this.BlackCount + this.WhiteCount;
			
		}
		public void setBlackDefeat(int blackDefeat) {
			this.BlackDefeat += blackDefeat;
			this.BlackCount = this.BlackVictory + this.BlackDefeat;
			this.count = this.BlackCount + this.WhiteCount;
		}
		public void setWhiteVictory(int whiteVictoary) {
			this.WhiteVictory += whiteVictoary;
			this.WhiteCount = this.WhiteVictory + this.WhiteDefeat;
			this.count = this.BlackCount + this.WhiteCount;
		}
		public void setWhiteDefeat(int whiteDefeat) {
			this.WhiteDefeat += whiteDefeat;
			this.WhiteCount = this.WhiteVictory + this.WhiteDefeat;
			this.count = this.BlackCount + this.WhiteCount;
		}
		
		public int getVictory() {
			return this.BlackVictory + this.WhiteVictory;
		}
		
		/**
		 * Returns -1 instead of dividing by zero when no games were counted, so callers can tell
		 * "no data" from a 0% rate; 3 wins out of 4 games gives 0.75.
		 */
		public double getVictoryRatio() {
			return (this.getCount() == 0)?-1:((double)this.getVictory() / (double)this.getCount());
		}
		public double getBlackVictoryRatio() {
			return (this.getBlackCount() == 0)?-1:((double)this.getBlackVictory() / (double)this.getBlackCount());
		}
		public double getWhiteVictoryRatio() {
			return (this.getWhiteCount() == 0)?-1:((double)this.getWhiteVictory() / (double)this.getWhiteCount());
		}
	}	
	
	/**
	 * One candidate next move. step holds only the two-character move that follows the prefix, and
	 * letter is filled in by makeLetterList.
	 */
	public static class StepCount {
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

		public StepCount(String step, int count) {
			this.step = step;
			this.count = count;
		}
		
		public Letter getLetter() {
			return letter;
		}
		
		public void setLetter(Letter letter) {
			this.letter = letter;
		}
	}
	
	/**
	 * Joins two years as "year1|year2"; 1990 and 2000 give "1990|2000".
	 */
	static String getYearID(int year1, int year2) {
		return String.format("%1$d|%2$d", year1, year2);
	}

	/**
	 * Result of getStartingStep for one prefix. count is the number of games played with it,
	 * count_total is all rows with angle below 4, and count_thisclass is the games sharing the
	 * prefix minus its last move; the two ratios are count divided by those two totals.
	 */
	public static class StartingStep {

		String Step;
		int count = 0;
		int count_total;
		int count_thisclass;
		double ratio_total;
		double ratio_thisclass;

		int BlackVictory;
		int BlackDefeat;
		int BlackCount;
		int WhiteVictory;
		int WhiteDefeat;
		int WhiteCount;

		/**
		 * Year buckets in ascending year order, as filled by getStartingStep.
		 */
		List<YearCount> yearcountlist = new ArrayList<YearCount>();
		List<StepCount> stepcountlist = new ArrayList<StepCount>();
		List<MatchBean> earlistMatch = new ArrayList<MatchBean>();
		List<MatchBean> latestMatch = new ArrayList<MatchBean>();
		/**
		 * Labels stored for this prefix, from JosekiCommentDAO or, when that returns none, from
		 * Joseki.
		 */
		List<Letter> presetletterlist = new ArrayList<Letter>();
		/**
		 * Merged labels produced by makeLetterList, covering the preset ones plus one for each
		 * next move.
		 */
		List<Letter> letterlist = new ArrayList<Letter>();

		public void setEarlistMatch(List<MatchBean> list) {
			this.earlistMatch = list;
		}

		public List<MatchBean> getEarlistMatch() {
			return this.earlistMatch;
		}

		public void setLatestMatch(List<MatchBean> list) {
			this.latestMatch = list;
		}

		public List<MatchBean> getLatestMatch() {
			return this.latestMatch;
		}

		public List<YearCount> getYearcountlist() {
			return this.yearcountlist;
		}

		public void addYearCount(YearCount yc) {
			this.yearcountlist.add(yc);
		}

		public List<StepCount> getStepCountList() {
			return this.stepcountlist;
		}

		public StartingStep(String step) {
			this.Step = step;
			this.count = 0;
			this.BlackVictory = 0;
			this.BlackDefeat = 0;
			this.BlackCount = 0;

			this.WhiteVictory = 0;
			this.WhiteDefeat = 0;
			this.WhiteCount = 0;
		}

		/**
		 * Never returns null, so callers can concatenate or compare the prefix directly.
		 */
		public String getStep() {
			return (this.Step == null) ? "" : this.Step;
		}

		public int getCount() {
			return this.count;
		}

		public int getCount_thisclass() {
			return this.count_thisclass;
		}

		public int getCount_Total() {
			return this.count_total;
		}

		public void setRatio_Total(double ratio) {
			this.ratio_total = ratio;
		}

		public double getRatio_Total() {
			return this.ratio_total;
		}

		public void setRatio_thisclass(double ratio) {
			this.ratio_thisclass = ratio;
		}

		public double getRatio_thisclass() {
			return this.ratio_thisclass;
		}

		/**
		 * Delegates to StartingStepDAO, not to this class's own getStepID.
		 */
		public String getStepID() {
			return StartingStepDAO.getStepID(this.Step);
		}

		/**
		 * A blank or whitespace-only prefix counts as the empty root position.
		 */
		public boolean isNullStep() {
			return (this.Step == null || this.Step.trim().isEmpty());
		}

		/**
		 * Same accumulating setters as YearCount: each call adds c games and recomputes the side
		 * total and the overall count.
		 */
		public void setBlackVictory(int blackVictory) {
			this.BlackVictory += blackVictory;
			this.BlackCount = this.BlackVictory + this.BlackDefeat;
			this.count = this.BlackCount + this.WhiteCount;
		}

		public void setBlackDefeat(int blackDefeat) {
			this.BlackDefeat += blackDefeat;
			this.BlackCount = this.BlackVictory + this.BlackDefeat;
			this.count = this.BlackCount + this.WhiteCount;
		}

		public void setWhiteVictory(int whiteVictoary) {
			this.WhiteVictory += whiteVictoary;
			this.WhiteCount = this.WhiteVictory + this.WhiteDefeat;
			this.count = this.BlackCount + this.WhiteCount;
		}

		public void setWhiteDefeat(int whiteDefeat) {
			this.WhiteDefeat += whiteDefeat;
			this.WhiteCount = this.WhiteVictory + this.WhiteDefeat;
			this.count = this.BlackCount + this.WhiteCount;
		}

		public int getBlackVictory() {
			return this.BlackVictory;
		}

		public int getBlackDefeat() {
			return this.BlackDefeat;
		}

		public int getWhiteVictory() {
			return this.WhiteVictory;
		}

		public int getWhiteDefeat() {
			return this.WhiteDefeat;
		}

		public double getBlackVictoryRatio() {
			return (this.BlackCount == 0) ? -1 : ((double) this.BlackVictory / (double) this.BlackCount);
		}

		public double getWhiteVictoryRatio() {
			return (this.WhiteCount == 0) ? -1 : ((double) this.WhiteVictory / (double) this.WhiteCount);
		}

		/**
		 * -1 when no game matched; otherwise wins by either side over all games, so 6 black and 4
		 * white wins out of 20 games give 0.5.
		 */
		public double getVictoryRatio() {
			return (this.count == 0) ? -1 : ((double) (this.BlackVictory + this.WhiteVictory) / (double) this.count);
		}
	}

	/**
	 * Names one move. The move is upper-cased and its characters reordered so the larger one comes
	 * first, which makes "cd" and "DC" both hit the fixed name for "DC". Eight pairs have fixed
	 * names; any other pair is spelled from the number string, where indexes 0 to 10 are numerals
	 * and later indexes are full-width letters, so "GC" gives the numerals for 6 and 2.
	 */
	public static String getLocationDescription(String stp) {
		stp = stp.toUpperCase();
		char ch1 = stp.charAt(0);
		char ch2 = stp.charAt(1);
		if (ch1 < ch2) {
			stp = String.valueOf(ch2) + ch1;
		}
		if (stp.equals("CC")) {
			return "三·三";
		}
		if (stp.equals("DD")) {
			return "星";
		}
		if (stp.equals("DC")) {
			return "小目";
		}
		if (stp.equals("EC")) {
			return "目外";
		}
		if (stp.equals("ED")) {
			return "高目";
		}
		if (stp.equals("FD")) {
			return "超高目";
		}
		if (stp.equals("EE")) {
			return "五·五";
		}
		if (stp.equals("JJ")) {
			return "天元";
		}

		String num = "零一二三四五六七八九十";
		num += "ＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ";
		return (num.substring(ch1 - 'A', ch1 - 'A' + 1) + num.substring(ch2 - 'A', ch2 - 'A' + 1));
	}

	/**
	 * Splits the string into two-character moves, names each with getLocationDescription and joins
	 * the names with "-"; "DCcd" gives the same name twice with a dash between. "DD" on its own
	 * gets a dedicated name. The length must be even, since each step reads two characters.
	 */
	public static String getStepDescription(String stps) {
		if (stps.equalsIgnoreCase("DD")) {
			return "星位";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < stps.length();) {
				String loc = getLocationDescription(stps.substring(i, i + 2));
				if (i > 0) {
					sb.append("-");
				}
				sb.append(loc);
				i += 2;
			}
			return sb.toString();
		}
	}

	/**
	 * Builds the full StartingStep for a prefix. year is a cut-off: games held in or before that
	 * year are pooled into one bucket labelled year. Failures in the statistics part are wrapped
	 * in a DBException carrying the failing SQL. retrieveStepCount and refreshMatchInformation,
	 * called afterwards, open their own Database.
	 */
	public static StartingStep getStartingStep(String startingStep, int year) throws DBException, SQLException {
		if (startingStep == null) {
			startingStep = "";
		}
		startingStep = startingStep.trim();
		StartingStep ss = new StartingStep(startingStep);
		int stepnumber = startingStep.length();
		Database database = null;
		String sql = null;
		try {
			sql = "select count(*) from MatchStartingForm where angle < 4";
			// Denominator for ratio_total; unlike the later queries, it does not join Match or
			// filter on HoldDate.
			ss.count_total = Database.getSqlResultInt(sql);

			// each year's statistics.
			database = new Database();
			if (stepnumber > 0) {
				Hashtable<Integer, YearCount> ht = new Hashtable<Integer, YearCount>();
				// One row per year, first-move colour and result. Below, Step1Color 1 is treated
				// as black and Result 1 as a win for that side; any other pair of values is
				// ignored.
				sql = "select Year(m.HoldDate),msf.Step1Color,m.Result,count(*) from MatchStartingForm msf, Match m where msf.angle<4 and msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getDate() "
						+ "and Step like ? collate Chinese_PRC_CS_AS group by Year(m.HoldDate),msf.Step1Color,m.Result order by Year(m.HoldDate)";
				PreparedStatement ps = database.getPreparedStatement(sql);
				if (stepnumber > 0) {
					// Prefix match: "DC" becomes "DC%", and the case-sensitive collation keeps
					// black and white moves apart.
					ps.setString(1, new StringBuilder(startingStep).append('%').toString());
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					int theyear = rs.getInt(1);
					int first = rs.getInt(2);
					int result = rs.getInt(3);
					int c = rs.getInt(4);
					// Pools early years: with year 2000, rows for 1995 and 1998 both land in the
					// 2000 bucket, while 2003 gets its own bucket.
					int yearID = (theyear<=year)?year:theyear;
					YearCount yc = ht.get(yearID);
					if (yc == null) {
						yc = new YearCount();
						yc.year = yearID;
						// Each bucket is appended when its year is first seen; because the rows
						// are ordered by year, the list stays ascending.
						ss.addYearCount(yc);
						ht.put(yearID, yc);
					}
					if (first == 1 && result == 1) {
						yc.setBlackVictory(c);
					}
					else if (first == 1 && result == 2) {
						yc.setBlackDefeat(c);
					}
					else if (first == 2 && result == 1) {
						yc.setWhiteVictory(c);
					}
					else if (first == 2 && result == 2) {
						yc.setWhiteDefeat(c);
					}	
					
					// The same row also feeds the prefix-wide totals, so count ends up as the sum
					// of all bucket counts.
					if (first == 1 && result == 1) {
						ss.setBlackVictory(c);
					}
					else if (first == 1 && result == 2) {
						ss.setBlackDefeat(c);
					}
					else if (first == 2 && result == 1) {
						ss.setWhiteVictory(c);
					}
					else if (first == 2 && result == 2) {
						ss.setWhiteDefeat(c);
					}						
					
				}
			}
			else {
				// The empty prefix covers every game, so its count is the overall total and no
				// year buckets are built.
				ss.count = ss.count_total;
			}
			
			// the stastics of this level 
			if (stepnumber > 2) {
				// Counts games that share the parent prefix; for "DCcd" these are the games
				// starting with "DC". Prefixes of one move or none use count_total instead.
				sql = "select count(*) from MatchStartingForm where angle < 4 and Step like ? collate Chinese_PRC_CS_AS";
				PreparedStatement ps = database.getPreparedStatement(sql);
				if (stepnumber > 0) {
					ps.setString(1,
							new StringBuilder(startingStep.substring(0, startingStep.length() - 2)).append('%').toString());
				}
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					int c = rs.getInt(1);
					ss.count_thisclass = c;
				}
			}
			else {
				ss.count_thisclass = ss.count_total;
			}

			// Each ratio stays at its default of 0 when its denominator is zero.
			if (ss.count_total > 0) {
				ss.setRatio_Total((double) ss.getCount() / (double) ss.count_total);
			}
			
			if (ss.count_thisclass > 0) {
				ss.setRatio_thisclass((double) ss.getCount() / (double) ss.count_thisclass);
			}

		} catch (Exception e) {
			throw new DBException(e, "读取定式:" + sql, "StartingStep3DAO.getStartingStep");
		} finally {
			if (database != null)
				database.close();
		}
		// end of stastics

		ss.stepcountlist = retrieveStepCount(startingStep);
		// Stored labels take priority; Joseki's list is used only when the stored list is null or
		// empty.
		ss.presetletterlist = JosekiCommentDAO.getLetterList(startingStep);
		if (ss.presetletterlist == null || ss.presetletterlist.size() == 0) {
			ss.presetletterlist = Joseki.getJosekiLetterList(startingStep);
		}
		// A null answer from Joseki is treated as no swap.
		Boolean Swap = Joseki.isSwapWhileSeekNode(startingStep);
		ss.letterlist = StartingStep3DAO.makeLetterList(ss.stepcountlist, ss.presetletterlist, isSymmetryStep(ss.getStep()),(Swap == null)?false:Swap);
		
		// Match lists are loaded only for a non-empty prefix, with num set to 10.
		if (stepnumber > 0) {
			refreshMatchInformation(ss, 10);
		}

		return ss;
	}

	/**
	 * Lists the moves that follow startingStep in dated games, with their game counts, most
	 * frequent first. Rows shorter than the prefix plus one move (games that stop at the prefix)
	 * are dropped. For a non-empty prefix, a move whose case matches the prefix's last character
	 * is also dropped, so only the other side's reply is kept: after "DC", "cd" stays while "CD"
	 * is skipped.
	 */
	static List<StepCount> retrieveStepCount(String startingStep) throws DBException {
		List<StepCount> list = new ArrayList<StepCount>();
		int stepnumber = (startingStep == null) ? 0 : startingStep.length();
		boolean isLowerCase = (stepnumber == 0) ? false : Character.isLowerCase(startingStep.charAt(startingStep.length() - 1));
		Database database = null;
		try {
			database = new Database();
			// Left(Step, n+2) groups rows by the prefix plus the next move. The like filter is
			// added only when a prefix is given, so the empty prefix groups all first moves.
			String sql = new StringBuilder("select Left(msf.Step,").append(stepnumber + 2)
					.append("),count(*) ")
					.append("from MatchStartingForm msf,Match m ")
					.append("where msf.MatchID=m.ID and angle<4 and m.HoldDate is not null and m.HoldDate <= getDate() ")
					.append((stepnumber == 0) ? "" : new StringBuilder(" and Left(msf.Step,").append(stepnumber)
					.append(") like ? collate Chinese_PRC_CS_AS").toString()).append(" group by Left(msf.Step,")
					.append(stepnumber + 2).append(") ").append("order by count(*) desc").toString();
			PreparedStatement ps = database.getPreparedStatement(sql);
			if (stepnumber > 0) {
				ps.setString(1, new StringBuilder(startingStep).append('%').toString());
			}
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String step = rs.getString(1);
				int count = rs.getInt(2);
				if (step.length() != stepnumber + 2) {
					continue;
				}

				if (stepnumber > 0) {
					boolean lo = Character.isLowerCase(step.charAt(stepnumber + 1));
					if (lo == isLowerCase) {
						continue;
					}
				}

				StepCount sc = new StepCount(step.substring(stepnumber), count);
				list.add(sc);
			}

		} catch (Exception e) {
			throw new DBException(e, "读取StepCount", "StartingStep3DAO.retrieveStepCount");
		} finally {
			if (database != null)
				database.close();
		}

		return list;
	}

	/**
	 * True when every move has equal column and row characters, or when the string is empty;
	 * makeLetterList then matches stored labels in either orientation. Characters are read in
	 * pairs, so the length must be even.
	 */
	static boolean isSymmetryStep(String stepString) {
		if (stepString == null || stepString.isEmpty())
			return true;
		for (int index = 0; index < stepString.length(); index += 2) {
			char ch1 = stepString.charAt(index);
			char ch2 = stepString.charAt(index + 1);
			if (ch1 != ch2)
				return false;
		}
		return true;
	}
	
	/**
	 * Replaces the preset labels of ss and rebuilds letterlist from its existing stepcountlist,
	 * which also reorders that list.
	 */
	public static void makeLetterList(StartingStep ss,List<Letter> presetlist) {
		ss.presetletterlist = presetlist;
		Boolean Swap = Joseki.isSwapWhileSeekNode(ss.getStep());
		ss.letterlist = StartingStep3DAO.makeLetterList(ss.stepcountlist,presetlist,isSymmetryStep(ss.getStep()),(Swap == null)?false:Swap);
	}

	/**
	 * Merges preset labels with one label per next move and returns the merged list. As side
	 * effects it sets each StepCount's letter, can fill in the letter text of preset Letter
	 * objects, and sorts sclist in place. A preset label matches a move by coordinates: in either
	 * orientation when symmetry is set; otherwise only exactly, or only transposed when swap is
	 * set.
	 */
	public static List<Letter> makeLetterList(List<StepCount> sclist,List<Letter> presetlist,boolean symmetry, boolean swap) {
		List<Letter> letterlist = new ArrayList<Letter>();
	    if (presetlist != null) 
	    	letterlist.addAll(presetlist);
	    
	    // Finds the highest preset label: a longer label wins, then the later one alphabetically,
	    // so "AB" beats "Z" and "C" beats "B".
	    String maxLetter = null;
	    if (presetlist != null) {
	    	for (Letter lt: presetlist) {
	  		  String letter = lt.getLetter();
			  if (letter == null) continue;
			  if (maxLetter == null) {
				  maxLetter = letter;
			  }
			  else if (letter.length() > maxLetter.length()) {
				  maxLetter = letter;
			  }
			  else if (letter.length() == maxLetter.length()) {
				  if (maxLetter.compareTo(letter) < 0) {
					  maxLetter = letter;
				  }
			  }
	    	}
	    }

	    for (StepCount sc: sclist) {
	      // Lower-cased so that both sides map to 0-based coordinates; "dc" gives x 3 and y 2.
	      String st = sc.step.toLowerCase();
		  int x = st.charAt(0) - 'a';
		  int y = st.charAt(1) - 'a';
		  
		  boolean seek = false;
		  if (presetlist != null) {
			  for (Letter lt: presetlist) {
				  if (symmetry) {
					  if ((lt.getX() != x || lt.getY() != y) && (lt.getX() != y || lt.getY() != x))
						  continue;
				  }
				  else {
					  if ((!swap) && (lt.getX() != x || lt.getY() != y))
						  continue;
					  if (swap && (lt.getX() != y || lt.getY() != x))
						  continue;
				  }

				  seek = true;
				  letterlist.add(lt);
				  sc.setLetter(lt);
				  break;
			  }
		  }
		  // A move with no preset label gets a fresh unnamed Letter, which the loop below names.
		  if (!seek) {
			  Letter lt = new Letter(null, x, y);
			  letterlist.add(lt);
			  sc.setLetter(lt);
		  }
	    }
	    
		// Converts maxLetter to a running index: "C" gives 2, and "AB" gives (0+1)*26+1 = 27. With
		// no preset label the index starts at -1, so the first new label is "A".
		int index = -1;
	    if (maxLetter != null) {
			maxLetter = maxLetter.toUpperCase();
			index = maxLetter.charAt(0) - 'A';
			if (maxLetter.length() > 1) 
				index = (index + 1) * 26 + (maxLetter.charAt(1) - 'A');
	    }
		for (Letter lt: letterlist) {
			if (lt.getLetter() != null) continue;
		  // Turns the index into a label: 25 gives "Z", and 26 gives h 1 and l 0, so "AA". This is
		  // the inverse of the maxLetter conversion above.
		  index ++;
		  int h = index / 26;
		  int l = index % 26;
		  lt.setLetter(new StringBuilder(h>0?String.valueOf((char)('A'+h-1)):"").append(String.valueOf((char)('A'+l))).toString());
		}

	  // Orders step counts by label, shorter first and then alphabetically, so "Z" comes before
	  // "AA". StepCounts without a letter would come first, ordered by count descending and then
	  // by move.
	  Collections.sort(sclist, new Comparator<StepCount> (){
		@Override
		public int compare(StepCount sc1, StepCount sc2) {
		  Letter lt1 = sc1.getLetter(); 
		  Letter lt2 = sc2.getLetter();
		  if (lt1 == null && lt2 == null) {
			  int count1 = sc1.getCount();
			  int count2 = sc2.getCount();
			  if (count1 != count2) {
				  return count2 - count1;
			  }
			  return sc1.getStep().compareTo(sc2.getStep());
		  }
		  else if (lt1 == null) {
			  return -1;
		  }
		  else if (lt2 == null) {
			  return 1;
		  }
		  else {
			  int len1 = lt1.getLetter().length();
			  int len2 = lt2.getLetter().length();
			  if (len1 != len2) {
				  return len1 - len2;
			  }
			  return lt1.getLetter().compareTo(lt2.getLetter()); 
		  }
		}
		  
	  });
	  
	  return letterlist;
    }
	
	/**
	 * Loads the earliest and latest num games played with the prefix. Only confirmed games with no
	 * SameMatchID, dated no later than now, are considered.
	 */
	public static void refreshMatchInformation(StartingStep ss, int num) throws DBException, SQLException {
		Database database = null;
		try {
			database = new Database();
			// The subquery picks num*4 IDs. Its order clause holds a %1$s slot that String.format
			// fills with "" or "desc", which is why the like pattern's wildcard is written "%%".
			// Single quotes in the step are doubled because the step is inlined into the SQL.
			String condition = new StringBuilder("m.ID in (select top ")
					.append(num * 4)
					.append(" m.ID ")
					.append("from MatchStartingForm msf, Match m ")
					.append("where msf.angle<4 and msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getdate() and m.SameMatchID is null and m.Confirmed=1 ")
					.append("and msf.Step like '").append(ss.getStep().replace("'", "''")).append("%%' collate Chinese_PRC_CS_AS ")
					.append("order by m.HoldDate %1$s)").toString();
			// The outer order matches the subquery, so the earliest list runs oldest first and the
			// latest list runs newest first.
			List<MatchBean> list = MatchDAO.getMatchListCore(database, String.format(condition, ""), "order by m.HoldDate");
			ss.setEarlistMatch(list);
			list = MatchDAO.getMatchListCore(database, String.format(condition, "desc"), "order by m.HoldDate desc");
			ss.setLatestMatch(list);
		} finally {
			if (database != null)
				database.close();
		}
	}
	
	/**
	 * Builds an ID with a side marker before each move: a lowercase first character gives "W",
	 * anything else gives "B", and the move itself is lower-cased, so "DCcd" becomes "BdcWcd".
	 */
	public static String getStepID(String Step) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Step.length(); i++) {
			char ch = Step.charAt(i);
			if (i % 2 == 0) {
				sb.append(Character.isLowerCase(ch) ? "W" : "B");
			}
			sb.append(Character.toLowerCase(ch));
		}
		return sb.toString();
	}
	
	/**
	 * Returns a PNG maker for the corner diagram of the request's "stp" prefix. Bit 1 of type
	 * loads Joseki's label list. Bit 2 instead builds labels from next-move statistics, as
	 * getStartingStep does, falling back to the bit-1 list (null when bit 1 is clear) when no
	 * stored labels exist. init must run first, since it sets step.
	 */
	public static ImageMaker getImageMaker(final int type) {
		return new ImageMaker() {
			String step;
			@Override
			public String getExtenstion() throws Exception {
				return "png";
			}

			@Override
			public BufferedImage getImage() throws Exception {
				// No BufferedImage is produced; the picture is delivered only through
				// getImageStream.
				return null;
			}

			@Override
			public InputStream getImageStream() throws Exception {
				PhotoChessMannual pcm = new PhotoChessMannual();
				// Renders a 400-unit board with move numbers shown.
				pcm.setBoardLength(400);
				List<Gostep> glist =  Gostep.fromStartingForm(step);
				pcm.setGoStepList(glist);
				pcm.setDisplayHandNumber(true);
				
				List<Letter> ll = ((type & 1) == 0)?null:Joseki.getJosekiLetterList(step);
				if ((type & 2) == 0) {
					pcm.setLetterList(ll);
				}
				else {
					List<StepCount> sclist = retrieveStepCount(step);
					List<Letter> pll = JosekiCommentDAO.getLetterList(step);
					if (pll == null || pll.size() == 0) {
						pll = ll;
					}
					Boolean Swap = Joseki.isSwapWhileSeekNode(step);
					List<Letter> LL = StartingStep3DAO.makeLetterList(sclist,pll,isSymmetryStep(step),(Swap == null)?false:Swap);
					pcm.setLetterList(LL);
				}
				pcm.drawCornerChessManual("png");
				byte[] bytes = pcm.getResultBytes();

				return new ByteArrayInputStream(bytes);
			}

			@Override
			public String getName() throws Exception {
				// The name is the step ID, such as "BdcWcd".
				return StartingStep3DAO.getStepID(step);
			}

			@Override
			public void init(ServletRequest request) throws Exception {
				this.step = request.getParameter("stp");
				// A literal "null" parameter is treated like a missing one and gives the empty
				// prefix.
				if (step == null || step.equals("null"))
					step = "";
				Joseki.init(request);
			}

			@Override
			public void distroy() {
			}
		};
	}
}
