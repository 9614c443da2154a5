/*
 * Plain data holder for one row of the UserAction table, which links a user to another item by ID
 * and type.
 */
package com.brirorio.user;

import java.util.Date;

public class UserAction {
	/**
	 * Fields are package-visible so UserActionDAO can set them directly. Each ID starts at -1, and
	 * CreateDate starts as the construction time.
	 */
	int AID = -1;
	int UserID = -1;
	int ConnectID = -1;
	int ConnectType = -1;
	Date CreateDate = new Date();
	public int getAID() {
		return AID;
	}

	public void setAID(int aID) {
		AID = aID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public int getConnectID() {
		return ConnectID;
	}

	public void setConnectID(int connectID) {
		ConnectID = connectID;
	}

	public int getConnectType() {
		return ConnectType;
	}

	public void setConnectType(int connectType) {
		ConnectType = connectType;
	}

	public Date getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(Date createDate) {
		CreateDate = createDate;
	}
}
