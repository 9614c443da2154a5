package com.brirorio.client.ui.element;

import static org.junit.Assert.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A table that logs past its row limit drops its oldest rows and keeps the new ones. Trimming one
 * table leaves the row pointers of another where they were.
 */
public class GridTableTest {

	@Test
	public void aTableWithTwoColumnsAndTheTimeKeepsLoggingPastItsLimit() throws Exception {
		final GridTable table = new GridTable(new String[] { "用户", "内容" }, true, false, false);
		table.setMaxRow(2);
		for (int i = 1; i <= 4; i++)
			table.logInfor("user", "line " + i);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals(3, table.tModel.getRowCount());
		assertEquals("line 4", table.tModel.getValueAt(2, 2));
	}

	@Test
	public void aRowPointerStaysOnItsRowWhenAnotherTableTrims() throws Exception {
		GridTable clients = new GridTable(new String[] { "用户" }, false, false, false);
		GridTable messages = new GridTable(new String[] { "内容" }, false, false, false);
		messages.setMaxRow(1);
		clients.log("a");
		GridTable.RowPtr b = clients.log("b");
		for (int i = 1; i <= 3; i++)
			messages.logInfor("line " + i);
		clients.updateCell(b, 0, "b2");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals("a", clients.tModel.getValueAt(0, 0));
		assertEquals("b2", clients.tModel.getValueAt(1, 0));
	}
}
