/*
 * Checks the two thread texts made for the forum against an H2 database. One runs ThreadDO.main
 * while a local HTTP server serves a GBK page, points setting 2004 at that server and captures
 * standard output. The other saves a commentary and writes it into an XML thread file, read back
 * in GB2312.
 */
package com.brirorio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirorio.commentary.CommentaryDAO;
import com.brirorio.database.Database;
import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import com.sun.net.httpserver.HttpServer;

/**
 * The thread texts made for the forum: a page of the main site (setting 2004) cut into BBCode, and
 * a commentary packed into the poster's XML file.
 */
public class ThreadDOTest {
	static final String URL = "jdbc:h2:mem:threads";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void database() {
		// Set once for the class, so both tests and the setting helper share the same in-memory
		// database.
		Database.datasource = new SQLServerDataSource(URL);
	}

	@After
	public void connectThroughDataSource() {
		Database.DirectConnect = false;
		System.clearProperty("brirorio.database");
	}

	/**
	 * Updates an existing Configure row by ID; if no row has that ID nothing changes and no error
	 * is raised.
	 */
	static void setting(int id, String value) throws Exception {
		Connection c = Database.datasource.getConnection();
		PreparedStatement ps = c.prepareStatement("update Configure set StringValue=? where ID=?");
		ps.setString(1, value);
		ps.setInt(2, id);
		ps.executeUpdate();
		c.close();
	}

	@Test
	public void cutsTheSitePageIntoBBCode() throws Exception {
		// Only the part between the Forum Begin and Forum End markers is meant to be cut, so the
		// menu text before it must not appear in the output.
		final byte[] page = ("<html><body>菜单<!-- Forum Begin --><h5>棋手年度榜</h5><div class=list>"
				+ "<table width=500><caption>说明</caption><tr><td width=9><a href=\"playerinfor.jsp?id=1\" target=_blank>古 力</a></td>"
				+ "<td><img src=\"images/flag.gif\" /></td></tr>\r\n<tr><td>共1人</td></tr></table></div><!-- Forum End --></body></html>")
				.getBytes("GBK");
		// Port 0 lets the system choose a free port, read back below to build the site address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/playerliveyearlist.jsp", exchange -> {
			exchange.sendResponseHeaders(200, page.length);
			OutputStream out = exchange.getResponseBody();
			out.write(page);
			out.close();
		});
		server.start();
		String site = "http://127.0.0.1:" + server.getAddress().getPort();
		setting(2004, site);
		// Set here and cleared by the @After method, so it does not leak into other tests.
		System.setProperty("brirorio.database", URL);
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Output is captured as UTF-8 and decoded the same way below; the finally block restores
		// it and stops the server even if main fails.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			ThreadDO.main(new String[0]);
		} finally {
			System.setOut(out);
			server.stop(0);
		}
		// Carriage returns are removed so the check does not depend on the line separator used.
		String thread = bytes.toString("UTF-8").replace("\r", "");
		// The heading becomes its own line, the caption is dropped, relative link and image paths
		// are prefixed with the site address, and the space inside the link text is removed.
		assertTrue(thread, thread.startsWith("棋手年度榜\n[table][tr][td][url=" + site + "/playerinfor.jsp?id=1]古力[/url][/td]"
				+ "[td][img]" + site + "/images/flag.gif[/img][/td][/tr]") && thread.endsWith("[/table]\nSJ\n"));
	}

	@Test
	public void packsACommentaryIntoTheThreadFile() throws Exception {
		// The returned ID selects the saved commentary, whose subject and author appear in the XML
		// below.
		int id = CommentaryDAO.saveCommentary(1, "棋友", "00", -1, "妙手", "好棋", "127.0.0.1");
		File file = folder.newFile("ThreadMessage.XML");
		CopyOfThreadDO.createThreadMessageFileFromCommentary(id, file, "admin", "pw", "棋坛轶事");

		// The file is read as GB2312, the encoding its XML declaration names.
		String xml = new String(Files.readAllBytes(file.toPath()), "GB2312");
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"GB2312\"?>")
				&& xml.contains("<username>admin</username><password>pw</password><boardname>棋坛轶事</boardname>"
						+ "<subject>妙手</subject><message>[table border=0")
				&& xml.contains("评论主题：[b]妙手[/b]") && xml.contains("作者：棋友"));
	}
}
