/*
 * Builds the list of frequently seen corner patterns from MatchStartingForm. getStartingFormList
 * counts rows per ZStep and Step pair. It merges pairs that share a ZStep into one StartingForm,
 * which sums their counts and collects their step strings. It then looks up the earliest dated
 * match for each pattern to fill in the date, event and player names.
 */
package com.brirorio.match.analysis;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.Date;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

public class StartingFormDAO
{
	/**
	 * Result entry for one ZStep; the vector lists its Step strings in the order the query
	 * returned them, so the first one is the most frequent.
	 */
	public static class StartingForm
	{
		String ZStepString;
		Vector<String> vector = new Vector<String>();   //包括所有的和这个定式样子相等的对局文字方式
		int count=0;
		java.util.Date EarlistDate;
		int EarlistMatchID;
	    String MatchName;   //比赛项目
	    String BlackPlayerName;
	    String WhitePlayerName;

		public StartingForm(String zStepString)
		{
			ZStepString = zStepString;
		}
		
		public void addStepString(String stepString)
		{
			vector.add(stepString);
		}

		public void addCount(int count)
		{
			this.count += count;
		}
		
		public void setEarlistDate(java.util.Date date)
		{
			EarlistDate = date;
		}
		
		public void setEarlistMatch(int mbid)
		{
			EarlistMatchID = mbid;
		}

		public String getZStepString()
		{
			return ZStepString;
		}
		
		public String get1StepString()
		{
			return vector.size()>0 ? vector.elementAt(0) : "";
		}

		public Vector<String> getVector()
		{
			return vector;
		}
		
		public int getCount()
		{
			return count;
		}

		public java.util.Date getEarlistDate()
		{
			return EarlistDate;
		}

		public int getEarlistMatchID()
		{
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
	}

	@SuppressWarnings("resource")
	public static Vector<StartingForm> getStartingFormList() throws DBException
	{
		Vector<StartingForm> StartingFormList = new Vector<StartingForm>();
		Hashtable<String, StartingForm> ht = new Hashtable<String, StartingForm>();
        Database db = null;
        try
        {
            db = new Database();
            String sql,zs,s;
            ResultSet rs;
            int c;
            // Only ZStep values longer than 8 characters, and pairs seen at least 10 times, are
            // counted. With rows in descending count order, each entry is created at its largest
            // pair. Example: rows (Z1,S1,30) and (Z1,S2,12) give one entry with count 42 and
            // get1StepString S1.
            sql = "select ZStep, Step, count(*) from MatchStartingForm where len(ZStep) > 8 group by ZStep, Step having count(*) >= 10 order by count(*) desc";
            rs = db.queryAll(sql);
            while(rs.next())
            {
                zs = rs.getString(1);
                s = rs.getString(2);
                c = rs.getInt(3);

                StartingForm sf;
                sf = ht.get(zs);
                if( sf==null )
                {
                	sf = new StartingForm(zs);
                	ht.put(zs, sf);
                	StartingFormList.add(sf);
                }
                sf.addCount(c);
                sf.addStepString(s);
            }
            // %1$s is filled with each entry's ZStep; ordering by HoldDate and taking top 1 gives
            // the earliest match, and entries with no dated match keep null details.
            sql = "select top 1 m.ID, m.HoldDate, m.MatchName, bp.Name, wp.Name from MatchStartingForm msf, Match m, Player bp, Player wp where msf.MatchID=m.ID and m.BlackPlayerID=bp.ID and m.WhitePlayerID=wp.ID and m.HoldDate is not null and msf.ZStep='%1$s' order by m.HoldDate";
            for(StartingForm sf : StartingFormList)
            {
                rs = db.queryAll(String.format(sql, sf.getZStepString()));
                if( rs.next() )
                {
                    int ID = rs.getInt(1);
                    java.sql.Date date = rs.getDate(2);
                    String MatchName = rs.getString(3);
                    String BlackPlayerName = rs.getString(4);
                    String WhitePlayerName = rs.getString(5);
                    sf.setEarlistDate(date);
                    sf.setEarlistMatch(ID);
                    sf.setMatchName(MatchName);
                    sf.setBlackPlayerName(BlackPlayerName);
                    sf.setWhitePlayerName(WhitePlayerName);
                }
            }
            return StartingFormList;
        }
        catch (Exception e)
        {
            // Any failure, including SQL errors, is rethrown as DBException.
            throw new DBException(e, "读取实体", "EntityDAO.getEntity");
        }
        finally
        {
            if(db != null) db.close();
        }
	}
}
