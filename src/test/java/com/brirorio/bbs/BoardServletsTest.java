/*
 * Drives the board servlets through a test browser and checks the redirect each request ends on
 * and the rows left in the database. A fresh Browser acts as a visitor and login gives a member,
 * location reads the redirect, and rows returns query results as the expected strings show:
 * columns joined with '|' and rows with newlines. Visitor requests are expected to reach the error
 * page. Fields the client sends, such as a user id or name, are expected to give way to those of
 * the logged-in member.
 */
package com.brirorio.bbs;

import static com.brirorio.Member.execute;
import static com.brirorio.Member.location;
import static com.brirorio.Member.login;
import static com.brirorio.Member.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;

import org.junit.Test;

import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;

/** Boards and notes: forum notes, notices, bug reports, sticky notes, weather and minutes. */
public class BoardServletsTest {
	/**
	 * Builds a urlencoded body from alternating name and value arguments, encoding only the
	 * values, in GBK. For ("a", "x", "b", "y") it gives a=x&b=y; names go in exactly as written.
	 */
	static String form(String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// i moves by two, so pairs[i] is always a name and pairs[i + 1] its value; '&' goes before
		// every pair except the first.
		for (int i = 0; i < pairs.length; i += 2)
			form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "GBK"));
		return form.toString();
	}

	@Test
	public void aMemberPostsANoteUnderTheirOwnNameWithAttachmentsAndAVisitorIsSentToTheErrorPage() throws Exception {
		// The form claims user 6 named li, but the stored row below belongs to user 5, zhang, who
		// is logged in. f3 is an empty file with no name and is expected to leave no attachment
		// row.
		Object[] note = { "parentid", "", "userid", "6", "username", "li", "title", "第一帖", "content", "你好", "brow", "1",
				"f1", new File("a.txt", "abc".getBytes()), "f2", new File("b.txt", new byte[2000]), "f3", new File("", new byte[0]) };
		Browser visitor = new Browser();
		visitor.multipart("/servlet/AddNoteServlet", null, note);
		// A visitor's note is refused and goes to the error page, so the only row checked below is
		// the member's.
		assertTrue(location(visitor).startsWith("/pageerr.jsp?error="));

		Browser member = login(5, "zhang");
		member.multipart("/servlet/AddNoteServlet", null, note);
		assertEquals("/bbsmain.jsp", location(member));
		// parentid was sent empty and is stored as 0; the note starts undeleted.
		assertEquals("1|5|zhang|第一帖|你好|1|0|0", rows("select id, userid, username, title, content, brow, parentid, deleted from bbs"));
		// The 2000-byte b.txt is stored with zip 1, while the three-byte a.txt keeps zip 0; num
		// follows the order of the file fields.
		assertEquals("1|1|a.txt|3|0\n1|2|b.txt|2000|1", rows("select bbsid, num, name, length, zip from bbs_attachment order by num"));
	}

	@Test
	public void aNoticeIsAddedThenEditedAndOneWithoutItsAuthorIsIgnored() throws Exception {
		Browser admin = new Browser();
		// published is sent as 0 here, yet the final row shows 1 after an edit that leaves the
		// field out.
		admin.post("/servlet/AddPlacardServlet", form("declarer", "办公室", "declaretime", "十二月", "title", "停电通知", "secondtitle", "周六",
				"content", "周六停电", "userid", "5", "published", "0"), null, null);
		assertEquals("/placard.jsp", location(admin));
		// Sending id 1 makes this an edit of that notice, not a second insert, so one row remains
		// with the new title and the empty secondtitle.
		admin.post("/servlet/AddPlacardServlet", form("id", "1", "declarer", "办公室", "declaretime", "十二月", "title", "停水通知", "secondtitle", "",
				"content", "周日停水", "userid", "5"), null, null);
		// This post has no id, declarer or date. It still redirects to the list page but adds no
		// row.
		admin.post("/servlet/AddPlacardServlet", form("title", "无名", "content", "x", "userid", "5"), null, null);
		assertEquals("/placard.jsp", location(admin));
		assertEquals("1|办公室|十二月|停水通知||周日停水|5|1", rows("select id, declarer, declaretime, title, secondtitle, content, inputerid, published from placard"));
	}

	@Test
	public void aVisitorReportsABugThatAMemberThenMarksFixed() throws Exception {
		Browser visitor = new Browser();
		// A visitor's report is stored with Finish 0 and ReportPerson tourist.
		visitor.multipart("/servlet/BugSaveServlet", null, "textinfo", "页面打不开", "bugtype", "2");
		assertEquals("/bugreport3.jsp", location(visitor));
		// A report without bugtype is refused, so the table holds one row.
		visitor.multipart("/servlet/BugSaveServlet", null, "textinfo", "没有类型");
		assertTrue(location(visitor).startsWith("/pageerr.jsp?error="));
		assertEquals("1|页面打不开|0|2|tourist", rows("select BugID, BugInfo, Finish, Type, ReportPerson from BugReport"));
		// A form with only bugid marks that report fixed, but for a visitor it goes to the error
		// page and Finish stays 0.
		visitor.multipart("/servlet/BugSaveServlet", null, "bugid", "1");
		assertTrue(location(visitor).startsWith("/pageerr.jsp?error="));
		assertEquals("0", rows("select Finish from BugReport"));
		Browser member = login(7, "wang");
		// The same request from a logged-in member sets Finish to 1.
		member.multipart("/servlet/BugSaveServlet", null, "bugid", "1");
		assertEquals("1", rows("select Finish from BugReport"));
	}

	@Test
	public void aStickyNoteIsAddedThenEditedByItsOwnerOnly() throws Exception {
		execute("insert into users(id, name) values(8, 'zhao')");
		Browser member = login(8, "zhao");
		// SidekickID -1 asks for a new note. UserID 9 is sent, but the row is stored under 8, the
		// logged-in member, and the redirect carries the new id 1 and the class.
		member.multipart("/servlet/AddSidekickServlet", null, "Content", "买棋盘", "SidekickID", "-1", "UserID", "9", "Class", "0");
		assertEquals("/sidekick.jsp?Class=0&SidekickID=1", location(member));
		member.multipart("/servlet/AddSidekickServlet", null, "Content", "买棋子", "SidekickID", "1", "Class", "0");
		assertEquals("/sidekick.jsp?Class=0&SidekickID=1", location(member));
		// Member 9 editing note 1 and a visitor adding a note both change nothing, so the final
		// check finds only the owner's edited note.
		login(9, "qian").multipart("/servlet/AddSidekickServlet", null, "Content", "x", "SidekickID", "1", "Class", "0");
		new Browser().multipart("/servlet/AddSidekickServlet", null, "Content", "y", "SidekickID", "-1", "Class", "0");
		assertEquals("1|8|买棋子", rows("select id, UserID, content from Sidekick"));
	}

	@Test
	public void aDaysWeatherIsRecordedThenCorrected() throws Exception {
		Browser admin = new Browser();
		admin.multipart("/servlet/SaveWeatherServlet", null, "WeatherDate", "2026.12.10", "Status", "", "HighTemperature", "12",
				"LowTemperature", "3", "Wind", "北风", "Description", "", "Memo", "");
		// The saves all use one date. The final check finds a single row, so a later save for that
		// date updates the row and does not add one.
		admin.multipart("/servlet/SaveWeatherServlet", null, "WeatherDate", "2026.12.10", "Status", "晴", "HighTemperature", "12",
				"LowTemperature", "3", "Wind", "北风", "Description", "", "Memo", "");
		assertEquals("/weatherinput.jsp?date=2026.12.10", location(admin));
		admin.multipart("/servlet/SaveWeatherServlet", null, "WeatherDate", "2026.12.10", "Status", "多云", "HighTemperature", "10",
				"LowTemperature", "", "Wind", "北风", "Description", "", "Memo", "");
		// An empty LowTemperature is refused with the error page.
		assertTrue(location(admin).startsWith("/pageerr.jsp?error="));
		admin.multipart("/servlet/SaveWeatherServlet", null, "WeatherDate", "2026.12.10", "Status", "多云", "HighTemperature", "10",
				"LowTemperature", "1", "Wind", "北风", "Description", "", "Memo", "");
		// The temperatures come back as decimals and the date as a timestamp at midnight.
		assertEquals("2026-12-10 00:00:00|多云|10.0|1.0", rows("select WeatherDate, Status, HighTemperature, LowTemperature from Weather"));
	}

	@Test
	public void minutesAreSavedWithAttachmentsEditedThenDeleted() throws Exception {
		Browser member = login(6, "li");
		// ID sent empty creates a new summary with two attachments, a.txt and b.txt.
		member.multipart("/servlet/AddSummaryServlet", null, "Title", "例会", "Type", "1", "Content", "讨论比赛", "Compere", "张三", "ID", "",
				"f1", new File("a.txt", "abc".getBytes()), "f2", new File("b.txt", "de".getBytes()));
		assertEquals("/summarylist.jsp", location(member));
		// This edits summary 1. The attachment whose box is ticked (ID_1) is kept and b.txt,
		// unticked under AttachmentID_MAX 2, is removed. The new c.txt then has AttachmentID 2, as
		// the check below shows.
		member.multipart("/servlet/AddSummaryServlet", null, "Title", "例会", "Type", "1", "Content", "改", "Compere", "张三", "ID", "1", "AttachmentID_MAX", "2",
				"ID_1", "on", "f1", new File("c.txt", "f".getBytes()));
		assertEquals("/summarylist.jsp", location(member));
		assertEquals("1|例会|张三|改|1", rows("select ID, title, compere, Content, typeid from Summary"));
		assertEquals("1|a.txt|3\n2|c.txt|1", rows("select AttachmentID, name, length from Summary_Attachment order by AttachmentID"));

		Browser visitor = new Browser();
		// Visitors can neither create nor delete a summary; the count check confirms summary 1
		// survives the visitor's delete.
		visitor.multipart("/servlet/AddSummaryServlet", null, "Title", "匿名", "ID", "");
		assertTrue(location(visitor).startsWith("/pageerr.jsp?error="));
		visitor.get("/servlet/DeleteSummaryServlet?id=1");
		assertTrue(location(visitor).startsWith("/pageerr.jsp?error="));
		assertEquals("1", rows("select count(*) from Summary where ID = 1"));
		member.get("/servlet/DeleteSummaryServlet?id=1");
		assertEquals("/summarylist.jsp", location(member));
		// A delete without an id parameter goes to the error page.
		member.get("/servlet/DeleteSummaryServlet");
		assertTrue(location(member).startsWith("/pageerr.jsp?error="));
		assertEquals("0", rows("select count(*) from Summary where ID = 1"));
	}
}
