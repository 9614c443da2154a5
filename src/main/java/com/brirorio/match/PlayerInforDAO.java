/*
 * Reads and writes a player's custom information entries and their photos in the PlayerInfor and
 * PlayerInforPhoto tables. New rows take max(ID)+1 as their key, and both save methods are static
 * synchronized, so within one process they share the class lock and never run that
 * read-then-insert step at the same time. Each read builds PlayerInfor objects and attaches photo
 * metadata through getPlayerinforPhotoList, which opens its own Database. The save and read
 * methods wrap failures in DBException, while delete and swap log them and return an error text
 * instead of "OK".
 */
package com.brirorio.match;

import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class PlayerInforDAO 
{
	/**
	 * 保存Infor对象信息
	 * @param inforid： 信息id，小于0则新建信息
	 * @param pid：棋手id
	 * @param EventDate：时间
	 * @param Title：标题
	 * @param Content：内容
	 * @param user：登录用户信息
	 * @return：inforid
	 * @throws DBException
	 */
	public static synchronized int saveInfor(int inforid, int pid, String EventDate, String Title, String Content, SiteUser user) throws DBException
	{
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			// A negative inforid means create; otherwise the row with that ID is updated and the
			// same ID is returned.
			if(inforid < 0)
			{
				String sql = "select max(ID) from PlayerInfor";
				ResultSet rs = database.queryAll(sql);
				// max(ID) over an empty table still yields one row holding NULL, which getInt
				// reads as 0, so the first entry gets ID 1.
				if(rs.next()){inforid = rs.getInt(1);}
				else{inforid = 0;}
				inforid++; 
				
				sql = "insert into PlayerInfor(ID, PlayerID, OrderCode, EventDate, Title, UploadID) ";
				sql += "values(?,?,?,?,?,?)";
				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setInt(1, inforid);
				ps.setInt(2, pid);
				// OrderCode starts equal to the new ID, so with codes only assigned here and
				// exchanged in swapPlayerinforOrderCode, a new entry sorts after the existing
				// ones.
				ps.setInt(3, inforid);
				ps.setString(4, EventDate);
				ps.setString(5, Title);
				// user must be non-null on this path; the update path does not use it.
				ps.setInt(6, user.getID());
				ps.executeUpdate();
			}
			else
			{
				String sql = "update PlayerInfor set PlayerID = ?, EventDate = ?, Title = ? where ID = ?";
				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setInt(1, pid);
				ps.setString(2, EventDate);
				ps.setString(3, Title);
				ps.setInt(4, inforid);
				ps.executeUpdate();
			}
			
			// Content is written in its own statement for both paths, as a character stream of its
			// length; it must be non-null, since a null fails in StringReader and surfaces as
			// DBException.
			String sql = "update PlayerInfor set Content = ? where ID = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setCharacterStream(1, new StringReader(Content), Content.length());
			ps.setInt(2, inforid);
			ps.executeUpdate();
			
			database.commit();
			return inforid;
		}catch(Exception e){
			throw new DBException(e, "修改或保存棋手的附加信息出错", "PlayerDAO.saveInfor()");
		}finally{
			database.close();
		}
	}
	
	/**
	 * 保存PlayerInforPhoto对象的信息
	 * @param inforid:个人信息
	 * @param Title：附加信息上传照片的标题
	 * @param img：图片的输入流img
	 * @param ext：文件后缀扩展名
	 * @param Length：文件长度
	 * @param Width：图片宽
	 * @param Height：图片高
	 * @return：inforid
	 * @throws DBException
	 */
	public static synchronized int saveInforPhoto(int inforid, String Title, InputStream img, String ext, int Length, int Width, int Height) throws DBException
	{
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			int id = 0;
			
			// Photo IDs are allocated the same way as entry IDs, from max(ID) of PlayerInforPhoto
			// plus one.
			String sql = "select max(ID) from PlayerInforPhoto";
			ResultSet rs = database.queryAll(sql);
			if(rs.next()){id = rs.getInt(1);}
			else{id = 0;}
			id++;
			
			sql = "insert into PlayerInforPhoto(ID, PlayerInforID, Title, PhotoImage, Length, Width, Height, Ext) ";
			sql += "values(?,?,?,?,?,?,?,?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, inforid);
			ps.setString(3, Title);
			// Length serves twice: as the number of bytes the driver takes from img, and as the
			// value stored in the Length column.
			ps.setBinaryStream(4, img, Length);
			ps.setInt(5, Length);
			ps.setInt(6, Width);
			ps.setInt(7, Height);
			ps.setString(8, ext);
			ps.executeUpdate();
			
			database.commit();
			// Returns the owning entry's ID, not the new photo ID.
			return inforid;
		}catch(Exception e){
			throw new DBException(e, "保存棋手的附加信息之图像", "PlayerDAO.saveInforPhoto()");
		}finally{
			database.close();
		}
	}
	
	/**
	 * 获取Playerinfor的信息
	 * @param PlayerID:个人id
	 * @return：信息（Infor+Photo）
	 * @throws DBException
	 */
	public static List<PlayerInfor> getPlayerInforList(int PlayerID) throws DBException{
		List<PlayerInfor> list = new ArrayList<PlayerInfor>();
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select ID, PlayerID, OrderCode, EventDate, Title, Content, UploadDate, UploadID";
			// Entries come back in OrderCode order, the order that swapPlayerinforOrderCode
			// changes.
			sql += " from PlayerInfor where PlayerID=" + PlayerID + " order by OrderCode";
			
			ResultSet rs = database.queryAll(sql);
			while(rs.next())
			{
				PlayerInfor playerinfor = new PlayerInfor();					// 读出某个选手的所有信息（Playerinfor）
				
				playerinfor.ID = rs.getInt(1);										// id
				playerinfor.PlayerID = rs.getInt(2);								// 棋手id
				playerinfor.OrderCode = rs.getInt(3);						// 信息序号
				playerinfor.EventDate = rs.getString(4);				// 信息时间（）自定义
				playerinfor.Title = rs.getString(5);						// 信息标题
				// Content is read through the CLOB helper to match the character-stream write in
				// saveInfor.
				playerinfor.Content = Database.getStringFromClobOfResult(rs, 6);	// 信息内容
				playerinfor.UploadDate = rs.getDate(7);							// 上传信息的日期
				playerinfor.UploadID = rs.getInt(8);					// 上传者id
				playerinfor.photolist = null;
				
				list.add(playerinfor);
			}
			
			// Photos are loaded only after the entry result set is fully read, one
			// getPlayerinforPhotoList call with its own Database per entry, so n entries cost n+1
			// queries.
			for(PlayerInfor infor : list)
			{
				infor.photolist = PlayerInforDAO.getPlayerinforPhotoList(infor.ID);				// 得到选手的某个信息的照片信息
			}
			
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取棋手附加信息信息列表出错。", "PlayerInforDAO.getPlayerInforList()");
		}finally{
			database.close();
		}
	}
	
	/**
	 * 根据id获取某条Playerinfor的信息
	 * @param ID
	 * @return Playerinfor信息
	 * @throws DBException
	 */
	public static PlayerInfor getPlayerInforByID(int ID) throws DBException
	{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "select ID, PlayerID, OrderCode, EventDate, Title, Content, UploadDate, UploadID";
			sql += " from PlayerInfor where ID=" + ID;
			
			ResultSet rs = database.queryAll(sql);
			// An unknown ID gives null rather than an exception.
			if(!rs.next() ) return null;
			
			PlayerInfor playerinfor = new PlayerInfor();
			
			playerinfor.ID = rs.getInt(1);
			playerinfor.PlayerID = rs.getInt(2);
			playerinfor.OrderCode = rs.getInt(3);
			playerinfor.EventDate = rs.getString(4);
			playerinfor.Title = rs.getString(5);
			playerinfor.Content = Database.getStringFromClobOfResult(rs,6);
			playerinfor.UploadDate = rs.getDate(7);
			playerinfor.UploadID = rs.getInt(8);
			// Unlike the list query, the photo list is filled here right away and is never null;
			// it is an empty list when the entry has no photos.
			playerinfor.photolist = PlayerInforDAO.getPlayerinforPhotoList(playerinfor.ID);		//	得到选手的某个信息的照片信息
			
			return playerinfor;
		}catch(Exception e){
			throw new DBException(e, "获取棋手附加信息信息出错。", "PlayerInforDAO.getPlayerInforByID(int)");
		}finally{
			database.close();
		}
		
	}
	
	/**
	 *  某个infor材的照片
	 * @param PlayerInforID
	 * @return:照片信息Infor_photo
	 * @throws DBException
	 */
	public static List<PlayerInforPhoto> getPlayerinforPhotoList(int PlayerInforID) throws DBException
	{
		List<PlayerInforPhoto> list = new ArrayList<PlayerInforPhoto>();
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			// Only photo metadata is selected; the PhotoImage bytes are not read here.
			String sql = "select ID, PlayerInforID, Title, Length, Width, Height, Ext";
			sql += " from PlayerinforPhoto where PlayerInforID = " + PlayerInforID;
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next())
			{
				PlayerInforPhoto playerinforphoto = new PlayerInforPhoto();
				playerinforphoto.ID = rs.getInt(1);
				playerinforphoto.PlayerInforID = rs.getInt(2);
				playerinforphoto.Title = rs.getString(3);
				// Lenght and Heigth are the field names as declared on PlayerInforPhoto.
				playerinforphoto.Lenght = rs.getInt(4);
				playerinforphoto.Width = rs.getInt(5);
				playerinforphoto.Heigth = rs.getInt(6);
				playerinforphoto.Ext = rs.getString(7);
				
				list.add(playerinforphoto);
			}
			
			return list;
		}catch(Exception e){
			throw new DBException(e, "获取棋手附加信息之照片信息列表出错。", "PlayerInforDAO.getPlayerinforPhotoList()");
		}finally{
			database.close();
		}
	}
	
	/**
	 * 获取某个infor的照片信息
	 * @param ID:照片id
	 * @return：照片信息PlayerInforPhoto
	 * @throws DBException
	 */
	public static PlayerInforPhoto getPlayerinforPhotoByID(int ID) throws DBException
	{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select ID, PlayerInforID, Title, Length, Width, Height, Ext";
			sql += " from PlayerinforPhoto where ID=" + ID;
			ResultSet rs = database.queryAll(sql);
			// Returns null when no photo has this ID; like the list query it leaves out the image
			// bytes.
			if(!rs.next()) return  null;
			
			PlayerInforPhoto playerinforphoto = new PlayerInforPhoto();
			playerinforphoto.ID = rs.getInt(1);
			playerinforphoto.PlayerInforID = rs.getInt(2);
			playerinforphoto.Title = rs.getString(3);
			playerinforphoto.Lenght = rs.getInt(4);
			playerinforphoto.Width = rs.getInt(5);
			playerinforphoto.Heigth = rs.getInt(6);
			playerinforphoto.Ext = rs.getString(7);

			return playerinforphoto;
		}catch(Exception e){
			throw new DBException(e, "获取棋手附加信息之照片信息出错。", "PlayerInforDAO.getPlayerinforPhotoByID(int)");
		}finally{
			database.close();
		}
	}
	
	/**
	 * 根据信息id，删除相应必要信息
	 * @param InforID
	 * @return OK或出错信息
	 */
	public static String deletePlayerinforByID(String InforID)
	{
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			
			// A non-numeric InforID throws here and comes back as the error text, with nothing
			// deleted.
			int id = Integer.parseInt(InforID);
			String[] sql = {
					"delete Playerinfor where ID=" + id,
					"delete PlayerInforPhoto where PlayerInforID=" + id
			};
			// Both deletes go in one batch: the entry row and every photo row that points to it.
			database.executeBatch(sql);
		}catch(Exception e){
			com.brirorio.database.ExceptionLog.log(e);
			return "删除棋手附加信息 " + e.toString();
		}finally{
			// Close failures are ignored, including when the Database was never created, so the
			// result text is still returned.
			try{ database.close();}catch(Exception e){}
		}
		return "OK";
	}
	
	/**
	 * 更改信息显示顺序，将两个信息之间的OrderCode互换
	 * @param InforID1
	 * @param InforID2
	 * @return　OK或出错信息
	 */
	public static String swapPlayerinforOrderCode(String InforID1, String InforID2)
	{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			
			// -1 marks an ID whose row was not found.
			int OrderCode1 = -1;
			int OrderCode2 = -1;
			int id1 = Integer.parseInt(InforID1);
			int id2 = Integer.parseInt(InforID2);
			
			String sql = "select OrderCode from PlayerInfor where ID = " + id1;
			ResultSet rs = database.queryAll(sql);
			if(rs.next()){OrderCode1 = rs.getInt(1);}
			
			sql = "select OrderCode from PlayerInfor where ID = " + id2;
			rs = database.queryAll(sql);
			if(rs.next()){OrderCode2 = rs.getInt(1);}
			
			// Nothing is updated unless both entries exist.
			if(OrderCode1 == -1 || OrderCode2 == -1){return "交换信息顺序出错";}
			
			// Each row takes the other's code: entries 3 and 7 with codes 3 and 7 end with codes 7
			// and 3.
			String[] sqls = {
					"update PlayerInfor set OrderCode = " + OrderCode2 + " where id = " + id1,
					"update PlayerInfor set OrderCode = " + OrderCode1 + " where id = " + id2
			};
			
			database.executeBatch(sqls);
		}catch(Exception e){
			com.brirorio.database.ExceptionLog.log(e);
			return "交换棋手附加信息显示顺序 " + e.toString();
		}finally{
			try{ database.close();}catch(Exception e){}
		}
		
		return "OK";
	}
}
