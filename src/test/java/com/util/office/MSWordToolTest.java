package com.util.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velvara.transform.TransformDocXTest;

public class MSWordToolTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void givesTextAndHtmlOfAnUploadedArticle() throws Exception {
		File docx = TransformDocXTest.docx(dir.newFile("article.docx"), "Joseki", "星位");

		String text = MSWordTool.transformDocxToString(new FileInputStream(docx), MSWordTool.TransformType.PlanText);
		assertEquals("Joseki\r\n星位\r\n", text);
		assertTrue(MSWordTool.transformDocxToHtmlString(docx).contains("<p>星位</p>"));
		// A .doc or any other non-docx upload gives no text.
		assertNull(MSWordTool.transformDocxToString(new ByteArrayInputStream("not a zip".getBytes()),
				MSWordTool.TransformType.PlanText));
	}
}
