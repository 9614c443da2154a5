/*
 * A plain data holder for a user record with a subset of SiteUser's fields and no session,
 * privilege or validation logic. Values arrive through the all-field constructor or the setters
 * and are returned unchanged by the getters.
 */
package com.brirorio.common;

import java.util.Date;

public class SiteUser1 {
	int ID; //内部使用的用户ID
	String LoginName;
	String FullName;
	String CityID;
	int ClassType;
	String PassWord;
	String Question;
	String Answer;
	int Sex;
	String Email;
	Date RegDate;
	Date LastLoginDate;
	int LoginTimes;
	String RegIP;
	/**
	 * Only stored here; SiteUser.checkValide is where the value 1 means an account may log in.
	 */
	int Validate;
	
	/**
	 * Leaves the ints at 0 and the references null, unlike SiteUser, whose no-arg constructor sets
	 * ID to -1 and empty strings.
	 */
	public SiteUser1() {
		
	}
	/**
	 * Several String and int parameters sit next to each other, so a swapped argument still
	 * compiles; callers must follow the declared order exactly.
	 */
	public SiteUser1(int ID,
			String LoginName,
			String FullName,
			String CityID,
			int ClassType,
			String PassWord,
			String Question,
			String Answer,
			int Sex,
			String Email,
			Date RegDate,
			Date LastLoginDate,
			int LoginTimes,
			String RegIP,
			int Validate) {
		this.ID = ID;
		this.LoginName = LoginName;
		this.FullName = FullName;
		this.CityID = CityID;
		this.ClassType = ClassType;
		// The password is stored as given, and there is no MD5 counterpart as SiteUser has.
		this.PassWord = PassWord;
		this.Question = Question;
		this.Answer = Answer;
		this.Sex = Sex;
		this.Email = Email;
		this.RegDate = RegDate;
		this.LastLoginDate = LastLoginDate;
		this.LoginTimes = LoginTimes;
		this.RegIP = RegIP;
		this.Validate = Validate;
	}
	public void setID(int ID) {
		this.ID = ID;
	}
	public void setLoginName(String LoginName) {
		this.LoginName = LoginName;
	}
	public void setFullName(String FullName) {
		this.FullName = FullName;
	}
	public void setCityID(String CityID) {
		this.CityID = CityID;
	}
	public void setClassType(int ClassType) {
		this.ClassType = ClassType;
	}
	public void setPassWord(String PassWord) {
		this.PassWord = PassWord;
	}
	public void setQuestion(String Question) {
		this.Question = Question;
	}
	public void setAnswer(String Answer) {
		this.Answer = Answer;
	}
	public void setSex(int Sex) {
		this.Sex = Sex;
	}
	public void setEmail(String Email) {
		this.Email = Email;
	}
	public void setRegDate(Date RegDate) {
		this.RegDate = RegDate;
	}
	public void setLastLoginDate(Date LastLoginDate) {
		this.LastLoginDate = LastLoginDate;
	}
	public void setLoginTimes(int LoginTimes) {
		this.LoginTimes = LoginTimes;
	}
	public void setRegIP(String RegIP) {
		this.RegIP = RegIP;
	}
	public void setValidate(int Validate) {
		this.Validate = Validate;
	}
	/**
	 * Returns 0 for an object built with the no-arg constructor, which SiteUser's isLogout would
	 * not treat as logged out.
	 */
	public int getID() {
		return ID; 
	}
	public String getLoginName() {
		return LoginName;
	}
	/**
	 * Returns the raw value, with no script stripping and no fallback to LoginName, unlike
	 * SiteUser.getFullName.
	 */
	public String getFullName() {
		return FullName;
	}
	public String getCityID() {
		return CityID;
	}
	public int getClassType() {
		return ClassType;
	}
	public String getPassWord() {
		return PassWord;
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
	/**
	 * No check is made on this flag here; any interpretation of it happens elsewhere.
	 */
	public int getValidate() {
		return Validate;
	}
}
