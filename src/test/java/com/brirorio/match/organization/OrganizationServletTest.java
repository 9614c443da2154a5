/*
 * Posts tournament bracket-node forms to two save servlets and checks the tree that
 * OrganizationDAO reads back. Each test makes a root node, adds a child under it and edits the
 * root. It then checks player names, winner, place and dates parsed from several written forms. A
 * post from a visitor who is not logged in must change nothing.
 */
package com.brirorio.match.organization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.brirorio.Member;
import com.brirorio.TestSite.Browser;

public class OrganizationServletTest {
	static final String PAGE = "http://localhost/gamegrouporganizationedit.jsp";

	@BeforeClass
	public static void players() throws Exception {
		// Runs once for the class; both tests name these three players in their nodes.
		Member.execute("insert into Player(ID,Name) values(1,'古力'),(2,'李昌镐'),(3,'常昊')");
	}

	/** The node form of a tournament; Player1Black and BlackVic are checkboxes, sent only when ticked. */
	static Object[] node(int game, int upLevelID, int orgID, int player1, int player2, String holdDate, String... ticked) {
		// In these tests a positive UpLevelID adds the node under that parent, a positive OrgID
		// edits that node, and both at -1 makes the root.
		List<Object> form = new ArrayList<Object>(Arrays.asList("UpLevelID", upLevelID, "OrgID", orgID, "GameDetailID", game,
				"MatchID", -1, "Player1ID", player1, "Player2ID", player2, "Player1Dan", "九段", "Player2Dan", "八段",
				"ResultNumber", "2.5", "HandNumber", 231, "HoldDate", holdDate, "HoldPlace", "北京"));
		// Each ticked box is sent as its name with the value "on", as a browser sends a checkbox.
		for (String box : ticked)
			form.addAll(Arrays.asList(box, "on"));
		return form.toArray();
	}

	@Test
	public void matchSaveServletSavesAndEditsBracketNodes() throws Exception {
		String url = "/servlet/com.brirorio.match.organization.MatchSaveServlet";
		Browser member = Member.login(1, "zhangsan");

		// Both boxes ticked: player 1 has black and black wins.
		member.multipart(url, PAGE, node(7, -1, -1, 1, 2, "2012/07/12", "Player1Black", "BlackVic"));
		assertEquals("/gamegrouporganization.jsp?id=7", Member.location(member));
		int top = OrganizationDAO.getOrganizationRoot(7).getID();
		// A child of the root, with the date given month first. With no box ticked player 3 has
		// black and white wins, so player 1 is the victor checked below.
		member.multipart(url, PAGE, node(7, top, -1, 1, 3, "07/01/2012"));
		// Edits the root: player 2 has black and BlackVic makes black win, so the victor becomes
		// 2.
		member.multipart(url, PAGE, node(7, -1, top, 1, 2, "2012-07-13", "BlackVic"));
		assertEquals("/gamegrouporganization.jsp?id=7", Member.location(member));

		Organization root = OrganizationDAO.getOrganizationRoot(7);
		assertEquals("李昌镐", root.getPlayer2Name());
		assertEquals(2, root.getVictoryID());
		assertEquals("北京", root.getHoldPlace());
		assertEquals("2012-07-13", String.format("%tF", root.getHoldDate()));
		Organization semi = OrganizationDAO.getOrganizationChildList(top).get(0);
		assertEquals(1, semi.getVictoryID());
		assertEquals("九段", semi.getPlayer1Dan());

		Browser visitor = new Browser();
		// The visitor is sent back to the form with the message, and the root still has its single
		// child.
		visitor.multipart(url, PAGE, node(7, top, -1, 2, 3, "2012/07/12"));
		assertEquals(PAGE, visitor.response.getHeaderField("Location"));
		assertEquals("没有登录。", visitor.session().getAttribute("msg"));
		assertEquals(1, OrganizationDAO.getOrganizationChildList(top).size());
	}

	@Test
	public void saveOrganizationServletSavesAndEditsBracketNodes() throws Exception {
		String url = "/servlet/SaveOrganizationServlet";
		Browser member = Member.login(2, "lisi");

		// Only Player1Black: player 1 has black and loses, so the winner is 2.
		member.multipart(url, PAGE, node(8, -1, -1, 1, 2, "2012-07-12", "Player1Black"));
		assertEquals("/gamegrouporganization.jsp?id=8", Member.location(member));
		Organization root = OrganizationDAO.getOrganizationRoot(8);
		assertEquals(2, root.getVictoryID());
		// Both boxes now make player 1 the winner, and a date written with 年月日 is parsed as well.
		member.multipart(url, PAGE, node(8, -1, root.getID(), 1, 2, "2012年7月13日", "Player1Black", "BlackVic"));
		root = OrganizationDAO.getOrganizationRoot(8);
		assertEquals(1, root.getVictoryID());
		assertEquals("2012-07-13", String.format("%tF", root.getHoldDate()));

		// an empty date is saved as no date
		member.multipart(url, PAGE, node(8, root.getID(), -1, 1, 3, ""));
		assertEquals("/gamegrouporganization.jsp?id=8", Member.location(member));
		// The child's HoldDate is read back as null.
		assertNull(OrganizationDAO.getOrganizationChildList(root.getID()).get(0).getHoldDate());
	}
}
