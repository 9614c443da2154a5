/*
 * Computes statistics for opening move sequences from the MatchStartingForm and Match tables; each
 * sequence is a step string with two letters per move, and letter case marks the side.
 * getStartingStep is the main path: for a prefix it counts all forms, tallies wins and defeats per
 * year and per first-moving side, and counts the parent prefix. It then calls retrieveStepCount
 * for the next moves, makeLetterList to label them, and refreshMatchInformation for the earliest
 * and latest matches. Each database method opens its own Database and closes it in finally, and no
 * state is shared between calls. getImageMaker reuses the same step-count and letter path to draw
 * a board image, while getStepID and the description methods turn step strings into identifiers
 * and point names.
 */
package com.brirorio.match.analysis;

import com.caltazo.Joseki;
import com.caltazo.JosekiCommentDAO;
import com.brirorio.chessmanual.Gostep;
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

/**
 * Static helpers and result beans for opening statistics; the class keeps no state of its own.
 */
public class StartingLayout3xDAO {
	/**
	 * Per-year win and defeat tally for one step prefix, filled by getStartingStep, where year may
	 * be a bucket that merged all earlier years.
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
		 * The set methods accumulate: each adds its argument to the field and recomputes
		 * BlackCount and count, so setBlackVictory(3) then setBlackVictory(2) leaves BlackVictory
		 * at 5, not 2.
		 */
		public void setBlackVictory(int blackVictory) {
			BlackVictory += blackVictory;
			BlackCount = BlackVictory + BlackDefeat;
			count = BlackCount + WhiteCount;
		}

		public void setBlackDefeat(int blackDefeat) {
			BlackDefeat += blackDefeat;
			BlackCount = BlackVictory + BlackDefeat;
			count = BlackCount + WhiteCount;
		}

		public void setWhiteVictory(int whiteVictoary) {
			WhiteVictory += whiteVictoary;
			WhiteCount = WhiteVictory + WhiteDefeat;
			count = BlackCount + WhiteCount;
		}

		public void setWhiteDefeat(int whiteDefeat) {
			WhiteDefeat += whiteDefeat;
			WhiteCount = WhiteVictory + WhiteDefeat;
			count = BlackCount + WhiteCount;
		}

		public int getVictory() {
			return BlackVictory + WhiteVictory;
		}

		/**
		 * -1 marks "no games" so callers can tell it apart from a real ratio of 0; for example, 3
		 * victories in 4 games gives 0.75.
		 */
		public double getVictoryRatio() {
			return getCount() == 0 ? -1 : (double) getVictory() / getCount();
		}

		public double getBlackVictoryRatio() {
			return getBlackCount() == 0 ? -1 : (double) getBlackVictory() / getBlackCount();
		}

		public double getWhiteVictoryRatio() {
			return getWhiteCount() == 0 ? -1 : (double) getWhiteVictory() / getWhiteCount();
		}
	}

    /**
     * One possible next move after a prefix: step holds only the two new characters, count is how
     * many matches played it, and letter is assigned by makeLetterList.
     */
    public static class StepCount {
        String step;
        Gostep.Letter letter;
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

        public Gostep.Letter getLetter() {
            return letter;
        }

        public void setLetter(Gostep.Letter letter) {
            this.letter = letter;
        }
    }

    /**
     * Joins two numbers with a bar, so 1990 and 2000 give "1990|2000".
     */
    static String getYearID(int year1, int year2) {
        return String.format("%1$d|%2$d", year1, year2);
    }

    /**
     * Full statistics for one step prefix, built by getStartingStep; the win and defeat fields
     * follow the same accumulate-and-recompute rule as YearCount.
     */
    public static class StartingStep {
        String Step;
        int count;
        int count_total;            //总对局数
        int count_thisclass;        //上层总对局数
        double ratio_total;           //占总对局数的比例
        double ratio_thisclass;       //占上层对局数的比例
        int BlackVictory;
        int BlackDefeat;
        int BlackCount;
        int WhiteVictory;
        int WhiteDefeat;
        int WhiteCount;
        List<YearCount> yearcountlist;
        List<StepCount> stepcountlist;
        List<MatchBean> earlistMatch;
        List<MatchBean> latestMatch;
        List<Gostep.Letter> presetletterlist;       //系统预置的字母
        /**
         * Letters shown on the board: the presets plus one entry per next move, built by
         * makeLetterList.
         */
        List<Gostep.Letter> letterlist;

        /**
         * Only the lists and the step are set here; count_total, count_thisclass and both ratios
         * stay 0 until getStartingStep fills them.
         */
        public StartingStep(String step) {
            yearcountlist = new ArrayList<>();
            stepcountlist = new ArrayList<>();
            earlistMatch = new ArrayList<>();
            latestMatch = new ArrayList<>();
            presetletterlist = new ArrayList<>();
            letterlist = new ArrayList<>();

            this.Step = step;
            count = 0;
            BlackVictory = 0;
            BlackDefeat = 0;
            BlackCount = 0;
            WhiteVictory = 0;
            WhiteDefeat = 0;
            WhiteCount = 0;
        }

        public void setEarlistMatch(List<MatchBean> list) {
            this.earlistMatch = list;
        }

        public List<MatchBean> getEarlistMatch() {
            return earlistMatch;
        }

        public void setLatestMatch(List<MatchBean> list) {
            this.latestMatch = list;
        }

        public List<MatchBean> getLatestMatch() {
            return latestMatch;
        }

        public List<YearCount> getYearcountlist() {
            return yearcountlist;
        }

        public void addYearCount(YearCount yc) {
            yearcountlist.add(yc);
        }

        public List<StepCount> getStepCountList() {
            return stepcountlist;
        }

        /**
         * A null step is reported as empty, so callers such as refreshMatchInformation can call
         * string methods on the result.
         */
        public String getStep() {
            return Step == null ? "" : Step;
        }

        public int getCount() {
            return count;
        }

        public int getCount_thisclass() {
            return count_thisclass;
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

        public void setRatio_thisclass(double ratio) {
            ratio_thisclass = ratio;
        }

        public double getRatio_thisclass() {
            return ratio_thisclass;
        }

        public String getStepID() {
            return StartingStepDAO.getStepID(Step);
        }

        public boolean isNullStep() {
            return Step == null || Step.trim().isEmpty();
        }

        public void setBlackVictory(int blackVictory) {
            BlackVictory += blackVictory;
            BlackCount = BlackVictory + BlackDefeat;
            count = BlackCount + WhiteCount;
        }

        public void setBlackDefeat(int blackDefeat) {
            BlackDefeat += blackDefeat;
            BlackCount = BlackVictory + BlackDefeat;
            count = BlackCount + WhiteCount;
        }

        public void setWhiteVictory(int whiteVictoary) {
            WhiteVictory += whiteVictoary;
            WhiteCount = WhiteVictory + WhiteDefeat;
            count = BlackCount + WhiteCount;
        }

        public void setWhiteDefeat(int whiteDefeat) {
            WhiteDefeat += whiteDefeat;
            WhiteCount = WhiteVictory + WhiteDefeat;
            count = BlackCount + WhiteCount;
        }

        public int getBlackVictory() {
            return BlackVictory;
        }

        public int getBlackDefeat() {
            return BlackDefeat;
        }

        public int getWhiteVictory() {
            return WhiteVictory;
        }

        public int getWhiteDefeat() {
            return WhiteDefeat;
        }

        /**
         * Same -1 convention as YearCount for a side with no games.
         */
        public double getBlackVictoryRatio() {
            return BlackCount == 0 ? -1 : (double) BlackVictory / BlackCount;
        }

        public double getWhiteVictoryRatio() {
            return WhiteCount == 0 ? -1 : (double) WhiteVictory / WhiteCount;
        }

        public double getVictoryRatio() {
            return count == 0 ? -1 : (double) (BlackVictory + WhiteVictory) / count;
        }
    }

    //得到位置的名称（两个坐标不分先后）
	public static String getLocationDescription(String stp) {
		// Upper-casing makes lower-case moves map to the same names; the input needs at least two
		// characters, or charAt throws.
		stp = stp.toUpperCase();
		char ch1 = stp.charAt(0);
		char ch2 = stp.charAt(1);
		// Only the compared string is reordered, larger letter first, so "CD" and "DC" both hit
		// the named-point table; ch1 and ch2 keep their input order for the fallback below.
		if (ch1 < ch2)
			stp = "" + ch2 + ch1;
		if (stp.equals("CC"))
			return "三·三";
		else if (stp.equals("DD"))
			return "星";
		else if (stp.equals("DC"))
			return "小目";
		else if (stp.equals("EC"))
			return "目外";
		else if (stp.equals("ED"))
			return "高目";
		else if (stp.equals("FD"))
			return "超高目";
		else if (stp.equals("EE"))
			return "五·五";
		else if (stp.equals("JJ"))
			return "天元";

		// Fallback: each letter's offset from 'A' picks one character here, so "FE" gives offsets
		// 5 and 4 and the result is the characters at those positions, "五四".
		String num = "零一二三四五六七八九十ＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ";
		return num.substring(ch1 - 'A', ch1 - 'A' + 1) + num.substring(ch2 - 'A', ch2 - 'A' + 1);
	}

    /**
     * Only the whole string "DD" gets its own name; otherwise each two-character pair is named and
     * joined with "-", so "cdEC" becomes "小目-目外". The length must be even, or substring throws.
     */
    public static String getStepDescription(String stps) {
        if (stps.equalsIgnoreCase("DD"))
            return "星位";
        else {
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < stps.length(); index += 2) {
                String loc = getLocationDescription(stps.substring(index, index + 2));
                if (index > 0)
                    sb.append("-");
                sb.append(loc);
            }
            return sb.toString();
        }
    }

    public static StartingStep getStartingStep(String startingStep, int year) throws DBException, SQLException {
        if (startingStep == null)
            startingStep = "";
        // The trimmed value is both the stored step and the LIKE prefix, so its length counts
        // characters, two per move.
        startingStep = startingStep.trim();
        StartingStep ss = new StartingStep(startingStep);
        int stepnumber = startingStep.length();
        Database database = null;
        String sql = null;
        try {
            sql = "select count(*) from MatchStartingForm where angle < 4";
            // Denominator for ratio_total: every row with angle below 4, with no date filter.
            ss.count_total = Database.getSqlResultInt(sql);

            // One connection serves both prepared queries below and is closed in finally, before
            // the helper calls that open their own.
            database = new Database();
            if (stepnumber > 0) {
                Hashtable<Integer, YearCount> ht = new Hashtable<>();
                // Each row is grouped by year, first-move colour code and result code, so its
                // count c is added as a sum, not counted as one game.
                sql = "select Year(m.HoldDate),msf.Step1Color,m.Result,count(*) from MatchStartingForm msf, Match m where msf.angle<4 and msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getDate() and Step like ? collate Chinese_PRC_CS_AS group by Year(m.HoldDate),msf.Step1Color,m.Result order by Year(m.HoldDate)";
                PreparedStatement ps = database.getPreparedStatement(sql);
                if (stepnumber > 0)
                    ps.setString(1, startingStep + '%');
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    int theyear = rs.getInt(1);
                    int first = rs.getInt(2);
                    int result = rs.getInt(3);
                    int c = rs.getInt(4);
                    // year works as a floor bucket: with year 2000, rows for 1995 and 1998 both
                    // land in the 2000 YearCount while 2003 keeps its own; rows come ordered by
                    // year, so the merged bucket is added first.
                    int yearID = theyear <= year ? year : theyear;
                    YearCount yc = ht.get(yearID);
                    if (yc == null) {
                        yc = new YearCount();
                        yc.year = yearID;
                        ss.addYearCount(yc);
                        ht.put(yearID, yc);
                    }
                    // Codes 1 and 2 in Step1Color and Result select the side and the outcome; a
                    // row with any other code changes neither the year tally nor the totals.
                    if (first == 1 && result == 1)
                        yc.setBlackVictory(c);
                    else if (first == 1 && result == 2)
                        yc.setBlackDefeat(c);
                    else if (first == 2 && result == 1)
                        yc.setWhiteVictory(c);
                    else if (first == 2 && result == 2)
                        yc.setWhiteDefeat(c);

                    // The same row also feeds the prefix totals, so ss.count ends as the sum of
                    // all year counts.
                    if (first == 1 && result == 1)
                        ss.setBlackVictory(c);
                    else if (first == 1 && result == 2)
                        ss.setBlackDefeat(c);
                    else if (first == 2 && result == 1)
                        ss.setWhiteVictory(c);
                    else if (first == 2 && result == 2)
                        ss.setWhiteDefeat(c);
                }
            } else {
                // An empty prefix means every form, so count equals the total while the black and
                // white tallies stay 0.
                ss.count = ss.count_total;
            }

            // With more than one move, the parent is the prefix without its last two characters,
            // so "DDccDC" counts "DDcc%".
            if (stepnumber > 2) {
                //上层定式（去掉最后一手）的对局数
                sql = "select count(*) from MatchStartingForm where angle < 4 and Step like ? collate Chinese_PRC_CS_AS";
                PreparedStatement ps = database.getPreparedStatement(sql);
                if (stepnumber > 0)
                    ps.setString(1, startingStep.substring(0, startingStep.length() - 2) + '%');
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    int c = rs.getInt(1);
                    ss.count_thisclass = c;
                }
            } else {
                // With one move or none, the parent class is the whole table.
                ss.count_thisclass = ss.count_total;
            }

            // Each ratio stays 0 when its denominator is 0; for example, 30 of 600 forms gives a
            // ratio_total of 0.05.
            if (ss.count_total > 0)
                ss.setRatio_Total((double) ss.getCount() / ss.count_total);
            if (ss.count_thisclass > 0)
                ss.setRatio_thisclass((double) ss.getCount() / ss.count_thisclass);

        } catch (Exception e) {
            // Any failure, including SQLException, is rethrown as DBException carrying the SQL
            // text assigned last.
            throw new DBException(e, "读取定式:" + sql, "StartingStep3DAO.getStartingStep");
        } finally {
            if (database != null)
                database.close();
        }

        // Runs after the connection is closed, because retrieveStepCount opens its own.
        ss.stepcountlist = retrieveStepCount(startingStep);

        // Comment letters win; the joseki list is used only when they are null or empty.
        ss.presetletterlist = JosekiCommentDAO.getLetterList(startingStep);
        if (ss.presetletterlist == null || ss.presetletterlist.size() == 0) {
            ss.presetletterlist = Joseki.getJosekiLetterList(startingStep);
        }
        // A null swap answer counts as false.
        Boolean Swap = Joseki.isSwapWhileSeekNode(startingStep);
        ss.letterlist = makeLetterList(ss.stepcountlist, ss.presetletterlist, isSymmetryStep(ss.getStep()), Swap == null ? false : Swap);

        // An empty prefix skips the match lists, leaving the empty lists from the constructor.
        if (stepnumber > 0)
            refreshMatchInformation(ss, 10);

        return ss;
    }

    /**
     * Lists the next moves after a prefix with their frequencies, most frequent first, by grouping
     * the first stepnumber + 2 characters of each stored step.
     */
    static List<StepCount> retrieveStepCount(String startingStep) throws DBException {
        List<StepCount> list = new ArrayList<>();
        int stepnumber = startingStep == null ? 0 : startingStep.length();
        // The case of the last character marks the side that moved last; an empty prefix has no
        // last move.
        boolean isLowerCase = stepnumber == 0 ? false : (Character.isLowerCase(startingStep.charAt(startingStep.length() - 1)));
        Database database = null;
        try {
            database = new Database();
            // stepnumber is spliced into the SQL as a number, while the prefix itself is bound as
            // a parameter.
            String sql = "select Left(msf.Step," + (stepnumber + 2) + "),count(*) "
                    + "from MatchStartingForm msf,Match m "
                    + "where msf.MatchID=m.ID and angle<4 and m.HoldDate is not null and m.HoldDate <= getDate() "
                    + (stepnumber == 0 ? "" : " and Left(msf.Step," + stepnumber + ") like ? collate Chinese_PRC_CS_AS")
                    + " group by Left(msf.Step," + (stepnumber + 2) + ") "
                    + "order by count(*) desc";
            PreparedStatement ps = database.getPreparedStatement(sql);
            if (stepnumber > 0)
                ps.setString(1, startingStep + '%');
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                String step = rs.getString(1);
                int count = rs.getInt(2);
                // A step that ends at the prefix has a shorter Left() value and is skipped.
                if (step.length() != stepnumber + 2)
                    continue;
                if (stepnumber > 0) {
                    // Keeps only moves whose case differs from the prefix's last move, so the
                    // sides alternate: after "DD", "DDcc" is kept and "DDCC" is dropped.
                    boolean lo = Character.isLowerCase(step.charAt(stepnumber + 1));      //最后一位判断是否大小写结构
                    if (lo == isLowerCase)
                        continue;
                }

                // Only the two new characters are kept, for example "cc".
                StepCount sc = new StepCount(step.substring(stepnumber), count);
                list.add(sc);
            }
            return list;
        } catch (Exception e) {
            throw new DBException(e, "读取StepCount", "StartingStep3DAO.retrieveStepCount");
        } finally {
            if (database != null)
                database.close();
        }
    }

    /**
     * True when every move has equal coordinates, as in "DDcc"; "DCcd" returns false at the first
     * pair. A null or empty string counts as symmetric.
     */
    static boolean isSymmetryStep(String stepString) {
        if (stepString != null && !stepString.isEmpty()) {
            for (int index = 0; index < stepString.length(); index += 2) {
                char ch1 = stepString.charAt(index);
                char ch2 = stepString.charAt(index + 1);
                if (ch1 != ch2)
                    return false;
            }
        }
        return true;
    }

    /**
     * Recomputes the letters of an existing StartingStep from its stored stepcountlist, which is
     * re-sorted and has its letters replaced.
     */
    public static void makeLetterList(StartingStep ss, List<Gostep.Letter> presetlist) {
        ss.presetletterlist = presetlist;
        Boolean Swap = Joseki.isSwapWhileSeekNode(ss.getStep());

        ss.letterlist = makeLetterList(ss.stepcountlist, presetlist, isSymmetryStep(ss.getStep()), Swap == null ? false : Swap);
    }

    /**
     * Builds the board letter list: presets first, then for each next move either its matching
     * preset or a new letter named after the highest preset name; sclist is sorted in place, and
     * each StepCount gets its letter.
     */
    public static List<Gostep.Letter> makeLetterList(List<StepCount> sclist, List<Gostep.Letter> presetlist, boolean symmetry, boolean swap) {
        List<Gostep.Letter> letterlist = new ArrayList<>();
        if (presetlist != null)
            letterlist.addAll(presetlist);
        // maxLetter is the longest preset name, with ties broken by the greater string, so "AB"
        // beats "Z" and "C" beats "B".
        String maxLetter = null;
        if (presetlist != null) {
            for (Gostep.Letter lt : presetlist) {
                String letter = lt.getLetter();
                if (letter == null)
                    continue;
                if (maxLetter == null || letter.length() > maxLetter.length())
                    maxLetter = letter;
                else if (letter.length() == maxLetter.length() && maxLetter.compareTo(letter) < 0)
                    maxLetter = letter;
            }
        }
        for (StepCount sc : sclist) {
            // Lower-casing lets both sides' moves map to zero-based coordinates, with 'a' as 0.
            String st = sc.step.toLowerCase();
            int x = st.charAt(0) - 'a';
            int y = st.charAt(1) - 'a';
            boolean seek = false;
            if (presetlist != null) {
                for (Gostep.Letter lt : presetlist) {
                    // In a symmetric position a preset matches in either orientation; otherwise
                    // swap decides whether the preset is compared transposed.
                    if (symmetry) {
                        if ((lt.getX() == x && lt.getY() == y) || (lt.getX() == y && lt.getY() == x)) {
                            seek = true;
                            // The matched preset is appended again, so it can appear twice in
                            // letterlist as the same object.
                            letterlist.add(lt);
                            sc.setLetter(lt);
                            break;
                        }
                    } else {
                        if ((!swap && lt.getX() == x && lt.getY() == y)
                                || (swap && lt.getX() == y && lt.getY() == x)) {
                            seek = true;
                            letterlist.add(lt);
                            sc.setLetter(lt);
                            break;
                        }
                    }
                }
            }
            if (!seek) {
                // An unmatched move gets an unnamed letter, which the loop below names.
                Gostep.Letter lt = new Gostep.Letter(null, x, y);
                letterlist.add(lt);
                sc.setLetter(lt);
            }
        }
        int index = -1;
        if (maxLetter != null) {
            maxLetter = maxLetter.toUpperCase();

            // Names map to indexes: "A" to "Z" are 0 to 25, and two letters XY give (X+1)*26+Y, so
            // "AA" is 26; with no presets the index starts at -1, so the first new name is "A".
            index = (maxLetter.charAt(0) - 'A');
            if (maxLetter.length() > 1)
                index = (index + 1) * 26 + (maxLetter.charAt(1) - 'A');
        }
        for (Gostep.Letter lt : letterlist) {
            if (lt.getLetter() != null)
                continue;
            // Each unnamed letter, including a preset entry with a null name, takes the next
            // index: after "Z" (25) comes 26, which gives h 1 and l 0, so "AA"; after "C" come "D"
            // and "E".
            index++;
            int h = index / 26;
            int l = index % 26;
            lt.setLetter((h > 0 ? String.valueOf((char) (h - 1 + 'A')) : "") + String.valueOf((char) (l + 'A')));
        }

        // Orders the next moves by letter name, shorter names first and then alphabetical, so "B"
        // precedes "Z", which precedes "AA"; moves without a letter go first, by count descending
        // and then by step.
        Collections.sort(sclist, new Comparator<StepCount>() {
            @Override
            public int compare(StepCount sc1, StepCount sc2) {
                Gostep.Letter lt1 = sc1.getLetter();
                Gostep.Letter lt2 = sc2.getLetter();
                if (lt1 == null && lt2 == null) {
                    int count1 = sc1.getCount();
                    int count2 = sc2.getCount();
                    if (count1 != count2)
                        return count2 - count1;

                    return sc1.getStep().compareTo(sc2.getStep());
                } else {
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
            }
        });
        return letterlist;
    }

    /**
     * Loads up to num*4 of the earliest and of the latest confirmed, dated matches whose step
     * starts with the prefix; num 10 selects 40 IDs each way.
     */
    public static void refreshMatchInformation(StartingStep ss, int num) throws DBException, SQLException {
        Database database = null;
        try {
            database = new Database();
            // The condition passes through String.format: "%%" becomes the single LIKE wildcard,
            // and %1$s becomes "" or "desc" to pick which end of the date order the top rows come
            // from. Single quotes in the step are doubled because it is spliced into the SQL text.
            String condition = "m.ID in (select top " + (num * 4)
                    + " m.ID "
                    + "from MatchStartingForm msf, Match m "
                    + "where msf.angle<4 and msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getdate() and m.SameMatchID is null and m.Confirmed=1 "
                    + "and msf.Step like '"
                    + ss.getStep().replace("'", "''") + "%%' collate Chinese_PRC_CS_AS "
                    + "order by m.HoldDate %1$s)";

            // The outer order is passed separately because the subquery only limits which IDs are
            // included.
            List<MatchBean> list = MatchDAO.getMatchListCore(database, String.format(condition, ""), "order by m.HoldDate");
            ss.setEarlistMatch(list);

            list = MatchDAO.getMatchListCore(database, String.format(condition, "desc"), "order by m.HoldDate desc");
            ss.setLatestMatch(list);
        } finally {
            // There is no catch, so failures propagate as thrown; both queries share the
            // connection closed here.
            if (database != null)
                database.close();
        }
    }

    /**
     * Marks each move with "B" for an upper-case first character or "W" for lower case, then
     * lower-cases the letters, so "DDcc" gives "BddWcc".
     */
    public static String getStepID(String Step) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < Step.length(); index++) {
            char ch = Step.charAt(index);
            if (index % 2 == 0)
                sb.append((Character.isLowerCase(ch) ? "W" : "B"));
            sb.append(Character.toLowerCase(ch));
        }
        return sb.toString();
    }

    /**
     * Image source for a step diagram: bit 1 of type adds the joseki letters, and bit 2 replaces
     * them with letters built from match statistics; type 3 builds statistic letters whose
     * fallback presets are the joseki letters.
     */
    public static ImageMaker getImageMaker(int type) {
        return new ImageMaker() {
            // Set by init, which must run before getImageStream or getName.
            String step;

            public String getExtenstion() throws Exception {
                return "png";
            }

            public BufferedImage getImage() throws Exception {
                // Returns null; the image is delivered through getImageStream.
                return null;
            }

            public InputStream getImageStream() throws Exception {
                PhotoChessMannual pcm = new PhotoChessMannual();
                pcm.setBoardLength(400);
                List<Gostep> glist = Gostep.fromStartingForm(step);
                pcm.setGoStepList(glist);
                pcm.setDisplayHandNumber(true);
                // With bit 1 clear, ll is null, so type 2 uses only comment letters as presets.
                List<Gostep.Letter> ll = (type & 1) == 0 ? null : Joseki.getJosekiLetterList(step);
                if ((type & 2) == 0) {
                    pcm.setLetterList(ll);
                } else {
                    // Repeats the letter steps of getStartingStep without building a StartingStep.
                    List<StepCount> sclist = StartingLayout3xDAO.retrieveStepCount(step);
                    List<Gostep.Letter> pll = JosekiCommentDAO.getLetterList(step);
                    if (pll == null || pll.size() == 0)
                        pll = ll;
                    Boolean Swap = Joseki.isSwapWhileSeekNode(step);
                    List<Gostep.Letter> LL = StartingLayout3xDAO.makeLetterList(sclist, pll, StartingLayout3xDAO.isSymmetryStep(step), Swap == null ? false : Swap);
                    pcm.setLetterList(LL);
                }
                // Draws the corner view as PNG, matching getExtenstion.
                pcm.drawCornerChessManual("png");
                byte[] bytes = pcm.getResultBytes();
                return new ByteArrayInputStream(bytes);
            }

            public String getName() throws Exception {
                return StartingLayout3xDAO.getStepID(step);
            }

            public void init(ServletRequest request) throws Exception {
                // A missing parameter and the literal text "null" both give an empty step.
                step = request.getParameter("stp");
                if (step == null || step.equals("null"))
                    step = "";
                Joseki.init(request);
            }

            public void distroy() {
            }
        };
    }
}
