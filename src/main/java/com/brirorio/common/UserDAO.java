/*
 * Provides two helpers for the registration form: a lookup that reports whether a login name is
 * taken, and a fixed list of question prompts as code and name pairs.
 */
package com.brirorio.common;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class UserDAO {
	
	/**
	 * Returns the string "True" when any SiteUser row has this login name and "False" otherwise;
	 * database errors are printed and rethrown as DBException.
	 */
	public static String isExsists(String loginname) throws DBException {
		
		Database database = null;
		try{
			database = new Database();
			
			String sql = "select loginname from SiteUser where loginname = ?";

			PreparedStatement ps = database.getPreparedStatement(sql);
			
			ps.setString(1, loginname);
			
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return "True";
			}
		}
		catch(Exception e){
			e.printStackTrace();
			throw new DBException(e.toString());
		}
		finally{
			if(database!=null) database.close();
		} 

		return "False";
	}
	
	/**
	 * Pairs a numeric code with a display name; getCode returns the code as a string.
	 */
	public static class Table{
		
		int Code;
		String Name;
		
		public Table(int Code, String Name) {
			
			this.Code = Code;
			this.Name = Name;
		}

		public String getCode() {
			
			return String.valueOf(Code);
		}

		public String getName() {
			
			return Name;
		}
	}
	
	public static List<Table> getQuestions() {
		
		List<Table> list = new ArrayList<Table>();
		
		// Codes run from 1 to 9 in list order, so inserting a prompt shifts the code of every
		// prompt after it.
		int i = 1;
		list.add(new Table(i++, "你初中同桌的名字？"));
		list.add(new Table(i++, "您就读的第一所学校的名称？"));
		list.add(new Table(i++, "您第一次亲吻的对象是谁？"));
		list.add(new Table(i++, "少年时代心目中的英雄是谁？"));
		list.add(new Table(i++, "您最喜欢的休闲运动是什么？"));
		list.add(new Table(i++, "您最喜欢哪支运动队？"));
		list.add(new Table(i++, "您最喜欢的运动员是谁？"));
		list.add(new Table(i++, "高中的校训是什么？"));
		list.add(new Table(i++, "您的第一辆汽车或自行车是什么牌子的？"));
		
		return list;
	}
}
