package com.brirorio.client.ui;

import static org.junit.Assert.assertArrayEquals;

import com.brirorio.match.manman.Matchtable;

import org.junit.Test;

/**
 * The game window's clock display.
 */
public class MatchPlayUITest {

	@Test
	public void clockPastMainTimeWithoutOvertimePeriods() {
		// With nobody logged in the table is not read, so only the clock formatting is used.
		MatchPlayUI mpu = new MatchPlayUI(1, false);
		// A table is set so that formatTime can read its overtime period count, here 0.
		mpu.table = new Matchtable();
		mpu.table.setOverTime(0);
		assertArrayEquals(new String[] { "000:00", "1", "0" }, mpu.formatTime(-5, 0));
	}
}
