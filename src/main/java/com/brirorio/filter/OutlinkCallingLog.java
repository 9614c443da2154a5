/*
 * Value object for one recorded call of an outbound link, pairing the calling address with the
 * target URL and the call time. A descriptor maps it to a database table for a generic EntityDAO.
 * saveOutlinkCallingLog inserts a new row through that DAO; it prints database errors but does not
 * pass them on.
 */
package com.brirorio.filter;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.common.dao.EntityDescriptor;
import com.brirorio.database.DBException;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 功能：友情链接调用记录
 *
 */
public class OutlinkCallingLog {
	int ID;
	String Caller;
	String URL;
	Date CallDatetime;
	
	public OutlinkCallingLog(int id,String caller,String url, Date callDatetime) {
		ID = id;
		Caller = caller;
		URL = url;
		CallDatetime = callDatetime;
	}
	public int getID() {
		return ID;
	}
	public void setID(int id) {
		ID = id;
	}
	public String getCaller() {
		return Caller;
	}
	public void setCaller(String caller) {
		Caller = caller;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String url) {
		URL = url;
	}
	public Date getCallDatetime() {
		return CallDatetime;
	}
	public String getCallDatetimeString(){
		return String.format("%1$tF %1$tT",CallDatetime);
	}
	public void setCallDatetime(Date callDatetime) {
		CallDatetime = callDatetime;
	}
	
	/**
	 * The key is an identity column, so inserts list only Caller and URL and leave the ID to the
	 * database. CallDatetime is not among the insert fields either.
	 */
	static EntityDescriptor<OutlinkCallingLog> descriptor = new EntityDescriptor<OutlinkCallingLog>(){

		public boolean PrimaryKeyIsIdentity() {
			return true;
		}

		public OutlinkCallingLog fromResult(ResultSet rs) throws SQLException {
			// Columns are read in select-field order, and the timestamp's milliseconds are kept in
			// a java.sql.Date.
			return new OutlinkCallingLog(rs.getInt(1), rs.getString(2), rs.getString(3), new Date(rs.getTimestamp(4).getTime()));
		}

		public String getFrom() {
			return "FrendshipLinkCall";
		}

		public String getInsertFiled(int num) {
			return "Caller, URL";
		}

		public String getMainTable() {
			return "FrendshipLinkCall";
		}

		public String getMainTableAbbreviation() {
			return "";
		}

		public String getMainTablePrimaryKey() {
			return "ID";
		}

		public String getOrder() {
			return "ID";
		}

		public String getSelectField() {
			return "ID, Caller, URL, CallDatetime";
		}

		@Override
		public String getUpdateSQL(int num) {
			return null;
		}

		@Override
		public String getWhere() {
			return null;
		}

		// Returns true when both entries share an ID.
		public boolean isDistinct(OutlinkCallingLog t1, OutlinkCallingLog t2) {
			if (t1.getID()==t2.getID())
				return true;
			return false;
		}
	};
	
	public static EntityDAO<OutlinkCallingLog>  dao = new EntityDAO<OutlinkCallingLog> (descriptor);

	public static void saveOutlinkCallingLog(String caller,String url){
		try {
			// caller and url follow a leading 0, in line with the two insert fields. A DBException
			// is printed and swallowed, so callers never see a failure.
			dao.saveEntity(0, caller, url);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}
}
