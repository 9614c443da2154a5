/*
 * Data access for live Go matches stored in the matchinlive table, covering insert, update,
 * delete, hit counting, match state, and reading and writing the game record blob. Before a save
 * or update, a bean whose getInlive() is 0 is first copied into the match library through MatchDAO
 * by savetoMatchLib, which sets savedMatchID so the following matchinlive write stores the link.
 * Reads join matchinlive with Player twice (black and white) and with siteuser, then fill
 * GameGeneralID from GameDetailInfor. Each public method opens its own Database and closes it in
 * finally, except MatchisExsists, which works on the caller's connection.
 */
package com.brirorio.match.inlive;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.common.MyException;
import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.match.MatchDAO;
import com.brirorio.match.MatchUtil;
import com.brirorio.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class MatchInliveDAO
{
  /**
   * Convenience overload that saves under the logged-in user's ID.
   */
  public static int saveMatch( MatchInliveBean mb, SiteUser user ) throws DBException, NoSuchAlgorithmException
  {
    return saveMatch( mb, user.getID() );
  }

  /**
   * Static synchronized, so calls to this method in one JVM run one at a time and two saves here
   * cannot read the same max(id) together.
   */
  public static synchronized int saveMatch( MatchInliveBean mb, int userid ) throws DBException, NoSuchAlgorithmException
  {
	  // Copies the match to the library first; this throws DBException when the live match has no
	  // record yet, so the insert below is then skipped.
	  if(mb.getInlive() == 0) {
		savetoMatchLib(mb, userid);  
	  }
    Database database = null;
    String sql;
    ResultSet rs;
    try {
      database = new Database();
      // Passing -1 as the excluded ID means every existing row counts as a possible duplicate.
      if (MatchisExsists( database, mb, -1 )) { throw new DBException( "棋局信息不可重复录入" ); }
      database.setAutoCommit( false );
      database.commit();

      // 存储选手信息
      if (mb.BlackPlayerID == -1) mb.BlackPlayerID = MatchDAO.savePlayer( database, mb.BlackPlayerName, mb.BlackDan, mb.BlackPlace, 1, 1 );
      // A player ID of -1 means the player is not on file yet, so a Player row is created from the
      // name, dan and place, and its ID is written back into the bean.
      if (mb.WhitePlayerID == -1) mb.WhitePlayerID = MatchDAO.savePlayer( database, mb.WhitePlayerName, mb.WhiteDan, mb.WhitePlace, 1, 1 );

      // Falls back to parsing HoldDateString when no Date is set; if that parse also gives null,
      // the HoldDate column is written as SQL NULL.
      Date holdDate = mb.HoldDate;
      if (holdDate == null) {
        holdDate = MatchUtil.getDateInforFromString( mb.HoldDateString );
      }

      // 存储对局信息
      int id = 0;
      // The new ID is max(id)+1: with IDs up to 41 the row gets 42; on an empty table max is SQL
      // NULL, getInt returns 0, and the ID becomes 1.
      sql = "select max(id) from matchinlive";
      rs = database.queryAll( sql );
      if (rs.next()) id = rs.getInt( 1 );
      id++;
      sql = "insert into matchinlive(ID,GameID,Loopnumber,MatchName,BlackPlayerID,WhitePlayerID,";
      sql += "BlackDan,WhiteDan,Result,ResultNumber,TieZi,TieNumber,HandNumber,HoldPlace,HoldDate,HoldDateString,Uploadid,BoardSize) ";
      sql += "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setInt( 1, id );
      ps.setInt( 2, mb.GameDetailID ); // GameID
      ps.setInt( 3, mb.Loopnumber );
      ps.setString( 4, mb.MatchName );
      ps.setInt( 5, mb.BlackPlayerID );
      ps.setInt( 6, mb.WhitePlayerID );
      ps.setString( 7, mb.BlackDan );
      ps.setString( 8, mb.WhiteDan );
      ps.setInt( 9, mb.Result );
      ps.setDouble( 10, mb.ResultNumber );
      ps.setInt( 11, mb.TieZi );
      ps.setDouble( 12, mb.TieNumber );
      ps.setInt( 13, mb.HandNumber );
      ps.setString( 14, mb.HoldPlace );
      ps.setDate( 15, holdDate == null ? null : new java.sql.Date( holdDate.getTime() ) );
      ps.setString( 16, mb.HoldDateString );
      ps.setInt( 17, userid );
      ps.setInt( 18, mb.getBoardSize() );
      ps.executeUpdate();

      // Both the player inserts and the match insert run on this one connection with auto-commit
      // off, so this commit is what makes them durable.
      database.commit();
      return id;
    } catch (Exception e) {
      e.printStackTrace();
      throw new DBException( e.toString() );
    } finally {
      database.close();
    }
  }

  /**
   * Returns the record length from savetoMatchLib as a string when the match is finished, or an
   * empty string otherwise.
   */
  public static String updateMatch( MatchInliveBean mb, SiteUser user ) throws Exception
  {
	String retString = "";
    // Runs before the update so that mb.savedMatchID, filled in by savetoMatchLib, is the value
    // written to the savedMatchID column below.
    if(mb.getInlive() == 0) {
	  retString = savetoMatchLib(mb, user.getID());  
    }
	  
    Database database = null;
    String sql;
    try {
      database = new Database();
      // Excludes this match's own ID, so re-saving unchanged data is not seen as a duplicate of
      // itself.
      if (MatchisExsists( database, mb, mb.getID() )) { throw new MyException( "棋局信息不可重复录入" ); }

      database.setAutoCommit( false );
      database.commit();

      Date holdDate = mb.HoldDate;
      if (holdDate == null) {
        holdDate = MatchUtil.getDateInforFromString( mb.HoldDateString );
      }

      // 存储对局信息
      sql = "update matchinlive set GameID=?,Loopnumber=?,MatchName=?,BlackPlayerID=?,WhitePlayerID=?,";
      sql += "BlackDan=?,WhiteDan=?,Result=?,ResultNumber=?,TieZi=?,TieNumber=?,HandNumber=?,HoldPlace=?,";
      // UploadDate is set by the database's current-date function rather than a bound parameter,
      // and Uploadid is the editing user.
      sql += "HoldDate=?,Uploadid=?,BoardSize=?,HoldDateString=?,UploadDate=" + Database.CurrentDateFunctionName() + ",";
      sql += "MatchState=?,savedMatchID=? where id=?";

      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setInt( 1, mb.GameDetailID );
      ps.setInt( 2, mb.Loopnumber );
      ps.setString( 3, mb.MatchName );
      ps.setInt( 4, mb.BlackPlayerID );
      ps.setInt( 5, mb.WhitePlayerID );
      ps.setString( 6, mb.BlackDan );
      ps.setString( 7, mb.WhiteDan );
      ps.setInt( 8, mb.Result );
      ps.setDouble( 9, mb.ResultNumber );
      ps.setInt( 10, mb.TieZi );
      ps.setDouble( 11, mb.TieNumber );
      ps.setInt( 12, mb.HandNumber );
      ps.setString( 13, mb.HoldPlace );
      ps.setDate( 14, holdDate == null ? null : new java.sql.Date( holdDate.getTime() ) );
      ps.setInt( 15, user.getID() );
      ps.setInt( 16, mb.getBoardSize() );
      ps.setString( 17, mb.HoldDateString );
      ps.setInt( 18, mb.MatchState );
      ps.setInt( 19, mb.savedMatchID );
      ps.setInt( 20, mb.ID );
      ps.executeUpdate();

      database.commit();
    } catch (Exception e) {
      throw new DBException( e, "修改棋局信息出错。", "MatchInliveDAO.updateMatch(MatchBean, Loginuser)" );
    } finally {
      database.close();
    }

    return retString;
  }

  /** delete Match record and its commentaries */
  public static String deleteMatch( String matchid )
  {
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit( false );
      database.commit();
      // A non-numeric matchid throws NumberFormatException here, which the catch turns into an
      // error message. Commentaries are matched by TypeChar 'LV' together with the match ID.
      String[] sql = new String[] { "delete MatchInlive where ID=" + Integer.parseInt( matchid ), "delete Commentary where TypeChar='LV' and ConnectID=" + Integer.parseInt( matchid ) };
      database.executeBatch( sql );
      database.commit();
    } catch (Exception e) {
      ExceptionLog.log( e );
      e.printStackTrace();
      // Failures are reported through the returned string instead of an exception; callers compare
      // against "OK".
      return "删除棋局出错" + e.toString();
    } finally {
      try {
        database.close();
      } catch (Exception e) {
      }
    }
    return "OK";
  }

  public static void hitMatch( int id ) throws DBException
  {
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit( false );
      database.commit();
      // Incrementing inside the SQL means concurrent hits each add one in the database with no
      // read-modify-write in Java.
      String sql = "update MatchInlive set HitNumber = HitNumber + 1 where ID=?";
      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setInt( 1, id );
      ps.executeUpdate();
      database.commit();
    } catch (Exception e) {
      throw new DBException( e, "修改点击次数出错。", "MatchInliveDAO.hitMatch(int id)" );
    } finally {
      database.close();
    }
  }

  public static void saveChessManual( int id, String manual, String filename, int handNumber, int userid ) throws DBException
  {
    Database database = null;
    try {
      // The digest is computed over the same bytes that are stored, so MD5String describes the
      // saved blob exactly.
      byte[] bytes = manual.getBytes();
      ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
      MessageDigest alga = java.security.MessageDigest.getInstance( "MD5" );
      String MD5String = Tools.toHexString( alga.digest( bytes ) );

      database = new Database();
      // Auto-commit is on, so each of the two updates below commits on its own.
      database.setAutoCommit( true );

      // save chessManual(filename ext filename)
      int pos = filename.lastIndexOf( "." );
      String ext = "";
      if (pos >= 0) ext = filename.substring( pos + 1 );
      else ext = filename.substring( 0, 3 );
      String sql = "update matchinlive set ChessmanualType=?, MD5String=?, Chessmanual=? where id=?";
      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setString( 1, ext );
      ps.setString( 2, MD5String );
      ps.setBinaryStream( 3, bais, bytes.length );
      ps.setInt( 4, id );
      ps.executeUpdate();

      // update HandNumber
      sql = "update matchinlive set HandNumber = ?, Uploadid = ?, UploadDate = " + Database.CurrentDateFunctionName();
      sql += " where id = ?";
      ps = database.getPreparedStatement( sql );
      ps.setInt( 1, handNumber );
      ps.setInt( 2, userid );
      ps.setInt( 3, id );
      ps.executeUpdate();

      database.commit();
    } catch (Exception e) {
      throw new DBException( e, "保存棋谱出错。", "MatchInliveDAO.saveChessManual(int, InputStream)" );
    } finally {
      database.close();
    }
  }

  /** Whether MatchBean exists */
  public static boolean MatchisExsists( Database database, MatchInliveBean mb, int Excludeid ) throws DBException
  {
    String sql;

    try {
      // Switches the caller's connection to auto-commit, which is why saveMatch and updateMatch
      // call this before turning auto-commit off.
      database.setAutoCommit( true );
      /** Check the match is have or not */
      sql = "select id from matchinlive where id <> ? and BlackPlayerID = ? and WhitePlayerID = ? ";
      sql += "and Result = ? and ResultNumber = ? and TieZi = ? and TieNumber = ? ";
      sql += "and HandNumber = ? ";
      if (mb.HoldDate != null) sql += "and HoldDate = ?";

      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setInt( 1, Excludeid );
      ps.setInt( 2, mb.BlackPlayerID );
      ps.setInt( 3, mb.WhitePlayerID );
      ps.setInt( 4, mb.Result );
      ps.setFloat( 5, mb.ResultNumber );
      ps.setInt( 6, mb.TieZi );
      ps.setFloat( 7, mb.TieNumber );
      ps.setInt( 8, mb.HandNumber );
      if (mb.HoldDate != null) ps.setDate( 9, new java.sql.Date( mb.HoldDate.getTime() ) );
      ResultSet rs = ps.executeQuery();
      if (!rs.next()) return false;
      rs.getInt( 1 );
    } catch (Exception e) {
      throw new DBException( e, "判断棋局信息是否重复出错。", "MatchInliveDAO.MatchisExsists(MatchBean mb, int Excludeid)" );
    }
    return true;
  }

  /**
   * Parses the stored record into a move list; an empty list is returned when no row matches, the
   * column is null, or parsing fails.
   */
  public static List<Gostep> getChessManual( String matchid )
  {
    List<Gostep> gostepList = new ArrayList<Gostep>();
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit( true );
      String sql = "select Chessmanual from matchinlive where id = ?";
      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setString( 1, matchid );
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        InputStream is = rs.getBinaryStream( 1 );
        if (is == null) return gostepList;
        ChessmanualParser parser = new ChessmanualParser( is );
        Prograss p = parser.start_parser();
        gostepList = Gostep.fromPrograss( p );
      }
    } catch (Exception e) {
      ExceptionLog.log( e );
      System.out.println( e.toString() + "获取棋谱出错：MatchInliveDAO.getChessManual(int)" );
      e.printStackTrace();
    } finally {
      try {
        database.close();
      } catch (Exception e) {
      }
    }
    return gostepList;
  }

  /**
   * Copies the raw record blob into memory in 1024-byte chunks; returns null when no row matches
   * or reading fails.
   */
  public static byte[] getChessManualString( int matchid )
  {
    byte[] retString = null;
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit( true );
      String sql = "select Chessmanual from matchinlive where id = " + matchid;
      ResultSet rs = database.queryAll( sql );
      if (rs.next()) {
        InputStream is = rs.getBinaryStream( 1 );
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int len = -1;
        while ((len = is.read( bytes )) != -1) {
          baos.write( bytes, 0, len );
        }
        retString = baos.toByteArray();
      }
    } catch (Exception e) {
      ExceptionLog.log( e );
      System.out.println( e.toString() + "获取棋谱出错：MatchInliveDAO.getChessManual(int)" );
      e.printStackTrace();
    } finally {
      try {
        database.close();
      } catch (Exception e) {
      }
    }
    return retString;
  }

  /**
   * The column order here is fixed and read by position in getMatchBeanfromResultSet, so any
   * change must be made in both places.
   */
  private static String matchColumnList()
  {
    String sql = " m.id, m.GameID, m.MatchName, m.BlackPlayerID, pb.Name, pb.BirthPlace, m.WhitePlayerID, pw.Name, pw.BirthPlace,";
    sql += "m.BlackDan, m.WhiteDan, m.Result, m.ResultNumber, m.Tiezi, m.TieNumber, m.HandNumber,";
    sql += "m.HoldPlace, m.HoldDate, m.HoldDateString, m.Chessmanualtype, m.BoardSize, m.Loopnumber, m.HitNumber, m.CommentaryNumber, ";
    sql += "m.UploadID, u.FullName, m.VotingAmount, m.MatchState,m.savedMatchID ";
    return sql;
  }

  /**
   * Reads the 29 columns of matchColumnList by index: 5/6 are the black player's name and
   * birthplace, 8/9 the white player's, 26 the uploader's full name.
   */
  private static MatchInliveBean getMatchBeanfromResultSet( ResultSet rs ) throws SQLException
  {
    MatchInliveBean mb = new MatchInliveBean();
    mb.ID = rs.getInt( 1 );
    mb.GameDetailID = rs.getInt( 2 );
    mb.MatchName = rs.getString( 3 );
    mb.BlackPlayerID = rs.getInt( 4 );
    mb.BlackPlayerName = rs.getString( 5 );
    mb.BlackPlace = rs.getString( 6 );
    mb.WhitePlayerID = rs.getInt( 7 );
    mb.WhitePlayerName = rs.getString( 8 );
    mb.WhitePlace = rs.getString( 9 );
    mb.BlackDan = rs.getString( 10 );
    mb.WhiteDan = rs.getString( 11 );
    mb.Result = rs.getInt( 12 );
    mb.ResultNumber = rs.getFloat( 13 );
    mb.TieZi = rs.getInt( 14 );
    mb.TieNumber = rs.getFloat( 15 );
    mb.HandNumber = rs.getInt( 16 );
    mb.HoldPlace = rs.getString( 17 );

    Timestamp ts = rs.getTimestamp( 18 );
    mb.HoldDate = (ts == null ? null : new java.sql.Date( ts.getTime() ));
    String HoldDateString = rs.getString( 19 );
    // As in saving, a missing HoldDate is rebuilt from the free-text HoldDateString.
    if (mb.HoldDate == null) mb.HoldDate = MatchUtil.getDateInforFromString( HoldDateString );

    mb.Chessmanualtype = rs.getString( 20 );
    mb.BoardSize = rs.getInt( 21 );
    mb.Loopnumber = rs.getInt( 22 );

    mb.HitNumber = rs.getInt( 23 );
    mb.CommentaryNumber = rs.getInt( 24 );
    mb.UploaderID = rs.getInt( 25 );
    mb.UploaderName = rs.getString( 26 );
    mb.VotingAmount = rs.getInt( 27 );
    mb.MatchState = rs.getInt( 28 );
    mb.savedMatchID = rs.getInt( 29 );
    return mb;
  }

  /** get 棋局列表 */
  public static List<MatchInliveBean> getAllMatch() throws DBException
  {
    List<MatchInliveBean> list = new ArrayList<MatchInliveBean>();
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit( true );

      String sql = "select " + matchColumnList();
      sql += "from matchinlive m, Player pb, Player pw, siteuser u ";
      sql += "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and m.UploadID = u.ID ";
      // Rows with MatchState other than 0 sort as 'A' and come before state 0 ('B'); within each
      // group newest IDs come first.
      sql += "order by Case m.MatchState When 0 then 'B' else 'A' end, m.ID desc";
      ResultSet rs = database.queryAll( sql );
      while (rs.next()) {
        list.add( getMatchBeanfromResultSet( rs ) );
      }
      // The GameGeneralID lookup runs after the list is built, as one extra query per match on the
      // same connection.
      for (MatchInliveBean mb : list) {
        queryGameID( database, mb );
      }
    } catch (Exception e) {
      throw new DBException( e, "获取棋局列表出错。", "MatchInliveDAO.getAllMatch()" );
    } finally {
      if (database != null) database.close();
    }
    return list;
  }

  /**
   * Holds the values getMatchInliveInfor exposes; each getter returns its number as a string, and
   * the defaults (state 1, result 1, 3.5, "...") are what callers see when no match is found.
   */
  public static class MatchInliveInfor
  {
    int state = 1;
    int result = 1;
    float resultNumber = 3.5f;
    String resultString = "...";

    public MatchInliveInfor() {
    }

    public MatchInliveInfor( int state, int result, float resultNumber, String resultString ) {
      this.state = state;
      this.result = result;
      this.resultNumber = resultNumber;
      this.resultString = resultString;
    }

    public String getState()
    {
      return String.valueOf( state );
    }

    public String getResultString()
    {
      return resultString;
    }

    public String getResult()
    {
      return String.valueOf( result );
    }

    public String getResultNumber()
    {
      return String.valueOf( resultNumber );
    }
  }

  /**
   * Any DBException is swallowed, so a lookup failure returns the same defaults as an unknown ID.
   */
  public static MatchInliveInfor getMatchInliveInfor( String id )
  {
    MatchInliveInfor mi = new MatchInliveInfor();
    try {
      MatchInliveBean mb = getMatchByID( id );
      if (mb == null) return mi;
      // state is filled from getInlive(), not from MatchState.
      mi.state = mb.getInlive();
      mi.result = mb.getResult();
      mi.resultNumber = mb.getResultNumber();
      mi.resultString = mb.getResultString();
    } catch (DBException e) {
    }
    return mi;
  }

  public static String getMatchState( String id )
  {
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit( true );

      String sql = "select MatchState from matchinlive where ID = ?";
      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setString( 1, id );
      ResultSet rs = ps.executeQuery();

      if (!rs.next()) return "0";

      return String.valueOf( rs.getInt( 1 ) );
    } catch (Exception e) {
      ExceptionLog.log( e );
      return "0";
    } finally {
      try {
        database.close();
      } catch (Exception e) {
      }
    }
  }

  public static String setMatchState( String id, String state )
  {
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit( true );

      String sql = "update matchinlive set MatchState = ? where ID = ?";
      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setString( 1, state );
      ps.setString( 2, id );
      ps.execute();

    } catch (Exception e) {
      ExceptionLog.log( e );
      e.printStackTrace();
      return "Error";
    } finally {
      try {
        database.close();
      } catch (Exception e) {
      }
    }
    return "OK";
  }

  /**
   * Gives "..." for unknown IDs, lookup errors and any match whose getInlive() is not 0; only
   * matches at 0 report their result text.
   */
  public static String getMatchResultString( String id )
  {
    MatchInliveBean mb;
    try {
      mb = getMatchByID( id );
      if (mb == null || mb.getInlive() != 0) return "...";
      return mb.getResultString();
    } catch (DBException e) {
      return "...";
    }
  }

  public static MatchInliveBean getMatchByID( String id ) throws DBException
  {
    Database database = null;
    try {
      database = new Database();
      database.setAutoCommit( true );

      String sql = "select " + matchColumnList();
      sql += "from matchinlive m, Player pb, Player pw, siteuser u ";
      sql += "where m.BlackPlayerID = pb.id and m.WhitePlayerID = pw.id and u.ID = m.UploadID and m.id = ?";

      PreparedStatement ps = database.getPreparedStatement( sql );
      ps.setString( 1, id );
      ResultSet rs = ps.executeQuery();
      // Returns null when no row matches, including when the player or uploader join finds no
      // partner row.
      if (!rs.next()) return null;
      MatchInliveBean mb = getMatchBeanfromResultSet( rs );
      queryGameID( database, mb );
      return mb;
    } catch (Exception e) {
      throw new DBException( e, "保存棋谱出错。", "MatchInliveDAO.getMatchByID(String)" );
    } finally {
      database.close();
    }
  }

  /**
   * Maps GameDetailID to GameGeneralID through GameDetailInfor; with no matching row the bean's
   * GameGeneralID is left as it was.
   */
  private static void queryGameID( Database database, MatchInliveBean mb ) throws Exception
  {
    String sql = "select GeneralID from GameDetailInfor where id = " + mb.GameDetailID;
    ResultSet rs = database.queryAll( sql );
    if (rs.next()) {
      mb.GameGeneralID = rs.getInt( 1 );
    }
  }

  /**
   * Turns a JSON move set into a complete record and saves it; returns "OK" or the exception text.
   */
  public static String updateInlive( String id, String manual, String userid )
  {
    // A user ID of "-1" is stored as uploader 0.
    if (userid.equals( "-1" )) userid = "0";
    try {
      MatchInliveBean mb = getMatchByID( id );
      JSONObject jsonObject = JSONObject.fromObject( manual );
      // Only the values of the JSON object are used, collected into an array that
      // Prograss.fromMatchJSON combines with the match data.
      JSONArray jsonArray = JSONArray.fromObject( jsonObject.values() );
      Prograss prs = Prograss.fromMatchJSON( mb, jsonArray );
      // Move count is black moves plus white moves, e.g. 60 + 59 = 119 stored as HandNumber.
      int handNumber = prs.getNumber( "B" ) + prs.getNumber( "W" );
      String completemanual = prs.toString();
      // The fixed name "a.sgf" makes saveChessManual store the type as "sgf".
      saveChessManual( Integer.parseInt( id ), completemanual, "a.sgf", handNumber, Integer.parseInt( userid ) );
      return "OK";
    } catch (Exception e) {
      ExceptionLog.log( e );
      e.printStackTrace();
      return e.toString();
    }
  }

  
  
  public static void savetoMatchLib( int MatchInliveID, int userid  ) throws DBException, NoSuchAlgorithmException
  {
      MatchInliveBean mb = MatchInliveDAO.getMatchByID(String.valueOf(MatchInliveID));
      savetoMatchLib( mb, userid );
  }
  
  public static String savetoMatchLib( MatchInliveBean mb, int userid  ) throws DBException, NoSuchAlgorithmException
  {
    // Null means the live match has no manual (a new match has none yet); nothing is written to
    // the library then.
    byte[] bytes = MatchInliveDAO.getChessManualString( mb.getID() );
    if (bytes == null) {
      throw new DBException( "没有棋谱" );
    }
    // A non-negative savedMatchID points at an existing library match; mb.ID is swapped to it so
    // MatchDAO.updateMatch targets that row, and if the update reports false a new library match
    // is inserted instead.
    if (mb.getSavedMatchID() >= 0) {
      int matchid = mb.getID();
      mb.ID = mb.getSavedMatchID();
      boolean update = MatchDAO.updateMatch( mb, userid );
      if (!update) {
        mb.savedMatchID = MatchDAO.saveMatch( mb, userid );
      }
      // The live match ID is restored so later writes through this bean still address the
      // matchinlive row.
      mb.ID = matchid;
    } else {
      int matchid = mb.getID();
      mb.savedMatchID = MatchDAO.saveMatch( mb, userid );
      mb.ID = matchid;
    }
    // The record is always written to the library match last, under savedMatchID, whether that
    // match was updated or newly created.
    MatchDAO.saveChessManual( mb.savedMatchID, new ByteArrayInputStream( bytes ), bytes.length, ".sgf", Tools.getMD5of( bytes ) );
    System.out.println( "Save Matchinlive 棋谱 " +bytes.length +"," +  mb.savedMatchID);
    System.out.flush();
    // Returns the record length in bytes as text, which updateMatch passes on to its caller.
    return String.valueOf( bytes.length );
  }

  
}
