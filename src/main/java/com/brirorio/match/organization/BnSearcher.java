/*
 * Builds one game detail's bracket as a tree and renders it as an image. The tree is rooted at the
 * final match, and each node follows its winner and its loser back to one earlier match apiece.
 * doSearch loads the matches, and searchChildMatch links the nodes recursively. drawLayout then
 * runs normalNode, calcCellWeight, calcTreeWidth, calcCellX, calcCellY and drawNode in that order,
 * sharing state through instance fields. A match can be reached both through a winner link
 * (parent) and a loser link (parent2), so the passes guard revisits with sentinel values in
 * weight, x and y. doSearch must run before drawLayout, which reads MatchTree.
 */
package com.brirorio.match.organization;

import com.brirorio.baseinfo.GameDetailBase;
import com.brirorio.baseinfo.GameDetailBaseDAO;
import com.brirorio.database.DBException;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.ServletRequest;

import util.image.ImageMaker;

/**
 * 拼图：棋类单项比赛赛程图
 *
 */
public class BnSearcher
{
    /**
     * @param <T>
     *
     */
    public static class BnNode<T>
    {
	T data;//MatchBean
	BnNode<T> parent;//父节点
	/**
	 * Set when this node's match was reached because the parent match's followed player lost it;
	 * parent is set when that player won it.
	 */
	BnNode<T> parent2;//父节点2
	BnNode<T> left;//左子节点
	BnNode<T> right;//右子节点
	/**
	 * setLeft and setRight only ever raise this value, so a node reached by two paths keeps the
	 * deeper level.
	 */
	int level;//-1=UnkonwnLevel 0为决赛
	/**
	 * All start at -2. normalNode writes -1 into weight, x and y to mark a node visited and reset
	 * it, and calcCellX and calcCellY treat a value above 0 as already placed.
	 */
	int x,y,weight,width;
	/**
	 * Records which parent link, 1 for parent or 2 for parent2, has claimed this node's weight, so
	 * calcCellWeight adds it to only one of the two parents.
	 */
	int weight_at_side;//权重计入的父节点（parent/parent2）1/2
	/**
	 * Unique per node across all instances, taken from the static seed; the isParent and ofParent
	 * checks compare nodes by this ID rather than by reference.
	 */
	int NodeID;
	public BnNode(T data)
	{
	    this.data=data;
	    this.parent=null;
	    this.right=this.left=null;
	    this.level=-1;
	    this.width=this.weight=this.y=this.x=-2;//-2 init
	    this.NodeID=++NodeID_seed;
	    this.weight_at_side=-1;
	}
	public T getData()
	{
	    return data;
	}
	public void setData(T data)
	{
	    this.data = data;
	}
	public BnNode<T> getLeft()
	{
	    return left;
	}
	/**
	 * The argument must be non-null because its level is dereferenced. For example, a parent at
	 * level 2 gives a new child at -1 level 3, while a child already at 4 stays at 4.
	 */
	public void setLeft(BnNode<T> left)
	{
	    this.left = left;
	    this.left.level=Math.max(this.level+1,this.left.level);
	}
	public BnNode<T> getRight()
	{
	    return right;
	}
	public void setRight(BnNode<T> right)
	{
	    this.right = right;
	    this.right.level=Math.max(this.level+1,this.right.level);
	}
	public BnNode<T> getParent()
	{
	    return parent;
	}
	public void setParent(BnNode<T> parent)
	{
	    this.parent = parent;
	}
	public BnNode<T> getParent2()
	{
	    return parent2;
	}
	public void setParent2(BnNode<T> parent2)
	{
	    this.parent2 = parent2;
	}
	/**
	 * True only when this node is the left child of the node stored in parent; parent2 is checked
	 * separately.
	 */
	public boolean isParentLeft()
	{
	    if(parent==null||parent.left==null) return false;
	    if(NodeID==parent.left.NodeID) return true;
	    return false;
	}
	public boolean isParentRight()
	{
	    if(parent==null||parent.right==null) return false;
	    if(NodeID==parent.right.NodeID) return true;
	    return false;
	}
	public boolean isParent2Left()
	{
	    if(parent2==null||parent2.left==null) return false;
	    if(NodeID==parent2.left.NodeID) return true;
	    return false;
	}
	public boolean isParent2Right()
	{
	    if(parent2==null||parent2.right==null) return false;
	    if(NodeID==parent2.right.NodeID) return true;
	    return false;
	}
	/**
	 * Compares by NodeID, so it stays correct when a node object is reachable through both parent
	 * links.
	 */
	public boolean ofParent(BnNode<T> p)
	{
	    if(parent==null||p==null) return false;
	    if(parent.NodeID==p.NodeID) return true;
	    return false;
	}
	public boolean ofParent2(BnNode<T> p)
	{
	    if(parent2==null||p==null) return false;
	    if(parent2.NodeID==p.NodeID) return true;
	    return false;
	}
    }
    /**
     * Static and shared by every searcher, so node IDs keep growing across requests.
     */
    static int NodeID_seed=0;

    /**
     * Every match of the game detail, filled by doSearch and scanned by all of the candidate
     * searches.
     */
    List<MatchBean> list;
    /**
     * Maps each match to its single node, so a match reached from both a winner path and a loser
     * path shares one node.
     */
    Hashtable<MatchBean,BnNode<MatchBean>> ht;
    int DetailGameID;
    BnNode<MatchBean> MatchTree;
    /**
     * maxLevel is the deepest level actually attached; request_maxLevel is the depth at which
     * searchChildMatch stops expanding nodes.
     */
    int maxLevel=0,request_maxLevel=100;
    boolean display_holddate=true,display_result=true;
    String PlayerLink,MatchLink;
    /**
     * Once this many nodes at one level have a parent2 link, that level's column is shifted left
     * to leave room for crossing lines.
     */
    int Parent2NumberThreshold=3;
    /**
     * Count of parent2-linked nodes per level, filled by normalNode and read by calcCellX and
     * drawLayout.
     */
    Hashtable<Integer,Integer> Parent2Number=new Hashtable<Integer,Integer>();

    public BnSearcher(int DetailGameID) throws DBException
    {
	this(DetailGameID,1000);
    }
    public BnSearcher(int DetailGameID,int level)
    {
	setMaxLevel(level);
	this.DetailGameID=DetailGameID;
    }
    /**
     * initGraphics runs last and resets the cell sizes and textPadding, so those setters only take
     * effect when called after this method.
     */
    public void doSearch() throws DBException
    {
	list=MatchDAO.getMatchByGameDetailID(String.valueOf(this.DetailGameID));
	ht=new Hashtable<MatchBean,BnNode<MatchBean>>();
	searchNode();
	initGraphics();
    }

    public void setMaxLevel(int level)
    {
	// Depths below 1 are clamped to 1, which still attaches the final's two children but does not
	// expand them.
	if(level<1) level=1;
	this.request_maxLevel=level;
    }
    public int getMaxLevel()
    {
	return maxLevel;
    }
    void recordSearchedMaxLevel(int level)
    {
	if(level>maxLevel) maxLevel=level;
    }
    /**
     * Returns the first final match in list order, or null; with null, searchNode leaves MatchTree
     * unset.
     */
    MatchBean findFinalMatch() throws DBException
    {
	for(Iterator<MatchBean> it=list.iterator();it.hasNext();)
	{
	    MatchBean mb=it.next();
	    if(mb.isFinal())
	    {
		return mb;
	    }
	}
	return null;
    }
    /**
     * Returns null when no override exists for this match ID, and the caller then searches by
     * date. It returns an empty list when the referenced ID is not in list, which leaves that side
     * without a child.
     */
    ArrayList<MatchBean> getVictoryReferMatchBean(int mid)
    {
	ArrayList<MatchBean> mlist;
	Integer vid=victory_refer.get(mid);
	if(vid==null) return null;
	mlist=new ArrayList<MatchBean>();
	for(MatchBean mb:list)
	{
	    if(mb.getID()==vid.intValue()){
		mlist.add(mb);
		break;
	    }
	}
	return mlist;
    }
    ArrayList<MatchBean> getDefeatReferMatchBean(int mid)
    {
	ArrayList<MatchBean> mlist;
	Integer vid=defeat_refer.get(mid);
	if(vid==null) return null;
	mlist=new ArrayList<MatchBean>();
	for(MatchBean mb:list)
	{
	    if(mb.getID()==vid.intValue()){
		mlist.add(mb);
		break;
	    }
	}
	return mlist;
    }
    /**
     * Collects the player's earlier candidate matches. A match qualifies when it is not the final,
     * involves PlayerID, does not involve Player2ID (the current opponent) and was held no later
     * than beforeDate. The result is ordered newest first, with ties broken by ascending ID, so
     * the match closest before the current one is tried first.
     */
    ArrayList<MatchBean> findMatchListByPlayerID(int PlayerID,Date beforeDate,int Player2ID)
    {
	long beforeDatetime=beforeDate.getTime();
	ArrayList<MatchBean> mlist=new ArrayList<MatchBean>();
	for(MatchBean mb:list)
	{
	    if(mb.isFinal()) continue;
	    if(mb.getBlackPlayerID()==PlayerID||mb.getWhitePlayerID()==PlayerID)
	    {
		if(mb.getBlackPlayerID()==Player2ID||mb.getWhitePlayerID()==Player2ID) continue;
		if(mb.getRecordHoldDate()==null) continue;
		long _ms=beforeDatetime-mb.getRecordHoldDate().getTime();
		if(_ms<0) continue;
		mlist.add(mb);
	    }
	}
	Collections.sort(mlist,new Comparator<MatchBean>()
	{
	    @Override
	    public int compare(MatchBean mb1,MatchBean mb2)
	    {
		// Uses the sign of the long difference instead of casting it to int; mb2 later than mb1
		// returns 1, which places mb2 first.
		long delta=mb2.getRecordHoldDate().getTime()-mb1.getRecordHoldDate().getTime();
		if(delta!=0) return delta<0?-1:1;
		return mb1.getID()-mb2.getID();
	    }
	});
	return mlist;
    }
    /**
     * Walks only the parent chain, not parent2, and compares by reference, so a match is not
     * attached below itself through winner links.
     */
    boolean existsAtUP(BnNode<MatchBean> node,MatchBean the_mb)
    {
	for(BnNode<MatchBean> parent=node.parent;parent!=null;parent=parent.parent)
	{
	    MatchBean parent_mb=parent.data;
	    if(the_mb==parent_mb)
	    {
		return true;
	    }
	}
	return false;
    }
    PrintStream ps=null;
    /**
     * Creates a node on first lookup and reuses it afterwards; this sharing is what lets a node
     * end up with both parent and parent2.
     */
    BnNode<MatchBean> getNodeByMB(MatchBean mb)
    {
	BnNode<MatchBean> the_node=ht.get(mb);
	if(the_node==null)
	{
	    the_node=new BnNode<MatchBean>(mb);
	    ht.put(mb,the_node);
	}
	return the_node;
    }
    /**
     * Finds the winner's previous match for the left child and the loser's previous match for the
     * right child. A candidate is linked through parent when the followed player won it, or
     * through parent2 when that player lost it. It is skipped when that link is already taken or
     * when the node already sits at a shallower positive level. Only the first accepted candidate
     * per side is attached. Both children are then expanded, and a missing side is filled with a
     * placeholder leaf.
     */
    void searchChildMatch(BnNode<MatchBean> node)
    {
	ArrayList<MatchBean> vlist,dlist;
	// The root is level 0, so nodes at request_maxLevel are attached but never searched further.
	if(node.level>=request_maxLevel) return;//超过深度
	MatchBean mb=node.data;
	if(mb==null) return;//终止
	int VictoryID=mb.getVictoryID();
	int DefeatID=mb.getDefeatID();
	Date hold=mb.getRecordHoldDate();
	// Without a hold date the earlier-match search has no cutoff, so the branch ends here and the
	// reason is logged.
	if(hold==null){call_infor.append("HoldDate==null mbid="+mb.getID()).append("<br>\r\n");return;}
	call_infor.append(mb.getID()+"@"+mb.getHoldDate()+":"+mb.getVictoryName()+"-"+mb.getDefeatName()).append("<br>\r\n");

	//victory
	vlist=getVictoryReferMatchBean(mb.getID());
	// A manual override from setVictoryRefer replaces the date search completely.
	if(vlist==null)
	{
	    vlist=findMatchListByPlayerID(VictoryID,hold,DefeatID);
	}
	for(MatchBean sub_mb:vlist)
	{
	    call_infor.append("[---VLIST---]"+sub_mb.getID()+"@"+sub_mb.getHoldDate()+":"+sub_mb.getVictoryID()+sub_mb.getVictoryName()+"-"+sub_mb.getDefeatID()+sub_mb.getDefeatName()).append("<br>\r\n");
	}

	for(MatchBean sub_mb:vlist)
	{
	    if(existsAtUP(node,sub_mb)) continue;//父期存在
	    if(ps!=null)ps.println("[V]"+mb.getBlackPlayerID()+"-"+mb.getWhitePlayerID()+"-"+mb.getResult()+"-"+mb.getHoldDateString()+"-->"+sub_mb.getBlackPlayerID()+"-"+sub_mb.getWhitePlayerID()+"-"+sub_mb.getResult()+"-"+sub_mb.getHoldDateString());
	    BnNode<MatchBean> the_node=null;//the node
	    if(sub_mb.getVictoryID()==VictoryID)
	    {
		the_node=getNodeByMB(sub_mb);
		// Skipped when the node is already fixed at a shallower depth than the current node,
		// because setLeft would otherwise push it deeper.
		if(the_node.parent!=null//the_node已经找到parent，不能再找本parent
			||(the_node.level>0&&the_node.level<node.level))//the_node已经存在更低的嵌合
		    continue;
		the_node.setParent(node);
	    }
	    else if(sub_mb.getDefeatID()==VictoryID)
	    {
		the_node=getNodeByMB(sub_mb);
		if(the_node.parent2!=null//the_node已经找到parent2，不能再找本parent2
			||(the_node.level>0&&the_node.level<node.level))//the_node已经存在更低的嵌合
		    continue;
		the_node.setParent2(node);
	    }
	    else
	    {
		continue;
	    }
	    //找到
	    call_infor.append("-----V----->"+sub_mb.getID()+"@"+sub_mb.getHoldDate()+":"+sub_mb.getVictoryID()+sub_mb.getVictoryName()+"-"+sub_mb.getDefeatID()+sub_mb.getDefeatName());
	    call_infor.append("==>"+the_node.data.getID()+":"+the_node.data.getVictoryID()+the_node.data.getVictoryName()+"-"+the_node.data.getDefeatID()+the_node.data.getDefeatName());
	    // setLeft runs after the parent link is set, so the level update sees the final placement.
	    node.setLeft(the_node);
	    recordSearchedMaxLevel(node.getLeft().level);
	    if(sub_mb.getID()!=the_node.data.getID()) call_infor.append("%%%%%%%%%%%%%%%%%%%%");
	    call_infor.append("<br>\r\n");

	    break;//only 1 will be selected, not more.
	}

	//defeat 
	dlist=getDefeatReferMatchBean(mb.getID());
	// Same as the winner side, but following DefeatID and using setDefeatRefer overrides.
	if(dlist==null)
	{
	    dlist=findMatchListByPlayerID(DefeatID,hold,VictoryID);
	}
	for(MatchBean sub_mb:dlist)
	{
	    call_infor.append("[---DLIST---]"+sub_mb.getID()+"@"+sub_mb.getHoldDate()+":"+sub_mb.getVictoryID()+sub_mb.getVictoryName()+"-"+sub_mb.getDefeatID()+sub_mb.getDefeatName()).append("<br>\r\n");
	}
	for(MatchBean sub_mb:dlist)
	{
	    if(existsAtUP(node,sub_mb)) continue;//父期存在
	    if(ps!=null)ps.println("[D]"+mb.getBlackPlayerID()+"-"+mb.getWhitePlayerID()+"-"+mb.getResult()+"-"+mb.getHoldDateString()+"-->"+sub_mb.getBlackPlayerID()+"-"+sub_mb.getWhitePlayerID()+"-"+sub_mb.getResult()+"-"+sub_mb.getHoldDateString());
	    BnNode<MatchBean> the_node=null;//the node
	    if(sub_mb.getVictoryID()==DefeatID)
	    {
		the_node=getNodeByMB(sub_mb);
		if(the_node.parent!=null//the_node已经找到parent，不能再找本parent
			||(the_node.level>0&&the_node.level<node.level))//the_node已经存在更低的嵌合
		    continue;
		the_node.setParent(node);
	    }
	    else if(sub_mb.getDefeatID()==DefeatID)
	    {
		the_node=getNodeByMB(sub_mb);
		if(the_node.parent2!=null//the_node已经找到parent2，不能再找本parent2
			||(the_node.level>0&&the_node.level<node.level))//the_node已经存在更低的嵌合
		    continue;
		the_node.setParent2(node);
	    }
	    else
	    {
		continue;
	    }
	    //找到
	    call_infor.append("-----D----->"+sub_mb.getID()+"@"+sub_mb.getHoldDate()+":"+sub_mb.getVictoryID()+sub_mb.getVictoryName()+"-"+sub_mb.getDefeatID()+sub_mb.getDefeatName());
	    call_infor.append("==>"+the_node.data.getID()+":"+the_node.data.getVictoryID()+the_node.data.getVictoryName()+"-"+the_node.data.getDefeatID()+the_node.data.getDefeatName());
	    node.setRight(the_node);
	    recordSearchedMaxLevel(node.getRight().level);
	    if(sub_mb.getID()!=the_node.data.getID()) call_infor.append("%%%%%%%%%%%%%%%%%%%%");
	    call_infor.append("<br>\r\n");

	    break;//only 1 will be selected, not more.
	}
	call_infor.append("<br>\r\n");

	//search child
	if(node.getLeft()!=null) searchChildMatch(node.getLeft());
	if(node.getRight()!=null) searchChildMatch(node.getRight());

	//null node
	if(node.getRight()==null&&node.getLeft()==null) return;//这是一个切断
	if(node.getLeft()==null)
	{
	    MatchBean additional_mb=new MatchBean();
	    additional_mb.setBlackPlayerID(VictoryID);
	    // Result 1 means black won, so the winner's name is the black name; the placeholder keeps
	    // only an ID, a name and white ID -1.
	    additional_mb.setBlackPlayerName(mb.getResult()==1?mb.getBlackPlayerName():mb.getWhitePlayerName());
	    additional_mb.setWhitePlayerID(-1);
	    BnNode<MatchBean> ntnode=new BnNode<MatchBean>(additional_mb);
	    ntnode.setParent(node);
	    node.setLeft(ntnode);
	    recordSearchedMaxLevel(ntnode.level);
	}
	if(node.getRight()==null)
	{
	    MatchBean additional_mb=new MatchBean();
	    additional_mb.setBlackPlayerID(DefeatID);
	    // Result 2 means white won, so the loser's name is then the black name.
	    additional_mb.setBlackPlayerName(mb.getResult()==2?mb.getBlackPlayerName():mb.getWhitePlayerName());
	    additional_mb.setWhitePlayerID(-1);
	    BnNode<MatchBean> ntnode=new BnNode<MatchBean>(additional_mb);
	    ntnode.setParent(node);
	    node.setRight(ntnode);
	    recordSearchedMaxLevel(ntnode.level);
	}
    }

    void searchNode() throws DBException
    {
	MatchBean mb=findFinalMatch();
	if(mb==null) return;
	// The constructor leaves level at -1, so the root is set to 0 explicitly before the children
	// inherit levels from it.
	MatchTree=new BnNode<MatchBean>(mb);//设定决赛为根节点
	MatchTree.level=0;
	ht.put(mb,MatchTree);
	searchChildMatch(MatchTree);
    }
    /**
     * prepare layout information
     */
    int call_number=0;
    /**
     * HTML-style trace of the search and layout passes, with <br> line breaks; it keeps growing
     * for the life of the instance.
     */
    StringBuilder call_infor=new StringBuilder();
    public String getCallInfor()
    {
	return call_infor.toString();
    }
    Graphics2D g;
    //drawLayout information
    int firstx0,firsty0,image_width,image_height;
    int cell_width,cell_height,xspace,yspace,xpadding,ypadding;
    /**
     * @param node
     */
    public void normalNode(BnNode<MatchBean> node)
    {
	if(node==null) return;
	call_number++;
	// Stops after 1000 calls in total per instance.
	if(call_number>1000) return;
	call_infor.append(call_number+"****"+node.level+"-"+node.data.getID()+","+node.data.getBlackPlayerID()+node.data.getBlackPlayerName()+"-"+node.data.getWhitePlayerID()+node.data.getWhitePlayerName()+" NodeID="+node.NodeID);
	if(node.parent==null&&node.parent2==null)
	{
	    call_infor.append("\u3000No Parent");
	}
	if(node.parent2!=null)
	{
	    // Counting happens before the visited check, so a node reached twice is counted twice.
	    Integer num=Parent2Number.get(node.level);
	    if(num==null) num=0;num++;
	    Parent2Number.put(node.level,num);
	    call_infor.append("<br>mbid="+node.data.getID()+"'s Parent2 ="+((MatchBean)node.parent2.data).getID()).append("<br>");
	}
	call_infor.append("<br>\r\n");

	if(node.weight==-1) return;//已经遍历
	node.weight=-1;//不再遍历

	node.y=-1;
	node.x=-1;

	if(node.getLeft()==null&&node.getRight()==null) return;//终止

	//调整异常对象
	if(node.getLeft()!=null){
	    BnNode<MatchBean> left=node.getLeft();
	    call_infor.append("\u3000\u3000left="+left.level+","+left.data.getID()+"===="+(left.parent!=null?((MatchBean)left.parent.data).getID()+" NodeID="+left.parent.NodeID:"ND")+"===="+(left.parent2!=null?((MatchBean)left.parent2.data).getID()+" NodeID="+left.parent2.NodeID:"ND"));
	    // Example: node at level 1 with a left child at level 4 gets a filler at level 2;
	    // recursion into the filler adds another at level 3.
	    if(left.level-1>node.level)
	    {
		MatchBean mb=new MatchBean();
		// Player IDs of -2 mark a filler, which drawNode draws as a plain line instead of a box.
		mb.WhitePlayerID=-2;
		mb.BlackPlayerID=-2;
		BnNode<MatchBean> nullnode=new BnNode<MatchBean>(mb);
		node.left=nullnode;
		nullnode.left=left;
		nullnode.level=node.level+1;
		// The child is moved under the filler through the same link type it had, so drawNode keeps
		// its red or black connector color.
		if(left.ofParent(node))
		{
		    left.parent=nullnode;
		    nullnode.parent=node;
		}
		if(left.ofParent2(node))
		{
		    left.parent2=nullnode;
		    nullnode.parent2=node;
		}
		call_infor.append("\u3000Add "+nullnode.level);
	    }
	    call_infor.append("<br>");
	}
	if(node.getRight()!=null){
	    BnNode<MatchBean> right=node.getRight();
	    call_infor.append("\u3000\u3000right="+right.level+","+node.level+","+node.data.getID());
	    if(right.level-1>node.level)
	    {
		MatchBean mb=new MatchBean();
		mb.WhitePlayerID=-2;
		mb.BlackPlayerID=-2;
		BnNode<MatchBean> nullnode=new BnNode<MatchBean>(mb);
		node.right=nullnode;
		nullnode.right=right;
		nullnode.level=node.level+1;
		if(right.ofParent(node))
		{
		    right.parent=nullnode;
		    nullnode.parent=node;
		}
		if(right.ofParent2(node))
		{
		    right.parent2=nullnode;
		    nullnode.parent2=node;
		}
		call_infor.append("\u3000Add "+nullnode.level);
	    }
	    call_infor.append("<br>");
	}

	if(node.getLeft()!=null) normalNode(node.getLeft());
	if(node.getRight()!=null) normalNode(node.getRight());
    }
    int textPadding=20;
    int fontSize=16;
    Font mFont=new Font("宋体",Font.PLAIN,fontSize);
    Color white=new Color(0xFF,0xFF,0xFF);
    Color black=new Color(0x00,0x00,0x00);
    Color red=new Color(0xFF,0x00,0x00);
    /**
     * 计算节点的权重
     * @param node
     */
    void calcCellWeight(BnNode<MatchBean> node)
    {
	if(node==null) return;
	BnNode<MatchBean> left=node.left;
	BnNode<MatchBean> right=node.right;
	if(left==null&&right==null)
	{
	    node.weight=1;
	    return;
	}
	if(left!=null&&left.weight<0) calcCellWeight(left);
	if(right!=null&&right.weight<0) calcCellWeight(right);
	int left_weight=(left!=null?left.weight:-1);
	int right_weight=(right!=null?right.weight:-1);

	if(left_weight>-1||right_weight>-1)
	{
	    int weight=0;

	    // The left side assigns and the right side adds, so the result is the sum of the claimed
	    // children.
	    if(left_weight>0)
	    {
		if(left.parent==node){
		    if(left.weight_at_side!=2)
		    {
			left.weight_at_side=1;
			weight=left_weight;
		    }
		}
		else if(left.parent2==node){
		    if(left.weight_at_side!=1)
		    {
			left.weight_at_side=2;
			weight=left_weight;
		    }
		}
	    }

	    if(right_weight>0)
	    {
		if(right.parent==node){
		    if(right.weight_at_side!=2)
		    {
			right.weight_at_side=1;
			weight+=right_weight;
		    }
		}
		else if(right.parent2==node){
		    if(right.weight_at_side!=1)
		    {
			right.weight_at_side=2;
			weight+=right_weight;
		    }
		}
	    }

	    node.weight=weight;
	}

	// When neither child could be claimed, the node still reserves one row.
	if(node.weight<=0)
	{
	    node.weight=1;
	    call_infor.append("Ghost Node. No Weight. mbid="+node.data.getID()).append("<br>\r\n");
	}
    }

    /**
     * Widest text per level, measured by calcCellWidth and used as that level's column width.
     */
    Hashtable<Integer,Double> wht=new Hashtable<Integer,Double>();
    Graphics2D cwg=null;
    double totalCellWidth=0;
    double cellTextHeight=0;//文本高

    /**
     * The scratch image only supplies a font render context for measurement. Afterwards the level
     * widths are added into totalCellWidth.
     */
    void calcTreeWidth()
    {
	BufferedImage image=new BufferedImage(200,200,BufferedImage.TYPE_INT_RGB);
	cwg=image.createGraphics();

	calcCellWidth(MatchTree);

	cwg.dispose();

	call_infor.append("<br>Width");
	for(Enumeration<Integer> e=wht.keys();e.hasMoreElements();)
	{
	    Integer level=e.nextElement();
	    totalCellWidth+=wht.get(level);
	    call_infor.append("<br>"+level+"-"+wht.get(level));
	}
	call_infor.append("<br>");
    }
    /**
     * Measures the name line, using "NT" for an empty name, plus the result and date lines when
     * they are enabled. Width is the maximum of the lines; height is their sum plus 1 for each
     * extra line.
     */
    void calcCellWidth(BnNode<MatchBean> node)
    {
	if(node==null) return;
	MatchBean mb=node.data;
	String b_name=mb.getBlackPlayerName().isEmpty()?"NT":mb.getBlackPlayerName();
	String w_name=mb.getWhitePlayerName().isEmpty()?"NT":mb.getWhitePlayerName();
	String name=b_name+"-"+w_name;
	TextLayout tl=new TextLayout(name,mFont,cwg.getFontRenderContext());
	Rectangle2D rt=tl.getBounds();
	double width=rt.getWidth();
	double height=rt.getHeight();

	if(display_result){
	    rt=new TextLayout(mb.getResultString(),mFont,cwg.getFontRenderContext()).getBounds();
	    width=Math.max(width,rt.getWidth());
	    height+=rt.getHeight()+1;
	}
	if(display_holddate)
	{
	    rt=new TextLayout(mb.getHoldDate(),mFont,cwg.getFontRenderContext()).getBounds();
	    width=Math.max(width,rt.getWidth());
	    height+=rt.getHeight()+1;
	}

	Double Width=wht.get(node.level);
	if(Width==null||width>Width){
	    wht.put(node.level,width);
	}
	if(height>cellTextHeight) cellTextHeight=height;

	calcCellWidth(node.left);
	calcCellWidth(node.right);
    }
    /**
     * Percentage of xspace*level added as extra left shift for crowded levels.
     */
    int addpercent=50;
    /**
     * The root sits at firstx0, and each child sits left of the parent it uses (parent first, else
     * parent2) by xspace plus its level's cell width. Example: parent x 800, level width 100,
     * textPadding 20, xspace 50 gives 630. If that level has at least 3 parent2 nodes and is level
     * 3, a further 50*3*50/100=75 is subtracted, giving 555.
     */
    void calcCellX(BnNode<MatchBean> node)
    {
	if(node==null) return;
	if(node.x>0) return;//calced.

	int level=node.level;

	if(level==0)
	{
	    node.x=firstx0;
	}
	else
	{
	    BnNode<MatchBean> parent=(node.parent!=null?node.parent:node.parent2);
	    if(parent==null)
	    {
		call_infor.append("Ghost Node. No Parent. mbid="+node.data.getID()).append("<br>\r\n");
		return;
	    }
	    int cell_width=(int)(wht.get(level)+textPadding);
	    node.x=parent.x-(xspace+cell_width);
	    Integer num=Parent2Number.get(node.level);
	    if(num==null) num=0;
	    if(num>=Parent2NumberThreshold){
		node.x-=(xspace*level)*addpercent/100;
	    }
	}

	if(node.getLeft()!=null) calcCellX(node.getLeft());
	if(node.getRight()!=null) calcCellX(node.getRight());
    }
    /**
     * @param node
     */
    void calcCellY(BnNode<MatchBean> node)
    {
	if(node==null) return;
	if(node.y>0) return;//calced.
	int level=node.level;
	if(level==0)
	{
	    node.y=firsty0;
	}
	else
	{
	    for(BnNode<MatchBean> parent:new BnNode[]{node.parent2,node.parent})
	    {
		if(parent!=null&&parent.y>=0&&node.y<=0)
		{
		    BnNode<MatchBean> parent_left=parent.left;
		    BnNode<MatchBean> parent_right=parent.right;
		    // A parent with only one child simply aligns that child with itself.
		    if(parent_left==null||parent_right==null)
		    {
			node.y=parent.y;
			continue;
		    }
		    int up_y=parent.y;
		    int up_height=parent.weight*(cell_height+yspace);
		    int sign=1;
		    if(node.NodeID==parent_left.NodeID)
		    {
			up_y-=(sign*up_height/2);
			node.y=up_y+sign*node.weight*(cell_height+yspace)/2;
		    }
		    else if(node.NodeID==parent_right.NodeID)
		    {
			up_y+=(sign*up_height/2);
			node.y=up_y-sign*node.weight*(cell_height+yspace)/2;
		    }
		}
	    }
	}

	// A node still at -1 was never placed by either parent, so its links are dumped to the trace
	// for inspection.
	if(node.y==-1)
	{
	    call_infor.append("Ghost Node. mbid="+node.data.getID()).append(" bpid="+node.data.getBlackPlayerID()).append(" wpid="+node.data.getWhitePlayerID()).append(" NodeID="+node.NodeID);
	    call_infor.append("<br>\r\n").append((node.parent==null?" Parent=null":" Parent.NodeID="+node.parent.NodeID+" .y="+node.parent.y+(node.parent.left==null?" .parent.left=null":" .parent.left.NodeID="+node.parent.left.NodeID)+(node.parent.right==null?" .parent.right=null":" .parent.right.NodeID="+node.parent.right.NodeID)));
	    call_infor.append("<br>\r\n").append((node.parent2==null?" Parent2=null":" Parent2.NodeID="+node.parent2.NodeID+" .y="+node.parent2.y+(node.parent2.left==null?" .parent2.left=null":" .parent2.left.NodeID="+node.parent2.left.NodeID)+(node.parent2.right==null?" .parent2.right=null":" .parent2.right.NodeID="+node.parent2.right.NodeID)));
	    call_infor.append("<br>\r\n");
	}

	if(node.getLeft()!=null) calcCellY(node.getLeft());
	if(node.getRight()!=null) calcCellY(node.getRight());
    }
    /**
     * The text is centred horizontally in the cell, and y is treated as the line's vertical
     * centre.
     */
    void	drawResult(float x,float y,int cell_width,MatchBean mb)
    {
	if(mb.getID()==-1) return;//null节点
	g.setColor(black);
	TextLayout tl= new TextLayout(mb.getResultString(),mFont,g.getFontRenderContext());
	Rectangle2D rt=tl.getBounds();
	float tx=(float)(x+(cell_width-rt.getWidth())*0.5);
	tl.draw(g,tx,(float)(y+rt.getHeight()/2));
    }
    void	drawHoldDate(float x,float y,int cell_width,MatchBean mb)
    {
	if(mb.getID()==-1) return;//null节点
	g.setColor(black);
	TextLayout tl= new TextLayout(mb.getHoldDate(),mFont,g.getFontRenderContext());
	Rectangle2D rt=tl.getBounds();
	float tx=(float)(x+(cell_width-rt.getWidth())*0.5);
	tl.draw(g,tx,(float)(y+rt.getHeight()/2));
    }
    /**
     * Centres using the full "black-white" width, then draws the three pieces side by side. The
     * winning side is red: the black name for result 1 and the white name for result 2.
     */
    void	drawPlayerName(float x,float y,int cell_width,MatchBean mb)
    {
	String b_name=mb.getBlackPlayerName().isEmpty()?"NT":mb.getBlackPlayerName();
	String w_name=mb.getWhitePlayerName().isEmpty()?"NT":mb.getWhitePlayerName();
	String name=b_name+"-"+w_name;
	TextLayout tl= new TextLayout(name,mFont,g.getFontRenderContext());
	Rectangle2D rt=tl.getBounds();
	float ty=(float)(y+rt.getHeight()/2);
	float tx=(float)(x+(cell_width-rt.getWidth())*0.5);//居中显示

	//拆分3段显示
	{
	    g.setColor(mb.getResult()==1?red:black);
	    TextLayout b_tl= new TextLayout(b_name,mFont,g.getFontRenderContext());
	    Rectangle2D b_rt=b_tl.getBounds();
	    b_tl.draw(g,tx,ty);
	    tx+=b_rt.getWidth();
	    g.setColor(black);
	    TextLayout _tl= new TextLayout("-",mFont,g.getFontRenderContext());
	    Rectangle2D _rt=_tl.getBounds();
	    _tl.draw(g,tx,ty);
	    tx+=_rt.getWidth();
	    g.setColor(mb.getResult()==2?red:black);
	    TextLayout w_tl= new TextLayout(w_name,mFont,g.getFontRenderContext());
	    w_tl.draw(g,tx,ty);
	}
    }
    /**
     * Fillers are drawn as a line through the row, red when linked through parent. Other nodes get
     * a box centred vertically on y with text rows spread evenly. Each node draws connectors from
     * its right edge to each parent, red to parent and black to parent2. Shared nodes are drawn
     * again at the same spot.
     */
    void drawNode(BnNode<MatchBean> node)
    {
	if(node==null) return;
	int cell_width=(int)(wht.get(node.level)+textPadding);//textPadding空余
	int x=node.x,y=node.y;
	MatchBean mb=node.data;

	if(mb.getBlackPlayerID()==-2)
	{
	    g.setColor((node.parent!=null?red:black));
	    g.drawLine(x,y,x+cell_width,y);
	}
	else
	{
	    int x1=x,y1=y-cell_height/2;
	    g.setColor(black);
	    g.drawRect(x1,y1,cell_width,cell_height);
	    // A single sample glyph gives the line height used to space the text rows.
	    TextLayout tl=new TextLayout("啊",mFont,g.getFontRenderContext());
	    double textHeight=tl.getBounds().getHeight();
	    float py=-1,ry=-1,dy=-1;
	    if(!this.display_holddate&&!this.display_result)
	    {
		py=y;
	    }
	    else if(this.display_holddate&&!this.display_result)
	    {
		// Two rows leave three equal gaps. Example: cell height 45 and text height 15 give gaps of
		// 5 and row centres at 12.5 and 32.5 below the top.
		py=(float)(y1+(cell_height-textHeight*2)/3+textHeight/2);
		dy=(float)(y1+(cell_height-textHeight*2)*2/3+textHeight*3/2);
	    }
	    else if(!this.display_holddate&&this.display_result)
	    {
		py=(float)(y1+(cell_height-textHeight*2)/3+textHeight/2);
		ry=(float)(y1+(cell_height-textHeight*2)*2/3+textHeight*3/2);
	    }
	    else
	    {
		py=(float)(y1+(cell_height-textHeight*3)/4+textHeight/2);
		ry=(float)(y1+(cell_height-textHeight*3)*2/4+textHeight*3/2);
		dy=(float)(y1+(cell_height-textHeight*3)*3/4+textHeight*5/2);
	    }
	    drawPlayerName(x,py,cell_width,mb);
	    if(ry>0) drawResult(x,ry,cell_width,mb);
	    if(dy>0) drawHoldDate(x,dy,cell_width,mb);
	}

	BnNode<MatchBean> parent=node.parent;
	BnNode<MatchBean> parent2=node.parent2;
	if(parent!=null)
	{
	    g.setColor(red);
	    g.drawLine(x+cell_width,y,parent.x,parent.y);
	}
	if(parent2!=null)
	{
	    g.setColor(black);
	    g.drawLine(x+cell_width,y,parent2.x,parent2.y);
	}

	drawNode(node.getLeft());
	drawNode(node.getRight());
    }
    /**
     * Collects matches between the node's two players held after the later of its children's dates
     * and no later than the node's own date. victory selects which ones: 0 keeps all of them, 1
     * those the node's winner won and 2 those the node's winner lost. A node without a hold date
     * returns the shared list itself.
     */
    List<MatchBean> getMatchList(BnNode<MatchBean> node,int victory)
    {
	List<MatchBean> clist=new ArrayList<MatchBean>();
	if(node==null) return clist;
	Date leftholddate=(node.getLeft()==null?null:node.getLeft().data.getRecordHoldDate());
	Date rightholddate=(node.getRight()==null?null:node.getRight().data.getRecordHoldDate());
	// The later of the two children's dates, or whichever one exists.
	Date afterdate=leftholddate==null?rightholddate:rightholddate==null?leftholddate:rightholddate.getTime()>leftholddate.getTime()?rightholddate:leftholddate;
	Date beforedate=node.data.getRecordHoldDate();
	if(beforedate==null) return list;
	MatchBean f_mb=node.data;
	int VictoryID=f_mb.getVictoryID();
	int DefeatID=f_mb.getDefeatID();
	for(MatchBean mb:list)
	{
	    if(mb.getRecordHoldDate()==null
		    ||mb.getRecordHoldDate().getTime()>beforedate.getTime()) continue;//时序匹配
	    if(afterdate!=null&&mb.getRecordHoldDate().getTime()<afterdate.getTime()) continue;//时序匹配
	    if(!mb.hasPlayer(VictoryID,DefeatID)) continue;
	    if(victory==0
		    ||(victory==1&&mb.getVictoryID()==VictoryID)
		    ||(victory==2&&mb.getDefeatID()==VictoryID))//胜负关系
	    {
		clist.add(mb);
	    }
	}
	return clist;
    }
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
    public MatchBean getFinalMatch()
    {
	return (MatchTree == null)? null:MatchTree.data;
    }
    /**
     * The left child holds the winner's previous match, so these lists cover the winner's path.
     */
    public List<MatchBean> getLeftVictoryMatchList()
    {
	if(MatchTree==null) return new ArrayList<MatchBean>();
	return getMatchList(MatchTree.getLeft(),1);
    }
    public List<MatchBean> getLeftDefeatMatchList()
    {
	if(MatchTree==null) return new ArrayList<MatchBean>();
	return getMatchList(MatchTree.getLeft(),2);
    }
    public List<MatchBean> getLeftMatchList()
    {
	if(MatchTree==null) return new ArrayList<MatchBean>();
	return getMatchList(MatchTree.getLeft(),0);
    }
    public MatchBean getLeftMatch()
    {
	return (MatchTree==null||MatchTree.getLeft()==null?null:MatchTree.getLeft().data);
    }
    public List<MatchBean> getRightVictoryMatchList()
    {
	if(MatchTree==null) return new ArrayList<MatchBean>();
	return getMatchList(MatchTree.getRight(),1);
    }
    public List<MatchBean> getRightDefeatMatchList()
    {
	if(MatchTree==null) return new ArrayList<MatchBean>();
	return getMatchList(MatchTree.getRight(),2);
    }
    public List<MatchBean> getRightMatchList()
    {
	if(MatchTree==null) return new ArrayList<MatchBean>();
	return getMatchList(MatchTree.getRight(),0);
    }
    /**
     * Returns the earliest non-final match between the two players held on or after beforeDate,
     * found as the smallest non-negative time difference; this searches forward, unlike
     * findMatchListByPlayerID.
     */
    MatchBean findMatchByPlayerID(int PlayerID,int Player2ID,Date beforeDate)
    {
	long beforeDatetime=beforeDate.getTime();
	long ms=Long.MAX_VALUE;
	MatchBean pmb=null;
	for(MatchBean mb:list)
	{
	    if(mb.isFinal()) continue;
	    if(mb.getBlackPlayerID()==PlayerID||mb.getWhitePlayerID()==PlayerID)
	    {
		if(mb.getBlackPlayerID()==Player2ID||mb.getWhitePlayerID()==Player2ID)
		{
		    if(mb.getRecordHoldDate()==null) continue;
		    long _ms=mb.getRecordHoldDate().getTime()-beforeDatetime;
		    if(_ms<0||_ms>=ms) continue;
		    ms=_ms;
		    pmb=mb;
		}
	    }
	}
	return pmb;
    }
    public MatchBean getRightMatch()
    {
	return (MatchTree==null||MatchTree.getRight()==null?null:MatchTree.getRight().data);
    }
    /**
     * Takes the losers of the final's two child matches and looks up their meeting on or after the
     * left child's date; it returns null when either child or date is missing.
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
    public BnNode<MatchBean> getMatchTree()
    {
	return MatchTree;
    }
    /**
     * Returns -1 when the match ID is not found.
     */
    public static int getDetailGameIDByMatchID(int matchid) throws DBException
    {
	MatchBean mb=MatchDAO.getMatchByID(matchid);
	if(mb==null) return -1;
	return mb.getGameDetailID();
    }
    /**
     * Default layout sizes in pixels; doSearch applies them, replacing any earlier setter values.
     */
    void initGraphics()
    {
	cell_width=160;
	cell_height=25;
	xspace=50;
	yspace=7;
	xpadding=10;
	ypadding=10;
	textPadding=20;
    }
    public void setCell_width(int cell_width)
    {
	this.cell_width=cell_width;
    }
    public void setCell_height(int cell_height)
    {
	this.cell_height=cell_height;
    }
    public void setXspace(int xspace)
    {
	this.xspace=xspace;
    }
    public void setYspace(int yspace)
    {
	this.yspace=yspace;
    }
    public void setXpadding(int xpadding)
    {
	this.xpadding=xpadding;
    }
    public void setYpadding(int ypadding)
    {
	this.ypadding=ypadding;
    }
    public void setDisplay_holddate(boolean display_holddate)
    {
	this.display_holddate=display_holddate;
    }
    public void setDisplay_result(boolean display_result)
    {
	this.display_result=display_result;
    }
    public void setTextPadding(int textPadding)
    {
	this.textPadding=textPadding;
    }
    /**
     * Manual links from a match ID to the match ID to use as its winner's or loser's previous
     * match.
     */
    Hashtable<Integer,Integer> victory_refer=new Hashtable<Integer,Integer>();
    Hashtable<Integer,Integer> defeat_refer=new Hashtable<Integer,Integer>();
    /**
     * searcher.setVictoryRefer("2343-1,3233-3,5544-3");
     * @param VictoryRefer
     */
    public void setVictoryRefer(String VictoryRefer)
    {
	String refers[]=VictoryRefer.split("[,;|]");
	for(String refer:refers)
	{
	    String vid[]=refer.split("-");
	    int id1=Integer.parseInt(vid[0]);
	    int id2=Integer.parseInt(vid[1]);
	    victory_refer.put(id1, id2);
	}
    }
    /**
     * searcher.setDefeatRefer("2343-1,3233-3,5544-3");
     * @param DefeatRefer
     */
    public void setDefeatRefer(String DefeatRefer)
    {
	String refers[]=DefeatRefer.split("[,;|]");
	for(String refer:refers)
	{
	    String vid[]=refer.split("-");
	    int id1=Integer.parseInt(vid[0]);
	    int id2=Integer.parseInt(vid[1]);
	    defeat_refer.put(id1, id2);
	}
    }
    /**
     * Only affects later measurement and drawing; widths already stored in wht are not recomputed.
     */
    public void setFontSize(int size)
    {
	this.fontSize=size;
	mFont=new Font("宋体",Font.PLAIN,size);
    }
    public BufferedImage drawLayout(boolean displayResult,boolean deisplayHoldDate)
    {
	this.display_result=displayResult;
	this.display_holddate=deisplayHoldDate;
	return this.drawLayout();
    }
    /**
     * Tiles a fixed watermark string over the whole image in a pale color, stepping by its bounds
     * plus 40 horizontally and 30 vertically.
     */
    void drawBackgroud()
    {
		Color color=new Color(0xF5,0xF5,0xFF);
		Font font=new Font("宋体",Font.PLAIN,64);
		String text="示例棋院(goboard.example)";
		TextLayout b_tl= new TextLayout(text,font,g.getFontRenderContext());
		Rectangle2D b_rt=b_tl.getBounds();
		g.setColor(color);
		int text_width=(int)(b_rt.getWidth()+40);
		int text_height=(int)(b_rt.getHeight()+30);
		for(int tx=0;tx<image_width;tx+=text_width)
		{
		    for(int ty=0;ty<image_height;ty+=text_height)
		    {
		    	b_tl.draw(g,tx,ty+text_height);
		    }
		}
    }
    /**
     * The pass order matters: filler insertion, then weights, then widths, then positions, then
     * drawing. Height is rows*(cell_height+yspace)+2*ypadding-yspace; for example 8 rows, 25, 7
     * and 10 give 269. Width adds each level's spacing, padding, the measured column widths and
     * crowded-level shifts. The root is right-aligned inside xpadding.
     */
    public BufferedImage drawLayout()
    {
	normalNode(MatchTree);
	calcCellWeight(MatchTree);
	int maxWeight=MatchTree.weight;
	calcTreeWidth();
	// The cell grows to fit the tallest measured text block, rounded to the nearest pixel.
	if(cell_height<cellTextHeight)
	{
	    cell_height=(int)(cellTextHeight+0.5);
	}
	image_height=maxWeight*(cell_height+yspace)+ypadding*2-yspace;
	image_width=maxLevel*(xspace+textPadding)+textPadding+xpadding*2+(int)totalCellWidth;
	int addWidth=0;
	// Repeats calcCellX's per-level shift so the widened image has room for shifted columns.
	for(int level=0;level<=getMaxLevel();level++)
	{
	    Integer num=Parent2Number.get(level);
	    if(num==null) num=0;
	    if(num>=Parent2NumberThreshold) addWidth+=(xspace*level)*addpercent/100;
	    call_infor.append("<br>(Level, Parent2Num)=("+level+","+num+")");
	}
	image_width+=addWidth;
	firstx0=(int)(image_width-xpadding-wht.get(0)-textPadding);
	firsty0=image_height/2;
	calcCellX(MatchTree);
	calcCellY(MatchTree);
	BufferedImage image=new BufferedImage(image_width,image_height,BufferedImage.TYPE_BYTE_INDEXED);
	g=image.createGraphics();
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
	g.setBackground(white);
	g.clearRect(0,0,image_width,image_height);
	//draw background text
	this.drawBackgroud();
	g.setStroke(new BasicStroke(2.0f));
	drawNode(MatchTree);
	g.dispose();
	return image;
    }
    /**
     * Renders a fresh layout and writes it through ImageIO in JPEG format.
     */
    public void saveToFile(File file,String type) throws IOException
    {
	BufferedImage image=drawLayout();
	BufferedOutputStream fos=new BufferedOutputStream(new FileOutputStream(file));
	ImageIO.write(image, "jpeg", fos);
	fos.close();
    }
    public int getImageWidth()
    {
	return this.image_width;
    }
    public int getImageHeight()
    {
	return this.image_height;
    }
    Hashtable<Integer,String> inforht=new Hashtable<Integer,String>();
    /**
     * 收集Level，x,y,weight清单
     * @param node
     */
    void setInfor(BnNode<MatchBean> node)
    {
	if(node==null) return;
	String infor="["+node.level+","+node.x+","+node.y+","+node.weight+"]";
	String infor0=inforht.get(node.level);
	if(infor0==null)
	{
	    inforht.put(node.level,infor);
	}
	else if(infor0.contains(infor))
	{//已发现
	    return;
	}
	else
	{
	    inforht.put(node.level,infor0+"-"+infor);
	}

	if(node.getLeft()!=null) setInfor(node.getLeft());
	if(node.getRight()!=null) setInfor(node.getRight());
    }
    /**
     * 取得所有的节点信息
     * @return
     */
    public String getInfor()
    {
	setInfor(MatchTree);
	StringBuilder sb=new StringBuilder();
	for(Enumeration<Integer> keys=inforht.keys();keys.hasMoreElements();)
	{
	    Integer level=keys.nextElement();
	    sb.append(inforht.get(level)+"<br>");
	}
	return sb.toString();
    }

    /**
     * Prints each character in three code ranges with its decimal value and two-digit hex; it does
     * not use the bracket logic.
     */
    public static void main(String[] argv)
    {
	for(int i=0;i<26;i++)
	{
	    int A=0x41+i;
	    int a=0x61+i;
	    System.out.println((char)(A)+"--"+A+" "+String.format("%1$02x", A)+" -- "+a+" "+String.format("%1$02x", a));
	}
	for(int i=0;i<10;i++)
	{
	    int A=0x30+i;
	    System.out.println((char)(A)+"--"+A+" "+String.format("%1$02x", A));
	}
	for(int i=0x20;i<0x80;i++)
	{
	    System.out.println((char)(i)+"--"+i+" "+String.format("%1$02x", i));
	}	
    }

    /**
     * Adapts the searcher to request-driven image output. init reads "dg" directly or derives it
     * from match ID "mt", and getImage builds and draws the bracket.
     */
    public static ImageMaker getImageMaker()
    {
	return new ImageMaker(){
	    ServletRequest request;
	    int dgid=-1;
	    @Override
	    public void init(ServletRequest request) throws Exception
	    {
		this.request=request;
		String s_dgid=request.getParameter("dg");
		if(s_dgid!=null){
			dgid=Integer.parseInt(s_dgid);
		}else{
			String s_mtid=request.getParameter("mt");
			if(s_mtid!=null){
				int mtid=Integer.parseInt(s_mtid);
				dgid=Searcher.getDetailGameIDByMatchID(mtid);
			}
		}
	    }
	    @Override
	    public BufferedImage getImage() throws Exception
	    {
	    	GameDetailBase gdb=GameDetailBaseDAO.getGameDetailBase(dgid);
			String s_tl=request.getParameter("tl");
			// Bit 1 of "tl" enables results and bit 2 enables dates, with a default of 3; each
			// enabled bit adds 20 to the base cell height of 25, so 3 gives 65.
			int tl=(s_tl==null?3:Integer.parseInt(s_tl));
			String s_lv=request.getParameter("lv");
			int lv=(s_lv==null?gdb.getLayoutLevel():Integer.parseInt(s_lv));
			// A depth below 1 is treated as effectively unlimited.
			if(lv<1) lv=10000;
			BnSearcher searcher=null;
			searcher=new BnSearcher(dgid,lv);
			String refer=request.getParameter("vr");
			if(refer!=null) searcher.setVictoryRefer(refer);
			refer=request.getParameter("dr");
			if(refer!=null) searcher.setDefeatRefer(refer);
			searcher.doSearch();
			int baseHeight=25;
			if((tl&1)!=0) baseHeight+=20;
			if((tl&2)!=0) baseHeight+=20;
			// These setters run after doSearch because its initGraphics call would reset them.
			searcher.setCell_height(baseHeight);
			searcher.setDisplay_result((tl&1)!=0);
			searcher.setDisplay_holddate((tl&2)!=0);
			// drawLayout calls normalNode again; since this pass left the root's weight at -1, the
			// second pass returns at the root.
			searcher.normalNode(searcher.getMatchTree());
			BufferedImage image=searcher.drawLayout();
			return image;
	    }
	    @Override
	    public void distroy()
	    {
	    }
	    @Override
	    public String getName() throws Exception
	    {
	    	return "detailgame-"+dgid;
	    }
	    @Override
	    public String getExtenstion() throws Exception
	    {
	    	return null;
	    }
	    @Override
	    public InputStream getImageStream() throws Exception
	    {
	    	return null;
	    }
	};
    }
}
