/*
 * Reads and writes SiteUser rows through the Database wrapper, and derives a rating for each
 * player from finished matches. Each database method opens its own Database, runs its statements
 * and closes it in finally. Failures are wrapped in DBException with a message and the method
 * signature, except in recordLoginInfor and calcUserating, which only log them. Single-user
 * lookups fill a fresh SiteUser and return it blank when no row matches, and checkLoginWithName
 * inspects that result. Ratings live in a static table guarded by one lock object; calcUserating
 * rebuilds the table and getRating reads it.
 */
package com.brirorio.common;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SiteUserDAO {
	
	/**
	 * Save a siteuser
	 */
	public static synchronized int saveSiteUser(SiteUser siteuser) throws DBException{
		Database database = null;
		int id = 0;
		try{
			database = new Database();
			database.setAutoCommit(true);
			// Allocates the next ID as the current maximum plus one. On an empty table max(id) is
			// SQL NULL, which getInt reads as 0, so the first user gets ID 1. The method is
			// synchronized so that concurrent calls to it in this JVM cannot read the same maximum
			// before either one inserts.
			String sql = "select max(id) from SiteUser";
			ResultSet rs = database.queryAll(sql);
			if(rs.next())
				id = rs.getInt(1);
			id = id + 1;
			
			// RegDate, LastLoginDate, LoginTimes and Validate are not in the column list, so this
			// insert does not supply them.
			sql = "insert into SiteUser(ID,LoginName,FullName,CityID,ClassType,PassWord,Question,Answer,Sex,Email,RegIP,Dan)";
			sql =sql + " values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1,id);
			ps.setString(2,siteuser.LoginName);
			ps.setString(3,siteuser.FullName);
			ps.setString(4,siteuser.CityID);
			ps.setInt(5,siteuser.ClassType);
			ps.setString(6,siteuser.PassWord);
			ps.setString(7,siteuser.Question);
			ps.setString(8,siteuser.Answer);
			ps.setInt(9,siteuser.Sex);
			ps.setString(10,siteuser.Email);
			ps.setString(11,siteuser.RegIP);
			ps.setString(12,siteuser.Dan);
			
			ps.executeUpdate();
			database.commit();	
		}
		catch(Exception e){
			throw new DBException(e,"保存注册用户信息出错。",
					"SiteUserDAO.saveSiteUser(siteuser)");
		}
		finally{
			database.close();
		}
		// Returns the ID that was just inserted; the registration servlet uses it to reload the
		// full row.
		return id;
	}
	
	/**
	 * Update a siteuser
	 */
	public static void updateSiteUser(SiteUser siteuser) throws DBException{
		
		Database database = null;
		
		try{
			database = new Database();
			// Auto-commit is off, so the update becomes durable only through the commit after
			// executeUpdate; if anything throws first, no commit is issued.
			database.setAutoCommit(false);
			database.commit();

			// Overwrites every editable column of the row with the given ID, leaving RegIP and the
			// login statistics untouched. An ID with no matching row updates nothing and raises no
			// error.
			String sql = "update SiteUser set LoginName=?, FullName=?, CityID=?, ClassType=?, PassWord=?, Question=?, Answer=?, Sex=?, Email=?, Dan=?";
			sql =sql + " where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1,siteuser.LoginName);
			ps.setString(2,siteuser.FullName);
			ps.setString(3,siteuser.CityID);
			ps.setInt(4,siteuser.ClassType);
			ps.setString(5,siteuser.PassWord);
			ps.setString(6,siteuser.Question);
			ps.setString(7,siteuser.Answer);
			ps.setInt(8,siteuser.Sex);
			ps.setString(9,siteuser.Email);
			ps.setString(10,siteuser.Dan);
			ps.setInt(11,siteuser.ID);

		 	ps.executeUpdate();
			database.commit();	
		}
		catch(Exception e){
			throw new DBException(e,"修改注册用户信息出错。",
					"SiteUserDAO.updateSiteUser(siteuser)");
		}
		finally{
			database.close();
		}
		
	}
	
	/**
	 * Get siteuser list ordered by CityID
	 */
	public static List<SiteUser> getSiteUserList() throws DBException{
		
		List<SiteUser> list = new ArrayList<SiteUser>();
		Database database = null;
		
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select ID, LoginName, FullName, CityID, ClassType, PassWord, Question, Answer, Sex, Email, RegDate, LastLoginDate, LoginTimes, RegIP, Validate, Dan";
			// Loads every user ordered by CityID and maps the 16 columns by position into SiteUser
			// fields; an empty table yields an empty list, not null.
			sql = sql + " from SiteUser order by CityID";
			ResultSet rs = database.queryAll(sql);
			while(rs.next()){
				SiteUser siteuser = new SiteUser();
				siteuser.ID = rs.getInt(1);
				siteuser.LoginName = rs.getString(2);
				siteuser.FullName = rs.getString(3);
				siteuser.CityID = rs.getString(4);
				siteuser.ClassType = rs.getInt(5);
				siteuser.PassWord = rs.getString(6);
				siteuser.Question = rs.getString(7);
				siteuser.Answer = rs.getString(8);
				siteuser.Sex = rs.getInt(9);
				siteuser.Email = rs.getString(10);
				siteuser.RegDate = rs.getDate(11);
				siteuser.LastLoginDate = rs.getDate(12);
				siteuser.LoginTimes = rs.getInt(13);
				siteuser.RegIP = rs.getString(14);
				siteuser.Validate = rs.getInt(15);
				siteuser.Dan = rs.getString(16);
				list.add(siteuser);
			}
		}
		catch(Exception e){
			throw new DBException(e,"获取注册用户信息列表出错。",
					"SiteUserDAO.getSiteUserList()");
		}
		finally{
			database.close();
		}
		return list;
	}
	public static List<SiteUser> getValidateSiteUserList() throws DBException{
		
		List<SiteUser> list = new ArrayList<SiteUser>();
		Database database = null;
		
		try{
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select ID, LoginName, FullName, CityID, ClassType, PassWord, Question, Answer, Sex, Email, RegDate, LastLoginDate, LoginTimes, RegIP, Validate, Dan";
			// Same mapping as getSiteUserList, but only rows with Validate equal to 1, ordered by
			// LoginName.
			sql = sql + " from SiteUser where Validate=1 order by LoginName";
			ResultSet rs = database.queryAll(sql);
			while(rs.next()){
				SiteUser siteuser = new SiteUser();
				siteuser.ID = rs.getInt(1);
				siteuser.LoginName = rs.getString(2);
				siteuser.FullName = rs.getString(3);
				siteuser.CityID = rs.getString(4);
				siteuser.ClassType = rs.getInt(5);
				siteuser.PassWord = rs.getString(6);
				siteuser.Question = rs.getString(7);
				siteuser.Answer = rs.getString(8);
				siteuser.Sex = rs.getInt(9);
				siteuser.Email = rs.getString(10);
				siteuser.RegDate = rs.getDate(11);
				siteuser.LastLoginDate = rs.getDate(12);
				siteuser.LoginTimes = rs.getInt(13);
				siteuser.RegIP = rs.getString(14);
				siteuser.Validate = rs.getInt(15);
				siteuser.Dan = rs.getString(16);
				list.add(siteuser);
			}
		}
		catch(Exception e){
			throw new DBException(e,"获取注册用户信息列表出错。",
					"SiteUserDAO.getSiteUserList()");
		}
		finally{
			database.close();
		}
		return list;
	}
	public static List<SiteUser> getPlayingSiteUserList() throws DBException{
		
		List<SiteUser> list = new ArrayList<SiteUser>();
		Database database = null;
		
		try{
			database = new Database();
			database.setAutoCommit(true);
			// Adds four correlated counts per user over Man_man_match rows with islive=0: decided
			// games (result<>0) played as black and as white, then games with result=1 as black
			// and result=2 as white, which are stored as the victory counts for each colour.
			String sql = "select ID, LoginName, FullName, CityID, ClassType, PassWord, Question, Answer, Sex, Email, RegDate, LastLoginDate, LoginTimes, RegIP, Validate, Dan"
						+",(select count(*) from Man_man_match where BlackUserID=SiteUser.ID and result<>0 and islive=0)"
						+",(select count(*) from Man_man_match where WhiteUserID=SiteUser.ID and result<>0 and islive=0)"
						+",(select count(*) from Man_man_match where BlackUserID=SiteUser.ID and result=1 and islive=0)"
						+",(select count(*) from Man_man_match where WhiteUserID=SiteUser.ID and result=2 and islive=0)";
			sql = sql + " from SiteUser where Validate=1 order by LoginName";
			ResultSet rs = database.queryAll(sql);
			while(rs.next()){
				SiteUser siteuser = new SiteUser();
				siteuser.ID = rs.getInt(1);
				siteuser.LoginName = rs.getString(2);
				siteuser.FullName = rs.getString(3);
				siteuser.CityID = rs.getString(4);
				siteuser.ClassType = rs.getInt(5);
				siteuser.PassWord = rs.getString(6);
				siteuser.Question = rs.getString(7);
				siteuser.Answer = rs.getString(8);
				siteuser.Sex = rs.getInt(9);
				siteuser.Email = rs.getString(10);
				siteuser.RegDate = rs.getDate(11);
				siteuser.LastLoginDate = rs.getDate(12);
				siteuser.LoginTimes = rs.getInt(13);
				siteuser.RegIP = rs.getString(14);
				siteuser.Validate = rs.getInt(15);
				siteuser.Dan = rs.getString(16);
				// Columns 17 to 20 follow the order of the four subqueries above.
				siteuser.blackCount =  rs.getInt(17);
				siteuser.whiteCount =  rs.getInt(18);
				siteuser.blackVictoryCount =  rs.getInt(19);
				siteuser.whiteVictoryCount =  rs.getInt(20);
				list.add(siteuser);
			}
		}
		catch(Exception e){
			throw new DBException(e,"获取注册用户信息列表出错。",
					"SiteUserDAO.getSiteUserList()");
		}
		finally{
			database.close();
		}
		return list;
	}
	
	public static SiteUser getSiteUserByID(int ID) throws DBException{
		Database database = null;
		SiteUser siteuser = new SiteUser();
		
		try{
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select ID, LoginName, FullName, CityID, ClassType, PassWord, Question, Answer, Sex, Email, RegDate, LastLoginDate, LoginTimes, RegIP, Validate, Dan";
			sql = sql + " from SiteUser where ID=" + ID;
			ResultSet rs = database.queryAll(sql);
			// Only the first row is read; when none matches, the blank SiteUser created above is
			// returned instead of null.
			if(rs.next()){
				siteuser.ID = rs.getInt(1);
				siteuser.LoginName = rs.getString(2);
				siteuser.FullName = rs.getString(3);
				siteuser.CityID = rs.getString(4);
				siteuser.ClassType = rs.getInt(5);
				siteuser.PassWord = rs.getString(6);
				siteuser.Question = rs.getString(7);
				siteuser.Answer = rs.getString(8);
				siteuser.Sex = rs.getInt(9);
				siteuser.Email = rs.getString(10);
				siteuser.RegDate = rs.getDate(11);
				siteuser.LastLoginDate = rs.getDate(12);
				siteuser.LoginTimes = rs.getInt(13);
				siteuser.RegIP = rs.getString(14);
				siteuser.Validate = rs.getInt(15);
				siteuser.Dan = rs.getString(16);
			}
		}
		catch(Exception e){
			throw new DBException(e,"获取注册用户信息出错。",
					"SiteUserDAO.getSiteUserByID(int)");
		}
		finally{
			database.close();
		}
		return siteuser;
	}
	
	/**
	 * Records a login by stamping LastLoginDate with the database's getdate() and adding one to
	 * LoginTimes. Errors are logged and swallowed, including any from close, so a failure here
	 * never reaches the caller.
	 */
	public static void recordLoginInfor(int userid){
		Database database = null;
		
		try{
			database = new Database();
			database.setAutoCommit(true);

			String sql = "update SiteUser set LastLoginDate = getdate(), LoginTimes = LoginTimes + 1 ";
			sql = sql + "where id=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1,userid);
			ps.executeUpdate();
		}
		catch(Exception e){
			ExceptionLog.log(e);
		}
		finally{
			try{
				database.close();
			}
			catch(Exception e){}
		}
	}
	
	public static SiteUser getSiteUserByName(String Name) throws DBException{
		Database database = null;
		SiteUser siteuser = new SiteUser();
		
		try{
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select ID, LoginName, FullName, CityID, ClassType, PassWord, Question, Answer, Sex, Email, RegDate, LastLoginDate, LoginTimes, RegIP, Validate, Dan";
			// LoginName is bound as a parameter; only the first matching row is mapped, and no
			// match returns the blank SiteUser.
			sql = sql + " from SiteUser where LoginName=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1,Name);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				siteuser.ID = rs.getInt(1);
				siteuser.LoginName = rs.getString(2);
				siteuser.FullName = rs.getString(3);
				siteuser.CityID = rs.getString(4);
				siteuser.ClassType = rs.getInt(5);
				siteuser.PassWord = rs.getString(6);
				siteuser.Question = rs.getString(7);
				siteuser.Answer = rs.getString(8);
				siteuser.Sex = rs.getInt(9);
				siteuser.Email = rs.getString(10);
				siteuser.RegDate = rs.getDate(11);
				siteuser.LastLoginDate = rs.getDate(12);
				siteuser.LoginTimes = rs.getInt(13);
				siteuser.RegIP = rs.getString(14);
				siteuser.Validate = rs.getInt(15);
				siteuser.Dan = rs.getString(16);
			}
		}
		catch(Exception e){
			// Logs and prints the failure before rethrowing it wrapped.
			ExceptionLog.log(e);
			e.printStackTrace();
			throw new DBException(e,"获取注册用户信息出错。",
					"SiteUserDAO.getSiteUserByName(int)");
		}
		finally{
			database.close();
		}
		return siteuser;
	} 
	
	/**
	 * Maps a login attempt to a status code: 0 for success, 1 for no such user, 2 for not
	 * validated, 3 for a wrong password. The checks run in that order, so an unvalidated account
	 * reports 2 even when the password is also wrong.
	 */
	public static int checkLoginWithName(String name, String pwd) throws DBException
	{
		SiteUser user = getSiteUserByName(name);
		// Relies on getSiteUserByName returning a blank SiteUser when no row matches.
		if (user.isLogout())
			return 1;		// no such user
		
		if (user.getValidate() != 1)
			return 2;	//validation error
		
		if (user.getPassWord().equals(pwd))
			return 0;
		else
			return 3;	// password error
	}
	/**
	 * Returns a blank SiteUser, the same state a lookup returns when no row matches.
	 */
	public static SiteUser getLogoutUser(){
		return new SiteUser();
	}
	
	/**
	 * Serves as the lock for userating and calcDate, and holds the match count that calcUserating
	 * compares against.
	 */
	static AtomicLong history_man_man_match_count=new AtomicLong(0);
	/**
	 * Maps user ID to rating; calcUserating rebuilds it from scratch and getRating reads it, both
	 * under the history_man_man_match_count lock.
	 */
	static Hashtable<Integer,Double> userating=new Hashtable<Integer,Double>();
	/**
	 * Time in milliseconds of the last rebuild attempt; 0 means there has been none yet.
	 */
	static long calcDate=0;
	static void calcUserating(){
		synchronized(history_man_man_match_count){
			// Limits rebuilds to one per 60000 ms. calcDate is set before the query runs, so even
			// a failed attempt holds off the next one for a minute.
			if(calcDate!=0 && System.currentTimeMillis()-calcDate<60000)return;
			calcDate=System.currentTimeMillis();
			Database database = null;	
			try{
				database = new Database();
				String sql = "select count(*) from Man_Man_Match where islive=0 and result <> 0";
				Long count = database.queryLong(sql);
				if(count==null)count=0L;
				// Skips the rebuild when the finished-match count equals
				// history_man_man_match_count, leaving the current table in place.
				if(count==history_man_man_match_count.get()){
					return;
				}
				userating.clear();
				// Replays every decided, finished match in lastdate order, because each update
				// depends on the ratings left by earlier games.
				sql = "select BlackUserID,WhiteUserID,result from Man_Man_Match where islive=0 and result <> 0 order by lastdate";
				ResultSet rs=database.queryAll(sql);
				while(rs.next()){
					int blackid=rs.getInt(1);
					int whiteid=rs.getInt(2);
					int result=rs.getInt(3);
					
					Double Blackrating=userating.get(blackid);
					Double Whiterating=userating.get(whiteid);
					// Players not yet seen start at 0.0.
					double blackrating= Blackrating!=null ? Blackrating : 0.0;
					double whiterating= Whiterating!=null ? Whiterating : 0.0;
					
					// Expected score for black on the Elo logistic curve with a 400-point scale.
					// Example: black at 30 and white at -30 gives 1/(1+10^(-60/400)), about 0.585.
					double black_victoary_rate=1.0/(1.0+Math.pow(10.0, (whiterating-blackrating)/400.0));
					
					// Uses a K factor of 60: result 1 scores as a black win and any other nonzero
					// result as a black loss. Example: both players at 0 and black wins, so the
					// expected score is 0.5 and delta = 60*(1-0.5) = 30; black moves to 30 and
					// white to -30.
					double delta_rating=60.0*((result==1?1.0:0.0)-black_victoary_rate);
					
					blackrating+=delta_rating;
					whiterating-=delta_rating;
					
					userating.put(blackid, blackrating);
					userating.put(whiteid, whiterating);
				}
			}catch(Exception e){
				// Errors are only printed; the table keeps whatever was built before the failure.
				e.printStackTrace();
			}finally{
				if(database!=null)database.close();
			}
		}
	}
	/**
	 * Triggers a throttled rebuild, then reads under the same lock, so a reader waits for any
	 * rebuild in progress rather than seeing a half-filled table. Users with no decided finished
	 * matches get 0.0.
	 */
	public static double getRating(int userid){
		calcUserating();
		synchronized(history_man_man_match_count){
			Double rating= userating.get(userid);
			return rating!=null ? rating : 0.0;
		}
	}
}
