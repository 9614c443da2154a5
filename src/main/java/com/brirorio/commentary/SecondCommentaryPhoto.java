/*
 * Holds the metadata of one photo attached to a second commentary, as built by
 * SecondCommentaryDAO.getPhotoList from the ID, size, byte length, name and extension columns; the
 * image bytes are not carried.
 */
package com.brirorio.commentary;

import com.brirorio.util.Tools;

public class SecondCommentaryPhoto {
	int ID;
	int SecondCommentaryID;
	int Width;
	int Height;
	int Length;
	String Name;
	String ext;
	public SecondCommentaryPhoto(int id, int commentaryID, int width, 
							 int height, int length, String Name, String ext) {
		super();
		this.ID = id;
		this.SecondCommentaryID = commentaryID;
		this.Width = width;
		this.Height = height;
		this.Length = length;
		this.Name = Name;
		this.ext = ext;
	}
	public int getID() {
		return ID;
	}
	public int getSecondCommentaryID() {
		return SecondCommentaryID;
	}
	public int getWidth() {
		return Width;
	}
	public int getHeight() {
		return Height;
	}
	public int getLength() {
		return Length;
	}
	/**
	 * Name and ext are stored raw by the constructor and setters, and are passed through
	 * Tools.removeScriptCode each time they are read.
	 */
	public String getName() {
		return Tools.removeScriptCode(Name);
	}
	public String getExt() {
		return Tools.removeScriptCode(ext);
	}
	
	public void setID(int id) {
		ID = id;
	}
	public void setSecondCommentaryID(int secondCommentaryID) {
		SecondCommentaryID = secondCommentaryID;
	}
	public void setWidth(int width) {
		Width = width;
	}
	public void setHeight(int height) {
		Height = height;
	}
	public void setLength(int length) {
		Length = length;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setName(String Name) {
		this.Name = Name;
	}
	public boolean isPicture(){
		// A dot is prefixed before the check, so ext is kept without one; "jpg" is checked as
		// ".jpg".
		return Tools.isPicture("." + ext);
	}
	
}
