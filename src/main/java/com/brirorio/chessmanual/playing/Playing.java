/*
 * Checks whether a Go move is legal against a recorded sequence of moves, and counts captured
 * stones. The moves are held in a ChessStepList indexed from 0. Most queries take a
 * currentStepNumber and rebuild the board as it stood after that step by scanning the list,
 * treating a stone as gone once the step in its eatedby has an index no later than
 * currentStepNumber. canMove tests, in order: alternation of colour, a pass, an occupied point, an
 * empty neighbour, a surviving own group, then capture of an adjacent enemy group, with a
 * position-hash comparison for a lone-stone retake. Position hashes are cached on each step by
 * happenMAPMD5; the static canMoveto helpers fill that cache through freshManual before calling
 * canMove.
 */
package com.brirorio.chessmanual.playing;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.util.Tools;
import com.brirorio.util.image.ChessStep;
import com.brirorio.util.image.ChessStepList;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class Playing {
	/**
	 * Side length of the board; coordinates run from 0 to BoardSize-1, and canMove treats (-1,-1)
	 * as a pass.
	 */
	int BoardSize =19; 
	ChessStepList golist;
	
	/**
	 * Set by manHasHole to name the side that gave the liberty; canMove reads it straight after
	 * that call, so it only describes the latest check.
	 */
	String trueMessage;
	String falseMessage;
	
	public Playing(int BoardSize,List<? extends Gostep> list) {
		this.BoardSize=BoardSize;
		golist=new ChessStepList(list,BoardSize);
	}

	public Playing(List<? extends Gostep> list) {
		this(19,list);
	}
	
	public Playing(Prograss p) {
		this(Gostep.fromPrograss(p));
	}
	
	public Playing(Prograss p,int BoardSize) {
		this(Gostep.fromPrograss(p));
		this.BoardSize=BoardSize;
	}	
	
	public Playing(String sgf) throws ParseException {
		this(Prograss.fromString(sgf));
	}
	
	public Playing(String sgf,int BoardSize) throws ParseException {
		this(Prograss.fromString(sgf));
		this.BoardSize=BoardSize;		
	}


	/**
	 * Builds a fresh Playing, caches the position hash of every step, then tests (X,Y,C) as the
	 * move after the whole list.
	 */
	public static MoveMessage canMoveto(List< ? extends Gostep > list,int X,int Y,int C) {
		Playing p=new Playing(list);
		p.freshManual();
		return p.canMove(X, Y, C);
	}
	
	public static MoveMessage canMoveto(String sgf,int X,int Y,int C) throws ParseException {
		Playing p=new Playing(sgf);
		p.freshManual();
		return p.canMove(X, Y, C);		
	}
	
	public static MoveMessage canMoveto(int BoardSize,List< ? extends Gostep> list,int X,int Y,int C) {
		Playing p=new Playing(BoardSize,list);
		p.freshManual();
		return p.canMove(X, Y, C);
	}	
	
	/**
	 * Re-checks a recorded move: the first index steps are the history and step index is tested
	 * against them, e.g. index 3 tests step 3 against steps 0..2. An out-of-range index gives a
	 * refusal message instead of an exception.
	 */
	public static MoveMessage getMoveMessage(List<Gostep> golist,int index) {
		if (index<0||index>=golist.size()) return new MoveMessage(false,"index非法：="+index);
		
		List<Gostep> temp_golist=new ArrayList<Gostep>();
		for (int i = 0; i < index; i++) {
			temp_golist.add(golist.get(i));
		}
		Gostep step=golist.get(index);
		return canMoveto(temp_golist,step.X,step.Y,step.C);
	}
	
	public
	int getFixedKoNumber() {
		// Counts the steps that report isFixed across the whole list, independent of any step
		// number.
		int fixedKoNumber=0;
		for (int i = 0; i < golist.size(); i++) {
			ChessStep step=golist.get(i);
			if(step.isFixed()) fixedKoNumber++;
		}
		return fixedKoNumber;
	}
	
	/**
	 * Sums the capture-list sizes of every step of colour Clr from step 0 to currentStepNumber
	 * inclusive; a step whose capture list was never set counts as zero. currentStepNumber must be
	 * a valid index when the list is not empty.
	 */
	int getEatedNumber(int Clr,int currentStepNumber) {
		if (golist.size()==0) return 0;
		int num=0;
		for (int i = 0; i <= currentStepNumber; i++) {
			ChessStep gostep=golist.get(i);
			if (gostep.C==Clr) {
				List<ChessStep> eating=gostep.getEatinglist();
				if (eating!=null) {
					num+=eating.size();
				}
			}
		}
		
		return num;
	}
	
	public
	int getBlackEatedNumber(int currentStepNumber) {		
		// Black stones (colour 1) are the ones taken by white moves, so colour 2 is passed.
		return getEatedNumber(2,currentStepNumber);
	}
		
	public
	int getWhiteEatedNumber(int currentStepNumber) {		
		return getEatedNumber(1,currentStepNumber);
	}
		
	//处理前currentStepNumber个棋步
	void processstep(int currentStepNumber) {
		// Out-of-range step numbers are ignored; otherwise only the position hash of that step is
		// computed and cached.
		if (currentStepNumber>=golist.size()) return;
		
		//计算局面
		happenMAPMD5(currentStepNumber);
		
	}	
	
	/**
	 * Walks every step in order so each one has its hash cached before checkMAPRepeat compares
	 * against it.
	 */
	void freshManual() {
		for (int i = 0; i < golist.size(); i++) {
			processstep(i);
		}
	}
	
	//棋盘路数都从0算起，1～19路为0～18
	
	byte[] chessManulMAP(int currentStepNumber) {

		// Flat board, row-major by Y: cell (i,j) is at j*BoardSize+i, so on 19 lines (3,2) is
		// index 41. Cells start at 0, meaning empty.
		byte[] cms=new byte[BoardSize*BoardSize];
		
		int i,j,c;
		ChessStep gostep;
		
		for (int index = 0; index <= currentStepNumber; index++) {
			gostep=golist.get(index);
			
			ChessStep eatedby=gostep.eatedby;
			// A stone captured by a step no later than currentStepNumber is left out; a capture at
			// a later step still leaves it on the board.
			if (eatedby!=null&&eatedby.getIndex()<=currentStepNumber) continue;
			
			i=gostep.X;
			j=gostep.Y;
			
			// Passes and any other off-board coordinates write nothing.
			if (i<0||j<0||i>=BoardSize||j>=BoardSize) continue;
			
			c=gostep.C;
			
			int r=j*BoardSize+i;
			// Later steps overwrite earlier ones at the same point, so a point reused after a
			// capture shows its newest stone.
			cms[r]=(byte) c;
		}
		
		
		return cms;	
	}
	
	String chessManualMAPMD5(int currentStepNumber) {
		byte[] cms=chessManulMAP(currentStepNumber);
		
		StringBuilder cm=new StringBuilder();
		
		int i,j,index=0;
		// Each cell adds its colour as decimal text in array order, so a 19-line board gives a
		// 361-character string of 0, 1 and 2; i and j only count cells.
		for (i = 0; i < BoardSize; i++) {
			for (j = 0; j < BoardSize; j++) {
				cm.append(cms[index]==0?'0':String.valueOf(cms[index]));
				index++;
			}
		}
		
		try {
			return Tools.getMD5of(cm.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();			
		}
		
		// Reached only when MD5 is unavailable: the raw cell bytes are returned as a String
		// instead of a hash.
		return new String(cms);
	}
	
	/**
	 * Hashes the position that would follow playing colour c at (i,j) after step currentStepNumber
	 * while removing that step's own stone, the single-stone capture canMove is testing. It uses
	 * the same encoding as chessManualMAPMD5 so the two results compare directly.
	 */
	String chessManualMAPMD5X(int currentStepNumber,int i,int j,int c) {
		byte[] cms=chessManulMAP(currentStepNumber);
		int r=j*BoardSize+i;
		cms[r]=(byte) c;
		
		// That step's point is on the board here, because canMove only calls this after
		// containsLastStep found the stone inside a group collected from board points.
		ChessStep gostep=golist.get(currentStepNumber);
		r=gostep.Y*BoardSize+gostep.X;
		cms[r]=(byte) 0;
		
		StringBuilder cm=new StringBuilder();
		
		int index=0;
		for (i = 0; i < BoardSize; i++) {
			for (j = 0; j < BoardSize; j++) {
				cm.append(cms[index]==0?'0':String.valueOf(cms[index]));
				index++;
			}
		}
		
		try {
			return Tools.getMD5of(cm.toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();			
		}
		
		return new String(cms);

	}
	
	
	//判断在x，y处落子后的局面是否与之前某一手的局面相同（同形）
	boolean checkMAPRepeat(int currentStepNumber,int x, int y,int color) {
		
		ChessStep gostep;
		String thisMD5 = chessManualMAPMD5X(currentStepNumber,x,y,color);
		
		// Compares against steps currentStepNumber down to 1; step 0 is never compared. Missing
		// hashes are computed on demand, so the loop works even without freshManual.
		for (int index = currentStepNumber; index > 0; index--) {
			gostep=golist.get(index);
			
			if (gostep.getMapmd5()==null) {
				happenMAPMD5(index);
			}
			
			if (gostep.getMapmd5().equalsIgnoreCase(thisMD5)) {
				return true;
			}
		}		
		
		return false;
	}	
	
	void happenMAPMD5(int currentStepNumber) {
		ChessStep gostep=golist.get(currentStepNumber);
		
		// A cached hash is kept as is; if eatedby links change later, it still reflects the board
		// as it was when computed.
		if(gostep.getMapmd5()!=null) return;
		
		String md5=chessManualMAPMD5(currentStepNumber);
		gostep.setMapmd5(md5);
	}
	
	//提子处理。如果落子后，直接提掉相邻的对方的一个或多个子，只要四边有一个子，就形成提子局面。并将被提子添加到提子列表中。
	void happenEated(int currentStepNumber) {
		
		ChessStep gostep =golist.get(currentStepNumber);
		
		debuginfor("Step "+currentStepNumber+": "+gostep.X+","+gostep.Y+","+(gostep.C==1?"Black":"White")+"\r\n");
		

		
		List<ChessStep> eated;
		
		//获取提子集
		
		eated=gostep.getEatinglist();
		// An existing capture list means this step was already processed, so each step is handled
		// at most once.
		if(eated!=null) {
			debuginfor("eating 实现处理好\r\n");
			
			return;
		}

		
		//如果没有提子，则获取被吃子的集合
		
		debuginfor("获取被吃子的集合");
		// Looks for groups of the opposite colour (1 and 2 swap) next to the stone just placed.
		Hashtable<String,ChessStep> obj= processEated(gostep.X,gostep.Y,gostep.C==1?2:1,currentStepNumber);

		if (obj==null) {
			debuginfor("被吃子的集合为空\r\n");			
			return;
		}
		
		
		//如果提子不为空，则实现提子处理
		
		eated =new ArrayList<ChessStep>();
		
		// Each collected stone is marked as captured by this step; that eatedby link is what
		// getGostep, getGostepColor and chessManulMAP use to drop it from positions at or after
		// this step.
		Enumeration<ChessStep> e =obj.elements();
		while (e.hasMoreElements()) {
			ChessStep gstp=e.nextElement();
			eated.add(gstp);	
			
			gstp.eatedby=gostep; //提我的人
		}
		
		
		gostep.setEatinglist(eated);
	}
	
	Hashtable<String,ChessStep> processEated(int X,int Y,int C,int currentStepNumber) {
		// One table per side, keyed "i_j", so a group reached from two sides sits in two tables
		// but only once in the merged result.
		Hashtable<String,ChessStep> obj1 = new Hashtable<String,ChessStep>();
		Hashtable<String,ChessStep> obj2 = new Hashtable<String,ChessStep>();
		Hashtable<String,ChessStep> obj3 = new Hashtable<String,ChessStep>();
		Hashtable<String,ChessStep> obj4 = new Hashtable<String,ChessStep>();		
		
		int i=X,j=Y;
		int i1=i+1,j1=j+1;
		
		if (i>0) {
			collectChessman(obj1,i-1,j,C,currentStepNumber);
			debuginfor("左侧："+objtoString(obj1)+"\r\n");
			
			// The answer of objHaveHole only chooses the debug text here; the groups are merged
			// whatever it returns.
			if (objHaveHole(obj1,currentStepNumber)) {
				debuginfor("左侧未吃。\r\n");
			}
		}
		
		if (j>0) {
			collectChessman(obj2,i,j-1,C,currentStepNumber);
			debuginfor("上侧："+objtoString(obj2)+"\r\n");
			if (objHaveHole(obj2,currentStepNumber)) {
				debuginfor("上侧未吃。\r\n");
			}
		
		}
		
		if (i<BoardSize-1) {
			collectChessman(obj3,i1,j,C,currentStepNumber);		
			debuginfor("右侧："+objtoString(obj3)+"\r\n");
			
			if (objHaveHole(obj3,currentStepNumber)) {
				debuginfor("右侧未吃。\r\n");
			}
		}
		
		if (j<BoardSize-1) {
			collectChessman(obj4,i,j1,C,currentStepNumber);
			debuginfor("下侧："+objtoString(obj4)+"\r\n");
			if (objHaveHole(obj4,currentStepNumber)) {
				debuginfor("下侧未吃。\r\n");
			}
		}
		
		
		// No opposing stone on any side gives null rather than an empty table.
		if (obj1.size()==0&&obj2.size()==0&&obj3.size()==0&&obj4.size()==0 ) {
			//四边都没有对方的子，则直接返回空。
			return null;
		}
		
		Hashtable<String,ChessStep> obj = new Hashtable<String,ChessStep>();

		Enumeration<String> e =obj1.keys();
		while (e.hasMoreElements()) {
			String prop =e.nextElement();
			obj.put(prop, obj1.get(prop));		
		}	
		
		e =obj2.keys();
		while (e.hasMoreElements()) {
			String prop =e.nextElement();
			obj.put(prop, obj2.get(prop));		
		}	
		
		e =obj3.keys();
		while (e.hasMoreElements()) {
			String prop =e.nextElement();
			obj.put(prop, obj3.get(prop));		
		}	
		
		e =obj4.keys();
		while (e.hasMoreElements()) {
			String prop =e.nextElement();
			obj.put(prop, obj4.get(prop));		
		}	
		
		
		return obj;	
	}
	
	

	
	
	
	//递归搜集同色的棋子。已被提的棋子由getGostep排除。
	void collectChessman(Hashtable<String,ChessStep> obj,int i, int j,int C,int currentStepNumber) {
		// Flood fill: an empty point, a captured stone (both null from getGostep) or a different
		// colour ends the branch. Each stone is stored before recursing and neighbours already
		// stored are skipped, so each point is visited once and recursion depth is bounded by the
		// group size.
		ChessStep gostp =getGostep(i,j,currentStepNumber);		

		if (gostp==null||gostp.C!=C) return;
		
		obj.put(i+"_"+j, gostp);
		
		if (i>0&&obj.get((i-1)+"_"+j)==null)  //去重
			collectChessman(obj, i-1, j,C,currentStepNumber);
			
				
		if (j>0&&obj.get(i+"_"+(j-1))==null) //去重
			collectChessman(obj, i, j-1,C,currentStepNumber);
		
		if (i<BoardSize-1&&obj.get((i+1)+"_"+j)==null) //去重
			collectChessman(obj, i+1, j,C,currentStepNumber);
				
		if (j<BoardSize-1&&obj.get(i+"_"+(j+1))==null) //去重
			collectChessman(obj, i, j+1,C,currentStepNumber);
		
	}
	

	//判断集obj中是否有棋子有气。
	boolean objHaveHole(Hashtable<String,ChessStep > obj,int currentStepNumber) {
		// Keys are parsed back into coordinates; the first stone with an empty neighbour ends the
		// scan. manHasHole overwrites trueMessage as a side effect.
		Enumeration<String> e =obj.keys();
		
		while (e.hasMoreElements()) {
			String prop =e.nextElement();
			int p=prop.indexOf("_");
			
			int i=Integer.parseInt(prop.substring(0,p));
			int j=Integer.parseInt(prop.substring(p+1));
			
			if (manHasHole(i,j,currentStepNumber)) return true;
		}
		
		return false;
	}	
	
	boolean containsLastStep(Hashtable<String,ChessStep > obj,int currentStepNumber) {
		// True when the stone of step currentStepNumber is in obj; canMove pairs this with size 1
		// to spot a lone, just-played stone being retaken.
		if(golist.size()==0) return false;
		ChessStep gstp =golist.get(currentStepNumber);
		String prop = gstp.X+"_"+gstp.Y;
		if(obj.get(prop)!=null ) return true;
		return false;
	}	
	
	//实现判断第i，j处是否有气，且不能迭加。
	boolean manHasHole(int i, int j,int currentStepNumber) {
		
		// Checks left, up, right, down in that order and stops at the first empty neighbour. A
		// captured stone counts as empty because getGostepColor returns 0 for it.
		if (i>0&&getGostepColor(i-1,j,currentStepNumber)==0) {trueMessage="左边无子";
			//如果左边是被吃子，则在信息中注明。
			ChessStep step=getGostepx(i-1,j,currentStepNumber);
			// Only the left side reports a capture; the number is 1-based, so a stone taken by
			// step index 4 reads 被吃:5.
			if (step!=null&&step.eatedby!=null&&step.eatedby.getIndex()<=currentStepNumber){
				trueMessage+=",被吃:"+(step.eatedby.getIndex()+1);
			}
			
			return true;
		}
		
		if (j>0&&getGostepColor(i,j-1,currentStepNumber)==0) { trueMessage="上边无子";return true;}
		if (i<BoardSize-1&&getGostepColor(i+1,j,currentStepNumber)==0) {trueMessage="右边无子"; return true;}
		if (j<BoardSize-1&&getGostepColor(i,j+1,currentStepNumber)==0) {trueMessage="下边无子"; return true;}
		return false;
	}
	
	//判断i，j处除i0，j0以外是否有气。
	boolean manHasHoleEx(int i, int j,int i0,int j0,int currentStepNumber) {
		int i1=i+1,j1=j+1;
		
		// Each test skips the neighbour equal to (i0,j0), the point about to be filled; e.g. for
		// (5,5) with (i0,j0)=(4,5) the left neighbour is ignored. Empty means getGostep returned
		// null.
		if (i>0&&(i0!=i-1||j!=j0)&&getGostep(i-1,j,currentStepNumber)==null) return true;
		if (j>0&&(i!=i0||j0!=j-1)&&getGostep(i,j-1,currentStepNumber)==null) return true;
		if (i<BoardSize-1&&(i1!=i0||j!=j0)&&getGostep(i1,j,currentStepNumber)==null) return true;
		if (j<BoardSize-1&&(i!=i0||j1!=j0)&&getGostep(i,j1,currentStepNumber)==null) return true;
		return false;
	}
	
	//如果没有棋子或棋子已完成被提，则返回null。
	ChessStep getGostep(int i, int j,int currentStepNumber) {
		if (golist.size()==0) return null;
		
		
		// Scans backwards so the newest stone at (i,j) decides; if that stone is captured by
		// currentStepNumber the point counts as empty, and older stones there are not examined.
		for (int n = currentStepNumber; n >= 0; n--) {
			ChessStep gostp =golist.get(n);
			if (gostp.X==i&&gostp.Y==j) {
				// Only reachable when (i,j) itself is negative, as for a pass at (-1,-1).
				if (gostp.X<0||gostp.Y<0) return null;
				ChessStep eatedgostp =gostp.getEatedby();
				if (eatedgostp!=null&&eatedgostp.getIndex()<=currentStepNumber) {
					return null;
				}
				
				return gostp;
			}
		}
		
		return null;
	}
	
	ChessStep getLastGostep() {

		// Always the final step of the whole list, not of a currentStepNumber; canMove uses it for
		// the alternation check.
		if (golist.size()==0) return null;
		return  golist.get(golist.size()-1);
	}
	
	//无棋子返回null。有棋子返回Gostep。
	ChessStep getGostepx(int i, int j,int currentStepNumber) {
		// Unlike getGostep this ignores captures and returns the newest stone ever placed at the
		// point, which lets manHasHole report what captured it.
		if (i<0||j<0||i>=BoardSize||j>=BoardSize) return null;
		
		
		for (int n = currentStepNumber; n >= 0; n--) {
			ChessStep gostp =golist.get(n);
			if (gostp.X==i&&gostp.Y==j) {
				return gostp;
			}
		}
		
		return null;
	}
	
	//判定i0，j0处的操作是否有效。
	//判断集obj中每个棋子是否有气。
	boolean objHaveHoleEx(Hashtable<String,ChessStep > obj,int i0,int j0,int currentStepNumber) {
		// True as soon as any stone has a liberty other than (i0,j0); an empty table yields false.
		Enumeration<String> e =obj.keys();
		
		while (e.hasMoreElements()) {
			String prop =e.nextElement();
			int p=prop.indexOf("_");
			
			int i=Integer.parseInt(prop.substring(0,p));
			int j=Integer.parseInt(prop.substring(p+1));
			
			if (manHasHoleEx(i,j,i0,j0,currentStepNumber)) return true;
			
		}
				
		return false;
	}	

	
	//判定落子的合法性。判断逻辑包含：棋局逻辑，各方位的判断，同形判断
	//判断是否可以落子
	public MoveMessage canMove(int X, int Y,int C) {
		return canMove(X,Y,C,golist.size()-1);
	}
	
	public MoveMessage canMove(int X, int Y,int C,int currentStepNumber) {
		if(golist.size()==0 ) 
			return new MoveMessage(true,"空棋盘，尽情落子吧");
		
		ChessStep  lastgo=getLastGostep();
		// Colours must alternate with the final step of the whole list, even when
		// currentStepNumber is earlier.
		if ((lastgo!=null )&&lastgo.C==C) return new MoveMessage(false,String.format("与最后一手(%1$d,%2$d)同色%3$d",X,Y,C));
		
		//排除弃手一步的情况。
		if (X==-1&&Y==-1) return new MoveMessage(true,"弃手一步，允许");
		
		// Checked before liberties: a point holding a live stone is refused outright.
		if (getGostep(X, Y,currentStepNumber)!=null) 
			return new MoveMessage(false,String.format("(%1$d,%2$d)处已有落子",X,Y));
		
		//按照气的判定。如果有气但打劫了，就不能识别出来。
		if (manHasHole(X, Y,currentStepNumber))//如果落子处有气，则可落
			return new MoveMessage(true,String.format("(%1$d,%2$d)处有气[%3$s]",X,Y,trueMessage));
				
		int X1=X+1,Y1=Y+1;
		
		// All own-colour groups touching the point share one table, since the new stone would join
		// them into one group.
		Hashtable<String,ChessStep> obj= new Hashtable<String,ChessStep>();
		
		if (X>0) 
			collectChessman(obj,X-1,Y,C,currentStepNumber);
		if (Y>0) 
			collectChessman(obj,X,Y-1,C,currentStepNumber);
		
		if (X<BoardSize-1) 
			collectChessman(obj,X1,Y,C,currentStepNumber);
		if (Y<BoardSize-1) 
			collectChessman(obj,X,Y1,C,currentStepNumber);
		
		// The joined group lives if any stone has a liberty other than (X,Y), which the new stone
		// fills.
		if (objHaveHoleEx(obj,X,Y,currentStepNumber))
			return new MoveMessage(true,"落子后己方（同色棋子集）还有气，可落"+objtoString(obj));
		
		// 3-C swaps 1 and 2.
		int vc=3-C;
		String vcs=(vc==1?"黑":"白");
		// Sides are tried left, up, right, down; the first enemy group left without liberties
		// decides the answer and message.
		if (X>0) {
			obj= new Hashtable<String,ChessStep>();
			collectChessman(obj,X-1,Y,vc,currentStepNumber);
			
			if(!obj.isEmpty()&& !objHaveHoleEx(obj,X,Y,currentStepNumber)) {
				// The position hash is compared only when the captured group is one stone placed
				// by step currentStepNumber; a larger capture is accepted without that test.
				if(obj.size()==1&&containsLastStep(obj,currentStepNumber)&&checkMAPRepeat(currentStepNumber,X,Y,C))
					return new MoveMessage(false,"左侧"+vcs+"棋被杀，但形成同形禁手。"+objtoString(obj));
				else return new MoveMessage(true,"左侧"+vcs+"棋被杀，可落"+objtoString(obj));
			}
		}
		
		if (Y>0) {
			obj= new Hashtable<String,ChessStep>();
			collectChessman(obj,X,Y-1,vc,currentStepNumber);
			
			if(!obj.isEmpty()&&!objHaveHoleEx(obj,X,Y,currentStepNumber)) {
				if(obj.size()==1&&containsLastStep(obj,currentStepNumber)&&checkMAPRepeat(currentStepNumber,X,Y,C))
					return new MoveMessage(false,"上侧"+vcs+"棋被杀，但形成同形禁手。"+objtoString(obj));
				else return new MoveMessage(true,"上侧"+vcs+"棋被杀，可落"+objtoString(obj));
			}
		}
		
		if (X<BoardSize-1) {
			obj= new Hashtable<String,ChessStep>();
			collectChessman(obj,X1,Y,vc,currentStepNumber);
			if(!obj.isEmpty()&&!objHaveHoleEx(obj,X,Y,currentStepNumber)) {
				if(obj.size()==1&&containsLastStep(obj,currentStepNumber)&&checkMAPRepeat(currentStepNumber,X,Y,C))
					return new MoveMessage(false,"右侧"+vcs+"棋被杀，但形成同形禁手。"+objtoString(obj));
				else return new MoveMessage(true,"右侧"+vcs+"棋被杀，可落"+objtoString(obj));
			}
		}
		
		if (Y<BoardSize-1) {
			obj= new Hashtable<String,ChessStep>();
			collectChessman(obj,X,Y1,vc,currentStepNumber);
			if(!obj.isEmpty()&&!objHaveHoleEx(obj,X,Y,currentStepNumber)) {
				if(obj.size()==1&&containsLastStep(obj,currentStepNumber)&&checkMAPRepeat(currentStepNumber,X,Y,C))
					return new MoveMessage(false,"下侧"+vcs+"棋被杀，但形成同形禁手。"+objtoString(obj));
				else return new MoveMessage(true,"下侧"+vcs+"棋被杀，可落"+objtoString(obj));
			}
		}
		
		//己方无气，也不能提对方的子，则不能落子。
		return new MoveMessage(false,"无气，且不能杀"+vcs+"棋，非法");
	}
	
	
	int getGostepColor(int i, int j,int currentStepNumber) {
		ChessStep gostp;
		// Same backwards scan as getGostep but yields the colour, with 0 for no stone or a stone
		// captured by currentStepNumber; currentStepNumber must be a valid index.
		for (int n = currentStepNumber; n >= 0; n--) {
			gostp =golist.get(n);			
			
			if (gostp.X==i&&gostp.Y==j) {
				ChessStep eatedgostp =gostp.eatedby;
				if (eatedgostp!=null&&eatedgostp.getIndex()<=currentStepNumber) {
					return 0;
				} else {
					return gostp.C;	
				}
			}
		}
		
		return 0;
	}
	
	String objtoString(Hashtable<String,ChessStep > obj) {
		StringBuilder str=new StringBuilder("{");
		int i,j;
		ChessStep gstp;
		// Walks the board by X then Y, so output follows coordinate order rather than Hashtable
		// order, e.g. {(2,3) (2,4,7) } where 7 is the 0-based index of the capturing step.
		for (i = 0; i < BoardSize; i++) {
			for (j = 0; j < BoardSize; j++) {
				gstp =obj.get(i+"_"+j);
				if (gstp!=null) {
					ChessStep eatedby=gstp.getEatedby();
					String eatedString="";
					if (eatedby!=null) {
						eatedString=","+eatedby.getIndex() ;					
					}
						
					str.append("("+i+","+j+eatedString+") ");
				}
				
			}
		}
				
		str.append("}");
		
		return str.toString();	
	}
	
	
	/**
	 * Off by default; set it to print the trace from happenEated and processEated.
	 */
	boolean debuginfordisplay=false;
	void debuginfor(String infor) {
		if (!debuginfordisplay) return;
		System.out.println(infor);
	}
	
	/**
	 * Result of a legality check: can holds the verdict and msg the reason text.
	 */
	public static class MoveMessage {
		boolean can;
		String msg;
		
		public MoveMessage(boolean c, String m) {
			can=c;
			msg=m;
		}
		
		public boolean isCan() {
			return can;
		}
		
		public String getMessage() {
			return msg;
		}
	}
}
