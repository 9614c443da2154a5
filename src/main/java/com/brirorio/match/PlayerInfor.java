/*
 * Carries one custom information entry about a player, with its display order, text and upload
 * data, plus the metadata of the photos attached to it. PlayerInforDAO sets the fields directly
 * when reading; the setters and the full constructor offer the same assignments.
 */
package com.brirorio.match;

import com.brirorio.util.Tools;

import java.util.Date;
import java.util.List;

public class PlayerInfor 
{
	int ID;
	int PlayerID;
	/**
	 * Sort key for a player's entries; the DAO orders by it and exchanges it between two entries
	 * to reorder them.
	 */
	int OrderCode;
	String EventDate;
	String Title;
	String Content;
	Date UploadDate;
	int UploadID;
	/**
	 * Stays null after the no-argument constructor until a DAO read or setPhotoList assigns it.
	 */
	List<PlayerInforPhoto> photolist;
	
	public PlayerInfor(){}
	public PlayerInfor(int ID, int PlayerID, int OrderCode, String EventDate,
			String Title, String Content, Date UploadDate, int UploadID, List<PlayerInforPhoto> list) {
		super();
		this.ID = ID;
		this.PlayerID = PlayerID;
		this.OrderCode = OrderCode;
		this.EventDate = EventDate;
		this.Title = Title;
		this.Content = Content;
		this.UploadDate = UploadDate;
		this.UploadID = UploadID;
		this.photolist = list;
	}
	public void setID(int ID) {
		this.ID = ID;
	}
	public void setPlayerID(int PlayerID) {
		this.PlayerID = PlayerID;
	}
	public void setOrderCode(int OrderCode) {
		this.OrderCode = OrderCode;
	}
	public void setEventDate(String EventDate) {
		this.EventDate = EventDate;
	}
	public void setTitle(String Title) {
		this.Title = Title;
	}
	public void setContent(String Content) {
		this.Content = Content;
	}
	public void setUploadDate(Date UploadDate) {
		this.UploadDate = UploadDate;
	}
	public void setUploadID(int UploadID) {
		this.UploadID = UploadID;
	}
	public void setPhotoList(List<PlayerInforPhoto> list)
	{
		this.photolist = list;
	}
	public int getID() {
		return ID;
	}
	public int getPlayerID() {
		return PlayerID;
	}
	public int getOrderCode() {
		return OrderCode;
	}
	public String getEventDate() {
		return EventDate;
	}
	public String getTitle() {
		// Only the title is filtered through Tools.removeScriptCode; the content is returned as
		// stored.
		return Tools.removeScriptCode(Title);
	}
	public String getContent() {
		return Content;
	}
	public Date getUploadDate() {
		return UploadDate;
	}
	public int getUploadID() {
		return UploadID;
	}
	public List<PlayerInforPhoto> getPhotoList()
	{
		return this.photolist;
	}
}
