/*
 * Static lookups of settings in the Configure table, by name or by numeric id. Each lookup opens
 * its own Database, reads only the first matching row, and closes the connection in finally. The
 * methods differ in the column read (StringValue, intValue or LongValue) and in how they fail.
 * Most wrap errors in a DBException, while the id-based string lookup logs the error and returns
 * its default. When no row matches, the result is the caller's default or the initial value.
 */
package com.brirorio.configure;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.ResultSet;

public class Configure {

	public static String getConfigureStringValue(String configurename)
			throws DBException {
		String value = "";
		Database database = null;
		try {
			database = new Database();
			String sql = "select StringValue from Configure where name = '"
					+ configurename + "'";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				// getString gives null for an SQL NULL column, so callers can get null even though
				// value starts as a string.
				value = rs.getString(1);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException(e, "获取参数出错:" + configurename,
					"Configure.getConfigureStringValue");
		} finally {
			// Runs on both success and error. The null check covers the case where the Database
			// constructor itself failed.
			if(database!=null) database.close();
		}
		return value;
	}

	public static String getConfigureStringValue(int configureid,
			String defaultValue) {
		String value = defaultValue;
		Database database = null;
		try {
			database = new Database();
			String sql = "select StringValue from Configure where id = "
					+ configureid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				value = rs.getString(1);
			}
			rs.close();
		} catch (Exception e) {
			// Unlike the other lookups, a failure is only logged here, and the caller gets the
			// default instead of an exception.
			ExceptionLog.log(e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return value;
	}

	/*
	 * 返回配件表中指定id的数字型的参数值
	 */
	public static long getConfigureLongValue(int configureid, long defaultValue)
			throws DBException {
		long value = defaultValue;
		Database database = null;
		try {
			database = new Database();
			// This reads intValue, while getConfigureIntegerValue reads LongValue, so the same id
			// can yield different numbers from the two methods.
			String sql = "select intValue from Configure where id = "
					+ configureid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				// A matching row with an SQL NULL gives 0 from getLong, not the default, because
				// the default is replaced whenever a row exists.
				value = rs.getLong(1);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException(e, "获取参数出错:id=" + configureid,
					"Configure.getConfigureStringValue");
		} finally {
			if(database!=null) database.close();
		}
		return value;
	}

	/**
	 * 返回配件表中name的数字型的参数(失败不试图返回默认值)
	 * 
	 * @param configurename
	 * @return
	 * @throws DBException
	 */
	public static long getConfigureIntegerValue(String configurename)
			throws DBException {
		// Returns 0 when no row matches, which callers cannot tell apart from a stored 0.
		long value = 0;
		Database database = null;
		try {
			database = new Database();
			String sql = "select LongValue from Configure where name = '"
					+ configurename + "'";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				value = rs.getLong(1);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException(e, "获取参数出错:" + configurename,
					"Configure.getConfigureIntegerValue");
		} finally {
			if(database!=null) database.close();
		}
		return value;
	}

	/**
	 * 返回配件表中ID的数字型数据
	 * 
	 * @param configureid
	 * @return
	 * @throws DBException
	 */
	public static long getConfigureIntegerValue(int configureid)
			throws DBException {
		long value = 0;
		Database database = null;
		try {
			database = new Database();
			String sql = "select LongValue from Configure where id = "
					+ configureid;
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				value = rs.getLong(1);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException(e, "获取参数出错:id=" + configureid,
					"Configure.getConfigureIntegerValue");
		} finally {
			if(database!=null) database.close();
		}
		return value;
	}

	/**
	 * 返回配件表中name的数字型的参数(提供默认值)
	 * 
	 * @param configurename
	 * @param defaultvalue
	 * @return
	 * @throws DBException
	 */
	public static long getConfigureIntegerValue(String configurename,
			long defaultvalue) throws DBException {
		// The default is used only when no row matches. A database failure still throws.
		long value = defaultvalue;
		Database database = null;
		try {
			database = new Database();
			String sql = "select LongValue from Configure where name = '"
					+ configurename + "'";
			ResultSet rs = database.queryAll(sql);
			if (rs.next()) {
				value = rs.getLong(1);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException(e, "获取参数出错:" + configurename,
					"Configure.getConfigureIntegerValue");
		} finally {
			if(database!=null) database.close();
		}
		return value;
	}

	/**
	 * 返回每页显示信息(信件)数量，
	 * 
	 * @return 默认返回100
	 */
	public static int getMessageNumberPerPage() {
		try {
			// Returns 100 both when the setting is absent and, through the catch, when the lookup
			// fails. The long is narrowed to int, so a stored 4294967396 becomes 100.
			return (int) Configure.getConfigureIntegerValue(
					"NumberOfMessagePerPage", 100);
		} catch (Exception e) {
			return 100;
		}
	}

}
