/*
 * Renders a match's game record into images with PhotoChessMannual, using the move list and board
 * size fetched through MatchDAO, and either returns the image or stores it as a WorkPhoto row.
 * Each refresh method first looks for an existing row with the same PhotoType and ConnectID and
 * returns early if it finds one. Otherwise it trims the oldest rows of that type once a per-method
 * count is passed, takes max(ID)+1 as the new ID and inserts the row. A static in-memory cache
 * keeps the rendered bytes of at most ten matches and evicts the least recently used one. The
 * refresh overloads without a Database argument open their own connection, while the overloads
 * that take one work on the caller's connection.
 */
package com.brirorio.manager;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;
import com.brirorio.util.image.PhotoChessMannual;

import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PhotoService {
	/**
	 * The static synchronized modifier stops two threads in this JVM from both passing the
	 * existence check for this method, but the other refresh methods do not take this lock. The
	 * image is stored in two steps: first a row without Photo, then an update that streams the
	 * bytes into it.
	 */
	public static synchronized void refreshChessManualPhotoForMatch(int matchid, String type, int sidelength, boolean handnumber)
			throws IOException, DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select ID from WorkPhoto where PhotoType = ? and ConnectID = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, type);
			ps.setInt(2, matchid);
			ResultSet rs = ps.executeQuery();
			// An existing row for this type and match means nothing is rendered, and finally still
			// closes the connection. If the lookup throws, the exception is only printed and
			// rendering goes ahead as if no row existed.
			if (rs.next()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}

		// The image is drawn between the two connections, so no connection is held while
		// rendering.
		PhotoChessMannual cm = createChessManualPhoto(matchid, sidelength, handnumber);
		InputStream cmis = cm.getResultImageInputStream();
		int length = cm.getInputStreamLength();
		int width = cm.getWidth();
		int height = cm.getHeight();
		String ext = cm.getFileExt();

		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select count(*) from Workphoto where PhotoType = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, type);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				int count = rs.getInt(1);
				// The delete runs once 301 or more rows of this type exist. Every row that shares
				// the minimum CreateDate matches the subquery, so one execution can remove several
				// rows.
				if (count > 300) {
					// the oldest photo of this type is deleted twice in one batch
					sql = "delete WorkPhoto where PhotoType = ?"
							+ " and CreateDate = (select min(CreateDate) from WorkPhoto where PhotoType = ?)";
					ps = database.getPreparedStatement(sql);
					ps.setString(1, type);
					ps.setString(2, type);
					ps.addBatch();
					ps.addBatch();
					ps.executeBatch();
				}
			}

			database.commit();

			// The new ID is one above the maximum across all photo types. For example, a maximum
			// of 41 gives ID 42; on an empty table max is NULL, getInt returns 0, and the ID
			// becomes 1.
			sql = "select max(id) from WorkPhoto";
			rs = database.queryAll(sql);
			int id = 0;
			if (rs.next()) {
				id = rs.getInt(1);
			}
			id++;

			sql = "insert into WorkPhoto(ID, PhotoType, ConnectID, Width, Height, Length, Ext) ";
			sql += "values(?, ?, ?, ?, ?, ?, ?)";

			ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setString(2, type);
			ps.setInt(3, matchid);
			ps.setInt(4, width);
			ps.setInt(5, height);
			ps.setInt(6, length);
			ps.setString(7, ext);
			ps.execute();

			database.commit();
			database.setAutoCommit(true);

			// The bytes are streamed from cmis using the length the renderer reported, which is
			// the same value already stored in the Length column.
			sql = "update WorkPhoto set Photo = ? where ID = ?";
			ps = database.getPreparedStatement(sql);
			ps.setBinaryStream(1, cmis, length);
			ps.setInt(2, id);
			ps.execute();

			database.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}
	/**
	 * Shortcut that renders in PNG format.
	 */
	public static PhotoChessMannual createChessManualPhoto(int matchid, int BoardLength, boolean handnumber)
			throws IOException {
		return createChessManualPhoto(matchid, BoardLength, handnumber, "png");
	}
	/**
	 * Loads the moves and the board size, configures a renderer and draws in the requested format.
	 * The caller reads the result stream, its length, the dimensions and the extension from the
	 * returned object.
	 */
	public static PhotoChessMannual createChessManualPhoto(int matchid, int BoardLength, boolean handnumber, String type)
			throws IOException {

		List<Gostep> glist = MatchDAO.getChessManual(String.valueOf(matchid));
		int BoardSize = MatchDAO.getBoardSize(matchid);

		PhotoChessMannual cm = new PhotoChessMannual();
		cm.setBoardSize(BoardSize);
		cm.setGoStepList(glist);
		cm.setDisplayHandNumber(handnumber);
		cm.setBoardLength(BoardLength);
		cm.drawChessManual(type);

		return cm;
	}

	// cache of the most recently used photos, keyed by match id; photoIDList keeps the usage order
	static Hashtable<Integer, byte[]> photoBytesList = new Hashtable<Integer, byte[]>();
	/**
	 * Both structures are guarded by synchronizing on photoIDList. The head of the list is the
	 * least recently used match id and is the one evicted.
	 */
	static List<Integer> photoIDList = new ArrayList<Integer>();

	public static byte[] createChessManualPhotoBytes(int matchid, int BoardLength, boolean handnumber) throws IOException {
		return createChessManualPhotoBytes(matchid, BoardLength, handnumber, "png");
	}
	/**
	 * The cache key is the match id alone, so a hit returns bytes rendered earlier with whatever
	 * length, hand-number flag and type were used then. Rendering runs outside the lock, so two
	 * threads that miss on the same match may both render, and the later put wins.
	 */
	public static byte[] createChessManualPhotoBytes(int matchid, int BoardLength, boolean handnumber, String phototype)
			throws IOException {
		byte[] photoBytes;
		synchronized (photoIDList) {
			photoBytes = photoBytesList.get(matchid);
			if (photoBytes != null) {
				// A hit moves the id to the tail of the list. The (Integer) cast selects
				// remove(Object) instead of remove(int index).
				photoIDList.remove((Integer) matchid);
				photoIDList.add(matchid);
				return photoBytes;
			}
		}

		List<Gostep> glist = MatchDAO.getChessManual(String.valueOf(matchid));
		int BoardSize = MatchDAO.getBoardSize(matchid);

		PhotoChessMannual cm = new PhotoChessMannual();
		cm.setBoardSize(BoardSize);
		cm.setGoStepList(glist);
		cm.setDisplayHandNumber(handnumber);
		cm.setBoardLength(BoardLength);
		cm.setPhotoType(phototype);
		photoBytes = cm.getChessManualBytes();

		synchronized (photoIDList) {
			// The id is dropped first in case another thread cached it meanwhile. If ten ids still
			// remain, the one at index 0 is evicted from both structures: with ten ids and a new
			// id 7, the oldest goes and 7 is appended, keeping at most ten.
			photoIDList.remove((Integer) matchid);
			if (photoIDList.size() >= 10) {
				int mid = photoIDList.get(0);
				photoIDList.remove(0);
				photoBytesList.remove(mid);
			}
			photoBytesList.put(matchid, photoBytes);
			photoIDList.add(matchid);
		}
		return photoBytes;
	}

	/**
	 * Uses the same board setup as the PNG path but returns the GIF bytes that getGifBytes builds
	 * with delay_ms.
	 */
	public static byte[] createChessManualGifPhoto(int matchid, int BoardLength, boolean handnumber, int delay_ms)
			throws IOException {

		List<Gostep> glist = MatchDAO.getChessManual(String.valueOf(matchid));
		int BoardSize = MatchDAO.getBoardSize(matchid);

		PhotoChessMannual cm = new PhotoChessMannual();
		cm.setBoardSize(BoardSize);
		cm.setGoStepList(glist);
		cm.setDisplayHandNumber(handnumber);
		cm.setBoardLength(BoardLength);

		return cm.getGifBytes(delay_ms);
	}

	/**
	 * Draws the board at height pixels and adds a right-hand note area width minus height wide,
	 * filled with lines from the match record. For example, width 600 and height 400 give a
	 * 200-pixel note. The HandAhead and HoldPlace lines are skipped when they are null or empty.
	 */
	public static byte[] createChessManualNoteGifPhoto(int matchid, int width, int height, boolean handnumber, int delay_ms, boolean minSize)
			throws IOException {

		List<Gostep> glist = MatchDAO.getChessManual(String.valueOf(matchid));
		MatchBean mb = null;
		try {
			// A failed lookup is logged and printed, which leaves mb null.
			mb = MatchDAO.getMatchByID(String.valueOf(matchid));
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		}
		int BoardSize = MatchDAO.getBoardSize(matchid);

		PhotoChessMannual cm = new PhotoChessMannual();
		cm.setBoardSize(BoardSize);
		cm.setGoStepList(glist);
		cm.setDisplayHandNumber(handnumber);
		cm.setBoardLength(height);

		cm.addRightNote(width - height);
		cm.addString("【示例棋社】");
		cm.addString(mb.getMatchName());
		cm.addString(mb.getBlackPlayerName());
		cm.addString(mb.getWhitePlayerName());
		cm.addString(String.valueOf(mb.getHandNumber()) + "手");
		if (mb.getHandAhead() != null && !mb.getHandAhead().equals("")) {
			cm.addString(mb.getHandAhead());
		}
		cm.addString(mb.getTieString());
		cm.addString(mb.getResultString());
		cm.addString(mb.getHoldDate());
		if (mb.getHoldPlace() != null && !mb.getHoldPlace().equals("")) {
			cm.addString(mb.getHoldPlace());
		}
		cm.setMinSize(minSize);
		byte[] bytes = cm.getNoteGifBytes(delay_ms);

		return bytes;
	}

	/**
	 * Turns auto-commit off so the check, trim and insert in the overload below form one
	 * transaction. Any failure is wrapped in a DBException.
	 */
	public static void refreshChessManualGifForMatch(int matchid, String type, int sidelength, boolean handnumber, int delay_ms)
			throws IOException, DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);

			refreshChessManualGifForMatch(database, matchid, type, sidelength, handnumber, delay_ms);

			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "生成图像出错出错。", "MatchDAO.refreshChessManualGifForMatch()");
		} finally {
			database.close();
		}
	}
	public static void refreshChessManualGifForMatch(Database database, int matchid, String type, int sidelength,
			boolean handnumber, int delay_ms) throws IOException, DBException, SQLException {

		// holdlock is a SQL Server table hint that keeps the shared lock until the transaction
		// ends. With auto-commit off, the checked range therefore stays locked until the caller
		// commits.
		String sql = "select ID from WorkPhoto holdlock where PhotoType = ? and ConnectID = ?";
		PreparedStatement ps = database.getPreparedStatement(sql);
		ps.setString(1, type);
		ps.setInt(2, matchid);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			return;
		}
		sql = "select count(*) from Workphoto where PhotoType = ?";
		ps = database.getPreparedStatement(sql);
		ps.setString(1, type);
		rs = ps.executeQuery();
		if (rs.next()) {
			int count = rs.getInt(1);
			// Here the trim starts above 1000 rows of this type.
			if (count > 1000) {
				sql = "delete WorkPhoto where PhotoType = ?"
						+ " and CreateDate = (select min(CreateDate) from WorkPhoto where PhotoType = ?)";
				ps = database.getPreparedStatement(sql);
				ps.setString(1, type);
				ps.setString(2, type);
				ps.addBatch();
				ps.addBatch();
				ps.executeBatch();
			}
		}
		byte[] bytes = createChessManualGifPhoto(matchid, sidelength, handnumber, delay_ms);
		int length = bytes.length;
		// Both dimensions are recorded as sidelength instead of being read from the rendered
		// image.
		int width = sidelength;
		int height = sidelength;
		String ext = "gif";

		sql = "select max(id) from WorkPhoto holdlock";
		rs = database.queryAll(sql);
		int id = 0;
		if (rs.next()) {
			id = rs.getInt(1);
		}
		id++;

		// Unlike the PNG path, the image bytes go into the insert itself, so the row is complete
		// after one statement.
		sql = "insert into WorkPhoto(ID, PhotoType, ConnectID, Photo, Width, Height, Length, Ext) ";
		sql += "values(?, ?, ?, ?, ?, ?, ?, ?)";

		ps = database.getPreparedStatement(sql);
		ps.setInt(1, id);
		ps.setString(2, type);
		ps.setInt(3, matchid);
		ps.setBytes(4, bytes);
		ps.setInt(5, width);
		ps.setInt(6, height);
		ps.setInt(7, length);
		ps.setString(8, ext);
		ps.execute();

	}

	public static void refreshChessManualNoteGifForMatch(int matchid, String type, int width, int height, boolean handnumber,
			int delay_ms, boolean minSize) throws IOException, DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);

			refreshChessManualNoteGifForMatch(database, matchid, type, width, height, handnumber, delay_ms, minSize);

			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "生成图像出错出错。", "MatchDAO.refreshChessManualGifForMatch()");
		} finally {
			database.close();
		}
	}

	/**
	 * This overload commits right after the trim. The deletion therefore persists even if
	 * rendering or the insert fails later, and the commit also ends the lock taken by the
	 * existence check.
	 */
	public static void refreshChessManualNoteGifForMatch(Database database, int matchid, String type, int width,
			int height, boolean handnumber, int delay_ms, boolean minSize) throws IOException, DBException, SQLException {
		String sql = "select ID from WorkPhoto holdlock where PhotoType = ? and ConnectID = ?";
		PreparedStatement ps = database.getPreparedStatement(sql);
		ps.setString(1, type);
		ps.setInt(2, matchid);
		ResultSet rs = ps.executeQuery();
		if (rs.next()) {
			return;
		}
		sql = "select count(*) from Workphoto where PhotoType = ?";
		ps = database.getPreparedStatement(sql);
		ps.setString(1, type);
		rs = ps.executeQuery();
		if (rs.next()) {
			int count = rs.getInt(1);
			// Here the trim starts above 10 rows of this type.
			if (count > 10) {
				sql = "delete WorkPhoto where PhotoType = ?"
						+ " and CreateDate = (select min(CreateDate) from WorkPhoto where PhotoType = ?)";
				ps = database.getPreparedStatement(sql);
				ps.setString(1, type);
				ps.setString(2, type);
				ps.addBatch();
				ps.addBatch();
				ps.executeBatch();
			}
		}
		database.commit();

		byte[] bytes = createChessManualNoteGifPhoto(matchid, width, height, handnumber, delay_ms, minSize);
		int length = bytes.length;
		String ext = "gif";

		sql = "select max(id) from WorkPhoto holdlock";
		rs = database.queryAll(sql);
		int id = 0;
		if (rs.next()) {
			id = rs.getInt(1);
		}
		id++;

		sql = "insert into WorkPhoto(ID, PhotoType, ConnectID, Photo, Width, Height, Length, Ext) ";
		sql += "values(?, ?, ?, ?, ?, ?, ?, ?)";

		ps = database.getPreparedStatement(sql);
		ps.setInt(1, id);
		ps.setString(2, type);
		ps.setInt(3, matchid);
		ps.setBytes(4, bytes);
		// The stored width and height are the requested sizes, not values measured from the GIF.
		ps.setInt(5, width);
		ps.setInt(6, height);
		ps.setInt(7, length);
		ps.setString(8, ext);
		ps.execute();

	}
}
