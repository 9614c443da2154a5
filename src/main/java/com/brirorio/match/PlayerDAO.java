/*
 * Reads and writes rows of the Player table and derives per-player game statistics from the match
 * table; every method is static and there is no shared field. Most public methods open their own
 * Database, build SQL text or a PreparedStatement, copy each result row into a Player,
 * ShortPlayer, GoogleText, Hashtable or String, and close the Database in finally. Writers switch
 * autocommit off and call commit themselves, while readers switch it on. Updates that change a
 * player's nation or class call PlayerStatisticDAO for the player and every opponent. Browsing by
 * first letter first runs refreshFirstLetter to fill missing FirstLetter values. Some methods wrap
 * failures in DBException and others return an error text instead.
 */
package com.brirorio.match;

import com.gardadex.Hanzi1Pinyin;
import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.InputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static methods, so callers never create an instance; the nested ShortPlayer, LetterID
 * and GoogleText types carry query results between these methods and their callers.
 */
public class PlayerDAO {

	/**
	 * Inserts a new Player row whose ID is one more than the current maximum, writes that ID back
	 * into the caller's Player object and returns it; an existing maximum of 41 gives 42, and on
	 * an empty table max(id) is SQL NULL, which getInt reads as 0, so the first row gets 1.
	 */
	public static int savePlayer(Player player) throws DBException {
		// A FirstLetter the caller has already set, even an empty one, is kept; only null is
		// replaced, and then Name must have at least one character or charAt(0) throws before any
		// database work starts.
		if (player.FirstLetter == null) {
			player.FirstLetter = String.valueOf(Hanzi1Pinyin.getShenmu1(player.Name.charAt(0)));
		}
		Database database = null;
		try {
			database = new Database();
			// The commit straight after turning autocommit off comes before any statement here, so
			// the max(id) read and the insert both fall between it and the commit after
			// executeUpdate.
			database.setAutoCommit(false);
			database.commit();
			int id = 0;
			// The holdlock hint keeps the shared lock taken by this read until the transaction
			// ends, and with autocommit off that end is the commit after the insert.
			String sql = "select max(id) from Player holdlock";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				id = rs.getInt(1);
			}
			id++;
			// The caller sees the new ID in its own Player object even though the method also
			// returns it.
			player.ID = id;
			sql = "insert into Player(ID,Name,Sex,Dan,BirthDay,BirthPlace,Nation," +
					"PlayerClass,EditorID,NationID,Name2,Title,FirstLetter)";
			sql += "values(?,?,?,?,?, ?,?,?,?,?, ?,?,?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, player.ID);
			ps.setString(2, player.Name);
			ps.setInt(3, player.Sex);
			ps.setString(4, player.Dan);
			// BirthDay must be non-null; its epoch milliseconds become a java.sql.Date, and a null
			// value throws inside the try and comes out as a DBException.
			ps.setDate(5, new Date(player.BirthDay.getTime()));
			ps.setString(6, player.BirthPlace);
			ps.setString(7, player.Nation);
			ps.setInt(8, player.PlayerClass);
			ps.setInt(9, player.EditorID);
			ps.setInt(10, player.NationID);
			ps.setString(11, player.Name2);
			ps.setString(12, player.Title);
			ps.setString(13, player.FirstLetter);
			ps.executeUpdate();
			database.commit();
			return id;
		} catch (Exception e) {
			// Every failure, including a parse or null error raised before the SQL runs, is
			// wrapped with this method's signature text so the log shows where it came from.
			throw new DBException(e, "保存选手信息出错。", "PlayerDAO.savePlayer(player)");
		} finally {
			// close runs whether the insert succeeded or failed; the null check covers a failure
			// inside the Database constructor.
			if(database!=null) database.close();
		}
	}

	/**
	 * Text-parameter variant of savePlayer used where fields arrive as strings; it returns the new
	 * ID as a string on success and, on any failure, an error text made of a fixed prefix and the
	 * exception message, so callers must tell the two apart by content rather than by catching an
	 * exception.
	 */
	public static String saveNewPlayer(String Name, String Name2, String Sex, String Dan, String BirthDay, String BirthPlace, String Nation, int PlayerClass, int NationID, int EditorID, String Title) {
		// FirstLetter is always computed here from the first character of Name; there is no
		// parameter to override it, and an empty Name throws before the try block.
		String FirstLetter = String.valueOf(Hanzi1Pinyin.getShenmu1(Name.charAt(0)));
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();
			int id = 0;
			String sql = "select max(id) from Player holdlock";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				id = rs.getInt(1);
			}
			// Same max-plus-one numbering as savePlayer: a maximum of 9 yields ID 10, an empty
			// table yields 1.
			id++;
			Player player = new Player();
			player.ID = id;
			player.Name = Name;
			player.Dan = Dan;
			// Sex must be integer text such as "1"; text like "m" throws NumberFormatException,
			// which the catch below turns into the returned error string.
			player.Sex = Integer.parseInt(Sex);
			// The parsed date is dereferenced at the setDate call, so a string
			// Tools.getDateFromString cannot turn into a Date ends in the error-string path rather
			// than a null column.
			player.BirthDay = Tools.getDateFromString(BirthDay);
			player.BirthPlace = BirthPlace;
			player.Nation = Nation;
			player.PlayerClass = PlayerClass;
			player.EditorID = EditorID;
			player.NationID = NationID;
			sql = "insert into Player(ID, Name, Sex, Dan, BirthDay, BirthPlace, Nation," +
					" PlayerClass, EditorID, NationID, Name2, Title, FirstLetter)";
			sql += "values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setInt(1, player.ID);
			ps.setString(2, player.Name);
			ps.setInt(3, player.Sex);
			ps.setString(4, player.Dan);
			ps.setDate(5, new Date(player.BirthDay.getTime()));
			ps.setString(6, player.BirthPlace);
			ps.setString(7, player.Nation);
			ps.setInt(8, player.PlayerClass);
			ps.setInt(9, player.EditorID);
			ps.setInt(10, player.NationID);
			// Name2, Title and FirstLetter are bound straight from the parameters; the temporary
			// Player only carries the columns it was given above.
			ps.setString(11, Name2);
			ps.setString(12, Title);
			ps.setString(13, FirstLetter);
			ps.executeUpdate();
			database.commit();
			// The ID comes back as decimal text, for example "42".
			return "" + id;
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			// Logs the exception, prints its stack trace, then reports it to the caller as text
			// instead of throwing.
			return "保存选手信息出错：" + e.getMessage();
		} finally {
			try {
				// A failure in the Database constructor leaves database null; the resulting
				// exception here is swallowed by the empty catch, as is any error from close
				// itself.
				database.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Updates every editable column of an existing row except EditorID, using player.ID in the
	 * where clause, and refreshes statistics when nation or class changed; nothing is returned and
	 * a missing ID simply updates no row.
	 */
	public static void updatePlayer(Player player) throws DBException {
		// Only a null FirstLetter is derived from the name, matching the rule in savePlayer.
		if (player.FirstLetter == null) {
			player.FirstLetter = String.valueOf(Hanzi1Pinyin.getShenmu1(player.Name.charAt(0)));
		}
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			// The stored nation and class are read before the update because afterwards the row
			// already holds the new values and a change could no longer be detected.
			int NationID = getPlayerNationID(database, player.getID());
			int PlayerClass = getPlayerClass(database, player.getID());

			String sql = "update Player set Name=?,Sex=?,Dan=?,BirthDay=?,BirthPlace=?,Nation=?," +
					"PlayerClass=?,NationID=?,Name2=?,Title=?,FirstLetter=?";
			sql += " where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setString(1, player.Name);
			ps.setInt(2, player.Sex);
			ps.setString(3, player.Dan);
			ps.setDate(4, new Date(player.BirthDay.getTime()));
			ps.setString(5, player.BirthPlace);
			ps.setString(6, player.Nation);
			ps.setInt(7, player.PlayerClass);
			ps.setInt(8, player.NationID);
			ps.setString(9, player.Name2);
			ps.setString(10, player.Title);
			ps.setString(11, player.FirstLetter);
			ps.setInt(12, player.ID);
			ps.executeUpdate();
			database.commit();

			// If neither value changed, the statistics refresh is skipped entirely; a change in
			// either one triggers it.
			if (NationID != player.getNationID() || PlayerClass != player.getPlayerclass()) {
				// getViaPlayerID returns one entry per match, so an opponent met in three games is
				// refreshed three times.
				List<Integer> list = getViaPlayerID(database, player.getID());
				for (Integer pid : list) {
					PlayerStatisticDAO.refreshPlayerStatisticData(pid);
				}
				// The edited player's own statistics are refreshed after all opponents'.
				PlayerStatisticDAO.refreshPlayerStatisticData(player.getID());
			}

		} catch (Exception e) {
			throw new DBException(e, "修改选手信息出错。", "PlayerDAO.updatePlayer(player)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Adds one to HitNumber in a single update statement, so no value is read into Java first; an
	 * ID with no row changes nothing and raises no error.
	 */
	public static void hitPlayer(int id) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			String sql = "update Player set HitNumber = HitNumber + 1 where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setInt(1, id);

			ps.executeUpdate();
			database.commit();

		} catch (Exception e) {
			throw new DBException(e, "修改点击次数出错。", "PlayerDAO.hitPlayer(int id)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Runs on the caller's Database and leaves it open, so the caller keeps ownership; returns 0
	 * both when no row has this ID and when NationID is SQL NULL.
	 */
	public static int getPlayerNationID(Database db, int playerid) throws DBException, SQLException {
		String sql = "select NationID from Player where id=" + playerid;
		ResultSet rs = db.queryAll(sql);
		if (rs.next()) {
			return rs.getInt(1);
		}
		return 0;
	}

	/**
	 * Same contract as getPlayerNationID, returning the stored PlayerClass or 0.
	 */
	public static int getPlayerClass(Database db, int playerid) throws DBException, SQLException {
		String sql = "select PlayerClass from Player where id=" + playerid;
		ResultSet rs = db.queryAll(sql);
		if (rs.next()) {
			return rs.getInt(1);
		}
		return 0;
	}

	/**
	 * Lists the IDs of the player's opponents: first every white opponent from games where the
	 * player had black, then every black opponent from games where the player had white;
	 * duplicates stay, one per match, and the caller's Database is left open.
	 */
	public static List<Integer> getViaPlayerID(Database database, int playerid) throws DBException, SQLException {
		List<Integer> list = new ArrayList<Integer>();
		String sql = "select WhitePlayerID from Match where BlackPlayerID = " + playerid;
		ResultSet rs = database.queryAll(sql);
		while (rs.next()) {
			list.add(rs.getInt(1));
		}
		sql = "select BlackPlayerID from Match where WhitePlayerID = " + playerid;
		rs = database.queryAll(sql);
		while (rs.next()) {
			list.add(rs.getInt(1));
		}
		return list;
	}

	/**
	 * Text-parameter variant of updatePlayer; unlike the Player overload it also writes EditorID,
	 * parses every numeric field itself, and returns either the ID as text or an error string
	 * starting with a fixed prefix.
	 */
	public static String updatePlayer(String ID, String Name, String Name2, String Sex, String Dan,
	                                  String BirthDayString,
	                                  String BirthPlace, String Nation, String PlayerClass, String NationID,
	                                  String EditorID, String Title, String FirstLetter) {
		// A null FirstLetter is derived from Name's first character; a non-null one, even empty,
		// is written as given.
		if (FirstLetter == null) {
			FirstLetter = String.valueOf(Hanzi1Pinyin.getShenmu1(Name.charAt(0)));
		}
		Database database = null;
		try {
			Date BirthDay = null;
			// A null or empty BirthDayString leaves BirthDay null and skips both parse attempts.
			if (BirthDayString != null && !BirthDayString.isEmpty()) {
				try {
					// Tries dotted dates first, such as "1990.05.03"; a dashed value such as
					// "1990-05-03" fails here, is logged, and is parsed by the second pattern.
					BirthDay = new Date(new SimpleDateFormat("yyyy.MM.dd").parse(BirthDayString).getTime());
				} catch (Exception e) {
					ExceptionLog.log(e);
					try {
						BirthDay = new Date(new SimpleDateFormat("yyyy-MM-dd").parse(BirthDayString).getTime());
					} catch (Exception e1) {
						ExceptionLog.log(e1);
						// When neither pattern fits, the date is dropped instead of failing the
						// update, and this null is what gets bound to the BirthDay parameter.
						BirthDay = null;
					}
				}
			}
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			// Parsing happens after the Database is opened, so bad ID text ends in the catch and
			// comes back as the error string.
			int pid = Integer.parseInt(ID);
			int oldNationID = getPlayerNationID(database, pid);
			int oldPlayerClass = getPlayerClass(database, pid);


			String sql = "update Player set Name=?, Sex=?, Dan=?, BirthDay=?, BirthPlace=?," +
					" Nation=?, PlayerClass=?," +
					" NationID=?, Name2=?, EditorID=?, Title=?, FirstLetter=? ";
			sql += " where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, Name);
			ps.setInt(2, Integer.parseInt(Sex));
			ps.setString(3, Dan);
			ps.setDate(4, BirthDay);
			ps.setString(5, BirthPlace);
			ps.setString(6, Nation);
			ps.setInt(7, Integer.parseInt(PlayerClass));
			ps.setInt(8, Integer.parseInt(NationID));
			ps.setString(9, Name2);
			ps.setInt(10, Integer.parseInt(EditorID));
			ps.setString(11, Title);
			ps.setString(12, FirstLetter);
			ps.setInt(13, pid);
			ps.executeUpdate();
			database.commit();

			// The new nation and class are parsed again from the text parameters and compared with
			// the values read before the update.
			if (Integer.parseInt(NationID) != oldNationID || Integer.parseInt(PlayerClass) != oldPlayerClass) {
				List<Integer> list = getViaPlayerID(database, pid);
				for (Integer vpid : list) {
					PlayerStatisticDAO.refreshPlayerStatisticData(vpid);
				}
				PlayerStatisticDAO.refreshPlayerStatisticData(pid);
			}

			// The returned text is the ID re-parsed, so "007" comes back as "7".
			return "" + Integer.parseInt(ID);
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return "修改选手信息出错。" + e.getMessage();
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The ID text is parsed before deletePlayer(int) runs and outside any try block, so
	 * non-numeric input throws NumberFormatException to the caller instead of producing an error
	 * string.
	 */
	public static String deletePlayer(String IDString) {
		return deletePlayer(Integer.parseInt(IDString));
	}

	/**
	 * Deletes a player together with the commentary rows linked to it and its PlayerStatistic row,
	 * returning "OK" on success or an error text built from a fixed prefix and the exception
	 * message.
	 */
	public static String deletePlayer(int ID) {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			// The commentary deletes run from the innermost table outward: photos of second-level
			// commentary, second-level commentary, commentary photos, then Commentary itself. Each
			// inner delete finds its rows through a subquery on Commentary, so removing Commentary
			// first would make those subqueries find nothing and leave their rows behind.
			String sql[] = new String[]{
					// 删除选手
					"delete Player where ID=" + ID,

					// 删除点评
					"delete SecondCommentaryPhoto " +
							"where SecondCommentaryID in (" +
							"select ID from SecondCommentary " +
							"where PrimaryID in (" +
							"select ID from Commentary " +
							"where typeChar='QS' and ConnectID=" + ID + ")" +
							")",
					"delete SecondCommentary " +
							"where PrimaryID in (" +
							"select ID from Commentary " +
							"where typeChar='QS' and ConnectID=" + ID + ")",
					"delete CommentaryPhoto " +
							"where CommentaryID in (" +
							"select ID from Commentary " +
							"where typeChar='QS' and ConnectID=" + ID + ")",
					"delete Commentary " +
							"where typeChar='QS' and ConnectID=" + ID,

					// 删除统计信息
					"delete PlayerStatistic where ID=" + ID
			};
			// All six statements go to executeBatch in array order, and the commit follows only if
			// the batch call returns without throwing.
			database.executeBatch(sql);

			database.commit();
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
			return "删除选手信息出错。" + e.getMessage();
		} finally {
			try {
				database.close();
			} catch (Exception e) {
			}
		}
		// Reached only after a successful commit, because the catch block returns its own text
		// before this line.
		return "OK";
	}

	/**
	 * Loads every player joined with its editor in siteuser and its nation in Nation, ordered by
	 * name then birthplace; being an inner join, it leaves out any player whose EditorID or
	 * NationID has no matching row.
	 */
	public static List<Player> getPlayerList() throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation," +
					" p.PlayerClass, p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed, p.NationID," +
					" n.Name, p.Name2, p.Title, p.FirstLetter ";
			sql += "from Player p,siteuser u,Nation n where p.editorid=u.id and p.NationID=n.ID order by p.Name, p.BirthPlace";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				// Game counts are not part of this query, so they are set to zero explicitly.
				player.BlackNumber = 0;
				player.WhiteNumber = 0;
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				player.Confirmed = rs.getInt(13);
				player.NationID = rs.getInt(14);
				player.NationName = rs.getString(15);
				player.Name2 = rs.getString(16);
				player.Title = rs.getString(17);
				player.FirstLetter = rs.getString(18);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取选手信息列表出错。", "PlayerDAO.getPlayerList()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Lightweight result row for getPlayerList(String); fields are package-private so that method
	 * fills them directly, and the getters and setters expose them as bean properties.
	 */
	public static class ShortPlayer {
		int ID, nationid;
		String name, name2, nation, dan, title;

		public int getID() {
			return ID;
		}

		public void setID(int id) {
			ID = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDan() {
			return dan;
		}

		public void setDan(String dan) {
			this.dan = dan;
		}

		public int getNationid() {
			return nationid;
		}

		public void setNationid(int nationid) {
			this.nationid = nationid;
		}

		public String getName2() {
			return name2;
		}

		public void setName2(String name2) {
			this.name2 = name2;
		}

		public String getNation() {
			return nation;
		}

		public void setNation(String nation) {
			this.nation = nation;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}

	/**
	 * Prefix search on Name returning at most ten ShortPlayer rows in name-then-birthplace order;
	 * the name is bound as a parameter with a trailing %, so "Li" matches names starting with
	 * "Li".
	 */
	public static List<ShortPlayer> getPlayerList(String name) throws DBException {
		List<ShortPlayer> list = new ArrayList<ShortPlayer>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select p.ID, p.Name, p.Dan, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, Nation n " +
					"where p.NationID=n.ID and p.Name like ? " +
					"order by p.Name, p.BirthPlace";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, name + "%");
			ResultSet rs = ps.executeQuery();
			int num = 0;
			while (rs.next()) {
				ShortPlayer player = new ShortPlayer();
				player.ID = rs.getInt(1);
				player.name = rs.getString(2);
				player.dan = rs.getString(3);
				player.nationid = rs.getInt(4);
				player.nation = rs.getString(5);
				player.name2 = rs.getString(6);
				player.title = rs.getString(7);
				list.add(player);
				num++;
				// The ten-row cap is applied in Java while reading, so the database still produces
				// the full match list.
				if (num >= 10) {
					break;
				}
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取选手信息列表出错。", "PlayerDAO.getPlayerList()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Returns players in descending HitNumber order, ties by name; the check runs after a row is
	 * added, so n = 5 gives at most five players while n of 0 or less still yields one player when
	 * any row exists.
	 */
	public static List<Player> getPlayerList(int n) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation," +
					" p.PlayerClass, p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed," +
					" p.NationID, n.Name, p.Name2, p.Title, p.FirstLetter  ";
			sql += "from Player p, siteuser u, Nation n where p.editorid=u.id and p.NationID=n.ID order by p.HitNumber desc, p.Name";
			ResultSet rs = database.queryAll(sql);
			int i = 0;
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				player.BlackNumber = 0;
				player.WhiteNumber = 0;
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				player.Confirmed = rs.getInt(13);
				player.NationID = rs.getInt(14);
				player.NationName = rs.getString(15);
				player.Name2 = rs.getString(16);
				player.Title = rs.getString(17);
				player.FirstLetter = rs.getString(18);
				list.add(player);
				i++;
				if (i >= n) {
					break;
				}
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取选手信息列表出错。", "PlayerDAO.getPlayerList()");
		} finally {
			if(database!=null) database.close();
		}
	}

	public static void main(String[] argv) {
		// Every character of the input is in the regex class, so the nine characters print as nine
		// letter A's.
		System.out.println(" ,._-+;$!".replaceAll("[ ,._\\-\\+;$!]", "A"));
	}

	/**
	 * Finds players whose names start with a given character or with any of several characters,
	 * with black and white game counts computed per row by subqueries.
	 */
	public static List<Player> getPlayerListByLastname(String lastname) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		// Tools._T runs outside the try block, so its exceptions are not wrapped; the spaces and
		// punctuation are then removed inside it.
		lastname = Tools._T(lastname);
		try {
			lastname = Tools.removePunctuation(lastname.replaceAll(" ", ""));
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation," +
					" p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber, ";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber," +
					" p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed," +
					" p.NationID, n.Name, p.Name2, p.Title, p.FirstLetter ";
			// One remaining character gives a LIKE prefix search; any other length matches the
			// first character of the name against a list built from every character.
			if (lastname.length() != 1) {
				String names = "";
				for (int i = 0; i < lastname.length(); i++) {
					if (i > 0) {
						names += ",";
					}
					// Each character becomes its own quoted SQL literal with any apostrophe
					// doubled, so input "AB" produces 'A','B'.
					names += "'" + String.valueOf(lastname.charAt(i)).replace("'", "''") + "'";
				}
				// left(p.name,1) compares only the first character, so a name qualifies when it
				// starts with any listed character.
				sql += "from Player p,siteuser u, Nation n where p.editorid=u.id and p.NationID=n.ID and left(p.name,1) in (" + names + ")";
			} else {
				sql += "from Player p,siteuser u, Nation n " +
						"where p.editorid=u.id and p.NationID=n.ID and p.name like '" + lastname.replace("'", "''") + "%'";
			}
			sql += " order by p.Name, p.BirthPlace";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				// Columns 9 and 10 are the BlackNumber and WhiteNumber subqueries, which shifts
				// every later column two places compared with getPlayerList().
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.Confirmed = rs.getInt(15);
				player.NationID = rs.getInt(16);
				player.NationName = rs.getString(17);
				player.Name2 = rs.getString(18);
				player.Title = rs.getString(19);
				player.FirstLetter = rs.getString(20);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取指定姓氏的选手列表出错。", "PlayerDAO.getPlayerListByLastname(String)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Passes only the first character of the text on and applies no nation or class filter; empty
	 * text throws StringIndexOutOfBoundsException.
	 */
	public static List<Player> getPlayerInforListByFirstletter(String Firstletter) throws DBException {
		return getPlayerInforListByFirstletter(Firstletter.charAt(0));
	}

	public static List<Player> getPlayerListByFirstletter(char Firstletter) throws DBException {
		// -1 for the nation and 0 for the class fail the greater-than-zero tests in the
		// three-argument overload, so no filter is added.
		return getPlayerListByFirstletter(Firstletter, -1, 0);
	}

	public static List<Player> getPlayerListByFirstletter(String Firstletter) throws DBException {
		return getPlayerListByFirstletter(Firstletter.charAt(0), -1, 0);
	}

	/**
	 * Pairs a player ID with the first letter computed for it, so refreshFirstLetter can finish
	 * reading before it writes.
	 */
	static class LetterID {
		char Letter;
		int ID;

		public LetterID(int id, char letter) {
			ID = id;
			Letter = letter;
		}
	}

	/**
	 * Fills FirstLetter for every player row where it is null, using getFirstLetter on the first
	 * character of the name; rows that already have a value are left untouched.
	 */
	private static void refreshFirstLetter() throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			List<LetterID> nameidlist = new ArrayList<LetterID>();
			String sql = "select id, name from player where firstletter is null";
			ResultSet rs = database.queryAll(sql);
			// All pairs are collected before any update runs, so the updates are issued only after
			// the read loop has finished with its result set.
			while (rs.next()) {
				int id = rs.getInt(1);
				String name = rs.getString(2);
				char letter = Character.toUpperCase(PlayerDAO.getFirstLetter(name.charAt(0)));
				nameidlist.add(new LetterID(id, letter));
			}
			for (LetterID li : nameidlist) {
				// The letter is inserted as a quoted SQL literal and the ID as a number; each row
				// gets its own update statement.
				sql = "update player set firstletter='" + li.Letter + "' where id=" + li.ID;
				database.execute(sql);
			}

		} catch (Exception e) {
			throw new DBException(e, "刷新首字母出错。", "PlayerDAO.getPlayerListByFirstletter(char)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Lists players whose stored FirstLetter equals the given character, optionally narrowed by
	 * nation and class, with game counts and a head-photo flag per row.
	 */
	public static List<Player> getPlayerListByFirstletter(char Firstletter, int NationID, int Playerclass) throws DBException {
		// Running the refresh first gives rows saved without a FirstLetter a value before the
		// equality test on p.firstletter, so they are not missed.
		refreshFirstLetter();
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass, ";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber, ";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, " +
					"HitNumber, CommentaryNumber, p.EditorID, u.FullName, p.Confirmed, p.NationID, n.Name, ";
			// The head subquery yields the player's ID when a PlayerHeadPhoto row exists and NULL
			// otherwise.
			sql += "(select PlayerID from PlayerHeadPhoto where PlayerID = p.ID) head, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n where p.EditorID=u.ID and p.NationID=n.ID and p.firstletter = '" + Firstletter + "'";
			// Only positive values filter, so callers pass -1 or 0 to mean all nations or all
			// classes.
			if (NationID > 0) {
				sql += " and p.NationID=" + NationID;
			}
			if (Playerclass > 0) {
				sql += " and p.Playerclass=" + Playerclass;
			}
			sql += " order by p.Name, p.BirthPlace";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.Confirmed = rs.getInt(15);
				player.NationID = rs.getInt(16);
				player.NationName = rs.getString(17);
				// A NULL head column means no photo row, which becomes 0; any value becomes 1.
				player.HasHeadPhoto = (rs.getString(18) == null) ? 0 : 1;
				player.Name2 = rs.getString(19);
				player.Title = rs.getString(20);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取指定首字母(" + Firstletter + ")的选手列表出错。",
					"PlayerDAO.getPlayerListByFirstletter(char)");
		} finally {
			if(database!=null) database.close();
		}
	}

	public static List<Player> getPlayerInforListByFirstletter(char Firstletter) throws DBException {
		// Same no-filter defaults as the char overload of getPlayerListByFirstletter.
		return getPlayerInforListByFirstletter(Firstletter, -1, 0);
	}

	public static List<Player> getPlayerInforListByFirstletter(String Firstletter, String NationID, String Playerclass) throws DBException {
		// Both numeric arguments must be integer text; otherwise NumberFormatException reaches the
		// caller unwrapped.
		return getPlayerInforListByFirstletter(Firstletter.charAt(0), Integer.parseInt(NationID), Integer.parseInt(Playerclass));
	}

	/**
	 * Same selection as getPlayerListByFirstletter but without the two game-count subqueries, so
	 * BlackNumber and WhiteNumber are not set and every later column sits two places earlier.
	 */
	public static List<Player> getPlayerInforListByFirstletter(char Firstletter, int NationID, int Playerclass) throws DBException {
		refreshFirstLetter();
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass, ";
			sql += "HitNumber, CommentaryNumber, p.EditorID, u.FullName, p.Confirmed, p.NationID, n.Name, ";
			sql += "(select PlayerID from PlayerHeadPhoto where PlayerID = p.ID) head, p.Name2,p.Title ";
			sql += "from Player p,siteuser u, Nation n where p.EditorID=u.ID and p.NationID=n.ID and p.firstletter='" + Firstletter + "' ";
			if (NationID > 0) {
				sql += " and p.NationID=" + NationID;
			}
			if (Playerclass > 0) {
				sql += " and p.Playerclass=" + Playerclass;
			}
			sql += " order by p.Name, p.BirthPlace";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				player.Confirmed = rs.getInt(13);
				player.NationID = rs.getInt(14);
				player.NationName = rs.getString(15);
				player.HasHeadPhoto = (rs.getString(16) == null) ? 0 : 1;
				player.Name2 = rs.getString(17);
				player.Title = rs.getString(18);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取指定首字母(" + Firstletter + ")的选手列表出错。",
					"PlayerDAO.getPlayerListByFirstletter(char)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Returns the top players of one class by total games played, counting games as black plus
	 * games as white, highest first.
	 */
	public static List<Player> getPlayerListOrderByMatchNumber(int topnum, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			// topnum is written into the select unconditionally, unlike the num > 0 check in the
			// ratio queries.
			String sql = "select top " + topnum + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass, ";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber, ";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, ";
			sql += "p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and p.Playerclass=" + playerclass;
			sql += "order by (select count(*) from match m where m.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.Confirmed = rs.getInt(15);
				player.NationID = rs.getInt(16);
				player.NationName = rs.getString(17);
				player.Name2 = rs.getString(18);
				player.Title = rs.getString(19);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取棋局记录最多选手信息列表出错。", "PlayerDAO.getPlayerListOrderByMatchNumber()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Ranks players of one class by the share of their games played with black, keeping only those
	 * with at least abovematchnum games in total.
	 */
	public static List<Player> getPlayerListOrderByBlackRatio(int num, int abovematchnum, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				// num of 0 or less omits the top clause, so every qualifying player is returned.
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass, ";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber, ";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, ";
			sql += "p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			// The minimum-games filter is the only thing keeping the divisor in the order by away
			// from zero, so that holds only for abovematchnum of at least 1.
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m where m.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) >= " + abovematchnum;
			sql += " and p.Playerclass=" + playerclass;
			// Adding 0.0 makes the divisor decimal so the ratio is not cut by integer division: 3
			// black games of 8 sort as 0.375 instead of 0.
			sql += " order by (select count(*) from match bm where bm.BlackPlayerID=p.ID) / ((select count(*) from match bm where bm.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) + 0.0) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.Confirmed = rs.getInt(15);
				player.NationID = rs.getInt(16);
				player.NationName = rs.getString(17);
				player.Name2 = rs.getString(18);
				player.Title = rs.getString(19);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取执黑比例最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByBlackRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Mirror of getPlayerListOrderByBlackRatio; the numerator of the sort key counts games with
	 * white instead of black.
	 */
	public static List<Player> getPlayerListOrderByWhiteRatio(int num, int abovematchnum, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass, ";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber, ";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, ";
			sql += "p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m where m.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) >= " + abovematchnum;
			sql += " and p.Playerclass=" + playerclass;
			sql += " order by (select count(*) from match bm where bm.WhitePlayerID=p.ID) / ((select count(*) from match bm where bm.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) + 0.0) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.Confirmed = rs.getInt(15);
				player.NationID = rs.getInt(16);
				player.NationName = rs.getString(17);
				player.Name2 = rs.getString(18);
				player.Title = rs.getString(19);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取执白比例最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByBlackRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Ranks players of one class by overall win rate over at least abovematchnum games, with ties
	 * broken by total games descending.
	 */
	public static List<Player> getPlayerListOrderByVictoryRatio(int num, int abovematchnum, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			// Result 1 is counted as a win for the black player and Result 2 as a win for the
			// white player throughout this class.
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber, p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m where m.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) >= " + abovematchnum;
			sql += " and p.Playerclass=" + playerclass;
			// Win rate is black wins plus white wins over all games: 6 wins in 10 games gives 0.6,
			// and a 0.6 player with 20 games sorts above one with 10.
			sql += " order by ((select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) + (select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2)) / ((select count(*) from match bm where bm.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) + 0.0) desc,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID)+(select count(*) from match n where n.WhitePlayerID=p.ID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByVictoryRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Like getPlayerListOrderByVictoryRatio, but the ranking, the minimum-games filter and the
	 * four extra counts look only at games against opponents with the same NationID as the player.
	 */
	public static List<Player> getPlayerListOrderByInnerVictoryRatio(int num, int abovematchnum, int Playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID) WhiteNumber,";
			sql += "p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber,";
			sql += "p.Confirmed, p.NationID, n.Name, p.Name2, p.Title, ";
			// The join to p2 on the opponent's ID restricts the count to opponents sharing the
			// player's NationID; the other three extra columns repeat this with white and with the
			// win results.
			sql += "(select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID=p.NationID) InnerBlackNumber,";
			sql += "(select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID=p.NationID) InnerWhiteNumber,";
			sql += "(select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID=p.NationID and Result = 1) InnerBlackVictoryNumber,";
			sql += "(select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID=p.NationID and Result = 2) InnerWhiteVictoryNumber ";
			sql += "from Player p, siteuser u, Nation n ";
			// The minimum applies to same-nation games only, so a player with many games against
			// other nations can still be excluded.
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID=p.NationID) + (select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID=p.NationID) >= " + abovematchnum;
			sql += " and p.Playerclass=" + Playerclass;
			sql += " order by ((select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID=p.NationID and Result = 1) + (select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID=p.NationID and Result = 2)) / ((select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID=p.NationID) + (select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID=p.NationID) + 0.0) desc,";
			sql += "(select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID=p.NationID) + (select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID=p.NationID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				// Number1 to Number4 hold same-nation games as black, games as white, wins as
				// black and wins as white, in that order.
				player.Number1 = rs.getInt(22);
				player.Number2 = rs.getInt(23);
				player.Number3 = rs.getInt(24);
				player.Number4 = rs.getInt(25);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByInnerVictoryRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Same as getPlayerListOrderByInnerVictoryRatio with <> instead of = on NationID, so only
	 * games against opponents of another nation count, and Number1 to Number4 hold those counts.
	 */
	public static List<Player> getPlayerListOrderByOuterVictoryRatio(int num, int abovematchnum, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID) WhiteNumber,";
			sql += "p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber,";
			sql += "p.Confirmed, p.NationID, n.Name, p.Name2, p.Title, ";
			sql += "(select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID<>p.NationID) OuterBlackNumber,";
			sql += "(select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID<>p.NationID) OuterWhiteNumber,";
			sql += "(select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID<>p.NationID and Result = 1) OuterBlackVictoryNumber,";
			sql += "(select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID<>p.NationID and Result = 2) OuterWhiteVictoryNumber ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID<>p.NationID) + (select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID<>p.NationID) >= " + abovematchnum;
			sql += " and p.playerclass=" + playerclass;
			sql += " order by ((select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID<>p.NationID and Result = 1) + (select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID<>p.NationID and Result = 2)) / ((select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID<>p.NationID) + (select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID<>p.NationID) + 0.0) desc,";
			sql += "(select count(*) from match m, Player p2 where m.BlackPlayerID=p.ID and m.WhitePlayerID=p2.ID and p2.NationID<>p.NationID) + (select count(*) from match m, Player p2 where m.WhitePlayerID=p.ID and m.BlackPlayerID=p2.ID and p2.NationID<>p.NationID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				player.Number1 = rs.getInt(22);
				player.Number2 = rs.getInt(23);
				player.Number3 = rs.getInt(24);
				player.Number4 = rs.getInt(25);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByOuterVictoryRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Ranks players of one class by total wins, ties by total games descending; there is no
	 * minimum-games filter.
	 */
	public static List<Player> getPlayerListOrderByVictoryNumber(int num, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber, p.Confirmed, p.NationID, n.Name, p.Name2,p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and p.playerclass=" + playerclass;
			sql += " order by ((select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) + (select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2)) desc,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID)+(select count(*) from match n where n.WhitePlayerID=p.ID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByVictoryRatio(int)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Ranks by wins squared over games, which rewards both rate and volume: 8 wins in 10 games
	 * scores 6.4 while 4 wins in 4 games scores 4.0, so the first ranks higher.
	 */
	public static List<Player> getPlayerListOrderByVictoryNumberRatio(int num, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, ";
			sql += "p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber, ";
			sql += "p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			// Requiring more than zero games keeps the divisor of the score non-zero for every
			// returned row.
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m where m.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) > 0";
			sql += " and p.Playerclass=" + playerclass;
			sql += " order by ((select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) + (select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2))" +
					" * ((select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) + (select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2))" +
					" / (((select count(*) from match m where m.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID)) + 0.0) desc,";
			sql += " (select count(*) from match m where m.BlackPlayerID=p.ID) + (select count(*) from match n where n.WhitePlayerID=p.ID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByVictoryRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Black-only version of the squared score: 9 black wins in 12 black games scores 6.75, above 5
	 * wins in 5 games at 5.0; players without any black game are excluded, which keeps the divisor
	 * non-zero.
	 */
	public static List<Player> getPlayerListOrderByBlackVictoryNumberRatio(int num, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, ";
			sql += "p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber, ";
			sql += "p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m where m.BlackPlayerID=p.ID) > 0 ";
			sql += "and p.Playerclass=" + playerclass;
			sql += " order by (select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) * (select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1)" +
					" / ((select count(*) from match m where m.BlackPlayerID=p.ID) + 0.0) desc,";
			sql += " (select count(*) from match m where m.BlackPlayerID=p.ID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByVictoryRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * White-only version of the squared score, using Result 2 as the win and excluding players who
	 * never played white.
	 */
	public static List<Player> getPlayerListOrderByWhiteVictoryNumberRatio(int num, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, ";
			sql += "p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber, ";
			sql += "p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m where m.WhitePlayerID=p.ID) > 0 ";
			sql += "and p.Playerclass=" + playerclass;
			sql += " order by (select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) * (select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2)" +
					" / ((select count(*) from match m where m.WhitePlayerID=p.ID) + 0.0) desc,";
			sql += " (select count(*) from match m where m.WhitePlayerID=p.ID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByVictoryRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Ranks by win rate with black only, and abovematchnum counts black games only; 7 black wins
	 * in 10 black games sorts as 0.7, ties by black games descending.
	 */
	public static List<Player> getPlayerListOrderByBlackVictoryRatio(int num, int abovematchnum, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber, p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m where m.BlackPlayerID=p.ID) >= " + abovematchnum;
			sql += " and p.Playerclass=" + playerclass;
			sql += " order by (select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) / ((select count(*) from match bm where bm.BlackPlayerID=p.ID) + 0.0) desc,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取执黑胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByVictoryRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * White-side counterpart of getPlayerListOrderByBlackVictoryRatio, with both the minimum and
	 * the ranking based on games played as white.
	 */
	public static List<Player> getPlayerListOrderByWhiteVictoryRatio(int num, int abovematchnum, int playerclass) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String numString = "";
			if (num > 0) {
				numString = "top " + num;
			}

			String sql = "select " + numString + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber,";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber, p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName,";
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and Result = 1) BlackVictoryNumber,";
			sql += "(select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) WhiteVictoryNumber, p.Confirmed, p.NationID, n.Name, p.Name2, p.Title ";
			sql += "from Player p, siteuser u, Nation n ";
			sql += "where p.editorid=u.id and p.NationID=n.ID and (select count(*) from match m where m.WhitePlayerID=p.ID) >= " + abovematchnum;
			sql += " and p.Playerclass=" + playerclass;
			sql += " order by (select count(*) from match m where m.WhitePlayerID=p.ID and Result = 2) / ((select count(*) from match bm where bm.WhitePlayerID=p.ID) + 0.0) desc,";
			sql += "(select count(*) from match n where n.WhitePlayerID=p.ID) desc";

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = rs.getString(2);
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.BlackNumber = rs.getInt(9);
				player.WhiteNumber = rs.getInt(10);
				player.HitNumber = rs.getInt(11);
				player.CommentaryNumber = rs.getInt(12);
				player.EditorID = rs.getInt(13);
				player.EditorName = rs.getString(14);
				player.BlackVictoryNumber = rs.getInt(15);
				player.WhiteVictoryNumber = rs.getInt(16);
				player.Confirmed = rs.getInt(17);
				player.NationID = rs.getInt(18);
				player.NationName = rs.getString(19);
				player.Name2 = rs.getString(20);
				player.Title = rs.getString(21);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取执白胜率最高棋手列表出错。", "PlayerDAO.getPlayerListOrderByVictoryRatio()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Returns the single player with this ID, or null when the joined query finds no row, for
	 * example when the ID is unknown or its editor or nation row is missing.
	 */
	public static Player getPlayerByID(int ID) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass," +
					" p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed, p.NationID, n.Name, p.Name2, p.Title";
			sql += " from Player p,siteuser u, Nation n where p.EditorID = u.ID and p.NationID=n.ID and p.ID=" + ID;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				// The name goes through Tools.removeScriptCode before being returned; the other
				// text columns are copied as stored.
				player.Name = Tools.removeScriptCode(rs.getString(2));
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				player.Confirmed = rs.getInt(13);
				player.NationID = rs.getInt(14);
				player.NationName = rs.getString(15);
				player.Name2 = rs.getString(16);
				player.Title = rs.getString(17);
				return player;
			} else {
				return null;
			}

		} catch (Exception e) {
			throw new DBException(e, "获取选手信息列表出错。", "PlayerDAO.getPlayerByID()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * The ID text is parsed inside the try, so bad input becomes a DBException; a missing player
	 * yields an empty new Player rather than null, and this lookup also fills the game counts and
	 * FirstLetter.
	 */
	public static Player getPlayerBeanByID(String ID) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass," +
					" p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed," +
					" (select count(*) from match m where m.BlackPlayerID=p.ID) BlackNumber," +
					" (select count(*) from match n where n.WhitePlayerID=p.ID) WhiteNumber," +
					" p.NationID, n.Name, p.Name2, p.Title,p.FirstLetter";
			sql += " from Player p, siteuser u, Nation n where p.EditorID=u.ID and p.NationID=n.ID and p.ID=" + Integer.parseInt(ID) + "";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = Tools.removeScriptCode(rs.getString(2));
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				player.Confirmed = rs.getInt(13);
				player.BlackNumber = rs.getInt(14);
				player.WhiteNumber = rs.getInt(15);
				player.NationID = rs.getInt(16);
				player.NationName = rs.getString(17);
				player.Name2 = rs.getString(18);
				player.Title = rs.getString(19);
				player.FirstLetter = rs.getString(20);
				return player;
			} else {
				return new Player();
			}

		} catch (Exception e) {
			throw new DBException(e, "获取选手信息列表出错。", "PlayerDAO.getPlayerBeanByID()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Same as getPlayerBeanByID without the game-count subqueries, so BlackNumber and WhiteNumber
	 * are not set.
	 */
	public static Player getPlayerInforByID(String ID) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass, p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, p.Confirmed, ";
			sql += "p.NationID, n.Name, p.Name2, p.Title,p.FirstLetter ";
			sql += " from Player p, siteuser u, Nation n where p.EditorID=u.ID and p.NationID=n.ID and p.ID=" + Integer.parseInt(ID) + "";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = Tools.removeScriptCode(rs.getString(2));
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				player.Confirmed = rs.getInt(13);
				player.NationID = rs.getInt(14);
				player.NationName = rs.getString(15);
				player.Name2 = rs.getString(16);
				player.Title = rs.getString(17);
				player.FirstLetter = rs.getString(18);
				return player;
			} else {
				return new Player();
			}

		} catch (Exception e) {
			throw new DBException(e, "获取选手信息列表出错。", "PlayerDAO.getPlayerInforByID()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Counts other players with exactly this name and nation, leaving out the row whose ID is
	 * excludeid, and returns the count as text such as "0" or "2".
	 */
	public static String getPlayerCount(String playername, String nationid, String excludeid) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "";
			int count = 0;
			ResultSet rs = null;
			sql = "select count(*) from Player where name=? and NationID=? and ID <> ?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, playername);
			ps.setInt(2, Integer.parseInt(nationid));
			ps.setInt(3, Integer.parseInt(excludeid));
			rs = ps.executeQuery();
			if (rs.next()) {
				count = rs.getInt(1);
			}
			return "" + count;
		} catch (Exception e) {
			throw new DBException(e, "判断选手是否重名出错。", "PlayerDAO.getPlayerCount");
		} finally {
			if(database!=null) database.close();
		}
	}

	public static int getPlayerCount() throws DBException {
		// -1 and 0 fail both greater-than-zero tests, so all players are counted.
		return getPlayerCount(-1, 0);
	}

	/**
	 * Counts players, adding a condition only for a positive NationID or Playerclass: (3, 0) gives
	 * "where NationID = 3", and (3, 2) gives "where NationID = 3 and Playerclass = 2".
	 */
	public static int getPlayerCount(int NationID, int Playerclass) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select count(*) from Player";
			if (NationID > 0 || Playerclass > 0) {
				sql += " where";
				if (NationID > 0) {
					sql += " NationID = " + NationID;
				}
				if (Playerclass > 0) {
					if (NationID > 0) {
						sql += " and";
					}
					sql += " Playerclass = " + Playerclass;
				}
			}

			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				return rs.getInt(1);
			}

			return 0;

		} catch (Exception e) {
			throw new DBException(e, "获取棋手总数量出错。", "int PlayerDAO.getPlayerCount");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Lists everyone who has played against playerid, most head-to-head games first and then by
	 * name, optionally limited to num rows.
	 */
	public static List<Player> getPlayerListWithPlayer(int playerid, int num) throws DBException {
		List<Player> list = new ArrayList<Player>();
		Database database = null;
		try {
			database = new Database();

			String topnum = "";
			if (num > 0) {
				topnum = "top " + num;
			}
			String sql = "select " + topnum + " p.ID, p.Name, p.Sex, p.Dan, p.BirthDay, p.BirthPlace, p.Nation, p.PlayerClass, p.HitNumber, p.CommentaryNumber, p.EditorID, u.FullName, ";
			// AND binds tighter than OR, so the count is games with p as black against playerid
			// plus games with p as white against playerid.
			sql += "(select count(*) from match m where m.BlackPlayerID=p.ID and m.WhitePlayerID=" + playerid + " or m.WhitePlayerID=p.ID and m.BlackPlayerID=" + playerid + ") TotalNumber, p.Confirmed, p.NationID, n.Name, p.Name2, p.Title,p.FirstLetter ";
			// The union removes duplicate IDs, so each opponent appears once however many games
			// they played.
			sql += "from Player p, siteuser u, Nation n where p.EditorID=u.ID and p.NationID=n.ID and p.ID in ";
			sql += "(select BlackPlayerID from match where WhitePlayerID = " + playerid;
			sql += " union ";
			sql += "select WhitePlayerID from match where BlackPlayerID = " + playerid + ")";
			sql += "order by TotalNumber desc, p.Name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Player player = new Player();
				player.ID = rs.getInt(1);
				player.Name = Tools.removeScriptCode(rs.getString(2));
				player.Sex = rs.getInt(3);
				player.Dan = rs.getString(4);
				player.BirthDay = rs.getDate(5);
				player.BirthPlace = rs.getString(6);
				player.Nation = rs.getString(7);
				player.PlayerClass = rs.getInt(8);
				player.HitNumber = rs.getInt(9);
				player.CommentaryNumber = rs.getInt(10);
				player.EditorID = rs.getInt(11);
				player.EditorName = rs.getString(12);
				// column 13 is TotalNumber, used only for ordering
				player.Confirmed = rs.getInt(14);
				player.NationID = rs.getInt(15);
				player.NationName = rs.getString(16);
				player.Name2 = rs.getString(17);
				player.Title = rs.getString(18);
				player.FirstLetter = rs.getString(19);
				list.add(player);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获得与某位选手比赛过的选手名单", "PlayerDAO.getPlayerListWithPlayer(int)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Returns the first column of the first row, or 0 when the query returns no row; the caller
	 * keeps ownership of the Database.
	 */
	private static int getInt(Database database, String sql) throws SQLException, DBException {
		ResultSet rs = database.queryAll(sql);
		if (rs.next()) {
			return rs.getInt(1);
		}
		return 0;
	}

	private static void setProperty(Hashtable<String, Player.Property> ht,
	                                String name, int num) {
		ht.put(name, new Player.Property(name, num));
	}

	/**
	 * The ratio expressions below are double because of the 1.0 factor, so the -1 in their
	 * ternaries is promoted to -1.0 and this overload is chosen.
	 */
	private static void setProperty(Hashtable<String, Player.Property> ht,
	                                String name, double num) {
		ht.put(name, new Player.Property(name, num));
	}

	/**
	 * Builds a table of named counts and win ratios for one player across all games, using keys
	 * such as BlackMatchNumber, TotalMatchVNumber and TotalMatchRatio.
	 */
	public static Hashtable<String, Player.Property> getPlayerProperties(int id) throws DBException {
		Database database = null;
		Hashtable<String, Player.Property> ht = new Hashtable<String, Player.Property>();
		try {
			database = new Database();
			database.setAutoCommit(true);

			int num1 = 0;
			int num2 = 0;
			int num3 = 0;
			int num4 = 0;
			// Each assignment inside the call both stores the count and keeps it in a local for
			// the totals and ratios below.
			setProperty(ht, "BlackMatchNumber", num1 = getInt(database,
					"select count(*) from match where blackplayerid=" + id));
			setProperty(ht, "WhiteMatchNumber", num2 = getInt(database,
					"select count(*) from match where whiteplayerid=" + id));
			setProperty(ht, "TotalMatchNumber", num1 + num2);

			setProperty(ht, "BlackMatchVNumber", num3 = getInt(database,
					"select count(*) from match where blackplayerid=" + id + " and Result=1"));
			setProperty(ht, "WhiteMatchVNumber", num4 = getInt(database,
					"select count(*) from match where whiteplayerid=" + id + " and Result=2"));
			setProperty(ht, "TotalMatchVNumber", num3 + num4);

			// A side with no games gets -1 instead of dividing by zero; otherwise 6 black wins in
			// 10 black games gives 0.6.
			setProperty(ht, "BlackMatchRatio", num1 == 0 ? -1 : 1.0 * num3 / num1);
			setProperty(ht, "WhiteMatchRatio", num2 == 0 ? -1 : 1.0 * num4 / num2);
			setProperty(ht, "TotalMatchRatio", (num1 + num2) == 0 ? -1 : 1.0 * (num3 + num4) / (num1 + num2));

			return ht;

		} catch (Exception e) {
			throw new DBException(e, "获取选手统计信息", "PlayerDAO.getPlayerProperties");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Same statistics as getPlayerProperties, limited to games whose GameID belongs to a
	 * GameDetailInfor row with GeneralID equal to mid.
	 */
	public static Hashtable<String, Player.Property> getPlayerPropertiesWithGame(int mid, int id) throws DBException {
		Database database = null;
		Hashtable<String, Player.Property> ht = new Hashtable<String, Player.Property>();
		try {
			database = new Database();
			database.setAutoCommit(true);

			// This condition is appended to each of the four count queries, so every count and
			// ratio uses the same subset of games.
			String condition = " and m.GameID in (select d.ID from GameDetailInfor d where d.GeneralID = " + mid + ")";

			int num1 = 0;
			int num2 = 0;
			int num3 = 0;
			int num4 = 0;
			setProperty(ht, "BlackMatchNumber", num1 = getInt(database,
					"select count(*) from match m where m.blackplayerid=" + id + condition));
			setProperty(ht, "WhiteMatchNumber", num2 = getInt(database,
					"select count(*) from match m where m.whiteplayerid=" + id + condition));
			setProperty(ht, "TotalMatchNumber", num1 + num2);

			setProperty(ht, "BlackMatchVNumber", num3 = getInt(database,
					"select count(*) from match m where m.blackplayerid=" + id + " and m.Result=1" + condition));
			setProperty(ht, "WhiteMatchVNumber", num4 = getInt(database,
					"select count(*) from match m where m.whiteplayerid=" + id + " and m.Result=2" + condition));
			setProperty(ht, "TotalMatchVNumber", num3 + num4);

			setProperty(ht, "BlackMatchRatio", num1 == 0 ? -1 : 1.0 * num3 / num1);
			setProperty(ht, "WhiteMatchRatio", num2 == 0 ? -1 : 1.0 * num4 / num2);
			setProperty(ht, "TotalMatchRatio", (num1 + num2) == 0 ? -1 : 1.0 * (num3 + num4) / (num1 + num2));

			return ht;

		} catch (Exception e) {
			throw new DBException(e, "获取选手统计信息", "PlayerDAO.getPlayerProperties");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Head-to-head statistics from myid's point of view against pid: black counts are games where
	 * myid had black and pid white, and the ratios use the same -1 rule for no games.
	 */
	public static Hashtable<String, Player.Property> getPlayerPropertiesWithPlayer(int myid, int pid) throws DBException {
		Database database = null;
		Hashtable<String, Player.Property> ht = new Hashtable<String, Player.Property>();
		try {
			database = new Database();
			database.setAutoCommit(true);

			int num1 = 0;
			int num2 = 0;
			int num3 = 0;
			int num4 = 0;
			setProperty(ht, "BlackMatchNumber", num1 = getInt(database,
					"select count(*) from match m where m.blackplayerid=" + myid
							+ " and m.whiteplayerid = " + pid));
			setProperty(ht, "WhiteMatchNumber", num2 = getInt(database,
					"select count(*) from match m where m.whiteplayerid=" + myid
							+ " and m.blackplayerid = " + pid));
			setProperty(ht, "TotalMatchNumber", num1 + num2);

			setProperty(ht, "BlackMatchVNumber", num3 = getInt(database,
					"select count(*) from match m where m.blackplayerid=" + myid + " and m.Result=1"
							+ " and m.whiteplayerid = " + pid));
			setProperty(ht, "WhiteMatchVNumber", num4 = getInt(database,
					"select count(*) from match m where m.whiteplayerid=" + myid + " and m.Result=2"
							+ " and m.blackplayerid = " + pid));
			setProperty(ht, "TotalMatchVNumber", num3 + num4);

			setProperty(ht, "BlackMatchRatio", num1 == 0 ? -1 : 1.0 * num3 / num1);
			setProperty(ht, "WhiteMatchRatio", num2 == 0 ? -1 : 1.0 * num4 / num2);
			setProperty(ht, "TotalMatchRatio", (num1 + num2) == 0 ? -1 : 1.0 * (num3 + num4) / (num1 + num2));

			return ht;

		} catch (Exception e) {
			throw new DBException(e, "获取选手统计信息", "PlayerDAO.getPlayerPropertiesWithPlayer()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Returns the first characters of trimmed player names, most common first, as one string in
	 * which commas separate groups.
	 */
	public static String getPlayerLastNames() throws DBException {
		Database database = null;
		List<Character> list = new ArrayList<Character>();
		StringBuilder LastNames = new StringBuilder();
		try {
			database = new Database();
			database.setAutoCommit(true);

			// Names that are empty after trimming leading spaces are excluded, so every row has a
			// first character.
			String sql = "select left(ltrim(name),1), count(*) number from player ";
			sql += "where ltrim(name) <> '' ";
			sql += "group by left(ltrim(name),1) order by number desc";
			ResultSet rs = database.queryAll(sql);
			int max = 0;
			// The most common initial stands alone in the first group, and its player count
			// becomes the target size for the groups after it.
			if (rs.next()) {
				String name = rs.getString(1);
				max = rs.getInt(2);
				char lastname = name.charAt(0);
				list.add(lastname);
				LastNames.append(lastname).append(',');
			}
			int count = 0;
			int thelastnamecount = 0;
			int lastnamecount = 1;
			while (rs.next()) {
				String name = rs.getString(1);
				int number = rs.getInt(2);
				char lastname = name.charAt(0);
				list.add(lastname);
				LastNames.append(lastname);
				count += number;
				thelastnamecount++;
				lastnamecount++;
				// Following initials join the current group until their combined player count
				// reaches the top count or six initials are in it; with a top count of 30,
				// initials with 20 and 15 players close a group at 35.
				if (count < max && thelastnamecount < 6) {
					continue;
				}
				// From the 50th initial onward no comma is written and the counters are not reset,
				// so all remaining initials run together in the last group.
				if (lastnamecount > 50) {
					continue;
				}
				count = 0;
				thelastnamecount = 0;
				LastNames.append(',');
			}
			return LastNames.toString();

		} catch (Exception e) {
			throw new DBException(e, "获取选手姓氏列表", "PlayerDAO.getPlayerLastNames()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * -1 and 0 are the values that turn off the nation and class filters in the int overload.
	 */
	public static String getPlayerFirstLetters() throws DBException {
		return getPlayerFirstLetters(-1, 0);
	}

	public static String getPlayerFirstLetters(String NationID, String playerClass) throws DBException {
		return getPlayerFirstLetters(Integer.parseInt(NationID), Integer.parseInt(playerClass));
	}

	/**
	 * Returns the distinct first letters present, filtered by nation and class, as one string of A
	 * to Z in alphabet order followed by * when that value occurs.
	 */
	public static String getPlayerFirstLetters(int NationID, int playerClass) throws DBException {
		refreshFirstLetter();
		Database database = null;
		Hashtable<Character, Character> ht = new Hashtable<Character, Character>();
		StringBuilder LastNames = new StringBuilder();
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select FirstLetter from player where 1=1";
			// This overload filters for any NationID other than -1, so 0 filters on nation 0; the
			// class filter applies for any non-zero value.
			if (NationID != -1) {
				sql += " and NationID=" + NationID;
			}
			if (playerClass != 0) {
				sql += " and PlayerClass=" + playerClass;
			}
			sql += " group by FirstLetter order by FirstLetter";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				String name = rs.getString(1);
				if (name == null || name.length() < 1) {
					continue;
				}
				// Stored letters are uppercased, so "b" and "B" collapse into one entry.
				name = name.toUpperCase();
				char firstletter = name.charAt(0);
				// Key and value are the same character, which is why the contains check on values
				// below is equivalent to a key lookup.
				ht.put(firstletter, firstletter);
			}
			// Only A to Z and * can appear in the result; any other stored first character is
			// dropped.
			for (char letter = 'A'; letter <= 'Z'; letter++) {
				if (ht.contains(letter)) {
					LastNames.append(letter);
				}
			}
			if (ht.contains('*')) {
				LastNames.append('*');
			}

			return LastNames.toString();

		} catch (Exception e) {
			throw new DBException(e, "获取选手姓氏首字母列表", "PlayerDAO.getPlayerFirstLetters()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Leading and trailing spaces are skipped before taking the first character; a blank string
	 * throws StringIndexOutOfBoundsException.
	 */
	public static char getFirstLetter(String lastname) {
		return PlayerDAO.getFirstLetter(lastname.trim().charAt(0));
	}

	/**
	 * Uppercases the character and returns it if it is A to Z; otherwise looks it up in the table
	 * below and finally falls back to Hanzi1Pinyin.getShenmu1, uppercased. refreshFirstLetter uses
	 * this method, while the save and update methods call Hanzi1Pinyin.getShenmu1 directly.
	 */
	public static char getFirstLetter(char lastname) {
		lastname = Character.toUpperCase(lastname);
		if (lastname >= 'A' && lastname <= 'Z') {
			return lastname;
		}
		// The table alternates a character and its letter, so a hit at index i returns the
		// character at i + 1: 潘 at index 0 returns P. A-Z inputs have already returned, so a hit
		// is always on a table character.
		String duizhao = "潘P彭P沈S仇Q赵Z汪W许X钱Q邹Z庞P俞Y朱Z吴W姚Y余Y叶Y日R石S";
		int index = duizhao.indexOf(lastname);
		if (index >= 0) {
			return duizhao.charAt(index + 1);
		}
		return Character.toUpperCase(Hanzi1Pinyin.getShenmu1(lastname));
	}

	/**
	 * True when a PlayerHeadPhoto row exists for the ID, whatever its contents.
	 */
	public static boolean playerHasHeaderPhoto(int pid) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select PlayerID from PlayerHeadPhoto where PlayerID = " + pid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			throw new DBException(e, "判断棋手是否有头像", "PlayerDAO.playerHasHeaderPhoto()");
		} finally {
			if(database!=null) database.close();
		}
		return false;
	}

	/**
	 * Returns the stored title with Tools.removeScriptCode applied, or an empty string when the
	 * player has no photo row.
	 */
	public static String getPlayerHeaderPhotoTitle(int pid) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);
			String sql = "select Title from PlayerHeadPhoto where PlayerID = " + pid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				return Tools.removeScriptCode(rs.getString(1));
			}
			return "";
		} catch (Exception e) {
			throw new DBException(e, "判断棋手是否有头像", "PlayerDAO.getPlayerHeaderPhotoTitle()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Creates or updates the player's PlayerHeadPhoto row with title, length, extension and
	 * uploader, then writes the image bytes in a separate statement.
	 */
	public static void savePlayerHeadPhoto(int pid, String Title, InputStream is,
	                                       int length, String photoFileName,
	                                       SiteUser user) throws DBException {
		Database database = null;
		try {
			String sql;
			PreparedStatement ps;
			ResultSet rs;
			String ext = "jpg";
			// The extension is whatever follows the last dot: "a.b.png" gives "png", "photo" keeps
			// the default "jpg", and "photo." gives an empty extension.
			int p = photoFileName.lastIndexOf(".");
			if (p >= 0) {
				ext = photoFileName.substring(p + 1);
			}
			database = new Database();
			database.setAutoCommit(true);
			sql = "select PlayerID from PlayerHeadPhoto where PlayerID = " + pid;
			rs = database.queryAll(sql);
			// Without an existing row an insert creates one; otherwise the metadata columns are
			// updated in place, so a player keeps at most one row from this method.
			if (!rs.next()) {
				sql = "insert into PlayerHeadPhoto(PlayerID, Title, Length, Ext, UploadUserID) ";
				sql += "values(?, ?, ?, ?, ?)";
				ps = database.getPreparedStatement(sql);
				ps.setInt(1, pid);
				ps.setString(2, Title);
				ps.setInt(3, length);
				ps.setString(4, ext);
				ps.setInt(5, user.getID());
				ps.executeUpdate();
			} else {
				sql = "update PlayerHeadPhoto set Title = ?, Length = ?, Ext = ?, UploadUserID = ? " +
						" where PlayerID = ?";
				ps = database.getPreparedStatement(sql);
				ps.setString(1, Title);
				ps.setInt(2, length);
				ps.setString(3, ext);
				ps.setInt(4, user.getID());
				ps.setInt(5, pid);
				ps.executeUpdate();
			}
			// The image goes in only after the row is guaranteed to exist; setBinaryStream reads
			// length bytes from the caller's stream, which stays open for the caller to close.
			sql = "update PlayerHeadPhoto set HeaderImage = ? where PlayerID = ?";
			ps = database.getPreparedStatement(sql);
			ps.setBinaryStream(1, is, length);
			ps.setInt(2, pid);
			ps.executeUpdate();
			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "保存棋手头像出错", "PlayerDAO.savePlayerHeadPhoto()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Returns every player name starting with the given text after punctuation and spaces are
	 * removed, in name order, each passed through Tools.removeScriptCode.
	 */
	public static List<String> getPlayerNames1(String playerlastname) throws DBException {
		Database database = null;
		List<String> list = new ArrayList<String>();
		try {
			playerlastname = Tools.removePunctuation(playerlastname).replaceAll(" ", "");
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select name from player ";
			sql += "where name like ?";
			sql += " order by name";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, playerlastname.trim() + "%");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String name = Tools.removeScriptCode(rs.getString(1));
				list.add(name);
			}

			return list;

		} catch (Exception e) {
			throw new DBException(e, "获取选手列表", "PlayerDAO.getPlayerNames1()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * One suggestion entry for name lookup: DisplayText is the player's name and SearchText is
	 * either the same name or the pinyin form that matched.
	 */
	public static class GoogleText {
		String DisplayText;
		String SearchText;
		String Dan;
		String nation;
		int ID;

		public GoogleText(String DisplayText, String SearchText, int ID, String Dan, String nation) {
			this.DisplayText = DisplayText;
			this.SearchText = SearchText;
			this.ID = ID;
			this.Dan = Dan;
			this.nation = nation;
		}

		public String getDisplayText() {
			return DisplayText;
		}

		public String getSearchText() {
			return SearchText;
		}

		public int getID() {
			return ID;
		}

		public String getDan() {
			return Dan;
		}

		public String getNation() {
			return nation;
		}
	}

	/**
	 * Scans all players in name order and collects up to num suggestions whose name contains the
	 * input or whose full pinyin Hanzi1Pinyin.pinEqual accepts.
	 */
	public static List<GoogleText> getPlayerNames(String playerlastname, String sNUM) throws DBException {
		Database database = null;
		List<GoogleText> list = new ArrayList<GoogleText>();
		// sNUM is parsed before the try block, so non-numeric text throws NumberFormatException
		// rather than DBException.
		int num = Integer.parseInt(sNUM);
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select p.ID, p.name, p.Dan, n.name from player p,Nation n where p.NationID=n.ID order by p.name";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int ID = rs.getInt(1);
				String name = Tools.removeScriptCode(rs.getString(2).trim());
				String Dan = rs.getString(3);
				String nation = rs.getString(4);
				// A plain substring hit stores the name as its search text and skips the pinyin
				// conversion.
				if (name.indexOf(playerlastname) > -1) {
					list.add(new GoogleText(name, name, ID, Dan, nation));
				} else {
					// Only names without a substring hit are converted, and a pinyin match stores
					// the pinyin as the search text.
					String pinyin = Hanzi1Pinyin.getHanziQuanPin(name);
					if (Hanzi1Pinyin.pinEqual(pinyin, playerlastname)) {
						list.add(new GoogleText(name, pinyin, ID, Dan, nation));
					}
				}
				// The limit is tested after every row, so with num of 0 or less the loop stops
				// after the first player and at most one suggestion is returned.
				if (list.size() >= num) {
					break;
				}
			}

			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取选手姓名Hashtable出错", "PlayerDAO.getAllPlayerNames()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Maps every player name, trimmed and with all spaces removed, to its ID; when two players
	 * share a name, the row read later overwrites the earlier one.
	 */
	public static Hashtable<String, Integer> getAllPlayerNames() throws DBException {
		Database database = null;
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select id, name from player";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int id = rs.getInt(1);
				String name = rs.getString(2).trim();
				name = Tools.removeScriptCode(name.replace(" ", ""));
				ht.put(name, id);
			}

			return ht;

		} catch (Exception e) {
			throw new DBException(e, "获取选手姓名Hashtable出错", "PlayerDAO.getAllPlayerNames()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Same mapping as getAllPlayerNames, leaving out players whose class equals
	 * Player.getEnthusiastPlayerClass().
	 */
	public static Hashtable<String, Integer> getProPlayerNames() throws DBException {
		Database database = null;
		Hashtable<String, Integer> ht = new Hashtable<String, Integer>();
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select id, name from player where Playerclass<>" + Player.getEnthusiastPlayerClass();
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				int id = rs.getInt(1);
				String name = rs.getString(2).trim();
				name = Tools.removeScriptCode(name.replace(" ", ""));
				ht.put(name, id);
			}

			return ht;

		} catch (Exception e) {
			throw new DBException(e, "获取选手姓名Hashtable出错", "PlayerDAO.getAllPlayerNames()");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Returns the Name of the first player whose Name2 equals the argument exactly, or an empty
	 * string when none does.
	 */
	public static String getNameByName2(String Name2) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select name from player where name2=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, Name2);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return Tools.removeScriptCode(rs.getString(1));
			}
			return "";

		} catch (Exception e) {
			throw new DBException(e, "获取选手姓名出错", "PlayerDAO.getNameByName2(String)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Looks up the CName for a full foreign name in two passes and returns an empty string when
	 * neither finds a row.
	 */
	public static String getCNameIfForeign(String Name) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			// The first pass needs an exact match with JName1, one space, then JName2, so "A B"
			// matches but "AB" does not.
			String sql = "select CName from ForeignName where JName1 + ' ' + JName2=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, Name);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
			// The second pass removes every space on both sides, so "AB" or "A  B" can still match
			// JName1 "A" and JName2 "B".
			sql = "select CName from ForeignName where replace(JName1,' ','') + replace(JName2, ' ', '')=replace(?, ' ', '')";
			ps = database.getPreparedStatement(sql);
			ps.setString(1, Name);
			rs = ps.executeQuery();
			if (rs.next()) {
				return Tools.removeScriptCode(rs.getString(1));
			}
			return "";

		} catch (Exception e) {
			throw new DBException(e, "获取外国选手姓名的中文译名出错", "PlayerDAO.getCNameIfForeign(String)");
		} finally {
			if(database!=null) database.close();
		}
	}

	/**
	 * Reverse of getCNameIfForeign: returns JName1, a space and JName2 for the first row with this
	 * CName, or an empty string.
	 */
	public static String getFNameIfForeign(String CName) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select JName1+' '+JName2 from ForeignName where CName=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, CName);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				return Tools.removeScriptCode(rs.getString(1));
			}
			return "";

		} catch (Exception e) {
			throw new DBException(e, "获取外国选手姓名出错", "PlayerDAO.getFNameIfForeign(String)");
		} finally {
			if(database!=null) database.close();
		}
	}
}
