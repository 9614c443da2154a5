/*
 * Represents one pairing in a game group's organization: two players, who holds black, the result,
 * when and where it was held, and a parent through UplevelID. ID -1 marks an empty slot, for which
 * the colour and result lookups return -1. The static descriptor supplies table, join, column
 * lists and row mapping to generic DAO code, and fromResult depends on the column order in
 * getSelectField.
 */
package com.brirorio.match.organization;

import com.brirorio.common.dao.EntityDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class Organization {
	int ID;
	int GameDetailID;
	int UplevelID;
	int Player1ID;
	String Player1Name;
	String Player1Dan;
	int Player2ID;
	String Player2Name;
	String Player2Dan;
	int BlackSide;
	int Result;
	float ResultNumber;
	int HandNumber;
	Date HoldDate;
	String HoldPlace;
	int MatchID;
	Date createDatetime;

	/**
	 * Both player ids are -1, names get placeholder text and dans empty strings; UplevelID is left
	 * at 0.
	 */
	Organization() {
		ID=-1;
		Player1ID = -1;
		Player2ID = -1;
		Player1Name = "棋手1";
		Player2Name = "棋手2";

		Player1Dan = "";
		Player2Dan = "";
	}

	public Organization(int id, int gameDetailID, int uplevelID,int Player1ID, String Player1Name,
			int Player2ID, String Player2Name, String Player1Dan,
			String Player2Dan, int BlackSide, int result,float resultNumber, int handNumber,
			Date holdDate, String holdPlace,int matchID, Date createDatetime) {
		super();
		ID = id;
		GameDetailID = gameDetailID;
		UplevelID = uplevelID;
		this.Player1ID = Player1ID;
		this.Player1Name = Player1Name;
		this.Player1Dan = Player1Dan;
		this.Player2ID = Player2ID;
		this.Player2Name = Player2Name;
		this.Player2Dan = Player2Dan;
		this.BlackSide = BlackSide;
		Result = result;
		ResultNumber=resultNumber;
		HandNumber = handNumber;
		HoldDate = holdDate;
		HoldPlace = holdPlace;
		MatchID=matchID;
		this.createDatetime = createDatetime;
	}
	

	/**
	 * ID stays -1, so isEmpty is true even though game detail and parent are set.
	 */
	public static Organization getEmptyOrganization(int GameDailID,int upLevelID)
	{
		Organization g=new Organization();
		g.UplevelID=upLevelID;
		g.GameDetailID=GameDailID;
		return g;
	}
	
	public boolean isEmpty()
	{
		if(ID==-1)
			return true;
		return false;
	}
	/**
	 * UplevelID -1 marks a node with no parent.
	 */
	public boolean isRoot()
	{
		if(UplevelID==-1)
			return true;
		return false;
	}
	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}


	/**
	 * On an empty instance both ids are -1, so isOneOfPlayer(-1) returns true there.
	 */
	public boolean isOneOfPlayer(int id) {
		if (id == Player1ID || id == Player2ID)
			return true;
		return false;
	}

	public int getGameDetailID() {
		return GameDetailID;
	}

	public void setGameDetailID(int gameDetailID) {
		GameDetailID = gameDetailID;
	}
	
	public int getUplevelID()
	{
		return UplevelID;
	}

	public void setUplevelID(int uplevelID) {
		UplevelID = uplevelID;
	}


	public int getPlayer1ID() {
		return Player1ID;
	}


	public void setPlayer1ID(int player1ID) {
		Player1ID = player1ID;
	}
	public String getPlayer1Name() {
		return Player1Name;
	}
	public void setPlayer1Name(String player1Name) {
		Player1Name = player1Name;
	}
	public int getPlayer2ID() {
		return Player2ID;
	}
	public void setPlayer2ID(int player2ID) {
		Player2ID = player2ID;
	}
	public String getPlayer2Name() {
		return Player2Name;
	}
	public void setPlayer2Name(String player2Name) {
		Player2Name = player2Name;
	}

	/**
	 * BlackSide 1 gives Player1, any other value Player2. Example: BlackSide 2, Player1ID 7,
	 * Player2ID 9 returns 9.
	 */
	public int getBlackPlayerID() {
		if (isEmpty())
			return -1;
		if (BlackSide == 1)
			return Player1ID;
		return Player2ID;
	}

	/**
	 * BlackSide 2 gives Player1, otherwise Player2; for the values 1 and 2 the servlet writes,
	 * this is the opposite of getBlackPlayerID.
	 */
	public int getWhitePlayerID() {
		if (isEmpty())
			return -1;
		if (BlackSide == 2)
			return Player1ID;
		return Player2ID;
	}
	/**
	 * Result 1 means black won, any other value white. Example: BlackSide 2, Result 1, players 7
	 * and 9: black is 9, so 9 is returned.
	 */
	public int getVictoryID() {
		if (isEmpty())
			return -1;
		return Result == 1 ? getBlackPlayerID() : getWhitePlayerID();
	}

	/**
	 * For Result 1 or 2 this returns the other player from getVictoryID.
	 */
	public int getDefeatID() {
		if (isEmpty())
			return -1;
		return Result == 2 ? getBlackPlayerID() : getWhitePlayerID();
	}
	
	/**
	 * Null becomes an empty string, as in getPlayer2Dan and getHoldPlace.
	 */
	public String getPlayer1Dan() {
		return Player1Dan==null?"":Player1Dan;
	}
	public void setPlayer1Dan(String player1Dan) {
		Player1Dan = player1Dan;
	}
	public String getPlayer2Dan() {
		return Player2Dan==null?"":Player2Dan;
	}
	public void setPlayer2Dan(String player2Dan) {
		Player2Dan = player2Dan;
	}

	

	public int getBlackSide() {
		return BlackSide;
	}
	public void setBlackSide(int blackSide) {
		BlackSide = blackSide;
	}
	public int getResult() {
		return Result;
	}
	public void setResult(int result) {
		Result = result;
	}
	
	public float getResultNumber() {
		return ResultNumber;
	}
	public void setResultNumber(float resultNumber) {
		ResultNumber = resultNumber;
	}
	public Date getHoldDate() {
		return HoldDate;
	}
	public String getHoldDateString()
	{
		// %1$tF gives yyyy-MM-dd, the pattern MatchSaveServlet.parseHoldDate tries first, so a
		// shown value posted back parses with it.
		return HoldDate==null?"":String.format("%1$tF", HoldDate);
	}
	public void setHoldDate(Date holdDate) {
		HoldDate = holdDate;
	}
	public String getHoldPlace() {
		return HoldPlace==null?"":HoldPlace;
	}
	public void setHoldPlace(String holdPlace) {
		HoldPlace = holdPlace;
	}
	public int getHandNumber() {
		return HandNumber;
	}
	public void setHandNumber(int handNumber) {
		HandNumber = handNumber;
	}
	public Date getCreateDatetime() {
		return createDatetime;
	}
	

	public String getCreateDatetimeString() {
		return String.format("%1$tF %1$tT", createDatetime);
	}
	public void setCreateDatetime(Date createDatetime) {
		this.createDatetime = createDatetime;
	}
	public int getMatchID() {
		return MatchID;
	}
	public void setMatchID(int matchID) {
		MatchID = matchID;
	}

	public static EntityDescriptor<Organization> getDescriptor() {
		return descriptor;
	}
	/**
	 * The select list, insert lists, update SQL and fromResult must stay in step column by column.
	 */
	static EntityDescriptor<Organization> descriptor=new EntityDescriptor<Organization>() {

		public boolean PrimaryKeyIsIdentity() {
			return false;
			
		}


		public String getMainTable() {
			 return "GameGroupOrganization";
		}


		public String getMainTablePrimaryKey() {
			 return "id";
		}

		// Seventeen columns in the exact order of the constructor's parameters; p1.Name and
		// p2.Name come from the joined Player rows.
		public String getSelectField() {
			 return "g.ID,g.GameDetailID,g.UplevelID,g.Player1ID,p1.Name,"
				+"g.Player2ID,p2.Name,g.Player1Dan,g.Player2Dan,g.BlackSide,"
				+"g.Result,g.ResultNumber,g.HandNumber,g.HoldDate,g.HoldPlace,"
				+"g.MatchID,g.createDatetime";
		}


		public String getFrom() {
			 return "GameGroupOrganization g,Player p1,Player p2";
		}


		public String getWhere() {
			 // '*=' is the legacy outer-join operator, so a record whose player id has no Player
			 // row is still returned, with a null name.
			 return "g.Player1ID*=p1.id and g.Player2ID*=p2.id";
		}


		public String getOrder() {
			 return "g.id";
		}


		public String getMainTableAbbreviation() {
			 return "g.";
		}


		public Organization fromResult(ResultSet rs) throws SQLException {
			int p=1;
			// p advances once per column, 1 to 17; HoldDate comes from getDate as a date-only
			// value, while createDatetime is read as a timestamp and rewrapped to keep the time of
			// day.
			return new Organization(rs.getInt(p++),rs.getInt(p++),rs.getInt(p++),rs.getInt(p++),rs.getString(p++),
					rs.getInt(p++),rs.getString(p++),rs.getString(p++),rs.getString(p++),
					rs.getInt(p++),rs.getInt(p++),rs.getFloat(p++),rs.getInt(p++),
					rs.getDate(p++),rs.getString(p++),rs.getInt(p++),
					new Date(rs.getTimestamp(p++).getTime()));
		}


		// num 1 adds MatchID as a fourteenth column; any other value gives thirteen, and the value
		// list must match that count.
		public String getInsertFiled(int num) {
			 if(num==1)
			 {
				return "ID,GameDetailID,UplevelID,Player1ID,Player2ID,Player1Dan,Player2Dan,BlackSide,Result,"+
				"ResultNumber,HandNumber,HoldDate,HoldPlace,MatchID";
			 }
			 else
				 return "ID,GameDetailID,UplevelID,Player1ID,Player2ID,Player1Dan,Player2Dan,BlackSide,Result,"+
					"ResultNumber,HandNumber,HoldDate,HoldPlace";
		}

		// num is ignored; fourteen placeholders, with id for the where clause last.
		public String getUpdateSQL(int num) {
			 return "update GameGroupOrganization "+
			 "set GameDetailID=?,UplevelID=?,Player1ID=?,Player2ID=?,Player1Dan=?,Player2Dan=?,"+
			 "BlackSide=?,Result=?,ResultNumber=?,HandNumber=?,HoldDate=?,HoldPlace=?,MatchID=? where id=?";
		}


		public boolean isDistinct(Organization t1, Organization t2) {
			 return false;
		}

	};
}
