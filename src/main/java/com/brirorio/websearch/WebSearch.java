/*
 * Searches the current user's personal messages and all undeleted notifications for
 * space-separated keywords and collects each hit as a ResultNode. startSearch first runs
 * PreprocessWords, which cleans Words and fills Word_Array; the two search methods read that array
 * and need it filled first. Each search method opens its own Database, builds a LIKE query and
 * appends rows to the shared results list. Message hits are added before notification hits.
 * Results build up across calls until resetSearch replaces the list.
 */
package com.brirorio.websearch;

import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.util.Tools;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;

/**
 * 搜索类
 *
 */

public class WebSearch{
	/**
	 * 搜索关键字，空格分隔
	 */
	String Words="";          
	/**
	 * Filled by PreprocessWords from the cleaned Words, and read by both query builders.
	 */
	String[] Word_Array=null;

	SiteUser CurrentUser;
	/**
	 * 搜索所用时间(ms单位)
	 */
	int elapse_milliseconds=0;
	/**
	 * 搜索返回的结果ResultNode数组
	 */
	ArrayList<ResultNode> results=new ArrayList<ResultNode>();

	/**
	 * 构建函数
	 */
	public WebSearch(SiteUser user){
		CurrentUser=user;
	}
	/**
	 * 构建函数
	 */
	public WebSearch(SiteUser user,String Words){
		CurrentUser=user;
		this.Words=Words;	
	}

	/**
	 * 设置搜索关键字
	 */
	public void setSearchWords(String Words){this.Words=Words;}

	/**
	 * 取得搜索的关键字
	 */
	public String getSearchWords(){return this.Words;}

	/**
	 * 取得搜索结果个数
	 */
	public int getResultCount(){return results.size();}

	/**
	 * 按索引值取得ResultNode，数组值从0到getResultCount()-1
	 */
	public ResultNode getSearchResultNode(int i){return results.get(i);}

	/**
	 * 重置搜索
	 */
	public void resetSearch(){
		// A new list is used, so nodes already handed out are not affected.
		results=new ArrayList<ResultNode>();
	}

	/**
	 * 预处理搜索词语
	 */
	private boolean PreprocessWords(){
		// Listed punctuation and control characters are handled by Tools.trimChar, then outer
		// spaces are trimmed.
		Words=Tools.trimChar(Words,"<>[]{},.;':\"`~!@#$%^&*()-=_+\t\r\n|\\?/").trim();
		//去除空格
		Words=Tools.replace(Words,"  "," ");
		Words=Tools.replace(Words,"  "," ").trim();

		// Input that cleans to nothing gives false, and startSearch then returns without any query
		// and without updating the elapsed time.
		if(Words.length()==0) return false;

		Word_Array=Words.split(" ");

		return true;
	}
	/**
	 * 开始搜索，依次搜索个人消息和通知
	 */
	public void startSearch() throws DBException{
		// Timing starts before preprocessing, so the reported time includes it and both queries.
		long start_ms=new Date().getTime();

		if(!PreprocessWords())
			return;

		// Message results go into the list before notification results, so low indices of
		// getSearchResultNode hold messages.
		searchMessage();
		searchNotification();

		long end_ms=new Date().getTime();

		elapse_milliseconds=(int)(end_ms-start_ms);

	}

	/**
	 * 取得搜索所用时间(ms单位)
	 */
	public int getElapseTime(){
		return elapse_milliseconds;
	}

	/**
	 * Selects messages the user sent and did not delete, or received through an undeleted
	 * Message_deploy row. The keyword part requires every word in the title, or every word in the
	 * content: for words "a b" it becomes (m.title like '%a%' and m.title like '%b%' or m.content
	 * like '%a%' and m.content like '%b%'), since AND binds tighter than OR.
	 */
	private void searchMessage() throws DBException{
		Database database=null;
		Words=Words.trim();
		StringBuffer sql=new StringBuffer();
		try{
			database=new Database();

			String title,content;
			int ID;

			sql.append("select m.id, m.title, m.content from Message m ");
			sql.append("where (m.DEPLOY_USERID = "+CurrentUser.getID()+" and m.DELETED=0 ");
			sql.append("or "+CurrentUser.getID()+" in (select md.RECEIVE_USERID from Message_deploy md where md.Messageid = m.id and md.DELETED=0)) ");
			sql.append("and (");

			//关键字中的单引号需转义
			for(int i=0;i<Word_Array.length;i++){
				if(i>0)
					sql.append(" and ");

				// For example, O'Neil is written into the literal as O''Neil.
				sql.append("m.title like '%"+Word_Array[i].replace("'","''")+"%'");
			}
			sql.append(" or ");
			for(int i=0;i<Word_Array.length;i++){
				if(i>0)
					sql.append(" and ");

				sql.append("m.content like '%"+Word_Array[i].replace("'","''")+"%'");
			}
			sql.append(")");

			ResultSet rs=database.queryAll(sql);
			while(rs.next()){

				ID=rs.getInt(1);
				title=rs.getString(2);
				// The content column is read as a CLOB through the Database helper, not with
				// getString.
				content=Database.getStringFromClobOfResult(rs,3);

				// Each hit links to the message view page by its id.
				ResultNode node=new ResultNode("个人消息",title,content,"viewmessage.jsp?messageid="+ID);
				results.add(node);
			}

		}
		catch(Exception e){
			// Any failure, including one in building or reading, is wrapped with the SQL text
			// built so far.
			throw new DBException(e,"搜索个人消息出错","WebSearch.searchMessage:sql="+sql);
		}
		finally{
			// Runs on success and on failure; the null check covers a failure in the Database
			// constructor.
			if(database!=null) database.close();
		}	

	}


	/**
	 * Same keyword logic as searchMessage, but only the Deleted flag is checked, with no user
	 * filter, so every undeleted notification can match.
	 */
	private void searchNotification() throws DBException{
		Database database=null;
		Words=Words.trim();
		StringBuffer sql=new StringBuffer();
		try{
			database=new Database();

			String title,content;
			int ID;

			sql.append("select id, title, content from Notification ");
			sql.append("where Deleted = 0 and (");

			//关键字中的单引号需转义
			for(int i=0;i<Word_Array.length;i++){
				if(i>0)
					sql.append(" and ");

				sql.append("title like '%"+Word_Array[i].replace("'","''")+"%'");
			}
			sql.append(" or ");
			for(int i=0;i<Word_Array.length;i++){
				if(i>0)
					sql.append(" and ");

				sql.append("content like '%"+Word_Array[i].replace("'","''")+"%'");
			}
			sql.append(")");

			ResultSet rs=database.queryAll(sql);
			while(rs.next()){

				ID=rs.getInt(1);
				title=rs.getString(2);
				content=Database.getStringFromClobOfResult(rs,3);

				ResultNode node=new ResultNode("通知",title,content,"viewnotification.jsp?notificationid="+ID);
				results.add(node);
			}

		}
		catch(Exception e){
			throw new DBException(e,"搜索通知出错","WebSearch.searchNotification:sql="+sql);
		}
		finally{
			if(database!=null) database.close();
		}	

	}


}
