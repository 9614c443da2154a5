/*
 * Extends a match record with a live-broadcast state and the ID of a saved match. The state is a
 * plain int: 1 means live, 0 means the match is over, and any other value is a break; isInlive and
 * getInliveString read it, and setInlive changes it.
 */
package com.brirorio.match.inlive;

import com.brirorio.match.MatchBean;

import java.util.Date;

public class MatchInliveBean extends MatchBean
{
	
	/**
	 * 1 live, 0 ended, any other value a break in the broadcast.
	 */
	protected int MatchState;
	protected int savedMatchID;
	public MatchInliveBean()
	{
		super();
		// A new bean starts as live.
		MatchState=1;
	}
	
	//使用MatchBean初始化。
	public MatchInliveBean(MatchBean mb)
	{
		// Copies every MatchBean field through the full superclass constructor; savedMatchID keeps
		// its default of 0.
		super(mb.ID,mb.GameGeneralID,mb.GameGeneralName, mb.GameDetailID,
				mb.GameDetailName, mb.Loopnumber, mb.LoopName, mb.MatchName, 
				mb.BlackPlayerID, mb.BlackPlayerName,mb.WhitePlayerID,
				mb.WhitePlayerName, mb.BlackDan, mb.WhiteDan, mb.Result, 
				mb.ResultNumber, mb.TieZi, mb.TieNumber, mb.HandNumber, 
				mb.HoldPlace, mb.HoldDate, mb.Chessmanualtype, 
				mb.BlackPlace, mb.WhitePlace, mb.HitNumber, mb.CommentaryNumber,
				mb.UploaderID, mb.UploaderName, mb.Final);
		
		MatchState=1;
		// Sets the inherited SameMatchID to -1 for a bean built from another match.
		SameMatchID=-1;
	}
	
	public MatchInliveBean(int ID, int GameGeneralID,
			String GameGeneralName, int GameDetailID, String GameDetailName,
			int Loopnumber, String LoopName, String MatchName, int BlackPlayerID,
			String BlackPlayerName, int WhitePlayerID, String WhitePlayerName,
			String BlackDan, String WhiteDan, int Result, float ResultNumber,
			int TieZi, float TieNumber, int HandNumber, String HoldPlace,
			Date HoldDate, String Chessmanualtype, String BlackPlace,
			String WhitePlace, int HitNumber, 
			int CommentaryNumber, int UploaderID, String UploaderName, int Final,
			int MatchState,int savedmatchid)
	{
		super(ID, GameGeneralID, GameGeneralName, GameDetailID, 
				GameDetailName, Loopnumber, LoopName, MatchName, 
				BlackPlayerID, BlackPlayerName, WhitePlayerID, WhitePlayerName, 
				BlackDan, WhiteDan, Result, ResultNumber, TieZi, TieNumber, 
				HandNumber, HoldPlace, HoldDate, Chessmanualtype, BlackPlace, 
				WhitePlace, HitNumber,  CommentaryNumber, 
				UploaderID, UploaderName, Final);
		this.MatchState=MatchState;

		this.savedMatchID=savedmatchid;
	}
	
	public void setInlive(int MatchState)
	{
		this.MatchState=MatchState;
	}
	
	public int getInlive()
	{
		return MatchState;
	}
	
	//是否正在直播
	public boolean isInlive()
	{
		//正在直播
		if(MatchState==1) return true;
		
		//直播结束,MatchState==0
		//直播休息,其他值
		return false;
	}
	
	public String getInliveString()
	{
		// Returns "live now" for 1, "match over" for 0 and "live break" for any other value.
		if(MatchState==1) return "正在直播";
		if(MatchState==0) return "比赛结束";
		
		return "直播休息";
	}
	
	public int getSavedMatchID()
	{
		return savedMatchID;
	}
	
	public void setSavedMatchID(int savedMatchID)
	{
		this.savedMatchID=savedMatchID;
	}

}
