/*
 * Holds one web user's profile, account flags, game counts and the HttpSession the user is
 * attached to. The logged-out state is ID == -1: the no-arg constructor and invalidSession set it,
 * and isLogout, hasPrivilege and checkValide test it. Login time, last access and the
 * session-based IDs are read from the attached session, so setSession must come before those
 * calls. The client address comes from request headers through the static getIP and is stored by
 * setBrowserAddr. Privilege checks and activity logging are handed to Privilege and Logger, which
 * receive this object.
 */
package com.brirorio.common;

import com.brirorio.configure.Privilege;
import com.brirorio.database.DBException;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.DateFunc;
import com.brirorio.util.Province;
import com.brirorio.util.TempFile;
import com.brirorio.util.Tools;

import java.rmi.server.UID;
import java.sql.DatabaseMetaData;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SiteUser {
	/**
	 * The value -1 marks a logged-out user, and isLogout tests for exactly that value.
	 */
	int ID; // 内部使用的用户ID
	String LoginName;
	String FullName;
	String CityID;
	int ClassType;
	/**
	 * checkValide compares this plain value against the submitted password, ignoring case.
	 */
	String PassWord;
	String PassWordMD5;
	String Question;
	String Answer;
	int Sex;
	String Email;
	Date RegDate;
	Date LastLoginDate;
	int LoginTimes;
	String RegIP;
	/**
	 * checkValide accepts only the value 1; setCanlogin and setValidate both write this field.
	 */
	int Validate;
	/**
	 * When this is 1, checkValide returns 7 after the password matches; nothing in this class
	 * assigns it, so it stays 0 unless code in the same package sets it.
	 */
	int ChangePassword;

	String Dan;// 段位信息
	long lastAccessTime;

	private HttpSession session;
	private String ModuleName;
	/**
	 * The constructors and setUser regenerate this with java.rmi.server.UID, so each credential
	 * set gets a new identifier.
	 */
	private String userUID;
	/**
	 * When 0, getLifeName returns the bare login name; a value n above 0 makes it append "-(n+1)".
	 */
	private int life;
	int blackCount;
	int whiteCount;
	int blackVictoryCount;
	int whiteVictoryCount;

	// 浏览器地址
	private String browserAddr;
	private DatabaseMetaData databaseMetaData;
	/**
	 * invalidSession deletes this file before it invalidates the session.
	 */
	private TempFile tempfile = new TempFile();
	/**
	 * Starts empty, and setBrowserAddr(request) or setIP fills it; the no-argument getIP returns
	 * it.
	 */
	private String IPadrress = "";

	/**
	 * Builds the logged-out user that getLogoutUser returns, with empty strings and the default
	 * city code "0101".
	 */
	public SiteUser() {
		userUID = new UID().toString();
		ID = -1;
		LoginName = "";
		FullName = "";
		Email = "";
		Answer = "";
		PassWord = "";
		CityID = "0101";
		Question = "";

		Dan = "";
		life = 0;
	}

	/**
	 * Only the ID and UID are set here, so the string fields stay null, unlike with the no-arg
	 * constructor.
	 */
	public SiteUser(final int userid) {
		userUID = new UID().toString();
		ID = userid;
		life = 0;
	}

	/**
	 * ID keeps the int default 0, so isLogout reports false for this object until setID changes
	 * it.
	 */
	public SiteUser(final String LoginName, final String userpassword, final String userpasswordmd5) {
		userUID = new UID().toString();
		this.LoginName = LoginName;
		PassWord = userpassword;
		PassWordMD5 = userpasswordmd5;
		life = 0;
	}

	/**
	 * Replaces the credentials and the UID but leaves ID, life and the session as they are.
	 */
	public void setUser(final String LoginName, final String userpassword, final String userpasswordmd5) {
		userUID = new UID().toString();
		this.LoginName = LoginName;
		PassWord = userpassword;
		PassWordMD5 = userpasswordmd5;
	}

	public void setCanlogin(final int value) {
		Validate = value;
	}

	public void setBrowserAddr(final String addr) {
		browserAddr = addr;
	}

	/**
	 * Writes both browserAddr and IPadrress, while the String overload writes only browserAddr.
	 */
	public void setBrowserAddr(final HttpServletRequest request) {
		browserAddr = getIP(request);
		IPadrress = browserAddr;
	}

	public String getModuleName() {
		return ModuleName;
	}

	public Date getLastDate() {
		// Returns null when no session is attached; otherwise wraps the session's last-access time
		// in milliseconds.
		return getSession() == null ? null : new Date(getSession().getLastAccessedTime());
	}

	public boolean isNewSession(final HttpSession session) {
		// Returns true when no session is stored yet, or when the stored session's ID string
		// differs from the given one.
		return this.session == null ? true : this.session.getId().compareTo(session.getId()) != 0;
	}

	public String getLastDateString() {
		final Date LastDate = new Date(getSession().getLastAccessedTime());
		return DateFunc.TimeToString(LastDate);
	}

	public HttpSession getSession() {
		return session;
	}

	public String getLifeName() {
		// For example, LoginName "tom" gives "tom" when life is 0 and "tom-3" when life is 2.
		return new StringBuilder(String.valueOf(LoginName)).append(life == 0 ? "" : "-" + (life + 1)).toString();
	}

	public String getUserUID() {
		return userUID;
	}

	/**
	 * The order matters: the temp file is deleted, the session is invalidated, and only then is ID
	 * set to -1 so isLogout turns true; a session must be attached.
	 */
	public void invalidSession() {
		tempfile.delete();
		session.invalidate();
		ID = -1;
	}

	public String getSessionID() {
		// Any failure, such as a missing session, is logged and turns into an empty string.
		try {
			return session.getId();
		} catch (final Exception e) {
			ExceptionLog.log(e);
			return "";
		}
	}

	public String getUniqueID(final String flag) {
		// Prefixes the session ID with flag, so "game" and "ABC" give "gameABC"; on failure only
		// flag is returned.
		try {
			return new StringBuilder(String.valueOf(flag)).append(session.getId()).toString();
		} catch (final Exception e) {
			ExceptionLog.log(e);
			return flag;
		}
	}

	public void setSession(final HttpSession session) {
		this.session = session;
	}

	public void setID(final int ID) {
		this.ID = ID;
	}

	public void setLoginName(final String LoginName) {
		this.LoginName = LoginName;
	}

	public void setFullName(final String FullName) {
		this.FullName = FullName;
	}

	public void setCityID(final String CityID) {
		this.CityID = CityID;
	}

	public void setClassType(final int ClassType) {
		this.ClassType = ClassType;
	}

	public void setPassWord(final String PassWord) {
		this.PassWord = PassWord;
	}

	public void setQuestion(final String Question) {
		this.Question = Question;
	}

	public void setAnswer(final String Answer) {
		this.Answer = Answer;
	}

	public void setSex(final int Sex) {
		this.Sex = Sex;
	}

	public void setEmail(final String Email) {
		this.Email = Email;
	}

	public void setRegDate(final Date RegDate) {
		this.RegDate = RegDate;
	}

	public void setLastLoginDate(final Date LastLoginDate) {
		this.LastLoginDate = LastLoginDate;
	}

	public void setLoginTimes(final int LoginTimes) {
		this.LoginTimes = LoginTimes;
	}

	public void setRegIP(final String RegIP) {
		this.RegIP = RegIP;
	}

	public void setValidate(final int Validate) {
		this.Validate = Validate;
	}

	public void setDan(final String dan) {
		Dan = dan;
	}

	public long getLoginTime() {
		// The session's creation time stands in for the login time.
		return getSession().getCreationTime();
	}

	public Date getLoginDate() {
		return new Date(getSession().getCreationTime());
	}

	public String getLoginDateString() {
		return DateFunc.DatetimeToString(getLoginDate());
	}

	public String getDan() {
		return Dan;
	}

	public int getID() {
		return ID;
	}

	/**
	 * 返回登录账号
	 * 
	 * @return
	 */
	public String getLoginName() {
		return LoginName;
	}

	/**
	 * 返回登录账号
	 * 
	 * @return
	 */
	public String getName() {
		return LoginName;
	}

	/**
	 * 返回全名
	 * 
	 * @return
	 */
	public String getFullName() {
		// Strips script code and falls back to LoginName when the result is blank; getUserFullname
		// returns the raw field instead.
		final String fname = Tools.removeScriptCode(FullName);
		return fname.trim().isEmpty() ? LoginName : fname;
	}

	public String getCityID() {
		return CityID;
	}

	/**
	 * 返回用户所在城市名称
	 * 
	 * @return
	 */
	public String getCityName() {
		// This and the two province getters derive their values from CityID through Province.
		return Province.getCityName(CityID);
	}

	/**
	 * 返回用户所在省份代码 XXXX
	 * 
	 * @return
	 */
	public String getProvinceID() {
		return Province.getProvinceCode(CityID);
	}

	/**
	 * 返回用户所在省份名称
	 * 
	 * @return
	 */
	public String getProvinceName() {
		return Province.getProvinceName(CityID);
	}

	public int getClassType() {
		return ClassType;
	}

	public String getPassWord() {
		return PassWord;
	}

	public String getUserPasswordMD5() {
		return PassWordMD5;
	}

	public String getQuestion() {
		return Question;
	}

	public String getAnswer() {
		return Answer;
	}

	public int getSex() {
		return Sex;
	}

	public String getEmail() {
		return Email;
	}

	public Date getRegDate() {
		return RegDate;
	}

	public Date getLastLoginDate() {
		return LastLoginDate;
	}

	public int getLoginTimes() {
		return LoginTimes;
	}

	public String getRegIP() {
		return RegIP;
	}

	public int getValidate() {
		return Validate;
	}

	/**
	 * 返回登录名
	 * 
	 * @return
	 */
	public String getUserName() {
		return LoginName;
	}

	/**
	 * 返回用户全名
	 * 
	 * @return
	 */
	public String getUserFullname() {
		return FullName;
	}

	public String getBrowserAddr() {
		return browserAddr;
	}

	public DatabaseMetaData getDatabaseMetaData() {
		return databaseMetaData;
	}

	public void setModuleName(final String ModuleName) {
		this.ModuleName = ModuleName;
	}

	/**
	 * Returns true when the password is shorter than 6 characters, repeats one character, or is a
	 * run that steps by exactly one code point up or down; for example "aaaaaa", "123456" and
	 * "654321" are all simple, and "123457" is not.
	 */
	public static boolean isSimplePasswrd(final String password) {
		if (password.length() < 6) {
			return true;
		}
		char a = password.charAt(0);
		char b = a;
		boolean same = true;
		for (int i = 1; i < password.length(); i++) {
			b = password.charAt(i);
			if (a != b) {
				same = false;
				break;
			}
		}
		if (same) {
			return true;
		}

		// Checks for an ascending run; each match moves a forward, so "abcdef" passes every step.
		same = true;
		a = password.charAt(0);
		for (int i = 1; i < password.length(); i++) {
			b = password.charAt(i);
			if (a + 1 != b) {
				same = false;
				break;
			} else {
				a = b;
			}
		}
		if (same) {
			return true;
		}

		// Does the same for a descending run, where each character must be one less than the one
		// before it.
		same = true;
		a = password.charAt(0);
		for (int i = 1; i < password.length(); i++) {
			b = password.charAt(i);
			if (a - 1 != b) {
				same = false;
				break;
			} else {
				a = b;
			}
		}
		if (same) {
			return true;
		}
		return false;
	}

	public static String getIP(final HttpServletRequest req) {
		final String ip_for = req.getHeader("x-forwarded-for");
		final String ip_client = req.getHeader("http_client_ip");
		String ip = "";
		if (ip_for != null && (!ip_for.equalsIgnoreCase("unknown")) && ip_for.trim().length() > 0) {
			ip = ip_for;
		} else if (ip_client != null && (!ip_client.equalsIgnoreCase("unknown")) && ip_client.trim().length() > 0) {
			ip = ip_client;
		} else {
			ip = req.getRemoteAddr();
		}
		return ip;
	}

	public String getIP() {
		return IPadrress;
	}

	public void setIP(final String ip) {
		IPadrress = ip;
	}

	/**
	 * 判断是否拥有某一特权
	 * 
	 * @param FunctionName
	 * @return
	 * @throws DBException
	 */
	public boolean hasPrivilege(final String... FunctionName) throws DBException {
		// A logged-out user is refused at once, without calling Privilege.
		if (isLogout()) {
			return false;
		}
		return Privilege.UserHasPrivilege(this, FunctionName);
	}

	public void log(final String action) {
		Logger.log(this, action);
	}

	public void log(final Date logdate, final String action) {
		Logger.log(this, logdate, action);
	}

	public static SiteUser getLogoutUser() {
		return new SiteUser();
	}

	public boolean isLogout() {
		if (ID == -1) {
			return true;
		}
		return false;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: 1 logged out, 2 not validated, 3
	 * password mismatch ignoring case, 7 password change required, and 0 for success.
	 */
	public int checkValide(final String password) {
		if (isLogout()) {
			return 1;
		}
		if (getValidate() != 1) {
			return 2;
		}
		if (!getPassWord().equalsIgnoreCase(password)) {
			return 3;
		}
		if (ChangePassword == 1) {
			return 7;
		}
		return 0;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	/**
	 * This is stored apart from the session's own access time and is only set by callers.
	 */
	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	/**
	 * The black and white game and victory counters below are plain stored values that this class
	 * never computes or checks.
	 */
	public int getBlackCount() {
		return blackCount;
	}

	public void setBlackCount(int blackCount) {
		this.blackCount = blackCount;
	}

	public int getWhiteCount() {
		return whiteCount;
	}

	public void setWhiteCount(int whteCount) {
		whiteCount = whteCount;
	}

	public int getBlackVictoryCount() {
		return blackVictoryCount;
	}

	public void setBlackVictoryCount(int blackVictoryCount) {
		this.blackVictoryCount = blackVictoryCount;
	}

	public int getWhiteVictoryCount() {
		return whiteVictoryCount;
	}

	public void setWhiteVictoryCount(int whteVictoryCount) {
		whiteVictoryCount = whteVictoryCount;
	}
}
