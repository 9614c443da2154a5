/*
 * Copies site data into a MySQL forum database: it creates threads with their first post and adds
 * site users as forum members. Every public operation opens its own connection through
 * getConnection and closes it in a finally block. getConnection also refreshes the shared static
 * tablepre, and each query method builds its SQL only after that call, so every table name carries
 * the configured prefix. postThread writes the thread row, the post row and the post-id padding
 * rows in one transaction. The pushUserInfor variants read users from SiteUserDAO and insert only
 * usernames the forum does not yet have, each with a fresh salted password digest.
 */
package com.brirorio.forum;

import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDAO;
import com.brirorio.configure.Configure;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Forum {
	/**
	 * Reads host, database, user, password and table prefix from Configure, falling back to the
	 * given defaults, and opens a new connection with gbk character encoding; callers must close
	 * it.
	 */
	public static Connection getConnection() throws InstantiationException, IllegalAccessException,
			ClassNotFoundException, SQLException {
		String host = Configure.getConfigureStringValue(2250, "localhost");
		String database = Configure.getConfigureStringValue(2251, "forum");
		String username = Configure.getConfigureStringValue(2252, "root");
		String password = Configure.getConfigureStringValue(2253, "CHANGE_ME");
		// Reassigned on every connection, and trimmed so stray spaces in the setting never end up
		// inside table names.
		tablepre = Configure.getConfigureStringValue(2254, "").trim();
		// Loading the driver class by name registers it with DriverManager before the URL is
		// resolved.
		Class.forName("com.mysql.jdbc.Driver").newInstance();
		String uri = "jdbc:mysql://" + host + "/" + database + "?" + "user=" + username + "&password=" + password
				+ "&characterEncoding=gbk";
		// log the connection target without the password
		ExceptionLog.log("jdbc:mysql://" + host + "/" + database + "?" + "user=" + username);
		return DriverManager.getConnection(uri);
	}

	/**
	 * Table name prefix shared by all methods; it stays empty until the first getConnection call
	 * sets it.
	 */
	static String tablepre = "";

	/**
	 * Looks up the board id for an exact board name and returns the fixed id 2 when no board
	 * matches, rather than failing.
	 */
	public static int getForumBoardID(String boardname) throws SQLException, InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		Connection conn = null;
		try {
			conn = getConnection();
			String sql = "select fid from " + tablepre + "forum_forum where name=?";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, boardname);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return 2;
			}
			return rs.getInt(1);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Returns the member uid for the username, or -1 when there is no such member.
	 */
	public static int getUserID(String username) throws SQLException, InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		Connection conn = null;
		try {
			conn = getConnection();
			String sql = "select uid from " + tablepre + "ucenter_members where username=?";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, username);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt(1);
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * The board lookup uses its own connection, so an unknown board name still posts, into board
	 * 2.
	 */
	public static void postThread(String boardname, String subject, String message, String poster) throws SQLException,
			InstantiationException, IllegalAccessException, ClassNotFoundException {
		postThread(getForumBoardID(boardname), subject, message, poster);
	}

	/**
	 * Appends " *" to the subject, so "Hello" is stored as "Hello *" on both the thread and its
	 * first post.
	 */
	public static void postThread(int fid, String subject, String message, String poster) throws SQLException,
			InstantiationException, IllegalAccessException, ClassNotFoundException {
		subject += " *";
		Connection conn = null;
		// Unix time in seconds; the same value fills the thread's dateline and lastpost and the
		// post's dateline.
		int dateline = (int) (new Date().getTime() / 1000);
		try {
			conn = getConnection();
			// Autocommit is off so the thread, its first post and the padding rows are committed
			// together at the end.
			conn.setAutoCommit(false);
			String username = poster;
			int uid = 0;
			String sql = "select uid from " + tablepre + "ucenter_members where username=?";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, poster);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				uid = rs.getInt(1);
			} else {
				username = "admin";
				uid = 1;
			}
			// create thread
			sql = "insert into " + tablepre + "forum_thread ("
					+ "fid,author,authorid,subject,dateline,lastpost,lastposter,status) "
					+ "values (?,?,?,?,?,?,?,32)";
			// Generated keys are requested so the new thread id can be placed on the post row.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, fid);
			ps.setString(2, username);
			ps.setInt(3, uid);
			ps.setString(4, subject);
			ps.setInt(5, dateline);
			ps.setInt(6, dateline);
			ps.setString(7, username);
			int count = ps.executeUpdate();
			// A row count other than 1 rolls back and returns normally, so the caller receives no
			// exception.
			if (count != 1) {
				conn.rollback();
				return;
			}
			rs = ps.getGeneratedKeys();
			int tid = -1;
			if (rs.next()) {
				tid = rs.getInt(1);
			}
			if (tid == -1) {
				return;
			}
			// add first post
			sql = "insert into " + tablepre + "forum_post ("
					+ "fid,tid,first,author,authorid,subject,dateline,message,useip) "
					+ "values (?,?,1,?,?,?,?,?,?)";
			// first=1 marks this row as the thread's opening post, and useip is always the
			// loopback address.
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			ps.setInt(1, fid);
			ps.setInt(2, tid);
			ps.setString(3, username);
			ps.setInt(4, uid);
			ps.setString(5, subject);
			ps.setInt(6, dateline);
			ps.setString(7, message);
			ps.setString(8, "127.0.0.1");
			count = ps.executeUpdate();
			if (count != 1) {
				conn.rollback();
				return;
			}
			rs = ps.getGeneratedKeys();
			int pid = -1;
			if (rs.next()) {
				pid = rs.getInt(1);
			}
			if (pid == -1) {
				return;
			}
			// fill the post id table until it reaches the new post id
			for (;;) {
				// Empty rows are inserted into forum_post_tableid until a row with this pid or a
				// higher one exists. For example, if its highest pid is 40 and the new pid is 43,
				// rows 41 to 43 are added.
				sql = "select pid from " + tablepre + "forum_post_tableid where pid >= " + pid;
				// pid is an int, appended directly into the query text.
				ps = conn.prepareStatement(sql);
				rs = ps.executeQuery();
				if (rs.next()) {
					break;
				}
				// Each pass inserts one row made only of column defaults, and then the loop checks
				// again.
				sql = "insert into " + tablepre + "forum_post_tableid values()";
				ps = conn.prepareStatement(sql);
				ps.executeUpdate();
			}
			// Reached only after the thread, the post and the padding rows have all been written.
			conn.commit();
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Inserts a forum member unless the username already exists, in which case it returns without
	 * changing the stored password. A null regdate throws before any connection is opened.
	 */
	public static void pushUserInfor(String username, String password_mainsite, String email, String regip, Date regdate)
			throws SQLException, NoSuchAlgorithmException, InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		Connection conn = null;
		int dateline = (int) (regdate.getTime() / 1000);
		try {
			conn = getConnection();
			conn.setAutoCommit(false);
			String sql = "select uid from " + tablepre + "ucenter_members where username=?";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, username);
			ResultSet rs = ps.executeQuery();
			// An existing member makes this call a no-op.
			if (rs.next()) {
				return;
			}
			String uuid = UUID.randomUUID().toString();
			// A UUID string ends in 12 hex digits, so the salt is its last 6, e.g. "…426614174000"
			// gives "174000".
			String salt = uuid.substring(uuid.length() - 6);
			// The stored password is the lowercased digest of the lowercased site password
			// followed by the salt.
			String password_md5_2 = Tools.getMD5of(password_mainsite.toLowerCase() + salt).toLowerCase();

			sql = "insert into " + tablepre + "ucenter_members ("
					+ "username, password, email, regip, regdate, salt) " + "values (?,?,?,?,?,?)";
			ps = conn.prepareStatement(sql);
			ps.setString(1, username);
			ps.setString(2, password_md5_2);
			ps.setString(3, email);
			ps.setString(4, regip);
			ps.setInt(5, dateline);
			ps.setString(6, salt);
			ps.executeUpdate();
			conn.commit();
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * Pushes every user from SiteUserDAO.getValidateSiteUserList one at a time, each with its own
	 * connection and commit. If one user fails, the loop stops, but users already pushed stay in
	 * the forum.
	 */
	public static void pushAllUserInfor() throws DBException, NoSuchAlgorithmException, SQLException,
			InstantiationException, IllegalAccessException, ClassNotFoundException {
		List<SiteUser> list = SiteUserDAO.getValidateSiteUserList();
		for (SiteUser u : list) {
			pushUserInfor(u.getLoginName(), u.getPassWord().toLowerCase(), u.getEmail(), u.getRegIP(), u.getRegDate());
		}
	}

	/**
	 * Looks up one site user by name and pushes that user through the same insert path.
	 */
	public static void pushUserInfor(String username) throws DBException, NoSuchAlgorithmException, SQLException,
			InstantiationException, IllegalAccessException, ClassNotFoundException {
		SiteUser u = SiteUserDAO.getSiteUserByName(username);
		pushUserInfor(u.getLoginName(), u.getPassWord().toLowerCase(), u.getEmail(), u.getRegIP(), u.getRegDate());
	}

	/**
	 * Enables direct database connection, then posts a test thread to board 2 as admin.
	 */
	public static void main(String[] argv) throws NoSuchAlgorithmException, SQLException, InstantiationException,
			IllegalAccessException, ClassNotFoundException {
		Database.DirectConnect = true;
		postThread(2, "Test Test中国2", "What你好  did you say?", "admin");
	}
}
