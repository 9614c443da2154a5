package com.brirorio.specialcolumn;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirorio.Member;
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
		Browser member = Member.login(1, "zhangsan");

		// an English title gives way to the first paragraph of the Word document
		member.multipart(URL, PAGE, "title", "Joseki", "ID", -1, "ColumnID", 3, "Author", "", "file", new File("joseki.docx", docx));
		assertEquals("/specialcolumn.jsp?sc=3", Member.location(member));
		member.multipart(URL, PAGE, "title", "", "ID", -1, "ColumnID", 3, "Author", "李老师", "file",
				new File("komoku.txt", "小目\r\n".getBytes("GBK")));
		member.multipart(URL, PAGE, "title", "三三", "ID", -1, "ColumnID", 3, "Author", "", "file",
				new File("sansan.html", "<p>三三</p>".getBytes("GBK")));
		// a file of another kind is refused
		member.multipart(URL, PAGE, "title", "PDF", "ID", -1, "ColumnID", 3, "Author", "", "file", new File("a.pdf", new byte[9]));
		assertEquals("You should specify a microsoft word file.", member.session().getAttribute("msg"));
		// an edit without a file keeps the content
		member.multipart(URL, PAGE, "title", "三三定式", "ID", 3, "ColumnID", 3, "Author", "Li", "file", new File("", new byte[0]));

		assertEquals("1|Star point|zhangsan|docx|" + docx.length + "|null\n2|komoku|李老师|txt|6|null\n3|三三定式|Li|html|11|1",
				Member.rows("select ID, Title, Author, Extension, Length, EditorID from SpecialColumnArticle where ColumnID=3 order by ID"));
		assertEquals("<p>三三</p>", Member.rows("select Content from SpecialColumnArticle where ID=3"));
	}
}
