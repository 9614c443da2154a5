/*
 * Extracts opening patterns from stored game records and writes them to the database. The work is
 * done by a background thread that starts when the class loads. For each match,
 * calcMatchStartingForm clears earlier results, loads and checks the move list, and splits the
 * early moves into four corner sequences plus one whole-board sequence. The corner sequences are
 * mirrored onto the top-left corner. It then saves the corner rows and the whole-board prefix
 * rows. The thread also copies per-move comments to MatchStepComment, writes each match's err
 * column so it is not picked again, and once a day removes result rows whose match no longer
 * exists.
 */
package com.brirorio.match.analysis;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.chessmanual.playing.Playing;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnalysisDO
{
	/**
	 * Loading the class starts the worker thread, so any first use of AnalysisDO, including the
	 * empty init(), begins the background analysis.
	 */
	static
	{
		CalcStartingForm calc = new CalcStartingForm();
		calc.start();
	}
	
	/**
	 * Not final, so the per-corner limit can be changed at run time; calcStartingForm reads it on
	 * every comparison.
	 */
	public static int maxStepNumberOfStartingForm = 32;     //每个定式取前32步
	
	public static final int maxStepNumberOfGlobalStartingForm = 128;             //总定式取128步
	/**
	 * A match needs at least this many moves to pass checkGolist, and saveStartingLayout writes at
	 * most this many prefix rows.
	 */
	public static final int maxStepNumberOfGlobalStartingLayout = 48;        //总定式取48步
	
	/**
	 * Returns five Steps in fixed order: the four corners at index 0 to 3 and the whole board at
	 * index 4. It returns null for an empty list or one whose first move is fixed. Corner moves
	 * are mirrored so that every corner reads as the top-left one, which lets the same pattern
	 * played in different corners compare equal.
	 */
	public static List<Steps> calcStartingForm(List<Gostep> glist, int BoradSize)
	{
		if( glist.size()==0 ) return null;
		if( glist.get(0).isFixed() ) return null;
		List<Steps> list = new ArrayList<Steps>();
		Steps steps0 = new Steps();   //左上角
		Steps steps1 = new Steps();   //右上角
		Steps steps2 = new Steps();   //左下角
		Steps steps3 = new Steps();   //右下角
		Steps steps4 = new Steps();   //全局
		list.add(steps0);
		list.add(steps1);
		list.add(steps2);
		list.add(steps3);
		list.add(steps4);
		// Example for size 19: half_BoradSize is 10 and BoradSize1 is 18, so a move at (15,3) goes
		// to the top-right list stored as (3,3). A move whose X or Y equals half_BoradSize falls
		// in no corner and is recorded only in the whole-board list.
		int half_BoradSize = (BoradSize+1) / 2;
		int BoradSize1 = BoradSize-1;
		boolean end0=false,end1=false,end2=false,end3=false,end4=false;
		for(int index=0; index<glist.size(); index++)
		{
			// A corner flag is set only when a move arrives for a corner list that is already
			// full, so scanning goes on until every list has met one such extra move.
			if( end0 && end1 && end2 && end3 && end4 ) return list;         //全都定了，不需要再扫描棋谱
			
			Gostep stp = glist.get(index);
			if( steps4.size() < maxStepNumberOfGlobalStartingForm ) steps4.addStep(stp.getX(), stp.getY(), stp.getC(), index);
			else end4 = true;
			
			if( stp.getX()<half_BoradSize && stp.getY()<half_BoradSize )        //左上角
			{
				if( steps0.size() < maxStepNumberOfStartingForm )
				{
					steps0.addStep(stp.getX(), stp.getY(), stp.getC(), index);
				}
				else end0 = true;
			}
			else if( stp.getX()>half_BoradSize && stp.getY()<half_BoradSize )   //右上角
			{
				if( steps1.size() < maxStepNumberOfStartingForm )
				{
					steps1.addStep(BoradSize1 - stp.getX(), stp.getY(), stp.getC(), index);
				}
				else end1 = true;
			}
			else if( stp.getX()<half_BoradSize && stp.getY()>half_BoradSize )   //左下角
			{
				if( steps2.size() < maxStepNumberOfStartingForm )
				{
					steps2.addStep(stp.getX(), BoradSize1 - stp.getY(), stp.getC(), index);
				}
				else end2 = true;
			}
			else if( stp.getX()>half_BoradSize && stp.getY()>half_BoradSize )   //右下角
			{
				if( steps3.size() < maxStepNumberOfStartingForm )
				{
					steps3.addStep(BoradSize1 - stp.getX(), BoradSize1 - stp.getY(), stp.getC(), index);
				}
				else end3 = true;
			}
		}
		return list;
	}
	
	/**
	 * Returns null when the match is missing, has SameMatchID above zero, is not confirmed, or its
	 * moves fail checkGolist; otherwise it splits the moves using the match's board size.
	 */
	public static List<Steps> calcStartingForm(int MatchID) throws DBException, ParseException
	{
		MatchBean mb = MatchDAO.getMatchByID(MatchID);
		if( mb==null ) return null;
		if( mb.getSameMatchID()>0 || !mb.isConfirmed() ) return null;
		
		List<Gostep> glist = MatchDAO.getChessManual(MatchID);
		if(!checkGolist(glist)) return null;
		
		return calcStartingForm(glist, mb.getBoardSize());
	}
	
	/**
	 * Rewrites MatchStepComment for one match. Its rows are deleted first; then each move with a
	 * non-empty comment gets a row keyed by move number, holding the step string
	 * Gostep.toStartingStep builds up to that index, its letter list and the board size.
	 */
	public static void saveMatchStepComment(int MatchID) throws DBException, SQLException
	{
		MatchBean mb = MatchDAO.getMatchByID(MatchID);
		if( mb==null ) return;
		
		List<Gostep> glist = MatchDAO.getChessManual(MatchID);
		if(!checkGolist(glist)) return;
		
		Database db = null;
        try
        {
    		db = new Database();
    		// Auto-commit is on, so the delete and each update or insert take effect one by one; a
    		// failure midway leaves the rows already written.
    		db.setAutoCommit(true);
            
            String sql;
            PreparedStatement st;
            sql = "delete MatchStepComment where MatchID=?";
    		st = db.getPreparedStatement(sql);
    		st.setInt(1, MatchID);
    		st.executeUpdate();
    		
	        if( glist.size()==0 ) return;
			if( glist.get(0).isFixed() ) return;
				
			String step,letterlist;
			for(int index=0; index<glist.size(); index++)
			{
				Gostep g = glist.get(index);
				if( g.Comment==null || g.Comment.isEmpty() ) continue;
				
				step = Gostep.toStartingStep(glist, 0, index);
				letterlist = g.getLetterListString();
				int update = 0;
				//update
				{
					sql = "update MatchStepComment set Step=?,Comment=?,LetterList=?,BoardSize=?,UpdateDate=getDate() where MatchID=? and number=?";
		    		st = db.getPreparedStatement(sql);
		    		st.setString(1, step);
		    		st.setString(2, g.Comment);
		    		st.setString(3, letterlist);
		    		st.setInt(4, mb.getBoardSize());
		    		st.setInt(5, MatchID);
		    		// Move numbers are stored 1-based, so list index 0 is number 1.
		    		st.setInt(6, index+1);
		    		update = st.executeUpdate();
				}
				
				// When the update matched no row, the same values are inserted as a new row.
				if( update==0 )
				{	//insert
					sql = "insert into MatchStepComment(MatchID,number,Step,Comment,LetterList,BoardSize) values(?,?,?,?,?,?)";
					st = db.getPreparedStatement(sql);
					st.setInt(1, MatchID);
					st.setInt(2, index+1);
					st.setString(3, step);
					st.setString(4, g.Comment);
					st.setString(5, letterlist);
					st.setInt(6, mb.getBoardSize());
					st.executeUpdate();
				}
			}
        }
        finally
        {
            if(db != null) db.close();
        }
	}
	
	/**
	 * Accepts a record only if all of these hold: it has at least
	 * maxStepNumberOfGlobalStartingLayout moves; every move lies on a 19 by 19 grid and is neither
	 * fixed nor a pass; colours alternate; no move repeats the point of the move before; and
	 * Playing.getMoveMessage reports each move from the second on as allowed.
	 */
	static boolean checkGolist(List<Gostep> list)
	{
		if( list==null || list.size()<maxStepNumberOfGlobalStartingLayout ) return false;
		
		Gostep prev_gostep = null;
		for(Gostep go : list)
		{
			if( go.X<0 ) return false;
			if( go.Y<0 ) return false;
			if( go.X>=19 ) return false;
			if( go.Y>=19 ) return false;
			if( go.isFixed() ) return false;
			if( go.isPass() ) return false;
			if( prev_gostep!=null )
			{
				if( go.X==prev_gostep.X && go.Y==prev_gostep.Y ) return false;
				if( go.C==prev_gostep.C ) return false;
			}
			prev_gostep = go;
		}
		
		for(int i=1; i<list.size(); i++)
		{
			Playing.MoveMessage msg = Playing.getMoveMessage(list, i);
			if( !msg.isCan() ) return false;
		}
		return true;
	}
	
	/**
	 * Writes one MatchStartingForm row per corner (angle 0 to 3) whose step string is non-empty;
	 * the whole-board entry at index 4 is not written here. All inserts are sent in one batch.
	 */
	static void saveStartingAngleForm(Database db, int MatchID, List<Steps> splist) throws DBException, SQLException
	{
		String sql,StepString,ZStepString;
    	int Step1color,XYswap,StepNumber;
		List<String> sqlist = new ArrayList<String>();
		for(int angle=0; angle<4; angle++)
		{
			Steps sp = splist.get(angle);
			StepString = sp.getStepString();
			ZStepString = sp.getZCodeString();
			if( StepString.isEmpty() ) continue;
			Step1color = sp.getStep1color();
			XYswap = sp.getXYswap();
			StepNumber = sp.getStepNumber();
			sql = new StringBuilder("insert into MatchStartingForm(MatchID,angle,Step,ZStep,Step1Color,XYswap,StepNumber) values(")
					.append(MatchID).append(",").append(angle).append(",'").append(StepString).append("','").append(ZStepString).append("',").append(Step1color).append(",").append(XYswap).append(",").append(StepNumber).append(")")
					.toString();
			sqlist.add(sql);
		}
		if( !sqlist.isEmpty() ) db.executeBatch(sqlist);
	}
	
	/**
	 * Keeps only the uppercase letters, in order; getWhiteStep keeps only the lowercase ones. For
	 * "AbCd" these give "AC" and "bd".
	 */
	static String getBlackStep(String step)
	{
		if( step == null ) return null;
		int length = step.length();
		StringBuilder sb = new StringBuilder(length/2);
		for(int i=0; i<length; ++i)
		{
			char ch = step.charAt(i);
			if( Character.isUpperCase(ch) ) sb.append(ch);
		}
		return sb.toString();
	}
	
	static String getWhiteStep(String step)
	{
		if( step == null ) return null;
		int length = step.length();
		StringBuilder sb = new StringBuilder(length/2);
		for(int i=0; i<length; ++i)
		{
			char ch = step.charAt(i);
			if( Character.isLowerCase(ch) ) sb.append(ch);
		}
		return sb.toString();
	}
	
	/**
	 * Writes nothing unless the whole-board sequence starts with colour 1. For each prefix length
	 * from 1 up to at most 48, it stores the prefix code and the following move, which is empty
	 * for the last move. It also stores the black-only and white-only codes, split by letter case.
	 */
	static void saveStartingLayout(Database db, int MatchID, Steps sp) throws DBException, SQLException
	{
		if( sp.step1color != 1 ) return;
		List<String> sqlist = new ArrayList<String>();
		int size=sp.size();
		for(int i=0; i<size && i<maxStepNumberOfGlobalStartingLayout; i++)
		{
			String zstep = sp.getOnlyZCodeString(i+1);
			String nextstep = "";
			if( i<size-1 ) nextstep = sp.getOnlyNextStep(i+1);
			String blackzstep = Steps.makeOnlyZCodeString(getBlackStep(zstep));
			String whitezstep = Steps.makeOnlyZCodeString(getWhiteStep(zstep));
			// Null results become empty strings, so the generated SQL never contains the text
			// null.
			if( blackzstep==null ) blackzstep = "";
			if( whitezstep==null ) whitezstep = "";
			String sql = new StringBuilder()
			.append("insert into MatchStartingLayout(MatchID, StepNumber, ZStep, NextStep, BlackZStep, WhiteZStep) values(").append(MatchID).append(",").append(i+1)
			.append(",'").append(zstep).append("','").append(nextstep).append("','").append(blackzstep).append("','").append(whitezstep).append("')").toString();
			sqlist.add(sql);
		}
		db.executeBatch(sqlist);
	}
	
    /**
     * Removes the match's corner and layout rows in one transaction, rolling back and rethrowing
     * on any failure.
     */
    static String deleteStartingForm(int MatchID) throws Exception
    {
    	Database db = null;
    	try
    	{
    		db = new Database();
    		db.setAutoCommit(false);
    		String sql[] = new String[3];
    		sql[0] = new StringBuilder("delete MatchStartingForm where MatchID=").append(MatchID).toString();
    		sql[2] = new StringBuilder("delete MatchStartingLayout where MatchID=").append(MatchID).toString();
    		db.executeBatch(sql);
    		db.commit();
    	}
    	catch(Exception ex)
    	{
    		if(db != null) db.rollback();
    		throw ex;
    	}
    	finally{
    		if(db != null) db.close();
    	}
    	return "OK";
    }
    
    static void deleteNoExsistsMatch()
    {
    	// Clears rows in all three result tables whose MatchID no longer appears in Match.
    	Database.executeSQL("delete MatchStartingLayout where MatchID not in(select ID from Match)");
    	Database.executeSQL("delete MatchStartingForm where MatchID not in(select ID from Match)");
    	Database.executeSQL("delete MatchStepComment where MatchID not in(select ID from Match)");
    }
    
	/**
	 * The two commits are separate and the catch does not roll back, so if the layout insert
	 * fails, the corner rows already committed stay in place.
	 */
	static String saveStartingForm(int MatchID, List<Steps> list) throws Exception
    {
		if( list==null ) return "No Step";
		
    	Database db = null;
    	try
    	{
    		db = new Database();
    		db.setAutoCommit(false);
    		saveStartingAngleForm(db, MatchID, list);
    		db.commit();
    		saveStartingLayout(db, MatchID, list.get(4));
    		db.commit();
    	}
    	catch(Exception ex)
    	{
    		throw ex;
    	}
    	finally
    	{
    		if(db != null) db.close();
    	}
    	return "OK";
    }
	
    /**
     * Deleting first makes a rerun replace earlier results; a rejected match is left with no rows
     * and "No Step" is returned.
     */
    public static String calcMatchStartingForm(int MatchID) throws Exception
    {
    	deleteStartingForm(MatchID);
    	List<Steps> list = AnalysisDO.calcStartingForm(MatchID);
    	if( list==null || list.isEmpty() ) return "No Step";
    	return saveStartingForm(MatchID, list);
    }
	
	/**
	 * 调用此函数会加载本类，从而启动定式分析线程
	 */
	public static void init()
	{
	}
	
	/**
	 * Worker thread that polls for matches whose err column is null and analyses them in batches
	 * of up to 20.
	 */
	public static class CalcStartingForm extends Thread
	{
		public CalcStartingForm()
		{
			// The thread name carries the start date and time as yyyy-mm-dd hh:mm:ss.
			super("CalcStartingForm "+String.format("%1$tF %1$tT", new Date()));
		}
		
		@Override
		public void run()
		{
			// Random 20 to 40 second delay before the first poll.
			try { Thread.sleep((long)(20000+Math.random()*20000)); } catch (Exception e) { } //睡眠20~40秒
			
    		PrintStream ps = null;
    		try
    		{
    			// Progress and error lines go to a new temporary file named CalcStartingForm*.txt.
    			ps = new PrintStream(File.createTempFile("CalcStartingForm", ".txt"));
    		}
    		catch(IOException ex)
    		{
    			ex.printStackTrace();
    		}
            List<Long> list = null;
        	int sleeptime = 1000;   //休息1秒
        	long prev_deleteNoExsistsMatch_time = 0;
        	while(true)
        	{
				try { Thread.sleep((long)(sleeptime+Math.random()*sleeptime)); } catch (Exception e) { }
				System.gc();
            	// A previous time of 0 makes the orphan cleanup run on the first pass, then again
            	// once 86400 seconds have passed.
            	if( prev_deleteNoExsistsMatch_time == 0
            			|| (System.currentTimeMillis() - prev_deleteNoExsistsMatch_time)/1000 >= 24*60*60 )	//24小时检查一次
            	{
            		AnalysisDO.deleteNoExsistsMatch();
            		prev_deleteNoExsistsMatch_time = System.currentTimeMillis();
            	}
                Database db = null;
                try
                {
        			db = new Database();
            		list = db.queryLongList("select top 20 m.ID from Match m where (m.err is null)");
                }
                catch (Exception e)
                {
        			e.printStackTrace(ps);
                }
                finally
                {
                    if(db != null) db.close();
                }
                // A failed query leaves list null, because list is reset at the end of each pass,
                // so the pass is skipped rather than redoing the previous batch.
                if(list == null) continue;
            	// The pause adapts to the backlog. Each short batch adds one second up to 60000
            	// ms; starting from 1000 it takes 59 short batches to reach the cap. A full batch
            	// of 20 means more work is waiting, so the pause drops to 250 ms.
            	if( list.size()<20 && sleeptime<60000 ) sleeptime += 1000;     //最多休息60秒
            	if( list.size()==20 && sleeptime>250 ) sleeptime = 250;        //最多休息1/4秒
            	for(Long Matchid : list)
            	{
					try { Thread.sleep((long)(5+Math.random()*5)); } catch (Exception e) { } //睡眠5~10毫秒
            		// err ends as 0 on success, 1 if the form analysis threw, or 2 if saving
            		// comments threw; a 2 overrides a 1.
            		int err = 0;
                	try
                	{
                		ps.println("MatchID="+Matchid.intValue() + " " + AnalysisDO.calcMatchStartingForm(Matchid.intValue()));
        			}
    				catch(Exception ex)
    				{
    					ex.printStackTrace();
    					err=1;
    					ex.printStackTrace(ps);
    				}
                	try
                	{
            			AnalysisDO.saveMatchStepComment(Matchid.intValue());
        			}
    				catch(Exception ex)
    				{
    					ex.printStackTrace();
    					err=2;
    				}
                   	ps.println("MatchID="+Matchid.intValue()+" Error");
        			try
        			{
            			db = new Database();
            			// Writing err removes the match from the err-is-null query, so it is not
            			// picked again; if this update fails, the error is ignored and the match
            			// comes back in a later batch.
            			db.execute("update Match set err="+err+" where ID="+Matchid.intValue());
        			}
        			catch(Exception ex)
        			{
        			}
                    finally
                    {
                        if(db != null) db.close();
                    }
            	}
                list = null;		//去掉强引用
        	}
		}
	}
}
