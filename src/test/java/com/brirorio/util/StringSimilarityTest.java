/*
 * Checks StringSimilarity.similarity against exact values, a substitution costing the same at any
 * position.
 */
package com.brirorio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringSimilarityTest {
	@Test
	public void aSubstitutedCharacterCostsOneWhereverItStands() {
		assertEquals(0.5f, StringSimilarity.similarity("abc", "abd"), 0);
		assertEquals(1 / 3f, StringSimilarity.similarity("xaby", "yabx"), 0);
	}
}
