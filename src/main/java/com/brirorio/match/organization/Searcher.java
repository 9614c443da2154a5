/*
 * Builds a knockout-style tree from one game's matches and renders it as HTML. The constructor
 * loads every match of the game detail ID once into list. doSearch starts from the first match in
 * list flagged final and walks backward in time through searchChildMatch. Each node's left child
 * is the most recent earlier match its winner won against someone else, and its right child is the
 * same for its loser, unless setVictoryRefer or setDefeatRefer map the match ID explicitly. The
 * tree, its depth in maxLevel and a debug log are shared state read later by the getters,
 * getMatchList and the two table creators. Call setMaxLevel and the refer setters before doSearch,
 * and doSearch before the getters or makeHTable/makeVTable, which return null while no tree
 * exists.
 */
package com.brirorio.match.organization;

import com.brirorio.database.DBException;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**********
 * this code converts the match records of a game to a tree struct
 */
public class Searcher {
	/**
	 * This Class is a binary tree
	 * @param <T>
	 */
	public static class BiNode<T> {
		/**
		 * Tree links plus depth; level is 0 for a node made by the constructor and becomes parent
		 * level + 1 only through setLeft or setRight.
		 */
		T data;
		BiNode<T> parent;
		BiNode<T> left;
		BiNode<T> right;
		int level;
		
		public BiNode(T data) {
			this.data = data;
			this.parent = null;
			this.right = null;
			this.left = null;
			this.level = 0;
		}
		public T getData() { return data; }
		public void setData(T data) { this.data = data; }
		public BiNode<T> getLeft() { return left; }
		/**
		 * Links the child both ways and sets its level from this node's level. Levels deeper in
		 * the child's subtree are not recomputed, so a child must be attached before its own
		 * children are, as searchChildMatch and makeCompleteTree do. Passing null throws
		 * NullPointerException because the child is dereferenced.
		 */
		public void setLeft(BiNode<T> left) { this.left = left; this.left.parent = this; this.left.level = this.level + 1; }
		public BiNode<T> getRight() { return right; }
		public void setRight(BiNode<T> right) { this.right = right; this.right.parent = this; this.right.level = this.level + 1; }
		public BiNode<T> getParent() { return parent; }
		/**
		 * Sets only the back link; the level and the parent's child slot are left unchanged.
		 */
		public void setParent(BiNode<T> parent) { this.parent = parent; } 
	}
	
	/**
	 * Renders a node and, recursively, its subtree as an HTML string; hTableCreator and
	 * vTableCreator below implement it.
	 */
	public interface OutputCreator<T> {	public String makeString(BiNode<T> node); }
	
	/**
	 * Escapes the five HTML-special characters so player names can sit in markup and quoted
	 * attributes, e.g. Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;. A null input returns null,
	 * which StringBuilder.append then writes as the text null.
	 */
	private static String escapeHtml(String s) {
		if(s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * This creator builds a table of this tree
	 */
	OutputCreator<MatchBean> hTableCreator = new OutputCreator<MatchBean>() {
		// Nested-table layout: a node prints its black-white names across one row, spanning two
		// columns when it has any child. Below that it places the left and right subtrees side by
		// side at 50% each, recursing through makeString. A missing child on one side becomes an
		// empty bordered cell so the columns stay aligned; a leaf gets no second row, and a node
		// with null data yields an empty string.
		@Override
		public String makeString(BiNode<MatchBean> node) {
			MatchBean mb = node.data;
			if(mb == null) return "";
			boolean  bothChildIsNull = node.getLeft() == null && node.getRight() == null;
			StringBuilder retStr = new StringBuilder();
			retStr.append("<table width='100%' style='border:1px solid #000;margin:0 0 0 0;'><tr><td ");
			if(!bothChildIsNull) retStr.append("colspan='2'");
			retStr.append("><p align=center>").append((new StringBuilder().append(escapeHtml(mb.getBlackPlayerName())).append("-").append(escapeHtml(mb.getWhitePlayerName()))).toString()).append("</p></td></tr>");
			if(!bothChildIsNull) {
				retStr.append("<tr><td width='50%'>");
				if(node.getLeft() == null) retStr.append("<table width='100%' style='border:1px solid #000;margin:0 0 0 0;'><tr><td>&nbsp;</td></tr></table>");
				else
					retStr.append(makeString(node.getLeft()));
				retStr.append("</td><td width='50%'>");
				if(node.getRight() == null) retStr.append("<table width='100%' style='border:1px solid #000;margin:0 0 0 0;'><tr><td>&nbsp;</td></tr></table>");
				else
					retStr.append(makeString(node.getRight()));
				retStr.append("</td></tr>");
			}
			retStr.append("</table>");
			return retStr.toString();			
		}
	};
	
	/**
	 * Counts vertical tables rendered so far, giving each outer table a unique MTable id and each
	 * connector table a table id. It is never reset, so repeated rendering keeps counting upward,
	 * and makeVTableScript reads its final value.
	 */
	int tableid = 0;
	OutputCreator<MatchBean> vTableCreator = new OutputCreator<MatchBean>() {
		@Override
		public String makeString(BiNode<MatchBean> node) {
			// Bracket layout read left to right: row one holds the left subtree, a 20px connector
			// and this node's box, the last two spanning both rows; row two holds the right
			// subtree, so the root ends up at the far right. Column widths come from the depth
			// still below the node, and each level's table is half its parent's height, so two
			// sibling subtrees stack into the parent's height.
			MatchBean mb = node.data;
			if(mb == null) return "";
			
			tableid++;
			
			int maxLevel = Searcher.this.maxLevel;
			int thisLevel = node.level;
			// Counts the columns from this node down to the deepest level: maxLevel 3 at the root
			// gives 4, so the node box takes 100/4 = 25% and the children take 75%. The zero check
			// keeps the integer divisions from dividing by zero.
			int numLevel  = maxLevel - thisLevel + 1;
			if(numLevel == 0) numLevel = 1;
			
			String headerWidth = (100/numLevel) + "%";
			String tailerWidth = (100*(numLevel-1)/numLevel) + "%";
			
			
			boolean bothChildIsNull = node.getLeft() == null && node.getRight() == null;
			StringBuilder retStr = new StringBuilder();
			
			int table_height = TotalHeight;
			// Halves TotalHeight once per level: with 1000px a level-2 node gets 1000 >> 2 =
			// 250px, the sum of its two children's 125px tables.
			for(int lvl=0; lvl<node.level; lvl++) {table_height >>= 1;}
			
			retStr.append("<table width='100%' id='MTable" + tableid + "' style='border:" + 0 + " solid #000;margin:0 0 0 0;border-collapse:collapse;height:" + table_height + "px';border-spacing:0;padding:0 0 0 0;>");
			retStr.append("<tr>");
			if(!bothChildIsNull) {
				retStr.append("<td width='" + tailerWidth + "' style='border-collapse:collapse;vertical-align:middle;'>");
				if(node.getLeft() == null) retStr.append("<table width='100%' style='border:" + 0 + " solid #000;margin:0 0 0 0px;border-collapse:collapse;border-spacing:0px;padding:0 0 0 0;'><tr>" +
						"<td><table width='100%' style='border:1px solid #00;margin:0 0 0 0px;border-collapse:collapse;border-spacing:0px;padding:0 0 0 0;'><tr><td>&nbsp;<br>&nbsp;</td></tr></table></td></tr></table>");
				else
					retStr.append(makeString(node.getLeft()));
				retStr.append("</td>");
			}
			
			// The connector is drawn only for nodes that still have a level beneath them; after
			// makeCompleteTree those nodes always have both children.
			if(node.level < maxLevel) {
				// Splits the height minus the three 2px bar rows into four gaps that sum back to
				// table_height - 6: two outer blanks (theight1, theight4) and two vertical runs
				// (theight2, theight3). With 250px and alpha 1.0, half is 122, theight is 61 and
				// all four gaps are 61. With alpha 0.5, theight2 and theight3 are 30 while
				// theight1 and theight4 are 92, so the two left stubs move in toward the middle.
				int half_height  = (table_height-6)/2;
				
				// heights of the connector rows
				int theight  = half_height / 2;
				int theight2 = (int)(theight * alpha);
				int theight1 = half_height - theight2;
				int theight4 = theight1;
				int theight3 = table_height-6 - theight1 - theight2 - theight4;
				
				retStr.append("<td rowspan='2' style='vertical-align:middle;height:" + table_height + "px;width:20px;padding:0 0 0 0'>");
				retStr.append("<table id=table" + tableid + " style='border:" + 0 + " solid #000;margin:0 0 0 0;" +
						"border-collapse:collapse;height:100%;width:20px;" +
						"border-spacing:0;padding:0 0 0 0;'>");
				
				// Row order: top blank, a left stub level with the left child's centre, a vertical
				// run, a right stub toward this node's box, another vertical run, a left stub
				// level with the right child's centre, then the bottom blank.
				retStr.append("  <tr style='height:" + theight1 + "px'>");
				retStr.append("  <td colspan=3 style='width:20px'></td>");
				retStr.append("  </tr>");
				
				retStr.append("  <tr style='height:2px" + "'>");
				retStr.append("  <td colspan=2 style='background:black;width:11px'></td>");
				retStr.append("  <td style='width:9px'></td>");
				retStr.append("  </tr>");
				
				retStr.append("  <tr style='height:" + theight2 + "px'>");
				retStr.append("  <td style='width:9px'></td>");
				retStr.append("  <td style='background:black;width:2px'></td>");
				retStr.append("  <td style='width:9px'></td>");
				retStr.append("  </tr>");
				
				retStr.append("  <tr style='height:2px" + "'>");
				retStr.append("  <td style='width:9px'></td>");
				retStr.append("  <td colspan=2 style='background:black;width:11px'></td>");
				retStr.append("  </tr>");
				
				retStr.append("  <tr style='height:" + theight3 + "px'>");
				retStr.append("  <td style='width:9px'></td>");
				retStr.append("  <td style='background:black;width:2px'></td>");
				retStr.append("  <td style='width:9px'></td>");
				retStr.append("  </tr>");
				
				retStr.append("  <tr style='height:2px" + "'>");
				retStr.append("  <td colspan=2 style='background:black;width:11px'></td>");
				retStr.append("  <td style='width:9px'></td>");
				retStr.append("  </tr>");
				
				retStr.append("  <tr style='height:" + theight4 + "px'>");
				retStr.append("  <td colspan=3 style='width:20px'></td>");
				retStr.append("  </tr>");
				retStr.append("  </table>");
				retStr.append("</td>");
			}			
			
			retStr.append("<td style='vertical-align:middle;' width='" + headerWidth + "'");
			// Without children the box sits in row one only; with children it spans both rows so
			// it is centred between them.
			if(!bothChildIsNull) retStr.append("rowspan='2'");
			retStr.append(">");
			
			retStr.append("<table style='border:2px solid #000;margin:0 0 0 0;border-spacing:0;padding:0 0 0 0;'>" +
			    "<tr><td style='margin:0 0 0 0;border-spacing:0;padding:0 0 0 0;'><p align=center margin:0 0 0 0;padding:0 0 0 0>");
			
			// A black player ID of -1 marks a padding node from makeCompleteTree, shown as blank
			// space. A white player ID of -1 marks a one-player node from searchChildMatch, shown
			// with NT instead of an opponent.
			if(mb.getBlackPlayerID() != -1) {
				if(PlayerLink != null) retStr.append("<a href='" + PlayerLink + mb.getBlackPlayerID() + "' target=_blank>");
				// The winner's name is coloured red: result 1 for black, 2 for white.
				if(mb.getResult() == 1) retStr.append("<span style='color:red'>");
				retStr.append(escapeHtml(mb.getBlackPlayerName()));
				if(mb.getResult() == 1) retStr.append("</span>");
				if(PlayerLink != null) retStr.append("</a>");
				// When the result line is hidden, the score between the names carries the match
				// link instead.
				if(!display_result && MatchLink != null && mb.getWhitePlayerID() != -1) 
					retStr.append("<a href='" + MatchLink + mb.getID() + "' target=_blank>");
				// Series scores are computed only for the root and its two children, using
				// getMatchList. vsize counts matches this node's winner won and rsize those the
				// winner lost, so the output always puts black's wins first. If black won the node
				// with 3 wins and 1 loss, it shows 3:1; if white won with the same counts, it
				// shows 1:3. One match or none shows -.
				if(node.level < 2) {
					int vsize = getMatchList(node, 1).size();
					int rsize = getMatchList(node, 2).size();
					if(vsize + rsize > 1) {
						if(mb.getResult() == 1)
						    retStr.append(vsize + ":" + rsize);
						else
						    retStr.append(rsize + ":" + vsize);	
					} else retStr.append("-");
				} else {
					retStr.append("-");
				}
				if(!display_result && MatchLink != null && mb.getWhitePlayerID() != -1) retStr.append("</a>");
				
				if(mb.getWhitePlayerID() != -1) {
					if(PlayerLink != null) retStr.append("<a href='" + PlayerLink + mb.getWhitePlayerID() + "' target=_blank>");
					if(mb.getResult() == 2) retStr.append("<span style='color:red'>");
					retStr.append(escapeHtml(mb.getWhitePlayerName()));
					if(mb.getResult() == 2) retStr.append("</span>");
					if(PlayerLink != null) retStr.append("</a>");
					
					if(display_result) {
						retStr.append("<br>");
						if(MatchLink != null) retStr.append("<a href='" + MatchLink + mb.getID() + "' target=_blank>");
					    retStr.append(mb.getResultString());
					    if(MatchLink != null) retStr.append("</a>");
					}
					
					if(display_holddate) retStr.append("<br>" + mb.getHoldDate());
	
				} else {
					retStr.append("NT");
					// Empty line breaks keep a one-player or padding box as tall as a full match
					// box.
					if(display_result) retStr.append("<br>");
					if(display_holddate) retStr.append("<br>");
				}
			} else {
				retStr.append("&nbsp;");
				if(display_result) retStr.append("<br>");
				if(display_holddate) retStr.append("<br>");
			}
			retStr.append("</td></tr></table>");
		    
			retStr.append("</td></tr>");
			retStr.append("<tr>");
			if(!bothChildIsNull) {
				retStr.append("<td style='vertical-align:middle; width='" + tailerWidth + "'>");
				if(node.getRight() == null) retStr.append("<table width='100%' style='border:" + 0 + " solid #000;margin:0 0 0 0;border-collapse:collapse;border-spacing:0;'><tr>" +
				        "<td><table width='100%' style='border:1px solid #000;margin:0 0 0 0;border-spacing:0;padding:0 0 0 0'><tr>" +
						"<td>&nbsp;<br>&nbsp;</td></tr></table></td></tr></table>");
				else
					retStr.append(makeString(node.getRight()));
				retStr.append("</td>");
			}
			retStr.append("</tr>");
			retStr.append("</table>");
			return retStr.toString();		
		}
	};
	
	/**
	 * internal data struct
	 */
	List<MatchBean> list;
	/**
	 * The constructor loaded this game detail's matches into list, which every search and
	 * getMatchList reads.
	 */
	int DetailGameID;
	/**
	 * Root holding the final match. It stays null if doSearch was not called or found no final,
	 * and makeVTable later pads it in place.
	 */
	BiNode<MatchBean> MatchTree;
	/**
	 * maxLevel is the deepest level actually created by the search and never exceeds
	 * request_maxLevel, the limit set through setMaxLevel.
	 */
	int maxLevel     = 0;
	int request_maxLevel = 100;
	/**
	 * Height in pixels of the root's vertical table. makeVTable(int, ...) recomputes it from
	 * maxLevel; the no-argument makeVTable uses the current value.
	 */
	int TotalHeight  = 1000; // 1000 pixels
	/**
	 * Scales the connector's vertical runs; see the height split in vTableCreator.
	 */
	float alpha      = 1.0f;
	boolean display_holddate = true;
	boolean display_result   = true;
	/**
	 * URL prefixes to which a player or match ID is appended; null suppresses those links.
	 */
	String PlayerLink;
	String MatchLink;
	
	public void setMaxLevel(int level) { // must set this before calling doSearch();
		// Values below 1 are raised to 1, so the search always tries to attach the final's two
		// children; the limit affects only a later doSearch.
		if(level < 1) level = 1;
		this.request_maxLevel = level; 
	}
	public int getMaxLevel() {
		return maxLevel;
	}
	void recordSearchedMaxLevel(int level) {
		// Keeps maxLevel as the running maximum of levels created during the search.
		if(level > maxLevel) maxLevel = level;
	}
	
	public Searcher(int DetailGameID, int level) throws DBException {
		setMaxLevel(level);
		this.DetailGameID = DetailGameID;		
		this.PlayerLink = "playerinfor.jsp?id=";//default
		this.MatchLink  = "matchinfor.jsp?id="; //default
		// Loads the matches once. The default links are relative page names that makeVTable(int,
		// ...) replaces.
		list = MatchDAO.getMatchByGameDetailID(String.valueOf(DetailGameID)); //the same game match	
		
	}
	
	public void doSearch() throws DBException { 
		// Builds the tree. A second run on the same instance keeps the earlier maxLevel if it was
		// larger, and appends to the same debug log.
		searchNode();
	}
	
	public Searcher(int DetailGameID) throws DBException { // default maxlevel is 1000 levels
		// Delegates with a search limit of 1000 levels.
		this(DetailGameID, 1000);
	}
	
	MatchBean findFinalMatch() throws DBException {
		// Returns the first match in list order flagged final, or null, in which case searchNode
		// leaves MatchTree null.
		for(MatchBean mb:list) {
			if(mb.isFinal()) return mb;
		}
		return null;
	}
	
	/**
	 * Explicit links keyed by match ID: a node whose ID is a key takes its left child from the
	 * mapped match instead of searching.
	 */
	Hashtable<Integer, Integer> victory_refer = new Hashtable<>(); //from match_id get refer match_id
	/*
	 * foramt : MatchID-MatchID,MatchID-MatchID,MatchID-MatchID,MatchID-MatchID;
	 * example: 8-9,10-13,10-14,11-13,11-14;
	 */
	public void setVictoryRefer(String VictoryRefer) {
		// Splits on commas, semicolons or bars, then each pair on '-', mapping the first ID to the
		// second. A trailing separator, as in the example, adds no pair because String.split drops
		// trailing empty strings. A repeated first ID keeps the last pair, so 10-13,10-14 leaves
		// 10 mapped to 14. A piece without '-' or with a non-number throws.
		String refers[] = VictoryRefer.split("[,;|]");
		for(String refer:refers) {
			String vid[] = refer.split("-");
			int id1 = Integer.parseInt(vid[0]);
			int id2 = Integer.parseInt(vid[1]);
			victory_refer.put(id1, id2);
		}
	}

	Hashtable<Integer, Integer> defeat_refer = new Hashtable<>(); //from match_id get refer match_id
	/**
	 * Same format and parsing as setVictoryRefer, but the mapping chooses the right child, the
	 * loser's earlier match.
	 */
	public void setDefeatRefer(String DefeatRefer) {
		String refers[] = DefeatRefer.split("[,;|]");
		for(String refer:refers) {
			String vid[] = refer.split("-");
			int id1 = Integer.parseInt(vid[0]);
			int id2 = Integer.parseInt(vid[1]);
			defeat_refer.put(id1, id2);
		}
	}
	
	/**
	 * Finds PlayerID's most recent non-final match held at or before beforeDate against anyone
	 * except Player2ID. Undated matches are skipped, and null is returned when none fits. For
	 * example, with beforeDate on day 10 and candidates on days 3 and 8, the gaps are 7 and 2
	 * days, so the day-8 match wins.
	 */
	MatchBean findMatchByPlayerID(int PlayerID, Date beforeDate, int Player2ID) {//maybe null
		long beforeDatetime = beforeDate.getTime();
		long ms = Long.MAX_VALUE;
		MatchBean pmb = null;
		for(MatchBean mb:list) {
			if(mb.isFinal()) continue;
			if(mb.getBlackPlayerID() ==  PlayerID || mb.getWhitePlayerID() == PlayerID) {
				if(mb.getBlackPlayerID() == Player2ID || mb.getWhitePlayerID() == Player2ID) continue;				
				if(mb.getRecordHoldDate() == null) continue;
				long _ms = beforeDatetime - mb.getRecordHoldDate().getTime();
				if(_ms < 0) continue;
				if(_ms < ms) {
					ms  = _ms;
					pmb = mb;
				}
			}
		}
		return pmb;
	}

	/**
	 * Searches in the opposite direction: the earliest non-final match between PlayerID and
	 * Player2ID held at or after beforeDate, which get34Match uses.
	 */
	MatchBean findMatchByPlayerID(int PlayerID, int Player2ID, Date beforeDate) {//maybe null
		long beforeDatetime = beforeDate.getTime();
		long ms = Long.MAX_VALUE;
		MatchBean pmb = null;
		for(MatchBean mb:list) {
			if(mb.isFinal()) continue;
			if(mb.getBlackPlayerID() ==  PlayerID || mb.getWhitePlayerID() == PlayerID) {
				if(mb.getBlackPlayerID() ==  Player2ID || mb.getWhitePlayerID() == Player2ID) {	
					if(mb.getRecordHoldDate() == null) continue;
					long _ms = mb.getRecordHoldDate().getTime() - beforeDatetime;
					if(_ms < 0) continue;
					if(_ms < ms) {
						ms  = _ms;
						pmb = mb;
					}
				}
			}
		}
		return pmb;
	}
	
	ArrayList<MatchBean> getVictoryReferMatchBean(int mid) {		
		// Callers rely on three outcomes: null when the match has no mapping, so searchChildMatch
		// falls back to searching; an empty list when the mapped ID is not among the loaded
		// matches, so no left child is linked; or a one-element list.
		Integer vid = victory_refer.get(mid);
		if(vid == null) return null;
	    ArrayList<MatchBean> mlist = new ArrayList<MatchBean>();
		for(MatchBean mb:list) {
			if(mb.getID() == vid) {
				mlist.add(mb);	
				break;
			}
		}
		return mlist;
		
	}
	
	ArrayList<MatchBean> getDefeatReferMatchBean(int mid) {		
		// Same contract as getVictoryReferMatchBean, using defeat_refer.
		Integer vid = defeat_refer.get(mid);
		if(vid == null) return null;
	    ArrayList<MatchBean> mlist = new ArrayList<MatchBean>();
		for(MatchBean mb:list) {
			if(mb.getID() == vid) {
				mlist.add(mb);	
				break;
			}
		}
		return mlist;
		
	}
	
	ArrayList<MatchBean> findMatchListByPlayerID(int PlayerID, Date beforeDate, int Player2ID) {
		// Collects every non-final, dated match of PlayerID held at or before beforeDate, where a
		// null date sets no upper bound. It excludes matches involving Player2ID, which also keeps
		// the current match between the two players out of its own candidates.
		long beforeDatetime = (beforeDate == null) ? Long.MAX_VALUE : beforeDate.getTime();
		ArrayList<MatchBean> mlist = new ArrayList<MatchBean>();
		for(MatchBean mb:list) {
			if(mb.isFinal()) continue;
			if(mb.getBlackPlayerID() ==  PlayerID || mb.getWhitePlayerID() == PlayerID) {
				if(mb.getBlackPlayerID() == Player2ID || mb.getWhitePlayerID() == Player2ID) continue;				
				if(mb.getRecordHoldDate() == null) continue;
				long _ms = beforeDatetime - mb.getRecordHoldDate().getTime();
				if(_ms < 0) continue;
				mlist.add(mb);
			}
		}
		//sort here: latest first, then by ID
		Collections.sort(mlist, new Comparator<MatchBean>() {
			@Override
			public int compare(MatchBean mb1, MatchBean mb2) {
				// Comparing mb2 against mb1 puts the latest match first; equal times fall back to
				// ascending ID, so ties keep a fixed order.
				long delta = mb2.getRecordHoldDate().getTime() - mb1.getRecordHoldDate().getTime();
				if(delta != 0) return (delta < 0) ? -1:1;
				return mb1.getID() - mb2.getID();
				
			}
		});
		return mlist;
	}
	
	boolean existsAtUP(BiNode<MatchBean> node, MatchBean the_mb) {
		// Compares by object identity against every ancestor but not the node itself, so a mapping
		// or search result cannot loop back up the same path.
		BiNode<MatchBean> parent = node.parent;
		while(parent != null) {
			MatchBean parent_mb = parent.data;
			if(the_mb == parent_mb) return true;
			parent = parent.parent;
		}
		return false;
	}
	
	/**
	 * Debug log of accepted links, created lazily by the first searchChildMatch and kept for the
	 * life of the Searcher; getDebugString reads it.
	 */
	PrintStream ps  = null;
	ByteArrayOutputStream baos = null;
	
	/**
	 * Depth-first build: picks the left child from the winner's history and recurses into it
	 * completely before the right child is chosen from the loser's history.
	 */
	void searchChildMatch(BiNode<MatchBean> node) {
		if(ps == null) {
			baos = new ByteArrayOutputStream();
			ps = new PrintStream(baos);
		}
		
		// Nodes at the requested limit get no children; a limit of 1 yields only the final's two
		// children.
		if(node.level >= request_maxLevel) return;		
		MatchBean mb = node.data;
		if(mb == null) return;
		
		// Result 1 means black won and 2 means white won. The winner feeds the left branch and the
		// loser the right.
		int VictoryID = (mb.getResult() == 1)? mb.getBlackPlayerID():mb.getWhitePlayerID();
		int DefeatID  = (mb.getResult() == 2)? mb.getBlackPlayerID():mb.getWhitePlayerID();
		
		Date hoddate   = mb.getRecordHoldDate();
		ArrayList<MatchBean> vlist = getVictoryReferMatchBean(mb.getID());
		if(vlist == null) vlist = findMatchListByPlayerID(VictoryID, hoddate, DefeatID);
		// Links only the first candidate, latest first, that is not already on the path above and
		// that this player won. A more recent loss is passed over for an earlier win, and if no
		// candidate was won the side stays empty.
		for(MatchBean sub_mb:vlist) {
			/**********************************
			 * cannot be repeated in the same path upward
			 **********************************/
			if(existsAtUP(node,sub_mb)) continue;
			boolean add = false;
			if(sub_mb.getVictoryID() == VictoryID) {
				node.setLeft(new BiNode<MatchBean>(sub_mb));
				recordSearchedMaxLevel(node.getLeft().level);
				searchChildMatch(node.getLeft());
				add = true;
				// The log line is written after the recursive call, so deeper links appear in the
				// log before the link that led to them.
				ps.print("[V]ID=" + mb.getID() + " " + mb.getBlackPlayerID() + "-" + mb.getWhitePlayerID() + "-" + mb.getResult() + "-" + mb.getHoldDateString() +
						"-->ID=" + sub_mb.getID() + " " + sub_mb.getBlackPlayerID() + "-" + sub_mb.getWhitePlayerID() + "-" + sub_mb.getResult() + "-" + sub_mb.getHoldDateString()
						);
				if(add) ps.println("  add OK");				
				ps.println();
				break;
			}
		}
		ArrayList<MatchBean> dlist = getDefeatReferMatchBean(mb.getID());
		if(dlist == null) dlist = findMatchListByPlayerID(DefeatID, hoddate, VictoryID);
		for(MatchBean sub_mb:dlist) {
			if(existsAtUP(node,sub_mb)) continue;	
			boolean add = false;
			if(sub_mb.getVictoryID() == DefeatID) {
				node.setRight(new BiNode<MatchBean>(sub_mb));
				recordSearchedMaxLevel(node.getRight().level);
				searchChildMatch(node.getRight());
				add = true;
				ps.print("[D]ID=" + mb.getID() + " " + mb.getBlackPlayerID() + "-" + mb.getWhitePlayerID() + "-" + mb.getResult() + "-" + mb.getHoldDateString() +
						"-->ID=" + sub_mb.getID() + " " + sub_mb.getBlackPlayerID() + "-" + sub_mb.getWhitePlayerID() + "-" + sub_mb.getResult() + "-" + sub_mb.getHoldDateString()
						);
				if(add) ps.println("  add OK");
				ps.println();
				break;
			}
		}
		
		// A node with no found children stays a leaf. When only one side was found, the other side
		// gets a one-player node (white ID -1) naming who came from there; such nodes are never
		// searched further.
		if(node.getLeft() == null && node.getRight() == null) return;
		if(node.getLeft() == null) {
			MatchBean v_mb = new MatchBean();
			v_mb.setBlackPlayerID(VictoryID);
			v_mb.setBlackPlayerName(mb.getVictoryName());
			v_mb.setWhitePlayerID(-1);
			node.setLeft(new BiNode<MatchBean>(v_mb));
			recordSearchedMaxLevel(node.getLeft().level);
		}
		if(node.getRight() == null) {
			MatchBean d_mb = new MatchBean();
			d_mb.setBlackPlayerID(DefeatID);
			d_mb.setBlackPlayerName(mb.getDefeatName());
			d_mb.setWhitePlayerID(-1);
			node.setRight(new BiNode<MatchBean>(d_mb));
			recordSearchedMaxLevel(node.getRight().level);
		}
	}

	void searchNode() throws DBException {
		MatchBean mb = findFinalMatch();
		// Without a final match the tree stays null and every getter falls back to null or an
		// empty list.
		if(mb == null) return;
		MatchTree = new BiNode<>(mb);
		searchChildMatch(MatchTree);
	}
	
	/**
	 * 
	 * @param node
	 * @param victory input 1 to find VictoryMatchList, 2 to find DefeatMatchList, 0 to find all final match list
	 * @return the matching matches, empty if node is null
	 */
	List<MatchBean> getMatchList(BiNode<MatchBean> node, int victory) {
		// Collects matches between this node's two players within a window: not after the node's
		// own hold date and not before the later of its children's dates. Both bounds are
		// inclusive and ignored when null. With victory 1 it keeps matches the node's winner won,
		// with 2 those the winner lost, and with 0 all of them. A three-game series in the window
		// where the winner took two gives 2, 1 and 3.
		List<MatchBean> clist = new ArrayList<MatchBean>();
		if(node == null) return clist;
		Date leftholddate  = node.getLeft()  == null? null:node.getLeft().getData().getRecordHoldDate();
		Date rightholddate = node.getRight() == null? null:node.getRight().getData().getRecordHoldDate();
		
		Date afterdate  = leftholddate == null ? rightholddate:
						  rightholddate == null? leftholddate:
						  (rightholddate.getTime() > leftholddate.getTime())? rightholddate:leftholddate;
		
		Date beforedate = node.getData().getRecordHoldDate();
		
		MatchBean f_mb = node.getData();
		int VictoryID = f_mb.getVictoryID();
		int DefeatID  = f_mb.getDefeatID();	
		
		for(MatchBean mb:list) {
			if(beforedate != null && mb.getRecordHoldDate() != null && mb.getRecordHoldDate().getTime() > beforedate.getTime()) continue; //after date
			if(afterdate != null && mb.getRecordHoldDate() != null && mb.getRecordHoldDate().getTime() < afterdate.getTime()) continue; //before date
			if(!mb.hasPlayer(VictoryID, DefeatID)) continue;
			if(!(victory == 0 || (victory == 1 && mb.getVictoryID() == VictoryID) ||
					(victory == 2 && mb.getDefeatID() == VictoryID)))  continue;
			clist.add(mb);
		}
		return clist;
	}
	
	public List<MatchBean> getChampionMatchList() {
		// These wrappers apply getMatchList to the root or one of its children. The left and right
		// variants return an empty list while no tree exists, and getMatchList returns empty for a
		// missing child.
		return getMatchList(MatchTree, 1);
	}
	
	public List<MatchBean> getRunnerupMatchList() {
		return getMatchList(MatchTree, 2);
	}
	
	public List<MatchBean> getFinalMatchList() {
		return getMatchList(MatchTree, 0);
	}
	
	public MatchBean getFinalMatch() {
		return (MatchTree == null)? null:MatchTree.getData();
	}
	
	public List<MatchBean> getLeftVictoryMatchList() {
		if(this.MatchTree == null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getLeft(), 1);
	}
	
	public List<MatchBean> getLeftDefeatMatchList() {
		if(this.MatchTree == null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getLeft(), 2);
	}
	
	
	public List<MatchBean> getLeftMatchList() {
		if(this.MatchTree == null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getLeft(), 0);
	}
	
	public MatchBean getLeftMatch() {
		return (MatchTree == null || MatchTree.getLeft() == null)? null:MatchTree.getLeft().getData();
	}
	
	public List<MatchBean> getRightVictoryMatchList() {
		if(this.MatchTree == null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getRight(), 1);
	}
	
	public List<MatchBean> getRightDefeatMatchList() {
		if(this.MatchTree == null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getRight(), 2);
	}
	
	public List<MatchBean> getRightMatchList() {
		if(this.MatchTree == null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getRight(), 0);
	}
	
	public MatchBean getRightMatch() {
		return (MatchTree == null || MatchTree.getRight() == null)? null:MatchTree.getRight().getData();
	}
	
	
	public MatchBean get34Match() {
		// Looks for the match between the losers of the root's two child matches, taking the
		// earliest one held at or after the left child's date. It returns null when either child
		// or its hold date is missing, or when no such match exists.
		if(this.MatchTree == null) return null;		
		if(MatchTree.getLeft() == null || MatchTree.getRight() == null) return null;
		if(MatchTree.getLeft().getData().getRecordHoldDate() == null ||
				MatchTree.getRight().getData().getRecordHoldDate() == null) return null;
		int Player1ID = MatchTree.getLeft().getData().getDefeatID();
		int Player2ID = MatchTree.getRight().getData().getDefeatID();
		Date beforedate = MatchTree.getLeft().getData().getRecordHoldDate();
		return findMatchByPlayerID(Player1ID, Player2ID, beforedate);
	}
	
	
	void makeCompleteTree(BiNode<MatchBean> node) {
		// Pads the tree in place with padding nodes (both player IDs -1) until every branch
		// reaches maxLevel, so the vertical layout's halving heights line up. The padding stays in
		// the shared tree and is visible to later getters and makeHTable.
		if(node.level >= maxLevel) return;
		if(node.getLeft() == null) {
			MatchBean mb = new MatchBean();
			mb.setBlackPlayerID(-1);
			mb.setWhitePlayerID(-1);
			node.setLeft(new BiNode<MatchBean>(mb));
		}
		if(node.getRight() == null) {
			MatchBean mb = new MatchBean();
			mb.setBlackPlayerID(-1);
			mb.setWhitePlayerID(-1);
			node.setRight(new BiNode<MatchBean>(mb));
		}
		makeCompleteTree(node.getLeft());
		makeCompleteTree(node.getRight());
	}
	
	public BiNode<MatchBean> getMatchTree() {
		return this.MatchTree;
	}
	
	static public int getDetailGameIDByMatchID(int matchid) throws DBException {
		MatchBean mb = MatchDAO.getMatchByID(matchid);
		// Returns -1 when no match has that ID.
		if(mb == null) return -1;
		return mb.getGameDetailID();
	}
	
	public String makeHTable() {
		// Renders the tree as it stands, without padding.
		if(this.MatchTree == null) return null;
		return hTableCreator.makeString(this.MatchTree);
	}
	
	public String makeVTable() {
		// Uses the current TotalHeight, alpha, display flags and links: the defaults, or whatever
		// an earlier makeVTable(int, ...) call left.
		if(this.MatchTree == null) return null;
		makeCompleteTree(this.MatchTree);
		return vTableCreator.makeString(this.MatchTree);
	}
	
	String makeVTableScript() {
		// The script loops over IDs 1 to the current tableid, so it reflects only tables rendered
		// before this call.
		StringBuilder retStr = new StringBuilder();
		retStr.append("\r\n<script>");
		retStr.append("function setHeight() {");
		retStr.append("alert('AA');");
		retStr.append("for(index = 1; index <= " + tableid + "; index++) {");
		retStr.append("obj=document.getElementById('table' + index);");
		retStr.append("mobj=document.getElementById('MTable' + index);");
		retStr.append("theight=obj.clientHeight;");
		retStr.append("obj.clientHeight = mobj.clientHeight;");
		retStr.append("alert(theight + ' ' + obj.clientHeight);");
		retStr.append("}");
		retStr.append("};");
		retStr.append("setTimeout('setHeight()',3000);");
		retStr.append("</script>");
		
		return retStr.toString();
	}
	
	public String makeVTable(int baseLength, float alpha, 
			boolean display_result, boolean display_holddate, 
			String playerlink, String matchlink) {
		// alpha, the display flags and TotalHeight are stored before the null check and stay in
		// effect for later makeVTable() calls.
		this.alpha = alpha;
		this.display_result = display_result;
		this.display_holddate = display_holddate;
		// Gives each leaf level baseLength pixels: maxLevel 3 and baseLength 20 give 2^3 * 20 =
		// 160px, and a level-3 leaf gets 160 >> 3 = 20px. The double-to-int cast caps larger
		// results at Integer.MAX_VALUE.
		TotalHeight = (int)(Math.pow(2, maxLevel) * baseLength);//32Level = (2^32)*20pixel=85899345920pixel
		if(this.MatchTree == null) return null;
		this.PlayerLink = playerlink;
		this.MatchLink  = matchlink;
		
		makeCompleteTree(this.MatchTree);
		return vTableCreator.makeString(this.MatchTree);
	}
	
	public String makeVTable(int baseLength, String playerlink, String matchlink) {
		// Defaults to alpha 1.0 and shows both the result line and the hold date.
		return makeVTable(baseLength, 1.0f, true, true, playerlink, matchlink);
	}
	
	public String getDebugString() {
		// Empty until a search has run. Each carriage return gains a preceding <br>, so line
		// breaks appear in HTML only where the platform line separator contains a carriage return.
		if(baos == null) return "";
		return baos.toString().replaceAll("\r", "<br>\r");
	}
	
}
