/*
 * Reads and writes SiteGameJoinTable sign-up rows keyed by game ID and user ID. Each method opens
 * its own Database with autocommit on and closes it in finally. The three readers share one column
 * list, show LoginName when FullName is empty, and map columns in order into JoinTable; they
 * differ only in filter: one user, active valid sign-ups, or everyone. joinGame upserts and clears
 * Quit, rejectGame sets Quit, and validatingJoinTable sets validate. joinedGame folds Validate and
 * Quit into one status code.
 */
package com.brirorio.sitegame;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JoinTableDAO {
	/**
	 * Returns null when the user has no row for the game; if several rows match, only the first is
	 * used.
	 */
	public static JoinTable getJointTableByUserID(int gameid, int UserID) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select j.id, j.sitegameID, j.userID, Case u.FullName when '' then u.LoginName Else u.FullName End, j.userMemo, j.joinDate, j.Quit, j.validate, j.sysMemo, j.sysMemoDate "
					+"from SiteGameJoinTable j, SiteUser u where j.sitegameID = "+gameid+" and j.Userid=u.id and j.Userid="+UserID;
			ResultSet rs = database.queryAll(sql);
			
			if(rs.next()){
				Timestamp ts = null;
				int p=1;
				// The ts temporary lets a null sysMemoDate become a null Date, whereas joinDate is
				// assumed non-null and a null there fails the call.
				return new JoinTable(rs.getInt(p++),
						rs.getInt(p++),
						rs.getInt(p++),
						rs.getString(p++),
						rs.getString(p++),
						new Date(rs.getTimestamp(p++).getTime()),
						rs.getInt(p++)==1,
						rs.getInt(p++)==1,
						rs.getString(p++),
						(ts=rs.getTimestamp(p++))==null?null:new Date(ts.getTime())
						)	;
			} else return null;
		} catch(Exception e){
			throw new DBException(e, "error!", "JoinTableDAO.getJointTableByUserID(int, int)");
		} finally{
			if(database != null) database.close();
		}
	}
	public static List<JoinTable> getJointTable(int gameid) throws DBException{
		List<JoinTable> list = new ArrayList<JoinTable>();
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// Only rows with Quit=0 and validate=1 are returned, earliest sign-up first; this is
			// the same filter getValidCount counts, so the list size matches that count.
			String sql = "select j.id, j.sitegameID, j.userID, Case u.FullName when '' then u.LoginName Else u.FullName End, j.userMemo, j.joinDate, j.Quit, j.validate, j.sysMemo, j.sysMemoDate "
					+"from SiteGameJoinTable j, SiteUser u where j.sitegameID = "+gameid+" and j.Userid=u.id and j.Quit=0 and j.validate=1 "
					+"order by j.joinDate";
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next()){
				Timestamp ts = null;
				int p=1;
				list.add(new JoinTable(rs.getInt(p++),
															 rs.getInt(p++),
															 rs.getInt(p++),
															 rs.getString(p++),
															 rs.getString(p++),
															 new Date(rs.getTimestamp(p++).getTime()),
															 rs.getInt(p++)==1,
															 rs.getInt(p++)==1,
															 rs.getString(p++),
															 (ts=rs.getTimestamp(p++))==null?null:new Date(ts.getTime())
															 )	);
			}
			return list;
		} catch(Exception e){
			throw new DBException(e, "error!", "JoinTableDAO.getJointTable(int)");
		} finally{
			if(database != null) database.close();
		}
	}
	/**
	 * get all joined members, include rejected(Quit) members
	 */
	public static List<JoinTable> getAllJointTable(int gameid) throws DBException{
		List<JoinTable> list = new ArrayList<JoinTable>();
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// No Quit or validate filter here, so withdrawn and unvalidated sign-ups are included,
			// still ordered by joinDate.
			String sql = "select j.id, j.sitegameID, j.userID, Case u.FullName when '' then u.LoginName Else u.FullName End, j.userMemo, j.joinDate, j.Quit, j.validate, j.sysMemo, j.sysMemoDate "
					+"from SiteGameJoinTable j, SiteUser u where j.sitegameID = "+gameid+" and j.Userid=u.id "
					+"order by j.joinDate";
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next()){
				Timestamp ts = null;
				int p=1;
				list.add(new JoinTable(rs.getInt(p++),
															 rs.getInt(p++),
															 rs.getInt(p++),
															 rs.getString(p++),
															 rs.getString(p++),
															 new Date(rs.getTimestamp(p++).getTime()),
															 rs.getInt(p++)==1,
															 rs.getInt(p++)==1,
															 rs.getString(p++),
															 (ts=rs.getTimestamp(p++))==null?null:new Date(ts.getTime())
															 )	);
			}
			return list;
		} catch(Exception e){
			throw new DBException(e, "error!", "JoinTableDAO.getJointTable(int)");
		} finally{
			if(database != null) database.close();
		}
	}
	
	public static void joinGame(int gameid, int userid, String memo) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// A null memo is stored as an empty string.
			if(memo == null)memo = "";
			String sql = "update SiteGameJoinTable set UserMemo=?, Quit=0 "
					+"where sitegameid = ? and Userid = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			int p=1;
			ps.setString(p++, memo);
			ps.setInt(p++, gameid);
			ps.setInt(p++, userid);
			// Tries an update first so that re-joining after a withdrawal reuses the existing row
			// and sets Quit back to 0. validate keeps its earlier value.
			int count = ps.executeUpdate();
			
			if(count==0){
				// Runs only when no row matched; columns not listed take whatever defaults the
				// table defines.
				sql = "insert into SiteGameJoinTable(SiteGameID, UserID, UserMemo) "
						+"values(?, ?, ?)";
				ps = database.getPreparedStatement(sql);
				p=1;
				ps.setInt(p++, gameid);
				ps.setInt(p++, userid);
				ps.setString(p++, memo);
				ps.executeUpdate();
			} 
		} catch(Exception e){
			throw new DBException(e, "error!", "SiteGameDAO.joinGame(int,int,String)");
		} finally{
			if(database != null) database.close();
		}
	}
	public static void rejectGame(int gameid, int userid, String memo) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			if(memo == null)memo = "";
			String sql = "update SiteGameJoinTable set UserMemo=?, Quit=1 "
					+"where sitegameid = ? and Userid = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			int p=1;
			ps.setString(p++, memo);
			ps.setInt(p++, gameid);
			ps.setInt(p++, userid);
			// Only an existing sign-up can be withdrawn; the row stays, with Quit=1.
			int count = ps.executeUpdate();
			
			if(count==0){
				// Thrown inside the try, so the catch wraps it in a second DBException; callers
				// see the message as the cause.
				throw new DBException("本来就没报名");
			}
		} catch(Exception e){
			throw new DBException(e, "error!", "SiteGameDAO.joinGame(int,int,String)");
		} finally{
			if(database != null) database.close();
		}
	}
	public static void validatingJoinTable(int gameid, int userid, int validate) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "update SiteGameJoinTable set validate=? "
					+"where sitegameid = ? and Userid = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			int p=1;
			// The value is written as given with no range check; the readers treat only 1 as
			// valid.
			ps.setInt(p++, validate);
			ps.setInt(p++, gameid);
			ps.setInt(p++, userid);
			int count = ps.executeUpdate();
			
			if(count==0){
				throw new DBException("本来就没报名");
			}
		} catch(Exception e){
			throw new DBException(e, "error!", "SiteGameDAO.validatingJoinTable(int,int,int)");
		} finally{
			if(database != null) database.close();
		}
	}
	
	public static int joinedGame(int gameid, int userid) throws DBException{
		Database database = null;
		try{
			database = new Database(true);
			database.setAutoCommit(true);
			
			String sql = "select Validate, Quit from SiteGameJoinTable "
					+"where sitegameid = ? and Userid = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			int p=1;
			ps.setInt(p++, gameid);
			ps.setInt(p++, userid);
			ResultSet rs = ps.executeQuery();
			
			// Returns -2 when Quit is 1 whatever Validate holds, -1 when there is no row, and
			// otherwise the raw Validate value; for example Validate=1 with Quit=0 gives 1, and
			// Validate=1 with Quit=1 gives -2.
			if(rs.next()){
				int v = rs.getInt(1);
				int q = rs.getInt(2);
				if(q==1){
					return -2; //报名退出
				} else{
					return v; // 1-报名有效,0-报名无效
				}
			} else{
				return -1; //没报名
			}
		} catch(Exception e){
			throw new DBException(e, "error!", "SiteGameDAO.joinedGame(int, int)");
		} finally{
			if(database != null) database.close();
		}
	}
	public static int getValidCount(int id) throws DBException{
		// Counts the same rows getJointTable returns for this game ID.
		return Database.getSqlResultInt("select count(*) from SiteGameJoinTable where Quit=0 and validate=1 and SiteGameid="+id);
	}
}
