/*
 * Creates the schema from the schema.sql resource in an in-memory H2 database in SQL Server mode
 * and installs it as Database.datasource. The tests then call the DAO classes directly to check
 * that their statements run on that schema. The schema is built once for the class, and
 * DB_CLOSE_DELAY=-1 keeps the database alive between connections, so one test's rows stay for the
 * others. The tests therefore use different game and row numbers.
 */
package com.brirorio.database;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brirorio.baseinfo.GameDetailInfor;
import com.brirorio.baseinfo.GameDetailInforDAO;
import com.brirorio.bbs.BBS;
import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDAO;
import com.brirorio.common.UserDAO;
import com.brirorio.match.MatchDAO;
import com.brirorio.news.NewsBean;
import com.brirorio.news.NewsDAO;
import com.brirorio.sitegame.JoinTable;
import com.brirorio.sitegame.JoinTableDAO;

/**
 * Creates the shipped schema in H2 (SQL Server mode) and runs the code's own statements on it.
 */
public class SchemaTest {

	@BeforeClass
	public static void createSchema() throws Exception {
		JdbcDataSource ds = new JdbcDataSource();
		// DATABASE_TO_UPPER=FALSE and CASE_INSENSITIVE_IDENTIFIERS keep names as written but match
		// them in any case. NON_KEYWORDS lets YEAR, MONTH and DAY serve as column names.
		ds.setURL("jdbc:h2:mem:schematest;DB_CLOSE_DELAY=-1;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
				+ "CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=YEAR,MONTH,DAY");
		InputStream in = SchemaTest.class.getResourceAsStream("/schema.sql");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the whole resource into memory before splitting it into statements.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		Connection c = ds.getConnection();
		Statement st = c.createStatement();
		// Splits where a semicolon ends a line, allowing trailing spaces or tabs and LF or CRLF,
		// so a semicolon inside a line stays in its statement. Pieces that hold only -- comments
		// or whitespace are skipped.
		for (String sql : new String(out.toByteArray(), "UTF-8").split(";[ \t]*\r?\n"))
			if (sql.replaceAll("--.*", "").trim().length() > 0)
				st.execute(sql);
		c.close();
		// Installed last, so every DAO call in the tests runs on this schema.
		Database.datasource = ds;
	}

	@Test
	public void newsTakesTheNextIdAndKeepsItsPhoto() throws Exception {
		// Consecutive calls give consecutive ids. A new item has a publish time set and a click
		// count of 0.
		int first = NewsDAO.addNewsContent("t1", "c1", 0, 1);
		int second = NewsDAO.addNewsContent("t2", "c2", 0, 1);
		assertEquals(first + 1, second);
		NewsBean news = NewsDAO.getNewsDetail(String.valueOf(second));
		assertEquals("c2", news.getContent());
		assertNotNull(news.getPublishTime());
		assertEquals("0", news.getClickingRate());

		// The photo includes a negative byte, and the check requires it to come back byte for
		// byte.
		byte[] photo = { 1, 2, 3, (byte) 0xff };
		NewsDAO.addNewsPhoto(second, "p", "png", 1, 1, new ByteArrayInputStream(photo), photo.length);
		List<Integer> ids = NewsDAO.getPhotoId(String.valueOf(second));
		assertEquals(1, ids.size());
		assertArrayEquals(photo, NewsDAO.getDisplayPhoto(String.valueOf(ids.get(0))));
	}

	@Test
	public void bbsNoteIsDatedAndCountsReadings() throws Exception {
		// After one addReadingtimes the count is 1. getNotesCount is 1 because no other test here
		// adds a note.
		long id = BBS.addNote("0", "1", "user", "title", "content", "ie");
		BBS.addReadingtimes(String.valueOf(id));
		Hashtable<String, String> note = BBS.getNote(String.valueOf(id));
		assertEquals("1", note.get("readingtimes"));
		assertEquals("0", note.get("deleted"));
		assertEquals(1, BBS.getNotesCount());
	}

	@Test
	public void registeredUserIsValidCountsLoginsAndJoinsASiteGame() throws Exception {
		SiteUser user = new SiteUser();
		user.setLoginName("u7");
		user.setPassWord("pw");
		// A newly saved user is valid (1) and has a registration date. recordLoginInfor raises the
		// login count to 1, and isExsists answers with the string True.
		int id = SiteUserDAO.saveSiteUser(user);
		SiteUserDAO.recordLoginInfor(id);
		SiteUser saved = SiteUserDAO.getSiteUserByName("u7");
		assertEquals(id, saved.getID());
		assertEquals(1, saved.getValidate());
		assertNotNull(saved.getRegDate());
		assertEquals(1, saved.getLoginTimes());
		assertEquals("True", UserDAO.isExsists("u7"));

		// Joining site game 3 stores the user's name and a join date but leaves the entry
		// unvalidated, so the valid count stays 0.
		JoinTableDAO.joinGame(3, id, "memo");
		JoinTable joined = JoinTableDAO.getJointTableByUserID(3, id);
		assertEquals("u7", joined.getUserName());
		assertNotNull(joined.getJoinDate());
		assertFalse(joined.isValidate());
		assertEquals(0, JoinTableDAO.getValidCount(3));
	}

	@Test
	public void editionWithoutMatchesIsListedWhenAsked() throws Exception {
		int id = GameDetailInforDAO.addGameInfor(41, "第一届");
		List<GameDetailInfor> list = GameDetailInforDAO.getGameDetailInforBy("41", String.valueOf(id));
		assertEquals(1, list.size());
		assertEquals("第一届", list.get(0).getName());
	}

	@Test
	public void anEditionNameIsFoundOnlyUnderItsOwnGame() throws Exception {
		// The same name and date is first filed under game 44. Looking it up under 43 must give an
		// edition of 43, not the one made for 44.
		GameDetailInforDAO.getDetailID(44, "第一届名人战", "2010-05-01");
		int id = GameDetailInforDAO.getDetailID(43, "第一届名人战", "2010-05-01");
		assertEquals("43", GameDetailInforDAO.getGameDetailInforBy("43", String.valueOf(id)).get(0).getGeneralID());
	}

	@Test
	public void theMatchesOfAnEditionWithoutAManualLeaveOutThoseWithOne() throws Exception {
		Connection c = Database.datasource.getConnection();
		// Matches 70 and 71 are both in edition 970, but only 71 has a manual. Both the int and
		// the String overloads must list match 70 alone.
		c.createStatement().execute("insert into Player(ID, Name) values (70, 'a'), (71, 'b');"
				+ "insert into SiteUser(ID, LoginName) values (70, 'u70');"
				+ "insert into GameDetailInfor(ID, GeneralID, Name) values (970, 45, '第一届');"
				+ "insert into Match(ID, GameID, BlackPlayerID, WhitePlayerID, UploadID, Chessmanual) values"
				+ " (70, 970, 70, 71, 70, null), (71, 970, 71, 70, 70, X'28293B')");
		c.close();
		assertEquals(70, MatchDAO.getMatchWithnoChessManual(970).get(0).getID());
		assertEquals(1, MatchDAO.getMatchWithnoChessManual("970").size());
	}

	@Test
	public void upperCaseSelectReturnsRows() throws Exception {
		// For this one-value query executeSQL returns two Properties, and the computed value is
		// read from the second under Column1.
		List<Properties> rows = Database.executeSQL("SELECT 1 + 1");
		assertEquals(2, rows.size());
		assertEquals("2", rows.get(1).getProperty("Column1"));
	}

	@Test
	public void sqlFileKeepsChineseText() throws Exception {
		StringBuilder sql = new StringBuilder();
		// Thirty inserts, each followed by a go line, with CRLF line ends.
		for (int i = 1; i <= 30; i++)
			sql.append("insert into GameDetailInfor(ID, GeneralID, Name) values(").append(900 + i)
					.append(", 42, '第").append(i).append("届全国围棋个人赛')\r\ngo\r\n");
		File file = File.createTempFile("schematest", ".sql");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// getBytes() writes in the platform's default charset, and executeSQLFile must read the
		// names back as they were written.
		out.write(sql.toString().getBytes());
		out.close();
		Database.executeSQLFile(file);
		for (GameDetailInfor infor : GameDetailInforDAO.getGameDetailInfor("42"))
			assertEquals("第" + (Integer.parseInt(infor.getID()) - 900) + "届全国围棋个人赛", infor.getName());
		assertEquals(30, GameDetailInforDAO.getGameDetailInfor("42").size());
	}
}
