/*
 * Holds one tournament's data as plain fields, filled either all at once by the full constructor
 * or one by one through the setters, and read back through matching getters. Nothing checks or
 * links the values: the dates need not be in order, the user IDs need not match the stored names,
 * and every setter simply overwrites its field.
 */
package com.brirorio.sitegame;

import java.util.Date;

/**
 * A tournament hosted on the site: one row of table SiteGame, with the names of its creator and last editor.
 */
public class SiteGame
{
	/**
	 * A plain int, so an ID that was never set reads as 0 rather than null.
	 */
	int ID;
	String Name;
	String SimpleName;
	String HoldUnit;
	String CoHoldUnit;
	String HoldPlace;
	/**
	 * HoldDate1 and HoldDate2 are independent; nothing requires one to precede the other, or
	 * either to be set.
	 */
	Date HoldDate1;
	Date HoldDate2;
	Date LastJoindate;
	int Tiezi;
	/**
	 * A float, so it keeps only about seven significant decimal digits.
	 */
	float Tienumber;
	int BaseTime;
	int RewardTime;
	String DeclareWords;
	String JoinCondition;
	/**
	 * The creator's ID and full name are stored side by side, and changing one through its setter
	 * leaves the other untouched.
	 */
	int CreateUserid;
	String CreateUserFullname;
	Date CreateDatetime;
	/**
	 * The last editor's ID, name and time are paired the same way as the creator fields, with
	 * nothing keeping them consistent.
	 */
	int ModifiedUserid;
	String ModifiedUserFullname;
	Date ModifiedDatetime;

	/**
	 * Leaves the ints at 0, Tienumber at 0.0f and every String and Date at null until the setters
	 * run.
	 */
	public SiteGame()
	{
	}

	/**
	 * The arguments come in the same order as the field declarations. Several runs of same-typed
	 * neighbours mean swapped arguments still compile, so match each position to the field it
	 * sets.
	 */
	public SiteGame(int ID, String Name, String SimpleName, String HoldUnit, String CoHoldUnit, String HoldPlace, Date HoldDate1, Date HoldDate2, Date LastJoindate, int Tiezi, float Tienumber, int BaseTime, int RewardTime, String DeclareWords, String JoinCondition, int CreateUserid, String CreateUserFullname, Date CreateDatetime, int ModifiedUserid, String ModifiedUserFullname, Date ModifiedDatetime)
	{
		this.ID = ID;
		this.Name = Name;
		this.SimpleName = SimpleName;
		this.HoldUnit = HoldUnit;
		this.CoHoldUnit = CoHoldUnit;
		this.HoldPlace = HoldPlace;
		this.HoldDate1 = HoldDate1;
		this.HoldDate2 = HoldDate2;
		this.LastJoindate = LastJoindate;
		this.Tiezi = Tiezi;
		this.Tienumber = Tienumber;
		this.BaseTime = BaseTime;
		this.RewardTime = RewardTime;
		this.DeclareWords = DeclareWords;
		this.JoinCondition = JoinCondition;
		this.CreateUserid = CreateUserid;
		this.CreateUserFullname = CreateUserFullname;
		this.CreateDatetime = CreateDatetime;
		this.ModifiedUserid = ModifiedUserid;
		this.ModifiedUserFullname = ModifiedUserFullname;
		this.ModifiedDatetime = ModifiedDatetime;
	}

	public void setID(int ID) { this.ID = ID; }
	public void setName(String Name) { this.Name = Name; }
	public void setSimpleName(String SimpleName) { this.SimpleName = SimpleName; }
	public void setHoldUnit(String HoldUnit) { this.HoldUnit = HoldUnit; }
	public void setCoHoldUnit(String CoHoldUnit) { this.CoHoldUnit = CoHoldUnit; }
	public void setHoldPlace(String HoldPlace) { this.HoldPlace = HoldPlace; }
	/**
	 * Dates are stored and returned by reference, so changing a Date after passing it in or
	 * reading it back also changes this object's value.
	 */
	public void setHoldDate1(Date HoldDate1) { this.HoldDate1 = HoldDate1; }
	public void setHoldDate2(Date HoldDate2) { this.HoldDate2 = HoldDate2; }
	public void setLastJoindate(Date LastJoindate) { this.LastJoindate = LastJoindate; }
	public void setTiezi(int Tiezi) { this.Tiezi = Tiezi; }
	public void setTienumber(float Tienumber) { this.Tienumber = Tienumber; }
	public void setBaseTime(int BaseTime) { this.BaseTime = BaseTime; }
	public void setRewardTime(int RewardTime) { this.RewardTime = RewardTime; }
	public void setDeclareWords(String DeclareWords) { this.DeclareWords = DeclareWords; }
	public void setJoinCondition(String JoinCondition) { this.JoinCondition = JoinCondition; }
	public void setCreateUserid(int CreateUserid) { this.CreateUserid = CreateUserid; }
	public void setCreateUserFullname(String CreateUserFullname) { this.CreateUserFullname = CreateUserFullname; }
	public void setCreateDatetime(Date CreateDatetime) { this.CreateDatetime = CreateDatetime; }
	public void setModifiedUserid(int ModifiedUserid) { this.ModifiedUserid = ModifiedUserid; }
	public void setModifiedUserFullname(String ModifiedUserFullname) { this.ModifiedUserFullname = ModifiedUserFullname; }
	public void setModifiedDatetime(Date ModifiedDatetime) { this.ModifiedDatetime = ModifiedDatetime; }

	public int getID() { return this.ID; }
	public String getName() { return this.Name; }
	public String getSimpleName() { return this.SimpleName; }
	public String getHoldUnit() { return this.HoldUnit; }
	public String getCoHoldUnit() { return this.CoHoldUnit; }
	public String getHoldPlace() { return this.HoldPlace; }
	public Date getHoldDate1() { return this.HoldDate1; }
	public Date getHoldDate2() { return this.HoldDate2; }
	public Date getLastJoindate() { return this.LastJoindate; }
	public int getTiezi() { return this.Tiezi; }
	public float getTienumber() { return this.Tienumber; }
	public int getBaseTime() { return this.BaseTime; }
	public int getRewardTime() { return this.RewardTime; }
	public String getDeclareWords() { return this.DeclareWords; }
	public String getJoinCondition() { return this.JoinCondition; }
	public int getCreateUserid() { return this.CreateUserid; }
	public String getCreateUserFullname() { return this.CreateUserFullname; }
	public Date getCreateDatetime() { return this.CreateDatetime; }
	public int getModifiedUserid() { return this.ModifiedUserid; }
	public String getModifiedUserFullname() { return this.ModifiedUserFullname; }
	public Date getModifiedDatetime() { return this.ModifiedDatetime; }
}
