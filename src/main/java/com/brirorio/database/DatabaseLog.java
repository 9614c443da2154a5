/*
 * Records one database session: when it opened and closed, the caller's class, method, file and
 * line taken from the stack, and the SQL it ran. getInstance is the only way to create one, and it
 * registers each new log in a shared static list capped near MaxSize. close() stamps CloseTime,
 * which makes the log removable and lets getSqlString report its statements.
 */
package com.brirorio.database;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DatabaseLog
{
	Date OpenTime = null;
	Date CloseTime = null;
	String CalledFromClassName;
	String CalledFromMethodName;
	String CalledFromFileName;
	int LineNumber;
	/**
	 * Guarded by its own lock in every accessor, because statements may be added while another
	 * thread reads the text.
	 */
	List<String> sqlist = new ArrayList<String>();

	private DatabaseLog()
	{
		OpenTime = new Date();
	}
	public void close()
	{
		CloseTime = new Date();
	}
	public void addSql(String sql)
	{
		synchronized(sqlist)
		{
			sqlist.add(sql);
		}
	}
	
	public Date getOpenTime()
	{
		return OpenTime;
	}
	public Date getCloseTime()
	{
		return CloseTime;
	}
	public String getCalledFromClassName()
	{
		return CalledFromClassName;
	}
	public String getCalledFromMethodName()
	{
		return CalledFromMethodName;
	}
	public String getCalledFromFileName()
	{
		return CalledFromFileName;
	}
	public int getLineNumber()
	{
		return LineNumber;
	}

	public void setCalledFromClassName(String calledFromClassName) {
		CalledFromClassName = calledFromClassName;
	}
	public void setCalledFromMethodName(String calledFromMethodName) {
		CalledFromMethodName = calledFromMethodName;
	}
	public void setCalledFromFileName(String calledFromFileName) {
		CalledFromFileName = calledFromFileName;
	}
	public void setLineNumber(int lineNumber) {
		LineNumber = lineNumber;
	}
	
	public String getCalledFrom()
	{
		// Produces class.method followed by the file name and line number in parentheses.
		return CalledFromClassName+"." + CalledFromMethodName + " (" +
			getCalledFromFileName()+ ", 行号" + getLineNumber() + ")";
	}
	public String getSqlString()
	{
		// Returns "Running..." until close() is called. After that the statements are joined with
		// \r and no leading separator, so an empty list gives "".
		if(getCloseTime() == null)
			return "Running...";
		
		String sql="";
		synchronized(sqlist)
		{
			for(String s : sqlist){
				if(!sql.equals(""))
					sql += "\r";
				sql += s;
			}
		}
		return sql;
	}
	
	/**
	 * Unlike getSqlString, this works while the log is still open and puts \r\t before every
	 * statement, the first one included.
	 */
	public String getSqlStringTAB()
	{
		String sql="";
		synchronized(sqlist)
		{
			for(String s : sqlist)
				sql += "\r\t" + s;
		}
		return sql;
	}
	
	public long getTimeLength()
	{
		// Returns -1 while the log is open, otherwise the elapsed milliseconds.
		if(CloseTime==null)
			return -1;
		return CloseTime.getTime() - OpenTime.getTime();
	}
	
	//用来保存和操作DatabaseLog的System对象
	private static List<DatabaseLog> loglist = new ArrayList<DatabaseLog>();
	private static int MaxSize = 100;
	public static List<DatabaseLog> getDatabaseLogList()
	{
		// Returns the shared list itself, so callers see later additions and removals.
		return loglist;
	}
	public static DatabaseLog getInstance()
	{
		// Once the size exceeds MaxSize, up to two closed logs are removed before adding. With
		// MaxSize 100 and 101 entries, two removals and one add leave 100. If no log is closed,
		// nothing is removed and the list keeps growing.
		if(loglist.size() > MaxSize)
		{
			remove1CloseLog();
			remove1CloseLog();
		}
		DatabaseLog log = new DatabaseLog();
		// Frame 0 is getInstance and frame 1 is its direct caller, so frame 2 records whoever
		// called that caller.
		StackTraceElement[] ste = (new Throwable()).getStackTrace();
		log.CalledFromClassName = ste[2].getClassName();
		log.CalledFromMethodName = ste[2].getMethodName();
		log.CalledFromFileName = ste[2].getFileName();
		log.LineNumber = ste[2].getLineNumber();
		synchronized(loglist)
		{
			loglist.add(log);
		}
		ste = null;
		return log;
	}
	public static void remove1CloseLog()
	{
		// Removes the first closed log in list order, which is the oldest closed one since logs
		// are only appended.
		synchronized(loglist)
		{
			DatabaseLog log = null;
			for(DatabaseLog log1 : loglist)
			{
				if(log1.getCloseTime() != null)
				{
					log = log1;
					break;
				}
			}
			if(log != null)
				loglist.remove(log);
		}
	}
	public static void clearLog()
	{
		synchronized(loglist)
		{
			loglist.clear();
		}
	}
	public static void setMaxSize(int size)
	{
		// Sizes of zero or less are ignored, so MaxSize stays positive.
		if(size > 0)
			MaxSize = size;
	}
}
