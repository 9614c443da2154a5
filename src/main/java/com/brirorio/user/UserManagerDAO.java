/*
 * Static data-access routines for site users, each opening its own Database and closing it in
 * finally. The write methods turn auto-commit off and commit once at the end; on failure they log,
 * roll back and rethrow as DBException. The methods cover deleting a user, updating a profile
 * (updating or inserting its siteuserextend row), changing a password, loading the extend row, and
 * searching users by optional filters. Each search result is tagged with a reference count from
 * getDeleteStateByUserId, which opens a separate Database per result row while the search's own
 * Database is still open.
 */
package com.brirorio.user;

import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDelete;
import com.brirorio.common.SiteUserExtend;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class UserManagerDAO
{
    /**
     * 根据用户id删除该用户
     * @param userId int   用户id
     */
    public static void delSiteUserById(int userId) throws Exception
    {
        Database database = null;
        try
        {
            database = new Database();
            database.setAutoCommit(false);
            // Both deletes run in one transaction, so the SiteUser row and its siteuserextend row
            // are removed together, or neither is if either statement fails and the catch rolls
            // back.
            String sql = "delete SiteUser where ID=?";
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setInt(1, userId);
            ps.executeUpdate();
            sql = "delete SiteUserExtend where userid = ?";
            ps = database.getPreparedStatement(sql);
            ps.setInt(1, userId);
            ps.executeUpdate();
            database.commit();
        }
        catch (Exception e)
        {
            ExceptionLog.log(e);
            database.rollback();
            throw new DBException(e, "删除用户出错。",
                                  "UserManagerDAO.delSiteUserById()");
        }
        finally
        {
            // Closing in finally releases the connection whether the commit succeeded or the
            // DBException was thrown.
            database.close();
        }
    }

    /**
     * 更改用户信息
     * @param siteuser SiteUser
     * @param sue SiteUserExtend
     * @throws DBException
     */
    public static void updateSiteUserInfo(SiteUser siteuser,
                                          SiteUserExtend sue) throws
        DBException
    {
        Database database = null;
        try
        {
            database = new Database();
            database.setAutoCommit(false);
            database.commit();
            // Only the listed profile columns are written; LoginName, PassWord and RegDate are
            // left as they are.
            String sql =
                "update SiteUser set FullName=?, CityID=?, ClassType=?, Question=?, Answer=?, Sex=?, Email=? where ID=?";
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setString(1, siteuser.getFullName());
            ps.setString(2, siteuser.getCityID());
            ps.setInt(3, siteuser.getClassType());
            ps.setString(4, siteuser.getQuestion());
            ps.setString(5, siteuser.getAnswer());
            ps.setInt(6, siteuser.getSex());
            ps.setString(7, siteuser.getEmail());
            ps.setInt(8, siteuser.getID());
            ps.executeUpdate();

            // The id is an int, so it is appended directly as a number; the count tells whether an
            // extension row already exists for this user.
            sql = "select count(userid) from siteuserextend where userid = " +
                siteuser.getID();
            ResultSet rs = database.queryAll(sql);
            int count = 0;
            // A count query yields one row, so count ends as that row's value; with no extension
            // row it stays 0.
            while (rs.next())
            {
                count = rs.getInt(1);
            }
            // Chooses update or insert. For example, a user with no extension row gives count 0,
            // so the insert branch runs and writes userid as the first value followed by the
            // eleven fields from sue.
            if (count > 0)
            {
                sql =
                    "update siteuserextend set industry=?, duty=?, education=?, " +
                    "monthlyplay=?, marriage=?, qq=?, icq=?, msn=?, address=?, postalcode=?, phone=? " +
                    "where userid=?";
                ps = database.getPreparedStatement(sql);
                ps.setString(1, sue.getIndustry());
                ps.setString(2, sue.getDuty());
                ps.setString(3, sue.getEducation());
                ps.setString(4, sue.getMonthlyPlay());
                ps.setString(5, sue.getMarriage());
                ps.setString(6, sue.getQQ());
                ps.setString(7, sue.getICQ());
                ps.setString(8, sue.getMSN());
                ps.setString(9, sue.getAddress());
                ps.setString(10, sue.getPostalcode());
                ps.setString(11, sue.getPhone());
                // The update is keyed on siteuser's ID, not on any user id carried by sue.
                ps.setInt(12, siteuser.getID());
                ps.executeUpdate();
            }
            else
            {
                sql =
                    "insert into siteuserextend (userid, industry, duty, education, monthlyplay," +
                    " marriage, qq, icq, msn, address, postalcode, phone)";
                sql += "values(?,?,?,?,?,?,?,?,?,?,?,?)";
                ps = database.getPreparedStatement(sql);
                ps.setInt(1, siteuser.getID());
                ps.setString(2, sue.getIndustry());
                ps.setString(3, sue.getDuty());
                ps.setString(4, sue.getEducation());
                ps.setString(5, sue.getMonthlyPlay());
                ps.setString(6, sue.getMarriage());
                ps.setString(7, sue.getQQ());
                ps.setString(8, sue.getICQ());
                ps.setString(9, sue.getMSN());
                ps.setString(10, sue.getAddress());
                ps.setString(11, sue.getPostalcode());
                ps.setString(12, sue.getPhone());
                ps.executeUpdate();
            }
            // The SiteUser update and the extension update or insert become visible together here;
            // an exception anywhere before this rolls back both.
            database.commit();
        }
        catch (Exception e)
        {
            ExceptionLog.log(e);
            database.rollback();
            throw new DBException(e, "修改注册用户信息出错。",
                                  "UserManagerDAO.updateSiteUserInfo()");
        }
        finally
        {
            database.close();
        }
    }

    /**
     * 更改用户密码
     * @param id int    被更改的用户id
     * @param passwd String 重新设的密码
     */
    public static void updateUserPasswd(String passwd, int id) throws Exception
    {
        Database database = null;
        try
        {
            database = new Database();
            database.setAutoCommit(false);
            // passwd is stored exactly as passed; no transformation happens in this method.
            String sql = new String("update SiteUser set PassWord=? where ID=?");
            PreparedStatement ps = database.getPreparedStatement(sql);
            ps.setString(1, passwd);
            ps.setInt(2, id);
            ps.executeUpdate();
            database.commit();
        }
        catch (Exception e)
        {
            ExceptionLog.log(e);
            database.rollback();
            throw new DBException(e, "修改用户密码出错。",
                                  "UserManagerDAO.updateUserPasswd()");
        }
        finally
        {
            database.close();
        }
    }

    /**
     * 根据用户的id抽取相应的扩展表siteuserextend的全部信息
     * @param id int
     * @return SiteUserExtend
     * @throws Exception
     */
    public static SiteUserExtend getUserExtendById(int id) throws Exception
    {
        // The result is pre-filled with the id, so if no extension row exists the caller still
        // gets an object whose fields have only the user id set by this method.
        SiteUserExtend ue = new SiteUserExtend();
        ue.setUserId(id);
        Database database = null;
        try
        {
            database = new Database();
            // Read-only query, so it runs with auto-commit on and no commit or rollback is needed.
            database.setAutoCommit(true);
            StringBuffer sb = new StringBuffer("select industry, duty, education, monthlyplay, marriage, qq, icq," +
                                               " msn, address, postalcode, phone from siteuserextend where userid = ");
            sb.append(id);
            ResultSet rs = database.queryAll(sb.toString());
            // If several rows match, each one overwrites the fields, so the last row read wins.
            while (rs.next())
            {
                ue.setIndustry(rs.getString(1));
                ue.setDuty(rs.getString(2));
                ue.setEducation(rs.getString(3));
                ue.setMonthlyPlay(rs.getString(4));
                ue.setMarriage(rs.getString(5));
                ue.setQQ(rs.getString(6));
                ue.setICQ(rs.getString(7));
                ue.setMSN(rs.getString(8));
                ue.setAddress(rs.getString(9));
                ue.setPostalcode(rs.getString(10));
                ue.setPhone(rs.getString(11));
            }
            return ue;
        }
        catch (Exception e)
        {
            // Unlike the write methods this does not log first; it only wraps the failure in
            // DBException.
            throw new DBException(e, "获取注册用户信息列表出错。",
                                  "UserManagerDAO.getUserExtendById()");
        }
        finally
        {
            database.close();
        }
    }

    /**
     * 根据条件查询
     * @return List  用户列表
     */
    public static List<SiteUser> getUserByConditions(String userName,
        int nameIsBlur, String beginTime, String endTime, String email, int emailIsBlur) throws Exception
    {
        SiteUser siteuser = null;
        List<SiteUser> list = new ArrayList<SiteUser>();
        Database database = null;
        ResultSet rs = null;
        try
        {
            database = new Database();
            database.setAutoCommit(true);
            StringBuffer sb = new StringBuffer(
                "select ID, LoginName, FullName, Sex, Email, RegDate from SiteUser");
            // The always-true condition lets every later filter be appended with a leading " and"
            // whatever combination is present; with all filters null or empty, every SiteUser row
            // is returned.
            sb.append(" where 1=1");
            // 查询参数，按占位符顺序绑定
            List<String> params = new ArrayList<String>();

            // A null or empty userName skips the name filter entirely. The same placeholder value
            // is added twice because it is matched against both loginName and FullName.
            if (userName != null && userName.length() > 0)
            {
                // Only the value 1 selects a substring match; any other value gives an exact
                // match. For example, userName "li" with flag 1 binds "%li%" to both placeholders.
                if (nameIsBlur == 1)
                {
                    sb.append(" and (loginName like ?");
                    sb.append(" or FullName like ?)");
                    params.add("%" + userName + "%");
                    params.add("%" + userName + "%");
                }
                else
                {
                    sb.append(" and (loginName = ?");
                    sb.append(" or FullName = ?)");
                    params.add(userName);
                    params.add(userName);
                }
            }

            // Dates are bound as strings, so their comparison with regdate depends on how the
            // database converts them; both bounds are inclusive.
            if (beginTime != null && beginTime.length() > 0)
            {
                sb.append(" and regdate >= ?");
                params.add(beginTime);
            }

            if (endTime != null && endTime.length() > 0)
            {
                sb.append(" and regdate <= ?");
                params.add(endTime);
            }

            if (email != null && email.length() > 0)
            {
                // Example: email "a@b" with emailIsBlur 0 and the name example above gives "where
                // 1=1 and (loginName like ? or FullName like ?) and email = ?" with params
                // ["%li%", "%li%", "a@b"].
                if (emailIsBlur == 1)
                {
                    sb.append(" and email like ?");
                    params.add("%" + email + "%");
                }
                else
                {
                    sb.append(" and email = ?");
                    params.add(email);
                }
            }

            PreparedStatement ps = database.getPreparedStatement(sb.toString());
            // params was filled in the same order the placeholders were appended, so position i
            // maps to parameter index i+1.
            for (int i = 0; i < params.size(); i++)
            {
                ps.setString(i + 1, params.get(i));
            }
            rs = ps.executeQuery();
            while (rs.next())
            {
                // Rows are built as SiteUserDelete so the reference count can be attached; that
                // count costs one extra Database and up to seven queries per row.
                siteuser = new SiteUserDelete();
                siteuser.setID(rs.getInt(1));
                siteuser.setLoginName(rs.getString(2));
                siteuser.setFullName(rs.getString(3));
                siteuser.setSex(rs.getInt(4));
                siteuser.setEmail(rs.getString(5));
                // getDate keeps only the date part of RegDate.
                siteuser.setRegDate(rs.getDate(6));
                ((SiteUserDelete) siteuser).setIsDelete(getDeleteStateByUserId(
                    siteuser.getID()));
                list.add(siteuser);
            }

            return list;
        }
        catch (Exception e)
        {
            // Any failure, including one rethrown by getDeleteStateByUserId, is wrapped here.
            throw new DBException(e, "获取注册用户信息列表出错。",
                                  "UserManagerDAO.getUserByConditions()");
        }
        finally
        {
            database.close();
        }
    }

    /**
     * 根据用户的id查看该用户的删除状态
     * @param userId int  某个用户id
     * @return int 用户删除状态
     * @throws Exception
     */
    private static int getDeleteStateByUserId(int userId) throws Exception
    {
        // Returns how many rows in the first related table that references the user mention it, or
        // 0 if none does. Tables are checked in a fixed order and the method returns at the first
        // non-zero count, so later tables are not queried. Example: 0 commentary rows and 3 match
        // rows returns 3 without touching matchinlive or the later tables.
        int count = 0;
        Database database = null;
        ResultSet rs2 = null;
        try
        {
            database = new Database();
            database.setAutoCommit(true);
            String sql = "select count(userid) from commentary " +
                "where userid = " + userId;
            rs2 = database.queryAll(sql);
            while (rs2.next())
            {
                // Because each check returns as soon as count is positive, count is still 0 when
                // the next table is queried, so the sum equals that table's count alone.
                count += rs2.getInt(1);
            }
            if (count > 0)
            {
                return count;
            }

            sql = "select count(Uploadid) from match where Uploadid = " +
                userId;
            rs2 = database.queryAll(sql);
            while (rs2.next())
            {
                count += rs2.getInt(1);
            }
            if (count > 0)
            {
                return count;
            }

            sql = "select count(Uploadid) from matchinlive " +
                "where Uploadid = " + userId;
            rs2 = database.queryAll(sql);
            while (rs2.next())
            {
                count += rs2.getInt(1);
            }
            if (count > 0)
            {
                return count;
            }

	    // Counts SiteGameJoinTable rows that reference the user.
	    sql = "select count(*) from SiteGameJoinTable " +
	        "where userID = " +	userId;
	    rs2 = database.queryAll(sql);
	    while (rs2.next())
	    {
	        count += rs2.getInt(1);
	    }
	    if (count > 0)
	    {
	        return count;
	    }

            // A user can appear as either the black or the white player, so the two columns are
            // checked in separate queries.
            sql = "select count(*) from Man_Man_Match " +
		"where BlackUserID = " + userId;
	    rs2 = database.queryAll(sql);
	    while (rs2.next())
	    {
	        count += rs2.getInt(1);
	    }
	    if (count > 0)
	    {
	        return count;
	    }

            sql = "select count(*) from Man_Man_Match " +
		"where WhiteUserID = " + userId;
	    rs2 = database.queryAll(sql);
	    while (rs2.next())
	    {
	        count += rs2.getInt(1);
	    }
	    if (count > 0)
	    {
	        return count;
	    }

            sql = "select count(*) from Man_Machine_Match " +
		"where UserID = " + userId;
	    rs2 = database.queryAll(sql);
	    while (rs2.next())
	    {
	        count += rs2.getInt(1);
	    }
	    if (count > 0)
	    {
	        return count;
	    }
            // Reached only when all seven counts are zero, so this always returns 0.
            return count;
        }
        catch (Exception ex)
        {
            ExceptionLog.log(ex);
            // The original exception is rethrown unwrapped after logging; the caller's catch wraps
            // it in DBException.
            throw ex;
        }
        finally
        {
            database.close();
        }
    }
}
