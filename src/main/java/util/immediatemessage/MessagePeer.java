/*
 * Describes another user as shown in the message peer list: id, name, department, whether they are
 * logged in, and whether they have sent the viewer unread messages. getMessagePeerList fills one
 * through the full constructor for each site user.
 */
package util.immediatemessage;

public class MessagePeer {
	int ID;
	String Name;
	/**
	 * Filled from the user's province id and name.
	 */
	int DepartmentID;
	String DepartmentName;
	boolean Online;
	/**
	 * True when this user has an unread message for the viewer that the viewer has not hidden.
	 */
	boolean SendNewMessage;
	
	public MessagePeer() {}
	
	public MessagePeer(int ID, String Name, int DepartmentID, String DepartmentName, boolean Online, boolean SendNewMessage) {
		this.ID = ID;
		this.Name = Name;
		this.DepartmentID = DepartmentID;
		this.DepartmentName = DepartmentName;
		this.Online = Online;
		this.SendNewMessage = SendNewMessage;
	}
	
	public void setID(int ID) {
		this.ID = ID;
	}
	
	public void setName(String Name) {
		this.Name = Name;
	}
	
	public void setDepartmentID(int DepartmentID) {
		this.DepartmentID = DepartmentID;
	}
	
	public void setDepartmentName(String DepartmentName) {
		this.DepartmentName = DepartmentName;
	}
	
	public void setOnline(boolean Online) {
		this.Online = Online;
	}
	
	public void setSendNewMessage(boolean SendNewMessage) {
		this.SendNewMessage = SendNewMessage;
	}

	
	public int getID() {
		return this.ID;
	}
	
	public String getName() {
		return this.Name;
	}
	
	public int getDepartmentID() {
		return this.DepartmentID;
	}
	
	public String getDepartmentName() {
		return this.DepartmentName;
	}
	
	public boolean getOnline() {
		return this.Online;
	}
	
	public boolean getSendNewMessage() {
		return this.SendNewMessage;
	}
}
