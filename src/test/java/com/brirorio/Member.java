package com.brirorio;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.brirorio.TestSite.Browser;

/** Site members and rows for the site-job tests. */
public class Member {
	/** A browser logged in, through LoginServlet, as a new member with this ID and login name. */
	public static Browser login(int id, String name) throws Exception {
		Connection conn = TestSite.database();
		PreparedStatement ps = conn.prepareStatement("insert into SiteUser(ID, LoginName, FullName, PassWord, Validate) values(?, ?, ?, ?, 1)");
		ps.setInt(1, id);
		ps.setString(2, name);
		ps.setString(3, name);
		// Change this value together with the passwdmd5 posted below.
		ps.setString(4, "e14fcd72fc01736928c70c08a0328de5");
		ps.executeUpdate();
		conn.close();
		Browser browser = new Browser();
		// name goes into the form body without URL encoding, so it must hold only characters that
		// need none.
		browser.post("/servlet/LoginServlet", "userid=" + name + "&passwdmd5=e14fcd72fc01736928c70c08a0328de5", null, "http://localhost/index.jsp");
		return browser;
	}

	/** The rows the query gives, each as its columns joined by "|" (bytes read as GBK text), one row a line. */
	public static String rows(String sql) throws Exception {
		Connection conn = TestSite.database();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		StringBuilder rows = new StringBuilder();
		while (rs.next()) {
			// For example, rows (1, 'a') and (2, 'b') give "1|a\n2|b", with no newline before the
			// first row.
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				rows.append(i > 1 ? "|" : rows.length() > 0 ? "\n" : "")
						.append(rs.getObject(i) instanceof Blob ? new String(rs.getBytes(i), "GBK") : rs.getString(i));
		}
		conn.close();
		return rows.toString();
	}

	public static void execute(String sql) throws Exception {
		Connection conn = TestSite.database();
		conn.createStatement().execute(sql);
		conn.close();
	}

	/** The page a redirect points to, without scheme and host. */
	public static String location(Browser browser) {
		String location = browser.response.getHeaderField("Location");
		return location == null ? null : location.replaceFirst("^http://[^/]*", "");
	}
}
