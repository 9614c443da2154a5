/*
 * Holds a general game's ID and name together with its edition and match counts.
 */
package com.brirorio.baseinfo;

import com.brirorio.util.Tools;

public class GameGeneralBase {
	int ID;
	String Name;
	int DetailNumber;
	int MatchNumber;
	public GameGeneralBase(int id, String name, int detailNumber,
			int matchNumber) {
		super();
		this.ID = id;
		this.Name = name;
		this.DetailNumber = detailNumber;
		this.MatchNumber = matchNumber;
	}
	public int getID() {
		return ID;
	}
	public void setID(int id) {
		this.ID = id;
	}
	public String getName() {
		// Rewrites the stored Name itself: line breaks and tabs are stripped, ASCII apostrophes
		// become ’, and the result is trimmed. An empty result yields "NoName" without being
		// stored, and a null Name throws.
		Name = Name.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "")
				.replaceAll("\'", "’").trim();
		return (Name.length()==0)?"NoName":Tools.removeScriptCode(Name);
	}
	public void setName(String name) {
		this.Name = name;
	}
	public int getDetailNumber() {
		return DetailNumber;
	}
	public void setDetailNumber(int detailNumber) {
		this.DetailNumber = detailNumber;
	}
	public int getMatchNumber() {
		return MatchNumber;
	}
	public void setMatchNumber(int matchNumber) {
		this.MatchNumber = matchNumber;
	}
	
}
