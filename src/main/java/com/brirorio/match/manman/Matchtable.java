/*
 * Holds one table's state as a mutable bean whose only logic is two rule-text lookups. Every field
 * is package-private with a plain getter and setter, and the full constructor fills all 34 fields
 * in one call. Most per-player data comes in Left/Right pairs that are stored independently, and
 * nothing here keeps the two sides consistent, so callers own that. The rule getters pass tiezi
 * and tieNumber to MatchService.
 */
package com.brirorio.match.manman;

import com.brirorio.match.MatchService;

import java.util.Date;

public class Matchtable {
	/**
	 * Stays -1 after the no-argument constructor, which is the only default this class sets, so -1
	 * tells an unfilled instance from one built through the full constructor.
	 */
	int ID;
	int roomID;
	int matchID;
	int leftUserID;
	int rightUserID;
	String leftUserName;
	String rightUserName;
	/**
	 * Accessor names keep this field's spelling, so the bean property is leftUserIPAddess while
	 * its pair is rightUserIPAddress; code that looks properties up by name must use both
	 * spellings.
	 */
	String leftUserIPAddess;
	String rightUserIPAddress;
	
	/**
	 * Dates are held by reference: the getters return the very object stored, so mutating a
	 * returned Date changes this table too.
	 */
	Date leftUserSitDownDate;
	Date rightUserSitDownDate;
	Date leftUserActiveDate;
	Date rightUserActiveDate;

	int blackSide;
	int boardSize;
	int tiezi;
	float tieNumber;
	boolean isEnd;
	
	/**
	 * Fields from here on start with a capital letter while their setters take lower-case
	 * parameters, and the unqualified assignments in those setters depend on that difference; a
	 * parameter given the field's exact name would assign to itself.
	 */
	int SiteGameID;
	int SiteGameGroupID;
	int BaseTime;
	int RewardTime;
	int LeftHoldTime;
	int RightHoldTime;
	int LeftInterposeReq;
	int RightInterposeReq;
	int LeftReqEnd;
	int RightReqEnd;
	String presult;
	int OverTime;
	int OverTime_times;
	int LeftHoldOvertime_times;
	int RightHoldOvertime_times;
	int removed;

	/**
	 * Only ID is set; every other int is 0, the float 0.0, isEnd false and each String and Date
	 * null until a setter runs.
	 */
	public Matchtable() {
		ID = -1;
	}
	/**
	 * Arguments go by position in the same order as the field declarations, ending with removed.
	 * Swapping two same-typed ints, such as LeftHoldTime and RightHoldTime, still compiles, so
	 * call sites must follow this order exactly.
	 */
	public Matchtable(int id, int roomID, int matchID, int leftUserID, int rightUserID, 
			String leftUserName,String rightUserName,
String leftUserIPAddess,String rightUserIPAddress,
			Date leftUserSitDownDate,Date rightUserSitDownDate,Date leftUserActiveDate,Date rightUserActiveDate,
			 int blackSide, int boardsize, int tiezi, float tienumber, boolean isEnd, 
			 int SiteGameID, int SiteGameGroupID, int BaseTime, int RewardTime, 
			 int LeftHoldTime, int RightHoldTime, int LeftInterposeReq, int RightInterposeReq, int LeftReqEnd, int RightReqEnd, String presult,  
			 int Overtime, int Overtime_times, int LeftHoldOvertime_times, int RightHoldOvertime_times, int removed) {

		ID = id;
		this.roomID = roomID;
		this.matchID = matchID;
		this.leftUserID = leftUserID;
		this.rightUserID = rightUserID;
		this.leftUserName=leftUserName;
		this.rightUserName=rightUserName;
		this.leftUserSitDownDate=leftUserSitDownDate;
		this.rightUserSitDownDate=rightUserSitDownDate;
		this.leftUserIPAddess=leftUserIPAddess;
		this.rightUserIPAddress=rightUserIPAddress;

		this.leftUserActiveDate=leftUserActiveDate;
		this.rightUserActiveDate=rightUserActiveDate;
		this.blackSide = blackSide;
		boardSize = boardsize;
		this.tiezi = tiezi;
		tieNumber = tienumber;
		this.isEnd = isEnd;
		this.SiteGameID = SiteGameID;
		this.SiteGameGroupID = SiteGameGroupID; 
		this.BaseTime = BaseTime;
		this.RewardTime = RewardTime; 
		this.LeftHoldTime = LeftHoldTime;
		this.RightHoldTime = RightHoldTime; 
		this.LeftInterposeReq = LeftInterposeReq;
		this.RightInterposeReq = RightInterposeReq; 
		this.LeftReqEnd = LeftReqEnd;
		this.RightReqEnd = RightReqEnd;
		this.presult = presult;
		OverTime = Overtime;
		OverTime_times = Overtime_times; 
		this.LeftHoldOvertime_times = LeftHoldOvertime_times; 
		this.RightHoldOvertime_times = RightHoldOvertime_times; 
		this.removed = removed;  
	}

	
	public String getLeftUserIPAddess() {
		return leftUserIPAddess;
	}
	public void setLeftUserIPAddess(String leftUserIPAddess) {
		this.leftUserIPAddess=leftUserIPAddess;
	}
	public String getRightUserIPAddress() {
		return rightUserIPAddress;
	}
	public void setRightUserIPAddress(String rightUserIPAddress) {
		this.rightUserIPAddress=rightUserIPAddress;
	}
		
	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public int getRoomID() {
		return roomID;
	}

	public void setRoomID(int roomID) {
		this.roomID = roomID;
	}

	public int getMatchID() {
		return matchID;
	}

	public void setMatchID(int matchID) {
		this.matchID = matchID;
	}

	public int getLeftUserID() {
		return leftUserID;
	}

	public void setLeftUserID(int leftUserID) {
		this.leftUserID = leftUserID;
	}

	public int getRightUserID() {
		return rightUserID;
	}

	public void setRightUserID(int rightUserID) {
		this.rightUserID = rightUserID;
	}


	public Date getLeftUserSitDownDate() {
		return leftUserSitDownDate;
	}

	public void setLeftUserSitDownDate(Date leftUserSitDownDate) {
		this.leftUserSitDownDate = leftUserSitDownDate;
	}

	public Date getRightUserSitDownDate() {
		return rightUserSitDownDate;
	}

	public void setRightUserSitDownDate(Date rightUserSitDownDate) {
		this.rightUserSitDownDate = rightUserSitDownDate;
	}

	public Date getLeftUserActiveDate() {
		return leftUserActiveDate;
	}

	public void setLeftUserActiveDate(Date leftUserActiveDate) {
		this.leftUserActiveDate = leftUserActiveDate;
	}

	public Date getRightUserActiveDate() {
		return rightUserActiveDate;
	}

	public void setRightUserActiveDate(Date rightUserActiveDate) {
		this.rightUserActiveDate = rightUserActiveDate;
	}

	
	public int getBlackSide() {
		return blackSide;
	}

	public void setBlackSide(int blackSide) {
		this.blackSide = blackSide;
	}

	public int getBoardSize() {
		return boardSize;
	}

	public void setBoardSize(int boardSize) {
		this.boardSize = boardSize;
	}

	public int getTiezi() {
		return tiezi;
	}

	public void setTiezi(int tiezi) {
		this.tiezi = tiezi;
	}

	public float getTieNumber() {
		return tieNumber;
	}

	public void setTieNumber(float tieNumber) {
		this.tieNumber = tieNumber;
	}

	/**
	 * Named isEnd/setEnd, so JavaBeans introspection exposes this flag as the property end, not
	 * isEnd.
	 */
	public boolean isEnd() {
		return isEnd;
	}

	public void setEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

	public String getLeftUserName() {
		return leftUserName;
	}

	public void setLeftUserName(String leftUserName) {
		this.leftUserName = leftUserName;
	}

	public String getRightUserName() {
		return rightUserName;
	}

	public void setRightUserName(String rightUserName) {
		this.rightUserName = rightUserName;
	}

	/**
	 * Derives text from tiezi alone through the one-argument MatchService.getTieString; tieNumber
	 * has no effect here, unlike getRuleString.
	 */
	public String getRuleType() {
		return MatchService.getTieString(tiezi);
	}

	/**
	 * Uses the two-argument getTieString overload, so the same tiezi with different tieNumber
	 * values can yield different strings.
	 */
	public String getRuleString() {
		return MatchService.getTieString(tiezi, tieNumber);
	}
	public int getSiteGameID() {
		return SiteGameID;
	}

	public void setSiteGameID(int siteGameID) {
		SiteGameID = siteGameID;
	}

	public int getSiteGameGroupID() {
		return SiteGameGroupID;
	}

	public void setSiteGameGroupID(int siteGameGroupID) {
		SiteGameGroupID = siteGameGroupID;
	}

	public int getBaseTime() {
		return BaseTime;
	}

	public void setBaseTime(int baseTime) {
		BaseTime = baseTime;
	}

	public int getRewardTime() {
		return RewardTime;
	}

	public void setRewardTime(int rewardTime) {
		RewardTime = rewardTime;
	}

	public int getLeftHoldTime() {
		return LeftHoldTime;
	}

	public void setLeftHoldTime(int leftHoldTime) {
		LeftHoldTime = leftHoldTime;
	}

	public int getRightHoldTime() {
		return RightHoldTime;
	}

	public void setRightHoldTime(int rightHoldTime) {
		RightHoldTime = rightHoldTime;
	}

	public int getLeftInterposeReq() {
		return LeftInterposeReq;
	}

	public void setLeftInterposeReq(int leftInterposeReq) {
		LeftInterposeReq = leftInterposeReq;
	}

	public int getRightInterposeReq() {
		return RightInterposeReq;
	}

	public void setRightInterposeReq(int rightInterposeReq) {
		RightInterposeReq = rightInterposeReq;
	}

	public int getLeftReqEnd() {
		return LeftReqEnd;
	}

	public void setLeftReqEnd(int leftReqEnd) {
		LeftReqEnd = leftReqEnd;
	}

	public int getRightReqEnd() {
		return RightReqEnd;
	}

	public void setRightReqEnd(int rightReqEnd) {
		RightReqEnd = rightReqEnd;
	}

	public String getPresult() {
		return presult;
	}

	public void setPresult(String presult) {
		this.presult = presult;
	}

	public int getOverTime() {
		return OverTime;
	}

	public void setOverTime(int overTime) {
		OverTime = overTime;
	}

	/**
	 * Fields are package-private, so from outside this package OverTime_times and the two per-side
	 * overtime counts change only through these setters or the constructor.
	 */
	public int getOverTime_times() {
		return OverTime_times;
	}

	public void setOverTime_times(int overTimeTimes) {
		OverTime_times = overTimeTimes;
	}

	public int getLeftHoldOvertime_times() {
		return LeftHoldOvertime_times;
	}

	public void setLeftHoldOvertime_times(int leftHoldOvertimeTimes) {
		LeftHoldOvertime_times = leftHoldOvertimeTimes;
	}

	public int getRightHoldOvertime_times() {
		return RightHoldOvertime_times;
	}

	public void setRightHoldOvertime_times(int rightHoldOvertimeTimes) {
		RightHoldOvertime_times = rightHoldOvertimeTimes;
	}

	public int getRemoved() {
		return removed;
	}

	public void setRemoved(int removed) {
		this.removed = removed;
	}
}
