/*
 * A mutable record for one user-submitted error report. It is tied to another record by a type
 * code and a connected ID, and it carries submission and processing details. ErrorReportDAO and
 * ErrorReportServlet assign its package-visible fields directly rather than through the setters.
 * Text getters pass the title, description, names and suggestion through Tools.removeScriptCode
 * before returning them. ID, date and state getters return stored values unchanged.
 */
package com.brirorio.impeach;

import com.brirorio.util.Tools;

public class ErrorReport {
	//标识码
	int ID;
	//类别
	String TypeChar;
	//错误关联的标识码
	int ConnectID;
	//标题
	String Title;
	//描述
	String Description;
	//提交纠错信息的用户标识码
	int ReportUserID;
    //提交纠错信息的用户姓名
    String ReportUserName;
	//提交纠错信息的日期
	java.util.Date ReportDate;
	//处理状态  0-未处理 1-正在处理 2-处理完毕
	int Processed;
	//处理纠错信息的用户标识码
	int ProcessUserID;
    //处理纠错信息的用户姓名
    String ProcessUserName;
	//处理纠错信息的日期
	java.util.Date ProcessDate;
	//处理后更改情况描述
	String Suggestion;

	/**
	 * Starts a report in the unhandled state: Processed 0, ProcessUserID -1 and ProcessDate null.
	 * ReportDate is set to the moment of construction, and Title is not assigned, so it stays null
	 * until set.
	 */
	public ErrorReport() {
		//标识码
		ID=0;
		//类别
		TypeChar="";
		//错误关联的标识码
		ConnectID=0;
		//描述
		Description="";
		//提交纠错信息的用户标识码
		ReportUserID=0;
        //提交纠错信息的用户姓名
        ReportUserName="";
		//提交纠错信息的日期
		ReportDate=new java.util.Date();
		//处理状态  0-未处理 1-正在处理 2-处理完毕
		Processed=0;
		//处理纠错信息的用户标识码
		ProcessUserID=-1;
        //处理纠错信息的用户姓名
        ProcessUserName="";
		//处理纠错信息的日期
		ProcessDate=null;
		//处理后更改情况描述
		Suggestion="";
	}
    /**
     * Copies every argument as given, with no null or range checks. A Processed outside 0..2 is
     * stored as is and then reads as the last label in getProcessedStateString.
     */
    public ErrorReport(int ID,
                       String TypeChar,
                       int ConnectID,
                       String Title,
                       String Description,
                       int ReportUserID,
                       String ReportUserName,
                       java.util.Date ReportDate,
                       int Processed,
                       int ProcessUserID,
                       String ProcessUserName,
                       java.util.Date ProcessDate,
                       String Suggestion) {

        //标识码
        this.ID = ID;
        //类别
        this.TypeChar = TypeChar;
        //错误关联的标识码
        this.ConnectID = ConnectID;
        //标题
        this.Title = Title;
        //描述
        this.Description = Description;
        //提交纠错信息的用户标识码
        this.ReportUserID = ReportUserID;
        //提交纠错信息的用户姓名
        this.ReportUserName = ReportUserName;
        //提交纠错信息的日期
        this.ReportDate = ReportDate;
        //处理状态  0-未处理 1-正在处理 2-处理完毕
        this.Processed = Processed;
        //处理纠错信息的用户标识码
        this.ProcessUserID = ProcessUserID;
        //处理纠错信息的用户姓名
        this.ProcessUserName = ProcessUserName;
        //处理纠错信息的日期
        this.ProcessDate = ProcessDate;
        //处理后更改情况描述
        this.Suggestion = Suggestion;
    }

	public void setID(int ID) {
		this.ID=ID;
	}
	public void setTypeChar(String TypeChar) {
		this.TypeChar=TypeChar;
	}
	public void setConnectID(int ConnectID) {
		this.ConnectID=ConnectID;
	}
	public void setTitle(String Title) {
		this.Title=Title;
	}
	public void setDescription(String Description) {
		this.Description=Description;
	}
	public void setReportUserID(int ReportUserID) {
		this.ReportUserID=ReportUserID;
	}
    public void setReportUserName(String ReportUserName) {
        this.ReportUserName = ReportUserName;
    }
	public void setReportDate(java.util.Date ReportDate) {
		this.ReportDate=ReportDate;
	}
	public void setProcessed(int Processed) {
		this.Processed=Processed;
	}
	public void setProcessUserID(int ProcessUserID) {
		this.ProcessUserID=ProcessUserID;
	}
    public void setProcessUserName(String ProcessUserName) {
        this.ProcessUserName = ProcessUserName;
    }
	public void setProcessDate(java.util.Date ProcessDate) {
		this.ProcessDate=ProcessDate;
	}
	public void setSuggestion(String Suggestion) {
		this.Suggestion=Suggestion;
	}

	public int getID() {
		return ID;
	}
	public String getTypeChar() {
		return TypeChar;
	}
	public int getConnectID() {
		return ConnectID;
	}
	/**
	 * Title and Description go to Tools.removeScriptCode with no null guard, unlike the name and
	 * suggestion getters below.
	 */
	public String getTitle() {
		return Tools.removeScriptCode(Title);
	}
	public String getDescription() {
		return Tools.removeScriptCode(Description);
	}
	public int getReportUserID() {
		return ReportUserID;
	}
	/**
	 * A null name is returned as "" without calling removeScriptCode. Names read by ErrorReportDAO
	 * are null when its outer join finds no matching SiteUser.
	 */
	public String getReportUserName(){
        return ReportUserName == null ? "" : Tools.removeScriptCode(ReportUserName);
    }
	public java.util.Date getReportDate() {
		return ReportDate;
	}
	public int getProcessed() {
		return Processed;
	}
    /**
     * Any value other than 0 or 1 falls to the last label, so Processed values of 2, 5 or -1 all
     * show the finished text.
     */
    public String getProcessedStateString() {
        return Processed == 0 ? "未处理" : (Processed == 1 ? "正在处理" : "处理完毕");
    }
	public int getProcessUserID() {
		return ProcessUserID;
	}
	/**
	 * Null is swapped for "" inside the call, so removeScriptCode is never handed null here.
	 */
	public String getProcessUserName(){
        return Tools.removeScriptCode(ProcessUserName == null ? "" : ProcessUserName);
    }
	public java.util.Date getProcessDate() {
		return ProcessDate;
	}
	/**
	 * Returns "" while ProcessDate is null, as the default constructor leaves it; otherwise it
	 * returns the Date's default toString form.
	 */
	public String getProcessDateString() {
		 return ProcessDate == null ? "" : ProcessDate.toString();
	}
	public String getSuggestion() {
		return Tools.removeScriptCode(Suggestion == null ? "" : Suggestion);
	}
}
