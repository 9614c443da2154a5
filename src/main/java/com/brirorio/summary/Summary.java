/*
 * Holds one meeting summary row joined with its type name, and provides the static database
 * operations for summaries and their attachments. Each static method opens its own Database, runs
 * its SQL, closes the connection in finally, and wraps any failure in a DBException. The list
 * queries fill only the columns a list shows, so Content and Recorder stay null in those objects,
 * while getSummarycontent fills every field. Writes commit manually. addSummary and
 * SaveSummaryAttachment derive new keys from the current maximum and are synchronized, so calls
 * within one JVM read and increment it one at a time.
 */
package com.brirorio.summary;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.io.InputStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class Summary {

  String  ID;
  String  Title;
  String  Content;
  String  Compere;
  String  Presencemember;
  String  Holdday;
  String  Uploader;
  String  Uploaddate;
  String  TypeID;
  String  TypeName;
  String  Recorder;

  /**
   * Used by getSummarycontent, with every column filled.
   */
  private Summary(String ID, String Title, String Compere, String Content, String Presencemember, String Holdday, String Uploader, String Uploaddate,
      String TypeID, String TypeName, String Recorder) {
    this.ID = ID;
    this.Title = Title;
    this.Compere = Compere;
    this.Content = Content;
    this.Presencemember = Presencemember;
    this.Holdday = Holdday;
    this.Uploader = Uploader;
    this.Uploaddate = Uploaddate;
    this.TypeID = TypeID;
    this.TypeName = TypeName;
    this.Recorder = Recorder;
  }

  /**
   * Used by the list queries; Content and Recorder are left null.
   */
  private Summary(String ID, String Title, String Compere, String Presencemember, String Holdday, String Uploader, String Uploaddate, String TypeID,
      String TypeName) {
    this.ID = ID;
    this.Title = Title;
    this.Compere = Compere;
    this.Presencemember = Presencemember;
    this.Holdday = Holdday;
    this.Uploader = Uploader;
    this.Uploaddate = Uploaddate;
    this.TypeID = TypeID;
    this.TypeName = TypeName;
  }

  /**
   * Every field is an empty string; getSummarycontent returns this when no row has the requested
   * ID, so callers get blanks rather than null.
   */
  public Summary() {
    this.ID = "";
    this.Title = "";
    this.Compere = "";
    this.Content = "";
    this.Presencemember = "";
    this.Holdday = "";
    this.Uploader = "";
    this.Uploaddate = "";
    this.TypeID = "";
    this.TypeName = "";
    this.Recorder = "";
  }

  public String getID() {
    return ID;
  }

  /**
   * Title and TypeName pass through Tools.removeScriptCode when read; the other getters return the
   * stored text as is.
   */
  public String getTitle() {
    return Tools.removeScriptCode(Title);
  }

  public String getContent() {
    return Content;
  }


  public String getCompere() {
    return Compere;
  }

  public String getPresencemember() {
    return Presencemember;
  }

  public String getHoldday() {
    return Holdday;
  }

  public String getUploader() {
    return Uploader;
  }

  public String getUploaddate() {
    return Uploaddate;
  }

  public String getTypeID() {
    return TypeID;
  }

  public String getTypeName() {
    return Tools.removeScriptCode(TypeName);
  }

  public String getRecorder() {
    return Recorder;
  }

  /**
   * Returns all summaries newest first. The inner join on typeid drops any summary whose typeid
   * has no matching Summarytype row.
   */
  public static ArrayList<Summary> getSummaryList() throws DBException {
    ArrayList<Summary> list = new ArrayList<Summary>();
    Database database = null;
    try {
      database = new Database();
      // Uploaddate is kept as the string formatted by to_char with the pattern yyyy.mm.dd
      // hh24:mi:ss, not as a date value.
      String sql = "select s.id, s.title, s.compere, s.presencemember, s.holdday, s.uploader, to_char(s.uploaddate, 'yyyy.mm.dd hh24:mi:ss'), t.ID, t.type ";
      sql += "from Summary s, Summarytype t ";
      sql += "where s.typeid = t.id ";
      sql += "order by uploaddate desc";

      ResultSet rs = database.queryAll(sql);
      while (rs.next()) {
        Summary sum = new Summary(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs
            .getString(8), rs.getString(9));
        list.add(sum);
      }
      rs.close();
      return list;
    } catch (Exception e) {
      throw new DBException(e, "检索会议纪要列表出错。", "Summary.getSummary");
    } finally {
      if(database!=null) database.close();
    }
  }

  /**
   * Loads one summary, including Content, which is read from a CLOB through
   * Database.getStringFromClobOfResult, and Recorder. The upload date here is formatted by
   * Database.DateColumnToString rather than by the to_char pattern the lists use.
   */
  public static Summary getSummarycontent(String id) throws DBException {
    Database database = null;
    Summary summary = null;
    try {
      database = new Database();
      String sql = "select s.id, s.title, s.compere, s.content, s.presencemember, s.holdday, s.uploader, "
          + Database.DateColumnToString("s.uploaddate") + ", t.ID, t.type, s.recorder ";
      sql += "from Summary s, Summarytype t ";
      sql += "where s.typeid = t.id ";
      sql += "and s.ID=?";

      PreparedStatement ps = database.getPreparedStatement(sql);
      ps.setString(1, id);
      ResultSet rs = ps.executeQuery();
      // Only the first matching row is used; no match yields an all-empty Summary, not null.
      if (rs.next()) {
        summary = new Summary(rs.getString(1), rs.getString(2), rs.getString(3), Database.getStringFromClobOfResult(rs, 4), rs.getString(5), rs.getString(6),
            rs.getString(7), rs.getString(8), rs.getString(9), rs.getString(10), rs.getString(11));
      } else {
        summary = new Summary();
      }

      rs.close();
    } catch (Exception e) {
      throw new DBException(e, "检索会议纪要出错。", "Summary.getSummarycontent");
    } finally {
      if(database!=null) database.close();
    }
    return summary;
  }

  /**
   * Runs the same query as getSummaryList() but narrowed to one type ID, which is bound as a
   * string.
   */
  public static ArrayList<Summary> getSummaryList(String TypeID) throws DBException {
    ArrayList<Summary> list = new ArrayList<Summary>();
    Database database = null;
    try {
      database = new Database();
      String sql = "select s.id, s.title, s.compere, s.presencemember, s.holdday, s.uploader, to_char(s.uploaddate, 'yyyy.mm.dd hh24:mi:ss'), t.ID, t.type ";
      sql += "from Summary s, Summarytype t ";
      sql += "where s.typeid = t.id ";
      sql += "and t.id = ? ";
      sql += "order by uploaddate desc";

      PreparedStatement ps = database.getPreparedStatement(sql);
      ps.setString(1, TypeID);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        Summary sum = new Summary(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs
            .getString(8), rs.getString(9));
        list.add(sum);
      }
      rs.close();
      return list;
    } catch (Exception e) {
      throw new DBException(e, "检索会议纪要列表出错。", "Summary.getSummary");
    } finally {
      if(database!=null) database.close();
    }
  }

  /**
   * Inserts a summary and returns its new ID as a string. The ID is one more than max(id): with a
   * highest ID of 41, the new row gets 42. On an empty table max returns SQL NULL, which getLong
   * reads as 0, so the first ID is 1.
   */
  public static synchronized String addSummary(String Title, String Compere, String Content, String Presencemember, String Holdday, String Uploader, String TypeID, String Recorder)
      throws DBException {
    Database database = null;
    long maxid = 0;
    try {
      database = new Database();
      database.setAutoCommit(false);
      String sql = "select max(id) from Summary";
      ResultSet rs = database.queryAll(sql);
      if (rs.next()) {
        maxid = rs.getLong(1);
      } else {
        maxid = -1;
      }
      maxid++;
      rs.close();

      // Uploaddate takes the database's current-date function named by
      // Database.CurrentDateFunctionName() and so has no placeholder; typeid and Recorder
      // therefore bind as parameters 8 and 9.
      sql = "insert into Summary(ID, Title, Compere, Content, Presencemember, Holdday, Uploader, Uploaddate, typeid, Recorder ) values(?,?,?,?,?,?,?," + Database.CurrentDateFunctionName() + ",?,?)";
      PreparedStatement ps = database.getPreparedStatement(sql);
      ps.setLong(1, maxid);
      ps.setString(2, Title);
      ps.setString(3, Compere);
      StringReader stringReader = new StringReader(Content);
      // Content is sent as a character stream of Content.length() characters, so it must not be
      // null.
      ps.setCharacterStream(4, stringReader, Content.length());
      ps.setString(5, Presencemember);
      ps.setString(6, Holdday);
      ps.setString(7, Uploader);
      ps.setString(8, TypeID);
      ps.setString(9, Recorder);
      ps.execute();
      // The insert is committed only here; an exception before this point skips the commit and is
      // rethrown wrapped in a DBException.
      database.commit();
    } catch (Exception e) {
      throw new DBException(e, "添加会议纪要出错。", "Summary.addSummary");
    } finally {
      if(database!=null) database.close();
    }
    return maxid + "";
  }

  /**
   * Overwrites every editable column of the row with this ID; Uploaddate and ID are not changed.
   * ID is bound as a string, and an ID with no row updates nothing and raises no error.
   */
  public static void updateSummary(String ID, String Title, String Compere, String Content, String Presencemember, String Holdday, String Uploader, String Type,
      String Recorder) throws DBException {

    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit(false);

      String sql = "update Summary set Title=?, Compere=?, Content=?, Presencemember=?, Holdday=?, Uploader=?, typeid=?, Recorder=? ";
      sql += "where ID=?";
      PreparedStatement ps = database.getPreparedStatement(sql);
      ps.setString(1, Title);
      ps.setString(2, Compere);
      StringReader stringReader = new StringReader(Content);
      ps.setCharacterStream(3, stringReader, Content.length());
      ps.setString(4, Presencemember);
      ps.setString(5, Holdday);
      ps.setString(6, Uploader);
      ps.setString(7, Type);
      ps.setString(8, Recorder);
      ps.setString(9, ID);
      ps.execute();
      database.commit();
    } catch (Exception e) {
      throw new DBException(e, "修改会议纪要出错。", "Summary.updateSummary");
    } finally {
      if(database!=null) database.close();
    }
  }

  /**
   * Deletes the summary row with this numeric ID. Long.parseLong throws for a null or non-numeric
   * ID, which surfaces as a DBException.
   */
  public static void deleteSummary(String ID) throws DBException {
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit(false);
      database.rollback();

      String sql = "delete Summary where ID=?";
      PreparedStatement ps = database.getPreparedStatement(sql);
      ps.setLong(1, Long.parseLong(ID));
      ps.execute();
      database.commit();
    } catch (Exception e) {
      throw new DBException(e, "删除会议纪要出错。", "Summary.deleteSummary");
    } finally {
      if(database!=null) database.close();
    }
  }

  /**
   * Removes one attachment, keyed by summary ID and attachment number together. Both are parsed as
   * longs, so non-numeric input fails with a DBException.
   */
  public static void deleteSummaryAttachment(String summaryID, String attachmentID) throws DBException {
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit(false);
      database.rollback();

      String sql = "delete Summary_Attachment where SummaryID=? and AttachmentID=?";
      PreparedStatement ps = database.getPreparedStatement(sql);
      ps.setLong(1, Long.parseLong(summaryID));
      ps.setLong(2, Long.parseLong(attachmentID));
      ps.execute();
      database.commit();
    } catch (Exception e) {
      throw new DBException(e, "删除会议纪要附件出错。", "Summary.deleteSummaryAttachment");
    } finally {
      if(database!=null) database.close();
    }
  }

  /**
   * Stores a file as the next attachment of a summary and returns its number. Numbers are counted
   * per summary as max(attachmentid) plus one, so a summary with attachments 1 and 3 gets 4. With
   * no attachments, max is SQL NULL, which getInt reads as 0, so the first number is 1.
   */
  public static synchronized long SaveSummaryAttachment(String summaryid, String name, InputStream byteInputStream, int length) throws DBException {
    Database database = null;
    int maxid = 0;
    try {
      database = new Database();
      database.setAutoCommit(true);
      String sql = "select max(attachmentid) from summary_attachment where summaryid=?";
      PreparedStatement queryStatement = database.getPreparedStatement(sql);
      queryStatement.setLong(1, Long.parseLong(summaryid));
      ResultSet rs = queryStatement.executeQuery();
      if (rs.next()) {
        maxid = rs.getInt(1);
      } else {
        maxid = -1;
      }
      maxid++;

      rs.close();

      sql = "insert into summary_attachment(summaryid,attachmentid,name,attachment,length) values (?,?,?,?,?)";
      PreparedStatement preparedStatement = database.getPreparedStatement(sql);
      preparedStatement.setLong(1, Long.parseLong(summaryid));
      preparedStatement.setInt(2, maxid);
      preparedStatement.setString(3, name);
      // The same length is passed for the binary stream and stored in the length column, which
      // getAttachmentList reads back.
      preparedStatement.setBinaryStream(4, byteInputStream, length);
      preparedStatement.setInt(5, length);
      preparedStatement.execute();

      database.commit();

      preparedStatement.close();
    } catch (Exception e) {
      throw new DBException(e, "保存会议纪要附件出错", "Summary.SaveSummaryAttachment");
    } finally {
      if(database!=null) database.close();
    }

    return maxid;
  }

  /**
   * Lists the attachment number, name and stored length for one summary, without the file bytes.
   * The SQL has no ORDER BY, so the row order is whatever the database returns.
   */
  public static ArrayList<SummaryAttachment> getAttachmentList(String summaryid) throws DBException {
    ArrayList<SummaryAttachment> list = new ArrayList<SummaryAttachment>();
    Database database = null;
    try {
      database = new Database();
      String sql = "select AttachmentID, Name, Length";
      sql += " from Summary_Attachment where SummaryID = ?";
      PreparedStatement ps = database.getPreparedStatement(sql);
      ps.setString(1, summaryid);
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        String AttachmentID = rs.getString(1);
        String Name = rs.getString(2);
        String Length = rs.getString(3);
        SummaryAttachment attachment = new SummaryAttachment(summaryid, AttachmentID, Name, Length);
        list.add(attachment);
      }
      rs.close();
      return list;
    } catch (Exception e) {
      throw new DBException(e, "保存会议纪要附件出错", "Summary.SaveSummaryAttachment");
    } finally {
      if(database!=null) database.close();
    }
  }

}
