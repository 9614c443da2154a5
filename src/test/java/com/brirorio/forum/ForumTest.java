/*
 * Loads the forum schema into a running MariaDB, runs Forum.main, and checks the newest thread and
 * its first post as stored in the forum tables. It is skipped when nothing listens on the MariaDB
 * port.
 */
package com.brirorio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import com.brirorio.database.Database;

/**
 * Posts the thread of Forum's main into the forum's tables on the local MariaDB, database "forum"
 * with user and password "forum" (set up as README tells).
 */
public class ForumTest {

	@After
	public void connectThroughDataSource() {
		// Resets the static connection settings after each test so later tests in the same JVM use
		// the data source again.
		Database.DirectConnect = false;
		System.clearProperty("brirorio.database");
	}

	@Test
	public void postsAThreadWithItsFirstPost() throws Exception {
		try {
			new Socket("localhost", 3306).close();
		} catch (Exception e) {
			// assumeNoException marks the test as skipped rather than failed when the port cannot
			// be opened.
			Assume.assumeNoException("MariaDB is not running on localhost:3306", e);
		}
		// The site database is an in-memory H2 URL given by this property, while the forum tables
		// stay on MariaDB.
		System.setProperty("brirorio.database", "jdbc:h2:mem:forum");
		Connection forum = DriverManager.getConnection("jdbc:mysql://localhost/forum?user=forum&password=forum&characterEncoding=utf8");
		Statement st = forum.createStatement();
		InputStream schema = getClass().getResourceAsStream("/forum-schema.sql");
		// Statements are split at a semicolon followed by a line break; pieces holding only
		// comments or whitespace, such as text after the last statement, are skipped.
		for (String sql : new String(schema.readAllBytes(), "UTF-8").split(";\\s*\n"))
			if (sql.replaceAll("--.*", "").trim().length() > 0)
				st.execute(sql);

		Forum.main(new String[0]);

		// Takes the thread with the highest tid, the one just posted, joined to its posts, with
		// the count of forum_post_tableid rows for each post.
		ResultSet rs = st.executeQuery("select t.fid, t.author, t.authorid, t.subject, p.first, p.message, p.useip, "
				+ "(select count(*) from forum_post_tableid where pid = p.pid) from forum_thread t, forum_post p "
				+ "where p.tid = t.tid and t.tid = (select max(tid) from forum_thread)");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		assertEquals("admin", rs.getString(2));
		assertEquals(1, rs.getInt(3));
		assertEquals("Test Test中国2 *", rs.getString(4));
		// first is 1 for the opening post of the thread.
		assertEquals(1, rs.getInt(5));
		assertEquals("What你好  did you say?", rs.getString(6));
		assertEquals("127.0.0.1", rs.getString(7));
		// Exactly one forum_post_tableid row exists for the post.
		assertEquals(1, rs.getInt(8));
		forum.close();
	}
}
