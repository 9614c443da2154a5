/*
 * Logs in two ways. Static log methods taking a module or an object append timestamped lines and
 * stack traces to LOGER.txt through one shared PrintStream, which init opens lazily and writers
 * lock on while writing. The SiteUser overloads insert rows into the logger table instead.
 * Instances are string records built by getLoglist, and getTodayLoginList merges each valid user's
 * first log time today with the in-memory login list.
 */
package com.brirorio.log;

import com.brirorio.common.LoginuserList;
import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDAO;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class Logger {
	/**
	 * Null until init succeeds and again after destroy; the file-writing methods skip writing
	 * while it stays null.
	 */
	static PrintStream loggerout = null;
	
	String ID;
	String UserID;
	String Username;
	String Logdate;
	String Action;
	
	public static void init(){
		if(loggerout!=null) return;
		try{
			// The true argument opens the file in append mode, so earlier entries are kept.
			loggerout=new PrintStream(new FileOutputStream("LOGER.txt",true));
		}catch(Exception e){
			ExceptionLog.log(e);
		}
	}
	
	public static void log(String module,String error){
		init();
		if(loggerout==null) return;
		synchronized(loggerout){
			loggerout.println(new Date()+" "+module+" "+error);
			loggerout.flush();
		}
	}
	
	public static void log(Object object,String error){
		// Uses the class name as the module, e.g. com.brirorio.log.Logger for a Logger instance.
		log(object.getClass().getName(),error);
	}

	public static void log(Object object, Throwable error){
		init();
		if(loggerout==null) return;
		synchronized(loggerout){
			loggerout.println(new Date()+" "+object.getClass().getName()+" "+error.toString());
			error.printStackTrace(loggerout);
			loggerout.flush();
		}
	}
	
	public static void log(Object object, String msg, Throwable error){
		init();
		if(loggerout==null) return;
		synchronized(loggerout){
			loggerout.println(new Date()+" "+object.getClass().getName()+" "+msg);
			error.printStackTrace(loggerout);
			loggerout.flush();
		}
	}
	
	public static void destroy(){
		// A later log call reopens the stream through init.
		loggerout.close();
		loggerout=null;
	}
	
	/**
	 * The new ID is the current maximum plus one, e.g. 99 gives 100, and it is 1 for an empty
	 * table because SQL null reads as 0. The method is synchronized so calls within this JVM do
	 * not pick the same ID, and failures go to ExceptionLog and the file log, never to the caller.
	 */
	public static synchronized void log(SiteUser user, String action){
		Database database=null;
		String sql;
		int maxid=0;
		try{
			database=new Database();
			database.setAutoCommit(false);
			sql="select max(id) from logger";
			ResultSet rs=database.queryAll(sql);
			if(rs.next()) maxid=rs.getInt(1);
			else maxid=0;
			maxid++;
			rs.close();
			sql="insert into logger(ID, userid, action) ";
			sql+="values(?,?,?)";
			PreparedStatement ps=database.getPreparedStatement(sql);
			ps.setInt(1, maxid);
			ps.setInt(2, user.getID());
			ps.setString(3, action);
			ps.execute();
			database.commit();
		}catch(Exception e){
			ExceptionLog.log(e);
			log("log into database",e.toString());
		}finally{
			// A failure on close is ignored, including the NullPointerException raised when no
			// Database was created.
			try{database.close();}catch(Exception e){};
		}
	}
	
	/**
	 * Same as the overload above, but it reads the maximum as a long and stores logdate as a
	 * Timestamp in LOGDATE, which the other overload does not set.
	 */
	public static synchronized void log(SiteUser user, Date logdate, String action){
		Database database=null;
		String sql;
		long maxid=0;
		try{
			database=new Database();
			database.setAutoCommit(false);
			sql="select max(id) from logger";
			ResultSet rs=database.queryAll(sql);
			if(rs.next()) maxid=rs.getLong(1);
			else maxid=0;
			maxid++;
			rs.close();
			sql="insert into logger(ID, userid, LOGDATE, action) ";
			sql+="values("+maxid+","+user.getID()+",?,?)";
			PreparedStatement ps=database.getPreparedStatement(sql);
			ps.setTimestamp(1, new java.sql.Timestamp(logdate.getTime()));
			ps.setString(2, action);
			ps.execute();
			database.commit();
		}catch(Exception e){
			ExceptionLog.log(e);
			log("log into database",e.toString());
		}finally{
			try{database.close();}catch(Exception e){};
		}
	}

	public Logger(String ID, String UserID, String Username, String Logdate, String Action){
		this.ID = ID;
		this.UserID = UserID;
		this.Username = Username;
		this.Logdate = Logdate;
		this.Action = Action;
	}
	
	public String getID(){
		return ID;
	}
	public String getUserID(){
		return UserID;
	}
	public String getUsername(){
		return Username;
	}
	public String getLogdate(){
		return Logdate;
	}
	public String getAction(){
		return Action;
	}
	
	/**
	 * Lists one user's entries newest first, with dates rendered as text by
	 * Database.DateColumnToString; any failure is wrapped in a DBException.
	 */
	public static ArrayList<Logger> getLoglist(String userid) throws DBException{
		Database database=null;
		ArrayList<Logger> list=new ArrayList<Logger>();
		try{
			database=new Database();
			database.setAutoCommit(false);
			String sql;
			sql="select l.id, l.userid, u.fullname, ";
			sql+=Database.DateColumnToString("l.logdate")+", action ";
			sql+="from logger l, users u ";
			sql+="where l.userid = u.id and userid = ?";
			sql+=" order by l.logdate desc";
			PreparedStatement ps=database.getPreparedStatement(sql);
			ps.setString(1, userid);
			ResultSet rs=ps.executeQuery();
			while(rs.next()){
				Logger logger=new Logger(rs.getString(1),
						rs.getString(2),
						rs.getString(3),
						rs.getString(4),
						rs.getString(5));
				list.add(logger);
			}
			database.commit();
		}catch(Exception e){
			throw new DBException(e,"获取记录列表出错。","Logger.getLoglist");
		}finally{
			database.close();
		}
		return list;
	}
	
	/**
	 * Builds one Properties per valid user with the keys UserID, Username, Logdate, Online and
	 * Action, defaulting to -- and false.
	 */
	public static ArrayList<Properties> getTodayLoginList() throws DBException{
		Database database=null;
		ArrayList<Properties> list=new ArrayList<Properties>();
		try{
			List<SiteUser> totaluserlist=SiteUserDAO.getValidateSiteUserList();
			database=new Database();
			for(int i=0;i<totaluserlist.size();i++){
				SiteUser u=totaluserlist.get(i);
				String sql;
				// Runs one query per user, matching the date part of logdate against the current
				// date.
				sql="select LogDate from Logger where UserID="+u.getID();
				sql+=" and "+Database.DateColumnToDateString("logdate")+"="
				  +Database.DateColumnToDateString(Database.CurrentDateFunctionName());
				sql+=" order by logdate";
				ResultSet rs=database.queryAll(sql);
				Properties pro=new Properties();
				pro.setProperty("UserID",String.valueOf(u.getID()));
				pro.setProperty("Username",u.getName());
				pro.setProperty("Logdate","--");
				pro.setProperty("Online","false");
				pro.setProperty("Action","--");
				// Online state and the current module come from the in-memory login list, not from
				// the database.
				SiteUser user=LoginuserList.getUserByUserID(u.getID());
				if(user!=null){
					pro.setProperty("Online","true");
					pro.setProperty("Action",user.getModuleName());
				}
				// Rows are ordered by logdate, so the first row is today's earliest; an online
				// user with no entry today gets a fixed marker text instead.
				if(rs.next()){
					pro.setProperty("Logdate",rs.getString(1));
				}else if(user!=null){
					pro.setProperty("Logdate","昨晚未关机?");
				}
				list.add(pro);
			}
		}catch(Exception e){
			throw new DBException(e,"获取登录时间列表出错。","Logger.getTodayLoginList");
		}finally{
			database.close();
		}
		return list;
	}
}
