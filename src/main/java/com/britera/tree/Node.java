/*
 * Holds one GeneralTree row (ID, ParentID, Name, Description, Code) and reads or writes it through
 * Database, opening a connection per call and closing it in finally. Any failure is rethrown as
 * DBException with a message and the method's tag.
 */
package com.britera.tree;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Node
{
  int ID;
  int ParentID;
  int Code;
  String Name;
  String Description;

  public Node()
  {
  }

  public Node(int ID)
    throws DBException
  {
    Database database = null;
    try
    {
      database = new Database();

      String sql = "select ID, ParentID, Name, Description, Code from GeneralTree ";
      sql = sql + " where ID = " + ID;
      sql = sql + " order by Code";

      ResultSet rs = database.queryAll(sql);

      // When no row matches, every field keeps its default, so ID stays 0.
      if (rs.next()) {
        this.ID = rs.getInt(1);
        ParentID = rs.getInt(2);

        // Unlike the five-argument constructor, a null Name here throws and is reported as
        // DBException.
        Name = rs.getString(3).trim();
        Description = rs.getString(4);
        if (Description != null) {
          Description = Description.trim();
        }
        Code = rs.getInt(5);
      }
    }
    catch (Exception e)
    {
      throw new DBException(e, "\u59ab\ufffd\ufffd\u7ef1\u3220\u74d9\u947a\u509c\u5063\u9351\u6d2a\u654a\u9286\ufffd\ufffd", "Node.Node");
    } finally {
      if(database!=null) database.close();
    }
  }

  public void updateNode()
    throws DBException
  {
    Database database = null;
    try
    {
      database = new Database();

      String sql = "update GeneralTree set ParentID = ?, Name = ?, Description = ?, Code = ? ";
      sql = sql + " where ID = " + getID();
      PreparedStatement ps = database.getPreparedStatement(sql);

      ps.setInt(1, ParentID);
      ps.setString(2, Name);
      ps.setString(3, Description);
      ps.setInt(4, Code);

      // Autocommit is switched on before execute, so the update takes effect without an explicit
      // commit.
      database.setAutoCommit(true);

      ps.execute();
    } catch (Exception e) {
      throw new DBException(e, "\u6dc7\ue1bd\u657c\u947a\u509c\u5063\u9351\u6d2a\u654a\u9286\ufffd\ufffd", "Node.updateNode");
    }
    finally {
      if(database!=null) database.close();
    }
  }

  /**
   * Trims Name and Description when present; nulls are kept as they are.
   */
  public Node(int ID, int ParentID, String Name, String Description, int Code)
  {
    this.ID = ID;
    this.ParentID = ParentID;
    this.Name = Name;
    if (this.Name != null) {
      this.Name = this.Name.trim();
    }
    this.Description = Description;
    if (this.Description != null) {
      this.Description = this.Description.trim();
    }
    this.Code = Code;
  }

  public int getID() {
    return ID;
  }
  public int getParentID() {
    return ParentID;
  }
  public String getName() {
    return Name;
  }

  public String getDescription() {
    return Description == null ? "" : Description;
  }

  public int getCode()
  {
    return Code;
  }

  /**
   * A Branch built with no arguments sets ParentID to -1 and so counts as root.
   */
  public boolean isRoot() {
    if ((ParentID == -1) || (ID == -1)) return true;
    return false;
  }

  public void setParentID(int ParentID) {
    this.ParentID = ParentID;
  }
  public void setName(String Name) {
    this.Name = Name;
  }
  public void setDescription(String Description) {
    this.Description = Description;
  }
  public void setCode(int Code) {
    this.Code = Code;
  }
}
