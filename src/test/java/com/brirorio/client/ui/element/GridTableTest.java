package com.brirorio.client.ui.element;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A table that logs past its row limit drops its oldest rows and keeps the new ones.
 */
public class GridTableTest {

	@Test
	public void aTableWithTwoColumnsAndTheTimeKeepsLoggingPastItsLimit() throws Exception {
		final GridTable table = new GridTable(new String[] { "用户", "内容" }, true, false, false);
		table.setMaxRow(2);
		for (int i = 1; i <= 4; i++)
			table.logInfor("user", "line " + i);
		// The empty task waits until row changes queued on the Swing event thread have run, before
		// the model is read.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// With a limit of 2, three rows are expected, and the newest line is last.
		assertEquals(3, table.tModel.getRowCount());
		assertEquals("line 4", table.tModel.getValueAt(2, 2));
	}
}
