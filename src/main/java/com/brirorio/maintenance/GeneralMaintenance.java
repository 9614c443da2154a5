/*
 * Describes a table-backed maintenance form as an ordered list of column descriptors plus SQL
 * strings for listing, fetching one row, inserting, updating, deleting and reading the highest ID,
 * and runs those statements through Database. Each factory builds a form with the setters. It adds
 * columns in the order their values bind to placeholders, registers delete checks, then loads
 * drop-down values. Retrieval turns result-set columns into GeneralMaintenanceResult rows
 * according to each column's numeric type, and save walks the same fields to bind insert or update
 * parameters. delete consults the GeneralMaintenanceValidate checks first, and
 * getGeneralMaintenanceList caches nine forms in a shared static list.
 */
package com.brirorio.maintenance;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 通用维护类，每一个维护类由一个ID主键字段及多个字段说明组成，
 * 并具备数据检索、插入、修改、删除所用的SQL以及删除校验。
 * 它相当于一个表单，这个表单可以由一个或多个库表组成。
 *
 * 字段类型：0字符串，1日期，2整数，3浮点数，10长字符串，20二进制长文本，101日期时间
 */

public class GeneralMaintenance{

	String Title; //标题
	String Icon="admin.gif"; //标题图标
	/**
	 * Keyed by insertion index 0..ColumnCount-1, so the order of addColumn/setColumn calls fixes
	 * each column's index. That index order is the order in which retrieval builds fields, and
	 * therefore the order in which save binds placeholders.
	 */
	Hashtable<Integer, GeneralMaintenanceColumn> ColumnList; //字段清单
	int ColumnCount; //字段数目
	
	/**
	 * An empty string means the form has no fixed column; withFixedColumn tests exactly that.
	 */
	String FixedColumn; //固定字段，只能有一条固定字段
	String FixedRetrieveSQL; //检索固定字段名及Value的SQL
	List<FixedColumnValue> FixedResultList; //固定字段值结果集

	/**
	 * Keyed 0..RowCount-1 by addResultRow; the list retrieval methods rebuild it from scratch
	 * through clearResult.
	 */
	Hashtable<Integer, GeneralMaintenanceResult> ResultList; //检索结果集（多条）
	int RowCount; //检索结果集条数
	
	String RetrieveSQL; //检索sql
	String RetrieveSQL_byID; //检索sql根据ID
	String InsertSQL; //数据插入sql
	String UpdateSQL; //修改sql
	String DeleteSQL; //数据删除sql
	/**
	 * Its first result column is read as a long and incremented by one to give the ID of each
	 * inserted row.
	 */
	String GetMaxidSQL; //获取最大ID按照此表
	
	GeneralMaintenanceValidate validate;	//删除校验sql
		
	/**
	 * RetrieveSQL_byID and GetMaxidSQL are not set here and stay null until their setters run, so
	 * retrieve(String) and the insert branch of save depend on those setters being called first.
	 */
	public GeneralMaintenance() {
		Title ="";
		ColumnList = new Hashtable<Integer, GeneralMaintenanceColumn>();
		ColumnCount = 0;
		FixedColumn = "";
		FixedRetrieveSQL = "";
		FixedResultList = new ArrayList<FixedColumnValue>();
		ResultList = new Hashtable<Integer, GeneralMaintenanceResult>();
		RowCount = 0;
		RetrieveSQL = "";
		InsertSQL = ""; 
		UpdateSQL = "";
		DeleteSQL = "";
		validate = new GeneralMaintenanceValidate();
		Icon = "admin.gif";
	}
	public GeneralMaintenance(String Title) {
		this();
		this.Title = Title;
	}

	//赋值
	public void setTitle(String Title) {
		this.Title = Title;
	}
	public void setIcon(String Icon) {
		this.Icon = Icon;
	}
	public void setRetrieveSQL(String RetrieveSQL) {
		this.RetrieveSQL = RetrieveSQL;
	}
	public void setRetrieveSQL_byID(String RetrieveSQL_byID) {
		this.RetrieveSQL_byID = RetrieveSQL_byID;
	}
	public void setInsertSQL(String InsertSQL) {
		this.InsertSQL = InsertSQL;
	}
	public void setUpdateSQL(String UpdateSQL) {
		this.UpdateSQL = UpdateSQL;
	}
	public void setDeleteSQL(String DeleteSQL) {
		this.DeleteSQL = DeleteSQL;
	}
	public void setGetMaxidSQL(String GetMaxidSQL) {
		this.GetMaxidSQL = GetMaxidSQL;
	}
	public void addValidate(String table, String column) { //当本表删除时，如果表table中有字段column与本表想对应，则提示删除失败
		validate.add(table, column);
	}
	public void addValidate(String sql) { //当本表删除时，如果此条执行有返回结果，则提示删除失败
		validate.add(sql);
	}
	public void setFixedColumn(String column) {
		FixedColumn = column;
	}
	public void setFixedRetrieveSQL(String SQL) {
		FixedRetrieveSQL = SQL;
	}
	/**
	 * Each column overload appends one descriptor under the next free index. The trailing SQL
	 * argument, when given, is a query whose first two columns retrieveMenuValue loads as menu
	 * entries for that column.
	 */
	public void addColumn(String Name, String Title, boolean ID, boolean Retrievable, boolean Updatable, int Type, String align, String icon,
			String listSQL) {
		GeneralMaintenanceColumn column = new GeneralMaintenanceColumn(Name, Title, ID, Retrievable, Updatable, Type, align, icon, listSQL);
		ColumnList.put(new Integer(ColumnCount), column);
		ColumnCount++;
	}
	public void addColumn(String Name, String Title, boolean ID, boolean Retrievable, boolean Updatable, int Type, String align, String icon) {
		GeneralMaintenanceColumn column = new GeneralMaintenanceColumn(Name, Title, ID, Retrievable, Updatable, Type, align, icon);
		ColumnList.put(new Integer(ColumnCount), column);
		ColumnCount++;
	}
	/**
	 * The setColumn overloads also append rather than replace: each call adds a new column at the
	 * next index, just like addColumn. The two-name forms pass a separate retrieve name and update
	 * name to GeneralMaintenanceColumn.
	 */
	public void setColumn(String Name, String Title, boolean ID, boolean Retrievable, boolean Updatable, int Type, String align, String icon, boolean isBoolean) {
		GeneralMaintenanceColumn column = new GeneralMaintenanceColumn(Name, Title, ID, Retrievable, Updatable, Type, align, icon, isBoolean);
		ColumnList.put(new Integer(ColumnCount), column);
		ColumnCount++;
	}	
	public void setColumn(String RetriveName, String UpdateName, String Title, boolean ID, boolean Retrievable, boolean Updatable, int Type, String align,
			String icon) {
		GeneralMaintenanceColumn column = new GeneralMaintenanceColumn(RetriveName, UpdateName, Title, ID, Retrievable, Updatable, Type, align, icon);
		ColumnList.put(new Integer(ColumnCount), column);
		ColumnCount++;
	}
	public void setColumn(String RetriveName, String UpdateName, String Title, boolean ID, boolean Retrievable, boolean Updatable, int Type, String align,
			String icon, String listSQL) {
		GeneralMaintenanceColumn column = new GeneralMaintenanceColumn(RetriveName, UpdateName, Title, ID, Retrievable, Updatable, Type, align, icon, listSQL);
		ColumnList.put(new Integer(ColumnCount), column);
		ColumnCount++;
	}
	public void setColumn(String RetriveName, String UpdateName, String Title, boolean ID, boolean Retrievable, boolean Updatable, int Type, String align,
			String icon, boolean isBoolean) {
		GeneralMaintenanceColumn column = new GeneralMaintenanceColumn(RetriveName, UpdateName, Title, ID, Retrievable, Updatable, Type, align, icon, isBoolean);
		ColumnList.put(new Integer(ColumnCount), column);
		ColumnCount++;
	}
	/**
	 * Rows are stored under consecutive indexes, so getResultRow(0..getRowCount()-1) returns them
	 * in the order retrieval read them.
	 */
	public void addResultRow(GeneralMaintenanceResult result) {
		ResultList.put(new Integer(RowCount), result);
		RowCount++;
	}
	
	//取值
	public String getTitle() {
		return Title;
	}
	public String getIcon() {
		return Icon;
	}
	public boolean withFixedColumn() {
		return !FixedColumn.equals("");
	}
	public String getFixedColumn() {
		return FixedColumn;
	}
	public int getColumnCount() {
		return ColumnCount;
	}
	/**
	 * An index outside 0..getColumnCount()-1 has no key in the Hashtable and yields null.
	 */
	public GeneralMaintenanceColumn getColumn(int columnIndex) {
		return ColumnList.get(new Integer(columnIndex));
	}
	public int getRowCount() {
		return RowCount;
	}
	public GeneralMaintenanceResult getResultRow(int row) {
		return ResultList.get(new Integer(row));
	}
	/**
	 * Scans in column order and returns the first column flagged as identity; a form with none
	 * raises DBException carrying its title.
	 */
	public GeneralMaintenanceColumn getIDColumn() throws DBException {
		for (int i=0; i<getColumnCount(); i++) {
			GeneralMaintenanceColumn column = getColumn(i);
			if (column.isIDentity) return column;
		}
		throw new DBException("维护类不存在主键。维护类标题：" + getTitle());
	}
	
	//操作
	public void clearResult() {
		// A new map replaces the old one and RowCount restarts at 0, so the next added row goes
		// under index 0.
		ResultList = new Hashtable<Integer, GeneralMaintenanceResult>();
		RowCount = 0;
	}
	
	//判断是否可以删除一个维护中的对象
	public boolean canDelete(String IDValue) throws DBException {
		// The ID is normalized first, so a non-numeric value raises DBException before any check
		// runs.
		return validate.canDelete(toIDString(IDValue));
	}
	
	//将主键值规范为整数字符串
	private static String toIDString(String IDValue) throws DBException {
		try {
			// Parsing and reprinting drops leading zeros and a plus sign: "007" becomes "7" and
			// "+5" becomes "5". Any text Long.parseLong rejects, such as letters, spaces or a
			// value beyond the long range, becomes a DBException.
			return Long.toString(Long.parseLong(IDValue));
		} catch (NumberFormatException e) {
			throw new DBException(e, "主键值无效。", "GeneralMaintennace.toIDString(String IDValue)");
		}
	}
	
	//将日期值转换为包含时间的Timestamp
	private static Timestamp toTimestamp(java.sql.Date date) {
		// A null date stays null, so setTimestamp receives SQL NULL. Otherwise the full
		// millisecond value is kept, so binding as a timestamp carries the time of day.
		return date == null ? null : new Timestamp(date.getTime());
	}
	
	//删除一个维护中的对象
	public boolean delete(String IDValue) throws DBException {
		Database database = null;
		// Validation runs before any connection is opened; a blocked delete returns false and
		// DeleteSQL is never executed.
		if (!validate.canDelete(toIDString(IDValue))) return false;
		try {
			database = new Database();
			// With auto-commit off, the delete takes effect only at commit. Any exception skips
			// the commit and is rethrown as DBException.
			database.setAutoCommit(false);
			PreparedStatement ps = database.getPreparedStatement(DeleteSQL);
			// DeleteSQL must have exactly one placeholder, and that placeholder takes the ID.
			ps.setLong(1, Long.parseLong(IDValue));
			ps.executeUpdate();
			database.commit();
		} catch(Exception e) {
			throw new DBException(e, "删除一行出错。", "GeneralMaintennace.delete(String IDValue)");
		} finally {
			database.close();
		}
		// Returns true once the statement commits, whether or not any row matched the ID.
		return true;
	}
		
				
	//保存一行数据到后台
	public void save(GeneralMaintenanceResult argument) throws DBException {
		String IDValue,sql0=null;
		Database database=null;
		int argumentIndex=0;
		try {
			database = new Database();
			database.setAutoCommit(false);
			//搜索ID列：
			argumentIndex=0;
			// "-1" marks the insert case. The value survives when the argument has no identity
			// field, and an identity field whose string is "-1" also selects insert; any other
			// identity value takes the update branch.
			IDValue="-1";
			while (true) {
				// Stops at the first identity field; fields after it are not examined in this
				// scan.
				if (argumentIndex >= argument.getCount()) break;
				GeneralMaintenanceResultField field = argument.getField(argumentIndex);
				GeneralMaintenanceColumn column = field.getColumn();
				argumentIndex++;
				if (column.isIDentity()) {
					IDValue = field.getResultString();
					break;
				}
			}
			if (IDValue.equals("-1")) {	// insert
				//获取最大ID
				long maxid = 0;
				String sql = GetMaxidSQL;
				ResultSet rs = database.queryAll(sql);
				// On an empty table max(id) is SQL NULL, which getLong reads as 0, so the first
				// row gets ID 1. With an existing maximum of 41 the new row gets 42.
				if (rs.next()) {
					maxid = rs.getLong(1);
				}
				maxid = maxid + 1;
				//插入包含ID
				PreparedStatement ps = database.getPreparedStatement(InsertSQL);
				// sql0 names the statement in the DBException message if binding or execution
				// fails.
				sql0=InsertSQL;				
				argumentIndex =0;
				int setIndex =1;
				while (true) {
					if (argumentIndex >= argument.getCount()) break;
					GeneralMaintenanceResultField field = argument.getField(argumentIndex++);
					GeneralMaintenanceColumn column = field.getColumn();
					if (column.isIDentity()) {
						ps.setLong(setIndex++, maxid);
						continue;
					}
					if (!column.isUpdatable()) continue;
					// Types 0 and 10 both bind as strings. A type with no case here binds nothing
					// and does not advance setIndex.
					switch(column.getType()) {
					case 0 :
						ps.setString(setIndex++, field.getResultString());
						break;
					case 1 :
						ps.setDate(setIndex++, field.getResultSqlDate());
						break;
					case 2 :
						ps.setLong(setIndex++, field.getResultLong());
						break;
					case 3 :
						ps.setDouble(setIndex++, field.getResultDouble());
						break;
					case 10 :
						ps.setString(setIndex++, field.getResultString());
						break;
					case 20 :
					{
						// Type 20 text is passed through Tools.unEscapeHtmlTag2. Its bytes in the
						// platform default charset are then streamed, with that exact byte count
						// as the length.
						String html = Tools.unEscapeHtmlTag2(field.getResultString());
						byte bytes[] = html.getBytes();
						InputStream bis = new ByteArrayInputStream(bytes);
						ps.setBinaryStream(setIndex++, bis, bytes.length);
					}
					break;
					case 101 :
						// Type 101 goes through toTimestamp so the time of day is stored, not only
						// the date that type 1 binds.
						ps.setTimestamp(setIndex++, toTimestamp(field.getResultSqlDate()));
						break;
					}
				}
				ps.executeUpdate();
			} else { //update
				// The update binds only fields that are updatable and not the identity, numbered
				// from 1, then adds the ID last for the trailing where ID=?. For the Nation form
				// that gives Name at 1, CODE at 2 and ID at 3.
				PreparedStatement ps = database.getPreparedStatement(UpdateSQL);
				sql0=UpdateSQL;				
				int argumentNumber = 0;
				argumentIndex =0;
				while (true) {
					if (argumentIndex >= argument.getCount()) break;
					GeneralMaintenanceResultField field = argument.getField(argumentIndex++);
					GeneralMaintenanceColumn column = field.getColumn();
					if (!column.isUpdatable()) continue;
					if (column.isIDentity()) continue;
					argumentNumber++;
					switch(column.getType()) {
					case 0 :
						ps.setString(argumentNumber, field.getResultString());
						// Each binding appends its position and type to sql0, so a failure message
						// shows how far binding got, e.g. the SQL followed by
						// "1-String,2-String,".
						sql0+=(argumentNumber) +"-String,";
						break;
					case 1 :
						ps.setDate(argumentNumber, field.getResultSqlDate());
						sql0+=(argumentNumber)+ "-Date,";
						break;
					case 2 :
						ps.setLong(argumentNumber, field.getResultLong());
						sql0+=(argumentNumber) +"-Int,";
						break;
					case 3 :
						ps.setDouble(argumentNumber, field.getResultDouble());
						sql0+=(argumentNumber) +"-Float,";
						break;
					case 10 :
						ps.setString(argumentNumber, field.getResultString());
						sql0+=(argumentNumber)+"-LongString,";
						break;
					case 20 :
					{
						String html = Tools.unEscapeHtmlTag2(field.getResultString());
						byte bytes[] = html.getBytes();
						InputStream bis = new ByteArrayInputStream(bytes);
						ps.setBinaryStream(argumentNumber, bis, bytes.length);
						sql0+=(argumentNumber) +"-LongVarString,";
					}
					break;
					case 101 :
						ps.setTimestamp(argumentNumber, toTimestamp(field.getResultSqlDate()));
						sql0+=(argumentNumber) +"-Datetime,";
						break;
					default:
						// An unlisted type is only recorded in sql0 with its number; no value is
						// bound at that position.
						sql0+=(argumentNumber) +"-"+column.getType();
					}
				}
				argumentNumber++;
				// The ID is parsed again here; a non-numeric identity string fails at this point
				// and is wrapped as DBException by the catch below.
				ps.setLong(argumentNumber, Long.parseLong(IDValue));
				ps.executeUpdate();
			}
			// One commit covers either branch; on any exception the commit is skipped and the
			// error is rethrown with sql0 in its message.
			database.commit();
		} catch (Exception e) {
			throw new DBException(e, "Error in Save(" + sql0+")", "GeneralMaintennace.save(GeneralMaintenanceResult argument)");
		} finally {
			database.close();
		}
	}

	/**
	 * Loads menu entries for every column that has ListSQL, passing result columns 1 and 2 to
	 * addMenuValue. Errors are logged and printed rather than thrown, so a factory still returns
	 * its form when a list query fails. Because i is incremented before the query, the printed
	 * index is one past the failing column.
	 */
	private void retrieveMenuValue () {
		Database database = null;
		int i = 0;
		try {
			database = new Database();
			for (i=0; i<getColumnCount(); ) {
				GeneralMaintenanceColumn column = getColumn(i++);
				if(column.ListSQL==null) continue;
				ResultSet rs =database.queryAll(column.ListSQL);
				while (rs.next()) column.addMenuValue(rs.getString(1), rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			System.out.println("检索结果集出错。GeneralMaintennace.retrieveMenuValue():" + "[" + RetrieveSQL + "]" + "[Column:" + i + "]");
			e.printStackTrace();
		} finally {
			try {
				// Closing is wrapped so that a failure here is also swallowed rather than thrown.
				database.close();
			} catch (Exception e){}
		}		
	}

	/**
	 * Runs RetrieveSQL and adds one row per record, holding only Retrievable columns. Each column
	 * is read by its retrieve name with the accessor its type selects. Type 101 timestamps are
	 * copied into java.util.Date to keep the time of day, while types 0, 10 and any unlisted type
	 * are read as strings.
	 */
	public void retrieve() throws DBException {
		clearResult();
		Database database = null;
		int i = 0;
		try {
			database = new Database();
			ResultSet rs = database.queryAll(RetrieveSQL);
			while (rs.next()) {
				GeneralMaintenanceResult result = new GeneralMaintenanceResult();
				// i is incremented before the column is read, so the error message's column number
				// is one past the column that failed.
				for (i=0; i<getColumnCount(); ) {
					GeneralMaintenanceColumn column = getColumn(i++);
					if (!column.Retrievable) continue;
					String ColumnName = column.getRetriveName();
					switch (column.Type) {
					case 1:
						result.add(new GeneralMaintenanceResultField(rs.getDate(ColumnName), column));
						break;
					case 2:
						// JDBC getLong and getDouble return 0 for SQL NULL, so a NULL number
						// arrives in the result as 0.
						result.add(new GeneralMaintenanceResultField(rs.getLong(ColumnName), column));
						break;
					case 3:
						result.add(new GeneralMaintenanceResultField(rs.getDouble(ColumnName), column));
						break;
					case 20:
						result.add(new GeneralMaintenanceResultField(Database.getStringFromImageOfResult(rs, ColumnName), column));
						break;
					case 101:
						Timestamp date = rs.getTimestamp(ColumnName);
						result.add(new GeneralMaintenanceResultField((date==null ? null : new Date(date.getTime())), column));
						break;
					default:
						result.add(new GeneralMaintenanceResultField(rs.getString(ColumnName), column));
					}	
				}
				addResultRow(result);
			}
			rs.close();
		} catch (Exception e) {
			throw new DBException(e, "检索结果集出错。", "GeneralMaintennace.retrieve():[" + RetrieveSQL + "][Column:" + i + "]" );
		} finally {
			database.close();
		}	
	}
	
	/**
	 * Appends " where <FixedColumn> = ?" to RetrieveSQL, so it needs a RetrieveSQL with no where
	 * or order by clause of its own; GameDetailInfor's list query meets that. condition must parse
	 * as a long; if not, the NumberFormatException is caught and wrapped in DBException.
	 */
	public void retrieveWithFixedColumn(String condition) throws DBException {
		clearResult();
		Database database = null;
		int i = 0;
		String ColumnName = null;
		String retrieveSQL = null;
		try {
			database = new Database();
			retrieveSQL = RetrieveSQL;
			retrieveSQL += " where " + FixedColumn + " = ?";
			PreparedStatement ps = database.getPreparedStatement(retrieveSQL);
			ps.setLong(1, Long.parseLong(condition));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				GeneralMaintenanceResult result = new GeneralMaintenanceResult();
				for (i=0; i<getColumnCount(); ) {
					GeneralMaintenanceColumn column = getColumn(i++);
					if (!column.Retrievable) continue;
					ColumnName = column.getRetriveName();
					switch (column.Type) {
					case 1:
						result.add(new GeneralMaintenanceResultField(rs.getDate(ColumnName), column));
						break;
					case 2:
						result.add(new GeneralMaintenanceResultField(rs.getLong(ColumnName), column));
						break;
					case 3:
						result.add(new GeneralMaintenanceResultField(rs.getDouble(ColumnName), column));
						break;
					case 20:
						result.add(new GeneralMaintenanceResultField(Database.getStringFromImageOfResult(rs, ColumnName), column));
						break;
					case 101:
						Timestamp date = rs.getTimestamp(ColumnName);
						result.add(new GeneralMaintenanceResultField((date==null ? null : new Date(date.getTime())), column));
						break;
					default:
						result.add(new GeneralMaintenanceResultField(rs.getString(ColumnName), column));
					}	
				}
				addResultRow(result);
			}
			rs.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DBException(e, "检索结果集出错。", "GeneralMaintennace.retrieveWithFixedColumn(String):[" + retrieveSQL + 
					"]" + ColumnName + "[columnIndex:" + i + "]" );
		} finally {
			database.close();
		}
	}
	public void retrieveFixedColumnList() throws DBException { //根据固定字段条件ID获取检索得到的数据
		Database database = null;
		// The list is replaced before the query runs, so after a failure it is empty rather than
		// holding the previous values.
		FixedResultList = new ArrayList<FixedColumnValue>();
		try {
			database = new Database();
			ResultSet rs = database.queryAll(FixedRetrieveSQL);
			while (rs.next()) {
				// Result column 1 is kept as the ID string and column 2 as the display value, in
				// query order.
				String fid = rs.getString(1);
				String fcontent = rs.getString(2);
				FixedResultList.add(new FixedColumnValue(fid, fcontent));
			}
			rs.close();		
		} catch (Exception e) {
			throw new DBException(e, "根据固定条件ID值检索结果出错。", "GeneralMaintennace.retrieveFixedColumnList()");
		} finally {
			database.close();
		}		
	}
	public int getFixedResultSize() {
		return FixedResultList.size();
	}
	public String getFixedColumnID(int i)  {
		return FixedResultList.get(i).getID();
	}
	public String getFixedColumnValue(int i) {
		return FixedResultList.get(i).getValue();
	}
	/**
	 * Searches the cached list in order and returns the first match. It returns "" when nothing
	 * matches, which includes the case where retrieveFixedColumnList has not run.
	 */
	public String getFixedColumnValuebyID(String id) {
		for (int i=0; i<getFixedResultSize(); i++) {
			if (getFixedColumnID(i).equals(id)) {
				return getFixedColumnValue(i);
			}
		}
		return "";
	}
	
	/**
	 * Reads at most the first matching row and, unlike retrieve(), includes every column
	 * regardless of Retrievable. When no row matches, the result has no fields. RetrieveSQL_byID
	 * must take the ID as its only placeholder.
	 */
	public GeneralMaintenanceResult retrieve(String IDString) throws DBException {
		GeneralMaintenanceResult result = new GeneralMaintenanceResult();
		Database database = null;
		int i = 0;
		try {
			database = new Database();
			PreparedStatement ps = database.getPreparedStatement(RetrieveSQL_byID);
			ps.setLong(1, Long.parseLong(IDString));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				for (i=0; i<getColumnCount(); i++) {
					GeneralMaintenanceColumn column = getColumn(i);
					String ColumnName = column.getRetriveName();
					switch (column.Type) {
					case 1:
						result.add(new GeneralMaintenanceResultField(rs.getDate(ColumnName), column));
						break;
					case 2:
						result.add(new GeneralMaintenanceResultField(rs.getLong(ColumnName), column));
						break;
					case 3:
						result.add(new GeneralMaintenanceResultField(rs.getDouble(ColumnName), column));
						break;
					case 20:
						result.add(new GeneralMaintenanceResultField(Database.getStringFromImageOfResult(rs, ColumnName), column));
						break;
					case 101:
						Timestamp date = rs.getTimestamp(ColumnName);
						result.add(new GeneralMaintenanceResultField((date==null ? null : new Date(date.getTime())), column));
						break;
					default:
						result.add(new GeneralMaintenanceResultField(rs.getString(ColumnName), column));
					}	
				}
			}
			rs.close();			
		} catch (Exception e) {
			throw new DBException(e, "根据ID值检索结果出错。", "GeneralMaintennace.retrieve(String)");
		} finally {
			database.close();
		}
		return result;
	}
	/**
	 * Adds " and <FixedColumn> = ?" after RetrieveSQL_byID's own where ID = ?, binding the ID at 1
	 * and the fixed value at 2. A row whose parent differs from condition therefore yields an
	 * empty result.
	 */
	public GeneralMaintenanceResult retrieveWithFixedColumn(String IDString, String condition) throws DBException {
		GeneralMaintenanceResult result = new GeneralMaintenanceResult();
		Database database = null;
		int i = 0;
		try {
			database = new Database();
			String retrieveSQL = RetrieveSQL_byID;
			retrieveSQL += " and " + FixedColumn + " = ?";
			PreparedStatement ps = database.getPreparedStatement(retrieveSQL);
			ps.setLong(1, Long.parseLong(IDString));
			ps.setLong(2, Long.parseLong(condition));
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				for (i=0; i<getColumnCount(); i++) {
					GeneralMaintenanceColumn column = getColumn(i);
					String ColumnName = column.getRetriveName();
					switch (column.Type) {
					case 1:
						result.add(new GeneralMaintenanceResultField(rs.getDate(ColumnName), column));
						break;
					case 2:
						result.add(new GeneralMaintenanceResultField(rs.getLong(ColumnName), column));
						break;
					case 3:
						result.add(new GeneralMaintenanceResultField(rs.getDouble(ColumnName), column));
						break;
					case 20:
						result.add(new GeneralMaintenanceResultField(Database.getStringFromImageOfResult(rs, ColumnName), column));
						break;
					case 101:
						Timestamp date = rs.getTimestamp(ColumnName);
						result.add(new GeneralMaintenanceResultField((date==null ? null : new Date(date.getTime())), column));
						break;
					default:
						result.add(new GeneralMaintenanceResultField(rs.getString(ColumnName), column));
					}	
				}
			}
			rs.close();			
		} catch (Exception e) {
			throw new DBException(e, "根据ID值检索结果出错。", "GeneralMaintennace.retrieveWithFixedColumn(String, String)");
		} finally {
			database.close();
		}
		return result;
	}
	
	//生成一个各字段均为默认值的空结果对象
	public GeneralMaintenanceResult getEmptyResult() {
		GeneralMaintenanceResult result = new GeneralMaintenanceResult();
		for (int i=0; i<getColumnCount(); i++) {
			GeneralMaintenanceColumn column = getColumn(i);
			switch (column.Type) {
			case 1:
				result.add(new GeneralMaintenanceResultField(new Date(), column));
				break;
			case 2:
				result.add(new GeneralMaintenanceResultField(0L, column));
				break;
			case 3:
				result.add(new GeneralMaintenanceResultField(0D, column));
				break;
			case 101:
				result.add(new GeneralMaintenanceResultField(new Date(), column));
				break;
			default:
				result.add(new GeneralMaintenanceResultField("", column));
			}	
		}
		return result;
		
	}
	/**
	 * Uses the same defaults, except that a type-2 column whose retrieve name equals FixedColumn
	 * takes the parsed condition. For example, GeneralID becomes 12 for condition "12" on the
	 * GameDetailInfor form. A non-numeric condition throws an uncaught NumberFormatException.
	 */
	public GeneralMaintenanceResult getEmptyResultWithFiexedColumn(String condition) {
		GeneralMaintenanceResult result = new GeneralMaintenanceResult();
		for (int i=0; i<getColumnCount(); i++) {
			GeneralMaintenanceColumn column = getColumn(i);
			switch (column.Type) {
			case 1:
				result.add(new GeneralMaintenanceResultField(new Date(), column));
				break;
			case 2:
				if (column.getRetriveName().equals(FixedColumn)) {
					result.add(new GeneralMaintenanceResultField(Long.parseLong(condition), column));
				} else {
					result.add(new GeneralMaintenanceResultField(0L, column));
				}
				break;
			case 3:
				result.add(new GeneralMaintenanceResultField(0D, column));
				break;
			case 101:
				result.add(new GeneralMaintenanceResultField(new Date(), column));
				break;
			default:
				result.add(new GeneralMaintenanceResultField("", column));
			}	
		}
		return result;
		
	}	
	
	/**
	 * Lists records joined with GameClass. ClassName is display-only (retrievable, not updatable),
	 * while ClassID is left out of list rows but is updatable and draws its menu from GameClass.
	 * Deletion is checked against GameDetailInfor through GeneralID.
	 */
	public static GeneralMaintenance getGameGeneralInfor() { //赛事
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("赛事");
		gm.setIcon("dot_23.gif");
		gm.setRetrieveSQL("select g.ID, g.Name, g.Owner, g.Frequency, g.regulation, g.Description, g.FeatureWord, g.Amateur, c.Name ClassName, c.ID ClassID " + 
				"from GameGeneralInfor g, GameClass c where g.GameClassID=c.ID order by g.Name");
		gm.setRetrieveSQL_byID("select g.ID, g.Name, g.Owner, g.Frequency, g.regulation, g.Description, g.FeatureWord, g.Amateur, c.Name ClassName, c.ID ClassID " + 
				"from GameGeneralInfor g, GameClass c where g.GameClassID=c.ID and g.ID = ?");
		gm.setUpdateSQL("update GameGeneralInfor set Name=?,Owner=?,Frequency=?,regulation=?,Description=?,FeatureWord=?,Amateur=?,GameClassID=? where ID=?");
		gm.setDeleteSQL("delete GameGeneralInfor where ID = ?");
		gm.setInsertSQL("insert into GameGeneralInfor(ID,Name,Owner,Frequency,regulation,Description,FeatureWord,Amateur,GameClassID) values(?,?,?,?,?,?,?,?,?)");
		gm.setGetMaxidSQL("select max(id) from GameGeneralInfor");
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("赛事名称", "Name", false, true, true, 0, "left", "e-kolon.gif");
		gm.addColumn("主办者", "Owner", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("举办频次", "Frequency", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("主要规则", "regulation", false, true, true, 10, "left", "letterb.gif");
		gm.addColumn("其它信息", "Description", false, true, true, 10, "left", "letterb.gif");
		gm.addColumn("特征词", "FeatureWord", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("职业/业余", "Amateur", false, true, true, 2, "left", "letterb.gif");
		gm.addColumn("赛事分类", "ClassName", false, true, false, 0, "right", "letterb.gif");
		gm.addColumn("赛事分类", "ClassID", false, false, true, 2, "right", "letterb.gif",
				"select ID,Name from GameClass order by Code");
		gm.addValidate("GameDetailInfor","GeneralID");
		
		// Runs after every column is added, because it loads menus only for columns already in the
		// list.
		gm.retrieveMenuValue();
		return gm;
	}
	
	/**
	 * Child form filtered by GeneralID: the fixed-column setup lets callers list records for one
	 * parent and choose parents from GameGeneralInfor names. GeneralID is not retrievable, so it
	 * is absent from list rows but present in retrieve(String) results and bound on save.
	 */
	public static GeneralMaintenance getGameDetailInfor() { //单届赛事
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("单届赛事");
		gm.setIcon("dot_22.gif");
		gm.setRetrieveSQL("select ID, GeneralID, Name, HoldDate, FinishDate, HoldPlace from GameDetailInfor");
		gm.setRetrieveSQL_byID("select ID, GeneralID, Name, HoldDate, FinishDate, HoldPlace from GameDetailInfor where ID = ?");
		gm.setUpdateSQL("update GameDetailInfor set GeneralID = ?, Name = ?, HoldDate = ?, FinishDate = ?, HoldPlace = ? where ID = ?");
		gm.setDeleteSQL("delete GameDetailInfor where ID = ?");
		gm.setInsertSQL("insert into GameDetailInfor(ID, GeneralID, Name, HoldDate, FinishDate, HoldPlace) values(?, ?, ?, ?, ?, ?)");
		gm.setGetMaxidSQL("select max(id) from GameDetailInfor");
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("赛事标识", "GeneralID", false, false, true, 2, "center", "1.gif",
				"select ID, Name from GameGeneralInfor order by Name");
		gm.addColumn("本届赛事名称", "Name", false, true, true, 0, "left", "e-kolon.gif");
		gm.addColumn("举办日期", "HoldDate", false, true, true, 1, "left", "letterb.gif");
		gm.addColumn("结束日期", "FinishDate", false, true, true, 1, "left", "letterb.gif");
		gm.addColumn("举办地点", "HoldPlace", false, true, true, 0, "left", "letterb.gif");
		gm.setFixedColumn("GeneralID");
		gm.setFixedRetrieveSQL("select ID, Name from GameGeneralInfor order by Name");
		// Two checks are registered, one against Match and one against MatchInlive, each through
		// GameID.
		gm.addValidate("Match", "GameID");
		gm.addValidate("MatchInlive", "GameID");
		gm.retrieveMenuValue();
		return gm;
	}
	
	/**
	 * PUBLIC_ROLE is added through the isBoolean overload with type 0. The delete check is raw SQL
	 * ending in pf.ID=, and canDelete hands the validator the normalized numeric ID.
	 */
	public static GeneralMaintenance getPrivilegeFunction() { //权限功能表
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("权限");
		gm.setIcon("00.gif");
		gm.setRetrieveSQL("select ID, FunctionName, DESCRIPTION, URL, PUBLIC_ROLE from PRIVILEGEFUNCTION order by FunctionName");
		gm.setRetrieveSQL_byID("select ID, FunctionName, DESCRIPTION, URL, PUBLIC_ROLE from PRIVILEGEFUNCTION where ID = ?");
		gm.setUpdateSQL("update PRIVILEGEFUNCTION set FunctionName=?, DESCRIPTION=?, URL=?, PUBLIC_ROLE=? where ID=?");
		gm.setDeleteSQL("delete PRIVILEGEFUNCTION where ID=?");
		gm.setInsertSQL("insert into PRIVILEGEFUNCTION(ID, FunctionName, DESCRIPTION, URL, PUBLIC_ROLE) values(?, ?, ?, ?, ?)");
		gm.setGetMaxidSQL("select max(id) from PRIVILEGEFUNCTION");
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("功能代码", "FunctionName", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("功能名称", "DESCRIPTION", false, true, true, 0, "left", "e-kolon.gif");
		gm.addColumn("网页URL", "URL", false, true, true, 0, "left", "pt_xl.gif");
		gm.setColumn("公共权限", "PUBLIC_ROLE", false, true, true, 0, "center", "board_icon.gif", true);
		gm.addValidate("select p.userid from PRIVILEGE p, PRIVILEGEFUNCTION pf where p.FunctionName=pf.FunctionName and pf.ID=");
		gm.retrieveMenuValue();
		return gm;
	}
	/**
	 * Three columns bind to the three-value insert with ID first. The delete check is SQL on
	 * Player.NationID.
	 */
	public static GeneralMaintenance getNationFunction() { //国家地区表
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("国家地区");
		gm.setIcon("00.gif");
		gm.setRetrieveSQL("select ID, Name, CODE from Nation order by Code");
		gm.setRetrieveSQL_byID("select ID, Name, CODE from Nation where ID = ?");
		gm.setUpdateSQL("update Nation set Name=?, CODE=? where ID=?");
		gm.setDeleteSQL("delete Nation where ID=?");
		gm.setInsertSQL("insert into Nation(ID, Name, CODE) values(?, ?, ?)");
		gm.setGetMaxidSQL("select max(id) from Nation");
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("名称", "Name", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("排序", "CODE", false, true, true, 0, "left", "e-kolon.gif");
		gm.addValidate("select ID from Player where NationID=");
		gm.retrieveMenuValue();
		return gm;
	}
	/**
	 * Fifteen columns line up with fifteen insert placeholders, ID first. Simplename, DeclareWords
	 * and CoHoldUnit are not retrievable, so they are missing from list rows but included when one
	 * row is fetched by ID.
	 */
	public static GeneralMaintenance getSitegameFunction() { //站点赛事
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("星河赛事");
		gm.setIcon("00.gif");
		gm.setRetrieveSQL("select ID, Name, Simplename, DeclareWords, HoldUnit, CoHoldUnit, HoldPlace, HoldDate1, HoldDate2, LastJoindate, JoinCondition, Tiezi, Tienumber, BaseTime, RewardTime from SiteGame order by ID desc");
		gm.setRetrieveSQL_byID("select ID, Name, Simplename, DeclareWords, HoldUnit, CoHoldUnit, HoldPlace, HoldDate1, HoldDate2, LastJoindate, JoinCondition, Tiezi, Tienumber, BaseTime, RewardTime from SiteGame where ID = ?");
		gm.setUpdateSQL("update SiteGame set Name=?, Simplename=?, DeclareWords=?, HoldUnit=?, CoHoldUnit=?, HoldPlace=?, HoldDate1=?, HoldDate2=?, LastJoindate=?, JoinCondition=?, Tiezi=?, Tienumber=?, BaseTime=?, RewardTime=? where ID=?");
		gm.setDeleteSQL("delete SiteGame where ID=?");
		gm.setInsertSQL("insert into SiteGame(ID, Name, Simplename, DeclareWords, HoldUnit, CoHoldUnit, HoldPlace, HoldDate1, HoldDate2, LastJoindate, JoinCondition, Tiezi, Tienumber, BaseTime, RewardTime) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		gm.setGetMaxidSQL("select max(id) from SiteGame");
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("名称", "Name", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("简称", "Simplename", false, false, true, 0, "left", "e-kolon.gif");
		gm.addColumn("宣传用语", "DeclareWords", false, false, true, 10, "left", "e-kolon.gif");
		gm.addColumn("主办单位", "HoldUnit", false, true, true, 0, "left", "e-kolon.gif");
		gm.addColumn("协办单位", "CoHoldUnit", false, false, true, 0, "left", "e-kolon.gif");
		gm.addColumn("举办地点", "HoldPlace", false, true, true, 0, "left", "e-kolon.gif");
		gm.addColumn("开始日期", "HoldDate1", false, true, true, 1, "left", "e-kolon.gif");
		gm.addColumn("结束日期", "HoldDate2", false, true, true, 1, "left", "e-kolon.gif");
		gm.addColumn("报名截止日期", "LastJoindate", false, true, true, 1, "left", "e-kolon.gif");
		gm.addColumn("报名条件", "JoinCondition", false, true, true, 0, "left", "e-kolon.gif");
		gm.addColumn("规则", "Tiezi", false, true, true, 2, "left", "e-kolon.gif");
		gm.addColumn("贴目数量", "TieNumber", false, true, true, 3, "left", "e-kolon.gif");
		gm.addColumn("基本时间（分）", "BaseTime", false, true, true, 3, "left", "e-kolon.gif");
		gm.addColumn("奖励时间（秒）", "RewardTime", false, true, true, 3, "left", "e-kolon.gif");
		gm.addValidate("select ID from SiteGameLoop where SiteGameID=");
		gm.retrieveMenuValue();
		return gm;
	}
	/**
	 * No delete check and no list columns are registered for this form.
	 */
	public static GeneralMaintenance getFrendshipLinkFunction() { //友情链接
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("友情链接");
		gm.setIcon("00.gif");
		gm.setRetrieveSQL("select ID, Name, Link, ORDERCODE from FrendshipLink order by ORDERCODE");
		gm.setRetrieveSQL_byID("select ID, Name, Link, ORDERCODE from FrendshipLink where ID = ?");
		gm.setUpdateSQL("update FrendshipLink set Name=?, Link=?, ORDERCODE=? where ID=?");
		gm.setDeleteSQL("delete FrendshipLink where ID=?");
		gm.setInsertSQL("insert into FrendshipLink(ID, Name, Link, ORDERCODE) values(?, ?, ?, ?)");
		gm.setGetMaxidSQL("select max(id) from FrendshipLink");
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("名称", "Name", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("链接", "Link", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("排序", "ORDERCODE", false, true, true, 0, "left", "e-kolon.gif");
		gm.retrieveMenuValue();
		return gm;
	}
	/**
	 * Deletion is checked against GameGeneralInfor through GameClassID, the same link the
	 * GameGeneralInfor form's ClassID menu reads.
	 */
	public static GeneralMaintenance getGameClassFunction() { //赛事分类
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("赛事分类");
		gm.setIcon("00.gif");
		gm.setRetrieveSQL("select ID, Name, Description, Weight, CODE from GameClass order by CODE");
		gm.setRetrieveSQL_byID("select ID, Name, Description, Weight, CODE from GameClass where ID = ?");
		gm.setUpdateSQL("update GameClass set Name=?, Description=?, Weight=?, CODE=? where ID=?");
		gm.setDeleteSQL("delete GameClass where ID=?");
		gm.setInsertSQL("insert into GameClass(ID, Name, Description, Weight, CODE) values(?, ?, ?, ?, ?)");
		gm.setGetMaxidSQL("select max(id) from GameClass");		
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("名称", "Name", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("描述", "Description", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("分值", "Weight", false, true, true, 3, "left", "letterb.gif");
		gm.addColumn("排序", "CODE", false, true, true, 2, "left", "e-kolon.gif");
		gm.addValidate("GameGeneralInfor", "GameClassID");
		gm.retrieveMenuValue();
		return gm;
	}
	/**
	 * Has no list columns and does not call retrieveMenuValue. DatetimeValue is type 101, so its
	 * time of day survives both retrieve and save.
	 */
	public static GeneralMaintenance getConfigureFunction() { //系统配置
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("系统配置");
		gm.setIcon("00.gif");
		gm.setRetrieveSQL("select ID, Name, StringValue, IntValue, FloatValue, DatetimeValue from Configure order by ID");
		gm.setRetrieveSQL_byID("select ID, Name, StringValue, IntValue, FloatValue, DatetimeValue from Configure where ID = ?");
		gm.setUpdateSQL("update Configure set Name=?, StringValue=?, IntValue=?, FloatValue=?, DatetimeValue=? where ID=?");
		gm.setDeleteSQL("delete Configure where ID=?");
		gm.setInsertSQL("insert into Configure(ID, Name, StringValue, IntValue, FloatValue, DatetimeValue) values(?, ?, ?, ?, ?, ?)");
		gm.setGetMaxidSQL("select max(id) from Configure");
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("名称", "Name", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("字符串", "StringValue", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("整数", "IntValue", false, true, true, 2, "left", "e-kolon.gif");
		gm.addColumn("浮点数", "FloatValue", false, true, true, 3, "left", "letterb.gif");
		gm.addColumn("日期", "DatetimeValue", false, true, true, 101, "left", "e-kolon.gif");
		return gm;
	}
	/**
	 * Like the Configure form, it skips retrieveMenuValue because no column carries list SQL.
	 * Deletion is checked against SpecialColumnArticle through ColumnID.
	 */
	public static GeneralMaintenance getSpecialColumnFunction() { //News专栏
		GeneralMaintenance gm = new GeneralMaintenance();
		gm.setTitle("专栏");
		gm.setIcon("00.gif");
		gm.setRetrieveSQL("select ID, Name, Description, Validate, CODE from SpecialColumn order by CODE");
		gm.setRetrieveSQL_byID("select ID, Name, Description, Validate, CODE from SpecialColumn where ID = ?");
		gm.setUpdateSQL("update SpecialColumn set Name=?, Description=?, Validate=?, CODE=? where ID=?");
		gm.setDeleteSQL("delete SpecialColumn where ID=?");
		gm.setInsertSQL("insert into SpecialColumn(ID, Name, Description, Validate, CODE) values(?, ?, ?, ?, ?)");
		gm.setGetMaxidSQL("select max(id) from SpecialColumn");
		gm.addColumn("标识", "ID", true, true, false, 2, "center", "1.gif");
		gm.addColumn("名称", "Name", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("描述", "Description", false, true, true, 0, "left", "letterb.gif");
		gm.addColumn("有效", "Validate", false, true, true, 3, "left", "letterb.gif");
		gm.addColumn("排序", "CODE", false, true, true, 2, "left", "e-kolon.gif");
		gm.addValidate("SpecialColumnArticle", "ColumnID");
		return gm;
	}
	
	/**
	 * Shared by every caller, so each form in it, along with its retrieved rows, is the same
	 * object across calls.
	 */
	static Vector<GeneralMaintenance> GeneralMaintenanceList = new Vector<GeneralMaintenance>();
	static boolean FirstRun = true;
	/**
	 * Builds the nine forms on the first call only. getGeneralMaintenance(index) relies on the
	 * fixed positions 0–8, so inserting a form here shifts the index of every later form. FirstRun
	 * is set to false before any form is built.
	 */
	public static Vector<GeneralMaintenance> getGeneralMaintenanceList() {
		if (FirstRun) {
			FirstRun = false;
			if (GeneralMaintenanceList.size() > 0) {
				GeneralMaintenanceList.clear();
			}
			GeneralMaintenanceList.add(0, getGameGeneralInfor());
			GeneralMaintenanceList.add(1, getGameDetailInfor());
			
			GeneralMaintenanceList.add(2, getPrivilegeFunction());
			GeneralMaintenanceList.add(3, getNationFunction());
			GeneralMaintenanceList.add(4, getFrendshipLinkFunction());
			GeneralMaintenanceList.add(5, getSitegameFunction());
			GeneralMaintenanceList.add(6, getGameClassFunction());
			GeneralMaintenanceList.add(7, getConfigureFunction());
			GeneralMaintenanceList.add(8, getSpecialColumnFunction());
			
		}
		return GeneralMaintenanceList;
	}
	/**
	 * An index outside 0..8 raises ArrayIndexOutOfBoundsException from Vector.get.
	 */
	public static GeneralMaintenance getGeneralMaintenance(int index) {
		getGeneralMaintenanceList();
		return GeneralMaintenanceList.get(index);
	}
	
	/**
	 * Holds one ID/display pair read by retrieveFixedColumnList, both kept as strings exactly as
	 * returned.
	 */
	public static class FixedColumnValue {
		String ID;
		String Value;
		public FixedColumnValue(String ID, String Value) {
			this.ID = ID;
			this.Value = Value;
		}
		public String getID() {
			return ID;
		}
		public String getValue() {
			return Value;
		}
		public void setID(String ID) {
			this.ID = ID;
		}
		public void setValue(String Value) {
			this.Value = Value;
		}
		
	}

}
