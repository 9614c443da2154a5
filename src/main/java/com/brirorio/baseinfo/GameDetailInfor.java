/*
 * Holds one tournament detail record as plain fields, keeping identifiers and dates as strings,
 * plus a count value that neither constructor sets. The getters for Name and HoldPlace pass the
 * value through Tools.removeScriptCode before returning it, so the displayed text can differ from
 * what was stored.
 */
package com.brirorio.baseinfo;

import com.brirorio.util.Tools;

public class GameDetailInfor {
	String ID;
	String GeneralID;
	String Name;
	String HoldDate;
	String FinishDate;
	String HoldPlace;
	int Tiezi;
	float TieNumber;
	int count=0;
	public GameDetailInfor(){
		// Defaults mark an unsaved record: both IDs are "-1" and the text fields are empty, so
		// getName and getHoldPlace work before any setter is called.
		ID="-1";
		GeneralID="-1";
		Name="";
		HoldDate="";
		FinishDate="";
		HoldPlace="";
	}

	/**
	 * Leaves count at 0. A null Name passed here makes getName throw NullPointerException because
	 * of trim.
	 */
	public GameDetailInfor(	String ID, String GeneralID, String Name,
			String HoldDate, String FinishDate, String HoldPlace,
			int Tiezi, float TieNumber) {
		this.ID = ID;
		this.GeneralID = GeneralID;
		this.Name = Name;
		this.HoldDate = HoldDate;
		this.FinishDate = FinishDate;
		this.HoldPlace = HoldPlace;
		this.Tiezi = Tiezi;
		this.TieNumber = TieNumber;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setGeneralID(String GeneralID) {
		this.GeneralID = GeneralID;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public void setHoldDate(String HoldDate) {
		this.HoldDate = HoldDate;
	}

	public void setFinishDate(String FinishDate) {
		this.FinishDate = FinishDate;
	}

	public void setHoldPlace(String HoldPlace) {
		this.HoldPlace = HoldPlace;
	}


	public String getID() {
		return ID;
	}

	public String getGeneralID() {
		return GeneralID;
	}

	public String getName() {
		// Trims before removing script code, which requires Name to be non-null.
		return Tools.removeScriptCode(Name.trim());
	}

	public String getHoldDate() {
		return HoldDate;
	}

	public String getFinishDate() {
		return FinishDate;
	}

	public String getHoldPlace() {
		return Tools.removeScriptCode(HoldPlace);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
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
}
