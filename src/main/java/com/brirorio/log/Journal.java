/*
 * Carries one journal entry, with its author's user ID and name, its date and its content, through
 * a constructor, getters and setters that do no checks.
 */
package com.brirorio.log;

import java.util.Date;

public class Journal {
	int ID;
	int UserID;
	String UserName;
	String Content;
	Date JDate;
	/**
	 * The Date reference is stored as passed, so changing that object later also changes what
	 * getJDate returns.
	 */
	public Journal(int id, int userID, String userName, Date date, String content) {
		super();
		ID = id;
		UserID = userID;
		UserName = userName;
		this.JDate=date;
		Content = content;
	}
	public int getID() {
		return ID;
	}
	public int getUserID() {
		return UserID;
	}
	public String getUserName() {
		return UserName;
	}
	public String getContent() {
		return Content;
	}
	public Date getJDate() {
		return JDate;
	}
	public void setID(int id) {
		ID = id;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public void setContent(String content) {
		Content = content;
	}
	public void setJDate(Date date) {
		this.JDate = date;
	}
	
}
