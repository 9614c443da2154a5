/*
 * Stores and reads CommentCategory rows. Each method opens its own Database, runs one statement or
 * query, and closes the connection in finally, so no connection outlives a call; any exception is
 * rethrown as DBException naming the method. New IDs are computed as the current maximum plus one,
 * and lookups by level or ID build CommentCategory objects column by column.
 */
package com.selvalix.comment;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class CommentCategoryDAO {
	public int add(CommentCategory category) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			int id = 0;
			
			//获取最大编号
			String sql = "select max(CatID) from CommentCategory";
			ResultSet rs = database.queryAll(sql);
			if(rs.next()){
				id = rs.getInt(1);
			}
			// With a largest CatID of 7 the new row gets 8; on an empty table max returns NULL,
			// which getInt reads as 0, so the first ID is 1.
			id++;
		
			//实例化sql语句
			sql = "insert into CommentCategory(CatID,CatName,CatLevel,CatParent,CatType)";
			sql += " values(?, ?, ?, ?, ?)";
			
			//修饰sql语句,放入正式内容
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setString(2, category.getName());
			ps.setInt(3, category.getLevel());
			ps.setInt(4, category.getParent());
			ps.setByte(5, category.getType());
			
			//执行sql语句
			ps.executeUpdate();
			database.commit();
			
			// The returned ID is the value just inserted, so callers need not query it back.
			return id;
		} catch(Exception e) {
			throw new DBException(e,"","CommentCategoryDAO.add(CommentCategory category)");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	public void update(CommentCategory category) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			//编辑sql语句
			String sql = "update CommentCategory set CatName=?, CatLevel=?, CatParent=?, CatType=?";
			sql += " where CatID=?";
			
			//修饰sql语句,放入正式内容
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, category.getName());
			ps.setInt(2, category.getLevel());
			ps.setInt(3, category.getParent());
			ps.setInt(4, category.getType());
			ps.setInt(5, category.getID());
			
			//执行sql语句
			ps.executeUpdate();
			// Auto-commit is off in this method, so the update only becomes permanent here; if
			// executeUpdate throws, this commit is skipped.
			database.commit();
		} catch(Exception e) {
			throw new DBException(e,"","CommentCategoryDAO.update(CommentCategory category)");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	public void delete(int id) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// The ID is an int concatenated into the text, so only a number can appear in the
			// statement.
			String sql = "delete * from CommentCategory where CatID=" + id;
			database.execute(sql);
			database.commit();
		} catch(Exception e) {
			throw new DBException(e,"","CommentCategoryDAO.delete(int id)");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	public List<CommentCategory> getCategoryList(int level) throws DBException {
		List<CommentCategory> list = new ArrayList<CommentCategory>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select CatID, CatName, CatLevel, CatParent,CatType";
			sql += " from CommentCategory";
			// Only categories at exactly this level are returned, in whatever order the database
			// yields; no match gives an empty list.
			sql += " where CatLevel=" + level;
			ResultSet rs = database.queryAll(sql);
			while(rs.next()) {
				CommentCategory category = new CommentCategory();
				category.setID(rs.getInt(1));
				category.setName(rs.getString(2));
				category.setLevel(rs.getInt(3));
				category.setParent(rs.getInt(4));
				category.setType(rs.getByte(5));
				list.add(category);
			}
			return list;
		} catch(Exception e) {
			throw new DBException(e,"","CommentCategoryDAO.getCategoryList()");
		} finally {
			if(database!=null) database.close();
		}
	}

	public CommentCategory getCategoryByID(int id) throws DBException{
		Database database = null;
		// Created before the query, so when no row has this ID the caller gets an object with
		// default fields: ID 0, level 0 and a null name.
		CommentCategory category = new CommentCategory();
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select CatID, CatName, CatLevel, CatParent, CatType";
			sql += " from CommentCategory";
			sql += " where CatID=" + id;
			ResultSet rs = database.queryAll(sql);
			if(rs.next()) {
				category.setID(rs.getInt(1));
				category.setName(rs.getString(2));
				category.setLevel(rs.getInt(3));
				category.setParent(rs.getInt(4));
				category.setType(rs.getByte(5));
			}
			return category;
		} catch(Exception e) {
			throw new DBException(e,"","getCommentByID(int id)");
		} finally {
			if(database!=null) database.close();
		}
	}
}
