/*
 * Declares what a match view must expose to show and play a game: names, result and status text,
 * clocks, capture counts, moves, turn and end state, board size, move and command sending, its
 * MatchBoard and closing. It extends MatchBoardRequestInformation, the type that MatchBoard holds.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.client.ui.MatchBoardRequestInformation;

import java.util.List;

public interface MatchInformation extends MatchBoardRequestInformation{
	
	String getBlackName();
	
	String getWhiteName();
	
	String getTieString();
	
	String getResultString();
	
	int getHandNumber();
	
	String[] getBlackTimeString();
	
	String[] getWhiteTimeString();
	
	int getBlackChizi();
	
	int getWhiteChizi();
	
	String getStatusString();
	
	List<Gostep> getGolist();
	
	boolean isDisplayHandNumber();
	
	void displayMessage(String  msg);
	
	boolean isPlayer();
	
	boolean isMyturn();
	
	boolean isBlackTurn();
	
	boolean isRefreshing();
	
	int getRefreshing_where();
	
	boolean isEnd();
	
	boolean isGameMatch();
	
	int getBoardSize();
	
	void processMove(String move);
	
	void sendCommand(String command,boolean js);
	
	MatchBoard getMatchBoard();
	
	void close();
}
