/*
 * Extends SiteUser with an integer delete flag and its getter and setter.
 */
package com.brirorio.common;

public class SiteUserDelete extends SiteUser {
	private int isDelete;

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
}
