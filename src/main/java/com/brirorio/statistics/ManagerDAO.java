/*
 * Builds a ranking of site users by how many matches they uploaded. It reads all-time totals and
 * last-30-day counts from the Match table in two queries, merges them in memory, and then sorts
 * the result.
 */
package com.brirorio.statistics;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ManagerDAO 
{
	public static class SiteUserInforBean implements Comparable<SiteUserInforBean>
	{
		int ID; //用户ID
		String LoginName; //登录名
		String FullName; //全名
		
		int uploadCount; //上载总数
		int uploadCount_Month; //最近一个月上传总数
		
		public SiteUserInforBean(int iD, String loginName, String fullName) 
		{
			ID = iD;
			LoginName = loginName;
			FullName = fullName;
		}

		public int getID() 
		{
			return ID;
		}

		public String getLoginName() 
		{
			return LoginName;
		}

		public String getFullName() 
		{
			return FullName;
		}

		public int getUploadCount() 
		{
			return uploadCount;
		}

		public int getUploadCount_Month() 
		{
			return uploadCount_Month;
		}

		// 按最近一个月上传数降序
		@Override
		public int compareTo(SiteUserInforBean arg0)
		{
			// Subtracting this count from the argument's count puts larger monthly counts first: 5
			// against 3 returns -2, so the user with 5 sorts ahead.
			return arg0.uploadCount_Month-uploadCount_Month;
		}
	}
	
	public static List<SiteUserInforBean> getUploadCountList() throws DBException
	{
		List<SiteUserInforBean> list = new ArrayList<SiteUserInforBean>();
		Database database=null;
		try
		{
			database = new Database();
			database.setAutoCommit(true);
			
			// The inner join on UploadID keeps only users with at least one uploaded match, so
			// users with none are absent from the result.
			String sql = "select u.ID, u.LoginName, u.FullName, count(*) co from SiteUser u, Match m ";
			sql += "where u.ID=m.UploadID group by u.ID, u.LoginName, u.FullName";
			ResultSet rs = database.queryAll(sql);
			while (rs.next())
			{
				SiteUserInforBean siteuser = new SiteUserInforBean(rs.getInt(1), rs.getString(2), rs.getString(3));
				siteuser.uploadCount = rs.getInt(4);
				list.add(siteuser);
			}
			
			sql = "select uploadID, count(*) co from Match ";
			sql +=  "where UploadDate>dateadd(DAY,-30,getdate()) ";
			sql +=  "group by uploadID";
			
			rs = database.queryAll(sql);
			while (rs.next())
			{
				int uid = rs.getInt(1);
				int uploadCount = rs.getInt(2);
				// Linear search for each row. An uploader missing from the first query is skipped,
				// and users with no recent upload keep uploadCount_Month at 0.
				for (SiteUserInforBean u : list)
				{
					if (u.ID == uid)
					{
						u.uploadCount_Month = uploadCount; 
						break;
					}
				}
			}
			// Orders by compareTo, so monthly uploads run in descending order; Collections.sort is
			// stable, so ties keep the first query's order.
			Collections.sort(list);
			return list;
		}
		catch(Exception e)
		{
			// Any failure, including SQL errors, is rethrown as a DBException carrying a message
			// and the method name.
			throw new DBException(e, "获取用户上载排名列表出错。", "ManagerDAO.getUploadCountList()");
		}
		finally
		{
			// Releases the Database object on both the success path and the failure path.
			if (database != null)
				database.close();
		}
	}
}
