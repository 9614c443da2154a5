/*
 * Holds one man-versus-machine game: which colour the user played, the result and komi codes, the
 * move count and the game record text. MatchDAO fills the package-private fields directly after
 * using the protected constructor, and other code reads them through the getters. The derived
 * getters format the result through MatchService and the date through Tools, and they parse the
 * stored record into moves on every call.
 */
package com.brirorio.match.manmachine;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.match.MatchService;
import com.brirorio.util.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MatchBean {
	int id;
	int UserID;
	String UserName; // from user.FullName
	/**
	 * Decides which colour the user played; getBlackName and getWhiteName use it to pick the user
	 * name or MachineName.
	 */
	boolean manIsBlack;
	String MachineName;
	String IPAddress;
	int Result;
	float ResultNumber;
	int Tiezi;
	float TieNumber;
	int HandNumber;
	/**
	 * 棋谱字符串
	 */
	String ChessManual;
	Date HoldDate;
	/**
	 * The full constructor does not set this field, so beans built with it start as not live.
	 */
	boolean isLive;

	/**
	 * Left empty for MatchDAO.fromResultSet, which assigns each field afterwards.
	 */
	protected MatchBean() {

	}

	public MatchBean(int id, int userID, String userName, boolean manIsBlack, String machineName, Date holdDate, String address,
			int tiezi, float tieNumber, int result, float resultNumber, int handNumber, String chessManual) {
		super();
		this.id = id;
		UserID = userID;
		UserName = userName;
		this.manIsBlack = manIsBlack;
		MachineName = machineName;
		HoldDate = holdDate;
		IPAddress = address;
		Tiezi = tiezi;
		TieNumber = tieNumber;
		Result = result;
		ResultNumber = resultNumber;
		HandNumber = handNumber;
		ChessManual = chessManual;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public boolean isManIsBlack() {
		return manIsBlack;
	}

	public void setManIsBlack(boolean manIsBlack) {
		this.manIsBlack = manIsBlack;
	}

	public String getMachineName() {
		return MachineName;
	}

	public void setMachineName(String machineName) {
		MachineName = machineName;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public void setIPAddress(String address) {
		IPAddress = address;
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

	public int getTiezi() {
		return Tiezi;
	}

	public void setTiezi(int tiezi) {
		Tiezi = tiezi;
	}

	public float getTieNumber() {
		return TieNumber;
	}

	public void setTieNumber(float tieNumber) {
		TieNumber = tieNumber;
	}

	public int getHandNumber() {
		return HandNumber;
	}

	public void setHandNumber(int handNumber) {
		HandNumber = handNumber;
	}

	public String getChessManual() {
		return ChessManual;
	}

	public void setChessManual(String chessManual) {
		ChessManual = chessManual;
	}

	public Date getHoldDate() {
		return HoldDate;
	}

	public String getHoldDateString() {
		return Tools.dateString(HoldDate);
	}

	public String getHoldSmallDatetimeString() {
		return Tools.smalldatetimeFormat(HoldDate);
	}

	public void setHoldDate(Date holdDate) {
		HoldDate = holdDate;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	/**
	 * Result, Tiezi and ResultNumber are stored as codes and numbers, and MatchService turns them
	 * into display text.
	 */
	public String getResultString() {
		return MatchService.getResultString(Tiezi, Result, ResultNumber);
	}

	public String getTieString() {
		return MatchService.getTieString(Tiezi, TieNumber);
	}

	/**
	 * Parses ChessManual anew on each call. A ParseException is printed and yields an empty list,
	 * so callers cannot tell an unparsable record from one with no moves.
	 */
	public List<Gostep> getGostepList() {
		try {
			ChessmanualParser parser = new ChessmanualParser(ChessManual);
			Prograss p = parser.start_parser();
			return Gostep.fromPrograss(p);
		} catch (ParseException e) {
			e.printStackTrace();
			return new ArrayList<Gostep>();
		}
	}

	public String getBlackName() {
		// With manIsBlack true, the user is black and the machine is white; getWhiteName mirrors
		// this.
		if (manIsBlack) {
			return getUserName();
		}
		return getMachineName();
	}

	public String getWhiteName() {
		if (!manIsBlack) {
			return getUserName();
		}
		return getMachineName();
	}
}
