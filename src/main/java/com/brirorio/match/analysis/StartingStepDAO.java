/*
 * Aggregates opening sequences from the MatchStartingForm and Match tables into StartingStep
 * records, one per next move after a given prefix, with wins and losses split by the color that
 * moved first. getStartingStepList runs a grouped query and drops sequences that are too rare,
 * malformed, start more than three lines from the d,d point, or end on a scattered move. It then
 * computes each survivor's share and looks up the earliest dated game for it. getTotalCount reuses
 * it with no prefix, static helpers turn letter-pair steps into display text or an ID, and
 * getImageMaker renders a step as a board image.
 */
package com.brirorio.match.analysis;

import com.caltazo.Joseki;
import com.brirorio.chessmanual.Gostep;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.image.PhotoChessMannual;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.ServletRequest;

import util.image.ImageMaker;

public class StartingStepDAO {
	/**
	 * Per-sequence tally; each of the four win/loss setters recomputes BlackCount, WhiteCount and
	 * count, so count always equals the sum of the four counters.
	 */
	public static class StartingStep{
		String Step;
		int count;
		
		double ratio;
		double ratio_all;
		
		int BlackVictory;
		int BlackDefeat;
		int BlackCount;
		
		int WhiteVictory;
		int WhiteDefeat;
		int WhiteCount;
		
		java.util.Date  		EarlistDate;
		int						EarlistMatchID;
		String MatchName;
		String BlackPlayerName;
		String WhitePlayerName;
		
		public StartingStep(String step){
			this.Step = step;
			count = 0;			
			
			BlackVictory = 0;
			BlackDefeat = 0;			
			BlackCount = 0;
						
			WhiteVictory = 0;
			WhiteDefeat = 0;
			WhiteCount = 0;
		}
		
		public void setEarlistDate(java.util.Date date){
			EarlistDate = date;
		}
				
		public void setEarlistMatch(int mbid){
			EarlistMatchID = mbid;
		}
		
		public String getStep() {
			return Step;
		}

		public int getCount(){
			return count;
		}
		
		public java.util.Date getEarlistDate() {
			return EarlistDate;
		}

		public int getEarlistMatchID() {
			return EarlistMatchID;
		}

		public String getMatchName() {
			return MatchName;
		}

		public void setMatchName(String matchName) {
			MatchName = matchName;
		}

		public String getBlackPlayerName() {
			return BlackPlayerName;
		}

		public void setBlackPlayerName(String blackPlayerName) {
			BlackPlayerName = blackPlayerName;
		}

		public String getWhitePlayerName() {
			return WhitePlayerName;
		}

		public void setWhitePlayerName(String whitePlayerName) {
			WhitePlayerName = whitePlayerName;
		}

		public void setRatio(double ratio) {
			this.ratio = ratio;
		}

		public double getRatio() {
			return ratio;
		}

		public void setRatioAll(double ratio) {
			this.ratio_all = ratio;
		}

		public double getRatioAll() {
			return ratio_all;
		}
		
		public String getStepID(){
			return StartingStepDAO.getStepID(Step);
		}
				
		/**
		 * Each setter assigns rather than adds, so a second call for the same color/result
		 * combination replaces the earlier number instead of accumulating.
		 */
		public void setBlackVictory(int blackVictory) {
			BlackVictory = blackVictory;
			BlackCount = BlackVictory + BlackDefeat;
			count = BlackCount + WhiteCount;
		}

		public void setBlackDefeat(int blackDefeat) {
			BlackDefeat = blackDefeat;
			BlackCount = BlackVictory + BlackDefeat;
			count = BlackCount + WhiteCount;
		}

		public void setWhiteVictory(int whiteVictoary) {
			WhiteVictory = whiteVictoary;
			WhiteCount = WhiteVictory + WhiteDefeat;
			count = BlackCount + WhiteCount;
		}

		public void setWhiteDefeat(int whiteDefeat) {
			WhiteDefeat = whiteDefeat;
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
		 * Ratios return -1 instead of dividing when that side has no games; BlackVictory 3 with
		 * BlackDefeat 1 gives 0.75.
		 */
		public double getBlackVictoryRatio() {
			return BlackCount == 0?-1:(double)BlackVictory / (double)BlackCount;
		}

		public double getWhiteVictoryRatio() {
			return WhiteCount == 0?-1:(double)WhiteVictory / (double)WhiteCount;
		}
		
		public double getVictoryRatio(){
			return count == 0?-1:(double)(BlackVictory + WhiteVictory) / (double)count;
		}
	}
	/**
	 * Uppercases the pair and puts the larger letter first, so "cd" and "dc" both match "DC";
	 * points outside the named set fall through to a per-letter lookup.
	 */
	public static String getLocationDescription(String stp){
		stp = stp.toUpperCase();
		char c0 = stp.charAt(0);
		char c1 = stp.charAt(1);
		if(c0 < c1){
			stp = "" + c1 + c0; 
		}
		
		if(stp.equals("CC"))
			return "三·三";
		else if(stp.equals("DD"))
			return "星";
		else if(stp.equals("DC"))
			return "小目";
		else if(stp.equals("EC"))
			return "目外";
		else if(stp.equals("ED"))
			return "高目";
		else if(stp.equals("FD"))
			return "超高目";
		else if(stp.equals("EE"))
			return "五·五";
		else if(stp.equals("JJ"))
			return "天元";
		
		// Each letter, in its input order, indexes this table by its offset from 'A', so the
		// letter must fall within the table's length.
		String num = "零一二三四五六七八九十ＫＬＭＮＯＰＱＲＳＴＵＶＷＸＹＺ";
		return num.substring(c0 - 'A', c0 - 'A' + 1) + num.substring(c1 - 'A', c1 - 'A' + 1); 
	}
	
	/**
	 * Expects an even-length string of two-letter moves; each pair is described separately and
	 * joined with hyphens, except a lone "dd", which has its own text.
	 */
	public static String getStepDescription(String stps){
		if(stps.equalsIgnoreCase("dd"))
			return "星位";
		
		StringBuilder sb = new StringBuilder();
		for(int index = 0; index < stps.length(); index+=2){
			String loc = getLocationDescription( stps.substring(index,index+2) );
			if(index > 0)
				sb.append("-");
			sb.append(loc);
		}
		return sb.toString();
	}
	
	/**
	 * Sums the counts of the first moves that survive the filters in getStartingStepList, which
	 * opens its own Database for this.
	 */
	public static int getTotalCount() throws DBException{
		Vector<StartingStep> StartingStepList = getStartingStepList(null,0);
		int total = 0;
		for(StartingStep ss: StartingStepList){
			total += ss.count;
		}
		return total;
	}
		
	public static Vector<StartingStep> getStartingStepList(String startingStep,int minCount) throws DBException{
		Vector<StartingStep> StartingStepList = new Vector<StartingStep>();
		Hashtable<String,StartingStep> ht = new Hashtable<String,StartingStep>();
		
		Database database = null;		
		try{
			database = new Database();
			
			// The query groups by one move more than the prefix: a prefix of "dd" groups by
			// left(Step, 4), so each group is one possible reply.
			int stepnumber = (startingStep == null)?2:startingStep.length()+2;
			String stepfield = "left(Step, " + stepnumber + ")";
					
			// The case-sensitive collation keeps uppercase and lowercase moves apart in both LIKE
			// and GROUP BY, and angle < 4 restricts which rows are counted.
			String sql = "select " + stepfield + ",msf.Step1Color,m.Result,count(*) " + 
							"from MatchStartingForm msf, Match m " +
							"where msf.angle < 4 and msf.MatchID=m.ID " + 
							((startingStep != null && !startingStep.isEmpty())?" and Step like ? collate Chinese_PRC_CS_AS ":"") +
							"group by " + stepfield + " collate Chinese_PRC_CS_AS,msf.Step1Color,m.Result " + 
							""; 
			
			PreparedStatement ps = database.getPreparedStatement(sql);
			// An empty prefix also gives stepnumber 2 and adds no LIKE clause, and allcount treats
			// it the same way, so it behaves exactly like null.
			if(startingStep != null && !startingStep.isEmpty()){
				ps.setString(1, startingStep + '%');
			}
			
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				String s = rs.getString(1);
				int first = rs.getInt(2);
				int result = rs.getInt(3);
				int c = rs.getInt(4);
				
				// A sequence returns up to four rows, one per first color and result, so the
				// Hashtable merges them into one record while the Vector keeps one entry per
				// sequence for sorting.
				StartingStep ss = ht.get(s);
				if(ss == null){
					ss = new StartingStep(s);
					ht.put(s, ss);
					StartingStepList.add(ss);
				}
				
				// Any other color or result code still creates the record but leaves its counts at
				// zero.
				if(first==1 && result==1){
					ss.setBlackVictory(c);
				}else if(first==1 && result==2){
					ss.setBlackDefeat(c);
				}else if(first==2 && result==1){
					ss.setWhiteVictory(c);
				}else if(first==2 && result==2){
					ss.setWhiteDefeat(c);
				}
			}
			
			// Orders by count descending, then by step string descending.
			Collections.sort(StartingStepList, new Comparator<StartingStep>() {
				public int compare(StartingStep ss1, StartingStep ss2) {
					if(ss1.count != ss2.count)
						return ss2.count - ss1.count;
					if(ss1.count != ss2.count)
						return ss2.count - ss1.count;
					return ss2.getStep().compareTo(ss1.getStep());
				}
			});			
			
			int totalcount = 0;
			if(StartingStepList.size() > 0){
				int count0 = StartingStepList.get(0).getCount(); 
				// index advances only when an entry is kept, because remove shifts the next
				// element into the current slot.
				for(int index = 0; index < StartingStepList.size(); ){
					StartingStep sf = StartingStepList.get(index);
					
					if(minCount > 0 && sf.count < minCount){
						StartingStepList.remove(index);
						continue;
					}
					
					// count0 is the largest count after sorting; when it exceeds 1000, sequences
					// seen in a single game are dropped.
					if(sf.count==1 && count0 > 1000){
						StartingStepList.remove(index);
						continue;
					}
					
					String step = sf.getStep();
					int len = step.length();
					// Steps shorter than stepnumber come back shorter from left(), meaning the
					// game ended at or before the prefix, so they are discarded.
					if(len != stepnumber){
						StartingStepList.remove(index);
						continue;
					}	
					
					if(len==2){
						String stp = step.toLowerCase();
						// Character code 100 is 'd', so each coordinate of the first move must lie
						// between 'a' and 'g'; "dc" is kept but "qd" is removed because 'q' is 13
						// away.
						if(Math.abs(100 - stp.charAt(0)) > 3 || Math.abs(100 - stp.charAt(1)) > 3){
							StartingStepList.remove(index);
							continue;
						}							
					}
						
					if(len >= 4){
						String lastStep = step.substring(len - 2).toLowerCase();
						boolean removable = false; 
						// Moves are two characters, so i steps in pairs over every earlier move; a
						// last move that repeats an earlier point removes the sequence.
						for(int i = 0; i <= len - 4; i++, i++){
							String prevStep = step.substring(i,i+2).toLowerCase();
							if(lastStep.equals(prevStep)){
								removable = true;
								break;
							} 
						}
						if(removable){
							StartingStepList.remove(index);
							continue;							
						}
						
						// The last move must also lie within three lines on both axes of at least
						// one earlier move; "ddqq" is removed because q is 13 from d.
						removable = true;
						for(int i = 0; i <= len - 4; i++, i++){
							String prevStep = step.substring(i,i+2).toLowerCase();
							if(Math.abs(prevStep.charAt(0) - lastStep.charAt(0)) <= 3 &&
							   Math.abs(prevStep.charAt(1) - lastStep.charAt(1)) <= 3 ){
								removable = false;
								break;								
							} 
						}						
						
						if(removable){
							StartingStepList.remove(index);
							continue;
						}
						
					}

					totalcount += sf.count;
					index++;
				}
			}

			// With a non-empty prefix, ratio_all divides by the total over all first moves while
			// ratio divides by the surviving siblings; a count of 30 among 120 siblings out of 600
			// games gives 0.25 and 0.05.
			int allcount = (startingStep != null && !startingStep.isEmpty())?getTotalCount():totalcount;
			
			double f_totalcount = (double)totalcount;
			double f_allcount = (double)allcount;
			for(StartingStep sf: StartingStepList){
				sf.setRatio( (double)sf.getCount() / f_totalcount);
				sf.setRatioAll( (double)sf.getCount() / f_allcount);
			}
			
			// For each survivor, the oldest dated game whose Step starts with it fills the
			// earliest-match fields; this query has no angle filter, and when no row matches,
			// those fields stay null or 0.
			sql = "select top 1 m.ID, m.HoldDate, m.MatchName, bp.Name, wp.Name " +
					"from MatchStartingForm msf, Match m, Player bp, Player wp " + 
					"where msf.MatchID=m.ID and m.BlackPlayerID=bp.ID and m.WhitePlayerID=wp.ID and m.HoldDate is not null and msf.Step like ? collate Chinese_PRC_CS_AS " +					
					"order by m.HoldDate";
			
			for(StartingStep sf: StartingStepList){
				ps = database.getPreparedStatement(sql);
				ps.setString(1, sf.getStep() + '%');
				rs = ps.executeQuery();
				if(rs.next()){
					int ID = rs.getInt(1);
					Date date = rs.getDate(2);
					String MatchName=rs.getString(3);
					String BlackPlayerName=rs.getString(4);
					String WhitePlayerName=rs.getString(5);
					
					sf.setEarlistDate(date);
					sf.setEarlistMatch(ID);
					sf.setMatchName(MatchName);
					sf.setBlackPlayerName(BlackPlayerName);
					sf.setWhitePlayerName(WhitePlayerName);
				}
			}
			
		}catch(Exception e){
			// Any failure, SQL or otherwise, is wrapped in DBException, and finally still closes
			// the connection.
			throw new DBException(e,"读取定式","StartingFormCountDAO.getStartingStepList");
		}finally{
			if(database != null)
				database.close();
		}
		
		return StartingStepList;
	}
	
	/**
	 * Prefixes each pair with B or W according to the case of its first letter and lowercases
	 * everything, so "DDqc" becomes "BddWqc".
	 */
	public static String getStepID(String Step){
		StringBuilder sb = new StringBuilder();
		for(int index = 0; index < Step.length(); index++){
			char ch = Step.charAt(index); 
			if(index % 2 == 0)
				sb.append(Character.isLowerCase(ch)?"W":"B");
			sb.append(Character.toLowerCase(ch));
		}
		return sb.toString();
	}
	
	/**
	 * init must run before getImageStream or getName, since both read step, which init takes from
	 * the request parameter stp.
	 */
	public static ImageMaker getImageMaker(){
		return new ImageMaker(){
			String step;
			public String getExtenstion() throws Exception {
				return "png";
			}

			public BufferedImage getImage() throws Exception {
				return null;
			}

			public InputStream getImageStream() throws Exception {
			    // Draws the sequence as a corner diagram with board length 400, showing move
			    // numbers and Joseki letters, and returns it as PNG bytes.
			    PhotoChessMannual pcm = new PhotoChessMannual();
			    pcm.setBoardLength(400);
			    
			  	List<Gostep> glist = Gostep.fromStartingForm(step);

				pcm.setGoStepList(glist);
				pcm.setDisplayHandNumber(true);	
	    		pcm.setLetterList(Joseki.getJosekiLetterList(step));

				pcm.drawCornerChessManual("png");
				
				byte[] bytes = pcm.getResultBytes();
				return new ByteArrayInputStream(bytes);
			}

			public String getName() throws Exception {
				return getStepID(step);
			}

			public void init(ServletRequest request) throws Exception {
			    step = request.getParameter("stp");
			    Joseki.init(request);
				}

			public void distroy() {}
		};
	}
}
