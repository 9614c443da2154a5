/*
 * Lets a go board query its owner for moves, turn, end and refresh state, and board size, and pass
 * moves and messages back.
 */
package com.brirorio.client.ui;

import com.brirorio.chessmanual.Gostep;

import java.util.List;

/** 对局信息请求接口 */
public interface MatchBoardRequestInformation {
	List<Gostep> getGolist();

	boolean isDisplayHandNumber();

	void displayMessage(String mes);

	boolean isPlayer();

	boolean isMyturn();

	boolean isEnd();

	boolean isRefreshing();

	int getRefreshing_where();

	int getBoardSize();

	void processMove(String move);
}
