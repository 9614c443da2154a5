/*
 * Reads and writes the data of a threaded discussion board: notes in table bbs, their file
 * attachments in bbs_attachment, and announcements in placard. Each public method opens its own
 * Database, runs its SQL and closes that connection in a finally block, so calls share no
 * connection or transaction. The only shared state is the static page size, which both the page
 * count and the root paging use. A page is read by fetching its root notes, recursively attaching
 * each note's replies under the key "list", and then flattening that tree depth-first with a
 * "generation" depth on every record. Writes mostly flip deleted or published flags rather than
 * removing rows, and adding a reply refreshes the accessingtime of every ancestor so that its
 * thread sorts first.
 */
package com.brirorio.bbs;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.MyZipInputStream;
import com.brirorio.util.Tools;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class BBS {
    /**
     * Number of undeleted root notes shown per page. getPagesCount divides by it and
     * retrieveRootNodeList multiplies by it, so it must stay above zero; being static, a change
     * affects every caller.
     */
    public static int maxRowsPerPage = 10;
    /**
     * No validation is done, and the new size applies to all later calls from any thread.
     */
    public static void setMaxRowsPerPage(int maxRowsPerPage) {
	BBS.maxRowsPerPage = maxRowsPerPage;
    }
    
    /**
     * Counts undeleted notes at every depth, replies included; returns 0 when the query yields no
     * row.
     */
    public static int getNotesCount() throws DBException, SQLException {
	String sql = "select count(id) from bbs where deleted = 0";
	int rowscount = 0;
	Database database = new Database();
	try {
	    ResultSet rs = database.queryAll(sql);
	    if(rs != null && rs.next()) rowscount = rs.getInt(1);
	} finally {
	    database.close();
	}
	return rowscount;
    }
    
    /**
     * Counts every note row, including soft-deleted ones.
     */
    public static int getAllNotesCount() throws DBException, SQLException {
	String sql = "select count(id) from bbs";
	int rowscount = 0;
	Database database = new Database();
	try {
	    ResultSet rs = database.queryAll(sql);
	    if(rs != null && rs.next()) rowscount = rs.getInt(1);
	} finally {
	    database.close();
	}
	return rowscount;
    }

    /**
     * 取BBS页数
     * @return BBS页数
     * @throws DBException
     * @throws SQLException
     */
    public static int getPagesCount() throws DBException, SQLException {
	// Only undeleted roots are counted, which are the same rows that retrieveRootNodeList advances
	// its page counter on.
	String sql = "select count(id) from bbs where parentid = 0 and deleted = 0";
	int rowscount = 0;
	Database database = new Database();
	try {
	    ResultSet rs = database.queryAll(sql);
	    if(rs != null && rs.next()) rowscount = rs.getInt(1);
	} finally {
	    database.close();
	}
	// Ceiling division: 23 roots at 10 per page gives (23 + 9) / 10 = 3 pages; 0 roots gives 0
	// pages.
	return (rowscount + maxRowsPerPage - 1) / maxRowsPerPage;
    }
    
    /**
     * Returns the page as one flat list in depth-first order. Each record carries "generation" (0
     * for a root, 1 for a direct reply, and so on) and still keeps its "list" of children.
     */
    public static ArrayList<Hashtable<String, Object>> getPage(int page) throws DBException, SQLException {
	ArrayList<Hashtable<String, Object>> rootPage = retrieve(page);
	return convertArrayList(rootPage, 0);
    }
    
    /**
     * Pre-order walk that mutates the given records in place by adding "generation". For root A
     * with children B (which has child C) and D, the output is A(0), B(1), C(2), D(1).
     */
    private static ArrayList<Hashtable<String, Object>> convertArrayList(ArrayList<Hashtable<String, Object>> tree, int generation) {
	ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();
	Iterator<Hashtable<String, Object>> iterator = tree.iterator();
	while(iterator.hasNext()) {
	    Hashtable<String, Object> record = iterator.next();
	    record.put("generation", new Integer(generation));
	    list.add(record);
	    @SuppressWarnings("unchecked")
	    ArrayList<Hashtable<String, Object>> brandList = (ArrayList<Hashtable<String, Object>>)record.get("list");
	    if(brandList != null) {
		ArrayList<Hashtable<String, Object>> convertedBrandList = convertArrayList(brandList, generation + 1);
		if(!convertedBrandList.isEmpty()) list.addAll(convertedBrandList);
	    }
	}
	return list;
    }
    
    /**
     * 取一页帖子列表信息
     * @return 帖子列表
     * @throws DBException
     * @throws SQLException
     */
    private static ArrayList<Hashtable<String, Object>> retrieve(int page) throws DBException, SQLException {
	// Hangs the full reply subtree of each root under its "list" key. The roots cost one or two
	// queries, and every note on the page, leaves included, costs one more child query.
	ArrayList<Hashtable<String, Object>> list = retrieveRootNodeList(page);
	if(list.isEmpty()) return list;
	Iterator<Hashtable<String, Object>> iterator = list.iterator();
	while(iterator.hasNext()) {
	    Hashtable<String, Object> record = iterator.next();
	    record.put("list", retrieveBrand((String)record.get("id")));
	}
	return list;
    }
    
    /**
     * Recursive step: a note with no children gets an empty list, which ends the recursion on that
     * branch. Children are not filtered by the deleted flag, so deleted replies stay in the tree
     * with their flag set.
     */
    private static ArrayList<Hashtable<String, Object>> retrieveBrand(String parentid) throws DBException, SQLException {
	ArrayList<Hashtable<String, Object>> list = retrieveNodeList(parentid);
	if(list.isEmpty()) return list;
	Iterator<Hashtable<String, Object>> iterator = list.iterator();
	while(iterator.hasNext()) {
	    Hashtable<String, Object> record = iterator.next();
	    record.put("list", retrieveBrand((String)record.get("id")));
	}
	return list;
    }
    
    /**
     * 取根帖子列表
     * @throws DBException
     * @throws SQLException
     */
    private static ArrayList<Hashtable<String, Object>> retrieveRootNodeList(int page) throws DBException, SQLException {
	int skippedRowsCount = 0;
	String afterAccessingtime = null;
	String sql = "";
	Database database = null;
	try {
	    database = new Database();
	    // Any page number below 1 is treated as the first page.
	    if(page < 1) page = 1;
	    // For example, page 3 at 10 rows per page skips 20 undeleted roots.
	    skippedRowsCount = (page - 1) * maxRowsPerPage;
	    // For later pages, reads undeleted roots newest first, and afterAccessingtime ends as the
	    // time of the last skipped row. With 20 to skip it holds the 20th row's time. If fewer
	    // roots exist than are skipped, it holds the oldest root's time, and the strict comparison
	    // below then leaves nothing older to return.
	    if(page > 1) {
		// Both the cut-off and the ordering use the string form from Database.DateColumnToString,
		// so paging follows the order of that string.
		sql = "select " + Database.DateColumnToString("accessingtime");
		sql += " from bbs where deleted = 0 and parentid = 0 ";
		sql += "order by " + Database.DateColumnToString("accessingtime") + " desc";
		ResultSet rs = database.queryAll(sql);
		for(int row = 0; rs.next() && row < skippedRowsCount; row ++) {
		    afterAccessingtime = rs.getString(1);
		};
		rs.close();
	    }
	    sql = "select id, savingtime, userid, username, title, parentid,";
	    sql += "readingtimes, brow, deleted from bbs where parentid = 0 ";
	    if(afterAccessingtime != null) {
		// The page starts at roots whose accessingtime is before the cut-off. This query has
		// no deleted filter, so deleted roots are returned as well.
		sql += "and " + Database.DateColumnToString("accessingtime") + " < ? ";
	    }
	    sql += "order by " + Database.DateColumnToString("accessingtime") + " desc";
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    if(afterAccessingtime != null) ps.setString(1, afterAccessingtime);
	    ResultSet rs = ps.executeQuery();
	    ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();
	    // The row counter advances only for undeleted roots. A page therefore holds maxRowsPerPage
	    // undeleted roots plus any deleted roots that sort among them, and the loop stops once
	    // that count is reached or the rows run out.
	    for(int row = 0; rs.next() && row < maxRowsPerPage;) {
		Hashtable<String, Object> record = new Hashtable<String, Object>();
		record.put("id", rs.getString(1));
		record.put("savingtime", rs.getString(2));
		record.put("userid", rs.getString(3));
		record.put("username", rs.getString(4));
		record.put("title", rs.getString(5));
		record.put("parentid", rs.getString(6));
		record.put("readingtimes", rs.getString(7));
		record.put("brow", rs.getString(8));
		String deleted = rs.getString(9);
		record.put("deleted", deleted);
		list.add(record);
		if(deleted.equals("0")) row ++;
	    }
	    return list;
	} catch(Exception e) {
	    // Any failure, including a null deleted value, is rethrown as DBException with the SQL
	    // text and the skip count attached.
	    throw new DBException(e, "获取根贴列表出错", "BBS.retrieveRootNodeList:" + sql + " Skip:" + skippedRowsCount);
	} finally {
	    database.close();
	}
    }
    
    /**
     * 取帖子列表
     * @throws DBException
     * @throws SQLException
     */
    private static ArrayList<Hashtable<String, Object>> retrieveNodeList(String parentid) throws DBException, SQLException {
	// Returns the direct children of one note in whatever order the database returns them, with no
	// deleted filter. Unlike the root query, username and title are trimmed here, so those two
	// columns must not be null.
	ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();
	Database database = null;
	String sql = "select id,savingtime,userid,username,title,parentid,";
	sql += "readingtimes,brow,deleted from bbs where parentid=?";
	try {
	    database = new Database();
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, parentid);
	    ResultSet rs = ps.executeQuery();
	    while(rs != null && rs.next()) {
		Hashtable<String, Object> record = new Hashtable<String, Object>();
		record.put("id", rs.getString(1));
		record.put("savingtime", rs.getString(2));
		record.put("userid", rs.getString(3));
		record.put("username", rs.getString(4).trim());
		record.put("title", rs.getString(5).trim());
		record.put("parentid", rs.getString(6));
		record.put("readingtimes", rs.getString(7));
		record.put("brow", rs.getString(8));
		record.put("deleted", rs.getString(9));
		list.add(record);
	    }
	} finally {
	    database.close();
	}
	return list;
    }
    
    /**
     * Returns attachment metadata only, without the content column, ordered by the num sequence.
     * The list is empty when the note has none.
     */
    public static ArrayList<Hashtable<String, String>> getAttachmentList(String bbsid) throws DBException, SQLException {
	ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
	Database database = null;
	String sql = "select bbsid,num,name,length from bbs_attachment where bbsid=?" +
	" order by num";
	try {
	    database = new Database();
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, bbsid);
	    ResultSet rs = ps.executeQuery();
	    while(rs != null && rs.next()) {
		Hashtable<String, String> record = new Hashtable<String, String>();
		record.put("bbsid", rs.getString(1));
		record.put("num", rs.getString(2));
		record.put("name", rs.getString(3));
		record.put("length", rs.getString(4));
		list.add(record);
	    }
	} finally {
	    database.close();
	}
	return list;
    }
    
    /**
     * 取帖子信息
     * @param id 帖子ID号
     * @return 返回帖子信息
     * @throws DBException
     * @throws SQLException
     */
    public static Hashtable<String, String> getNote(String id) throws DBException, SQLException {
	// Returns an empty table when no note has this id, so callers must check for the "id" key
	// rather than for null.
	Hashtable<String, String> record = new Hashtable<String, String>();
	Database database = null;
	String sql = "select id,savingtime,userid,username,title,content,parentid,";
	sql += "readingtimes,brow,deleted from bbs where id=?";
	try {
	    database = new Database();
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, id);
	    ResultSet rs = ps.executeQuery();
	    if(rs != null && rs.next()) {
		record.put("id", rs.getString(1));
		record.put("savingtime", rs.getString(2));
		record.put("userid", rs.getString(3));
		record.put("username", rs.getString(4));
		record.put("title", rs.getString(5));
		String content = rs.getString(6);
		// Hashtable rejects null values, so a null content is turned into an empty string before
		// trimming. The other columns must be non-null for put to succeed.
		if(content == null) content = "";
		record.put("content", content.trim());
		record.put("parentid", rs.getString(7));
		record.put("readingtimes", rs.getString(8));
		record.put("brow", rs.getString(9));
		record.put("deleted", rs.getString(10));
	    }
	} finally {
	    database.close();
	}
	return record;
    }
    
    /**
     * 增加帖子
     * @param parentid 父ID号
     * @param userid 用户ID号
     * @param username 用户名
     * @param title 贴子标题
     * @param content 贴子内容
     * @param brow 图标
     * @return 新的ID号
     * @throws DBException
     * @throws SQLException
     */
    public static synchronized long addNote(String parentid, String userid, String username,
	    String title, String content, String brow) throws DBException, SQLException {
	Database database = null;
	int deleted = 0;
	long maxid = 0;
	try {
	    database = new Database();
	    // Auto-commit is off so the insert and all ancestor accessingtime updates are committed
	    // together by the commit call below.
	    database.setAutoCommit(false);
	    
	    // A reply inherits its parent's deleted flag, so a reply under a deleted note is stored
	    // already hidden. If the parent row does not exist, the flag stays 0. A non-numeric
	    // parentid throws NumberFormatException, which is not an SQLException and so passes the
	    // catch below without being wrapped.
	    if(!parentid.equals("0")) {	// 如果是加主贴以外的贴子，先测试父贴是否已经删除
		String sql = "select deleted from bbs where id=" + Integer.parseInt(parentid);
		ResultSet rs = database.queryAll(sql);
		if(rs.next()) deleted = rs.getInt(1);
		rs.close();
	    }
	    
	    // The new id is the current maximum plus one: a maximum of 41 gives 42. On an empty table
	    // max(id) is SQL NULL, which getLong reads as 0, giving id 1. The method is synchronized
	    // on the class, so addNote calls within this JVM run one at a time.
	    String sql = "select max(id) from bbs";
	    ResultSet rs = database.queryAll(sql);
	    if(rs.next()) maxid = rs.getLong(1); else maxid = 0;
	    maxid += 1;
	    rs.close();
	    
	    sql = "insert into bbs(ID, userid, username, title, content, brow, parentid, deleted) ";
	    sql += "values(?, ?, ?, ?, ?, ?, ?, ?)";
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setLong(1, maxid);
	    ps.setLong(2, Long.parseLong(userid));
	    ps.setString(3, username);
	    ps.setString(4, title);
	    ps.setString(5, content);
	    ps.setString(6, brow);
	    ps.setLong(7, Long.parseLong(parentid));
	    ps.setInt(8, deleted);
	    ps.execute();
	    
	    // Climbs from the parent to the root, stamping each ancestor's accessingtime with the
	    // database's current time, so the thread sorts first in retrieveRootNodeList. For a reply
	    // to note 7 whose parent is root 3: 7 is updated, the loop moves to 3, 3 is updated,
	    // parentid becomes "0", and the loop stops. It also stops if an ancestor row is missing.
	    while(!parentid.equals("0")) {
		sql = "update bbs set accessingtime = " + Database.CurrentDateFunctionName() + " where id = ?";
		PreparedStatement updatePs = database.getPreparedStatement(sql);
		updatePs.setString(1, parentid);
		updatePs.executeUpdate();
		sql = "select parentid from bbs where id = ?";
		PreparedStatement selectPs = database.getPreparedStatement(sql);
		selectPs.setString(1, parentid);
		rs = selectPs.executeQuery();
		if(!rs.next()) break;
		parentid = rs.getString(1); // 向根上移
		rs.close();
	    }
	    database.commit();
	    return maxid;
	} catch(SQLException e) {
	    throw new DBException(e, "增加帖子", "BBS.addNote");
	} finally {
	    database.close();
	}
    }
    
    /**
     * 保存帖子附件
     * @param bbsid 上贴ID
     * @param num 顺序号
     * @param name 名称
     * @param byteInputStream 字节输入流
     * @param length 字节数量
     * @throws DBException
     */
    public static void SaveAttachment(long bbsid, int num, String name, InputStream byteInputStream,
	    int length) throws DBException {
	Database database = null;
	try {
	    database = new Database();
	    database.setAutoCommit(true);

	    // A file whose name marks it as already compressed is stored as given. Any other file
	    // longer than 1024 bytes is gzipped through Tools, and the blob length becomes the
	    // compressed length.
	    boolean iszip = Tools.isCompressFile(name);
	    boolean tobezip = ! iszip && length > 1024;   //如果字节数超过1K，则准备使用zip压缩
	    
	    InputStream inputStream = byteInputStream;
	    int inputStreamLength = length;
	    if(tobezip) {
		MyZipInputStream zipinputstream = Tools.getGZIPInputStream(byteInputStream);
		inputStream = (InputStream)zipinputstream.getInputStream();
		inputStreamLength = zipinputstream.getLength();
	    }

	    String sql = "insert into BBS_Attachment(BBSID,num,name,content,length,zip) values (?,?,?,?,?,?)";
	    PreparedStatement preparedStatement = database.getPreparedStatement(sql);
	    preparedStatement.setLong(1, bbsid);
	    preparedStatement.setInt(2, num);
	    preparedStatement.setString(3, name);
	    preparedStatement.setBinaryStream(4, inputStream, inputStreamLength);
	    // The length column always keeps the original byte count, and zip records whether the blob
	    // must be decompressed. A 5000-byte text file is stored compressed with length 5000 and
	    // zip 1; an 800-byte file, or one of exactly 1024 bytes, is stored raw with zip 0.
	    preparedStatement.setInt(5, length);
	    preparedStatement.setInt(6, (tobezip ? 1 : 0));
	    preparedStatement.executeUpdate();
	    database.commit();
	    preparedStatement.close();
	} catch(Exception e) {
	    throw new DBException(e, "上载帖子附件出错", "BBS.SaveAttachment");
	} finally {
	    database.close();
	}
    }

    /**
     * 从贴子树中删除一个帖子
     * @param id 帖子ID号
     * @throws DBException
     * @throws SQLException
     */
    public static void deleteNote(String id) throws DBException, SQLException {
	// Soft-deletes a note and then its whole subtree. Each update commits on its own, and this
	// connection is closed before the recursion starts, so only one connection is open at a time.
	// A failure partway through leaves the notes marked up to that point as deleted.
	Database database = null;
	ArrayList<String> nodeList = new ArrayList<String>();
	try {
	    database = new Database();
	    String sql = "update bbs set deleted = 1 where id=?";
	    database.setAutoCommit(true);
	    PreparedStatement updatePs = database.getPreparedStatement(sql);
	    updatePs.setString(1, id);
	    updatePs.executeUpdate();
	    
	    sql = "select id from bbs where parentid=?";
	    PreparedStatement selectPs = database.getPreparedStatement(sql);
	    selectPs.setString(1, id);
	    ResultSet rs = selectPs.executeQuery();
	    while(rs != null && rs.next()) {
		String subNoteid = rs.getString(1);
		nodeList.add(subNoteid);
	    }
	} finally {
	    database.close();
	}
	
	// A note without children ends the recursion. Children that are already deleted are marked and
	// walked again.
	if(nodeList.isEmpty()) return;
	
	Iterator<String> iter = nodeList.iterator();
	while(iter.hasNext()) {
	    String subNoteid = iter.next();
	    deleteNote(subNoteid);
	}
    }
    
    /**
     * 恢复一个已删除的帖子
     * @param id 帖子ID号
     * @throws DBException
     * @throws SQLException
     */
    public static void undeleteNote(String id) throws DBException, SQLException {
	// Restores only this one note, never its replies, so a subtree must be restored from the top
	// down, one note at a time.
	Database database = null;
	try {
	    database = new Database();
	    database.setAutoCommit(true);
	    
	    String sql = "select deleted from bbs where id = (select parentid from bbs where id = ?)";
	    PreparedStatement selectPs = database.getPreparedStatement(sql);
	    selectPs.setString(1, id);
	    ResultSet rs = selectPs.executeQuery();
	    // The restore runs when the parent is not deleted, or when no parent row exists, as for a
	    // root whose parentid is 0. If the parent is still deleted, the method does nothing and
	    // reports nothing.
	    if(!rs.next() || rs.getInt(1) == 0) {
		sql = "update bbs set deleted = 0 where id=?";
		PreparedStatement updatePs = database.getPreparedStatement(sql);
		updatePs.setString(1, id);
		updatePs.executeUpdate();
	    }
	    rs.close();
	} finally {
	    database.close();
	}
    }
    
    /**
     * 增加帖子阅读次数
     * @param noteid 帖子ID号
     * @throws DBException
     * @throws SQLException
     */
    public static void addReadingtimes(String noteid) throws DBException, SQLException {
	// The increment happens inside the UPDATE, so concurrent readers do not overwrite each other's
	// counts with a value read earlier in Java.
	String sql = "update bbs set readingtimes = readingtimes + 1 where id = ?";
	Database database = null;
	try {
	    database = new Database();
	    database.setAutoCommit(true);
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, noteid);
	    ps.executeUpdate();
	} finally {
	    database.close();
	}
    }
    
    /**
     * 发布公告
     * @param declarer 声明人
     * @param declaretime 声明时间
     * @param title 主标题
     * @param secondtitle 副标题
     * @param content 内容
     * @param userid 用户ID
     * @param published 发布位
     * @throws DBException
     * @throws SQLException
     */
    public static synchronized void addPlacard(String declarer, String declaretime,
	    String title, String secondtitle, String content, String userid, String published) 
	throws DBException, SQLException {
	// Like addNote, the id is max(id) plus one, with the class lock serializing calls from this
	// JVM. Here the number is written straight into the SQL text rather than bound.
	Database database = null;
	try {
	    database = new Database();
	    long maxid = 0;
	    String sql = "select max(id) from placard";
	    ResultSet rs = database.queryAll(sql);
	    if(rs.next()) maxid = rs.getLong(1); else maxid = 0;
	    maxid += 1;
	    rs.close();
	    
	    sql = "insert into placard(ID, declarer,declaretime,title,secondtitle,";
	    sql += "content,inputerid,published) ";
	    sql += "values(" + maxid + ", ?, ?, ?, ?, ?, ?, ?)";
	    database.setAutoCommit(true);
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    // String.valueOf turns a null argument into the text "null", which is what then gets
	    // stored; userid and published are passed through unchanged.
	    ps.setString(1, String.valueOf(declarer));
	    ps.setString(2, String.valueOf(declaretime));
	    ps.setString(3, String.valueOf(title));
	    ps.setString(4, String.valueOf(secondtitle));
	    ps.setString(5, String.valueOf(content));
	    ps.setString(6, userid);
	    ps.setString(7, published);
	    ps.executeUpdate();
	    ps.close();
	} finally {
	    database.close();
	}
    }
    
    public static void updatePlacard(String id, String declarer, String declaretime,
	    String title, String secondtitle, String content, String published)
	throws DBException, SQLException {
	// A placard that is already published is left unchanged, and the method returns silently.
	if(isPublished(id)) return;
	Database database = null;
	try {
	    database = new Database();
	    database.setAutoCommit(true);
	    // Only secondtitle maps null to an empty string; the other text fields still go through
	    // String.valueOf and would store "null".
	    if(secondtitle == null) secondtitle = "";
	    String sql = "update placard set declarer = ?,";
	    sql += " declaretime = ?,";
	    sql += " title = ?,";
	    sql += " secondtitle = ?,";
	    sql += " content = ?";
	    sql += " where id = ?";
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, String.valueOf(declarer));
	    ps.setString(2, String.valueOf(declaretime));
	    ps.setString(3, String.valueOf(title));
	    ps.setString(4, secondtitle);
	    ps.setString(5, String.valueOf(content));
	    ps.setString(6, id);
	    ps.executeUpdate();
	    ps.close();
	} catch(Exception e) {
	    throw new DBException(e, "修改公告内容", "BBS.updatePlacard");
	} finally {
	    database.close();
	}
	// Publishing happens only after the content update and can only set the flag to 1, so this
	// method never unpublishes. A null published value throws here, after the update has already
	// been saved.
	if(published.equals("1")) setPublished(id);
    }
    
    /**
     * 取公告发布状态
     * @param id 公告ID号
     * @return 返回发布位
     * @throws DBException
     * @throws SQLException
     */
    public static boolean isPublished(String id) throws DBException, SQLException {
	// A missing placard reads as unpublished, and any nonzero stored value counts as published.
	int published = 0;
	String sql = "select published from placard where id = ?";
	Database database = null;
	try {
	    database = new Database();
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, id);
	    ResultSet rs = ps.executeQuery();
	    if(rs != null && rs.next()) {
		published = rs.getInt(1);
	    }
	} finally {
	    database.close();
	}
	if(published != 0) return true;
	return false;
    }

    /**
     * 发布公告
     * @param id 公告ID号
     * @throws DBException
     * @throws SQLException
     */
    public static void setPublished(String id) throws DBException, SQLException {
	// Publishing is one-way in this class; no method here resets the flag to 0.
	String sql = "update placard set published = 1 where id = ?";
	Database database = null;
	try {
	    database = new Database();
	    database.setAutoCommit(true);
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, id);
	    ps.executeUpdate();
	} catch(Exception e) {
	    throw new DBException(e, "设置发布位", "BBS.setPublished");
	} finally {
	    database.close();
	}
    }
    
    /**
     * 取所有公告列表
     * @throws DBException
     * @throws SQLException
     */
    public static ArrayList<Properties> retrieveAllPlacardsList() throws DBException, SQLException {
	// The inner join on users leaves out placards whose inputerid matches no user. Rows come
	// newest inputtime first.
	ArrayList<Properties> list = new ArrayList<Properties>();
	String sql = "select p.id,p.inputtime,p.declarer,p.declaretime,";
	sql += "p.title,p.secondtitle,u.fullname,p.deleted,p.published";
	sql += " from placard p,users u where p.inputerid=u.id";
	sql += " order by p.inputtime desc";
	Database database = null;
	try {
	    database = new Database();
	    ResultSet rs = database.queryAll(sql);
	    // Properties, being a Hashtable, rejects null values, and the trimmed columns fail on
	    // null. Every selected column must therefore be non-null, or the catch below turns the
	    // error into a DBException.
	    if(rs != null) while(rs.next()) {
		Properties record = new Properties();
		record.setProperty("id", rs.getString(1));
		record.setProperty("inputtime", rs.getString(2));
		record.setProperty("declarer", rs.getString(3).trim());
		record.setProperty("declaretime", rs.getString(4).trim());
		record.setProperty("title", rs.getString(5).trim());
		record.setProperty("secondtitle", rs.getString(6).trim());
		record.setProperty("username", rs.getString(7).trim());
		record.setProperty("deleted", rs.getString(8));
		record.setProperty("published", rs.getString(9));
		list.add(record);
	    }
	} catch(Exception e) {
	    throw new DBException(e, "获取公告列表", "BBS.retrieveAllPlacardsList");
	} finally {
	    database.close();
	}
	return list;
    }
    
    /**
     * 取未被删除公告列表
     * @throws DBException
     * @throws SQLException
     */
    public static ArrayList<Properties> retrieveNotDeletedPlacardsList() throws DBException, SQLException {
	// Same query and mapping as retrieveAllPlacardsList, but restricted to placards whose deleted
	// flag is 0.
	ArrayList<Properties> list = new ArrayList<Properties>();
	String sql = "select p.id,p.inputtime,p.declarer,p.declaretime,";
	sql += "p.title,p.secondtitle,u.fullname,p.deleted,p.published";
	sql += " from placard p,users u where p.deleted=0 and p.inputerid=u.id";
	sql += " order by p.inputtime desc";
	Database database = null;
	try {
	    database = new Database();
	    ResultSet rs = database.queryAll(sql);
	    if(rs != null) while(rs.next()) {
		Properties record = new Properties();
		record.setProperty("id", rs.getString(1));
		record.setProperty("inputtime", rs.getString(2));
		record.setProperty("declarer", rs.getString(3).trim());
		record.setProperty("declaretime", rs.getString(4).trim());
		record.setProperty("title", rs.getString(5).trim());
		record.setProperty("secondtitle", rs.getString(6).trim());
		record.setProperty("username", rs.getString(7).trim());
		record.setProperty("deleted", rs.getString(8));
		record.setProperty("published", rs.getString(9));
		list.add(record);
	    }
	} catch(Exception e) {
	    throw new DBException(e, "获取公告列表", "BBS.retrieveNotDeletedPlacardsList");
	} finally {
	    database.close();
	}
	return list;
    }
    
    /**
     * 取已发布公告列表
     * @throws DBException
     * @throws SQLException
     */
    public static ArrayList<Properties> retrievePlacardsList() throws DBException, SQLException {
	// Same mapping again, restricted to placards that are both undeleted and published.
	ArrayList<Properties> list = new ArrayList<Properties>();
	String sql = "select p.id,p.inputtime,p.declarer,p.declaretime,";
	sql += "p.title,p.secondtitle,u.fullname,p.deleted,p.published";
	sql += " from placard p,users u";
	sql += " where p.inputerid=u.id and deleted = 0 and published = 1";
	sql += " order by p.inputtime desc";
	Database database = null;
	try {
	    database = new Database();
	    ResultSet rs = database.queryAll(sql);
	    if(rs != null) while(rs.next()) {
		Properties record = new Properties();
		record.setProperty("id", rs.getString(1));
		record.setProperty("inputtime", rs.getString(2));
		record.setProperty("declarer", rs.getString(3).trim());
		record.setProperty("declaretime", rs.getString(4).trim());
		record.setProperty("title", rs.getString(5).trim());
		record.setProperty("secondtitle", rs.getString(6).trim());
		record.setProperty("username", rs.getString(7).trim());
		record.setProperty("deleted", rs.getString(8));
		record.setProperty("published", rs.getString(9));
		list.add(record);
	    }
	} catch(Exception e) {
	    throw new DBException(e, "获取公告列表", "BBS.retrievePlacardsList");
	} finally {
	    database.close();
	}
	return list;
    }
    
    /**
     * 取公告内容
     * @throws DBException
     * @throws SQLException
     */
    public static Properties retrievePlacardContent(String id, boolean administrator) throws DBException, SQLException {
	Properties record = new Properties();
	String sql = null;
	// An id of "0" selects the newest placard, the first row ordered by inputtime descending. Any
	// other id selects that one placard. Non-administrators see only undeleted, published placards
	// in either case.
	if(!id.equals("0")) {
	    sql = "select inputtime,declarer,declaretime,title,secondtitle,content,published";
	    sql += " from placard where id = ?";
	    if(!administrator) sql += " and deleted = 0 and published = 1";
	} else {
	    sql = "select inputtime,declarer,declaretime,title,secondtitle,content,published";
	    sql += " from placard";
	    if(!administrator) sql += " where deleted = 0 and published = 1";
	    sql += " order by inputtime desc";
	}
	Database database = null;
	try {
	    database = new Database();
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    // A parameter is bound only in the by-id branch, because only that SQL contains a
	    // placeholder.
	    if(!id.equals("0")) ps.setString(1, id);
	    ResultSet rs = ps.executeQuery();
	    if(rs != null && rs.next()) {
		record.setProperty("inputtime", rs.getString(1));
		record.setProperty("declarer", rs.getString(2).trim());
		record.setProperty("declaretime", rs.getString(3).trim());
		record.setProperty("title", rs.getString(4).trim());
		record.setProperty("secondtitle", rs.getString(5).trim());
		record.setProperty("content", rs.getString(6));
		record.setProperty("published", rs.getString(7));
	    } else {
		record.setProperty("inputtime", new java.util.Date().toString());
		record.setProperty("declarer", "");
		record.setProperty("declaretime", "2004年1月");
		record.setProperty("title", "欢 迎 使 用");
		record.setProperty("secondtitle", "");
		record.setProperty("content","    欢迎各位提出宝贵意见。各位可以通过主菜单栏的“交流与反馈”提出建议并讨论。在讨论时请遵守国家有关法律。");
		record.setProperty("published", "1");
	    }
	} catch(Exception e) {
	    throw new DBException(e, "获取公告内容", "BBS.retrievePlacardContent");
	} finally {
	    database.close();
	}
	return record;
    }
    
    /**
     * 取公告数量
     * @throws DBException
     * @throws SQLException
     */
    public static int getPlacardsCount() throws DBException, SQLException {
	// Counts every placard row, deleted and unpublished ones included.
	String sql = "select count(id) from placard";
	int placardsCount = 0;
	Database database = null;
	try {
	    database = new Database();
	    database.setAutoCommit(true);
	    ResultSet rs = database.queryAll(sql);
	    if(rs != null && rs.next()) placardsCount = rs.getInt(1);
	} finally {
	    database.close();
	}
	return placardsCount;
    }
    
    /**
     * 删除公告
     * @param id 公告ID号
     * @throws DBException
     * @throws SQLException
     */
    public static void deletePlacard(String id) throws DBException, SQLException {
	Database database = null;
	// Soft delete: the row stays and only its flag changes, which undeletePlacard reverses.
	String sql = "update placard set deleted = 1 where id=?";
	try {
	    database = new Database();
	    database.setAutoCommit(true);
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, id);
	    ps.executeUpdate();
	} finally {
	    database.close();
	}
    }
    
    /**
     * 取消公告删除标志
     * @param id 公告ID号
     * @throws DBException
     * @throws SQLException
     */
    public static void undeletePlacard(String id) throws DBException, SQLException {
	Database database = null;
	// Clears the soft-delete flag set by deletePlacard; it does not change the published state.
	String sql = "update placard set deleted = 0 where id=?";
	try {
	    database = new Database();
	    database.setAutoCommit(true);
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, id);
	    ps.executeUpdate();
	} finally {
	    database.close();
	}
    }
    
    /**
     * 删除一个公告
     * @param id 公告ID号
     * @throws DBException
     * @throws SQLException
     */
    public static void commitDeletedPlacard(String id) throws DBException, SQLException {
	// Physically removes the row, but refuses with a DBException when the placard has been
	// published. It does not check the deleted flag, so any unpublished placard can be removed
	// this way.
	if(isPublished(id)) throw new DBException("要删除的公告已经发布过。");
	String sql = "delete placard where id = ?";
	Database database = null;
	try {
	    database = new Database();
	    PreparedStatement ps = database.getPreparedStatement(sql);
	    ps.setString(1, id);
	    ps.executeUpdate();
	    database.commit();
	} finally {
	    database.close();
	}
    }

}
