/*
 * Holds one message between two users: sender and recipient ids and names, the text, the send and
 * read times, and a read state. ImmediateMessageDAO builds these with the no-argument constructor
 * and setters from joined query rows, and the getters ending in String format the two dates
 * through DateFunc.DatetimeToString.
 */
package util.immediatemessage;

import com.brirorio.util.DateFunc;

import java.util.Date;

public class ImmediateMessage {
	long ID;
	int FromUserID;
	String FromUserName;
	int ToUserID;
	String ToUserName;
	String Message;
	Date FromDate;
	/**
	 * Set by ImmediateMessageDAO to the database's current time when the recipient fetches the
	 * message.
	 */
	Date toDate;
	/**
	 * 0 while unread and 1 after the recipient's fetch; the DAO's unread checks test ReadState=0.
	 */
	int ReadState;
	
	public ImmediateMessage() {
	}
	
	public ImmediateMessage(long ID, int FromUserID, String FromUserName, int ToUserID, String ToUserName, String Message, Date FromDate, Date toDate, int ReadState) {
		this.ID=ID;
		this.FromUserID=FromUserID;
		this.FromUserName=FromUserName;
		this.ToUserID=ToUserID;
		this.ToUserName=ToUserName;
		this.Message=Message;
		this.FromDate=FromDate;
		this.toDate=toDate;
		this.ReadState=ReadState;
	}
	
	public void setID(long ID) {
		this.ID=ID;
	}
	
	public void setFromUserID(int FromUserID) {
		this.FromUserID=FromUserID;
	}
	
	public void setFromUserName(String FromUserName) {
		this.FromUserName=FromUserName;
	}
	
	public void setToUserID(int ToUserID) {
		this.ToUserID=ToUserID;
	}
	
	public void setToUserName(String ToUserName) {
		this.ToUserName=ToUserName;
	}
	
	public void setMessage(String Message) {
		this.Message=Message;
	}
	
	public void setFromDate(Date FromDate) {
		this.FromDate=FromDate;
	}
	
	public void setToDate(Date toDate) {
		this.toDate=toDate;
	}
	
	public void setReadState(int ReadState) {
		this.ReadState=ReadState;
	}
	
	
	public long getID() {
		return this.ID;
	}
	
	public int getFromUserID() {
		return this.FromUserID;
	}

	public String getFromUserName() {
		return this.FromUserName;
	}
	
	public int getToUserID() {
		return this.ToUserID;
	}
	
	public String getToUserName() {
		return this.ToUserName;
	}
	
	public String getMessage() {
		return this.Message;
	}
	
	public Date getFromDate() {
		return this.FromDate;
	}

	public String getFromDateString() {
		return DateFunc.DatetimeToString(this.FromDate);
	}
		
	public Date getToDate() {
		return this.toDate;
	}
	
	public String getToDateString() {
		return DateFunc.DatetimeToString(this.toDate);
	}

	public int getReadState() {
		return this.ReadState;
	}
}
