/*
 * Runs a live game through its save servlet and the AJAX move update. After each step it checks
 * the session message, the redirect, and the matchinlive and match rows. save posts the full form
 * each time; loggedIn and query come from GameRecordServletsTest.
 */
package com.brirorio.match.inlive;

import static com.brirorio.match.GameRecordServletsTest.loggedIn;
import static com.brirorio.match.GameRecordServletsTest.query;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.brirorio.TestSite.Browser;

/** A live game: created, its moves sent by the live page, then ended and saved to the record library. */
public class MatchInliveSaveServletTest {
	static final String PAGE = "http://localhost/matchinlivestart.jsp?x=1";

	/** Saves the form; victory is "BlackVict" when black won (any other name: white), players -1 are looked up by name. */
	static void save(Browser browser, String id, String state, String savedMatchID, String victory, String players) throws Exception {
		// players holds the black and white ids separated by a space. The victory name is sent as
		// a checkbox field with the value on.
		browser.multipart("/servlet/MatchInliveSaveServlet", PAGE, "ID", id, "GameGeneral", "1", "GameDetail", "3",
				"MatchName", "直播测试", "BlackName", "吴九", "BlackID", players.split(" ")[0], "BlackDan", "9段", "WhiteName", "郑十", "WhiteID", players.split(" ")[1],
				"WhiteDan", "3段", "TieNumber", "7.5", victory, "on", "ResultNumber", "R", "HandNumber", "3",
				"BoardSize", "19", "HoldDate", "2013-03-01", "HoldPlace", "北京", "MatchState", state, "SavedMatchID", savedMatchID);
	}

	@Test
	public void aLiveGameIsCreatedEditedAndSavedToTheRecordLibrary() throws Exception {
		Browser browser = loggedIn(5);
		// State 0 for a new game without a manual is refused with 没有棋谱 and writes nothing. State 1
		// then creates live game 1 with no saved match.
		save(browser, "0", "0", "-1", "BlackVict", "-1 -1");
		assertEquals("没有棋谱", browser.session().getAttribute("msg"));
		assertEquals("0", query("select count(*) from match"));
		save(browser, "0", "1", "-1", "BlackVict", "-1 -1");
		assertEquals("保存成功", browser.session().getAttribute("msg"));
		assertEquals("/matchinlivestart.jsp?id=1", browser.response.getHeaderField("Location").replaceAll("^http://[^/]*", ""));
		assertEquals("直播测试|1|null", query("select MatchName, MatchState, savedMatchID from matchinlive where ID=1"));

		// With the players now given by id, creating the same game again is refused as a duplicate
		// and sent back to the page.
		String players = query("select BlackPlayerID, WhitePlayerID from matchinlive").replace('|', ' ');
		save(browser, "0", "1", "-1", "BlackVict", players);
		assertEquals("棋局信息不可重复录入", browser.session().getAttribute("msg"));
		assertEquals(PAGE, browser.response.getHeaderField("Location"));

		// The moves are escaped twice, once for the Java string and once inside the arg1 JSON
		// string. The servlet therefore receives the two moves as JSON text.
		String moves = "{\\\"0\\\":{\\\"c\\\":1,\\\"x\\\":15,\\\"y\\\":3,\\\"LB\\\":[],\\\"comment\\\":\\\"\\\"},"
				+ "\\\"1\\\":{\\\"c\\\":2,\\\"x\\\":3,\\\"y\\\":15,\\\"LB\\\":[],\\\"comment\\\":\\\"\\\"}}";
		assertEquals("OK", new String(browser.post("/servlet/AjaxActionServlet",
				"{\"action\":\"updateInlive\",\"arg0\":\"1\",\"arg1\":\"" + moves + "\",\"arg2\":\"5\"}", "application/json", null), "GBK"));

		// Saving game 1 with state 0 and SavedMatchID 0 copies it into the match library with the
		// same manual length and sets savedMatchID to the new match.
		save(browser, "1", "0", "0", "BlackVict", players);
		String library = query("select savedMatchID from matchinlive where ID=1");
		assertEquals("直播测试|1|" + query("select datalength(Chessmanual) from matchinlive"), query("select MatchName, Result,"
				+ " datalength(Chessmanual) from match where ID=" + library));

		// Saving again with the library ID updates that match to a white win (2) instead of adding
		// one, so one match row remains.
		save(browser, "1", "0", library, "WhiteVict", players);
		assertEquals("0|" + library + "|2", query("select MatchState, savedMatchID, Result from matchinlive where ID=1"));
		assertEquals("2|1", query("select Result, count(*) from match group by Result"));
	}
}
