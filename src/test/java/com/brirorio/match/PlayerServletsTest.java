/*
 * Drives the player servlets with a logged-in test browser that posts multipart forms, then checks
 * the redirect and the rows written. The tests cover creating and then partly editing a profile,
 * and saving news with photos, including the message and redirect when no news ID is sent. They
 * also cover storing a head photo, where a second upload for the same player leaves only its own
 * row.
 */
package com.brirorio.match;

import static com.brirorio.match.GameRecordServletsTest.loggedIn;
import static com.brirorio.match.GameRecordServletsTest.query;
import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;

/** Players through the site: their profiles, news about them with photos, head photos. */
public class PlayerServletsTest {
	static final String PAGE = "http://localhost/playeredit.jsp";

	/**
	 * Encodes a blank RGB image of the given size in an ImageIO format such as "png" or "jpg", so
	 * each upload carries a real, decodable image of known size.
	 */
	static byte[] image(String type, int width, int height) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), type, bytes);
		return bytes.toByteArray();
	}

	static String location(Browser browser) {
		return browser.response.getHeaderField("Location").replaceAll("^http://[^/]*", "");
	}

	@Test
	public void aPlayerIsCreatedAndEdited() throws Exception {
		Browser browser = loggedIn(5);
		// ID -1 makes a new player, and the redirect then names the ID it was given.
		browser.multipart("/servlet/PlayerServlet", PAGE, "ID", "-1", "Name", "吴九", "Sex", "2", "Dan", "九段",
				"BirthDay", "1980.03.04", "BirthPlace", "杭州", "Nation", "中国", "Title", "名人");
		String id = location(browser).replace("/player.jsp?id=", "");
		// The dotted birthday is stored as a timestamp, FirstLetter comes from 吴, and EditorID is
		// the logged-in member 5.
		assertEquals("吴九|2|九段|1980-03-04 00:00:00|杭州|中国|名人|w|5", query("select Name, Sex, Dan, BirthDay, BirthPlace, Nation,"
				+ " Title, FirstLetter, EditorID from Player where ID=" + id));

		// This edit sends no Sex, BirthPlace or Nation, and the row is expected to hold Sex 1
		// afterwards.
		browser.multipart("/servlet/PlayerServlet", PAGE, "ID", id, "Name", "吴九", "Dan", "九段", "BirthDay", "1980-03-05", "Title", "棋圣");
		assertEquals("/player.jsp?id=" + id, location(browser));
		assertEquals("1|九段|1980-03-05 00:00:00|棋圣", query("select Sex, Dan, BirthDay, Title from Player where ID=" + id));
	}

	@Test
	public void newsAboutAPlayerIsSavedWithItsPhotos() throws Exception {
		Browser browser = loggedIn(6);
		// Photo_3 is an empty part and is expected to leave no photo row.
		browser.multipart("/servlet/PlayerInforEditServelet", PAGE, "InforID", "-1", "PlayerID", "7", "EventDate", "2012-01-02",
				"Title", "吴九夺冠", "Content", "名人战冠军", "PhotoTitle_1", "颁奖", "Photo_1", new File("a.png", image("png", 100, 80)),
				"Photo_2", new File("b.jpg", image("jpg", 1280, 720)), "Photo_3", new File("", new byte[0]));
		assertEquals("/playerinfor.jsp?id=7", location(browser));
		assertEquals("7|2012-01-02|吴九夺冠|名人战冠军|6", query("select PlayerID, EventDate, Title, Content, UploadID from PlayerInfor"));
		// The untitled photo takes its file name as title, and the 1280x720 JPEG is expected
		// halved to 640x360 while the 100x80 PNG keeps its size.
		assertEquals("颁奖|png|100|80|b.jpg|jpg|640|360", query("select f.Title, Ext, Width, Height from PlayerInforPhoto f, PlayerInfor i"
				+ " where f.PlayerInforID=i.ID order by f.ID"));

		// Without InforID the parse failure's text ends up in the session's msg, and the browser
		// is sent to the edit page.
		browser.multipart("/servlet/PlayerInforEditServelet", PAGE, "PlayerID", "7", "Title", "x");
		assertEquals("java.lang.NumberFormatException: Cannot parse null string", browser.session().getAttribute("msg"));
		assertEquals("/playerinfoedit.jsp", location(browser));
	}

	@Test
	public void aHeadPhotoIsStoredAndReplaced() throws Exception {
		Browser browser = loggedIn(7);
		byte[] photo = image("jpg", 120, 160);
		browser.multipart("/servlet/UploadPlayerHeadPhotoServlet", PAGE, "PlayerID", "8", "Title", "近照", "file", new File("old.png", image("png", 20, 20)));
		// The query expects one row for player 8, holding the second upload.
		browser.multipart("/servlet/UploadPlayerHeadPhotoServlet", PAGE, "PlayerID", "8", "Title", "新照", "file", new File("head.jpg", photo));
		assertEquals("/playerinfor.jsp?id=8", location(browser));
		// UploadUserID is the member logged in as 7, and datalength equals the raw byte count, so
		// the head photo is stored as sent.
		assertEquals("新照|jpg|7|" + photo.length, query("select Title, Ext, UploadUserID, datalength(HeaderImage) from PlayerHeadPhoto where PlayerID=8"));
	}
}
