/*
 * Reads and writes the man-man room table and its game tables through the project's Database
 * wrapper. createTable finds the application directory from the location of the GoRobotList class
 * file, then runs SQL scripts from there to create and seed the room table. The three read methods
 * share one select whose 16 columns feed Matchroom's full constructor in order. The write methods
 * open their own connection, switch off auto-commit, take new ids as max(id)+1 under holdlock,
 * commit, and close the connection in finally; the addTable overload taking a Database leaves the
 * transaction to its caller.
 */
package com.brirorio.match.manman;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.io.File;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.run.gnugo.GoRobotList;

/**
 * 对局室DAO
 */
public class MatchroomDAO {
    /**
     * 创建对局室数据表：如果已有记录则不处理；如果表不存在则先建表；然后插入初始记录。
     */
    public static void createTable() {
    	// 根据类文件所在位置推算应用目录
    	URL url = GoRobotList.class.getResource(GoRobotList.class.getSimpleName()+".class");
        // The URL is decoded to a file path and '/' is used as the separator.
        String dir = toPath(url);
        // Cuts the package path of the class file off the end of dir; e.g.
        // /app/WEB-INF/classes/util/run/gnugo/GoRobotList.class becomes /app/WEB-INF/classes/, and
        // removing the 8 characters of classes/ gives /app/WEB-INF/. If the class path is not
        // found, dir stays unchanged.
        String classname=GoRobotList.class.getName();
        classname=classname.replaceAll("\\.", "\\/")+".class";
        int p=dir.lastIndexOf(classname);
        if(p>=0)
        {
        	dir=dir.substring(0,p);
        	if(dir.endsWith("/classes/"))
        		dir=dir.substring(0,dir.length()-8);
        }
        System.out.println(new File("a").getAbsolutePath());
        System.out.println(dir);
    	try {
            // A positive count returns at once without running any script; a negative count runs
            // mmroom_create.sql before the insert script; zero runs only mmroom_insert.sql.
            // Exceptions are printed and swallowed, so the caller gets no failure signal.
            int count = Database.getRecordCount("Man_Man_Room");
            if (count > 0) {
                return;
            } else if (count < 0) {
                Database.executeSQLFile(new File(dir, "mmroom_create.sql"));
            }
            
            // Resolved against dir, as the create script is.
            Database.executeSQLFile(new File(dir, "mmroom_insert.sql"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        
    }

    /**
     * Going through toURI decodes escapes such as %20 and gives a platform path, whose separators
     * are then turned into '/'; if the URL cannot become a file, its undecoded path is used
     * instead.
     */
    private static String toPath(URL url) {
        try {
            return new File(url.toURI()).getPath().replace(File.separatorChar, '/');
        } catch (Exception e) {
            return url.getPath();
        }
    }

    /**
     * 读取对局室列表
     *
     * @return 对局室列表
     */
    public static List<Matchroom> getMatchroomList() throws DBException {
        List<Matchroom> list = new ArrayList<Matchroom>();

        Database database = null;
        try {
            database = new Database();
            // Columns must line up one for one with the Matchroom constructor: column 5 counts
            // this room's tables with either seat user id above 0 and becomes usingTable. The *=
            // left outer joins keep rooms that have no matching SiteGame or SiteGameLoop, and
            // isnull turns the missing names into empty strings.
            String sql = "select r.ID,r.Name,r.Description,r.CreateDate,(select count(*) from Man_Man_Table "
                    + "where RoomID=r.ID and (LeftUserID > 0 or RightUserID > 0)),r.SiteGameID,isnull(g.Name,''),isnull(g.SimpleName,''),r.SiteGameLoopID,isnull(l.Name,''),"
                    + "r.BaseTime,r.RewardTime,r.Overtime,r.Overtime_times, r.show, r.validateDate "
                    + "from Man_Man_Room r,SiteGame g,SiteGameLoop l where r.SiteGameID*=g.ID and r.SiteGameLoopID*=l.ID order by r.ID";
            ResultSet rs = database.queryAll(sql);
            while (rs.next()) {
                // getTime() is called on CreateDate, so that column must be non-null; validateDate
                // is passed as the Timestamp itself. Any failure is rethrown as DBException
                // carrying the original message.
                Matchroom room = new Matchroom(rs.getInt(1), rs.getString(2), rs.getString(3),
                        new Date(rs.getTimestamp(4).getTime()), rs.getInt(5),rs.getInt(6),rs.getString(7),rs.getString(8),
                        rs.getInt(9),rs.getString(10),rs.getInt(11),rs.getInt(12),rs.getInt(13),rs.getInt(14),rs.getInt(15),rs.getTimestamp(16));
                list.add(room);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(e.toString());
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return list;
    }

    /**
     * 获得某一类对局的设置
     */
    public static Matchroom getMatchroom(int roomid) throws DBException {
        Database database = null;

        try {
            database = new Database();
            // Same columns as the list query, restricted to one room id; null is returned when no
            // room has that id.
            String sql = "select r.ID,r.Name,r.Description,r.CreateDate,(select count(*) from Man_Man_Table where RoomID=r.ID and (LeftUserID > 0 or RightUserID > 0)),"
            		+ "r.SiteGameID,isnull(g.Name,''),isnull(g.SimpleName,''),r.SiteGameLoopID,isnull(l.Name,''),"
            		+ "r.BaseTime, r.RewardTime,r.Overtime,r.Overtime_times,r.show,r.validateDate "
                    + "from Man_Man_Room r,SiteGame g,SiteGameLoop l where r.ID = " + roomid + " and r.SiteGameID *= g.ID and r.SiteGameLoopID *= l.ID";
            ResultSet rs = database.queryAll(sql);
            if (rs.next()) {
                Matchroom room = new Matchroom(rs.getInt(1), rs.getString(2), rs.getString(3),
                        new Date(rs.getTimestamp(4).getTime()), rs.getInt(5), rs.getInt(6),rs.getString(7),rs.getString(8),
                        rs.getInt(9),rs.getString(10),rs.getInt(11),rs.getInt(12),rs.getInt(13),rs.getInt(14),rs.getInt(15),rs.getTimestamp(16));
                return room;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(e.toString());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return null;
    }

    /**
     * 根据桌子号获得所在对局室的设置
     */
    public static Matchroom getMatchroomByTableid(int tableid) throws DBException {
        Database database = null;

        try {
            database = new Database();
            // Joins Man_Man_Table to reach the room holding the given table id; only the first row
            // is read, and null is returned when the table id is unknown.
            String sql = "select r.ID,r.Name,r.Description,r.CreateDate,(select count(*) from Man_Man_Table where RoomID=r.ID and (LeftUserID > 0 or RightUserID > 0)),"
            		+ "r.SiteGameID,isnull(g.Name,''),isnull(g.SimpleName,''),r.SiteGameLoopID,isnull(l.Name,''),"
            		+ "r.BaseTime,r.RewardTime,r.Overtime,r.Overtime_times,r.show,r.validateDate "
                    + "from Man_Man_Room r,SiteGame g,SiteGameLoop l,Man_Man_Table t where r.ID = t.RoomID and t.ID=" + tableid + " and r.SiteGameID *= g.ID and r.SiteGameLoopID *= l.ID";
            ResultSet rs = database.queryAll(sql);
            if (rs.next()) {
                Matchroom room = new Matchroom(rs.getInt(1), rs.getString(2), rs.getString(3),
                        new Date(rs.getTimestamp(4).getTime()), rs.getInt(5), rs.getInt(6),rs.getString(7),rs.getString(8),
                        rs.getInt(9),rs.getString(10),rs.getInt(11),rs.getInt(12),rs.getInt(13),rs.getInt(14),rs.getInt(15),rs.getTimestamp(16));
                return room;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(e.toString());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return null;
    }
    
    /**
     * The room is looked up first so that each new table row carries its SiteGameID; an unknown
     * room returns 0 before any connection is opened for the insert.
     */
    public static int addTable(int roomid, int num) throws DBException {
		Matchroom room = MatchroomDAO.getMatchroom(roomid);
		if(room == null)
			return 0;
        Database database = null;
        try {
            database = new Database();
            database.setAutoCommit(false);
            // holdlock keeps this read's lock until commit, so reading the max id and the inserts
            // that follow happen in one locked transaction. On an empty table max(id) is NULL and
            // getInt gives 0, so ids start at 1; e.g. max 40 with num 3 inserts ids 41, 42 and 43.
            String sql = "select max(id) from man_man_table holdlock";
            int id = 0;
            ResultSet rs = database.queryAll(sql);
            if (rs.next()) {
                id = rs.getInt(1);
            }
            List<String> sqlist = new ArrayList<String>();
            for (int i = 0; i < num; i ++) {
                id ++;
                sql = "insert into man_man_table(id, SiteGameID, roomid) values(" + id + "," + room.getSiteGameID() + "," + roomid + ")";
                sqlist.add(sql);
            }
            int update = database.executeBatch(sqlist);
            
            database.commit();
            
            return update;
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(e.toString());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
    
    /**
     * Uses the caller's Database and never commits, so the caller must commit. Unlike the other
     * overload it sets no SiteGameID, runs each insert singly, and lets SQLException propagate.
     */
    public static void addTable(Database database, int roomid, int num) throws DBException, SQLException {

        String sql = "select max(id) from man_man_table holdlock";
        int id = 0;
        ResultSet rs = database.queryAll(sql);
        if (rs.next()) {
            id = rs.getInt(1);
        }

        for (int i = 0; i < num; i ++) {
            id ++;
            sql = "insert into man_man_table(id, roomid) values(" + id + "," + roomid + ")";
            database.execute(sql);
        }
        
    }
    
    
    
    /**
     * Parses both strings and returns a message with the added count; any failure, including
     * non-numeric input, returns the exception text instead of throwing.
     */
    public static String addTable(String roomid, String num) {
    	try {
            return "增加 " + String.valueOf(addTable(Integer.parseInt(roomid), Integer.parseInt(num))) + " 个棋桌";
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }
    
    public static int addRoom(String name, String desc) throws DBException {
    	Database database = null;
        try {
            database = new Database();
            database.setAutoCommit(false);
            // Same max(id)+1 scheme under holdlock, so an empty room table gives id 1; only id,
            // name and Description are inserted.
            String sql = "select max(id) from man_man_room holdlock";
            int id = 0;
            ResultSet rs = database.queryAll(sql);
            if (rs.next()) {
                id = rs.getInt(1);
            }
            id ++;
            sql = "insert into man_man_room(id, name, Description) values(?,?,?)";
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, id);
            ps.setString(2, name);
            ps.setString(3, desc);
            int update = ps.executeUpdate();
            
            database.commit();
            
            return update;
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(e.toString());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
    
    /**
     * overtime_times comes before overtime, both in the parameters and in the statement;
     * validateTime is epoch milliseconds wrapped in a Timestamp. With no catch, every exception
     * reaches the caller, while finally still closes the connection.
     */
    public static void updateRoom(int id, String name, int baseTime, int rewardTime, int overtime_times, int overtime, int isShow, long validateTime) throws DBException, SQLException {
    	Database database = null;
        try {
            database = new Database();
            database.setAutoCommit(false);
            String sql = "update man_man_room set name=?,baseTime=?,rewardTime=?,overtime_times=?,overtime=?,show=?,validateDate=? where id=?";
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setString(1, name);
            ps.setInt(2, baseTime);
            ps.setInt(3, rewardTime);
            ps.setInt(4, overtime_times);
            ps.setInt(5, overtime);
            ps.setInt(6, isShow);
            ps.setTimestamp(7, new Timestamp(validateTime));
            ps.setInt(8, id);
            ps.executeUpdate();
            
            database.commit();
            
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
}
