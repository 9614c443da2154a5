/*
 * Computes opening statistics for a go starting pattern against the MatchStartingForm, Match and
 * game tables. A pattern is a string of two-letter moves; upper-case moves are the ones
 * makeBlackcharindexSQL keeps and getStepID tags B. getStartingLayout counts matching professional
 * games by year and result, once for every move of the pattern and once for its upper-case moves
 * only, and relates them to table-wide counts. It then asks retrieveStepCount for the moves played
 * next and makeLetterList to label them. SQL matching goes through transform and the charindex
 * builders, which OR one AND-group per flag combination; refreshMatchInformation loads sample
 * games and getImageMaker renders the pattern as a PNG.
 */
package com.brirorio.match.analysis;

import com.caltazo.Joseki;
import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.TransformVariant;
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

public class StartingLayout3DAO {

    /**
     * Result holder for one pattern: fields without prefix cover every move of the pattern, the
     * black_ ones only its upper-case moves; count and black_count are kept equal to victories
     * plus defeats by the setters, and the ratio fields are filled by getStartingLayout.
     */
    public static class StartingLayout {
        String Step;
        int count;
        int count_total;
        int count_thisclass;
        double ratio_total;
        double ratio_thisclass;

        int BlackVictory;
        int BlackDefeat;

        int black_count;
        int black_count_thisclass;
        double black_ratio_total;
        double black_ratio_thisclass;

        int black_BlackVictory;
        int black_BlackDefeat;


        List<YearCount> yearcountlist = new ArrayList<YearCount>();
        List<StepCount> stepcountlist = new ArrayList<StepCount>();
        List<MatchBean> earlistMatch = new ArrayList<MatchBean>();
        List<MatchBean> latestMatch = new ArrayList<MatchBean>();
        List<MatchBean> nullDateMatch = new ArrayList<MatchBean>();
        List<YearCount> black_yearcountlist = new ArrayList<YearCount>();
        List<Gostep.Letter> letterlist = new ArrayList<Gostep.Letter>();

        public StartingLayout(String step){
            Step = step;
        }
        
        /**
         * Adds rather than assigns, so getStartingLayout can feed one count per year row;
         * black_count is recomputed after each addition, e.g. calls with 3 then 5 leave
         * black_BlackVictory at 8.
         */
        public void setBlack_BlackVictory(int black_blackvictory){
        	black_BlackVictory +=black_blackvictory;
        	black_count = black_BlackVictory + black_BlackDefeat;
        }
        
        public void setBlack_BlackDefeat(int black_blackdefeat){
        	black_BlackDefeat +=black_blackdefeat;
        	black_count = black_BlackVictory + black_BlackDefeat;
        }
        
        /**
         * Same accumulating rule for the all-moves totals: victories 8 and defeats 2 give count 10
         * and getVictoryRatio 0.8.
         */
        public void setBlackVictory(int blackvictory){
            BlackVictory +=blackvictory;
            count = BlackVictory + BlackDefeat;
        }
        
        public void setBlackDefeat(int blackdefeat){
        	BlackDefeat +=blackdefeat;
            count = BlackVictory + BlackDefeat;
        }
        
        public int getCount(){ return count; }
        /**
         * Returns 0 instead of dividing by zero when no decided games were counted.
         */
        public double getVictoryRatio(){ return count==0?0:(double)BlackVictory/count; }
        public int getBlack_Count(){ return black_count; }
        public double getBlack_VictoryRatio(){ return black_count==0?0:(double)black_BlackVictory/black_count; }

        public void setEarlistMatch(List<MatchBean> list){ earlistMatch = list; }
        public List<MatchBean> getEarlistMatch(){ return earlistMatch; }
        public void setLatestMatch(List<MatchBean> list){ latestMatch = list; }
        public List<MatchBean> getLatestMatch(){ return latestMatch; }

        public List<YearCount> getYearcountlist(){ return yearcountlist; }
        public void addYearCount(YearCount yc){ yearcountlist.add(yc); }
        
        public List<YearCount> getBlack_Yearcountlist(){ return black_yearcountlist; }
        public void addBlack_YearCount(YearCount yc){ black_yearcountlist.add(yc); }
        
        
        public List<StepCount> getStepCountList(){ return stepcountlist; }

        /**
         * A null step reads as empty, which refreshMatchInformation relies on when it builds its
         * LIKE pattern and prefix length.
         */
        public String getStep(){ return Step==null?"":Step; }

        public int getCount_thisclass(){ return count_thisclass; }
        public int getCount_Total(){ return count_total; }
        public void setRatio_Total(double ratio){ ratio_total = ratio; }
        public double getRatio_Total(){ return ratio_total; }
        public void setRatio_thisclass(double ratio){ ratio_thisclass = ratio; }
        public double getRatio_thisclass(){ return ratio_thisclass; }

        public int getBlack_Count_thisclass(){ return black_count_thisclass; }
        public void setBlack_Ratio_Total(double ratio){ black_ratio_total = ratio; }
        public double getBlack_Ratio_Total(){ return black_ratio_total; }
        public void setBlack_Ratio_thisclass(double ratio){ black_ratio_thisclass = ratio; }
        public double getBlack_Ratio_thisclass(){ return black_ratio_thisclass; }

        public String getStepID(){
        	return StartingStepDAO.getStepID(Step);
        }
        
        public boolean isNullStep(){
            if(Step==null || Step.trim().isEmpty())
                return true;
            else
                return false;
        }
    }

    /**
     * One candidate next move, a two-character step, with the number of stored games that played
     * it; letter is the board label attached by makeLetterList.
     */
    public static class StepCount{
        String step;
        Gostep.Letter letter;
        public String getStep(){ return step; }
        public void setStep(String step){ this.step = step; }
        int count;
        public int getCount(){ return count; }
        public void setCount(int count){ this.count = count; }
        /**
         * Used by retrieveStepCount when several prefix rows reduce to the same move.
         */
        public void addCount(int count){ this.count += count; }

        public Gostep.Letter getLetter(){ return letter; }
        public void setLetter(Gostep.Letter letter){ this.letter = letter; }
        public StepCount(String step, int count){
            this.step = step;
            this.count = count;
        }
    }

    /**
     * Per-year result totals; getStartingLayout sets year directly and only passes results 1 and 2
     * to the setters, so count holds decided games only.
     */
    public static class YearCount{
        int year;
        int count;
        int BlackVictory;
        int BlackDefeat;

        public int getYear(){ return year; }
        public int getCount(){ return this.count; }
        public int getBlackVictory(){ return this.BlackVictory; }
        public int getBlackDefeat(){ return this.BlackDefeat; }
       
        public void setBlackVictory(int blackvictory){
            BlackVictory +=blackvictory;
            count = BlackVictory + BlackDefeat;
        }
        
        public void setBlackDefeat(int blackdefeat){
        	BlackDefeat +=blackdefeat;
            count = BlackVictory + BlackDefeat;
        }
        
        
        public int getVictory(){ return this.BlackVictory; }
        
        /**
         * A year with no decided games gives -1 here, unlike the 0 that StartingLayout returns.
         */
        public double getVictoryRatio(){
            return getCount()==0?-1:(double)(getVictory())/getCount();
        }
    }

    /**
     * Hold the SQL most recently built by retrieveStepCount and getStartingLayout; being static,
     * each call overwrites them for every caller.
     */
    static String StepCountSQL ="";
    static String LayoutSQL = "";
    
    public static String getStepCountSQL(){
        return StepCountSQL;
    }
    public static String getLayoutSQL(){
        return LayoutSQL;
    }
    

    /**
     * Fills the statistics in order: table total, per-year result queries (only for a non-empty
     * step), class counts (only for a step longer than one move), then ratios. year1 and year2
     * bound Year(HoldDate) inclusively, and a value of 0 or less drops that bound. Failures in the
     * database part are rethrown as DBException carrying the most recently assigned SQL.
     */
    public static StartingLayout getStartingLayout(String startingStep,int year1, int year2) throws DBException, SQLException {
        StartingLayout sl = new StartingLayout(startingStep);

        // Length in characters, so one move counts as 2; null and empty both give 0.
        int stepnumber = startingStep==null || startingStep.isEmpty()?0:startingStep.length();

        Database database = null;
        String sql = null;

        try {
        	// The total counts every angle=4 form with no date, amateur or year filter, so the
        	// ratios below set filtered counts against the whole table.
        	sql = "select count(*) from MatchStartingForm where angle=4";
        	sl.count_total = Database.getSqlResultInt(sql);
        	
            database = new Database();
            // SQL expression for the first stepnumber characters of Step, where the pattern's
            // moves must appear.
            String stepfield = "left(Step," + stepnumber + ")";

            if(stepnumber>0) {
                Hashtable<Integer,YearCount> ht = new Hashtable<Integer,YearCount>();
                // Professional games (Amateur=0) with Step1Color=1 and a date no later than now,
                // grouped by year and result; a row passes if its prefix contains every move of
                // any of the eight transformed forms of the pattern.
                sql = "select Year(m.HoldDate),m.Result,count(*) from MatchStartingForm msf,Match m,GameDetailInfor dg,GameGeneralInfor gg where msf.angle=4 and m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID and msf.Step1Color=1 and m.HoldDate is not null and m.HoldDate <= getdate() "
                        + (year1<=0?"":("and Year(m.HoldDate)>=" + year1+" "))
                        + (year2<=0?"":("and Year(m.HoldDate)<=" + year2+" "))
                        + "and ("+makeAllCharindexSQL(startingStep,stepfield)+") "
                        + "group by Year(m.HoldDate),m.Result";
                LayoutSQL = sql;
                
                PreparedStatement ps = database.getPreparedStatement(sql);
                ResultSet rs = ps.executeQuery();
                while(rs.next()) {
                    int theyear = rs.getInt(1);
                    int result = rs.getInt(2);
                    int c = rs.getInt(3);
                    // Result 1 adds to victories and 2 to defeats; other result codes are left out
                    // of the totals, though they still create a year bucket below.
                    if(result==1){sl.setBlackVictory(c); }
                    else if(result==2) sl.setBlackDefeat(c);

                    // Years at or below year1 are booked under year1's bucket.
                    int yearID = theyear<=year1?year1:theyear;

                    // The Hashtable finds an existing bucket for the year while the list hands
                    // buckets to the caller, so rows of one year with different results land in a
                    // single YearCount.
                    YearCount yc = ht.get(yearID);
                    if(yc==null) {
                        yc = new StartingLayout3DAO.YearCount();
                        yc.year = yearID;
                        sl.addYearCount(yc);
                        ht.put(yearID, yc);
                    }
                    if(result==1) {yc.setBlackVictory(c); }
                    else if(result==2) {yc.setBlackDefeat(c); }
                }
                
                // The SQL has no ORDER BY, so the buckets are sorted ascending by year here.
                Collections.sort(sl.getYearcountlist(),new Comparator<YearCount>(){
                	public int compare(YearCount yc1, YearCount yc2){
                		return yc1.year-yc2.year;
                	}
                });
                
                
                // Repeats the query with makeBlackCharindexSQL, so only upper-case moves must be
                // present, and fills the black_ totals and year list the same way.
                Hashtable<Integer,YearCount> black_ht = new Hashtable<Integer,YearCount>();
                sql = "select Year(m.HoldDate),m.Result,count(*) from MatchStartingForm msf,Match m,GameDetailInfor dg,GameGeneralInfor gg where msf.angle=4 and m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=0 and msf.MatchID=m.ID and msf.Step1Color=1 and m.HoldDate is not null and m.HoldDate <= getdate() "
                        + (year1<=0?"":("and Year(m.HoldDate)>=" + year1+" "))
                        + (year2<=0?"":("and Year(m.HoldDate)<=" + year2+" "))
                        + "and ("+makeBlackCharindexSQL(startingStep,stepfield)+") "
                        + "group by Year(m.HoldDate),m.Result";
                // LayoutSQL ends up holding this second query.
                LayoutSQL = sql;
                ps = database.getPreparedStatement(sql);
                rs = ps.executeQuery();
                while(rs.next()) {
                    int theyear = rs.getInt(1);
                    int result = rs.getInt(2);
                    int c = rs.getInt(3);
                    if(result==1){sl.setBlack_BlackVictory(c); }
                    else if(result==2) sl.setBlack_BlackDefeat(c);

                    int yearID = theyear<=year1?year1:theyear;

                    YearCount yc = black_ht.get(yearID);
                    if(yc==null) {
                        yc = new StartingLayout3DAO.YearCount();
                        yc.year = yearID;
                        sl.addBlack_YearCount(yc);
                        black_ht.put(yearID, yc);
                    }
                    if(result==1) {yc.setBlackVictory(c); }
                    else if(result==2) {yc.setBlackDefeat(c); }
                }
                
                Collections.sort(sl.getBlack_Yearcountlist(),new Comparator<YearCount>(){
                	public int compare(YearCount yc1, YearCount yc2){
                		return yc1.year-yc2.year;
                	}
                });
                
            }else{
                // With no pattern every stored form matches, so both counts take the table total
                // and the year lists stay empty.
                sl.count = sl.count_total;
                sl.black_count = sl.count_total;
            }
            
            // Class counts take forms matching the pattern in any transformed form from the whole
            // table, with no date, amateur or year filter; for a step of one move or less they
            // equal the total.
            if(stepnumber>2) {
                sql = "select count(*) from MatchStartingForm where angle=4 and ("+makeAllCharindexSQL(startingStep,stepfield)+")";
                PreparedStatement ps = database.getPreparedStatement(sql);
                ResultSet rs = ps.executeQuery();
                if(rs.next()) {
                    int c = rs.getInt(1);
                    sl.count_thisclass = c;
                }
                
                sql = "select count(*) from MatchStartingForm where angle=4 and ("+makeBlackCharindexSQL(startingStep,stepfield)+")";
                ps = database.getPreparedStatement(sql);
                rs = ps.executeQuery();
                if(rs.next()) {
                    int c = rs.getInt(1);
                    sl.black_count_thisclass = c;
                }
                
            }else{
                sl.count_thisclass = sl.count_total;
                sl.black_count_thisclass = sl.count_total;
            }

            // Each ratio is set only when its divisor is positive and otherwise stays 0; 50
            // counted games against 1000 forms gives ratio_total 0.05. The black class ratio
            // divides by black_count_thisclass, the others by count_total or count_thisclass.
            if(sl.count_total>0) sl.setRatio_Total((double)(sl.getCount())/sl.count_total);
            if(sl.count_thisclass>0) sl.setRatio_thisclass((double)(sl.getCount())/sl.count_thisclass);
            if(sl.count_total>0) sl.setBlack_Ratio_Total((double)(sl.getBlack_Count())/sl.count_total);
            if(sl.black_count_thisclass>0) sl.setBlack_Ratio_thisclass((double)(sl.getBlack_Count())/sl.black_count_thisclass);
        } catch (Exception e) {
            throw new DBException(e,sql,"StartingLayout3DAO");
        } finally {
            if (database != null) database.close();
        }

        // Runs after the connection is closed; retrieveStepCount opens its own, and its
        // DBException is not wrapped by the block above.
        sl.stepcountlist = retrieveStepCount(startingStep);
        sl.letterlist = makeLetterList(sl.stepcountlist);

        return sl;
    }

    /**
     * Finds the one move endingStep adds to startingStep: each starting move is cut from
     * endingStep at its first occurrence, and exactly two characters must remain that equal no
     * starting move ignoring case, else null. Example: startingStep PDdp and endingStep PDdpQQ:
     * cutting PD leaves dpQQ, cutting dp leaves QQ, which is returned. A null or empty
     * startingStep returns endingStep unchanged.
     */
    static String getNewStep(String startingStep, String endingStep){
        if(startingStep==null || startingStep.isEmpty()) return endingStep;
        for(int index=0;index<startingStep.length();index+=2){
            String step = startingStep.substring(index,index+2);
            int p=endingStep.indexOf(step);
            if(p<0) return null;
            endingStep = endingStep.substring(0,p)+endingStep.substring(p+2);
        }
        if(endingStep.isEmpty() || endingStep.length()!=2) return null;
        for(int index=0;index<startingStep.length();index+=2){
            String step = startingStep.substring(index,index+2);
            if(step.equalsIgnoreCase(endingStep)) return null;
        }
        return endingStep;
    }

    /**
     * Lists moves played right after startingStep with their game counts, from matches dated no
     * later than now. The database groups Step prefixes two characters longer than the pattern
     * whose first stepnumber characters contain the pattern in some transformed form, ordered by
     * count descending; each row is reduced to its extra move by getNewStep and merged per move,
     * keeping first-appearance order.
     */
    static List<StepCount> retrieveStepCount(String startingStep) throws DBException {
        List<StepCount> list = new ArrayList<StepCount>();
        int stepnumber = startingStep==null || startingStep.isEmpty()?0:startingStep.length();
        // Case of the pattern's last character; an empty step leaves it false and the case checks
        // below are skipped.
        boolean isLowerCase = stepnumber==0?false:Character.isLowerCase(startingStep.charAt(startingStep.length()-1));
        Database database = null;
        try {
            database = new Database();
            String sql = "select Left(msf.Step,"+(stepnumber+2)+"),count(*) "
                    + "from MatchStartingForm msf,Match m "
                    + "where msf.MatchID=m.ID and angle=4 and m.HoldDate is not null and m.HoldDate <= getDate() ";
            if(stepnumber>0) sql += " and ("+makeAllCharindexSQL(startingStep,"Left(msf.Step,"+stepnumber+")")+")";
            sql += " group by Left(msf.Step,"+(stepnumber+2)+") "
                    + "order by count(*) desc";
            StepCountSQL = sql;

            Hashtable<String,StepCount> ht = new Hashtable<String,StepCount>();

            PreparedStatement ps = database.getPreparedStatement(sql);
            ResultSet rs = ps.executeQuery();
            while(rs.next()){
                String step = rs.getString(1);
                int count = rs.getInt(2);
                // Rows whose Step is shorter than the requested prefix come back short and are
                // skipped.
                if(step.length()!=stepnumber+2) continue;
                  
                // Only moves whose case differs from the pattern's last move pass; the prefix's
                // last character is checked here and the extracted move's first character below.
                if(stepnumber>0){
                    boolean lo = Character.isLowerCase(step.charAt(stepnumber+1));
                    if(lo==isLowerCase) continue;
                }

                // Returns null when the row lacks a literal move of the pattern, as rows matched
                // through a transformed form can; such rows are skipped.
                String newStep = getNewStep(startingStep,step);
                if(newStep==null || newStep.length()!=2) continue;
                if(stepnumber>0){
                    boolean lo = Character.isLowerCase(newStep.charAt(0));
                    if(lo==isLowerCase) continue;
                }

                // Different prefix orders can yield the same new move, so counts are merged by
                // move.
                StepCount sc = ht.get(newStep);
                if(sc==null) {
                    sc = new StepCount(newStep, count);
                    ht.put(newStep, sc);
                    list.add(sc);
                } else sc.addCount(count);
            }
            return list;
        } catch(Exception e){
            throw new DBException(e,"读取StepCount","StartingStep3DAO.retrieveStepCount");
        } finally {
            if (database != null) database.close();
        }
    }

    /**
     * Loads sample games into earlistMatch and latestMatch through MatchDAO.getMatchListCore on
     * one connection. The subquery takes the first num*4 match IDs by HoldDate among confirmed,
     * dated games with no SameMatchID and angle below 4, whose Step starts with the pattern under
     * a case-sensitive collation and whose prefix matches it in some transformed form. Exceptions
     * propagate unwrapped; the connection is closed either way.
     */
    public static void refreshMatchInformation(StartingLayout ss, int num) throws DBException, SQLException{
        Database database = null;
        try {
            database = new Database();

            String condition = "m.ID in (select top "+num*4+" m.ID "
                    + "from MatchStartingForm msf, Match m "
                    + "where msf.angle<4 and msf.MatchID=m.ID and m.HoldDate is not null and m.HoldDate <= getdate() and m.SameMatchID is null and m.Confirmed=1 "
                    + "and msf.Step like '"+ss.getStep().replace("'","''")+"%%' collate Chinese_PRC_CS_AS "
                    + "and ("+makeAllCharindexSQL(ss.getStep(),"left(msf.Step,"+ss.getStep().length()+")")+") "
                    + "order by m.HoldDate %1$s)";

            List<MatchBean> list = MatchDAO.getMatchListCore(database,String.format(condition,""),"order by m.HoldDate");
            ss.setEarlistMatch(list);
            list = MatchDAO.getMatchListCore(database,String.format(condition,"desc"),"order by m.HoldDate desc");
            ss.setLatestMatch(list);
            
        } finally {
            if (database != null) database.close();
        }
    }

    /**
     * Turns a step into an AND of charindex(move, field)>0 tests, one per two-character move; a
     * move comparing, ignoring case, before AA or after ZZ is left out. Example: PDdp with field F
     * gives charindex('PD',F)>0 and charindex('dp',F)>0. The step needs even length, or substring
     * throws.
     */
    static String makecharindexSQL(String step, String field){
        StringBuilder sb = new StringBuilder();
        for(int index=0;index<step.length();index+=2){
            String value = step.substring(index,index+2);
            if(value.compareToIgnoreCase("AA")<0 || value.compareToIgnoreCase("ZZ")>0) continue;
            if(sb.length()>0) sb.append(" and ");
            sb.append("charindex('").append(value.replace("'","''")).append("',").append(field).append(")>0");
        }
        return sb.toString();
    }
    
    /**
     * Like makecharindexSQL but compares case-sensitively, so a move starting with a lower-case
     * letter sorts after ZZ and is dropped: PDdp yields only the PD test.
     */
    static String makeBlackcharindexSQL(String step,String field){
        StringBuilder sb = new StringBuilder();
        for(int index=0;index<step.length();index+=2){
            String value = step.substring(index,index+2);
            if(value.compareTo("AA")<0 || value.compareTo("ZZ")>0) continue;
            if(sb.length()>0) sb.append(" and ");
            sb.append("charindex('").append(value.replace("'","''")).append("',").append(field).append(")>0");
        }
        return sb.toString();
    }
    
    // one condition per board symmetry: mirrored in x, mirrored in y, axes swapped
    public static String makeAllCharindexSQL(String step,String field){
        StringBuilder sb = new StringBuilder();
        
        for(int i=0;i<2;i++) {
            for(int j=0;j<2;j++) {
                for(int k=0;k<2;k++) {
                    TransformVariant tv = new TransformVariant(0,i==1,j==1,k==1);
                    if(sb.length()>0) sb.append("\r\n or ");
                    sb.append(makecharindexSQL(transform(step,tv),field)); 
                }
            }
        }
        return sb.toString();
    }
    
    /**
     * Same as makeAllCharindexSQL, but each group comes from makeBlackcharindexSQL, so only
     * upper-case moves are required.
     */
    public static String makeBlackCharindexSQL(String step,String field){
        StringBuilder sb = new StringBuilder();
        
        for(int i=0;i<2;i++) {
            for(int j=0;j<2;j++) {
                for(int k=0;k<2;k++) {
                    TransformVariant tv = new TransformVariant(0,i==1,j==1,k==1);
                    if(sb.length()>0) sb.append("\r\n or ");
                    sb.append(makeBlackcharindexSQL(transform(step,tv),field)); 
                }
            }
        }
        return sb.toString();
    }

    // mirrors the coordinates on a 19-line board and/or swaps x and y
    static String transform(String step, TransformVariant tv){
        boolean xtran = tv.isXTransform();
        boolean ytran = tv.isYTransform();
        boolean XYneedchange = tv.isSwap();
        
        StringBuilder sb = new StringBuilder();
        for(int index=0;index<step.length();index+=2){
            char ch1 = step.charAt(index);
            char ch2 = step.charAt(index+1);
            if(xtran){
                if(Character.isUpperCase(ch1)) ch1 = (char)('A'+('S'-ch1));
                else if(Character.isLowerCase(ch1)) ch1 = (char)('a'+('s'-ch1));
            }
            if(ytran){
                if(Character.isUpperCase(ch2)) ch2 = (char)('A'+('S'-ch2));
                else if(Character.isLowerCase(ch2)) ch2 = (char)('a'+('s'-ch2));
            }
            if(XYneedchange){
                char ch = ch1; ch1=ch2; ch2=ch;
            }
            sb.append(ch1).append(ch2);
        }
        return sb.toString();
    }

    /**
     * Puts W before each move's first character if it is lower case, otherwise B, and lower-cases
     * every character. Example: PDdp gives BpdWdp.
     */
    public static String getStepID(String Step){
        StringBuilder sb = new StringBuilder();
        for(int index=0;index<Step.length();index++){
            char ch = Step.charAt(index);
            if(index%2==0) sb.append(Character.isLowerCase(ch)?"W":"B");
            sb.append(Character.toLowerCase(ch));
        }
        return sb.toString();
    }

    /**
     * Gives every StepCount a board Letter whose column and row are its lower-cased characters
     * minus 'a' (a is 0), labels them in list order and sorts sclist in place by label. The
     * returned list and the StepCounts share the same Letter objects.
     */
    public static List<Gostep.Letter> makeLetterList(List<StepCount> sclist){
        List<Gostep.Letter> letterlist = new ArrayList<Gostep.Letter>();
        String maxLetter = null;
        for(StepCount sc: sclist){
            String st = sc.step.toLowerCase();
            int x = st.charAt(0)-'a';
            int y = st.charAt(1)-'a';
            Gostep.Letter lt = new Gostep.Letter(null, x, y);
            letterlist.add(lt);
            sc.setLetter(lt);
        }

        int index = -1;
        if(maxLetter!=null){
            maxLetter = maxLetter.toUpperCase();
            index = maxLetter.charAt(0)-'A';
            if(maxLetter.length()>1) index = (index+1)*26+(maxLetter.charAt(1)-'A');
        }

        // index starts at -1, so labels run A..Z for 0..25 and go on as AA, AB: index 27 gives h=1
        // and l=1, hence A then B.
        for(Gostep.Letter lt: letterlist){
            // Letters made above have a null label, so each gets one here.
            if(lt.getLetter()!=null) continue;
            index++;
            int h = index/26;
            int l = index%26;
            lt.setLetter((h>0?String.valueOf((char)(h-1+'A')):"") + String.valueOf((char)(l+'A')));
        }

        // Orders by label length, then alphabetically, so Z comes before AA; StepCounts without a
        // Letter would go first, by count descending and then by step.
        Collections.sort(sclist, new Comparator<StepCount>(){
            public int compare(StepCount sc1, StepCount sc2){
                Gostep.Letter lt1 = sc1.getLetter();
                Gostep.Letter lt2 = sc2.getLetter();
                if(lt1==null && lt2==null) {int count1 = sc1.getCount(); int count2 = sc2.getCount(); if(count1!=count2) return count2-count1; return sc1.getStep().compareTo(sc2.getStep()); }
                if(lt1==null) return -1;
                if(lt2==null) return 1;
                int len1 = lt1.getLetter().length();
                int len2 = lt2.getLetter().length();
                if(len1!=len2) return len1-len2;
                return lt1.getLetter().compareTo(lt2.getLetter());
            }
        });

        return letterlist;
    }

    /**
     * init has to run first: it stores the stp request parameter as the step and calls
     * Joseki.init. getImageStream then draws the step's moves with hand numbers on a board of
     * length 300, adds labels for the next moves from retrieveStepCount via makeLetterList and
     * returns the PNG bytes; getName gives the step's getStepID.
     */
    public static ImageMaker getImageMaker(){
        return new ImageMaker(){
            String step;

            public String getExtenstion() throws Exception { return "png"; }

            public BufferedImage getImage() throws Exception { return null; }
            public InputStream getImageStream() throws Exception {
                PhotoChessMannual pcm = new PhotoChessMannual();
                pcm.setBoardLength(300);
                List<Gostep> glist = Gostep.fromStartingForm(step);
                pcm.setGoStepList(glist);
                pcm.setDisplayHandNumber(true);
                List<StepCount> sclist = StartingLayout3DAO.retrieveStepCount(step);
                List<Gostep.Letter> LL = StartingLayout3DAO.makeLetterList(sclist);
                pcm.setLetterList(LL);
                pcm.drawChessManual("png");
                byte[] bytes = pcm.getResultBytes();
                return new ByteArrayInputStream(bytes);
            }
            public String getName() throws Exception { return StartingLayout3DAO.getStepID(step); }

            public void init(ServletRequest request) throws Exception {
                step = request.getParameter("stp");
                Joseki.init(request);
            }
            public void distroy() {}

        };
    }
}
