/*
 * Registers privilege functions and checks or edits which users hold them. A static
 * PrivilegeFunctions cache is filled from the PrivilegeFunction table on the first
 * registerFunction call. That cache decides whether a registration inserts a function, updates it
 * or leaves it alone. The other methods query the database directly instead of the cache. Per-user
 * grants are (UserID, FunctionName) rows in the Privilege table.
 */
package com.brirorio.configure;

import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;

public class Privilege {
	/**
	 * Shared, process-wide list of known functions. Init fills it once, and registerFunction
	 * extends it.
	 */
	static PrivilegeFunctions privilegeFunctions;
	static boolean init = false;

	static {
		privilegeFunctions = new PrivilegeFunctions();
	}

	private static void Init() throws DBException {
		if (init)
			return;
		// The flag is set before loading, so the table is read at most once per class load.
		init = true;
		retrieveAllFunctionFromDatabase();
	}

	private static void retrieveAllFunctionFromDatabase() throws DBException {
		Database database = null;
		try {
			database = new Database();
			String sql = "select FunctionName, Description, URL from PrivilegeFunction";
			sql += " order by FunctionName";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				privilegeFunctions.addFunction(new PrivilegeFunction(rs
						.getString(1), rs.getString(2), rs.getString(3)));
			}
		} catch (Exception e) {
			throw new DBException(e, "检索权限数据出错。",
					"Privalige.retrieveAllFunctionFromDatabase");
		} finally {
			if(database!=null) database.close();
		}
	}

	public static void registerFunction(String functionName, String description,
			Object jspclass) throws DBException {
		// Derives the page name from the runtime class name. For example, "a.b.admin_jsp" becomes
		// "admin" + ".jsp" = "admin.jsp".
		String jspclassname = jspclass.getClass().getName();
		int lastdotindex = jspclassname.lastIndexOf(".");
		int lastunderlineindex = jspclassname.lastIndexOf("_jsp");
		// With no dot, the name starts at index 0. With no "_jsp", the rest of the name is kept,
		// so "Foo" becomes "Foo.jsp".
		if (lastdotindex < 0)
			lastdotindex = -1;
		if (lastunderlineindex < 0)
			lastunderlineindex = jspclassname.length();

		String url = jspclassname.substring(lastdotindex + 1,
				lastunderlineindex)
				+ ".jsp";
		registerFunction(functionName, description, url);
	}

	public static void registerFunction(String functionName, String description,
			String url) throws DBException {
		// Init runs first so that find sees the functions already stored in the table.
		Init();
		PrivilegeFunction function = new PrivilegeFunction(functionName,
				description, url);
		// Matches by FunctionName only. A match whose description or URL differs is rewritten in
		// place and saved; an identical match causes no database write.
		int i = privilegeFunctions.find(function);
		if (i < 0) {
			privilegeFunctions.addFunction(function);
			function.saveFunctionToDatabase();
		} else {
			PrivilegeFunction old_function = privilegeFunctions.get(i);
			if (!old_function.equals(function)) {
				old_function.setFunctionName(functionName);
				old_function.setDescription(description);
				old_function.setURL(url);
				old_function.saveFunctionToDatabase();
			}
		}
	}

	/**
	 * Returns one Hashtable per function, in FunctionName order. The key "Privilege" maps to the
	 * function, and "has" maps to whether userid holds a grant row for it.
	 */
	public static ArrayList<Hashtable<String, Object>> getPrivilegeList(
			String userid) throws DBException {
		ArrayList<PrivilegeFunction> list = new ArrayList<PrivilegeFunction>();

		ArrayList<Hashtable<String, Object>> plist = new ArrayList<Hashtable<String, Object>>();
		Database database = null;
		try {
			database = new Database();
			String sql = "select ID, FunctionName, Description, URL, PUBLIC_ROLE from PrivilegeFunction";
			sql += " order by FunctionName";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()) {
				// PUBLIC_ROLE equal to 1 sets the public flag. Any other value, including an SQL
				// NULL read as 0, gives false.
				PrivilegeFunction privilegeFunction = new PrivilegeFunction(rs
						.getString(1), rs.getString(2), rs.getString(3), rs
						.getString(4), rs.getInt(5) == 1);
				list.add(privilegeFunction);
			}
			rs.close();
			// Runs one grant query per function, all on the same connection, so n functions cost
			// n+1 queries.
			for (int i = 0; i < list.size(); i++) {
				PrivilegeFunction privilegeFunction = list.get(i);
				sql = "select FunctionName from privilege where userid=?";
				sql += " and FunctionName=?";
				PreparedStatement ps = database.getPreparedStatement(sql);
				ps.setString(1, userid);
				ps.setString(2, privilegeFunction.getFunctionName());
				rs = ps.executeQuery();
				Hashtable<String, Object> pro = new Hashtable<String, Object>();
				pro.put("Privilege", privilegeFunction);
				boolean hasPrivilege = false;
				if (rs.next()) {
					hasPrivilege = true;
				}
				pro.put("has", new Boolean(hasPrivilege));
				plist.add(pro);
				rs.close();
			}

		} catch (Exception e) {
			throw new DBException(e, "检索用户的权限出错。",
					"Privalige.getPrivilegeList");
		} finally {
			if(database!=null) database.close();
		}
		return plist;
	}

	public static void UpdatePrivilege(String Userid, String FunctionName,
			boolean has) throws DBException {
		Database database = null;
		try {
			database = new Database();
			// Autocommit is off, so each write below is committed explicitly. When the stored
			// state already matches has, nothing is written.
			database.setAutoCommit(false);
			String sql = "select count(*) from Privilege";
			sql += " where UserID=?";
			sql += " and FunctionName=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			ps.setString(1, Userid);
			ps.setString(2, FunctionName);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				// A count of zero means the user has no grant row yet, so one is inserted only
				// when has is true.
				if (rs.getInt(1) <= 0) {
					if (has == true) {
						sql = "insert into Privilege(UserID, FunctionName) ";
						sql += "values(?, ?)";
						ps = database.getPreparedStatement(sql);
						ps.setString(1, Userid);
						ps.setString(2, FunctionName);
						ps.executeUpdate();
						database.commit();
					}
				} else if (has == false) {
					sql = "delete Privilege ";
					sql += " where UserID=?";
					sql += " and FunctionName=?";
					ps = database.getPreparedStatement(sql);
					ps.setString(1, Userid);
					ps.setString(2, FunctionName);
					ps.executeUpdate();
					database.commit();
				}
			}
		} catch (Exception e) {
			throw new DBException(e, "修改用户的权限出错。",
					"Privalige.UpdatePrivilege");
		} finally {
			if(database!=null) database.close();
		}
	}

	public static boolean UserHasPrivilege(SiteUser User, String... FunctionNames)
			throws DBException {
		// A user whose ID is 0 skips the lookup and is granted every function.
		if (User.getID() == 0)
			return true;

		boolean has = false;
		Database database = null;
		try {
			database = new Database();
			// Builds one OR list so a single count answers whether the user holds any of the
			// names. For example, ("a","b") adds "(FunctionName='a' or FunctionName='b')". At
			// least one name is expected, because the closing parenthesis comes with the last
			// name.
			String sql = "select count(*) from Privilege";
			sql += " where UserID=" + User.getID() + " and (";
			for (int i = 0; i < FunctionNames.length; i++) {
				if (i < FunctionNames.length - 1) {
					sql += "FunctionName='" + FunctionNames[i] + "' or ";
				} else {
					sql += "FunctionName='" + FunctionNames[i] + "')";
				}
			}
			ResultSet rs = database.queryAll(sql);

			if (rs.next())
				if (rs.getInt(1) > 0)
					has = true;
		} catch (Exception e) {
			throw new DBException(e, "获取用户的权限出错。",
					"Privalige.UserHasPrivilege");
		} finally {
			if(database!=null) database.close();
		}
		return has;
	}

}
