/*
 * Reads and creates per-edition game records in the GameDetailInfor table, keyed by a general game
 * ID, and cleans or matches edition names. The read methods open their own Database, map each row
 * into a GameDetailInfor, wrap any failure in DBException and close the connection in finally. The
 * add methods and getDetailID share the class lock while they compute a new ID as max(id)+1. Two
 * static lists are built once when the class loads and drive the name handling: FeatureStrings
 * holds edition, issue and year markers, and destroyStrings holds round, game, stage and group
 * markers.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.util.Tool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameDetailInforDAO {
	/**
	 * 检索出GeneralID亲和的每届赛事信息
	 * @param GID
	 * @return
	 * @throws DBException
	 */
	public static List<GameDetailInfor>
		getGameDetailInforBy(String GID) throws DBException {
		// Inner join with Match, so an edition with no matches yields no row; count(*) per edition
		// ends up in infor.count. A null or non-numeric GID throws NumberFormatException, which
		// the catch turns into a DBException.
		List<GameDetailInfor> list = new ArrayList<GameDetailInfor>();
		Database database = null;
		try {
			database = new Database();
			String sql =
				"select g.ID, g.GeneralID, g.Name, g.HoldDate, " +
				"g.FinishDate, g.HoldPlace, g.Tiezi, g.TieNumber, count(*) mc ";
			sql += "from GameDetailInfor g, Match m ";
			sql += "where m.GameID=g.ID and g.GeneralID=? ";
			sql += "group by g.ID, g.GeneralID, g.Name, g.HoldDate, " +
				"g.FinishDate, g.HoldPlace, g.Tiezi, g.TieNumber ";
			sql += "having count(*) > 0 order by g.Name";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, Integer.parseInt(GID));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String ID = rs.getString(1);
				String GeneralID = rs.getString(2);
				String Name = rs.getString(3);
				String HoldDate = rs.getString(4);
				String FinishDate = rs.getString(5);
				String HoldPlace = rs.getString(6);
				int Tiezi = rs.getInt(7);
				float TieNumber = rs.getFloat(8);
				int matchcount = rs.getInt(9);
				if(HoldPlace==null) HoldPlace = "";
				GameDetailInfor infor = new GameDetailInfor(ID, GeneralID,
					Name, HoldDate, FinishDate, HoldPlace,
					Tiezi, TieNumber);
				infor.count = matchcount;
				list.add(infor);
			}
			// The SQL already orders by Name, but that order is replaced here by the comparator's
			// order.
			sortListByName(list);
			return list;
		}
		catch (Exception e) {
			throw new DBException(e, "检索每届赛事信息出错。", 
				"GameDetailInforDAO.getGameDetailInforBy(String GeneralID)");
		}
		finally {
			if (database != null) database.close();
		}
	}
	/**
	 * Shared by every list-returning read except getGameDetailInforLinkNews; it compares names
	 * only, delegating to Tool.compare with the flag false.
	 */
	static Comparator<GameDetailInfor> comparator = new Comparator<GameDetailInfor>(){
		public int compare(GameDetailInfor o1, GameDetailInfor o2) {
			return Tool.compare(
					o1.getName(),
					o2.getName(), false);
		}
	};
	private static List<String> FeatureStrings = null;
	private static List<String> destroyStrings = null;
	static {
		// Counts down from 100, adding 第i届 and 第i期 plus zero-padded forms below 10. The English
		// entry for numbers ending in 1, 2 or 3 is the bare 1st, 2nd or 3rd: i=23 adds "3rd" while
		// i=24 adds "24th".
		FeatureStrings = new ArrayList<String>();
		for(int i=100; i>0; i--){
			FeatureStrings.add("第" + i + "届");
			if(i<10) FeatureStrings.add("第0" + i + "届");
			FeatureStrings.add("第" + i + "期");
			if(i<10) FeatureStrings.add("第0" + i + "期");
			if(i%10==1){
				FeatureStrings.add("1st");
			}
			else if(i%10==2){
				FeatureStrings.add("2nd");
			}
			else if(i%10==3){
				FeatureStrings.add("3rd");
			}
			else{
				FeatureStrings.add(i + "th");
			}
		}
		String hanzinum = "一二三四五六七八九十";
		for(int i=0; i<hanzinum.length(); i++){
			// Adds the single-character numerals for one to ten, so 第一届 through 第十届 and the 期
			// forms.
			FeatureStrings.add("第" + hanzinum.substring(i, i+1) + "届");
			FeatureStrings.add("第" + hanzinum.substring(i, i+1) + "期");
		}
		// The bound of length-1 skips 十, giving 第十一 through 第十九 and never 第十十.
		for(int i=0; i<hanzinum.length()-1; i++){
			FeatureStrings.add("第十" + hanzinum.substring(i, i+1) + "届");
			FeatureStrings.add("第十" + hanzinum.substring(i, i+1) + "期");
		}
		// Adds every year from 1901 to the current year, both with 年 and bare. Any such four-digit
		// run in a name counts as a feature, and the list grows by two entries each new year the
		// class is loaded.
		int todayYear = Calendar.getInstance().get(Calendar.YEAR);
		for(int i=1901; i<=todayYear; i++){
			FeatureStrings.add(i + "年");
			FeatureStrings.add(i + "");
		}
		
		// Rounds and games 1–31 in digits and 1–19 in numerals, then stage and group words.
		destroyStrings = new ArrayList<String>();
		for(int i=1; i<32; i++){
			destroyStrings.add("第" + i + "轮");
		}
		for(int i=1; i<32; i++){
			destroyStrings.add("第" + i + "局");
		}
		for(int i=0; i<hanzinum.length(); i++){
			destroyStrings.add("第" + hanzinum.substring(i, i+1) + "轮");
		}
		for(int i=0; i<hanzinum.length()-1; i++){
			destroyStrings.add("第十" + hanzinum.substring(i, i+1) + "轮");
		}
		for(int i=0; i<hanzinum.length(); i++){
			destroyStrings.add("第" + hanzinum.substring(i, i+1) + "局");
		}
		for(int i=0; i<hanzinum.length()-1; i++){
			destroyStrings.add("第十" + hanzinum.substring(i, i+1) + "局");
		}
		// 半决赛 comes before 决赛 so a semifinal is removed whole. In the other order "半" would be
		// left behind. The regional qualifiers likewise precede the bare 预选赛.
		destroyStrings.add("半决赛");
		destroyStrings.add("决赛");
		destroyStrings.add("中国预选赛");
		destroyStrings.add("中国区预选赛");
		destroyStrings.add("日本预选赛");
		destroyStrings.add("日本区预选赛");
		destroyStrings.add("韩国预选赛");
		destroyStrings.add("韩国区预选赛");
		destroyStrings.add("预选赛");
		destroyStrings.add("女子组");
	}
	public static void sortListByName(List<GameDetailInfor> list){
		Collections.sort(list, comparator);
	}
	/**
	 * 基于GeneralID检索出GeneralID亲和的每届赛事信息
	 * @param GID
	 * @return
	 * @throws DBException
	 */
	public static List<GameDetailInfor>
		getGameDetailInfor(String GID) throws DBException {
		// Unlike getGameDetailInforBy, there is no join, so editions without matches are included
		// and count is set to 0.
		List<GameDetailInfor> list = new ArrayList<GameDetailInfor>();
		Database database = null;
		try {
			database = new Database();
			String sql =
				"select g.ID, g.GeneralID, g.Name, g.HoldDate, " +
				"g.FinishDate, g.HoldPlace, g.Tiezi, g.TieNumber ";
			sql += "from GameDetailInfor g ";
			sql += "where g.GeneralID=? ";
			sql += "order by g.Name";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, Integer.parseInt(GID));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String ID = rs.getString(1);
				String GeneralID = rs.getString(2);
				String Name = rs.getString(3);
				String HoldDate = rs.getString(4);
				String FinishDate = rs.getString(5);
				String HoldPlace = rs.getString(6);
				int Tiezi = rs.getInt(7);
				float TieNumber = rs.getFloat(8);
				int matchcount = 0;
				if(HoldPlace==null) HoldPlace = "";
				GameDetailInfor infor = new GameDetailInfor(ID, GeneralID,
					Name, HoldDate, FinishDate, HoldPlace,
					Tiezi, TieNumber);
				infor.count = matchcount;
				list.add(infor);
			}
			sortListByName(list);
			return list;
		}
		catch (Exception e) {
			throw new DBException(e, "检索每届赛事信息出错。", 
				"GameDetailInforDAO.getGameDetailInforBy(String GeneralID)");
		}
		finally {
			if (database != null) database.close();
		}
	}
	
	/**
	 * 检索出GeneralID亲和的每届赛事信息, 必须有解析出的战绩,
	 * 但ExceptionID对应的赛事信息必须有, 即使没有战绩.
	 * @param GID
	 * @return
	 * @throws DBException
	 */
	public static List<GameDetailInfor>
		getGameDetailInforBy(String GID, String ExceptionID) throws DBException {
		// The left join gives count 0 for editions without matches. The WHERE clause also pulls in
		// the ExceptionID row even under another GeneralID, and HAVING keeps rows with matches
		// plus that row. A non-numeric ID throws while the WHERE text is built, before any query
		// runs.
		List<GameDetailInfor> list = new ArrayList<GameDetailInfor>();
		Database database = null;
		try {
			database = new Database();
			String sql =
				"select g.ID, g.GeneralID, g.Name, g.HoldDate, " +
				"g.FinishDate, g.HoldPlace, g.Tiezi, g.TieNumber, count(m.GameID) mc ";
			sql += "from GameDetailInfor g left join Match m on m.GameID=g.ID ";
			sql += "where (g.GeneralID=" + 
				Integer.parseInt(GID) + " or g.ID=" + 
				Integer.parseInt(ExceptionID) + ")";
			sql += " group by g.ID, g.GeneralID, g.Name, g.HoldDate, " +
				"g.FinishDate, g.HoldPlace, g.Tiezi, g.TieNumber ";
			sql += "having count(m.GameID) > 0 or g.ID=" + ExceptionID + 
				" order by g.Name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				String ID = rs.getString(1);
				String GeneralID = rs.getString(2);
				String Name = rs.getString(3);
				String HoldDate = rs.getString(4);
				String FinishDate = rs.getString(5);
				String HoldPlace = rs.getString(6);
				int Tiezi = rs.getInt(7);
				float TieNumber = rs.getFloat(8);
				// The match count is read but not stored on the result.
				rs.getInt(9);
				// Here a missing place becomes a single space, not the empty string used by the
				// other reads.
				if(HoldPlace==null) HoldPlace = " ";
				GameDetailInfor infor = new GameDetailInfor(ID, GeneralID,
					Name, HoldDate, FinishDate, HoldPlace,
					Tiezi, TieNumber);
				list.add(infor);
			}
			sortListByName(list);
			return list;
		}
		catch (Exception e) {
			throw new DBException(e, "检索每届赛事信息出错。", 
				"GameDetailInforDAO.getGameDetailInforBy(String GeneralID)");
		}
		finally {
			if (database != null) database.close();
		}
	}
	/**
	 * Returns "Done" when the name already exists under GID (no ID given), "OK\t" plus the new ID
	 * after inserting, or "Error：" plus the exception text.
	 */
	public static synchronized String addGameDetail(String GID, String Name) {
		Database database = null;
		try {
			database = new Database();
			String sql = "select ID from GameDetailInfor where Name = ? and GeneralID = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, Name);
			ps.setInt(2, Integer.parseInt(GID));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) return "Done";
			int id = 0;
			sql = "select max(id) from GameDetailInfor";			 
			rs = database.queryAll(sql);
			// On an empty table max(id) is SQL NULL, which getInt reads as 0, so the first ID is
			// 1.
			if (rs.next()) id = rs.getInt(1);
			id++;
			//插入信息
			sql = "insert into GameDetailInfor(ID, GeneralID, Name, HoldDate, FinishDate, " +
				  "HoldPlace, AutoRecord) ";
			sql = sql + "values(?,?,?,?,?,?,?)";
			
			ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, Integer.parseInt(GID));
			ps.setString(3, Name);
			ps.setString(4, "");
			ps.setString(5, "");
			ps.setString(6, "");
			ps.setInt(7, 0);
			ps.executeUpdate();
			database.commit();
			return "OK\t" + id;
		} 
		catch (Exception e) {// 异常处理 
			ExceptionLog.log(e);
			return "Error：" + e.toString(); 
		}
		finally {
			// Wrapped in try because database is still null if the constructor threw; the
			// resulting exception is swallowed.
			try {
				database.close();
			}
			catch(Exception e) {
			}
		}
	}
	/**
	 * Same lookup-or-insert as addGameDetail, but returns the existing ID, the new ID, or -1 on
	 * failure.
	 */
	public static synchronized int addGameInfor(int GID, String Name) {
		Database database = null;
		try {
			database = new Database();
			String sql = "select ID from GameDetailInfor where Name = ? and GeneralID = ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, Name);
			ps.setInt(2, GID);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) return rs.getInt(1);
			int id = 0;
			sql = "select max(id) from GameDetailInfor";			 
			rs = database.queryAll(sql);
			if (rs.next()) id = rs.getInt(1);
			id++;
			//插入信息
			sql = "insert into GameDetailInfor(ID, GeneralID, Name, HoldDate, FinishDate, " +
				  "HoldPlace, AutoRecord) ";
			sql = sql + "values(?,?,?,?,?,?,?)";
			
			ps = database.getPreparedStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, GID);
			ps.setString(3, Name);
			ps.setString(4, "");
			ps.setString(5, "");
			ps.setString(6, "");
			ps.setInt(7, 0);
			ps.executeUpdate();
			database.commit();
			return id;
		} 
		catch (Exception e) {// 异常处理 
			ExceptionLog.log(e);
			return -1; 
		}
		finally {
			try {
				database.close();
			}
			catch(Exception e) {
			}
		}
	}
	/**
	 * 获取单届赛事信息
	 * @param DetailID
	 * @return
	 * @throws DBException
	 */
	public static GameDetailInfor getGameDetailInforByDetailID(int DetailID)
		throws DBException{
		Database database = null;
		try {
			database = new Database();
			String sql = "select ID, GeneralID, Name, HoldDate, FinishDate, " +
				"HoldPlace, Tiezi, TieNumber ";
			sql += "from GameDetailInfor where ID = " + DetailID;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				String ID = rs.getString(1);
				String GeneralID = rs.getString(2);
				String Name = rs.getString(3);
				String HoldDate = rs.getString(4);
				String FinishDate = rs.getString(5);
				String HoldPlace = rs.getString(6);
				int Tiezi = rs.getInt(7);
				float TieNumber = rs.getFloat(8);
				if (HoldPlace == null)
					HoldPlace = "";
				GameDetailInfor infor = new GameDetailInfor(ID, GeneralID,
						Name, HoldDate, FinishDate, HoldPlace, Tiezi, TieNumber);
				return infor;
			}
			// A missing ID gives an empty GameDetailInfor rather than null.
			return new GameDetailInfor();
		} catch (Exception e) {
			throw new DBException(e, "获取单届赛事信息出错。",
					"GameDetailInforDAO.getGameDetailInforByDetailID(int DetailID)");
		} finally {
			if (database != null) database.close();
		}
	}
	/**
	 * 查找出所有和新闻关联的单届赛事信息。
	 * @param num
	 * @return
	 * @throws DBException
	 */
	public static List<GameDetailInfor> getGameDetailInforLinkNews(int num)
		throws DBException{
		List<GameDetailInfor> list = new ArrayList<GameDetailInfor>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select g.ID, g.GeneralID, g.Name, g.HoldDate, " +
				"g.FinishDate, g.HoldPlace, g.Tiezi, g.TieNumber ";
			// The join yields one row per news item, so an edition repeats once for each of its
			// news items.
			sql += "from GameDetailInfor g, news n where n.GameDetailID = g.ID ";
			sql += "order by n.publishTime desc";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				String ID = rs.getString(1);
				String GeneralID = rs.getString(2);
				String Name = rs.getString(3);
				String HoldDate = rs.getString(4);
				String FinishDate = rs.getString(5);
				String HoldPlace = rs.getString(6);
				int Tiezi = rs.getInt(7);
				float TieNumber = rs.getFloat(8);
				if(HoldPlace==null) HoldPlace = "";
				GameDetailInfor infor = new GameDetailInfor(ID, GeneralID,
					Name, HoldDate, FinishDate, HoldPlace,
					Tiezi, TieNumber);
				// Linear scan keeps only the first occurrence of each ID. Because rows come
				// newest-first by publishTime, editions are listed by their most recent news.
				boolean had = false;
				for(int index=0; index<list.size(); index++){
					GameDetailInfor infor1 = list.get(index);
					if(infor1.getID().equals(infor.getID())){
						had = true;
						break;
					}
								
				}
				if(!had) list.add(infor);
			}
			return list;
		}
		catch (Exception e) {
			throw new DBException(e, "获取与新闻联系的单届赛事信息出错。", 
				"GameDetailInforDAO.getGameDetailInforLinkNews(int num)");
		}
		finally {
			if (database != null) database.close();
		}
		
	}
	/**
	 * Removes only the first occurrence of each marker, in list order. Example: "第三轮半决赛XX杯" loses
	 * 第三轮, then 半决赛, giving "XX杯". A null argument throws NullPointerException.
	 */
	public static String getClearGameName(String evString){
		for(String ds : destroyStrings){
			int p = evString.indexOf(ds);
			if(p>-1){
				evString = evString.substring(0, p) + evString.substring(p+ds.length());
			}
		}
		return evString;
	}
	public static String getClearGameNameWithoutYearTh(String evString){
		for(String ds : destroyStrings){
			int p = evString.indexOf(ds);
			if(p>-1){
				evString = evString.substring(0, p) + evString.substring(p+ds.length());
			}
		}
		// After the stage markers are gone, edition and year markers are removed too. Example:
		// "2008年第5届XX杯" loses 第5届 when i=5 is reached, then 2008年, giving "XX杯". 2008年 precedes
		// the bare 2008, so the 年 goes with it.
		for(String ds : FeatureStrings){
			int p = evString.indexOf(ds);
			if(p>-1){
				evString = evString.substring(0, p) + evString.substring(p+ds.length());
			}
		}
		return evString;
	}
	/**
	 * 判断单届赛事名称中是否包含年份。
	 * @param detailName
	 * @return
	 */
	public static boolean DetailNameContainsYear(String detailName){
		// Matches any feature string, not only years, so "第3届XX杯" with no year also returns true.
		for(String fs : FeatureStrings){
			if(detailName.indexOf(fs)>-1){
				return true;
			}
		}
		return false;
	}
	/**
	 * 检索出GeneralID下名称为detailName的ID
	 * @param GeneralID
	 * @param detailName
	 * @return 如果找到ID返回ID，否则，插入新记录并返回新ID
	 * @throws DBException
	 */
	public static synchronized int getDetailID(int GeneralID, String detailName, String holdDate)
		throws DBException{
		Database database = null;
		try {
			/*
			 * 先把类似第一，第二，第三统一成用数字表示。
			 * */
			String hanzinum = "一二三四五六七八九十";
			// Converts Chinese numerals after 第 to digits. Example: "第十三届" is untouched by "第三";
			// at i=2 "第十三" becomes "第13", giving "第13届". This happens before i=9 could turn "第十"
			// into "第10".
			for(int i=0; i<hanzinum.length(); i++){
				detailName = detailName.replaceAll("第" + hanzinum.charAt(i), "第" + (i+1));
				detailName = detailName.replaceAll("第十" + hanzinum.charAt(i), "第1" + (i+1));
			}
			/*
			 * 在detailName中加入年份
			 * */
			String holdYear = "";
			// Example: holdDate "2010-05-01" and name "XX杯" give "2010年XX杯". Nothing is prepended
			// if the name already has any feature marker. A null holdDate throws, ending in
			// DBException.
			if(holdDate.length()>=4) {
				holdYear = holdDate.substring(0, 4) + "年";
				boolean containYear = DetailNameContainsYear(detailName);
				if(!containYear){
					detailName = holdYear + detailName;
				}
			}
			database = new Database();
			String sql = "select ID, Name from GameDetailInfor";
			sql += " where GeneralID = " + GeneralID;
			ResultSet rs = database.queryAll(sql);
			// Returns the first edition under GeneralID that shares any marker with the new name.
			// For instance "2010年XX杯" matches an existing "2010年XX杯决赛" through "2010年".
			while(rs.next()){
				int ID = rs.getInt(1);
				String Name = rs.getString(2);
				for(String fs : FeatureStrings){
					if(detailName.indexOf(fs)>-1&&Name.indexOf(fs)>-1){//有公共的固有标记
						return ID;
					}
				}
			}
			// The exact-name lookup uses the name before stripping.
			sql = "select ID from GameDetailInfor where Name=? and GeneralID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, detailName);
			ps.setInt(2, GeneralID);
			rs = ps.executeQuery();
			if(rs.next()){
				return rs.getInt(1);
			}
			else{
				// Only a newly inserted name has its stage and round markers removed. AutoRecord
				// is 1 here, while the add methods write 0.
				for(String ds : destroyStrings){
					int p = detailName.indexOf(ds);
					if(p>-1){
						detailName = detailName.substring(0, p) + detailName
							.substring(p+ds.length());
					}
				}
				database.setAutoCommit(false);
				sql = "select max(id) from GameDetailInfor";			 
				rs = database.queryAll(sql);
				int id=0;
				if (rs.next()) id = rs.getInt(1);
				id++;
				//插入信息
				sql = "insert into GameDetailInfor(ID, GeneralID, Name, AutoRecord) ";
				sql += "values(?,?,?,?)";
				ps = database.getPreparedStatement(sql);
				ps.setInt(1, id);
				ps.setInt(2, GeneralID);
				ps.setString(3, detailName);
				ps.setInt(4, 1);
				ps.executeUpdate();
				database.commit();
				return id;
			}
		}
		catch (Exception e) {
			throw new DBException(e, "检索每届赛事信息出错。", 
				"GameDetailInforDAO.getDetailID(String GeneralID, String detailName)");
		}
		finally {
			if (database != null) database.close();
		}
	}
	public static void main(String[]argv){
		// Prints kjjk\'kl\' with each apostrophe backslash-escaped. In the replacement, "\\\\"
		// gives a literal backslash.
		String _display_message_  = "kjjk'kl'";
		_display_message_ = _display_message_.replaceAll("[\\']", "\\\\\'");
		System.out.println(_display_message_);
	}
}
