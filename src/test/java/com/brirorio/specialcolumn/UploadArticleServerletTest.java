package com.brirorio.specialcolumn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirorio.TestSite;
import com.brirorio.TestSite.Browser;
import com.brirorio.TestSite.File;
import com.velvara.transform.TransformDocXTest;

public class UploadArticleServerletTest {
	static final String URL = "/servlet/UploadArticleServerlet";
	static final String PAGE = "http://localhost/specialcolumnupload.jsp";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void uploadsWordTextAndHtmlArticlesToAColumn() throws Exception {
		byte[] docx = Files.readAllBytes(TransformDocXTest.docx(dir.newFile("a.docx"), "Star point", "星位").toPath());
		Browser member = TestSite.member(1, "zhangsan");

		// an English title gives way to the first paragraph of the Word document
		member.multipart(URL, PAGE, "title", "Joseki", "ID", -1, "ColumnID", 3, "Author", "", "file", new File("joseki.docx", docx));
		assertTrue(member.response.getHeaderField("Location").endsWith("/specialcolumn.jsp?sc=3"));
		member.multipart(URL, PAGE, "title", "", "ID", -1, "ColumnID", 3, "Author", "李老师", "file",
				new File("komoku.txt", "小目\r\n".getBytes("GBK")));
		member.multipart(URL, PAGE, "title", "三三", "ID", -1, "ColumnID", 3, "Author", "", "file",
				new File("sansan.html", "<p>三三</p>".getBytes("GBK")));
		// a file of another kind is refused
		member.multipart(URL, PAGE, "title", "PDF", "ID", -1, "ColumnID", 3, "Author", "", "file", new File("a.pdf", new byte[9]));
		assertEquals("You should specify a microsoft word file.", member.session().getAttribute("msg"));
		// an edit without a file keeps the content
		member.multipart(URL, PAGE, "title", "三三定式", "ID", 3, "ColumnID", 3, "Author", "Li", "file", new File("", new byte[0]));

		ResultSet rs = TestSite.database().createStatement()
				.executeQuery("select Title, Author, Extension, Length, EditorID from SpecialColumnArticle where ColumnID=3 order by ID");
		String rows = "";
		while (rs.next())
			rows += rs.getString(1) + "," + rs.getString(2) + "," + rs.getString(3) + "," + rs.getInt(4) + "," + rs.getInt(5) + ";";
		assertEquals("Star point,zhangsan,docx," + docx.length + ",0;komoku,李老师,txt,6,0;三三定式,Li,html,11,1;", rows);
		rs = TestSite.database().createStatement().executeQuery("select Content from SpecialColumnArticle where Extension='docx'");
		rs.next();
		assertArrayEquals(docx, rs.getBytes(1));
	}
}
