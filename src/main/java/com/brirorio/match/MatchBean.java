/*
 * Holds one game record in public fields with setters, and turns raw stored values into display
 * forms. Event, loop and player-name getters pass their text through Tools.removeScriptCode, dates
 * are formatted into fixed-width strings, and Result decides the winner and loser lookups. The
 * no-argument constructor fills -1 IDs, empty strings, Result 1 and Confirmed 1, while the long
 * constructor leaves every field it does not take at its initializer or Java default. HoldDate and
 * HoldDateString are kept apart, and getHoldDate2 falls back to the string only while HoldDate is
 * null. Dan display depends on the PlayerClass fields, so set those before reading getBlackDan or
 * getWhiteDan.
 */
package com.brirorio.match;

import com.brirorio.util.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 对局基本数据的JavaBean
 *
 */
public class MatchBean {
	public int ID;	                // 编号
	public int GameGeneralID; 		// 总赛事ID
	public String GameGeneralName; 	// 总赛事名称
	public int GameDetailID;		// 分赛事ID
	public String GameDetailName;	// 分赛事名称
	public int Loopnumber;	        // 对局轮次
	public String LoopName;    	// 对局轮次名称
	/**
	 * 对局名称
	 */
	public String MatchName;
	public int BlackPlayerID;	// 黑方选手ID
	public String BlackPlayerName; // 黑方选手名称
	public int WhitePlayerID;	// 白方选手ID
	public String WhitePlayerName; // 白方选手名称
	public String BlackDan;		// 黑方段位
	public String WhiteDan;		// 白方段位
	public String BlackPlace;	// 黑方出身地
	public String WhitePlace;	// 白方出身地
	/**
	 * Result 1 means black won and 2 means white won in getVictoryID, getDefeatID, the name
	 * lookups and getPlayers; any other value yields no winner there.
	 */
	public int Result;		// 胜负的标记
	public float ResultNumber;		// 胜负的目数
	/**
	 * Raw stored result text. getResultString ignores it and rebuilds text from TieZi, Result and
	 * ResultNumber, so this field is read through getInnerResultString.
	 */
	public String ResultString;	// 胜负的另一种标记字符串
	public int TieZi;			// 贴子标记
	public float TieNumber;		// 贴子数目
	/**
	 * Same split as ResultString: getTieziString recomputes the text, and only getInnerTieziString
	 * returns this field.
	 */
	public String TieziString;	// 贴子的另一种标记字符串
	public int HandNumber;		// 对局手数
	public String HoldPlace;	// 对局地点
	/**
	 * 对局时间
	 */
	public Date HoldDate;
	public String Chessmanualtype;	// 棋谱类型
	/**
	 * Field initializers run before either constructor body. The long constructor never sets
	 * BoardSize, ManualFilename, the PlayerClass fields or SameMatchID, so it still gets 19, "", 1
	 * and -1.
	 */
	public int BoardSize = 19;		// 棋盘尺寸
	public String ManualFilename="";// 记谱文件的名称
	public int HitNumber;		// 点击数
	public int CommentaryNumber;	// 评论数
	public int UploaderID;		// 上传者ID
	public String UploaderName;	// 上传者名称
	public Date UploadDate;		// 上传时间
	public int LastEditorID;        // 最后修改者ID
	public String LastEditorName; // 最后修改者名称
	public Date LastEditDate;       // 最后修改时间
	public String HandAhead;        // 让子
	public boolean HasManual;       // 是否有对局棋谱
	public int VotingAmount;        // 投票数量
	public int Confirmed;           // 是否已经确认
	public int Final;
	/**
	 * Read by getHoldDate2 only when HoldDate is null; setHoldDate(String) does not fill it.
	 */
	public String HoldDateString;   // 数据库中存储的对局时间字符串

	/**
	 * Passed with BlackDan to Player.getDanString in getBlackDan, so changing it changes the
	 * displayed dan text.
	 */
	public int BlackPlayerClass=1;  	// 黑方选手的段位分级
	public int WhitePlayerClass=1;  // 白方选手的段位分级
	
	public int SameMatchID = -1; //同一对阵的前一局的ID，没有就为-1

	/**
	 * 构造函数
	 */
	public MatchBean() {
		// IDs and Loopnumber start at -1, while UploaderID starts at 0.
		ID=-1;
		GameGeneralID=-1;
		GameGeneralName="";
		GameDetailID=-1;
		GameDetailName="";
		Loopnumber=-1;
		LoopName="";
		MatchName="";
		BlackPlayerID=-1;
		BlackPlayerName="";
		WhitePlayerID=-1;
		WhitePlayerName="";
		BlackDan="";
		WhiteDan="";
		BlackPlace="";
		WhitePlace="";
		// Defaults to a black win (Result 1) with ResultNumber 2.5 and TieNumber 6.5, so a freshly
		// built bean already reports a winner.
		Result=1;
		ResultNumber = 2.5f;
		TieZi=0;
		TieNumber = 6.5f;
		HandNumber=0;
		HoldPlace="";
		HoldDate=null;
		Chessmanualtype="";
		HitNumber=0;
		CommentaryNumber=0;
		UploaderID = 0;
		UploaderName = "";
		UploadDate = null;
		LastEditorID = -1;
		LastEditorName = "";
		LastEditDate = null;
		// A null HandAhead makes hasHandAhead return false.
		HandAhead = null;  // 默认无让子
		VotingAmount=0;
		// Confirmed 1 makes isConfirmed true for a default-built bean, whereas the long
		// constructor leaves Confirmed at 0.
		Confirmed=1;
		Final=0;
		HoldDateString="";	
		SameMatchID = -1;
	}
	
	/**
	 * 构造函数
	 */
	public MatchBean(	int ID, // 编号
		int GameGeneralID, 		// 总赛事ID
		String GameGeneralName, 	// 总赛事名称
		int GameDetailID,		// 分赛事ID
		String GameDetailName,	// 分赛事名称
		int Loopnumber,	    //    对局轮次编号
		String LoopName,    	// 对局轮次名称
		String MatchName,
		int BlackPlayerID,	// 黑方选手ID
		String BlackPlayerName, // 黑方选手名称
		int WhitePlayerID,	// 白方选手ID
		String WhitePlayerName, // 白方选手名称
		String BlackDan,		// 黑方段位
		String WhiteDan,		// 白方段位
		int Result,		// 胜负的标记
		float ResultNumber,		// 胜负的目数
		int TieZi,			// 贴子标记
		float TieNumber,		// 贴子数目
		int HandNumber,		// 对局手数
		String HoldPlace,	// 对局地点
		Date HoldDate,      // 对局时间
		String Chessmanualtype,	// 棋谱类型
		String BlackPlace,	// 黑方出身地
		String WhitePlace,	// 白方出身地
		int HitNumber,		// 点击数
		int CommentaryNumber,	// 评论数
		int UploaderID,		// 上传者ID
		String UploaderName,	// 上传者名称
		int Final)
	{
		// Only these assignments run. HoldDateString, ResultString, HandAhead and LastEditorName
		// stay null, and Confirmed and LastEditorID stay 0.
		this.ID=ID;
		this.GameGeneralID=GameGeneralID;
		this.GameGeneralName=GameGeneralName;
		this.GameDetailID=GameDetailID;
		this.GameDetailName=GameDetailName;
		this.Loopnumber=Loopnumber;
		this.LoopName=LoopName;
		this.MatchName=MatchName;
		this.BlackPlayerID=BlackPlayerID;
		this.BlackPlayerName=BlackPlayerName;
		this.WhitePlayerID=WhitePlayerID;
		this.WhitePlayerName=WhitePlayerName;
		this.BlackDan=BlackDan;
		this.WhiteDan=WhiteDan;
		this.Result=Result;
		this.ResultNumber=ResultNumber;
		this.TieZi=TieZi;
		this.TieNumber=TieNumber;
		this.HandNumber=HandNumber;
		this.HoldPlace = HoldPlace;
		this.HoldDate=HoldDate;
		this.Chessmanualtype=Chessmanualtype;
		this.BlackPlace=BlackPlace;
		this.WhitePlace=WhitePlace;
		this.HitNumber=HitNumber;
		this.CommentaryNumber=CommentaryNumber;
		this.UploaderID=UploaderID;
		this.UploaderName=UploaderName;
		this.Final=Final;
	}	
	
	
	// 以下一系列方法用于设置各个字段的值 ------------------------------------------------------
	public void setID(int ID){ this.ID=ID; }
	public void setGameGeneralID(int GameGeneralID){ this.GameGeneralID=GameGeneralID; }
	public void setGameGeneralName(String GameGeneralName){ this.GameGeneralName=GameGeneralName; }
	public void setGameDetailID(int GameDetailID){ this.GameDetailID=GameDetailID; }
	public void setGameDetailName(String GameDetailName){ this.GameDetailName=GameDetailName; }
	public void setLoopnumber(int Loopnumber){ this.Loopnumber=Loopnumber; }
	public void setLoopName(String LoopName){ this.LoopName=LoopName; }
	public void setMatchName(String MatchName){ this.MatchName=MatchName; }
	public void setBlackPlayerID(int BlackPlayerID){ this.BlackPlayerID=BlackPlayerID; }
	public void setBlackPlayerName(String BlackPlayerName){ this.BlackPlayerName=BlackPlayerName; }
	public void setWhitePlayerID(int WhitePlayerID){ this.WhitePlayerID=WhitePlayerID; }
	public void setWhitePlayerName(String WhitePlayerName){ this.WhitePlayerName=WhitePlayerName; }
	public void setBlackDan(String BlackDan){ this.BlackDan=BlackDan; }
	public void setWhiteDan(String WhiteDan){ this.WhiteDan=WhiteDan; }
	public void setBlackPlace(String BlackPlace){ this.BlackPlace=BlackPlace; }
	public void setWhitePlace(String WhitePlace){ this.WhitePlace=WhitePlace; }
	public void setResult(int Result){ this.Result=Result; }
	public void setResultNumber(float ResultNumber){ this.ResultNumber=ResultNumber; }
	public void setTieZi(int TieZi){ this.TieZi=TieZi; }
	public void setTieNumber(float TieNumber){ this.TieNumber = TieNumber; }
	public void setHandNumber(int HandNumber){ this.HandNumber=HandNumber; }
	public void setHoldPlace(String HoldPlace){ this.HoldPlace = HoldPlace; }
	public void setHoldDate(Date HoldDate){ this.HoldDate=HoldDate; }
	
	public void setHoldDate(String HoldDate)
	{ 
		// Replaces HoldDate with whatever MatchUtil.getDateInforFromString returns, and leaves
		// HoldDateString unchanged.
		this.HoldDate=MatchUtil.getDateInforFromString(HoldDate);
	}
	public void setHoldDateString(String HoldDate)
	{ 
		this.HoldDateString = HoldDate;
	}
	public void setChessmanualtype(String Chessmanualtype){ this.Chessmanualtype=Chessmanualtype; }
	public void setBoardSize(int BoardSize){ this.BoardSize=BoardSize; }
	public void setManualFileName(String filename) { this.ManualFilename = filename; }
	public void setHitNumber(int HitNumber){ this.HitNumber=HitNumber; }
	public void setCommentaryNumber(int CommentaryNumber){ this.CommentaryNumber=CommentaryNumber; }
	public void setUploaderID(int UploaderID){ this.UploaderID=UploaderID; }
	public void setUploaderName(String UploaderName){ this.UploaderName=UploaderName; }
	
	public void setUploadDate(Date UploadDate) { this.UploadDate = UploadDate; }
 	public void setLastEditorID(int LastEditorID) { this.LastEditorID = LastEditorID; }
 	public void setLastEditorName(String LastEditorName) { this.LastEditorName = LastEditorName; }
 	public void setLastEditDate(Date LastEditDate) { this.LastEditDate = LastEditDate; }
	public void setConfirmed(int Confirmed){ this.Confirmed=Confirmed; }
	public void setFinal(int Final){ this.Final=Final; }
	
	public void setResultString(String ResultString) {
		this.ResultString = ResultString;
	}
	public void setTieziString(String TieziString) {
		this.TieziString = TieziString;
	}
	public void setHandAhead(String HandAhead){ this.HandAhead = HandAhead; }
	public void setHasManual(boolean HasManual){ this.HasManual = HasManual;}
   
	//以下一系列方法用于读取各个字段的值：-------------------------------------------------
	public int getID(){ return ID; }
	public int getGameGeneralID(){ return GameGeneralID; }
	/**
	 * The event, loop and player-name getters return filtered text. getBlackPlace, getHoldPlace
	 * and the public fields give the stored text as is.
	 */
	public String getGameGeneralName() { return Tools.removeScriptCode(GameGeneralName); }
	public int getGameDetailID(){ return GameDetailID; }
	public String getGameDetailName(){ return Tools.removeScriptCode(GameDetailName); }
	public int getLoopnumber(){ return Loopnumber; }
	public String getLoopName(){ return Tools.removeScriptCode(LoopName); }
	public boolean hasManual() { return HasManual; }
	/**
	 * Returns the same flag as hasManual.
	 */
	public boolean getHasManual() { return HasManual;} // 再次重复实现
	
	public String getMatchName()
	{ 
		String n;
		// 对局名称加上轮次名称，去掉开头的"0000"
		n=Tools.removeScriptCode(MatchName + (this.LoopName==null?"":this.LoopName)); 
		if(n.startsWith("0000"))
			n = n.substring(4);
		return n;
	}

	public int getBlackPlayerID(){ return BlackPlayerID; }
	public String getBlackPlayerName(){ return Tools.removeScriptCode(BlackPlayerName); }
	public int getWhitePlayerID(){ return WhitePlayerID; }
	public String getWhitePlayerName(){ return Tools.removeScriptCode(WhitePlayerName); }
	/**
	 * The dan text comes from Player.getDanString, given the filtered dan and this side's
	 * PlayerClass.
	 */
	public String getBlackDan(){ return Player.getDanString(Tools.removeScriptCode(BlackDan),this.BlackPlayerClass ); }
	public String getWhiteDan(){ return Player.getDanString(Tools.removeScriptCode(WhiteDan),this.WhitePlayerClass);  }
	public String getBlackPlace(){ return BlackPlace; }
	public String getWhitePlace(){ return WhitePlace; }
	public int getResult(){ return Result; }
	public float getResultNumber(){ return ResultNumber; }
	public int getTieZi(){ return TieZi; }
	public float getTieNumber(){ return TieNumber; }
	public int getHandNumber(){ return HandNumber; }
	public String getHoldPlace(){ return HoldPlace; }
	/**
	 * Returns the Date itself; getHoldDate is the formatted String form.
	 */
	public Date getRecordHoldDate(){ return HoldDate; }
	public int getSameMatchID(){ return SameMatchID; }
	
	public String getHoldDate()
	{ 
		// A null date gives "0000-00-00". "%1$tF %1$tT" produces "yyyy-MM-dd HH:mm:ss". A midnight
		// time is cut to the 10-character date, a zero second to the 16-character "yyyy-MM-dd
		// HH:mm", and anything else is returned whole.
		if( HoldDate == null ) return "0000-00-00";
		String dt = String.format("%1$tF %1$tT", HoldDate);
		if( dt.endsWith("00:00:00")) return dt.substring(0,10);
		// 如果结尾是00秒, 就去掉最后的秒, 变成类似格式: 2008-02-03 12:34
		if( dt.endsWith(":00")) return dt.substring(0,16);
		return dt;
	}
	
	/**
	 * 和getHoldDate() 不一样, 这个在没有HoldDate时使用数据库中存储的对局时间字符串
	 */
	public String getHoldDate2(){
		java.util.Date date;
		if( this.HoldDate != null)
			return String.format("%1$tF", HoldDate);
		if( HoldDateString == null) return "0000-00-00";
		// A null string and an unparseable result both yield "0000-00-00".
		date = MatchUtil.getDateInforFromString(HoldDateString);
		if( date == null)
			return "0000-00-00";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1.
		int month = cal.get(Calendar.MONTH)+1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// Years under 3000 return HoldDateString unchanged rather than reformatting it, so the
		// output keeps whatever format was stored.
		if( year < 3000) // 数据库存储的是公元格式时间
			return HoldDateString;
		// 年份不小于3000时减去2000再格式化
		year = year-2000;
		return Tools.dateString(year, month, day);
	}
	/**
	 * 因为现在有几种格式的对局时间，故为了兼容，增加一些函数
	 */
	public String getHoldDateString()
	{ 
		return this.HoldDateString;
	}
	public String getHoldYear()
	{ 
		// These rely on every shape of getHoldDate starting with the 10-character "yyyy-MM-dd"
		// prefix. The offsets 0-4, 5-7 and 8-10 pick out year, month and day, and a null HoldDate
		// gives "0000", "00" and "00".
		return getHoldDate().substring(0,4);
	}
	public String getHoldMonth()
	{ 
		return getHoldDate().substring(5,7);
	}
	public String getHoldDay()
	{
		 return getHoldDate().substring(8,10);
	}
	
	public String getChessmanualtype(){ return Chessmanualtype; }
	public int getBoardSize(){ return BoardSize; }
	public String getManualFileName() { return this.ManualFilename; }
	public int getHitNumber(){ return HitNumber; }
	public int getCommentaryNumber(){ return CommentaryNumber; }
   	public int getUploaderID() { return UploaderID; }
   	public String getUploaderName() { return UploaderName; }
   	public Date getUploadDate() { return UploadDate; }
   	
   	public String getUploadDateString()
   	{
   		// The pattern yields "yyyy.MM.dd HH:mm".
   		return String.format("%1$tY.%1$tm.%1$td %1$tH:%1$tM", UploadDate);
   	}
   	
   	public String getSimpleUploadDateString()
   	{
   		String date = String.format("%1$tY.%1$tm.%1$td %1$tH:%1$tM", UploadDate);
   		int year = Calendar.getInstance().get(Calendar.YEAR);
   		// Within the current year, the "yyyy." prefix is dropped to give "MM.dd HH:mm". In other
   		// years, everything from the space on is dropped to give "yyyy.MM.dd".
   		if( date.startsWith(String.valueOf(year)))
   			date = date.substring(5);
   		else
   			date = date.substring(0, date.indexOf(' '));
   		return date;
   	}
   	
   	public int getLastEditorID(){ return LastEditorID; }
   	/**
   	 * A null editor name becomes "" before filtering.
   	 */
   	public String getLastEditorName(){return Tools.removeScriptCode(LastEditorName == null ? "" : LastEditorName);}
   	public Date getLastEditDate(){return LastEditDate;}
   	public String getLastEditDateString()
   	{
   		// Uses the same pattern as getUploadDateString, but a null date gives "".
   		return LastEditDate != null ? String.format("%1$tY.%1$tm.%1$td %1$tH:%1$tM", LastEditDate) : "";
   	}

   	/**
   	 * 得到对局的投票数
   	 */
   	public int getVotingAmount() {
   		return VotingAmount;
   	}

   	/**
   	 * 设置投票数量
   	 */
   	public void setVotingAmount(int votingAmount) {
   		VotingAmount = votingAmount;
   	}
  
   	public int getConfirmed(){return Confirmed;}
   	public boolean isConfirmed(){
   		// Only the value 1 counts as confirmed; any other int, including the long constructor's 0,
   		// gives false.
   		if(this.Confirmed == 1) return true; 
   		else return false;
   	}

   	public int getFinal(){return Final;}
   	public boolean isFinal(){
   		// Likewise, only Final 1 gives true.
   		if(this.Final == 1) return true; 
   		else return false;
   	}
   	
	public String getHandAhead() 
	{
		return HandAhead;
	}
	public boolean hasHandAhead()
	{
		// Blank or whitespace-only text counts as no HandAhead, the same as null.
		if(HandAhead==null || HandAhead.trim().equals(""))
			return false;
		return true;
	}
	/**
	 * 求赢家ID，Result为1/2分别表示黑、白赢，其他值返回-1
	 */
	public int getVictoryID()
	{
		// Result 2 returns WhitePlayerID. Result 0 or 3 returns -1, the same value the default
		// constructor gives unset player IDs.
		if(Result!=1 && Result!=2)
			return -1;
		return (Result==1?BlackPlayerID:WhitePlayerID);		
	}
	
	/**
	 * 求输家ID，Result为1/2分别表示黑、白赢，其他值返回-1
	 */
	public int getDefeatID()
	{
		if(Result!=1 && Result!=2)
			return -1;
		// Mirrors getVictoryID: Result 2 picks the black player as the loser.
		return (Result==2?BlackPlayerID:WhitePlayerID);		
	}
	
	/**
	 * 这个函数用来判断本局对局是不是这个人的，有可能他是黑方或者是白方
	 * @param playerid
	 */
	public boolean hasPlayer(int playerid)
	{
		if(playerid==this.BlackPlayerID || playerid==this.WhitePlayerID)
			return true;
		return false;
	}
	
	/**
	 * 判断这个对局是不是这两个人的，有可能他们是黑方和白方
	 * @param player1id
	 * @param player2id
	 */
	public boolean hasPlayer(int player1id, int player2id)
	{
		// Each ID may match either side, and the two IDs need not differ, so hasPlayer(x, x) is
		// true whenever x plays in the game.
		if ( (player1id==this.BlackPlayerID || player1id==this.WhitePlayerID)
				&& (player2id==this.BlackPlayerID || player2id==this.WhitePlayerID ) )
			return true;
		return false;
	}

	/**
	 * 本函数返回胜者姓名
	 */
	public String getVictoryName()
	{
		if(Result!=1 && Result!=2)
			return "";
		// Reads the raw name fields, not the filtered getters. Gives "" when Result is neither 1
		// nor 2.
		return (Result==1?this.BlackPlayerName:this.WhitePlayerName);
	}
		
	public String getDefeatName()
	{
		if(Result!=1 && Result!=2)
			return "";
		return (Result==2?this.BlackPlayerName:this.WhitePlayerName);
	}
	
	
	/**
	 * 接下来是段位的分级
	 */
	public int getBlackPlayerClass(){
		return BlackPlayerClass;
	}
	
	public void setBlackPlayerClass(int blackPlayerClass){
		BlackPlayerClass = blackPlayerClass;
	}
	
	public int getWhitePlayerClass() {
		return WhitePlayerClass;
	}
	
	public void setWhitePlayerClass(int whitePlayerClass) {
		WhitePlayerClass = whitePlayerClass;
	}
	
	/**
	 * 返回人类可读的贴子字符串
	 */
	public String getTieziString(){
		// Built by MatchService.getTieString from TieZi and TieNumber; the stored TieziString
		// plays no part.
		return MatchService.getTieString(this.TieZi, this.TieNumber);
	}
	
	/**
	 * 返回人类可读的贴子字符串，本函数效果和getTieziString一样
	 */
	public String getTieString()
	{
		return MatchService.getTieString(this.TieZi, this.TieNumber);
	}
	/**
	 * 返回数据库中原始存储的贴子字符串
	 */
	public String getInnerTieziString(){
		return Tools.removeScriptCode(this.TieziString);
	}

	/**
	 * 返回人类可读的结果字符串
	 */
	public String getResultString()
	{
		// Computed from TieZi, Result and ResultNumber through MatchService, not from the
		// ResultString field.
		return MatchService.getResultString(this.TieZi, this.Result, this.ResultNumber);
	}
	/**
	 * 返回数据库中原始存储的结果字符串
	 */
	public String getInnerResultString(){
		return Tools.removeScriptCode(this.ResultString);
	}

	/**
	 * 标记输赢的玩家，此处的Result一般是1或者2
	 */
	public String getPlayers() {
		StringBuilder str = new StringBuilder();
		
		// The winner's name is wrapped in #DD6666 and the loser's in #44BB44. Result 1 yields
		// "<font color=#DD6666>B</font>-<font color=#44BB44>W</font>", and any other Result gives
		// plain "B-W". Names come through the filtered getters.
		if (this.getResult() == 1) str.append("<font color=#DD6666>");
		if (this.getResult() == 2) str.append("<font color=#44BB44>");
		
		str.append(this.getBlackPlayerName());
	
		// A closing tag is written only when an opening tag was written.
		if (this.getResult() == 1 || this.getResult() == 2) str.append("</font>");
		
		str.append("-");
		
		if (this.getResult() == 2) str.append("<font color=#DD6666>");
		if (this.getResult() == 1) str.append("<font color=#44BB44>");
		
		str.append(this.getWhitePlayerName());
		
		if (this.getResult() == 1 || this.getResult() == 2) str.append("</font>");
		
		return str.toString();	
	}
	
	/**
	 * Counter shared by all instances; each object's first hashCode call takes the next value.
	 */
	static AtomicInteger hashcode_base = new AtomicInteger(0);

	/**
	 * 让每个实例的哈希码返回不同的非负值
	 */
	int hashcode = -1;
	@Override
	public int hashCode(){
		// -1 works as the not-yet-computed marker because the computed value is never negative.
		// After the first call, the same value is returned for the life of the object.
		if( hashcode == -1){
			Random r = new Random();
			r.setSeed(System.currentTimeMillis());
			int hashcode0 = r.nextInt(128);
			// Bits 24-30 take 7 random bits, and the 0x7F000000 mask keeps the sign bit clear. The
			// low 24 bits take the counter: random 5 with counter 3 gives 0x05000003. The low 24
			// counter bits repeat every 2^24 calls.
			hashcode = ((hashcode0<<24) & 0x7F000000) + (hashcode_base.addAndGet(1)  & 0x00FFFFFF);
		}
		return hashcode;
	}
}
