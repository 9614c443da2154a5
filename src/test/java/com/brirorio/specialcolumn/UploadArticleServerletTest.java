/*
 * Uploads Word, text and HTML files as column articles through the upload servlet and checks the
 * stored rows. Titles and authors fall back when left blank, other file kinds are refused, and an
 * edit without a file keeps the content. The second test reads stored articles back as an HTML
 * body through a servlet context rooted in a temporary folder, and as GBK text files.
 */
package com.brirorio.specialcolumn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.servlet.GenericServlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.eclipse.jetty.server.handler.ContextHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirorio.Member;
import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;
import com.velvara.transform.TransformDocXTest;

import util.office.HtmlSpliter;

public class UploadArticleServerletTest {
	static final String URL = "/servlet/UploadArticleServerlet";
	static final String PAGE = "http://localhost/specialcolumnupload.jsp";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void uploadsWordTextAndHtmlArticlesToAColumn() throws Exception {
		byte[] docx = Files.readAllBytes(TransformDocXTest.docx(dir.newFile("a.docx"), "Star point", "星位").toPath());
		Browser member = Member.login(1, "zhangsan");

		// an English title gives way to the first paragraph of the Word document
		member.multipart(URL, PAGE, "title", "Joseki", "ID", -1, "ColumnID", 3, "Author", "", "file", new File("joseki.docx", docx));
		// The member is sent to the page of column 3.
		assertEquals("/specialcolumn.jsp?sc=3", Member.location(member));
		// With an empty title the row is expected to take the file name without its extension,
		// komoku.
		member.multipart(URL, PAGE, "title", "", "ID", -1, "ColumnID", 3, "Author", "李老师", "file",
				new File("komoku.txt", "小目\r\n".getBytes("GBK")));
		member.multipart(URL, PAGE, "title", "三三", "ID", -1, "ColumnID", 3, "Author", "", "file",
				new File("sansan.html", "<p>三三</p>".getBytes("GBK")));
		// a file of another kind is refused
		member.multipart(URL, PAGE, "title", "PDF", "ID", -1, "ColumnID", 3, "Author", "", "file", new File("a.pdf", new byte[9]));
		// The refused PDF adds no row, which is why the HTML upload above keeps ID 3 for the edit
		// below.
		assertEquals("You should specify a microsoft word file.", member.session().getAttribute("msg"));
		// an edit without a file keeps the content
		member.multipart(URL, PAGE, "title", "三三定式", "ID", 3, "ColumnID", 3, "Author", "Li", "file", new File("", new byte[0]));

		// An empty Author falls back to the member's login name. Length 6 is 小目 plus CRLF in GBK
		// (2+2+2 bytes), and 11 is the GBK bytes of <p>三三</p>. Only the edited row gets EditorID.
		assertEquals("1|Star point|zhangsan|docx|" + docx.length + "|null\n2|komoku|李老师|txt|6|null\n3|三三定式|Li|html|11|1",
				Member.rows("select ID, Title, Author, Extension, Length, EditorID from SpecialColumnArticle where ColumnID=3 order by ID"));
		// The HTML is stored as its text, and the edit without a file left it unchanged.
		assertEquals("<p>三三</p>", Member.rows("select Content from SpecialColumnArticle where ID=3"));
	}

	/** An article shown as a page and as text: Word's conversions through the Script Host (stubs/bin/wscript on the PATH). */
	@Test
	public void showsUploadedArticlesAsPagesAndText() throws Exception {
		byte[] docx = Files.readAllBytes(TransformDocXTest.docx(dir.newFile("b.docx"), "Tengen", "天元").toPath());
		Browser member = Member.login(2, "lisi");
		member.multipart(URL, PAGE, "title", "天元", "ID", -1, "ColumnID", 4, "Author", "", "file", new File("tengen.docx", docx));
		member.multipart(URL, PAGE, "title", "小目", "ID", -1, "ColumnID", 4, "Author", "", "file",
				new File("komoku.txt", "小目\r\n".getBytes("GBK")));
		String[] ids = Member.rows("select ID from SpecialColumnArticle where ColumnID=4 order by ID").split("\n");
		// A bare context whose resource base is the temporary folder.
		ContextHandler site = new ContextHandler();
		site.setResourceBase(dir.getRoot().getPath());
		// The servlet does nothing itself; it only hands that context to getHtmlSpliter.
		GenericServlet page = new GenericServlet() {
			public void service(ServletRequest request, ServletResponse response) {
			}

			public ServletContext getServletContext() {
				return site.getServletContext();
			}
		};

		HtmlSpliter html = SpecialColumnArticleDAO.getHtmlSpliter(page, Integer.parseInt(ids[0]), "sca");
		// The body must hold the two paragraphs of the docx, with only whitespace around them.
		assertTrue(html.getBodyContent(), html.getBodyContent().matches("(?s)\\s*<p>Tengen</p>\\s*<p>天元</p>\\s*"));
		java.io.File text = dir.newFile("a.txt");
		SpecialColumnArticleDAO.transformContent2TextFile(Integer.parseInt(ids[0]), text.getPath());
		assertEquals("Tengen\r\n天元\r\n", new String(Files.readAllBytes(text.toPath()), "GBK"));
		// A text article is written back out as the same GBK bytes it was uploaded with.
		SpecialColumnArticleDAO.transformContent2TextFile(Integer.parseInt(ids[1]), text.getPath());
		assertEquals("小目\r\n", new String(Files.readAllBytes(text.toPath()), "GBK"));
	}
}
