/*
 * Holds one game-detail row and cleans its name on every read rather than when the name is stored.
 */
package com.brirorio.baseinfo;

import com.brirorio.util.Tools;

public class GameDetailBase{

	int ID;
	String Name;
	int MatchNumber;
	int GeneralID;
	int Tiezi;
	float TieNumber;
	int LayoutLevel;
	
	/**
	 * Arguments follow the DAO's column order, with the match count last, so they do not follow
	 * the field order.
	 */
	public GameDetailBase(int generalID, int id, String name, int tiezi, float tienumber, int LayoutLevel, int matchNumber){
		GeneralID = generalID;
		ID = id;
		Name = name;
		MatchNumber = matchNumber;

		Tiezi = tiezi;
		TieNumber = tienumber;
		this.LayoutLevel = LayoutLevel;
	}
		
	public int getTiezi() {
		return Tiezi;
	}
	public void setTiezi(int tiezi) {
		Tiezi = tiezi;
	}
	public float getTieNumber() {
		return TieNumber;
	}
	public void setTieNumber(float tieNumber) {
		TieNumber = tieNumber;
	}
	public int getID() {
		return ID;
	}
	public String getName(){
		// Removes CR, LF and tab, turns each ASCII apostrophe into U+2019 and trims before calling
		// Tools.removeScriptCode; for example " A'B\n" becomes "A’B" before that call. A null Name
		// throws NullPointerException.
		return Tools.removeScriptCode(Name.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").replaceAll("'", "\u2019").trim());
	}
	public int getMatchNumber() {
		return MatchNumber;
	}
	public int getGeneralID() {
		return GeneralID;
	}
	public void setID(int id) {
		ID = id;
	}
	public void setName(String name) {
		Name = name;
	}
	public void setMatchNumber(int matchNumber) {
		MatchNumber = matchNumber;
	}
	public void setGeneralID(int generalID) {
		GeneralID = generalID;
	}

	public int getLayoutLevel() {
		return LayoutLevel;
	}

	public void setLayoutLevel(int layoutLevel) {
		LayoutLevel = layoutLevel;
	}
}
