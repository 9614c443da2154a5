/*
 * Uses a simulated browser against the in-process site to upload, preview, save, edit and
 * de-duplicate records, save result-only rows, import a ZIP in the background and score stored
 * records, then checks the rows in the database. Helpers create and log in users, flatten query
 * results into one string, and run the two-step upload in which the first post parses a file into
 * a session preview and the second saves that preview as a form. Background work is checked by
 * polling with a bounded number of tries.
 */
package com.brirorio.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import com.brirorio.TestSite;
import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;

/** Game records through the site: upload and edit, result-only rows, a ZIP import, scoring. */
public class GameRecordServletsTest {
	static final String SAVE = "/servlet/com.brirorio.match.MatchSaveServlet";
	static final String INPUT = "http://localhost/matchinput.jsp";
	/**
	 * An empty multipart file part with no name, sent when a form has no file.
	 */
	static final File NO_FILE = new File("", new byte[0]);

	/** A browser logged in as a new site user with this ID. */
	public static Browser loggedIn(int id) throws Exception {
		// The user is inserted directly and then logged in through LoginServlet with the same
		// hash, so the browser carries that user's session.
		Connection conn = TestSite.database();
		PreparedStatement ps = conn.prepareStatement("insert into SiteUser(ID,LoginName,FullName,PassWord) values(?,?,?,?)");
		ps.setInt(1, id);
		ps.setString(2, "user" + id);
		ps.setString(3, "User " + id);
		ps.setString(4, "e14fcd72fc01736928c70c08a0328de5");
		ps.executeUpdate();
		conn.close();
		Browser browser = new Browser();
		browser.post("/servlet/LoginServlet", "userid=user" + id + "&passwdmd5=e14fcd72fc01736928c70c08a0328de5", null, INPUT);
		return browser;
	}

	/**
	 * Joins every column of every row with |, so two rows of one column 1 and 2 give 1|2, and no
	 * rows give an empty string.
	 */
	public static String query(String sql) throws Exception {
		Connection conn = TestSite.database();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		String row = "";
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				row += (row.isEmpty() ? "" : "|") + rs.getString(i);
		conn.close();
		return row;
	}

	/** Uploads the record for a preview, then saves the preview as the form shows it (ID 0: new). */
	static MatchBean upload(Browser browser, String sgf, int id, String place, String size) throws Exception {
		// byManual 1 with ID 0 only parses the file, leaving the parsed record in the session as
		// MB for the next post.
		browser.multipart(SAVE, INPUT, "byManual", "1", "ID", "0", "file", new File("game.sgf", sgf.getBytes("GBK")));
		MatchBean mb = (MatchBean) browser.session().getAttribute("MB");
		// byManual 0 saves the form; every field is copied from the preview except the ID, place
		// and board size. A result number of -1 is sent as R, and no file is attached.
		browser.multipart(SAVE, INPUT, "byManual", "0", "ID", "" + id, "GameGeneral", "" + mb.GameGeneralID,
				"GameDetail", "" + mb.GameDetailID, "MatchName", mb.MatchName, "BlackName", mb.BlackPlayerName,
				"BlackID", "" + mb.BlackPlayerID, "BlackDan", mb.BlackDan, "WhiteName", mb.WhitePlayerName,
				"WhiteID", "" + mb.WhitePlayerID, "WhiteDan", mb.WhiteDan, "Check_Tiemu", "on",
				"TieNumber", "" + mb.TieNumber, "BlackVict", "on", "ResultNumber", mb.ResultNumber == -1 ? "R" : "" + mb.ResultNumber,
				"HandNumber", "" + mb.HandNumber, "BoardSize", size, "HoldDate", mb.HoldDateString, "HoldPlace", place, "validateNum", "",
				"file", NO_FILE);
		return mb;
	}

	@Test
	public void anUploadedRecordIsPreviewedSavedEditedAndNotTakenTwice() throws Exception {
		Browser browser = loggedIn(5);
		String sgf = "(;GM[1]FF[4]SZ[19]EV[第一届测试杯]DT[2010-05-01]PB[张三]BR[5段]PW[李四]KM[7.5]RE[黑中盘胜];B[pd];W[dp];B[pp];W[dd])";
		MatchBean mb = upload(browser, sgf, 0, "北京", "19");
		// The preview counts the four moves of the record as its hand number.
		assertEquals("张三 李四 4", mb.BlackPlayerName + " " + mb.WhitePlayerName + " " + mb.HandNumber);
		// The redirect's port number is removed so the check works with whatever port the site
		// runs on.
		assertEquals("http://localhost/matchlist.jsp?cu=y&uid=5", browser.response.getHeaderField("Location").replaceAll(":\\d+/", "/"));
		// The saved row keeps the record with the same length as its GBK bytes, a result of 1 with
		// result number -1.0, type sgf and an MD5 value.
		assertEquals("第一届测试杯|北京|1|-1.0|sgf|TRUE|" + sgf.getBytes("GBK").length, query("select MatchName, HoldPlace, Result, ResultNumber,"
				+ " ChessmanualType, MD5String is not null, datalength(Chessmanual) from match where UploadID=5"));
		String id = query("select ID from match where UploadID=5");

		// Posting with the stored ID edits that row instead of adding one, and records the editing
		// user.
		upload(browser, sgf, Integer.parseInt(id), "天津", "19");
		assertEquals("天津|5", query("select HoldPlace, LastEditID from match where UploadID=5"));

		// A new upload of the same record is refused back to the form, and the count below stays
		// 1.
		upload(browser, sgf, 0, "北京", "19");
		assertTrue((String) browser.session().getAttribute("msg"),
				((String) browser.session().getAttribute("msg")).startsWith("上载的棋谱与库中已有的棋局重复"));
		assertEquals(INPUT, browser.response.getHeaderField("Location"));
		assertEquals("1", query("select count(*) from match where UploadID=5"));

		// the players' statistics are counted in the background
		String counts = "";
		// Polls up to 300 times at 100 ms, about 30 seconds; the sleep runs in the update clause,
		// so the first query is made at once.
		for (int i = 0; i < 300 && !counts.equals("1|1|1|1|0"); i++, Thread.sleep(100))
			counts = query("select sum(BlackCount), sum(BlackVictoryCount), sum(BlackCount_MID), sum(BlackVictoryCount_MID), sum(WhiteCount)"
					+ " from PlayerStatistic where ID=" + mb.BlackPlayerID);
		// Black played and won one game, counted also in the _MID columns, and has no white games.
		assertEquals("1|1|1|1|0", counts);
	}

	@Test
	public void aKomiGivenInStonesIsPreviewedAsGiven() throws Exception {
		Browser browser = loggedIn(8);
		// The komi is given as text rather than a number.
		String sgf = "(;GM[1]SZ[19]EV[第四届测试杯]DT[2013-03-02]PB[吴九]PW[郑十]KM[3又3/4子]RE[B+R];B[pd];W[dp])";
		browser.multipart(SAVE, INPUT, "byManual", "1", "ID", "0", "file", new File("game.sgf", sgf.getBytes("GBK")));
		MatchBean mb = (MatchBean) browser.session().getAttribute("MB");
		// The preview keeps the komi text as written and prefixes it, with no conversion to
		// points.
		assertEquals("黑贴3又3/4子", mb.getTieziString());
	}

	@Test
	public void aBlankMarginBringsTheFormBackWithAMessage() throws Exception {
		Browser browser = loggedIn(9);
		// A black win is ticked but the result number is left blank, which the servlet rejects as
		// a number format error.
		browser.multipart(SAVE, INPUT, "byManual", "0", "ID", "0", "GameGeneral", "1", "GameDetail", "1", "MatchName", "第一轮",
				"BlackName", "钱一", "BlackID", "-1", "BlackDan", "", "WhiteName", "孙二", "WhiteID", "-1", "WhiteDan", "",
				"Check_Tiemu", "on", "TieNumber", "7.5", "BlackVict", "on", "ResultNumber", "", "HandNumber", "200",
				"BoardSize", "19", "HoldDate", "2013-03-03", "HoldPlace", "", "validateNum", "", "file", NO_FILE);
		assertEquals(INPUT, browser.response.getHeaderField("Location"));
		assertTrue(((String) browser.session().getAttribute("msg")).startsWith("数字格式错误。"));
		// The form comes back filled with what was sent, so the entered black name is still in the
		// session bean.
		assertEquals("钱一", ((MatchBean) browser.session().getAttribute("MB")).BlackPlayerName);
	}

	@Test
	public void resultOnlyRowsAreSavedAndIncompleteRowsSkipped() throws Exception {
		// Two rows are sent; the second has no white player and must be skipped, while the first
		// is saved with no uploader.
		new Browser().multipart("/servlet/MatchSimpleSaveServlet", INPUT, "GameDetailID", "3", "ROW", "2",
				"matchname_1", "第一轮", "blackplayer_1", "赵六", "whiteplayer_1", "王五", "holddate_1", "2011-06-03", "whitevictory_1", "on",
				"matchname_2", "第二轮", "blackplayer_2", "王五", "whiteplayer_2", "", "holddate_2", "2011-06-04", "blackvictory_2", "on");
		// A single row with seven fields proves only one match was saved: result 2 for the white
		// win, uploader 0, and the date stored at midnight.
		assertEquals("3|第一轮|2|白中盘胜|0|2011-06-03 00:00:00|赵六", query("select m.GameID, MatchName, Result, ResultString, UploadID, HoldDate, p.Name"
				+ " from match m, Player p where p.ID=m.BlackPlayerID and UploadID=0"));
	}

	@Test
	public void aZipOfRecordsIsImportedInTheBackgroundWithItsProgressReadable() throws Exception {
		Browser browser = loggedIn(6);
		// Without a ZIP file the servlet only sets a message asking for one.
		browser.multipart("/servlet/ZipManualUploadServlet", INPUT, "GameGeneral", "1", "NationID", "1", "file", NO_FILE);
		assertEquals("请指定ZIP文件，其中包含SGF等格式的棋谱。", browser.session().getAttribute("msg"));

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("a.sgf"));
		out.write("(;GM[1]SZ[19]EV[第三届测试杯]DT[2012-07-03]PB[孙七]PW[周八]KM[7.5]RE[B+R];B[pd];W[dp])".getBytes("GBK"));
		out.putNextEntry(new ZipEntry("notes.txt"));
		out.write("notes".getBytes());
		out.close();
		// The upload returns once the import has started, before any record is saved.
		browser.multipart("/servlet/ZipManualUploadServlet", INPUT, "GameGeneral", "1", "NationID", "1", "file", new File("records.zip", zip.toByteArray()));
		assertEquals("上载ZIP棋谱...", browser.session().getAttribute("msg"));

		String progress = "";
		// The progress key is UPLOADRESULT followed by the uploader's ID, 6 here; polls up to 100
		// times at 100 ms until the text contains Result.
		for (int i = 0; i < 100 && !progress.contains("Result"); i++, Thread.sleep(100))
			progress = new String(browser.post("/servlet/AjaxActionServlet", "{\"action\":\"getProgressInfor\",\"arg0\":\"UPLOADRESULT6\"}",
					"application/json", null), "GBK");
		// The SGF entry is imported and the text entry is reported as a file of the wrong type,
		// without stopping the import.
		assertTrue(progress, progress.contains("上载成功：1") && progress.contains("notes.txt文件类型不匹配：txt"));
		assertEquals("孙七", query("select p.Name from match m, Player p where p.ID=m.BlackPlayerID and UploadID=6"));
	}

	@Test
	public void aStoredRecordIsScoredWithGnuGo() throws Exception {
		// black holds columns a-e, white f-i of a 9x9 board, no result: 45 to 36 points
		StringBuilder sgf = new StringBuilder("(;GM[1]SZ[9]EV[2012年测试赛]DT[2012-01-01]PB[甲]PW[乙]KM[7.5]");
		// Black plays column e and white column f on each of the nine rows, 18 moves with no
		// captures.
		for (char y = 'a'; y <= 'i'; y++)
			sgf.append(";B[e").append(y).append("];W[f").append(y).append(']');
		Browser browser = loggedIn(7);
		upload(browser, sgf.append(')').toString(), 0, "", "9");
		String score = new String(browser.post("/servlet/AjaxActionServlet",
				"{\"classname\":\"com.brirorio.match.MatchService\",\"method\":\"calcResult\",\"arg0\":\"" + query("select ID from match where UploadID=7") + "\",\"arg1\":\"18\"}", "application/json", null), "GBK");
		// Black's area is 5 x 9 = 45 and white's 4 x 9 = 36, so B+9.0; with the record's komi of
		// 7.5 black wins by 9 - 7.5 = 1.5.
		assertTrue(score, score.startsWith("B+9.0") && score.endsWith("\t黑胜1.5目"));

		// a game played on the site, scored with the komi of its table
		Connection conn = TestSite.database();
		// The site-played game gets a komi of 6.5 in its row, and KM is removed from its record.
		PreparedStatement ps = conn.prepareStatement("insert into Man_Man_Match(ID, BoardSize, TieNumber, Tiezi, HandNumber, ChessManual, ChessManual2) values(1, 9, 6.5, 0, 0, ?, '')");
		ps.setString(1, sgf.toString().replace("KM[7.5]", ""));
		ps.executeUpdate();
		conn.close();
		score = new String(browser.post("/servlet/AjaxActionServlet",
				"{\"classname\":\"com.brirorio.match.manman.MatchDAO\",\"method\":\"calcResult\",\"arg0\":\"1\"}", "application/json", null), "GBK");
		// The same 9 points less 6.5 give 2.5, so the komi comes from the row, not from the
		// record.
		assertTrue(score, score.startsWith("B+9.0") && score.endsWith("\t黑胜2.5目"));
	}
}
