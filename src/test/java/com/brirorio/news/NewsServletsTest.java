/*
 * Runs each news job twice, once per row of AREAS: first for the site's news servlets, then for
 * the site-game news servlets. Both take the same form fields but write their own tables and
 * redirect to their own pages. noNews empties both areas' tables before each test. add posts one
 * item with one photo and returns the largest ID in the news table.
 */
package com.brirorio.news;

import static com.brirorio.Member.execute;
import static com.brirorio.Member.location;
import static com.brirorio.Member.login;
import static com.brirorio.Member.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;

/** The news jobs, each for the site's news and for the news of its own tournaments. */
public class NewsServletsTest {
	static final String FORM = "http://localhost/news/newsform.jsp";
	/** servlet package, news table, photo table, list page, detail page */
	static final String[][] AREAS = { { "com.brirorio.news", "News", "NewsPhoto", "/news/news.jsp", "/news/newsdetail.jsp?id=" },
			{ "com.brirorio.sitegame.news", "SiteGameNews", "SiteGameNewsPhoto", "/gamenews.jsp", "/gamenewsdetail.jsp?id=" } };

	/**
	 * Encodes a blank RGB image of the given format and size. The photo test compares the served
	 * bytes with a fresh encoding of the same image.
	 */
	static byte[] image(String type, int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), type, out);
		return out.toByteArray();
	}

	@Before
	public void noNews() throws Exception {
		// Empties the news and photo tables of both areas, so each test's single-row checks see
		// only its own rows.
		for (String[] area : AREAS)
			execute("delete from " + area[1] + "; delete from " + area[2]);
	}

	/**
	 * Builds a servlet path from the area's package. For example, com.brirorio.news and AddNews
	 * give /servlet/com.brirorio.news.AddNewsServlet.
	 */
	static String servlet(String[] area, String name) {
		return "/servlet/" + area[0] + "." + name + "Servlet";
	}

	/** Adds a news item with one photo as a logged-in user; gives its ID. */
	static String add(Browser user, String[] area, String title) throws Exception {
		user.multipart(servlet(area, "AddNews"), FORM, "title", title, "content", "内容", "file1", new File("a.png", image("png", 40, 30)), "file1_des", "开幕");
		return rows("select max(ID) from " + area[1]);
	}

	@Test
	public void addNewsKeepsTheItemAndItsPhotosForALoggedInUser() throws Exception {
		Browser user = login(61, "xinwen1");
		for (String[] area : AREAS) {
			// file1 is stored under its description and file2, which has none, under its file
			// name. The empty file3 with no name leaves no photo row.
			user.multipart(servlet(area, "AddNews"), FORM, "title", "围棋新闻", "content", "内容", "GameDetail", "2", "file1", new File("a.png", image("png", 40, 30)),
					"file1_des", "开幕", "file2", new File("b.jpg", image("jpg", 20, 10)), "file3", new File("", new byte[0]));
			assertEquals(area[3], location(user));
			assertEquals("1|围棋新闻|内容|61", rows("select ID, Title, Content, UserID from " + area[1]));
			assertEquals("1|开幕|png\n1|b.jpg|jpg", rows("select NewsID, Name, Ext from " + area[2] + " order by ID"));

			Browser visitor = new Browser();
			visitor.multipart(servlet(area, "AddNews"), FORM, "title", "t", "content", "c");
			assertEquals(FORM, visitor.response.getHeaderField("Location"));
			assertEquals("没有登录。", visitor.session().getAttribute("msg"));
			assertEquals("1", rows("select count(*) from " + area[1]));
		}
	}

	@Test
	public void updateNewsDropsTheTickedPhotosAndShrinksTheNewOnes() throws Exception {
		Browser user = login(62, "xinwen2");
		for (String[] area : AREAS) {
			String id = add(user, area, "旧题");
			// photo names the existing photo's id, and that photo is removed. The 1280x720 png is
			// halved to 640x360, and both new photos are stored as jpg, with the small bmp at its
			// own size.
			user.multipart(servlet(area, "UpdateNews"), FORM, "newsid", id, "title", "新题", "content", "新内容", "GameDetail", "3",
					"photo", rows("select ID from " + area[2]), "f1", new File("big.png", image("png", 1280, 720)), "f1_des", "大图",
					"f2", new File("c.bmp", image("bmp", 30, 20)));
			assertEquals(area[4] + id, location(user));
			// The edition column differs by area: GameDetailID for site news, SiteGameID for game
			// news.
			assertEquals("新题|新内容|3", rows("select Title, Content, " + (area[1].equals("News") ? "GameDetailID" : "SiteGameID") + " from " + area[1]));
			assertEquals("大图|640|360|jpg\nc.bmp|30|20|jpg", rows("select Name, Width, Height, Ext from " + area[2] + " order by ID"));

			Browser visitor = new Browser();
			visitor.multipart(servlet(area, "UpdateNews"), FORM, "newsid", id, "title", "t");
			assertEquals("没有登录。", visitor.session().getAttribute("msg"));
			assertEquals("新题", rows("select Title from " + area[1]));
		}
	}

	@Test
	public void displayPhotoGivesTheStoredImage() throws Exception {
		Browser user = login(63, "xinwen3");
		for (String[] area : AREAS) {
			add(user, area, "照片");
			// The served bytes equal the uploaded png, although the content type reads image/jpeg.
			assertArrayEquals(image("png", 40, 30), user.get(servlet(area, "DisplayPhoto") + "?photoid=" + rows("select ID from " + area[2])));
			assertEquals("image/jpeg", user.response.getContentType());
			// An unknown photo id gives an empty body.
			assertEquals(0, user.get(servlet(area, "DisplayPhoto") + "?photoid=999").length);
		}
	}

	@Test
	public void deleteNewsRemovesTheItemWithItsPhotosForALoggedInUser() throws Exception {
		Browser user = login(64, "xinwen4");
		for (String[] area : AREAS) {
			Browser visitor = new Browser();
			// The visitor's delete of item 一 is refused and the member deletes item 二. Item 一 and
			// one photo with NewsID 1 remain.
			visitor.get(servlet(area, "DeleteNews") + "?newsid=" + add(user, area, "一"));
			assertEquals("没有登录。", visitor.session().getAttribute("msg"));
			user.get(servlet(area, "DeleteNews") + "?newsid=" + add(user, area, "二"));
			assertEquals(area[3], location(user));
			assertEquals("一", rows("select Title from " + area[1]));
			assertEquals("1", rows("select NewsID from " + area[2]));
		}
	}
}
