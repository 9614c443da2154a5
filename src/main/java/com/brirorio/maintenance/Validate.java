package com.brirorio.maintenance;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;

class Validate 
{
	String validateSql;

	/**
	 * Builds a prefix ending in "=" that used() appends the value to. A statement given to the
	 * other constructor must end the same way.
	 */
	public Validate(String table, String column) 
	{
		validateSql= "select " + column + " from " + table + " where " + column + "=";
	}
	
	public Validate(String sql) 
	{
		validateSql= sql;
	}
	
	/** Checks whether the value occurs, first as a number and then as a quoted string. */
	public boolean used(String value) throws DBException 
	{
		boolean exsists= false;
		Database database= null;
		try 
		{
			database= new Database();
			String sql;
			ResultSet rs;
			// only plain numbers are placed into the statement unquoted
			if (value != null && value.matches("-?\\d+(\\.\\d+)?")) {
				sql= validateSql + value;
				rs= database.queryAll(sql);
				if (rs.next()) exsists= true;
				rs.close();
			}
			// The quoted form runs when the numeric query found nothing or the value is not a
			// plain number. A null value is queried as the text 'null'.
			if(!exsists){
				// Doubling single quotes keeps the value inside one SQL string literal.
				sql= validateSql+ "'"+ String.valueOf(value).replace("'", "''")+"'";
				rs= database.queryAll(sql);
				if (rs.next()) exsists= true;
				rs.close();
			}
		} 
		catch (Exception e) 
		{
			throw new DBException(e, "判断是否使用过ID数值时出错。", "Validate.used");
		}
		finally
		{
			database.close();
		}
		return exsists;
	}
}
