/*
 * Builds a knockout bracket for one game detail from its stored matches and renders it as HTML.
 * The constructor loads the detail's matches once. doSearch takes the match flagged final as the
 * root and walks back in time: under each match it hangs, on the left, an earlier match won by
 * that match's winner and, on the right, one won by its loser, recursing until no candidate is
 * left or the requested depth is reached. Refer maps set before doSearch can override which match
 * becomes a child. The resulting tree feeds the list getters, get34Match and the two HTML
 * renderers; makeVTable first pads the tree to full depth, and each link made during the search is
 * logged to an in-memory buffer.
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

public class SearcherBacker {
	/**
	 * Tree node whose level is its depth from the root (root is 0); the level is set only when the
	 * node is attached through setLeft or setRight.
	 */
	public static class BiNode<T> {
		T data;
		BiNode<T> Parent;
		BiNode<T> Left;
		BiNode<T> Right;
		int level;	
		public BiNode(T data) {
			this.data = data;
			Parent = null;
			Right = null;
			Left = null;
			level=0;
		}
		public T getData() {
			return data;
		}
		public void setData(T data) {
			this.data = data;
		}
		public BiNode<T> getLeft() {
			return Left;
		}
		/**
		 * Attaching sets the child's parent link and gives it this node's level plus one. The
		 * argument must be non-null, and only the child itself is relabelled, so a node should be
		 * attached before it gets children of its own, as the search does.
		 */
		public void setLeft(BiNode<T> left) {
			Left = left;
			Left.Parent=this;
			Left.level=level+1;
		}
		public BiNode<T> getRight() {
			return Right;
		}
		public void setRight(BiNode<T> right) {
			Right = right;
			Right.Parent=this;
			Right.level=level+1;
		}
		public BiNode<T> getParent() {
			return Parent;
		}
		public void setParent(BiNode<T> parent) {
			Parent = parent;
		}											
	}
	public interface OutputCreator<T>
	{
		String makeString(BiNode<T> node);
	}
	/**
	 * Renders the tree top-down as nested bordered tables: each node shows "black-white" across
	 * the full width, with its left and right subtrees side by side underneath at 50% each.
	 */
	OutputCreator<MatchBean> hTableCreator = new OutputCreator<MatchBean>() {
		public  String makeString(BiNode<MatchBean> node)
		{
			MatchBean mb = (MatchBean)(node.data); 
			if(mb==null) return "";
				  			
			// A leaf gets a single plain cell; a node with any child spans two columns so the
			// child row can sit below it.
			boolean bothChildIsNull =(node.getLeft()==null)&&(node.getRight()==null);
			
			StringBuilder retStr = new StringBuilder();
			retStr.append("<table width='100%' style='border:1px solid #000;margin:0 0 0 0;'><tr><td ");
			if(bothChildIsNull) {
			}
			else {
				retStr.append("colspan='2'");	
			}
			// escapeHtml returns null for a missing name, and string concatenation then writes the
			// text "null".
			retStr.append("><p align=center>").append(escapeHtml(mb.getBlackPlayerName())+"-"+escapeHtml(mb.getWhitePlayerName())).append("</p></td></tr>");
			if(bothChildIsNull) {
			}else {
				retStr.append("<tr><td width='50%'>");
				if(node.getLeft()==null)
				  retStr.append("<table width='100%' style='border:1px solid #000;margin:0 0 0 0;'><tr><td>&nbsp;</td></tr></table>");
				else
					retStr.append(makeString(node.getLeft()));
				retStr.append("</td><td width='50%'>");
				if(node.getRight()==null)
				  retStr.append("<table width='100%' style='border:1px solid #000;margin:0 0 0 0;'><tr><td>&nbsp;</td></tr></table>");
				else
					retStr.append(makeString(node.getRight()));
				
				retStr.append("</td></tr>");						
			}
			retStr.append("</table>");

			return retStr.toString();
		}				
	};
	/**
	 * Incremented once per node rendered by vTableCreator and never reset, so ids stay unique
	 * across repeated renders of the same instance.
	 */
	int tableid=0;
	/**
	 * Renders the bracket left-to-right: children in a left column (left child in the top row,
	 * right child in the bottom row), then a 20px connector, then this match's box spanning both
	 * rows, so the final ends up at the far right.
	 */
	OutputCreator<MatchBean> vTableCreator = new OutputCreator<MatchBean>() {
		public  String makeString(BiNode<MatchBean> node)
		{
			MatchBean mb = (MatchBean)(node.data); 
			if(mb==null) return "";
			
			tableid++;
			int maxLevel = SearcherBacker.this.maxLevel;
			int thisLevel = node.level;
			// The box takes 1/numLevel of the width and the children's column the rest. With
			// maxLevel 3, the root has numLevel 4: 25% box and 75% children; a node at level 3
			// gets 100% and 0%.
			int numLevel = maxLevel-thisLevel+1;
			if(numLevel==0) numLevel=1;
					
			
			String headerWidth = (100/numLevel)+"%";
			String tailerWidth = (100*(numLevel-1)/numLevel)+"%";
			
			boolean bothChildIsNull =(node.getLeft()==null)&&(node.getRight()==null);
			StringBuilder retStr = new StringBuilder();

			// each level down the tree gets half the height of its parent
			int table_height = TotalHeight;
			// Halving once per level keeps a node as tall as its two children together. With
			// TotalHeight 400, level 2 gives 100px and level 3 gives 50px.
			for(int lvl = 0;lvl<node.level; lvl++)
			{
				table_height>>=1;
			}
			// The MTable and table ids share the tableid number, pairing this node's outer table
			// with its connector table.
			retStr.append("<table width='100%' id='MTable"+tableid+"' style='border:0 solid #000;margin:0 0 0 0;border-collapse:collapse;height:"+table_height+"px';border-spacing:0;padding:0 0 0 0;>");
			retStr = retStr.append("<tr>");
			if(bothChildIsNull) {
			}
			else {
				retStr = retStr.append("<td width='"+tailerWidth+"' style='border-collapse:collapse;vertical-align:middle;'>");
				if(node.getLeft()==null) {
					retStr.append("<table width='100%' style='border:0 solid #000;margin:0 0 0 0px;border-collapse:collapse;border-spacing:0px;padding:0 0 0 0;'><tr><td><table width='100%' style='border:1px solid #00;margin:0 0 0 0px;border-collapse:collapse;border-spacing:0px;padding:0 0 0 0;'><tr><td>&nbsp;<br>&nbsp;</td></tr></table></td></tr></table>");								
				}
				else															
				  {
					retStr = retStr.append(makeString(node.getLeft()));
				  }							
				  retStr.append("</td>");
			}			
			// The connector is a 20px, seven-row table: blank, a top arm reaching left, vertical
			// bar, a middle arm reaching right toward this node's box, vertical bar, a bottom arm
			// reaching left, blank. The three 2px arm rows account for the 6 subtracted below.
			if(node.level<maxLevel)
			{
				// theight3 takes whatever is left, so the rows add up to table_height exactly.
				// Example: 400px and alpha 1 give half 197, theight 98, t2 98, t1 99, t4 99, t3
				// 98, and 99+2+98+2+98+2+99 = 400.
				int half_height = (table_height-6)/2;
				int theight = half_height/2;
				// alpha scales the upper vertical bar; a smaller alpha shortens it, which
				// lengthens the blank top and bottom rows and pulls the outer arms toward the
				// middle.
				int theight2 = (int)((theight)*alpha);
				int theight1 = half_height-theight2;
				int theight4 = theight1;
				int theight3 = table_height-6-theight1-theight2-theight4;
				retStr = retStr.append("<td rowspan='2' style='vertical-align:middle;height:"+table_height+"px;width:20px;padding:0 0 0 0'>");
				retStr = retStr.append("<table id=table"+tableid+" style='border:0 solid #000;margin:0 0 0 0;border-collapse:collapse;height:100%;width:20px;border-spacing:0;padding:0 0 0 0;'>");
				retStr = retStr.append("  <tr style='height:"+theight1+"px'>");
				retStr = retStr.append("  <td colspan=3 style='width:20px'></td>");
				retStr = retStr.append("  </tr>");
				retStr = retStr.append("  <tr style='height:2px'>");
				retStr = retStr.append("  <td colspan=2 style='background:black;width:11px'></td>");
				retStr = retStr.append("  <td style='width:9px'></td>");
				retStr = retStr.append("  </tr>");
				retStr = retStr.append("  <tr style='height:"+theight2+"px'>");
				retStr = retStr.append("  <td style='width:9px'></td>");
				retStr = retStr.append("  <td style='background:black;width:2px'></td>");
				retStr = retStr.append("  <td style='width:9px'></td>");
				retStr = retStr.append("  </tr>");
				retStr = retStr.append("  <tr style='height:2px'>");
				retStr = retStr.append("  <td style='width:9px'></td>");
				retStr = retStr.append("  <td colspan=2 style='background:black;width:11px'></td>");
				retStr = retStr.append("  </tr>");
				retStr = retStr.append("  <tr style='height:"+theight3+"px'>");
				retStr = retStr.append("  <td style='width:9px'></td>");
				retStr = retStr.append("  <td style='background:black;width:2px'></td>");
				retStr = retStr.append("  <td style='width:9px'></td>");
				retStr = retStr.append("  </tr>");
				retStr = retStr.append("  <tr style='height:2px'>");
				retStr = retStr.append("  <td colspan=2 style='background:black;width:11px'></td>");
				retStr = retStr.append("  <td style='width:9px'></td>");
				retStr = retStr.append("  </tr>");
				retStr = retStr.append("  <tr style='height:"+theight4+"px'>");
				retStr = retStr.append("  <td colspan=3 style='width:20px'></td>");
				retStr = retStr.append("  </tr>");
				retStr = retStr.append("  </table>");
				retStr = retStr.append("</td>");
			}
			
			// With children, the box spans both rows so it sits vertically centred beside them.
			retStr = retStr.append("<td style='vertical-align:middle;' width='"+headerWidth+"'");
			if(!bothChildIsNull)
				retStr = retStr.append("rowspan='2'>");
			else
				retStr = retStr.append(">");
			
			retStr = retStr.append("<table style='border:2px solid #000;margin:0 0 0 0;border-spacing:0;padding:0 0 0 0;'><tr><td style='margin:0 0 0 0;border-spacing:0;padding:0 0 0 0;'><p align=center margin:0 0 0 0;padding:0 0 0 0>");
			// A black ID of -1 marks a blank node added by makeCompleteTree; it renders as a blank
			// cell with the same number of line breaks.
			if(mb.getBlackPlayerID()!=-1)
			{
				
				if(PlayerLink!=null)
					retStr = retStr.append("<a href='").append(PlayerLink).append(mb.getBlackPlayerID()).append("' target=_blank>");
			
				if(mb.getResult()==1) retStr = retStr.append("<span style='color:red'>");
				retStr = retStr.append(escapeHtml(mb.getBlackPlayerName()));
				if(mb.getResult()==1) retStr = retStr.append("</span>");
										
				if(PlayerLink!=null)
					retStr = retStr.append("</a>");
				
				// When results get no line of their own, the score or dash between the names
				// becomes the match link instead, but only for a real pairing.
				if(!display_result && MatchLink!=null && mb.getWhitePlayerID()!=-1)
					retStr = retStr.append("<a href='").append(MatchLink).append(mb.getID()).append("' target=_blank>");
				// Only the final and the two matches below it show a series count, built from
				// getMatchList wins and losses for this match's winner.
				if(node.level<2)
				{
					List<MatchBean> vlist = SearcherBacker.this.getMatchList(node, 1);
					List<MatchBean> rlist = SearcherBacker.this.getMatchList(node, 2);
					int vsize = vlist.size();
					int rsize = rlist.size();
					// The count is written black:white. If the winner has 3 wins and 2 losses, a
					// black win prints "3:2" and a white win prints "2:3". A total of one match or
					// none prints "-".
					if(vsize+rsize>1)
					{
						if(mb.getResult()==1)
							retStr = retStr.append(vsize+":"+rsize);
						else
							retStr = retStr.append(rsize+":"+vsize);
					}
					else
						retStr = retStr.append("-");
				}else
					retStr = retStr.append("-");
				if( !display_result && MatchLink!=null && mb.getWhitePlayerID()!=-1)
					retStr = retStr.append("</a>");
		
				// A white ID of -1 marks a one-sided placeholder from the search; it shows "NT"
				// and keeps the same line count as a full match.
				if(mb.getWhitePlayerID()!=-1)
				{
					if(PlayerLink!=null)
						retStr = retStr.append("<a href='").append(PlayerLink).append(mb.getWhitePlayerID()).append("' target=_blank>");
				
					if(mb.getResult()==2) retStr = retStr.append("<span style='color:red'>");
					retStr = retStr.append(escapeHtml(mb.getWhitePlayerName()));
					if(mb.getResult()==2) retStr = retStr.append("</span>");
											
					if(PlayerLink!=null)
						retStr = retStr.append("</a>");
					
					if(display_result)
					{
						retStr = retStr.append("<br>");
						
						if( MatchLink!=null)
							retStr = retStr.append("<a href='").append(MatchLink).append(mb.getID()).append("' target=_blank>");
						retStr = retStr.append(mb.getResultString());

						if( MatchLink!=null)
							retStr = retStr.append("</a>");
					}
					
					if(display_holddate)
					{	
						retStr = retStr.append("<br>"+mb.getHoldDate());
					}

				} else
				{				
					retStr = retStr.append("NT");
					if(display_result )
						retStr = retStr.append("<br>");					
					if(display_holddate)
						retStr = retStr.append("<br>");					
				}			
			} else
			{
				retStr = retStr.append("&nbsp;");
				if(display_result)
					retStr = retStr.append("<br>");					
				if(display_holddate)
					retStr = retStr.append("<br>");					
			}	
			retStr =  retStr.append("</td></tr></table>");
								
			 retStr = retStr.append("</td></tr>");
			 retStr = retStr.append("<tr>");			
			 // Second row: the right child sits under the left child, beside the box that spans
			 // both rows.
			 if(!bothChildIsNull){
				retStr = retStr.append("<td style='vertical-align:middle; width='"+tailerWidth+"'>");
				if(node.getRight()==null) {
					retStr.append("<table width='100%' style='border:0 solid #000;margin:0 0 0 0;border-collapse:collapse;border-spacing:0;'><tr><td><table width='100%' style='border:1px solid #000;margin:0 0 0 0;border-spacing:0;padding:0 0 0 0'><tr><td>&nbsp;<br>&nbsp;</td></tr></table></td></tr></table>");								
				}
				else															
				  {

					retStr = retStr.append(makeString(node.getRight()));
				  }
				
				retStr = retStr.append("</td>");
			 }
			 retStr = retStr.append("</tr>");
			 retStr = retStr.append("</table>");
		
			return retStr.toString();
		}
	};
	
	/**
	 * Clamps the requested depth to at least 1. It limits only the search, so it must be called
	 * before doSearch to matter.
	 */
	public void setMaxLevel(int level)
	{
		if(level<1) level=1;
		request_maxLevel = level;
	}
	public int getMaxLevel() {
		return maxLevel;
	}
	
	/**
	 * request_maxLevel caps how deep the search may go; maxLevel is the deepest level actually
	 * reached and drives padding and layout.
	 */
	int request_maxLevel = 100;
	int maxLevel=0;
	void recordSearchedMaxLevel(int level)
	{
		if(level>maxLevel) maxLevel=level;
	}

	/**
	 * list is loaded once by the constructor; MatchTree stays null until doSearch finds a final
	 * match.
	 */
	List<MatchBean> list;
	int DetailGameID;
	BiNode<MatchBean> MatchTree;
    /**
     * Pixel height of the root's block; makeVTable with a base length overwrites it.
     */
    int TotalHeight=1000;
    float alpha=1.0f;
	boolean display_holddate=true;
	boolean display_result=true;
	String PlayerLink;
	String MatchLink;
	/**
	 * Loads every match of the detail right away, so a DBException surfaces at construction; the
	 * link prefixes default to the two jsp pages.
	 */
	public SearcherBacker(int DetailGameID,int maxLevel) throws DBException
	{
		setMaxLevel(maxLevel);
		this.DetailGameID = DetailGameID;
		PlayerLink="playerinfor.jsp?id=";
		MatchLink="matchinfor.jsp?id=";
		
		list = MatchDAO.getMatchByGameDetailID(String.valueOf(DetailGameID));
	}
	public void doSearch() throws DBException
	{
		searchNode();
	}
	
	/**
	 * Uses a default depth limit of 1000.
	 */
	public SearcherBacker(int DetailGameID) throws DBException
	{
		this(DetailGameID,1000);
	}
	
	/**
	 * Returns the first match flagged final in list order, or null when there is none, in which
	 * case searchNode builds no tree.
	 */
	MatchBean findFinalMatch() throws DBException
	{
		for(MatchBean mb:list)
		{
			if(mb.isFinal()){
			    return mb;
		    }
		}
		return null;
	}
	
	/**
	 * Returns -1 when no match has that ID.
	 */
	public static int getDetailGameIDByMatchID(int matchid) throws DBException
	{
		MatchBean mb = MatchDAO.getMatchByID(matchid);
		if(mb==null) return -1;
		return mb.getGameDetailID();
	}
	/**
	 * Override maps from a match ID to the match ID to use as its left (victory) or right (defeat)
	 * child; an entry bypasses the automatic search for that side.
	 */
	Hashtable<Integer, Integer> victory_refer=new Hashtable<Integer, Integer>();
	Hashtable<Integer, Integer> defeat_refer=new Hashtable<Integer, Integer>();
	/**
	 * Pairs are "matchID-childID" separated by comma, semicolon or bar, e.g. "12-7;15-9" maps 12
	 * to 7 and 15 to 9. A pair without "-" or with a non-number throws, and a repeated key keeps
	 * its last value.
	 */
	public void setVictoryRefer(String VictoryRefer)
	{
		String vid[] = VictoryRefer.split("[,;|]");
		for(String refer:vid)
		{
			String vs[] = refer.split("-");
			int id1 = Integer.parseInt(vs[0]);
			int id2 = Integer.parseInt(vs[1]);
			victory_refer.put(id1, id2);
		}
	}
	public void setDefeatRefer(String DefeatRefer)
	{
		String vid[] = DefeatRefer.split("[,;|]");
		for(String refer:vid)
		{
			String vs[] = refer.split("-");
			int id1 = Integer.parseInt(vs[0]);
			int id2 = Integer.parseInt(vs[1]);
			defeat_refer.put(id1, id2);
		}
	}
	
	MatchBean findMatchByPlayerID(int PlayerID,Date beforeDate,int Player2ID)
	{
		long beforeDatetime = beforeDate.getTime();
		long ms=Long.MAX_VALUE;
		MatchBean pmb=null;
		for(MatchBean mb : list)
		{
			if(mb.isFinal()) continue;
			if(mb.getBlackPlayerID()!=PlayerID && mb.getWhitePlayerID()!=PlayerID) continue;
			if(mb.getBlackPlayerID()==Player2ID || mb.getWhitePlayerID()==Player2ID) continue;
			if(mb.getRecordHoldDate()==null) continue;
			long _ms = beforeDatetime - mb.getRecordHoldDate().getTime();
			if(_ms<0) continue;
			if(_ms<ms)
			{
				ms = _ms;
				pmb=mb;
			}
		}
		return pmb;
	}
	/**
	 * Picks the earliest match between the two players dated at or after beforeDate. Matches on
	 * day 5 and day 8 with beforeDate day 4 give the day-5 match. Final matches and undated ones
	 * are skipped.
	 */
	MatchBean findMatchByPlayerID(int PlayerID,int Player2ID,Date beforeDate)
	{
		long beforeDatetime = beforeDate.getTime();
		long ms=Long.MAX_VALUE;
		MatchBean pmb=null;
		for(MatchBean mb : list)
		{
			if(mb.isFinal()) continue;
			if(mb.getBlackPlayerID()!=PlayerID && mb.getWhitePlayerID()!=PlayerID) continue;
			if(mb.getBlackPlayerID()!=Player2ID && mb.getWhitePlayerID()!=Player2ID) continue;
			if(mb.getRecordHoldDate()==null) continue;			
			long _ms = mb.getRecordHoldDate().getTime() - beforeDatetime;
			if(_ms<0) continue;
			if(_ms<ms)
			{
				ms = _ms;
				pmb=mb;
			}
		}
		return pmb;
	}
	/**
	 * Returns null when no override exists, so the caller searches instead. If an override exists
	 * but its target ID is not in the list, the result is an empty list, and that side stays empty
	 * rather than falling back to a search.
	 */
	ArrayList<MatchBean> getVictoryReferMatchBean(int mid)
	{
		Integer vid = victory_refer.get(mid);
		if(vid==null) return null;
		ArrayList<MatchBean> mlist = new ArrayList<MatchBean>();
		for(MatchBean mb : list)
		{
			if(mb.getID()==vid)
			{
				mlist.add(mb);
				break;
			}
		}
		return mlist;
	}
	ArrayList<MatchBean> getDefeatReferMatchBean(int mid)
	{
		Integer vid = defeat_refer.get(mid);
		if(vid==null) return null;
		ArrayList<MatchBean> mlist = new ArrayList<MatchBean>();
		for(MatchBean mb : list)
		{
			if(mb.getID()==vid)
			{
				mlist.add(mb);
				break;
			}
		}
		return mlist;
	}
	/**
	 * Candidates are non-final matches of PlayerID, not involving the opponent, dated at or before
	 * beforeDate (the same instant counts). Undated matches are dropped, which the comparator
	 * relies on.
	 */
	ArrayList<MatchBean> findMatchListByPlayerID(int PlayerID,Date beforeDate,int Player2ID)
	{
		long beforeDatetime = beforeDate.getTime();
		ArrayList<MatchBean> mlist = new ArrayList<MatchBean>();
		for(MatchBean mb : list)
		{
			if(mb.isFinal()) continue;
			if(mb.getBlackPlayerID()!=PlayerID && mb.getWhitePlayerID()!=PlayerID) continue;
			if(mb.getBlackPlayerID()==Player2ID || mb.getWhitePlayerID()==Player2ID) continue;
			if(mb.getRecordHoldDate()==null) continue;
			long _ms = beforeDatetime - mb.getRecordHoldDate().getTime();
			if(_ms<0) continue;
			mlist.add(mb);
		}
		// newest first, ties by ascending ID
		Collections.sort(mlist,new Comparator<MatchBean>() {
			@Override
			public int compare(MatchBean mb1, MatchBean mb2) {
				// The sign of the long difference is returned rather than a cast to int, since a
				// millisecond gap can exceed the int range.
				long delta = mb2.getRecordHoldDate().getTime() - mb1.getRecordHoldDate().getTime();
				if(delta!=0) return delta<0?-1:1;
				return mb1.getID() - mb2.getID();
			}
		});
		return mlist;
	}
	
	/**
	 * Compares by reference against every ancestor, keeping a match from reappearing below itself
	 * when dates tie; this relies on the nodes holding the same objects as list.
	 */
	boolean existsAtUP(BiNode<MatchBean> node,MatchBean mb)
	{
		BiNode<MatchBean>  parent = node.Parent;
		while(parent!=null)
		{
			
			MatchBean parent_mb = parent.data;
			if(mb == parent_mb ) return true;
			parent = parent.Parent;
		}
		return false;
	}
	PrintStream ps=null;
	ByteArrayOutputStream baos=null;
	/**
	 * Fills the node's children: the left child comes from the winner's earlier matches, the right
	 * child from the loser's, and each accepted child is searched in turn before the next side.
	 */
	void searchChildMatch(BiNode<MatchBean> node)
	{
		// The debug log buffer is created on first use and kept for getDebugString.
		if(ps==null) {
			baos=new ByteArrayOutputStream();
			ps=new PrintStream(baos);
		}
		// Stops at the requested depth, so children never go deeper than request_maxLevel.
		if(node.level>=request_maxLevel) return;
		MatchBean mb = node.data;
		if(mb==null) return;
		
		// A result of 1 means black won and 2 means white won; the winner ID goes left and the
		// loser ID goes right.
		int VictoryID =(mb.getResult()==1)?mb.getBlackPlayerID():mb.getWhitePlayerID(); 
	    int DefeatID  = (mb.getResult()==2)?mb.getBlackPlayerID():mb.getWhitePlayerID(); 
		Date hoddate = mb.getRecordHoldDate();
		
		// The override list is used when present; otherwise candidates come newest first from
		// findMatchListByPlayerID.
		ArrayList<MatchBean> vlist = getVictoryReferMatchBean(mb.getID());
		if(vlist==null)	vlist = findMatchListByPlayerID(VictoryID, hoddate, DefeatID);
		for(MatchBean sub_mb:vlist)
		{
			
				// Skipping an ancestor falls through to the next-newest candidate.
				if(existsAtUP(node,sub_mb)) continue;
				
				boolean add=false;
				// Only a candidate this player won is accepted; others are skipped without
				// logging. The braces after continue are a plain block, and the break after the
				// log keeps just the first accepted match.
				if(sub_mb.getVictoryID()!=VictoryID) continue;{
					node.setLeft(new BiNode<MatchBean>(sub_mb));
					recordSearchedMaxLevel(node.getLeft().level);
					searchChildMatch(node.getLeft());		
					add=true;					
				}
				ps.print("[V]ID="+mb.getID()+" "+mb.getBlackPlayerID()+"-"+mb.getWhitePlayerID()+"-"+mb.getResult()+"-"+mb.getHoldDateString()+"-->");
				ps.print("ID="+sub_mb.getID()+" "+sub_mb.getBlackPlayerID()+"-"+sub_mb.getWhitePlayerID()+"-"+sub_mb.getResult()+"-"+sub_mb.getHoldDateString());
				if(add) ps.println("  add OK");
				ps.println();
				break;
		}
			
		// Mirrors the left side: the loser's newest earlier match that the loser won becomes the
		// right child.
		ArrayList<MatchBean> dlist = getDefeatReferMatchBean(mb.getID());
		if(dlist==null)	dlist = findMatchListByPlayerID(DefeatID, hoddate, VictoryID);
		for(MatchBean sub_mb:dlist)
		{
			if(existsAtUP(node,sub_mb)) continue;
			
				boolean add=false;											
				if(sub_mb.getVictoryID()!=DefeatID) continue; {
					node.setRight(new BiNode<MatchBean>(sub_mb));
					recordSearchedMaxLevel(node.getRight().level);
					searchChildMatch(node.getRight());					
					add=true;
				}
				ps.print("[D]ID="+mb.getID()+" "+mb.getBlackPlayerID()+"-"+mb.getWhitePlayerID()+"-"+mb.getResult()+"-"+mb.getHoldDateString()+"-->");
				ps.print("ID="+sub_mb.getID()+" "+sub_mb.getBlackPlayerID()+"-"+sub_mb.getWhitePlayerID()+"-"+sub_mb.getResult()+"-"+sub_mb.getHoldDateString());	
				if(add) ps.println("  add OK");
				ps.println();
				break;
		}
		
		// if only one side was found, fill the other with a placeholder for the player
		if(node.getLeft()!=null ||node.getRight()!=null)
		{
			// When only one side was found, the other side gets a placeholder with that player as
			// black and -1 as white. The placeholder is not searched further and renders as the
			// name followed by "NT".
			if(node.getLeft()==null)
			{
				MatchBean v_mb = new MatchBean();
				v_mb.setBlackPlayerID(VictoryID);
				v_mb.setBlackPlayerName(mb.getVictoryName());					
				v_mb.setWhitePlayerID(-1);
				
				node.setLeft(new BiNode<MatchBean>(v_mb));
				recordSearchedMaxLevel(node.getLeft().level);
			}
			if(node.getRight()==null)
			{
				MatchBean d_mb = new MatchBean();
				d_mb.setBlackPlayerID(DefeatID);
				d_mb.setBlackPlayerName(mb.getDefeatName());					
				d_mb.setWhitePlayerID(-1);
				node.setRight(new BiNode<MatchBean>(d_mb));
				recordSearchedMaxLevel(node.getRight().level);
			}	
		}
	}
	/**
	 * Leaves MatchTree null when no final match exists; otherwise rebuilds it from the root.
	 */
	void searchNode() throws DBException
	{
		MatchBean mb = findFinalMatch();
		if(mb==null) return;
		MatchTree = new BiNode<MatchBean>(mb);
		searchChildMatch(MatchTree);		
	}
	
		/**
		 * Collects matches involving this node's winner and loser, as judged by hasPlayer, that
		 * fall between the later child's date and this node's date. Mode 1 keeps the winner's
		 * wins, mode 2 the winner's losses, and mode 0 keeps all. A null node gives an empty list.
		 */
		List<MatchBean> getMatchList(BiNode<MatchBean> node,int victory)
		{
			List<MatchBean> clist =new ArrayList<MatchBean>();
			if(node==null) return clist;
			Date leftholddate = (node.getLeft()==null)?null:node.getLeft().data.getRecordHoldDate();
			Date rightholddate = (node.getRight()==null)?null:node.getRight().data.getRecordHoldDate();
			// The lower bound is the later of the two child dates, or whichever one exists.
			Date afterdate = (leftholddate==null)?rightholddate:((rightholddate==null)?leftholddate:
				((rightholddate.getTime())>(leftholddate.getTime())?rightholddate:leftholddate));
			Date beforedate = node.data.getRecordHoldDate();
			
			MatchBean f_mb = node.data;
			int VID =  f_mb.getVictoryID();
			int DID =  f_mb.getDefeatID();

			for(MatchBean mb:list)
			{
				// Bounds are inclusive, and a missing date on either side passes. Node on day 10
				// with children on days 1 and 5 gives the window days 5 to 10.
				if(!(beforedate!=null && mb.getRecordHoldDate()!=null && mb.getRecordHoldDate().getTime()>beforedate.getTime()) &&
					!(afterdate!=null && mb.getRecordHoldDate()!=null && mb.getRecordHoldDate().getTime()<afterdate.getTime()))
				{
					if(mb.hasPlayer(VID,DID)==false ) continue;					
					if(victory==1 && mb.getVictoryID()==VID
						||
					   victory==2 && mb.getDefeatID()==VID
					   ||
						victory==0
					   )				    
						clist.add(mb);		
				}
			}		
			return clist;
		}

	/**
	 * These getters read MatchTree, so they return empty lists or null before doSearch.
	 */
	public List<MatchBean> getChampionMatchList()
	{
		return getMatchList(MatchTree,1);
	}
	public List<MatchBean> getRunnerupMatchList()
	{
		return getMatchList(MatchTree,2);
	}
	public List<MatchBean> getFinalMatchList()
	{
		return getMatchList(MatchTree,0);
	}
	public MatchBean getFinalMatch(){
		return (MatchTree==null)?null:MatchTree.data;
	}
	public List<MatchBean> getLeftVictoryMatchList(){
		if(MatchTree==null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getLeft(),1);
	}
	public List<MatchBean> getLeftDefeatMatchList(){
		if(MatchTree==null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getLeft(),2);
	}
	public List<MatchBean> getLeftMatchList(){
		if(MatchTree==null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getLeft(),0);
	}
	public MatchBean getLeftMatch(){
		return (MatchTree==null||MatchTree.getLeft()==null)?null:MatchTree.getLeft().data;
	}
	public List<MatchBean> getRightVictoryMatchList(){
		if(MatchTree==null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getRight(),1);
	}
	public List<MatchBean> getRightDefeatMatchList(){
		if(MatchTree==null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getRight(),2);
	}
	public List<MatchBean> getRightMatchList(){
		if(MatchTree==null) return new ArrayList<MatchBean>();
		return getMatchList(MatchTree.getRight(),0);
	}
	public MatchBean getRightMatch(){
		return (MatchTree==null||MatchTree.getRight()==null)?null:MatchTree.getRight().data;
	}
	/**
	 * Finds the earliest match between the two losers of the root's children, dated at or after
	 * the left child's date; it returns null when either child or its date is missing.
	 */
	public MatchBean get34Match()
	{
		if(MatchTree==null) return null;
		if(MatchTree.getLeft()==null||MatchTree.getRight()==null) return null;
		if(MatchTree.getLeft().data.getRecordHoldDate()==null||MatchTree.getRight().data.getRecordHoldDate()==null) return null;
		
		int Player1ID=MatchTree.getLeft().data.getDefeatID();
		int Player2ID=MatchTree.getRight().data.getDefeatID();
		Date beforedate=MatchTree.getLeft().data.getRecordHoldDate();
		return findMatchByPlayerID(Player1ID,Player2ID,beforedate);
	}
	
	/**
	 * Pads the tree so that every node above maxLevel has two children, using blank matches with
	 * both IDs set to -1. It mutates MatchTree permanently, and repeat calls add nothing.
	 */
	void makeCompleteTree(BiNode<MatchBean> node)
	{
		if(node.level>=maxLevel) return;
		if(node.getLeft()==null)
		{
			MatchBean mb  = new MatchBean();
			mb.setBlackPlayerID(-1);
			mb.setWhitePlayerID(-1);
			node.setLeft(new BiNode<MatchBean>(mb));
		}
		if(node.getRight()==null)
		{
			MatchBean mb  = new MatchBean();
			mb.setBlackPlayerID(-1);
			mb.setWhitePlayerID(-1);
			node.setRight(new BiNode<MatchBean>(mb));
		}
		makeCompleteTree(node.getLeft());
		makeCompleteTree(node.getRight());
	}
	public BiNode<MatchBean> getMatchTree() {
		return MatchTree;
	}
	/**
	 * Renders only searched nodes, without padding; it returns null when there is no tree.
	 */
	public String makeHTable()
	{
		if(MatchTree==null) return null;
		return hTableCreator.makeString(MatchTree);
	}
	/**
	 * Keeps the current TotalHeight, display flags and links, whether those are the defaults or
	 * values left by an earlier makeVTable call.
	 */
	public String makeVTable()
	{
		if(MatchTree==null) return null;
		makeCompleteTree(MatchTree);
		return vTableCreator.makeString(MatchTree);
	}
	String makeVTableScript()
	{
		StringBuilder retStr = new StringBuilder();
		retStr.append("\r\n<script>");
		retStr.append("function setHeight() {");
		retStr.append("alert('AA');");
		retStr.append("for(index = 1; index <= "+tableid+"; index++) {");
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
	/**
	 * The settings are stored on the instance before the null check, so they persist for later
	 * renders even when this call returns null.
	 */
	public String makeVTable(int baseLength,float alpha,boolean display_result,boolean display_holddate,String playerlink,String matchlink)
	{
		this.alpha = alpha;
		this.display_result = display_result;
		this.display_holddate=display_holddate;
		// Leaves end up baseLength pixels tall. Example: maxLevel 3 and baseLength 50 give 2^3*50
		// = 400, halved per level down to 50.
		this.TotalHeight = (int) (Math.pow(2,maxLevel)*baseLength);
		if(MatchTree==null) return null;
		
		PlayerLink = playerlink;
		MatchLink = matchlink;
		makeCompleteTree(MatchTree);
		return vTableCreator.makeString(MatchTree);
	}
	
	/**
	 * Shows both results and hold dates, with alpha 1.
	 */
	public String makeVTable(int baseLength,String playerlink,String matchlink)
	{
		return makeVTable(baseLength,1f,true,true,playerlink,matchlink);
	}
	/**
	 * Escapes the five HTML-special characters, leaving everything else unchanged; null input
	 * returns null.
	 */
	private static String escapeHtml(String s)
	{
		if(s==null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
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
	 * Returns an empty string when no search has logged anything.
	 */
	public String getDebugString()
	{
		
		if(baos==null) return "";
		// Only carriage returns get a "<br>", so line breaks appear only where println's platform
		// line separator contains "\r".
		return baos.toString().replaceAll("\r","<br>\r");
	}
}
