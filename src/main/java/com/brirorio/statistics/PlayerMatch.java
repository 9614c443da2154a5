/*
 * Holds one row of a player-in-match join used for age rankings. The descriptor joins Player p,
 * Match m, Nation n, and Player bp and wp for the black and white names. It keeps only rows where
 * the birthday and hold date are both present and the day difference between them is positive.
 * fromResult reads the 19 selected columns in order into the constructor, which turns the day
 * count into years. The getters then format dates and age for display, and getPlayerAgeType builds
 * the caption for a ranking.
 */
package com.brirorio.statistics;

import com.brirorio.common.dao.EntityDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class PlayerMatch {
	int playerid;
	String playername;
	String playername2;
	int sex;
	int nationid;
	String nation;
	Date BirthDay;
	int matchid;
	String matchname;
	int blackplayerid;
	int whiteplayerid;
	String blackplayername;
	String whiteplayername;
	int Tiezi;
	int result;
	float resultnumber;
	int handnumber;
	Date holdDate;
	float age;
	
	/**
	 * Parameter order matches the column order of getSelectField, because fromResult passes the
	 * columns positionally.
	 */
	public PlayerMatch(int playerid, String playername, String playername2,
			Date birthDay, int sex, int nationid, String nation, int age,
			int matchid, String matchname, Date holdDate, int blackplayerid,
			String blackplayername, int whiteplayerid, String whiteplayername,
			int tiezi, int result, float resultnumber, int handnumber) {
		super();
		this.playerid = playerid;
		this.playername = playername;
		this.playername2 = playername2;
		// age is passed in days and stored in years
		this.age = (float)age /365.2425f;
		this.nation = nation;
		BirthDay = birthDay;
		this.matchid = matchid;
		this.matchname = matchname;
		this.blackplayerid = blackplayerid;
		this.blackplayername = blackplayername;
		this.whiteplayerid = whiteplayerid;
		this.whiteplayername = whiteplayername;
		this.holdDate = holdDate;
		Tiezi = tiezi;
		this.result = result;
		this.resultnumber = resultnumber;
		this.handnumber = handnumber;
	}
	
	public int getPlayerid() {
		return playerid;
	}
	public void setPlayerid(int playerid) {
		this.playerid = playerid;
	}
	public String getPlayername() {
		return playername;
	}
	public void setPlayername(String playername) {
		this.playername = playername;
	}
	public String getNation() {
		// Returns an empty string when the outer join found no nation row and n.name came back
		// null.
		return (nation == null) ? "" : nation;
	}
	public void setNation(String nation) {
		this.nation = nation;
	}
	public Date getBirthDay() {
		return BirthDay;
	}
	public String getBirthDayString() {
		// %1$tF renders the date as yyyy-MM-dd; a null date renders as the text "null".
		return String.format("%1$tF", BirthDay);
	}
	public void setBirthDay(Date birthDay) {
		BirthDay = birthDay;
	}
	public int getMatchid() {
		return matchid;
	}
	public void setMatchid(int matchid) {
		this.matchid = matchid;
	}
	public String getMatchname() {
		return matchname;
	}
	public void setMatchname(String matchname) {
		this.matchname = matchname;
	}
	public int getBlackplayerid() {
		return blackplayerid;
	}
	public void setBlackplayerid(int blackplayerid) {
		this.blackplayerid = blackplayerid;
	}
	public int getWhiteplayerid() {
		return whiteplayerid;
	}
	public void setWhiteplayerid(int whiteplayerid) {
		this.whiteplayerid = whiteplayerid;
	}
	public String getBlackplayername() {
		return blackplayername;
	}
	public void setBlackplayername(String blackplayername) {
		this.blackplayername = blackplayername;
	}
	public String getWhiteplayername() {
		return whiteplayername;
	}
	public void setWhiteplayername(String whiteplayername) {
		this.whiteplayername = whiteplayername;
	}
	public int getTiezi() {
		return Tiezi;
	}
	public void setTiezi(int tiezi) {
		Tiezi = tiezi;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public float getResultnumber() {
		return resultnumber;
	}
	public void setResultnumber(float resultnumber) {
		this.resultnumber = resultnumber;
	}
	public int getHandnumber() {
		return handnumber;
	}
	public void setHandnumber(int handnumber) {
		this.handnumber = handnumber;
	}

	public Date getHoldDate() {
		return holdDate;
	}
	public String getHoldDateString() {
		return String.format("%1$tF", holdDate);
	}

	public void setHoldDate(Date holdDate) {
		this.holdDate = holdDate;
	}

	public String getPlayername2() {
		return playername2;
	}

	public void setPlayername2(String playername2) {
		this.playername2 = playername2;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getNationid() {
		return nationid;
	}

	public void setNationid(int nationid) {
		this.nationid = nationid;
	}

	public float getAge() {
		return age;
	}
	public String getAgeString() {
		// Rounds to two decimals, so 20.0003 years displays as "20.00".
		return String.format("%1$.2f", age);
	}

	public void setAge(float age) {
		this.age = age;
	}

	public static EntityDescriptor<PlayerMatch> getDescriptor() {
		return descriptor;
	}

	public static void setDescriptor(EntityDescriptor<PlayerMatch> descriptor) {
		PlayerMatch.descriptor = descriptor;
	}   

	
	/**
	 * type2 equal to 1 picks the highest-age wording, and any other value picks the smallest.
	 * markType 1 and 2 match the codes of PlayerMatchDAO.getCondition (final wins and wins); every
	 * other value falls through to the participation caption.
	 */
	public static String getPlayerAgeType(int markType, int type2) {
		String m = (type2 == 1) ? "最高" : "最小";
		switch (markType) {
			case 1:
				return "冠军取得时" + m + "年龄";
			case 2:
				return "获胜选手" + m + "年龄";
		}
		return "棋手参赛" + m + "年龄";
	}
	
	 /**
	  * Read-only descriptor: insert and update SQL are null, so it only serves queries, such as
	  * those of PlayerMatchDAO.
	  */
	 static EntityDescriptor<PlayerMatch> descriptor =  new EntityDescriptor<PlayerMatch>() {

		    @Override
			public boolean PrimaryKeyIsIdentity() {
				return false;
			}

			@Override
			public String getInsertFiled(int autoPrimaryKey) {
				return null;
			}

			@Override
			public String getWhere() {
				// The *= is the legacy SQL Server outer join, so players without a nation still
				// appear. The DATEDIFF(DD...) > 0 test drops matches held on or before the birth
				// date.
				return "p.BirthDay is not null and m.HoldDate is not null and DATEDIFF(DD, p.BirthDay, m.HoldDate) > 0 and p.NationID *= n.id and m.BlackPlayerID = bp.id and m.whiteplayerid=wp.id";
			}

			@Override
			public String getSelectField() {
				// The eighth column is the player's age in days at the match, which the
				// constructor converts to years.
				return "p.ID,p.Name,p.name2,p.BirthDay,p.sex,p.nationid,n.name,DATEDIFF(DD, p.BirthDay, m.HoldDate),m.id,m.matchname,m.HoldDate,m.Blackplayerid,bp.name,m.whiteplayerid,wp.name,m.Tiezi,m.result,m.resultnumber,m.handnumber";
			}

			@Override
			public PlayerMatch fromResult(ResultSet rs) throws SQLException {
				// The index starts at 1 because JDBC columns are 1-based; each p++ advances to the
				// next select column.
				int p = 1;
				return new PlayerMatch(
						rs.getInt(p++),
						rs.getString(p++),
						rs.getString(p++),
						rs.getDate(p++),
						rs.getInt(p++),
						rs.getInt(p++),
						rs.getString(p++),
						rs.getInt(p++),
						rs.getInt(p++),
						rs.getString(p++),
						rs.getDate(p++),
						rs.getInt(p++),
						rs.getString(p++),
						rs.getInt(p++),
						rs.getString(p++),
						rs.getInt(p++),
						rs.getInt(p++),
						rs.getFloat(p++),
						rs.getInt(p++));
			}


			@Override
			public String getMainTable(){
				return "Player";
			}

			@Override
			public String getMainTableAbbreviation() {
				return "p.";
			}

			@Override
			public String getUpdateSQL(int autoPrimaryKey) {
				return null;
			}

			@Override
			public String getMainTablePrimaryKey() {
				return "id";
			}

			@Override
			public boolean isDistinct(PlayerMatch c1, PlayerMatch c2) {
				// Two rows count as the same when they share a player id, whatever match they come
				// from.
				if (c1.getPlayerid() == c2.getPlayerid()) {	
					return true;
				}
				return false;
			}

			@Override
			public String getFrom() {
				return "Player p, Match m, Nation n, Player bp, Player wp";
			}

			@Override
			public String getOrder() {
				// Default order is the largest age in days first; PlayerMatchDAO passes its own
				// order for ascending lists.
				return "DATEDIFF(DD, p.BirthDay, m.HoldDate) desc";
			}
			
	};
}
