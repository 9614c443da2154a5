/*
 * Covers Go problems with their two uploaded images and click counts, members' and visitors' votes
 * for games, month-best picking, and signing up for a site tournament, all through
 * TestSite.Browser and the Member SQL helpers. The matches helper seeds three games whose IDs and
 * dates the vote tests rely on, and jpeg makes test images of a chosen size. Checks compare
 * redirect targets and session messages, then the rows the servlets wrote.
 */
package com.brirorio.vote;

import static com.brirorio.Member.execute;
import static com.brirorio.Member.location;
import static com.brirorio.Member.login;
import static com.brirorio.Member.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;
import com.brirorio.tsumego.TsumegoDAO;

/** Go problems with their images, votes for games, and signing up for a site tournament. */
public class ProblemVoteServletsTest {
	/** Three games from the given ID: two in November and one in October of the year. */
	static void matches(int id, int year) throws Exception {
		// With id 11 this inserts matches 11 and 12 in November and 13 in October, players 1 and 2
		// swapping colours in the last.
		execute("insert into Match(ID, MatchName, BlackPlayerID, WhitePlayerID, HoldDate) values (" + id + ", 'A', 1, 2, '" + year + "-11-03'), ("
				+ (id + 1) + ", 'B', 1, 2, '" + year + "-11-20'), (" + (id + 2) + ", 'C', 2, 1, '" + year + "-10-05')");
	}

	/**
	 * A blank square JPEG; different sizes give different bytes, so the two uploaded images can be
	 * told apart when served back.
	 */
	static byte[] jpeg(int size) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		return jpeg.toByteArray();
	}

	@Test
	public void aProblemIsAddedItsTwoImagesServedBackAndItsClicksCounted() throws Exception {
		byte[] problem = jpeg(300), answer = jpeg(200);
		Browser admin = new Browser();
		admin.multipart("/servlet/AddTsumegoServlet", null, "title", "第一题", "content", "黑先活", "description", "点眼",
				"file0", new File("q.jpg", problem), "file1", new File("a.jpg", answer));
		assertEquals("/tsumego/tsumego.jsp", location(admin));
		// The content field is stored in DESCRIPTION and the description field in RESULT, and the
		// problem gets ID 1.
		assertEquals("1|第一题|黑先活|点眼|0", rows("select ID, TITLE, DESCRIPTION, RESULT, UPLOAD_ID from TSUMEGO"));

		// photoName chooses the column, TPHOTO for the problem image and RPHOTO for the answer;
		// the bytes must come back unchanged.
		assertArrayEquals(problem, admin.get("/servlet/ImagesServlet?photoid=1&photoName=TPHOTO"));
		assertEquals("image/jpeg", admin.response.getContentType());
		assertArrayEquals(answer, admin.get("/servlet/ImagesServlet?photoid=1&photoName=RPHOTO"));
		// An unknown problem ID gives an empty body rather than an error.
		assertEquals(0, admin.get("/servlet/ImagesServlet?photoid=2&photoName=TPHOTO").length);
		// Counting a click returns the new count as text and writes it to the table as well.
		assertEquals("1", TsumegoDAO.getClickingRate("0", "1"));
		assertEquals("1", rows("select CLICKINGRATE from TSUMEGO"));
	}

	@Test
	public void aMembersTickedGamesGetAVoteEachOnceAndAFormWithNoneTickedIsAnError() throws Exception {
		matches(11, 2025);
		Browser member = login(5, "zhang");
		// Each ticked box votes once, so matches 11 and 13 each gain a vote.
		member.multipart("/servlet/VoteServlet", null, "vote", "11", "vote", "13");
		assertEquals("/vote.jsp", location(member));
		// A second vote by the same member is not counted, leaving match 12 at 0.
		member.multipart("/servlet/VoteServlet", null, "vote", "12");
		// A form with no vote field at all leads to an error page.
		member.multipart("/servlet/VoteServlet", null, "other", "1");
		assertTrue(location(member).startsWith("/pageerr.jsp?error="));
		assertEquals("11|1\n12|0\n13|1", rows("select ID, VotingAmount from Match where ID > 10 order by ID"));
		// Only one voting record is kept for member 5 despite the two posts.
		assertEquals("5", rows("select UserId from UserVotingRecord"));
	}

	@Test
	public void votesForGamesPickEachMonthsBest() throws Exception {
		matches(1, 2026);
		Browser visitor = new Browser();
		// ids is a comma-ended list; with a month the redirect carries it on to the view page.
		visitor.post("/servlet/MatchVotingServlet", "ids=2,&month=2026-11", null, null);
		assertEquals("/matchvotingview.jsp?month=2026-11", location(visitor));
		visitor.get("/servlet/MatchVotingServlet?ids=3,1,");
		assertEquals("/matchvotingview.jsp", location(visitor));
		// A non-numeric ID gives an error page and adds no vote, as the counts below show.
		visitor.get("/servlet/MatchVotingServlet?ids=x,");
		assertTrue(location(visitor).startsWith("/pageerr.jsp?error="));
		assertEquals("1|1\n2|1\n3|1", rows("select ID, VotingAmount from Match where ID < 10 order by ID"));
		// October's only match 3 is its month's best, and match 2 is picked for November.
		assertEquals("2026|10|3\n2026|11|2", rows("select BestYear, BestMonth, MatchID from MonthBestMatch order by BestMonth"));
	}

	@Test
	public void aMemberSignsUpForATournamentThenWithdrawsButAVisitorCannot() throws Exception {
		// Passed as the page the form came from; the redirect goes back to its path without the
		// host.
		String page = "http://localhost/sitegame.jsp?id=2";
		Browser visitor = new Browser();
		// A visitor is not signed up; the refusal only comes back as a session message.
		visitor.multipart("/servlet/JoinTableServlet", page, "UserMemo", "x", "sid", "2");
		assertEquals("没有登录。", visitor.session().getAttribute("msg"));

		Browser member = login(6, "li");
		member.multipart("/servlet/JoinTableServlet", page, "UserMemo", "业余五段", "sid", "2");
		assertEquals("/sitegame.jsp?id=2", location(member));
		assertEquals("报名成功", member.session().getAttribute("msg"));
		assertEquals("2|6|业余五段|0", rows("select sitegameID, Userid, UserMemo, Quit from SiteGameJoinTable"));

		// Quit=1 updates the member's row with the new memo instead of adding a second row.
		member.multipart("/servlet/JoinTableServlet", page, "UserMemo", "有事", "sid", "2", "Quit", "1");
		assertEquals("退出报名成功", member.session().getAttribute("msg"));
		assertEquals("2|6|有事|1", rows("select sitegameID, Userid, UserMemo, Quit from SiteGameJoinTable"));
	}
}
