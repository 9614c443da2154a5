/*
 * Stands in for the part of SQL Server that H2 (in MODE=MSSQLServer) lacks: it rewrites, on the
 * way in, only the T-SQL constructs of the site's statements that H2 rejects, and holds the
 * functions and the procedure that the database gets as H2 aliases.
 */
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

public class TSql {
	static final Pattern COLLATE = Pattern.compile("(?i)\\s+collate\\s+Chinese_PRC_CS_AS\\b");
	// "from T t holdlock" / ", T t holdlock": the hint after an alias (after a bare table name
	// H2 takes holdlock for the alias itself)
	static final Pattern ALIAS_HOLDLOCK = Pattern.compile("(?i)((?:\\bfrom|,)\\s*\\w+\\s+)(?!holdlock\\b)(\\w+)\\s+holdlock\\b");
	static final Pattern CALL = Pattern.compile("(?i)\\b(convert|datepart)\\s*\\(");
	static final Pattern CHAR_N = Pattern.compile("(?i)\\s*char\\s*\\(\\s*\\d+\\s*\\)\\s*");
	// a column compared with the converted date: SQL Server reads the string back as a date
	static final Pattern COLUMN_COMPARED = Pattern.compile("[\\w\\]]\\s*(>=|<=|<>|=|<|>)\\s*$");
	static final Pattern OUTER = Pattern.compile("\\s*([\\w.]+)\\s*\\*=\\s*([\\w.]+)\\s*");
	static final Pattern FROM = Pattern.compile("(?i)from\\b");
	static final Pattern WHERE = Pattern.compile("(?i)where\\b");
	static final Pattern WHERE_END = Pattern.compile("(?i)(group\\s+by|order\\s+by|having|union)\\b");
	static final Pattern AND = Pattern.compile("(?i)and\\b");
	// @@identity: the last identity value made on this connection
	static final Pattern IDENTITY = Pattern.compile("(?i)@@identity\\b");
	static final Map<String, String> STYLES = new LinkedHashMap<String, String>();
	static {
		STYLES.put("102", "yyyy.MM.dd");
		STYLES.put("8", "HH:mm:ss");
		STYLES.put("2", "yy.MM.dd");
		STYLES.put("120", "yyyy-MM-dd HH:mm:ss");
	}

	public static String rewrite(String sql) {
		if (sql == null)
			return null;
		sql = COLLATE.matcher(sql).replaceAll("");
		sql = ALIAS_HOLDLOCK.matcher(sql).replaceAll("$1$2");
		// SQL Server's @@identity also counts identity values made by triggers; scope_identity()
		// does not.
		sql = IDENTITY.matcher(sql).replaceAll("scope_identity()");
		sql = calls(sql);
		if (sql.contains("*="))
			sql = outerJoins(sql);
		return sql;
	}

	/* convert(char(n),x,style) and datepart(weekday,x) */
	static String calls(String sql) {
		String lower = sql.toLowerCase();
		if (!lower.contains("convert") && !lower.contains("datepart"))
			return sql;
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				i = skipQuote(sql, i);
				continue;
			}
			Matcher m = CALL.matcher(sql).region(i, sql.length());
			if (!m.lookingAt() || (i > 0 && Character.isLetterOrDigit(sql.charAt(i - 1))))
				continue;
			int open = m.end() - 1, close = close(sql, open);
			List<String> args = split(sql.substring(open + 1, close), null);
			String name = m.group(1).toLowerCase(), by = null;
			if (name.equals("convert") && args.size() == 3 && CHAR_N.matcher(args.get(0)).matches()
					&& STYLES.containsKey(args.get(2).trim())) {
				String x = calls(args.get(1));
				if (args.get(2).trim().equals("102") && COLUMN_COMPARED.matcher(sql.substring(0, i)).find())
					by = "cast(" + x + " as date)";
				else
					by = "convert(" + args.get(0) + ",formatdatetime(" + x + ",'" + STYLES.get(args.get(2).trim()) + "'))";
			} else if (name.equals("datepart") && args.size() == 2 && args.get(0).trim().equalsIgnoreCase("weekday")) {
				by = "(mod(extract(iso_day_of_week from " + calls(args.get(1)) + "),7)+1)";
			}
			if (by != null) {
				sb.append(sql, from, i).append(by);
				from = close + 1;
				i = close;
			}
		}
		return sb.append(sql.substring(from)).toString();
	}

	/*
	 * "from A a, B b where a.x *= b.y and ..." becomes "from A a left join B b on a.x = b.y where ...";
	 * the other tables of the list are joined by cross join, their conditions stay in the where.
	 */
	static String outerJoins(String sql) {
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (int i = 0; i < sql.length(); i++) {
			if (sql.charAt(i) == '\'')
				i = skipQuote(sql, i);
			else if (sql.charAt(i) == '(') {
				int close = close(sql, i);
				String inner = sql.substring(i + 1, close);
				if (inner.contains("*="))
					sb.append(sql, from, i + 1).append(outerJoins(inner));
				else
					sb.append(sql, from, close);
				from = close;
				i = close;
			}
		}
		sql = sb.append(sql.substring(from)).toString();
		int f = find(sql, FROM, 0), w = f < 0 ? -1 : find(sql, WHERE, f);
		if (w < 0)
			return sql;
		int e = find(sql, WHERE_END, w);
		if (e < 0)
			e = sql.length();
		Map<String, List<String>> ons = new LinkedHashMap<String, List<String>>();
		List<String> kept = new ArrayList<String>();
		for (String cond : split(sql.substring(w + 5, e), AND)) {
			Matcher m = OUTER.matcher(cond);
			if (m.matches()) {
				String alias = m.group(2).substring(0, Math.max(0, m.group(2).lastIndexOf('.'))).toLowerCase();
				if (!ons.containsKey(alias))
					ons.put(alias, new ArrayList<String>());
				ons.get(alias).add(m.group(1) + " = " + m.group(2));
			} else
				kept.add(cond.trim());
		}
		if (ons.isEmpty())
			return sql;
		StringBuilder tables = new StringBuilder(), joins = new StringBuilder();
		for (String table : split(sql.substring(f + 4, w), null)) {
			String[] words = table.trim().split("\\s+");
			List<String> on = ons.get(words[words.length - 1].toLowerCase());
			if (on != null)
				joins.append(" left join ").append(table.trim()).append(" on ").append(String.join(" and ", on));
			else
				tables.append(tables.length() == 0 ? "" : " cross join ").append(table.trim());
		}
		return sql.substring(0, f) + "from " + tables + joins
				+ (kept.isEmpty() ? " " : " where " + String.join(" and ", kept) + " ") + sql.substring(e);
	}

	static int skipQuote(String s, int i) {
		int j = s.indexOf('\'', i + 1);
		while (j >= 0 && j + 1 < s.length() && s.charAt(j + 1) == '\'')
			j = s.indexOf('\'', j + 2);
		return j < 0 ? s.length() - 1 : j;
	}

	static int close(String s, int open) {
		int depth = 0;
		for (int i = open; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'')
				i = skipQuote(s, i);
			else if (c == '(')
				depth++;
			else if (c == ')' && --depth == 0)
				return i;
		}
		return s.length() - 1;
	}

	/* the top-level (outside brackets and quotes) position of a word, or of a comma if word is null */
	static int find(String s, Pattern word, int start) {
		for (int i = start; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'')
				i = skipQuote(s, i);
			else if (c == '(')
				i = close(s, i);
			else if (word == null ? c == ',' : (i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)) && s.charAt(i - 1) != '_')
					&& word.matcher(s).region(i, s.length()).lookingAt())
				return i;
		}
		return -1;
	}

	/* splits at top-level commas, or at the top-level word given */
	static List<String> split(String s, Pattern word) {
		List<String> parts = new ArrayList<String>();
		int start = 0, p;
		while ((p = find(s, word, start)) >= 0) {
			parts.add(s.substring(start, p));
			start = p + (word == null ? 1 : 3);
		}
		parts.add(s.substring(start));
		return parts;
	}

	/* datalength(x): the number of bytes of x */
	public static Long datalength(byte[] value) {
		return value == null ? null : (long) value.length;
	}

	/*
	 * getNewsID(title, content, publishTime, userid, photoid): adds a news item with the next ID
	 * and returns that ID.
	 */
	public static ResultSet getNewsID(Connection conn, String title, String content, java.sql.Date publishTime,
			String userid, int photoid) throws SQLException {
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("ID", Types.INTEGER, 10, 0);
		if (conn.getMetaData().getURL().equals("jdbc:columnlist:connection"))
			return result;
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery("select isnull(max(ID),0)+1 from News");
		rs.next();
		int id = rs.getInt(1);
		st.close();
		PreparedStatement ps = conn.prepareStatement(
				"insert into News(ID, Title, Content, publishTime, UserID, PHOTOID) values(?,?,?,?,?,?)");
		ps.setInt(1, id);
		ps.setString(2, title);
		ps.setString(3, content);
		ps.setDate(4, publishTime);
		ps.setString(5, userid);
		ps.setInt(6, photoid);
		ps.executeUpdate();
		ps.close();
		result.addRow(id);
		return result;
	}
}
