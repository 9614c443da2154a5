/*
 * Static data-access methods for rounds stored in SiteGameLoop. Each method opens its own
 * Database, runs its SQL, closes it in finally and rethrows any failure as DBException. The
 * single-field updates run in auto-commit, while deleteLoop, settingLoopRoom and settingGroupRoom
 * turn auto-commit off so their checks and writes commit or roll back together. The two read
 * methods share one query that left-joins Man_Man_Room, counts groups and maps columns by position
 * into Loop's constructor. settingGroupRoom resolves a group to its loop and room, then calls
 * settingLoopRoom to resync that whole room.
 */
package com.brirorio.sitegame;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.manman.MatchroomDAO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoopDAO {
	/**
	 * 增加一条新的轮次记录
	 * @param SiteGameID
	 * @param name
	 * @param HoldPlace
	 * @param lastDate
	 * @param CreateUserID
	 * @throws DBException
	 */
	public static void addLoop(int SiteGameID, String name, String HoldPlace, Date lastDate, int CreateUserID) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "insert into SiteGameLoop(SiteGameID, Name, HoldPlace, LastDatetime, CreateUserID) "
				+" values(?, ?, ?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, SiteGameID);
			ps.setString(2, name);
			ps.setString(3, HoldPlace);
			// Only the calendar day survives the conversion to java.sql.Date. A null lastDate
			// throws here, and the catch wraps that into DBException.
			ps.setDate(4, new java.sql.Date(lastDate.getTime()));
			ps.setInt(5, CreateUserID);
			ps.executeUpdate();
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "LoopDAO.addLoop(...)");
		}finally
		{
			database.close();
		}
	}
	
	/**
	 * 更新轮次记录
	 * @param LoopID
	 * @param name
	 * @param HoldPlace
	 * @param lastDate
	 * @param CreateUserID
	 * @throws DBException
	 */
	public static void updateLoop(int LoopID, String name, String HoldPlace, Date lastDate, int CreateUserID) throws DBException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// Overwrites all four editable columns at once, so callers must pass the current
			// values for any fields they mean to keep.
			String sql = "update SiteGameLoop set Name=?, HoldPlace=?, LastDatetime=?, CreateUserID=? where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, name);
			ps.setString(2, HoldPlace);
			ps.setDate(3, new java.sql.Date(lastDate.getTime()));
			ps.setInt(4, CreateUserID);
			ps.setInt(5, LoopID);
			ps.executeUpdate();
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "LoopDAO.updateLoop(...)");
		}finally
		{
			database.close();
		}
	}
	
	/**
	 * 删除轮次记录，前提是该轮次不含任何分组
	 * @param LoopID
	 * @throws DBException
	 */
	public static void deleteLoop(int LoopID) throws DBException{
		Database database = null;
		try{
			database = new Database();
			// Auto-commit is off so the holdlock on the count keeps its locks until commit. This
			// stops other sessions from adding groups between the check and the delete.
			database.setAutoCommit(false);
			int count = 0;
			String sql = "select count(*) from SiteGameGroup holdlock where LoopID="+LoopID;
			ResultSet rs = database.queryAll(sql);
			if(rs.next())
				count = rs.getInt(1);
			if(count > 0){
				// Commits only to release the lock, since nothing has been written yet. The thrown
				// Exception is then wrapped into DBException by the catch below.
				database.commit();
				throw new Exception("该轮次中还有分组。");
			}
			
			sql = "delete SiteGameLoop where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, LoopID);
			ps.executeUpdate();
			database.commit();
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "LoopDAO.deleteLoop(...)");
		}finally
		{
			database.close();
		}
	}
	
	/**
	 * 获取某个赛事下面所有的轮次列表
	 * @param SiteGameID
	 * @return
	 * @throws DBException
	 */
	public static List<Loop> getLoopList(int SiteGameID) throws DBException{
		List<Loop> list = new ArrayList<Loop>();
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// Columns are read by position, so their order must match the Loop constructor
			// parameters exactly. The *= is the legacy left outer join, which keeps loops that
			// have no room in the result. The correlated subquery supplies groupCount.
			String sql = "select l.ID, l.SiteGameID, l.Name, l.HoldPlace, l.LastDatetime, l.CreateUserID, l.CreateDatetime, (select count(*) from SiteGameGroup where LoopID=l.ID), l.Man_Man_roomID, isnull(r.Name,'') from SiteGameLoop l, Man_Man_Room r where l.Man_Man_roomID *= r.ID and l.SiteGameID = " + SiteGameID +" order by l.ID";
			ResultSet rs = database.queryAll(sql);
			while(rs.next()){
				int p = 1;
				// p steps through columns 1 to 10 in order. getTimestamp keeps the time of day,
				// while the write methods store only a date.
				list.add(new Loop(rs.getInt(p++), rs.getInt(p++), rs.getString(p++), rs.getString(p++), new Date(rs.getTimestamp(p++).getTime()), rs.getInt(p++), new Date(rs.getTimestamp(p++).getTime()), rs.getInt(p++), rs.getInt(p++), rs.getString(p++)));
			}
			return list;
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "GroupDAO.getLoopList(int)");
		}finally
		{
			database.close();
		}		
	}

	/**
	 * 根据轮次ID获取对应的对象
	 * @param LoopID
	 * @return
	 * @throws DBException
	 */
	public static Loop getLoop(int LoopID) throws DBException {
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// Uses the same column list and join as getLoopList, filtered by loop ID instead of
			// game ID.
			String sql = "select l.ID, l.SiteGameID, l.Name, l.HoldPlace, l.LastDatetime, l.CreateUserID, l.CreateDatetime, (select count(*) from SiteGameGroup where LoopID=l.ID), l.Man_Man_roomID, isnull(r.Name,'') from SiteGameLoop l, Man_Man_Room r where l.Man_Man_roomID *= r.ID and l.ID = " + LoopID;
			ResultSet rs = database.queryAll(sql);
			if(rs.next()){
				int p = 1;
				return new Loop(rs.getInt(p++), rs.getInt(p++), rs.getString(p++), rs.getString(p++), new Date(rs.getTimestamp(p++).getTime()), rs.getInt(p++), new Date(rs.getTimestamp(p++).getTime()), rs.getInt(p++), rs.getInt(p++), rs.getString(p++));
			}
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "LoopDAO.getLoop(int)");
		}finally
		{
			database.close();
		}		
		// Reached only when no row matches LoopID, so callers must handle a null result.
		return null;
	}
	
	/**
	 * 更新轮次的最后时间
	 * @param LoopID
	 * @param new_lastdate
	 * @throws DBException
	 */
	public static void changeLastDate(int LoopID, Date new_lastdate) throws DBException
	{
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			// Only the new date is bound as a parameter. LoopID is an int concatenated into the
			// SQL text.
			String sql = "update SiteGameLoop set LastDatetime=? where ID = "+LoopID;
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setDate(1, new java.sql.Date(new_lastdate.getTime()));
			ps.executeUpdate();			
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "GroupDAO.changeLastDate(int,Date)");
		}
		finally
		{
			database.close();
		}
	}


	/**
	 * 更改轮次地点
	 * @param LoopID
	 * @param new_holdplace
	 * @throws DBException
	 */
	public static void changeHoldplace(int LoopID, String new_holdplace) throws DBException
	{
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "update SiteGameLoop set HoldPlace=? where ID = "+LoopID;
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, new_holdplace);
			ps.executeUpdate();			
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "GroupDAO.changeHoldplace(int,Date)");
		}
		finally
		{
			database.close();
		}
	}

	/**
	 * 更改轮次名称
	 * @param LoopID
	 * @param new_LoopName
	 * @throws DBException
	 */
	public static void changeLoopName(int LoopID, String new_LoopName) throws DBException
	{
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "update SiteGameLoop set name=? where ID = "+LoopID;
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, new_LoopName);
			ps.executeUpdate();			
		}catch(Exception e)
		{
			throw new DBException(e, "error!", "GroupDAO.changeHoldplace(int,Date)");
		}
		finally
		{
			database.close();
		}
	}

	
	/**
	 * 为某个轮次（轮次下各个分组）指定对弈的房间
	 * @param LoopID
	 * @param RoomID
	 * @throws DBException
	 */
	public static String settingLoopRoom(int LoopID, int RoomID) throws DBException, FileNotFoundException, IOException
	{
		Database database = null;
		try
		{
			database = new Database();
			// One transaction covers the holdlock lookups and all five numbered update steps. A
			// failure at any point therefore rolls back the room, loop and table changes together.
			database.setAutoCommit(false);
			String sql = "select SiteGameID from SiteGameLoop holdlock where ID="+LoopID;
			Long GameID = database.queryLong(sql);
			if(GameID == null)
				throw new Exception("该轮次"+LoopID+"没有对应的赛事！");
			
			Long BaseTime = database.queryLong("select BaseTime from SiteGame where ID="+GameID);
			Long RewardTime = database.queryLong("select RewardTime from SiteGame where ID="+GameID);
			
			// Missing game timing falls back to 30. Later, hold time is written as BaseTime*60, so
			// the default gives 1800.
			if(BaseTime==null)
				BaseTime = 30l;
			if(RewardTime==null)
				RewardTime = 30l;		

			//修改之前，该轮次的原始房间号
			sql = "select Man_Man_RoomID from SiteGameLoop holdlock where ID="+LoopID;
			Long old_RoomID = database.queryLong(sql);
			
			//如果房间已经被占用，提示不允许使用
			sql = "select SiteGameLoopID from Man_Man_Room holdlock where ID="+RoomID;
			Long old_LoopID = database.queryLong(sql);
			// The room is free when its SiteGameLoopID is null, -1 or already this loop. The
			// Long-to-int comparisons unbox, so they compare numerically. Any other owner ends the
			// call with a message string rather than an exception.
			if(old_LoopID == null || old_LoopID == -1 || old_LoopID == LoopID)
			{
			}else{
				database.rollback();
				return "该棋室已被其它比赛占用";
			}
			
			//1. 将各个分组对应的棋桌，更新到新的房间
			sql = "update Man_Man_Table set RoomID="+RoomID+" where ID in (select Man_Man_TableID from SiteGameGroup holdlock where LoopID="+LoopID+")";
			database.execute(sql);
			
			//2. 从原生房间列表上去掉
			if(old_RoomID != null && old_RoomID > -1){
				sql = "update Man_Man_Room set SiteGameID=-1, SiteGameLoopID=-1 where ID="+old_RoomID;
				database.execute(sql);
			}
			
			//3. 在轮次中记录房间
			sql = "update SiteGameLoop set Man_Man_RoomID="+RoomID+" where ID="+LoopID;
			database.execute(sql);
			
			//4. 在房间列表中记录轮次，包括哪个赛事
			sql = "update Man_Man_Room set SiteGameID="+GameID+", SiteGameLoopID="+LoopID+" where ID="+RoomID;
			database.execute(sql);

			//5. 从分组节点同步棋桌信息到棋桌表（包括哪个赛事、哪俩玩家、分组ID）
			List<Group> glist = GroupDAO.getGroupList(database, LoopID);
			// With no groups there are no tables to sync, so the transaction commits early.
			if(glist.size()==0)
			{
				database.commit();
				return "OK";
			}
			SiteGame sg = SiteGameDAO.getSiteGame(database, GameID.intValue());
			for(Group group : glist){
				Long tableid = (long)group.getMan_Man_TableID();
				// A negative table ID means the group has no table yet. The code then takes the
				// lowest-ID table in the room with both seats empty, adding tables through
				// MatchroomDAO.addTable until the query finds one.
				if(tableid < 0)
				{
					//找一张空闲棋桌，没有就自动添加一桌
					sql = "select ID from Man_Man_Table holdlock where LeftUserID < 0 and RightUserID < 0 and RoomID="+RoomID +" order by ID";
					tableid = database.queryLong(sql);
					while(tableid==null)
					{
						MatchroomDAO.addTable(database, RoomID, 6);
						tableid = database.queryLong(sql);
					}
					
					//将新增的棋桌，更新到Group中
					sql = "update SiteGameGroup set Man_Man_TableID="+tableid+" where ID="+group.getID();
					database.execute(sql);
				}
				
				//检查该棋桌是否正被使用
				Long matchid = database.queryLong("select MatchID from Man_Man_Table where ID="+tableid);
				
				// Seats, game, group and the TieZi and TieNumber settings are overwritten on every
				// pass.
				sql = "update Man_Man_Table set SiteGameID="+GameID+", SiteGameGroupID="+group.getID()+", LeftUserID="+group.getUser1ID()+", RightUserID="+group.getUser2ID()+", TieZi="+sg.getTiezi()+", TieNumber="+sg.getTienumber();
				// A null or negative MatchID marks the table as idle, and only then are the clocks
				// reset. A table in use keeps its running times.
				if(matchid == null || matchid < 0)
				{
					//如果没有占用时再加这个信息，如果占用将不更改时间
					sql = sql + ", BaseTime="+BaseTime+", RewardTime="+RewardTime+", LeftHoldTime="+(BaseTime*60)+", RightHoldTime="+(BaseTime*60);
				}
				sql = sql + " where ID="+tableid;
				database.execute(sql);
			}
			
			database.commit();
		}catch(Exception e)
		{
			// Undoes every step that has run so far, then writes the stack trace to a new temp
			// file before rethrowing.
			if(database!=null)
				database.rollback();
			
			PrintStream ps = new PrintStream(File.createTempFile("settingLoopRoom", "txt"));
			e.printStackTrace(ps);
			ps.close();
			
			throw new DBException(e, "error!", "LoopDAO.settingLoopRoom(int,int)");
		}
		finally
		{
			if(database != null)
				database.close();
		}
		return "OK";
	}
	
	/**
	 * 更改一个分组，所属轮次的对弈棋桌，会自动同步到该分组上来
	 * @param GroupID
	 * @throws DBException
	 */
	public static String settingGroupRoom(int GroupID) throws DBException, FileNotFoundException, IOException{
		Long LoopID = null;
		Long RoomID = null;
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(false);
			// Read without holdlock, because settingLoopRoom locks and re-reads these rows itself.
			String sql = "select LoopID from SiteGameGroup where ID="+GroupID;
			LoopID = database.queryLong(sql);
			if(LoopID == null)
				throw new Exception("该分组"+GroupID+"没有对应的轮次！");
			
			sql = "select Man_Man_RoomID from SiteGameLoop where ID="+LoopID;
			RoomID = database.queryLong(sql);
			// A loop with no room, whether null or negative, needs no sync. The read-only
			// transaction is rolled back and OK is returned.
			if(RoomID == null || RoomID < 0)
			{
				database.rollback();
				return "OK";
			}
			else
			{				
				database.commit();
			}
		}catch(Exception e)
		{
			if(database!=null)
				database.rollback();
			throw new DBException(e, "error!", "LoopDAO.settingGroupRoom(int)");
		}
		finally
		{
			if(database != null)
				database.close();
		}
		
		// Runs after finally has closed this connection, so settingLoopRoom opens its own
		// transaction and repeats every check. LoopID and RoomID are non-null here because every
		// other path has already returned or thrown.
		return settingLoopRoom(LoopID.intValue(), RoomID.intValue());
	}
}
