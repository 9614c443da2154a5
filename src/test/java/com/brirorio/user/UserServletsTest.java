/*
 * Drives the user servlets end to end through TestSite.Browser sessions, using the Member helpers:
 * login signs in a member by ID and login name, execute runs SQL on the site database, rows
 * returns a query's result as columns joined by "|" and rows by newlines, and location gives a
 * response's redirect target. Most tests post a form, check the redirect, then check the tables.
 * Forms that need a captcha first fetch verimage.jsp in the same session, because the code to type
 * is read back from that session.
 */
package com.brirorio.user;

import static com.brirorio.Member.execute;
import static com.brirorio.Member.location;
import static com.brirorio.Member.login;
import static com.brirorio.Member.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

import com.brirorio.TestSite.Browser;
import com.brirorio.common.SiteUser;

/**
 * The user jobs: one's own record, the admin's login with the forum's copy of the users, user search,
 * password, profile, privileges, the old staff table and the lookup tables.
 */
public class UserServletsTest {
	/**
	 * Passed as the last argument of post and multipart; successful form posts redirect back to
	 * it, as the first test shows.
	 */
	static final String PAGE = "http://localhost/index.jsp";
	/**
	 * Sent as passwdmd5, so forms carry this hex digest rather than a password, and stored
	 * passwords are compared with it.
	 */
	static final String MD5 = "e10adc3949ba59abbe56e057f20f883e";

	/**
	 * Form values with Chinese text are percent-encoded in GBK, matching the decoding that page
	 * uses for redirects.
	 */
	static String gbk(String text) throws Exception {
		return URLEncoder.encode(text, "GBK");
	}

	/** The redirect's page with its query decoded as the site encodes it (GBK). */
	static String page(Browser browser) throws Exception {
		return URLDecoder.decode(location(browser), "GBK");
	}

	@Test
	public void editingOnesOwnRecordKeepsToOnesOwnID() throws Exception {
		Browser user = login(11, "zhaoyi");
		login(12, "qianer");
		// Fetching the image stores Login_Image_Code in the session; the form's validateNum is
		// filled from it so the captcha check passes.
		user.get("/verimage.jsp");
		// The form names ID 12 while the session belongs to 11; the row check proves only row 11
		// changes and row 12 keeps its nulls.
		String form = "ID=12&username=zhaoyi&FullName=" + gbk("赵一") + "&passwdmd5=" + MD5 + "&sex=0&email=z%40example.org&dan=5D&validateNum=";
		user.post("/servlet/SiteUserServlet", form + user.session().getAttribute("Login_Image_Code"), null, PAGE);
		assertEquals(PAGE, user.response.getHeaderField("Location"));
		assertEquals("赵一|0|5D\nqianer|null|null", rows("select FullName, Sex, Dan from SiteUser where ID in (11, 12) order by ID"));
		// Besides the table, the SiteUser kept in the session must carry the new full name.
		assertEquals("赵一", ((SiteUser) user.session().getAttribute("user")).getFullName());
	}

	/** The forum's copy is checked on MariaDB when it runs here (as README tells); else its failure is only logged. */
	@Test
	public void registrationAndTheAdminsLoginCopyUsersToTheForum() throws Exception {
		Statement forum = null;
		try {
			// Any SQLException here, such as no forum database, leaves forum null, and the forum
			// checks are then skipped rather than failed.
			forum = DriverManager.getConnection("jdbc:mysql://localhost/forum?user=forum&password=forum").createStatement();
			// The schema script is split at a semicolon ending a line and run statement by
			// statement; blank pieces, such as the text after the last one, are skipped.
			for (String sql : new String(getClass().getResourceAsStream("/forum-schema.sql").readAllBytes(), "UTF-8").split(";\\s*\n"))
				if (sql.trim().length() > 0)
					forum.execute(sql);
			// Removing both names first lets the test be rerun against the same forum database.
			forum.execute("delete from ucenter_members where username in ('sunba', 'admin1')");
		} catch (SQLException e) {
		}
		Browser visitor = new Browser();
		visitor.get("/verimage.jsp");
		visitor.post("/servlet/SiteUserServlet", "username=sunba&passwdmd5=" + MD5 + "&email=s%40example.org&validateNum="
				+ visitor.session().getAttribute("Login_Image_Code"), null, PAGE);
		// The privilege row is added before login, so the login goes through the admin path that
		// copies the user to the forum.
		execute("insert into Privilege(UserID, FunctionName) values(21, 'Privilege.admin')");
		Browser admin = login(21, "admin1");
		assertEquals(PAGE, admin.response.getHeaderField("Location"));
		// One login must count exactly once.
		assertEquals("1", rows("select LoginTimes from SiteUser where ID=21"));
		// Without a forum connection the test ends here as skipped.
		Assume.assumeNotNull(forum);
		// The third column is true when the stored password equals md5 of the sent digest followed
		// by the row's salt.
		ResultSet rs = forum.executeQuery("select username, email, password = md5(concat('" + MD5 + "', salt)) from ucenter_members where username in ('sunba', 'admin1') order by uid");
		assertTrue(rs.next() && rs.getString(1).equals("sunba") && rs.getString(2).equals("s@example.org") && rs.getBoolean(3));
		assertTrue(rs.next() && rs.getString(1).equals("admin1") && rs.getBoolean(3));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queryUserFindsByNameAndNeedsTheFuzzyFlag() throws Exception {
		Browser admin = login(31, "sunsan");
		login(32, "sunsi");
		login(33, "zhouwu");
		// With userq=1 the name matches by part, so "sun" finds sunsan and sunsi but not zhouwu.
		admin.multipart("/servlet/QueryUserServlet", PAGE, "username", "sun", "userq", "1", "regBeginTime", "2000-01-01", "mail", "", "mailq", "0");
		assertEquals("/manager/user_manager.jsp", location(admin));
		assertEquals(2, ((List<SiteUser>) admin.session().getAttribute("userList")).size());
		// userq=0 asks for an exact match.
		admin.multipart("/servlet/QueryUserServlet", PAGE, "username", "sunsi", "userq", "0", "mailq", "0");
		assertEquals("sunsi", ((List<SiteUser>) admin.session().getAttribute("userList")).get(0).getLoginName());
		// With no userq at all the servlet reports an error page instead of a list.
		admin.multipart("/servlet/QueryUserServlet", PAGE, "username", "sun", "mailq", "0");
		assertTrue(page(admin).startsWith("/pageerr.jsp?error=出错：查询用户数据。"));
	}

	@Test
	public void passwordAndProfileAreSetByTheAdmin() throws Exception {
		Browser admin = login(41, "wuliu");
		String md5 = "e80b5017098950fc58aad83c8c14978e";
		// The new digest is stored as given, and the redirect back to the edit page carries
		// pwmessage=ok.
		admin.get("/servlet/UpdatePasswdServlet?_userid=41&passwdmd5=" + md5);
		assertEquals("/manager/user_edit.jsp?userId=41&pwmessage=ok", location(admin));
		assertEquals(md5, rows("select PassWord from SiteUser where ID=41"));

		// The second post must update the user's extension row, not add another; a duplicate row
		// would make the single-row result below fail.
		for (String industry : new String[] { "教育", "金融" })
			admin.multipart("/servlet/UpdateUserInfoServlet", PAGE, "userid_", "41", "username_", "wuliu", "FullName", "吴六",
					"sex", "0", "email", "w@example.org", "industry", industry, "qq", "12345", "address", "北京路1号");
		assertEquals("/manager/user_edit.jsp?userId=41&usermessage=ok", location(admin));
		assertEquals("吴六|0|w@example.org", rows("select FullName, Sex, Email from SiteUser where ID=41"));
		assertEquals("金融|12345|北京路1号", rows("select industry, qq, address from siteuserextend where userid=41"));
		// Without userid_ the servlet refuses and names the missing field.
		admin.multipart("/servlet/UpdateUserInfoServlet", PAGE, "username_", "wuliu");
		assertEquals("/pageerr.jsp?error=userId should be not null", page(admin));
	}

	@Test
	public void deleteUserRemovesAStaffMemberWhoLeftNoRecords() throws Exception {
		// Staff 5 has no posts and 6 has one in bbs, so only 5 may be deleted.
		execute("insert into users(id, name) values(5, 'wang'), (6, 'li')");
		execute("insert into useradditional(userid) values(5), (6)");
		execute("insert into bbs(id, userid, title) values(1, 6, 't')");
		Browser admin = new Browser();
		admin.get("/servlet/DeleteUserServlet?id=5");
		assertEquals("/maintenance_users.jsp", location(admin));
		admin.get("/servlet/DeleteUserServlet?id=6");
		assertEquals("/pageerr.jsp?error=删除用户信息出错。该用户发过帖子。", page(admin));
		// The cross join returning the single row 6|6 shows 5 is gone from both tables and 6 is
		// kept in both.
		assertEquals("6|6", rows("select id, userid from users, useradditional"));
	}

	@Test
	public void privilegesFollowTheTickedBoxesOfAnAdministrator() throws Exception {
		// Only functions whose PrivilegeN box is on are kept; the second post ticks only
		// News.edit, and the result shows it replaces the set the first post wrote.
		String form = "Userid=7&PrivilegeNum=2&FunctionName1=Privilege.admin&FunctionName2=News.edit";
		Browser member = login(52, "wangba");
		// A member without Privilege.admin is refused even for his own ID.
		member.post("/servlet/UpdatePrivilegeServlet", "Userid=52&PrivilegeNum=1&FunctionName1=Privilege.admin&Privilege1=on", null, PAGE);
		assertEquals("/pageerr.jsp?error=更改用户权限出错：没有权限。", page(member));
		execute("insert into Privilege(UserID, FunctionName) values(51, 'Privilege.admin')");
		Browser admin = login(51, "zhengqi");
		admin.post("/servlet/UpdatePrivilegeServlet", form + "&Privilege1=on", null, PAGE);
		admin.post("/servlet/UpdatePrivilegeServlet", form + "&Privilege2=on", null, PAGE);
		assertEquals("/manager/manager_privilege_new.jsp?userid=7", location(admin));
		assertEquals("News.edit", rows("select FunctionName from Privilege where UserID=7"));
		Browser visitor = new Browser();
		// A visitor who never logged in is refused, and user 7's privileges stay as they were.
		visitor.post("/servlet/UpdatePrivilegeServlet", form + "&Privilege1=on", null, PAGE);
		assertEquals("/pageerr.jsp?error=更改用户权限出错：没有登录。", page(visitor));
		assertEquals("News.edit", rows("select FunctionName from Privilege where UserID=7"));
	}

	@Test
	public void generalMaintenanceInsertsAndUpdatesALookupRow() throws Exception {
		Browser admin = new Browser();
		// Class picks the table: 1 writes GameDetailInfor and 2 writes PrivilegeFunction; ID=-1
		// inserts a row and a real ID updates it.
		String form = "Class=1&fid=3&GeneralID=3&Name=" + gbk("第一届名人战") + "&HoldDate=2008.05.01&FinishDate=2008.06.01&HoldPlace=" + gbk("北京");
		admin.post("/servlet/GeneralMaintenanceServlet", form + "&ID=-1", null, PAGE);
		assertEquals("/manager/manager_general.jsp?class=1&fid=3", location(admin));
		admin.post("/servlet/GeneralMaintenanceServlet", "Class=2&ID=-1&FunctionName=News.edit&PUBLIC_ROLE=on", null, PAGE);
		// Updating without the PUBLIC_ROLE box clears it, so the row ends with 0 after being
		// inserted with the box on.
		admin.post("/servlet/GeneralMaintenanceServlet", "Class=2&ID=1&FunctionName=News.edit&DESCRIPTION=" + gbk("新闻"), null, PAGE);
		// The dotted HoldDate form value is stored as a proper date.
		assertEquals("3|第一届名人战|2008-05-01|北京", rows("select GeneralID, Name, HoldDate, HoldPlace from GameDetailInfor where ID=1"));
		assertEquals("新闻|0", rows("select Description, PUBLIC_ROLE from PrivilegeFunction where ID=1"));
		// An empty ID is neither the insert marker nor a row, so the servlet answers with an error
		// page.
		admin.post("/servlet/GeneralMaintenanceServlet", form + "&ID=", null, PAGE);
		assertTrue(location(admin).startsWith("/pageerr.jsp?error="));
	}
}
