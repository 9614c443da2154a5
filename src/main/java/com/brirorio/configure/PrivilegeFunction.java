/*
 * Value object for one privilege function (ID, name, description, URL and public-role flag) that
 * can write itself to the PrivilegeFunction table. The cache in Privilege identifies functions by
 * name only. Full equality also compares description and URL, and Privilege.registerFunction uses
 * it to decide whether to save again.
 */
package com.brirorio.configure;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PrivilegeFunction {

	/**
	 * The ID is kept as text. Constructors without an ID set "0" until saveFunctionToDatabase
	 * assigns one on insert.
	 */
	String ID;
	String FunctionName;
	String Description;
	String URL;
	boolean Public_role;

	public PrivilegeFunction(String Function, String Description, String URL) {
		super();
		ID = "0";
		FunctionName = Function;
		this.Description = Description;
		this.URL = URL;
		Public_role = false;
	}

	public PrivilegeFunction(String Function, String Description, String URL,
			boolean Public_role) {
		super();
		ID = "0";
		FunctionName = Function;
		this.Description = Description;
		this.URL = URL;
		this.Public_role = Public_role;
	}

	public PrivilegeFunction(String ID, String Function, String Description,
			String URL) {
		super();
		this.ID = ID;
		FunctionName = Function;
		this.Description = Description;
		this.URL = URL;
		Public_role = false;
	}

	public PrivilegeFunction(String ID, String Function, String Description,
			String URL, boolean Public_role) {
		super();
		this.ID = ID;
		FunctionName = Function;
		this.Description = Description;
		this.URL = URL;
		this.Public_role = Public_role;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setFunctionName(String FunctionName) {
		this.FunctionName = FunctionName;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public void setPublicRole(boolean Public_role) {
		this.Public_role = Public_role;
	}

	public String getID() {
		return ID;
	}

	public String getFunctionName() {
		return FunctionName;
	}

	public String getDescription() {
		return Description;
	}

	public String getURL() {
		return URL;
	}

	public boolean isPublicRole() {
		return Public_role;
	}

	/**
	 * Compares names only, which is what PrivilegeFunctions.find relies on.
	 */
	public boolean equalsFunctionName(PrivilegeFunction object) {
		if (FunctionName.equals(object.FunctionName))
			return true;
		else
			return false;
	}

	/**
	 * This overloads equals(Object) rather than overriding it, so collection lookups still use
	 * identity. ID and Public_role are not compared.
	 */
	public boolean equals(PrivilegeFunction object) {
		if (FunctionName.equals(object.FunctionName)
				&& Description.equals(object.Description)
				&& URL.equals(object.URL)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inserts a row when none has this name, otherwise updates the description and URL by name.
	 * Both paths run in one transaction, committed at the end.
	 */
	public void saveFunctionToDatabase() throws DBException {
		Database database = null;
		try {
			database = new Database();
			database.setAutoCommit(false);
			String sql = "select count(*) from PrivilegeFunction where FunctionName='";
			sql += FunctionName + "'";
			ResultSet rs = database.queryAll(sql);
			if (rs.next());
			{
				if (rs.getInt(1) == 0) {
					long maxid = 0;
					// The new ID is max(id)+1, read in the same transaction. An empty table gives
					// a NULL max, read as 0, so the first ID is 1.
					sql = "select max(id) from PrivilegeFunction";
					rs = database.queryAll(sql);
					if (rs.next()) {
						maxid = rs.getInt(1);
					} else {
						maxid = 0;
					}
					maxid++;
					sql = "insert into PrivilegeFunction(ID,FunctionName, Description, URL) ";
					sql += "values(?, ?, ?, ?)";
					PreparedStatement ps = database.getPreparedStatement(sql);
					ps.setLong(1, maxid);
					ps.setString(2, FunctionName);
					ps.setString(3, Description);
					ps.setString(4, URL);
					ps.executeUpdate();
					// Only the insert path assigns ID; an update leaves the ID as constructed.
					ID = maxid + "";
				} else {
					sql = "update PrivilegeFunction set Description = ?, URL = ?";
					sql += " where FunctionName = ?";
					PreparedStatement ps = database.getPreparedStatement(sql);
					ps.setString(1, Description);
					ps.setString(2, URL);
					ps.setString(3, FunctionName);
					ps.executeUpdate();
				}
			}
			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "保存权限数据出错。",
					"PrivilegeFunction.saveFunctionToDatabase");
		} finally {
			if(database!=null) database.close();
		}
	}
}
