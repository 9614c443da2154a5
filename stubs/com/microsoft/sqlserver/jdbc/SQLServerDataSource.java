/*
 * Stands in for the site's SQL Server database, which cannot run here: the DataSource that the
 * container binds as jdbc/brirorio. It opens the H2 database at the given URL in SQL Server mode,
 * creates the schema (schema.sql) when the database has no table yet, and passes every statement
 * through TSql.rewrite.
 */
package com.microsoft.sqlserver.jdbc;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class SQLServerDataSource implements DataSource {
	static final String MODE = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
			+ ";NON_KEYWORDS=YEAR,MONTH,DAY;DB_CLOSE_DELAY=-1;WRITE_DELAY=0";
	static final List<String> ALIASES = Arrays.asList("datalength FOR 'com.microsoft.sqlserver.jdbc.TSql.datalength'",
			"getNewsID FOR 'com.microsoft.sqlserver.jdbc.TSql.getNewsID'");
	static final Set<String> WITH_SQL = new HashSet<String>(Arrays.asList("prepareStatement", "prepareCall",
			"nativeSQL", "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch"));
	static final Set<String> READY = new HashSet<String>();

	String url;

	public SQLServerDataSource() {
	}

	public SQLServerDataSource(String url) {
		this.url = url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public Connection getConnection() throws SQLException {
		if (url == null)
			throw new SQLException("No database URL set (setting brirorio.database)");
		Connection conn = DriverManager.getConnection(url + MODE);
		synchronized (READY) {
			if (!READY.contains(url)) {
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA='PUBLIC'");
				rs.next();
				if (rs.getInt(1) == 0)
					st.execute("RUNSCRIPT FROM 'classpath:/schema.sql' CHARSET 'UTF-8'");
				for (String alias : ALIASES)
					st.execute("CREATE ALIAS IF NOT EXISTS " + alias);
				st.close();
				READY.add(url);
			}
		}
		return (Connection) wrap(conn, Connection.class);
	}

	/**
	 * The user name and password are ignored and the same URL is always opened, unlike the
	 * Microsoft data source, which logs in with them.
	 */
	public Connection getConnection(String username, String password) throws SQLException {
		return getConnection();
	}

	/* the connection, and the statements it creates, with their SQL rewritten on the way in */
	static Object wrap(final Object target, Class<?> type) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String && WITH_SQL.contains(method.getName()))
					args[0] = TSql.rewrite((String) args[0]);
				try {
					Object result = method.invoke(target, args);
					return method.getName().equals("createStatement") ? wrap(result, Statement.class) : result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public PrintWriter getLogWriter() {
		return null;
	}

	public void setLogWriter(PrintWriter out) {
	}

	/**
	 * The timeout is ignored and getLoginTimeout always gives 0, unlike the Microsoft data source,
	 * which keeps the value that was set.
	 */
	public void setLoginTimeout(int seconds) {
	}

	public int getLoginTimeout() {
		return 0;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("Not a wrapper");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return false;
	}
}
