/*
 * Holds one news photo's metadata (its ID, owning news ID, name, width, height and extension) as
 * NewsDAO fills it from SiteGameNewsPhoto; no image bytes are kept.
 */
package com.brirorio.sitegame.news;

import com.brirorio.util.Tools;

public class NewsPhoto {
	int ID;
	int NewsID;
	String Name;
	int Width;
	int Heigth;
	String Ext;

	public NewsPhoto() {
	}

	/**
	 * The InforID argument is stored as NewsID.
	 */
	public NewsPhoto(int ID, int InforID, String Name, int Width, int Heigth,
			String Ext) {
		this.ID = ID;
		this.NewsID = InforID;
		this.Name = Name;
		this.Width = Width;
		this.Heigth = Heigth;
		this.Ext = Ext;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public void setNewsID(int InforID) {
		this.NewsID = InforID;
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public void setWidth(int Width) {
		this.Width = Width;
	}

	public void setHeigth(int Heigth) {
		this.Heigth = Heigth;
	}

	public void setExt(String Ext) {
		this.Ext = Ext;
	}

	public int getID() {
		return ID;
	}

	public int getNewsID() {
		return NewsID;
	}

	public String getName() {
		// Filtered through Tools.removeScriptCode on every call; the stored Name is not changed.
		return Tools.removeScriptCode(Name);
	}

	public int getWidth() {
		return Width;
	}

	public int getHeigth() {
		return Heigth;
	}

	public String getExt() {
		return Ext;
	}
}
