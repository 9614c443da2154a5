/*
 * Holds one pairing of two players in a round: both user IDs and names, which side plays black, a
 * deadline, a done flag, a result code with its margin, and the IDs of a linked match and table
 * record. GroupDAO builds these objects from a join of SiteGameGroup with SiteUser, and its write
 * methods take plain values rather than a Group, so the setters change only this in-memory copy.
 */
package com.brirorio.sitegame;

import java.util.Date;

public class Group {
	int ID;
	int LoopID;//比赛轮次
	int TableID;//分组号,就是编号，打印用
	int User1ID;
	int User2ID;
	String User1Name;
	String User2Name;
	/**
	 * Stored in the database as an int; GroupDAO sets this to true only when the column equals 1,
	 * so any other stored value reads as white for user 1.
	 */
	boolean User1Black;
	Date LastDatetime;//最晚比赛日期//用户可溯及既往
	boolean Done;
	/**
	 * The code gives no numeric mapping for the outcomes listed beside it, so check the code that
	 * sets this before relying on a value.
	 */
	int Result; //用户1的结果 没过期、过期、弃权定输、胜、负、和
	float ResultNumber;//用户输赢的目数
	
	/**
	 * GroupDAO treats a Man_Man_TableID above zero as a real link to a Man_Man_Table row and
	 * ignores zero or negative values.
	 */
	int Man_Man_MatchID;//man与man比赛的MatchID
	int Man_Man_TableID;//对应桌ID
	/**
	 * The parameters interleave ID and name per user (user1id, user1name, user2id, user2name),
	 * matching the column order of GroupDAO's select rather than the field order above.
	 */
	public Group(int iD, int loopID, int tableID, int user1id,
			String user1name, int user2id, String user2name, boolean user1Black,
			Date lastDatetime, boolean done, int result, float resultNumber, int Man_Man_MatchID, int Man_Man_TableID) {
		super();
		ID = iD;
		LoopID = loopID;
		TableID = tableID;
		User1ID = user1id;
		User1Name = user1name;
		User2ID = user2id;
		User2Name = user2name;
		User1Black = user1Black;
		LastDatetime = lastDatetime;
		Done = done;
		Result = result;
		ResultNumber = resultNumber;
		this.Man_Man_MatchID = Man_Man_MatchID;
		this.Man_Man_TableID = Man_Man_TableID;
	}
	
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getLoopID() {
		return LoopID;
	}
	public void setLoopID(int loopID) {
		LoopID = loopID;
	}
	public String getUser1Name() {
		return User1Name;
	}
	public void setUser1Name(String user1Name) {
		User1Name = user1Name;
	}
	public String getUser2Name() {
		return User2Name;
	}
	public void setUser2Name(String user2Name) {
		User2Name = user2Name;
	}
	public int getTableID() {
		return TableID;
	}
	public void setTableID(int tableID) {
		TableID = tableID;
	}
	public int getUser1ID() {
		return User1ID;
	}
	public void setUser1ID(int user1ID) {
		User1ID = user1ID;
	}
	public int getUser2ID() {
		return User2ID;
	}
	public void setUser2ID(int user2ID) {
		User2ID = user2ID;
	}
	public boolean isUser1Black() {
		return User1Black;
	}
	public void setUser1Black(boolean user1Black) {
		User1Black = user1Black;
	}
	public Date getLastDatetime() {
		return LastDatetime;
	}
	public void setLastDatetime(Date lastDatetime) {
		LastDatetime = lastDatetime;
	}
	public boolean isDone() {
		return Done;
	}
	public void setDone(boolean done) {
		Done = done;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int result) {
		Result = result;
	}
	public float getResultNumber() {
		return ResultNumber;
	}
	public void setResultNumber(float resultNumber) {
		ResultNumber = resultNumber;
	}

	public int getMan_Man_MatchID() {
		return Man_Man_MatchID;
	}

	public void setMan_Man_MatchID(int man_Man_MatchID) {
		Man_Man_MatchID = man_Man_MatchID;
	}

	public int getMan_Man_TableID() {
		return Man_Man_TableID;
	}

	public void setMan_Man_TableID(int man_Man_TableID) {
		Man_Man_TableID = man_Man_TableID;
	}
	
	
}
