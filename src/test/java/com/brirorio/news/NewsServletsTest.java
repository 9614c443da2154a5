package com.brirorio.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import com.brirorio.TestSite;
import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;
import com.brirorio.user.UserServletsTest;

/** The news jobs, each for the site's news and for the news of its own tournaments. */
public class NewsServletsTest {
	static final String FORM = "http://localhost/news/newsform.jsp";
	/** servlet package, news table, photo table, list page, detail page */
	static final String[][] AREAS = { { "com.brirorio.news", "News", "NewsPhoto", "/news/news.jsp", "/news/newsdetail.jsp?id=" },
			{ "com.brirorio.sitegame.news", "SiteGameNews", "SiteGameNewsPhoto", "/gamenews.jsp", "/gamenewsdetail.jsp?id=" } };

	static byte[] image(String type, int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), type, out);
		return out.toByteArray();
	}

	@Before
	public void noNews() throws Exception {
		Connection conn = TestSite.database();
		for (String[] area : AREAS)
			conn.createStatement().executeUpdate("delete from " + area[1] + "; delete from " + area[2]);
		conn.close();
	}

	static String rows(String sql) throws Exception {
		Connection conn = TestSite.database();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		String rows = "";
		while (rs.next())
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				rows += rs.getString(i) + (i < rs.getMetaData().getColumnCount() ? "|" : ";");
		conn.close();
		return rows;
	}

	static String servlet(String[] area, String name) {
		return "/servlet/" + area[0] + "." + name + "Servlet";
	}

	/** Adds a news item with one photo as a logged-in user; gives its ID. */
	static int add(Browser user, String[] area, String title) throws Exception {
		user.multipart(servlet(area, "AddNews"), FORM, "title", title, "content", "内容", "file1", new File("a.png", image("png", 40, 30)), "file1_des", "开幕");
		return Integer.parseInt(rows("select max(ID) from " + area[1]).replace(";", ""));
	}

	@Test
	public void addNewsKeepsTheItemAndItsPhotosForALoggedInUser() throws Exception {
		Browser user = UserServletsTest.loggedIn("xinwen1");
		for (String[] area : AREAS) {
			user.multipart(servlet(area, "AddNews"), FORM, "title", "围棋新闻", "content", "内容", "GameDetail", "2",
					"file1", new File("a.png", image("png", 40, 30)), "file1_des", "开幕", "file2", new File("b.jpg", image("jpg", 20, 10)), "file3", new File("", new byte[0]));
			assertTrue(user.response.getHeaderField("Location").endsWith(area[3]));
			String news = rows("select ID, Title, Content, UserID from " + area[1]);
			assertEquals("1|围棋新闻|内容|" + UserServletsTest.id(user) + ";", news);
			assertEquals("1|开幕|png;1|b.jpg|jpg;", rows("select NewsID, Name, Ext from " + area[2] + " order by ID"));

			Browser visitor = new Browser();
			visitor.multipart(servlet(area, "AddNews"), FORM, "title", "t", "content", "c");
			assertEquals(FORM, visitor.response.getHeaderField("Location"));
			assertEquals("没有登录。", visitor.session().getAttribute("msg"));
			assertEquals(news, rows("select ID, Title, Content, UserID from " + area[1]));
		}
	}

	@Test
	public void updateNewsDropsTheTickedPhotosAndShrinksTheNewOnes() throws Exception {
		Browser user = UserServletsTest.loggedIn("xinwen2");
		for (String[] area : AREAS) {
			int id = add(user, area, "旧题");
			String old = rows("select ID from " + area[2]).replace(";", "");
			user.multipart(servlet(area, "UpdateNews"), FORM, "newsid", "" + id, "title", "新题", "content", "新内容", "GameDetail", "3",
					"photo", old, "f1", new File("big.png", image("png", 1280, 720)), "f1_des", "大图", "f2", new File("c.bmp", image("bmp", 30, 20)));
			assertTrue(user.response.getHeaderField("Location").endsWith(area[4] + id));
			assertEquals("新题|新内容|3;", rows("select Title, Content, " + (area[1].equals("News") ? "GameDetailID" : "SiteGameID") + " from " + area[1]));
			assertEquals("大图|640|360|jpg;c.bmp|30|20|jpg;", rows("select Name, Width, Height, Ext from " + area[2] + " order by ID"));

			Browser visitor = new Browser();
			visitor.multipart(servlet(area, "UpdateNews"), FORM, "newsid", "" + id, "title", "t");
			assertEquals("没有登录。", visitor.session().getAttribute("msg"));
			assertEquals("新题", rows("select Title from " + area[1]).replace(";", ""));
		}
	}

	@Test
	public void displayPhotoGivesTheStoredImage() throws Exception {
		Browser user = UserServletsTest.loggedIn("xinwen3");
		for (String[] area : AREAS) {
			add(user, area, "照片");
			String photo = rows("select ID from " + area[2]).replace(";", "");
			assertArrayEquals(image("png", 40, 30), user.get(servlet(area, "DisplayPhoto") + "?photoid=" + photo));
			assertEquals("image/jpeg", user.response.getContentType());
			assertEquals(0, user.get(servlet(area, "DisplayPhoto") + "?photoid=999").length);
		}
	}

	@Test
	public void deleteNewsRemovesTheItemWithItsPhotos() throws Exception {
		Browser user = UserServletsTest.loggedIn("xinwen4");
		for (String[] area : AREAS) {
			add(user, area, "一");
			int id = add(user, area, "二");
			user.get(servlet(area, "DeleteNews") + "?newsid=" + id);
			assertTrue(user.response.getHeaderField("Location").endsWith(area[3]));
			assertEquals("一;", rows("select Title from " + area[1]));
			assertEquals("1;", rows("select NewsID from " + area[2]));
		}
	}
}
