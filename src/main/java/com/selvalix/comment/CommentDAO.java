/*
 * Stores, lists and counts Comment rows. Each method opens its own Database and closes it in
 * finally; add, update, delete and the lookups rethrow failures as DBException, while
 * getCommentListCount returns 0 instead. The five-argument getCommentList is the single list
 * query: the shorter overloads fix its filters, a negative argument means the filter is not
 * applied, and paging fetches the first skipnum+num rows and discards the first skipnum.
 */
package com.selvalix.comment;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CommentDAO {
	
	public int add(Comment comment) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			int id = 0;
			
			//获取最大编号
			String sql = "select max(CID) from Comment";
			ResultSet rs = database.queryAll(sql);
			if(rs.next()){
				id = rs.getInt(1);
			}
			// New CIDs are the current maximum plus one; an empty table reads NULL as 0, giving 1.
			id++;
		
			//实例化sql语句
			sql = "insert into Comment(CID,CatID,UID,ConnectID,Title,Content,CreateDate,EditDate,IsDelete,Hits)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			
			//修饰sql语句,放入正式内容
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, comment.getCategoryID());
			ps.setInt(3, comment.getAuthorID());
			ps.setInt(4, comment.getConnectID());
			ps.setString(5, comment.getTitle());
			ps.setString(6, comment.getContent());
			// The java.util.Date values are copied into java.sql.Date by milliseconds; a null date
			// is bound as SQL NULL.
			ps.setDate(7, comment.getCreateDate() != null ? new Date(comment.getCreateDate().getTime()) : null);
			ps.setDate(8, comment.getEditDate() != null ? new Date(comment.getEditDate().getTime()) : null);
			// IsDelete and Hits always start at 0, whatever the passed Comment holds.
			ps.setByte(9, (byte)0);
			ps.setInt(10, 0);
			
			//执行sql语句
			ps.executeUpdate();
			database.commit();
			
			return id;
		} catch(Exception e) {
			throw new DBException(e,"","CommentDAO.add(CommentEntity comment)");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	public void update(Comment comment) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			//编辑sql语句
			String sql = "update Comment set CatID=?, UID=?, ConnectID=?, Title=?, Content=?, EditDate=?, IsDelete=?, Hits=?";
			sql += " where CID=?";
			
			//修饰sql语句,放入正式内容
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, comment.getCategoryID());
			ps.setInt(2, comment.getAuthorID());
			ps.setInt(3, comment.getConnectID());
			ps.setString(4, comment.getTitle());
			ps.setString(5, comment.getContent());
			// CreateDate is never changed by an update; a null EditDate is replaced by the current
			// time, so every update stamps an edit date.
			ps.setDate(6, comment.getEditDate() != null ? new Date(comment.getEditDate().getTime()) : new Date((new java.util.Date()).getTime()));
			ps.setByte(7, (byte)(comment.getIsDelete() ? 1 : 0));
			ps.setInt(8, comment.getHits());
			// CID picks the row; an ID that matches nothing updates no rows and raises no error.
			ps.setInt(9, comment.getID());
			
			//执行sql语句
			ps.executeUpdate();
			database.commit();
		} catch(Exception e) {
			throw new DBException(e,"","CommentDAO.update(CommentEntity comment)");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	//bDelete表示是否删除，false表示设为删除
	public void delete(int id, boolean bDelete) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "";
			// true removes the row outright; otherwise only IsDelete is set to 1, and the row
			// still appears in lists queried with bDelete -1.
			if(bDelete) sql = "delete * from Comment where CID=" + id;
			else sql = "update Comment set IsDelete=1 where CID=" + id;
			database.execute(sql);
			database.commit();
		} catch(Exception e) {
			throw new DBException(e,"","CommentDAO.delete(int id, boolean bDelete)");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	//默认标记删除
	public void delete(int id) throws DBException{
		delete(id, false);
	}

	//bDelete:是否删除, <0表示无所谓
	//cid:类别id, <0表示无所谓
	//uid:作者id, <0表示不考虑此项
	public List<Comment> getCommentList(byte bDelete, int cid, int uid, int skipnum, int num) throws DBException {
		List<Comment> list = new ArrayList<Comment>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			int ri = 0;
			//先确定记录集长度
			String topString = "";
			// With skipnum 20 and num 10 this asks for the first 30 rows, and the loop below keeps
			// rows 21 to 30; num 0 or less fetches every row and keeps all after skipnum.
			if(num > 0) topString = " top " + (skipnum+num);
			//编辑sql语句
			String sql = "select " + topString + " CID, CatID, UID, ConnectID, Title, Content, CreateDate, EditDate, IsDelete, Hits";
			sql += " from Comment";
			// The always-true 1=1 lets each optional filter be appended with " and" without
			// tracking whether it is the first.
			String sqlWhere = " where 1=1";
			if(bDelete >= 0) {
				sqlWhere += " and IsDelete=" + bDelete;
			}
			if(cid >= 0) {
				sqlWhere += " and CatID=" + cid;
			}
			if(uid >= 0){
				sqlWhere += " and UID=" + uid;
			}
			sql += sqlWhere; 
			ResultSet rs = database.queryAll(sql);
			while(rs.next()) {
				ri++;
				Comment comment = new Comment();
				comment.setID(rs.getInt(1));
				comment.setCategoryID(rs.getInt(2));
				comment.setAuthorID(rs.getInt(3));
				comment.setConnectID(rs.getInt(4));
				comment.setTitle(rs.getString(5));
				comment.setContent(rs.getString(6));
				comment.setCreateDate(rs.getDate(7));
				comment.setEditDate(rs.getDate(8));
				comment.setIsDelete(rs.getByte(9) > 0);
				comment.setHits(rs.getInt(10));
				// ri counts rows from 1, so a row is kept only once skipnum rows have passed; with
				// no ORDER BY, which rows fall in a page depends on the database's order.
				if(ri > skipnum)
					list.add(comment);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e,"","CommentDAO.getCommentList()");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	public List<Comment> getAllCommentList(int skipnum,int num) throws DBException{ 
		// Passes IsDelete 0, so despite the name only comments not marked deleted are listed; the
		// other overloads pass -1 and include them.
		return getCommentList((byte)0, -1, -1, skipnum, num);
	}
	
	public List<Comment> getCommentList(int skipnum,int num) throws DBException{ 
		return getCommentList((byte)-1, -1, -1, skipnum, num);
	}
	
	/**
	 * The three-int overload filters by category; getUserComment(uid, ...) filters by author, and
	 * the four-int form by both.
	 */
	public List<Comment> getCommentList(int cid, int skipnum, int num) throws DBException{ 
		return getCommentList((byte)-1, cid, -1, skipnum, num);
	}
	
	public List<Comment> getUserComment(int uid, int skipnum, int num) throws DBException{ 
		return getCommentList((byte)-1, -1, uid, skipnum, num);
	}
	
	public List<Comment> getUserComment(int cid, int uid, int skipnum, int num) throws DBException{ 
		return getCommentList((byte)-1, cid, uid, skipnum, num);
	}
	
	public Comment getCommentByID(int id) throws DBException {
		Database database = null;
		// Created before the query, so a missing CID returns a Comment with ID 0 and a null title
		// and content rather than null.
		Comment comment = new Comment();
		try{
			database = new Database();
			database.setAutoCommit(true);
			//编辑sql语句
			String sql = "select CID, CatID, UID, ConnectID, Title, Content, CreateDate, EditDate, IsDelete, Hits";
			sql += " from Comment";
			sql += " where CID=" + id;
			//取得数据库字段信息
			ResultSet rs = database.queryAll(sql);	
			if(rs.next()) {
				comment.setID(rs.getInt(1));
				comment.setCategoryID(rs.getInt(2));
				comment.setAuthorID(rs.getInt(3));
				comment.setConnectID(rs.getInt(4));
				comment.setTitle(rs.getString(5));
				comment.setContent(rs.getString(6));
				comment.setCreateDate(rs.getDate(7));
				comment.setEditDate(rs.getDate(8));
				comment.setIsDelete(rs.getByte(9) > 0);
				comment.setHits(rs.getInt(10));
			}
			return comment;
		}catch(Exception e){
			throw new DBException(e,"","getCommentByID(int id)");
		}finally{
			if(database!=null) database.close();
		}
	}
	
	//bDelete:是否删除, <0表示无所谓
	//cid:类别id, <0表示无所谓
	//uid:作者id, <0表示不考虑此项
	public int getCommentListCount(byte bDelete, int cid, int uid) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			//编辑sql语句
			String sql = "select count(*) from Comment";
			//设置查询条件
			String sqlWhere = " where 1=1";
			if(bDelete >= 0) {
				sqlWhere += " and IsDelete=" + bDelete;
			}
			if(cid >= 0) {
				sqlWhere += " and CatID=" + cid;
			}
			if(uid >= 0){
				sqlWhere += " and UID=" + uid;
			}
			sql += sqlWhere; 
			//取得数据库字段信息
			ResultSet rs = database.queryAll(sql);
			// An empty result and any failure both yield 0, the failure only leaving a stack
			// trace, so 0 does not prove there are no rows.
			if(!rs.next()){
				return 0;
			}
			return rs.getInt(1);
		} catch(Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if(database!=null) database.close();
		}
	}
	
}
