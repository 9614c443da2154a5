/*
 * Records a sequence of Go moves on a 19-line board and turns them into text codes that stay the
 * same when the position is mirrored, rotated or has its colors swapped. addStep normalizes each
 * incoming move using flags fixed by the first move (color flip, x and y mirroring) and by the
 * first move off the x==y diagonal (x/y swap), then stores it, marks the matrix and appends its
 * code. The Z-code methods sort moves by anti-diagonal and join their codes. getMinZCodeString and
 * getOnlyZCodeString try all eight board symmetries and keep the smallest string; getOnlyNextStep
 * reuses the symmetry chosen by the last getOnlyZCodeString call.
 */
package com.brirorio.match.analysis;

import com.brirorio.chessmanual.Gostep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

//过程
public class Steps
{
	//定义比赛过程中使用的常量
	public final static int BoardSize=19;
	/**
	 * A first move whose x or y is above this (11 to 18 on the 0-based 19-line board) makes
	 * addStep mirror that axis for every move.
	 */
	public final static int HalfBoardSize=10;
	
	
	/**
	 * Moves in the order they were added, already normalized by addStep; transform fills its
	 * result's list directly, skipping normalization.
	 */
	ArrayList<Step> list=new ArrayList<Step>();
	
	/**
	 * Codes of the normalized moves, appended by addStep only, so transform results leave it
	 * empty.
	 */
	StringBuilder stepString=new StringBuilder();
	
	int step1color=1;
	int XYswap=0;
	/**
	 * The number last passed to addStep, which need not equal the list size.
	 */
	int stepNumber=0;
	
	
	
	/**
	 * These flags are set at most once, from the first move (or the first off-diagonal move for
	 * XYneedchange), and then apply to every later move.
	 */
	boolean colorneedchange=false;
	boolean XYneedchange=false;
	boolean Xneedchanged=false;
	boolean Yneedchanged=false;
	/**
	 * Stays true while every move so far has x==y, because swapping such moves changes nothing;
	 * the first move with x!=y decides the swap for good.
	 */
	boolean XYequals=true;
	
	Matrix matrix=new Matrix();
	
	public Steps()
	{
		
	}
	
	
	
	public Steps(String stepsString)
	{
		// Reads the string as two-character move codes, numbering them 1, 2, 3…; an odd length
		// makes the last substring call throw.
		this();
		
		if(stepsString==null) stepsString="";
		
		int num=stepsString.length();
		for(int i=0;i<num;i+=2)
		{
			String string=stepsString.substring(i, i+2);
			addStep(new Step(string), i/2+1);
		}
	}
	
	public void addStep(Step step,int stepNumber)
	{
		list.add(step);
		this.stepNumber=stepNumber;
		
		// Only the first move sets the color and axis flags, so every game is stored as if color 1
		// moved first in the lower quadrant.
		if(list.size()==1)
		{
			step1color=step.color;
			
			if(step1color==2)
				colorneedchange=true;
			
			if(step.x>HalfBoardSize) Xneedchanged=true;
			if(step.y>HalfBoardSize) Yneedchanged=true;
		}
		
		if(colorneedchange)
		{
			step.changeColor();
		}
		
		if(Xneedchanged)
		{
			// Mirrors the axis, e.g. x=15 becomes 19-15-1=3.
			step.x=BoardSize-step.x-1;
		}
		
		if(Yneedchanged)
		{
			step.y=BoardSize-step.y-1;
		}	
		
		
		if(XYequals)
		{
			if(step.x!=step.y)
			{
				XYequals=false;
				// Swaps only when x>y, so the first off-diagonal move always ends with x<y, e.g.
				// (5,2) is stored as (2,5).
				if(step.x>step.y)
					XYneedchange=true;
			}
		}
		
		// Runs after mirroring, so the swap decision above sees the mirrored coordinates.
		if(XYneedchange)
		{
			step.swapXY();
		}
		
		// Color 1 is marked as 1 and any other color as -1.
		matrix.setValue(step.x, step.y, step.color==1?1:-1);
		stepString.append(step.toStringBuilder());
	}
	
	public void addStep(int x,int y,int color,int stepNumber)
	{
		addStep(new Step(x, y, color), stepNumber);
	}
	
	public void addStep(Gostep step,int stepNumber)
	{
		addStep(new Step(step.getX(), step.getY(), step.getC()), stepNumber);
	}
	
	public String getStepString()
	{
		return stepString.toString();
	}
	
	public String getStepString(int stepnumber)
	{
		// Assumes two characters per move, so stepnumber 3 returns the first six characters; a
		// count past the stored moves throws.
		return stepString.substring(0,stepnumber*2);
	}
	
	public int getStep1color()
	{
		return step1color;
	}
	
	public int getXYswap()
	{
		// Reports the x/y swap flag as 1 or 0.
		return XYneedchange?1:0;
	}
	
	public int getStepNumber()
	{
		return stepNumber;
	}
	
	public int size()
	{
		return list.size();
	}
	
	public Step getStep(int index)
	{
		return list.get(index);
	}
	
	public boolean isXYneedchange()
	{
		return XYneedchange;
	}
	
	public boolean isXneedchanged()
	{
		return Xneedchanged;
	}
	
	public boolean isYneedchanged()
	{
		return Yneedchanged;
	}
	
	
	
	/////////////////////////////////////////
	public static String makeOnlyZCodeString(String step)
	{
		if(step==null) return "";
		// Passing 0 asks for all moves.
		return new Steps(step).getOnlyZCodeString(0);
	}
	
	/**
	 * Orders moves by x+y and then by x, e.g. (4,0) with sum 4 sorts before (2,3) with sum 5.
	 */
	static Comparator<Step> zComparator=new Comparator<Step>(){

		public int compare(Step st1, Step st2)
		{
			int deltexy=st1.x+st1.y-(st2.x+st2.y);
			if(deltexy!=0) return deltexy;
			
			return st1.x-st2.x;
		}
		
	};
	
	static Comparator<String> lowerComparator = new Comparator<String>(){

		public int compare(String st1, String st2)
		{
			return st1.compareToIgnoreCase(st2);
		}
	};
	
	public String getZCodeString()
	{
		return getZCodeString(0);
	}
	
	public String getZCodeString(int stepnum)
	{
		ArrayList<Step> templist=new ArrayList<Step>();
		// templist is still empty here, so the test is just stepnum>=1, which takes the first
		// stepnum moves; 0 or less takes all.
		if(stepnum>=1&&stepnum!=templist.size())
		{
			for(int i=0;i<list.size();i++)
			{
				if(i<stepnum)
				{
					templist.add(list.get(i));
				}
				else break;
			}
		}
		else templist.addAll(list);
		
		Collections.sort(templist, zComparator);

		StringBuilder sb=new StringBuilder();

		for(Step step:templist)
		{
			sb.append(step.toStringBuilder());
		}
		String zcode=sb.toString();
		
		if(zcode.length()==0) return "";

		//对Z呼吸进行处理。
		if(Character.isUpperCase(zcode.charAt(0))) return zcode; 

		// Flips the case of every letter so the result starts uppercase; a code and its
		// color-swapped twin then give the same string.
		sb=new StringBuilder(zcode.length());
		
		for(int index=0;index<zcode.length();index++)
		{
			char ch=zcode.charAt(index);
			if(Character.isUpperCase(ch))
			{
				sb.append(Character.toLowerCase(ch));
			}
			else
			{
				sb.append(Character.toUpperCase(ch));
			}
		}
		return sb.toString();
	}
	
	
	//获取围棋数据类似str的最小表达形式
	public String getMinZCodeString()
	{
		return getMinZCodeString(BoardSize);
	}
	public String getMinZCodeString(int boardsize)
	{
		ArrayList<Step> templist=new ArrayList<Step>();
		templist.addAll(list);

		List<String> zlist = new ArrayList<String>();
		List<StepCoder> coderlist = getCoderList(boardsize);
		for (final StepCoder coder : coderlist) {
			// Sorting by the lowercased coded letters ignores color, so each symmetry orders its
			// moves by the same x+y then x rule as zComparator.
			Collections.sort(templist, new Comparator<Step>() {

				public int compare(Step st1, Step st2) {
					String c1 = coder.code(st1);
					String c2 = coder.code(st2);
					int x1 = Character.toLowerCase(c1.charAt(0));
					int y1 = Character.toLowerCase(c1.charAt(1));
					int x2 = Character.toLowerCase(c2.charAt(0));
					int y2 = Character.toLowerCase(c2.charAt(1));
					int deltexy = x1 + y1 - (x2 + y2);
					if (deltexy != 0)
						return deltexy;

					return x1 - x2;
				}
			});
			StringBuilder sb = new StringBuilder();

			for (Step step : templist) {
				sb.append(coder.code(step));
			}

			zlist.add(sb.toString());
		}

		// Compared ignoring case, so color doesn't decide which symmetry wins; ties keep the
		// earlier coder since the sort is stable.
		Collections.sort(zlist, lowerComparator);

		// Z分析的结果，对呼吸进行处理。
		String zcode = zlist.get(0);
		if (zcode.length() == 0)
			return "";
		if (Character.isUpperCase(zcode.charAt(0)))
			return zcode;

		StringBuilder sb = new StringBuilder(zcode.length());

		for (int index = 0; index < zcode.length(); index++) {
			char ch = zcode.charAt(index);
			if (Character.isUpperCase(ch)) {
				sb.append(Character.toLowerCase(ch));
			} else {
				sb.append(Character.toUpperCase(ch));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Turns one move into two letters after a fixed board symmetry.
	 */
	abstract static class StepCoder
	{
		public abstract String code(Step step);
	}
	
	/**
	 * Caches one coder list per board size so getCoderList builds each list only once.
	 */
	static Hashtable<Integer,List<StepCoder>> coderlistht=new Hashtable<Integer,List<StepCoder>>();
	
	/**
	 * Builds eight coders, one per symmetry of the square: identity, x mirrored, both mirrored, y
	 * mirrored, then the same four with x and y swapped.
	 */
	public static List<StepCoder> getCoderList(final int boardsize)
	{
		List<StepCoder> coderlist=coderlistht.get(boardsize);
		if(coderlist!=null)
			return coderlist;
		
		coderlist = new ArrayList<StepCoder>();

		coderlistht.put(boardsize, coderlist);
		
		coderlist.add(new StepCoder() {
			
			public String code(Step step) {
				char Letter = step.color == 1 ? 'A' : 'a';
				StringBuilder sb=new StringBuilder();
				// Base 'A' for color 1 and 'a' otherwise, e.g. color 1 at (2,3) gives "CD", the
				// other color "cd".
				sb.append((char) (Letter + step.x)).append((char) (Letter + step.y));
				return sb.toString();
			}
		});
		
		coderlist.add(new StepCoder() {
			
			public String code(Step step) {
				char Letter = step.color == 1 ? 'A' : 'a';
				StringBuilder sb=new StringBuilder();
				// Mirrors x on the given size, e.g. x=2 on 19 lines becomes 16, coded 'Q' for
				// color 1.
				sb.append((char) (Letter + (boardsize - 1 - step.x))).append((char) (Letter + step.y));
				return sb.toString();
			}
		});

		coderlist.add(new StepCoder() {
			
			public String code(Step step) {
				char Letter = step.color == 1 ? 'A' : 'a';
				StringBuilder sb=new StringBuilder();
				sb.append((char) (Letter + (boardsize - 1 - step.x))).append((char) (Letter + (boardsize - 1 - step.y)));
				return sb.toString();
			}
		});

		coderlist.add(new StepCoder() {
			
			public String code(Step step) {
				char Letter = step.color == 1 ? 'A' : 'a';
				StringBuilder sb=new StringBuilder();
				sb.append((char) (Letter + step.x)).append((char) (Letter + (boardsize - 1 - step.y)));
				return sb.toString();
			}
		});

		
		coderlist.add(new StepCoder() {
			
			public String code(Step step) {
				char Letter = step.color == 1 ? 'A' : 'a';
				StringBuilder sb=new StringBuilder();
				sb.append((char) (Letter + step.y)).append((char) (Letter + step.x));
				return sb.toString();
			}
		});
		
		coderlist.add(new StepCoder() {
			
			public String code(Step step) {
				char Letter = step.color == 1 ? 'A' : 'a';
				StringBuilder sb=new StringBuilder();
				sb.append((char) (Letter + step.y)).append((char) (Letter + (boardsize - 1 - step.x)));
				return sb.toString();
			}
		});

		
		coderlist.add(new StepCoder() {
			
			public String code(Step step) {
				char Letter = step.color == 1 ? 'A' : 'a';
				StringBuilder sb=new StringBuilder();
				sb.append((char) (Letter + (boardsize - 1 - step.y))).append((char) (Letter + (boardsize - 1 - step.x)));
				return sb.toString();
			}
		});

		coderlist.add(new StepCoder() {
			
			public String code(Step step) {
				char Letter = step.color == 1 ? 'A' : 'a';
				StringBuilder sb=new StringBuilder();
				sb.append((char) (Letter + (boardsize - 1 - step.y))).append((char) (Letter + step.x));
				return sb.toString();
			}
		});
		
		return coderlist;
	}
	
	/**
	 * Each flag is 1 to apply it; the swap is done before the mirrors, the same order
	 * getOnlyNextStep uses.
	 */
	Steps transform(int xySwap,int Xinverse,int Yinverse)
	{
		Steps steps=new Steps();
		for(int i=0;i<list.size();i++)
		{
			Step step=new Step(list.get(i));
			if(xySwap==1) step.swapXY();
			if(Xinverse==1) step.x=BoardSize-step.x-1;
			if(Yinverse==1) step.y=BoardSize-step.y-1;
			steps.list.add(step);
		}

		return steps;
	}
	
	/**
	 * Reorders list in place, so later getStep and getOnlyNextStep indices follow the sorted
	 * order.
	 */
	void zSort()
	{
		Collections.sort(list, zComparator);
	}
	
	/**
	 * The symmetry picked by the last getOnlyZCodeString call; all zero (no change) until it runs.
	 */
	int only_xySwap=0;
	int only_xInverse=0;
	int only_yInverse=0;
	
	
	/**
	 * Tries all 2×2×2 combinations of swap and mirrors and keeps the smallest code by
	 * case-sensitive compareTo; on a tie the earlier combination stays.
	 */
	public String getOnlyZCodeString(int stepnumber)
	{
		String onlyzcode=null;
		
		for(int xySwap=0;xySwap<=1;xySwap++)
		{
			for(int xInverse=0;xInverse<=1;xInverse++)
			{
				for(int yInverse=0;yInverse<=1;yInverse++)
				{
					Steps steps=transform(xySwap, xInverse, yInverse);
					String zcode=steps.getZCodeString(stepnumber);
					
					//只取一个Z最小的组合。
					if(onlyzcode==null||onlyzcode.compareTo(zcode)>0)
					{
						only_xySwap=xySwap;
						only_xInverse=xInverse;
						only_yInverse=yInverse;
						onlyzcode=zcode;
					}
				}
			}
		}
		
		return onlyzcode;
	}
	
	/**
	 * Maps a stored move into the orientation last picked by getOnlyZCodeString, so call that
	 * first.
	 */
	public String getOnlyNextStep(int index)
	{
		Step step=new Step(list.get(index));
		if(only_xySwap==1) step.swapXY();
		if(only_xInverse==1) step.x=BoardSize-step.x-1;
		if(only_yInverse==1) step.y=BoardSize-step.y-1;
		return step.toString();
	}
	
	
	public static void main(String[] args) {
		System.out.println(new Steps("CDPC").getOnlyZCodeString(0));
	}

}
