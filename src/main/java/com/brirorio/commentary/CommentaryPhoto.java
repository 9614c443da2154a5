/*
 * Holds the stored details of one file attached to a commentary: its own ID, the owning
 * commentary's ID, its pixel size, byte length, base name and extension. Width and height are 0
 * for files that are not pictures. getName passes the name through Tools.removeScriptCode.
 */
package com.brirorio.commentary;

import com.brirorio.util.Tools;

public class CommentaryPhoto {
   int ID, CommentaryID, Width, Height, Length;
   String Name, ext;

   public CommentaryPhoto(int id, int commentaryID, int width, int height, int length, String Name, String ext) {
      super();
      ID = id;
      CommentaryID = commentaryID;
      Width = width;
      Height = height;
      Length = length;
      this.Name = Name;
      this.ext = ext;
   }

   public int getID() {
      return ID;
   }
   
   public int getCommentaryID() {
      return CommentaryID;
   }
   
   public int getWidth(){
      return Width;
   }
   
   public int getHeight(){
      return Height;
   }
   
   public int getLength(){
      return Length;
   }
   
   public String getName(){
      return Tools.removeScriptCode(Name);
   }

   public String getExt(){
       return ext;
   }

   public void setID(int id) {
      ID = id;
   }
   
   public void setCommentaryID(int commentaryID) {
      CommentaryID = commentaryID;
   }
   
   public void setWidth(int width){
      Width = width;
   }
   
   public void setHeight(int height){
      Height = height;
   }
   
   public void setLength(int length){
      Length = length;
   }

   public void setExt(String ext) {
       this.ext = ext;
   }

   public void setName(String Name) {
       this.Name = Name;
   }

   /**
    * Adds the leading dot so the check matches the form the upload servlets pass to
    * Tools.isPicture.
    */
   public boolean isPicture(){
       return Tools.isPicture("." + ext);
   }
}
