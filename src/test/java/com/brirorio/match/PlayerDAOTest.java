/*
 * Checks that PlayerDAO turns a Chinese name into the pinyin initial of its first character, or
 * '*' when that character has none. It then fills an in-memory database with three players of one
 * nation and checks that getPlayerNames matches typed initials against each player's pinyin search
 * text.
 */
package com.brirorio.match;

import static org.junit.Assert.assertEquals;

import java.sql.Statement;
import java.util.List;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import org.junit.Test;

import com.brirorio.database.Database;

public class PlayerDAOTest {

	@Test
	public void givesInitialsAndFindsPlayersByPinyin() throws Exception {
		assertEquals('G', PlayerDAO.getFirstLetter("古力"));
		// The leading space is skipped: the initial comes from 常, not from the blank.
		assertEquals('C', PlayerDAO.getFirstLetter(" 常昊"));
		// 畑 is in neither GB2312 level.
		assertEquals('*', PlayerDAO.getFirstLetter("畑田"));

		// the site's database as the container gets it: H2 with the shipped schema
		SQLServerDataSource ds = new SQLServerDataSource("jdbc:h2:mem:playerdao");
		Statement st = ds.getConnection().createStatement();
		st.execute("insert into Nation(ID,Name) values(1,'中国')");
		st.execute("insert into Player(ID,Name,Dan,NationID) values(1,'古力','9d',1),(2,'常昊','9d',1),(3,'畑田','1d',1)");
		// PlayerDAO reads through this static data source, so it has to be set before the lookups
		// below.
		Database.datasource = ds;

		// "gl" is the initials of GuLi, and only one of the three players has them.
		List<PlayerDAO.GoogleText> found = PlayerDAO.getPlayerNames("gl", "10");
		assertEquals(1, found.size());
		assertEquals("GuLi", found.get(0).SearchText);
		// "chh" reaches ChangHao, so the two-letter initial ch counts as typed initials.
		assertEquals("ChangHao", PlayerDAO.getPlayerNames("chh", "10").get(0).SearchText);
	}
}
