/*
 * Holds one day's weather record and reads and writes the Weather table. Each static method opens
 * its own Database, runs one query or statement, and closes it in finally. Any exception is
 * wrapped in a DBException carrying a message and the method name. getWeather is the single-day
 * lookup; the today, yesterday and tomorrow helpers only format a date for it, and addWeather
 * calls it first to choose between insert and update. The list methods return rows newest first,
 * or the distinct Status and Wind values ordered by how often they occur.
 */
package com.brirorio.util;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Weather {

	/**
	 * Defaults to the moment of construction. getWeather leaves it that way when no row matches,
	 * and addWeather relies on this to tell a missing day from a stored one.
	 */
	Date WeatherDate = new Date();
	/**
	 * Starts empty, so a newly built object counts as empty for isEmpty until a Status is set.
	 */
	String Status = "";
	String Wind = "";
	String Description = "";
	String Memo = "";
	double HighTemperature = 0;
	double LowTeperature = 0;

	public void setWeatherDate(Date date) {
		WeatherDate = date;
	}

	public void setStatus(String Status) {
		this.Status = Status;
	}

	public void setWind(String Wind) {
		this.Wind = Wind;
	}

	public void setDescription(String Description) {
		this.Description = Description;
	}

	public void setMemo(String Memo) {
		this.Memo = Memo;
	}

	public void setHighTemperature(double HighTemperature) {
		this.HighTemperature = HighTemperature;
	}

	public void setLowTeperature(double LowTeperature) {
		this.LowTeperature = LowTeperature;
	}

	public Date getWeatherDate() {
		return WeatherDate;
	}

	/**
	 * Uses the same DateFunc.DateToString conversion that the today, yesterday and tomorrow
	 * helpers use to build the lookup key for getWeather.
	 */
	public String getWeatherDateString() {
		return DateFunc.DateToString(WeatherDate);
	}

	public String getStatus() {
		return Status;
	}

	public String getWind() {
		return Wind;
	}

	public String getDescription() {
		return Description;
	}

	public String getMemo() {
		return Memo;
	}

	public double getHighTemperature() {
		return HighTemperature;
	}

	public String getHighTemperatureString() {
		return MathTools.format("###.#", HighTemperature);
	}

	public double getLowTemperature() {
		return LowTeperature;
	}

	public String getLowTemperatureString() {
		return MathTools.format("###.#", LowTeperature);
	}

	/**
	 * An empty Status is the "no record" marker. getWeather returns such an object when no row
	 * matches, and also when the stored Status is null or empty.
	 */
	public boolean isEmpty() {
		return this.Status.equals("");
	}

	/**
	 * Returns every row, newest WeatherDate first; an empty table yields an empty list rather than
	 * null.
	 */
	public static ArrayList<Weather> getWeatherList() throws DBException {
		ArrayList<Weather> list = new ArrayList<Weather>();
		Database database = null;
		try {
			database = new Database();
			StringBuffer sql = new StringBuffer(
					"select WeatherDate, Status, Wind, HighTemperature, LowTemperature, Description, Memo ");
			sql.append("from Weather order by WeatherDate desc");
			ResultSet rs = database.queryAll(sql.toString());
			while (rs.next()) {
				Weather weather = new Weather();
				// Copies the java.sql.Date into a plain java.util.Date.
				weather.setWeatherDate(new Date(rs.getDate(1).getTime()));
				// String columns are copied as returned, without the null-to-empty step that
				// getWeather applies.
				weather.setStatus(rs.getString(2));
				weather.setWind(rs.getString(3));
				// JDBC getDouble returns 0 for a NULL column, so a missing temperature reads as 0.
				weather.setHighTemperature(rs.getDouble(4));
				weather.setLowTeperature(rs.getDouble(5));
				weather.setDescription(rs.getString(6));
				weather.setMemo(rs.getString(7));
				list.add(weather);
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取天气列表出错。", "Weather.getWeatherList");
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Matches rows whose WeatherDate, converted by Database.DateColumnToDateString, equals date,
	 * which is bound as a parameter. With no match the fresh object is returned unchanged: Status
	 * is empty and WeatherDate is the time of construction.
	 */
	public static Weather getWeather(String date) throws DBException {
		Weather weather = new Weather();
		Database database = null;
		try {
			database = new Database();
			StringBuffer sql = new StringBuffer(
					"select WeatherDate, Status, Wind, HighTemperature, LowTemperature, Description, Memo ");
			sql.append("from Weather where ").append(Database.DateColumnToDateString("WeatherDate")).append("=?");
			PreparedStatement ps = database.getPreparedStatement(sql.toString());
			ps.setString(1, date);
			ResultSet rs = ps.executeQuery();
			// Only the first matching row is read; any later ones are ignored.
			if (rs.next()) {
				weather.setWeatherDate(new Date(rs.getDate(1).getTime()));
				String Status = rs.getString(2);
				String Wind = rs.getString(3);
				double HighTemperature = rs.getDouble(4);
				double LowTeperature = rs.getDouble(5);
				String Description = rs.getString(6);
				String Memo = rs.getString(7);
				// Nulls become empty strings so the getters never return null for a found row; a
				// row with a null Status therefore also tests as isEmpty.
				if (Status == null) {
					Status = "";
				}
				if (Wind == null) {
					Wind = "";
				}
				if (Description == null) {
					Description = "";
				}
				if (Memo == null) {
					Memo = "";
				}

				weather.setStatus(Status);
				weather.setWind(Wind);
				weather.setHighTemperature(HighTemperature);
				weather.setLowTeperature(LowTeperature);
				weather.setDescription(Description);
				weather.setMemo(Memo);
			}
		} catch (Exception e) {
			throw new DBException(e, "获取天气出错。", "Weather.getWeather");
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return weather;
	}

	/**
	 * Today comes from Database.getNow, while the yesterday and tomorrow helpers below start from
	 * the JVM clock through Calendar.
	 */
	public static Weather getTodayWeather() throws DBException {
		Date today = Database.getNow();
		String todayString = DateFunc.DateToString(today);
		return getWeather(todayString);
	}

	public static Weather getYeatodayWeather() throws DBException {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over month and year, so on the first of a month this lands on the
		// last day of the previous month.
		calendar.add(Calendar.DATE, -1);
		Date yestoday = calendar.getTime();
		String yestodayString = DateFunc.DateToString(yestoday);
		return getWeather(yestodayString);
	}

	public static Weather getTomorrowWeather() throws DBException {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, +1);
		Date tomorrow = calendar.getTime();
		String tomorrowString = DateFunc.DateToString(tomorrow);
		return getWeather(tomorrowString);
	}

	/**
	 * Weather:将date日的天气情况进行插入或更新操作
	 */
	public static void addWeather(String date, String Status, String Wind,
			String Description, String Memo, String HighTemperature,
			String LowTemperature) throws DBException {
		Database database = null;
		try {
			// 首先查看数据库中是否有date日的天气情况，再决定按照插入 还是更新 的方式存入
			Weather weather = getWeather(date);
			database = new Database();
			// With autocommit off, the insert or update takes effect only at commit. The
			// getWeather call above used its own separate connection.
			database.setAutoCommit(false);

			// A stored day carries its own date; the object for a missing day, the time it was made.
			if (!DateFunc.getDateOf(date).equals(weather.getWeatherDate())) {
				StringBuffer sql = new StringBuffer(
						"insert into Weather(WeatherDate, Status, Wind, HighTemperature, LowTemperature, Description, Memo) ");
				sql.append("values(?, ?, ?, ?, ?, ?, ?)");
				PreparedStatement ps = database.getPreparedStatement(sql
						.toString());
				ps.setDate(1, new java.sql.Date(DateFunc.getDateOf(date)
						.getTime()));
				ps.setString(2, Status);
				ps.setString(3, Wind);
				// Temperatures arrive as text. A non-numeric value throws NumberFormatException
				// before execute, which the catch wraps in DBException, so nothing is committed.
				ps.setDouble(4, Double.parseDouble(HighTemperature));
				ps.setDouble(5, Double.parseDouble(LowTemperature));
				ps.setString(6, Description);
				ps.setString(7, Memo);
				ps.execute();
			} else {
				StringBuffer sql = new StringBuffer(
						"update Weather set Status=?, Wind=?, "
								+ "HighTemperature=?, LowTemperature=?, Description=?, Memo=? ");
				// The update compares WeatherDate directly with the date from DateFunc.getDateOf,
				// whereas getWeather compares through DateColumnToDateString.
				sql.append("where WeatherDate=?");
				PreparedStatement ps = database.getPreparedStatement(sql
						.toString());
				ps.setString(1, Status);
				ps.setString(2, Wind);
				ps.setDouble(3, Double.parseDouble(HighTemperature));
				ps.setDouble(4, Double.parseDouble(LowTemperature));
				ps.setString(5, Description);
				ps.setString(6, Memo);
				ps
						.setDate(7, new java.sql.Date(DateFunc.getDateOf(date)
								.getTime()));
				ps.execute();
			}
			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "保存天气信息出错。", "Weather.addWeather");
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Returns each distinct Status once, most frequent first; for example, values seen 5, 3 and 1
	 * times come back in that order. A NULL status forms its own group and appears as a null
	 * entry.
	 */
	public static ArrayList<String> getStatusList() throws DBException {
		ArrayList<String> list = new ArrayList<String>();
		Database database = null;
		try {
			database = new Database();
			StringBuffer sql = new StringBuffer(
					"select Status, count(*) as a ");
			sql.append("from Weather group by Status order by a desc");
			ResultSet rs = database.queryAll(sql.toString());
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取天气状态列表出错。", "Weather.getStatusList");
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Uses the same grouping and ordering as getStatusList, applied to Wind.
	 */
	public static ArrayList<String> getWindList() throws DBException {
		ArrayList<String> list = new ArrayList<String>();
		Database database = null;
		try {
			database = new Database();
			StringBuffer sql = new StringBuffer("select Wind, count(*) as a ");
			sql.append("from Weather group by Wind order by a desc");
			ResultSet rs = database.queryAll(sql.toString());
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		} catch (Exception e) {
			throw new DBException(e, "获取天气风向列表出错。", "Weather.getWindList");
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}
}
