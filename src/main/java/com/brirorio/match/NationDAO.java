/*
 * Reads and writes Nation rows. Each method opens its own Database, runs its SQL and closes the
 * connection in finally, wrapping any exception in DBException. saveNation is static synchronized,
 * so calls to it are serialized while it reads max(id) and inserts max plus one. The read methods
 * fill Nation fields directly, bypassing the constructor's name trimming.
 */
package com.brirorio.match;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class NationDAO {

	public static synchronized void saveNation(Nation nation) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			// On an empty table, max(id) is SQL NULL, which getInt returns as 0, so the first
			// nation gets ID 1.
			int id = 0;
			String sql = "select max(id) from Nation";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				id = rs.getInt(1);
			}
			id++;

			sql = "insert into Nation(ID, Name, Code)";
			sql += " values(?, ?, ?)";
			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setInt(1, id);
			// The raw fields are stored, not the trimmed values that getName and getCode return.
			ps.setString(2, nation.Name);
			ps.setString(3, nation.Code);
			ps.executeUpdate();
			
			

			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "保存国籍信息出错。",
					"NationDAO.saveNation(nation)");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	public static void updateNation(Nation nation) throws DBException{
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			database.commit();

			String sql = "update Nation set Name=?, Code=?";
			sql += " where ID=?";
			PreparedStatement ps = database.getPreparedStatement(sql);

			ps.setString(1, nation.Name);
			ps.setString(2, nation.Code);
			ps.setInt(3, nation.ID);
			ps.executeUpdate();
			
			

			// This commit applies the update, since auto-commit was switched off above.
			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "修改国籍信息出错。",
					"NationDAO.updateNation(nation)");
		} finally {
			if(database!=null) database.close();
		}
	}
	
	public static List<Nation> getNationList() throws DBException {
		List<Nation> list = new ArrayList<Nation>();
		
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			// Rows come back sorted by Code; an empty table gives an empty list.
			String sql = "select ID, Name, Code from Nation order by Code";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				Nation nation = new Nation();
				nation.ID = rs.getInt(1);
				nation.Name = rs.getString(2);
				nation.Code = rs.getString(3);
				list.add(nation);
			}

			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取国籍信息列表出错。",
					"NationDAO.getNationList()");
		} finally {
			if (database != null)
				database.close();
		}
	}

	public static Nation getNationByID(int ID) throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			String sql = "select ID, Name, Code";
			sql += " from Nation where ID=" + ID;
			ResultSet rs = database.queryAll(sql);
			// An unknown ID returns null rather than throwing.
			if (!rs.next())
				return null;

			Nation nation = new Nation();
			nation.ID = rs.getInt(1);
			nation.Name = rs.getString(2);
			nation.Code = rs.getString(3);
			
			return nation;
		} catch (Exception e) {
			throw new DBException(e, "获取国籍信息出错。",
					"NationDAO.getNationByID(int)");
		} finally {
			if(database!=null) database.close();
		}
	}
}
