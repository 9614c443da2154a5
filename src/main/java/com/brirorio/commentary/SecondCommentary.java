/*
 * Holds one reply to a commentary: the ID of the commentary it belongs to, the author, title,
 * content, posting IP, flags and hit count. The no-argument constructor gives a blank unsaved
 * reply with ID -1 and PrimaryID -1. getUserName and getTitle pass the text through
 * Tools.removeScriptCode, while content is returned as stored.
 */
package com.brirorio.commentary;

import com.brirorio.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SecondCommentary {
  int ID, PrimaryID, UserID;
  String UserName;
  Date SubmitDate;
  String Title, Content;
  String IP;
  boolean allowed;
  int plaza;
  int HitNumber;
  int Deleted;

  public SecondCommentary(){
    ID = -1;
    PrimaryID = -1;
    UserID = -1;
    UserName = "网友";
    SubmitDate = new Date();
    Title =  "";
    Content = "";
    IP = "";
    allowed = true;
    plaza = 1;
    HitNumber = 0;
    Deleted = 0;
  }

  /**
   * Takes the same argument list as the Commentary constructor; ConnectID is stored as PrimaryID
   * and TypeChar is not kept. Content is stored as given, so it can be null.
   */
  public SecondCommentary(int ID, String TypeChar, int ConnectID, int UserID, String UserName, Date SubmitDate, String Title, String Content, String IP,
        boolean allowed, int plaza, int HitNumber, int deleted){
     super();
     this.ID = ID;
     this.PrimaryID = ConnectID;
     this.UserID = UserID;
     this.UserName = UserName;
     this.SubmitDate = SubmitDate;
     this.Title = Title;
     this.Content = Content;
     this.IP = IP;
     this.allowed = allowed;
     this.plaza = plaza;
     this.HitNumber = HitNumber;
     this.Deleted = deleted;
  }

  public void setID(int ID){this.ID = ID;}
  public void setPrimaryID(int PrimaryID){this.PrimaryID = PrimaryID;}
  public void setUserID(int UserID){this.UserID = UserID;}
  public void setUserName(String UserName){this.UserName = UserName;}
  public void setSubmitDate(Date SubmitDate){this.SubmitDate = SubmitDate;}
  public void setTitle(String Title){this.Title = Title;}
  public void setContent(String Content){this.Content = Content;}
  public void setIP(String IP){this.IP = IP;}
  public void setAllowed(boolean allowed){this.allowed = allowed;}
  public void setPlaza(int plaza){this.plaza = plaza;}
  public void setHitNumber(int HitNumber){this.HitNumber = HitNumber;}
  public void setDeleted(int deleted){this.Deleted = deleted;}

  public int getID(){return ID;}
  public int getPrimaryID(){return PrimaryID;}
  public int getUserID(){return UserID;}
  /**
   * Only the name and title are passed through removeScriptCode; getContent returns the raw text.
   */
  public String getUserName(){return Tools.removeScriptCode(UserName);}
  public Date getSubmitDate(){return SubmitDate;}
  /**
   * Shows the submit date to the minute, e.g. "2020-01-02 03:04".
   */
  public String getSubmitDateString(){
      return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(SubmitDate);
  }
  public String getTitle(){return Tools.removeScriptCode(Title);}
  public String getContent(){return Content;}
  public String getIP(){return IP;}
  public boolean getAllowed(){return allowed;}
  public int getPlaza(){return plaza;}
  public int getHitNumber(){return HitNumber;}
  public int getDeleted(){return Deleted;}
}
