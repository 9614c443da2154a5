/*
 * Maintains the keyword library and its links to matches through the MatchKeyword table. Each
 * method opens its own Database and closes it in finally, and the write methods run with
 * auto-commit off and commit once at the end. A keyword missing from the library is inserted with
 * ID max(ID)+1 before its match link is added.
 */
package com.brirorio.keyword;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyWordDAO {
	/**
	 * SQL errors here are printed rather than thrown, and whatever rows were already read are
	 * returned.
	 */
	public static List<Keyword> getAllKeyWord() throws DBException{
		List<Keyword> list=new ArrayList<Keyword>();
		String sql=null;
		ResultSet rs=null;
		Database db=null;
		try {
			db=new Database();
			sql="select ID, KeyWord, Description from KeywordLib order by Keyword";
			rs=db.queryAll(sql);
			while(rs.next()){
				Keyword kw=new Keyword(rs.getInt(1),rs.getString(2),rs.getString(3));
				list.add(kw);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			db.close();
		}
		return list;
	}
	
	/**
	 * Unlike getAllKeyWord, SQL errors reach the caller.
	 */
	public static List<Keyword> getMatchKeyWordList(int matchid) throws DBException, SQLException{
		List<Keyword> list=new ArrayList<Keyword>();
		ResultSet rs=null;
		Database db=null;
		String sql;
		try{
			db=new Database();
			sql="select k.ID, k.Keyword, k.Description from KeywordLib k, MatchKeyword m where m.KeywordID=k.ID and m.MatchID="+matchid+" order by k.Keyword";
			rs=db.queryAll(sql);
			while(rs.next()){
				Keyword kw=new Keyword(rs.getInt(1),rs.getString(2),rs.getString(3));
				list.add(kw);
			}
		}finally{
			if(db!=null) db.close();
		}
		return list;
	}

	public static String getMatchKeywords(int matchid) throws DBException, SQLException{
		List<Keyword> list=getMatchKeyWordList(matchid);
		StringBuilder sb=new StringBuilder();
		// Each word gets a trailing space, e.g. words a and b give "a b "; a match with no
		// keywords gives an empty string.
		for(Keyword kw:list) sb.append(kw.getWord()).append(' ');
		return sb.toString();
	}
	
	/**
	 * A keywordid of zero or less, or one absent from the library, falls back to a lookup by the
	 * keyword text; if that also finds nothing, a new library row is created.
	 */
	public static void jointMatchKeyword(int matchid, int keywordid, String keyword) throws DBException, SQLException{
		Database db=null;
		try{
			db=new Database();
			db.setAutoCommit(false);
			boolean add=false;
			ResultSet rs;
			String sql;
			if(keywordid<=0){
				add=true;
			}else{
				sql="select ID from KeyWordLib holdlock where ID="+keywordid;
				rs=db.queryAll(sql);
				if(!rs.next()){
					add=true;
				}
			}
			if(add){
				sql="select ID from KeyWordLib holdlock where KeyWord=?";
				PreparedStatement ps=db.getPreparedStatement(sql);
				ps.setString(1,keyword);
				rs=ps.executeQuery();
				if(rs.next()){
					keywordid=rs.getInt(1);
					add=false;
				}
				// The new ID is max(ID)+1, e.g. 41 gives 42; an empty table yields SQL null, which
				// getInt reads as 0, so the first ID is 1. A positive keywordid that was not found
				// is kept as the new row's ID.
				if(keywordid<=0){
					keywordid=0;
					sql="select max(ID) from KeyWordLib holdlock";
					rs=db.queryAll(sql);
					if(rs.next()){
						keywordid=rs.getInt(1);
					}
					keywordid++;
				}
				if(add){
					sql="insert into KeyWordLib(ID, KeyWord) values(?,?)";
					ps=db.getPreparedStatement(sql);
					ps.setInt(1, keywordid);
					ps.setString(2, keyword);
					ps.executeUpdate();
				}
			}
			
			// The flag now means the match link is missing, so an existing link is left as is.
			add=false;
			sql="select MatchID from MatchKeyword holdlock where MatchID="+matchid+" and KeyWordID="+keywordid;
			rs=db.queryAll(sql);
			if(!rs.next()){
				add=true;
			}
			if(add){
				sql="insert into MatchKeyWord(MatchID, KeywordID) values(?,?)";
				PreparedStatement ps=db.getPreparedStatement(sql);
				ps.setInt(1, matchid);
				ps.setInt(2, keywordid);
				ps.executeUpdate();
			}
			db.commit();
		}finally{
			db.close();
		}
	}
	
	/**
	 * Returns OK on success, otherwise the exception text, e.g. for a non-numeric matchid.
	 */
	public static String setMatchKeyWord(String matchid, String keywords) throws DBException{
		try{
			setMatchKeyWord(Integer.parseInt(matchid),keywords);
			return "OK";
		}catch(Exception e){
			return e.toString();
		}
	}
	/**
	 * Synchronized so calls within this JVM do not interleave their read-then-insert steps.
	 */
	public static synchronized void setMatchKeyWord(int matchid, String keywords) throws DBException, SQLException {
		// Splits on space, semicolon, comma or bar; after sorting, b,a,,a becomes [, a, a, b] and
		// inserted holds [a, b].
		String keywordlist[]=keywords.trim().split("[ ;,|]");
		// The binarySearch below needs the array sorted.
		Arrays.sort(keywordlist);
		List<String> inserted=new ArrayList<String>();
		for(String key:keywordlist) if(key.length()>0 && !inserted.contains(key)) inserted.add(key);

		ResultSet rs;
		Database db=null;
		PreparedStatement ps;
		String sql;
		try{
			db=new Database();
			db.setAutoCommit(false);
			sql="select lb.ID, lb.Keyword from MatchKeyword mk holdlock, KeyWordLib lb holdlock";
			sql+=" where mk.KeyWordID=lb.ID and mk.matchid="+matchid;
			rs=db.queryAll(sql);
			List<Integer> removed=new ArrayList<Integer>();
			// Links whose word is no longer listed are queued for deletion, and words already
			// linked are removed from inserted, so it ends up holding only the new links.
			while (rs.next()) {
				int id=rs.getInt(1);
				String key=rs.getString(2);
				if(Arrays.binarySearch(keywordlist,key)<0){
					removed.add(id);
				}else{
					inserted.remove(key);
				}
			}
			for(Integer KeyID:removed){
				sql="delete MatchKeyWord where MatchID="+matchid+" and KeyWordID="+KeyID;
				db.execute(sql);
			}
			for(String keyword:inserted){
				sql="select ID from KeyWordLib where KeyWord=?";
				ps=db.getPreparedStatement(sql);
				ps.setString(1, keyword);
				rs=ps.executeQuery();
				int keywordid=0;
				if(rs.next()){
					keywordid=rs.getInt(1);
				}else{
					sql="select max(ID) from KeyWordLib";
					rs=db.queryAll(sql);
					if(rs.next()){
						keywordid=rs.getInt(1);
					}
					keywordid++;
					sql="insert into KeyWordLib(ID, KeyWord) values(?,?)";
					ps=db.getPreparedStatement(sql);
					ps.setInt(1,keywordid);
					ps.setString(2, keyword);
					ps.executeUpdate();
				}
				sql="insert into MatchKeyWord(MatchID, KeyWordID) values(?,?)";
				ps=db.getPreparedStatement(sql);
				ps.setInt(1, matchid);
				ps.setInt(2, keywordid);
				ps.executeUpdate();
			}
			db.commit();
		}finally{
			if(db!=null) db.close();
		}
	}

	/**
	 * Sample run on match 1 with a repeated word, which is stored once.
	 */
	public static void main(String argv[]){
		try {
			setMatchKeyWord(1,"三劫循环 三连星 中国流,中国流,超时胜");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes one link with auto-commit on and keeps the library row; SQL errors are printed
	 * instead of thrown.
	 */
	public static void disjointMatchKeyword(int matchid, int keywordid) throws DBException {
		Database db=null;
		String sql;
		try{
			db=new Database();
			db.setAutoCommit(true);
			sql="delete MatchKeyWord where MatchID="+matchid+" and keywordid="+keywordid;
			db.execute(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			db.close();
		}
	}

	
}
