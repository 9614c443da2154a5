/*
 * Holds one photo attached to a player intelligence entry: its ID, owning entry ID, title, byte
 * length, pixel width and height, and file extension. The fields are package-visible, so code in
 * this package can set them directly. The Title and Ext getters pass the stored values through
 * Tools.removeScriptCode, while the setters store values unchanged.
 */
package com.brirorio.match;

import com.brirorio.util.Tools;

/**
 * 棋手情报中的照片类
 */
public class PlayerInforPhoto {
  int ID, PlayerInforID, Lenght, Width, Heigth;
  String Title, Ext;

  public PlayerInforPhoto() {
  }

  public PlayerInforPhoto(int ID, int PlayerInforID, String Title,
                         int Lenght, int Width, int Heigth, String Ext) {
    this.ID = ID;
    this.PlayerInforID = PlayerInforID;
    this.Title = Title;
    this.Lenght = Lenght;
    this.Width = Width;
    this.Heigth = Heigth;
    this.Ext = Ext;
  }

  public void setID(int ID) {
    this.ID = ID;
  }

  public void setPlayerInforID(int PlayerInforID) {
    this.PlayerInforID = PlayerInforID;
  }

   public void setTitle(String Title) {
     this.Title = Title;
   }

   public void setLenght(int Lenght) {
     this.Lenght = Lenght;
   }

   public void setWidth(int Width) {
     this.Width = Width;
   }

   public void setHeigth(int Heigth) {
     this.Heigth = Heigth;
   }

   public void setExt(String Ext) {
     this.Ext = Ext;
   }

  public int getID() {
    return ID;
  }

  public int getPlayerInforID() {
    return PlayerInforID;
  }

  public String getTitle() {
    // The value is filtered on every read rather than when it is set.
    return Tools.removeScriptCode(Title);
  }

  public int getLenght() {
    return Lenght;
  }

  public int getWidth() {
    return Width;
  }

  public int getHeigth() {
    return Heigth;
  }

  public String getExt() {
    return Tools.removeScriptCode(Ext);
  }
}
