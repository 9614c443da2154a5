/*
 * Static data access for SiteGameGroup rows. Each method except the second getGroupList opens its
 * own Database, closes it in finally, and wraps any failure in DBException. addGroup inserts a row
 * and reads back its identity in one transaction. deleteGroup refuses once the linked
 * Man_Man_Table row has a MatchID, then deletes the group and clears that table's links in one
 * transaction. The list readers join SiteUser twice to get both players' FullName, so a group
 * whose user ID has no SiteUser row is left out of the list.
 */
package com.brirorio.sitegame;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupDAO {
	public static int addGroup(int LoopID, int User1ID, int User2ID, boolean User1Black, Date lastDate) throws DBException{
		Database database = null;
		try{
			database = new Database();
			// Autocommit is off so that the insert and the identity read that follows share one
			// transaction and commit together.
			database.setAutoCommit(false);
			
			String sql = "insert into SiteGameGroup(LoopID, User1ID, User2ID, User1Black, LastDatetime) "
					+" values(?, ?, ?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			int p = 1;
			ps.setInt(p++, LoopID);
			ps.setInt(p++, User1ID);
			ps.setInt(p++, User2ID);
			ps.setInt(p++, User1Black?1:0);
			// lastDate must not be null: getTime() would throw, and the catch then rolls back and
			// rethrows as DBException.
			ps.setDate(p++, new java.sql.Date(lastDate.getTime()));
			ps.executeUpdate();
			// @@identity gives the latest identity value made on this connection. A null result is
			// returned as -1.
			Long id = database.queryLong("select @@identity");

			// The commit happens before the null check, so the row is kept even when no identity
			// value comes back and -1 is returned.
			database.commit();
			if(id == null){
				return -1;
			}
			return id.intValue();
		} catch(Exception e){
			database.rollback();
			throw new DBException(e, "error!", "GroupDAO.addGroup(...)");
		} finally{
			database.close();
		}
	}
	/**
	 * Overwrites the round, both players, the colour and the deadline of the row with this ID. It
	 * leaves TableID, Done, Result and the match links untouched, and it does not check the row
	 * count, so an unknown ID changes nothing.
	 */
	public static void updateGroup(int ID, int LoopID, int User1ID, int User2ID, boolean User1Black, Date lastDate) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			
			String sql = "update SiteGameGroup set LoopID=?, User1ID=?, User2ID=?, User1Black=?, LastDatetime=? "
					+" where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			int p = 1;
			ps.setInt(p++, LoopID);
			ps.setInt(p++, User1ID);
			ps.setInt(p++, User2ID);
			ps.setInt(p++, User1Black?1:0);
			ps.setDate(p++, new java.sql.Date(lastDate.getTime()));
			ps.setInt(p++, ID);
			ps.executeUpdate();
		} catch(Exception e){
			throw new DBException(e, "error!", "GroupDAO.updateGroup(...)");
		} finally{
			database.close();
		}
	}
	public static void deleteGroup(int groupID) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(false);
			String sql = "select Man_Man_TableID from SiteGameGroup where ID="+groupID;
			Long TableID = database.queryLong(sql);
			// Deletion is blocked only when both the group's table ID and that table's MatchID are
			// above zero; a null or non-positive value at either step lets the delete go ahead.
			if(TableID!=null){
				if(TableID>0){
					Long MatchID = database.queryLong("select MatchID from Man_Man_Table where ID="+TableID);
					if(MatchID!=null){
						if(MatchID>0){
							database.rollback();
							throw new Exception("比赛已开始了，还删！");
						}
					}
				}
			}
			
			// The group row is deleted first and the table is unlinked afterward, and both changes
			// become visible together at the commit below.
			sql = "delete SiteGameGroup where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, groupID);
			ps.executeUpdate();
			
			if(TableID!=null){
				if(TableID>0){
					// Setting all four link columns to -1 frees the table so it no longer points
					// at this game, group or either player.
					sql = "update Man_Man_Table set SiteGameID=-1,SiteGameGroupID=-1,LeftUserID=-1,RightUserID=-1 where ID="+TableID;
					database.execute(sql);
				}
			}
			
			database.commit();
		} catch(Exception e){
			throw new DBException(e, "error!", "GroupDAO.deleteGroup(...)");
		} finally{
			database.close();
		}
	}
	public static List<Group> getGroupList(int LoopID) throws DBException{
		List<Group> list = new ArrayList<Group>();
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// LoopID is an int, so concatenating it only ever inserts digits. Ordering by g.ID
			// returns groups in insertion order of their identities.
			String sql = "select g.ID, g.LoopID, g.TableID, g.User1ID, u1.FullName, g.User2ID, u2.FullName, g.User1Black, g.LastDatetime, g.Done, g.Result, g.ResultNumber, g.Man_Man_MatchID, g.Man_Man_TableID from SiteGameGroup g, SiteUser u1, SiteUser u2 where g.LoopID="+LoopID+" and g.User1ID=u1.ID and g.User2ID=u2.ID "
					+"order by g.ID";
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next()){
				int p=1;
				list.add(new Group(rs.getInt(p++),
						rs.getInt(p++),
						rs.getInt(p++),
						rs.getInt(p++),
						rs.getString(p++),
						rs.getInt(p++),
						rs.getString(p++),
						rs.getInt(p++)==1,
						new Date(rs.getTimestamp(p++).getTime()),
						rs.getInt(p++)==1,
						rs.getInt(p++),
						rs.getFloat(p++), rs.getInt(p++), rs.getInt(p++)
						)	);
			}
			return list;
		} catch(Exception e){
			throw new DBException(e, "error!", "GroupDAO.getJointTable(int)");
		} finally{
			database.close();
		}
	}
	
	/**
	 * Same query and mapping as the method above, but it runs on the caller's Database. It neither
	 * sets autocommit nor closes the connection, and it lets SQLException through unwrapped, so
	 * the caller owns the connection and its transaction.
	 */
	public static List<Group> getGroupList(Database database, int LoopID) throws DBException, SQLException{
		List<Group> list = new ArrayList<Group>();
		
		String sql = "select g.ID, g.LoopID, g.TableID, g.User1ID, u1.FullName, g.User2ID, u2.FullName, g.User1Black, g.LastDatetime, g.Done, g.Result, g.ResultNumber, g.Man_Man_MatchID, g.Man_Man_TableID from SiteGameGroup g, SiteUser u1, SiteUser u2 where g.LoopID="+LoopID+" and g.User1ID=u1.ID and g.User2ID=u2.ID "
				+"order by g.ID";
		ResultSet rs = database.queryAll(sql);
		
		while(rs.next()){
			int p=1;
			list.add(new Group(rs.getInt(p++),
					rs.getInt(p++),
					rs.getInt(p++),
					rs.getInt(p++),
					rs.getString(p++),
					rs.getInt(p++),
					rs.getString(p++),
					rs.getInt(p++)==1,
					new Date(rs.getTimestamp(p++).getTime()),
					rs.getInt(p++)==1,
					rs.getInt(p++),
					rs.getFloat(p++), rs.getInt(p++), rs.getInt(p++)
					)	);
		}
		return list;
	}
	public static int getGroupCount(int LoopID) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select count(*) from SiteGameGroup g where g.LoopID="+LoopID;
			ResultSet rs = database.queryAll(sql);
			
			// count(*) always yields one row, so the -1 at the end is reached only if that row is
			// somehow missing.
			if(rs.next()){
				return rs.getInt(1);
			}
		} catch(Exception e){
			throw new DBException(e, "error!", "GroupDAO.getGroupCount(int)");
		} finally{
			database.close();
		}
		return -1;
	}
}
