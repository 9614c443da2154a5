/*
 * A Step is one node of a game record. It holds a list of typed Leaf entries: a move under type B
 * or W, plus properties such as a comment C or labels LB. It also holds a list of Prograss
 * branches that follow it. Leaves are found by type with a first-match scan, so an earlier leaf of
 * a type hides any later one. Printing visits the leaves, then recurses through the branches.
 * Static factories build a header step from match data or from arguments, and move steps from JSON
 * objects.
 */
package com.brirorio.chessmanual;

import com.brirorio.match.MatchBean;
import com.brirorio.util.Tools;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Step {
	
	List<Leaf> leaflist = new ArrayList<Leaf> ();		//一些Leaf的列表，就是树的叶
	List<Prograss> prograsslist = new ArrayList<Prograss>();		//这一Step与下一Step之间的变化
	
	// 父prograss,可用于查找变化
	Prograss parent = null;
	
	// 添加一个树叶，直接加
	public void addLeaf(Leaf lf) {
		leaflist.add(lf);
	}
	
	// 添加一个树叶。如果内容是空的，就不加了
	public void addLeaf(String type, String content) {
		// content.trim() fails with a NullPointerException on null. Blank or whitespace-only
		// content adds no leaf, so a later getLeaf for that type returns null.
		if (content.trim().equals("")) {
			return;
		}
		leaflist.add(new Leaf(type, content));
	}

	// 添加一个内容为整数的树叶
	public void addLeaf(String type, int is) {
		leaflist.add(new Leaf(type, String.valueOf(is)));
	}
	
	public int getLeafNumber() {
		return leaflist.size();
	}
	
	public List<Leaf> getLeafList() {
		return this.leaflist;
	}
	
	public Leaf getLeaf(int i) {
		return leaflist.get(i);
	}
	
	// 添加一个变化
	public void addPrograss(Prograss prs) {
		if (prs.size() > 0) {		//空的变化不添加
			prograsslist.add(prs);
		}
	}
	
	public int getPrograssNumber() {
		return prograsslist.size();
	}
	
	public List<Prograss> getPrograsslist() {
		return this.prograsslist;
	}
	
	public Prograss getPrograss(int i) {
		return prograsslist.get(i);
	}
	
	// 查找某种类型的树叶
	public Leaf getLeaf(String leaftype) {
		for (Leaf lf : leaflist) {
			if (lf.isType(leaftype)) {
				return lf;
			}
		}
		return null;
	}
	
	//得到这一Step中的棋
	public Leaf getStepLeaf() {
		// Insertion order decides between B and W, and the first move leaf wins. With neither
		// present it returns null, which TransformVariant.getStepString turns into an empty move
		// code.
		for (Leaf leaf : leaflist) {
			if (leaf.isType("B")) {
				return leaf;
			}
			if (leaf.isType("W")) {
				return leaf;
			}
		}
		return null;
	}
	
	// 直接取一种树叶的内容
	public String getLeafContent(String leaftype) {
		Leaf lf = getLeaf(leaftype);
		if (lf == null) {
			return "";
		}
		// Removes both ASCII spaces and full-width spaces. A missing leaf gives an empty string,
		// not null.
		return lf.getContent().replaceAll(" ", "").replaceAll("　", "");
	}
	
	// 直接设置一种树叶的内容，没有则添加
	public void setLeaf(String leaftype, String content) {
		Leaf lf = getLeaf(leaftype);
		if (lf == null) {
			addLeaf(new Leaf(leaftype, content));
		} else {
			lf.setContent(content);
		}
	}
	
	//直接打印
	public void print(PrintStream out) {
		for (Leaf lf : leaflist) {
			lf.print(out);
		}
		for (Prograss prs : prograsslist) {
			prs.print(out);
		}
	}

	//  按过滤条件打印
	//  level 表示变化的层级，进入子变化时加一
	public void print(PrintStream out,PrintFilter filter,int level) {
		for (Leaf lf : leaflist) {
			if (filter.printable(lf)) {
				lf.print(out);
			}
		}
		for (Prograss prs : prograsslist) {
			prs.print(out,filter,level+1);
		}
	}
	
	/**
	 * 打印图像上所用形式
	 * @param out
	 */
	public String printAsMultiStep(PrintStream out, String Result,PrintFilter filter) { // Result是所有父Step的数据之和
		// Result is a String, so += builds a new value and leaves the caller's unchanged. Each
		// branch receives the ancestors' text plus this step's text, while only this step's own
		// text is returned.
		StringBuilder thisStringBuilder = new StringBuilder();
		for (Leaf lf : leaflist) {//首先打印当前Step的数据
			if (filter.printable(lf)) {
				thisStringBuilder.append(lf.toLeafString());
			}
		}
		String thisString = thisStringBuilder.toString();
		Result += thisString;//将当前Step数据计入后往下传递
		for (Prograss prs : prograsslist) {
			prs.printAsMultiPrograss(out,Result, filter);
		}
		return thisString;
	}


	/**
	 * Uses the same first B-or-W rule as getStepLeaf and returns null when the step holds no move.
	 */
	public Gostep getGoStep() {
		Gostep s = null;
		for (Leaf lf : leaflist) {
			if (lf.isType("B") || lf.isType("W")) {
				s = new Gostep(lf.type,lf.content);
				break;
			}
		}
		return s;
	}
	
	//根据type得到一个主线步骤的棋数目
	// 应该只加本step
	public int getMainNumber (String type) {
		// The count covers only this step's own leaves of the type; nothing from prograsslist is
		// added to it.
		int number = 0;
		for (Leaf lf : leaflist) {
			if (lf.isType(type)) {
				number ++;
			}
		}
		if (prograsslist.size() > 0) {
			Prograss sub_prs = prograsslist.get(0);
			sub_prs.size();
		}
		return number;
	}
	
	/**
	 * Builds a header step from match data. Any string field that is blank is skipped by addLeaf,
	 * so it leaves no leaf. HA is always added as "0".
	 */
	public static Step fromMatchBean(MatchBean mb) {
		Step step = new Step();
		step.addLeaf("GM", "1");
		step.addLeaf("AP", "远帆万象");
		step.addLeaf("SZ", mb.getBoardSize());
		step.addLeaf("GN", mb.getLoopName());
		step.addLeaf("HA", 0);
		step.addLeaf("KM", mb.getTieString());
		step.addLeaf("EV", mb.getMatchName());
		step.addLeaf("PB", mb.getBlackPlayerName());
		step.addLeaf("BR", mb.getBlackDan());
		step.addLeaf("BT", mb.getBlackPlace());
		step.addLeaf("PW", mb.getWhitePlayerName());
		step.addLeaf("WR", mb.getWhiteDan());
		step.addLeaf("WT", mb.getWhitePlace());
		step.addLeaf("RE", mb.getResultString());
		step.addLeaf("RO", mb.getLoopnumber()); // 对局场次
		step.addLeaf("DT", mb.getHoldDate());
		step.addLeaf("PC", mb.getHoldPlace());
		step.addLeaf("US", "Lindqvist");

		return step;
	}

	/**
	 * Uses the same header layout with GN fixed at 1 and DT set to the current time. RE is passed
	 * as an empty string, so no result leaf is made.
	 */
	public static Step createStartStep(int bsize,String tie,String matchname,String bname,String bdan,String wname,String wdan) {
		Step step = new Step();
		step.addLeaf("GM","1");
		step.addLeaf("AP","远帆万象");
		step.addLeaf("SZ",bsize);
		step.addLeaf("GN","1");
		step.addLeaf("HA",0);
		step.addLeaf("KM",tie);
		step.addLeaf("EV",matchname);
		step.addLeaf("PB",bname);
		step.addLeaf("BR",bdan);
		step.addLeaf("PW",wname);
		step.addLeaf("WR",wdan);
		step.addLeaf("RE","");
		step.addLeaf("DT",Tools.datetimeFormat(new Date()));
		step.addLeaf("PC","远帆棋苑");
		step.addLeaf("US","Lindqvist");
		return step;
	}
	
	public static Step fromJSONObject(JSONObject jo) {
		Step step = new Step();
		int color  = jo.getInt("c");
		int x = jo.getInt("x");
		int y = jo.getInt("y");
		String str = color == 1 ? "B" : "W";
		// x and y are 0-based and become letters: x=3, y=15 gives "dp". Any c other than 1 is
		// treated as white.
		step.addLeaf(str, (char)('a'+x) + "" + (char)('a'+y));
		
		// Each label point gets a letter from its array position, so the third entry at x=2, y=2
		// becomes "cc:c".
		JSONArray lbArray = jo.getJSONArray("LB");
		if(lbArray.size() > 0) {
			List<String> list = new ArrayList<String>();
			for(int i = 0; i < lbArray.size(); i++) {
				JSONObject lboj = lbArray.getJSONObject(i);
				x = lboj.getInt("x");
				y = lboj.getInt("y");
				list.add("" + (char)('a' + x) + (char)('a' + y) + ":" + ((char)('a'+i)));
			}
			step.addLeaf(new Leaf("LB",list));
		}
		// An empty comment adds no C leaf. addLeaf's own blank check also drops whitespace-only
		// comments.
		String comment = jo.getString("comment");
		if(!comment.equals("")) {
			step.addLeaf("C", comment);
		}
		return step;
	}
	
	/**
	 * Yields one Step per element, in array order. The steps are not linked to each other.
	 */
	public static List<Step> fromJSONArray(JSONArray ja) {
		List<Step> list = new ArrayList<Step>();
		for(int i = 0; i < ja.size(); i++) {
			JSONObject jo = ja.getJSONObject(i);
			list.add(Step.fromJSONObject(jo));
		}
		return list;
	}
}
