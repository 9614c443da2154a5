/*
 * Holds one link row (ID, name, link, order code) and exposes a shared EntityDAO built from an
 * EntityDescriptor. The descriptor supplies the table name, column lists, ordering and SQL text.
 * It maps each ResultSet row to a FrendshipLink by column position, so the select list and
 * constructor argument order must stay aligned.
 */
package com.brirorio.util;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.common.dao.EntityDescriptor;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FrendshipLink {

	int ID;
	String Name;
	String Link;
	int Ordercode;
	
	
	public FrendshipLink(int ID, String name, String link, int ordercode) {
		this.ID = ID;
		Name = name;
		Link = link;
		Ordercode = ordercode;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getLink() {
		return Link;
	}
	public void setLink(String link) {
		Link = link;
	}
	public int getOrdercode() {
		return Ordercode;
	}

	public void setOrdercode(int ordercode) {
		Ordercode = ordercode;
	}
	
	static EntityDescriptor<FrendshipLink> descriptor=new EntityDescriptor<FrendshipLink>(){

		public boolean PrimaryKeyIsIdentity() {
			return false;
		}
		// Reads columns by position 1 to 4, matching the order in getSelectField.
		public FrendshipLink fromResult(ResultSet rs) throws SQLException {
			return new FrendshipLink(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getInt(4));
		}

		public String getFrom() {
			return "FrendshipLink";
		}

		public String getInsertFiled(int num) {
			return "ID, Name, Link, Ordercode";
		}

		public String getMainTable() {
			return "FrendshipLink";
		}

		public String getMainTableAbbreviation() {
			return "";
		}

		public String getMainTablePrimaryKey() {
			return "ID";
		}

		public String getOrder() {
			return "Ordercode";
		}

		public String getSelectField() {
			return "ID, Name, Link, Ordercode";
		}

		// Parameters bind in the order Name, Link and Ordercode, then ID for the where clause.
		public String getUpdateSQL(int num) {
			return "update FrendshipLink set Name=?,Link=?,Ordercode=? where ID=?";
		}

		public String getWhere() {
			return null;
		}

		// Returns true exactly when both IDs are equal.
		public boolean isDistinct(FrendshipLink t1, FrendshipLink t2) {
			if (t1.getID()==t2.getID())
				return true;
			else
				return false;
		}
		
	};
	
	/**
	 * Static initialisers run in textual order, so descriptor is already set when this DAO is
	 * built.
	 */
	public static EntityDAO<FrendshipLink> dao=new EntityDAO<FrendshipLink>(descriptor);

	
}
