/*
 * Reads every row's integer id and text column from a caller-named table into a list of IDString
 * pairs. The table and column names are first passed through Tools.removeScriptCode, and any
 * failure is rethrown as a DBException.
 */
package com.brirorio.manager;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class RemoveInjection {
	/**
	 * Holds one row's id and its text content as read by the query.
	 */
	static class IDString {
		int ID;
		String Content;
	}

	public static void removeScriptCode(String table, String idcolumn, String stringcolumn) throws DBException {
		// Table and column names cannot be bound as JDBC parameters, so they are filtered here and
		// then concatenated into the select.
		table = Tools.removeScriptCode(table);
		idcolumn = Tools.removeScriptCode(idcolumn);
		stringcolumn = Tools.removeScriptCode(stringcolumn);

		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			List<IDString> list = new ArrayList<IDString>();
			String sql = "select " + idcolumn + "," + stringcolumn + " from " + table;

			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				IDString is = new IDString();
				is.ID = rs.getInt(1);
				is.Content = rs.getString(2);
				list.add(is);
			}

			rs.close();

		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e.toString() + "RemoveInjection.removeScriptCode(String, String)");
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
}
