/*
 * Stores and reads per-game description rows in the GameDetailDescription table, and turns
 * professional player names in text into links. Each database method opens its own Database, runs
 * one statement, and closes it in a finally block, so calls share no connection or state. Insert,
 * update and the two readers wrap failures in DBException, while delete reports failure through
 * its returned string. Rows are copied into GameDescription objects field by field, in column
 * order.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.match.PlayerDAO;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class GameDetailDescriptionDAO {
	/**
	 * Inserts one row and fills EditID with createid as well, so a new description lists its
	 * creator as its last editor. Returns 1 on success, and any failure comes out as DBException
	 * instead.
	 */
	public static int saveDescription(int gameid,String title,String content,int createid) throws DBException{
		Database database=null;
		String sql="";
		try{
			database=new Database();
			database.setAutoCommit(true);
			sql="insert into GameDetailDescription(GameID, Title, Content, CreateID, EditID) ";
			sql+="values(?,?,?,?,?)";
			PreparedStatement ps=database.getPreparedStatement(sql);
			ps.setInt(1, gameid);
			ps.setString(2, title);
			ps.setString(3, content);
			ps.setInt(4, createid);
			ps.setInt(5, createid);
			ps.executeUpdate();
			database.commit();
		}catch(Exception ex){
			throw new DBException(ex,"修改或保存赛事信息出错",
					"GameDetailDescriptionDAO.saveDescription()");
		}finally{
			if(database!=null) database.close();
		}
		return 1;
	}

	/**
	 * Overwrites every editable column of the row with the matching ID, including GameID, so it
	 * can move a description to another game. EditDate becomes the current time. An id that
	 * matches no row updates nothing and still returns 1.
	 */
	public static int updateDescription(int id,int gameid,String title,String content,int editid) throws DBException{
		Database database=null;
		String sql="";
		try{
			database=new Database();
			database.setAutoCommit(true);
			sql="update GameDetailDescription set GameID=?, Title=?, Content=?, EditDate=?, EditID=? where ID = ?";
			PreparedStatement ps=database.getPreparedStatement(sql);
			ps.setInt(1, gameid);
			ps.setString(2,title);
			ps.setString(3, content);
			ps.setDate(4, new java.sql.Date((new java.util.Date()).getTime()));
			ps.setInt(5,editid);
			ps.setInt(6, id);
			ps.executeUpdate();
			database.commit();
		}catch(Exception ex){
			throw new DBException(ex,"修改或保存赛事信息出错",
					"GameDetailDescriptionDAO.saveDescription()");
		}finally{
			if(database!=null) database.close();
		}
		return 1;
	}

	/**
	 * Unlike the other methods this one does not throw. It logs the exception and returns an error
	 * text, or "OK" when the delete succeeded, so callers must check the returned string.
	 */
	public static String deleteDescription(int id){
		Database db=null;
		try{
			db=new Database();
			db.setAutoCommit(false);
			db.execute("delete GameDetailDescription where ID="+id);
			// Autocommit is off here, so this explicit commit is what makes the delete take
			// effect.
			db.commit();
		}catch(Exception e){
			ExceptionLog.log(e);
			return "删除赛事信息出错 "+e.toString();
		}finally{
			// Errors while closing are swallowed so they cannot replace the return value already
			// chosen.
			try{
				db.close();
			}catch(Exception e){}
		}
		return "OK";
	}

	/**
	 * Returns the single row with this ID, or null when none matches, so callers must check for
	 * null.
	 */
	public static GameDescription getDescriptionByID(int id) throws DBException{
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			String sql="select ID, GameID, Title, Content, OrderCode, CreateDate, CreateID, EditDate, EditID";
			sql+=" from GameDetailDescription where ID="+id;

			ResultSet rs=database.queryAll(sql);
			if(rs.next()){
				GameDescription description=new GameDescription();
				description.ID=rs.getInt(1);
				description.GameID=rs.getInt(2);
				description.Title=rs.getString(3);
				// Content is read through Database.getStringFromClobOfResult, unlike the Title
				// text column.
				description.Content=Database.getStringFromClobOfResult(rs, 4);
				description.OrderCode=rs.getInt(5);
				description.CreateDate=rs.getDate(6);
				description.CreateID=rs.getInt(7);
				description.EditDate=rs.getDate(8);
				description.EditID=rs.getInt(9);
				return description;
			}
			return null;
		}catch(Exception ex){
			throw new DBException(ex,"获取赛事信息出错。",
					"GameGeneralDescription.getDescriptionByID(int)");
		}finally{
			if(database!=null) database.close();
		}
	}

	/**
	 * Collects all descriptions of game gid, sorted by OrderCode. A game with no rows yields an
	 * empty list, never null.
	 */
	public static List<GameDescription> getDescription(int gid) throws DBException{
		List<GameDescription> list=new ArrayList<GameDescription>();
		Database database=null;
		try{
			database=new Database();
			String sql="select ID, GameID, Title, Content, OrderCode, CreateDate, CreateID, EditDate, EditID";
			sql+=" from GameDetailDescription where GameID="+gid;
			sql+=" order by OrderCode";
			ResultSet rs=database.queryAll(sql);
			while(rs.next()){
				GameDescription description=new GameDescription();
				description.ID=rs.getInt(1);
				description.GameID=rs.getInt(2);
				description.Title=rs.getString(3);
				description.Content=Database.getStringFromClobOfResult(rs, 4);
				description.OrderCode=rs.getInt(5);
				description.CreateDate=rs.getDate(6);
				description.CreateID=rs.getInt(7);
				description.EditDate=rs.getDate(8);
				description.EditID=rs.getInt(9);
				list.add(description);
			}
		}catch(Exception ex){
			throw new DBException(ex,"检索赛事基本信息出错。",
					"GameGeneralInforDAO.getAllGameGeneralInfor(int amateur)");
		}finally{
			if(database!=null) database.close();
		}
		return list;
	}

	// Wraps every occurrence of a professional player's name in a link to urlbase + player id.
	public static String replacePlayerNameWithHyper(String content,String urlbase) throws DBException{
		// Maps player names to ids. Each name is applied in turn to the content as already changed
		// by earlier names.
		Hashtable<String,Integer> pt=PlayerDAO.getProPlayerNames();
		Enumeration<String> names=pt.keys();
		while(names.hasMoreElements()){
			String name=names.nextElement();
			int id=pt.get(name);
			String replaced="<a href=\""+urlbase+id+"\"><font color=blue>";
			replaced+=name;replaced+="</font></a>";
			int p=0;
			while(true){
				p=content.indexOf(name, p);
				if(p<0) break;
				if(p>=0){
					String pre=content.substring(0,p);
					String end=content.substring(p+name.length());
					content=pre+replaced+end;
				}
				// Moves past the inserted link so the same name inside it is not matched again.
				// For example, content "A vs B" with name "A", id 7 and urlbase "p?id=" becomes <a
				// href="p?id=7"><font color=blue>A</font></a> vs B, and p then points at " vs B".
				p+=replaced.length();
			}
		}
		return content;
	}
}
