/*
 * Reads and writes user accounts stored across the users and useradditional tables, joined with
 * department (and with privilege for the function filters), and wraps one user's fields in a
 * Properties-backed object. Write methods build SQL text by concatenation, passing text values
 * through sqlText and ids through sqlNumber, then run the statements on a Database and commit.
 * Read methods share one 21-column select and map each row through setProperties into the same
 * keys the instance getters read. An id of "-1" marks an unsaved user: getNewUser supplies it,
 * getUserById returns defaults for it, and updateUsersById routes any negative id to addNewUser,
 * which takes its id from getMaxId.
 */
package com.brirorio.maintenance;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;
import com.brirorio.util.securty.DESEncrypter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public class Users {
	/**
	 * All instance state lives in this map; every getter reads a fixed key from it, so replacing
	 * the map replaces the whole user.
	 */
	Properties userProperties = new Properties();

	/**
	 * Swaps in a new backing map rather than merging; getUser relies on this to overwrite the
	 * defaults set by the no-arg constructor.
	 */
	public void setProperties(Properties userProperties) {
		this.userProperties = userProperties;
	}

	/**
	 * Wraps an already filled map, as the list methods do with each row built by setProperties.
	 */
	public Users(Properties userProperties) {
		this.userProperties = userProperties;
	}
	/**
	 * The "-1" default matches the unsaved-user id used by getNewUser, while department code and
	 * name fall back to an empty string instead.
	 */
	public String getDepartmentID() {
		return this.userProperties.getProperty("department.id", "-1");
	}

	public String getDepartmentCode() {
		return this.userProperties.getProperty("department.code", "");
	}

	public String getDepartmentName() {
		return this.userProperties.getProperty("department.name", "");
	}

	public String getUserID() {
		return this.userProperties.getProperty("user.id", "-1");
	}
	/**
	 * Reads the same key as getUserID, so the two always agree.
	 */
	public String getID() {
		return this.userProperties.getProperty("user.id", "-1");
	}
	public String getName() {
		return this.userProperties.getProperty("user.name", "-1");
	}
	public String getCode() {
		return this.userProperties.getProperty("user.code", "-1");
	}
	public String getPinyin() {
		return this.userProperties.getProperty("user.pinyin", "-1");
	}
	public String getPassword() {
		return this.userProperties.getProperty("user.password", "-1");
	}
	public String getTelephone() {
		return this.userProperties.getProperty("user.telephone", "-1");
	}
	public String getHome() {
		return this.userProperties.getProperty("user.home", "-1");
	}
	/**
	 * Reads user.home, the same key as getHome; the address argument of the write methods is
	 * stored in the home column, which setProperties loads into this key.
	 */
	public String getAddress() {
		return this.userProperties.getProperty("user.home", "-1");
	}
	public String getEmail() {
		return this.userProperties.getProperty("user.email", "-1");
	}
	/**
	 * Only the exact string "1" counts as true; a missing key falls back to "0" and so to false.
	 */
	public boolean isMessageAsMail() {
		return this.userProperties.getProperty("user.messageasmail", "0").equals("1");
	}
	public String getMailServer() {
		return this.userProperties.getProperty("user.mailserver", "-1");
	}
	public String getMailUser() {
		return this.userProperties.getProperty("user.mailuser", "-1");
	}
	public String getMailPassword() {
		return this.userProperties.getProperty("user.mailpassword", "-1");
	}
	public String getTitle() {
		return this.userProperties.getProperty("user.title", "-1");
	}
	/**
	 * Unlike the other getters there is no default, so the key must be present; getNewUser sets it
	 * to "0" and setProperties sets it to the column value or "".
	 */
	public boolean isAdministrator() {
		return this.userProperties.getProperty("user.isAdministrator").equals("1");
	}
	public boolean isManager() {
		return this.userProperties.getProperty("user.isManager").equals("1");
	}
	public boolean isEditor() {
		return this.userProperties.getProperty("user.isEditor").equals("1");
	}
	public boolean isQueryer() {
		return this.userProperties.getProperty("user.isQueryer").equals("1");
	}
	/**
	 * Generic lookup for any key, returning "-1" when absent, the same fallback most named getters
	 * use.
	 */
	public String getProperty(String pro) {
		return this.userProperties.getProperty(pro, "-1");
	}
	/**
	 * Loads the user from the database first; an unknown id yields an empty Properties whose
	 * missing key makes equals throw, and that or any database error is caught here so the result
	 * is simply false.
	 */
	public static boolean isAdministrator(String userid){
		try {
			Properties user = Users.getUserById(userid);
			return user.getProperty("user.isAdministrator").equals("1");
		} catch (Exception e) {
		}
		return false;
	}
	/**
	 * Starts from the defaults of getNewUser, so a fresh object reports user id "-1" and is
	 * treated as new by updateUsersById.
	 */
	public Users() {
		this.userProperties = getNewUser();
	}
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
	 * O'Neil becomes O''Neil; null stays null and would be written as the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Parses and reprints the value as a long, so " 42 " becomes "42"; non-numeric or null input
	 * throws, which the callers' catch blocks turn into DBException.
	 */
	private static String sqlNumber(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}
	/**
	 * Saves all editable fields of an existing user as two UPDATE statements, one for users and
	 * one for useradditional, run as one batch and committed together.
	 */
	public static String updateUsersById(String id, String departmentid,String code,
			String name, String pinyin, String password, String title, String telephone, String address, String email, int messageAsMail, String mailServer, String mailUser,
			String administrator, String manager, String editor, String queryer,
			String canlogin,boolean changePassword, boolean changeBySelf)throws DBException {

		// A negative id means the user was never saved, so the call becomes an insert and the new
		// id is returned instead; a non-numeric id throws NumberFormatException here, before the
		// try, so it is not wrapped in DBException.
		if (Long.parseLong(id) < 0) {
			return addNewUser(departmentid,code, name, pinyin, password, title,
					telephone, address, email, messageAsMail, mailServer, mailUser, administrator, manager,
					editor, queryer, canlogin);
		}
		Database database = null;
		// The index i post-increments after each finished statement, so slot 0 holds the users
		// update and slot 1 the useradditional update.
		String[] sqlstatement = new String[2];
		try {
			database = new Database();
			int i = 0;
			sqlstatement[(i)] = "update users set code='" + sqlText(code)
					+ "',fullname='" + sqlText(name) + "',"
					+ "name='" + sqlText(pinyin) + "', "
					+ "Email='" + sqlText(email) + "', "
					+ "MessageAsMail=" + messageAsMail + ",";
			// Every appended segment ends with a comma so the next one can follow directly; the
			// role and canlogin segment is last and ends without one, just before the WHERE
			// clause.
			sqlstatement[(i)] += "MailServer='" + sqlText(mailServer)
					+ "',"
					+ "MailUser='" + sqlText(mailUser) + "'"
					+",";
			// The password is only written when changePassword is set; ChangePassword becomes 0
			// when the user changed it themselves and 1 otherwise, for example an administrator
			// reset stores 1.
			if(changePassword)
				sqlstatement[(i)] += "password='" + sqlText(password) + "',"
					+ "ChangePassword="+(changeBySelf?0:1)+",";
			sqlstatement[(i)] += "administrator='" + sqlText(administrator) + "'"
					+ ",manager='" + sqlText(manager) + "'" + ",editor='" + sqlText(editor)
					+ "'" + ",queryer='" + sqlText(queryer) + "'" + ",canlogin='"
					+ sqlText(canlogin) + "'";
			sqlstatement[(i++)] += " where id=" + sqlNumber(id);
			sqlstatement[(i)] = "update useradditional";
			sqlstatement[(i)] += " set title='" + sqlText(title) + "'" + ",telephone='"
					+ sqlText(telephone) + "'" + ",home='" + sqlText(address) + "'"
					+ ",departmentid=" + sqlNumber(departmentid);
			sqlstatement[(i++)] += " where userid=" + sqlNumber(id);

			// Both statements go through one batch and one commit, so the two tables are written
			// in the same unit of work.
			database.executeBatch(sqlstatement);
			database.commit();
		} catch (Exception e) {
			// The message carries the text of both statements; a slot never filled stays null and
			// prints as null.
			throw new DBException(e,"","Users.updateUsersById[" + sqlstatement[0] + "]["
					+ sqlstatement[1] + "]");
		} finally {
			database.close();
		}
		return id;
	}

	/**
	 * Narrower overload that touches only telephone, home, email, mail settings and optionally the
	 * password; code, names, roles and department are left as stored.
	 */
	public static String updateUsersById(String id,
			String password, String telephone, String address, String email, int messageAsMail,
			String mailServer, String mailUser,boolean changePassword, boolean changeBySelf)throws DBException {
		Database database = null;
		int statementCount = 2;
		String[] sqlstatement = new String[statementCount];
		try {
			database = new Database();
			int i = 0;
			sqlstatement[(i)] = "update useradditional";
			sqlstatement[(i)] += " set telephone='" + sqlText(telephone) + "'"
					+ ",home='" + sqlText(address) + "'";
			sqlstatement[(i++)] += " where userid=" + sqlNumber(id);
			// Here optional pieces start with ", " rather than ending with a comma, so the
			// password part can be appended or skipped before the WHERE clause without leaving a
			// stray comma.
			sqlstatement[(i)] = "update users set Email='" + sqlText(email) + "', "
					+ "MessageAsMail=" + messageAsMail;
			sqlstatement[(i)] += ", MailServer='" + sqlText(mailServer) + "',"
					+ "MailUser='" + sqlText(mailUser) + "'";
			if(changePassword)
				sqlstatement[(i)] += ", password='" + sqlText(password) + "'"
						+", ChangePassword="+(changeBySelf?0:1);
			sqlstatement[(i++)] += " where id=" + sqlNumber(id);
			database.executeBatch(sqlstatement);
			database.commit();
		} catch (Exception e) {
			throw new DBException(e,"","Users.updateUsersById");
		} finally {
			database.close();
		}
		return id;
	}


	/**
	 * Inserts a user as two rows sharing one new id, one in users and one in useradditional, and
	 * returns that id as a string.
	 */
	public static String addNewUser(String departmentid,String code, 
			String name, String pinyin, String password, String title, String telephone, String address, String email, int messageAsMail,
			String mailServer, String mailUser, String administrator, String manager, String editor,
			String queryer, String canlogin)throws DBException {
		Database database = null;
		long id;
		try {
			database = new Database();

			String[] sqlstatement = new String[2];
			int i = 0;
			// getMaxId opens its own Database and reads both tables, so the id is fixed before
			// either insert is built.
			id = getMaxId() + 1;
			sqlstatement[(i)] = "insert into users(id,name,fullname,password,canlogin,code,administrator,";
			sqlstatement[(i)] += "manager,editor,queryer,email,MessageAsMail,MailServer,MailUser,MailPassword)";
			// Column order pairs pinyin with the name column and the display name with fullname,
			// the reverse of the parameter names; MailPassword starts as a single space and is
			// only set later by EncryptSaveMailPassword.
			sqlstatement[(i++)] += " values(" + id + "" + ",'" + sqlText(pinyin) + "'" + ",'"
					+ sqlText(name) + "'" + ",'" + sqlText(password) + "'" + ",'" + sqlText(canlogin) + "'"
					+ ",'" + sqlText(code) + "'" + ",'" + sqlText(administrator) + "'" + ",'"
					+ sqlText(manager) + "'" + ",'" + sqlText(editor) + "'" + ",'" + sqlText(queryer) + "'"
					+ ",'" + sqlText(email) + "'" + "," + messageAsMail + "," + "'" + sqlText(mailServer)
					+ "'" + "," + "'" + sqlText(mailUser) + "'" + "," + "' ')";

			sqlstatement[(i)] = "insert into useradditional(userid,departmentid,telephone,home,title)";
			// departmentid is written unquoted through sqlNumber, so a non-numeric department
			// aborts the whole insert as DBException.
			sqlstatement[(i++)] += " values(" + id + "" + "," + sqlNumber(departmentid) + ","
					+ "'" + sqlText(telephone) + "'" + "," + "'" + sqlText(address) + "'"
					+ ",'" + sqlText(title) + "'" + ")";

			database.executeBatch(sqlstatement);
			database.commit();
		} catch (Exception e) {
			throw new DBException(e,"","Users.addNewUser");
		} finally {
			database.close();
		}
		// Concatenating with "" turns the long id into the string form the other methods take.
		return id+"";
	}

	/**
	 * Reads the user's stored password and passes it with the mail password to
	 * DESEncrypter.doEncrypt, then stores the result in MailPassword, all in one transaction.
	 */
	public static void EncryptSaveMailPassword(String userid, String mailpassword)throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			String sql = "select password from users where id = "+sqlNumber(userid);
			ResultSet rs = database.queryAll(sql);
			// When no user has this id nothing is written, but the commit below still runs and the
			// method returns normally.
			if(rs.next()){
				String passwordmd5 = rs.getString(1);
				mailpassword = DESEncrypter.doEncrypt(passwordmd5, mailpassword);
				sql = "update users set MailPassword='"+sqlText(mailpassword)+"' where id = "+sqlNumber(userid);
				database.execute(sql);
			}
			database.commit();
		} catch (Exception e) {
			throw new DBException(e,"","Users.addNewUser");
		} finally {
			database.close();
		}
	}

	/**
	 * Reports whether any row of table has column equal to value, first comparing it as quoted
	 * text and, if that query fails, comparing it as a number.
	 */
	public static boolean exsists(String table,String column,String value) throws DBException{
		boolean exsists = false;
		Database db = null;
		String error = null;
		// table and column go into the SQL unchanged, so callers pass fixed identifiers as
		// canDelete and getWhyCanNotDelete do.
		String sql = "select "+column+" from "+table+" where "+column+"='"+sqlText(value)+"'";
		try {
			db = new Database();
			ResultSet rs = db.queryAll(sql);
			if(rs.next())
				exsists = true;
			rs.close();
		} catch (Exception e) {
			ExceptionLog.log(e);
			error = e.toString();
		}
		// The first failure is only logged; the retry reuses the same connection, and a failure
		// there, including a non-numeric value rejected by sqlNumber, is thrown with the SQL text
		// attached.
		if(error!=null){
			// retry with the value unquoted, for numeric columns
			try {
				sql = "select "+column+" from "+table+" where "+column+"="+sqlNumber(value);
				ResultSet rs = db.queryAll(sql);
				if(rs.next())
					exsists = true;
				rs.close();
			} catch (Exception e) {
				throw new DBException("【2】" + e.toString()+"。Sql："+sql);
			} finally{
				db.close();
			}
		}else{
			try {
				db.close();
			} catch (Exception e) {
			}
		}
		return exsists;
	}
	/**
	 * A user may be deleted only when none of eleven tables still refers to the id; the first
	 * reference found stops the checks.
	 */
	public static boolean canDelete(String id)throws DBException, SQLException {
		if(exsists("Message","Deploy_userid",id))
			return false;
		if(exsists("Message_deploy","Receive_userid",id))
			return false;
		if(exsists("Notification","Deploy_userid",id))
			return false;
		if(exsists("Notification_read","userid",id))
			return false;
		if(exsists("BBS","Userid",id))
			return false;
		if(exsists("COMMUNICATIONBOOK","Userid",id))
			return false;
		if(exsists("SHAREDIRECTORY","CREATIONUSERID",id))
			return false;
		if(exsists("SHAREFILE","UPLOAD_USERID",id))
			return false;
		if(exsists("Employeeplan","USERID",id))
			return false;
		if(exsists("EmployeeJoblog","USERID",id))
			return false;
		if(exsists("Knowledge","UPLOADUSERID",id))
			return false;
		return true;
	}

	/**
	 * Checks the same eleven table and column pairs as canDelete, in a different order, and
	 * returns a message for the first one that refers to the id.
	 */
	public static String getWhyCanNotDelete(String id)throws DBException, SQLException {
		if(exsists("Employeeplan","USERID",id))
			return "该用户填写过计划。";
		if(exsists("EmployeeJoblog","USERID",id))
			return "该用户填写过日志。";
		if(exsists("Message","Deploy_userid",id))
			return "该用户发送过个人消息。";
		if(exsists("Message_deploy","Receive_userid",id))
			return "该用户接收过个人消息。";
		if(exsists("Notification","Deploy_userid",id))
			return "该用户发布过通知。";
		if(exsists("Notification_read","userid",id))
			return "该用户读过通知。";
		if(exsists("BBS","Userid",id))
			return "该用户发过帖子。";
		if(exsists("COMMUNICATIONBOOK","Userid",id))
			return "该用户有通信簿的内容。";
		if(exsists("SHAREDIRECTORY","CREATIONUSERID",id))
			return "该用户创建过目录。";
		if(exsists("SHAREFILE","UPLOAD_USERID",id))
			return "该用户创建过目录。";
		if(exsists("Knowledge","UPLOADUSERID",id))
			return "该用户上载过知识库。";
		// This literal is the marker DeleteUserById compares against to mean no blocking reference
		// was found.
		return "Unkown";
	}
	/**
	 * Refuses deletion by throwing the message from getWhyCanNotDelete, otherwise deletes the
	 * users row and the useradditional row in one batch.
	 */
	public static void DeleteUserById(String id) throws DBException, SQLException {
		String why = getWhyCanNotDelete(id);
		if(!why.equals("Unkown"))
			throw new DBException(why);
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);

			String[] sqlstatement = new String[2];
			sqlstatement[0] = "delete users where id=" + sqlNumber(id);
			sqlstatement[1] = "delete useradditional where userid=" + sqlNumber(id);

			database.executeBatch(sqlstatement);
			database.commit();
		} catch (Exception e) {
			// Any failure in the batch or commit is rolled back before rethrowing, so neither row
			// is removed alone.
			database.rollback();
			throw new DBException("删除用户出错。" + Tools._C(e.toString()));
		} finally {
			database.close();
		}
	}

	/**
	 * Stores the password upper-cased and sets ChangePassword to 0; updateUsersById stores its
	 * password argument without changing case.
	 */
	public static void ChangePassword(String id, String password)throws DBException, SQLException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);

			String sqlstatement = "update users set Password='" + sqlText(password.toUpperCase()) + "', ChangePassword=0 ";
			sqlstatement += " where ID=" + sqlNumber(id);

			database.execute(sqlstatement);
			database.commit();
		} catch (Exception e) {
			database.rollback();
			throw new DBException("更改口令出错。" + Tools._C(e.toString()));
		} finally {
			database.close();
		}
	}
	/**
	 * Returns the largest id found in either users.id or useradditional.userid, so a new id from
	 * addNewUser clashes with neither table.
	 */
	public static long getMaxId()throws DBException,SQLException{
		Database database = new Database();		
		long id = 0;
		String sql = "select max(id) from users";
		ResultSet resultSet = database.queryAll(sql);
		// max() over an empty table yields SQL NULL, which getLong reads as 0, so the first user
		// created gets id 1.
		if(resultSet!=null&&resultSet.next())
			id = resultSet.getLong(1);
		long id2 = 0;
		sql = "select max(userid) from useradditional";
		resultSet = database.queryAll(sql);
		if(resultSet!=null&&resultSet.next())
			id2 = resultSet.getLong(1);
		// For example users max 7 and useradditional max 9 gives 9, and addNewUser then uses 10.
		if(id<id2)
			id = id2;
		database.close();
		return id;
	}
	/**
	 * Default field set for a user not yet saved: id "-1", empty text fields, not an administrator
	 * or manager, but editor and queryer set to "1", and not allowed to log in.
	 */
	public static Properties getNewUser() {
		Properties userinfo = new Properties();

		userinfo.setProperty("department.id", "-1");
		userinfo.setProperty("department.code", "");
		userinfo.setProperty("department.name", "");

		userinfo.setProperty("user.id", "-1");
		userinfo.setProperty("user.code", "");
		userinfo.setProperty("user.pinyin", "");
		userinfo.setProperty("user.name", "");
		userinfo.setProperty("user.password", "");
		userinfo.setProperty("user.telephone", "");
		userinfo.setProperty("user.home", "");
		userinfo.setProperty("user.email", "");
		userinfo.setProperty("user.messageasmail", "0");//false
		userinfo.setProperty("user.mailserver", "");
		userinfo.setProperty("user.mailuser", "");
		userinfo.setProperty("user.mailpassword", "");
		userinfo.setProperty("user.title", "");
		userinfo.setProperty("user.isAdministrator", "0");
		userinfo.setProperty("user.isManager", "0");
		userinfo.setProperty("user.isEditor", "1");
		userinfo.setProperty("user.isQueryer", "1");
		userinfo.setProperty("user.canlogin", "0");
		return userinfo;
	}
	/**
	 * Maps one row of the shared 21-column select into user keys by position, so the select lists
	 * in the query methods must keep this exact order; text columns are trimmed and null becomes
	 * "".
	 */
	private static void setProperties(Properties userinfo,
			ResultSet rs) throws SQLException {
		String value;
		// The two ids are stored without trimming or null fallback; the joins that produce these
		// rows match on them.
		userinfo.setProperty("department.id", rs.getString(1));
		userinfo.setProperty("department.code", (value=rs.getString(2))!=null?value.trim():"");
		userinfo.setProperty("department.name", (value=rs.getString(3))!=null?value.trim():"");
		userinfo.setProperty("user.id", rs.getString(4));
		userinfo.setProperty("user.code", (value=rs.getString(5))!=null?value.trim():"");
		userinfo.setProperty("user.name", (value=rs.getString(6))!=null?value.trim():"");
		userinfo.setProperty("user.password", (value=rs.getString(7))!=null?value.trim():"");
		userinfo.setProperty("user.telephone", (value=rs.getString(8))!=null?value.trim():"");
		userinfo.setProperty("user.home", (value=rs.getString(9))!=null?value.trim():"");
		userinfo.setProperty("user.title", (value=rs.getString(10))!=null?value.trim():"");
		userinfo.setProperty("user.pinyin", (value=rs.getString(11))!=null?value.trim():"");
		userinfo.setProperty("user.isAdministrator", (value=rs.getString(12))!=null?value.trim():"");
		userinfo.setProperty("user.isManager", (value=rs.getString(13))!=null?value.trim():"");
		userinfo.setProperty("user.isEditor", (value=rs.getString(14))!=null?value.trim():"");
		userinfo.setProperty("user.isQueryer", (value=rs.getString(15))!=null?value.trim():"");
		userinfo.setProperty("user.canlogin", (value=rs.getString(16))!=null?value.trim():"");
		userinfo.setProperty("user.email", (value=rs.getString(17))!=null?value.trim():"");
		userinfo.setProperty("user.messageasmail", (value=rs.getString(18))!=null?value.trim():"");
		userinfo.setProperty("user.mailserver", (value=rs.getString(19))!=null?value.trim():"");
		userinfo.setProperty("user.mailuser", (value=rs.getString(20))!=null?value.trim():"");
		userinfo.setProperty("user.mailpassword", (value=rs.getString(21))!=null?value.trim():"");
	}
	/**
	 * The "-1" id returns defaults without touching the database; any other id loads the joined
	 * row, and an id with no match yields an empty Properties.
	 */
	public static Properties getUserById(String userid)throws DBException {
		if(userid.equals("-1"))
			return getNewUser();

		Properties userinfo = new Properties();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d";
			sql += " where ua.userid = u.id and ua.departmentid = d.id and u.id = "
					+ sqlNumber(userid);
			sql += " order by d.code,u.code";

			ResultSet rs = database.queryAll(sql);
			// Only the first row is used; the id filter should match at most one user row.
			if (rs.next()) {
				setProperties(userinfo, rs);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getUserById " + e);
		}  finally {
			database.close();
		}
		return userinfo;
	}
	/**
	 * 根据当前用户标识符(userid)，得到用户信息。
	 */
	public static Users getUser(String userid)throws DBException {
		// Builds a default user and then replaces its whole map with the loaded one, so an unknown
		// id leaves an object whose flag getters find no keys.
		Users user = new Users();
		user.setProperties(getUserById(userid));
		return user;
	}

	/**
	 * 获取用户姓名
	 */
	public static String getUserNameById(String userid)throws DBException {
		Database database = null;
		String name;
		try {
			// Returns the fullname column, or "" when no user has this id.
			String sql = "select fullname from users where id = " + sqlNumber(userid);
			database = new Database();
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				name = rs.getString(1);
			} else {
				name = "";
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException(e,"获取用户姓名出错：","Users.getUserNameById");
		}finally{
			database.close();
		}
		return name;
	}

	/**
	 * 获取所有用户信息
	 *
	 */
	public static ArrayList<Properties> getUsers()throws DBException {
		// Loads every user that has a useradditional row and an existing department, ordered by
		// department code and then user code.
		ArrayList<Properties> list = new ArrayList<Properties>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d";
			sql += " where ua.userid = u.id and ua.departmentid = d.id";
			sql += " order by d.code,u.code";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Properties record = new Properties();
				setProperties(record, rs);
				list.add(record);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getUsers " + e);
		}  finally {
			database.close();
		}
		return list;
	}

	/**
	 * 获取准许登录用户信息
	 *
	 */
	public static ArrayList<Properties> getCanLoginUsers()throws DBException {
		ArrayList<Properties> list = new ArrayList<Properties>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d";
			sql += " where ua.userid = u.id and ua.departmentid = d.id and u.canlogin='1'";
			sql += " order by d.code,u.code";
			ResultSet rs = database.queryAll(sql);
			// This method and getUsersList guard against queryAll returning null; the other list
			// methods call next directly.
			if(rs!=null){
				while (rs.next()) {
					Properties record = new Properties();
					setProperties(record, rs);
					list.add(record);
				}
				rs.close();
			}
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getCanLoginUsers " + e);
		}  finally {
			database.close();
		}
		return list;
	}
	/**
	 * 获取准许登录用户信息
	 *
	 */
	public static ArrayList<Users> getCanLoginUserList()throws DBException {
		// Same query as getCanLoginUsers but each row is wrapped in a Users object instead of
		// returned as a bare map.
		ArrayList<Users> list = new ArrayList<Users>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d";
			sql += " where ua.userid = u.id and ua.departmentid = d.id and u.canlogin='1'";
			sql += " order by d.code,u.code";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Properties record = new Properties();
				setProperties(record, rs);
				list.add(new Users(record));
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getCanLoginUsers " + e);
		}  finally {
			database.close();
		}
		return list;
	}
	/**
	 * 获取准许登录用户信息
	 *
	 */
	public static ArrayList<Users> getCanLoginUserList(String DepartmentID)throws DBException {
		ArrayList<Users> list = new ArrayList<Users>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d";
			// Adds a department filter on top of the login filter; the id passes through
			// sqlNumber, so a non-numeric department fails as DBException.
			sql += " where ua.userid = u.id and ua.departmentid = d.id and u.canlogin='1' and d.ID="+sqlNumber(DepartmentID);
			sql += " order by d.code,u.code";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Properties record = new Properties();
				setProperties(record, rs);
				list.add(new Users(record));
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getCanLoginUsers(String DepartmentID) " + e);
		} finally {
			// Checks for null before closing, since database stays null if the Database
			// constructor throws.
			if(database!=null)
				database.close();
		}
		return list;
	}
	/**
	 * 获取所有具有某权限的用户信息
	 *
	 */
	public static ArrayList<Properties> getUsers(String FunctionName)throws DBException {
		// Returns users allowed to log in who also have a privilege row whose functionname equals
		// the argument, one entry per matching privilege row.
		ArrayList<Properties> list = new ArrayList<Properties>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d, privilege p";
			sql += " where ua.userid = u.id and ua.departmentid = d.id and p.userid = u.id and p.functionname='"+FunctionName+"' and u.canlogin='1'";
			sql += " order by d.code,u.code";
			// The filter is first built with the raw name and then that exact fragment is replaced
			// by its escaped form, so a'b becomes p.functionname='a''b'.
			sql = sql.replace("p.functionname='"+FunctionName+"'", "p.functionname='"+sqlText(FunctionName)+"'");
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Properties record = new Properties();
				setProperties(record, rs);
				list.add(record);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getUsers(String FunctionName) " + e);
		}finally {
			database.close();
		}
		return list;
	}
	/**
	 * Same query and escaping step as getUsers(String), but each row is wrapped in a Users object.
	 */
	public static ArrayList<Users> getUsersList(String FunctionName)throws DBException {
		ArrayList<Users> list = new ArrayList<Users>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d, privilege p";
			sql += " where ua.userid = u.id and ua.departmentid = d.id and p.userid = u.id and p.functionname='"+FunctionName+"' and u.canlogin='1'";
			sql += " order by d.code,u.code";
			sql = sql.replace("p.functionname='"+FunctionName+"'", "p.functionname='"+sqlText(FunctionName)+"'");
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Properties record = new Properties();
				setProperties(record, rs);
				Users user = new Users(record);
				list.add(user);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getUsersList(String FunctionName) " + e);
		}finally {
			database.close();
		}
		return list;
	}
	/**
	 * Loads every joined user regardless of login permission, wrapped as Users objects, with a
	 * null check on both the result set and the connection.
	 */
	public static ArrayList<Users> getUsersList()throws DBException {
		ArrayList<Users> list = new ArrayList<Users>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d";
			sql += " where ua.userid = u.id and ua.departmentid = d.id";
			sql += " order by d.code,u.code";
			ResultSet rs = database.queryAll(sql);
			if(rs!=null){
				while (rs.next()) {
					Properties record = new Properties();
					setProperties(record, rs);
					Users user = new Users(record);
					list.add(user);
				}
				rs.close();
			}
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getUsersList() " + e);
		}  finally {
			if(database!=null)
				database.close();
		}
		return list;
	}
	/**
	 * 获取准许登录用户信息
	 *
	 */
	public static ArrayList<Users> getCanLoginUsersList()throws DBException {
		// Runs the same canlogin='1' query as getCanLoginUserList() and returns the rows wrapped
		// as Users objects in the same order.
		ArrayList<Users> list = new ArrayList<Users>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select d.id,d.code,d.name,u.id,u.code,u.fullname,u.password,";
			sql += "ua.telephone,ua.home,ua.title,u.name,u.administrator,u.manager,u.editor,u.queryer,u.canlogin,u.email,u.messageasmail,u.mailserver,u.mailuser,u.mailpassword";
			sql += " from users u, useradditional ua, department d";
			sql += " where ua.userid = u.id and ua.departmentid = d.id and u.canlogin='1'";
			sql += " order by d.code,u.code";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Properties record = new Properties();
				setProperties(record, rs);
				Users user = new Users(record);
				list.add(user);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException("获取用户信息出错：Users.getCanLoginUsersList " + e);
		}  finally {
			database.close();
		}
		return list;
	}

}
