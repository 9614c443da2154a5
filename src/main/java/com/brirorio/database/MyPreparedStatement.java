/*
 * A PreparedStatement that forwards each interface method unchanged to the statement given to its
 * constructor, adding no state or checks of its own. Parameter binding, execution, batching,
 * result retrieval and closing all act on that one inner statement, so it behaves exactly as the
 * driver's statement does, exceptions included.
 */
package com.brirorio.database;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/**
 * 可以设置参数的语句: hands every call on to the statement that Database prepared and keeps,
 * so Database alone closes it.
 */
public class MyPreparedStatement implements PreparedStatement {

	/**
	 * Fixed at construction; every method reads it, so a null here makes the first call throw
	 * NullPointerException.
	 */
	private final PreparedStatement ps;

	public MyPreparedStatement(PreparedStatement ps) {
		this.ps = ps;
	}

	/**
	 * unwrap and isWrapperFor are answered by the inner statement, so they test the driver's
	 * classes rather than this wrapper.
	 */
	public <T> T unwrap(Class<T> a0) throws SQLException { return ps.unwrap(a0); }
	/**
	 * Returns the inner statement's connection, not a wrapped one.
	 */
	public Connection getConnection() throws SQLException { return ps.getConnection(); }
	public ParameterMetaData getParameterMetaData() throws SQLException { return ps.getParameterMetaData(); }
	/**
	 * The result set belongs to the inner statement; under JDBC it is closed when that statement
	 * is closed or executes again.
	 */
	public ResultSet executeQuery() throws SQLException { return ps.executeQuery(); }
	/**
	 * The String forms of execute, executeQuery and executeUpdate come from Statement; JDBC has a
	 * PreparedStatement throw SQLException for them, and that outcome comes from the driver here.
	 */
	public ResultSet executeQuery(String a0) throws SQLException { return ps.executeQuery(a0); }
	/**
	 * Under JDBC, if the statement generated no keys the returned set is empty.
	 */
	public ResultSet getGeneratedKeys() throws SQLException { return ps.getGeneratedKeys(); }
	public ResultSet getResultSet() throws SQLException { return ps.getResultSet(); }
	public ResultSetMetaData getMetaData() throws SQLException { return ps.getMetaData(); }
	public SQLWarning getWarnings() throws SQLException { return ps.getWarnings(); }
	/**
	 * true means the first result is a ResultSet, read with getResultSet; false means an update
	 * count or no result, read with getUpdateCount.
	 */
	public boolean execute() throws SQLException { return ps.execute(); }
	public boolean execute(String a0, int a1) throws SQLException { return ps.execute(a0, a1); }
	public boolean execute(String a0, int[] a1) throws SQLException { return ps.execute(a0, a1); }
	public boolean execute(String a0, String[] a1) throws SQLException { return ps.execute(a0, a1); }
	public boolean execute(String a0) throws SQLException { return ps.execute(a0); }
	public boolean getMoreResults(int a0) throws SQLException { return ps.getMoreResults(a0); }
	/**
	 * Moves to the next result; the no-argument form closes the current ResultSet first.
	 */
	public boolean getMoreResults() throws SQLException { return ps.getMoreResults(); }
	public boolean isCloseOnCompletion() throws SQLException { return ps.isCloseOnCompletion(); }
	public boolean isClosed() throws SQLException { return ps.isClosed(); }
	public boolean isPoolable() throws SQLException { return ps.isPoolable(); }
	public boolean isWrapperFor(Class<?> a0) throws SQLException { return ps.isWrapperFor(a0); }
	/**
	 * Returns the row count for INSERT, UPDATE or DELETE, or 0 for statements that return nothing.
	 */
	public int executeUpdate() throws SQLException { return ps.executeUpdate(); }
	public int executeUpdate(String a0, int a1) throws SQLException { return ps.executeUpdate(a0, a1); }
	public int executeUpdate(String a0, int[] a1) throws SQLException { return ps.executeUpdate(a0, a1); }
	public int executeUpdate(String a0) throws SQLException { return ps.executeUpdate(a0); }
	public int executeUpdate(String a0, String[] a1) throws SQLException { return ps.executeUpdate(a0, a1); }
	public int getFetchDirection() throws SQLException { return ps.getFetchDirection(); }
	public int getFetchSize() throws SQLException { return ps.getFetchSize(); }
	public int getMaxFieldSize() throws SQLException { return ps.getMaxFieldSize(); }
	/**
	 * Zero means no row limit, as set through setMaxRows.
	 */
	public int getMaxRows() throws SQLException { return ps.getMaxRows(); }
	/**
	 * Timeout in seconds; zero means no limit.
	 */
	public int getQueryTimeout() throws SQLException { return ps.getQueryTimeout(); }
	public int getResultSetConcurrency() throws SQLException { return ps.getResultSetConcurrency(); }
	public int getResultSetHoldability() throws SQLException { return ps.getResultSetHoldability(); }
	public int getResultSetType() throws SQLException { return ps.getResultSetType(); }
	/**
	 * -1 when the current result is a ResultSet or there are no more results.
	 */
	public int getUpdateCount() throws SQLException { return ps.getUpdateCount(); }
	/**
	 * Runs every parameter set queued by addBatch and returns one count per set, in the order they
	 * were added.
	 */
	public int[] executeBatch() throws SQLException { return ps.executeBatch(); }
	/**
	 * Queues the parameters bound so far as one batch entry; bind the next set after this call.
	 */
	public void addBatch() throws SQLException { ps.addBatch(); }
	public void addBatch(String a0) throws SQLException { ps.addBatch(a0); }
	/**
	 * Meant to be called from another thread while the statement is running.
	 */
	public void cancel() throws SQLException { ps.cancel(); }
	public void clearBatch() throws SQLException { ps.clearBatch(); }
	/**
	 * Bound values otherwise stay in force across executions until replaced or cleared here.
	 */
	public void clearParameters() throws SQLException { ps.clearParameters(); }
	public void clearWarnings() throws SQLException { ps.clearWarnings(); }
	/**
	 * Closes the inner statement itself, the one that Database keeps, rather than only this
	 * wrapper.
	 */
	public void close() throws SQLException { ps.close(); }
	public void closeOnCompletion() throws SQLException { ps.closeOnCompletion(); }
	/**
	 * In every set method the first argument is the 1-based parameter index.
	 */
	public void setArray(int a0, Array a1) throws SQLException { ps.setArray(a0, a1); }
	public void setAsciiStream(int a0, InputStream a1) throws SQLException { ps.setAsciiStream(a0, a1); }
	public void setAsciiStream(int a0, InputStream a1, int a2) throws SQLException { ps.setAsciiStream(a0, a1, a2); }
	public void setAsciiStream(int a0, InputStream a1, long a2) throws SQLException { ps.setAsciiStream(a0, a1, a2); }
	public void setBigDecimal(int a0, BigDecimal a1) throws SQLException { ps.setBigDecimal(a0, a1); }
	public void setBinaryStream(int a0, InputStream a1) throws SQLException { ps.setBinaryStream(a0, a1); }
	public void setBinaryStream(int a0, InputStream a1, long a2) throws SQLException { ps.setBinaryStream(a0, a1, a2); }
	public void setBinaryStream(int a0, InputStream a1, int a2) throws SQLException { ps.setBinaryStream(a0, a1, a2); }
	public void setBlob(int a0, Blob a1) throws SQLException { ps.setBlob(a0, a1); }
	public void setBlob(int a0, InputStream a1) throws SQLException { ps.setBlob(a0, a1); }
	public void setBlob(int a0, InputStream a1, long a2) throws SQLException { ps.setBlob(a0, a1, a2); }
	public void setBoolean(int a0, boolean a1) throws SQLException { ps.setBoolean(a0, a1); }
	public void setByte(int a0, byte a1) throws SQLException { ps.setByte(a0, a1); }
	public void setBytes(int a0, byte[] a1) throws SQLException { ps.setBytes(a0, a1); }
	/**
	 * The length argument gives the number of characters to read; the int and long overloads
	 * differ only in range.
	 */
	public void setCharacterStream(int a0, Reader a1, int a2) throws SQLException { ps.setCharacterStream(a0, a1, a2); }
	public void setCharacterStream(int a0, Reader a1) throws SQLException { ps.setCharacterStream(a0, a1); }
	public void setCharacterStream(int a0, Reader a1, long a2) throws SQLException { ps.setCharacterStream(a0, a1, a2); }
	public void setClob(int a0, Clob a1) throws SQLException { ps.setClob(a0, a1); }
	public void setClob(int a0, Reader a1, long a2) throws SQLException { ps.setClob(a0, a1, a2); }
	public void setClob(int a0, Reader a1) throws SQLException { ps.setClob(a0, a1); }
	public void setCursorName(String a0) throws SQLException { ps.setCursorName(a0); }
	/**
	 * Date, Time and Timestamp here are the java.sql types, since java.sql.* is imported and only
	 * Calendar is named from java.util; the Calendar overloads use its time zone to build the
	 * value.
	 */
	public void setDate(int a0, Date a1, Calendar a2) throws SQLException { ps.setDate(a0, a1, a2); }
	public void setDate(int a0, Date a1) throws SQLException { ps.setDate(a0, a1); }
	public void setDouble(int a0, double a1) throws SQLException { ps.setDouble(a0, a1); }
	public void setEscapeProcessing(boolean a0) throws SQLException { ps.setEscapeProcessing(a0); }
	public void setFetchDirection(int a0) throws SQLException { ps.setFetchDirection(a0); }
	public void setFetchSize(int a0) throws SQLException { ps.setFetchSize(a0); }
	public void setFloat(int a0, float a1) throws SQLException { ps.setFloat(a0, a1); }
	public void setInt(int a0, int a1) throws SQLException { ps.setInt(a0, a1); }
	public void setLong(int a0, long a1) throws SQLException { ps.setLong(a0, a1); }
	public void setMaxFieldSize(int a0) throws SQLException { ps.setMaxFieldSize(a0); }
	public void setMaxRows(int a0) throws SQLException { ps.setMaxRows(a0); }
	public void setNCharacterStream(int a0, Reader a1) throws SQLException { ps.setNCharacterStream(a0, a1); }
	public void setNCharacterStream(int a0, Reader a1, long a2) throws SQLException { ps.setNCharacterStream(a0, a1, a2); }
	public void setNClob(int a0, Reader a1, long a2) throws SQLException { ps.setNClob(a0, a1, a2); }
	public void setNClob(int a0, Reader a1) throws SQLException { ps.setNClob(a0, a1); }
	public void setNClob(int a0, NClob a1) throws SQLException { ps.setNClob(a0, a1); }
	public void setNString(int a0, String a1) throws SQLException { ps.setNString(a0, a1); }
	/**
	 * The second argument is a java.sql.Types code for the column's SQL type.
	 */
	public void setNull(int a0, int a1) throws SQLException { ps.setNull(a0, a1); }
	public void setNull(int a0, int a1, String a2) throws SQLException { ps.setNull(a0, a1, a2); }
	public void setObject(int a0, Object a1) throws SQLException { ps.setObject(a0, a1); }
	/**
	 * The third argument is a java.sql.Types target type, and the fourth is the scale for decimal
	 * and numeric targets or the length for streams and readers.
	 */
	public void setObject(int a0, Object a1, int a2, int a3) throws SQLException { ps.setObject(a0, a1, a2, a3); }
	public void setObject(int a0, Object a1, int a2) throws SQLException { ps.setObject(a0, a1, a2); }
	/**
	 * Only a hint to a statement pool, which the driver may ignore.
	 */
	public void setPoolable(boolean a0) throws SQLException { ps.setPoolable(a0); }
	public void setQueryTimeout(int a0) throws SQLException { ps.setQueryTimeout(a0); }
	public void setRef(int a0, Ref a1) throws SQLException { ps.setRef(a0, a1); }
	public void setRowId(int a0, RowId a1) throws SQLException { ps.setRowId(a0, a1); }
	public void setSQLXML(int a0, SQLXML a1) throws SQLException { ps.setSQLXML(a0, a1); }
	public void setShort(int a0, short a1) throws SQLException { ps.setShort(a0, a1); }
	public void setString(int a0, String a1) throws SQLException { ps.setString(a0, a1); }
	public void setTime(int a0, Time a1, Calendar a2) throws SQLException { ps.setTime(a0, a1, a2); }
	public void setTime(int a0, Time a1) throws SQLException { ps.setTime(a0, a1); }
	public void setTimestamp(int a0, Timestamp a1, Calendar a2) throws SQLException { ps.setTimestamp(a0, a1, a2); }
	public void setTimestamp(int a0, Timestamp a1) throws SQLException { ps.setTimestamp(a0, a1); }
	public void setURL(int a0, URL a1) throws SQLException { ps.setURL(a0, a1); }
	/**
	 * Deprecated in JDBC; setCharacterStream is the replacement.
	 */
	public void setUnicodeStream(int a0, InputStream a1, int a2) throws SQLException { ps.setUnicodeStream(a0, a1, a2); }
}
