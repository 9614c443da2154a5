/*
 * Reads and creates rows of the GameGeneralInfor event table through the project's Database
 * wrapper. The query methods open a Database, run one SELECT and map columns 1 to 7 onto the
 * seven-argument GameGeneralInfor constructor. They rethrow failures as DBException and close the
 * connection in finally. Two of them join GameDetailInfor and Match, to find events that have
 * matches or events a given player took part in. The two writers are static synchronized, so they
 * run one at a time within this JVM. Each looks the name up first and, only when it is absent,
 * inserts it under max(ID)+1 in a single transaction.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class GameGeneralInforDAO{
    
	/** 取得GameGeneralInfor对象集合
	 * @return 
	 * @throws DBException
	 */
	public static List<GameGeneralInfor> getAllGameGeneralInfor() throws DBException {
		List<GameGeneralInfor> list = new ArrayList<GameGeneralInfor>();
        Database database = null;
        try{
            database = new Database();
             
            String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, g.Description, g.FeatureWord ";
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
                // Column 7, FeatureWord, becomes the constructor's FeatureWords argument; the same
                // column-to-argument order is repeated in every reader below.
                GameGeneralInfor infor = new GameGeneralInfor(ID,Name,Owner,Frequency,Regulation,Description,FeatureWords);
                list.add(infor);
            } 
        } catch(Exception e) {
            // Any failure, including one while opening the Database, is rethrown as a DBException
            // carrying the cause; the finally block still closes a connection that was opened.
            throw new DBException(e, "检索赛事基本信息出错。", "GameGeneralInforDAO.getAllGameGeneralInfor()");
		}finally {
           if(database!=null) database.close();
        }
        return list;
	}
	
	/**
	 * 获得业余赛事列表。
	 * @param amateur
	 * @return
	 * @throws DBException
	 */
	public static List<GameGeneralInfor> getGameGeneralInfor(String amateur) throws DBException{
		
		// A non-numeric string makes Integer.parseInt throw NumberFormatException here, before any
		// database work, and it reaches the caller as that exception rather than as a DBException.
		return getGameGeneralInfor(Integer.parseInt(amateur));
		
	}
	
	/**
	 * 获得业余赛事列表。
	 * @param amateur
	 * @return
	 * @throws DBException
	 */
	public static List<GameGeneralInfor> getGameGeneralInfor(int amateur) throws DBException{
		List<GameGeneralInfor> list = new ArrayList<GameGeneralInfor>();
        Database database = null;
        try{
            database = new Database();
            String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, g.Description, g.FeatureWord ";
            // The flag is concatenated into the text, so amateur = 1 yields where Amateur = 1;
            // unlike getValidGameGeneralInfor, no value of amateur skips this filter.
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
                GameGeneralInfor infor = new GameGeneralInfor(ID,Name,Owner,Frequency,Regulation,Description,FeatureWords);
                list.add(infor);
            } 
        } catch(Exception e) {
            throw new DBException(e, "检索赛事基本信息出错。", "GameGeneralInforDAO.getAllGameGeneralInfor(int amateur)");
		}finally {
           if(database!=null) database.close();
        }
        return list;
	}
	
	/**
	 * 仅获得存在的赛事列表
	 * @param amateur
	 * @return
	 * @throws DBException
	 */
	public static List<GameGeneralInfor> getValidGameGeneralInfor(int amateur) throws DBException{
		List<GameGeneralInfor> list = new ArrayList<GameGeneralInfor>();
        Database database = null;
        try{
            database = new Database();
            
            String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, g.Description, g.FeatureWord, count(*) mc ";
            sql += " from GameGeneralInfor g, GameDetailInfor dg, Match m ";
            // The inner joins keep only events reachable through a GameDetailInfor row to at least
            // one Match row, so events without matches drop out.
            sql += "where g.ID = dg.GeneralID and m.GameID=dg.ID ";
            // A negative amateur adds no filter, so -1 lists events of every kind, while 0 appends
            // and g.amateur=0; the trailing space keeps the group by clause separated.
            sql += amateur>-1?"and g.amateur="+amateur+" ":"";
            sql += "group by g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, g.Description, g.FeatureWord ";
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
                // Column 8 is count(*) per event group, i.e. the number of matches summed over all
                // of the event's detail games.
                int matchcount = rs.getInt(8);
                GameGeneralInfor infor = new GameGeneralInfor(ID,Name,Owner,Frequency,Regulation,Description,FeatureWords);
                infor.count = matchcount;
                list.add(infor);
            } 
        } catch(Exception e) {
            throw new DBException(e, "检索赛事基本信息出错。", "GameGeneralInforDAO.getAllGameGeneralInfor()");
		}finally {
           if(database!=null) database.close();
        }
        return list;
	}
	
	public static GameGeneralInfor getGameGeneralInforByID(int id) throws DBException {
        Database database = null;
        try{
            database = new Database();
             
            String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, g.Description, g.FeatureWord ";
            sql += "from GameGeneralInfor g where g.id = "+id;
            ResultSet rs = database.queryAll(sql);
	        // Only the first row is used; when no event has this ID the method falls through and
	        // returns null.
	        if (rs.next()) {
	            int ID = rs.getInt(1);
	            String Name = rs.getString(2);
	            String Owner = rs.getString(3);
	            String Frequency = rs.getString(4);
	            String Regulation = rs.getString(5);
	            String Description = rs.getString(6);
	            String FeatureWords = rs.getString(7);
	            GameGeneralInfor infor = new GameGeneralInfor(ID,Name,Owner,Frequency,Regulation,Description,FeatureWords);
	            return infor;
	        } 
        } catch(Exception e) {
        	e.printStackTrace();
            throw new DBException(e, "检索赛事基本信息出错。", "GameGeneralInforDAO.getGameGeneralInforByID(int)");
		}finally {
           if(database!=null) database.close();
        }
        return null;
	}
	
	public static List<GameGeneralInfor> getGameGeneralInforWithPlayer(int playerid) throws DBException {
		List<GameGeneralInfor> list = new ArrayList<GameGeneralInfor>();
        Database database = null;
        try{
            database = new Database();
             
            String sql = "select g.ID, g.Name, g.Owner, g.Frequency, g.Regulation, g.Description, g.FeatureWord from GameGeneralInfor g ";
            // The subquery collects the event IDs of detail games holding a match where the player
            // was black or white; in (...) lists each event once, however many matches the player
            // had in it, and no order by is applied.
            sql += "where g.id in (select d.GeneralID from GameDetailInfor d, match m ";
            sql += "where m.GameID = d.id and (m.BlackPlayerID="+playerid+" or m.WhitePlayerID="+playerid+"))";
            ResultSet rs = database.queryAll(sql);
            while (rs.next()) {
                int ID = rs.getInt(1);
                String Name = rs.getString(2);
                String Owner = rs.getString(3);
                String Frequency = rs.getString(4);
                String Regulation = rs.getString(5);
                String Description = rs.getString(6);
                String FeatureWords = rs.getString(7);
                GameGeneralInfor infor = new GameGeneralInfor(ID,Name,Owner,Frequency,Regulation,Description,FeatureWords);
                list.add(infor);
            } 
        } catch(Exception e) {
            throw new DBException(e, "获得选手参加赛事名单出错", "GameGeneralInforDAO.getAllGameGeneralInforWithPlayer(int)");
		}finally {
           if(database!=null) database.close();
        }
        return list;
	}
	/**
	 * 添加赛事信息，返回赛事编号，若该赛事已存在则返回其编号。若未成功则反回-1。
	 * @param name
	 * @return
	 */
	public static int addGameInfor(String name){
		// Delegates with Amateur "0"; a name that already exists keeps its stored Amateur value
		// and only its ID comes back.
		return addGameInfor(name,"0");
	}
	/**
	 * 添加赛事信息，返回赛事编号，若该赛事已存在则返回其编号。若未成功则反回-1。
	 * @param name
	 * @return
	 */
	public static synchronized int addGameInfor(String name,String Amateur){
		 Database database = null;
        try{
            database = new Database();
            // Auto-commit is off so the name lookup, the max(id) read and the insert share one
            // transaction, committed only after the insert succeeds.
            database.setAutoCommit(false);
            
            String sql = "select ID from GameGeneralInfor holdlock where name = ?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            
            if(rs.next()){
            	// An existing name returns its ID at once, with no insert and no commit.
            	return rs.getInt(1);
            }
            
            int id = 0;
            sql = "select max(id) from GameGeneralInfor";
            rs = database.queryAll(sql);
            if(rs.next()){
            	// On an empty table max(id) is SQL NULL, which getInt reads as 0, so the first
            	// event gets ID 1; if the largest ID is 41 the new event gets 42.
            	id = rs.getInt(1);
            }
            id++;
            sql = "insert into GameGeneralInfor(ID, Name, Owner, Frequency, regulation, Description, FeatureWord, Amateur) ";
            sql += "values(?,?,?,?,?,?,?,?)";
            ps = database.getPreparedStatement(sql);
            ps.setInt(1, id);ps.setString(2, name);ps.setString(3, "");ps.setString(4, "");
            // Owner, Frequency, Regulation, Description and FeatureWord start as empty strings; an
            // Amateur that does not parse as an integer throws here and ends up as -1 below.
            ps.setString(5, "");ps.setString(6, "");ps.setString(7, "");ps.setInt(8, Integer.parseInt(Amateur));
            ps.executeUpdate();
            database.commit();
            return id;
        }catch(Exception e){
        	// Every failure is logged and reported as -1 instead of being thrown, so callers must
        	// test for -1.
        	ExceptionLog.log(e);
            return -1;
        }finally{
            try{database.close();}catch(Exception e){}
        }
	}
	
	/**
	 * 添加赛事，返回"OK"；若该赛事已存在则返回"Done"；出错时返回错误信息。
	 * @param name
	 * @return
	 */
	public static synchronized String addGame(String name){
        Database database = null;
        try{
            database = new Database();
            database.setAutoCommit(false);
            
            // Same lookup as addGameInfor, but the outcome is a status string: "Done" for an
            // existing name, "OK" after an insert, or "Error：" followed by the exception text.
            String sql = "select ID from GameGeneralInfor holdlock where name = ?";
            
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            
            if(rs.next()){
            	return "Done";
            }
            
            int id = 0;
            sql = "select max(id) from GameGeneralInfor";
            rs = database.queryAll(sql);
            if(rs.next()){
            	id = rs.getInt(1);
            }
            id++;
            // The Amateur column is not listed, so unlike addGameInfor this insert supplies no
            // Amateur value.
            sql = "insert into GameGeneralInfor(ID, Name, Owner, Frequency, regulation, Description, FeatureWord) ";
            sql += "values(?,?,?,?,?,?,?)";
            ps = database.getPreparedStatement(sql);
            ps.setInt(1, id);ps.setString(2, name);ps.setString(3, "");ps.setString(4, "");
            ps.setString(5, "");ps.setString(6, "");ps.setString(7, "");
            ps.executeUpdate();
            database.commit();
            return "OK";
        }catch(Exception e){
        	ExceptionLog.log(e);
            return "Error："+e.toString();
        }finally{
            try{database.close();}catch(Exception e){}
        }
	}
}
