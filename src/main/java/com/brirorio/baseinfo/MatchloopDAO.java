/*
 * Loads every Matchloop row (ID, Code, Name), sorted by Code, as Matchloop objects; each call
 * opens its own Database and closes it in finally.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class MatchloopDAO{
    
	/** 取得Matchloop对象集合
	 * @return 
	 * @throws DBException
	 */
	public static List<Matchloop> getMatchloop() throws DBException {
		List<Matchloop> list = new ArrayList<Matchloop>();
        Database database = null;
        try{
            database = new Database();
            String sql = "select ID, Code, Name from Matchloop order by Code";
            ResultSet rs = database.queryAll(sql);
            while (rs.next()) {
                int ID = rs.getInt(1);
                String Code = rs.getString(2);
                String Name = rs.getString(3);
                Matchloop infor = new Matchloop(ID,Code,Name);
                list.add(infor);
            } 
        } catch(Exception e) {
            // Any failure is rethrown as a DBException with the cause attached, after which the
            // finally block closes the connection if it was opened.
            throw new DBException(e, "检索赛事轮次信息出错。", "MatchloopDAO.getMatchloop()");
		}finally {
           if (database != null) {
               database.close();
           }
        }
        return list;
	}
}
