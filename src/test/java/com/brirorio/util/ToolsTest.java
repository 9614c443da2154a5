/*
 * Checks that Tools.replaceMulti wraps each search word in the given tags even when the words are
 * split by two spaces, and does so within five seconds.
 */
package com.brirorio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsTest {

	@Test(timeout = 5000)
	public void searchWordsTypedWithTwoSpacesAreEachMarked() {
		assertEquals("<b>黑</b>棋 <b>白</b>棋", Tools.replaceMulti("黑棋 白棋", "黑  白", "<b>", "</b>"));
	}
}
