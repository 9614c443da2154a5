/*
 * Rebuilds the per-player summary rows in the PlayerStatistic table from the Match and Player
 * tables. A refresh request puts a player ID on a shared in-memory queue, guarded by the `lock`
 * string. If the thread counter reads zero, a RefreshPlayerStatisticData worker also starts and
 * drains that queue. For each player, refreshPlayerStatistic deletes the player's rows and then
 * runs eight grouped queries (colour × victory × `ResultNumber` filter). Each group count is
 * upserted into a column whose name is built from the same three flags. Class loading runs
 * refreshPlayerStatistic2, which queues every player who has matches, but only when the table is
 * empty.
 */
package com.brirorio.match;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

public class PlayerStatisticDAO {

    /**
     * Pauses the calling thread. On interruption it returns early and drops the exception, so the
     * interrupt status stays cleared.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
    
    /**
     * Holds one grouped row produced by getSQL. The first seven fields are the grouping key, in
     * the same order as select columns 1 to 7, and `count` is column 8.
     */
    static class Data {
        int year, month, day, viaNationID, viaPlayerClass, detailGameID, noManual, count;

        public Data(int year, int month, int day, int viaNationID, int viaPlayerClass, int detailGameID, int noManual,
                int count) {
            super();
            this.year = year;
            this.month = month;
            this.day = day;
            this.viaNationID = viaNationID;
            this.viaPlayerClass = viaPlayerClass;
            this.detailGameID = detailGameID;
            this.noManual = noManual;
            this.count = count;
        }
    }
    
    /**
     * Builds the target column from the flags and then upserts one count. For example,
     * black=false, victory=true and MID=true give `WhiteVictoryCount_MID`. The update runs first,
     * and an insert happens only when no row matched the full key. Because an existing row is
     * updated in place, the eight passes of one refresh fill different columns of the same row.
     */
    public static void saveData(int pid, int year, int month, int day, int viaNationID, int viaPlayerClass, int detailGameID, int noManual, int count, boolean black, boolean victory, boolean MID)
        throws DBException, SQLException {
        String field = black ? "Black" : "White";
        if (victory) field += "Victory";
        field += "Count";
        if (MID) field += "_MID";
        
        Database database = null;
        try {
            database = new Database();
            // Autocommit is off, so the update and any insert become visible together at commit.
            // If an exception escapes first, the finally block closes the connection without
            // committing.
            database.setAutoCommit(false);
            
            //统计字段数据保存
            String sql2 = "update PlayerStatistic set "+field+"="+count;
            sql2 += " where ID="+pid+" and STYear="+year+" and STMonth="+month+" and STDay="+day+" and viaNationID="+viaNationID+" and viaPlayerClass="+viaPlayerClass+" and DetailGameID="+detailGameID+" and noManual="+noManual;
            int num = database.execute(sql2);
            // Zero affected rows means no row exists yet for this player and key. The insert then
            // sets only this one count column.
            if (num==0) {
                sql2 = "insert into PlayerStatistic(ID, STYear, STMonth, STDay, viaNationID, viaPlayerClass, detailGameID, noManual, "+field+") ";
                sql2 += "values("+pid+","+year+","+month+","+day+","+viaNationID+","+viaPlayerClass+","+detailGameID+","+noManual+","+count+")";
                database.execute(sql2);
            }
            
            database.commit();
        } finally {
            if (database!=null) database.close();
        }
    }
    
    /**
     * Builds a grouped count of the player's matches, keyed by date, the opponent's NationID and
     * PlayerClass, GameID and a manual flag. A null HoldDate maps to year -1, month 0, day 0. The
     * manual flag is 1 when ChessManual is null or HandNumber is 0. `p2` is always the opponent,
     * because the join uses the other colour's player column.
     */
    public static String getSQL(int pid, boolean black, boolean victory, boolean MID) {
        String sql = "select Case When m.HoldDate is null Then -1 Else Year(m.HoldDate) End, Case When m.HoldDate is null Then 0 Else Month(m.HoldDate) End, Case When m.HoldDate is null Then 0 Else Day(m.HoldDate) End, p2.NationID, p2.PlayerClass, m.GameID, Case When m.ChessManual is null or m.HandNumber = 0 Then 1 Else 0 End, count(*) ";
        sql += "from Match m, Player p2 ";
        if (black) {
            sql += "where m.WhitePlayerID=p2.ID and m.BlackPlayerID="+pid;
        } else {
            sql += "where m.BlackPlayerID=p2.ID and m.WhitePlayerID="+pid;
        }
        // Rows that carry a SameMatchID are left out of every count.
        sql += " and m.SameMatchID is null ";
        // Result 1 is matched for the player as black and 2 as white. For example, black=false
        // with victory=true adds `Result=2`.
        int result = black ? 1 : 2;
        if (victory) sql += " and Result="+result;
        if (MID) sql += " and ResultNumber=-1";
        // The group by repeats the exact CASE expressions of the select list, so each
        // non-aggregated column is grouped by the same expression it outputs.
        sql += " group by Case When m.HoldDate is null Then -1 Else Year(m.HoldDate) End, Case When m.HoldDate is null Then 0 Else Month(m.HoldDate) End, Case When m.HoldDate is null Then 0 Else Day(m.HoldDate) End, p2.NationID, p2.PlayerClass, m.GameID, Case When m.ChessManual is null or m.HandNumber = 0 Then 1 Else 0 End";
        return sql;
    }
    
    /**
     * Opens its own connection, reads columns by position into Data objects, and closes the
     * connection in finally. The list is fully built before the connection closes.
     */
    public static ArrayList<Data> getDataList(int pid, boolean black, boolean victory, boolean MID) throws DBException, SQLException {
        ArrayList<Data> list = new ArrayList<Data>();
        String sql = getSQL(pid, black, victory, MID);
        Database database = null;
        try {
            database = new Database();
            ResultSet rs = database.queryAll(sql);
            while (rs.next()) {
                int year = rs.getInt(1);
                int month = rs.getInt(2);
                int day = rs.getInt(3);
                int viaNationID = rs.getInt(4);
                int viaPlayerClass = rs.getInt(5);
                int detailGameID = rs.getInt(6); 
                int noManual = rs.getInt(7); 
                int count = rs.getInt(8); 
                list.add(new Data(year, month, day, viaNationID, viaPlayerClass, detailGameID, noManual, count));
            }
            return list;
        } finally {
            if (database!=null) database.close();
        }
    }

    //Black/White
    //Victory/None
    //Count
    //_MID
    public static void refreshPlayerStatistic(final int PlayerID) throws DBException, SQLException {
        // The refresh runs on a new thread, so this method returns as soon as the thread starts.
        // Callers never see its exceptions or wait for it to finish.
        Thread t = new Thread() {
            public void run() {
                // intern() turns equal strings such as "PlayerStatistic42" into one shared object.
                // Two refreshes of the same player therefore run one after the other, while
                // different players can run at the same time.
                synchronized (("PlayerStatistic" + PlayerID).intern()) {
                try {
                    int pid = PlayerID;
                    Database database = null;
                    // `time` is set once, so every "...OK..." line prints the time elapsed since
                    // the start of the whole refresh.
                    long time = System.currentTimeMillis();
                    try {
                        database = new Database();
                        // With autocommit on, the delete is committed at once, before the eight
                        // passes rebuild the rows.
                        database.setAutoCommit(true);
                        System.out.println("计算棋手统计数据："+pid);
                        System.out.print("\t清除原数据...");
                        //delete all first
                        String sql = "delete PlayerStatistic where id="+pid;
                        database.execute(sql);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (database != null) database.close();
                    }
                    
                    // `white` is simply false, passed as the `black` argument. `!victory` drops
                    // the Result filter, so all games are counted, and `!MID` drops the
                    // `ResultNumber=-1` filter.
                    boolean black = true;
                    boolean white = false;
                    boolean victory = true;
                    boolean MID = true;
                    
                    ArrayList<Data> list = null;

                    //执黑局数
                    System.out.print("\t计算执黑局数...");
                    // This first pass usually inserts the rows for its keys. Later passes update
                    // those rows, or insert new ones for keys this pass did not produce.
                    list = getDataList(pid, black, !victory, !MID);
                    for (Data dt : list) {
                        saveData(pid, dt.year, dt.month, dt.day, dt.viaNationID, dt.viaPlayerClass, dt.detailGameID, dt.noManual, dt.count, black, !victory, !MID);
                    }
                    System.out.println("...OK..."+(System.currentTimeMillis()-time));
                    
                    //执白局数
                    System.out.print("\t计算执白局数...");
                    list = getDataList(pid, white, !victory, !MID);
                    for (Data dt : list) {
                        saveData(pid, dt.year, dt.month, dt.day, dt.viaNationID, dt.viaPlayerClass, dt.detailGameID, dt.noManual, dt.count, white, !victory, !MID);
                    }
                    System.out.println("...OK..."+(System.currentTimeMillis()-time));

                    //执黑胜局数
                    System.out.print("\t计算执黑胜局数...");
                    list = getDataList(pid, black, victory, !MID);
                    for (Data dt : list) {
                        saveData(pid, dt.year, dt.month, dt.day, dt.viaNationID, dt.viaPlayerClass, dt.detailGameID, dt.noManual, dt.count, black, victory, !MID);
                    }
                    System.out.println("...OK..."+(System.currentTimeMillis()-time));
                    
                    //执白胜局数
                    System.out.print("\t计算执白胜局数...");
                    list = getDataList(pid, white, victory, !MID);
                    for (Data dt : list) {
                        saveData(pid, dt.year, dt.month, dt.day, dt.viaNationID, dt.viaPlayerClass, dt.detailGameID, dt.noManual, dt.count, white, victory, !MID);
                    }
                    System.out.println("...OK..."+(System.currentTimeMillis()-time));
                    
                    //执黑中盘决胜局数
                    System.out.print("\t计算执黑中盘决胜局数...");
                    list = getDataList(pid, black, !victory, MID);
                    for (Data dt : list) {
                        saveData(pid, dt.year, dt.month, dt.day, dt.viaNationID, dt.viaPlayerClass, dt.detailGameID, dt.noManual, dt.count, black, !victory, MID);
                    }
                    System.out.println("...OK..."+(System.currentTimeMillis()-time));
                    
                    //执白中盘决胜局数
                    System.out.print("\t计算执白中盘决胜局数...");
                    list = getDataList(pid, white, !victory, MID);
                    for (Data dt : list) {
                        saveData(pid, dt.year, dt.month, dt.day, dt.viaNationID, dt.viaPlayerClass, dt.detailGameID, dt.noManual, dt.count, white, !victory, MID);
                    }
                    System.out.println("...OK..."+(System.currentTimeMillis()-time));
                    
                    //执黑中盘胜局数
                    System.out.print("\t计算执黑中盘胜局数...");
                    list = getDataList(pid, black, victory, MID);
                    for (Data dt : list) {
                        saveData(pid, dt.year, dt.month, dt.day, dt.viaNationID, dt.viaPlayerClass, dt.detailGameID, dt.noManual, dt.count, black, victory, MID);
                    }
                    System.out.println("...OK..."+(System.currentTimeMillis()-time));
                    
                    //执白中盘胜局数
                    System.out.print("\t计算执白中盘胜局数...");
                    list = getDataList(pid, white, victory, MID);
                    for (Data dt : list) {
                        saveData(pid, dt.year, dt.month, dt.day, dt.viaNationID, dt.viaPlayerClass, dt.detailGameID, dt.noManual, dt.count, white, victory, MID);
                    }
                    System.out.println("...OK..."+(System.currentTimeMillis()-time)+"   计算结束");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
            };        
        };
        t.start();
    }
    
    /**
     * Counts every row in PlayerStatistic and returns 0 when the query yields no row. Any failure
     * is printed and rethrown as a DBException.
     */
    public static int getPlayerStatisticDataCount() throws DBException {
        Database database = null;
        try {
            database = new Database();
            String sql = "select count(*) from PlayerStatistic";
            ResultSet rs = database.queryAll(sql);
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(e.toString());
        } finally {
            if (database!=null) database.close();
        }
    }
    
    /**
     * 计算棋手统计数据
     */
    public static void refreshPlayerStatistic2() {
        //如果数据存在不计算
        
        ArrayList<Integer> list = new ArrayList<Integer>();
        Database database = null;
        try {
            // Any existing row makes this a no-op, so the full fill happens only against an empty
            // table.
            if (getPlayerStatisticDataCount() != 0) return ;
            database = new Database();
            
            //计算棋手统计数据
            String sql = "select Player.ID, count(*) from Player, Match where (Match.BlackPlayerID=Player.ID or Match.WhitePlayerID=Player.ID) group by Player.ID order by count(*) desc";
            ResultSet rs = database.queryAll(sql);
            while (rs.next()) {
                list.add(rs.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) database.close();
        }
        
        // Queuing happens after the connection is closed. The first call starts a worker if the
        // counter is zero.
        for (Integer pid : list) {
            refreshPlayerStatisticData(pid);
        }
    }
    /**
     * Works as a FIFO queue: IDs are appended by addPlayerID and taken from index 0 by the worker.
     */
    final static ArrayList<Integer> playerIDList = new ArrayList<Integer>();
    /**
     * Shared monitor for both `playerIDList` and `ThreadNumber`.
     */
    static String lock = "lock";
    /**
     * Incremented in RefreshPlayerStatisticData.start and decremented only when a worker finds the
     * queue empty.
     */
    static int ThreadNumber = 0;
    static {
        // Runs at class load. It comes after the three fields above in the source, so they are
        // already initialized when it queues IDs.
        refreshPlayerStatistic2();
    }

    public static void incThreadNumber() {
        synchronized (lock) {
            ThreadNumber++;
            System.out.println("线程数(+)："+ThreadNumber);
        }
    }
    public static void decThreadNumber() {
        synchronized (lock) {
            ThreadNumber--;
            System.out.println("线程数(-)："+ThreadNumber);
        }
    }
    /**
     * Reads the counter under `lock` so it sees the value last written by other threads.
     */
    public static int getThreadNumber() {
        int n = 0;
        synchronized (lock) {
            n = ThreadNumber;
        }
        return n;
    }
    
    /**
     * Negative IDs are ignored. An ID already waiting in the queue is not added twice, but once a
     * worker has taken it, it can be queued again.
     */
    private static void addPlayerID(int pid) {
        if (pid<0) return ;
        synchronized (lock) {
            if (!playerIDList.contains(pid)) {
                System.out.println("增加"+pid);
                playerIDList.add(pid);
            } else {
                System.out.println("已含"+pid);
            }
        }
    }
    
    /**
     * Worker that takes player IDs one at a time and starts a refresh for each. Its name carries
     * the date and time of construction.
     */
    public static class RefreshPlayerStatisticData extends Thread {
        public RefreshPlayerStatisticData() {
            super("RefreshPlayerStatisticData "+String.format("%1$tF %1$tT", new Date()));
        }
        @Override
        public void start() {
            // The counter is raised in the caller's thread before the new thread starts. This way,
            // a refreshPlayerStatisticData call right after this one already sees a nonzero count.
            incThreadNumber();
            System.out.println("启动更新棋手统计数据进程");
            super.start();
        }
        @Override
        public void run() {
            //将系统中全部的棋手ID赋值到内存变量
            refreshPlayerStatistic2();
            
            // Loops until the queue is empty; the worker exits on its own once the queue has
            // drained.
            while (true) {
                //从内存变量领出不同的棋手
                int pid = -1;
                boolean exit = false;
                // The emptiness check and the removal share one synchronized block, so two workers
                // cannot take the same ID.
                synchronized (lock) {
                    if (playerIDList.size()==0) {
                        exit = true;
                    } else {
                        pid = playerIDList.get(0);
                        playerIDList.remove(0);
                    }
                }
                if (exit) {
                    System.out.println("结束更新棋手统计数据进程"+Thread.activeCount());
                    // The counter drops only on this exit path, which lets a later request start a
                    // new worker.
                    decThreadNumber();
                    return ;
                }
                
                //计算该棋手的统计数据
                try {
                    if (pid!=-1) {
                        // refreshPlayerStatistic returns once its own thread is started, so this
                        // loop does not wait for the computation itself.
                        refreshPlayerStatistic(pid);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                
                //处理完一次后等待一会，给其它进程一点机会
                try {
                    // The 1345 ms pause between players is the only spacing between the refresh
                    // threads this loop starts.
                    Thread.sleep(1345);
                } catch (InterruptedException e) {
                }
            }
        }
    }
    
    /**
     * Splits the input on single spaces and queues each ID. For example, "12 57" gives num 2. An
     * empty token, as from a double space, makes parseInt throw a NumberFormatException.
     */
    public static String refreshPlayerStatisticData(String PID) {
        String[] PIDs = PID.split(" ");
        int num = 0;
        for (String pid : PIDs) {
            num++;
            refreshPlayerStatisticData(Integer.parseInt(pid));
        }
        return "线程数："+PlayerStatisticDAO.getThreadNumber()+"  棋手数："+num+"  待计算棋手数："+PlayerStatisticDAO.playerIDList.size();
    }
    /**
     * The pair -2,-2 starts a new worker without checking the counter and leaves num at 0. Any
     * other pair queues every player whose ID lies in the inclusive range.
     */
    public static String refreshPlayerStatisticData(String PID1, String PID2) {
        int pid1 = Integer.parseInt(PID1);
        int pid2 = Integer.parseInt(PID2);
        int num = 0;
        if (pid1==-2 && pid2==-2) {
            com.brirorio.match.PlayerStatisticDAO.RefreshPlayerStatisticData thread = new PlayerStatisticDAO.RefreshPlayerStatisticData();
            thread.start();
        } else {
            Database database = null;
            try {
                database = new Database();
                String sql = "select ID from Player where id >="+pid1+" and id <= "+pid2;
                ResultSet rs = database.queryAll(sql);
                while (rs.next()) {
                    num++;
                    refreshPlayerStatisticData(rs.getInt(1));
                }
            } catch (Exception e) {
                e.printStackTrace();
                new DBException(e.toString());
            } finally {
                if (database!=null) database.close();
            }
        }
        return "线程数："+PlayerStatisticDAO.getThreadNumber()+"  棋手数："+num+"  待计算棋手数："+PlayerStatisticDAO.playerIDList.size();
    }
    /**
     * Queues the ID and starts a worker only when the counter reads zero. Otherwise the running
     * worker picks the ID up.
     */
    public static void refreshPlayerStatisticData(int playerid) {
        System.out.println("刷新棋手数据："+playerid);
        addPlayerID(playerid);
        int n = getThreadNumber();
        if (n==0) {
            com.brirorio.match.PlayerStatisticDAO.RefreshPlayerStatisticData thread = new PlayerStatisticDAO.RefreshPlayerStatisticData();
            thread.start();
        }
    }
    /**
     * Looks up both players of the match and queues black first, then white. An unknown match ID
     * returns without queuing anything, and lookup failures are thrown as DBException.
     */
    public static void refreshPlayerStatisticDataRelativeMatch(int mid) throws DBException {
        //重计算两个选手的统计数据
        Database database = null;
        int bpid =0, wpid = 0;
        try {
            database = new Database();
            String sql = "select BlackPlayerID, WhitePlayerID from Match where id="+mid;
            ResultSet rs = database.queryAll(sql);
            if (rs.next()) {
                bpid = rs.getInt(1);
                wpid = rs.getInt(2);
            } else {
                return ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(e.toString());
        } finally {
            if (database!=null) database.close();
        }
        //黑棋手数据
        refreshPlayerStatisticData(bpid);
        //白棋手数据
        refreshPlayerStatisticData(wpid);
    }
}
