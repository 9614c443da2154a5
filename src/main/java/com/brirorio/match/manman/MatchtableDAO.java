/*
 * Reads and updates Man_Man_Table game-table rows. Each row holds a left and a right seat (user
 * ID, IP, sit-down and activity dates), board settings, per-side clocks and overtime counts, end
 * and interpose request flags, and the ID of the match being played. Each method that touches the
 * database creates its own Database and closes it in a finally block, so the only state shared
 * across calls is the lastClearTime throttle. userClickTableSide is the seating entry point: it
 * purges idle seats, loads the table with getMatchtable, then routes to sitDownIntotable or
 * leaveFromtable and reports the outcome as a two-letter code. After updateTableMatch attaches a
 * match, the clock and end-request methods run, and ending a match hands off to MatchDAO.endMatch.
 */
package com.brirorio.match.manman;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.MatchService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class MatchtableDAO {
	
	/**
	 * Builds one Matchtable for each table row of the given room, in ascending ID order. The
	 * SiteUser joins use Transact-SQL *= outer joins, so a seat holding -1 or an unknown user
	 * still yields its table row, with a null full name for that seat.
	 */
	public static List<Matchtable> getMatchtableList(int roomid) throws SQLException, DBException {
		List <Matchtable> matchtablelist = new ArrayList<Matchtable>();
		
		Database database = null;
				
        try {
            database = new Database();
            // The select list follows the Matchtable constructor's argument order: 34 columns,
            // with presult read as a string near the end and removed last. Adding or moving a
            // column requires the same change in the constructor call below and in getMatchtable.
            String sql = "select t.ID,t.RoomID,t.MatchID,t.leftUserID,t.rightUserID,lu.FullName,ru.FullName,"
            	+ "t.leftUserIPAddress,t.rightUserIPAddress,t.leftUserSitDownDate,t.rightUserSitDownDate,"
            	+ "t.leftUserActiveDate,t.rightUserActiveDate,t.blackSide,t.BoardSize,t.Tiezi,t.TieNumber,t.isEnd,"
            	+ "t.SiteGameID,t.SiteGameGroupID,"
            	+ "t.BaseTime,t.RewardTime,t.LeftHoldTime,t.RightHoldTime,"
            	+ "t.LeftReqInterPose,t.RightReqInterpose,t.LeftReqEnd,t.RightReqEnd,t.presult,"
            	+ "t.Overtime,t.Overtime_times,t.LeftHoldOvertime_times,t.RightHoldOvertime_times,"
            	+ "t.removed"            	
            	+ " from Man_Man_Table t, SiteUser lu, SiteUser ru "
            	+ " where t.leftUserID *= lu.id and t.rightUserID *= ru.id "
            	+ " and t.RoomID=" + roomid
            	+ " order by t.ID";
            ResultSet rs = database.queryAll(sql);
           
            while (rs.next()) {
            	// index is pre-incremented once per argument, and Java evaluates arguments left to
            	// right, so argument n reads column n; isEnd becomes true for any nonzero value.
            	int index = 0;
            	Matchtable matchtable = new Matchtable(
            			rs.getInt(++index), rs.getInt(++index), rs.getInt(++index),
                		rs.getInt(++index), rs.getInt(++index), rs.getString(++index), rs.getString(++index), 
                		rs.getString(++index), rs.getString(++index), new Date(rs.getTimestamp(++index).getTime()),
                		new Date( rs.getTimestamp(++index).getTime()),new Date(rs.getTimestamp(++index).getTime()),
                		new Date(rs.getTimestamp(++index).getTime()),rs.getInt(++index), rs.getInt(++index),
                		rs.getInt(++index), rs.getFloat(++index), rs.getInt(++index) != 0, 
                		rs.getInt(++index),rs.getInt(++index),
                		rs.getInt(++index),rs.getInt(++index),rs.getInt(++index),	
                		rs.getInt(++index),rs.getInt(++index),rs.getInt(++index),rs.getInt(++index),
                		rs.getInt(++index),rs.getString(++index),rs.getInt(++index),rs.getInt(++index),
                		rs.getInt(++index),rs.getInt(++index),rs.getInt(++index));
            	matchtablelist.add(matchtable);
            }           
            return matchtablelist;
        } finally {
            if (database != null) {  database.close();}
        }		
	}
	/**
	 * Runs the throttled idle-seat purge before parsing the room ID, so the listing reflects any
	 * seats it freed. A non-numeric ID or any database failure is printed and yields an empty list
	 * instead of an exception.
	 */
	public static List<Matchtable> getMatchtableList(String roomid) {
		try {
			clearUnactiveUser();
			return getMatchtableList(Integer.parseInt(roomid));
		}
		catch(Exception e) {
			e.printStackTrace();
			return new ArrayList<Matchtable>();
		}
	}
	/**
	 * Loads one table with autocommit off and a holdlock hint on Man_Man_Table, so the read and
	 * the black-side update below belong to one transaction. Returns null when no row has this ID.
	 */
	public static Matchtable getMatchtable(int tableid) throws DBException {
		Database database = null;
        try {
            database = new Database();
            database.setAutoCommit(false);
            
            // Same 34-column list and order as getMatchtableList, so the constructor call below
            // stays identical to that one.
            String sql = "select t.ID,t.RoomID,t.MatchID,t.leftUserID,t.rightUserID,lu.FullName,ru.FullName,"
                	+ "t.leftUserIPAddress,t.rightUserIPAddress,t.leftUserSitDownDate,t.rightUserSitDownDate,"
                	+ "t.leftUserActiveDate,t.rightUserActiveDate,t.blackSide,t.BoardSize,t.Tiezi,t.TieNumber,t.isEnd,"
                	+ "t.SiteGameID,t.SiteGameGroupID,"
                	+ "t.BaseTime,t.RewardTime,t.LeftHoldTime,t.RightHoldTime,"
                	+ "t.LeftReqInterPose,t.RightReqInterpose,t.LeftReqEnd,t.RightReqEnd,t.presult,"
                	+ "t.Overtime,t.Overtime_times,t.LeftHoldOvertime_times,t.RightHoldOvertime_times,"
                	+ "t.removed"            	
                	+ " from Man_Man_Table t holdlock, SiteUser lu, SiteUser ru "
                	+ " where t.leftUserID *= lu.id and t.rightUserID *= ru.id "
                	+ " and t.ID=" + tableid;
            ResultSet rs = database.queryAll(sql);
           
            if (rs.next()) {
            	int index = 0;
            	Matchtable matchtable = new Matchtable(
            			rs.getInt(++index), rs.getInt(++index), rs.getInt(++index),
                		rs.getInt(++index), rs.getInt(++index), rs.getString(++index), rs.getString(++index), 
                		rs.getString(++index), rs.getString(++index), new Date(rs.getTimestamp(++index).getTime()),
                		new Date( rs.getTimestamp(++index).getTime()),new Date(rs.getTimestamp(++index).getTime()),
                		new Date(rs.getTimestamp(++index).getTime()),rs.getInt(++index), rs.getInt(++index),
                		rs.getInt(++index), rs.getFloat(++index), rs.getInt(++index) != 0, 
                		rs.getInt(++index),rs.getInt(++index),
                		rs.getInt(++index),rs.getInt(++index),rs.getInt(++index),	
                		rs.getInt(++index),rs.getInt(++index),rs.getInt(++index),rs.getInt(++index),
                		rs.getInt(++index),rs.getString(++index),rs.getInt(++index),rs.getInt(++index),
                		rs.getInt(++index),rs.getInt(++index),rs.getInt(++index));
            	
            	// A blackSide of 0 means no colour has been drawn yet. A coin flip picks 1 or 2
            	// and writes it to both the row and the returned object, so later loads of this
            	// table find a nonzero side and keep it.
            	if (matchtable.getBlackSide() == 0) {
                	Random r = new Random();
    				r.setSeed(System.currentTimeMillis());
    				boolean b = r.nextBoolean();
    				sql = "update Man_Man_Table set BlackSide=" + (b ? 1: 2) + " where ID=" + tableid;
                    database.execute(sql);
                    matchtable.setBlackSide(b ? 1 : 2);
            	}
            	database.commit();
            	return matchtable;
            }           
            return null;
        }
        catch (Exception e) {
        	// Any failure rolls back the pending black-side update and is rethrown as a
        	// DBException carrying the original message.
        	database.rollback();
			e.printStackTrace();
			throw new DBException(e.toString());
		}
        finally {
            if (database != null) {  database.close();}
        }
	}
	
	/**
	 * Parses all three arguments; a non-numeric value throws NumberFormatException to the caller
	 * rather than returning an error string.
	 */
	public static String deductElapseTime(String tableid, String atLeft, String ElapseTime) {
		return deductElapseTime(Integer.parseInt(tableid), Integer.parseInt(atLeft), Integer.parseInt(ElapseTime));
	}
	
	/**
	 * Subtracts ElapseTime from one side's stored hold time within the SQL update itself: atLeft 1
	 * selects the left clock, any other value the right. No lower bound is applied, so 20
	 * remaining minus 35 stores -15. Returns "OK", or the exception text when the update fails.
	 */
	public static String deductElapseTime(int tableid, int atLeft, int ElapseTime) {
		Database database = null;
        try {
            database = new Database();
            String sql = "update Man_Man_Table set ";
            if (atLeft == 1) {
            	sql += "LeftHoldTime=LeftHoldTime-" + ElapseTime;
            }
            else {
            	sql += "RightHoldTime=RightHoldTime-" + ElapseTime;
            }
            sql += " where id=" + tableid;
            database.execute(sql);
            database.commit();
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return e.toString();
        }
        finally {
            if (database != null) {  database.close();}
        }
		return "OK";
	}
	
	//通过返回值判断是否成功
	public static int sitDownIntotable(int tableid, int userid, String ip, boolean side) throws DBException {
		// The side is drawn before connecting and written unconditionally, overwriting any colour
		// getMatchtable stored earlier.
		Random rand = new Random();
		rand.setSeed(System.currentTimeMillis());
		int blackside = rand.nextBoolean() ? 1 : 2;
		
		Database database = null;
        try {
            database = new Database();
            String sql = "update Man_Man_Table set BlackSide=" + blackside 
            		+",Tiezi=1,Tienumber=7.5,BoardSize=19,LeftReqEnd=0,RightReqEnd=0,";
            if (side) {
            	sql += "leftUserID=?, leftUserIPAddress=?, leftUserSitDownDate=getdate()," 
            			+ "leftUserActiveDate=getdate()";
            }
            else {
            	sql += "rightUserID=?, rightUserIPAddress=?, rightUserSitDownDate=getdate(),"
            			+ "rightUserActiveDate=getdate()";
            }
            sql += ",matchid=-1,isEnd=1";
            sql += " where ID=?";
            
            // Placeholders are filled in SQL order (1 the user ID, 2 the IP address, 3 the table
            // ID), and both seat branches keep that order.
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, userid);
			ps.setString(2, ip);
			ps.setInt(3, tableid);
			
			int update = ps.executeUpdate();
			database.commit();
			return update;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	throw new DBException(e.toString());
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	
	//通过返回值判断是否成功
	public static int leaveFromtable(int tableid, int userid, boolean side) throws DBException {
		// Read before the update because the update resets MatchID to -1, after which the live
		// match could no longer be found.
		Integer matchid = Database.getSqlResultInt(
				"select MatchID from Man_Man_Table where ID=" + tableid);
		Database database = null;
	    try {
	    	database = new Database();
	    	database.setAutoCommit(false);
	        
	        String sql = "update Man_Man_Table set ";
	        if (side) {
	        	sql += "leftUserID=-1";
	        }
	        else {
	        	sql+="rightUserID=-1";
	        }
	        sql += ",matchid=-1,isEnd=1";
	        sql += " where ID=" + tableid;
	        int update = database.execute(sql);
			
			if (matchid > 0) {
				sql = "update Man_Man_Match set islive=0 where ID=" + matchid;
				database.execute(sql);
			}
			
			database.commit();
			return update;			
		} 
	    catch (Exception e) {
	    	// The null check covers a failure in the Database constructor itself. The rollback
	    	// discards the seat change and any islive change before the DBException is thrown.
	    	if (database != null) database.rollback();
			throw new DBException(e.toString());
		} 
	    finally {
	        if (database != null) {  database.close(); }
	    }		
	}

	/**
	 * Empties both seats of a table and detaches its match, flagging a positive match ID as not
	 * live in the same transaction. Unlike leaveFromtable it returns nothing and throws
	 * DBException on failure.
	 */
	public static void clearTable(int tableid) throws DBException {
		Integer matchid = Database.getSqlResultInt(
				"select MatchID from Man_Man_Table where ID=" + tableid);
		Database database = null;
	    try {
	    	database = new Database();
	    	database.setAutoCommit(false);
	        
	        String sql = "update Man_Man_Table set ";
        	sql += "leftUserID=-1,rightUserID=-1";
	        sql += ",matchid=-1,isEnd=1";
	        sql += " where ID=" + tableid;
	        database.execute(sql);
			
			if (matchid > 0) {
				sql = "update Man_Man_Match set islive=0 where ID=" + matchid;
				database.execute(sql);
			}
			database.commit();			
		} catch (Exception e) {
			if (database != null) database.rollback();
			throw new DBException(e.toString());
		} finally {
	        if (database != null) {  database.close(); }
	    }		
	}
	/**
	 * Sets the removed flag to 1 without touching seats or match. getMatchtableList applies no
	 * filter on removed, so such rows still appear there, with removed as the last constructor
	 * argument.
	 */
	public static void removeTable(int tableid) throws DBException {
		Database database = null;
	    try {
	    	database = new Database();
	    	database.setAutoCommit(false);
	        
	        String sql = "update Man_Man_Table set removed=1";
	        sql += " where ID=" + tableid;
	        database.execute(sql);
			database.commit();			
		} catch (Exception e) {
			if (database != null) database.rollback();
			throw new DBException(e.toString());
		} finally {
	        if (database != null) {  database.close(); }
	    }		
	}
	/**
	 * Reverses removeTable by setting removed back to 0 for this table only.
	 */
	public static void unremoveTable(int tableid) throws DBException {
		Database database = null;
	    try {
	    	database = new Database();
	    	database.setAutoCommit(false);
	        
	        String sql = "update Man_Man_Table set removed=0";
	        sql += " where ID=" + tableid;
	        database.execute(sql);
			database.commit();			
		} catch (Exception e) {
			if (database != null) database.rollback();
			throw new DBException(e.toString());
		} finally {
	        if (database != null) {  database.close(); }
	    }		
	}
	/**
	 * Clears a table only when the table currently holding matchid is match_tableid. When no table
	 * holds the match, or a different one does, it returns -1 and changes nothing. Otherwise it
	 * empties both seats, resets the table's match to -1, sets isEnd to 1 and flags a positive
	 * matchid not live, all in one transaction, then returns 0.
	 */
	public static int clearTable(int matchid, int match_tableid) throws DBException {
		Database database = null;
	    try {
	    	database = new Database();
	    	database.setAutoCommit(false);
	    	
	    	String sql = "select ID from Man_Man_Table where MatchID=" + matchid;
	    	Long tableid = database.queryLong(sql);
	    	// For example, match 42 found on table 7 while match_tableid is 9 returns -1, and
	    	// neither table is touched.
	    	if (tableid == null || tableid.intValue() != match_tableid) {
	    		return -1;
	    	}

	    	sql = "update Man_Man_Table set ";
        	sql += "leftUserID=-1,rightUserID=-1";
	        sql += ",matchid=-1,isEnd=1";
	        sql += " where ID=" + tableid;
	        database.execute(sql);
			
			if (matchid > 0) {
				sql = "update Man_Man_Match set islive=0 where ID=" + matchid;
				database.execute(sql);
			}
			
			database.commit();			
		} catch (Exception e) {
			if (database != null) database.rollback();
			throw new DBException(e.toString());
		} finally {
	        if (database != null) {  database.close(); }
	    }
		return 0;
	}

	/**
	 * Refreshes one seat's user ID, IP and activity date (left when side is true). The sit-down
	 * date, board settings, match and end flags stay as they are. Placeholders follow the same
	 * order as sitDownIntotable: 1 user, 2 IP, 3 table.
	 */
	public static int updateTable(int tableid, int userid, String ip, boolean side) throws DBException {
		Database database = null;
        try {
            database = new Database();
            String sql = "update Man_Man_Table set ";
            if (side) {
            	sql += "leftUserID=?, leftUserIPAddress=?, leftUserActiveDate=getdate()";
            }
            else {
            	sql += "rightUserID=?, rightUserIPAddress=?, rightUserActiveDate=getdate()";
            }
            sql += " where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, userid);
			ps.setString(2, ip);
			ps.setInt(3, tableid);
			
			int update = ps.executeUpdate();
			database.commit();
			return update;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	throw new DBException(e.toString());
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	/**
	 * Returns the room ID of table id, or -1 when no row matches.
	 */
	public static int getRoomOfTable(int id) throws DBException {
		Database database = null;
        try {
            database = new Database();
            
            String sql = "select RoomID from Man_Man_Table where ID=?";
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, id);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getInt(1);
			}
			return -1;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	throw new DBException(e.toString());
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	/**
	 * Detaches the match but sets isEnd to 0, not 1 as the seat-clearing methods do. Both clocks
	 * are refilled as BaseTime*60, so a BaseTime of 30 gives 1800 on each side, the same pair
	 * TimerInfor uses as defaults.
	 */
	public static int clearTableMatch(int tableid) throws DBException {
		Database database = null;
        try {
            database = new Database();
            
            
            String sql = "update Man_Man_Table set matchid=-1,isEnd=0,"
            		+ "LeftHoldTime=BaseTime*60,RightHoldTime=BaseTime*60"
            		+" where ID=?";
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			
			int update = ps.executeUpdate();
			database.commit();
			return update;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	throw new DBException(e.toString());
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	/**
	 * Attaches matchid to the table and links it into the site game hierarchy. The room is looked
	 * up first, and a missing room throws a DBException naming the table ID. Each of the three
	 * updates is committed on its own, so a failure at a later step leaves the earlier ones in
	 * place, and SQLException is not wrapped.
	 */
	public static int updateTableMatch(int tableid, int matchid) throws DBException, SQLException {
		Matchroom room = MatchroomDAO.getMatchroomByTableid(tableid);
		if (room == null) {
			throw new DBException("棋桌所在的棋室丢失tableid=" + tableid);
		}
		
		Database database = null;
        try {
            database = new Database();
            String sql = null;
            PreparedStatement ps;
            // A room with a negative SiteGameID copies its time settings into the table: BaseTime,
            // RewardTime and Overtime, both clocks set to BaseTime*60, and both overtime counts
            // set to the room's Overtime_times. Otherwise the table keeps its stored BaseTime and
            // Overtime_times and only refills the clocks and counts from them. Both branches stamp
            // both last-step dates with the current time and set isEnd to 0.
            if (room.getSiteGameID() < 0) {
            	sql = "update Man_Man_Table set LeftLastStepDate=getDate(),"
            			+ "RightLastStepDate=getDate(),"
            			+ "BaseTime=" + room.getBaseTime() +","
            			+ "RewardTime=" + room.getRewardTime() +","
            			+ "LeftHoldTime=" + room.getBaseTime()*60 +","
            			+ "RightHoldTime=" + room.getBaseTime()*60 +","
            			+ "Overtime=" + room.getOvertime() +","
            			+ "Overtime_times=" + room.getOvertime_times() +","
                   		+ "LeftHoldOvertime_times=" + room.getOvertime_times() +","
                   		+ "RightHoldOvertime_times=" + room.getOvertime_times() +","
            			+ "matchid=?,isEnd=0"
            			+" where ID=?";
                ps = database.getPreparedStatement(sql);
                ps.setInt(1, matchid);
    			ps.setInt(2, tableid);
            }
            else {
            	sql = "update Man_Man_Table set LeftLastStepDate=getDate(),"
            			+ "RightLastStepDate=getDate(),"
            			+ "LeftHoldTime=BaseTime*60,"
            			+ "RightHoldTime=BaseTime*60,"
            			+ "LeftHoldOvertime_times=Overtime_times,"
               			+ "RightHoldOvertime_times=Overtime_times,"
            			+ "matchid=?,isEnd=0"
            			+" where ID=?";
                ps = database.getPreparedStatement(sql);
                ps.setInt(1, matchid);
    			ps.setInt(2, tableid);
            }
            
			int update = ps.executeUpdate();
			database.commit();
			// Zero rows updated means no table has this ID, and the exception is thrown before any
			// group or match row is touched.
			if (update <= 0) {
				throw new DBException("修改Man_Man_Table记录数update=" + update);
			}
			
			// A positive SiteGameGroupID ties the table to a group. That group's Man_Man_MatchID
			// is pointed at this match, and a zero row count is treated as an error.
			Long GroupID = database.queryLong("select SiteGameGroupID from Man_Man_Table where ID=" + tableid);
			if (GroupID != null && GroupID > 0) {
				sql = "update SiteGameGroup set Man_Man_MatchID=? where ID=?";
				ps = database.getPreparedStatement(sql);
                ps.setInt(1, matchid);
    			ps.setInt(2, GroupID.intValue());
                update = ps.executeUpdate();
    			database.commit();
    			if (update <= 0) {
    				throw new DBException("修改SiteGameGroup记录数update=" + update);
    			}
			}
			// Each null lookup along group, then loop, then game is replaced by -1 before it keys
			// the next query, so the match row always receives integers for all three.
			if (GroupID == null) GroupID = -1L;
			
			Long LoopID = database.queryLong("select LoopID from SiteGameGroup where ID=" + GroupID);
			if (LoopID == null) LoopID = -1L;
			
			Long GameID = database.queryLong("select SiteGameID from SiteGameLoop where ID=" + LoopID);
			if (GameID == null) GameID = -1L;
				
			// A zero row count here means no such match row exists. The resulting DBException
			// comes after the table and group updates were already committed.
			sql = "update Man_Man_Match set "
	    			+ "SiteGameID=?,SiteGameLoopID=?,SiteGameGroupID=?,SiteGameTableID=? where ID=?";
			ps = database.getPreparedStatement(sql);
            ps.setInt(1, GameID.intValue());
			ps.setInt(2, LoopID.intValue());
			ps.setInt(3, GroupID.intValue());
			ps.setInt(4, tableid);
			ps.setInt(5, matchid);
            update = ps.executeUpdate();
			database.commit();
			if (update <= 0) {
				throw new DBException("修改Man_Man_Match记录数update=" + update);
			}
			return update;
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	//通过返回值判断是否成功
	public static int updateTableActiveDate(int tableid, int atLeft, boolean clearREQ) 
			throws DBException {
		Database database = null;
        try {
            database = new Database();
            String sql = "update Man_Man_Table set ";
            if (atLeft == 1) {
            	sql += "LeftUserActiveDate=getdate()";
            }
            else {
            	sql += "RightUserActiveDate=getdate()";
            }
            if (clearREQ) {
            	sql += ",LeftReqEnd=0,RightReqEnd=0,isEnd=0,presult=null";
            }
            
            sql += " where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			
			int update = ps.executeUpdate();
			database.commit();
			return update;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	throw new DBException(e.toString());
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	
	/**
	 * Charges one move's elapsed time to the mover's clock and stamps that side's last-step date.
	 * The reward, overtime length, hold time and remaining overtime count are read first, the new
	 * values are computed in Java and then written back. Returns false only when the table row is
	 * missing; SQL failures propagate.
	 */
	public static boolean updateTableStepDate(int tableid, int atLeft, int ElapseTime, boolean clearREQ) 
			throws DBException, SQLException {
		Database database = null;
        try {
            database = new Database();
            String sql = "select RewardTime,overtime,";
            if (atLeft == 1) {
            	sql += "LeftHoldTime,LeftHoldovertime_times ";
            }
            else {
            	sql += "RightHoldTime,RightHoldovertime_times ";
            }
            sql += "from Man_Man_Table where ID=" + tableid;
            
            ResultSet rs = database.queryAll(sql);
            if (!rs.next()) return false;
            
            int rewardtime = rs.getInt(1);
            int overtime = rs.getInt(2);
            
            int holdtime = rs.getInt(3);
            int holdtimes = rs.getInt(4);
            
            //未超出剩余时间则扣除用时并加上奖励时间；超出部分按读秒时长整除，扣除相应的读秒次数
            if (ElapseTime <= holdtime) {
            	holdtime -= ElapseTime;
            	holdtime += rewardtime;
            }
            else {
            	int lesstime = ElapseTime - holdtime;
            	int times = overtime > 0 ? lesstime / overtime : 0;
            	holdtimes -= times;
            	holdtime = 0;
            }
            // The count is written exactly as computed, even below zero: 1 remaining minus 2
            // periods stores -1. Nothing in this method sets isEnd.
            sql = "update Man_Man_Table set ";
            if (atLeft == 1) {
            	sql += "LeftLastStepDate=getdate(),LeftHoldTime=" + holdtime
            		+ ",LeftHoldovertime_times=" + holdtimes;
            }
            else {
            	sql += "RightLastStepDate=getdate(),RightHoldTime=" + holdtime
            		+ ",RightHoldovertime_times=" + holdtimes;
            }
            // Same request reset as updateTableActiveDate, so making a move also withdraws any
            // pending end request.
            if (clearREQ) {
            	sql += ",LeftReqEnd=0,RightReqEnd=0,isEnd=0,presult=null";
            }
            
            sql += " where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			
			ps.executeUpdate();
			database.commit();
        }
        finally {
            if (database != null) {  database.close();}
        }		
		return true;
	}
	/**
	 * Adds Time to both clocks at once, in the same units as the stored hold times; a negative
	 * Time subtracts. clearREQ resets both end requests and isEnd but, unlike the step and
	 * active-date methods, leaves presult unchanged.
	 */
	public static int delayTable(int tableid, int Time, boolean clearREQ) 
			throws DBException {
		Database database = null;
        try {
            database = new Database();
            String sql = "update Man_Man_Table set "
            		+ "LeftHoldTime=LeftHoldTime+" + Time + ","
            		+ "RightHoldTime=RightHoldTime+" + Time;
            if (clearREQ) {
            	sql += ",LeftReqEnd=0,RightReqEnd=0,isEnd=0";
            }
            
            sql += " where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			
			int update = ps.executeUpdate();
			database.commit();
			return update;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	throw new DBException(e.toString());
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	/**
	 * Works like delayTable but adds Time to both remaining overtime counts instead of the clocks.
	 * For example, Time 2 turns counts 1 and 3 into 3 and 5.
	 */
	public static int delayTableTimes(int tableid, int Time, boolean clearREQ) 
			throws DBException {
		Database database = null;
        try {
            database = new Database();
            String sql = "update Man_Man_Table set "
            		+ "LeftHoldOverTime_times=LeftHoldOverTime_times+" + Time + ","
            		+ "RightHoldOverTime_times=RightHoldOverTime_times+" + Time;
            if (clearREQ) {
            	sql += ",LeftReqEnd=0,RightReqEnd=0,isEnd=0";
            }
            
            sql += " where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			
			int update = ps.executeUpdate();
			database.commit();
			return update;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	throw new DBException(e.toString());
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	/**
	 * Returns false only when a row is found whose isEnd is not 1. A missing row or any exception
	 * counts as ended.
	 */
	public static boolean isEnd(int tableid) {
		Database database = null;
        try {
            database = new Database();
            
            
            String sql = "select isEnd from Man_Man_Table where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) return true;
			int isEnd = rs.getInt(1);
			return isEnd == 1;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return true;
        }
        finally {
            if (database != null) {  database.close();}
        }		
	}

	/**
	 * A non-numeric ID or any exception yields "000", the same reply as a missing table.
	 */
	public static String getReqEnd(String tableid) {
		try {
			return getReqEnd(Integer.parseInt(tableid));
		}
		catch(Exception e) {
			return "000";
		}
	}
	/**
	 * Concatenates the left request, the right request and isEnd as text, so values 2, 0, 0 give
	 * "200". When isEnd is 1, a tab and the result text are appended; MatchService.getResultString
	 * builds that text from the match's Tiezi, result and resultNumber. A missing row or any error
	 * gives "000".
	 */
	public static String getReqEnd(int tableid) throws DBException {
		Database database = null;
        try {
            database = new Database();
            
            
            String sql = "select LeftReqEnd,RightReqEnd,isEnd,matchid from Man_Man_Table where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) return "000";
			String result = rs.getString(1) + rs.getString(2);
			int isEnd = rs.getInt(3);
			result += isEnd;
			
			int matchid = rs.getInt(4);
			if (isEnd == 1) {
				sql = "select Tiezi, result, resultNumber from man_man_match where id=" + matchid;
				rs = database.queryAll(sql);
				if (rs.next()) {
					result += "\t" + MatchService.getResultString(rs.getInt(1), rs.getInt(2), rs.getFloat(3));
				}
			}
			return result;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return "000";
        }
        finally {
            if (database != null) {  database.close();}
        }		
	}	
	
	/**
	 * atLeft "1" selects the left side and any other number the right. A parse failure or any
	 * other exception returns "error".
	 */
	public static String setReqEnd(String tableid, String atLeft, String reqValue) {
		try {
			return setReqEnd(Integer.parseInt(tableid), Integer.parseInt(atLeft) == 1, 
					Integer.parseInt(reqValue));
		}
		catch(Exception e) {
			return "error";
		}
	}
	
	/**
	 * Records one side's end request and ends the match when both sides agree. MatchDAO.calcResult
	 * first computes the current result, and the text after its first tab (or the whole string if
	 * it has no tab) is saved as presult. reqValue 0 clears both requests and isEnd and returns
	 * "Clear"; any other value is stored for the calling side. Exceptions return "Error: "
	 * followed by their text.
	 */
	static String setReqEnd(int tableid, boolean atLeft, int reqValue) throws DBException {
		Database database = null;
        try {
            database = new Database();
            
            Long matchid = database.queryLong("select matchid from Man_Man_Table where ID=" + tableid);
            if (matchid == null) {
            	return "ERROR: No Table";
            }
            String response_string = MatchDAO.calcResult(matchid.intValue());
            int p = response_string.indexOf('\t');
            if(p >= 0) response_string = response_string.substring(p + 1);
        	
        	String sql = "update Man_Man_Table set presult=?, ";
        	if (reqValue == 0) {
        		sql += "LeftReqEnd=0, RightReqEnd=0, isEnd=0";
        	}
        	else {
        		sql += (atLeft ? "LeftReqEnd=" : "RightReqEnd=") + reqValue;
        	}
        	sql += " where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setString(1, response_string);
            ps.setInt(2, tableid);
			int update = ps.executeUpdate();
			database.commit();
			
			if (update != 1) {
				return "棋桌不存在";
			}
			if (reqValue == 0) {
				return "Clear";
			}
			if (reqValue == 0) return "OK";
			sql = "select LeftReqEnd, RightReqEnd from Man_Man_Table where id=" + tableid;
			ResultSet rs = database.queryAll(sql);
			if (!rs.next()) {
				return "OK";
			}
			int LeftReqEnd = rs.getInt(1);
			int RightReqEnd = rs.getInt(2);
			// Only a read-back of 2 on both sides sets isEnd to 1 and calls MatchDAO.endMatch,
			// returning "End". For example, left sends 2 while right holds 0 and gets "OK"; when
			// right then sends 2, both read 2 and the table ends.
			if (LeftReqEnd != 2 || RightReqEnd != 2) {
				return "OK";
			}
        	sql = "update Man_Man_Table set isEnd=1 where id=" + tableid;
        	database.execute(sql);
        	database.commit();
        	MatchDAO.endMatch(matchid.intValue());
		}
        catch(Exception e) {
        	e.printStackTrace();
        	return "Error: " + e.toString();
        }
        finally {
            if (database != null) {  database.close();}
        }
		
		return "End";
	}
	
	/**
	 * Parses the arguments and delegates to setInterposeEnd, with atLeft "1" meaning left. Any
	 * exception, including a parse failure, is returned as its text.
	 */
	public static String setReqInterpose(String tableid, String atLeft, String reqValue) {
		try {
			return setInterposeEnd(Integer.parseInt(tableid), Integer.parseInt(atLeft) == 1, 
					Integer.parseInt(reqValue));
		}
		catch(Exception e) {
			return e.toString();
		}
	}
	
	/**
	 * Stores reqValue in one side's interpose request column. Returns "OK" when exactly one row
	 * changed, the exception text on failure, and otherwise the fixed message at the end, after
	 * the finally block has closed the connection.
	 */
	static String setInterposeEnd(int tableid, boolean atLeft, int reqValue) throws DBException {
		Database database = null;
        try {
            database = new Database();
            
        	String sql = "update Man_Man_Table set " 
        			+ (atLeft ? "LeftReqInterpose=" : "RightReqInterpose=") 
        			+ reqValue + " where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			int update = ps.executeUpdate();
			database.commit();
			if (update == 1) return "OK";
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return e.toString();
        }
        finally {
            if (database != null) {  database.close();}
        }
		
		return "棋桌不存在";
	}
	
	/**
	 * Withdraws both end requests and reopens the table (isEnd 0), leaving presult and the
	 * interpose flags unchanged. Its replies follow the same pattern as setInterposeEnd.
	 */
	public static String resetReqEnd(int tableid) throws DBException {
		Database database = null;
        try {
            database = new Database();
            
        	String sql = "update Man_Man_Table set LeftReqEnd=0,RightReqEnd=0,isEnd=0 where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			int update = ps.executeUpdate();
			database.commit();
			if (update == 1) return "OK";
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return e.toString();
        }
        finally {
            if (database != null) {  database.close();}
        }
		
		return "棋桌不存在";
	}
	
	/**
	 * Parses only the table ID; a non-numeric value throws NumberFormatException.
	 */
	public static String forceEndWithResult(String tableid, String resultString) {
		return forceEndWithResult(Integer.parseInt(tableid), resultString);
	}
	
	/**
	 * Ends the current match with the result given in resultString. MatchService parses the result
	 * code and number before any database work. The table is then marked ended, with both
	 * interpose requests cleared, and committed. The match ID read back goes to MatchDAO.endMatch,
	 * whose string is returned, and the table stays marked ended even if the lookup or endMatch
	 * fails afterwards.
	 */
	static String forceEndWithResult(int tableid, String resultString) {
		
		int result = MatchService.getResultFrom(resultString);
		float resultNumber = MatchService.getResultNumberFrom(resultString);
		
		Database database = null;
        try {
            database = new Database();
            
        	String sql = "update Man_Man_Table set isEnd=1,LeftReqInterpose=0,RightReqInterpose=0 where ID=?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, tableid);
			int update = ps.executeUpdate();
			database.commit();
			if (update != 1) {
				return "棋桌不存在";
			}
			
			sql = "select Matchid from Man_Man_Table where id=" + tableid;
			ResultSet rs = database.queryAll(sql);
			
			if (!rs.next()) {
				return "No Match";
			}
			int matchid = rs.getInt(1);
			return MatchDAO.endMatch(matchid, result, resultNumber);
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return e.toString();
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
	
	/**
	 * Parses the user ID, side and table ID. Any exception, from parsing or from the seating
	 * logic, is printed and returned as "ER".
	 */
	public static String userClickTableSide(String userid, String ip, String side, String tableid) {
		try {
			return userClickTableSide(Integer.parseInt(userid), ip, 
					Integer.parseInt(side), Integer.parseInt(tableid));
		}
		catch(Exception e) {
			e.printStackTrace();
			return "ER";
		}
	}

	/**
	 * Time of the last purge run, shared by all callers. It starts at class initialization, so the
	 * first purge can run only after a minute has passed.
	 */
	static AtomicLong lastClearTime = new AtomicLong(System.currentTimeMillis());
	/**
	 * Frees seats of idle users at a throttled rate: a call proceeds with roughly a one-in-ten
	 * chance, and only if at least 60000 ms have passed since the last run, which it records
	 * before querying. Only free tables (negative SiteGameID and SiteGameGroupID) that are ended
	 * (isEnd 1) are touched. Left and right seats are handled by separate updates that are
	 * committed together, and failures are printed and swallowed.
	 */
	public static void clearUnactiveUser() throws DBException {
		if (Math.random() > 0.1) return;
		
		if (System.currentTimeMillis() - lastClearTime.get() < 60000) return;

		lastClearTime.set(System.currentTimeMillis());
		
		int overtime = 1;
		
		Database database = null;
        try {
            database = new Database();
            
            // datediff(minute, ...) counts minute boundaries crossed, so with overtime 1 a seat is
            // freed once its activity date is at least two boundaries behind the current time.
            // That takes between just over 60 and 120 seconds of idleness. The match ID is reset
            // too, but isEnd is left as it is.
            String sql = "update Man_Man_Table set LeftUserID=-1,matchid=-1 where "
            		+ "SiteGameID < 0 and SiteGameGroupID < 0 and isEnd = 1 and LeftUserID > -1 "
            		+ "and datediff(minute, LeftUserActiveDate, getdate()) > " + overtime;
            int update = database.execute(sql);
            sql = "update Man_Man_Table set RightUserID=-1,matchid=-1 where "
            		+ "SiteGameID < 0 and SiteGameGroupID < 0 and isEnd = 1 and RightUserID > -1 "
            		+ "and datediff(minute, RightUserActiveDate, getdate()) > " + overtime;
            update += database.execute(sql);
            
            database.commit();
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return ;
        }
        finally {
            if (database != null) {  database.close();}
        }		
	}
	
	//判断用户能不能坐到棋桌上，返回状态码
	public static String userClickTableSide(int userid, String ip, int side, int tableid) 
			throws DBException {
		// The purge runs first so a seat held by an idle user can be taken on this click.
		// getMatchtable may also draw and store a black side for the table.
		clearUnactiveUser();
		Matchtable table = getMatchtable(tableid);
		if (table == null) {
			return "NT";
		}
		// Tables bound to a site game or group (an ID above -1) cannot be seated by clicking and
		// answer "NA".
		if (table.getSiteGameID() > -1 || table.getSiteGameGroupID() > -1) {
			return "NA";
		}
		
		int roomid = table.getRoomID();
		
		Matchroom room = MatchroomDAO.getMatchroom(roomid);
		if (room == null) {
			return "NR";
		}
		// A room counts as a game room when its SiteGameID or SiteGameLoopID is positive. Such
		// rooms refuse self-seating further down with "NS".
		boolean isGameroom = room.getSiteGameID() > 0 || room.getSiteGameLoopID() > 0;
		// On an ended table, clicking one's own seat toggles it off: leaveFromtable frees the seat
		// and "LF" is returned.
		if (table.isEnd()) {
			if (side == 1 && table.getLeftUserID() == userid) {
				MatchtableDAO.leaveFromtable(tableid, userid, true);
				return "LF";
			}
			if (side == 2 && table.getRightUserID() == userid) {
				MatchtableDAO.leaveFromtable(tableid, userid, false);
				return "LF";
			}
		}

		//已经坐在上面, ST
		if (side == 1 && table.getLeftUserID() == userid 
				|| side == 2 && table.getRightUserID() == userid) {
			// A user already on the clicked seat leaves only when the opposite seat holds exactly
			// -1. With an opponent present, the seat is kept and "ST" returned. This test uses ==
			// -1, whereas the empty-seat tests below use < 0.
			if (side == 2 && table.getLeftUserID() == -1 
					|| side == 1 && table.getRightUserID() == -1) {
				leaveFromtable(tableid, userid, side == 1);
				return "LF";				
			}
			else {
				return "ST";
			}
		}
		//已经坐在对面, SS
		if (side == 1 && table.getRightUserID() == userid 
				|| side == 2 && table.getLeftUserID() == userid) {
			// The user already sits across from the clicked seat, and nothing is written.
			return "SS";			
		}
		
		//被另一个人占用, side位置已经有人，并且不是自己，返回OC, Occupied
		if (side == 1 && table.getLeftUserID() >= 0 && table.getLeftUserID() != userid
				|| side == 2 && table.getRightUserID() >= 0 && table.getRightUserID() != userid) {
			// The clicked seat holds someone else's ID (0 or more); a user sitting on it
			// themselves has already returned above.
			return "OC";
		}
		
		//坐在空的位置
		int result;
		// A negative ID marks an empty seat. A row count other than 1 answers "TE". "RD" means the
		// opposite seat already held a positive user ID in the snapshot read at the start of this
		// call, while "OK" means the user sits there alone.
		if (side == 1 && table.getLeftUserID() < 0) {
			if (isGameroom) {
				//比赛棋室不能直接入座, NS
				return "NS";
			}
			result = sitDownIntotable(tableid, userid, ip, true);
			if (result != 1) {
				return "TE";			
			}			
			if (table.getRightUserID() > 0) {
				//对面已有玩家, RD
				return "RD";
			}			
			return "OK";
		}
		else if (side == 2 && table.getRightUserID() < 0) {
			if (isGameroom) {
				//比赛棋室不能直接入座, NS
				return "NS";
			}
			result = sitDownIntotable(tableid, userid, ip, false);
			if (result != 1) {
				return "TE";			
			}			
			if (table.getLeftUserID() > 0) {
				//对面已有玩家, RD
				return "RD";
			}			
			return "OK";
		}
		else {
			// Reached only when side is neither 1 nor 2, because every seat value for side 1 or 2
			// has already returned above; nothing is written.
			return "OK";
		}		
	}
	
	/**
	 * Parses the table ID and both sides; a non-numeric value throws NumberFormatException.
	 */
	public static long getLastActiveTime(String tableid, String side1, String side2, String User1IP) {
		return getLastActiveTime(Integer.parseInt(tableid), Integer.parseInt(side1), 
				Integer.parseInt(side2), User1IP);
	}
	
	/**
	 * Holds one table's clock state as returned by getTimerInfor, which sets the fields directly.
	 * Callers get the initial values when the row is missing or the query fails: BaseTime 30,
	 * RewardTime 30, hold times 1800 (30*60), 10 for the idle counts and 30 for the since-step
	 * counts.
	 */
	public static class TimerInfor{
		int BaseTime = 30, RewardTime = 30;
		int LeftHoldTime= 1800, RightHoldTime = 1800;
		int LeftLastActiveTime = 10, RightLastActiveTime = 10;
		int LeftLastStepTime = 30, RightLastStepTime = 30;
		public int getBaseTime() {
			return BaseTime;
		}
		public int getRewardTime() {
			return RewardTime;
		}
		public int getLeftHoldTime() {
			return LeftHoldTime;
		}
		public int getRightHoldTime() {
			return RightHoldTime;
		}
		public int getLeftLastActiveTime() {
			return LeftLastActiveTime;
		}
		public int getRightLastActiveTime() {
			return RightLastActiveTime;
		}
		public int getLeftLastStepTime() {
			return LeftLastStepTime;
		}
		public int getRightLastStepTime() {
			return RightLastStepTime;
		}
		
	}
	/**
	 * Reads the clock settings and hold times, plus the seconds since each side's last activity
	 * and last move. datediff(ss, ..., getdate()) computes these on the database clock. Any
	 * exception is printed and the default-filled object is returned.
	 */
	public static TimerInfor getTimerInfor(int tableid) {
		Database database = null;		
		TimerInfor ti = new TimerInfor();
        try {
            database = new Database();
            database.setAutoCommit(true);
            
            String sql = "select BaseTime, RewardTime, LeftHoldTime, RightHoldTime,"
            		+ "datediff(ss, LeftUserActiveDate, getdate()), datediff(ss, RightUserActiveDate, getdate()),"
            		+ "datediff(ss, LeftLastStepDate, getdate()), datediff(ss, RightLastStepDate, getdate()) "
            		+ "from Man_Man_Table where ID=" + tableid;
            ResultSet rs = database.queryAll(sql);
            if (rs.next()) {
            	ti.BaseTime = rs.getInt(1);
            	ti.RewardTime = rs.getInt(2);
            	ti.LeftHoldTime = rs.getInt(3);
            	ti.RightHoldTime = rs.getInt(4);
            	ti.LeftLastActiveTime = rs.getInt(5);
            	ti.RightLastActiveTime = rs.getInt(6);
            	ti.LeftLastStepTime = rs.getInt(7);
            	ti.RightLastStepTime = rs.getInt(8);
            }
            
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return ti;
        }
        finally {
            if (database != null) {  database.close();}
        }
        return ti;
	}	
	
	/**
	 * Refreshes one side's activity and polls the other. side1's activity date and IP are updated
	 * (1 is left, any other value right). The return value is the whole seconds since side2's
	 * activity date: side1 1 and side2 2 refresh the left seat and report how long the right seat
	 * has been idle. Returns -1 when no row matches or on any error.
	 */
	public static long getLastActiveTime(int tableid, int side1, int side2, String User1IP) {
		Database database = null;
        try {
            database = new Database();
            database.setAutoCommit(true);
            
            String sql = "update Man_Man_Table set "
            		+ (side1 == 1 ? "Left" : "Right") + "UserActiveDate=getdate(),"
            		+ (side1 == 1 ? "Left" : "Right") + "UserIPAddress=?"
            		+" where ID=" + tableid;
            PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, User1IP);
			
			ps.executeUpdate();
			
			sql = "select datediff(second, " + (side2 == 1 ? "Left" : "Right") 
					+ "UserActiveDate, getdate())"
            		+ " from Man_Man_Table where ID=" + tableid;
            ResultSet rs = database.queryAll(sql);
            if (!rs.next()) return -1;
            
            return rs.getLong(1);
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return -1;
        }
        finally {
            if (database != null) {  database.close();}
        }
	}
}
