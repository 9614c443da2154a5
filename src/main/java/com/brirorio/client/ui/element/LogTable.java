/*
 * Shows log entries as rows of a four-column JTable (time, type, content, memo) inside a scroll
 * pane, and adds, rewrites and trims them through a DefaultTableModel. RowPtr objects follow a
 * row's index across deletions, and they sit in a static list shared by every instance. deleteRow
 * calls deleteRowPtr for each row it removes, which moves later pointers up by one and marks a
 * pointer to the removed row as -1.
 */
package com.brirorio.client.ui.element;

import com.brirorio.client.util.ToolBox;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class LogTable {
	JTable jTable;
	DefaultTableModel tModel;
	JScrollPane scrollpane;

	boolean autoScrollToBottom = false;

	public LogTable() {
		this(new JTable());
	}

	public LogTable(JTable jt) {
		this.jTable = jt;
		setModel();
		scrollpane = new JScrollPane(this.jTable);
		jTable.setRowHeight(20);
	}

	public boolean isAutoScrollToBottom() {
		return autoScrollToBottom;
	}

	public void setAutoScrollToBottom(boolean autoScrollToBottom) {
		this.autoScrollToBottom = autoScrollToBottom;
	}

	/**
	 * Only the time and type columns get fixed widths and centred text, so the content and memo
	 * columns share the remaining width.
	 */
	void setModel() {
		String[] columnNames = { "时间", "类型", "内容", "备注" };
		tModel = new DefaultTableModel(columnNames, 0);
		jTable.setModel(tModel);

		TableColumn tc = jTable.getColumn(columnNames[0]);
		tc.setPreferredWidth(60);
		tc.setMaxWidth(60);
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(JLabel.CENTER);
		tc.setCellRenderer(r);

		tc = jTable.getColumn(columnNames[1]);
		tc.setPreferredWidth(40);
		tc.setMaxWidth(40);
		r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(JLabel.CENTER);
		tc.setCellRenderer(r);
		
		columnNames=null;
	}

	public JScrollPane getComponent() {
		return scrollpane;
	}
	
	public void deleteAllRow() {
		for (; tModel.getRowCount() > 0;) {
			tModel.removeRow(0);
			tModel.fireTableRowsDeleted(0, 0);
		}
	}
	int maxRow=139;	//rows beyond this count are deleted
	public void setMaxRow(int row) {
		maxRow=row;
	}
	/**
	 * Trims the table to maxRow rows, one deletion per pass. A pass deletes the first row whose
	 * memo is null or lacks "...". A row whose memo has "..." is skipped unless the count is above
	 * twice the limit, and above five times the limit row 0 goes at once. Example with limit 139
	 * and 140 rows: row 0 with memo "a..." is skipped and row 1 with memo "done" is deleted. If
	 * every row is skipped, it returns while still over the limit.
	 */
	public void deleteRow() {
		int limit=maxRow;
		while(tModel.getRowCount() > limit) {
			int row;
			for (row = 0;row< tModel.getRowCount();row++) {
				if (tModel.getRowCount() > limit*5)	// emergency, delete even not discared info
					break;
				Object value = tModel.getValueAt(row, 3);
				if (value == null)	
					break;
				String sValue=value.toString();
				if (sValue.indexOf("...") < 0)	//find the discarded info
					break;
				if (tModel.getRowCount() > limit *2)	//emergency, also delete 
					break;
			}
			if (row >= tModel.getRowCount())	//should delete but not found .
				return;
			deleteRowPtr(row);
			tModel.removeRow(row);
			try {
				Thread.sleep(11);
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Appends a row stamped with the current time and returns its index for a RowPtr to track.
	 * With autoScrollToBottom set, the vertical bar moves to its last page.
	 */
	public int addData(String status, String URL, String memo) {
		tModel.addRow(new String[] { ToolBox.getNowTimeString(), status, URL,	memo });
		int row = tModel.getRowCount() - 1;
		tModel.fireTableRowsInserted(row, row);

		if (autoScrollToBottom) {
			JScrollBar vbar = scrollpane.getVerticalScrollBar();
			vbar.setValue(vbar.getMaximum() - vbar.getVisibleAmount());
		}
		
		return row;
	}

	/**
	 * Overwrites all four cells, the timestamp included. An index outside the model, such as the
	 * -1 of a lost RowPtr, is ignored.
	 */
	public void setData(int row, String status, String URL, String memo) {
		if (row < 0 || row >= tModel.getRowCount())
			return;
		String[] data = new String[] { ToolBox.getNowTimeString(), status, URL,	memo };
		for (int i = 0; i < data.length; i++)
			tModel.setValueAt(data[i], row, i);
		tModel.fireTableRowsUpdated(row, row);
		data=null;
	}

	public void setMemoData(int row, String memo) {
		if (row < 0 || row >= tModel.getRowCount())
			return;
		tModel.setValueAt(memo, row, 3);
		tModel.fireTableCellUpdated(row, 3);
	}
	
	/**
	 * Holds a row index that follows insertions and deletions. Once the value is -1, the row is
	 * gone and the inc and dec methods leave it unchanged.
	 */
	static public class RowPtr {
		Integer rowNumber;
		private RowPtr(int num) {
			rowNumber=num;
		}
		
		synchronized public int getRowNumber() {
			return rowNumber.intValue();
		}
		
		synchronized public void setRowNumber(int num) {
			rowNumber=num;
		}

		synchronized public void incRowNumberIfGreater(int row) {
			if (rowNumber == -1)
				return;
			if (rowNumber.intValue()>row) 
				rowNumber++;
		}

		/**
		 * Example: pointers at 3, 5 and 7 become 3, -1 and 6 after row 5 is deleted.
		 */
		synchronized public void decRowNumberIfGreater(int row) {
			if (rowNumber == -1)
				return;
			if (rowNumber.intValue()==row) 
				rowNumber=-1;		//infor lost
			else if (rowNumber.intValue()>row) 
				rowNumber--;
		}

	}
	static List<RowPtr> ptrlist = new ArrayList<RowPtr>();
	public static void insertRow(int row) {	//new row inserted
		synchronized(ptrlist) {
			for (RowPtr ptr:ptrlist)
				ptr.incRowNumberIfGreater(row);
		}
	}
	
	public static void deleteRowPtr(int row) {	//row deleted
		synchronized(ptrlist) {
			for (RowPtr ptr:ptrlist)
				ptr.decRowNumberIfGreater(row);
			int index=0;
			while(index < ptrlist.size()) {
				RowPtr ptr = ptrlist.get(index);
				if (ptr.getRowNumber() == -1)
					ptrlist.remove(index);
				else
					index++;
				
			}
		}
	}

	/**
	 * Registers at once, while a pointer from createRowPtr is tracked only after addRowPtr, which
	 * skips one already at -1.
	 */
	public static RowPtr getRowPtr(int num) {	//bound a rowPtr to a row number
		RowPtr rp;
		synchronized(ptrlist) {
			rp=new RowPtr(num);
			ptrlist.add(rp);
		}
		return rp;
	}

	public static RowPtr createRowPtr() {	//create a rowPtr
		return new RowPtr(0);
	}
	
	public static void addRowPtr(RowPtr rp) {	//add a rowPtr
		synchronized(ptrlist) {
			if (rp.rowNumber !=-1)
				ptrlist.add(rp);
		}
	}

	public int getSelectedRow() {
		return jTable.getSelectedRow();
	}

	public Object getValue(int row, int column) {
		return jTable.getValueAt(row, column);
	}

	static Integer lock=0;
	
}
