/*
 * Reads a table's column list from the sysobjects and syscolumns catalog tables and generates Java
 * source for a bean class with fields, constructors, setters and getters. setTable must run before
 * getClassDifinition, because the generators read attributelist and tablename. The two static
 * helpers each open their own Database and return the first column of the first row.
 */
package com.brirorio.database;

import com.brirorio.util.Tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DatabaseKit
{
	Database database;
	String tablename;
	List<Attribute> attributelist;
	/**
	 * Package-private and never assigned anything but null in this class; while null, the
	 * generated header has no package line.
	 */
	String packagename;
	/**
	 * When true, every generated field, parameter and accessor type is String, whatever the column
	 * type.
	 */
	boolean allString;
	/**
	 * 0 means the caller passed the Database in and still owns it; 1 means this kit created it and
	 * close() must release it.
	 */
	int openMethod = 0;
	
	public DatabaseKit(Database database)
	{
		this.database=database;
		this.packagename = null;
		this.tablename = null;
		this.allString = false;
		this.openMethod = 0;
	}
	public DatabaseKit() throws DBException,SQLException
	{
		this.database=new Database();
		this.packagename = null;
		this.tablename = null;
		this.allString = false;
		this.openMethod = 1;
	}
	
	public void close() throws DBException
	{
		if(openMethod == 1)
		{
			if(database != null)
				this.database.close();
			this.database = null;
		}
	}
	
	/**
	 * Collects the names of sysobjects rows whose type is 'U'. An empty result is reported as a
	 * DBException rather than an empty list.
	 */
	public List<String> getUsertableList() throws DBException,SQLException
	{
		List<String> list = new ArrayList<String>();
		String sql = "select name from sysobjects where type='U'";
		ResultSet rs = database.queryAll(sql);
		while(rs.next())
		{
			list.add(rs.getString(1));
		}
		rs.close();
		
		if(list.isEmpty())
			throw new DBException("Not find any table");
		else return list;
	}
	
	public void setTable(String tablename) throws DBException,SQLException
	{
		List<Attribute> list = new ArrayList<Attribute>();
		String sql = "select name, usertype from syscolumns where id=" +
					 "(select id from sysobjects where name='"+tablename.replace("'", "''")+"')";
		ResultSet rs = database.queryAll(sql);
		while(rs.next())
		{
			String name = rs.getString(1);
			int usertype = rs.getInt(2);
			int Type = Attribute.Untype;
			// Codes 0 and 2 become String, 19 LOB, 20 BLOB, 10 Integer and 12 Date. Every other
			// code stays Untype, which getTypeName renders literally as "Untype" in the generated
			// source, and no code yields Float.
			switch(usertype)
			{
			case 2:
			case 0:
				Type = Attribute.String;
				break;
			case 19:
				Type = Attribute.LOB;
				break;
			case 20:
				Type = Attribute.BLOB;
				break;
			case 10:
				Type = Attribute.Integer;
				break;
			case 12:
				Type = Attribute.Date;
				break;
			}
			list.add(new Attribute(name,Type));
		}
		rs.close();
		// Both fields are assigned only after the loop ends, so a failing query leaves the
		// previous table in place. An unknown table name gives an empty list, and the generated
		// class then has no fields and a no-argument constructor.
		attributelist = list;
		this.tablename = tablename;
	}
	
	public void setAllString(boolean allString)
	{
		this.allString = allString;
	}
	
	/**
	 * Uses CRLF line endings. The class name is tablename passed through Tools.Upper, and one
	 * field is declared per column in catalog order.
	 */
	private String makeClassHeader()
	{
		StringBuffer header = new StringBuffer();
		String className = Tools.Upper(tablename);
		if(packagename != null)
			header.append("package ").append(packagename).append(";\r\n\r\n");
		header.append("import java.util.*;\r\n");
		header.append("import java.sql.*;\r\n\r\n");
		header.append("public class ").append(className).append("\r\n{\r\n");
		for(int i=0; i<attributelist.size(); i++)
		{
			Attribute attribute = attributelist.get(i);
			header.append("    ").append(allString ? "String" : attribute.getTypeName())
				  .append(" ").append(attribute.Name).append(";\r\n");
		}
		header.append("\r\n");
		
		return header.toString();
	}
	
	/**
	 * With columns ID (Integer), NAME (String) and PIC (BLOB) on table t, this emits T(long ID,
	 * String NAME, Blob PIC), then T(long ID, String NAME), then one setter and one getter per
	 * column. Without any LOB or BLOB column, only the first constructor is emitted.
	 */
	private String makePublicMethod()
	{
		StringBuffer publicMethod = new StringBuffer();
		String className = Tools.Upper(tablename);
		boolean hasLOB = false;
		
		//全参数构造函数
		publicMethod.append("    public ").append(className).append("(");
		for(int i=0; i<attributelist.size(); i++)
		{
			Attribute attribute = attributelist.get(i);
			
			publicMethod.append(allString ? "String" : attribute.getTypeName()).append(" ");
			publicMethod.append(attribute.Name);
			// A comma goes after every parameter except the last.
			if(i<attributelist.size()-1)
				publicMethod.append(", ");
			
			if(attribute.isLOB())
				hasLOB = true;
		}
		publicMethod.append(")\r\n    {\r\n");
		
		for(int i=0; i<attributelist.size(); i++)
		{
			Attribute attribute = attributelist.get(i);
			publicMethod.append("        this.").append(attribute.Name).append(" = ").append(attribute.Name).append(";\r\n");
		}
		publicMethod.append("    }\r\n\r\n");
		
		//无大对象构造函数
		if(hasLOB)
		{
			publicMethod.append("    public ").append(className).append("(");
			// A flag is needed here instead of an index test, because skipped LOB columns can come
			// last and would leave a trailing comma.
			boolean firstParam = true;
			for(int i=0; i<attributelist.size(); i++)
			{
				Attribute attribute = attributelist.get(i);
				if(attribute.isLOB())
					continue;
				
				if(!firstParam)
					publicMethod.append(", ");
				firstParam = false;
				publicMethod.append(allString ? "String" : attribute.getTypeName()).append(" ");
				publicMethod.append(attribute.Name);
			}
			publicMethod.append(")\r\n    {\r\n");
			
			for(int i=0; i<attributelist.size(); i++)
			{
				Attribute attribute = attributelist.get(i);
				
				if(attribute.isLOB())
					continue;
				publicMethod.append("        this.").append(attribute.Name).append(" = ").append(attribute.Name).append(";\r\n");
			}
			publicMethod.append("    }\r\n\r\n");
		}
		
		//设置属性方法
		for(int i=0; i<attributelist.size(); i++)
		{
			Attribute attribute = attributelist.get(i);
			
			publicMethod.append("    public void set").append(attribute.Name).append("(");
			publicMethod.append(allString ? "String" : attribute.getTypeName()).append(" ").append(attribute.Name).append(")\r\n");
			publicMethod.append("    {\r\n");
			publicMethod.append("        this.").append(attribute.Name).append(" = ").append(attribute.Name).append(";\r\n");
			publicMethod.append("    }\r\n\r\n");
		}
		
		//读取属性方法
		for(int i=0; i<attributelist.size(); i++)
		{
			Attribute attribute = attributelist.get(i);
			
			publicMethod.append("    public ").append(allString ? "String" : attribute.getTypeName()).append(" get").append(attribute.Name).append("()\r\n");
			publicMethod.append("    {\r\n");
			publicMethod.append("        return this.").append(attribute.Name).append(";\r\n");
			publicMethod.append("    }\r\n\r\n");
		}
		
		return publicMethod.toString();
		
	}
	
	/**
	 * attributelist is null until setTable has run, so calling this first throws a
	 * NullPointerException.
	 */
	public String getClassDifinition()
	{
		String header = makeClassHeader();
		String publicMethod = makePublicMethod();
		return header+publicMethod+"}\r\n";
	}
	
	/**
	 * Returns "" when the query yields no rows. The SQL text is embedded in the DBException
	 * message, and finally closes the connection on both the return and the throw paths.
	 */
	public static String getQueryString(String sql) throws DBException,SQLException
	{
		Database database = null;
		try 
		{
			database=new Database();
			ResultSet rs=database.queryAll(sql);
			if(rs.next())
				return rs.getString(1);
			else return "";
		} catch (Exception e) {
			throw new DBException(e,"检索出错（"+sql+"）","DatabaseKit.getQueryString(String)");
		} finally{
			if(database != null)
				database.close();
		}
	}
	
	/**
	 * Returns 0 both when there are no rows and when the first value is SQL NULL, because
	 * ResultSet.getInt maps NULL to 0.
	 */
	public static int getQueryInt(String sql) throws DBException,SQLException
	{
		Database database = null;
		try {
			database=new Database();
			ResultSet rs=database.queryAll(sql);
			if(rs.next())
				return rs.getInt(1);
			else return 0;
		} catch (Exception e) {
			throw new DBException(e,"检索出错（"+sql+"）","DatabaseKit.getQueryInt(String)");
		} finally {
			if(database != null)
				database.close();
		}
	}
		
}
