/*
 * Wraps a JTable and a DefaultTableModel in a scroll pane to act as a row log. Callers append,
 * overwrite, insert or delete rows, and every public row-changing method queues its work on the
 * Swing event thread with invokeLater, while getValueAt(RowPtr, int) and seekRow block on
 * invokeAndWait. When autoAddTimeColumn is on, normalHeader and normalRow put a time column in
 * front of every header and row, so each model column index is one higher than the caller's
 * content index. RowPtr objects registered in ptrlist keep track of a row as rows are inserted at
 * the top or deleted, and log and logInfor trim old rows against maxRow before each append. An
 * optional right-click popup runs PopMenuItem handlers on new threads.
 */
package com.brirorio.client.ui.element;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 表格界面
 */
public class GridTable {
	JTable jTable;
	DefaultTableModel tModel;
	JScrollPane scrollpane;
	boolean autoScrollToBottom = false;
	boolean autoAddTimeColumn = false;
	boolean shortTime = false;
	/**
	 * Row count above which _deleteUnnecessaryRow_ starts removing rows before each append.
	 */
	int maxRow = 1390;
	/**
	 * The header as the model receives it, with the time column first when autoAddTimeColumn is
	 * on; setStyle indexes into it, so its column ids count that time column.
	 */
	Object[] columnNames;
	/**
	 * Stripe colors applied by CellRenderer; null leaves the renderer's background as it was for
	 * that parity.
	 */
	Color oddColor;
	Color evenColor;

	public GridTable(String[] columnNames, boolean autoAddTimeColumn, boolean autoScrollToBottom, boolean editable) {
		this(new JTable(), columnNames, autoAddTimeColumn, autoScrollToBottom, editable);
	}

	public GridTable(JTable jt, String[] columnNames, boolean autoAddTimeColumn, boolean autoScrollToBottom, boolean editable) {
		this.jTable = jt;
		this.autoAddTimeColumn = autoAddTimeColumn;
		this.autoScrollToBottom = autoScrollToBottom;

		// autoAddTimeColumn has to be assigned before this call, because normalHeader reads it to
		// decide whether to prepend the time header.
		this.columnNames = normalHeader(columnNames);
		tModel = new DefaultTableModel(this.columnNames, 0) {
			private static final long serialVersionUID = 6782465835369566699L;

			// One flag, captured here, applies to every cell.
			public boolean isCellEditable(int row, int column) {
				return editable;
			}
		};
		jTable.setModel(tModel);
		scrollpane = new JScrollPane(jTable);

		jTable.setRowHeight(20);
		jTable.setBackground(Color.white);
		jTable.setShowGrid(false);  
		evenColor = null;
		oddColor = null;

		TableColumnModel tcm = jTable.getColumnModel();

		int n = tcm.getColumnCount();
		// Each column gets its own renderer instance, so setStyle can change one column's
		// alignment without affecting the others.
		for (int i = 0; i < n; ++i) {
			TableColumn tc = tcm.getColumn(i);
			tc.setCellRenderer(new CellRenderer());
		}
	}
	
	public JTable getTable(){
		return jTable;
	}

	public boolean isAutoScrollToBottom() {
		return autoScrollToBottom;
	}

	public void setAutoScrollToBottom(boolean autoScrollToBottom) {
		this.autoScrollToBottom = autoScrollToBottom;
	}

	public void hideHeader() {
		jTable.getTableHeader().setVisible(false);

		DefaultTableCellRenderer renderer = new CellRenderer();
		renderer.setPreferredSize(new Dimension(0, 0));
		jTable.getTableHeader().setDefaultRenderer(renderer);
	}

	/**
	 * columnid is a position in columnNames and counts the time column if present; a negative
	 * width or align leaves that setting alone. Setting the max width to the preferred width keeps
	 * the column from growing past it. The cast holds while the column still has the CellRenderer
	 * the constructor installed.
	 */
	public void setStyle(int columnid, int width, int align) {
		TableColumn tc = jTable.getColumn(columnNames[columnid]);

		if (width >= 0) {
			tc.setPreferredWidth(width);
			tc.setMaxWidth(width);
		}
		if (align >= 0) {
			DefaultTableCellRenderer r = (DefaultTableCellRenderer) tc.getCellRenderer();
			r.setHorizontalAlignment(align);  
			tc.setCellRenderer(r);
		}
	}

	public void setToolTipText(String text) {
		jTable.setToolTipText(text);
	}

	public GridTable setShortTime(boolean shortTime) {
		this.shortTime = shortTime;
		return this;
	}
	
	/**
	 * Only replaces the reference; the model, renderers and scroll pane built by the constructor
	 * stay with the previous table.
	 */
	public void setjTable(JTable jTable) {
		this.jTable = jTable;
	}

 
	public void settModel(DefaultTableModel tModel) {
		this.tModel = tModel;
	}
 
	public void setScrollpane(JScrollPane scrollpane) {
		this.scrollpane = scrollpane;
	}
 
	public void setAutoAddTimeColumn(boolean autoAddTimeColumn) {
		this.autoAddTimeColumn = autoAddTimeColumn;
	}
 
	public void setColumnNames(Object[] columnNames) {
		this.columnNames = columnNames;
	}
 
	public void setOddColor(Color oddColor) {
		this.oddColor = oddColor;
	}
 
	public void setEvenColor(Color evenColor) {
		this.evenColor = evenColor;
	}
 
	public void setClickedrow(RowPtr clickedrow) {
		this.clickedrow = clickedrow;
	}
 
	public void setClickedcolumn(int clickedcolumn) {
		this.clickedcolumn = clickedcolumn;
	}

	public void setMenuItemList(List<PopMenuItem> menuItemList) {
		this.menuItemList = menuItemList;
	}
	
	public void setPtrlist(List<RowPtr> ptrlist) {
		this.ptrlist = ptrlist;
	}
	
	/**
	 * Reads the pointer's current row on the event thread and waits for the result, so it must be
	 * called from another thread, since invokeAndWait refuses to run on the event thread; any
	 * exception is swallowed and null is returned. col is a view column index.
	 */
	public Object getValueAt(final RowPtr row, final int col) {
		final Object[] value = new Object[1];
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					value[0] = jTable.getValueAt(row.getRowNumber(), col);
				}
			});
		} catch (Exception e) {
		}
		return value[0];
	}
	
	/**
	 * Reads directly on the caller's thread; row and col are view indexes.
	 */
	public Object getValueAt(int row, int col) {
		return jTable.getValueAt(row, col);
	}
	
	class CellRenderer extends DefaultTableCellRenderer  {
		private static final long serialVersionUID = 831077639206368280L;

		public Component getTableCellRendererComponent(JTable t, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			
			// row is the view row, so the stripes follow display order. The background is set
			// before the super call because DefaultTableCellRenderer uses the stored background
			// for unselected cells when it builds the component.
			if (row % 2 == 0) {
				if (evenColor != null) {
					setBackground(evenColor);
				}
			} else {
				if (oddColor != null) {
					setBackground(oddColor);
				}
			}

			Component c = super.getTableCellRendererComponent(t, value, isSelected, hasFocus, row, column);

			return c;
		}
	};

	public JScrollPane getComponent() {
		return scrollpane;
	}

	public void setMaxRow(int row) {
		this.maxRow = row;
	}

	/**
	 * Returns at once with an unregistered pointer that reads 0; the real row number is filled in
	 * only when the queued task runs. Rows are trimmed before the append, and the pointer is
	 * registered only after addData, so the trim cannot shift it off its new row.
	 */
	public RowPtr log(final Object... content) {  
		final RowPtr rowptr = createRowPtr();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_deleteUnnecessaryRow_();

				int row = addData(content);

				rowptr.setRowNumber(row);
				addRowPtr(rowptr);
			}
		});
		
		return rowptr;
	}

	public void logInfor(final Object... content) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_deleteUnnecessaryRow_();

				addData(content);
			}
		});
	}

	/**
	 * A null pointer falls back to appending a new row. Otherwise the index is read when the task
	 * runs, after earlier queued inserts and deletes have moved it; a pointer at -1 matches no row
	 * and setData drops the update.
	 */
	public RowPtr log(final RowPtr row, final Object... content) {
		if (row == null) {
			return log(content);
		}
		
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setData(row.getRowNumber(), content);
			}
		});

		return row;
	}

	/**
	 * Prepends a timestamped row and moves every registered pointer down one.
	 */
	public void insertInfor(final Object... content) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				insertData(content);
			}
		});
	}

	/**
	 * Prepends with a null time cell instead of a timestamp. It calls neither insertRow nor the
	 * trim, so registered pointers keep their old indexes.
	 */
	public void insertInfor0(final Object... content) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Object[] data = normalArray(content, null); 
				tModel.insertRow( 0, data);
				tModel.fireTableRowsInserted(0, 0);
			}
		});
	}

	/**
	 * col is a model column and counts the time column. Null matches only null cells, and other
	 * values match by equals. With allRow false, only the first matching row from the top is
	 * updated.
	 */
	public void updateRow(final int col, final Object val, final boolean allRow, final Object... content) {
		final Object[] data = normalRow(content);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (int row = 0; row < tModel.getRowCount(); ++row) {
					Object colVal = tModel.getValueAt(row, col);
					if (val == colVal || (val!=null && val.equals(colVal))) {
						GridTable.this.setData(row, data);
						tModel.fireTableRowsUpdated(row, row);
						if (!allRow) return;
					}
				}
			}
		});
	}

	/**
	 * Blocks on invokeAndWait, so it must not run on the event thread. The scan never breaks, so
	 * the last matching row wins. With no match it returns null, but the pointer created at -1
	 * stays in ptrlist until the next deleteRowPtr sweep removes it. A pointer that is found stays
	 * registered and follows later inserts and deletes.
	 */
	public RowPtr seekRow(final int col, final Object val) {
		final RowPtr rp = getRowPtr(-1);
		
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					for (int row = 0; row < tModel.getRowCount(); ++row) {
						Object colVal = tModel.getValueAt(row, col);
						if (val == colVal || (val!=null && val.equals(colVal))) {
							rp.rowNumber = row;
						}
					}
				};
			});
		} catch (Exception e) {
		}
		
		return rp.rowNumber == -1 ? null : rp;
	}
	
	public void updateCell(final RowPtr rowptr, final int col, final Object val) {
		// col counts content columns only; when the time column is present, adding one skips it.
		final int column = autoAddTimeColumn ? col+1 : col;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int row = rowptr.getRowNumber();
				tModel.setValueAt(val, row, column);
				tModel.fireTableCellUpdated(row, column);
			};
		});
	}

	/**
	 * An index at or past the row count is not appended at that index, because insertData puts the
	 * row at the top.
	 */
	public void setRowData(final int row, final Object[] objects) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (row < tModel.getRowCount()) {
					GridTable.this.setData(row, objects);
				} else {
					GridTable.this.insertData(objects);
				}
			}
		});
	}

	public void deleteUnnecessaryRow() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_deleteUnnecessaryRow_();
			}
		});
	}

	public void seekLastRow() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JScrollBar vbar = scrollpane.getVerticalScrollBar();
				if (vbar == null) return;
				// The scroll bar's range model clamps the value to maximum minus extent, so
				// doubling the maximum guarantees the bottom is reached.
				vbar.setValue(vbar.getMaximum()*2);	
			}
		});
	}

	public void seekFirstRow(){
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JScrollBar vbar = scrollpane.getVerticalScrollBar();
				if (vbar == null) return;
				vbar.setValue(vbar.getMinimum());		
			}
		});
	}

	public void deleteRow(final RowPtr row) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The row is read from the pointer when the task runs, and a pointer at -1 fails
				// the range check. When the pointer is registered, deleteRowPtr turns it to -1 and
				// drops it from ptrlist.
				int rp = row.getRowNumber();
				if (rp>=0 && rp<tModel.getRowCount()) {
					tModel.removeRow(rp);		
					tModel.fireTableRowsDeleted(rp, rp);
					deleteRowPtr(rp);
				}
			}
		});
	}

	public void deleteRow(final int row) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (row>=0 && row<tModel.getRowCount()) {
					tModel.removeRow(row);
					tModel.fireTableRowsDeleted(row, row);
					deleteRowPtr(row);
				}
			}
		});
	}

	/**
	 * Removing at the same index again and again removes that row and every row after it. For
	 * example, with 5 rows and row 2, rows 2, 3 and 4 go and 2 rows remain. A negative row removes
	 * nothing.
	 */
	public void deleteRowAfter(final int row) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				while (row>=0 && row<tModel.getRowCount()) {
					tModel.removeRow(row);
					tModel.fireTableRowsDeleted(row, row);
					deleteRowPtr(row);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and leaves registered pointers unchanged.
	 */
	void deleteAllRow() {
		while (tModel.getRowCount()>0) {
			tModel.removeRow(0);
			tModel.fireTableRowsDeleted(0, 0);
		}
	}

	// Rows whose fourth column contains "..." are skipped unless the table has grown well past the limit
	void _deleteUnnecessaryRow_() {
		// Each pass removes one row, until the count is back at maxRow. The scan stops at the
		// first row whose column 3 (a model index that counts the time column) is missing, null or
		// lacks "...", or at row 0 once the count is above twice the limit. If every row holds
		// "...", the method returns and leaves the table over the limit. For example, with maxRow
		// 1390 and 1391 rows where only rows 0 and 1 hold "...", row 2 is removed and the count
		// drops to 1390, which ends the loop.
		for(int limit = maxRow; tModel.getRowCount() > limit;) {
			int row = 0;
			for ( ; row<tModel.getRowCount(); ++row) {
				if (tModel.getRowCount() > limit*5) break;

				Object value = tModel.getColumnCount() > 3 ? tModel.getValueAt(row, 3) : null;
				if (value == null) break;

				String s_value = value.toString();

				if (s_value.indexOf("...")<0 || tModel.getRowCount() > limit*2) break;
			}
			if (row >= tModel.getRowCount()) return;

			// The pointer for the removed row becomes -1 and is dropped, and the pointers below it
			// shift up.
			deleteRowPtr(row);
			tModel.removeRow(row);
		}
	}

	/**
	 * Returns the index of the appended row, which is always the last one. With
	 * autoScrollToBottom, the scroll bar is pushed to its maximum and the rect of the row before
	 * the new one is scrolled into view.
	 */
	int addData(Object... content) {
		tModel.addRow(normalRow(content));
		int row = tModel.getRowCount()-1;
        tModel.fireTableRowsInserted(row, row);
		if (autoScrollToBottom) {
			JScrollBar vbar = scrollpane.getVerticalScrollBar();
			vbar.setValue(vbar.getMaximum());
			Rectangle rect = jTable.getCellRect(row-1, 0, true);
			jTable.scrollRectToVisible(rect);
		}
		return row;
	}

	/**
	 * Out-of-range rows, including -1, are ignored. Cells are written from column 0 up to the
	 * normalized length, so shorter content leaves the trailing cells as they were.
	 */
	void setData(int row, Object... content) {
		if (row >= 0 && row < tModel.getRowCount()) {
			Object[] data = normalRow(content); 
			for (int i = 0; i < data.length; ++i) {
				tModel.setValueAt(data[i], row, i);
			}
			tModel.fireTableRowsUpdated(row, row);
			data = null;
		}
	}

	void insertData(Object... content) {
		Object[] data = normalRow(content); 
		tModel.insertRow(0, data);
		// Every registered pointer, including one at row 0, moves down one row.
		insertRow(-1);
		tModel.fireTableRowsInserted(0, 0);
		data = null;
	}

	int getSelectedRow() {
		return jTable.getSelectedRow();
	}

	Object getValue(int row, int column) {
		return jTable.getValueAt(row, column);
	}

	Object[] normalHeader(Object[] array) {
		return normalArray(array, "时间");
	}

	Object[] normalRow(Object[] array) {
		// %1$tT gives hours, minutes and seconds, and the long form puts the ISO date in front of
		// it; the time is taken when the row is built.
		return normalArray(array, String.format(shortTime?"%1$tT":"%1$tF %1$tT", new Date()));
	}

	Object[] normalNull0Row(Object[] array) {
		return normalArray(array, null);
	}

	/**
	 * Without the time column the same array is returned, not a copy. Otherwise a new array one
	 * element longer holds obj first and the content after it, so {a, b} becomes {obj, a, b}.
	 */
	Object[] normalArray(Object[] array, Object obj) {
		if (!autoAddTimeColumn) return array;

		Object[] new_array = new Object[array.length+1];
		new_array[0] = obj;
		for (int i = 0; i < array.length; ++i) {
			new_array[i+1] = array[i];
		}

		return new_array;
	}

	/**
	 * Set on each right-click and read by menu handlers on their own threads. This pointer is not
	 * registered in ptrlist, so it does not follow later inserts or deletes, and rowAtPoint gives
	 * -1 outside any row.
	 */
	RowPtr clickedrow = null;
	int clickedcolumn = -1;

	/**
	 * Builds the menu from the items added so far, so it belongs after the addPopMenuItem calls.
	 * Items added later are not shown, and each call adds another mouse listener. An item whose
	 * text is "-" becomes a separator.
	 */
	public void createPopMenu() {
		if (menuItemList.isEmpty()) return;

		final JPopupMenu menu = new JPopupMenu();
		
		for (final PopMenuItem item : menuItemList) {
			if (item.getText().equals("-")) {
				menu.add(new JSeparator());
				continue;
			}
			
			JMenuItem menuitem = new JMenuItem(item.getText(), item.getIcon());
			menuitem.addActionListener(new ActionListener(){
				public 	void actionPerformed(ActionEvent e) {
					// Handlers run on a new thread, off the event thread, so they may call the
					// blocking getValueAt(RowPtr, int) and seekRow.
					new Thread(){
						public void run(){
							item.Handle(GridTable.this, clickedrow, clickedcolumn);
						}
					}.start();
				}
			});
			menu.add(menuitem);
		}
	
		jTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {  
				// Only a single right-click without Ctrl opens the menu.
				if(e.getButton() == MouseEvent.BUTTON3) {
					if (e.getClickCount() == 1) {
						if(!e.isControlDown()){
							Point point = e.getPoint();
							clickedrow = new RowPtr(jTable.rowAtPoint(point));
							clickedcolumn = jTable.columnAtPoint(point);
							menu.show(jTable, point.x, point.y); 
						}
					} 
				} 
			}  
		});
	}

	public void addMouseListener(MouseListener mouseListener) {
		jTable.addMouseListener(mouseListener);
	}
	
	List<PopMenuItem> menuItemList = new ArrayList<PopMenuItem>();

	public void addPopMenuItem(PopMenuItem item) {
		menuItemList.add(item);
	}

	/**
	 * getText is required, while getIcon and Handle default to no icon and no action. Handle runs
	 * on a worker thread.
	 */
	public static abstract class PopMenuItem {
		public abstract String getText();
		public Icon getIcon(){ return null; }
		public void Handle(GridTable gTable, RowPtr row, int col) {} 
	}

	/**
	 * Pointers adjusted by insertRow and deleteRowPtr; the methods that read or change the list
	 * lock the list itself.
	 */
	List<RowPtr> ptrlist = new ArrayList<RowPtr>();

	public static class RowPtr {
		/**
		 * -1 means the row is unset or has been deleted, and both adjusting methods leave -1
		 * alone.
		 */
		Integer rowNumber;

		public RowPtr(int num) {
			rowNumber = num;
		}

		synchronized int getRowNumber() {
			return rowNumber;
		}

		synchronized void setRowNumber(int num) {
			rowNumber = num;
		}

		/**
		 * insertData calls this with -1, which moves every live pointer down one, including a
		 * pointer at row 0.
		 */
		synchronized void incRowNumberIfGreater(int row) {
			if (rowNumber==-1) return ;
			if (rowNumber > row) {
				rowNumber++;
			}
		}

		/**
		 * For example, deleting row 2 turns pointers 1, 2 and 5 into 1, -1 and 4.
		 */
		synchronized void decRowNumberIfGreater(int row) {
			if (rowNumber==-1) return ;

			if(rowNumber == row) {
				rowNumber = -1;
			} else if(rowNumber > row) {
				rowNumber--;
			}
		}
	}

	void insertRow(int row) {
		synchronized(ptrlist){
			for (RowPtr ptr : ptrlist) {
				ptr.incRowNumberIfGreater(row);
			}
		}	
	}

	void deleteRowPtr(int row) {
		synchronized(ptrlist){
			for(RowPtr ptr : ptrlist) {
				ptr.decRowNumberIfGreater(row);
			}
			
			// i advances only when nothing was removed, because remove shifts the next entry into
			// slot i.
			for(int i = 0; i<ptrlist.size();) {
				RowPtr ptr = ptrlist.get(i);
				if(ptr.getRowNumber()==-1) {
					ptrlist.remove(i);
				} else ++i;
			}
		}	
	}

	/**
	 * Creates and registers a pointer, even one at -1.
	 */
	RowPtr getRowPtr(int num) {
		synchronized(ptrlist){
			RowPtr rp = new RowPtr(num);

			ptrlist.add(rp);

			return rp;
		}
	}

	/**
	 * Unregistered, and pointing at row 0 until its owner sets it.
	 */
	static RowPtr createRowPtr() {
		return new RowPtr(0);
	}

	/**
	 * A pointer at -1 is not registered.
	 */
	void addRowPtr(RowPtr rp) {
		synchronized(ptrlist){
			if (rp.rowNumber != -1) {
				ptrlist.add(rp);
			}
		}
	}
}
