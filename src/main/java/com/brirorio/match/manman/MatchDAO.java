/*
 * Reads and writes two-player Go match rows in Man_Man_Match and keeps the linked table rows,
 * competition links and stored game record (a Prograss turned into text) in step. Reads pair a
 * column-list builder with a ResultSet mapper: the full pair carries the record text, and the
 * status pair leaves it out. Record changes follow one path: load the match with getMatchByID,
 * parse or rebuild the Prograss, change it, then store it with updateMatchChessManual. sendCommand
 * handles player actions under one shared lock, checks that the table has not ended, and
 * dispatches to ending, undo, delay or move handling. Methods that touch the database open their
 * own Database and close it in finally.
 */
package com.brirorio.match.manman;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Leaf;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.Step;
import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.chessmanual.playing.Playing;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.MatchService;
import com.brirorio.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import util.run.gnugo.GoRobot;

public class MatchDAO {
	/**
	 * Builds the SELECT head for full reads: 27 columns whose order must match the ++index reads
	 * in fromResultSet exactly. The trailing space lets callers append "from ..." directly.
	 */
	private static String matchColumnList(){
		return "SELECT " +
				"m.ID," +//1
				"m.BlackUserID," +
				"m.WhiteUserID," +
				"b.LoginName," +
				"w.LoginName," +

				"b.FullName," +//6
				"w.FullName," +
				"m.StartDate," +
				"m.LastDate," +
				"m.BlackUserIPAddress," +

				"m.WhiteUserIPAddress," +//11
				"m.BlackUserDan," +
				"m.WhiteUserDan," +
				"m.BoardSize," +
				"m.Result," +

				"m.ResultNumber," +//16
				"m.Tiezi," +
				"m.TieNumber," +
				"m.HandNumber," +
				"m.isLive," +
				
				"m.SiteGameID," +
				"sg.Name," +
				"m.SiteGameLoopID," +
				"sgl.Name," +
				"m.SiteGameTableID," +
				
				"m.ChessManual," +
				"m.ChessManual2 ";
	}
	/**
	 * Maps one row built from matchColumnList into a MatchBean, reading columns strictly in order
	 * through a running index. Inserting or removing a column in one place without the other
	 * shifts every later field.
	 */
	private static MatchBean fromResultSet(ResultSet rs) throws SQLException{
		MatchBean mb=new MatchBean();
		int index=0;

		mb.ID=rs.getInt(++index);

		mb.BlackUserID=rs.getInt(++index);
		mb.WhiteUserID=rs.getInt(++index);

		mb.BlackUserLoginName=rs.getString(++index);
		// Missing user rows from the outer joins give null names; each is replaced by a fixed
		// placeholder so later title and header building works on text.
		if(mb.BlackUserLoginName==null)mb.BlackUserLoginName="黑缺";
		mb.WhiteUserLoginName=rs.getString(++index);
		if(mb.WhiteUserLoginName==null)mb.WhiteUserLoginName="白缺";

		mb.BlackUserName=rs.getString(++index);
		if(mb.BlackUserName==null)mb.BlackUserName="黑缺";
		mb.WhiteUserName=rs.getString(++index);
		if(mb.WhiteUserName==null)mb.WhiteUserName="白缺";

		mb.StartDate=new Date(rs.getTimestamp(++index).getTime());
		mb.LastDate=new Date(rs.getTimestamp(++index).getTime());

		mb.BlackUserIPAddress=rs.getString(++index);

		mb.WhiteUserIPAddress=rs.getString(++index);

		mb.BlackUserDan=rs.getString(++index);

		mb.WhiteUserDan=rs.getString(++index);

		mb.BoardSize=rs.getInt(++index);

		mb.Result=rs.getInt(++index);

		mb.ResultNumber=rs.getFloat(++index);

		mb.Tiezi=rs.getInt(++index);

		mb.TieNumber=rs.getFloat(++index);

		mb.HandNumber=rs.getInt(++index);

		// isLive is stored as an integer flag; only 1 counts as live.
		mb.isLive=(rs.getInt(++index)==1);

		mb.SiteGameID=rs.getInt(++index);

		mb.SiteGameName=rs.getString(++index);

		mb.SiteGameLoopID=rs.getInt(++index);

		mb.SiteGameLoopName=rs.getString(++index);

		mb.TableID=rs.getInt(++index);

		// The record text is split over two columns, ChessManual and the CLOB ChessManual2, by
		// updateMatchChessManual; both parts are passed through Tools.removeScriptCode and joined
		// back into one string here.
		String ChessManual=Tools.removeScriptCode(rs.getString(++index));
		String ChessManual2=Tools.removeScriptCode(Database.getStringFromClobOfResult(rs, ++index));
		mb.ChessManual=ChessManual+ChessManual2;
		
		// A blank record is replaced by a start record built from the bean's own board size, tie
		// and player fields through createPrograssFrom, so callers can parse the result.
		if(mb.ChessManual==null||mb.ChessManual.trim().isEmpty()){// 从 Match 字段建 sgf
			Prograss prograss=createPrograssFrom(mb);
			mb.ChessManual=prograss.toString();
		}

		return mb;
	}

	/**
	 * Same columns as matchColumnList without the two record columns (25 in all), for status reads
	 * that do not need the game text.
	 */
	private static String matchColumnList2(){
		return "SELECT " +
				"m.ID," +//1
				"m.BlackUserID," +
				"m.WhiteUserID," +
				"b.LoginName," +
				"w.LoginName," +
				"b.FullName," +//6
				"w.FullName," +
				"m.StartDate," +
				"m.LastDate," +
				"m.BlackUserIPAddress," +
				"m.WhiteUserIPAddress," +//11
				"m.BlackUserDan," +
				"m.WhiteUserDan," +
				"m.BoardSize," +
				"m.Result," +
				"m.ResultNumber," +//16
				"m.Tiezi," +
				"m.TieNumber," +
				"m.HandNumber," +
				"m.isLive," +
				"m.SiteGameID," +
				
				"sg.Name," +
				"m.SiteGameLoopID," +
				"sgl.Name," +
				"m.SiteGameTableID ";
	}
	/**
	 * Mapper for matchColumnList2 rows. It mirrors fromResultSet up to the table id and leaves
	 * ChessManual unset.
	 */
	private static MatchBean fromResultSet2(ResultSet rs) throws SQLException{
		MatchBean mb=new MatchBean();
		int index=0;
		
		mb.ID=rs.getInt(++index);
		
		mb.BlackUserID=rs.getInt(++index);
		mb.WhiteUserID=rs.getInt(++index);
		
		mb.BlackUserLoginName=rs.getString(++index);
		if(mb.BlackUserLoginName==null)mb.BlackUserLoginName="黑缺";
		mb.WhiteUserLoginName=rs.getString(++index);
		if(mb.WhiteUserLoginName==null)mb.WhiteUserLoginName="白缺";
		
		mb.BlackUserName=rs.getString(++index);
		if(mb.BlackUserName==null)mb.BlackUserName="黑缺";
		mb.WhiteUserName=rs.getString(++index);
		if(mb.WhiteUserName==null)mb.WhiteUserName="白缺";
		
		mb.StartDate=new Date(rs.getTimestamp(++index).getTime());
		mb.LastDate=new Date(rs.getTimestamp(++index).getTime());
		
		mb.BlackUserIPAddress=rs.getString(++index);
		
		mb.WhiteUserIPAddress=rs.getString(++index);
		
		mb.BlackUserDan=rs.getString(++index);
		
		mb.WhiteUserDan=rs.getString(++index);
		
		mb.BoardSize=rs.getInt(++index);
		
		mb.Result=rs.getInt(++index);
		
		mb.ResultNumber=rs.getFloat(++index);
		
		mb.Tiezi=rs.getInt(++index);
		
		mb.TieNumber=rs.getFloat(++index);
		
		mb.HandNumber=rs.getInt(++index);
		
		mb.isLive=(rs.getInt(++index)==1);
		
		mb.SiteGameID=rs.getInt(++index);
		
		mb.SiteGameName=rs.getString(++index);
		
		mb.SiteGameLoopID=rs.getInt(++index);
		
		mb.SiteGameLoopName=rs.getString(++index);
		
		mb.TableID=rs.getInt(++index);
		
		return mb;
	}
	/**
	 * 删除一个在线对弈棋谱。 删除 Man_Man_Match 表记录，并清理所在棋桌
	 * @param id
	 * @throws DBException
	 * @throws SQLException 
	 */
	public static void deleteMatch(int id) throws DBException, SQLException{
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			// The table id is read before the delete, because the match row that holds it is gone
			// afterwards and clearTable needs it.
			String sql="select SiteGameTableID from Man_Man_Match where ID="+id;
			Long tableid=database.queryLong(sql);
			
			sql="delete Man_Man_Match where ID="+id;
			database.execute(sql);
			
			// The table is cleared only after the match row is removed. With autocommit on, a
			// failure here leaves the delete in place.
			MatchtableDAO.clearTable(id,tableid.intValue());
		}finally{
			if(database!=null)database.close();
		}
	}
	/**
	 * 获取一个在线对弈
	 * @param id
	 * @return
	 * @throws DBException
	 */
	public static MatchBean getMatchByID(int id) throws DBException{
		Database database=null;
		try{
			database=new Database();
			String sql=matchColumnList();
			sql+="from Man_Man_Match m,SiteUser b,SiteUser w,SiteGame sg,SiteGameLoop sgl ";
			// The *= joins are outer joins, so a match whose users, game or loop rows are missing
			// is still returned, with nulls in those columns.
			sql+="where m.ID="+id+" and m.BlackUserID*=b.ID and m.WhiteUserID*=w.ID and m.SiteGameID*=sg.ID and m.SiteGameLoopID*=sgl.ID";
			ResultSet rs=database.query(sql,1);
			MatchBean mb=null;
			if(rs.next()){
				mb=fromResultSet(rs);
				// A stored HandNumber of 0 is backfilled from the parsed record's step count and
				// written back. Example: a record with 42 moves and HandNumber 0 returns 42 and
				// updates the row. A record with no moves leaves it at 0.
				if(mb.getHandNumber()==0){
					Prograss prograss=Prograss.fromString(mb.getChessManual());
					int count=prograss.getStepNumber();
					if(count>0){
						mb.HandNumber=count;
						sql="update Man_Man_Match set HandNumber="+count+" where ID="+mb.getID();
						database.execute(sql);
						database.commit();
					}
				}
				return mb;
			}else
				return new MatchBean();
			
		}catch(Exception e){
			// Every failure, including parse errors from Prograss, is wrapped in a DBException.
			throw new DBException(e,"获取在线对弈棋局","MatchDAO.getMatchByID");
		}finally{
			if(database!=null)database.close();
		}
	}
	/**
	 * Status read for one match. It skips the record columns and the HandNumber backfill, so
	 * HandNumber comes back exactly as stored.
	 */
	public static MatchBean getMatchStatusByID(int id) throws DBException{
		Database database=null;
		try{
			database=new Database();
			String sql=matchColumnList2();
			sql+="from Man_Man_Match m,SiteUser b,SiteUser w,SiteGame sg,SiteGameLoop sgl ";
			sql+="where m.ID="+id+" and m.BlackUserID*=b.ID and m.WhiteUserID*=w.ID and m.SiteGameID*=sg.ID and m.SiteGameLoopID*=sgl.ID";
			ResultSet rs=database.query(sql,1);
			if(rs.next()){
				return fromResultSet2(rs);
			}else
				return new MatchBean();
			
		}catch(Exception e){
			throw new DBException(e,"获取在线对弈棋局状态","MatchDAO.getMatchByID");
		}finally{
			if(database!=null)database.close();
		}
	}
	
	/**
	 * Loads every match with an id strictly greater than minid, each with its full record. Blank
	 * records are rebuilt per row by fromResultSet.
	 */
	public static List<MatchBean> getMatchList(int minid) throws DBException{
		List<MatchBean> list=new ArrayList<MatchBean>();
		Database database=null;
		try{
			database=new Database();
			String sql=matchColumnList();
			sql+="from Man_Man_Match m,SiteUser b,SiteUser w,SiteGame sg,SiteGameLoop sgl ";
			sql+="where m.ID>"+minid+" and m.BlackUserID*=b.ID and m.WhiteUserID*=w.ID and m.SiteGameID*=sg.ID and m.SiteGameLoopID*=sgl.ID";
			ResultSet rs=database.queryAll(sql);
			while(rs.next()){
				list.add(fromResultSet(rs));
			}
			return list;
		}catch(Exception e){
			throw new DBException(e,"获取在线对弈棋局列表","MatchDAO.getMatchByID");
		}finally{
			if(database!=null)database.close();
		}
	}
	/**
	 * Same filter as getMatchList, using the lighter status columns.
	 */
	public static List<MatchBean> getMatchStatusList(int minid) throws DBException{
		List<MatchBean> list=new ArrayList<MatchBean>();
		Database database=null;
		try{
			database=new Database();
			String sql=matchColumnList2();
			sql+="from Man_Man_Match m,SiteUser b,SiteUser w,SiteGame sg,SiteGameLoop sgl ";
			sql+="where m.ID>"+minid+" and m.BlackUserID*=b.ID and m.WhiteUserID*=w.ID and m.SiteGameID*=sg.ID and m.SiteGameLoopID*=sgl.ID";
			ResultSet rs=database.queryAll(sql);
			while(rs.next()){
				list.add(fromResultSet2(rs));
			}
			return list;
		}catch(Exception e){
			throw new DBException(e,"获取在线对弈棋局状态列表","MatchDAO.getMatchStatusList");
		}finally{
			if(database!=null)database.close();
		}
	}
	
	/**
	 * Builds a move-free record header from the bean: board size, the tie text from MatchService,
	 * a title made of the fixed prefix plus both player names, and each side's name and dan.
	 */
	public static Prograss createPrograssFrom(MatchBean mb){
		return Prograss.createStartPrograss(mb.getBoardSize(), 
				MatchService.getTieString(mb.getTiezi(),mb.TieNumber), 
				"云枰对弈:"+mb.getBlackUserName()+" "+mb.getWhiteUserName(), 
				mb.getBlackUserName(), mb.getBlackUserDan(), 
				mb.getWhiteUserName(), mb.getWhiteUserDan());
	}
	
	/**
	 * 从空棋盘开始一盘对局棋谱，未下子
	 * @param boardsize
	 * @param BlackUserID - 邀请人ID
	 * @param WhiteUserID - 用户ID
	 * @param BlackUserName - 邀请人姓名
	 * @param WhiteUserName - 用户姓名
	 * @param BlackUserDan
	 * @param WhiteUserDan
	 * @param tiezi
	 * @param tieNumber
	 * @param tableid
	 * @return
	 * @throws DBException
	 */
	public static int createMatch(int boardsize,
			int BlackUserID,int WhiteUserID,
			String BlackUserName, 
			String WhiteUserName, 
			String BlackUserIPAddress, 
			String WhiteUserIPAddress, 
			String BlackUserDan, 
			String WhiteUserDan, 
			int tiezi, 
			float tieNumber,
			int tableid) throws DBException{
		// The room is looked up before any transaction; a table with no room fails at once, with
		// nothing written.
		Matchroom room=MatchroomDAO.getMatchroomByTableid(tableid);
		if(room==null) throw new DBException("棋桌所在的棋室丢失tableid="+tableid);
		
		String tie=MatchService.getTieString(tiezi, tieNumber);
		Prograss p=Prograss.createStartPrograss(boardsize, tie, "云枰对弈:"+BlackUserName+" "+WhiteUserName, 
				BlackUserName, BlackUserDan, WhiteUserName, WhiteUserDan);
		String cm=p.toString();
		
		int id=0;
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(false);
			//下面开一个指定了“主键锁”的事物
			String sql="select matchid from Man_man_table holdlock where id="+tableid;
			ResultSet rs=database.queryAll(sql);
			if(rs.next()) id=rs.getInt(1);
			// A non-negative matchid means the table already holds a match. Commit releases the
			// lock and that id is returned instead of inserting a second one.
			if(id>=0) {
				database.commit();
				return id;//本桌已经有Match了，直接返回
			}
			
			// tablockx with holdlock locks the whole match table until commit, so max(id)+1 cannot
			// be taken twice. On an empty table max is null, getInt gives 0, and the first id is
			// 1.
			sql="select max(id) from Man_Man_Match with (tablockx,holdlock)";
			rs=database.queryAll(sql);
			if(rs.next()) id=rs.getInt(1);
			id++;
			
			sql="insert into Man_Man_Match(ID,BoardSize,BlackUserID,WhiteUserID,BlackUserIPAddress,WhiteUserIPAddress,";
			sql+="BlackUserDan,WhiteUserDan,Result,ResultNumber,Tiezi,TieNumber,HandNumber,isLive,ChessManual)";
			sql+=" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement ps=database.getPreparedStatement(sql);
			int index=0;
			ps.setInt(++index, id);
			ps.setInt(++index, boardsize);
			ps.setInt(++index, BlackUserID);
			ps.setInt(++index, WhiteUserID);
			ps.setString(++index, BlackUserIPAddress);
			ps.setString(++index, WhiteUserIPAddress);
			ps.setString(++index, BlackUserDan);
			ps.setString(++index, WhiteUserDan);
			// Result, ResultNumber and HandNumber start at 0, and isLive is set to 1.
			ps.setInt(++index, 0);
			ps.setFloat(++index, 0);
			ps.setInt(++index, tiezi);
			ps.setFloat(++index, tieNumber);
			ps.setInt(++index, 0);
			ps.setInt(++index, 1);
			ps.setString(++index, cm);
			ps.executeUpdate();
			int matchid=id;
			
			// 非赛事棋室时，用棋室的计时设置初始化棋桌
			if(room.getSiteGameID()<0){
				sql="update Man_Man_Table set " +
				"LeftLastStepDate=getDate()," +
				"RightLastStepDate=getDate()," +
				"BaseTime="+room.getBaseTime()+"," +
				"RewardTime="+room.getRewardTime()+"," +
				"LeftHoldTime="+(room.getBaseTime()*60)+"," +
				"RightHoldTime="+(room.getBaseTime()*60)+"," +
				"Overtime="+room.getOvertime()+"," +
				"Overtime_times="+room.getOvertime_times()+"," +
				"LeftHoldOvertime_times="+room.getOvertime_times()+"," +
				"RightHoldOvertime_times="+room.getOvertime_times()+"," +
				"matchid=?,isEnd=0 where ID=?";
			}else{
				// Competition rooms keep the table's own BaseTime and Overtime_times and only
				// reset the running hold values and step dates from them.
				sql = "update Man_Man_Table set LeftLastStepDate=getDate(),RightLastStepDate=getDate(),LeftHoldTime=BaseTime*60,RightHoldTime=BaseTime*60,LeftHoldOvertime_times=Overtime_times,RightHoldOvertime_times=Overtime_times,matchid=?,isEnd=0 where ID=?";
			}
			ps=database.getPreparedStatement(sql);
			ps.setInt(1, matchid);
			ps.setInt(2, tableid);
			int update=ps.executeUpdate();
			// Throwing here sends control to the catch, which rolls back the insert, so a match is
			// never left without its table link.
			if(update<=0) throw new DBException("修改Man_Man_Table记录数update="+update);// 事物的关键，不提交将会自动回滚

			//如果是通过SiteGame系统创建竞赛的在线对弈，那么还需要修改SiteGameGroup的记录，记录Man_Man_MatchID，需要前面创建好SiteGameGroup记录
			Long GroupID=database.queryLong("select SiteGameGroupID from Man_Man_Table where ID="+tableid);
			// Only tables tied to a SiteGameGroup write the match id back into that group row.
			if(GroupID!=null&&GroupID>0){
				sql="update SiteGameGroup set Man_Man_MatchID=? where ID=?";
				ps=database.getPreparedStatement(sql);
				ps.setInt(1, matchid);
				ps.setInt(2, GroupID.intValue());
				update=ps.executeUpdate();
				if(update<=0) throw new DBException("修改SiteGameGroup记录数update="+update);
			}
			//修改和对弈有关联在赛相关记录，SiteGameLoop、SiteGame，if goup=null=>-1
			if(GroupID==null) GroupID=-1L;
			Long LoopID=database.queryLong("select LoopID from SiteGameGroup where ID="+GroupID);
			if(LoopID==null)LoopID=-1L;
			Long GameID=database.queryLong("select SiteGameID from SiteGameLoop where ID="+LoopID);
			if(GameID==null)GameID=-1L;
			//修改 Man_Man_Match 的赛事关联字段
			sql="update Man_Man_Match set SiteGameID=?,SiteGameLoopID=?,SiteGameGroupID=?,SiteGameTableID=? where ID=?";
			ps=database.getPreparedStatement(sql);
			ps.setInt(1, GameID.intValue());
			ps.setInt(2, LoopID.intValue());
			ps.setInt(3, GroupID.intValue());
			ps.setInt(4, tableid);
			ps.setInt(5, matchid);
			update=ps.executeUpdate();
			if(update<=0) throw new DBException("修改Man_Man_Match记录数update="+update);
			
			database.commit();
			
			return id;
		}catch(Exception e){
			// Any failure, including the DBExceptions above, rolls back the whole transaction
			// before it is rethrown.
			if(database!=null) database.rollback();
			throw new DBException(e,"创建起始棋局","MatchDAO.createMatch()");
		}finally{
			if(database!=null) database.close();
		}
	}
	/**
	 * Stores a full record text and its move count, and stamps LastDate. The text is split over
	 * two columns when it is long.
	 */
	public static void updateMatchChessManual(int matchid, int handnumber,String cm) throws DBException{
		Database database=null;
		try{
			database=new Database();


			// 超出第一个字段长度的部分存入 chessmanual2
			String cm2=null;
			// Tools.DBIndex gives the cut position for a bound of 3072. When the cut falls before
			// the end, the tail goes to chessmanual2 and the head stays in chessmanual;
			// fromResultSet joins them back together.
			int dblen=Tools.DBIndex(cm, 3072);
			if(dblen<cm.length()){
				cm2=cm.substring(dblen);
				cm=cm.substring(0,dblen);
			}
			
			database.setAutoCommit(true);
			
			String sql="update Man_Man_Match set HandNumber="+handnumber+",LastDate=getDate(),chessmanual=?";
			if(cm2!=null)
				sql+=",chessmanual2=?";
			else
				sql+=",chessmanual2=null";
			sql+=" where id=?";
			PreparedStatement ps=database.getPreparedStatement(sql);
			int index=0;
			ps.setString(++index, cm);
			if(cm2!=null)
				ps.setCharacterStream(++index, new StringReader(cm2), cm2.length());
			ps.setInt(++index, matchid);
			ps.executeUpdate();
			
		}catch(Exception e){
			throw new DBException(e,"更新棋谱出错","MatchDAO.updateMatchChessManual()");
		}finally{
			if(database!=null) database.close();
		}
	}

	/**
	 * 记录在线对弈的结果
	 * @param matchid
	 * @param live - 记录时设置为0
	 * @param result 结果，参照 MatchService
	 * @param resultnumber
	 * @throws DBException
	 */
	public static void setResult(int matchid,int live, int result, float resultnumber) throws DBException{
		Database database=null;
		try{
			database=new Database();
			String sql="update Man_Man_Match set lastDate=getDate(),isLive=?, result=?, resultNumber=? where id=?";
			PreparedStatement ps=database.getPreparedStatement(sql);
			ps.setInt(1, live);
			ps.setInt(2, result);
			ps.setFloat(3, resultnumber);
			ps.setInt(4, matchid);
			ps.executeUpdate();
			database.commit();
		}catch(Exception e){
			throw new DBException(e,"记录棋局结果","MatchDAO.setResult(int matchid, int live, int result, float resultnumber)");
		}finally{
			if(database!=null)database.close();
		}
	}
	/**
	 * String overloads parse their arguments with Integer.parseInt, so non-numeric input throws
	 * NumberFormatException before any work is done.
	 */
	public static List<Gostep> getBoard(String matchid){
		return getBoard(Integer.parseInt(matchid));
	}
	public static BoardInfor getBoard(String matchid,String tableid,String atLeft){
		return getBoardInfor(Integer.parseInt(matchid),Integer.parseInt(tableid),Integer.parseInt(atLeft));
	}
	public static BoardInfor getBoard(String matchid,String tableid,String atLeft,String md){
		return getBoardInfor(Integer.parseInt(matchid),Integer.parseInt(tableid),Integer.parseInt(atLeft),md);
	}
	/**
	 * Returns the moves of a match as Gosteps. Any failure, whether in loading or parsing, gives
	 * an empty list, so callers cannot tell an error from a match with no moves.
	 */
	public static List<Gostep> getBoard(int matchid){
		try{
			MatchBean mb=MatchDAO.getMatchByID(matchid);
			Prograss weiqi=Prograss.fromString(mb.getChessManual());
			if(weiqi==null) return new ArrayList<Gostep>();
			return Gostep.fromPrograss(weiqi);
		}catch(Exception e){
			return new ArrayList<Gostep>();
		}
	}

	/**
	 * Response for board polling: the move list, table timers, a digest of the moves, whether the
	 * moves changed, and the move count.
	 */
	public static class BoardInfor{
		/**
		 * Placeholder digest until getBoardInfor with a client digest sets the real one.
		 */
		String md5="new_md";
		/**
		 * true when glist holds moves the client should apply. It stays true for the overload that
		 * takes no digest.
		 */
		boolean isnew=true;

		int number;
		List<Gostep> glist;
		MatchtableDAO.TimerInfor timerInfor;
		public List<Gostep> getGoList(){
			return glist;
		}
		public MatchtableDAO.TimerInfor getTimerInfor(){
			return timerInfor;
		}
		public String getMd5(){
			return md5;
		}
		public boolean getIsNew(){
			return isnew;
		}

		public int getStepNumber(){
			return number;
		}
	}
	public static BoardInfor getBoardInfor(String matchid,String tableid,String atLeft){
		return getBoardInfor(Integer.parseInt(matchid),Integer.parseInt(tableid),Integer.parseInt(atLeft));
	}
	public static BoardInfor getBoardInfor(String matchid,String tableid,String atLeft,String md){
		return getBoardInfor(Integer.parseInt(matchid),Integer.parseInt(tableid),Integer.parseInt(atLeft),md);
	}
	/**
	 * Marks the player's side of the table active without a move (last argument false), then
	 * returns the full move list and timers. Failure to mark activity is only printed and does not
	 * stop the read.
	 */
	public static BoardInfor getBoardInfor(int matchid,int tableid,int atLeft){
		try {
			MatchtableDAO.updateTableActiveDate(tableid,atLeft, false);
		} catch (DBException e) {
			e.printStackTrace();
		}
		BoardInfor bi=new BoardInfor();
		bi.glist=getBoard(matchid);

		bi.timerInfor=MatchtableDAO.getTimerInfor(tableid);
		bi.number=bi.glist.size();
		return bi;
	}
	/**
	 * Digest-aware poll: the client passes the digest it last received in md. When the freshly
	 * computed digest matches, glist is set to null and isnew to false to spare resending the
	 * moves.
	 */
	public static BoardInfor getBoardInfor(int matchid,int tableid,int atLeft,String md){
		try {
			MatchtableDAO.updateTableActiveDate(tableid,atLeft, false);
		} catch (DBException e) {
			e.printStackTrace();
		}

		BoardInfor bi=new BoardInfor();
		List<Gostep> glist=getBoard(matchid);

		String new_md="new_md5";
		try {
			// If the digest algorithm is unavailable, the fixed fallback string is used as the
			// digest, so repeated polls compare equal to each other.
			new_md=Gostep.makeManualMD5String(glist);
		} catch (NoSuchAlgorithmException e) {
		}
		bi.md5=new_md;
		if(new_md.equals(md)) {
			// md5相同，忽略棋谱
			bi.isnew=false;
			bi.glist=null;//忽略
		}else {//md5不同，更新棋谱，更新md
			bi.isnew=true;
			bi.glist=glist;
		}

		bi.timerInfor=MatchtableDAO.getTimerInfor(tableid);
		// The count comes from the freshly loaded list, so it is filled in even when glist was set
		// to null above.
		bi.number=glist.size();
		return bi;
	}
	/**
	 * 处理鼠标落子于棋盘。 1、tableid 是否结束；2、对弈相关计时器；3、是否有未解决的申请；4、记录棋谱
	 * @param tableid
	 * @param atLeft
	 * @param matchid
	 * @param color - 1代表黑棋，2代表白棋
	 * @param move -
	 * @return
	 */
	public static String sendCommand(String tableid,String atLeft,String matchid,String color,String move,String ElapseTime) {
		// Parses all numeric arguments with Integer.parseInt; move and ElapseTime keep their roles
		// from the int overload.
		return sendCommand(Integer.parseInt(tableid),Integer.parseInt(atLeft),Integer.parseInt(matchid),
				Integer.parseInt(color),move, Integer.parseInt(ElapseTime));
	}
	
	/**
	 * Monitor shared by every sendCommand call, so commands for all tables and matches run one at
	 * a time.
	 */
	static String CommandLock="Lock";
	/**
	 * Optional trace stream. When it is set, the command paths write lines tagged with letters A
	 * to G.
	 */
	static PrintStream cp=null;
	/**
	 * 
	 * @param tableid
	 * @param atLeft
	 * @param matchid
	 * @param color - 1代表黑棋，2代表白棋
	 * @param move -
	 * @return
	 */
	public static String sendCommand(int tableid,int atLeft,int matchid,int color,String move,int ElapseTime) {
		synchronized (CommandLock) {// 可以优化，如果 tableid 不同的话，就没有必要锁一下，最好改成同步tableid
			// 如果结束 move=UnEnd,恢复终局
		if(move.equalsIgnoreCase("UnEnd")) {
			try {
				unendMatch(tableid, matchid);
				return "OK";
			} catch (Exception e) {
				if(cp!=null) cp.println("\tB"+ExceptionString(e));
				return ExceptionString(e);
			}
		}

			if(MatchtableDAO.isEnd(tableid)) {
				if(cp!=null) cp.println("\tA棋局已经结束");
				return "棋局已经结束";
			}
			
			// 如果 move=Resign, 也就是认输
			if(move.equalsIgnoreCase("Resign")) {
				try {
					// The side that resigns loses: color 1 makes result 2 and color 2 makes result
					// 1, with -1 passed as the number.
					endMatchWithResult(tableid, matchid, (color==1?2:1), -1);
					return "OK";
				} catch (Exception e) {
					if(cp!=null) cp.println("\tB"+ExceptionString(e));
					return ExceptionString(e);
				}
			}
			
			// 如果 RemoveLastStep 要求删除最后一手
			if(move.equalsIgnoreCase("RemoveLastStep")) {
				try {
					// RemoveLastStep drops exactly one move, whoever played it.
					deleteLastStep(matchid);
				} catch (Throwable e) {
					e.printStackTrace();
					return e.toString();
				}
				return "OK";
			}
			if(move.equalsIgnoreCase("RemoveLastStep2")) {
				try {
					deleteLastStep2(matchid,color);
				} catch (Throwable e) {
					e.printStackTrace();
					return e.toString();
				}
				return "OK";
			}
			if(move.equalsIgnoreCase("DelayMatchTime")) {
				try {
					// Both delay commands pass the table id and fixed amounts, 300 and 3, with
					// true, to MatchtableDAO.
					MatchtableDAO.delayTable(tableid,300,true);
				} catch (Throwable e) {
					e.printStackTrace();
					return e.toString();
				}
				return "OK";
			}
			if(move.equalsIgnoreCase("DelayMatchTimes")) {
				try {
					MatchtableDAO.delayTableTimes(tableid,3,true);
				} catch (Throwable e) {
					e.printStackTrace();
					return e.toString();
				}
				return "OK";
			}
			
			// 如果 Overtime 就是超时
			if(move.equalsIgnoreCase("Overtime")) {
				try {
					// Overtime is handled like resignation, with the sender losing, but -4 is
					// passed as the number.
					endMatchWithResult(tableid, matchid, (color==1?2:1), -4);
					return "OK";
				} catch (Exception e) {
					e.printStackTrace();
					if(cp!=null) cp.println("\tC"+ExceptionString(e));
					return ExceptionString(e);
				}
			}
			
			// 走子之后，更新两个走子日期，最后一手的ElapseTime
			try {
				// Activity and step dates are updated before the move is checked. A failure here
				// is only logged, and the move is still recorded.
				MatchtableDAO.updateTableActiveDate(tableid,atLeft, true);
				MatchtableDAO.updateTableStepDate(tableid,atLeft,ElapseTime,false);
			} catch (Exception e1) {
				e1.printStackTrace();
				if(cp!=null) cp.println("\tD"+ExceptionString(e1));
			}
			
			// 如果 move 不是 pass或者结束性质的，首先将ReqEndTable 恢复到初始状态，可以有申请了
			if(!move.equalsIgnoreCase("pass")) {
				try {
					MatchtableDAO.resetReqEnd(tableid);
				} catch (DBException e) {
					e.printStackTrace();
					if(cp!=null) cp.println("\tE"+ExceptionString(e));
					return ExceptionString(e);
				}
			}
			
			try {
				MatchBean mb=MatchDAO.getMatchByID(matchid);
				// The stored record is parsed fresh on each move, and the new step is checked
				// against the game rules by addStep.
				Prograss weiqi=new ChessmanualParser(mb.getChessManual()).start_parser();
				if(weiqi==null)weiqi=new Prograss();
				
				Step step=new Step();
				step.addLeaf(Leaf.createStepLeaf(color, move));

				Playing.MoveMessage msg=weiqi.addStep(step,true);
				
				// Only a move that addStep accepts is saved. A refused move returns MoveMessage's
				// text to the caller, and the stored record stays as it was.
				if(msg.isCan()){
					//更新对弈lastDate=getDate(),handnumber=?,chessmanual=?
					String cm=weiqi.toString();
					MatchDAO.updateMatchChessManual(matchid, weiqi.getStepNumber(), cm);
				}
				if(cp!=null) cp.println("\tFStepNumber="+weiqi.getStepNumber()+","+(msg.isCan()?"OK":msg.getMessage()));
				return (msg.isCan()?"OK":msg.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				if(cp!=null) cp.println("\tG"+ExceptionString(e));
				return ExceptionString(e);
			}
		}
	}
	/**
	 * Loads, parses, drops the final step and saves the shorter record with its new step count. A
	 * parser result of null leaves the stored record untouched.
	 */
	public static void deleteLastStep(int matchid) throws DBException, ParseException {
		MatchBean mb=MatchDAO.getMatchByID(matchid);
		Prograss weiqi=new ChessmanualParser(mb.getChessManual()).start_parser();
		if(weiqi==null)return;
		weiqi.removeLastStep();
		
		String cm=weiqi.toString();
		MatchDAO.updateMatchChessManual(matchid, weiqi.getStepNumber(), cm);
	}

	/**
	 * Undo for the requesting side. After removing the last step, the new last step is also
	 * removed if it belongs to color. Example: moves B1, W2, B3 with color 2 leave B1; with color
	 * 1 they leave B1, W2.
	 */
	public static void deleteLastStep2(int matchid,int color) throws DBException, ParseException {
		MatchBean mb=MatchDAO.getMatchByID(matchid);
		Prograss weiqi=new ChessmanualParser(mb.getChessManual()).start_parser();
		if(weiqi==null)return;
		weiqi.removeLastStep();//1
		
		// 若剩下的最后一手仍是该方所下，也一并删除
		Step step=weiqi.getLastStep();
		if(step!=null && step.getGoStep().getC()==color) {
			weiqi.removeLastStep();//2
		}
		
		String cm=weiqi.toString();
		MatchDAO.updateMatchChessManual(matchid, weiqi.getStepNumber(), cm);
	}
	/**
	 * Renders the full stack trace of e as text for returning to the client or writing to cp.
	 */
	static String ExceptionString(Exception e) {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		PrintStream ps=new PrintStream(baos);
		e.printStackTrace(ps);
		ps.flush();
		try {
			return new String(baos.toByteArray(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return new String(baos.toByteArray());
		}
	}
	/**
	 * Reopens a game: the table is marked not ended and the match live again. Both updates
	 * autocommit separately, and the stored result fields are left as they are.
	 */
	public static void unendMatch(int tableid,int matchid) throws Exception {
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			
			String sql="update Man_Man_Table set isEnd=0 where ID="+tableid;
			database.execute(sql);
			sql="update Man_Man_Match set isLive=1 where ID="+matchid;
			database.execute(sql);
		}finally{
			if(database!=null) database.close();
		}
	}
	/**
	 * 取消对弈，结束棋局
	 * @param tableid - 棋桌
	 * @param matchid - 对弈
	 * @param result - 结果，参照 MatchService
	 * @param resultNumber - 输赢目数
	 * @throws Exception 
	 */
	public static void endMatchWithResult(int tableid,int matchid,int result,float resultNumber) throws Exception {
		Database database=null;
		Long Tiezi=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			
			Tiezi=database.queryLong("select Tiezi from Man_Man_Table where id="+tableid);
			if(Tiezi==null) Tiezi=1L;
			
			String sql="update Man_Man_Table set isEnd=1 where ID="+tableid;
			database.execute(sql);
		}finally{
			if(database!=null) database.close();
		}
		MatchBean mb=MatchDAO.getMatchByID(matchid);
		String Result = MatchService.getResultString(Tiezi.intValue(),result,resultNumber);
		Prograss prograss=Prograss.fromString(mb.getChessManual());
		prograss.setLeaf("RE", Result);
		String cm=prograss.toString();
		MatchDAO.updateMatchChessManual(matchid, prograss.getStepNumber(), cm);
		setResult(matchid, 0, result, resultNumber);
	}

	/**
	 * Text entry point: any failure, including a bad id, is returned as its toString instead of
	 * being thrown.
	 */
	public static String calcResult(String matchid) {
		try {
			return calcResult(Integer.parseInt(matchid));
		}catch(Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	/**
	 * 计算棋局结果，并返回结果
	 * @param matchid
	 * @return
	 */
	public static String calcResult(int matchid) throws Exception {
		MatchBean mb=MatchDAO.getMatchByID(matchid);
		String result=GoRobot.calcMatchResult(mb.BoardSize, mb.getChessManual());
		
		String r=result;
		int p=r.indexOf('(');
		// Text from the opening parenthesis onward is cut off together with the character just
		// before it, leaving, for example, B+7.5.
		if(p>=0) r=r.substring(0, p-1);
		
		float resultnumber=0;
		// Only results of the form X+number carry a margin. A W margin becomes negative, so the
		// sign says who leads; other forms leave the margin at 0.
		if(r.charAt(1)=='+') {
			try {
				resultnumber=Float.parseFloat(r.substring(2));
			}catch(Throwable e){
			}
			if(r.charAt(0)=='W') resultnumber=-resultnumber;
		}
		// The margin is rounded, then TieNumber is subtracted. Example: B+7.5 rounds to 8, and
		// minus a TieNumber of 3.75 gives 4.25, so result 1 with 4.25. W+2.5 gives -2.5, which
		// rounds to -2, and minus 3.75 gives -5.75, so result 2 with 5.75.
		resultnumber=Math.round(resultnumber);
		resultnumber-=mb.TieNumber;
		// A margin of 0 or less counts as result 2, and its absolute value is reported.
		String desc=MatchService.getResultString(mb.getTiezi(),
				(resultnumber>0?1:2), 
				(resultnumber>0?resultnumber:-resultnumber));
		return result+"\t"+desc;
	}
	/**
	 * Scores the match the same way calcResult does, then stores it: RE leaf, record text, and
	 * result fields with isLive 0. The table row is not touched.
	 */
	public static void endMatch(int matchid) throws Exception {
		MatchBean mb=MatchDAO.getMatchByID(matchid);
		String result=GoRobot.calcMatchResult(mb.BoardSize, mb.getChessManual());
		
		int p=result.indexOf('(');
		if(p>=0) result=result.substring(0, p-1);
		
		float resultnumber=0;
		if(result.charAt(1)=='+') {
			try {
				resultnumber=Float.parseFloat(result.substring(2));
			}catch(Throwable e){
			}
			if(result.charAt(0)=='W') resultnumber=-resultnumber;
		}
		resultnumber=Math.round(resultnumber);
		resultnumber-=mb.TieNumber;
		result=MatchService.getResultString(mb.getTiezi(),
				(resultnumber>0?1:2), 
				(resultnumber>0?resultnumber:-resultnumber));
		
		Prograss prograss=Prograss.fromString(mb.getChessManual());
		prograss.setLeaf("RE", result);
		String cm=prograss.toString();
		MatchDAO.updateMatchChessManual(matchid, prograss.getStepNumber(), cm);
		setResult(matchid, 0,
				(resultnumber>0?1:2), 
				(resultnumber>0?resultnumber:-resultnumber));
	}
	/**
	 * Ends a match with a given result and margin, using the match's own Tiezi for the result
	 * text, stores it like endMatch, and returns that text.
	 */
	public static String endMatch(int matchid,int result,float resultnumber) throws Exception {
		MatchBean mb=MatchDAO.getMatchByID(matchid);

		String Result = MatchService.getResultString(mb.getTiezi(),result,resultnumber);

		Prograss prograss=Prograss.fromString(mb.getChessManual());
		prograss.setLeaf("RE", Result);
		String cm=prograss.toString();
		MatchDAO.updateMatchChessManual(matchid, prograss.getStepNumber(), cm);
		setResult(matchid, 0, result, resultnumber);
		return Result;
	}
	
}
