/*
 * Checks how Hyperlink resolves relative links against a parent URL.
 */
package util.html;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HyperlinkTest {
	@Test
	public void aRelativeLinkIsResolvedInsideItsParentsDirectory() throws Exception {
		Hyperlink dir = new Hyperlink("http://go.example.org/qipu/", "2009/");
		// The directory's URL drops its trailing slash, yet children still resolve inside it.
		assertEquals("http://go.example.org/qipu/2009", dir.getURL());
		assertEquals("http://go.example.org/qipu/2009/a.sgf", new Hyperlink(dir, "a.sgf").getURL());
		// A link relative to a page resolves in the page's directory, with "./" removed.
		assertEquals("http://go.example.org/qipu/b.sgf", new Hyperlink("http://go.example.org/qipu/index.html", "./b.sgf").getURL());
	}
}
