/*
 * Turns a list of Gostep moves into ChessSteps and works out captures by replaying them in order
 * on a BoardSize square board. For each move from fixedKoNumber on, happenEated sets the shared
 * currentstep, and processEated flood-fills each adjacent opposing group through collectChessman,
 * keeping groups with no empty neighbour. The kept stones are linked to the capturing move. Board
 * lookups scan backwards from currentstep and treat a stone captured by an earlier move as empty,
 * so captures must be recorded in move order.
 */
package com.brirorio.util.image;

import com.brirorio.chessmanual.Gostep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChessStepList
{
    List<ChessStep> list = new ArrayList<ChessStep>();
    
    int BoardSize=19; 
    /**
     * Counts the steps flagged fixed; processEat skips that many leading steps, so fixed steps are
     * expected at the start of the list.
     */
    int fixedKoNumber = 0;
    
	public ChessStepList(List<? extends Gostep> glist,int BoardSize)
    {
		this.BoardSize = BoardSize;
		if(glist==null) return;
		
		setGostep(glist);
    }
	public ChessStepList(int BoardSize)
	{
		this.BoardSize = BoardSize;
	}
	
	public ChessStep get(int index)
	{
		return list.get(index);
	}
    
    public void setGostep(List<? extends Gostep> glist)
    {
    	int index = 0;
		for(Gostep stp:glist)
		{
			// Each step's index is its list position, which getGostep compares against
			// currentstep.
			list.add(new ChessStep(stp,index));
			if(stp.isFixed()) fixedKoNumber++;
		    index++;
		}
		processEat();
    }
    public int size()
    {
    	
    	return list.size();
    }
    public ChessStep getStep(int i)
    {
    	return list.get(i);
    }
    
    public void setBoardSize(int BoardSize)
    {
    	this.BoardSize = BoardSize;
    }
    public ChessStep getLastStep()
	 {
	   return (size()==0?null:getStep(size()-1));
	 }
    
    /**
     * The move being replayed; getGostep and getGostepColor see the board as it stands at this
     * move.
     */
    private int currentstep = 0;
    private void processEat()
    {
    	for(int n=fixedKoNumber;n<size();n++)
    	{
    		happenEated(n);
    	}
    }
    
    public int getFixedKoNumber()
    {
    	return fixedKoNumber;
    }
    
    private void happenEated(int n)
    {
    	currentstep = n;
    	ChessStep gostep = getStep(n);
    	
    	List<ChessStep> eating = gostep.eatinglist;
    	// A move that already has a capture list is not rechecked.
    	if(eating!=null) return;
    	
    	// The opponent colour is 2 for a colour-1 move and 1 otherwise.
    	eating = processEated(gostep.getX(),gostep.getY(),gostep.getC()==1?2:1);
    	if(eating==null) return;
    	
    	for(ChessStep stp:eating)
    	{
    		stp.eatedby = gostep;
    	}
    	gostep.eatinglist = eating;
    }
    
    private List<ChessStep> processEated(int i,int j,int c)
    {
    	 List<ChessStep> obj1 = new ArrayList<ChessStep>();
    	 List<ChessStep> obj2 = new ArrayList<ChessStep>();
    	 List<ChessStep> obj3 = new ArrayList<ChessStep>();
    	 List<ChessStep> obj4 = new ArrayList<ChessStep>();
    	 
		 if(i>0)
		 {
			 collectChessman(obj1,i-1,j,c);
			 if(objHaveHole(obj1)) obj1 = null;
		 }
		 if(j>0)
		 {
			 collectChessman(obj2,i,j-1,c);
			 if(objHaveHole(obj2)) obj2 = null;
		 }
		 if(i<BoardSize-1)
		 {
			 collectChessman(obj3,i+1,j,c);
			 if(objHaveHole(obj3)) obj3 = null;
		 }
		 if(j<BoardSize-1)
		 {
			 collectChessman(obj4,i,j+1,c);
			 if(objHaveHole(obj4)) obj4 = null;
		 }
		 // Off-board or non-opposing neighbours leave an empty, non-null list, so null comes back
		 // only when all four neighbours hold opposing groups that still have a liberty; otherwise
		 // the result may be empty.
		 if(obj1==null&&obj2==null&&obj3==null&&obj4==null)
			 return null;
		 
    	 List<ChessStep> obj = new ArrayList<ChessStep>();
		 combine(obj,obj1);
		 combine(obj,obj2);
		 combine(obj,obj3);
		 combine(obj,obj4);
    	
    	return obj;
    }
    
    private void combine(List<ChessStep> list1,List<ChessStep> list2)
    {
    	if(list2==null) return;
    	
    	for(ChessStep stp:list2)
    	{
    		// Groups reached from two sides of the move are the same stones, so repeated stones
    		// are skipped.
    		if(list1.contains(stp)) continue;
    		list1.add(stp);
    	}
    }
    
    private static boolean containStep(List<ChessStep> obj,int i,int j)
	 {
		 Iterator<ChessStep> iterator = obj.iterator();
		 while(iterator.hasNext())
		 {
			ChessStep s = iterator.next();
			if(s.getX()==i&&s.getY()==j) 
				return true;
		 }
		 return false;
	 }
    private void collectChessman(List<ChessStep> obj,int i,int j,int c)
	 {
		 ChessStep gostp = getGostep(i,j);
		 if(gostp==null||gostp.getC()!=c) return;
		 obj.add(gostp);
		 
		 // containStep stops the recursion from revisiting stones already collected.
		 if(i>0&&(!containStep(obj,i-1,j)))
			 collectChessman(obj,i-1,j,c);
		 
		 if(j>0&&(!containStep(obj,i,j-1)))
			 collectChessman(obj,i,j-1,c);
		 
		 if(i<BoardSize-1&&(!containStep(obj,i+1,j)))
			 collectChessman(obj,i+1,j,c);
		 
		 if(j<BoardSize-1&&(!containStep(obj,i,j+1)))
			 collectChessman(obj,i,j+1,c);
	 }
	 
	
	 private boolean objHaveHole(List<ChessStep> obj)
	 {
		 for(ChessStep gostp:obj)
		 {
			  if(manHasHole(gostp.getX(),gostp.getY()))
			  return true;
		 }
		 return false;
	 }
	 
	 /**
	  * A liberty is any on-board orthogonal neighbour whose colour is 0.
	  */
	 private boolean manHasHole(int i,int j)
	 {
		 if(i>0&&getGostepColor(i-1,j)==0) return true;
		 else if(j>0&&getGostepColor(i,j-1)==0) return true;
		 else if(i<BoardSize-1&&getGostepColor(i+1,j)==0) return true;
		 else if(j<BoardSize-1&&getGostepColor(i,j+1)==0) return true;
		 
		 return false;
	 }
	 private ChessStep getGostep(int i,int j)
	 {
		// The latest move on the point wins, and the point counts as empty if a move before
		// currentstep captured that stone. For example, a stone captured at move 7 is still found
		// while move 7 is replayed, but not at move 10.
		for(int n=currentstep;n>=0;n--)
		{
			ChessStep gostp = getStep(n);
		    if(gostp.getX()==i&&gostp.getY()==j)
		    {
		    	ChessStep eatedbygostp = gostp.eatedby;
		    	if(eatedbygostp!=null&& eatedbygostp.index<currentstep)
		    		return null;
		    	
		    	return gostp;
		    }
		}
		return null;
	 }
	 /**
	  * Uses the same lookup as getGostep and gives 0 for an empty point.
	  */
	 private int getGostepColor(int i,int j)
	 {
		 for(int n=currentstep;n>=0;n--)
			{
				ChessStep gostp = getStep(n);
			    if(gostp.getX()==i&&gostp.getY()==j)
			    {
			    	ChessStep eatedbygostp = gostp.eatedby;
			    	if(eatedbygostp!=null&& eatedbygostp.index<currentstep)
			    		return 0;
			    	
			    	return gostp.getC();
			    }
			}
			return 0;
	 }
}
