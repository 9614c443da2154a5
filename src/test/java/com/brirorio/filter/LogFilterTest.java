/*
 * Starts the site, checks that the database has as many tables as schema.sql creates, then fetches
 * the root page and waits for the logging filter to store one hit for it.
 */
package com.brirorio.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Scanner;

import org.junit.Test;

import com.brirorio.TestSite;
import com.brirorio.TestSite.Browser;

public class LogFilterTest {
	@Test
	public void theSiteStartsWithItsSchemaAndLogsAPageHit() throws Exception {
		assertTrue(TestSite.start().isAvailable());
		assertNull(TestSite.context.getUnavailableException());
		InputStream in = getClass().getResourceAsStream("/schema.sql");
		// Reads the whole script and splits before each line starting with create table, in any
		// case; three such lines give four pieces, so 3 tables.
		int tables = new Scanner(in, "UTF-8").useDelimiter("\\A").next().split("(?i)\ncreate table ").length - 1;
		assertEquals(tables, count("select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA='PUBLIC'"));

		new Browser().get("/");
		// the filter's saving thread writes what it has gathered about once a minute
		String hits = "select count(*) from LogRecord r, LogURL u where r.URLID=u.ID and u.URL='/'";
		// Polls once a second for up to 100 seconds, since the hit is saved by the filter's
		// background thread.
		for (int i = 0; i < 100 && count(hits) == 0; i++)
			Thread.sleep(1000);
		assertEquals(1, count(hits));
	}

	/**
	 * Returns the first column of the first row, so it suits single-value count queries.
	 */
	static int count(String sql) throws Exception {
		Connection conn = TestSite.database();
		ResultSet rs = conn.createStatement().executeQuery(sql);
		rs.next();
		int n = rs.getInt(1);
		conn.close();
		return n;
	}
}
