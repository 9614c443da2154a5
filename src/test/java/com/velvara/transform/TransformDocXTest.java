/*
 * Builds a minimal .docx in a temporary folder and runs TransformDocX's command line with the
 * project's docx2html.xsl stylesheet. It then checks that each Word paragraph comes out, in order,
 * as an HTML p element, with non-ASCII text kept through UTF-8.
 */
package com.velvara.transform;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransformDocXTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A .docx holding only word/document.xml with the given paragraphs. */
	public static File docx(File file, String... paragraphs) throws Exception {
		// Each paragraph becomes one w:p holding a single run with a single w:t text element.
		StringBuilder body = new StringBuilder();
		for (String p : paragraphs)
			body.append("<w:p><w:r><w:t>").append(p).append("</w:t></w:r></w:p>");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("word/document.xml"));
			// The w prefix is bound to the WordprocessingML main namespace, as in a document saved
			// by Word, and the bytes are written as UTF-8.
			zip.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
					+ body + "</w:body></w:document>").getBytes("UTF-8"));
		}
		return file;
	}

	@Test
	public void transformsTheDocumentOfADocxWithTheStylesheet() throws Exception {
		File docx = docx(dir.newFile("a.docx"), "星位与小目", "Second");
		File out = new File(dir.getRoot(), "a.html");
		// A path relative to the working directory, so the test has to run from the project root.
		String xsl = new File("src/main/resources/com/util/office/docx2html.xsl").getPath();

		TransformDocX.main(new String[] { "-file", docx.getPath(), "-xsl", xsl, "-o", out.getPath() });

		String html = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// (?s) lets .* cross line breaks, and \s* allows any whitespace the transform leaves
		// between elements.
		assertTrue(html, html.matches("(?s).*<body>\\s*<p>星位与小目</p>\\s*<p>Second</p>.*"));
	}
}
