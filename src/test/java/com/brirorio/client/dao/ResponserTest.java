/*
 * Runs the desktop client's Responser calls against a site started in-process, creating users
 * directly in its database and then logging them in through the client page. Helpers make a fresh
 * user per call from a shared ID counter and a room with one table, and each test walks one area:
 * login and logout, room and table administration, sitting at and leaving tables, a played game
 * ended by resignation, and the listing of uploaded live games. Because users and rooms get new
 * IDs and names per test, the tests share one site without clearing it between them.
 */
package com.brirorio.client.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.List;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brirorio.TestSite;
import com.brirorio.client.Main;
import com.brirorio.client.util.ToolBox;
import com.brirorio.match.inlive.MatchInliveBean;
import com.brirorio.match.inlive.MatchInliveDAO;
import com.brirorio.match.manman.MatchBean;
import com.brirorio.match.manman.Matchroom;
import com.brirorio.match.manman.Matchtable;

/**
 * The desktop client's requests, sent by its Responser to the site's client page.
 */
public class ResponserTest {
	/**
	 * Incremented before each insert, so the first user made is 101 and every login in the class
	 * gets a distinct ID; tests read it as the ID of the user just made.
	 */
	static int user = 100;

	@BeforeClass
	public static void pointTheClientAtTheSite() throws Exception {
		// The site listens on whatever port its first connector was given, so the URL is built
		// from that connector's actual local port.
		Main.responserURL = "http://localhost:"
				+ ((ServerConnector) TestSite.start().getServer().getConnectors()[0]).getLocalPort() + "/hoetomclient.jsp?";
	}

	/** A new player with password "secret", logged in; an admin if asked. */
	static ClientUser login(String name, boolean admin) throws Exception {
		Connection db = TestSite.database();
		// The stored password is the MD5 text of secret, which is also what remoteLogin sends, so
		// the two must stay in step.
		db.createStatement().execute("insert into SiteUser(ID,LoginName,FullName,PassWord,Sex,Dan) values(" + (++user) + ",'" + name
				+ "','棋手" + name + "','" + ToolBox.getMD5String("secret") + "',1,'3d')");
		if (admin)
			db.createStatement().execute("insert into Privilege(UserID,FunctionName) values(" + user + ",'Privilege.admin')");
		db.close();
		return Responser.remoteLogin(name, ToolBox.getMD5String("secret"));
	}

	/** A room made as the admin makes it, with one table; gives the table. */
	static Matchtable table(String name) throws Exception {
		Responser.addMatchRoom(name);
		Matchroom room = null;
		// Picks the room by name; if no room has that name, room stays null and the next line
		// fails with an exception.
		for (Matchroom r : Responser.getRemoteMatchroomList())
			if (r.getName().equals(name))
				room = r;
		// The reply text states how many tables were added, here one, which is then the first
		// entry of the room's table list.
		assertEquals("增加 1 个棋桌", Responser.addMatchTable(room.getID(), 1));
		return Responser.getRemoteMatchtableList(room.getID()).get(0);
	}

	@Test
	public void loginRefusesAWrongPasswordAndLogsOut() throws Exception {
		ClientUser me = login("zhang", false);
		assertEquals(user, me.getID());
		// The full name is the 棋手 prefix plus the login name given in the insert, followed by the
		// login name in parentheses.
		assertEquals("棋手zhang(zhang)", me.getAllName());
		assertEquals("棋手zhang", Responser.getRemoteClientUser(user).getFullName());
		// The site records the address the login came from, which is the loopback address because
		// the client runs in the same process.
		assertEquals("127.0.0.1", Responser.getRemoteClientUser(user).getIPadrress());
		assertEquals(user, Responser.getRemoteActiveateClientUser(user).getID());
		try {
			// A refused login surfaces as a RuntimeException; the page call in the catch shows the
			// raw reply the client turns into it.
			Responser.remoteLogin("zhang", ToolBox.getMD5String("wrong"));
			fail("logged in with a wrong password");
		} catch (RuntimeException e) {
			assertTrue(Responser.callRemotePage("tp=login&username=" + Responser.toHexString("zhang") + "&password=x").startsWith("登录失败"));
		}
		// Logout returns null, after which the user must be missing from the list of active users.
		assertNull(Responser.remoteLogout("zhang"));
		for (ClientUser online : Responser.getRemoteActiveateClientUserList())
			assertTrue(online.getID() != me.getID());
	}

	@Test
	public void adminAddsAndChangesRoomsAndTables() throws Exception {
		login("admin", true);
		Matchtable table = table("围棋一室");
		// Arguments after the name set the room's base time to 20 and its show flag off; the last
		// one is read back as the validate date in milliseconds.
		assertEquals("OK", Responser.updateMatchroom(table.getRoomID(), "围棋二室", 20, 30, 3, 60, false, 86400000L));
		Matchroom room = Responser.getRemoteMatchroom(table.getRoomID());
		assertEquals("围棋二室", room.getName());
		assertEquals(20, room.getBaseTime());
		// The false passed for showing the room is stored as 0.
		assertEquals(0, room.getShow());
		assertEquals(86400000L, room.getValidateDate().getTime());

		assertEquals("OK", Responser.removeTable(table.getID()));
		// Removal only marks the table, so it can still be fetched and reports removed as 1;
		// unremoving sets it back to 0.
		assertEquals(1, Responser.getRemoteMatchtable(table.getID()).getRemoved());
		Responser.unremoveTable(table.getID());
		assertEquals(0, Responser.getRemoteMatchtable(table.getID()).getRemoved());
	}

	@Test
	public void playersSitDownAndLeaveAndTheAdminClearsTheTable() throws Exception {
		ClientUser li = login("li", true);
		Matchtable table = table("休闲室");
		// Side 1 is the left seat: sitting there returns the side and fills the left user, and
		// leaving sets the left user ID to -1.
		assertEquals("1", Responser.siteDownIntoTable(li.getID(), table.getID(), 1));
		assertEquals("棋手li", Responser.getRemoteMatchtable(table.getID()).getLeftUserName());
		assertEquals("1", Responser.leaveFromTable(li.getID(), table.getID(), 1));
		assertEquals(-1, Responser.getRemoteMatchtable(table.getID()).getLeftUserID());

		Responser.siteDownIntoTable(li.getID(), table.getID(), 2);
		// Clearing empties the right seat taken on side 2 above, without anyone leaving it.
		assertEquals("OK", Responser.clearTable(table.getID()));
		assertEquals(-1, Responser.getRemoteMatchtable(table.getID()).getRightUserID());
	}

	@Test
	public void twoPlayersPlayAGameUntilOneResigns() throws Exception {
		ClientUser black = login("wang", false), white = login("zhao", true);
		Matchtable table = table("对弈室");
		Responser.siteDownIntoTable(black.getID(), table.getID(), 1);
		Responser.siteDownIntoTable(white.getID(), table.getID(), 2);
		// Board 19, the two players' IDs, names, addresses and ranks, then the values 1 and 7.5
		// and the table; the returned match must be the one the table now points at.
		MatchBean match = Responser.createRemoteMatch(19, black.getID(), white.getID(), black.getFullName(), white.getFullName(),
				"127.0.0.1", "127.0.0.1", black.getDan(), white.getDan(), 1, 7.5f, table.getID());
		assertEquals(match.getID(), Responser.getRemoteMatchtable(table.getID()).getMatchID());
		assertTrue(match.getChessManual().contains("棋手wang"));
		// The side holding black moves first; 3 - left gives the other side, so 1 maps to 2 and 2
		// to 1.
		int left = Responser.getRemoteMatchtable(table.getID()).getBlackSide() == 1 ? 1 : 2;
		assertEquals("OK", Responser.sendRemoteCommand(table.getID(), left, match.getID(), 1, "Q16", 5));
		assertEquals("OK", Responser.sendRemoteCommand(table.getID(), 3 - left, match.getID(), 2, "D4", 5));
		assertEquals("OK", Responser.sendRemoteCommand(table.getID(), left, match.getID(), 1, "Pass", 5));
		// The pass is stored as a move, so the list holds 3 entries.
		assertEquals(3, Responser.getRemoteGostepList(match.getID()).size());
		// Only the shape of the score is checked: a tab separates its two parts.
		assertTrue(Responser.remoteCalcResult(match.getID()).contains("\t"));

		assertEquals("OK", Responser.sendRemoteCommand(table.getID(), 3 - left, match.getID(), 2, "Resign", 5));
		MatchBean done = Responser.getRemoteMMMatch(match.getID());
		// Once white's side resigns the match is finished, and its result reads 1 and a victory is
		// counted for black.
		assertEquals(1, done.getResult());
		assertEquals(done.getResultString(), Responser.getRemoteManManMatch(match.getID()).getResultString());
		// The status list asked from the ID just below this match starts with this match.
		assertEquals(match.getID(), Responser.getRemoteManManMatchStatusList(match.getID() - 1).get(0).getID());
		assertEquals(1, Responser.getRemoteManManMatchStatus(match.getID()).getResult());
		ClientUser listed = null;
		for (ClientUser u : Responser.getValidateClientUserList())
			if (u.getID() == black.getID())
				listed = u;
		assertEquals(1, listed.getVictoryMatchCount());
	}

	@Test
	public void liveGamesAreListedWithTheirRecord() throws Exception {
		ClientUser uploader = login("sun", true);
		MatchInliveBean live = new MatchInliveBean();
		live.setMatchName("名人战");
		live.setBlackPlayerName("甲");
		live.setWhitePlayerName("乙");
		live.setBoardSize(19);
		live.setHoldDate("2013-03-01");
		// The live game is saved with the uploader as owner, then its record of three moves is
		// attached with a file name and a move count of 3.
		int id = MatchInliveDAO.saveMatch(live, uploader.getID());
		MatchInliveDAO.saveChessManual(id, "(;SZ[19];B[pd];W[dp];B[pp])", "live.sgf", 3, uploader.getID());

		List<MatchInliveBean> list = Responser.getAllMatchinlive();
		assertEquals("名人战", list.get(0).getMatchName());
		assertEquals("甲", Responser.getMatchinlive(id).getBlackPlayerName());
		assertEquals("2013-03-01", list.get(0).getHoldDate());
		// The record read back through the client has one entry per move, so its three moves give
		// 3.
		assertEquals(3, Responser.getMatchinliveChessmanual(id).size());
	}
}
