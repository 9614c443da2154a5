/*
 * Data access for the CommentReply table, where each method opens its own Database and closes it
 * in finally. Reads share one optional filter on IsDelete, CID and UID, in which a negative value
 * turns that filter off, and paging is done partly in SQL through top and partly by skipping rows
 * in memory. Deletion is either a hard row delete or a soft flag, and the list helpers choose
 * their filters by passing -1. Failures are wrapped in DBException, except in getCommentListCount,
 * which prints them and returns 0.
 */
package com.selvalix.comment;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论回复
 * 
 */
public class CommentReplyDAO {

	/**
	 * 添加一个回复
	 */
	public int add(CommentReply reply) throws DBException{
		// Returns the new RID, one above the current maximum, read and inserted under a class lock.
		// On an empty table max() is NULL, getInt reads it as 0, and the first reply gets ID 1.
		synchronized (CommentReplyDAO.class) {
			Database database = null;
			try {
				database = new Database();
				database.setAutoCommit(true);

				// 获得回复ID
				int id = 0;
				String sql = "select max(RID) from CommentReply";
				ResultSet rs = database.queryAll(sql);
				if (rs.next()) {
					id = rs.getInt(1);
				}
				id++;
				// Title is not part of the insert, and IsDelete is always written as 0 whatever
				// the reply's flag says.
				sql = "insert into CommentReply(RID,CID,UID,Content,CreateDate,EditDate,IsDelete)";
				sql += " values(?, ?, ?, ?, ?, ?, ?)";

				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setInt(1, id);
				ps.setInt(2, reply.getCommentID());
				ps.setInt(3, reply.getAuthorID());
				ps.setString(4, reply.getContent());
				// java.util.Date values become java.sql.Date from the same milliseconds; a null
				// date is sent as SQL NULL.
				ps.setDate(5, reply.getCreateDate() != null ? new Date(reply.getCreateDate().getTime()) : null);
				ps.setDate(6, reply.getEditDate() != null ? new Date(reply.getEditDate().getTime()) : null);

				ps.setByte(7, (byte)0);

				ps.executeUpdate();
				database.commit();
			
				return id;
			}
			catch (Exception e) {
				throw new DBException(e, "", "CommentDAO.add(CommentEntity comment)");
			}
			finally {
				database.close();
			}
		}
	}

	/**
	 * 更新一个回复
	 */
	public void update(CommentReply reply) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			// CreateDate is left unchanged; the other listed columns are overwritten from the
			// reply.
			String sql = "update CommentReply set CID=?, UID=?, Content=?, EditDate=?, IsDelete=?";
			sql += " where RID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, reply.getCommentID());
			ps.setInt(2, reply.getAuthorID());
			ps.setString(3, reply.getContent());
			// A null EditDate is replaced by the current time, so an update always stamps an edit
			// date.
			ps.setDate(4, reply.getEditDate() != null ? new Date(reply.getEditDate().getTime()) : new Date(new java.util.Date().getTime()));

			ps.setByte(5, (byte)(reply.getIsDelete()?1:0));

			// If no row has this RID the update changes nothing and no error is raised.
			ps.setInt(6, reply.getID());

			ps.executeUpdate();
			database.commit();
		}
		catch (Exception e) {
			throw new DBException(e, "", "CommentDAO.update(CommentEntity comment)");
		}
		finally {
			database.close();
		}
	}
	
	/**
	 * delete中的第二个参数用于确定哪个方法来擦除，参见具体方法
	 * params:
	 * 		bDelete: true，从数据库中擦除该回复，并且不可恢复
	 * 				false，将该项属性IsDelete置为true
	 */
	public void delete(int id, boolean bDelete) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "";
			// true removes the row for good; false only sets IsDelete to 1, which the getReplyList
			// filter can then hide.
			if(bDelete)
				sql = "delete from CommentReply where RID="+id;
			else
				sql = "update CommentReply set IsDelete=1 where RID="+id;
			
			database.execute(sql);

			database.commit();
		}
		catch (Exception e) {
			throw new DBException(e, "", "CommentDAO.delete(int id, boolean bDelete)");
		}
		finally {
			database.close();
		}
	}
	
	/**
	 * 将该项属性IsDelete置为true
	 */
	public void delete(int id) throws DBException{
		delete(id, false);
	}
	
	/**
	 * 获取回复列表
	 * bDelete >= 0时，只取IsDelete等于该值的回复
	 * cid >= 0时，取相应CommentID下的回复
	 * uid >= 0时，取相应User的回复
	 * 
	 * skipnum表示跳过多少回复
	 * num表示取多少回复
	 */
	public List<CommentReply> getReplyList(byte bDelete, int cid, int uid, int skipnum, int num) throws DBException{
		List<CommentReply> list = new ArrayList<CommentReply>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			int ri=0;
			String topString = "";
			// Fetches skipnum+num rows and drops the first skipnum below; for example skipnum 20
			// and num 10 gives top 30 and returns rows 21 to 30, while num 0 or less fetches every
			// row after the skip.
			if(num>0){
				topString = " top "+ (skipnum+num);				
			}
			
			String sql = "select " + topString;
			// There is no order by, so which rows count as skipped depends on the order the
			// database returns.
			sql += " RID, CID, UID, Content, CreateDate, EditDate, IsDelete";
			sql += " from CommentReply";
			
			String sqlWhere = " where 1=1";
			// A byte of -1 disables this filter; 0 keeps live replies and 1 keeps soft-deleted
			// ones.
			if(bDelete >= 0)
				sqlWhere += " and IsDelete="+bDelete;
			if(cid >= 0)
				sqlWhere += " and CID="+cid;
			if(uid >= 0)
				sqlWhere += " and UID="+uid;
			
			sql += sqlWhere;
			
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next()) {
				ri++;
				CommentReply reply = new CommentReply();
				reply.setID(rs.getInt(1));
				reply.setCommentID(rs.getInt(2));
				reply.setAuthorID(rs.getInt(3));
				reply.setContent(rs.getString(4));
				reply.setCreateDate(rs.getDate(5));
				reply.setEditDate(rs.getDate(6));

				reply.setIsDelete(rs.getByte(7)>0);
				
				// ri counts every row read, so rows up to skipnum are built and then discarded.
				if(ri>skipnum)
					list.add(reply);
			}
			
			return list;
		} catch (Exception e) {
			throw new DBException(e, "", "CommentDAO.getCommentList()");
		} finally {
			database.close();
		}
	}
	
	/**
	 * 获取所有未删除的回复
	 */
	public List<CommentReply> getAllCommentList(int skipnum, int num) throws DBException{
		// (byte)0 restricts to IsDelete=0, while the other helpers pass -1 to include deleted
		// replies.
		return this.getReplyList((byte)0, -1, -1, skipnum, num);
	}
	
	/**
	 * 获取所有回复，包括已删除的
	 */
	public List<CommentReply> getCommentList(int skipnum, int num) throws DBException{
		return this.getReplyList((byte)-1, -1, -1, skipnum, num);
	}
	
	/**
	 * 获取某评论下的所有回复，包括已删除的
	 */
	public List<CommentReply> getCommentList(int cid, int skipnum, int num) throws DBException{
		return this.getReplyList((byte)-1, cid, -1, skipnum, num);
	}
	
	/**
	 * 获取用户的所有回复，包括已删除的
	 */
	public List<CommentReply> getUserComment(int uid, int skipnum, int num) throws DBException{
		return this.getReplyList((byte)-1, -1, uid, skipnum, num);
	}
	
	/**
	 * 获取评论下某个用户的所有回复，包括已删除的
	 */
	public List<CommentReply> getUserComment(int cid, int uid, int skipnum, int num) throws DBException{
		return this.getReplyList((byte)-1, cid, uid, skipnum, num);
	}
	
	/**
	 * 获取指定编号的回复，不论有没删除
	 */
	public CommentReply getReplyByID(int id) throws DBException{
		Database database = null;
		// Created before the query, so a missing RID returns a blank reply with ID 0 rather than
		// null.
		CommentReply reply = new CommentReply();
		
		try {
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select RID, CID, UID, Content, CreateDate, EditDate, IsDelete";
			sql += " from CommentReply";
			sql += " where RID="+id;
			
			ResultSet rs = database.queryAll(sql);
			if(rs.next()) {
				reply.setID(rs.getInt(1));
				reply.setCommentID(rs.getInt(2));
				reply.setAuthorID(rs.getInt(3));
				reply.setContent(rs.getString(4));
				reply.setCreateDate(rs.getDate(5));
				reply.setEditDate(rs.getDate(6));

				reply.setIsDelete(rs.getByte(7)>0);
			}
			
			return reply;
		} catch (Exception e) {
			throw new DBException(e, "", "getCommentByID(int id)");
		} finally {
			database.close();
		}
	}
	
	/**
	 * Applies the same filters as getReplyList, so the two can pair for page counts.
	 */
	public int getCommentListCount(byte bDelete, int cid, int uid) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select count(*) from CommentReply";
			String sqlWhere = " where 1=1";
			if (bDelete >= 0)
				sqlWhere += " and IsDelete=" + bDelete;
			if (cid >= 0)
				sqlWhere += " and CID=" + cid;
			if (uid >= 0)
				sqlWhere += " and UID=" + uid;

			sql += sqlWhere;

			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				return rs.getInt(1);
			}
			return 0;
		}
		catch(Exception e){
			e.printStackTrace();
			// An error gives 0, the same as no matches, so callers cannot tell them apart.
			return 0;
		}
		finally {
			database.close();
		}
	}

}
