/*
 * Models a user's personal note, stored in the sidekick table and joined to users for the author's
 * full name. Instances only hold values; all database work is in static methods that each open
 * their own Database, run one statement and close it in finally. A note's state is carried by two
 * '0'/'1' flags: the list methods pick active notes (neither flag set), archived ones (Saved only)
 * or deleted ones (Deleted set), and deleteSidekick, saveSidekick and unsaveSidekick move a note
 * between these. Content is written as a byte stream built from the string and read back with
 * Database.getStringFromImageOfResult.
 */
package com.brirorio.util;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 个人便签类
 */

public class Sidekick {

    /**
     * All values, numeric ids and flags included, are held as strings just as they come from the
     * result set.
     */
    String ID,				// 编号
    	   UserID,			// 用户编号
    	   UserName,		// 用户名称
    	   SidekickDate,	// 便签日期
    	   Content,			// 便签内容
    	   Deleted,			// 删除标记
    	   Saved;			// 是否归档

    /**
     * 个人便签
     */
    public Sidekick(){
    	// ID "-1" marks a note not yet stored; getSidekick answers that same id with a note built
    	// by this constructor.
    	this.ID = "-1";
    	this.UserID = "-1";
    	this.UserName = "";
    	this.SidekickDate = DateFunc.DatetimeToString(Database.getNow());
    	this.Content = "";
    	this.Deleted = "0";
    	this.Saved = "0";
    }
   
    /**
     * 个人便签
     * @param _ID 编号
     * @param _UserID 用户编号
     * @param _UserName 用户名称
     * @param _SidekickDate 便签日期
     * @param _Content 便签内容
     * @param _Deleted 删除标记
     * @param _Saved 是否归档
     */
    public Sidekick(String _ID, String _UserID, String _UserName, String _SidekickDate, String _Content,
    		String _Deleted, String _Saved){
    	// Values are stored as given with no null checks; isDeleted and isSaved later compare
    	// Deleted and Saved with "1".
    	this.ID = _ID;
    	this.UserID = _UserID;
    	this.UserName = _UserName;
    	this.SidekickDate = _SidekickDate;
    	this.Content = _Content;
    	this.Deleted = _Deleted;
    	this.Saved = _Saved;
    }

    /**
     * @return 获得编号
     */
    public String getID() {	return this.ID;}
    /**
     * @return 获得用户编号
     */
    public String getUserID() {	return this.UserID;}
    /**
     * @return 获得用户名称
     */
    public String getUserName() {	return this.UserName;}
    /**
     * @return 获得便签日期
     */
    public String getSidekickDate() {return this.SidekickDate;}
    /**
     * @return 获得内容
     */
    public String getContent() {	return this.Content;}
    /**
     * @return 获得删除标志
     */
    public String getDeleted() {	return this.Deleted;}
    /**
     * @return 获得保存标志
     */
    public String getSaved() {	return this.Saved;}
    /**
     * @return 此记录是否已删除
     */
    public boolean isDeleted() {return this.Deleted.equals("1");}
    /**
     * @return 此记录是否已归档
     */
    public boolean isSaved() {return this.Saved.equals("1");}
    /**
     * 返回个人便签列表
     * 如果条件为空，返回所有个人便签
     * @param condition 查询条件
     * @return 个人便签列表
     * @throws DBException
     */
    private static ArrayList<Sidekick> getSidekickListInner(String condition) throws DBException {
       	// Builds one query with the caller's condition ANDed onto the join, reads rows newest
       	// first by SidekickDate, and wraps any failure, including a null condition, in
       	// DBException.
       	Database d = null;
    	ArrayList<Sidekick> list = new ArrayList<Sidekick>();
    	try {
    		d = new Database();
        	String sql = "select s.ID, s.UserID, u.fullname, "
     		       + Database.DateColumnToString("s.SidekickDate");
        	sql += ", s.Content, s.Deleted, s.Saved ";
        	sql += "from sidekick s, users u ";
        	sql += "where s.userid = u.id ";
        	// An empty condition adds nothing, so every user's notes are listed.
        	if (!condition.equals("")){
        		sql += "and " + condition;
        	}
        	sql += " order by s.SidekickDate desc";
            ResultSet rs = d.queryAll(sql);
            while (rs.next()) {
                // The seven columns are read in the same order the seven-argument constructor
                // takes them; column 5 is binary content decoded to a string.
                Sidekick sidekick = new Sidekick(rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4),
                		Database.getStringFromImageOfResult(rs, 5),rs.getString(6),rs.getString(7)
                		);
                list.add(sidekick);
            }
            rs.close();
            return list;
        } catch (Exception e) {
            throw new DBException(e, "获取便笺列表出错", "Sidekick.getSidekickList");
        } finally {
        	d.close();
        }
    }

    /**
     * 返回个人便签列表
     * @param userid 用户编号
     * @return 个人便签列表
     * @throws DBException
     */
    public static ArrayList<Sidekick> getSidekickList(String userid) throws DBException {
    	// Active notes only. userid goes through Long.parseLong before the helper's try, so a
    	// non-numeric id throws NumberFormatException here rather than DBException.
    	return getSidekickListInner("s.Deleted='0' and s.Saved='0' and " + "s.userid=" + Long.parseLong(userid));
    }
    
    /**
     * 返回个人便签列表
     * @param userid 用户编号
     * @return 已归档的个人便签列表
     * @throws DBException
     */
    public static ArrayList<Sidekick> getSavedSidekickList(String userid) throws DBException {
    	// Archived notes: Saved set and Deleted clear.
    	return getSidekickListInner("s.Deleted='0' and s.Saved='1' and " + "s.userid=" + Long.parseLong(userid));
    }
    
    /**
     * 返回个人便签列表
     * @param userid 用户编号
     * @return 已删除的个人便签列表
     * @throws DBException
     */
    public static ArrayList<Sidekick> getDeletedSidekickList(String userid) throws DBException {
    	// Only Deleted is tested, so deleted notes appear here whatever Saved holds.
    	return getSidekickListInner("s.Deleted='1' and " + "s.userid=" + Long.parseLong(userid));
    }
    
    /**
     * 返回一个便签
     * @param sidekickid 便签编号
     * @return 个人便签
     * @throws DBException
     */
    public static Sidekick getSidekick(String sidekickid) throws DBException {
       	// "-1" returns a default, unstored note without touching the database.
       	if(sidekickid.equals("-1")){
       		return new Sidekick();
       	}
       	Sidekick sidekick = null;
       	Database d = null;
    	try {
    		d = new Database();
        	String sql = "select s.ID, s.UserID, u.fullname, "
     		       + Database.DateColumnToString("s.SidekickDate");
        	sql += ", s.Content, s.Deleted, s.Saved ";
        	sql += "from sidekick s, users u ";
        	sql += "where s.userid = u.id ";
        	// Here Long.parseLong runs inside the try, so a bad id surfaces as DBException.
        	sql += "and s.ID=" + Long.parseLong(sidekickid);
            ResultSet rs = d.queryAll(sql);
            // If no row matches, null is returned; had several matched, the last would win.
            while (rs.next()) {
                sidekick = new Sidekick(rs.getString(1),rs.getString(2),rs.getString(3),rs.getString(4),
                		Database.getStringFromImageOfResult(rs, 5),rs.getString(6),rs.getString(7)
                		);
            }
            rs.close();
            return sidekick;
        } catch (Exception e) {
            throw new DBException(e, "获取便笺列表出错", "Sidekick.getSidekickList");
        } finally {
        	d.close();
        }
    }
    
    /**
     * 新增便签
     * @param UserID 用户编号
     * @param content 内容
     * @return 便签编号
     * @throws DBException
     */
    public static synchronized long addSidekick(String UserID,String content) throws DBException {
    	// The new id is max(id)+1, read and then inserted by two statements; synchronized keeps
    	// calls within this JVM from interleaving between them.
    	Database d = null;
		String sql = null;
		long maxid;

		try {
			d = new Database();
			d.setAutoCommit(true);
        	
        	// 获得 ID ：
    		sql = "select max(id) from Sidekick";
    		
    		ResultSet rs = d.queryAll(sql);
    		// max over an empty table is SQL NULL, which getLong reads as 0, so the first note
    		// gets id 1.
    		if (rs.next()) {
    			maxid = rs.getLong(1);
    		} else {
    			maxid = 0;
    		}
    		maxid++;
    		rs.close();
    		
	    	// 在数据库中添加便笺记录：
    		sql = "insert into Sidekick(id,UserID,content) ";
    		sql += "values(?,?,?)";
            PreparedStatement preparedStatement = d.getPreparedStatement(sql);
	    	preparedStatement.setLong(1, maxid);
	    	preparedStatement.setLong(2, Long.parseLong(UserID));
	    	// Content is stored as the bytes from getBytes(), which uses the platform default
	    	// charset.
	    	byte[] bytes = content.getBytes();
	    	InputStream byteInputStream = new ByteArrayInputStream(bytes);
	    	preparedStatement.setBinaryStream(3,byteInputStream,bytes.length);
			preparedStatement.executeUpdate();
			d.commit();
			preparedStatement.close();
            byteInputStream.close();
			d.setAutoCommit(true);
        } catch (Exception e) {
            throw new DBException(e, "保存便笺出错", "Sidekick.addSidekick");
        } finally {
        	d.close();
        }// End try
        // The returned id is the one just inserted.
        return maxid;
    }
    
    /**
     * 更新修改便签
     * @param sidekickid 便签编号
     * @param content 内容
     * @throws DBException
     */
    public static void updateSidekick(String sidekickid,String content) throws DBException {
    	Database d = null;
		String sql = null;

		try {
			d = new Database();
			d.setAutoCommit(false);
        	
	    	// 在数据库中更新：
    		sql = "update Sidekick ";
    		sql += "set content=?,";
    		// Editing also resets SidekickDate to the database's current date, so an edited note
    		// moves to the top of the newest-first lists.
    		sql += "SidekickDate=" + Database.CurrentDateFunctionName();
    		sql += " where id=" + Long.parseLong(sidekickid);
            PreparedStatement preparedStatement = d.getPreparedStatement(sql);
	    	byte[] bytes = content.getBytes();
	    	InputStream byteInputStream = new ByteArrayInputStream(bytes);
	    	// Content is the only placeholder; the id is joined into the text after
	    	// Long.parseLong, so a bad id fails as DBException before any update.
	    	preparedStatement.setBinaryStream(1,byteInputStream,bytes.length);
			preparedStatement.executeUpdate();
			d.commit();
			d.setAutoCommit(true);
        } catch (Exception e) {
            throw new DBException(e, "修改便笺内容出错", "Sidekick.updateSidekick");
        } finally {
        	d.close();
        }// End try
    }
    
    /**
     * 删除一个便签（只改标记）
     * @param sidekickid 便签编号
     * @throws DBException
     */
    public static void deleteSidekick(String sidekickid) throws DBException {
    	Database d = null;
		String sql = null;
		try {
			d = new Database();
			d.setAutoCommit(false);
    		// Soft delete: the row stays and moves to the deleted list, with Saved cleared at the
    		// same time.
    		sql = "update Sidekick set deleted = '1', saved = '0' where id=" + Long.parseLong(sidekickid);
			d.execute(sql);
			d.commit();
			d.setAutoCommit(true);
        } catch (Exception e) {
            throw new DBException(e, "删除便笺记录出错", "Sidekick.deleteSidekick");
        } finally {
        	d.close();
        }// End try
    }
   
    /**
     * 删除一个便签（物理删除）
     * @param sidekickid 便签编号
     * @throws DBException
     */
    public static void removalSidekick(String sidekickid) throws DBException {
    	Database d = null;
		String sql = null;
		try {
			d = new Database();
			d.setAutoCommit(false);
    		// Removes the row itself, unlike deleteSidekick, which only sets a flag.
    		sql = "delete Sidekick where id=" + Long.parseLong(sidekickid);
			d.execute(sql);
			d.commit();
			d.setAutoCommit(true);
        } catch (Exception e) {
            throw new DBException(e, "删除便笺记录出错", "Sidekick.removalSidekick");
        } finally {
        	d.close();
        }// End try
    }

    /**
     * 把这个便签设为已归档状态
     * @param sidekickid
     * @throws DBException
     */
    public static void saveSidekick(String sidekickid) throws DBException {
    	Database d = null;
		String sql = null;
		try {
			d = new Database();
			d.setAutoCommit(false);
    		// Archiving also clears Deleted, so a note in the deleted list goes straight into the
    		// archive.
    		sql = "update Sidekick set saved = '1', deleted = '0' where id=" + Long.parseLong(sidekickid);
			d.execute(sql);
			d.commit();
			d.setAutoCommit(true);
        } catch (Exception e) {
            throw new DBException(e, "删除便笺记录出错", "Sidekick.deleteSidekick");
        } finally {
        	d.close();
        }// End try
    }
    
    /**
     * 把这个便签设为未归档状态
     * @param sidekickid
     * @throws DBException
     */
    public static void unsaveSidekick(String sidekickid) throws DBException {
    	Database d = null;
		String sql = null;
		try {
			d = new Database();
			d.setAutoCommit(false);
    		// Only Saved is cleared; Deleted is left as it is, so a deleted note stays in the
    		// deleted list.
    		sql = "update Sidekick set saved = '0' where id=" + Long.parseLong(sidekickid);
			d.execute(sql);
			d.commit();
			d.setAutoCommit(true);
        } catch (Exception e) {
            throw new DBException(e, "删除便笺记录出错", "Sidekick.deleteSidekick");
        } finally {
        	d.close();
        }// End try
    }
}
