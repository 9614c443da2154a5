/*
 * Holds one SiteGameLoop row as LoopDAO reads it, plus two values the DAO derives by query: how
 * many SiteGameGroup rows point at this loop, and the name of the joined Man_Man_Room. Setters
 * change only this object and never touch the database.
 */
package com.brirorio.sitegame;

import java.util.Date;

public class Loop {
	int ID;
	int SiteGameID;
	String Name;
	String HoldPlace;
	Date LastDatetime;
	int CreateUserID;
	Date CreateDatetime;
	
	/**
	 * A snapshot from LoopDAO's count subquery, taken when the row was read. LoopDAO.deleteLoop
	 * recounts in the database rather than using this value, so changing it here has no effect on
	 * deletion.
	 */
	int groupCount;
	/**
	 * Set in the database by LoopDAO.settingLoopRoom. Both LoopDAO.settingLoopRoom and
	 * LoopDAO.settingGroupRoom treat a negative stored value as no room assigned.
	 */
	int Man_Man_roomID;
	/**
	 * Taken from the joined room row through isnull, so it stays non-null even when no room
	 * matches Man_Man_roomID.
	 */
	String Man_Man_roomName;

	public Loop(int iD, int siteGameID, String name, String holdPlace,
			Date lastDatetime, int createUserID, Date createDatetime,
			int groupCount, int Man_Man_roomID, String Man_Man_roomName) {
		super();
		ID = iD;
		SiteGameID = siteGameID;
		Name = name;
		HoldPlace = holdPlace;
		LastDatetime = lastDatetime;
		CreateUserID = createUserID;
		CreateDatetime = createDatetime;
		this.groupCount = groupCount;
		this.Man_Man_roomID = Man_Man_roomID;
		this.Man_Man_roomName = Man_Man_roomName;
	}
	
	public int getMan_Man_roomID() {
		return Man_Man_roomID;
	}

	public void setMan_Man_roomID(int man_Man_roomID) {
		Man_Man_roomID = man_Man_roomID;
	}

	public String getMan_Man_roomName() {
		return Man_Man_roomName;
	}

	public void setMan_Man_roomName(String man_Man_roomName) {
		Man_Man_roomName = man_Man_roomName;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getSiteGameID() {
		return SiteGameID;
	}
	public void setSiteGameID(int siteGameID) {
		SiteGameID = siteGameID;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getHoldPlace() {
		return HoldPlace;
	}
	public void setHoldPlace(String holdPlace) {
		HoldPlace = holdPlace;
	}
	public Date getLastDatetime() {
		return LastDatetime;
	}
	/**
	 * 获取最后一轮比赛时间的字符串表示，格式是yyyy-MM-dd
	 * @return
	 */
	public String getLastDatetimeString() {
		return String.format("%1$tF", LastDatetime);
	}
	public void setLastDatetime(Date lastDatetime) {
		LastDatetime = lastDatetime;
	}
	public int getCreateUserID() {
		return CreateUserID;
	}
	public void setCreateUserID(int createUserID) {
		CreateUserID = createUserID;
	}
	public Date getCreateDatetime() {
		return CreateDatetime;
	}
	public void setCreateDatetime(Date createDatetime) {
		CreateDatetime = createDatetime;
	}
}
