/*
 * Queries Periodical rows through a shared EntityDAO built from Periodical.descriptor. It also
 * works directly on the PeriodicalArticle link table, which records which articles are published
 * in which periodical. Deploying sets a link row's Validate to 1 or inserts a new row, retracting
 * sets it to 0, and the check reads it back. Each direct-SQL method opens its own Database and
 * closes it in finally.
 */
package com.brirorio.specialcolumn;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class PeriodicalDAO
{	
	public static final EntityDAO<Periodical> dao = new EntityDAO<Periodical>(Periodical.descriptor);
	
	public static List<Periodical> getPeriodicalList() throws DBException {
		return dao.getEntityList();
	}	
	
	public static List<Periodical> getDeployedPeriodicalList() throws DBException {
		// The first argument is a filter string and the second an order string; any nonzero
		// Deployed counts as deployed.
		return dao.getEntityList("Deployed != 0","Name,Code2");
	}	
	
	public static List<Periodical> getPeriodicalListByName(String Name) throws DBException {
		// 转义单引号，防止SQL注入
		String safeName = Name == null ? null : Name.replace("'", "''");
		return dao.getEntityList("Name='"+safeName+"'","Code2");
	}	
	
	public static List<Periodical> getNodeployedPeriodicalList() throws DBException {
		return dao.getEntityList("Deployed = 0","Name,Code2");
	}	
	
	/*
	 * 期刊发表文章
	 */
	public static void deployArticleOnPeriodical(int articleid, int periodicalID,int editorid) throws DBException
	{
		Database database = null;
		String sql = null;
		try {
			database = new Database();
			// With autocommit off, the update and any insert commit together.
			database.setAutoCommit(false);
			sql = "update PeriodicalArticle set Validate=1, JointDate=getdate(), EditorID="+editorid
						+" where PeriodicalID="+periodicalID+" and SpecialColumnArticleID="+articleid;
			int update = database.execute(sql);
			// Zero updated rows means no link row exists yet, so one is inserted. An existing row,
			// including a retracted one, is reactivated by the update. JointDate is set only on
			// the update path.
			if(update==0){
				sql ="insert into PeriodicalArticle(PeriodicalID,SpecialColumnArticleID,Validate,EditorID) values(?,?,?,?)";
				PreparedStatement ps= database.getPreparedStatement(sql);
				ps.setInt(1, periodicalID);
				ps.setInt(2, articleid);
				ps.setInt(3, 1);
				ps.setInt(4, editorid);
				ps.executeUpdate();
			}			
			
			database.commit();
		} catch (SQLException e) {
			// The transaction is rolled back before the SQLException is wrapped in a DBException.
			if(database != null) database.rollback();
			throw new DBException(e, "文章发表", "PeriodicalDAO.deployedArticleOnPeriodical");
		} finally {
			if(database != null)
			{
				// Autocommit is restored before close, on success and failure alike.
				database.setAutoCommit(true);
				database.close();
			}
		}
	}
	
	/*
	 * 获取期刊名称列表（不重复）
	 */
	public static List<Periodical> getPeriodicalNameList() throws DBException {
		// Uses an empty filter and the field "Name".
		return dao.getDistinctEntityList("","Name");
	}	
	
	/*
	 * 期刊中的文章撤回
	 */
	public static void retractArticleOnPeriodical(int articleid, int periodicalID,int editorid) throws DBException
	{
		Database database = null;
		String sql = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			sql = "update PeriodicalArticle set Validate=0, retractdate=getdate(), retracterID="+editorid
						+" where PeriodicalID="+periodicalID+" and SpecialColumnArticleID="+articleid;
			// If no link row exists, nothing changes, and the affected-row count is not checked.
			database.execute(sql);
		} catch (SQLException e) {
			if(database != null) database.rollback();
			throw new DBException(e, "文章撤回", "PeriodicalDAO.retractArticleOnPeriodical");
		} finally {
			if(database != null)
			{
				database.setAutoCommit(true);
				database.close();
			}
		}		
	}		

	/*
	 * 判断期刊中的文章是否发表过
	 */
	public static boolean  isArticleDeployedOnPeriodical(int articleid, int periodicalID) throws DBException
	{
		Database database = null;
		String sql = null;
		try {
			database = new Database();
			database.setAutoCommit(true);

			sql = "select Validate from PeriodicalArticle "+
					          " where PeriodicalID="+periodicalID+" and SpecialColumnArticleID="+articleid;
			
			ResultSet rs = database.queryAll(sql);
			// No link row gives false. Otherwise any nonzero Validate means published, so a
			// retracted article reads false.
			if (!rs.next()) return false;
			return rs.getInt(1)!=0;
			
		} catch (SQLException e) {
			throw new DBException(e, "文章是否发表", "PeriodicalDAO.isArticleDeployedOnPeriodical");
		} finally {
			if(database != null)
			{
				database.close();
			}
		}		
	}		
	
}
