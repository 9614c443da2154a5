/*
 * Reads and writes news articles and their photos in the SiteGameNews and SiteGameNewsPhoto
 * tables, and looks up a user's full name in USERS. Each method opens its own Database, runs one
 * or two statements and closes it in a finally block, so no connection or transaction is shared
 * between calls. addNewsContent returns the new news ID, which is the newsId that addNewsPhoto and
 * the photo queries link photos by. The paged title lists first fetch the top skipnum+num IDs,
 * then reload full rows for the IDs past the skipped ones.
 */
package com.brirorio.sitegame.news;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NewsDAO {

	/**
	 * 新增新闻内容
	 * 
	 * @param newsTitle
	 * @param newsContent
	 * @param gameid
	 * @param userId
	 * @return 新闻ID
	 * @throws DBException
	 */
	public static int addNewsContent(String newsTitle, String newsContent, int gameid, int userId)
			throws DBException {
		Database db = null;
		// Stays 0 when the max query returns no row; after the increment below that gives ID 1.
		int newsId = 0;
		try {
			db = new Database();
			db.setAutoCommit(false);

			// The new ID is the current maximum plus one, read with holdlock inside the same
			// transaction as the insert, so the shared lock on the table is kept until commit.
			// Example: rows with IDs 1 to 7 give max 7 and new ID 8; an empty table gives SQL
			// NULL, which getInt reads as 0, so the first ID is 1.
			String sqlCount = "select max(id) from SiteGameNews holdlock";
			ResultSet rsetCount = db.query(sqlCount, 1);
			if (rsetCount.next())
				newsId = rsetCount.getInt(1);
			newsId++;

			// Every negative game ID is stored as -1, e.g. -5 becomes -1; zero and positive values
			// pass through unchanged.
			if (gameid < 0)
				gameid = -1;

			String sqlNews = "insert into SiteGameNews(ID, Title, Content, SiteGameID, UserID) values(?,?,?,?,?)";
			PreparedStatement psNews = db.getPreparedStatement(sqlNews);
			psNews.setInt(1, newsId);
			psNews.setString(2, newsTitle);
			psNews.setString(3, newsContent);
			psNews.setInt(4, gameid);
			psNews.setInt(5, userId);
			psNews.executeUpdate();
			// Autocommit is off, so the max read and the insert only take effect together here;
			// any failure is rethrown as a DBException carrying the cause.
			db.commit();
		} catch (Exception e) {
			throw new DBException(e, "插入新闻出错", "NewsDAO.addNewsContent");
		} finally {
			db.close();
		}
		return newsId;
	}

	/**
	 * 新增图片
	 * 
	 * @param newsId
	 * @param name
	 * @param Ext
	 * @param Width
	 * @param Heigth
	 * @param inputStream
	 * @param length
	 */
	public static void addNewsPhoto(int newsId, String name, String Ext,
			int Width, int Heigth, InputStream inputStream, int length)
			throws DBException, SQLException, IOException {

		Database db = null;
		PreparedStatement psImages = null;
		try {
			db = new Database();
			db.setAutoCommit(false);

			String sqlImages = "INSERT INTO SiteGameNewsPhoto(NEWSID,PHOTO,Name,Width,Height,EXT) VALUES(?,?,?,?,?,?)";

			psImages = db.getPreparedStatement(sqlImages);

			psImages.setInt(1, newsId);
			// Reads length bytes from the caller's stream into the PHOTO column; this method does
			// not close the stream.
			psImages.setBinaryStream(2, inputStream, length);
			psImages.setString(3, name);
			psImages.setInt(4, Width);
			psImages.setInt(5, Heigth);
			psImages.setString(6, Ext);
			psImages.execute();
			// Needed because autocommit was turned off above; without it the insert is not
			// committed by this method.
			db.commit();
		} finally {
			db.close();
		}

	}

	/**
	 * Both the photo ID and the news ID must match, so a photo ID belonging to another news item
	 * deletes nothing. Runs in autocommit mode.
	 */
	public static void deleteNewsPhoto(int newsId, int photoId)
			throws DBException, SQLException, IOException {

		Database db = null;
		PreparedStatement psImages = null;
		String sqlImages = "delete SiteGameNewsPhoto where ID=? and NewsID=?";
		try {
			db = new Database();
			db.setAutoCommit(true);
			psImages = db.getPreparedStatement(sqlImages);

			psImages.setInt(1, photoId);
			psImages.setInt(2, newsId);
			psImages.execute();
		} finally {
			db.close();
		}
	}

	/**
	 * 更新新闻内容
	 * 
	 * @param newsId
	 * @param newsTitle
	 * @param newsContent
	 * @param gameid
	 * @param amenderId
	 * @throws DBException
	 * @throws SQLException
	 */
	public static void updateNewsContent(int newsId, String newsTitle,
			String newsContent, int gameid, int amenderId) throws DBException,
			SQLException {

		Database db = null;

		/**
		 * 修改新闻内容
		 */
		String sqlnews = new StringBuilder(
				"UPDATE SiteGameNews SET TITLE=?,CONTENT=?,AMENDERID=?,SiteGameID=?,AMENDERTIME=").
				append(Database.CurrentDateFunctionName()).
				append(" WHERE ID=?").
				toString();

		try {
			db = new Database();
			db.setAutoCommit(true);
			PreparedStatement ps = db.getPreparedStatement(sqlnews);
			ps.setString(1, newsTitle);
			ps.setString(2, newsContent);
			ps.setInt(3, amenderId);
			ps.setInt(4, gameid);
			ps.setInt(5, newsId);
			ps.execute();
		} finally {
			db.close();
		}
	}

	/**
	 * 获取照片数据，不存在时返回空数组
	 * 
	 * @param photoId
	 * @return 照片数据
	 */
	public static byte[] getDisplayPhoto(String photoId)
			throws DBException, SQLException {
		Database database = null;
		ResultSet rSet = null;
		// photoId is parsed first, so only a decimal integer reaches the SQL text and non-numeric
		// input throws NumberFormatException before any connection opens.
		String SqlPhoto = new StringBuilder(
				"select photo from SiteGameNewsPhoto where id = ").append(
				Integer.parseInt(photoId)).toString();
		byte[] buf = null;
		try {
			database = new Database();
			rSet = database.queryAll(SqlPhoto);
			if (rSet.next()) {
				// If a row exists but PHOTO is SQL NULL, JDBC getBytes returns null, so callers
				// can get null as well as an empty array.
				buf = rSet.getBytes(1);
			} else {
				buf = new byte[0];
			}
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return buf;
	}

	/**
	 * 查询新闻有多少张图片
	 * 
	 * @param newsId
	 * @return
	 */
	public static int getPhotoIdCount(String newsId) throws DBException,
			SQLException, IOException {
		int newsPhotoCount = 0;
		Database database = null;
		ResultSet rSet = null;
		// COUNT(*) always yields one row, so a news item with no photos gives 0.
		String sqlCount = new StringBuilder(
				"SELECT COUNT(*) FROM SiteGameNewsPhoto WHERE NEWSID = ")
				.append(Integer.parseInt(newsId)).toString();
		try {
			database = new Database();
			database.setAutoCommit(true);
			rSet = database.queryAll(sqlCount);
			if (rSet.next()) {
				newsPhotoCount = rSet.getInt(1);
			}
		} finally {
			if(database!=null) database.close();
		}
		return newsPhotoCount;
	}

	/**
	 * Deletes from the IMAGES table by ID. DBException and SQLException are caught and printed
	 * (SQLException also logged) instead of rethrown, so callers cannot tell success from failure;
	 * NumberFormatException from parsing still propagates.
	 */
	public static void deleteImages(String photoId)
			throws DBException, SQLException, IOException {
		Database database = null;
		PreparedStatement psImages = null;
		String sqlImages = "DELETE FROM IMAGES WHERE ID = ?";
		try {
			database = new Database();
			database.setAutoCommit(true);
			psImages = database.getPreparedStatement(sqlImages);
			psImages.setInt(1, Integer.parseInt(photoId));
			psImages.execute();
			psImages.close();
		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * 显示所有新闻标题
	 * 
	 * @param gameid
	 * @return
	 */
	public static List<NewsBean> getDisplayAllTitle(int gameid)	throws DBException, SQLException {
		// Errors are printed or logged rather than thrown, so a failure returns whatever rows were
		// read so far, possibly an empty list.
		List<NewsBean> list = new ArrayList<NewsBean>();
		Database database = null;
		try {
			database = new Database();
			ResultSet rs = null;
			// The column aliased PHOTOID holds the number of photos for each news item, from a
			// correlated count, not a photo ID; it is passed into NewsBean as a string. Newest ID
			// first.
			String sql = new StringBuilder(
					"SELECT ID,TITLE,(select count(*) from SiteGameNewsPhoto where NewsID=SiteGameNews.ID) PHOTOID, SiteGameID FROM SiteGameNews where SiteGameID=").append(gameid).append(" ORDER BY ID DESC").toString();

			rs = database.queryAll(sql);
			while (rs.next()) {
				NewsBean newsBean = new NewsBean(rs.getInt("ID") + "", rs.getString("TITLE"), rs.getInt("PHOTOID") + "", rs.getString("SiteGameID"));
				list.add(newsBean);
			}
		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			if(database!=null) database.close();
		}
		return list;
	}

	/**
	 * 显示新闻标题
	 * 
	 * @param gameid
	 * @param skipnum
	 * @param num
	 * @return
	 * @throws DBException
	 * @throws SQLException
	 */
	public static List<NewsBean> getDisplayTitle(int gameid, int skipnum, int num) throws DBException, SQLException {
		List<NewsBean> list = new ArrayList<NewsBean>();
		Database database = null;
		try {
			database = new Database();
			ResultSet rs = null;

			String sql = "";
			// Paging takes two queries. Example: skipnum 10 and num 5 fetch the 15 highest IDs,
			// and the loop below keeps rows 11 to 15.
			sql = new StringBuilder("select top ").append(skipnum + num)
					.append(" id from SiteGameNews where sitegameid=").append(
							gameid).append(" order by ID desc").toString();
			rs = database.queryAll(sql);
			String ids = "";
			for (int i = 0; rs.next();) {
				// i counts rows from 1, so row i is kept only once i exceeds skipnum; with skipnum
				// 0 every row is kept.
				if (++i > skipnum) {
					ids += String.valueOf(rs.getInt(1)) + ",";
				}
			}
			// Closes the trailing comma and keeps the IN list non-empty: a page past the end gives
			// ids "" and so "IN (-1)".
			ids += "-1";

			// The IN list carries no order, so the reload sorts by ID descending again; this
			// variant also reads PublishTime into the bean.
			sql = "SELECT ID,TITLE,PublishTime,(select count(*) from SiteGameNewsPhoto where NewsID=SiteGameNews.ID) PHOTOID,SiteGameID FROM SiteGameNews ";

			sql += "where ID in (" + ids + ") ORDER BY ID DESC";

			rs = database.queryAll(sql);
			while (rs.next()) {
				NewsBean newsBean = new NewsBean(rs.getInt("ID") + "", rs
						.getString("TITLE"), rs.getDate("PublishTime"), rs
						.getInt("PHOTOID")
						+ "", rs.getString("SiteGameID"));
				list.add(newsBean);
			}
		} finally {
			if(database!=null) database.close();
		}
		return list;
	}

	/**
	 * 根据赛事指定新闻列表
	 * 
	 * @param gameid
	 * @param skipnum
	 * @param num
	 * @return
	 * @throws DBException
	 * @throws SQLException
	 */
	public static List<NewsBean> getDisplayTitleLinkGame(int gameid, int skipnum, int num) throws DBException, SQLException {
		List<NewsBean> newsList = new ArrayList<NewsBean>();
		Database database = null;
		try {
			database = new Database();
			ResultSet rs = null;

			// Same two-step paging as getDisplayTitle, but ranked by publishTime instead of ID,
			// and the beans carry no publish time.
			String sql = "select top "
					+ (skipnum + num)
					+ " id from SiteGameNews where SiteGameID = " + gameid
					+ " order by publishTime desc";
			rs = database.queryAll(sql);

			String ids = "";
			for (int i = 0; rs.next();) {
				if (++i > skipnum) {
					ids += String.valueOf(rs.getInt(1)) + ",";
				}
			}
			ids += "-1";

			sql = "SELECT ID,TITLE,(select count(*) from SiteGameNewsPhoto where NewsID=SiteGameNews.ID) PHOTOID, SiteGameID FROM SiteGameNews ";

			sql += "where ID in (" + ids + ") ORDER BY publishTime DESC";
			rs = database.queryAll(sql);
			while (rs.next()) {
				NewsBean newsBean = new NewsBean(rs.getInt("ID") + "", rs
						.getString("TITLE"), rs.getInt("PHOTOID") + "", rs
						.getString("SiteGameID"));
				newsList.add(newsBean);
			}
		} finally {
			if(database!=null) database.close();
		}
		return newsList;
	}

	/**
	 * 统计赛事新闻数量
	 * 
	 * @param gameid
	 * @return
	 * @throws DBException
	 * @throws SQLException
	 */
	public static int getCount(int gameid) throws DBException, SQLException {
		Database database = null;
		try {
			database = new Database();
			ResultSet rs = null;
			// COUNT(*) always returns a row, so the 0 fallback below is reached only if the result
			// set is empty.
			String sql = "select count(*) from SiteGameNews where SiteGameid="
					+ gameid;
			rs = database.queryAll(sql);
			if (rs.next()) {
				return rs.getInt(1);
			}
			return 0;
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * 获取select中的ID值
	 * 
	 * @param newsId
	 * @return
	 */
	public static List<Integer> getPhotoId(String newsId) throws DBException,
			SQLException {
		// No ORDER BY, so IDs come in whatever order the database returns them.
		List<Integer> photoIdNum = new ArrayList<Integer>();
		Database database = null;
		try {
			database = new Database();
			ResultSet rs = null;
			String sqlPhotoId = new StringBuilder(
					"SELECT ID FROM SiteGameNewsPhoto WHERE NEWSID = ").append(
					Integer.parseInt(newsId)).toString();
			rs = database.queryAll(sqlPhotoId);
			while (rs.next()) {
				photoIdNum.add(rs.getInt("ID"));
			}
		} finally {
			if(database!=null) database.close();
		}
		return photoIdNum;
	}

	/**
	 * Returns metadata only, not the PHOTO bytes; those are read one at a time by getDisplayPhoto.
	 * Any exception is wrapped in a DBException.
	 */
	public static List<NewsPhoto> getNewsPhotoList(int NewsID)
			throws DBException {
		NewsPhoto photo = null;
		List<NewsPhoto> list = new ArrayList<NewsPhoto>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select ID, NewsID, Name, Width, Height, Ext";
			sql += " from SiteGameNewsPhoto where NewsID = " + NewsID;
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				photo = new NewsPhoto();
				photo.setID(rs.getInt(1));
				photo.setNewsID(rs.getInt(2));
				photo.setName(rs.getString(3));
				photo.setWidth(rs.getInt(4));
				photo.setHeigth(rs.getInt(5));
				photo.setExt(rs.getString(6));
				list.add(photo);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取新闻照片信息列表出错。",
					"NewsDAO.getNewsPhotoList(int)");
		} finally {
			if(database!=null) database.close();
		}
		return list;
	}

	public static List<NewsPhoto> getLatestNewsPhotoList(int gameid, int num)
			throws DBException {
		NewsPhoto photo = null;
		List<NewsPhoto> list = new ArrayList<NewsPhoto>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// Takes at most 100 joined photo rows, newest news first, then keeps the first photo
			// of each news item until num items are collected; fewer than num come back if the 100
			// rows cover fewer news items.
			String sql = "select top 100 p.ID, n.ID, p.Name, p.Width, p.Height, p.Ext from SiteGameNewsPhoto p, SiteGameNews n "
					+ " where p.newsid = n.id and n.SiteGameID=" + gameid + " order by n.publishTime desc";
			ResultSet rs = database.queryAll(sql);
			int old_newsid = -1;
			int i = 0;
			// 每条新闻只取一张照片
			while (rs.next()) {
				photo = new NewsPhoto();
				photo.setID(rs.getInt(1));
				photo.setNewsID(rs.getInt(2));
				photo.setName(rs.getString(3));
				photo.setWidth(rs.getInt(4));
				photo.setHeigth(rs.getInt(5));
				photo.setExt(rs.getString(6));
				// Compares with the previous row only; old_newsid starts at -1, so the first row
				// is always kept. Example: news IDs 9, 9, 8, 7 with num 2 keep the first photo of
				// 9, then 8, then stop. With num 0 the first photo is added before the check, so
				// one item is returned.
				if (photo.getNewsID() != old_newsid) {
					i++;
					list.add(photo);
					if (i >= num)
						break;
				}
				old_newsid = photo.getNewsID();
			}
		} catch (Exception e) {
			throw new DBException(e, "获取新闻照片信息列表出错。",
					"NewsDAO.getNewsPhotoList(int)");
		} finally {
			if(database!=null) database.close();
		}
		return list;
	}

	/**
	 * 根据赛事获取新闻照片列表
	 * 
	 * @param gameid
	 * @param num
	 * @return
	 * @throws DBException
	 */
	public static List<NewsPhoto> getNewsPhotoListLinkGame(int gameid, int num)
			throws DBException {
		NewsPhoto photo = null;
		List<NewsPhoto> list = new ArrayList<NewsPhoto>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			// Limits photo rows, not news items, so one news item can appear several times in the
			// list.
			String sql = "select top " + num
					+ " p.ID, n.ID, p.Name, p.Width, p.Height, p.Ext "
					+ "from SiteGameNewsPhoto p, SiteGameNews n ";
			sql += "where p.newsid = n.id and n.SiteGameID = " + gameid
					+ " order by n.publishTime desc";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				photo = new NewsPhoto();
				photo.setID(rs.getInt(1));
				photo.setNewsID(rs.getInt(2));
				photo.setName(rs.getString(3));
				photo.setWidth(rs.getInt(4));
				photo.setHeigth(rs.getInt(5));
				photo.setExt(rs.getString(6));
				list.add(photo);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取指定赛事的新闻照片信息列表出错。",
					"NewsDAO.getNewsPhotoListLinkGame(int, int)");
		} finally {
			if(database!=null) database.close();
		}
		return list;
	}

	/**
	 * 根据newsId显示newsDetail
	 * 
	 * @param newsId
	 * @return
	 */
	public static NewsBean getNewsDetail(String newsId) throws DBException,
			SQLException {
		Database database = null;
		// Returned even when no row matches; then it has no ID or fields set.
		NewsBean nBean = new NewsBean();
		try {
			database = new Database();
			ResultSet rs = null;
			Date editTime = null;
			/**
			 * 显示新闻内容：标题，内容
			 */
			String sqlNewsDetail = new StringBuilder(
					"SELECT TITLE,CONTENT,PUBLISHTIME,USERID,CLICKINGRATE,AMENDERID,AMENDERTIME,GAMEDETAILID FROM SiteGameNews WHERE ID = ")
					.append(Integer.parseInt(newsId)).toString();

			rs = database.queryAll(sqlNewsDetail);
			while (rs.next()) {
				nBean.setId(newsId);
				nBean.setTitle(rs.getString("TITLE"));
				// Content is passed through Tools.removeScriptCode, unlike
				// getNewsBeanBeforeUpdate, which returns it as stored.
				nBean.setContent(Tools.removeScriptCode(rs.getString("CONTENT")));
				editTime = rs.getDate("PUBLISHTIME");
				// A NULL date leaves the bean's field unset; otherwise the java.sql.Date is copied
				// into a java.util.Date with the same millisecond value.
				if (null != editTime) {
					nBean.setPublishTime(new java.util.Date(editTime.getTime()));
				}
				// getInt reads SQL NULL as 0, so missing user, click and amender values become
				// "0".
				nBean.setUserId(String.valueOf(rs.getInt("USERID")));
				nBean.setClickingRate(rs.getInt("CLICKINGRATE") + "");
				nBean.setAmenderId(rs.getInt("AMENDERID") + "");
				editTime = rs.getDate("AMENDERTIME");
				if (null != editTime) {
					nBean.setAmenderTime(new java.util.Date(editTime.getTime()));
				}
				// siteGameid comes from the GAMEDETAILID column here, while
				// getNewsBeanBeforeUpdate reads SiteGameID.
				nBean.setSiteGameid(rs.getInt("GAMEDETAILID"));
			}
		} finally {
			if(database!=null) database.close();
		}
		return nBean;
	}

	/**
	 * 根据用户id显示用户姓名
	 * 
	 * @param userId
	 * @return
	 * @throws DBException
	 * @throws SQLException
	 */
	public static String getUserFullName(String userId) throws DBException,
			SQLException {
		Database database = null;
		ResultSet rs = null;
		// Stays "" when no user matches or a database error is caught below; a NULL FULLNAME gives
		// null.
		String userFullName = "";
		try {
			database = new Database();
			/**
			 * 新闻发表者姓名
			 */
			String sqlUserName = new StringBuilder(
					"SELECT FULLNAME FROM USERS WHERE ID = ").append(
					Integer.parseInt(userId)).toString();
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
			if(database!=null) database.close();
		}
		return userFullName;
	}

	/**
	 * 获得点击率
	 * 
	 * @param newsClickingRate
	 * @param newsId
	 * @return
	 * @throws DBException
	 * @throws SQLException
	 */
	public static String getClickingRate(String newsClickingRate, String newsId)
			throws DBException, SQLException {
		Database database = null;
		// The new count is the caller's value plus one, not re-read from the table. Example: "41"
		// writes 42 and returns "42". It is returned even if the update fails, since errors are
		// only printed or logged.
		String newsNum = new StringBuilder(
				String.valueOf(Integer.parseInt(newsClickingRate) + 1))
				.toString();
		String sqlClickingRate = "";
		try {
			database = new Database();
			/**
			 * 点击率加1
			 */
			sqlClickingRate = new StringBuilder(
					"UPDATE SiteGameNews SET CLICKINGRATE = ").append(newsNum)
					.append(" WHERE ID = ").append(Integer.parseInt(newsId))
					.toString();
			database.execute(sqlClickingRate);
		} catch (DBException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} finally {
			if(database!=null) database.close();
		}
		return newsNum;
	}

	/**
	 * 获取修改前的新闻内容
	 * 
	 * @param newsId
	 * @return
	 */
	public static NewsBean getNewsBeanBeforeUpdate(String newsId)
			throws DBException, SQLException {
		Database database = null;
		ResultSet rSet = null;
		// The bean is returned with no fields set when no row matches.
		NewsBean nBean = new NewsBean();
		String sqlNews = new StringBuilder(
				"SELECT TITLE,CONTENT,SiteGameID FROM SiteGameNews WHERE ID = ")
				.append(Integer.parseInt(newsId)).toString();
		try {
			database = new Database();
			database.setAutoCommit(true);
			rSet = database.queryAll(sqlNews);
			if (rSet.next()) {
				nBean.setId(newsId);
				nBean.setTitle(rSet.getString(1));
				nBean.setContent(rSet.getString(2));
				nBean.setSiteGameid(rSet.getString(3));
			}
		} finally {
			if(database!=null) database.close();
		}
		return nBean;
	}

	public static void deleteNews(String newsId) throws DBException,
			SQLException {
		Database database = null;
		PreparedStatement psImages = null;
		String sqlNews = "DELETE FROM SiteGameNews WHERE ID = ?";
		String sqlImages = "DELETE FROM SiteGameNewsPhoto WHERE NEWSID = ?";
		try {
			database = new Database();
			// Both deletes share one transaction, and commit is reached only after both statements
			// have run.
			database.setAutoCommit(false);
			psImages = database.getPreparedStatement(sqlNews);
			psImages.setInt(1, Integer.parseInt(newsId));
			psImages.execute();
			psImages = database.getPreparedStatement(sqlImages);
			psImages.setInt(1, Integer.parseInt(newsId));
			psImages.execute();
			database.commit();
		} finally {
			if(database!=null) database.close();
		}
	}
}
