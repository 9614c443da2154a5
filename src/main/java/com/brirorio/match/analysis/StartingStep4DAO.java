/*
 * Gathers match statistics for a Go opening sequence and renders it as a board diagram. The
 * sequence is a string of two-letter coordinates. getStartingStep is the entry point. It counts
 * all recorded starting steps, then totals wins and losses by year and by first-move colour for
 * the given sequence. It then lists how often each next move was played, labels those moves with
 * letters through makeLetterList, and loads the earliest and latest matching games through
 * refreshMatchInformation. getImageMaker draws a PNG of a sequence with the same lettering, and
 * the description helpers turn coordinate pairs into Chinese point names.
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

public class StartingStep4DAO {

    /**
     * Win and loss tallies for one year, or for a pooled range of early years. Each setter adds to
     * its counter rather than replacing it, then recomputes the colour total and the overall
     * count. For example, setBlackVictory(3) followed by setBlackDefeat(2) leaves BlackCount and
     * count at 5.
     */
    public static class YearCount{
    	int year;
    	int count;
    	int BlackVictory;
        int BlackDefeat;
        int BlackCount;
        int WhiteVictory;
        int WhiteDefeat;
        int WhiteCount;
        public int getYear(){return year;}
        public int getCount(){return count;}
        public int getBlackVictory(){return BlackVictory;}
        public int getBlackDefeat(){return BlackDefeat;}
        public int getBlackCount(){return BlackCount;}
        public int getWhiteVictory(){return WhiteVictory;}
        public int getWhiteDefeat(){return WhiteDefeat;}
        public int getWhiteCount(){return WhiteCount;}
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
         * Returns -1 when no games were counted, so callers can tell "no data" apart from a 0% win
         * rate; the colour ratios below follow the same rule.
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
     * One candidate move (a two-character coordinate) and how many matches played it. The letter
     * stays null until makeLetterList assigns one.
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
     * Joins two years with a bar, so 2000 and 2010 give "2000|2010".
     */
    static String getYearID(int year1,int year2){
    	return String.format("%1$d|%2$d", year1,year2);
    }
    
    /**
     * Aggregate for one sequence. count holds the games that match the sequence, count_total holds
     * every row in MatchStartingStep, and ratio_total is their quotient. The setters accumulate in
     * the same way as YearCount's.
     */
    public static class StartingStep {
    	String Step;
        int count;
        int count_total;
        double ratio_total;
        int BlackVictory;
        int BlackDefeat;
        int BlackCount;
        int WhiteVictory;
        int WhiteDefeat;
        int WhiteCount;
        List<YearCount> yearcountlist=new ArrayList<YearCount>();
        List<StepCount> stepcountlist=new ArrayList<StepCount>();
        List<MatchBean> earlistMatch = new ArrayList<MatchBean>();
        List<MatchBean> latestMatch = new ArrayList<MatchBean>();
        List<Gostep.Letter> presetletterlist=new ArrayList<Gostep.Letter>();
        List<Gostep.Letter> letterlist=new ArrayList<Gostep.Letter>();

        public StartingStep(String Step) {
            this.Step = Step;
            count = 0;

            BlackVictory = 0;
            BlackDefeat = 0;
            BlackCount = 0;
            WhiteVictory = 0;
            WhiteDefeat = 0;
            WhiteCount = 0;
        }
        
        public void setEarlistMatch(List<MatchBean> list){
        	this.earlistMatch = list;
        }
        public List<MatchBean> getEarlistMatch(){
        	return earlistMatch;
        }
        
        public void setLatestMatch(List<MatchBean> list){
        	this.latestMatch = list;
        }
        public List<MatchBean> getLatestMatch(){
        	return latestMatch;
        }

        public List<YearCount> getYearcountlist(){return yearcountlist;}
        public void addYearCount(YearCount yc){yearcountlist.add(yc);}
        public List<StepCount> getStepCountList() {
            return stepcountlist;
        }

        /**
         * A null step is reported as an empty string, so callers can concatenate or measure it
         * without a null check.
         */
        public String getStep() {
            return Step == null ? "" : Step;
        }

        public int getCount() {
            return count;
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
         * Delegates to StartingStepDAO.getStepID, not to the getStepID declared further down in
         * this class.
         */
        public String getStepID() {
        	return StartingStepDAO.getStepID(Step);
        }

        public boolean isNullStep(){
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
              
        public double getBlackVictoryRatio() {
            return BlackCount == 0 ? -1 : (double) BlackVictory / BlackCount;
        }

        public double getWhiteVictoryRatio() {
            return WhiteCount == 0 ? -1 : (double) WhiteVictory / WhiteCount;
        }
        public double getVictoryRatio(){
        	return count == 0 ? -1 : (double)(BlackVictory + WhiteVictory) / count;
        }
    }

    

    /**
     * Needs at least two characters. After uppercasing, the pair is reordered so the later letter
     * comes first, which lets "CD" and "DC" both match the named points. The fallback maps each
     * character, in its original order, through the numeral table by its offset from 'A'. For
     * example, "AB" matches no name and gives "零一".
     */
    public static String getLocationDescription(String stp) {
        stp = stp.toUpperCase();
        char ch1 = stp.charAt(0);
        char ch2 = stp.charAt(1);
        if (ch1 < ch2) stp = "" + ch2 + ch1;
        if (stp.equals("CC")) return "三·三";
        if (stp.equals("DD")) return "星";
        if (stp.equals("DC")) return "小目";
        if (stp.equals("EC")) return "目外";
        if (stp.equals("ED")) return "高目";
        if (stp.equals("FD")) return "超高目";
        if (stp.equals("EE")) return "五·五";
        if (stp.equals("JJ")) return "天元";
        String num = "零一二三四五六七八九十ＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ";
        return "" + num.substring((ch1 - 'A'), (ch1 - 'A') + 1) + num.substring((ch2 - 'A'), (ch2 - 'A') + 1);
    }

    /**
     * Expects an even length, since each two-character slice is described and the slices are
     * joined with "-". For example, "DDCC" gives "星-三·三", while "DD" on its own gets the fuller
     * name.
     */
    public static String getStepDescription(String stps) {
        if (stps.equalsIgnoreCase("DD")) return "星位";
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < stps.length(); index += 2) {
            String loc = getLocationDescription(stps.substring(index, index + 2));
            if (index > 0) sb.append("-");
            sb.append(loc);
        }
        return sb.toString();
    }
    

    /**
     * Null is treated as an empty sequence. For an empty sequence, count equals the grand total
     * and no year, match or per-step result query runs. year is the cutoff for pooling: with year
     * 2000, games from 1998, 1999 and 2000 all land in the 2000 entry, while 2005 gets an entry of
     * its own.
     */
    public static StartingStep getStartingStep(String startingStep,int year) throws DBException, SQLException {
        if (startingStep == null) startingStep = "";
        startingStep = startingStep.trim();
        StartingStep ss = new StartingStep(startingStep);

        int stepnumber = startingStep.length() / 2;
        String zstep = null;
        if (stepnumber > 0) {
            Steps steps = new Steps(startingStep);
            zstep = steps.getZCodeString();
        }

        Database database = null;
        String sql = null;
        try {
        	sql = "select count(*) from MatchStartingStep";
            // Counts every row in the table with no date filter, unlike the grouped query below,
            // which keeps only matches with a past HoldDate.
            ss.count_total = Database.getSqlResultInt(sql);
            
            database = new Database();
                      
            if (stepnumber > 0) {
                Hashtable<Integer,YearCount> ht=new Hashtable<Integer,YearCount>();
            	// The step count is an int and is concatenated into the SQL, while the coded
            	// sequence is bound as a parameter. Rows are ordered by year, and each YearCount
            	// is appended the first time its year appears, so yearcountlist comes out in
            	// ascending order with any pooled entry first.
            	sql = "select Year(m.HoldDate),msf.Step1Color,m.Result,count(*) from MatchStartingStep msf, Match m "
                        + "where msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getDate() "
                        + "and StepNumber = " + stepnumber + " "
                        + "and ZStep = ? "
                        + "group by Year(m.HoldDate),msf.Step1Color,m.Result "
                        + "order by Year(m.HoldDate)";

                PreparedStatement ps = database.getPreparedStatement(sql);
                if (stepnumber > 0) {
                    ps.setString(1, zstep);
                }
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                	int theyear = rs.getInt(1);
                    int first = rs.getInt(2);
                    int result = rs.getInt(3);
                    int c = rs.getInt(4);
                    // years up to the given one are pooled into a single entry
                    int yearID=theyear<=year ? year:theyear;
                    YearCount yc=ht.get(yearID);
                    if (yc == null) {
                    	yc=new YearCount();
                    	yc.year=yearID;
                        ss.addYearCount(yc);
                        ht.put(yearID, yc);
                    }

                    // Only colour and result codes of 1 or 2 are tallied. A row with any other
                    // value adds to neither the year entry nor the total, so count can fall short
                    // of the matches found.
                    if (first == 1 && result == 1)
                    	yc.setBlackVictory(c);
                    else if (first == 1 && result == 2)
                    	yc.setBlackDefeat(c);
                    else if (first == 2 && result == 1)
                    	yc.setWhiteVictory(c);
                    else if (first == 2 && result == 2) yc.setWhiteDefeat(c);

                    if (first == 1 && result == 1)
                        ss.setBlackVictory(c);
                    else if (first == 1 && result == 2)
                        ss.setBlackDefeat(c);
                    else if (first == 2 && result == 1)
                        ss.setWhiteVictory(c);
                    else if (first == 2 && result == 2) ss.setWhiteDefeat(c);
                }

              
            } else {
            	ss.count=ss.count_total;
            }

            // With an empty sequence this ratio is 1 whenever the table has rows, because count
            // was set equal to the total.
            if (ss.count_total > 0) ss.setRatio_Total((double) ss.getCount() / ss.count_total);

            
        }catch(Exception e){
        	// Any failure, including the SQLException, is rethrown as a DBException that carries
        	// the SQL being run at the time.
        	throw new DBException(e,"读取定式:"+sql,"StartingStep4DAO.getStartingStep");
        } finally {
            if (database != null) database.close();
        }
        		
        // Runs after the connection above has been closed; retrieveStepCount opens and closes its
        // own.
        ss.stepcountlist=retrieveStepCount(startingStep);
        
        // Comment-defined letters take priority; the joseki letter list is used only when those
        // are null or empty. A null swap flag counts as false.
        ss.presetletterlist=JosekiCommentDAO.getLetterList(startingStep);
        if(ss.presetletterlist==null||ss.presetletterlist.size()==0)ss.presetletterlist=Joseki.getJosekiLetterList(startingStep);
        Boolean Swap=Joseki.isSwapWhileSeekNode(startingStep);
        ss.letterlist=makeLetterList(ss.stepcountlist,ss.presetletterlist,isSymmetryStep(ss.getStep()),Swap==null?false:Swap);
        
        if(stepnumber>0){
        	refreshMatchInformation(ss,10);
        	}
        return ss;
    }
    
    
    /**
     * For an empty sequence, counts first moves grouped by their coded step. Otherwise, counts the
     * move that followed the given sequence. In both cases results are ordered by frequency,
     * highest first, and any value that is not exactly two characters long is skipped.
     */
    static List<StepCount> retrieveStepCount(String startingStep) throws DBException{
    	List<StepCount> list=new ArrayList<StepCount>();
    	
    	int stepnumber = startingStep == null ? 0 : startingStep.length() / 2;
        String zstep = null;
        if (stepnumber > 0) {
            Steps steps = new Steps(startingStep);
            zstep = steps.getZCodeString();
        }
        Database database = null;
        try{
        	database = new Database();
        	String sql = null;
            if (stepnumber == 0) {
                sql = "select ZStep,count(*) from MatchStartingStep msf,Match m"
                    + " where msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getDate() "
                    + " and StepNumber=1" + " " + " group by ZStep" + " order by count(*) desc";
            } else {
                sql = "select NextStep,count(*) from MatchStartingStep msf,Match m"
                    + " where msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getDate() "
                    + " and StepNumber=" + stepnumber + " and " + "ZStep=? " + " group by NextStep "
                    + "order by count(*) desc";
            }

            PreparedStatement ps = database.getPreparedStatement(sql);
            if (stepnumber > 0) ps.setString(1, zstep);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
            	String step = rs.getString(1);
                int count = rs.getInt(2);
                if(step.length()!=2)continue;
                StepCount sc = new StepCount(step, count);
                list.add(sc);
            }
            return list;
        }catch(Exception e){
        	throw new DBException(e,"读取StepCount","StartingStep4DAO.retrieveStepCount");
        }finally{
        	if(database!=null)database.close();
        }
    }
    
    /**
     * True when every move has equal x and y, meaning every stone lies on the corner diagonal, and
     * also for null or empty input. "DDCC" is symmetric while "DC" is not. An odd length makes
     * charAt throw.
     */
    static boolean isSymmetryStep(String stepString){
        if(stepString != null && !stepString.isEmpty()){
            for(int index = 0;index < stepString.length();index+=2) {
                char ch1 = stepString.charAt(index);
                char ch2 = stepString.charAt(index + 1);
                if(ch1 != ch2) return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the stored letter list in place after the preset labels change. It also re-sorts
     * ss's step counts.
     */
    public static void makeLetterList(StartingStep ss,List<Gostep.Letter> presetlist){
    	ss.presetletterlist=presetlist;
    	Boolean Swap=Joseki.isSwapWhileSeekNode(ss.getStep());
    	ss.letterlist=makeLetterList(ss.stepcountlist,presetlist,isSymmetryStep(ss.getStep()),Swap==null?false:Swap);
    }
    
    /**
     * Starts from the preset letters and finds the highest label among them: the longest one, with
     * ties broken by string order. Each candidate move is then matched to a preset at the same
     * point. In symmetric mode either orientation matches; with swap, only the transposed point
     * matches. An unmatched move gets a new unlabeled Letter. Note that sclist is sorted in place,
     * so the caller's list is reordered.
     */
    public static List<Gostep.Letter> makeLetterList(List<StepCount> sclist,List<Gostep.Letter> presetlist,boolean symmetry,boolean swap){
    	List<Gostep.Letter> letterlist=new ArrayList<Gostep.Letter>();
    	if(presetlist!=null)letterlist.addAll(presetlist);
    	
    	String maxLetter=null;
        if (presetlist != null) {
            for (Gostep.Letter lt : presetlist) {
                String letter = lt.getLetter();
                if (letter == null) continue;
                if (maxLetter == null || letter.length() > maxLetter.length()) maxLetter = letter;
                else if (letter.length() == maxLetter.length() && maxLetter.compareTo(letter) < 0) {
                    maxLetter = letter;
                }
            }
        }
        for(StepCount sc:sclist){
        	String st=sc.step.toLowerCase();
        	int x=st.charAt(0)-'a',y=st.charAt(1)-'a';
        	boolean seek=false;
        	if(presetlist!=null){
        		for(Gostep.Letter lt:presetlist){
        			if(symmetry){
        				if(lt.getX()==x&&lt.getY()==y||lt.getX()==y&&lt.getY()==x){
        					seek=true;
        					letterlist.add(lt);
        					sc.setLetter(lt);
        					break;
        				}
        			}else{
        				if(swap){// preset letters are stored with x and y exchanged
        					if(lt.getX()==y&&lt.getY()==x){
        						seek=true;
        						letterlist.add(lt);
        						sc.setLetter(lt);
        						break;
        					}
        				}else{
        					if(lt.getX()==x&&lt.getY()==y){
        						seek=true;
        						letterlist.add(lt);
        						sc.setLetter(lt);
        						break;
        					}
        				}       				
        			}
        		}
        	}
        	if(seek==false){
        		Gostep.Letter lt=new Gostep.Letter(null,x,y);
        		letterlist.add(lt);
        		sc.setLetter(lt);
        	}
        }
        int index = -1;
        // The highest label is turned into a running index. "C" gives 2. "AB" gives (0+1)*26+1 =
        // 27, so the next new label is index 28, which is "AC".
        if (maxLetter != null) {
            maxLetter = maxLetter.toUpperCase();
            index = (int) (maxLetter.charAt(0) - 'A');
            if (maxLetter.length() > 1) index = (index + 1) * 26 + (int) (maxLetter.charAt(1) - 'A');
        }

        // Unlabeled letters get consecutive labels after the highest preset. With no presets the
        // index starts at -1, so labels run "A" to "Z", then index 26 becomes "AA".
        for (Gostep.Letter lt : letterlist) {
            if (lt.getLetter() != null) continue;
            index++;
            int h = index / 26;
            int l = index % 26;
            lt.setLetter((h > 0 ? "" + (char) (h - 1 + 'A') : "") + (char) (l + 'A'));
        }
        // Puts moves without a letter first, by count and then by step. Lettered moves follow,
        // with shorter labels first and then alphabetical order, so "B" sorts before "AA".
        Collections.sort(sclist, new Comparator<StepCount>() {

			@Override
			public int compare(StepCount sc1, StepCount sc2) {
				Gostep.Letter lt1 = sc1.getLetter();
				Gostep.Letter lt2 = sc2.getLetter();
				if (lt1 == null && lt2 == null) {
					int count1 = sc1.getCount();
					int count2 = sc2.getCount();
					if (count1 != count2) return count2 - count1;
					return sc1.getStep().compareTo(sc2.getStep());
				} else if (lt1 == null) {
					return -1;
				} else if (lt2 == null) return 1;
				int len1 = lt1.getLetter().length();
				int len2 = lt2.getLetter().length();
				if (len1 != len2) return len1 - len2;
				return lt1.getLetter().compareTo(lt2.getLetter());
			}
		});
        return letterlist;
    }
    
    /**
     * Loads up to num*4 matches at each end of the date range, so 10 gives the top 40 oldest and
     * the top 40 newest. Matches qualify when their starting form begins with this sequence, the
     * angle is below 4, and the match is confirmed and not a duplicate.
     */
    public static void refreshMatchInformation(StartingStep ss,int num) throws DBException, SQLException{
    	Database database=null;
    	
    	try{
    		database = new Database();
    		String condition =   "m.ID in (select top "
                + num*4 + " m.ID "
                + "from MatchStartingForm msf, Match m "
                + "where msf.angle<4 and msf.MatchID=m.ID and m.HoldDate is not null"
                + " and m.HoldDate <= getdate() and m.SameMatchID is null and m.Confirmed=1 "
                + "and msf.Step like '"
                + ss.getStep().replace("'", "''")
                + "%%' collate Chinese_PRC_CS_AS "
                + "order by m.HoldDate %1$s)";

    			List<MatchBean> list = MatchDAO.getMatchListCore(database, String.format(condition, ""), "order by m.HoldDate");
    			ss.setEarlistMatch(list);
    			list = MatchDAO.getMatchListCore(database, String.format(condition, "desc"), "order by m.HoldDate desc");
    			ss.setLatestMatch(list);
    		}finally{
    			if(database!=null)database.close();
    		}
    }
    
    /**
     * The case of the first character in each pair sets the colour prefix: lowercase gives "W",
     * uppercase gives "B". Every character is then written in lowercase. For example, "DDcc" gives
     * "BddWcc".
     */
    public static String getStepID(String Step) {
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < Step.length(); index++) {
            char ch = Step.charAt(index);
            if (index % 2 == 0) {
                sb.append(Character.isLowerCase(ch) ? "W" : "B");
            }
            sb.append(Character.toLowerCase(ch));
        }
        return sb.toString();
    }
   
    
    /**
     * type is a bit mask. Bit 1 loads the joseki letter list, and bit 2 replaces it with lettering
     * built from match statistics, as getStartingStep does. init must run before getImageStream or
     * getName, since it sets the step.
     */
    public static ImageMaker getImageMaker(final int type){
    	return new ImageMaker(){
    		String step;
			@Override
			public String getExtenstion() throws Exception {
				return "png";
			}

			@Override
			public BufferedImage getImage() throws Exception {
				return null;
			}

			@Override
			public InputStream getImageStream() throws Exception {
				PhotoChessMannual pcm=new PhotoChessMannual();
				pcm.setBoardLength(400);
				List<Gostep> glist = Gostep.fromStartingForm(step);
	            pcm.setGoStepList(glist);
	            pcm.setDisplayHandNumber(true);
	            
	            // When bit 1 is clear, ll is null. In the statistics branch, that null is also the
	            // fallback whenever no comment-defined letters exist.
	            List<Gostep.Letter> ll=(type&1)==0?null:Joseki.getJosekiLetterList(step);
	            if((type&2)==0){
	            	pcm.setLetterList(ll);
	            }else{
	            	List<StepCount> sclist=retrieveStepCount(step);
	            	List<Gostep.Letter> pll=JosekiCommentDAO.getLetterList(step);
	            	if(pll==null||pll.size()==0)pll=ll;
	            	Boolean Swap=Joseki.isSwapWhileSeekNode(step);
	            	List<Gostep.Letter> LL=makeLetterList(sclist,pll,isSymmetryStep(step),Swap==null?false:Swap);
	            	pcm.setLetterList(LL);
	            }
	            pcm.drawCornerChessManual("png");
	            byte[] bytes = pcm.getResultBytes();
	            return new ByteArrayInputStream(bytes);
			}

			@Override
			public String getName() throws Exception {
				return getStepID(step);
			}

			@Override
			public void init(ServletRequest request) throws Exception {
				// A missing parameter, or the literal text "null", becomes an empty sequence.
				step = request.getParameter("stp");
		        if (step == null || step.equals("null")) step = "";
		        Joseki.init(request);
				
			}

			@Override
			public void distroy() {
			}			
    	};
    }
    
}
