/*
 * Builds a query joining Journal to SiteUser on the author's user ID from three small helpers that
 * return the column list, the table list and the join condition.
 */
package com.brirorio.log;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JournalDAO {
	/**
	 * Each helper ends in a space so its result can be concatenated directly after select, from or
	 * where.
	 */
	static String getColumn(){
		return "j.ID, j.UserID, u.FullName, j.Content, j.ContentText ";
	}
	static String getTable(){
		return "Journal j, SiteUser u ";
	}
	static String baseCondition(){
		return "j.UserID=u.ID ";
	}
	public static void getJournal(int ID) throws SQLException, DBException{
		ResultSet rs;
		Database db=null;
		String sql;
		try{
			db=new Database();
			sql="select "+getColumn()+"from "+getTable()+"where "+baseCondition();
			rs=db.queryAll(sql);
			while(rs.next()){
				
			}
		}catch(DBException e){
			
		}finally{
			db.close();
		}
	}
	

}
