/*
 * Bean for one comment reply whose accessors use different names from its fields: getID maps to
 * RID, getCommentID to CID and getAuthorID to UID.
 */
package com.selvalix.comment;

import java.util.Date;

/**
 * 评论回复
 * 
 */
public class CommentReply {

	private int CID;			//评论ID
	private int RID;			//回复ID
	private int UID;			//用户ID
	private String Title;		//题目
	
	private String Content;		//回复内容
	private Date CreateDate = null;	 //回复日期
	private Date EditDate = null;	//编辑日期
	
	/**
	 * Stored as a byte but exposed as boolean: any positive value reads as true, and the setter
	 * writes only 1 or 0.
	 */
	private byte IsDelete = 0;	//是否删除
	
	public int getID(){
		return RID;
	}
	public void setID(int value){
		RID = value;
	}
	
	public int getCommentID(){
		return CID;
	}
	public void setCommentID(int value){
		CID = value;
	}
	
	public int getAuthorID(){
		return UID;
	}
	public void setAuthorID(int value){
		UID = value;
	}
	
	/**
	 * CommentReplyDAO neither writes nor reads Title, so it lives only in memory.
	 */
	public String getTitle(){
		return Title;
	}
	public void setTitle(String value){
		Title = value;
	}
	
	public String getContent(){
		return Content;
	}
	public void setContent(String value){
		Content = value;
	}
	
	public Date getCreateDate(){
		return CreateDate;
	}
	public void setCreateDate(Date value){
		CreateDate = value;
	}
	
	public Date getEditDate(){
		return EditDate;
	}
	public void setEditDate(Date value){
		EditDate = value;
	}
	
	public boolean getIsDelete(){
		return IsDelete > 0;
	}
	public void setIsDelete(boolean value){
		IsDelete = (byte)(value ? 1 : 0);
	}
}
