/*
 * Stores one background picture per user and frame in the WindowBackground table, keeps a
 * use-default flag beside it, and builds the links a page uses to show the picture. Save replaces
 * a row by deleting and then inserting, and the new row's UseDefault is 0. SetDefault only changes
 * the flag on an existing row. getDefaultCheckedString reads the flag back as checkbox text. Each
 * database method opens its own Database and closes it in finally.
 */
package com.brirorio.configure;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Only static helpers; the private constructor keeps the class from being instantiated.
 */
public class WindowBackground
{
	private WindowBackground(){}
	
	//save background picture
	public static void Save(String Userid,String FrameID,String FileName,InputStream byteInputStream,int length)
		throws DBException
	{
		// Deleting first keeps at most one row per Userid/FrameID pair. Userid is bound as a
		// string in the delete but parsed with Long.parseLong for the insert, so a non-numeric
		// Userid throws only after the delete has already run.
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			//Delete record in DB
			String mSql="delete WindowBackground";
			mSql+=" where Userid = ?";
			mSql+=" and FrameID = ?";
			PreparedStatement deleteStatement=database.getPreparedStatement(mSql);
			deleteStatement.setString(1,Userid);
			deleteStatement.setString(2,FrameID);
			deleteStatement.executeUpdate();
			deleteStatement.close();
			database.commit();
			//insert new background picture
			mSql="insert into WindowBackground(Userid,FrameID,FileName,PictureContent,length,UseDefault)";
			// A freshly saved picture gets UseDefault 0, so getDefaultCheckedString returns "" for
			// it until SetDefault sets the flag to 1.
			mSql+=" values (?,?,?,?,?,0)";
			PreparedStatement preparedStatement=database.getPreparedStatement(mSql);
			preparedStatement.setLong(1,Long.parseLong(Userid));
			preparedStatement.setString(2,FrameID);
			preparedStatement.setString(3,FileName);
			// The JDBC driver reads length bytes from byteInputStream for PictureContent; the same
			// length is also stored in its own column.
			preparedStatement.setBinaryStream(4,byteInputStream,length);
			preparedStatement.setInt(5,length);
			preparedStatement.executeUpdate();
			database.commit();
			
			preparedStatement.close();
 
		}catch(Exception e){
			// The static type of e is Exception, so even a SQLException takes the Exception
			// overload and the message carries no error code.
			throw new DBException(e,"保存背景图片出错","WindowBackground.Save");
		}finally{
			// The null check covers the case where the Database constructor itself threw.
			if(database!=null) database.close();
		}
	}
	//set use default picture or not
	public static void SetDefault(String Userid,String FrameID,int UseDefault)
		throws DBException
	{
		Database database = null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			//Update the use-default flag
			String mSql="update WindowBackground set UseDefault="+UseDefault;
			mSql+=" where Userid = ?";
			mSql+=" and FrameID = ?";
			PreparedStatement preparedStatement=database.getPreparedStatement(mSql);
			preparedStatement.setString(1,Userid);
			preparedStatement.setString(2,FrameID);
			preparedStatement.executeUpdate();
			preparedStatement.close();
			database.commit();
		}catch(Exception e){
			throw new DBException(e,"保存背景图片是否使用缺省出错","WindowBackground.SetDefault");
		}finally{
			if(database!=null) database.close();
		}
	}
	//get special backgroud picture's show link string with url
	public static String getTitleLink(String Userid)
	{
		// Each link names the frame, a fallback DefaultPicture for the JSP, and the user id, which
		// is appended unencoded. The ...Link0 variants below add Raw=1 and are otherwise the same.
		return "windowbackgroundcontent.jsp?FrameID=Title&DefaultPicture=Images/SantaFeStucco.jpg&UserID="+Userid;
	}
	public static String getDirLink(String Userid)
	{
		return "windowbackgroundcontent.jsp?FrameID=Dir&DefaultPicture=Images/RiverSumida.jpg&UserID="+Userid;
	}
	public static String getMainLink(String Userid)
	{
		return "windowbackgroundcontent.jsp?FrameID=Main&DefaultPicture=Images/FeatherTexture.jpg&UserID="+Userid;
	}
	public static String getTitleLink0(String Userid)
	{
		return "windowbackgroundcontent.jsp?FrameID=Title&DefaultPicture=Images/SantaFeStucco.jpg&Raw=1&UserID="+Userid;
	}
	public static String getDirLink0(String Userid)
	{
		return "windowbackgroundcontent.jsp?FrameID=Dir&DefaultPicture=Images/RiverSumida.jpg&Raw=1&UserID="+Userid;
	}
	public static String getMainLink0(String Userid)
	{
		return "windowbackgroundcontent.jsp?FrameID=Main&DefaultPicture=Images/FeatherTexture.jpg&Raw=1&UserID="+Userid;
	}
	// get a "checked" or "" string to tell checkbox use default picture or not
	public static String getDefaultCheckedString(String Userid,String FrameID)
	{
		// The result starts as "checked" and stays so when no row exists, when UseDefault is 1, or
		// when any exception is swallowed below. Only a row whose UseDefault is not 1 gives "".
		// For example, right after Save the value is 0, so the result is "".
		Database database = null;
		String checkedString="checked";
		try
		{
			database = new Database();
			String mSql="select UseDefault from WindowBackground ";
			mSql+="where Userid = ? and FrameID = ?";
			PreparedStatement preparedStatement=database.getPreparedStatement(mSql);
			preparedStatement.setString(1,Userid);
			preparedStatement.setString(2,FrameID);
			ResultSet rs=preparedStatement.executeQuery();
			if(rs.next())
			{
				if(rs.getInt(1)!=1)
				{
					checkedString="";
				}
			}
			rs.close();
			preparedStatement.close();
		}catch(Exception e){}
			finally{
			// Wrapped in its own try because database is still null if its constructor failed, and
			// the resulting NullPointerException is ignored.
			try{database.close();}catch(Exception e){}
		}
		return checkedString;
	}
}
