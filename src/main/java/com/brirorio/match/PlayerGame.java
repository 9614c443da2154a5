/*
 * Holds one player's match statistics within one general game and turns them into derived counts
 * and rounded percentage text. PlayerGameDAO fills the package-visible fields directly from a
 * query row. The getters derive white-side counts by subtraction and each ratio from a count over
 * its total, so black counts must stay within totals and wins within matches.
 */
package com.brirorio.match;

import com.brirorio.util.Tools;

public class PlayerGame {
	
	int GameID;				//	赛事ID
	String GameName;		//	赛事名称
	int MatchCount;			//	参赛局数
	int VictoryMatchCount;	//	胜利局数
	int BlackMatchCount;	//	执黑局数
	int BlackVictoryMatchCount;	//	执黑并赢得比赛的局数
	int sessionVictoryCount;	//	ResultNumber < 0 的胜局数
	int sessionDefeatCount;		//	ResultNumber < 0 的负局数
	
	public PlayerGame(){}
	
	public PlayerGame(int gameID, String gameName, int matchCount,
			int victoryMatchCount, int blackMatchCount,
			int blackVictoryMatchCount, int sessionVictoryCount,
			int sessionDefeatCount) {
		super();
		GameID = gameID;
		GameName = gameName;
		MatchCount = matchCount;
		VictoryMatchCount = victoryMatchCount;
		BlackMatchCount = blackMatchCount;
		BlackVictoryMatchCount = blackVictoryMatchCount;
		this.sessionVictoryCount = sessionVictoryCount;
		this.sessionDefeatCount = sessionDefeatCount;
	}

	public int getGameID() {
		return GameID;
	}
	public void setGameID(int gameID) {
		GameID = gameID;
	}
	public String getGameName() {
		// Only the read path passes the name through Tools.removeScriptCode; the field and the
		// setter keep the raw value.
		return Tools.removeScriptCode(GameName);
	}
	public void setGameName(String gameName) {
		GameName = gameName;
	}
	public int getMatchCount() {
		return MatchCount;
	}
	public void setMatchCount(int matchCount) {
		MatchCount = matchCount;
	}
	public int getVictoryMatchCount() {
		return VictoryMatchCount;
	}
	public String getVictoryMatchRatioString() {
		// With no matches the fixed text "0%" is returned, so the division below never runs with a
		// zero divisor and never formats NaN.
		if (getMatchCount() == 0) return "0%";
		// Rounds to a whole number with no sign appended: 3 wins in 7 matches gives 42.857,
		// formatted as "43".
		return String.format("%1$.0f", getVictoryMatchCount() * 100.0 / getMatchCount());
	}
	public void setVictoryMatchCount(int victoryMatchCount) {
		VictoryMatchCount = victoryMatchCount;
	}
	public int getBlackMatchCount() {
		return BlackMatchCount;
	}
	public int getWhiteMatchCount(){
		// Every counted match has the player on one side, so white games are the rest: 10 matches
		// with 4 as black gives 6.
		return MatchCount - BlackMatchCount;
	}
	public void setBlackMatchCount(int blackMatchCount) {
		BlackMatchCount = blackMatchCount;
	}
	public int getBlackVictoryMatchCount() {
		return BlackVictoryMatchCount;
	}
	public int getWhiteVictoryMatchCount(){
		// Same subtraction for wins: 7 wins of which 3 were as black leaves 4 as white.
		return VictoryMatchCount - BlackVictoryMatchCount;
	}
	public String getBlackVictoryMatchRatioString() {
		if (getBlackMatchCount() == 0) return "0%";
		return String.format("%1$.0f", getBlackVictoryMatchCount() * 100.0 / getBlackMatchCount());
	}
	public String getWhiteVictoryMatchRatioString() {
		if (getWhiteMatchCount() == 0) return "0%";
		return String.format("%1$.0f", getWhiteVictoryMatchCount() * 100.0 / getWhiteMatchCount());
	}
	public void setBlackVictoryMatchCount(int blackVictoryMatchCount) {
		BlackVictoryMatchCount = blackVictoryMatchCount;
	}
	public int getSessionVictoryCount() {
		return sessionVictoryCount;
	}
	public String getSessionVictoryRatioString() {
		// Session ratios use all matches as the base, not wins or losses: 2 such wins in 8 matches
		// gives "25".
		if (getMatchCount() == 0) return "0%";
		return String.format("%1$.0f", getSessionVictoryCount() * 100.0 / getMatchCount());
	}
	public void setSessionVictoryCount(int sessionVictoryCount) {
		this.sessionVictoryCount = sessionVictoryCount;
	}
	public int getSessionDefeatCount() {
		return sessionDefeatCount;
	}
	public String getSessionDefeatRatioString() {
		if (getMatchCount() == 0) return "0%";
		return String.format("%1$.0f", getSessionDefeatCount() * 100.0 / getMatchCount());
	}
	public void setSessionDefeatCount(int sessionDefeatCount) {
		this.sessionDefeatCount = sessionDefeatCount;
	}

}
