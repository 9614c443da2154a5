/*
 * Reads game-record statistics from the database by building SQL text and turning count or
 * aggregate rows into a Statistics object, lists of IntegratePlayerStatisticsData, or plain
 * integers. The methods are static and keep no state between calls. All but
 * getProfessionalMatchCount open their own Database, run one or more queries through queryAll, and
 * close it in a finally block, wrapping any failure in a DBException. Filter arguments are spliced
 * into the SQL as literals: a negative value switches the matching filter off, and for sex, year
 * and the row limit maxCount so does zero. The player list overloads either sum pre-aggregated
 * PlayerStatistic rows or count Match rows directly for each player.
 */
package com.brirorio.statistics;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.DatabaseKit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds only static query methods; nothing is instantiated or cached.
 */
public class StatisticsDAO
{
    /**
     * Fills a Statistics with four match counts taken over rows whose SameMatchID is null: all
     * matches, those with result 1, those with a negative ResultNumber, and those with both. The
     * setters name these as black victories and running victories. Each count is a separate query
     * on the same connection, and a query that returns no row leaves its field as the Statistics
     * constructor set it.
     */
    public static Statistics getStatistics()throws DBException
    {
        Statistics st = new Statistics();
        Database database = null;
        String sql = "";
        try
        {
            database = new Database();
            sql = "select count(*) from Match where SameMatchID is null";
            ResultSet rs = database.queryAll(sql);
            if(rs.next()){
            	st.setMatchCount(rs.getInt(1));
            }
            sql = "select count(*) from Match where SameMatchID is null and result = 1";
            rs = database.queryAll(sql);
            if(rs.next()){
            	st.setBlackVictoryCount(rs.getInt(1));
            }
            sql = "select count(*) from Match where SameMatchID is null and ResultNumber < 0";
            rs = database.queryAll(sql);
            if(rs.next()){
            	st.setRunningVictoryCount(rs.getInt(1));
            }
            sql = "select count(*) from Match where SameMatchID is null and result = 1 and ResultNumber < 0";
            rs = database.queryAll(sql);
            if(rs.next()){
            	st.setBlackRunningVictoryCount(rs.getInt(1));
            }
        }catch(Exception e){
            // Any exception, including an SQLException from getInt, is rethrown as DBException, so
            // callers handle one checked type; the finally block still closes the connection.
            throw new DBException(e, "获取统计信息出错:", "");
        }finally{
            if(database!=null) database.close();
        }
        return st;
    }
    
    /**
     * Gives the same four counts as getStatistics, limited to matches whose game's general record
     * has amateur = 0. A match reaches that record through GameID to GameDetailInfor, then
     * GeneralID to GameGeneralInfor.
     */
    public static Statistics getProStatistics()throws DBException
    {
        Statistics st = new Statistics();
        Database database = null;
        String sql = "";
        try
        {
            database = new Database();
            // Shared join-and-filter text is appended to all four queries so each counts the same
            // set of matches; a match whose GameID has no GameDetailInfor row drops out of every
            // count.
            String proCondition = "m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.amateur=0";
            sql = "select count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg where m.SameMatchID is null and " + proCondition;
            ResultSet rs = database.queryAll(sql);
            if(rs.next()){
            	st.setMatchCount(rs.getInt(1));
            }
            sql = "select count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg where m.SameMatchID is null and m.result = 1 and " + proCondition;
            rs = database.queryAll(sql);
            if(rs.next()){
            	st.setBlackVictoryCount(rs.getInt(1));
            }
            sql = "select count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg where m.SameMatchID is null and m.ResultNumber < 0 and " + proCondition;
            rs = database.queryAll(sql);
            if(rs.next()){
            	st.setRunningVictoryCount(rs.getInt(1));
            }
            sql = "select count(*) from Match m, GameDetailInfor dg, GameGeneralInfor gg where m.SameMatchID is null and m.result = 1 and m.ResultNumber < 0 and " + proCondition;
            rs = database.queryAll(sql);
            if(rs.next()){
            	st.setBlackRunningVictoryCount(rs.getInt(1));
            }
        }catch(Exception e){
            throw new DBException(e, "获取统计信息出错:", "");
        }finally{
            if(database!=null) database.close();
        }
        return st;
    }
    /**
     * Counts matches without a SameMatchID where both the black and the white player have
     * Playerclass 1, joining Player twice. It uses DatabaseKit.getQueryInt instead of its own
     * Database, so DBException and SQLException reach the caller unwrapped.
     */
    public static int getProfessionalMatchCount()throws DBException, SQLException
    {
    	String sql = "select count(*) from Match m, Player bp, Player wp where m.SameMatchID is null and m.BlackPlayerID = bp.ID and m.WhitePlayerID = wp.ID and bp.Playerclass = 1 and wp.Playerclass = 1";
    	int count = DatabaseKit.getQueryInt(sql);
    	return count;
    }
    /**
     * Ranks players by summed PlayerStatistic.TotalCount, optionally for a single STYear, and
     * returns one entry per player with summed black and white game and victory counts; a second
     * query then fills in each player's hit number. Example: maxCount 10 makes the select start
     * with "top 10", while 0 leaves the row count unlimited.
     */
    public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, int year, int maxCount)throws DBException
    {
        ArrayList<IntegratePlayerStatisticsData> list = new ArrayList<IntegratePlayerStatisticsData>();
        Database database = null;
        try
        {
            database = new Database();
            String innerSql = "";
            if(year>0)
            {
                innerSql += " and ps.STYear="+year+" ";
            }
            String sql = "select "+(maxCount>0?"top "+maxCount:"")+" p.ID,p.Name,p.sex,p.NationID,n.Name,";
            sql += "sum(ps.BlackCount) BlackCount,sum(ps.WhiteCount) WhiteCount,";
            sql += "sum(ps.BlackVictoryCount) BlackVictoryCount,sum(ps.WhiteVictoryCount) WhiteVictoryCount,";
            sql += "sum(ps.BlackVictoryCount_MID) BlackVictoryCount_MID,sum(ps.WhiteVictoryCount_MID) WhiteVictoryCount_MID ";
            sql += "from Player p, Nation n, PlayerStatistic ps ";
            sql += "where p.NationID=n.ID and p.ID=ps.ID "+innerSql;
            // nationid and playerclass filter when zero or above, but sex only when above zero, so
            // sex 0 and negative ids mean no filter.
            if(nationid>=0)
            {
                sql += "and p.NationID="+nationid+" ";
            }
            if(playerclass>=0)
            {
                sql += "and p.PlayerClass="+playerclass+" ";
            }
            if(sex>0)
            {
                sql += "and p.Sex="+sex+" ";
            }
            // Grouping on every selected player column is needed for the sum aggregates; the
            // having clause drops players with no games in the chosen rows, and the order puts the
            // busiest players first.
            sql += "group by p.ID,p.Name,p.sex,p.NationID,n.Name ";
            sql += "having sum(ps.TotalCount) > 0 ";
            sql += "order by sum(ps.TotalCount) desc";
            ResultSet rs = database.queryAll(sql);
            String ids = "";
            while(rs.next()){
                // Column order must match the select list: ID, name, sex, nation ID, nation name,
                // then the six sums. The last constructor argument starts the hit number at 0
                // until the second query sets it.
                int columnIndex = 1;
                IntegratePlayerStatisticsData data = new IntegratePlayerStatisticsData(rs.getInt(columnIndex++), rs.getString(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getString(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
                        0);
                list.add(data);
                // Builds a comma list of the ranked IDs; players 5 and 9 give "5,9," here and
                // "5,9,-1" after the line below.
                ids += data.getID()+",";
            }
            // -1 keeps the IN list valid when no player was found
            ids += "-1";
            // The hit number is the player's own HitNumber plus the summed HitNumber of Commentary
            // rows with TypeChar 'QS' connected to that player; isnull turns a missing sum into 0.
            sql = "select p.ID,p.HitNumber + isnull((select sum(c.HitNumber) from Commentary c where c.ConnectID=p.ID and TypeChar='QS'),0) ";
            sql += " from Player p where p.id in ("+ids+")";
            rs = database.queryAll(sql);
            while(rs.next()){
                int pid = rs.getInt(1);
                int hitnumber = rs.getInt(2);
                // Linear search by ID that stops at the first match; a player not returned by this
                // query keeps hit number 0, and the ranking order of the list is left unchanged.
                for(IntegratePlayerStatisticsData data:list){
                    if(data.getID()==pid){
                        data.setHitnumber(hitnumber);
                        break;
                    }
                }
            }
        }catch(Exception e){
            throw new DBException(e, "获取统计信息出错:", "");
        }finally{
            if(database!=null) database.close();
        }
        return list;
    } 
    /**
     * Extends the year overload with a day range, a game scope and a noManual flag, still summing
     * PlayerStatistic rows and then adding hit numbers in a second query. A positive year takes
     * precedence, and rq1 and rq2 are then ignored.
     */
    public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, int year, Date rq1, Date rq2, int amateur, int gameclass, int generalgameid, int detailgameid, int noManual, int maxCount)throws DBException
    {
        ArrayList<IntegratePlayerStatisticsData> list = new ArrayList<IntegratePlayerStatisticsData>();
        Database database = null;
        try
        {
            database = new Database();
            String innerSql = "";
            if(year>0)
            {
                innerSql += " and ps.STYear="+year+" ";
            }
            else
            {
                if(rq1!=null)
                {
                    // Date.getYear counts from 1900 and getMonth from 0, so both are shifted;
                    // month index 2 becomes mm 3. Because the table stores year, month and day in
                    // separate columns, the clause keeps rows on or after the start day by
                    // comparing year, then month, then day.
                    int yy = rq1.getYear()+1900;
                    int mm = rq1.getMonth()+1;
                    int dd = rq1.getDate();
                    innerSql += " and (ps.STYear>"+yy+" or ps.STYear="+yy+" and ps.STMonth>"+mm+" or ps.STYear="+yy+" and ps.STMonth="+mm+" and ps.STDay>="+dd+") ";
                }
                if(rq2!=null)
                {
                    int yy = rq2.getYear()+1900;
                    int mm = rq2.getMonth()+1;
                    int dd = rq2.getDate();
                    // Mirrors the start bound with the comparisons reversed, keeping rows up to
                    // and including the end day.
                    innerSql += " and (ps.STYear<"+yy+" or ps.STYear="+yy+" and ps.STMonth<"+mm+" or ps.STYear="+yy+" and ps.STMonth="+mm+" and ps.STDay<="+dd+") ";
                }
            }
            boolean need_GameDetailInfor = false;
            boolean need_GameGeneralInfor = false;
            // Only the narrowest game scope given is applied: detailgameid beats generalgameid,
            // which beats gameclass, which beats amateur. The flags record which game tables the
            // chosen condition refers to.
            if(detailgameid>-1)
            {
                innerSql += " and ps.detailGameID="+detailgameid+" ";
            }
            else if(generalgameid>-1)
            {
                need_GameDetailInfor = true;
                innerSql += " and ps.detailGameID=dg.ID and dg.GeneralID="+generalgameid+" ";
            }
            else if(gameclass>-1)
            {
                need_GameGeneralInfor = true;
                need_GameDetailInfor = true;
                innerSql += " and ps.detailGameID=dg.ID and dg.GeneralID=gg.ID and gg.GameClassID="+gameclass+" ";
            }
            else if(amateur>-1)
            {
                need_GameGeneralInfor = true;
                need_GameDetailInfor = true;
                innerSql += " and ps.detailGameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur="+amateur+" ";
            }
            // The noManual filter is applied independently of the game scope chain.
            if(noManual>-1)
            {
                innerSql += " and ps.noManual="+noManual+" ";
            }
            String sql = "select "+(maxCount>0?"top "+maxCount:"")+" p.ID,p.Name,p.sex,p.NationID,n.Name,";
            sql += "sum(ps.BlackCount) BlackCount,sum(ps.WhiteCount) WhiteCount,";
            sql += "sum(ps.BlackVictoryCount) BlackVictoryCount,sum(ps.WhiteVictoryCount) WhiteVictoryCount,";
            sql += "sum(ps.BlackVictoryCount_MID) BlackVictoryCount_MID,sum(ps.WhiteVictoryCount_MID) WhiteVictoryCount_MID ";
            sql += "from Player p, Nation n, PlayerStatistic ps ";
            // A game table is added to the from list only when innerSql joins it. An unjoined
            // table would pair every statistic row with every game row and multiply the sums.
            if(need_GameDetailInfor)
            {
                sql += ",GameDetailInfor dg ";
            }
            if(need_GameGeneralInfor)
            {
                sql += ",GameGeneralInfor gg ";
            }
            sql += "where p.NationID=n.ID and p.ID=ps.ID "+innerSql;
            if(nationid>=0)
            {
                sql += "and p.NationID="+nationid+" ";
            }
            if(playerclass>=0)
            {
                sql += "and p.PlayerClass="+playerclass+" ";
            }
            if(sex>0)
            {
                sql += "and p.Sex="+sex+" ";
            }
            sql += "group by p.ID,p.Name,p.sex,p.NationID,n.Name ";
            sql += "having sum(ps.TotalCount) > 0 ";
            sql += "order by sum(ps.TotalCount) desc";
            ResultSet rs = database.queryAll(sql);
            String ids = "";
            while(rs.next()){
                int columnIndex = 1;
                IntegratePlayerStatisticsData data = new IntegratePlayerStatisticsData(rs.getInt(columnIndex++), rs.getString(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getString(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
                        0);
                list.add(data);
                ids += data.getID()+",";
            }
            // -1 keeps the IN list valid when no player was found
            ids += "-1";
            sql = "select p.ID,p.HitNumber + isnull((select sum(c.HitNumber) from Commentary c where c.ConnectID=p.ID and TypeChar='QS'),0) ";
            sql += " from Player p where p.id in ("+ids+")";
            rs = database.queryAll(sql);
            while(rs.next()){
                int pid = rs.getInt(1);
                int hitnumber = rs.getInt(2);
                for(IntegratePlayerStatisticsData data:list){
                    if(data.getID()==pid){
                        data.setHitnumber(hitnumber);
                        break;
                    }
                }
            }
        }catch(Exception e){
            throw new DBException(e, "获取统计信息出错:", "");
        }finally{
            if(database!=null) database.close();
        }
        return list;
    }
    /**
     * Counts each player's games straight from Match with correlated subqueries, optionally
     * limited to HoldDate between rq1 and rq2 inclusive. It reads the hit number in the same
     * query, so no second pass is needed. Victories are Result 1 as black and Result 2 as white,
     * and the _MID counts also require a negative ResultNumber.
     */
    public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, Date rq1, Date rq2, int maxCount)throws DBException
    {
        ArrayList<IntegratePlayerStatisticsData> list = new ArrayList<IntegratePlayerStatisticsData>();
        Database database = null;
        try
        {
            database = new Database();
            String innerSql = "";
            if(rq1!=null)
            {
                // %1$tF renders the date as year-month-day text for comparison with HoldDate;
                // innerSql starts with " and" so it can follow any subquery condition.
                innerSql += " and m.HoldDate >= '"+String.format("%1$tF",rq1)+"' ";
            }
            if(rq2!=null)
            {
                innerSql += " and m.HoldDate <= '"+String.format("%1$tF",rq2)+"' ";
            }
            String sql = "select "+(maxCount>0?"top "+maxCount:"")+" p.ID,p.Name,p.sex,p.NationID,n.Name,";
            sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID"+innerSql+") BlackCount,";
            sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID"+innerSql+") WhiteCount,";
            sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID and m.Result=1"+innerSql+") BlackVictoryCount,";
            sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID and m.Result=2"+innerSql+") WhiteVictoryCount,";
            sql += "(select count(*) from Match m where m.BlackPlayerID=p.ID and m.Result=1 and m.ResultNumber < 0"+innerSql+") BlackVictoryCount_MID,";
            sql += "(select count(*) from Match m where m.WhitePlayerID=p.ID and m.Result=2 and m.ResultNumber < 0"+innerSql+") WhiteVictoryCount_MID,";
            sql += "p.HitNumber+isnull((select sum(c.HitNumber) from Commentary c where c.ConnectID=p.ID and TypeChar='QS'), 0) HitNumber ";
            sql += "from Player p, Nation n ";
            // A player is kept only if the black and white counts add up to more than zero. The
            // same sum drives the ordering, so each subquery appears several times in the
            // statement.
            sql += "where p.NationID=n.ID and (select count(*) from Match m where m.BlackPlayerID=p.ID"+innerSql+") + (select count(*) from Match m where m.WhitePlayerID=p.ID"+innerSql+") > 0 ";
            if(nationid>=0)
            {
                sql += "and p.NationID="+nationid+" ";
            }
            if(playerclass>=0)
            {
                sql += "and p.PlayerClass="+playerclass+" ";
            }
            if(sex>0)
            {
                sql += "and p.Sex="+sex+" ";
            }
            sql += "order by (select count(*) from Match m where m.BlackPlayerID=p.ID"+innerSql+") + (select count(*) from Match m where m.WhitePlayerID=p.ID"+innerSql+") desc";
            ResultSet rs = database.queryAll(sql);
            while(rs.next()){
                int columnIndex = 1;
                // Reads twelve columns in select order, the last being the HitNumber alias.
                IntegratePlayerStatisticsData data = new IntegratePlayerStatisticsData(rs.getInt(columnIndex++), rs.getString(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getString(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
                        rs.getInt(columnIndex++));
                list.add(data);
            }
        }catch(Exception e){
            throw new DBException(e, "获取统计信息出错:", "");
        }finally{
            if(database!=null) database.close();
        }
        return list;
    }
    /**
     * Works like the previous overload, with one addition: an amateur value of zero or above
     * restricts every counted match to games whose general record has that Amateur value.
     */
    public static ArrayList<IntegratePlayerStatisticsData> getIntegratePlayerStatisticsDataList(int nationid, int playerclass, int sex, Date rq1, Date rq2, int amateur, int maxCount)throws DBException
    {
        ArrayList<IntegratePlayerStatisticsData> list = new ArrayList<IntegratePlayerStatisticsData>();
        Database database = null;
        try
        {
            database = new Database();
            String innerSql = "";
            String aSql = "";
            if(rq1!=null)
            {
                innerSql += " and m.HoldDate >= '"+String.format("%1$tF",rq1)+"' ";
            }
            if(rq2!=null)
            {
                innerSql += " and m.HoldDate <= '"+String.format("%1$tF",rq2)+"' ";
            }
            // aSql either supplies the join tables plus a where clause ending in "and", or just "
            // where", so the "m.BlackPlayerID=p.ID" text that follows always completes the
            // condition. Example: amateur 1 yields "from Match m,GameDetailInfor
            // dg,GameGeneralInfor gg where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur=1
            // and m.BlackPlayerID=p.ID".
            if(amateur>-1)
            {
                aSql = ",GameDetailInfor dg,GameGeneralInfor gg where m.GameID=dg.ID and dg.GeneralID=gg.ID and gg.Amateur="+amateur+" and";
            }
            else
            {
                aSql = " where";
            }
            String sql = "select "+(maxCount>0?"top "+maxCount:"")+" p.ID,p.Name,p.sex,p.NationID,n.Name,";
            sql += "(select count(*) from Match m"+aSql+" m.BlackPlayerID=p.ID"+innerSql+") BlackCount,";
            sql += "(select count(*) from Match m"+aSql+" m.WhitePlayerID=p.ID"+innerSql+") WhiteCount,";
            sql += "(select count(*) from Match m"+aSql+" m.BlackPlayerID=p.ID and m.Result=1"+innerSql+") BlackVictoryCount,";
            sql += "(select count(*) from Match m"+aSql+" m.WhitePlayerID=p.ID and m.Result=2"+innerSql+") WhiteVictoryCount,";
            sql += "(select count(*) from Match m"+aSql+" m.BlackPlayerID=p.ID and m.Result=1 and m.ResultNumber < 0"+innerSql+") BlackVictoryCount_MID,";
            sql += "(select count(*) from Match m"+aSql+" m.WhitePlayerID=p.ID and m.Result=2 and m.ResultNumber < 0"+innerSql+") WhiteVictoryCount_MID,";
            sql += "p.HitNumber+isnull((select sum(c.HitNumber) from Commentary c where c.ConnectID=p.ID and TypeChar='QS'), 0) HitNumber ";
            sql += "from Player p, Nation n ";
            sql += "where p.NationID=n.ID and (select count(*) from Match m"+aSql+" m.BlackPlayerID=p.ID"+innerSql+") + (select count(*) from Match m"+aSql+" m.WhitePlayerID=p.ID"+innerSql+") > 0 ";
            if(nationid>=0)
            {
                sql += "and p.NationID="+nationid+" ";
            }
            if(playerclass>=0)
            {
                sql += "and p.PlayerClass="+playerclass+" ";
            }
            if(sex>0)
            {
                sql += "and p.Sex="+sex+" ";
            }
            sql += "order by (select count(*) from Match m"+aSql+" m.BlackPlayerID=p.ID"+innerSql+") + (select count(*) from Match m"+aSql+" m.WhitePlayerID=p.ID"+innerSql+") desc";
            ResultSet rs = database.queryAll(sql);
            while(rs.next()){
                int columnIndex = 1;
                IntegratePlayerStatisticsData data = new IntegratePlayerStatisticsData(rs.getInt(columnIndex++), rs.getString(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getString(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
                        rs.getInt(columnIndex++), rs.getInt(columnIndex++), rs.getInt(columnIndex++),
                        rs.getInt(columnIndex++));
                list.add(data);
            }
        }catch(Exception e){
            throw new DBException(e, "获取统计信息出错:", "");
        }finally{
            if(database!=null) database.close();
        }
        return list;
    }
    /**
     * Lists match years up to the current year, newest first, keeping only years with at least
     * maxCount matches; a maxCount of 0 or below keeps every year. Example: maxCount 5 drops a
     * year holding 4 matches.
     */
    public static ArrayList<Integer> getMatchYearList(int maxCount)throws DBException
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Database database = null;
        try
        {
            database = new Database();
            String sql = "select Year(HoldDate), count(*) from Match ";
            // getDate is evaluated inside the SQL, so the cutoff follows the database server's
            // clock and rows dated in later years are left out.
            sql += "where Year(HoldDate) <= Year(getDate()) ";
            sql += "group by Year(HoldDate) ";
            sql += "having count(*) >= "+maxCount;
            sql += " order by Year(HoldDate) desc";
            ResultSet rs = database.queryAll(sql);
            while(rs.next()){
                int year = rs.getInt(1);
                list.add(year);
            }
        }catch(Exception e){
            throw new DBException(e, "获取统计信息出错:", "");
        }finally{
            if(database!=null) database.close();
        }
        return list;
    }
}
