/*
 * Stores and reads follow-up commentaries and their photos under a primary item, opening a
 * Database wrapper per call and closing it in finally. Saving a commentary reads max(id) and the
 * row count for the same PrimaryID in one transaction to derive the new ID and plaza number,
 * inserts the row, then writes any text past 400 characters to Content in a separate update.
 * Photos follow the same two-step pattern, metadata first and bytes second. Paged reads first
 * collect the IDs of one page, then load the full rows through getCommentaryFromResultSet.
 */
package com.brirorio.commentary;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecondCommentaryDAO {
	/**
	 * 保存评论信息
	 * @return 新评论的ID，失败时返回-1
	 */
	public static int saveCommentary(
			int userid, 
			String username,
			int PrimaryID, 
			String commentaryTitle, 
			String commentaryContent,
			String ip){
		
		Database database = null;
		try{
			database = new Database();
			// holdlock keeps the locks from the reads below until commit, so reading max(id)
			// and inserting the row happen in one transaction.
			database.setAutoCommit(false);
			
			// The Deleted column receives 1 when neither title nor content has a character above
			// 127, so an all-ASCII commentary is stored with Deleted=1 and is left out of the
			// default reads that filter deleted=0.
			boolean isEnglish = !(containsHanzi(commentaryTitle) || containsHanzi(commentaryContent));
			
			int id = 0;
			String sql = "select max(id) from SecondCommentary holdlock";
			ResultSet rs = database.queryAll(sql);
			if(rs.next())
				id = rs.getInt(1);
			// An empty table makes max(id) NULL, which getInt reads as 0, so the first ID is 1;
			// with max 41 the new ID is 42.
			id++;
			
			int plaza = 0;
			sql = "select count(*) from SecondCommentary holdlock where PrimaryID=" + PrimaryID;
			rs = database.queryAll(sql);
			if(rs.next())
				plaza = rs.getInt(1);
			// Plaza counts existing commentaries under this PrimaryID, deleted ones included, plus
			// one: with 3 rows already present the new row gets 4.
			plaza++;
			
			// 超过400字符的部分另存到Content字段
			String headContent = commentaryContent;
			String Content = null;
			// A 1000-character text puts characters 0 to 399 in HeadContent and the remaining 600
			// in Content; at exactly 400 characters nothing is split and Content stays null.
			if(headContent.length() > 400){
				headContent = headContent.substring(0, 400);
				Content = commentaryContent.substring(400);
			}
			
			sql = "insert into SecondCommentary(ID, PrimaryID, UserID, UserName, Title, HeadContent, IPaddress, Plaza, Deleted)";
			sql += " values(?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, PrimaryID);
			ps.setInt(3, userid);
			ps.setString(4, username);
			ps.setString(5, commentaryTitle);
			ps.setString(6, headContent);
			ps.setString(7, ip);
			ps.setInt(8, plaza);
			ps.setInt(9, isEnglish?1:0);
			ps.executeUpdate();
			
			// Committing releases the holdlock locks; the overflow text is then written in its own
			// autocommitted update on the same connection.
			database.commit();
			database.setAutoCommit(true);
			
			if(Content != null){
				saveLargeContent(database, id, Content);
			}
			
			return id;
		}catch(Exception e){
			ExceptionLog.log(e);
			System.out.println("保存评论信息出错, at SecondCommentary.saveCommentary(...)");
			return -1;
		}finally{
			try{
				database.close();
			}catch(Exception ex){
			}
		}
	}
	
	// 含有任何非ASCII字符即返回true
	static boolean containsHanzi(String s){
		// Stops at the first qualifying character; an empty string gives false.
		for(int i = 0; i < s.length(); i++){
			char ch = s.charAt(i);
			if(ch < 0 || ch > 127)
				return true;
		}
		return false;
	}
	
	public static void saveLargeContent(
			Database database,
			int id, 
			String content) throws Exception{
		
		// Autocommit is forced so the update takes effect at once, whatever transaction state the
		// caller left on the connection.
		database.setAutoCommit(true);
		String sql = "update SecondCommentary set Content = ? where id = ?";
		PreparedStatement ps = database.getPreparedStatement(sql);
		// The text is passed as a character stream with its char count, and
		// getCommentaryFromResultSet later reads this column back as a CLOB.
		ps.setCharacterStream(1, new StringReader(content), content.length());
		ps.setInt(2, id);
		ps.executeUpdate();
	}
	
	/**
	 * 保存评论图片
	 * @return 新图片的ID，失败时返回-1
	 */
	public static int saveCommentaryPhoto(
			int SecondCommentaryID, InputStream is, 
			int width, int height, int length, String Name, String ext) throws DBException{
		
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(false);
			// Same ID scheme as commentaries: max(id)+1 under holdlock, 1 for an empty table.
			String sql = "select max(id) from SecondCommentaryPhoto holdlock";
			ResultSet rs = database.queryAll(sql);
			int pid = 0;
			if(rs.next())
				pid = rs.getInt(1);
			pid ++;
			
			sql = "insert into SecondCommentaryPhoto(ID, SecondCommentaryID, Width, Height, Length, Name, ext) ";
			sql += "values(?,?,?,?,?,?,?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, pid);
			ps.setInt(2, SecondCommentaryID);
			ps.setInt(3, width);
			ps.setInt(4, height);
			ps.setInt(5, length);
			ps.setString(6, Name);
			ps.setString(7, ext);
			ps.executeUpdate();
			
			// The metadata row is committed first; the image bytes follow in a second
			// autocommitted update keyed by the same pid.
			database.commit();
			
			database.setAutoCommit(true);
			sql = "update SecondCommentaryPhoto set Photo=? where id = ?";
			ps = database.getPreparedStatement(sql);
			// The length argument is both stored in the Length column and used as the number of
			// bytes the driver reads from is.
			ps.setBinaryStream(1, is, length);
			ps.setInt(2, pid);
			ps.execute();
			
			return pid;
		}catch(Exception e){
			ExceptionLog.log(e);
			e.printStackTrace();
			System.out.println("保存评论图片出错, at SecondCommentaryDAO.saveCommentaryPhoto(...)");
			return -1;
		}finally{
			database.close();
		}
	}
	
	
	/**
	 * 获取评论未删除的照片
	 */
	public static List<SecondCommentaryPhoto> getPhotoList(int CommentaryID) throws DBException{
		return getPhotoList(CommentaryID, false);
	}
	
	public static List<SecondCommentaryPhoto> getPhotoList(int CommentaryID, boolean all) throws DBException{
		List<SecondCommentaryPhoto> list = new ArrayList<SecondCommentaryPhoto>();
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select ID, Width, Height, Length, Name, Ext";
			sql += " from SecondCommentaryPhoto where SecondCommentaryID = " + CommentaryID;
			// With all=true photos marked deleted are included; no ORDER BY is given, so row order
			// is left to the database.
			if(!all)
				sql += " and deleted=0";
			ResultSet rs = database.queryAll(sql);
			while(rs.next()){
				// The commentary ID comes from the argument, since the query already filters on
				// it.
				SecondCommentaryPhoto photo = 
					new SecondCommentaryPhoto(rs.getInt(1), 
											  CommentaryID, 
											  rs.getInt(2), 
											  rs.getInt(3), 
											  rs.getInt(4), 
											  rs.getString(5), 
											  rs.getString(6));
				list.add(photo);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论照片信息列表出错。", "CommentaryDAO.getCommentaryPhotoList(int)");
		}finally{
			database.close();
		}
	}
	
	/**
	 * The column order must match the indexes 1 to 13 read in getCommentaryFromResultSet.
	 */
	private static String getFieldsString(){
		return
			" ID,PrimaryID,UserID,UserName,SubmitDate,Title,HeadContent,Content,IPaddress,Allowed,Plaza,HitNumber,Deleted ";
	}
	
	private static SecondCommentary getCommentaryFromResultSet(ResultSet rs) throws SQLException, IOException{
		SecondCommentary commentary = new SecondCommentary();
		commentary.ID				= rs.getInt(1);
		commentary.PrimaryID 		= rs.getInt(2);
		commentary.UserID			= rs.getInt(3);
		commentary.UserName			= rs.getString(4);
		// A NULL SubmitDate throws here, and the calling method turns it into a DBException.
		commentary.SubmitDate		= new Date(rs.getTimestamp(5).getTime());
		commentary.Title			= rs.getString(6);
		// The full text is HeadContent followed by the overflow CLOB, reversing the 400-character
		// split in saveCommentary; each part goes through Tools.removeScriptCode before they are
		// joined.
		commentary.Content			= Tools.removeScriptCode(rs.getString(7))+ 
									  Tools.removeScriptCode(Database.getStringFromClobOfResult(rs, 8));
		commentary.IP				= rs.getString(9);
		// Allowed is true only when the column holds exactly 1.
		commentary.allowed			= rs.getInt(10)==1;
		commentary.plaza			= rs.getInt(11);
		commentary.HitNumber		= rs.getInt(12);
		commentary.Deleted			= rs.getInt(13);
		return commentary;
	}
	
	/**
	 * 获取未删除的评论总数
	 * @throws Exception
	 */
	public static int getSecondCommentaryCount(int PrimaryID) throws Exception{
		return getSecondCommentaryCount(PrimaryID, false);
	}
	
	public static int getSecondCommentaryCount(int PrimaryID, boolean all) throws Exception{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select count(*) from SecondCommentary where PrimaryID=" + PrimaryID;
			if(!all)
				sql += " and deleted=0";
			ResultSet rs = database.queryAll(sql);
			// count(*) returns a row even when nothing matches; 0 is the fallback when no row
			// comes back.
			if(!rs.next())
				return 0;
			return rs.getInt(1);
		}catch(Exception e){
			throw new DBException(e, "获取评论信息数量出错。", "SecondCommentaryDAO.getSecondCommentaryCount(int)");
		}finally{
			database.close();
		}
	}
	
	public static List<SecondCommentary> getCommentaryPageList(int PrimaryID, int page, int numberperpage) throws DBException{
		return getCommentaryPageList(PrimaryID, page, numberperpage, false);
	}
	
	public static List<SecondCommentary> getCommentaryPageList(int PrimaryID, int page, int numberperpage, boolean all) throws DBException{
		List<SecondCommentary> list = new ArrayList<SecondCommentary>();
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// Pages start at 1: for page 3 with 10 per page, up to 30 IDs are requested and the
			// first 20 skipped, leaving rows 21 to 30.
			int thrownumber = (page - 1) * numberperpage;
			int retrievenumber = page * numberperpage;
			
			String sql = "select ID from SecondCommentary where PrimaryID=" + PrimaryID;
			if(!all)
				sql += " and deleted=0";
			sql += " order by id asc";
			ResultSet rs = database.query(sql, retrievenumber);
			int number = 0;
			StringBuilder ids = new StringBuilder();
			while(rs.next()){
				number ++;
				if(number > thrownumber){
					if(ids.length() > 0)
						ids.append(",");
					ids.append(rs.getInt(1));
				}
			}
			// A page past the end leaves no IDs; returning here avoids sending an empty "in ()"
			// clause.
			if(ids.length() == 0)
				return list;
			
			sql = "select " + getFieldsString();
			// The second query repeats the ascending ID order, because an IN list alone does not
			// fix row order.
			sql += " from SecondCommentary where ID in (" + ids + ") order by id asc";
			rs = database.queryAll(sql);
			while(rs.next()){
				SecondCommentary commentary = getCommentaryFromResultSet(rs);
				list.add(commentary);
			}
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取评论信息页列表出错。", "SecondCommentaryDAO.getCommentaryList(int,int)");
		}finally{
			database.close();
		}
	}
}
