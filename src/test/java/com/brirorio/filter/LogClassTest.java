/*
 * Checks that clearing old log records writes a summary whose last URL is found through the
 * record's URL ID in LogURL.
 */
package com.brirorio.filter;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import org.junit.Test;

import com.brirorio.database.Database;

public class LogClassTest {
	@Test
	public void theSummaryOfAnOldRecordKeepsItsURL() throws Exception {
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:logclass");
		// The in-memory database lives as long as a connection to it stays open, and this
		// statement keeps it open for the whole test.
		Statement st = ds.getConnection().createStatement();
		st.execute("insert into LogURL(URL) values('/index.jsp')");
		// a record as the filter saves it: the URL only by its id
		st.execute("insert into LogRecord(ID,OccurTime,UserID,IPAddress,URLID,UserAgentID) values(1,'2000-01-01 10:00:00',0,'127.0.0.1',1,1)");
		// The data source is set after the inserts, so LogClass reads the same in-memory database
		// that holds them.
		Database.datasource = ds;

		// The record's time lies far in the past, so this call treats it as timed out and
		// summarises it.
		LogClass.clearTimeoutRecord();
		ResultSet rs = st.executeQuery("select LastURL from LogRecordSummary");
		rs.next();
		assertEquals("/index.jsp", rs.getString(1));
	}
}
