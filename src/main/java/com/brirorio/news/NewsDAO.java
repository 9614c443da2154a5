/*
 * Static data-access helpers for news articles and their photos. Each method opens its own
 * Database connection, runs one or two SQL statements and closes the connection in a finally
 * block. Writes create an article (its id is the current maximum plus one), attach, delete and
 * update photos and text, and delete an article together with its photos. Reads return NewsBean
 * and NewsPhoto objects for list pages, one article's detail, the neighbouring article by id, and
 * raw photo bytes. Paged title lists run two queries: the first reads the top skip+num ids, and
 * the second reads the rows for the ids past the skipped ones.
 */
package com.brirorio.news;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewsDAO {
	/**
	 * Inserts a News row and returns its new id. The id is derived inside one transaction by
	 * reading max(id) and adding one. Any exception, SQL or otherwise, is wrapped in a DBException
	 * that names this method.
	 */
	public static int addNewsContent(String title, String content,
			int gameid, int userid) throws DBException {
		int newsId = 0;
		Database database = null;

		try {
			database = new Database();
			// Auto-commit is off so the max(id) read and the insert belong to one transaction,
			// which is committed together at the commit call below.
			database.setAutoCommit(false);
			// The HOLDLOCK table hint keeps the read locks until the transaction ends, so the
			// maximum read here still holds when the insert runs.
			String sql = "select max(id) from News holdlock";
			ResultSet rs = database.query(sql, 1);
			if (rs.next()) {
				newsId = rs.getInt(1);
			}
			
			// Example: with existing ids up to 41, max is 41 and the new row gets 42. On an empty
			// table max(id) is NULL, getInt returns 0, and the first id is 1.
			newsId++;
			// The two statement shapes put the parameters at different positions. With a game,
			// userid is parameter 5; with gameid zero or below, userid is parameter 4 and the
			// insert does not set GameDetailID.
			if(gameid > 0){
				sql = "insert into News(ID, Title, Content, GameDetailID, UserID) values(?,?,?,?,?)";
			}else{
				sql = "insert into News(ID, Title, Content, UserID) values(?,?,?,?)";
			}
			
			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setInt(1, newsId);
			ps.setString(2, title);
			ps.setString(3, content);
			if(gameid > 0){
				ps.setInt(4, gameid);
				ps.setInt(5, userid);
			}else{
				ps.setInt(4, userid);
			}
			// The same newsId computed above is what the method returns after the commit.
			ps.executeUpdate();
			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "插入新闻出错", "NewsDAO.addNewsContent");
		} finally {
			database.close();
		}
		return newsId;
	}
	
	/**
	 * 添加新闻照片
	 * 
	 * @param newsid
	 * @param name
	 * @param ext
	 * @param width
	 * @param height
	 * @param inputStream
	 * @param length
	 * @throws DBException
	 * @throws SQLException
	 * @throws IOException
	 */
	public static void addNewsPhoto(int newsid, String name, String ext , int width , int height ,
			InputStream inputStream, int length)
			throws DBException, SQLException, IOException {
		Database database = null;
		PreparedStatement ps = null;

		try {
			database = new Database();
			// Auto-commit is off here, so nothing is stored until the commit call after execute.
			database.setAutoCommit(false);

			// The column list, not the method's parameter order, fixes the indexes: name is bound
			// at 3 and ext at 6.
			String sqlImages = "INSERT INTO NewsPhoto"
					+ "(NEWSID,PHOTO,Name,Width,Height,EXT) VALUES(?,?,?,?,?,?)";
			ps = database.getPreparedStatement(sqlImages);

			ps.setInt(1, newsid);
			// length is handed to the driver as the number of bytes in the stream. The stream is
			// read by the driver during execute and is not closed by this method.
			ps.setBinaryStream(2, inputStream, length);
			ps.setString(3, name);
			ps.setInt(4, width);
			ps.setInt(5, height);
			ps.setString(6, ext);

			ps.execute();

			database.commit();
		} finally {
			database.close();
		}
	}
	
	/**
	 * 删除新闻照片
	 * 
	 * @param newsid
	 * @param photoid
	 * @throws DBException
	 * @throws SQLException
	 * @throws IOException
	 */
	public static void deleteNewsPhoto(int newsid, int photoid)
			throws DBException, SQLException, IOException {
		Database database = null;
		PreparedStatement ps = null;

		// Both ids must match, so a photo id that belongs to a different article deletes nothing.
		String sqlImages = "delete NewsPhoto where ID=? and NewsID=?";

		try {
			database = new Database();
			database.setAutoCommit(true);

			ps = database.getPreparedStatement(sqlImages);
			ps.setInt(1, photoid);
			ps.setInt(2, newsid);

			ps.execute();
		} finally {
			database.close();
		}
	}
	
	/**
	 * 更新内容
	 * 
	 * @param newsId
	 * @param title
	 * @param content
	 * @param gameid
	 * @param amenderid
	 * @throws DBException
	 * @throws SQLException
	 */
	public static void updateNewsContent(int newsId, String title,
			String content, int gameid, int amenderid) throws DBException,
			SQLException {
		Database database = null;
		PreparedStatement ps = null;

		// The amend time comes from the database's own current-date function, which Database
		// names, not from a bound value. GameDetailID is always written, so a gameid of 0 stores
		// 0.
		String sqlnews = new StringBuilder("UPDATE NEWS SET TITLE=?,CONTENT=?,AMENDERID=?,GameDetailID=?,AMENDERTIME=").
				append(Database.CurrentDateFunctionName()).
				append(" WHERE ID=?").toString();

		try {
			database = new Database();
			database.setAutoCommit(true);
			ps = database.getPreparedStatement(sqlnews);
			ps.setString(1, title);
			ps.setString(2, content);
			ps.setInt(3, amenderid);
			ps.setInt(4, gameid);
			ps.setInt(5, newsId);
			ps.execute();
		} finally {
			database.close();
		}
	}

	/**
	 * 获取新闻照片的数据
	 * 
	 * @param photoId
	 * @return 照片数据，找不到时为空数组
	 * @throws DBException
	 * @throws SQLException
	 */
	public static byte[] getDisplayPhoto(String photoId) throws DBException,
			SQLException {
		Database database = null;
		// photoId is parsed to an int before it goes into the SQL, so a non-numeric id throws
		// NumberFormatException before any connection is opened.
		String SqlPhoto = new StringBuilder(
				"select photo from NewsPhoto where id = ").append(
				Integer.parseInt(photoId)).toString();
		byte[] buf = null;
		try {
			database = new Database();
			ResultSet rSet = database.queryAll(SqlPhoto);
			// A missing row yields an empty array rather than null. A row whose photo column is
			// NULL makes getBytes return null.
			if (rSet.next()) {
				buf = rSet.getBytes(1);
			} else {
				buf = new byte[0];
			}
		} finally {
			database.close();
		}
		return buf;
	}

	/**
	 * 获取新闻照片PhotoId的总数
	 * 
	 * @return PhotoId的总数
	 * @throws DBException
	 * @throws SQLException
	 * @throws IOException
	 */
	public static int getPhotoIdCount(String newsId) throws DBException,
			SQLException, IOException {
		int count = 0;
		Database database = null;
		ResultSet rSet = null;
		// Counts the NewsPhoto rows for one article. The id is parsed to an int first, and an
		// article with no photos gives 0.
		String sqlCount = new StringBuilder(
				"SELECT COUNT(*) FROM NewsPhoto WHERE NEWSID = ").append(
				Integer.parseInt(newsId)).toString();
		try {
			database = new Database();
			database.setAutoCommit(true);
			rSet = database.queryAll(sqlCount);
			if (rSet.next()) {
				count = rSet.getInt(1);
			}
		} finally {
			database.close();
		}
		return count;
	}
	
	/**
	 * 新闻添加入库的存储过程
	 * 
	 * @param title
	 * @param content
	 * @param publishtime
	 * @param userid
	 * @throws DBException
	 * @throws SQLException
	 */
	public static int addNewsThenImages(String title, String content,
			Date publishtime, String userid)
			throws DBException, SQLException {
		int newsId = 0;
		Database database = null;
		CallableStatement cs = null;
		ResultSet rSet = null;
		// Calls the stored procedure getNewsID with the last argument fixed at 1. The new id is
		// read from the first column of the procedure's first result row.
		String sqlnews = "{ call getNewsID(?,?,?,?,?) }";

		try {
			database = new Database();
			database.setAutoCommit(true);
			cs = database.getCallableStatement(sqlnews);
			cs.setString(1, title);
			cs.setString(2, content);
			cs.setDate(3, publishtime);
			cs.setString(4, userid);
			cs.setInt(5, 1);

			// If the procedure returns no row, newsId stays 0.
			rSet = cs.executeQuery();

			if (rSet.next()) {
				newsId = rSet.getInt(1);
			}

			rSet.close();
			cs.close();
		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
		return newsId;
	}
	
	/**
	 * 新闻仅添加入库
	 * 
	 * @param title
	 * @param content
	 * @param publishtime
	 * @param userid
	 * @throws DBException
	 * @throws SQLException
	 */
	public static void addNews(String title, String content,
			Date publishtime, String userid)
			throws DBException, SQLException {

		Database database = null;

		try {
			database = new Database();
			database.setAutoCommit(true);
			// No ID is supplied in this insert, unlike addNewsContent, and the method returns
			// nothing.
			String sql = "insert into news(title,content,publishTime,userid) values(?,?,?,?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, title);
			ps.setString(2, content);
			ps.setDate(3, publishtime);
			ps.setString(4, userid);
			ps.execute();
			ps.close();
		} catch (DBException e) {
			throw e;
		} catch (SQLException e) {
			ExceptionLog.log(e);
			throw e;
		} finally {
			database.close();
		}
	}
	
	
	/**
	 * 修改新闻
	 * 
	 * @param newsId
	 * @param title
	 * @param content
	 * @param changDate
	 * @param amenderid
	 * @throws DBException
	 * @throws SQLException
	 */
	public static void updateNewsThenImages(String newsId, String title,
			String content, Date changDate, String amenderid)
			throws DBException, SQLException {
		Database database = null;
		PreparedStatement ps = null;

		// PHOTOID is always set to 1 by this method. newsId is bound as a string and compared
		// against ID by the database.
		String sqlnews = "UPDATE NEWS SET TITLE = ?,CONTENT = ?,AMENDERID = ?," +
				"AMENDERTIME = ?,PHOTOID = ? WHERE ID = ?";


		try {
			database = new Database();
			database.setAutoCommit(true);

			ps = database.getPreparedStatement(sqlnews);
			ps.setString(1, title);
			ps.setString(2, content);
			ps.setString(3, amenderid);
			ps.setDate(4, changDate);
			ps.setInt(5, 1);
			ps.setString(6, newsId);
			
			ps.execute();
			
			ps.close();
		} catch (DBException e) {
			throw e;
		} catch (SQLException e) {
			ExceptionLog.log(e);
			throw e;
		} finally {
			database.close();
		}
	}
	
	/**
	 * 不带图片修改新闻
	 * 
	 * @param id
	 * @param title
	 * @param content
	 * @param changDate
	 * @param amenderid
	 * @param photoid
	 * @throws DBException
	 * @throws SQLException
	 */
	public static void updateNews(int id, String title,
			String content, Date changDate, String amenderid, int photoid)
			throws DBException, SQLException {
		Database database = null;
		PreparedStatement ps = null;

		// This is the same statement as updateNewsThenImages, except that PHOTOID and the int ID
		// both come from the arguments.
		String sqlnews = "UPDATE NEWS SET TITLE = ?,CONTENT = ?,AMENDERID = ?,AMENDERTIME = ?,PHOTOID = ? WHERE ID = ?";

		try {
			database = new Database();
			database.setAutoCommit(true);

			ps = database.getPreparedStatement(sqlnews);
			ps.setString(1, title);
			ps.setString(2, content);
			ps.setString(3, amenderid);
			ps.setDate(4, changDate);
			ps.setInt(5, photoid);
			ps.setInt(6, id);

			ps.execute();
			
			ps.close();
		} catch (DBException e) {
			throw e;
		} catch (SQLException e) {
			ExceptionLog.log(e);
			throw e;
		} finally {
			database.close();
		}
	}
	
	/**
	 * 删除IMAGES表中的photo
	 * 
	 * @param photoid
	 * @throws DBException
	 * @throws SQLException
	 * @throws IOException
	 */
	public static void deleteImages(String photoid) throws DBException,
			SQLException, IOException {
		Database database = null;
		PreparedStatement ps = null;
		// Deletes from the IMAGES table, not from NewsPhoto.
		String sqlImages = "DELETE FROM IMAGES WHERE ID = ?";

		try {
			database = new Database();
			database.setAutoCommit(true);
			ps = database.getPreparedStatement(sqlImages);
			// A non-numeric photoid throws NumberFormatException, which neither catch clause below
			// handles, so it reaches the caller.
			ps.setInt(1, Integer.parseInt(photoid));
			ps.execute();
			
			ps.close();
		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	/**
	 * 此方法返回所有新闻信息，包括标题和照片标识
	 * 
	 * @return NewsBean 的一个列表
	 * @throws DBException
	 * @throws SQLException
	 */
	public static List<NewsBean> getDisplayAllTitle()
			throws DBException, SQLException {
		List<NewsBean> list = new ArrayList<NewsBean>();
		Database database = null;

		try {
			database = new Database();
			ResultSet rs = null;
			// The PHOTOID column is a correlated count of the article's NewsPhoto rows, not a
			// photo id. Rows come newest id first.
			String sql = "SELECT ID,TITLE,(select count(*) from NewsPhoto where NewsID=NEWS.ID) PHOTOID, GameDetailID FROM NEWS ORDER BY ID DESC";

			rs = database.queryAll(sql);

			while (rs.next()) {
				// GameDetailID is read with getString, so a NULL column reaches the bean as null
				// rather than "0".
				NewsBean newsBean = new NewsBean(String.valueOf(rs.getInt("ID")),
						rs.getString("TITLE"), String.valueOf(rs.getInt("PHOTOID")), rs.getString("GameDetailID"));

				list.add(newsBean);
			}

		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
		return list;
	}
	
	/**
	 * 此方法跳过前 skipnum 条，返回其后 num 条新闻信息，包括标题和照片标识
	 * 
	 * @return NewsBean 的一个列表
	 * @throws DBException
	 * @throws SQLException
	 */
	public static List<NewsBean> getDisplayTitle(int skipnum, int num)
			throws DBException, SQLException {
		List<NewsBean> list = new ArrayList<NewsBean>();
		Database database = null;

		try {
			database = new Database();
			ResultSet rs = null;
			// Step one reads the first skipnum+num ids, newest first. Example: skipnum=20 and
			// num=10 read 30 ids.
			String sql = "select top " + (skipnum + num) + "id from News order by ID desc";

			rs = database.queryAll(sql);
			
			String ids = "";
			int i = 0;
			// The counter i drops the first skipnum rows. With skipnum=20, only rows 21 to 30 are
			// appended, each followed by a comma.
			while(rs.next()){
				i++;
				if(i > skipnum){
					ids += String.valueOf(rs.getInt(1)) + ",";
				}
			}
			// The trailing -1 closes the comma list and keeps the IN clause non-empty when no ids
			// remain, giving for example "31,30,-1" or just "-1".
			ids += "-1";

			// Step two reads the full rows for the collected ids and sorts them again, because the
			// IN list does not fix the result order.
			sql = "SELECT ID,TITLE,PublishTime,(select count(*) from NewsPhoto where NewsID=NEWS.ID) PHOTOID,GameDetailID FROM NEWS ";
			sql += "where ID in ("+ ids +") ORDER BY ID DESC";

			rs = database.queryAll(sql);

			while (rs.next()) {
				// This NewsBean constructor also takes the publish date, which the game-linked
				// variant below does not read.
				NewsBean newsBean = new NewsBean(String.valueOf(rs.getInt("ID")),
						rs.getString("TITLE"),rs.getDate("PublishTime"), String.valueOf(rs.getInt("PHOTOID")), 
						rs.getString("GameDetailID"));

				list.add(newsBean);
			}

		} finally {
			database.close();
		}
		return list;
	}

	/**
	 * Uses the same two-step paging as getDisplayTitle, restricted to one GameDetailID and ordered
	 * by publishTime instead of ID. The beans it builds carry no publish time.
	 */
	public static List<NewsBean> getDisplayTitleLinkGame(int gameid, int skipnum, int num)
			throws DBException, SQLException {
		List<NewsBean> list = new ArrayList<NewsBean>();
		Database database = null;

		try {
			database = new Database();
			ResultSet rs = null;
			// gameid is concatenated as an int, so only numeric values reach the SQL.
			String sql = "select top " + (skipnum + num) + "id from News where GameDetailID = " + gameid 
					+ " order by publishTime desc";

			rs = database.queryAll(sql);
			
			String ids = "";
			int i = 0;
			while(rs.next()){
				i++;
				if(i > skipnum){
					ids += String.valueOf(rs.getInt(1)) + ",";
				}
			}
			ids += "-1";

			sql = "SELECT ID,TITLE,(select count(*) from NewsPhoto where NewsID=NEWS.ID) PHOTOID, GameDetailID FROM NEWS ";
			// The rows are ordered by publishTime again because the order of the IN list is not
			// kept.
			sql += "where ID in ("+ ids +") ORDER BY publishTime DESC";

			rs = database.queryAll(sql);

			while (rs.next()) {
				NewsBean newsBean = new NewsBean(String.valueOf(rs.getInt("ID")),
						rs.getString("TITLE"), String.valueOf(rs.getInt("PHOTOID")), rs.getString("GameDetailID"));

				list.add(newsBean);
			}

		} finally {
			database.close();
		}
		return list;
	}

	/**
	 * 获取新闻总数的方法
	 * 
	 * @return 新闻总数
	 * @throws DBException
	 * @throws SQLException
	 */
	public static int getCount() throws DBException, SQLException {
		Database database = null;

		try {
			database = new Database();
			ResultSet rs = null;
			String sql = "select count(*) from News";

			rs = database.queryAll(sql);

			// count(*) returns one row, so the else branch only covers an empty result set from
			// the driver.
			if (rs.next()) {
				return rs.getInt(1);
			} else {
				return 0;
			}
		} finally {
			database.close();
		}
	}

	/**
	 * 获取新闻的第一页，也就是最顶部的新闻
	 * 
	 * @return 最顶部新闻的 NewsBean实体
	 * @throws DBException
	 * @throws SQLException
	 */
	public static NewsBean getFirstPage() throws DBException, SQLException {

		Database database = null;
		NewsBean nBean = new NewsBean();

		try {
			database = new Database();
			ResultSet rs = null;
			// TOP 1 with a descending order picks the highest id. If the table is empty, the
			// returned bean has none of its fields set.
			String sqlFirst = "SELECT TOP 1 ID,TITLE,(select count(*) from NewsPhoto where NewsID=NEWS.ID) PHOTOID FROM NEWS ORDER BY ID DESC";

			rs = database.queryAll(sqlFirst);

			// The loop runs at most once because of TOP 1.
			while (rs.next()) {
				nBean.setId(String.valueOf(rs.getInt("ID")));
				nBean.setTitle(rs.getString("TITLE"));
				nBean.setPhotoId(String.valueOf(rs.getInt("PHOTOID")));
			}

		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
		return nBean;
	}

	/**
	 * 获取新闻的最后一页，也就是最底部的新闻
	 * 
	 * @return 最底部新闻的 NewsBean实体
	 * @throws DBException
	 * @throws SQLException
	 */
	public static NewsBean getEndPage() throws DBException, SQLException {
		Database database = null;
		NewsBean nBean = new NewsBean();

		try {
			database = new Database();
			ResultSet rs = null;
			// Ascending order with TOP 1 picks the lowest id, which is the last item in the
			// newest-first lists.
			String sqlEnd = "SELECT TOP 1 ID,TITLE,(select count(*) from NewsPhoto where NewsID=NEWS.ID) PHOTOID FROM NEWS ORDER BY ID";

			rs = database.queryAll(sqlEnd);

			while (rs.next()) {
				nBean.setId(String.valueOf(rs.getInt("ID")));
				nBean.setTitle(rs.getString("TITLE"));
				nBean.setPhotoId(String.valueOf(rs.getInt("PHOTOID")));
			}

		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
		return nBean;
	}

	/**
	 * 获取当前新闻的上一页，也就是它的下方一条新闻信息
	 * 
	 * @param newsId
	 * @return 当前新闻新闻的上一page 的 NewsBean实体
	 * @throws DBException
	 * @throws SQLException
	 */
	public static NewsBean getPreviousPage(String newsId) throws DBException,
			SQLException {
		Database database = null;
		NewsBean nBean = new NewsBean();

		try {
			database = new Database();
			ResultSet rs = null;
			// Picks the smallest id greater than newsId. Example: with ids 5, 7 and 9 and newsId
			// 7, it returns 9; with newsId 9 it returns an empty bean.
			String sqlPrevious = new StringBuilder(
					"SELECT TOP 1 ID,TITLE,(select count(*) from NewsPhoto where NewsID=NEWS.ID) PHOTOID FROM NEWS WHERE ID > ")
					.append(Integer.parseInt(newsId)).append(" ORDER BY ID")
					.toString();

			rs = database.queryAll(sqlPrevious);

			while (rs.next()) {
				nBean.setId(String.valueOf(rs.getInt("ID")));
				nBean.setTitle(rs.getString("TITLE"));
				nBean.setPhotoId(String.valueOf(rs.getInt("PHOTOID")));
			}

		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
		return nBean;
	}

	/**
	 * 获取当前新闻的下一页，也就是它的上方一条新闻信息
	 * 
	 * @param newsId
	 * @return 当前新闻新闻的下一page 的 NewsBean实体
	 * @throws DBException
	 * @throws SQLException
	 */
	public static NewsBean getNextPage(String newsId) throws DBException,
			SQLException {
		Database database = null;
		NewsBean nBean = new NewsBean();

		try {
			database = new Database();
			ResultSet rs = null;
			// Picks the largest id smaller than newsId. Example: with ids 5, 7 and 9 and newsId 7,
			// it returns 5; with newsId 5 it returns an empty bean.
			String sqlNext = new StringBuilder(
					"SELECT TOP 1 ID,TITLE,(select count(*) from NewsPhoto where NewsID=NEWS.ID) PHOTOID FROM NEWS WHERE ID < ")
					.append(Integer.parseInt(newsId)).append(" ORDER BY ID DESC")
					.toString();

			rs = database.queryAll(sqlNext);

			while (rs.next()) {
				nBean.setId(String.valueOf(rs.getInt("ID")));
				nBean.setTitle(rs.getString("TITLE"));
				nBean.setPhotoId(String.valueOf(rs.getInt("PHOTOID")));
			}

		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
		return nBean;
	}

	/**
	 * 获取新闻照片的photoId，有多少张图片就有多少条photoId，此方法用于页面显示中生成NewsPage的prevPage，nextPage，currentPageNumber,
	 * totalPageCount 时用到。
	 * 
	 * @param newsId
	 * @return photoId的List列表
	 * @throws DBException
	 * @throws SQLException
	 */
	public static List<Integer> getPhotoId(String newsId) throws DBException,
			SQLException {
		List<Integer> photoIdNum = new ArrayList<Integer>();
		Database database = null;

		try {
			database = new Database();
			ResultSet rs = null;
			// There is no ORDER BY, so the ids come back in whatever order the database returns.
			// The list size equals getPhotoIdCount for the same article.
			String sqlPhotoId = new StringBuilder(
					"SELECT ID FROM NewsPhoto WHERE NEWSID = ").append(
					Integer.parseInt(newsId)).toString();
			rs = database.queryAll(sqlPhotoId);

			while (rs.next()) {
				photoIdNum.add(rs.getInt("ID"));
			}
		} finally {
			database.close();
		}

		return photoIdNum;
	}
	
	/**
	 * 获取新闻照片
	 * 
	 * @param NewsID
	 * @return NewsPhoto的List列表
	 * @throws DBException
	 */
	public static List<NewsPhoto> getNewsPhotoList(int NewsID) throws DBException{
		List<NewsPhoto> list = new ArrayList<NewsPhoto>();
		Database database = null;
		
		try {
			database = new Database();
			database.setAutoCommit(true);
			// Only metadata columns are selected. The image bytes are fetched one photo at a time
			// through getDisplayPhoto.
			String sql = "select ID, NewsID, Name, Width, Height, Ext";
			sql += " from NewsPhoto where NewsID = " + NewsID;
			
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next()){
				NewsPhoto photo = new NewsPhoto();
				photo.ID = rs.getInt(1);
				photo.NewsID = rs.getInt(2);
				photo.Name = rs.getString(3);
				photo.Width = rs.getInt(4);
				// The Height column is stored in the NewsPhoto field spelled Heigth.
				photo.Heigth = rs.getInt(5);
				photo.Ext = rs.getString(6);
				
				list.add(photo);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取新闻照片信息列表出错。", "NewsDAO.getNewsPhotoList(int)");
		} finally{
			database.close();
		}
		
		return list;
	}

	/**
	 * Returns the first photo of each of up to num most recently published articles, scanning at
	 * most 100 joined photo rows.
	 */
	public static List<NewsPhoto> getLatestNewsPhotoList(int num) throws DBException{
		List<NewsPhoto> list = new ArrayList<NewsPhoto>();
		Database database = null;

		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select top 100 p.ID, n.ID, p.Name, p.Width, p.Height, p.Ext from NewsPhoto p, news n ";
			sql += "where p.newsid = n.id order by n.publishTime desc";

			ResultSet rs = database.queryAll(sql);

			// A photo is kept only when its NewsID differs from the previous row's. This groups
			// photos by article only where the publishTime ordering puts one article's photos next
			// to each other.
			int old_newsid = -1;
			int i = 0;

			while (rs.next()) {
				NewsPhoto photo = new NewsPhoto();
				photo.ID = rs.getInt(1);
				photo.NewsID = rs.getInt(2);
				photo.Name = rs.getString(3);
				photo.Width = rs.getInt(4);
				photo.Heigth = rs.getInt(5);
				photo.Ext = rs.getString(6);

				// Example: rows for news 9, 9, 8, 7, 7 with num=2 keep the first photo of 9 and
				// the first photo of 8, then stop.
				if (photo.NewsID != old_newsid) {
					i++;
					list.add(photo);

					// The check runs after the add, so a num of 1, 0 or less still returns one
					// photo when any row exists.
					if(i >= num)
						break;
				}

				old_newsid = photo.NewsID;
			}
		} catch (Exception e) {
			throw new DBException(e, "获取新闻照片信息列表出错。", "NewsDAO.getNewsPhotoList(int)");
		} finally{
			database.close();
		}

		return list;
	}

	public static List<NewsPhoto> getNewsPhotoListLinkGame(int gameid, int num) throws DBException{
		List<NewsPhoto> list = new ArrayList<NewsPhoto>();
		Database database = null;
		
		try {
			database = new Database();
			database.setAutoCommit(true);
			// num limits photo rows, not articles, so one article with many photos can fill the
			// whole list.
			String sql = "select top " + num + " p.ID, n.ID, p.Name, p.Width, p.Height, p.Ext from NewsPhoto p, news n ";
			sql += "where p.newsid = n.id and n.GameDetailID = " + gameid + " order by n.publishTime desc";
			
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next()){
				NewsPhoto photo = new NewsPhoto();
				photo.ID = rs.getInt(1);
				photo.NewsID = rs.getInt(2);
				photo.Name = rs.getString(3);
				photo.Width = rs.getInt(4);
				photo.Heigth = rs.getInt(5);
				photo.Ext = rs.getString(6);
				
				list.add(photo);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取指定单届赛事的新闻照片信息列表出错。", "NewsDAO.getNewsPhotoListLinkGame(int, int)");
		} finally{
			database.close();
		}
		
		return list;
	}

	/**
	 * 获取新闻Detail即新闻的各项信息
	 * 
	 * @param newsId
	 * @return 新闻的 NewsBean实体
	 * @throws DBException
	 * @throws SQLException
	 */
	public static NewsBean getNewsDetail(String newsId) throws DBException, SQLException {
		Database database = null;
		NewsBean nBean = new NewsBean();

		try {
			database = new Database();

			ResultSet rs = null;
			Date editTime = null;
			// The id is parsed to an int before it goes into the SQL, so a non-numeric newsId
			// throws NumberFormatException.
			String sqlNewsDetail = new StringBuilder(
					"SELECT TITLE,CONTENT,PUBLISHTIME,USERID,CLICKINGRATE,AMENDERID,AMENDERTIME,GAMEDETAILID FROM NEWS WHERE ID = ")
					.append(Integer.parseInt(newsId)).toString();

			rs = database.queryAll(sqlNewsDetail);

			// The id is set from the argument only when a row is found, so an unknown newsId gives
			// a bean with no id.
			while (rs.next()) {
				nBean.setId(newsId);
				nBean.setTitle(rs.getString("TITLE"));
				// Content passes through Tools.removeScriptCode here. getNewsBeanBeforeUpdate
				// returns the stored content without this step.
				nBean.setContent(Tools.removeScriptCode(rs.getString("CONTENT")));
				
				// The java.sql.Date is copied into a java.util.Date through its millisecond value.
				// A NULL column leaves the bean's time unset.
				editTime = rs.getDate("PUBLISHTIME");
				if(editTime != null){
					nBean.setPublishTime(new java.util.Date(editTime.getTime()));
				}
				
				// getInt returns 0 for SQL NULL, so a missing user or amender shows as "0".
				nBean.setUserId(String.valueOf(rs.getInt("USERID")));
				nBean.setClickingRate(String.valueOf(rs.getInt("CLICKINGRATE")));
				nBean.setAmenderId(String.valueOf(rs.getInt("AMENDERID")));
				
				editTime = rs.getDate("AMENDERTIME");
				if(editTime != null){
					nBean.setAmenderTime(new java.util.Date(editTime.getTime()));
				}
				
				nBean.setGamedetailid(rs.getInt("GAMEDETAILID"));
			}
		} finally {
			database.close();
		}
		return nBean;
	}

	/**
	 * 获取上传者的姓名
	 * 
	 * @param userId
	 * @return 上传者的 USERFULLNAME
	 * @throws DBException
	 * @throws SQLException
	 */
	public static String getUserFullName(String userId) throws DBException,
			SQLException {
		Database database = null;
		String userFullName = "";

		try {
			database = new Database();
			ResultSet rs = null;
			String sqlUserName = new StringBuilder(
					"SELECT FULLNAME FROM USERS WHERE ID = ").append(
					Integer.parseInt(userId)).toString();

			// When no user matches, or when a database error is printed and logged, the method
			// returns the empty string. A NULL FULLNAME returns null.
			rs = database.queryAll(sqlUserName);

			if (rs.next()) {
				userFullName = rs.getString("FULLNAME");
			}
		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
		return userFullName;
	}

	/**
	 * page display用++，并update NEWS 的 ClickingRate
	 * 
	 * @param newsClickingRate
	 * @param newsId
	 * @return 现在的 ClickingRate
	 * @throws DBException
	 * @throws SQLException
	 */
	public static String getClickingRate(String newsClickingRate, String newsId)
			throws DBException, SQLException {
		Database database = null;
		// The new count is the caller's value plus one, not a value read from the database. For
		// example, "41" becomes "42", which is written back and returned.
		String newsNum = String.valueOf(Integer.parseInt(newsClickingRate) + 1);

		try {
			database = new Database();

			String sqlClickingRate = new StringBuilder(
					"UPDATE NEWS SET CLICKINGRATE = ").append(newsNum).append(
					" WHERE ID = ").append(Integer.parseInt(newsId)).toString();

			// The returned count is the same whether or not this update succeeded, because errors
			// are only printed or logged.
			database.execute(sqlClickingRate);
		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			database.close();
		}
		return newsNum;
	}

	/**
	 * 在新闻更改前获取当前新闻的NewsBean信息，用于显示在更改页面标题和内容上
	 * 
	 * @param newsId
	 * @return 当前新闻的 NewsBean实体
	 * @throws DBException
	 * @throws SQLException
	 */
	public static NewsBean getNewsBeanBeforeUpdate(String newsId) throws DBException, SQLException{
		Database database = null;
		ResultSet rSet = null;
		NewsBean nBean = new NewsBean();
		// The SQL is built before the try block, so a non-numeric newsId fails before any
		// connection is opened.
		String sqlNews = new StringBuilder("SELECT TITLE,CONTENT,GameDetailID FROM NEWS WHERE ID = ").append(Integer.parseInt(newsId)).toString();
		
		try {
			database = new Database();
			database.setAutoCommit(true);
			rSet = database.queryAll(sqlNews);
			
			if(rSet.next()){
				nBean.setId(newsId);
				nBean.setTitle(rSet.getString(1));
				nBean.setContent(rSet.getString(2));
				// GameDetailID is read as a string and passed to setGamedetailid as a String,
				// whereas getNewsDetail passes an int.
				nBean.setGamedetailid(rSet.getString(3));
			}
		} finally {
			database.close();
		}
		return nBean;
	}
	
	/**
	 * 删除News表中的数据
	 * 
	 * @param newsId
	 * @throws DBException
	 * @throws SQLException
	 */
	public static void deleteNews(String newsId) throws DBException, SQLException{
		Database database = null;
		PreparedStatement ps = null;
		String sqlNews = "DELETE FROM NEWS WHERE ID = ?";
		String sqlImages = "DELETE FROM NewsPhoto WHERE NEWSID = ?";
		
		try {
			database = new Database();
			// Auto-commit is off, so the article delete and the photo delete take effect together
			// at the commit call, or not at all if either statement throws before it.
			database.setAutoCommit(false);
			
			ps = database.getPreparedStatement(sqlNews);
			ps.setInt(1, Integer.parseInt(newsId));
			ps.execute();
			
			// The photos are removed by NewsID after the article row, using the same parsed id in
			// the same transaction.
			ps = database.getPreparedStatement(sqlImages);
			ps.setInt(1, Integer.parseInt(newsId));
			ps.execute();
			
			database.commit();
		} finally {
			database.close();
		}
	}
	
}
