package com.brirorio.filter;

import java.util.Date;

/**
 * One run of page hits by a user from the same IP address, with its first and last time and its hit count.
 */
public class UserRecord
{
	int UserID;
	String FullName;
	String IP;
	Date FirstTime;
	Date LastTime;
	int Count;

	/**
	 * Leaves UserID and Count at 0 and the other fields null until the setters fill them.
	 */
	public UserRecord()
	{
	}

	public UserRecord(int UserID, String FullName, String IP, Date FirstTime, Date LastTime, int Count)
	{
		// Dates are stored as passed, not copied, and the getters return the same objects, so
		// changing such a Date elsewhere also changes this record.
		this.UserID = UserID;
		this.FullName = FullName;
		this.IP = IP;
		this.FirstTime = FirstTime;
		this.LastTime = LastTime;
		this.Count = Count;
	}

	public void setUserID(int UserID) { this.UserID = UserID; }
	public void setFullName(String FullName) { this.FullName = FullName; }
	public void setIP(String IP) { this.IP = IP; }
	public void setFirstTime(Date FirstTime) { this.FirstTime = FirstTime; }
	public void setLastTime(Date LastTime) { this.LastTime = LastTime; }
	public void setCount(int Count) { this.Count = Count; }

	public int getUserID() { return this.UserID; }
	public String getFullName() { return this.FullName; }
	public String getIP() { return this.IP; }
	public Date getFirstTime() { return this.FirstTime; }
	public Date getLastTime() { return this.LastTime; }
	public int getCount() { return this.Count; }
}
