/*
 * Holds a keyword's ID, text, optional description and a selection flag; database rows use the
 * first constructor and selectable entries the second.
 */
package com.brirorio.keyword;

public class Keyword {
	int ID;
	String Word;
	String Description;
	boolean Selected;
	
	public Keyword(int id, String keyWord, String description) {
		ID = id;
		Word = keyWord;
		Description = description;
		Selected=false;
	}
	
	public Keyword(int id, String keyWord, boolean selected){
		ID = id;
		Word = keyWord;
		Description = null;
		Selected=selected;
	}

	public int getID() {
		return ID;
	}

	public String getWord() {
		return Word;
	}

	public String getDescription() {
		if(Description==null) return "";
		return Description;
	}

	public void setID(int id) {
		ID = id;
	}

	public void setWord(String keyWord) {
		Word = keyWord;
	}

	/**
	 * Empty text is stored as null, so getDescription returns an empty string in both cases.
	 */
	public void setDescription(String description) {
		Description = description;
		if(Description.isEmpty()) Description=null;
	}

	public boolean isSelected() {
		return Selected;
	}

	public void setSelected(boolean selected) {
		Selected = selected;
	}

}
