/*
 * Replays a short game whose last move, black at ed, captures white's stone at dd and makes a ko,
 * then checks the white capture count at the final step and which points white may play next.
 */
package com.brirorio.chessmanual.playing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Prograss;

import java.util.List;

import org.junit.Test;

public class PlayingTest {

	// 黑ed提白dd，成劫
	static final String KO = "(;GM[1]SZ[19];B[dc];W[ec];B[cd];W[fd];B[de];W[ee];B[pp];W[dd];B[ed])";

	@Test
	public void replaysCapturesAndRefusesTheImmediateKoRetake() throws Exception {
		List<Gostep> list = Gostep.fromPrograss(Prograss.fromString(KO));
		assertEquals(1, new Playing(KO).getWhiteEatedNumber(list.size() - 1));
		// Point 3,3 is dd, the stone just captured; white retaking it at once is the forbidden ko
		// move, while 10,10 is an empty point away from the fight and stays legal.
		assertFalse(Playing.canMoveto(list, 3, 3, Gostep.WHITE).isCan());
		assertTrue(Playing.canMoveto(list, 10, 10, Gostep.WHITE).isCan());
	}
}
