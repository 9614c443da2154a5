/*
 * Static data access for game-detail rows in GameDetailInfor and the match rows that point at them
 * through GameID. Every method opens its own Database, runs its SQL and closes the connection in
 * finally. Readers wrap failures in DBException, while most editing methods log the exception and
 * return "OK" or an error text instead of throwing. Deleting a detail is refused while matches
 * still reference it, so mergeGame can move those matches first; changeGame checks ownership and
 * the target before moving a detail to another general ID.
 */
package com.brirorio.baseinfo;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.util.Tool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameDetailBaseDAO {

	/**
	 * Shared, stateless comparator that orders by the cleaned names from getName(), so both
	 * entries need a non-null Name.
	 */
	static Comparator<GameDetailBase> comparator = new Comparator<GameDetailBase>() {
		public int compare(GameDetailBase o1, GameDetailBase o2) {
			return Tool.compare(o1.getName(), o2.getName(), false);
		}
	};

	/**
	 * 按照中文名称对GameDetailBase对象列表进行排序
	 */
	public static void sortListByName(List<GameDetailBase> list) {
		// Sorts in place, so the list passed in must be modifiable.
		Collections.sort(list, comparator);
	}

	/**
	 * 检索Game信息列表
	 * 
	 * @param generalid
	 *            - 所检索的单届赛事所属的总赛事ID
	 * @return - 返回单届赛事列表
	 * @throws Exception
	 *             - 数据库操作出错
	 */
	public static List<GameDetailBase> getGameDetailBaseList(int generalid) throws Exception {
		List<GameDetailBase> list = new ArrayList<GameDetailBase>();
		Database database = null;
		try {
			database = new Database();

			// Column order matches the constructor: ID, Name, Tiezi, TieNumber, LayoutLevel, then
			// the number of match rows for this ID as the match count.
			String sql = "select g.ID, g.Name, g.Tiezi, g.TieNumber, g.LayoutLevel,";
			sql += "(select count(*) from match where GameID = g.ID) ";
			sql += "from GameDetailInfor g ";
			sql += "where g.generalid=" + generalid;
			sql += " order by g.Name";

			ResultSet rs = database.queryAll(sql);

			while (rs.next()) {
				list.add(new GameDetailBase(generalid, rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getFloat(4), rs.getInt(5), rs.getInt(6)));
			}
			// The final order comes from the comparator rather than from the SQL collation used by
			// order by.
			sortListByName(list);

			return list;
		} catch (Exception e) {
			// Any failure, including one inside the loop, discards the partial list and surfaces
			// as DBException.
			throw new DBException(e, "检索单届赛事信息出错。", "GameDetailBaseDAO.getGameDetailBaseList(int)");
		} finally {
			if(database!=null) database.close();
		}
	}

	static public GameDetailBase getGameDetailBase(int detailid) throws Exception {
		Database database = null;
		try {
			database = new Database();

			String sql = "select g.GeneralID, g.ID, g.Name, g.Tiezi, g.TieNumber, g.LayoutLevel,";
			sql += "(select count(*) from match where GameID = g.ID) ";
			sql += "from GameDetailInfor g ";
			sql += "where g.id=" + detailid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				// GeneralID is the first column here, so every index is one higher than in the
				// list query.
				return new GameDetailBase(rs.getInt(1), rs.getInt(2), rs.getString(3), rs.getInt(4), rs.getFloat(5), rs.getInt(6), rs.getInt(7));
			} else {
				// A missing row is not an error: it yields a placeholder with GeneralID -1, the
				// requested ID, tiezi 0, TieNumber 7.5, LayoutLevel -1 and no matches.
				return new GameDetailBase(-1, detailid, "未知", 0, 7.5f, -1, 0);
			}
		} catch (Exception e) {
			throw new DBException(e, "检索单届赛事信息出错。", "GameDetailBaseDAO.getGameDetailBase(int)");
		} finally {
      if (database != null)
			  database.close();
		}
	}

	/**
	 * 检索Game信息列表
	 * 
	 * @param generalid
	 *            - 所检索的单届赛事所属的总赛事ID
	 * @return - 返回单届赛事列表
	 * @throws Exception
	 *             - 数据库操作出错
	 */
	public static List<GameDetailBase> getGameDetailBaseList(String generalid) throws Exception {
		// Parsing happens outside any try, so a non-numeric generalid throws NumberFormatException
		// unwrapped rather than DBException.
		return getGameDetailBaseList(Integer.parseInt(generalid));
	}

	/**
	 * 修改单届赛事的LayoutLevel
	 * 
	 * @param id
	 *            - 单届赛事ID
	 * @param LayoutLevel
	 *            - 新的LayoutLevel
	 * @throws DBException, SQLException
	 */
	public static void updateLayoutLevel(int id, int LayoutLevel) throws DBException, SQLException {
		Database database = null;
		try {
			database = new Database();

			String sql = "update GameDetailInfor set LayoutLevel=? where ID=?";

			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setInt(1, LayoutLevel);
			ps.setInt(2, id);
			// There is no catch here, so a failing update propagates as SQLException while finally
			// still closes the connection.
			ps.executeUpdate();
			database.commit();
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 修改单届赛事赛事名称
	 * 
	 * @param id
	 *            - 单届赛事ID
	 * @param name
	 *            - 单届赛事新名称
	 * @return - 修改是否成功： "OK" - 修改成功 其它 - 不成功，返回的是出错信息。
	 */
	static public String updateName(String id, String name) {
		Database database = null;
		try {
			database = new Database();

			String sql = "update GameDetailInfor set Name=? where ID=?";

			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setString(1, name);
			// Parsing is inside the try, so a non-numeric id comes back as an error string, not an
			// exception.
			ps.setInt(2, Integer.parseInt(id));

			ps.executeUpdate();
			database.commit();
		} catch (Exception e) {
			ExceptionLog.log(e);
			return "修改单届赛事名称出错：" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}
		return "OK";
	}

	/**
	 * 将两个单届赛事数据合并。正如一开始创建时就把两个赛事数据当成一个赛事一样。
	 * 
	 * @param id1
	 *            - 合并后，此单届赛事ID将不存在。
	 * @param id2
	 *            - 尚存的单届赛事ID
	 * @return - 合并是否成功： "OK" - 修改成功 其它 - 不成功，返回的是出错信息。
	 */
	static public String mergeGame(String id1, String id2) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);

			// Only match rows move from id1 to id2; the GameDetailInfor row for id1 stays until
			// deleteGame removes it, which its zero match count then allows.
			String sql = "update match set GameID=" + Integer.parseInt(id2) + " where GameID=" + Integer.parseInt(id1);
			database.execute(sql);

			database.commit();
		} catch (Exception e) {
			ExceptionLog.log(e);
			return "合并单届赛事出错：" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}
		return "OK";
	}

	/**
	 * 修改单届赛事的贴子和贴目。
	 * 
	 * @param id
	 *            - 要编辑贴字的单届赛事ID
	 * @param tiezi
	 *            - 贴子：正数或负数
	 * @param tienumber
	 *            - 贴目：0 或 0.5的倍数
	 * @return - 修改是否成功： "OK" - 修改成功 其它 - 不成功，返回的是出错信息。
	 */
	static public String editTiezi(String id, String tiezi, String tienumber) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);

			// Both numbers are parsed into the SQL text, so non-numeric input fails here and
			// returns an error string without touching the row.
			String sql = "update GameDetailInfor set Tiezi=" + Integer.parseInt(tiezi) + ",TieNumber=" + Float.parseFloat(tienumber) + " where ID="
					+ Integer.parseInt(id);
			database.execute(sql);

			database.commit();
		} catch (Exception e) {
			ExceptionLog.log(e);
			return "合并单届赛事出错：" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}
		return "OK";
	}

	/**
	 * 删除指定的单届赛事。如果该单届赛事有局谱数据的话，将不能删除。可以先使用mergeGame()将其局谱合并到别的单届赛事，再做删除。
	 * 
	 * @param id
	 *            - 要删除的单届赛事ID
	 * @return - 删除是否成功： "OK" - 修改成功 其它 - 不成功，返回的是出错信息。
	 */
	static public String deleteGame(String id) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);

			// 先检查该单届赛事是否有局谱
			String sql = "select count(*) from match holdlock where GameID=" + Integer.parseInt(id);
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				int number = rs.getInt(1);
				if (number > 0) {
					// Returns without commit and finally closes the connection; for example 3
					// matches gives a message containing 3 and nothing is deleted.
					return "该单届赛事包含有 " + number + " 盘棋局。不能删除！";
				}
			}

			sql = "delete GameDetailInfor where ID=" + Integer.parseInt(id);
			database.execute(sql);
			database.commit();
		} catch (Exception e) {
			ExceptionLog.log(e);
			return "删除单届赛事出错：" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}
		return "OK";
	}

	/**
	 * 将指定的单届赛事所属的总赛事编号改成指定的新编号
	 * 
	 * @param detailid
	 *            - 单届赛事的编号。
	 * @param old_generalid
	 *            - 单届赛事所属的总赛事编号。
	 * @param new_generalid
	 *            - 新的总赛事编号。
	 * @return - 修改是否成功："OK" - 成功；其他 - 未成功。
	 */
	static public String changeGame(String detailid, String old_generalid, String new_generalid) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);

			// 先检查该单届赛事是否属于指定的总赛事ID
			String sql = "select GeneralID from GameDetailInfor holdlock where id=" + Integer.parseInt(detailid);
			ResultSet rs = database.queryAll(sql);
			if (!rs.next())
				return "数据库中找不到指定的赛事。";

			String db_generalid = rs.getString(1);
			// Compares the stored GeneralID as text, so old_generalid must match exactly: "5"
			// passes for 5, but "05" or " 5" is rejected.
			if (!db_generalid.equals(old_generalid))
				return "数据库中单届赛事不属于指定赛事。";

			String GeneralName = null;
			// 再检指定的新赛事ID是否有效
			sql = "select name from GameGeneralInfor holdlock where id=" + Integer.parseInt(new_generalid);
			rs = database.queryAll(sql);
			if (rs.next()) {
				GeneralName = rs.getString(1);
				// 最后修改赛事ID
				sql = "update GameDetailInfor set GeneralID=" + Integer.parseInt(new_generalid) + " where ID=" + Integer.parseInt(detailid);
				database.execute(sql);
				database.commit();
				// Success returns "OK", a tab, then the new general's name, so an equality test
				// against plain "OK" never holds here.
				return "OK\t" + GeneralName;
			} else
				return "指定的新赛事ID=" + new_generalid + "是非法的。";
		} catch (Exception e) {
			ExceptionLog.log(e);
			return "合并单届赛事出错：" + e.toString();
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * 获取一个ID
	 * 
	 * @return - 单届赛事ID
	 * @throws DBException
	 *             - 数据库操作出错
	 */
	public static int getAGameDetailID() throws DBException {
		Database database = null;
		try {
			database = new Database();

			String sql = "select max(id) from GameDetailInfor";

			ResultSet rs = database.queryAll(sql);

			if (rs.next()) {
				// max() always yields one row, so the result is the highest ID, or 0 from getInt
				// when the table is empty and max is NULL.
				return rs.getInt(1);
			} else {
				return 1;
			}
		} catch (Exception e) {
			throw new DBException(e, "获取任意一个单届赛事ID出错。", "GameDetailBaseDAO.getAGameGeneralID");
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * 获取一个ID
	 * 
	 * @return - 单届赛事ID
	 * @throws DBException
	 *             - 数据库操作出错
	 */
	public static String getAGameDetailID(String generalid) throws DBException {
		Database database = null;
		try {
			database = new Database();

			String sql = "select max(id) from GameDetailInfor where GeneralID=" + Integer.parseInt(generalid);

			ResultSet rs = database.queryAll(sql);

			if (rs.next()) {
				// getString returns null when this general ID has no detail rows, since max is
				// then NULL.
				return rs.getString(1);
			} else {
				return "1";
			}
		} catch (Exception e) {
			throw new DBException(e, "获取任意一个单届赛事ID出错。", "GameDetailBaseDAO.getAGameGeneralID(String)");
		} finally {
			if (database != null)
				database.close();
		}
	}

	public static void main(String[] argv) {
		// Prints the sample with each double quote escaped by a backslash: abdcfkj\"asdfasdf\".
		System.out.println("abdcfkj\"asdfasdf\"".replaceAll("[\"]", "\\\\\""));
	}
}
