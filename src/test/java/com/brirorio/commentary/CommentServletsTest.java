/*
 * Posts comments, replies, error reports and joseki notes through the test browser, then checks
 * redirects, session messages and stored rows. png builds uploaded images in memory and photo
 * reads stored ones back, so a test can compare the stored size columns with the decoded image.
 * The last test skips the servlets: it points Database.datasource at the test database and calls
 * two DAO page lookups directly.
 */
package com.brirorio.commentary;

import static com.brirorio.Member.execute;
import static com.brirorio.Member.location;
import static com.brirorio.Member.login;
import static com.brirorio.Member.rows;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.brirorio.TestSite;
import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;
import com.brirorio.database.Database;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;

/** Comments: on a game or a player, replies to them, error reports and joseki notes. */
public class CommentServletsTest {
	/**
	 * Encodes a blank RGB image of the given size as PNG and wraps it as an upload named
	 * board.png. The Name "board" and ext "png" stored below come from this file name.
	 */
	static File png(int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return new File("board.png", png.toByteArray());
	}

	/**
	 * Reads the Photo column of the row with the given ID from the named table and decodes it. The
	 * table name and id are pasted into the SQL, and the row is assumed to exist.
	 */
	static BufferedImage photo(String table, int id) throws Exception {
		Connection conn = TestSite.database();
		ResultSet rs = conn.createStatement().executeQuery("select Photo from " + table + " where ID = " + id);
		rs.next();
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(rs.getBytes(1)));
		conn.close();
		return photo;
	}

	@Test
	public void aMembersCommentKeepsItsPhotoShrunkAndAnAsciiOnlyOneIsRefused() throws Exception {
		Browser member = login(5, "zhang");
		// The referring page has cf=0. After the save the redirect returns to that page with cf
		// set to the posted Conf 2 and the other parameters kept.
		member.multipart("/servlet/AddCommentaryServlet", "http://localhost/matchinfor.jsp?id=7&cf=0&x=1", "CommentaryID", "-1",
				"Title", "好棋", "Content", "第五十手妙", "UserName", "zhang", "typeChar", "DJ", "ConnectID", "7", "Conf", "2", "p", png(1000, 800));
		assertEquals("/matchinfor.jsp?id=7&cf=2&x=1", location(member));
		assertEquals("1|DJ|7|5|好棋|第五十手妙|1|0", rows("select ID, TypeChar, ConnectID, UserID, Title, HeadContent, Plaza, Deleted from Commentary"));
		// A 1000x800 upload is scaled to 600x480, which keeps its 5:4 ratio, and stored as jpg;
		// the decoded photo confirms the width.
		assertEquals("1|600|480|board|jpg", rows("select CommentaryID, Width, Height, Name, ext from CommentaryPhoto"));
		assertEquals(600, photo("CommentaryPhoto", 1).getWidth());

		// A title and content made only of ASCII are refused. The member goes to the list with a
		// message in the session, and no second row is written.
		member.multipart("/servlet/AddCommentaryServlet", "http://localhost/matchinfor.jsp?id=7", "CommentaryID", "-1",
				"Title", "spam", "Content", "buy now", "typeChar", "DJ", "ConnectID", "7");
		assertEquals("/commentarylist.jsp", location(member));
		assertEquals("评论标题和评论内容不予接受。", member.session().getAttribute("msg"));
		assertEquals("1", rows("select count(*) from Commentary"));
	}

	@Test
	public void aLongCommentEditedShortKeepsNoneOfItsOldText() throws Exception {
		Browser member = login(9, "zhao");
		// The content is 600 characters long. After the edit to a short text, HeadContent holds
		// the new text and Content is null, so nothing of the long text survives.
		member.multipart("/servlet/AddCommentaryServlet", "http://localhost/commentarylist.jsp", "CommentaryID", "-1",
				"Title", "长评", "Content", "妙".repeat(600), "UserName", "zhao", "typeChar", "DJ", "ConnectID", "8");
		String id = rows("select ID from Commentary where UserID = 9");
		member.multipart("/servlet/AddCommentaryServlet", "http://localhost/commentarylist.jsp", "CommentaryID", id,
				"Title", "长评", "Content", "改短了", "UserName", "zhao", "typeChar", "DJ", "ConnectID", "8");
		assertEquals("改短了|null", rows("select HeadContent, Content from Commentary where ID = " + id));
		// Removes the row so it doesn't stay in Commentary for other tests.
		execute("delete from Commentary where ID = " + id);
	}

	@Test
	public void aVisitorsReplyKeepsItsPhotoAndAFormNotSentAsMultipartGoesToTheList() throws Exception {
		Browser visitor = new Browser();
		// A visitor's reply is stored with UserID -1 and sends the visitor back to the referring
		// page. The 300x200 image keeps its size and stays png, unlike the 1000-wide one above.
		visitor.multipart("/servlet/AddSecondCommentaryServlet", "http://localhost/commentary.jsp?id=3", "PrimaryID", "3",
				"Title", "同意", "Content", "确实妙", "UserName", "游客", "p", png(300, 200));
		assertEquals("/commentary.jsp?id=3", location(visitor));
		assertEquals("1|3|-1|游客|同意|确实妙|1", rows("select ID, PrimaryID, UserID, UserName, Title, HeadContent, Plaza from SecondCommentary"));
		assertEquals("1|300|200|board|png", rows("select SecondCommentaryID, Width, Height, Name, ext from SecondCommentaryPhoto"));
		assertEquals(300, photo("SecondCommentaryPhoto", 1).getWidth());

		// A urlencoded post, not multipart, goes to the comment list.
		visitor.post("/servlet/AddSecondCommentaryServlet", "PrimaryID=3&Title=x", null, "http://localhost/commentary.jsp?id=3");
		assertEquals("/commentarylist.jsp", location(visitor));
	}

	@Test
	public void aMemberReportsAnErrorInAGameRecord() throws Exception {
		Browser member = login(6, "li");
		// With TypeChar and ConnectID the member goes back to that game's page. Without them the
		// member goes to the index, and the report is stored with an empty TypeChar and ConnectID
		// 0.
		member.multipart("/servlet/ErrorReportServlet", null, "TypeChar", "DJ", "ConnectID", "7", "Description", "结果有误");
		assertEquals("/matchinfor.jsp?id=7", location(member));
		member.multipart("/servlet/ErrorReportServlet", null, "Description", "别的");
		assertEquals("/index.jsp", location(member));
		assertEquals("1|DJ|7|结果有误|6|0\n2||0|别的|6|0", rows("select ID, TypeChar, ConnectID, Description, ReportUserID, Processed from ErrorReport order by ID"));
	}

	@Test
	public void aJosekiStepsCommentIsAddedThenEditedButNotByAVisitor() throws Exception {
		String step = "http://localhost/matchstartingstep4.jsp?s=pdqc";
		Browser visitor = new Browser();
		// A visitor is sent back to the referring page with a not-logged-in message, and no row is
		// written.
		visitor.multipart("/servlet/JosekiCommentEditServlet", step, "Step", "pdqc", "Comment", "x");
		assertEquals("/matchstartingstep4.jsp?s=pdqc", location(visitor));
		assertEquals("没有登录。", visitor.session().getAttribute("msg"));

		Browser member = login(7, "wang");
		member.multipart("/servlet/JosekiCommentEditServlet", step, "Step", "pdqc", "Comment", "小目一间高挂", "LetterList", "");
		// A second save for the same Step updates the one row with the later Comment and
		// LetterList. Without a referrer, the redirect goes to the step page with no query.
		member.multipart("/servlet/JosekiCommentEditServlet", null, "Step", "pdqc", "Comment", "高挂，常见", "LetterList", "A:qe;");
		assertEquals("/matchstartingstep4.jsp", location(member));
		assertEquals("1|pdqc|高挂，常见|A:qe;|7|7", rows("select ID, Step, Comment, LetterList, CreatorID, LastEditorID from JosekiComment"));
	}

	@Test
	public void aCommentsPageCountsNoDeletedCommentBeforeIt() throws Exception {
		// the first of three comments on player 40 is deleted, so at two a page the third is on page 1
		execute("insert into Commentary(ID, TypeChar, ConnectID, Deleted) values(101, 'QS', 40, 1), (102, 'QS', 40, 0), (103, 'QS', 40, 0)");
		// The DAO lookups read through Database.datasource, so it is pointed at the test database
		// before they are called directly.
		Database.datasource = new SQLServerDataSource(TestSite.DATABASE);
		// If deleted comment 101 were counted, 103 would be third and fall on page 2 at two a
		// page. Both DAO classes must skip it.
		assertEquals(1, MyCommentaryDAO.getCommentaryPageByID("QS", 103, 2));
		assertEquals(1, CommentaryDAO.getCommentaryPageByID("QS", 103, 2));
		// Removes the three rows inserted for player 40 so they don't stay for other tests.
		execute("delete from Commentary where ConnectID = 40");
	}
}
