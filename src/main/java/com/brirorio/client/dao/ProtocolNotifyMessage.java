/*
 * Read-only holder for a user's name, ID and resource, set within the package.
 */
package com.brirorio.client.dao;

public class ProtocolNotifyMessage {
	String UserName;
	String UserID;
	String resource;
	
	public String getUserName() {
		return UserName;
	}
	
	public String getUserID() {
		return UserID;
	}
	
	public String getResource() {
		return resource;
	}
}
