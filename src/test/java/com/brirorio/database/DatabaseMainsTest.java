/*
 * Runs the main methods of several classes against the URL in URL and checks what they print. The
 * @BeforeClass step points both the brirorio.database property and Database.datasource at that
 * URL. output captures a main's printing, and match saves matches through MatchDAO for the mains
 * to read. After each test the connection switches are reset to the data source. After the class,
 * it waits for background statistics threads before clearing the property.
 */
package com.brirorio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brirorio.chessmanual.Prograss;
import com.brirorio.keyword.KeyWordDAO;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;
import com.brirorio.match.Player;
import com.brirorio.match.Player3DO;
import com.brirorio.match.PlayerDAO;
import com.brirorio.match.PlayerStatisticDAO;
import com.brirorio.sitegame.SiteGameDAO;
import com.brirorio.statistics.PlayerMatchDAO;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

/**
 * The mains that read the site's database: those that connect directly (the SQL Server URL, which
 * here reaches the database of the setting brirorio.database) and those that use jdbc/brirorio.
 */
public class DatabaseMainsTest {
	/**
	 * An in-memory H2 URL shared by the property and the data source, so both kinds of main see
	 * the same rows.
	 */
	static final String URL = "jdbc:h2:mem:mains";

	/**
	 * Lets a main that throws checked exceptions be passed as a lambda to output.
	 */
	interface Main {
		void run() throws Exception;
	}

	@BeforeClass
	public static void database() {
		System.setProperty("brirorio.database", URL);
		Database.datasource = new SQLServerDataSource(URL);
	}

	@After
	public void connectThroughDataSource() {
		// Turns both direct-connection switches off after each test, so the next test reads
		// through the data source again.
		Database.DirectConnect = false;
		PlayerMatchDAO.dao.setLocalConnect(false);
	}

	/* saving a match starts the players' statistics in the background: let it end on this database */
	@AfterClass
	public static void clear() throws InterruptedException {
		// Polls every 100 ms until no statistics threads remain, so none is still running when the
		// property is cleared.
		while (PlayerStatisticDAO.getThreadNumber() > 0)
			Thread.sleep(100);
		System.clearProperty("brirorio.database");
	}

	/**
	 * Captures everything a main prints, written and decoded as UTF-8. The finally block puts the
	 * previous System.out back even when the main throws.
	 */
	static String output(Main main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString("UTF-8");
	}

	/**
	 * Saves a match with only the players, the result, the date and the Final flag set, and
	 * returns the ID that saveMatch gives.
	 */
	static int match(int black, int white, int result, String date, int fin) throws DBException {
		MatchBean mb = new MatchBean();
		mb.BlackPlayerID = black;
		mb.WhitePlayerID = white;
		mb.Result = result;
		mb.HoldDate = java.sql.Date.valueOf(date);
		mb.Final = fin;
		return MatchDAO.saveMatch(mb, 1);
	}

	@Test
	public void longestWinningRunAndFinalWins() throws Exception {
		int a = PlayerDAO.savePlayer(new Player(0, "古力", null, 1, "9d", java.sql.Date.valueOf("1983-02-01"), "重庆",
				"中国", 0, 0, 1, 0, 0, 0, "", 1));
		int b = PlayerDAO.savePlayer(new Player(0, "常昊", null, 1, "9d", java.sql.Date.valueOf("1976-11-07"), "上海",
				"中国", 0, 0, 1, 0, 0, 0, "", 1));
		// a wins, loses once, then wins five in a row; the last one and the loss are finals
		String[] days = { "2010-01-01", "2010-01-02", "2010-01-03", "2010-01-04", "2010-01-05", "2010-01-06",
				"2010-01-07", "2010-01-08" };
		// Every day gets result 1 except index 2, which gets 2. Indexes 2 and 7 are finals, so the
		// run after the loss is indexes 3 to 7, five matches.
		for (int i = 0; i < days.length; i++)
			match(a, b, i == 2 ? 2 : 1, days[i], i == 2 || i == 7 ? 1 : 0);

		String runs = output(() -> Player3DO.main(new String[0]));
		assertTrue(runs, runs.contains("Count=1\n") && runs.contains("古力 - 常昊  5  2010-01-04  ->  2010-01-08\n"));
		// the five-match runs: a's wins, then b's losses
		assertEquals(a, ((Player3DO.ContinuousResult) Player3DO.calcContinuous3Match(1)[0].get(0)).getPlayerid());
		assertEquals(b, ((Player3DO.ContinuousResult) Player3DO.calcContinuous3Match(0)[0].get(0)).getPlayerid());
		// both finals were won, by the black and by the white player
		String finals = output(() -> PlayerMatchDAO.main(new String[0]));
		assertTrue(finals, finals.contains("Count=2\n"));
	}

	@Test
	public void stepsOfAStoredRecord() throws Exception {
		// The record is stored under ID 61317, the match whose steps Prograss.main is expected to
		// print.
		int id = match(0, 0, 0, "2011-05-05", 0);
		Connection c = Database.datasource.getConnection();
		PreparedStatement ps = c.prepareStatement("update Match set ID=61317 where ID=?");
		ps.setInt(1, id);
		ps.executeUpdate();
		c.close();
		// The record has three moves and then two one-move branches, so its longest line has four
		// moves, which matches Step:4.
		byte[] sgf = "(;GM[1]SZ[19];B[pd];W[dp];B[pp](;W[dd])(;W[dc]))".getBytes("GBK");
		MatchDAO.saveChessManual(61317, new ByteArrayInputStream(sgf), sgf.length, "a.sgf", "");

		String steps = output(() -> Prograss.main(new String[0]));
		assertTrue(steps, steps.contains("Step:4\n"));
	}

	@Test
	public void siteGameKeywordsAndIpAddresses() throws Exception {
		Connection c = Database.datasource.getConnection();
		c.createStatement().executeUpdate("insert into SiteUser(ID, LoginName, FullName) values(0, 'admin', '管理员')");
		PreparedStatement ps = c.prepareStatement("insert into PE_StatIpInfo(StartIp,EndIp,Address) values(?,?,?)");
		// The range starts at the first address whose first two bytes are 202 and 102 and ends at
		// the last one under 202 and 103. Lookups in those two blocks find the city, and lookups
		// just outside them find nothing.
		ps.setLong(1, 202L << 24 | 102 << 16);
		ps.setLong(2, 202L << 24 | 103 << 16 | 0xffff);
		ps.setString(3, "北京市");
		ps.executeUpdate();
		c.close();
		KeyWordDAO.setMatchKeyWord(1, "中国流 旧词");

		String game = output(() -> SiteGameDAO.main(new String[0]));
		assertTrue(game, game.contains("示例同学会2011年围棋比赛\n"));
		String ips = output(() -> util.ipdatabase.Test.main(new String[0]));
		assertTrue(ips, ips.contains("202.101.132.1 \n") && ips.contains("202.102.132.1 北京市\n")
				&& ips.contains("202.103.132.1 北京市\n") && ips.contains("202.104.132.1 \n"));
		// main rewrites match 1's keywords: 中国流 is kept, 旧词 is dropped, others are added, and each
		// word is followed by a space.
		KeyWordDAO.main(new String[0]);
		assertEquals("三劫循环 三连星 中国流 超时胜 ", KeyWordDAO.getMatchKeywords(1));
	}
}
