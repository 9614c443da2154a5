/*
 * Stores one raw docx share file and one gzipped GBK text message attachment, then asks
 * WordToolServlet for each. Each request must redirect to an HTML page under /dochtml/, whose text
 * is checked. A request for an attachment that does not exist must redirect to the error page.
 */
package com.brirorio.util.msoffice;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.util.zip.GZIPOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirorio.Member;
import com.brirorio.TestSite;
import com.brirorio.TestSite.Browser;
import com.velvara.transform.TransformDocXTest;

public class WordToolServletTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Follows the servlet's redirect to the HTML page it wrote and reads it. */
	static String page(Browser browser, String query) throws Exception {
		browser.get("/servlet/WordToolServlet?" + query);
		String location = Member.location(browser);
		// The location is also the failure message, so a wrong redirect shows where it went.
		assertTrue(location, location.startsWith("/dochtml/"));
		return new String(browser.get(location), "UTF-8");
	}

	@Test
	public void showsStoredOfficeAttachmentsAsHtmlPages() throws Exception {
		// The attachment is the GBK text gzipped, stored with zip set to 1 below.
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write("通知：周六 <比赛>".getBytes("GBK"));
		gzip.close();
		// zip 0: the docx bytes are stored as they are.
		PreparedStatement ps = TestSite.database().prepareStatement("insert into sharefile(id,name,zip,content) values(1,'joseki.docx',0,?)");
		ps.setBytes(1, Files.readAllBytes(TransformDocXTest.docx(dir.newFile("a.docx"), "星位").toPath()));
		ps.executeUpdate();
		ps = ps.getConnection().prepareStatement("insert into message_attachment(messageid,attachmentid,name,zip,attachment) values(12,1,'notice.doc',1,?)");
		ps.setBytes(1, zipped.toByteArray());
		ps.executeUpdate();
		Browser browser = new Browser();

		assertTrue(page(browser, "type=sharefile&id=1").contains("<p>星位</p>"));
		// The angle brackets of the text must come back escaped as HTML entities.
		assertTrue(page(browser, "type=msg&id=12&attachmentid=1").contains("通知：周六 &lt;比赛&gt;"));
		// Message 12 has no attachment 2.
		browser.get("/servlet/WordToolServlet?type=msg&id=12&attachmentid=2");
		assertTrue(Member.location(browser).startsWith("/pageerr.jsp?error="));
	}
}
