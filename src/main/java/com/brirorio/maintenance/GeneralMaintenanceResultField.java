/*
 * Holds one column value in string, double, long and date forms at once, so callers can read
 * whichever form the column's type needs. Each constructor fills every form from its single input,
 * using 0 or the epoch where the input cannot be converted, and keeps the column.
 */
package com.brirorio.maintenance;

import com.brirorio.util.DateFunc;
import com.brirorio.util.Tools;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralMaintenanceResultField {
	int Type;
	String stringResult;
	double doubleResult;
	long longResult;
	java.util.Date dateResult;
	GeneralMaintenanceColumn Column;

	public GeneralMaintenanceResultField(String Result,
			GeneralMaintenanceColumn Column) {
		if (Result == null)
			Result = "";
		// Null becomes the empty string before script code is removed, so every parse below
		// receives a string.
		Result = Tools.removeScriptCode(Result);
		Type = Column.getType();
		stringResult = Result;
		try {
			doubleResult = Double.parseDouble(Result);
		} catch (Exception e) {
			doubleResult = 0;
		}
		try {
			longResult = Long.parseLong(Result);
		} catch (Exception e) {
			longResult = 0;
		}
		// Date and time is tried first, then date only; if both fail dateResult is the epoch (time
		// 0), not null, so "abc" yields 0, 0 and the epoch.
		try {
			dateResult = DateFunc.getDatetimeOf(Result);
		} catch (ParseException e) {
			try {
				dateResult = DateFunc.getDateOf(Result);
			} catch (ParseException e1) {
				dateResult = new Date();
				dateResult.setTime(0);
			}
		}
		this.Column = Column;
	}

	public GeneralMaintenanceResultField(double Result,
			GeneralMaintenanceColumn Column) {
		Type = Column.getType();
		// Groups thousands with at most two decimals, so 1234567.891 becomes "1,234,567.89"; the
		// long cast drops the fraction.
		stringResult = new java.text.DecimalFormat("###,###.##").format(Result);
		doubleResult = Result;
		longResult = (long) Result;
		dateResult = new Date();
		this.Column = Column;
	}

	public GeneralMaintenanceResultField(long Result,
			GeneralMaintenanceColumn Column) {
		Type = Column.getType();
		stringResult = Result + "";
		doubleResult = Result;
		longResult = Result;
		dateResult = new Date();
		this.Column = Column;
	}

	public GeneralMaintenanceResultField(Date Result,
			GeneralMaintenanceColumn Column) {
		Type = Column.getType();
		// A null date gives "" and a null dateResult; DATETIME columns get the time of day, other
		// types only year, month and day.
		stringResult = (Result == null) ? ""
				: (Type == GeneralMaintenanceColumn.DATETIME) ? new SimpleDateFormat(
						"yyyy.MM.dd HH:mm.ss").format(Result)
						: new SimpleDateFormat("yyyy.MM.dd").format(Result);
		doubleResult = 0;
		longResult = 0;
		dateResult = Result;
		this.Column = Column;
	}

	public int getType() {
		return Column.getType();
	}

	public GeneralMaintenanceColumn getColumn() {
		return Column;
	}

	public String getResultString() {
		return stringResult;
	}

	public Date getResultDate() {
		return dateResult;
	}

	public long getResultLong() {
		return longResult;
	}

	public double getResultDouble() {
		return doubleResult;
	}

	/**
	 * Only a long value of exactly 1 counts as true, matching the "1" and "0" the servlet stores
	 * for checkboxes.
	 */
	public boolean getResultBoolean() {
		if (longResult == 1L)
			return true;
		return false;
	}
	
	public java.sql.Date getResultSqlDate() {
		return (dateResult == null) ? null : new java.sql.Date(dateResult.getTime());
	}
}
