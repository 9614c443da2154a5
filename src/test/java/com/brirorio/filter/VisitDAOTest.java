/*
 * Checks that VisitDAO.shabingdu strips markup injected after the text of a UserAdditional row,
 * leaving the text before it.
 */
package com.brirorio.filter;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import org.junit.Test;

import com.brirorio.database.Database;

public class VisitDAOTest {
	@Test
	public void theCleanupReachesTheLastColumn() throws Exception {
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:visitdao");
		Statement st = ds.getConnection().createStatement();
		st.execute("insert into UserAdditional(userid,home,title) values(1,'北京</title><script>x</script>','')");
		// Set after the insert so the cleanup reads the in-memory database that holds the row,
		// kept alive by the open statement.
		Database.datasource = ds;

		VisitDAO.shabingdu();
		ResultSet rs = st.executeQuery("select home from UserAdditional");
		rs.next();
		// Everything from the closing title tag onward, script included, is removed, leaving only
		// the plain text that came first.
		assertEquals("北京", rs.getString(1));
	}
}
