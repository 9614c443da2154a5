/*
 * Mutable holder for one titled content entry tied to a game ID, with an ordering code and
 * creation and edit stamps. It has no logic beyond paired getters and setters, and its fields are
 * package-private, so classes in the same package can also set them directly.
 */
package com.brirorio.baseinfo;

import java.util.Date;

public class GameDescription{
	/**
	 * -1 marks an unassigned ID when the no-argument constructor is used; CreateID and EditID
	 * share that default, while OrderCode starts at 0.
	 */
	int ID = -1;
	int GameID;
	String Title;
	String Content;
	int OrderCode = 0;
	Date CreateDate;
	int CreateID = -1;
	Date EditDate;
	int EditID = -1;
	
	public GameDescription(){
		
	}
	
	public GameDescription(int ID, int GameID, String Title, String Content, int OrderCode, Date CreateDate, int CreateID, Date EditDate, int EditID){
		this.ID = ID;
		this.GameID = GameID;
		this.Title = Title;
		this.Content = Content;
		this.OrderCode = OrderCode;
		this.CreateDate = CreateDate;
		this.CreateID = CreateID;
		this.EditDate = EditDate;
		this.EditID = EditID;
	}
	
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public int getOrderCode() {
		return OrderCode;
	}
	public void setOrderCode(int orderCode) {
		OrderCode = orderCode;
	}
	/**
	 * Returns the stored Date object itself, so changing it also changes this object; the same
	 * holds for getEditDate.
	 */
	public Date getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(Date createDate) {
		CreateDate = createDate;
	}
	public int getCreateID() {
		return CreateID;
	}
	public void setCreateID(int createID) {
		CreateID = createID;
	}
	public Date getEditDate() {
		return EditDate;
	}
	public void setEditDate(Date editDate) {
		EditDate = editDate;
	}
	public int getEditID() {
		return EditID;
	}
	public void setEditID(int editID) {
		EditID = editID;
	}
	public void setGameID(int gameID) {
		GameID = gameID;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getGameID() {
		return GameID;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	
}
