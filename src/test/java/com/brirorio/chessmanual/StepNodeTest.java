/*
 * Builds a move tree from a three-move record, stores a comment under a move-sequence key with
 * plain step transform settings, and reads it back through the same key and settings.
 */
package com.brirorio.chessmanual;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StepNodeTest {

	@Test
	public void aCommentOnAKnownSequenceGoesToItsLastMove() throws Exception {
		StepNode top = StepNode.fromPrograss(Prograss.fromString("(;GM[1];B[pd];W[qc];B[qd])"));
		TransformVariant tv = new TransformVariant(TransformVariant.STEP, false, false, false);
		top.seekAndSetComment("PDqc", "小目一间高挂", new String[0], tv);
		assertEquals("小目一间高挂", top.seekComment("PDqc", tv));
	}
}
