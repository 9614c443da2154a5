/*
 * Drives registration and login through the site's servlets with a simulated browser, reading the
 * captcha from the session and the login count straight from the database. The first test shows
 * that a wrong captcha creates no user, a right one creates and logs in the user, a wrong password
 * leaves a logged-out user in the session and an upper-case hash still logs in, counting one
 * login. The second shows that logging in gives the browser a different session ID.
 */
package com.brirorio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.brirorio.Member;
import com.brirorio.TestSite;
import com.brirorio.TestSite.Browser;

public class LoginServletTest {
	static final String PAGE = "http://localhost/index.jsp";
	/**
	 * Every user in these tests is created or logged in with this fixed hash text.
	 */
	static final String MD5 = "e10adc3949ba59abbe56e057f20f883e";

	@Test
	public void registrationWithTheCaptchaThenLoginPutTheUserInSession() throws Exception {
		Browser visitor = new Browser();
		// Fetching the image is what puts the code into the session, so it must come before the
		// code is read.
		assertEquals(60, ImageIO.read(new java.io.ByteArrayInputStream(visitor.get("/verimage.jsp"))).getWidth());
		String code = (String) visitor.session().getAttribute("Login_Image_Code");
		String form = "username=wangli&FullName=Wang+Li&passwdmd5=" + MD5 + "&sex=1&email=w%40example.org&validateNum=";

		// Appending 1 when the real code is 0000 makes the sent code always differ from it, so
		// this post always fails the captcha.
		visitor.post("/servlet/SiteUserServlet", form + "0000" + (code.equals("0000") ? "1" : ""), null, PAGE);
		assertEquals("验证码错误！", visitor.session().getAttribute("msg"));
		// loginTimes gives -1 when no row matches, which proves the refused registration saved
		// nothing.
		assertEquals(-1, loginTimes("wangli"));

		visitor.post("/servlet/SiteUserServlet", form + code, null, PAGE);
		assertEquals(PAGE, visitor.response.getHeaderField("Location"));
		SiteUser user = (SiteUser) visitor.session().getAttribute("user");
		assertEquals("wangli", user.getLoginName());
		// Registering logs the user in but does not count a login; only the later LoginServlet
		// post raises it.
		assertEquals(0, loginTimes("wangli"));

		Browser other = new Browser();
		// Replacing the hash's first character with 0 gives a wrong hash of the same length.
		other.post("/servlet/LoginServlet", "userid=wangli&passwdmd5=0" + MD5.substring(1), null, PAGE);
		assertEquals("Error Password!", other.session().getAttribute("message"));
		assertTrue(((SiteUser) other.session().getAttribute("user")).isLogout());
		assertEquals(0, loginTimes("wangli"));

		// The upper-case hash is accepted, so the password comparison ignores case.
		other.post("/servlet/LoginServlet", "userid=wangli&passwdmd5=" + MD5.toUpperCase(), null, PAGE);
		assertEquals(PAGE, other.response.getHeaderField("Location"));
		assertEquals("wangli", ((SiteUser) other.session().getAttribute("user")).getLoginName());
		assertEquals(1, loginTimes("wangli"));
	}

	@Test
	public void loginGivesTheBrowserANewSession() throws Exception {
		// Member.login with ID 61 and this login name is used here before the post logs that user
		// in through the browser.
		Member.login(61, "zhoujiu");
		Browser browser = new Browser();
		browser.get("/verimage.jsp");
		String before = browser.session().getId();
		browser.post("/servlet/LoginServlet", "userid=zhoujiu&passwdmd5=" + MD5, null, PAGE);
		assertEquals("zhoujiu", ((SiteUser) browser.session().getAttribute("user")).getLoginName());
		// The ID taken before the post must differ afterwards, so login must not keep the session
		// the browser had.
		assertNotEquals(before, browser.session().getId());
	}

	static int loginTimes(String name) throws Exception {
		Connection conn = TestSite.database();
		PreparedStatement ps = conn.prepareStatement("select LoginTimes from SiteUser where LoginName=?");
		ps.setString(1, name);
		ResultSet rs = ps.executeQuery();
		// -1 stands for no such user, apart from any real count, which is 0 or more.
		int times = rs.next() ? rs.getInt(1) : -1;
		conn.close();
		return times;
	}
}
