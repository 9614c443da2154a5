/*
 * Holds one commentary row: its type code, linked ID, author, title, content, posting IP, flags
 * and counters, plus date formatting for display. The no-argument constructor gives a blank
 * commentary with ID -1, while the full constructor fills every field except the reply and photo
 * counts, which are set separately. Getters for the user name and title pass the stored text
 * through Tools.removeScriptCode; content and IP are returned as stored.
 */
package com.brirorio.commentary;

import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * @TypeChar 00:general commentary, QS:chess player, DJ:chess game
 *
 */
public class Commentary {
   int ID;
   String TypeChar;
   int ConnectID, UserID;
   String UserName;
   Date SubmitDate;
   String Title, Content;
   String IP;
   boolean allowed;
   int plaza;
   int HitNumber, ReplyNumber, PhotoNumber;
   int deleted;
   Date postDatetime;

   /**
    * Defaults describe a new, unsaved general commentary: ID -1, type "00" and a submit date of
    * now.
    */
   public Commentary(){
      ID = -1;
      TypeChar = "00";
      ConnectID = -1;
      UserID = -1;
      UserName = "网友";
      SubmitDate = new Date();
      Title =  "";
      Content = "";
      IP = "";
      allowed = true;
      plaza = 1;
      HitNumber = 0;
      deleted = 0;
      postDatetime = null;
   }
   
   public Commentary(int ID, String TypeChar, int ConnectID, int UserID, String UserName, Date SubmitDate, String Title, String Content, String IP,
         boolean allowed, int plaza, int HitNumber, int deleted, Date postDatetime){
      super();
      this.ID = ID;
      this.TypeChar = TypeChar;
      this.ConnectID = ConnectID;
      this.UserID = UserID;
      this.UserName = UserName;
      this.SubmitDate = SubmitDate;
      this.Title = Title;
      // A null content becomes "", so getContent never returns null for objects built here.
      this.Content = (Content == null)? "":Content;
      this.IP = IP;
      this.allowed = allowed;
      this.plaza = plaza;
      this.HitNumber = HitNumber;
      this.deleted = deleted;
      this.postDatetime = postDatetime;
   }
   
   public void setID(int ID){this.ID = ID;}
   public void setTypeChar(String TypeChar){this.TypeChar = TypeChar;}
   public void setConnectID(int ConnectID){this.ConnectID = ConnectID;}
   public void setUserID(int UserID){this.UserID = UserID;}
   public void setUserName(String UserName){this.UserName = UserName;}
   public void setSubmitDate(Date SubmitDate){this.SubmitDate = SubmitDate;}
   public void setTitle(String Title){this.Title = Title;}
   public void setContent(String Content){this.Content = Content;}
   public void setIP(String IP){this.IP = IP;}
   public void setAllowed(boolean allowed){this.allowed = allowed;}
   public void setPlaza(int plaza){this.plaza = plaza;}
   public void setHitNumber(int HitNumber){this.HitNumber = HitNumber;}
   public void setDeleted(int deleted){this.deleted = deleted;}
   public Date getPostDatetime() {return postDatetime;}
   /**
    * Formats as ISO date then time, e.g. "2020-01-02 03:04:05"; gives null when no post time is
    * set.
    */
   public String getPostDatetimeString() {return (postDatetime==null)?null:String.format("%1$tF %1$tT", postDatetime);} 
   public void setPostDatetime(Date postDatetime) {this.postDatetime = postDatetime;}
   
   public int getReplyNumber() {
    return ReplyNumber;
}

public void setReplyNumber(int replyNumber) {
    ReplyNumber = replyNumber;
}

public int getPhotoNumber() {
    return PhotoNumber;
}

public void setPhotoNumber(int photoNumber) {
    PhotoNumber = photoNumber;
}

   public int getID(){return ID;}
   public String getTypeChar(){return TypeChar;}
   /**
    * These three tests are case-sensitive, while getTypeString below ignores case, so "qs" gives
    * the player label but isQSCommentary() returns false.
    */
   public boolean isQSCommentary(){return TypeChar.equals("QS");}
   public boolean isDJCommentary(){return TypeChar.equals("DJ");}
   public boolean isGeneralCommentary(){return TypeChar.equals("00");}
   /**
    * Any type other than QS or DJ, including "00", gets the general commentary label.
    */
   public String getTypeString(){return 
       TypeChar.equalsIgnoreCase("QS")?"棋手":
       (TypeChar.equalsIgnoreCase("DJ")?"棋局":"评论");}
   public int getConnectID(){return ConnectID;}
   public int getUserID(){return UserID;}
   public String getUserName(){return Tools.removeScriptCode(UserName);}
   public Date getSubmitDate(){return SubmitDate;}
   public String getSubmitDateString(){
       return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(SubmitDate);
   }
   public String getTitle(){return Tools.removeScriptCode(Title);}
   public String getContent(){return Content;}
   public String getIP(){return IP;}
   public boolean getAllowed(){return allowed;}
   public int getPlaza(){return plaza;}
   public int getHitNumber(){return HitNumber;}
   public int getDeleted(){return deleted;}
   
   /**
    * Age is measured against Database.getNow() and shown in seconds below 60 s, in minutes below
    * 60 min, in whole hours up to 6, and otherwise as the full date. Example: 19,800 s gives 330
    * min, then 5 hours, so "5小时之前"; 7 hours gives "yyyy-MM-dd HH:mm".
    */
   public String getFrendlySubmitDateString(){
       Date now = Database.getNow();
       long defer = (now.getTime() - SubmitDate.getTime()) / 1000;
       if (defer < 60){
           return defer + "秒之前";
       }
       defer /= 60;
       if (defer < 60){
           return defer + "分钟之前";
       }
       defer /= 60;
       if (defer <= 6){
           return defer + "小时之前";
       }
       else{
           return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(SubmitDate);
       }
   }
}
