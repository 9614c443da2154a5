/*
 * Wraps one JDBC connection per instance, taken from a DataSource looked up through JNDI when the
 * class loads, or opened with DriverManager when a direct connection is chosen. Queries, updates,
 * batches and prepared or callable statements all go through that connection, and each instance
 * reuses one field per statement kind, so preparing a new statement usually closes the previous
 * one along with its ResultSet. Static counters, a shared list of open instances and a per-caller
 * table track connection use; close() updates them and must run once per instance. The first
 * connection made sets static dialect flags, which the static SQL-fragment builders and date
 * helpers read. Static helpers such as executeSQL, getNow and executeSQLString each open and close
 * their own instance.
 */
package com.brirorio.database;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/*
 * 数据库操作基本类 封闭了JDBC操作
 */

public class Database {

	/**
	 * The one connection this instance owns; it stays null until connectDb or a direct-connect
	 * method sets it, and close() closes it.
	 */
	private Connection connect = null;
	/**
	 * Shared by queryAll, query, getPreparedStatement and the 'execute' branch of execute; each of
	 * these closes the old statement first, and under JDBC that also closes the ResultSet it
	 * produced.
	 */
	private PreparedStatement ps = null;
	private CallableStatement cs = null;
	/**
	 * Plain statement used by the non-'execute' branch of execute and by the batch methods.
	 */
	private Statement stat = null;
	/**
	 * Last result from queryAll or query; getDate(int) reads its current row.
	 */
	private ResultSet rs = null;

	/**
	 * Static, so only the first instance in the JVM reads connection metadata; every later
	 * instance keeps the flags set then.
	 */
	private static boolean isFirst = true;

	
	/**
	 * After detection exactly one of these three flags is true; before the first connection all
	 * are false, so the static builders take their non-Oracle branch.
	 */
	private static boolean isSqlserver = false;
	private static boolean isOracle = false;
	private static boolean isSybase = false;

	private static String DatabaseProductName = "";
	private static String DatabaseProductVirsion = "";
	
	/*
	 * 配置数据连接
	 */
	public static DataSource datasource = null;
	
	/**
	 * When non-null, each entry point hands its SQL to log.addSql and close() calls log.close().
	 */
	private  DatabaseLog log = null;

	/**
	 * When true, the no-argument constructor calls directConnectSqlServer instead of using the
	 * DataSource.
	 */
	public static boolean DirectConnect = false;

	static {
		// This block must stay after the datasource declaration: static initializers run in
		// textual order, so a later "= null" initializer would wipe out the value that init()
		// looked up.
		init();
	}

	/**
	 * -1 means no instance has been built yet; the first constructor sets it to the current time
	 * in milliseconds.
	 */
	static long first_connect_time = -1L;

	/**
	 * Grows only in close(), by the size of that instance's sqlist, so SQL still held by open
	 * instances is not counted.
	 */
	static AtomicLong sql_count = new AtomicLong(0);
	/**
	 * connect_count goes up in each constructor and down in close(); connect_totalcount only goes
	 * up.
	 */
	static AtomicInteger connect_count = new AtomicInteger(0);
	static AtomicInteger connect_totalcount = new AtomicInteger(0);
	
	/**
	 * Instances added on construction and removed in close(); getConnectList hands out a shallow
	 * clone.
	 */
	static Vector<Database> connect_list = new Vector<Database>();
	/**
	 * Keyed by "class.method" of the code that called the no-argument constructor; counts only
	 * ever increase.
	 */
	public static Hashtable<String, AtomicInteger> ConnectionWhere = new Hashtable<String, AtomicInteger>();

	/**
	 * Every non-null string that passes through checkSQLString, including text it then rejects.
	 */
	Vector<String> sqlist = new Vector<String>();

	long connect_time = 0;

	/**
	 * Plain exceptions created only to capture the stack trace at open and at close.
	 */
	Exception callstack, closed_callback;

	/* 获得Database连接打开时的调用堆栈 */
	public Exception getCallstack() {
		return callstack;
	}

	/* 获得Database连接关闭时的调用堆栈 */
	public Exception getClosedCallstack() {
		return closed_callback;
	}

	/* 获得Database连接打开时的调用堆栈字符串 */
	public String getCallstackString() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		callstack.printStackTrace(ps);
		ps.close();
		String result = new String(baos.toByteArray());
		// Each newline becomes "<br>" so the trace can be shown as HTML.
		result = result.replaceAll("[\n]", "<br>");
		return result;
	}

	/* 获得Database连接关闭时的调用堆栈字符串 */
	public String getClosedCallstackString() {
		// closed_callback is set only in close(), so calling this before close() fails with a
		// NullPointerException.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos);
		closed_callback.printStackTrace(ps);
		ps.close();
		String result = new String(baos.toByteArray());
		result = result.replaceAll("[\n]", "<br>");
		return result;
	}

	/* 获得Database连接上执行的SQL */
	public Vector<String> getSqlist() {
		// Returns a shallow copy so callers can iterate while this instance keeps adding SQL.
		return (Vector<String>) sqlist.clone();
	}

	public static int getConnectCount() {
		return connect_count.get();
	}

	public static int getConnectTotalCount() {
		return connect_totalcount.get();
	}


	
	public static Vector<Database> getConnectList() {
		return (Vector<Database>)connect_list.clone();
	}

	
	public static long getSQLCount() {
		return sql_count.get();
	}

	public static long getFirstConnectTime() {
		return first_connect_time;
	}

	public long getConnectTime() {
		return connect_time;
	}

	/*
	 * 构建数据库操作类，并建立数据库连接
	 */
	public Database() throws DBException, SQLException {
		// Counters and the list are updated before any connection attempt.
		connect_count.incrementAndGet();
		connect_totalcount.incrementAndGet();

		connect_time = System.currentTimeMillis();
		connect_list.add(this);

		callstack = new Exception();
		if (first_connect_time == -1) {
			first_connect_time = System.currentTimeMillis();
		}

		// 按调用者的类名和方法名统计打开的连接数
		StackTraceElement es[] = callstack.getStackTrace();
		// es[0] is this constructor and es[1] is its caller; for example, when a.b.Report.run
		// calls new Database(), the key becomes "a.b.Report.run".
		if (es != null && es.length > 1) {
			String where = es[1].getClassName() + "." + es[1].getMethodName();
			AtomicInteger count = null;
			// The get-or-create runs under the table's lock so two threads with the same key share
			// one counter; the increment can happen outside it because the counter is atomic.
			synchronized (ConnectionWhere) {
				count = ConnectionWhere.get(where);
				if (count == null) {
					count = new AtomicInteger(0);
					ConnectionWhere.put(where, count);
				}
			}
			count.incrementAndGet();
		}

		if(DirectConnect)
			directConnectSqlServer();
		else
			connectDb();

		// This must come after connecting because it reads the connection's metadata.
		setDatabaseType();
	}

	/**
	 * Same as the no-argument constructor, except the argument picks the connection route and
	 * ConnectionWhere is not updated.
	 */
	public Database(boolean direct) throws DBException, SQLException {
		connect_count.incrementAndGet();
		connect_totalcount.incrementAndGet();

		connect_time = System.currentTimeMillis();
		connect_list.add(this);

		callstack = new Exception();
		if (first_connect_time == -1)
			first_connect_time = System.currentTimeMillis();

		if(direct)
			directConnectSqlServer();
		else
			connectDb();

		setDatabaseType();
	}

	/**
	 * Milliseconds spent in the last datasource.getConnection call made by connectDb; it stays 0
	 * for direct connections, and getLoginTimeout returns this value.
	 */
	long timeout = 0L;
	
	public long getLoginTimeout()
	{
		return timeout;
	}
	
	/**
	 * On a NamingException the trace is printed and datasource stays null; connectDb then calls
	 * init again on its next attempt.
	 */
	static void init() {
		try {
			Context initCtx = new InitialContext();
			Context envCtx = (Context) initCtx.lookup("java:comp/env");
			datasource = (DataSource) envCtx.lookup("jdbc/brirorio");
		} catch (NamingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 首次连接时根据数据库产品名称确定数据库类型
	 */
	private void setDatabaseType() throws SQLException {
		// "Oracle" sets isOracle and "Microsoft SQL Server" sets isSqlserver (both compared
		// ignoring case); any other product name sets isSybase.
		if (isFirst) {
			DatabaseProductName = connect.getMetaData().getDatabaseProductName();
			DatabaseProductVirsion = connect.getMetaData().getDatabaseProductVersion();
			isOracle = false;
			isSqlserver = false;
			isSybase = false;
			if (DatabaseProductName.equalsIgnoreCase("Oracle"))
				isOracle = true;
			else if (DatabaseProductName.equalsIgnoreCase("Microsoft SQL Server"))
				isSqlserver = true;
			else
				isSybase = true;
			isFirst = false;
		}
	}

	public static String getDatabaseProductName() {
		return DatabaseProductName;
	}

	public static String getDatabaseProductVirsion() {
		return DatabaseProductVirsion;
	}

	public DatabaseMetaData getDatabaseMetaData() throws SQLException {
		return connect.getMetaData();
	}

	/**
	 * Does nothing when already connected. If datasource is still null after init(), the
	 * NullPointerException is caught and rethrown as a DBException.
	 */
	private void connectDb() throws DBException {
		if (connect != null) // 已经连接数据库
			return;
		try {
			if (datasource == null)
				init();
			Date nd = new Date();
			long time0 = nd.getTime();
			connect = datasource.getConnection();
			nd = new Date();
			timeout = nd.getTime() - time0;
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException("获取数据库链接错误 in database.connectDb():\n" + e);
		}
		if (connect == null) {
			System.err.print("connect is null");
		}
	}

	/**
	 * 直接连接Oracle数据库
	 */
	public void directConnectOracle() throws DBException {
		// Returns early if already connected; otherwise loads the driver class by name and
		// connects through DriverManager, wrapping any failure in a DBException.
		if (connect != null) // 已经连接数据库
			return;
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			connect = DriverManager.getConnection("jdbc:oracle:thin:@192.168.1.53:1521:SAMPLEDB", "dbuser", "<password>");
		} catch (Exception e) {
			throw new DBException("连接数据库出错 in directConnectDb():\n" + e);
		}

		if (connect == null) {
			System.err.print("connect is null");
		}
	}

	/**
	 * 直接连接SQLServer数据库
	 */
	public void directConnectSqlServer() throws DBException, SQLException {
		// Unlike the other connect methods, this one closes and replaces an existing connection
		// instead of keeping it.
		if (connect != null) {
			connect.close();
			connect = null;
		}

		// 最多尝试3次，每次失败后等待3秒
		Exception lasterror = null;
		// Sleeps 3 seconds after every failure, the last one included, so three failures take at
		// least 9 seconds before the DBException with the last error is thrown.
		for (int i = 0; i < 3; i++) {
			try {
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
				// User and password come from the system properties brirorio.database.user and
				// brirorio.database.password, with built-in defaults.
				connect = DriverManager.getConnection(
						"jdbc:sqlserver://192.168.23.132:1433;DatabaseName=sampledb",
						System.getProperty("brirorio.database.user", "dbuser"), System.getProperty("brirorio.database.password", "<password>"));
				return;
			} catch (Exception e) {
				lasterror = e;
				try {
					Thread.sleep(3000L);
				} catch (Exception ee) {
				}

			}
		}
		if (connect == null) {
			throw new DBException("连接数据库出错 in directConnectDb():\n" + lasterror);
		}
	}

	/**
	 * 获取连接
	 */
	Connection getConnection() throws DBException {
		// Package-private; connects lazily, then returns the live connection.
		connectDb();
		return connect;
	}

	/**
	 * 查询表中的所有记录
	 * 
	 * @param sql
	 *            查询的SQL语句
	 * @return 查询结果集
	 */
	public ResultSet queryAll(String sql) throws DBException {
		// The check runs first, so null or rejected SQL never reaches the driver but is still
		// recorded in sqlist.
		checkSQLString(sql);
		if(log!=null)
			log.addSql(sql);
		connectDb();
		try {
			if (ps != null) {
				ps.close();
			}
			// A scroll-insensitive, read-only cursor lets callers move backwards; the ResultSet
			// stays usable only until the next call that closes ps, or until close().
			ps = connect.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = ps.executeQuery();
		} catch (SQLException e) {
			throw new DBException(this,"执行SQL语句出错", "queryAll(\"" + sql + "\")", e);
		} catch (Exception e) {
			throw new DBException(this,"一般性错误", "queryAll(\"" + sql + "\")", e);
		}
		return rs;
	}

	public ResultSet queryAll(StringBuffer sqltxt) throws DBException {
		checkSQLString(sqltxt);
		return queryAll(sqltxt.toString());
	}

	/**
	 * Null throws. Otherwise the text is recorded first and then rejected if it contains
	 * "</title>" anywhere.
	 */
	void checkSQLString(String sql) throws DBException {
		if (sql == null)
			throw new DBException("SQL语句不应为空");
		sqlist.add(sql);
		if (sql.indexOf("</title>") >= 0)
			throw new DBException("SQL语句错误，可能包涵注入代码");
	}

	void checkSQLString(StringBuffer sql) throws DBException {
		if (sql == null)
			throw new DBException("SQL语句不应为空");
		sqlist.add(sql.toString());
		if (sql.indexOf("</title>") >= 0)
			throw new DBException("SQL语句错误，可能包涵注入代码");
	}

	/**
	 * 查询记录，限制最大记录数
	 * 
	 * @param sqltxt 查询的SQL语句
	 * @param maxrow 最大记录数
	 * @return 查询结果集
	 */
	public ResultSet query(String sqltxt, int maxrow) throws DBException {
		if(log!=null)
			log.addSql(sqltxt);
		checkSQLString(sqltxt);
		connectDb();
		try {
			if (ps != null) {
				ps.close();
			}
			ps = connect.prepareStatement(sqltxt, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Caps the rows the driver returns; under JDBC, 0 means no limit.
			ps.setMaxRows(maxrow);
			rs = ps.executeQuery();
		} catch (SQLException e) {
			throw new DBException(this,"数据库操作出错", "query(\"" + sqltxt + "\"," + maxrow + ")", e);
		}
		return rs;
	}

	public ResultSet query(StringBuffer sqltxt, int maxrow) throws DBException {
		checkSQLString(sqltxt);
		return query(sqltxt.toString(), maxrow);
	}

	/**
	 * 执行对数据库里的更新
	 * 
	 * @param sqltxt
	 */
	public int execute(String sqltxt) throws DBException {
		return execute(sqltxt,true);
	}

	/**
	 * 执行对数据库里的更新
	 * 
	 * @param sqltxt
	 */
	public int execute(String sqltxt,boolean check) throws DBException {
		// Null returns 0 without connecting; with check false the text is neither validated nor
		// added to sqlist.
		if (sqltxt == null)
			return 0;

		if(log!=null)
			log.addSql(sqltxt);		
		
		if(check)
			checkSQLString(sqltxt);
		connectDb();
		int retcode;
		String qry = sqltxt.trim();
		// The trimmed text must be at least 7 characters long, or substring throws
		// StringIndexOutOfBoundsException, which is not wrapped. Text starting with "execute" in
		// any case, such as "EXECUTE p 1", runs as a prepared statement with the untrimmed text;
		// everything else runs through a plain Statement with the trimmed text.
		if (qry.substring(0, 7).compareToIgnoreCase("execute") == 0) {
			try {
				if (ps != null) {
					ps.close();
				}
				ps = connect.prepareStatement(sqltxt);
				retcode = ps.executeUpdate();

			} catch (SQLException e) {
				throw new DBException(this,"数据库操作出错", "execute()", e);
			}
		} else {
			try {
				if (stat != null) {
					stat.close();
				}
				stat = connect.createStatement();
				retcode = stat.executeUpdate(qry);
			} catch (SQLException e) {
				throw new DBException(this,"数据库操作出错", "execute(" + qry + ")", e);
			}

		}
		return retcode;
	}

	/**
	 * Returns the first column of the first row; it is null both when there are no rows and when
	 * that value is SQL NULL.
	 */
	public String queryString(String sql) throws SQLException,DBException 
	{
		ResultSet rs = queryAll(sql);
		if(rs.next())
			return rs.getString(1);
		return null;
	}
			
	
	/**
	 * SQL NULL values become null entries in the list.
	 */
	public List<String> queryStringList(String sql) throws SQLException,DBException
	{
		List<String> list = new ArrayList<String>();

		ResultSet rs = queryAll(sql);

		while (rs.next()) 
		{
			list.add(rs.getString(1));
		}
		return list;
	}
	
	/**
	 * getLong maps SQL NULL to 0, so this returns null only when there are no rows.
	 */
	public Long queryLong(String sql) throws SQLException,DBException 
	{
		ResultSet rs = queryAll(sql);
		if(rs.next())
			return rs.getLong(1);
		return null;
	}
	
	/**
	 * SQL NULL values become 0L entries, since getLong returns 0 for them.
	 */
	public List<Long> queryLongList(String sql) throws SQLException,DBException
	{
		List<Long> list = new ArrayList<Long>();

		ResultSet rs = queryAll(sql);

		while (rs.next()) 
		{
			list.add(rs.getLong(1));
		}
		return list;
	}
	
	
	public void setAutoCommit(boolean b) throws DBException {
		try {
			connect.setAutoCommit(b);
		} catch (SQLException e) {
			throw new DBException(this,"数据库操作出错", "setAutoCommit()", e);
		}
	}

	/**
	 * 事务回滚
	 */
	public void rollback() throws DBException {
		try {
			connect.rollback();
		} catch (SQLException e) {
			throw new DBException(this,"数据库操作出错", "rollback()", e);
		}
	}

	public void commit() throws DBException {
		try {
			connect.commit();
		} catch (SQLException e) {
			throw new DBException(this,"数据库操作出错", "commit()", e);
		}
	}

	/**
	 * 执行多条SQL语句出现异常不会自动回滚
	 * 
	 * @param sqltxt
	 */
	public void executeBatchDr(String sqltxt[]) throws DBException {
		// Strings are checked and recorded only when log is set. This method does not call
		// connectDb or change auto-commit; null and blank entries are left out of the batch.
		if(log!=null)
		{
			String sql="";
			for(String s : sqltxt)
			{
				if(!sql.equals(""))
					sql +=";";
				sql += s;
				checkSQLString(s);
			}
			log.addSql(sql);
		}
		try {
			if (stat != null) {
				stat.close();
			}
			stat = connect.createStatement();

			for (int i = 0; i < sqltxt.length; i++) {
				if (sqltxt[i] != null && !sqltxt[i].trim().equals("")) {
					stat.addBatch(sqltxt[i]);
				}
			}
			try {
				stat.executeBatch();
			} catch (BatchUpdateException e) {
				// The message carries the number of update counts the driver reported before
				// stopping.
				int[] count = e.getUpdateCounts();
				throw new DBException(this,"{" + count.length + "}数据库操作出错", "updateBatch()", e);
			}

		} catch (SQLException e) {
			try {
				connect.rollback();
				connect.setAutoCommit(true);
			} catch (SQLException ee) {
				throw new DBException(this,"数据库操作出错", "updateBatch()", ee);
			}
			throw new DBException(this,"数据库操作出错", "updateBatch()", e);
		}

	}

	/**
	 * Turns auto-commit off so the batch commits or rolls back as one unit, then sets it back to
	 * true on both paths, overriding any earlier setAutoCommit(false) by the caller.
	 */
	public void executeBatch(String sqltxt[]) throws DBException {
		if(log!=null)
		{
			String sql="";
			for(String s : sqltxt)
			{
				// In this log loop null and empty entries are skipped, and the later addBatch loop
				// also skips blank ones.
				if(s == null || s.isEmpty())
					continue;
				if(!sql.equals(""))
					sql +=";";
				sql += s;
				checkSQLString(s);
			}
			log.addSql(sql);
		}
		connectDb();
		try {
			connect.setAutoCommit(false);
			if (stat != null) {
				stat.close();
			}
			stat = connect.createStatement();
			for (int i = 0; i < sqltxt.length; i++) {
				if (sqltxt[i] != null && !sqltxt[i].trim().equals("")) {
					stat.addBatch(sqltxt[i]);
				}
			}
			stat.executeBatch();
			connect.commit();
			connect.setAutoCommit(true);
		} catch (SQLException e) {
			try {
				connect.rollback();
				connect.setAutoCommit(true);
			} catch (SQLException ee) {
				throw new DBException(this,"数据库操作出错", "updateBatch()", ee);
			}
			throw new DBException(this,"数据库操作出错", "updateBatch()", e);
		}

	}

	/**
	 * Every element is checked and recorded whether or not log is set; a null element makes
	 * checkSQLString throw, and blank elements are not filtered out.
	 */
	public int executeBatch(List<String> sqltxt) throws DBException {
		String sql="";
		for(String s : sqltxt)
		{
			if(!sql.equals(""))
				sql +=";";
			sql += s;
			checkSQLString(s);
		}
		if(log!=null)
			log.addSql(sql);
		connectDb();
		try {
			connect.setAutoCommit(false);
			// A new Statement is created here without closing the previous stat.
			stat = connect.createStatement();
			for (Iterator<String> iter = sqltxt.iterator(); iter.hasNext();) {
				stat.addBatch(iter.next());
			}
			int[] update = stat.executeBatch();
			connect.commit();
			connect.setAutoCommit(true);

			int updates = 0;
			// Only positive counts are added, so Statement.SUCCESS_NO_INFO (-2) and zeros are
			// ignored; for example, counts {3, -2, 0, 1} give 4.
			for (int u : update) {
				if (u > 0) {
					updates += u;
				}
			}

			update = null;
			return updates;

		} catch (SQLException e) {
			try {
				connect.rollback();
				connect.setAutoCommit(true);
			} catch (SQLException ee) {
				throw new DBException(this,"执行批处理出错", "updateBatch()", ee);
			}
			throw new DBException(this,"执行批处理出错", "updateBatch()", e);
		}

	}

	/**
	 * 获得一个可以向MyPreparedStatement中设置参数的语句
	 * 
	 * @param sqltxt
	 *            需要编译的sql语句
	 * @return MyPreparedStatement
	 */
	public PreparedStatement getPreparedStatement(String sqltxt) throws DBException {
		checkSQLString(sqltxt);
		if(log!=null)
			log.addSql(sqltxt);
		try {
			connectDb();
			// Closing ps here also closes the statement behind any wrapper this instance returned
			// earlier.
			if (ps != null)
				ps.close();
			ps = connect.prepareStatement(sqltxt);
		} catch (SQLException e) {
			throw new DBException(this,"获得可编译语句出错", "getPreparedStatement()", e);
		}
		return new MyPreparedStatement(ps);
	}

	public CallableStatement getCallableStatement(String sqltxt) throws DBException 
	{
		if(log!=null)
			log.addSql(sqltxt);
		checkSQLString(sqltxt);
		try {
			connectDb();
			if (cs != null)
				cs.close();
			// Kept apart from ps, so a callable statement survives later queries on the same
			// instance.
			cs = connect.prepareCall(sqltxt);
		} catch (SQLException e) {
			throw new DBException(this,"数据库操作出错", "getCallableStatement()", e);
		}
		return cs;
	}

	/**
	 * 获得结果集中给定列的值，以java中的java.util.Date型
	 */
	public Date getDate(int columnIndex) throws SQLException {
		// Reads from the last result of queryAll or query; the caller must already have moved it
		// to a row with next().
		Timestamp ts = rs.getTimestamp(columnIndex);

		if (ts == null)
			return null;
		return new Date(ts.getTime());
	}

	/**
	 * Never throws: the first element is a header with ColumnCount, ColumnN and ColumnTypeN, and
	 * each later element is a row of ColumnN values. Any failure becomes a one-column header
	 * followed by one row holding the exception text.
	 */
	public static ArrayList<Properties> executeSQL(String sql) {
		sql = sql.trim();

		Database database = null;
		ArrayList<Properties> list = new ArrayList<Properties>();
		try {
			database = new Database();
			database.setAutoCommit(true);

			PreparedStatement preparedStatement = null;
			ResultSet resultSet = null;
			ResultSetMetaData meta = null;

			// The check ignores case and runs on the trimmed text, so "SELECT" and "select" both
			// take the query path.
			if (sql.regionMatches(true, 0, "select", 0, 6))
                                {
				preparedStatement = database.getPreparedStatement(sql);
				resultSet = preparedStatement.executeQuery();
				meta = resultSet.getMetaData();
				int columnCount = meta.getColumnCount();

				Properties header = new Properties();
				header.setProperty("ColumnCount", "" + columnCount);
				for (int i = 1; i <= columnCount; i++) {
					header.setProperty("Column" + i, meta.getColumnName(i));
					header.setProperty("ColumnType" + i, meta.getColumnTypeName(i));
				}
				list.add(header);
				while (resultSet.next()) {
					Properties columns = new Properties();
					for (int i = 1; i <= columnCount; i++) {
						String type = meta.getColumnTypeName(i);
						String value = "";
						// Large-object types show only their first read of up to 100 bytes; SQL
						// NULL shows as "[NULL]".
						if (type.equalsIgnoreCase("Long raw") || type.equalsIgnoreCase("Image")
								|| type.equalsIgnoreCase("Text") || type.equalsIgnoreCase("Blob")
								|| type.equalsIgnoreCase("Clob")) {
							value = getStringFromImageOfResult(resultSet, i, 100);
						} else
							value = resultSet.getString(i);
						if (value == null)
							value = "[NULL]";
						columns.setProperty("Column" + i, value);
					}
					list.add(columns);
				}
			} else {
				// Splits on the whole word GO or go anywhere in the text, not only on its own
				// line, and a mixed-case "Go" is not matched. For example, "update a set x=1 go
				// update b set y=2" gives two pieces.
				String[] sqls = sql.split("(\\bGO\\b)|(\\bgo\\b)");
				if (sqls.length > 1) {
					Properties header = new Properties();
					header.setProperty("ColumnCount", "2");
					header.setProperty("Column1", "语句");
					header.setProperty("ColumnType1", "String");
					header.setProperty("Column2", "影响行数/返回值");
					header.setProperty("ColumnType2", "String");
					list.add(header);

					for (int i = 0; i < sqls.length; i++) {
						String sql0 = sqls[i].trim();
						if (sql0.equals(""))
							continue;
						preparedStatement = database.getPreparedStatement(sql0);
						int retcode = 0;
						Properties columns = new Properties();
						columns.setProperty("Column1", sql0);
						// A failing piece records its exception text in its row and the loop goes
						// on; auto-commit was set true above, so each piece that succeeds is
						// committed on its own.
						try {
							retcode = preparedStatement.executeUpdate();
							columns.setProperty("Column2", String.valueOf(retcode));
							list.add(columns);
						} catch (Exception e) {
							columns.setProperty("Column2", e.toString());
							list.add(columns);
						}

					}
				} else {
					preparedStatement = database.getPreparedStatement(sql);
					int retcode = preparedStatement.executeUpdate();

					Properties header = new Properties();
					header.setProperty("ColumnCount", "1");
					header.setProperty("Column1", "影响行数/返回值");
					header.setProperty("ColumnType1", "Int");
					list.add(header);
					Properties columns = new Properties();
					columns.setProperty("Column1", String.valueOf(retcode));
					list.add(columns);
				}
				sqls = null;
			}
		} catch (SQLException e) {
			Properties header = new Properties();
			header.setProperty("ColumnCount", "1");
			header.setProperty("Column1", "数据库检索操作出错。");
			header.setProperty("ColumnType1", "String");
			list.add(header);
			Properties columns = new Properties();
			columns.setProperty("Column1", e.toString());
			list.add(columns);
			e.printStackTrace();
		} catch (Exception ee) {
			Properties header = new Properties();
			header.setProperty("ColumnCount", "1");
			header.setProperty("Column1", "数据库检索操作出错。");
			header.setProperty("ColumnType1", "String");
			list.add(header);
			Properties columns = new Properties();
			columns.setProperty("Column1", ee.toString());
			list.add(columns);
			ee.printStackTrace();

		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	/**
	 * 关闭数据库连接，一定要在使用完毕后使用这个函数关闭数据库的连接.
	 */
	public void close() {
		// Errors while closing the result or statements are swallowed so the connection close is
		// still attempted.
		try {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stat != null) {
				stat.close();
				stat = null;

			}
			if (ps != null) {
				ps.close();
				ps = null;
			}
		} catch (Exception e) {
		}
		try {
			if (connect != null && !connect.isClosed()) {
				// The close-time stack trace is captured before closing; if closing fails, the
				// exception itself is stored instead.
				closed_callback = new Exception();
				connect.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			closed_callback = e;
		} finally {
			// Runs on every call, so each instance should be closed exactly once; a second close()
			// decrements the counter again and adds its SQL count again.
			connect_count.decrementAndGet();
			connect_list.remove(this);

			sql_count.addAndGet(sqlist.size());
			if (closed_callback == null) {
				closed_callback = new Exception();
			}
			if(log!=null)
				log.close();
		}
	}

	/**
	 * 删除所有指针使资源尽快还给系统
	 */
	public void releaseResource() throws DBException {
		// Closes the result and statements but keeps the connection open, so the instance can
		// still be used; System.gc() only asks the JVM to collect.
		try {

			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stat != null) {
				stat.close();
				stat = null;

			}
			if (ps != null) {
				ps.close();
				ps = null;
			}

			System.gc();
		} catch (Exception e) {
			throw new DBException(this,"释放数据库连接的资源出错", "releaseResource()", e);
		}
	}

	/**
	 * Reads 2048 characters at a time; a null stream gives "", and any exception is swallowed,
	 * leaving whatever was read so far.
	 */
	public static String getStringFromClobOfResult(ResultSet rs, int column) throws SQLException {
		String content = "";
		char[] buffer = new char[2048];
		Reader reader = null;

		try {
			reader = rs.getCharacterStream(column);
			if (reader == null)
				return "";
			int size = 0;
			while ((size = reader.read(buffer)) > 0) {
				content += new String(buffer, 0, size);
			}
			reader.close();
		} catch (Exception e) {
		}

		buffer = null;

		return content;
	}

	/**
	 * 以String的形式读取一个text字段的内容
	 * 
	 * @param rs
	 *            ResultSet
	 * @param column
	 *            列序号
	 * @return String
	 * @exception SQLException
	 * @exception IOException
	 */
	public static String getStringFromImageOfResult(ResultSet rs, int column) throws SQLException, IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		InputStream reader = rs.getBinaryStream(column);
		if (reader == null)
			return "";
		int size = 0;
		while ((size = reader.read(buffer)) > 0) {
			content.write(buffer, 0, size);
		}
		reader.close();
		buffer = null;

		// The bytes are decoded with the platform default charset.
		return new String(content.toByteArray());
	}

	public static String getStringFromImageOfResult(ResultSet rs, int column, int number) throws SQLException,
			IOException {

		InputStream reader = rs.getBinaryStream(column);
		if (reader == null) {
			return "";
		}

		String content = "";
		byte[] buffer = new byte[number];

		int size = 0;

		// Makes a single read, so the result holds at most number bytes and may hold fewer; with
		// 100, a multibyte character can be cut at the boundary.
		if ((size = reader.read(buffer)) > 0) {
			content += new String(buffer, 0, size);
		}
		reader.close();
		buffer = null;

		return content;
	}

	public static String getStringFromImageOfResult(ResultSet rs, String columnName) throws SQLException, IOException {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		InputStream reader = rs.getBinaryStream(columnName);
		if (reader == null)
			return "";
		int size = 0;
		while ((size = reader.read(buffer)) > 0) {
			content.write(buffer, 0, size);
		}
		reader.close();
		buffer = null;

		return new String(content.toByteArray());
	}

	/**
	 * 将DateTime字段变为String
	 * 
	 * @param column
	 *            要转换的字段名
	 * @return 转换后的字符串
	 */
	public static String DateColumnToString(String column) {
		// The non-Oracle form joins convert style 102 (yyyy.mm.dd, padded by char(11) with one
		// trailing space) to style 8 (hh:mi:ss); for column d it produces "convert(char(11), d,
		// 102) + convert(char(8), d, 8)".
		String dateString = "";
		if (isOracle)
			dateString = "to_char(" + column + ",'yyyy.MM.dd hh24:mi:ss')";
		else
			dateString = "convert(char(11), " + column + ", 102) + convert(char(8), " + column + ", 8)";
		return dateString;
	}

	/**
	 * 将DateTime字段变为String
	 * 
	 * @param column
	 *            要转换的字段名
	 * @return 转换后的字符串
	 */
	public static String DateColumnToDateString(String column) {
		String dateString = "";
		if (isOracle)
			dateString = "to_char(" + column + ",'yyyy.MM.dd')";
		else
			dateString = "convert(char(11), " + column + ", 102)";
		return dateString;
	}

	/**
	 * 将DateTime字段变为String
	 * 
	 * @param column
	 *            要转换的字段名
	 * @return 转换后的字符串
	 */
	public static String DateColumnYearToString(String column) {
		// char(4) cuts the style 102 output down to the year; char(7) in the next method keeps
		// yyyy.mm.
		String dateString = "";
		if (isOracle)
			dateString = "to_char(" + column + ",'yyyy')";
		else
			dateString = "convert(char(4), " + column + ", 102)";
		return dateString;
	}

	/**
	 * 将DateTime字段变为String
	 * 
	 * @param column
	 *            要转换的字段名
	 * @return 转换后的字符串
	 */
	public static String DateColumnYearMonthToString(String column) {
		String dateString = "";
		if (isOracle)
			dateString = "to_char(" + column + ",'yyyy.MM')";
		else
			dateString = "convert(char(7), " + column + ", 102)";
		return dateString;
	}

	/**
	 * 获得Text和Image类型
	 * 
	 * @param rs
	 * @param column
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public static String getClobString(ResultSet rs, int column) throws SQLException, IOException {
		// Oracle goes through getClob, others through getCharacterStream; unlike the image
		// helpers, a missing value returns null, not "".
		Reader reader = null;
		if (isOracle()) {
			java.sql.Clob clob = rs.getClob(column);
			if (clob != null)
				reader = clob.getCharacterStream();
		} else
			reader = rs.getCharacterStream(column);
		if (reader == null)
			return null;
		Writer writer = new StringWriter();

		int c;
		try {
			while ((c = reader.read()) != -1) {
				writer.write(c);
			}
		} finally {
			reader.close();
		}

		return writer.toString();
	}

	/**
	 * 将String转换为date
	 * 
	 * @param string
	 * @return
	 */
	public static String StringToDate(String string) {
		String dateString = "";
		// Single quotes are doubled so the text stays inside one SQL literal: "a'b" becomes
		// "'a''b'" on the non-Oracle path. A null input becomes the literal text null inside the
		// quotes.
		String literal = string == null ? null : string.replace("'", "''");

		if (isOracle)
			dateString = "to_date('" + literal + "','YYYY.MM.DD')";
		else
			dateString = "'" + literal + "'";

		return dateString;
	}

	/**
	 * 将TimeStamp字段变为Date
	 * 
	 * @param rs
	 *            结果集
	 * @param columnIndex
	 *            要转换的列序号
	 * @return 转换后的Date
	 */

	public static java.util.Date getDate(ResultSet rs, int columnIndex) throws SQLException {
		Timestamp ts = rs.getTimestamp(columnIndex);
		if (ts == null)
			return null;
		return new java.util.Date(ts.getTime());
	}

	/**
	 * 获得当前日期时间的函数名称
	 */
	public static String CurrentDateFunctionName() {
		// Before any instance has connected, isOracle is false, so this returns "getdate()".
		if (isOracle) {
			return "SYSDATE";
		} else {
			return "getdate()";
		}
	}

	public static boolean isOracle() {
		return isOracle;
	}

	public static boolean isSqlserver() {
		return isSqlserver;
	}
	
	public static boolean isSybase() {
		return isSybase;
	}
	/**
	 * 获得当前日期时间
	 * 
	 * @return 当前日期时间
	 */

	public static java.util.Date getNow() {
		// Starts from the JVM clock and keeps it if connecting or querying fails. isOracle is read
		// after the constructor, which has already run dialect detection by then.
		java.util.Date now = Calendar.getInstance().getTime();
		Database database = null;
		try {
			database = new Database();
			String sql = "";
			if (isOracle) {
				sql = "select SYSDATE from dual";
			} else {
				sql = "select getdate()";
			}
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				java.sql.Timestamp ts = rs.getTimestamp(1, Calendar.getInstance());
				if (ts != null)
					now = new java.util.Date(ts.getTime());
			}
			rs.close();
		} catch (Exception e) {

		} finally {
			if (database != null)
				database.close();
		}
		return now;
	}

	/**
	 * 获得当前日期时间
	 * 
	 * @return 当前日期时间字符串
	 */

	public static String GetCurrentDatetimeString() {
		// Returns "" on any failure; when construction fails, database is null and the inner catch
		// absorbs the failed close.
		String datetimeString = "";
		Database database = null;
		try {
			database = new Database();
			String sql = "";
			if (isOracle) {
				sql = "select to_char(SYSDATE,'yyyy.MM.dd hh24:mi:ss') from dual";
			} else {
				sql = "select convert(char(11),getdate(),102) + convert(char(8),getdate(),8)";
			}
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				datetimeString = rs.getString(1);
			}
			rs.close();
		} catch (Exception e) {

		} finally {
			try {
				database.close();
			} catch (Exception ee) {
			}
		}
		return datetimeString;
	}

	/**
	 * 执行SQL命令串
	 * 
	 * @param sqls
	 *            需要执行的SQL命令串
	 * @throws DBException
	 */
	public static void executeSQLString(String sqls) throws DBException {
		Database db = null;

		try {
			db = new Database();
			db.setAutoCommit(false);
			// Splits only on a GO line, in any case, with line breaks on both sides; "a\nGO\nb"
			// gives "a" and "b". All pieces run in one transaction that is rolled back on the
			// first failure, and each piece goes through execute, which needs at least 7 trimmed
			// characters.
			String[] sql = sqls.split("[\r\n]+[gG][oO][\r\n]+");
			for (int i = 0; i < sql.length; i++) {
				db.execute(sql[i]);
			}
			db.commit();
			sql = null;
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				try {
					db.rollback();
				} catch (Exception ee) {
				}
			}
			throw new DBException(e, "执行SQL命令", "Database.executeSQLString");
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * The table name is appended to the SQL unchanged; the method returns -1 on any failure and 0
	 * when no row comes back.
	 */
	public static int getRecordCount(String table) throws DBException 
	{
		Database db = null;
		try {
			db = new Database();
			String sql = "select count(*) from " + table;
			ResultSet rs = db.queryAll(sql);
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (db != null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * Returns the first column of the first row as an int, -1 on any failure and 0 when there is
	 * no row.
	 */
	public static int getSqlResultInt(String sql) throws DBException 
	{
		Database db = null;
		try {
			db = new Database();
			ResultSet rs = db.queryAll(sql);
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			return -1;
		} finally {
			if (db != null)
				db.close();
		}
		return 0;
	}
	
	/**
	 * Returns null both on failure and when there is no row.
	 */
	public static String getSqlResultString(String sql) throws DBException 
	{
		Database db = null;
		try {
			db = new Database();
			ResultSet rs = db.queryAll(sql);
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (db != null)
				db.close();
		}
		return null;
	}	

	/**
	 * 执行SQL命令串
	 * 
	 * @param sqlfile
	 *            需要执行的SQL命令文件
	 * @throws DBException
	 * @throws IOException 
	 */
	public static void executeSQLFile(File sqlfile) throws IOException,DBException 
	{
		// Reads the whole file into memory and decodes it with the platform default charset before
		// handing it to executeSQLString.
		InputStream in = new FileInputStream(sqlfile);
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while((len=in.read(buffer))>0)
		{
			sb.write(buffer,0,len);
		}
		in.close();
		buffer = null;
		executeSQLString(new String(sb.toByteArray()));
	}	
}
