/*
 * Stores a generated .docx and a three-byte .doc through SpecialColumnArticleDAO in an in-memory
 * database. It then checks that the docx gives plain text, which is also written to a file, and
 * HTML with one paragraph per line, while the doc gives no text.
 */
package com.brirorio.specialcolumn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.brirorio.database.Database;
import com.velvara.transform.TransformDocXTest;

public class SpecialColumnArticleDAOTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void givesTextAndHtmlOfAnUploadedArticle() throws Exception {
		// the site's database as the container gets it: H2 with the shipped schema
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:specialcolumn");
		// The DAO reads through this static data source, so it is set before any article is added.
		Database.datasource = ds;
		byte[] docx = Files.readAllBytes(TransformDocXTest.docx(dir.newFile("a.docx"), "Joseki", "星位").toPath());
		// addArticle returns the new row's ID, which the conversions below use to read the content
		// back.
		int id = SpecialColumnArticleDAO.addArticle(1, "t", 1, "a", "docx", docx.length, new ByteArrayInputStream(docx));
		int doc = SpecialColumnArticleDAO.addArticle(1, "t", 1, "a", "doc", 3, new ByteArrayInputStream(new byte[3]));

		File text = new File(dir.getRoot(), "article.txt");
		// Each paragraph becomes a line ending in CRLF, and the same text is written to the file
		// passed in.
		assertEquals("Joseki\r\n星位\r\n", SpecialColumnArticleDAO.transformContent2Text(id, text));
		assertTrue(text.exists());
		assertTrue(SpecialColumnArticleDAO.transformContent2HtmlText(id).contains("<p>星位</p>"));
		// a Word 97 .doc is not a docx and gives no text
		assertNull(SpecialColumnArticleDAO.transformContent2Text(doc, text));
	}
}
