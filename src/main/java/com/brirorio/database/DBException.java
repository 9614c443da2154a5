/*
 * A checked database exception that writes itself to ExceptionLog the moment it is constructed, so
 * creating one logs it even if it is never thrown. Most constructors compose an "In <where> -
 * <message>" text, and toString prefers that text over the standard message.
 */
package com.brirorio.database;

import java.sql.SQLException;

public class DBException extends Exception
{
	private static final long serialVersionUID = 2762958408566601528L;
	/**
	 * Only the one-argument constructor passes a message to super, so getMessage() is null for
	 * every other constructor; only toString carries their text.
	 */
	private String DbErrorMessage = null;
	public DBException()
	{
		ExceptionLog.log(this);
	}
	public DBException(String msg)
	{
		super(msg);
		ExceptionLog.log(msg);
	}
	public DBException(SQLException e,String Msg1,String Msg2)
	{
		// For example, a SQLException with error code 208, Msg1 "read failed" and Msg2 "X.load"
		// gives "In X.load - read failed(208):\n\t" followed by that exception's toString().
		DbErrorMessage="In "+Msg2+" - "+Msg1+"("+e.getErrorCode()+")"+":\n\t"+e.toString();
		ExceptionLog.log(this);
	}
	public DBException(Exception e,String Msg1,String Msg2)
	{
		DbErrorMessage="In "+Msg2+" - "+Msg1+":\n\t"+e.toString();
		ExceptionLog.log(this);
	}
	public DBException(Object ob,String Msg1,String Msg2,Exception e)
	{
		// These Object overloads prefix ob's runtime class name, so Msg2 only needs to be the
		// method name.
		DbErrorMessage="In "+ob.getClass().getName()+"."+Msg2+" - "+Msg1+":\n\t"+e.toString();
		ExceptionLog.log(this);
	}
	public DBException(Object ob,String Msg1,String Msg2,SQLException e)
	{
		DbErrorMessage="In "+ob.getClass().getName()+"."+Msg2+" - "+Msg1+"("+e.getErrorCode()+")"+":\n\t"+e.toString();
		ExceptionLog.log(this);
	}
	public DBException(Object ob,String Msg1,String Msg2)
	{
		DbErrorMessage="In "+ob.getClass().getName()+"."+Msg2+" - "+Msg1;
		ExceptionLog.log(this);
	}
	
	public String toString()
	{
		return(DbErrorMessage != null ? DbErrorMessage : super.getMessage());
	}
}
