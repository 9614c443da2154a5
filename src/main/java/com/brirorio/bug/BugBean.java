/*
 * Holds one bug report row as plain fields with getters and setters. BugDAO, in the same package,
 * both calls the accessors and reads and assigns the fields directly.
 */
package com.brirorio.bug;

public class BugBean {

	int ID;
	String BugInfo;
	// 0是未处理，1是已处理
	int Finish;
	/**
	 * Stored as a number; BugSaveServlet fills it by parsing the bugtype form field.
	 */
	int Type;
	int ResourceID;
	String ReportTimeString;
	String ReportPerson;

	/**
	 * The defaults describe an unsaved, unprocessed report: ID and ResourceID are -1, strings are
	 * empty, Finish is 0 and Type is 1.
	 */
	public BugBean() {
		ID = -1;
		BugInfo = "";
		Finish = 0;
		Type = 1;
		ResourceID = -1;
		ReportTimeString = "";
		ReportPerson = "";
	}

	/**
	 * Copies each value as given, with no checks.
	 */
	public BugBean(int iD, String bugInfo, int finish, int type,
			int resourceID, String reportTimeString, String reportPerson) {

		ID = iD;
		BugInfo = bugInfo;
		Finish = finish;
		Type = type;
		ResourceID = resourceID;
		ReportTimeString = reportTimeString;
		ReportPerson = reportPerson;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getBugInfo() {
		return BugInfo;
	}

	public void setBugInfo(String bugInfo) {
		BugInfo = bugInfo;
	}

	public int getFinish() {
		return Finish;
	}

	public void setFinish(int finish) {
		Finish = finish;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public int getResourceID() {
		return ResourceID;
	}

	public void setResourceID(int resourceID) {
		ResourceID = resourceID;
	}

	public String getReportTimeString() {
		return ReportTimeString;
	}

	public void setReportTimeString(String reportTimeString) {
		ReportTimeString = reportTimeString;
	}

	public String getReportPerson() {
		return ReportPerson;
	}

	public void setReportPerson(String reportPerson) {
		ReportPerson = reportPerson;
	}

}
