/*
 * Collects usage checks for an ID value, each built from a table and column or from raw SQL;
 * canDelete runs them in order, returns false at the first check that finds the value, and true
 * otherwise.
 */
package com.brirorio.maintenance;

import com.brirorio.database.DBException;

import java.util.Vector;

public class GeneralMaintenanceValidate {
	Vector<Validate> vector= new Vector<Validate>();
	int count = 0;
	public GeneralMaintenanceValidate() {
		vector= new Vector<Validate>();
		count=0;
	}
	public void add(String table, String column) {
		vector.add(count,new Validate(table,column));
		count++;
	}
	public void add(String sql) {
		vector.add(count,new Validate(sql));
		count++;
	}
	public boolean canDelete(String IDValue) throws DBException {
		Validate validate;
		int index = 0;
		while (index < count) {
			validate = vector.get(index++);
			if (validate.used(IDValue))
				return false;
		}
		return true;
	}	
}
