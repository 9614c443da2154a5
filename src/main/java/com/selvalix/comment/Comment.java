/*
 * Holds one row of the Comment table as CommentDAO reads and writes it; the accessors use their
 * own names, so getID maps to CID, getCategoryID to CatID and getAuthorID to UID.
 */
package com.selvalix.comment;

import java.util.Date;

public class Comment {
	private int CID;
	private int CatID;
	private int UID;
	private int ConnectID;
	private String Title;
	private String Content;
	/**
	 * Dates stay null until set; CommentDAO.add binds a null date as SQL NULL.
	 */
	private Date CreateDate = null;
	private Date EditDate = null;
	/**
	 * Stored as a byte but exposed as a boolean: any positive value reads as true, and the setter
	 * writes only 0 or 1.
	 */
	private byte IsDelete = 0;
	private int Hits = 0;

	public int getID() {
		return CID;
	}
	public void setID(int value) {
		CID = value;
	}
	public int getCategoryID() {
		return CatID;
	}
	public void setCategoryID(int value) {
		CatID = value;
	}
	public int getAuthorID() {
		return UID;
	}
	public void setAuthorID(int value) {
		UID = value;
	}
	public int getConnectID() {
		return ConnectID;
	}
	public void setConnectID(int value) {
		ConnectID = value;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String value) {
		Title = value;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String value) {
		Content = value;
	}
	public Date getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(Date value) {
		CreateDate = value;
	}
	public Date getEditDate() {
		return EditDate;
	}
	public void setEditDate(Date value) {
		EditDate = value;
	}
	public boolean getIsDelete() {
		return IsDelete > 0;
	}
	public void setIsDelete(boolean value) {
		IsDelete = (byte) (value ? 1 : 0);
	}
	public int getHits() {
		return Hits;
	}
	public void setHits(int value) {
		Hits = value;
	}
	
}
