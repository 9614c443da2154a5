/*
 * Static logging hub that writes timestamped text to an optional console stream and an optional
 * temporary log file, and can also show entries as LogTable rows. Table work is queued with
 * SwingUtilities.invokeLater, so a log call returns a RowPtr before its row exists. The pointer
 * gets its real index once the queued task adds the row, and later calls with that pointer rewrite
 * the same row. Status labels are kept by id and updated the same way.
 */
package com.brirorio.client.ui.element;

import com.brirorio.client.util.ToolBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Message {
	
	public static final int logLevel=0;
	
	public static boolean displayRequestHeader=false;
	public static boolean displayResponseHeader=false;
	public static boolean displayThrowedResponseHeader=true;
	
	
	static PrintStream sdout=null;
	static PrintStream logout=null;

	public static void setOut(PrintStream o) {
		sdout=o;
	}
	
	/**
	 * Each call opens a new temp file named log…txt. On failure the stack trace is printed and the
	 * previous stream stays in use.
	 */
	public static void setLogFile() {
		try {
			File file=File.createTempFile("log", ".txt");
			logout=new PrintStream(new FileOutputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void println() {
		_print("\r\n");
	}

	public static void println(Object obj) {
		_print(obj.toString() + "\r\n");
	}
	
	public static void print(Object obj) {
		_print(obj);
	}
	
	static Object mutex=new Object();
	/**
	 * Nothing is formatted when neither stream is set. The mutex keeps each message whole in both
	 * streams when threads log at once.
	 */
	static void _print(Object obj) {
		if (sdout==null && logout==null)
			return;
		
		String str=ToolBox.getNowDatetimeString() + ": " + obj.toString();
		
		synchronized(mutex) {
			if (sdout!=null)
				sdout.print(str);
			if (logout!=null) 
				logout.print(str);
		}
	}
	
	static public boolean printException=false;
	/**
	 * printException is a one-shot switch: it also sends this one trace to System.err, and it is
	 * cleared after every call.
	 */
	public static void printExceptionStackTrace(Throwable e) {
		synchronized(mutex) {
			if (sdout!=null)
				e.printStackTrace(sdout);
			if (logout!=null)
				e.printStackTrace(logout);
		}
		if (printException)
			e.printStackTrace();
		printException=false;
	}
	
	static boolean toGUI=true;
	static LogTable logTable=null;
	public static void setLogTable(LogTable logt) {
		logTable=logt;
		toGUI=true;
	}
	
	
	public static void toGUI (boolean tog) {
		toGUI=tog;
	}
	
	public static LogTable.RowPtr log(final String type,final String msg) {
		return log(type,msg,null);
	}

	public static void log(final LogTable.RowPtr row,final String type,final String msg) {
		log(row,type,msg,null);
	}

	/**
	 * Always prints to the streams. A table row is added only when a table is set and toGUI is on,
	 * and otherwise null is returned. Trailing whitespace and line breaks are stripped from msg
	 * before display.
	 */
	public static LogTable.RowPtr log(final String type,String msg, String memo) {
		if (memo==null)
			memo="";
		println(type + (type.equals("")?"":":") + msg + ((memo != null && !memo.equals(""))?", 备注:" + memo:""));
		if (logTable==null)
			return null;	//only trace to stdout
		if (!toGUI)
			return null;	//not update to logtable
		
		msg=msg.trim();
		while (msg.endsWith("\r\n")) {
			msg=msg.substring(0,msg.length()-2);
			msg=msg.trim();
		}
		
		memo=memo.trim();
		while (memo.endsWith("\r\n")) {
			memo=memo.substring(0,msg.length()-2);
			memo=memo.trim();
		}
		
		final String msg1=msg;
		final String memo1=memo;
		
		// Left unregistered until addData gives its real index, so the deleteRow that runs just
		// before cannot shift it.
		final LogTable.RowPtr rowptr=LogTable.createRowPtr();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				logTable.deleteRow();
				int row = logTable.addData(type, msg1, memo1);
				rowptr.setRowNumber(row);
				LogTable.addRowPtr(rowptr);
			}
		});
		
		return rowptr;
	}	

	/**
	 * A null row falls back to adding a new entry. Otherwise the row the pointer holds when the
	 * task runs is overwritten, and setData ignores a pointer at -1.
	 */
	public static LogTable.RowPtr log(final LogTable.RowPtr row,final String type,String msg, String memo) {
		if (row==null)
			return log(type,msg,memo);
		if (memo==null)
			memo="";
		println(type + (type.equals("")?"":":") + msg + ((memo != null && !memo.equals(""))?", 备注:" + memo:""));
		if (!toGUI)
			return row;	//not update to logtable
		if (logTable==null)
			return row;	//only trace to stdout
		
		msg=msg.trim();
		while (msg.endsWith("\r\n")) {
			msg=msg.substring(0,msg.length()-2);
			msg=msg.trim();
		}
		
		memo=memo.trim();
		while (memo.endsWith("\r\n")) {
			memo=memo.substring(0,msg.length()-2);
			memo=memo.trim();
		}
		
		final String msg1=msg;
		final String memo1=memo;
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				logTable.setData(row.getRowNumber(), type, msg1, memo1);
				return;
			}
		});
		
		return row;
	}	
	
	
	public static void deleteTableRow() {
		if (logTable==null)
			return;	//only trace to stdout

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				logTable.deleteRow();
			}
		});

	}
	
	/**
	 * Without a table, the raw message goes only to the log file with no timestamp, and null is
	 * returned.
	 */
	public static LogTable.RowPtr logInfor(String msg) {
		if (logTable==null) {
			if (logout!=null)
				logout.println(msg);
			return null;	//only trace to stdout
		}
		return log("",msg);
	}

	public static void logInfor(LogTable.RowPtr row, String msg) {
		log(row, "",msg);
	}
	
	public static void setLogMemoInfor(final LogTable.RowPtr row, final String memo) {
		if (logTable==null)
			return;	//only trace to stdout

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				logTable.setMemoData(row.getRowNumber(), memo);
			}
		});
		
	}

	static Hashtable<String,JLabel> labelList = new Hashtable<String,JLabel>();
	
	public static void setStatusLable (String id, JLabel lb) {
		labelList.put(id, lb);
	}
	
	/**
	 * The label is looked up on the event thread, and an unknown id is ignored.
	 */
	public static void setStatusInfor(final String id,final String msg) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JLabel lb=labelList.get(id);
				if (lb==null)
					return;
				lb.setText(msg);
			}
		});
		
	}
	
	/**
	 * Blocks the caller until the event thread reads the selected row's cell. No selection, a null
	 * cell or a failed wait all give an empty string.
	 */
	public static String getSelectedValue(final int column) {
		final String[] value= {""};
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					int row= logTable.getSelectedRow();
					if (row < 0)
						return;
					Object obj=logTable.getValue(row, column);
					if (obj==null)
						return;
					value[0]= obj.toString();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return value[0];
	}
	
}
