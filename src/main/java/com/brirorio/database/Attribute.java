/*
 * Describes one table column as a name and an integer type code, and maps that code to the Java
 * type name that DatabaseKit writes into generated bean source.
 */
package com.brirorio.database;

import com.brirorio.util.Tools;

class Attribute
{
	public String Name;
	public int Type;
	/**
	 * In expression position, such as the case labels below, String, Integer, Float and Date mean
	 * these int codes. In type position, as in the Name field, String still means
	 * java.lang.String.
	 */
	public static final int String = 1;
	public static final int Integer = 2;
	public static final int Float = 3;
	public static final int Date = 4;
	public static final int LOB = 5;		//Large ASCII String Object
	public static final int BLOB = 6;		//Binary Large Object
	public static final int Untype = -1;
	
	public Attribute(String Name,int Type)
	{
		// Any casing of "ID" becomes exactly "ID". Every other name goes through Tools.Upper, and
		// the result is used as both field and accessor name in the generated code.
		if(Name.equalsIgnoreCase("ID"))
			Name="ID";
		else
			Name=Tools.Upper(Name);
		this.Name = Name;
		this.Type = Type;
	}
	public static Attribute newStringAttribute(String Name){return new Attribute(Name,String);}
	public static Attribute newIntegerAttribute(String Name){return new Attribute(Name,Integer);}
	public static Attribute newFloatAttribute(String Name){return new Attribute(Name,Float);}
	public static Attribute newDateAttribute(String Name){return new Attribute(Name,Date);}
	/**
	 * DatabaseKit uses this to leave both LOB and BLOB columns out of its second constructor.
	 */
	public boolean isLOB()
	{
		return (Type == LOB || Type == BLOB) ? true : false;
	}
	public String getTypeName()
	{
		// Codes with no case stay "". LOB maps to String, Integer to long and Float to double.
		String typename = "";
		switch(Type)
		{
		case String:
			typename = "String";
			break;
		case Integer:
			typename = "long";
			break;
		case Float:
			typename = "double";
			break;
		case Date:
			typename = "java.util.Date";
			break;
		case LOB:
			typename = "String";
			break;
		case BLOB:
			typename = "Blob";
			break;
		case Untype:
			typename = "Untype";
			break;
		}
		return typename;
	}
}
