/*
 * Stores and reads one text value per user and DefaultClass in the UserDefault table. Saving looks
 * the pair up first, then updates the row if a value was found or inserts one otherwise; a list is
 * saved as bracket-joined text. Each call opens its own Database and closes it in finally.
 */
package com.brirorio.util.userdefault;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class UserDefault {
	private UserDefault(){
	}
	
    public static void saveDefaultValue(int userid, String defaultclass,String defaultvalue)throws DBException{
    	Database database=null;
    	try{
    		database = new Database();
    		// With auto-commit the lookup and the write run as separate transactions.
    		database.setAutoCommit(true);
    		String sql = "select DefaultValue from UserDefault where UserID=? and DefaultClass=?";
    		PreparedStatement ps=database.getPreparedStatement(sql);
    		ps.setInt(1, userid);
    		ps.setString(2, defaultclass);
    		ResultSet rs=ps.executeQuery();
    		String oldvalue=null;
    		if(rs.next()){
    			oldvalue=rs.getString(1);
    		}
    		// A row whose DefaultValue is SQL NULL also reads as null, so it takes the insert
    		// branch just as a missing row does.
    		if(oldvalue==null){
    			sql="insert into UserDefault(UserID, DefaultClass, DefaultValue) ";
    			sql+="values(?,?,?)";
    			ps=database.getPreparedStatement(sql);
    			ps.setInt(1, userid);
    			ps.setString(2, defaultclass);
    			ps.setString(3, defaultvalue);
    		}else{
    			sql="update UserDefault set DefaultValue=? ";
    			sql+="where UserID=? and DefaultClass=?";
    			ps=database.getPreparedStatement(sql);
    			ps.setString(1, defaultvalue);
    			ps.setInt(2, userid);
    			ps.setString(3, defaultclass);
    		}
    		ps.executeUpdate();
    	}catch(Exception e){
    		throw new DBException(e,"保存用户缺省值出错。","UserDefault.saveDefaultValue");
    	}finally{
    		if(database!=null) database.close();
    	}
    }
    
    public static void saveDefaultValue(int userid, String defaultclass,ArrayList valuelist)throws DBException{
    	String values="";
		for(int i=0;i<valuelist.size();i++){
	    	// Each element is cast to String and bracketed: ["a","b"] gives "[a][b]", an empty
	    	// list saves "", and a non-String element throws ClassCastException rather than
	    	// DBException.
	    	values+="["+((String)valuelist.get(i))+"]";
		}
		saveDefaultValue(userid,defaultclass,values);
    }
    
    public static String getDefaultValue(int userid, String defaultclass, String defaultvalue)throws DBException{
	    	// The caller's default is returned only when no row exists; a stored SQL NULL comes
	    	// back as null.
	    	String returnvalue=defaultvalue;
	    	Database database=null;
	    	try{
	    		database = new Database();
	    		database.setAutoCommit(true);
	    		String sql = "select DefaultValue from UserDefault where UserID=? and DefaultClass=?";
	    		PreparedStatement ps=database.getPreparedStatement(sql);
	    		ps.setInt(1, userid);
	    		ps.setString(2, defaultclass);
	    		ResultSet rs=ps.executeQuery();
	    		if(rs.next()){
	    			returnvalue=rs.getString(1);
	    		}
	    	}catch(Exception e){
	    		throw new DBException(e,"获取用户缺省值出错。","UserDefault.getDefaultValue");
	    	}finally{
	    		if(database!=null) database.close();
	    	}
    	return returnvalue;
    }
   
    
}
