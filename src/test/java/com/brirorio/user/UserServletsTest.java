package com.brirorio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.Assume;
import org.junit.Test;

import com.brirorio.TestSite;
import com.brirorio.TestSite.Browser;
import com.brirorio.common.SiteUser;

/**
 * The user jobs: one's own record, the admin's login with the forum's copy of the users, user search,
 * password, profile, privileges, the old staff table and the lookup tables.
 */
public class UserServletsTest {
	static final String PAGE = "http://localhost/index.jsp";
	static final String MD5 = "e10adc3949ba59abbe56e057f20f883e";

	/** A browser logged in as a new user of that name (password 123456). */
	public static Browser loggedIn(String name) throws Exception {
		String id = rows("select coalesce(max(ID), 0) + 1 from SiteUser");
		rows("insert into SiteUser(ID, LoginName, FullName, PassWord) values(" + id + ", '" + name + "', '" + name + "', '" + MD5 + "')");
		Browser browser = new Browser();
		browser.post("/servlet/LoginServlet", "userid=" + name + "&passwdmd5=" + MD5, null, PAGE);
		assertEquals(id, "" + id(browser));
		return browser;
	}

	public static int id(Browser browser) {
		return ((SiteUser) browser.session().getAttribute("user")).getID();
	}

	/** Runs an update, or gives the first row of a query as "a|b|c". */
	static String rows(String sql) throws Exception {
		Connection conn = TestSite.database();
		String row = "";
		if (sql.startsWith("select")) {
			ResultSet rs = conn.createStatement().executeQuery(sql);
			for (int i = 1; i <= rs.getMetaData().getColumnCount() && (i > 1 || rs.next()); i++)
				row += (i > 1 ? "|" : "") + rs.getString(i);
		} else
			conn.createStatement().executeUpdate(sql);
		conn.close();
		return row;
	}

	static String gbk(String text) throws Exception {
		return URLEncoder.encode(text, "GBK");
	}

	static String location(Browser browser) throws Exception {
		return URLDecoder.decode(browser.response.getHeaderField("Location"), "GBK");
	}

	@Test
	public void editingOnesOwnRecordKeepsToOnesOwnID() throws Exception {
		Browser user = loggedIn("zhaoyi");
		loggedIn("qianer");
		int id = id(user);
		user.get("/verimage.jsp");
		String form = "ID=" + (id + 1) + "&username=zhaoyi&FullName=" + gbk("赵一") + "&passwdmd5=" + MD5 + "&sex=0&email=z%40example.org&dan=5D&validateNum=";
		user.post("/servlet/SiteUserServlet", form + user.session().getAttribute("Login_Image_Code"), null, PAGE);
		assertEquals(PAGE, user.response.getHeaderField("Location"));
		assertEquals("赵一|0|5D", rows("select FullName, Sex, Dan from SiteUser where ID=" + id));
		assertEquals("qianer", rows("select FullName from SiteUser where ID=" + (id + 1)));
		assertEquals("赵一", ((SiteUser) user.session().getAttribute("user")).getFullName());
	}

	/** The forum's copy is checked on MariaDB when it runs here (as README tells); else its failure is only logged. */
	@Test
	public void registrationAndTheAdminsLoginCopyUsersToTheForum() throws Exception {
		for (int i = 0; i < 4; i++)
			rows("insert into Configure(ID, StringValue) values(" + (2250 + i) + ", '" + (i == 0 ? "localhost" : "forum") + "')");
		Statement forum = null;
		try {
			forum = DriverManager.getConnection("jdbc:mysql://localhost/forum?user=forum&password=forum").createStatement();
			for (String sql : new String(getClass().getResourceAsStream("/forum-schema.sql").readAllBytes(), "UTF-8").split(";\\s*\n"))
				if (sql.trim().length() > 0)
					forum.execute(sql);
			forum.execute("delete from ucenter_members where username in ('sunba', 'admin1')");
		} catch (SQLException e) {
		}
		Browser visitor = new Browser();
		visitor.get("/verimage.jsp");
		visitor.post("/servlet/SiteUserServlet", "username=sunba&passwdmd5=" + MD5 + "&email=s%40example.org&validateNum="
				+ visitor.session().getAttribute("Login_Image_Code"), null, PAGE);
		rows("insert into Privilege(UserID, FunctionName) select max(ID) + 1, 'Privilege.admin' from SiteUser");
		Browser admin = loggedIn("admin1");
		assertEquals(PAGE, admin.response.getHeaderField("Location"));
		assertEquals("1", rows("select LoginTimes from SiteUser where ID=" + id(admin)));
		Assume.assumeNotNull(forum);
		ResultSet rs = forum.executeQuery("select username, email, password = md5(concat('" + MD5 + "', salt)) from ucenter_members where username in ('sunba', 'admin1') order by uid");
		assertTrue(rs.next() && rs.getString(1).equals("sunba") && rs.getString(2).equals("s@example.org") && rs.getBoolean(3));
		assertTrue(rs.next() && rs.getString(1).equals("admin1") && rs.getBoolean(3));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void queryUserFindsByNameAndNeedsTheFuzzyFlag() throws Exception {
		Browser admin = loggedIn("sunsan");
		loggedIn("sunsi");
		loggedIn("zhouwu");
		admin.multipart("/servlet/QueryUserServlet", PAGE, "username", "sun", "userq", "1", "regBeginTime", "2000-01-01", "mail", "", "mailq", "0");
		assertEquals("http://localhost:" + admin.response.getURL().getPort() + "/manager/user_manager.jsp", admin.response.getHeaderField("Location"));
		List<SiteUser> list = (List<SiteUser>) admin.session().getAttribute("userList");
		assertEquals(2, list.size());
		admin.multipart("/servlet/QueryUserServlet", PAGE, "username", "sunsi", "userq", "0", "mailq", "0");
		assertEquals("sunsi", ((List<SiteUser>) admin.session().getAttribute("userList")).get(0).getLoginName());
		admin.multipart("/servlet/QueryUserServlet", PAGE, "username", "sun", "mailq", "0");
		assertTrue(location(admin).contains("/pageerr.jsp?error=出错：查询用户数据。"));
	}

	@Test
	public void passwordAndProfileAreSetByTheAdmin() throws Exception {
		Browser admin = loggedIn("wuliu");
		int id = id(admin);
		String md5 = "e80b5017098950fc58aad83c8c14978e";
		admin.get("/servlet/UpdatePasswdServlet?_userid=" + id + "&passwdmd5=" + md5);
		assertTrue(location(admin).endsWith("/manager/user_edit.jsp?userId=" + id + "&pwmessage=ok"));
		assertEquals(md5, rows("select PassWord from SiteUser where ID=" + id));

		for (String industry : new String[] { "教育", "金融" })
			admin.multipart("/servlet/UpdateUserInfoServlet", PAGE, "userid_", "" + id, "username_", "wuliu", "FullName", "吴六",
					"sex", "0", "email", "w@example.org", "industry", industry, "qq", "12345", "address", "北京路1号");
		assertTrue(location(admin).endsWith("/manager/user_edit.jsp?userId=" + id + "&usermessage=ok"));
		assertEquals("吴六|0|w@example.org", rows("select FullName, Sex, Email from SiteUser where ID=" + id));
		assertEquals("金融|12345|北京路1号", rows("select industry, qq, address from siteuserextend where userid=" + id));
		admin.multipart("/servlet/UpdateUserInfoServlet", PAGE, "username_", "wuliu");
		assertTrue(location(admin).endsWith("/pageerr.jsp?error=userId should be not null"));
	}

	@Test
	public void deleteUserRemovesAStaffMemberWhoLeftNoRecords() throws Exception {
		rows("insert into users(id, name) values(5, 'wang'), (6, 'li')");
		rows("insert into useradditional(userid) values(5), (6)");
		rows("insert into bbs(id, userid, title) values(1, 6, 't')");
		Browser admin = new Browser();
		admin.get("/servlet/DeleteUserServlet?id=5");
		assertTrue(location(admin).endsWith("/maintenance_users.jsp"));
		admin.get("/servlet/DeleteUserServlet?id=6");
		assertTrue(location(admin).endsWith("/pageerr.jsp?error=删除用户信息出错。该用户发过帖子。"));
		assertEquals("6", rows("select id from users"));
		assertEquals("6", rows("select userid from useradditional"));
	}

	@Test
	public void privilegesFollowTheTickedBoxesOfALoggedInUser() throws Exception {
		String form = "Userid=7&PrivilegeNum=2&FunctionName1=Privilege.admin&FunctionName2=News.edit";
		Browser admin = loggedIn("zhengqi");
		admin.post("/servlet/UpdatePrivilegeServlet", form + "&Privilege1=on", null, PAGE);
		admin.post("/servlet/UpdatePrivilegeServlet", form + "&Privilege2=on", null, PAGE);
		assertTrue(location(admin).endsWith("/manager/manager_privilege_new.jsp?userid=7"));
		assertEquals("News.edit", rows("select FunctionName from Privilege where UserID=7"));
		Browser visitor = new Browser();
		visitor.post("/servlet/UpdatePrivilegeServlet", form + "&Privilege1=on", null, PAGE);
		assertTrue(location(visitor).endsWith("/pageerr.jsp?error=更改用户权限出错：没有登录。"));
		assertEquals("News.edit", rows("select FunctionName from Privilege where UserID=7"));
	}

	@Test
	public void generalMaintenanceInsertsAndUpdatesALookupRow() throws Exception {
		Browser admin = new Browser();
		String form = "Class=1&fid=3&GeneralID=3&Name=" + gbk("第一届名人战") + "&HoldDate=2008.05.01&FinishDate=2008.06.01&HoldPlace=" + gbk("北京");
		admin.post("/servlet/GeneralMaintenanceServlet", form + "&ID=-1", null, PAGE);
		assertTrue(location(admin).endsWith("/manager/manager_general.jsp?class=1&fid=3"));
		admin.post("/servlet/GeneralMaintenanceServlet", "Class=2&ID=-1&FunctionName=News.edit&PUBLIC_ROLE=on", null, PAGE);
		admin.post("/servlet/GeneralMaintenanceServlet", "Class=2&ID=1&FunctionName=News.edit&DESCRIPTION=" + gbk("新闻"), null, PAGE);
		assertEquals("3|第一届名人战|2008-05-01|北京", rows("select GeneralID, Name, HoldDate, HoldPlace from GameDetailInfor where ID=1"));
		assertEquals("新闻|0", rows("select Description, PUBLIC_ROLE from PrivilegeFunction where ID=1"));
		admin.post("/servlet/GeneralMaintenanceServlet", form + "&ID=", null, PAGE);
		assertTrue(location(admin).contains("/pageerr.jsp?error="));
	}
}
