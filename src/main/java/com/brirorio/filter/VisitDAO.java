/*
 * Two jobs share this class: counting visits per user agent from the log tables, and scrubbing
 * stored text. Visit rows are grouped by agent string, and today's list is matched against known
 * spiders and re-sorted. Cleanup can cut column values at the first '</title>' (shabingdu1,
 * shabingdu) or strip script code from one text value or from every row of a column
 * (shabingduText); the overloads that open their own connection first check the table and column
 * names against the keys built by shabingdulinks. The static table_column holds the last column
 * where cutting changed rows, and getTableColumn reads it back. The settleTrigger methods write a
 * T-SQL script of update triggers that roll back any update storing '</title>' in the listed
 * columns.
 */
package com.brirorio.filter;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Data access for visit statistics and cleanup of stored content
 *
 */
public class VisitDAO {

	/**
	 * Get all user Agent of visitors and visits of List
	 * @param condition   search condition of query condition, please leave out "where" word (where may be empty)
	 */
	public static List<UseragentVisitor> getUseagentVisitorList(String condition)  
	{
		// The list is returned even when the query fails, because exceptions are printed and
		// swallowed, so callers get an empty or partial list rather than an error.
		List<UseragentVisitor> list = new ArrayList<UseragentVisitor>();
		Database database = null;
		try
		{
			database = new Database();
			// The *= join is the SQL Server outer join form, so log rows with no matching
			// LogUserAgent row are still counted; isnull prefers the agent text stored on
			// LogRecord itself and falls back to the LogUserAgent entry.
			String sql = "select isnull(LogRecord.UserAgent,LogUserAgent.UserAgent), count(*) from LogRecord, LogUserAgent " +
					"where LogRecord.UserAgentID*=LogUserAgent.ID ";
			// The condition is appended after an 'and', so it must be a bare predicate; null or
			// empty leaves the whole log counted.
			if (condition != null && ! condition.isEmpty()){
				sql += "and " + condition ;
			}
			// Grouping uses the same isnull expression as the select, so both agent sources merge
			// into one row per string, ordered by visit count, highest first.
			sql += " group by isnull(LogRecord.UserAgent,LogUserAgent.UserAgent) order by count(*) desc";
			
			ResultSet rs = database.queryAll(sql);
			while(rs.next()){
				list.add(new UseragentVisitor(rs.getString(1), rs.getInt(2)));
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if (database!=null) database.close();
		}
		return list;
	}
	
	/**
	 * Today's visitor list: each agent is tagged with the first spider that recognises it, and the
	 * list is sorted by the UseragentVisitor comparator instead of the count order the query
	 * returns.
	 */
	public static List<UseragentVisitor> getTodayUseagentVisitorList() throws DBException {
		// Style 102 renders today's date as yyyy.mm.dd with no time part, so the filter keeps
		// visits from midnight today onward.
		List<UseragentVisitor> list = getUseagentVisitorList("OccurTime >= Convert(char(10),getDate(),102)");
		final List<Spider> slist = SpiderDO.dao.getEntityList();
		for (UseragentVisitor uv : list){
			for (Spider sp : slist){
				if (sp.isSpider(uv.getUseragent())){
					uv.setSpider(sp);
					// Only the first matching spider is kept; an agent that no spider recognises
					// is left with no spider set.
					break;
				}
			}
		}
		Collections.sort(list, new UseragentVisitor());
		
		return list;
	}
	/**
	 * Cut column values off at the first '</title>'
	 * @param database database connection
	 * @param table table name
	 * @param column field name
	 * @return true if any row was updated
	 */
	public static boolean shabingdu1(Database database, String table, String column) throws DBException
	{
		// Keeps the text before the first '</title>': for 'Abc</title>x' CHARINDEX gives 4 and
		// left(...,3) leaves 'Abc', and a value starting with the tag becomes empty. The where
		// clause limits the update to rows containing the tag, so the length passed to left is
		// never negative.
		String sql = "update " + table + " set " 
			+ column + "=left(" + column + ",CHARINDEX('</title>'," + column 
			+ ")-1) where CHARINDEX('</title>'," + column + ")>0";
		// This overload runs on the caller's connection with no list check; shabingdu passes it
		// only fixed names.
		int update = database.execute(sql, false); 
		System.out.println(sql);
		System.out.flush();
		// table_column changes only when rows were updated, so a run that cuts nothing leaves the
		// earlier value in place.
		if (update>0) table_column = table + "." + column;
		return update>0;
	}
	/**
	 * Cut column values off at the first '</title>'
	 * @param table table name
	 * @param column field name
	 * @return true if any row was updated
	 */
	public static boolean shabingdu1(String table, String column) throws DBException, SQLException
	{
		// Looked up with no id, so only two-part keys match; ("News","content") is listed only
		// with an id and is refused here.
		if (!isListedColumn(table, column, null)) return false;
		Database database = null;
		try{
			database = new Database();
			// Auto-commit is switched on before any statement, the same set-up each cleanup method
			// here uses on the connection it opens.
			database.setAutoCommit(true);
			database.commit();
			String sql = "update " + table + " set " 
				+ column + "=left(" + column + ",CHARINDEX('</title>'," + column 
				+ ")-1) where CHARINDEX('</title>'," + column + ")>0";
			int update = database.execute(sql, false);  
			if (update>0) table_column = table + "." + column;
			return update>0;
		}
		finally{
			if (database!=null) database.close();
		}
	}
	/**
	 * Scan text fields, remove the dangerous javascript code inside
	 * @param table table name
	 * @param IDCoumn autoincrement identifier field name
	 * @param IDColumnValue autoincrement identifier field value
	 * @param column field name
	 */
	static boolean shabingduText(String table, String IDCoumn, String IDColumnValue, String column) throws DBException, SQLException
	{
		// Requires the three-part key, so the id column name must match the listed one exactly,
		// for example "starid" for PlayerStar.
		if (!isListedColumn(table, column, IDCoumn)) return false;
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			database.commit();
			String sql = "select "+column+" from "+table+" where "+IDCoumn+"=?";
			PreparedStatement qs = database.getPreparedStatement(sql);
			// The id value is bound as a parameter, while the table and column names are
			// concatenated into the SQL and rely on the list check above.
			qs.setString(1, IDColumnValue);
			ResultSet rs = qs.executeQuery();
			// No matching row means there is nothing to clean; the finally block still closes the
			// connection after any early return.
			if (!rs.next()) return false;
			String oldString = Database.getStringFromClobOfResult(rs, 1);
			String contentString = Tools.removeScriptCode(oldString);
			// A null result or unchanged text skips the write, so rows without script code are
			// never updated and the method reports false for them.
			if (contentString == null || contentString.equals(oldString)) return false;
			sql = "update "+table+" set "+column+"=? where "+IDCoumn+"=?";
			PreparedStatement ps = database.getPreparedStatement(sql);
			// The cleaned text is written as a character stream whose length is the string's char
			// count.
			ps.setCharacterStream(1, new StringReader(contentString), contentString.length());
			ps.setString(2, IDColumnValue);
			return ps.executeUpdate()>0;
		}
		finally{
			if (database!=null) database.close();
		}
	}
	/**
	 * Scan text fields, remove the dangerous javascript code inside
	 * @param table table name
	 * @param IDCoumn autoincrement identifier field name
	 * @param column field name
	 */
	public static boolean shabingduText(String table, String IDCoumn, String column) throws DBException, SQLException
	{
		if (!isListedColumn(table, column, IDCoumn)) return false;
		List<Integer> list = new Vector<Integer>();
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			database.commit();
			// Only rows with a non-null value are visited; ids are read with getInt, so the id
			// column must hold integers.
			String sql = "select "+IDCoumn+" from "+table+" where "+column+" is not null";
			ResultSet rs = database.queryAll(sql);
			while (rs.next()){
				list.add(rs.getInt(1));
			}
		}
		finally{
			// The listing connection is closed before the loop; each row is then handled by the
			// per-row overload, which opens its own connection.
			if (database!=null) database.close();
		}
		for (Integer id : list){
			// Its result is ignored, and it repeats the list check with the same names, which
			// passed above.
			shabingduText(table, IDCoumn, String.valueOf(id), column);
			try {
				// A 200 ms pause follows each row, so 50 rows add about 10 seconds; an interrupt
				// is swallowed and the loop goes on to the next row.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		// true means only that the column was listed and every row was visited, not that any text
		// changed.
		return true;
	}
	
	/**
	 * Reads the shared static value set by the cutting methods; it stays "ALL" until some cut
	 * updates rows.
	 */
	public static String getTableColumn(){
		return table_column;
	}
	/**
	 * Runs the '</title>' cut over a fixed set of columns on one shared connection. The set is the
	 * two-part entries of shabingdulinks without LogURL.URL, LogUserAgent.UserAgent and the two
	 * MatchStartingLayout columns.
	 */
	public static void shabingdu() throws DBException, SQLException{
		Database database = null;
		try{
			database = new Database();
			database.setAutoCommit(true);
			database.commit();
			// stops at the first column in which something was cut
			if (
					 !shabingdu1(database,"Commentary","title")
				&&  !shabingdu1(database,"Commentary","headContent")
				&&  !shabingdu1(database,"Configure","StringValue")
				&&  !shabingdu1(database,"ForeignName","JName1")
				&&  !shabingdu1(database,"ForeignName","JName2")
				&&  !shabingdu1(database,"ForeignName","CName")
				&&  !shabingdu1(database,"FrendShipLink","Name")
				&&  !shabingdu1(database,"FrendShipLink","Link")
				&&  !shabingdu1(database,"FrendShipLinkCall","Caller")
				&&  !shabingdu1(database,"FrendShipLinkCall","URL")
				&&  !shabingdu1(database,"GameClass","Name")
				&&  !shabingdu1(database,"GameClass","Description")
				&&  !shabingdu1(database,"GameGeneralDescription","Title")
				&&  !shabingdu1(database,"GameGeneralInfor","Name")
				&&  !shabingdu1(database,"GameGeneralInfor","Owner")
				&&  !shabingdu1(database,"GameGeneralInfor","regulation")
				&&  !shabingdu1(database,"GameGeneralInfor","description")
				&&  !shabingdu1(database,"ImmediateMessage","Message")
				&&  !shabingdu1(database,"JosekiComment","Step")
				&&  !shabingdu1(database,"JosekiComment","Comment")
				&&  !shabingdu1(database,"JosekiComment","LetterList")
				&&  !shabingdu1(database,"KeywordLib","KeyWord")
				&&  !shabingdu1(database,"Magazine","Cover")
				&&  !shabingdu1(database,"Man_Man_Room","Name")
				&&  !shabingdu1(database,"Man_Man_Room","Description")
				&&  !shabingdu1(database,"Match","MatchName")
				&&  !shabingdu1(database,"Matchinlive","MatchName")
				&&  !shabingdu1(database,"MatchStartingForm","Step")
				&&  !shabingdu1(database,"MatchStartingForm","ZStep")
				&&  !shabingdu1(database,"MatchStepComment","Step")
				&&  !shabingdu1(database,"MatchStepComment","Comment")
				&&  !shabingdu1(database,"MatchTrash","MatchName")
				&&  !shabingdu1(database,"Nation","Name")
				&&  !shabingdu1(database,"Periodical","Name")
				&&  !shabingdu1(database,"Periodical","Description")
				&&  !shabingdu1(database,"Player","Name")
				&&  !shabingdu1(database,"Player","Title")
				&&  !shabingdu1(database,"PlayerHeadPhoto","Title")
				&&  !shabingdu1(database,"PlayerInfor","Title")
				&&  !shabingdu1(database,"PlayerInforPhoto","Title")
				&&  !shabingdu1(database,"Privilege","FunctionName")
				&&  !shabingdu1(database,"PrivilegeFunction","Description")
				&&  !shabingdu1(database,"PrivilegeFunction","URL")
				&&  !shabingdu1(database,"SecondCommentary","Title")
				&&  !shabingdu1(database,"SecondCommentary","HeadContent")
				&&  !shabingdu1(database,"SecondCommentaryPhoto","Name")
				&&  !shabingdu1(database,"SiteGame","Name")
				&&  !shabingdu1(database,"SiteGame","SimpleName")
				&&  !shabingdu1(database,"SiteGame","HoldUnit")
				&&  !shabingdu1(database,"SiteGame","CoHoldUnit")
				&&  !shabingdu1(database,"SiteGame","HoldPlace")
				&&  !shabingdu1(database,"SiteGame","JoinCondition")
				&&  !shabingdu1(database,"SiteGame","DeclareWords")
				&&  !shabingdu1(database,"SiteGameJoinTable","UserMemo")
				&&  !shabingdu1(database,"SiteGameJoinTable","SysMemo")
				&&  !shabingdu1(database,"SiteGameLoop","Name")
				&&  !shabingdu1(database,"SiteGameLoop","HoldPlace")
				&&  !shabingdu1(database,"SiteUser","Question")
				&&  !shabingdu1(database,"SpecialColumn","Name")
				&&  !shabingdu1(database,"SpecialColumn","Description")
				&&  !shabingdu1(database,"SpecialColumnArticle","Title")
				&&  !shabingdu1(database,"SpecialColumnArticle","Author")
				&&	!shabingdu1(database,"UserAdditional","Home")
				&&	!shabingdu1(database,"UserAdditional","Title")
			) return;
		}
		finally{
			// After an early stop, getTableColumn names the column that ended the chain; if
			// nothing was cut it keeps its prior value.
			if (database!=null) database.close();
		}
	}
	
	/**
	 * Key format shared by shabingdulinks and isListedColumn: ("Nation","Name") gives
	 * "table=Nation&column=Name".
	 */
	static String shabingdulink(String table, String column)
	{
		return "table="+table+"&column="+column;
	}
	/**
	 * Three-part key for text columns addressed by an id column: ("PlayerStar","Content","starid")
	 * gives "table=PlayerStar&column=Content&id=starid".
	 */
	static String shabingdulink2(String table, String column, String id)
	{
		return "table="+table+"&column="+column+"&id="+id;
	}
	
	/**
	 * Allows an operation only if the names rebuild an exact, case-sensitive key from
	 * shabingdulinks, so ("News","Content") fails where ("News","content") would match; a non-null
	 * id selects the three-part form.
	 */
	private static boolean isListedColumn(String table, String column, String id)
	{
		if (table == null || column == null) return false;
		// An '&' inside a name could shift the key boundaries, letting one value carry the next
		// part of the key, so such names are refused before the lookup.
		if (table.indexOf('&') >= 0 || column.indexOf('&') >= 0) return false;
		if (id != null && id.indexOf('&') >= 0) return false;
		String link = id == null ? shabingdulink(table, column) : shabingdulink2(table, column, id);
		// The key list is rebuilt on every call and searched linearly.
		return shabingdulinks().contains(link);
	}
	
	/**
	 * Write an update trigger script that rolls back updates putting '</title>' into the given columns,
	 * joining inserted rows on the "ID" field
	 * @param table table name
	 * @param columns list of fields to handle
	 * @throws SQLException 
	 */
	static void settleTrigger(PrintStream ps, String table, String... columns) throws DBException, SQLException {
		// Delegates with the id column named "ID".
		settleTriggerID(ps, table, "ID", columns);
	}

	/**
	 * Write an update trigger script that rolls back updates putting '</title>' into the given columns,
	 * checking the inserted rows only
	 * @param table table name
	 * @param columns list of fields to handle
	 * @throws SQLException 
	 */
	static void settleTriggerNoID(PrintStream ps, String table, String... columns) throws DBException, SQLException {
		// sql[0] drops any existing trigger named update_<table>; the go lines end each batch,
		// since T-SQL requires create trigger to start its own batch.
		String[] sql = new String[2];
		sql[0] = "--Trigger for "+table+"\n" +
			"if exists(select * from sysobjects where id=object_id(N'update_"+table+"') and OBJECTPROPERTY(id,N'isTrigger')=1)\n" +
			"drop trigger update_"+table+"\n" +
			"go\n";
		
		StringBuilder sb = new StringBuilder();
		sb.append("create trigger update_"+table);
		sb.append(" on " + table);
		sb.append(" for update as\nbegin\n");
		// Each column adds a check that fires only when the update touched that column, and rolls
		// the whole update back if any new value in inserted contains '</title>'; for
		// ("Nation","Name") that is one block testing Name in inserted.
		for (String column : columns){
			sb.append("\tif update("+column+") and " +
					"(select count(*) from inserted where " +
					"charindex('</title>',"+column+")>0)>0\n" +
					"\tbegin\n\t\trollback\n\t\treturn\n\tend\n");
		}
		sb.append("end\ngo\n\n");
		sql[1] = sb.toString();
		// The drop script is printed before the create script, so rerunning the file replaces the
		// trigger.
		ps.print(sql[0]);
		ps.print(sql[1]);
	}

	/**
	 * Write an update trigger script that rolls back updates putting '</title>' into the given columns,
	 * joining inserted rows on the given ID field
	 * @param table table name
	 * @param ID ID field name
	 * @param columns list of fields to handle
	 * @throws SQLException 
	 */
	static void settleTriggerID(PrintStream ps, String table, String ID, String... columns)
					throws DBException, SQLException
	{
		String[] sql = new String[2];
		sql[0] = "--Trigger for "+table+"\n" +
			"if exists(select * from sysobjects where id=object_id(N'update_"+table+"') and OBJECTPROPERTY(id,N'isTrigger')=1)\n" +
			"drop trigger update_"+table+"\n" +
			"go\n";
		
		StringBuilder sb = new StringBuilder();
		sb.append("create trigger update_"+table);
		sb.append(" on " + table);
		sb.append(" for update as\nbegin\n");
		// Instead of reading inserted directly, the check joins the table to inserted on the id
		// column and tests the table's value, which in a for-update trigger already holds the new
		// data; the id column must exist in both, for example PlayerID for PlayerHeadPhoto.
		for (String column : columns){
			sb.append("\tif update("+column+") and (select count(*) from "+table+",inserted " +
					"where "+table+"."+ID+"=inserted."+ID+" and " +
					"charindex('</title>',"+table+"."+column+")>0)>0\n" +
					"\tbegin\n\t\trollback\n\t\treturn\n\tend\n");
		}
		sb.append("end\ngo\n\n");
		sql[1] = sb.toString();
		ps.print(sql[0]);
		ps.print(sql[1]);
	}

	/**
	 * Builds a new list of allowed keys on each call: two-part keys for '</title>' cutting, and
	 * three-part keys naming their id column for script removal.
	 */
	public static List<String> shabingdulinks() {
		List<String> urlist = new ArrayList<String>();
		urlist.add(shabingdulink("Commentary","title"));
		urlist.add(shabingdulink("Commentary","headContent"));
		urlist.add(shabingdulink("Configure","StringValue"));
		urlist.add(shabingdulink("ForeignName","JName1"));
		urlist.add(shabingdulink("ForeignName","JName2"));
		urlist.add(shabingdulink("ForeignName","CName"));
		urlist.add(shabingdulink("FrendShipLink","Name"));
		urlist.add(shabingdulink("FrendShipLink","Link"));
		urlist.add(shabingdulink("FrendShipLinkCall","Caller"));
		urlist.add(shabingdulink("FrendShipLinkCall","URL"));
		urlist.add(shabingdulink("GameClass","Name"));
		urlist.add(shabingdulink("GameClass","Description"));
		urlist.add(shabingdulink("GameGeneralDescription","Title"));
		// Content columns are listed only with their id column, so shabingduText can clean them
		// but the two-argument shabingdu1 refuses them.
		urlist.add(shabingdulink2("GameGeneralDescription","Content","id"));
		urlist.add(shabingdulink("GameGeneralInfor","Name"));
		urlist.add(shabingdulink("GameGeneralInfor","Owner"));
		urlist.add(shabingdulink("GameGeneralInfor","regulation"));
		urlist.add(shabingdulink("GameGeneralInfor","description"));
		urlist.add(shabingdulink("ImmediateMessage","Message"));
		urlist.add(shabingdulink("JosekiComment","Step"));
		urlist.add(shabingdulink("JosekiComment","Comment"));
		urlist.add(shabingdulink("JosekiComment","LetterList"));
		urlist.add(shabingdulink("KeywordLib","KeyWord"));
		urlist.add(shabingdulink("LogURL","URL"));
		urlist.add(shabingdulink("LogUserAgent","UserAgent"));
		urlist.add(shabingdulink("Magazine","Cover"));
		urlist.add(shabingdulink("Man_Man_Room","Name"));
		urlist.add(shabingdulink("Man_Man_Room","Description"));
		urlist.add(shabingdulink("Match","MatchName"));
		urlist.add(shabingdulink("Matchinlive","MatchName"));
		urlist.add(shabingdulink("MatchStartingForm","Step"));
		urlist.add(shabingdulink("MatchStartingForm","ZStep"));
		urlist.add(shabingdulink("MatchStartingLayout","ZStep"));
		urlist.add(shabingdulink("MatchStartingLayout","BlackZStep"));
		urlist.add(shabingdulink("MatchStepComment","Step"));
		urlist.add(shabingdulink("MatchStepComment","Comment"));
		urlist.add(shabingdulink("MatchTrash","MatchName"));
		urlist.add(shabingdulink("Nation","Name"));
		urlist.add(shabingdulink2("News","content","id"));
		urlist.add(shabingdulink("Periodical","Name"));
		urlist.add(shabingdulink("Periodical","Description"));
		urlist.add(shabingdulink("Player","Name"));
		urlist.add(shabingdulink("Player","Title"));
		urlist.add(shabingdulink("PlayerHeadPhoto","Title"));
		urlist.add(shabingdulink("PlayerInfor","Title"));
		urlist.add(shabingdulink2("PlayerInfor","Content","id"));
		urlist.add(shabingdulink("PlayerInforPhoto","Title"));
		urlist.add(shabingdulink2("PlayerStar","Content","starid"));
		urlist.add(shabingdulink("Privilege","FunctionName"));
		urlist.add(shabingdulink("PrivilegeFunction","Description"));
		urlist.add(shabingdulink("PrivilegeFunction","URL"));
		urlist.add(shabingdulink("SecondCommentary","Title"));
		urlist.add(shabingdulink("SecondCommentary","HeadContent"));
		urlist.add(shabingdulink2("SecondCommentary","Content","id"));
		urlist.add(shabingdulink("SecondCommentaryPhoto","Name"));
		urlist.add(shabingdulink("SiteGame","Name"));
		urlist.add(shabingdulink("SiteGame","SimpleName"));
		urlist.add(shabingdulink("SiteGame","HoldUnit"));
		urlist.add(shabingdulink("SiteGame","CoHoldUnit"));
		urlist.add(shabingdulink("SiteGame","HoldPlace"));
		urlist.add(shabingdulink("SiteGame","JoinCondition"));
		urlist.add(shabingdulink("SiteGame","DeclareWords"));
		urlist.add(shabingdulink("SiteGameJoinTable","UserMemo"));
		urlist.add(shabingdulink("SiteGameJoinTable","SysMemo"));
		urlist.add(shabingdulink("SiteGameLoop","Name"));
		urlist.add(shabingdulink("SiteGameLoop","HoldPlace"));
		urlist.add(shabingdulink("SiteUser","Question"));
		urlist.add(shabingdulink("SpecialColumn","Name"));
		urlist.add(shabingdulink("SpecialColumn","Description"));
		urlist.add(shabingdulink("SpecialColumnArticle","Title"));
		urlist.add(shabingdulink("SpecialColumnArticle","Author"));
		urlist.add(shabingdulink("UserAdditional","Home"));
		urlist.add(shabingdulink("UserAdditional","Title"));
		return urlist;
	}
	/**
	 * Writes every trigger script into one file at a fixed path and replaces what the file held;
	 * the script is only written here, not executed.
	 */
	public static void settleTrigger() throws DBException, SQLException, FileNotFoundException {
		PrintStream ps = new PrintStream("D:\\trigger.txt");
		settleTrigger(ps,"Commentary","title", "headContent", "Content");
		settleTriggerNoID(ps,"Configure","StringValue");
		settleTriggerNoID(ps,"ForeignName","JName1","JName2","CName");
		settleTriggerNoID(ps,"FrendShipLink","Name","Link");
		settleTriggerNoID(ps,"FrendShipLinkCall","Caller","URL");
		settleTriggerNoID(ps,"GameClass","Name","Description");
		settleTrigger(ps,"GameGeneralDescription","Title","Content");
		settleTriggerNoID(ps,"GameGeneralInfor","Name","Owner","regulation","description");
		settleTriggerNoID(ps,"ImmediateMessage","Message");
		settleTriggerNoID(ps,"JosekiComment","Step","Comment","LetterList");
		settleTriggerNoID(ps,"KeywordLib","KeyWord");
		settleTriggerNoID(ps,"LogURL","URL");
		settleTriggerNoID(ps,"LogUserAgent","UserAgent");
		settleTriggerNoID(ps,"Magazine","Cover");
		settleTriggerNoID(ps,"Man_Man_Room","Name","Description");
		settleTriggerNoID(ps,"Match","MatchName");
		settleTriggerNoID(ps,"Matchinlive","MatchName");
		settleTriggerNoID(ps,"MatchStartingForm","Step","ZStep");
		settleTriggerNoID(ps,"MatchStartingLayout","ZStep","BlackZStep");
		settleTriggerNoID(ps,"MatchStepComment","Step","Comment");
		settleTriggerNoID(ps,"MatchTrash","MatchName");
		settleTriggerNoID(ps,"Nation","Name");
		settleTrigger(ps,"News","title","content");
		settleTriggerNoID(ps,"Periodical","Name","Description");
		settleTriggerNoID(ps,"Player","Name","Title");
		settleTriggerID(ps,"PlayerHeadPhoto","PlayerID","Title");
		settleTrigger(ps,"PlayerInfor","Title","Content");
		settleTriggerNoID(ps,"PlayerInforPhoto","Title");
		// PlayerStar joins on starid, the same id column its shabingdulinks key uses.
		settleTriggerID(ps,"PlayerStar","starid","Content");
		settleTriggerNoID(ps,"Privilege","FunctionName");
		settleTriggerNoID(ps,"PrivilegeFunction","Description","URL");
		settleTrigger(ps,"SecondCommentary","Title","HeadContent","Content");
		settleTriggerNoID(ps,"SecondCommentaryPhoto","Name");
		settleTriggerNoID(ps,"SiteGame","Name","SimpleName","HoldUnit","CoHoldUnit","HoldPlace","JoinCondition","DeclareWords");
		settleTriggerNoID(ps,"SiteGameJoinTable","UserMemo","SysMemo");
		settleTriggerNoID(ps,"SiteGameLoop","Name","HoldPlace");
		settleTriggerNoID(ps,"SiteUser","Question");
		settleTriggerNoID(ps,"SpecialColumn","Name","Description");
		settleTriggerNoID(ps,"SpecialColumnArticle","Title","Author");
		settleTriggerNoID(ps,"UserAdditional","Home","Title");
		// ZhuruLog gets a trigger but has no key in shabingdulinks, so the cleanup methods refuse
		// it.
		settleTriggerNoID(ps,"ZhuruLog","Name");
		ps.close();
	}
	// Last table.column in which something was cut; "ALL" until then
	static String table_column = "ALL";
}
