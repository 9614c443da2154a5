/*
 * Reads and creates rows of the GameGeneralInfor table, turning each result row into a
 * GameGeneralInfor or MyGameGeneralInfor object. Every method opens its own Database, builds one
 * SQL string, walks the ResultSet column by column, and closes the Database in a finally block, so
 * no connection or state is shared between calls. The readers can filter by the Amateur flag, the
 * GameClassID, a player, or by having linked Match rows via GameDetailInfor. Two synchronized
 * writers look a name up first and insert a new row with the next id only when the name is absent.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class MyGameGeneralInforDAO {
	/**
	 * Returns every row sorted by Name, using the MyGameGeneralInfor subtype so that the Amateur
	 * and GameClassID columns (positions 8 and 9) can be carried too.
	 */
	public static List<MyGameGeneralInfor> getAllGameGeneralInfor() throws DBException {
		List<MyGameGeneralInfor> list = new ArrayList<MyGameGeneralInfor>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord,g.Amateur,g.GameClassID ";
			sql += "from GameGeneralInfor g order by g.Name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				String Owner = rs.getString(3);
				String Frequency = rs.getString(4);
				String Regulation = rs.getString(5);
				String Description = rs.getString(6);
				String FeatureWords = rs.getString(7);
				int Amateur=rs.getInt(8);
				int GameClassID=rs.getInt(9);
				MyGameGeneralInfor infor = new MyGameGeneralInfor(ID, Name, Owner,
						Frequency, Regulation, Description, FeatureWords);
				// The seven-argument constructor has no slots for these two columns, so they are
				// set afterwards; a SQL NULL in either reads as 0 through getInt.
				infor.setAmateur(Amateur);
				infor.setClassID(GameClassID);
				list.add(infor);
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "检索赛事基本信息出错。",
					"GameGeneralInforDAO.getAllGameGeneralInfor()");
		} finally {
			if (database != null) database.close();
		}
	}
	
	
	/**
	 * The text is parsed before any database work, so a non-numeric value surfaces as a
	 * NumberFormatException rather than a DBException.
	 */
	public static List<GameGeneralInfor> getGameGeneralInfor(String amateur) throws DBException {
		return getGameGeneralInfor(Integer.parseInt(amateur));
	}
	
	
	public static List<GameGeneralInfor> getGameGeneralInfor(int amateur) throws DBException {
		List<GameGeneralInfor> list = new ArrayList<GameGeneralInfor>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord ";
			// The flag is appended as a literal, so only rows whose Amateur equals it exactly are
			// returned, sorted by Name.
			sql += "from GameGeneralInfor g where Amateur = "+amateur;
			sql += " order by g.Name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				String Owner = rs.getString(3);
				String Frequency = rs.getString(4);
				String Regulation = rs.getString(5);
				String Description = rs.getString(6);
				String FeatureWords = rs.getString(7);
				GameGeneralInfor infor = new GameGeneralInfor(ID, Name, Owner,
						Frequency, Regulation, Description, FeatureWords);
				list.add(infor);
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "检索赛事基本信息出错。",
					"GameGeneralInforDAO.getAllGameGeneralInfor(int amateur)");
		} finally {
			if (database != null) database.close();
		}
	}
	
	
	/**
	 * Returns only events that have at least one Match row reachable through a GameDetailInfor,
	 * each with its match total stored in count.
	 */
	public static List<GameGeneralInfor> getValidGameGeneralInfor(int amateur) throws DBException {
		List<GameGeneralInfor> list = new ArrayList<GameGeneralInfor>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord, count(*) mc ";
			sql += " from GameGeneralInfor g, GameDetailInfor dg, Match m ";
			sql += "where g.ID = dg.GeneralID and m.GameID=dg.ID ";
			// A negative amateur value drops the filter; for example amateur=1 adds "and
			// g.amateur=1 " while -1 adds nothing.
			sql += (amateur>-1?"and g.amateur="+ amateur+" ":"");
			// Grouping by every selected column of g gives one row per event, and count(*) counts
			// its match rows across all of its detail records.
			sql += "group by g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord ";
			sql += "having count(*) > 0 ";
			sql += "order by g.Name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				String Owner = rs.getString(3);
				String Frequency = rs.getString(4);
				String Regulation = rs.getString(5);
				String Description = rs.getString(6);
				String FeatureWords = rs.getString(7);
				// The eighth column is the mc alias, the per-event match total.
				int matchcount = rs.getInt(8);
				GameGeneralInfor infor = new GameGeneralInfor(ID, Name, Owner,
						Frequency, Regulation, Description, FeatureWords);
				infor.count = matchcount;
				list.add(infor);
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "检索赛事基本信息出错。",
					"GameGeneralInforDAO.getAllGameGeneralInfor()");
		} finally {
			if (database != null) database.close();
		}
	}

	
	/**
	 * Same as the single-filter version with an extra GameClassID filter; each filter is skipped
	 * when its argument is negative, so (-1, -1) returns all events with matches and (3, 0) only
	 * class 3 events whose amateur value is 0.
	 */
	public static List<GameGeneralInfor> getValidGameGeneralInfor(int classID,int amateur) throws DBException {
		List<GameGeneralInfor> list = new ArrayList<GameGeneralInfor>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord, count(*) mc ";
			sql += " from GameGeneralInfor g, GameDetailInfor dg, Match m ";
			sql += "where g.ID = dg.GeneralID and m.GameID=dg.ID ";
			sql += (amateur>-1?"and g.amateur="+ amateur+" ":"");
			sql += (classID>-1?"and g.GameClassID="+ classID+" ":"");
			sql += "group by g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord ";
			sql += "having count(*) > 0 ";
			sql += "order by g.Name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				String Owner = rs.getString(3);
				String Frequency = rs.getString(4);
				String Regulation = rs.getString(5);
				String Description = rs.getString(6);
				String FeatureWords = rs.getString(7);
				int matchcount = rs.getInt(8);
				GameGeneralInfor infor = new GameGeneralInfor(ID, Name, Owner,
						Frequency, Regulation, Description, FeatureWords);
				infor.count = matchcount;
				list.add(infor);
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "检索赛事基本信息出错。",
					"GameGeneralInforDAO.getAllGameGeneralInfor()");
		} finally {
			if (database != null) database.close();
		}
	}
	
	
	/**
	 * Returns the row with the given id, or null when no row matches.
	 */
	public static GameGeneralInfor getGameGeneralInforByID(int id) throws DBException {
		Database database = null;
		try {
			database = new Database();
			String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord ";
			sql += "from GameGeneralInfor g where g.id = " + id;
			ResultSet rs = database.queryAll(sql);
			if (!rs.next()) {
				return null;
			} else {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				String Owner = rs.getString(3);
				String Frequency = rs.getString(4);
				String Regulation = rs.getString(5);
				String Description = rs.getString(6);
				String FeatureWords = rs.getString(7);
				GameGeneralInfor infor = new GameGeneralInfor(ID, Name, Owner,
						Frequency, Regulation, Description, FeatureWords);
				return infor;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e, "检索赛事基本信息出错。",
					"GameGeneralInforDAO.getGameGeneralInforByID(int)");
		} finally {
			if (database != null) database.close();
		}
	}
	
	/**
	 * Only the first row the query returns is mapped; the query has no ORDER BY, so which event
	 * comes back for a class with several is left to the database.
	 */
	public static GameGeneralInfor getGameGeneralInforByClassID(int id) throws DBException {
		Database database = null;
		try {
			database = new Database();
			String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord ";
			sql += "from GameGeneralInfor g where g.GameClassID = " + id;
			ResultSet rs = database.queryAll(sql);
			if (!rs.next()) {
				return null;
			} else {
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				String Owner = rs.getString(3);
				String Frequency = rs.getString(4);
				String Regulation = rs.getString(5);
				String Description = rs.getString(6);
				String FeatureWords = rs.getString(7);
				GameGeneralInfor infor = new GameGeneralInfor(ID, Name, Owner,
						Frequency, Regulation, Description, FeatureWords);
				return infor;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e, "检索赛事基本信息出错。",
					"GameGeneralInforDAO.getGameGeneralInforByID(int)");
		} finally {
			if (database != null) database.close();
		}
	}
	/**
	 * Lists the events in which the player appears as either black or white in at least one Match.
	 */
	public static List<GameGeneralInfor> getGameGeneralInforWithPlayer(int playerid) throws DBException {
		List<GameGeneralInfor> list = new ArrayList<GameGeneralInfor>();
		
		Database database = null;
		try {
			database = new Database();
			
			String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, "
					+ "g.Description, g.FeatureWord from GameGeneralInfor g ";
			// The IN subquery matches each event at most once however many games the player has in
			// it; there is no ORDER BY, so the list order is unspecified.
			sql += "where g.id in (select d.GeneralID from GameDetailInfor d, match m "; 
			sql += "where m.GameID = d.id and (m.BlackPlayerID="+playerid+" or m.WhitePlayerID="+playerid+"))";
			
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int _ID = rs.getInt(1);
				String _Name = rs.getString(2);
				String _Owner = rs.getString(3);
				String _Frequency = rs.getString(4);
				String _Regulation = rs.getString(5);
				String _Description = rs.getString(6);
				String _FeatureWords = rs.getString(7);
				GameGeneralInfor infor = new GameGeneralInfor(_ID, _Name, _Owner, 
						_Frequency, _Regulation, _Description, _FeatureWords);
				list.add(infor);
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "获得选手参加赛事名单出错", 
			          "GameGeneralInforDAO.getAllGameGeneralInforWithPlayer(int)");
		} finally {
			 if (database != null) database.close(); 
		}
	}
	
	/**
	 * Uses "0" as the Amateur value.
	 */
	public static int addGameInfor(String name)
	{
		return addGameInfor(name, "0");
	}
	
	/**
	 * Returns the id of the row with this name, creating it first if needed; returns -1 on any
	 * failure. The method is synchronized on the class, so two calls in this JVM cannot both pass
	 * the name check and insert.
	 */
	public static synchronized int addGameInfor(String name,String Amateur)
	{
		Database database = null;
		try
		{
			database = new Database();
			// Turning off auto-commit keeps the lookup, the max-id read and the insert in one
			// transaction, committed only after the insert.
			database.setAutoCommit(false);
			String sql = "select ID from GameGeneralInfor holdlock where name = ?";			//holdlock keeps the lookup locked until commit
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				// This path returns before commit; nothing was written, and the Database is closed
				// in finally.
				return rs.getInt(1);									//name already exists: return its id
			}
			int id = 0;
			//Get the ID
			sql = "select max(id) from GameGeneralInfor";
			rs = database.queryAll(sql);
			if(rs.next())
			{
				id = rs.getInt(1);
			}
			// For example a maximum of 41 gives the new row id 42.
			id++;
			//Insert
			sql = "insert into GameGeneralInfor(ID, Name, Owner, Frequency, regulation, Description, FeatureWord, Amateur) ";
			sql += "values(?,?,?,?,?,?,?,?)";
			ps = database.getPreparedStatement(sql);
			ps.setInt(1,id);
			ps.setString(2, name);
			// Owner, Frequency, Regulation, Description and FeatureWord start as empty strings,
			// not NULL.
			ps.setString(3, "");
			ps.setString(4, "");
			ps.setString(5, "");
			ps.setString(6, "");
			ps.setString(7, "");
			// A non-numeric Amateur string throws here, before the insert runs, and ends in the -1
			// result.
			ps.setInt(8, Integer.parseInt(Amateur));
			ps.executeUpdate();
			database.commit();
			return id;
	     }
		 catch(Exception e)
		 {
			 // Errors are logged and swallowed so that callers see only the -1 return value.
			 ExceptionLog.log(e);
		 }
		 finally
		 {
			 try
			 {
				 database.close();
			 }
			 catch(Exception e)
			 {
				 
			 }
		 }
		return -1;

	}

	
	/**
	 * Same lookup-then-insert flow as addGameInfor, but it reports a status string: "Done" when
	 * the name already exists, "OK" after an insert, or "Error：" followed by the exception text.
	 */
	public static synchronized String addGame(String name)
	{
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(false);
			String sql = "select ID from GameGeneralInfor holdlock where name = ?";			//holdlock keeps the lookup locked until commit
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if(rs.next())
			{
				return "Done";									//name already exists
			}
			int id = 0;
			//Get the ID
			sql = "select max(id) from GameGeneralInfor";
			rs = database.queryAll(sql);
			if(rs.next())
			{
				id = rs.getInt(1);
			}
			id++;
			//Insert
			sql = "insert into GameGeneralInfor(ID, Name, Owner, Frequency, regulation, Description, FeatureWord) ";
			sql += "values(?,?,?,?,?,?,?)";
			ps = database.getPreparedStatement(sql);
			ps.setInt(1,id);
			ps.setString(2, name);
			ps.setString(3, "");
			ps.setString(4, "");
			ps.setString(5, "");
			ps.setString(6, "");
			ps.setString(7, "");
			ps.executeUpdate();
			database.commit();
	     }
		 catch(Exception e)
		 {
			 ExceptionLog.log(e);
			 // Returning from the catch still runs the finally block, so the Database is closed on
			 // this path too.
			 return ("Error："+e.toString());
		 }
		 finally
		 {
			 try
			 {
				 database.close();
			 }
			 catch(Exception e)
			 {
				 
			 }
		 }
		 // Reached only after the commit succeeds.
		 return "OK";
	}
}
