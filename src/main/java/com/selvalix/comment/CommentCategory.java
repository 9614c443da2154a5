/*
 * Holds one row of the CommentCategory table for CommentCategoryDAO; getID, getName, getLevel,
 * getParent and getType read CatID, CatName, CatLevel, CatParent and CatType.
 */
package com.selvalix.comment;

public class CommentCategory {
	private int CatID;
	private String CatName;
	private int CatLevel;
	private int CatParent;
	/**
	 * The byte type is bound with setByte on insert but widened to int by setInt on update.
	 */
	private byte CatType;
	
	public int getID() {
		return CatID;
	}
	public void setID(int id) {
		CatID = id;
	}
	public String getName() {
		return CatName;
	}
	public void setName(String value) {
		CatName = value;
	}
	public int getParent() {
		return CatParent;
	}
	public void setParent(int value) {
		CatParent = value;
	}
	public int getLevel() {
		return CatLevel;
	}
	public void setLevel(int value) {
		CatLevel = value;
	}
	public byte getType() {
		return CatType;
	}
	public void setType(byte value) {
		CatType = value;
	}

}
