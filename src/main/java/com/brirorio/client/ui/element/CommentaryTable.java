/*
 * Keeps a time/user/content log in a DefaultTableModel shown inside a scroll pane, appending rows
 * with addData, rewriting them with setData and trimming old rows with deleteRow. Row numbers
 * handed out as RowPtr objects sit in one static list shared by every table. Callers report
 * insertions and deletions through insertRow and deleteRowPtr so each registered pointer follows
 * its row, and deleteRow does this itself before each removal.
 */
package com.brirorio.client.ui.element;

import com.brirorio.client.util.ToolBox;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class CommentaryTable
{
	JTable jTable;
	DefaultTableModel tModel;
	JScrollPane scrollpane;

	boolean autoScrollToBottom = false;

	public CommentaryTable()
	{
		this(new JTable());
	}

	public CommentaryTable(JTable jt)
	{
		jTable = jt;
		setModel();
		scrollpane = new JScrollPane(jTable, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}

	public boolean isAutoScrollToBottom()
	{
		return autoScrollToBottom;
	}

	public void setAutoScrollToBottom(boolean autoScrollToBottom)
	{
		this.autoScrollToBottom = autoScrollToBottom;
	}

	void setModel()
	{
		String[] columnNames = { "时间", "用户", "内容" };
		tModel = new DefaultTableModel(columnNames, 0);
		jTable.setModel(tModel);

		TableColumn tc;
		tc = jTable.getColumn(columnNames[0]);
		tc.setPreferredWidth(60);
		tc.setMaxWidth(60);
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.CENTER);
		tc.setCellRenderer(r);

		tc = jTable.getColumn(columnNames[1]);
		tc.setPreferredWidth(120);
		tc.setMaxWidth(120);
		r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(SwingConstants.LEFT);
		tc.setCellRenderer(r);

	}

	public JScrollPane getComponent()
	{
		return scrollpane;
	}

	public void deleteAllRow()
	{
		while(tModel.getRowCount() > 0)
		{
			tModel.removeRow(0);
			tModel.fireTableRowsDeleted(0, 0);
		}
	}

	/**
	 * Soft bound on the row count, checked only by deleteRow; addData never trims by itself.
	 */
	int maxRow = 500;

	public void setMaxRow(int row)
	{
		maxRow = row;
	}

	/**
	 * Each pass drops one row. Scanning from the top, rows whose content contains "..." are kept
	 * while the count is at most 2 × maxRow, and a null content stops the scan; above 5 × maxRow
	 * the scan is skipped. With maxRow 500 and 501 rows where rows 0 and 1 contain "...", row 2
	 * goes; with 1200 rows, row 0 goes. If every row contains "...", the scan runs off the end and
	 * trimming stops.
	 */
	public void deleteRow()
	{
		int limit = maxRow;
		while(tModel.getRowCount() > limit)
		{
			int row = 0;
			while(row < tModel.getRowCount() && tModel.getRowCount() <= limit * 5)
			{
				Object value = tModel.getValueAt(row, 2);
				if(value == null)
					break;
				String sValue = value.toString();
				if(sValue.indexOf("...") < 0 || tModel.getRowCount() > limit * 2)
					break;
				row++;
			}
			if(row >= tModel.getRowCount())
			{
				break;
			}
			// Pointers must shift while the index still matches the model, before removeRow
			// renumbers the rows below it.
			deleteRowPtr(row);
			tModel.removeRow(row);
		}
	}

	public int addData(String username, String content)
	{
		// 日志条目
		tModel.addRow(new String[] { ToolBox.getNowTimeString(), username, content });
		// Index of the appended row, usable with setData or getRowPtr.
		int row = tModel.getRowCount() - 1;
		tModel.fireTableRowsInserted(row, row);
		// 设置跳转
		if(autoScrollToBottom)
		{
			JScrollBar vbar = scrollpane.getVerticalScrollBar();
			// Pins the bar to its maximum, then also asks the table to show the cell of the row
			// before the new one.
			vbar.setValue(vbar.getMaximum());
			Rectangle rect = jTable.getCellRect(row - 1, 0, true);
			jTable.scrollRectToVisible(rect);
		}
		return row;
	}

	public void setData(int row, String status, String URL)
	{
		// Out-of-range rows are ignored without error.
		if(row < 0 || row >= tModel.getRowCount())
			return;
		String[] data = { ToolBox.getNowTimeString(), status, URL };
		for(int i = 0; i < data.length; i++)
		{
			tModel.setValueAt(data[i], row, i);
		}
		tModel.fireTableRowsUpdated(row, row);
		data = null;
	}

	public void seekLastRow()
	{
		JScrollBar vbar = scrollpane.getVerticalScrollBar();
		if(vbar == null)
			return;
		// JScrollBar clamps the value to its range, so twice the maximum still lands at the
		// bottom.
		vbar.setValue(vbar.getMaximum() * 2);
	}

	public void seekFirstRow()
	{
		JScrollBar vbar = scrollpane.getVerticalScrollBar();
		if(vbar == null)
			return;
		vbar.setValue(vbar.getMinimum());
	}

	/**
	 * 行指针列表，行增删时更新其中各指针的行号
	 */
	static List<RowPtr> ptrlist = new ArrayList<RowPtr>();

	/**
	 * Mutable row index where -1 means its row was deleted; its methods lock on the pointer
	 * itself, while list changes lock on ptrlist.
	 */
	public static class RowPtr
	{
		Integer rowNumber;

		private RowPtr(int num)
		{
			rowNumber = num;
		}

		public synchronized int getRowNumber()
		{
			return rowNumber;
		}

		public synchronized void setRowNumber(int num)
		{
			rowNumber = num;
		}

		/**
		 * Only pointers after the given row move: pointers at 3 and 5 become 3 and 6 after
		 * insertRow(3).
		 */
		public synchronized void incRowNumberIfGreater(int row)
		{
			if(rowNumber == -1)
				return;
			if(rowNumber > row)
				rowNumber++;
		}

		/**
		 * A pointer on the deleted row becomes -1 for good; later ones shift up, so 5 becomes 4
		 * after deleting row 3.
		 */
		public synchronized void decRowNumberIfGreater(int row)
		{
			if(rowNumber == -1)
				return;
			if(rowNumber == row)
				rowNumber = -1;
			else if(rowNumber > row)
				rowNumber--;
		}

	}

	public static void insertRow(int row)
	{
		synchronized(ptrlist)
		{
			for(RowPtr ptr : ptrlist)
				ptr.incRowNumberIfGreater(row);
		}
	}

	public static void deleteRowPtr(int row)
	{
		synchronized(ptrlist)
		{
			for(RowPtr ptr : ptrlist)
				ptr.decRowNumberIfGreater(row);
			int index = 0;
			while(index < ptrlist.size())
			{
				RowPtr ptr = ptrlist.get(index);
				if(ptr.getRowNumber() == -1)
					ptrlist.remove(index);
				else
					index++;
			}
		}
	}

	/**
	 * Registers the pointer so row changes update it; createRowPtr returns one that is not
	 * registered until addRowPtr, which refuses a pointer already at -1.
	 */
	public static RowPtr getRowPtr(int num)
	{
		synchronized(ptrlist)
		{
			RowPtr rp = new RowPtr(num);
			ptrlist.add(rp);
			return rp;
		}
	}

	public static CommentaryTable.RowPtr createRowPtr()
	{
		return new RowPtr(0);
	}
	
	public static void addRowPtr(RowPtr rp)
	{
		synchronized(ptrlist)
		{
			if(rp.rowNumber != -1)
				ptrlist.add(rp);
		}
	}
	
	int getSelectedRow()
	{
		return jTable.getSelectedRow();
	}

	public Object getValue(int row, int column)
	{
		return jTable.getValueAt(row, column);
	}

}
