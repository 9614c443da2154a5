/*
 * Generates Java source text for a table-backed record from a list of typed fields. It produces a
 * bean class, a DAO class with save, update, list and get-by-ID methods, and an HTTP servlet that
 * fills the bean from an upload request and stores it. Callers set the class name, table name and
 * DescriptionName, then add parameters in column order with the ID first, and call the make
 * methods, each of which returns CRLF-terminated text. makeDAO1 opens the DAO class and makeDAO4
 * closes it, so the four DAO outputs must be joined in order 1 to 4 to form one class. The main
 * methods each configure one entity and print the generated text to standard output.
 */
package com.util.beanmaker;

import java.util.ArrayList;

/**
 * Holds one entity's configuration. Every make method reads these same fields and the parameter
 * list, none of them changes that state, and each output depends only on it.
 */
public class BeanMaker 
{
	/**
	 * Name of the generated bean, lowercased for the variable names in the DAO and servlet code
	 * and suffixed with DAO and Servlet for those class names. The DAO and servlet makers call
	 * toLowerCase on it, so it must be set before they run.
	 */
	String Classname;
	/**
	 * Table name placed in the generated SQL. Only the DAO makers read it, which is why the
	 * bean-only configurations leave it unset.
	 */
	String Tablename;
	/**
	 * Description inserted into the generated DbException and servlet error messages. It has no
	 * setter, so the main methods assign it directly.
	 */
	String DescriptionName;
	
	/**
	 * Entity fields in column order. makeDAO1 and makeDAO2 treat index 0 as the ID, and the select
	 * makers read result columns by position in this same order.
	 */
	ArrayList<Parameter> Parameters = new ArrayList<Parameter>();
	
	
	public BeanMaker()
	{}
	
	
	public void setClassname(String Classname)
	{
		this.Classname = Classname;
	}
	
	public void setTablename(String Tablename)
	{
		this.Tablename = Tablename;
	}
	
	
	/**
	 * Stores the caller's list itself rather than a copy. Later addParameter calls therefore add
	 * to that same list, and the caller's own changes show up in the output.
	 */
	public void setParameters(ArrayList<Parameter> Parameters)
	{
		this.Parameters = Parameters;
	}
	
	
	public void addParameter(Parameter p)
	{
		Parameters.add(p);
	}
	
	
	/**
	 * Adds a field without a default expression; the configurations that use this form call only
	 * makebean.
	 */
	public void addParameter(String Classname, String Dataname)
	{
		Parameters.add(new Parameter(Classname, Dataname));
	}
	
	
	/**
	 * Default is a Java expression that makeServlet inserts verbatim. A string default must
	 * therefore carry its own quotes, which is why callers pass an escaped pair of quotes rather
	 * than an empty string.
	 */
	public void addParameter(String Classname, String Dataname, String Default)
	{
		Parameters.add(new Parameter(Classname, Dataname, Default));
	}
	
	
	/**
	 * Builds the bean source in passes over Parameters: field declarations with no access
	 * modifier, a no-argument constructor, a constructor taking every field in list order, then
	 * one-line setters and getters. The fields keep default access, and the generated DAO and
	 * servlet assign them directly by name.
	 */
	public String makebean()
	{
		StringBuffer define = new StringBuffer("public class ").append(Classname).append("\r\n{");
		for(Parameter p : Parameters)
		{
			define.append("\r\n\t").append(p.getClassname()).append(" ").append(p.getDataname()).append(";");
		}
		define.append("\r\n");
		define.append("\r\n\tpublic ").append(Classname).append("()");
		define.append("\r\n\t{\r\n\t}");
		
		define.append("\r\n");
		// Constructor arguments share their fields' names, which is why the generated body below
		// assigns with a this. prefix.
		define.append("\r\n\tpublic ").append(Classname).append("(");
		for(Parameter p : Parameters)
		{
			define.append(p.getClassname()).append(" ").append(p.getDataname()).append(", ");
		}
		// drop the trailing ", " after the last constructor argument
		int length = define.length();
		// For Nation the buffer ends in "int ID, String Name, String Code, " before this delete
		// and in "String Code" after it.
		define.delete(length - 2, length);
		define.append(")\r\n\t{");
		for(Parameter p : Parameters)
		{
			define.append("\r\n\t\tthis.").append(p.getDataname()).append(" = ").append(p.getDataname()).append(";");
		}
		define.append("\r\n\t}");
		
		define.append("\r\n");
		for(Parameter p : Parameters)
		{
			String name = p.getDataname();
			// Capitalizes only the first character to form the accessor suffix: Dataname "list"
			// gives setList, while "ID" stays setID. Dataname must be non-empty, or substring
			// throws.
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			define.append("\r\n\tpublic void set").append(name).append("(").append(p.getClassname()).append(" ").append(p.getDataname()).append(") { ");
			define.append("this.").append(p.getDataname()).append(" = ").append(p.getDataname()).append("; }");
		}
		
		define.append("\r\n");
		for(Parameter p : Parameters)
		{
			String name = p.getDataname();
			// Uses the same capitalization as the setter loop, so each getter pairs with its
			// setter.
			name = name.substring(0, 1).toUpperCase() + name.substring(1);
			define.append("\r\n\tpublic ").append(p.getClassname()).append(" get").append(name).append("() { ");
			define.append("return this.").append(p.getDataname()).append("; }");
		}
		
		// Ends the class with a trailing CRLF, so the next output printed with print starts on a
		// fresh line.
		define.append("\r\n}\r\n");
		return define.toString();
	}
		
	
	//makeDAO1
	public String makeDAO1()
	{
		// Emits the DAO imports, the class header and a synchronized save method; the class brace
		// opened here is closed only by makeDAO4's tail. The generated method takes the new ID as
		// max(id)+1. JDBC getInt returns 0 for SQL NULL, so an empty table yields ID 1. Because
		// the static method is synchronized, two saves in one JVM cannot both read the same
		// maximum between query and insert.
		StringBuilder sb = new StringBuilder();
		String[] head = new String[]
		{
			"import java.util.*;",
			"import java.sql.*;",
			"import com.brirorio.database.*;",
			"",
			"public class " + Classname + "DAO",
			"{",
			"	public static synchronized void save" + Classname + "(" + Classname + " " + Classname.toLowerCase() + ") throws DbException",
			"	{",
			"		Database database = null;",
			"",
			"		try {",
			"			database = new Database();",
			"			database.setAutoCommit(true);",
			"",
			"			int id = 0;",
			"			String sql = \"select max(id) from " + Tablename + "\";",
			"			ResultSet rs = database.queryAll(sql);",
			"			if(rs.next()) {",
			"				id = rs.getInt(1);",
			"			}",
			"			id++;",
			"",
		};
		
		// Appends a CRLF to each head line; this is the line ending used throughout the generated
		// text.
		for(String s : head)
			sb.append(s).append("\r\n");
		
		
		// Lists every column in Parameters order, with a comma after every column except the last.
		// For Nation this emits insert into Nation(ID, Name, Code).
		sb.append("			sql = \"insert into ").append(Tablename).append("(");
		int i = 0;
		for(i = 0; i < Parameters.size(); i++)
		{
			Parameter p = Parameters.get(i);
			sb.append(p.getDataname());
			if(i < Parameters.size() - 1) sb.append(", ");
		}
		sb.append(")\";\r\n").append("			sql += \" values(");
		// Emits one placeholder per column in the same order, so placeholder n matches the nth
		// column above.
		for(i = 0; i < Parameters.size(); i++)
		{
			sb.append("?");
			if(i < Parameters.size() - 1) sb.append(", ");
		}
		sb.append(")\";\r\n");
		
		String[] middle = new String[]
		{
			"",
			"			PreparedStatement ps = database.getPreparedStatement(sql);",
			"			ps.setInt(1, id);",
		};
		
		for(String s : middle)
			sb.append(s).append("\r\n");
		
		// the first parameter is the ID, already bound above
		for(i = 1; i < Parameters.size(); i++)
		{
			// Placeholder numbers are one higher than list indices because placeholder 1 already
			// holds the ID. For Nation, Name binds to 2 and Code to 3.
			Parameter p = Parameters.get(i);
			// Compares the raw type text exactly, so only "Date" gets the java.sql.Date wrapper
			// built from getTime(). The set method name comes from getUClassname for every type.
			if(p.Classname.equals("Date")) {
				sb.append("			ps.set").append(p.getUClassname()).append("(").append(i + 1).append(", new java.sql.Date(").
				append(Classname.toLowerCase()).append(".").append(p.getDataname()).append(".getTime()));\r\n");
			}
			else {
				sb.append("			ps.set").append(p.getUClassname()).append("(").append(i + 1).append(", ").
				append(Classname.toLowerCase()).append(".").append(p.getDataname()).append(");\r\n");
			}
		}
		
		// The generated method commits, wraps any exception in DbException with a message built
		// from DescriptionName and the method signature, and closes the database in finally.
		String[] tail = new String[]
		{
			"",
			"			ps.executeUpdate();",
			"",
			"			database.commit();",
			"		}",
			"		catch(Exception e) {",
			"			throw new DbException(e, \"保存" + DescriptionName + "信息出错。\", \"" + Classname + "DAO.save" + Classname + "(" + Classname.toLowerCase() + ")\");",
			"		}",
			"		finally {",
			"			database.close();",
			"		}",
			"	}",
		};
		
		for(String s : tail)
			sb.append(s).append("\r\n");
		
		return sb.toString();
	}

	
	//makeDAO2
	public String makeDAO2()
	{
		// Emits the update method, which writes every field except the first and matches the row
		// by ID. It opens no class header, so its output belongs between those of makeDAO1 and
		// makeDAO3.
		StringBuilder sb = new StringBuilder();
		String[] head = new String[]
		{
			"",
			"	public static void update" + Classname + "(" + Classname + " " + Classname.toLowerCase() + ") throws DbException",
			"	{",
			"		Database database = null;",
			"",
			"		try {",
			"			database = new Database();",
			"			database.setAutoCommit(false);",
			"			database.commit();",
			"",
		};
		
		for(String s : head)
			sb.append(s).append("\r\n");
		
		
		sb.append("			String sql = \"update ").append(Tablename).append(" set ");
		int i = 0;
		// Starts at 1 to leave the ID out of the set clause. For Nation this yields update Nation
		// set Name=?, Code=? where ID=?.
		for(i = 1; i < Parameters.size(); i++)
		{
			Parameter p = Parameters.get(i);
			sb.append(p.getDataname() + "=?");
			if(i < Parameters.size() - 1) sb.append(", ");
		}
		// The where clause is appended as a second string, so the ID placeholder comes after every
		// set placeholder.
		sb.append("\";\r\n").append("			sql += \" where ID=?\";\r\n");
		
		String[] middle = new String[]
		{
			"",
			"			PreparedStatement ps = database.getPreparedStatement(sql);",
		};
		
		for(String s : middle)
			sb.append(s).append("\r\n");
		
		// Placeholders here use the list index directly, because the set clause begins at
		// placeholder 1: for Nation, Name binds to 1 and Code to 2.
		for(i = 1; i < Parameters.size(); i++)
		{
			Parameter p = Parameters.get(i);
			if(p.Classname.equals("Date")) {
				sb.append("			ps.set").append(p.getUClassname()).append("(").append(i).append(", new java.sql.Date(").
				append(Classname.toLowerCase()).append(".").append(p.getDataname()).append(".getTime()));\r\n");
			}
			else {
				sb.append("			ps.set").append(p.getUClassname()).append("(").append(i).append(", ").
				append(Classname.toLowerCase()).append(".").append(p.getDataname()).append(");\r\n");
			}
		}
		// the ID goes last, into the where clause
		Parameter p = Parameters.get(0);
		// After the loop i equals Parameters.size(), which is the number of the where clause's
		// placeholder; with Nation's three fields the ID binds to 3. The ID is bound with its own
		// set method and gets no Date check.
		sb.append("			ps.set").append(p.getUClassname()).append("(").append(i).append(", ").
		append(Classname.toLowerCase()).append(".").append(p.getDataname()).append(");\r\n");
		
		String[] tail = new String[]
		{
			"",
			"			ps.executeUpdate();",
			"",
			"			database.commit();",
			"		}",
			"		catch(Exception e) {",
			"			throw new DbException(e, \"修改" + DescriptionName + "信息出错。\", \"" + Classname + "DAO.update" + Classname + "(" + Classname.toLowerCase() + ")\");",
			"		}",
			"		finally {",
			"			database.close();",
			"		}",
			"	}",
		};
		
		for(String s : tail)
			sb.append(s).append("\r\n");
		
		return sb.toString();
	}

	
	//makeDAO3
	public String makeDAO3()
	{
		// Emits the list method, which selects every column of the table and builds one bean per
		// row.
		StringBuilder sb = new StringBuilder();
		String[] head = new String[]
		{
			"",
			"	public static List<" + Classname + "> get" + Classname + "List() throws DbException",
			"	{",
			"		List<" + Classname + "> list = new ArrayList<" + Classname + ">();",
			"		Database database = null;",
			"",
			"		try {",
			"			database = new Database();",
			"			database.setAutoCommit(true);",
			"",
		};
		
		for(String s : head)
			sb.append(s).append("\r\n");
		
		
		sb.append("			String sql = \"select ");
		int i = 0;
		for(i = 0; i < Parameters.size(); i++)
		{
			Parameter p = Parameters.get(i);
			sb.append(p.getDataname());
			if(i < Parameters.size() - 1) sb.append(", ");
		}
		// The table name goes into a second appended string. With no where clause, every row of
		// the table is returned.
		sb.append("\";\r\n").append("			sql += \" from ").append(Tablename).append("\";\r\n");
		
		String[] middle = new String[]
		{
			"",
			"			ResultSet rs = database.queryAll(sql);",
			"",
			"			while(rs.next()) {",
			"				" + Classname + " " + Classname.toLowerCase() + " = new " + Classname + "();",
			"",
		};
		
		for(String s : middle)
			sb.append(s).append("\r\n");
		
		for(i = 0; i < Parameters.size(); i++)
		{
			// Columns are read by position i+1, matching their order in the select list built
			// above, and stored straight into the bean's fields. Each type is read with the get
			// method named by getUClassname.
			Parameter p = Parameters.get(i);
			sb.append("				").append(Classname.toLowerCase()).append(".").
			append(p.getDataname()).append(" = rs.get").append(p.getUClassname()).append("(").append(i + 1).append(");\r\n");
		}
		
		String[] tail = new String[]
		{
			"",
			"				list.add(" + Classname.toLowerCase() + ");",
			"			}",
			"",
			"			return list;",
			"		}",
			"		catch(Exception e) {",
			"			throw new DbException(e, \"获取" + DescriptionName + "信息列表出错。\", \"" + Classname + "DAO.get" + Classname + "List()\");",
			"		}",
			"		finally {",
			"			database.close();",
			"		}",
			"	}",
		};
		
		for(String s : tail)
			sb.append(s).append("\r\n");
		
		return sb.toString();
	}

	
	//makeDAO4
	public String makeDAO4()
	{
		// Emits the get-by-ID method and the final brace that closes the DAO class opened in
		// makeDAO1, so its output must come last of the four.
		StringBuilder sb = new StringBuilder();
		String[] head = new String[]
		{
			"",
			"	public static " + Classname + " get" + Classname + "ByID(int ID) throws DbException",
			"	{",
			"		Database database = null;",
			"",
			"		try {",
			"			database = new Database();",
			"			database.setAutoCommit(true);",
			"",
		};
		
		for(String s : head)
			sb.append(s).append("\r\n");
		
		
		sb.append("			String sql = \"select ");
		int i = 0;
		for(i = 0; i < Parameters.size(); i++)
		{
			Parameter p = Parameters.get(i);
			sb.append(p.getDataname());
			if(i < Parameters.size() - 1) sb.append(", ");
		}
		// The generated SQL ends in where ID= followed by the method's int argument, concatenated
		// at run time.
		sb.append("\";\r\n").append("			sql += \" from ").append(Tablename).append(" where ID=\"+ID;\r\n");
		
		String[] middle = new String[]
		{
			"",
			"			ResultSet rs = database.queryAll(sql);",
			"",
			"			if(rs.next()) {",
			"				" + Classname + " " + Classname.toLowerCase() + " = new " + Classname + "();",
			"",
		};
		
		for(String s : middle)
			sb.append(s).append("\r\n");
		
		for(i = 0; i < Parameters.size(); i++)
		{
			Parameter p = Parameters.get(i);
			sb.append("				").append(Classname.toLowerCase()).append(".").
			append(p.getDataname()).append(" = rs.get").append(p.getUClassname()).append("(").append(i + 1).append(");\r\n");
		}
		
		// When no row matches, the generated method returns null instead of throwing.
		String[] tail = new String[]
		{
			"",
			"				return " + Classname.toLowerCase() + ";",
			"			}",
			"			else {",
			"				return null;",
			"			}",
			"		}",
			"		catch(Exception e) {",
			"			throw new DbException(e, \"获取" + DescriptionName + "信息出错。\", \"" + Classname + "DAO.get" + Classname + "ByID(int)\");",
			"		}",
			"		finally {",
			"			database.close();",
			"		}",
			"	}",
			"}",
		};
		
		for(String s : tail)
			sb.append(s).append("\r\n");
		
		return sb.toString();
	}

	
	//makeServlet
	public String makeServlet()
	{
		// Emits a servlet class whose doPost parses a multipart upload, copies each request
		// parameter into a new bean by type, then saves or updates that bean through the generated
		// DAO.
		StringBuilder sb = new StringBuilder();
		String[] imports = new String[]
		{
			"import java.io.*;",
			"import javax.servlet.*;",
			"import javax.servlet.http.*;",
			"",
			"public class " + Classname + "Servlet extends HttpServlet",
			"{",
		};
		
		for(String s : imports)
			sb.append(s).append("\r\n");
		
		// The content-type constant sets GBK as the response charset. On an upload failure the
		// generated code URL-encodes the message and redirects to an error page one directory up.
		String[] prologue = new String[]
		{
			"static final String CONTENT_TYPE = \"text/html; charset=GBK\";",
			"",
			"public void init() throws ServletException",
			"{",
			"}",
			"",
			"public void doPost(HttpServletRequest request, HttpServletResponse response)",
			"	throws ServletException, IOException",
			"{",
			"	HttpSession session = request.getSession();",
			"	Loginuser user = (Loginuser)session.getAttribute(\"user\");",
			"",
			"	String error = \"\";",
			"",
			"	SmartUpload mySmartUpload = new SmartUpload(); //实例化上载bean",
			"	mySmartUpload.initialize(this.getServletConfig(), request, response); //初始化",
			"	mySmartUpload.setMaxFileSize(500 * 1024 * 1024);  //设置上载的最大值",
			"	try {",
			"		mySmartUpload.upload(); //上载文件",
			"	}",
			"	catch(Exception e) {",
			"		error = \"出错：无法提交数据。\" + e.toString();",
			"		Logger.log(this, error);",
			"		response.sendRedirect(\"../pageerr.jsp?error=\" + Tools.URLencoder(error));",
			"		return;",
			"	}",
			"",
			"	SmartRequest sRequest = mySmartUpload.getRequest();",
			"",
			"\t" + Classname + " " + Classname.toLowerCase() + " = new " + Classname + "();",
		};
		
		// Prefixes each prologue line with one tab, so the bean declaration, which carries its own
		// tab, ends up two tabs deep, level with the per-field lines below.
		for(String s : prologue)
			sb.append("	").append(s).append("\r\n");
		
		
		for(Parameter p : Parameters)
		{
			// Declares one String local per field, named after the field, so every conversion
			// below can refer to the raw request value by that name.
			sb.append("		String ").append(p.Dataname).append(" = sRequest.getParameter(\"").append(p.Dataname).append("\");\r\n");
		}
		sb.append("\r\n");
		for(Parameter p : Parameters)
		{
			// Each type has its own test, and only String, int, long, float, double and Date
			// match. A field of any other type, such as a List, gets no assignment. A null value
			// takes Default verbatim; otherwise the text is parsed, so an int field reads
			// Integer.parseInt of its local.
			if(p.Classname.equals("String"))
				sb.append("		").append(Classname.toLowerCase()).append(".").append(p.Dataname).append(" = ").
				append(p.Dataname).append(" == null ? ").append(p.Default).append(" : ").append(p.Dataname).append(";\r\n");
			
			if(p.Classname.equals("int"))
				sb.append("		").append(Classname.toLowerCase()).append(".").append(p.Dataname).append(" = ").
				append(p.Dataname).append(" == null ? ").append(p.Default).append(" : Integer.parseInt(").append(p.Dataname).append(");\r\n");
			
			if(p.Classname.equals("long"))
				sb.append("		").append(Classname.toLowerCase()).append(".").append(p.Dataname).append(" = ").
				append(p.Dataname).append(" == null ? ").append(p.Default).append(" : Long.parseLong(").append(p.Dataname).append(");\r\n");
			
			if(p.Classname.equals("float"))
				sb.append("		").append(Classname.toLowerCase()).append(".").append(p.Dataname).append(" = ").
				append(p.Dataname).append(" == null ? ").append(p.Default).append(" : Float.parseFloat(").append(p.Dataname).append(");\r\n");
			
			if(p.Classname.equals("double"))
				sb.append("		").append(Classname.toLowerCase()).append(".").append(p.Dataname).append(" = ").
				append(p.Dataname).append(" == null ? ").append(p.Default).append(" : Double.parseDouble(").append(p.Dataname).append(");\r\n");
			
			// dates: try "yyyy.MM.dd", then "yyyy-MM-dd", then fall back to the default
			if(p.Classname.equals("Date")) {
				// A null request value already takes Default in the outermost block. The catch
				// branches therefore run only for text the first pattern cannot parse, and each
				// result is wrapped as java.sql.Date via getTime().
				sb.append("		try {\r\n");
				sb.append("			").append(Classname.toLowerCase()).append(".").append(p.Dataname).
				append(" = new java.sql.Date(").append(p.Dataname).append(" == null ? ").append(p.Default).
				append(".getTime() : new SimpleDateFormat(\"yyyy.MM.dd\").parse(").append(p.Dataname).append(").getTime());\r\n");
				sb.append("		}\r\n		catch(Exception edate) {\r\n");
				
				sb.append("			try {\r\n");
				sb.append("				").append(Classname.toLowerCase()).append(".").append(p.Dataname).
				append(" = new java.sql.Date(").append(p.Dataname).append(" == null ? ").append(p.Default).
				append(".getTime() : new SimpleDateFormat(\"yyyy-MM-dd\").parse(").append(p.Dataname).append(").getTime());\r\n");
				sb.append("			}\r\n			catch(Exception edate2) {\r\n");
				
				sb.append("				").append(Classname.toLowerCase()).append(".").append(p.Dataname).append(" = new java.sql.Date(").append(p.Default).append(".getTime());\r\n");
				
				sb.append("			}\r\n");
				sb.append("		}\r\n");
			}
		}
		
		// Uses the bean's ID to choose the DAO call: zero or less saves a new row, and anything
		// greater updates the existing one. With ID's default of -1, a request that lacks an ID
		// parameter is saved as new.
		String[] middle = new String[]
		{
			"",
			"int id = " + Classname.toLowerCase() + ".ID" + ";",
			"",
			"try {",
			"	if(id <= 0)",
			"		" + Classname + "DAO.save" + Classname + "(" + Classname.toLowerCase() + ");",
			"	else",
			"		" + Classname + "DAO.update" + Classname + "(" + Classname.toLowerCase() + ");",
			"}",
			"catch(Exception e) {",
			"	try {",
			"		error = \"保存" + DescriptionName + "信息出错。\" + e.toString();",
			"		Logger.log(this, error);",
			"		response.sendRedirect(\"../pageerr.jsp?error=\" + Tools.URLencoder(error));",
			"		return;",
			"	}",
			"	catch(Exception e2) {",
			"	}",
			"}",
		};
		
		// Two tabs place these lines inside doPost, whose body is closed by the first closing line
		// that follows.
		for(String s : middle)
			sb.append("		").append(s).append("\r\n");
		
		String[] closing = new String[]
		{	
			"}",
			"",
			"public void destroy()",
			"{",
			"}",
		};
		
		for(String s : closing)
			sb.append("	").append(s).append("\r\n");
		
		
		// Closes the servlet class itself, after doPost and destroy.
		sb.append("}\r\n");
		
		return sb.toString();
	}

	
	//SiteUser
	public static void main9(String[] args) throws Exception
	{
		// Configures SiteUser with a default for every field and prints all six outputs into one
		// stream, in generation order.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("SiteUser");
		mk.setTablename("SiteUser");
		mk.addParameter("int", "ID", "-1");
		mk.addParameter("String", "LoginName", "\"\"");
		mk.addParameter("String", "FullName", "\"\"");
		mk.addParameter("String", "CityID", "\"\"");
		mk.addParameter("int", "ClassType", "1");
		mk.addParameter("String", "PassWord", "\"\"");
		mk.addParameter("String", "Question", "\"\"");
		mk.addParameter("String", "Answer", "\"\"");
		mk.addParameter("int", "Sex", "1");
		mk.addParameter("String", "Email", "\"\"");
		mk.addParameter("Date", "RegDate", "new java.util.Date()");
		mk.addParameter("Date", "LastLoginDate", "new java.util.Date()");
		mk.addParameter("int", "LoginTimes", "0");
		mk.addParameter("String", "RegIP", "\"\"");
		mk.addParameter("int", "Validate", "1");
		mk.DescriptionName = "注册用户";
		
		System.out.print(mk.makebean());
		System.out.print(mk.makeDAO1());
		System.out.print(mk.makeDAO2());
		System.out.print(mk.makeDAO3());
		System.out.print(mk.makeDAO4());
		System.out.println(mk.makeServlet());
	}
	
	
	//Nation
	public static void main(String[] args) throws Exception
	{
		// Entry point: configures Nation with three fields, ID first, then prints the bean, the
		// four DAO parts in the order that forms one class, and the servlet.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("Nation");
		mk.setTablename("Nation");
		mk.addParameter("int", "ID", "-1");
		mk.addParameter("String", "Name", "\"\"");
		mk.addParameter("String", "Code", "001");
		mk.DescriptionName = "国籍";
		
		System.out.print(mk.makebean());
		System.out.print(mk.makeDAO1());
		System.out.print(mk.makeDAO2());
		System.out.print(mk.makeDAO3());
		System.out.print(mk.makeDAO4());
		System.out.println(mk.makeServlet());
	}
	
	
	//ErrorReport
	public static void main10(String[] args) throws Exception
	{
		// Configures ErrorReport and prints all six outputs, just as the SiteUser configuration
		// does.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("ErrorReport");
		mk.setTablename("ErrorReport");
		mk.addParameter("int", "ID", "-1");
		mk.addParameter("String", "TypeChar", "\"\"");
		mk.addParameter("int", "ConnectID", "\"\"");
		mk.addParameter("String", "Description", "\"\"");
		mk.addParameter("int", "ReportUserID", "1");
		mk.addParameter("String", "ReportUserName", "\"\"");
		mk.addParameter("Date", "ReportDate", "new java.util.Date()");
		mk.addParameter("int", "Processed", "0");
		mk.addParameter("int", "ProcessUserID", "1");
		mk.addParameter("String", "ProcessUserName", "\"\"");
		mk.addParameter("Date", "ProcessDate", "new java.util.Date()");
		mk.addParameter("String", "Suggestion", "\"\"");
		mk.DescriptionName = "纠错报告";
		
		System.out.print(mk.makebean());
		System.out.print(mk.makeDAO1());
		System.out.print(mk.makeDAO2());
		System.out.print(mk.makeDAO3());
		System.out.print(mk.makeDAO4());
		System.out.println(mk.makeServlet());
	}
	
	
	//PlayerInfor
	public static void main8(String[] args) throws Exception
	{
		// Configures PlayerInfor; its List field matches no type in makeServlet, so the servlet
		// writes no assignment for it.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("PlayerInfor");
		mk.setTablename("PlayerInfor");
		mk.addParameter("int", "ID", "-1");
		mk.addParameter("int", "PlayerID", "-1");
		mk.addParameter("int", "OrderCode", "-1");
		mk.addParameter("String", "EventDate", "\"\"");
		mk.addParameter("String", "Title", "\"\"");
		mk.addParameter("String", "Content", "\"\"");
		
		mk.addParameter("Date", "UploadDate", "new java.util.Date()");
		mk.addParameter("int", "UploadID", "-1");
		mk.addParameter("List<PlayerInforPhoto>", "list", "new ArrayList<PlayerInforPhoto>()");
		mk.DescriptionName = "棋手附加信息";
		
		System.out.print(mk.makebean());
		System.out.print(mk.makeDAO1());
		System.out.print(mk.makeDAO2());
		System.out.print(mk.makeDAO3());
		System.out.print(mk.makeDAO4());
		System.out.println(mk.makeServlet());
	}
	
	
	//PlayerinforPhoto
	public static void main7(String[] args) throws Exception
	{
		// Configures PlayerinforPhoto and prints the bean and the four DAO parts, without a
		// servlet.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("PlayerinforPhoto");
		mk.setTablename("PlayerinforPhoto");
		mk.addParameter("int", "ID", "-1");
		mk.addParameter("int", "PlayerInforID", "-1");
		mk.addParameter("String", "Title", "\"\"");
		mk.addParameter("int", "Lenght", "-1");
		mk.addParameter("int", "Width", "-1");
		mk.addParameter("int", "Height", "-1");
		mk.addParameter("String", "Ext", "\"\"");
		mk.DescriptionName = "棋手附加信息之照片";
		
		System.out.print(mk.makebean());
		System.out.print(mk.makeDAO1());
		System.out.print(mk.makeDAO2());
		System.out.print(mk.makeDAO3());
		System.out.print(mk.makeDAO4());
	}
	
	
	//Commentary
	public static void main6(String[] args)
	{
		// Configures Commentary and prints only the four DAO parts, which together form the DAO
		// class.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("Commentary");
		mk.setTablename("Commentary");
		mk.addParameter("int", "ID", "-1");
		mk.addParameter("String", "TypeChar", "\"00\"");
		mk.addParameter("int", "ConnectID", "-1");
		mk.addParameter("int", "UserID", "-1");
		mk.addParameter("String", "UserName", "\"\"");
		mk.addParameter("Date", "SubmitDate", "new java.util.Date()");
		mk.addParameter("String", "Title", "\"\"");
		mk.addParameter("String", "Content", "\"\"");
		mk.DescriptionName = "评论";
		
		System.out.print(mk.makeDAO1());
		System.out.print(mk.makeDAO2());
		System.out.print(mk.makeDAO3());
		System.out.print(mk.makeDAO4());
	}
	
	
	//Player
	public static void main5(String[] args)
	{
		// Configures Player and prints only the servlet, which never reads Tablename.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("Player");
		mk.setTablename("Player");
		mk.addParameter("int", "ID", "-1");
		mk.addParameter("String", "Name", "\"\"");
		mk.addParameter("int", "Sex", "1");
		mk.addParameter("String", "Dan", "\"\"");
		mk.addParameter("Date", "BirthDay", "new java.util.Date()");
		mk.addParameter("String", "BirthPlace", "\"\"");
		mk.addParameter("String", "Nation", "\"\"");
		mk.DescriptionName = "选手";
		
		System.out.println(mk.makeServlet());
	}
	
	
	//GameGeneralInfor
	public static void main1(String[] args)
	{
		// Bean-only configurations use the two-argument addParameter and set no table name, since
		// makebean reads neither Default nor Tablename.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("GameGeneralInfor");
		mk.addParameter("int", "ID");
		mk.addParameter("String", "Name");
		mk.addParameter("String", "Owner");
		mk.addParameter("String", "Frequency");
		mk.addParameter("String", "Regulation");
		mk.addParameter("String", "Description");
		
		System.out.print(mk.makebean());
	}
	
	
	//GameDetailInfor
	public static void main2(String[] args)
	{
		// Configures GameDetailInfor for bean output; its Date fields become plain Date
		// declarations and accessors.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("GameDetailInfor");
		mk.addParameter("int", "ID");
		mk.addParameter("int", "GeneralID");
		mk.addParameter("String", "Name");
		mk.addParameter("Date", "HoldDate");
		mk.addParameter("Date", "FinishDate");
		mk.addParameter("String", "HoldPlace");
		
		System.out.print(mk.makebean());
	}
	
	
	//Matchloop
	public static void main3(String[] args)
	{
		// Configures Matchloop with three fields for bean output only.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("Matchloop");
		mk.addParameter("int", "ID");
		mk.addParameter("String", "Code");
		mk.addParameter("String", "Name");
		
		System.out.print(mk.makebean());
	}
	
	
	//MatchBean
	public static void main4(String[] args)
	{
		// Configures MatchBean with 21 fields for bean output only. The blank lines between the
		// calls group the fields but do not affect the list order.
		BeanMaker mk = new BeanMaker();
		mk.setClassname("MatchBean");
		mk.addParameter("int", "ID");
		mk.addParameter("int", "GameGeneralID");
		mk.addParameter("String", "GameGeneralName");
		mk.addParameter("int", "GameDetailID");
		mk.addParameter("String", "GameDetailName");
		mk.addParameter("int", "Loopnumber");
		mk.addParameter("String", "LoopName");
		mk.addParameter("String", "MatchName");
		
		mk.addParameter("int", "BlackPlayerID");
		mk.addParameter("String", "BlackPlayerName");
		mk.addParameter("int", "WhitePlayerID");
		mk.addParameter("String", "WhitePlayerName");
		mk.addParameter("String", "BlackDan");
		mk.addParameter("String", "WhiteDan");
		
		mk.addParameter("int", "Result");
		mk.addParameter("int", "ResultNumber");
		mk.addParameter("int", "TieZi");
		mk.addParameter("int", "TieNumber");
		mk.addParameter("int", "HandNumber");
		
		mk.addParameter("String", "HoldPlace");
		mk.addParameter("String", "HoldDate");
		
		System.out.print(mk.makebean());
	}
}
