/*
 * Plain data holder for a user as the client sees it. The no-argument constructor and setters let
 * JSON fill it, while the SiteUser constructor copies profile fields and derives the display name,
 * match totals, rating and admin flag.
 */
package com.brirorio.client.dao;

import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDAO;
import com.brirorio.database.ExceptionLog;

/**
 * 客户端使用的用户信息。
 * 由服务器从SiteUser生成，以JSON传给客户端，因此各属性均有get/set方法。
 */
public class ClientUser {

	int ID;
	String LoginName;
	String FullName;
	String AllName;
	String Dan;
	int Sex;
	String RegIP;
	String IPadrress;
	boolean admin;
	double rating;
	int matchCount;
	int victoryMatchCount;

	public ClientUser() {
	}

	public ClientUser(SiteUser user) {
		ID = user.getID();
		LoginName = user.getLoginName();
		FullName = user.getFullName();
		// Example: full name "Guest" and login "g01" give "Guest(g01)"; setFullName and
		// setLoginName do not rebuild it later.
		AllName = FullName + "(" + LoginName + ")";
		Dan = user.getDan();
		Sex = user.getSex();
		RegIP = user.getRegIP();
		IPadrress = user.getIP();
		// Totals add the black and white counts, e.g. 3 games as black plus 4 as white gives 7.
		matchCount = user.getBlackCount() + user.getWhiteCount();
		victoryMatchCount = user.getBlackVictoryCount() + user.getWhiteVictoryCount();
		// The rating comes from a separate SiteUserDAO lookup by ID, not from the SiteUser object.
		rating = SiteUserDAO.getRating(ID);
		try {
			// If the privilege check throws, the error is logged and admin keeps its default
			// false.
			admin = user.hasPrivilege("Privilege.admin");
		} catch (Exception e) {
			ExceptionLog.log(e);
		}
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getFullName() {
		return FullName;
	}

	public void setFullName(String fullName) {
		FullName = fullName;
	}

	public String getAllName() {
		return AllName;
	}

	public void setAllName(String allName) {
		AllName = allName;
	}

	public String getDan() {
		return Dan;
	}

	public void setDan(String dan) {
		Dan = dan;
	}

	public int getSex() {
		return Sex;
	}

	public void setSex(int sex) {
		Sex = sex;
	}

	public String getRegIP() {
		return RegIP;
	}

	public void setRegIP(String regIP) {
		RegIP = regIP;
	}

	public String getIPadrress() {
		return IPadrress;
	}

	public void setIPadrress(String iPadrress) {
		IPadrress = iPadrress;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	public int getVictoryMatchCount() {
		return victoryMatchCount;
	}

	public void setVictoryMatchCount(int victoryMatchCount) {
		this.victoryMatchCount = victoryMatchCount;
	}
}
