/*
 * Plain holder for a user's extended profile: an int UserId and eleven String fields, set either
 * all at once through the twelve-argument constructor or one by one through setters, and read back
 * through matching getters. No value is checked, so nulls and empty strings pass straight through.
 */
package com.brirorio.common;

/**
 * The extended profile of a site user: one row of table siteuserextend.
 */
public class SiteUserExtend
{
	/**
	 * Links the profile to a site user by ID; nothing here checks that such a user exists.
	 */
	int UserId;
	String Industry;
	String Duty;
	String Education;
	String MonthlyPlay;
	String Marriage;
	String QQ;
	String ICQ;
	String MSN;
	String Address;
	String Postalcode;
	String Phone;

	public SiteUserExtend()
	{
	}

	/**
	 * Arguments bind in field order and all but the first are Strings, so arguments given in the
	 * wrong order still compile and land in the wrong fields.
	 */
	public SiteUserExtend(int UserId, String Industry, String Duty, String Education, String MonthlyPlay, String Marriage, String QQ, String ICQ, String MSN, String Address, String Postalcode, String Phone)
	{
		this.UserId = UserId;
		this.Industry = Industry;
		this.Duty = Duty;
		this.Education = Education;
		this.MonthlyPlay = MonthlyPlay;
		this.Marriage = Marriage;
		this.QQ = QQ;
		this.ICQ = ICQ;
		this.MSN = MSN;
		this.Address = Address;
		this.Postalcode = Postalcode;
		this.Phone = Phone;
	}

	/**
	 * Each setter only assigns its own field and leaves the others unchanged.
	 */
	public void setUserId(int UserId) { this.UserId = UserId; }
	public void setIndustry(String Industry) { this.Industry = Industry; }
	public void setDuty(String Duty) { this.Duty = Duty; }
	public void setEducation(String Education) { this.Education = Education; }
	public void setMonthlyPlay(String MonthlyPlay) { this.MonthlyPlay = MonthlyPlay; }
	public void setMarriage(String Marriage) { this.Marriage = Marriage; }
	public void setQQ(String QQ) { this.QQ = QQ; }
	public void setICQ(String ICQ) { this.ICQ = ICQ; }
	public void setMSN(String MSN) { this.MSN = MSN; }
	public void setAddress(String Address) { this.Address = Address; }
	public void setPostalcode(String Postalcode) { this.Postalcode = Postalcode; }
	public void setPhone(String Phone) { this.Phone = Phone; }

	public int getUserId() { return this.UserId; }
	public String getIndustry() { return this.Industry; }
	public String getDuty() { return this.Duty; }
	public String getEducation() { return this.Education; }
	public String getMonthlyPlay() { return this.MonthlyPlay; }
	public String getMarriage() { return this.Marriage; }
	public String getQQ() { return this.QQ; }
	public String getICQ() { return this.ICQ; }
	public String getMSN() { return this.MSN; }
	public String getAddress() { return this.Address; }
	public String getPostalcode() { return this.Postalcode; }
	public String getPhone() { return this.Phone; }
}
