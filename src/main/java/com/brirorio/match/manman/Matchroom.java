/*
 * Holds the settings shared by every game in one room: id, name, description, creation date, the
 * linked site game and loop with their names, and the timing settings. It also holds a show flag,
 * the date the room takes effect, and a count of tables in use. MatchroomDAO builds instances from
 * query rows through the 16-argument constructor, where usingTable is the number of the room's
 * tables with a seated player, and isIdle is derived from that count.
 */
package com.brirorio.match.manman;

import java.util.Date;

/**
 * 对局室。
 * 对局室对应一类对局的设置，是该类对局中各局共有的属性，目前为：比赛种类、基本用时、读秒用时、读秒次数。
 */
public class Matchroom {

	int ID;
	String Name;
	String Description;
	Date createDate;
	
	/**
	 * These -1 and empty-string defaults hold until a setter or the full constructor replaces
	 * them; the five-argument constructor leaves them as they are.
	 */
	int SiteGameID=-1;
	String SiteGameName="";
	String SimpleSiteGameName="";
	
	int SiteGameLoopID=-1;
	String SiteGameLoopName="";

	public int getSiteGameID() {
		return SiteGameID;
	}

	public void setSiteGameID(int siteGameID) {
		SiteGameID = siteGameID;
	}

	public String getSiteGameName() {
		return SiteGameName;
	}

	public void setSiteGameName(String siteGameName) {
		SiteGameName = siteGameName;
	}

	public int getSiteGameLoopID() {
		return SiteGameLoopID;
	}

	public void setSiteGameLoopID(int siteGameLoopID) {
		SiteGameLoopID = siteGameLoopID;
	}

	public String getSiteGameLoopName() {
		return SiteGameLoopName;
	}

	public void setSiteGameLoopName(String siteGameLoopName) {
		SiteGameLoopName = siteGameLoopName;
	}

	//room中正使用的桌子数
	int usingTable;

	//用时设置
	int BaseTime;
	/**
	 * Stored as plain ints with no unit attached in this class; MatchroomDAO copies them straight
	 * from and to the matching columns.
	 */
	int RewardTime;
	int Overtime; 
	int Overtime_times;
	
	//是否显示对局室 
	int isShow = 1;
	
	//对局室生效时间
	Date validateDate;
	
	public Matchroom() {

	}
	
	/**
	 * Leaves the site game fields at their defaults, the timing fields at 0 and validateDate null.
	 */
	public Matchroom(int id, String name, String desc, Date createDate, int usingTable) {
		this.ID = id;
		this.Name = name;
		this.Description = desc;
		this.createDate = createDate;
                this.usingTable = usingTable;
                this.isShow = 1;   //默认显示
	}
	
	public Matchroom(int id, String name, String desc, Date createDate, int usingTable,int SiteGameID,String SiteGameName,String SimpleSiteGameName
			,int SiteGameLoopID,String SiteGameLoopName, int BaseTime, int rewardTime, int Overtime, int Overtime_times,int isShow, Date validateDate) {
		this.ID = id;
		this.Name = name;
		this.Description = desc;
		this.createDate = createDate;
       
		this.usingTable = usingTable;
		
		this.SiteGameID = SiteGameID;
		this.SiteGameName = SiteGameName;
		this.SimpleSiteGameName=SimpleSiteGameName;
		this.SiteGameLoopID = SiteGameLoopID;
		this.SiteGameLoopName = SiteGameLoopName;
		
		this.BaseTime=BaseTime;
		this.RewardTime = rewardTime;
		this.Overtime=Overtime;
		this.Overtime_times=Overtime_times;
		
		this.isShow = isShow;
		this.validateDate = validateDate;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String desc) {
		Description = desc;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * True only when usingTable is exactly 0; any other value, including a negative one set
	 * through setUsingTable, reports the room as in use.
	 */
	public boolean isIdle() {
		if (usingTable == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int getUsingTable() {
		return usingTable;
	}

	public void setUsingTable(int usingTable) {
		this.usingTable = usingTable;
	}

	

	public String getSimpleSiteGameName() {
		return SimpleSiteGameName;
	}

	public void setSimpleSiteGameName(String simpleSiteGameName) {
		SimpleSiteGameName = simpleSiteGameName;
	}

	public int getBaseTime() {
		return BaseTime;
	}

	public void setBaseTime(int baseTime) {
		BaseTime = baseTime;
	}

	public int getOvertime() {
		return Overtime;
	}

	public void setOvertime(int overtime) {
		Overtime = overtime;
	}

	public int getOvertime_times() {
		return Overtime_times;
	}

	public void setOvertime_times(int overtimeTimes) {
		Overtime_times = overtimeTimes;
	}

	public int getRewardTime() {
		return RewardTime;
	}

	public void setRewardTime(int rewardTime) {
		RewardTime = rewardTime;
	}

	/**
	 * Returns the raw int kept in isShow, not a boolean.
	 */
	public int getShow() {
		return isShow;
	}

	public void setShow(int isShow) {
		this.isShow = isShow;
	}

	public Date getValidateDate() {
		return validateDate;
	}

	public void setValidateDate(Date validateDate) {
		this.validateDate = validateDate;
	}
}
