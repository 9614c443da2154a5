/*
 * Reads event-class rows from the GameClass table into MyGameClassInfor objects, either all of
 * them ordered by Code or a single one looked up by ID. Both methods open their own Database and
 * fill the object through its setters from the columns ID, Name, Code, Weight and Description.
 * They wrap failures in DBException and close the connection in finally.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class MyGameClassInforDAO{
    
	/** 取得GameClassInfor对象集合
	 * @return 
	 * @throws DBException
	 */
	public static List<MyGameClassInfor> getAllGameClassInfor() throws DBException {
		List<MyGameClassInfor> list = new ArrayList<MyGameClassInfor>();
        Database database = null;
        try{
            database = new Database();
             
            String sql = "select g.ID, g.Name, g.Code, g.Weight, g.Description ";
            sql += "from GameClass g order by g.Code";
            ResultSet rs = database.queryAll(sql);
            while (rs.next()) {
                MyGameClassInfor infor = new MyGameClassInfor();
                infor.setID(rs.getInt(1));
                infor.setName(rs.getString(2));
                // Code is read with getInt and Weight with getDouble, so a SQL NULL in either
                // arrives as 0 or 0.0.
                infor.setCode(rs.getInt(3));
                infor.setWeight(rs.getDouble(4));
                infor.setDescription(rs.getString(5));
                list.add(infor);
            } 
        } catch(Exception e) {
            throw new DBException(e, "检索赛事基本信息出错。", "MyGameClassInforDAO.getAllGameClassInfor()");
		}finally {
           if (database != null) {
               database.close();
           }
        }
        return list;
	}
	
	public static MyGameClassInfor getGameClassInforByID(int id) throws DBException {
        Database database = null;
        try{
            database = new Database();
             
            String sql = "select g.ID, g.Name, g.Code, g.Weight, g.Description ";
            sql += "from GameClass g where g.ID = "+id;
            ResultSet rs = database.queryAll(sql);
	        // Only the first matching row is used; when no class has this ID the method returns
	        // null instead of throwing.
	        if (rs.next()) {
	            MyGameClassInfor infor = new MyGameClassInfor();
                infor.setID(rs.getInt(1));
                infor.setName(rs.getString(2));
                infor.setCode(rs.getInt(3));
                infor.setWeight(rs.getDouble(4));
                infor.setDescription(rs.getString(5));
                return infor;
	        } 
        } catch(Exception e) {
        	// The stack trace is printed here in addition to being carried inside the DBException.
        	e.printStackTrace();
            throw new DBException(e, "检索赛事基本信息出错。", "GameGeneralInforDAO.getGameGeneralInforByID(int)");
		}finally {
           if (database != null) {
               database.close();
           }
        }
        return null;
	}
}
