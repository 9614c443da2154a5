/*
 * Holds one sign-up row for a game, filled by JoinTableDAO. Besides plain accessors, it formats
 * its two dates as year-month-day text and turns the Quit and Validate flags into a status label.
 * main is a standalone demo that masks an 11-digit number and the text between 省 and 市 with
 * regular expressions.
 */
package com.brirorio.sitegame;

import java.util.Date;

public class JoinTable {
	int ID;
	int GameID;
	int UserID;
	String UserName;
	String UserMemo;
	Date joinDate;
	boolean Quit;
	boolean Validate;
	String SysMemo;
	Date SysMemoDate;
	
	public JoinTable(int iD, int gameID, int userID, String userName,
			String userMemo, Date joinDate,
			boolean quit, boolean validate, 
			String sysMemo, Date sysMemoDate) {
		super();
		ID = iD;
		GameID = gameID;
		UserID = userID;
		UserName = userName;
		UserMemo = userMemo;
		this.joinDate = joinDate;
		Quit = quit;
		Validate = validate;
		SysMemo = sysMemo;
		SysMemoDate = sysMemoDate;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getGameID() {
		return GameID;
	}
	public void setGameID(int gameID) {
		GameID = gameID;
	}
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public Date getJoinDate() {
		return joinDate;
	}

	public String getJoinDateString() {
		// %1$tF prints the date as year-month-day; a null joinDate prints "null" rather than
		// throwing.
		return String.format("%1$tF", joinDate);
	}
	public void setJoinDate(Date joinDate) {
		this.joinDate = joinDate;
	}

	public String getUserMemo() {
		return UserMemo;
	}
	public void setUserMemo(String userMemo) {
		UserMemo = userMemo;
	}
	public boolean isValidate() {
		return Validate;
	}
	public void setValidate(boolean validate) {
		Validate = validate;
	}
	public String getSysMemo() {
		// Returns an empty string instead of null so page code can print it directly.
		return SysMemo==null?"":SysMemo;
	}
	public void setSysMemo(String sysMemo) {
		SysMemo = sysMemo;
	}
	public Date getSysMemoDate() {
		return SysMemoDate;
	}

	public String getSysMemoDateString() {
		if(SysMemoDate==null)return "";
		return String.format("%1$tF", SysMemoDate);
	}
	public void setSysMemoDate(Date sysMemoDate) {
		SysMemoDate = sysMemoDate;
	}
	public boolean isQuit() {
		return Quit;
	}
	public void setQuit(boolean quit) {
		Quit = quit;
	}
	public String getStatus(){
		// Quit is checked first, so a withdrawn sign-up shows the withdrawn label even if it was
		// also validated.
		if(this.Quit){
			return "报名退出";
		} else if(this.Validate){
			return "报名有效";
		} else{
			return "报名无效";
		}
	}
	
	public static void main(String[] argv){
		String s = "某某省某某市某单位 某班 member@mail.example TEL:13800000000";
		// The possessive {11}+ matches a run of exactly 11 digits, and each run is replaced by the
		// fixed masked text, so "TEL:" followed by 11 digits becomes "TEL:1**********".
		String regex = "[0-9]{11}+";
		String ts = s.replaceAll(regex, "1**********");
		// The greedy [^\r]+ spans from the first 省 to the last 市 on a stretch without a carriage
		// return, so the sample's 某某省某某市 part becomes 某某省**市.
		regex = "省[^\r]+市";
		ts = ts.replaceAll(regex, "省**市");
		
		System.out.println(ts);
	}
}
