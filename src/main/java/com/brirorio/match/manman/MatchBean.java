/*
 * Holds the record of one game between two players: each side's user id, login name, display name,
 * Dan, IP address and the game's start and last dates. It also holds the board size, the result
 * fields, the hand count, the live flag, the full move record, and the site game, loop and table
 * the game belongs to. Objects are filled either by the no-argument constructor plus setters or by
 * the 26-argument constructor, then read back through getters; the class does no validation. Its
 * only behaviour beyond field access is getResultString, which passes the Tiezi mode, Result code
 * and ResultNumber to MatchService to build display text.
 */
package com.brirorio.match.manman;

import com.brirorio.match.MatchService;

import java.util.Date;

/**
 * 对局数据
 */
public class MatchBean {
	/**
	 * Set to -1 by the no-argument constructor, as are BlackUserID and WhiteUserID; the full
	 * constructor takes it from its first argument.
	 */
	int ID;
	
	//黑方用户
	int BlackUserID;
	//白方用户
	int WhiteUserID;
	
	//开始时间
	Date StartDate;
	
	//结束时间
	Date LastDate;
	
	//黑方IP
	String BlackUserIPAddress;
	//白方IP
	String WhiteUserIPAddress;
	
	//黑方玩家用户名称 
	String BlackUserLoginName;
	
	//白方玩家用户名称
	String WhiteUserLoginName;
	
	//黑方玩家名称
	String BlackUserName;
	
	//白方玩家名称
	String WhiteUserName;
	
	//黑方玩家段位
	String BlackUserDan;
	
	//白方玩家段位
	String WhiteUserDan;
	
	/**
	 * Defaults to 19 in the no-argument constructor; the full constructor copies whatever it is
	 * given without a range check.
	 */
	int BoardSize;
	
	/**
	 * 对局结果
	 */
	int Result;
	
	/**
	 * 赢的目数
	 */
	float ResultNumber;
	
	/*
	 * 贴子方式
	 */
	int Tiezi;
	
	/**
	 * 贴子数
	 */
	float TieNumber;
	
	/**
	 * 手数
	 */
	int HandNumber;
	
	/*是否正在下棋*/
	boolean isLive;
	
	/*记录完整的操作记录*/
	String ChessManual;
	
	/**
	 * Accessors for the site game, loop and table fields declared further down; Java lets members
	 * be used before their declaration in the class body.
	 */
	public int getSiteGameID() {
		return SiteGameID;
	}

	public void setSiteGameID(int siteGameID) {
		SiteGameID = siteGameID;
	}

	public int getSiteGameLoopID() {
		return SiteGameLoopID;
	}

	public void setSiteGameLoopID(int siteGameLoopID) {
		SiteGameLoopID = siteGameLoopID;
	}

	public int getTableID() {
		return TableID;
	}

	public void setTableID(int tableID) {
		TableID = tableID;
	}

	public String getSiteGameName() {
		return SiteGameName;
	}

	public void setSiteGameName(String siteGameName) {
		SiteGameName = siteGameName;
	}

	public String getSiteGameLoopName() {
		return SiteGameLoopName;
	}

	public void setSiteGameLoopName(String siteGameLoopName) {
		SiteGameLoopName = siteGameLoopName;
	}
	/**
	 * The no-argument constructor does not touch these, so the three ids start at 0 and the two
	 * names at null until set; the full constructor fills all five.
	 */
	int SiteGameID;
	int SiteGameLoopID;
	int TableID;
	String SiteGameName;
	String SiteGameLoopName;
	
	/**
	 * Defaults: ids -1, both dates the moment of construction, empty IP strings and move record,
	 * board 19, numeric result fields 0 and not live. Login names, player names and Dan strings
	 * stay null, so code reading them from a default bean must handle null.
	 */
	public MatchBean()
	{
		ID=-1;
		BlackUserID=-1;
		WhiteUserID=-1;
		StartDate=new Date();
		LastDate=new Date();
		BlackUserIPAddress="";
		WhiteUserIPAddress="";
		this.BoardSize=19;
	
		this.Result=0;
		this.ResultNumber=0;
		this.Tiezi=0;
		this.TieNumber=0;
		this.HandNumber=0;
		this.isLive=false;
		this.ChessManual="";
	}
	
	/**
	 * Stores every argument as given, with no null or range checks, and keeps the passed Date
	 * references rather than copies. Argument order differs from field order: login names and
	 * display names come before the dates, the site game id and name come before the loop id and
	 * name, and the table id is last.
	 */
	public MatchBean(int id,int blackuserid,int whiteuserid, String bloginname, String wloginname,
			 String bname, String wname,Date startdate,Date lastdate,String BlackIP,String WhiteIP,
			String BlackDan, String WhiteDan,int boardsize,int result,float resultnumber,int tiezi,float tienumber,
			int handnumber,boolean islive,String chessManual,
			int siteGameID, String siteGameName, int siteGameLoopID, String siteGameLoopName, int tableID)
	{
		this.ID=id;
		this.BlackUserID=blackuserid;
		this.WhiteUserID=whiteuserid;
		this.BlackUserLoginName=bloginname;
		this.WhiteUserLoginName=wloginname;
		this.BlackUserName=bname;
		this.WhiteUserName=wname;
		this.StartDate=startdate;
		this.LastDate=lastdate;
		this.BlackUserIPAddress=BlackIP;
		this.WhiteUserIPAddress=WhiteIP;
		this.BoardSize=boardsize;
	
		this.Result=result;
		this.ResultNumber=resultnumber;
		this.Tiezi=tiezi;
		this.TieNumber=tienumber;
		this.HandNumber=handnumber;
		this.isLive=islive;
		this.ChessManual=chessManual;
		this.BlackUserDan=BlackDan;
		this.WhiteUserDan=WhiteDan;
		
		this.SiteGameID = siteGameID;
		this.SiteGameName = siteGameName;
		this.SiteGameLoopID = siteGameLoopID;
		this.SiteGameLoopName = siteGameLoopName;
		this.TableID = tableID;
		
	}

	public String getBlackUserLoginName() {
		return BlackUserLoginName;
	}

	public void setBlackUserLoginName(String blackUserLoginName) {
		BlackUserLoginName = blackUserLoginName;
	}

	public String getWhiteUserLoginName() {
		return WhiteUserLoginName;
	}

	public void setWhiteUserLoginName(String whiteUserLoginName) {
		WhiteUserLoginName = whiteUserLoginName;
	}

	public String getBlackUserName() {
		return BlackUserName;
	}

	public void setBlackUserName(String blackUserName) {
		BlackUserName = blackUserName;
	}

	public String getWhiteUserName() {
		return WhiteUserName;
	}

	public void setWhiteUserName(String whiteUserName) {
		WhiteUserName = whiteUserName;
	}

	public String getBlackUserDan() {
		return BlackUserDan;
	}

	public void setBlackUserDan(String blackDan) {
		BlackUserDan = blackDan;
	}

	public String getWhiteUserDan() {
		return WhiteUserDan;
	}

	public void setWhiteUserDan(String whiteDan) {
		WhiteUserDan = whiteDan;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public int getBlackUserID() {
		return BlackUserID;
	}

	public void setBlackUserID(int blackUserID) {
		BlackUserID = blackUserID;
	}

	public int getWhiteUserID() {
		return WhiteUserID;
	}

	public void setWhiteUserID(int whiteUserID) {
		WhiteUserID = whiteUserID;
	}

	public Date getStartDate() {
		return StartDate;
	}

	public void setStartDate(Date startDate) {
		StartDate = startDate;
	}

	public Date getLastDate() {
		return LastDate;
	}

	public void setLastDate(Date lastDate) {
		LastDate = lastDate;
	}

	public String getBlackUserIPAddress() {
		return BlackUserIPAddress;
	}

	public void setBlackUserIPAddress(String blackUserIPAddress) {
		BlackUserIPAddress = blackUserIPAddress;
	}

	public String getWhiteUserIPAddress() {
		return WhiteUserIPAddress;
	}

	public void setWhiteUserIPAddress(String whiteUserIPAddress) {
		WhiteUserIPAddress = whiteUserIPAddress;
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

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean isLive) {
		this.isLive = isLive;
	}

	public String getChessManual() {
		return ChessManual;
	}

	public void setChessManual(String chessManual) {
		ChessManual = chessManual;
	}

	public int getBoardSize() {
		return BoardSize;
	}

	public void setBoardSize(int boardSize) {
		BoardSize = boardSize;
	}
	
	/**
	 * Builds the text on every call from the current fields, so later setter changes show up; the
	 * arguments go to MatchService in the order Tiezi, Result, ResultNumber, and TieNumber is not
	 * passed.
	 */
	public String getResultString(){
		return MatchService.getResultString(this.Tiezi,this.Result,this.ResultNumber);
	}
	
}
