/*
 * Represents a meeting summary type with its ID, name and code. getSummarytype loads every row of
 * the summarytype table sorted by code in descending order. getName strips script code from the
 * stored name through Tools.removeScriptCode.
 */
package com.brirorio.summary;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.sql.ResultSet;
import java.util.ArrayList;

//定义会议纪要类型类
public class Summarytype {

  String TypeID;
  String Typename;
  String Code;

  public Summarytype(String TypeID, String Typename, String Code) {
    this.TypeID = TypeID;
    this.Typename = Typename;
    this.Code = Code;
  }



  public String getID() {
    return TypeID;
  }

  public String getName() {
    return Tools.removeScriptCode(Typename);
  }

  public String getCode() {
    return Code;
  }

  public void setID(String ID) {
    this.TypeID = ID;
  }

  public static ArrayList<Summarytype> getSummarytype() throws DBException {
    ArrayList<Summarytype> list = new ArrayList<Summarytype>();
    Database database = null;
    try {
      database = new Database();
      String sql = "select id, type, code from summarytype order by code desc";

      ResultSet rs = database.queryAll(sql);
      // A null result set returns the empty list without reading anything.
      if (rs != null) {
        while (rs.next()) {
          Summarytype type = new Summarytype(rs.getString(1), rs.getString(2), rs.getString(3));
          list.add(type);
        }
      } else {
        return list;
      }
      rs.close();
    } catch (Exception e) {
      // The cause is appended to the message text rather than passed to DBException as a separate
      // exception.
      throw new DBException("获取会议类型出错：Summarytype.getsummarytype " + e);
    } finally {
      if (database != null) database.close();
    }
    return list;
  }

}
