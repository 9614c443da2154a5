/*
 * Buffers one record per recorded HTTP page request in a shared static list and writes them to the
 * database from a background thread. log() filters requests by URL, marks requests whose Referer
 * comes from another site, and appends a LogNode while holding the lock on list. SaveLogThread is
 * started lazily by log(); each minute it drains a copy of the list, finds or inserts the
 * user-agent and URL ids, writes LogRecord rows and adds the totals to the daily hitcount row.
 * During the 2 o'clock hour it calls clearTimeoutRecord(), which moves expired LogRecord rows into
 * LogRecordSummary in batches of 100. The remaining static methods read those tables for hit and
 * visitor counts.
 */
package com.brirorio.filter;

import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

//在线访问记录类
class LogClass
{
	/**
	 * 临时存储各HTTP访问记录
	 */
	static List<LogNode> list = new ArrayList<LogNode>();
	
	static long lastSaveTime = System.currentTimeMillis();
	/**
	 * Created and started by log() whenever it is null or no longer alive, so a saver thread that
	 * has died is replaced on the next logged request.
	 */
	static SaveLogThread logthread = null;
	
	/**
	 * 打印外部链接信息
	 */
	static PrintStream ps=null;
	
	/**
	 * 记录HTTP访问
	 * @param request HttpServletReqeust HTTP请求
	 * @param session HttpSession 会话
	 * @param startTime long 请求处理开始
	 * @param endTime long 请求处理结束
	 */
	public static void log(HttpServletRequest request, HttpSession session, long startTime, long endTime)
	{
		if(logthread==null || !logthread.isAlive())
		{
			logthread=new SaveLogThread();
			logthread.start();
		}

		String url = request.getRequestURI();
		String url_lower=url.toLowerCase();
		// Only directory URLs, .jsp, .html and .htm pages, and paths containing servlet/ are
		// recorded; the test uses the lower-cased URI, so /Index.HTML also counts.
		if( !(
				url_lower.endsWith("/")
				|| url_lower.endsWith(".jsp")
				|| url_lower.endsWith(".html")
				|| url_lower.endsWith(".htm")
				|| url_lower.indexOf("servlet/")>=0
		)) return;
		// Image-producing pages are dropped even though they end in .jsp.
		if(url_lower.endsWith("image.jsp")) return;
		if(url_lower.endsWith("img.jsp")) return;
		if(url_lower.endsWith("gif.jsp")) return;
		if(url_lower.endsWith("/verimage.jsp")) return;
		
		String caller=request.getHeader("Referer");
		StringBuffer URLString=request.getRequestURL();
		boolean isOutCall=false;
		if(caller!=null)
		{
			String Query=request.getQueryString();
			// The query string is appended only when a Referer is present, so CallingURL carries
			// the full requested address for outside calls.
			if(Query != null) URLString.append("?").append(Query);
			int p=URLString.indexOf("://");
			if(p>=0)
			{
				int q=URLString.indexOf("/",p+3);
				if(q>=0)
				{
					String site=URLString.substring(0,q+1);
					if(caller.toLowerCase().indexOf(site.toLowerCase())<0)
					{
						isOutCall=true;
						// Outside calls are printed only after ps has been assigned; it starts as
						// null.
						if(ps!=null) ps.println(new StringBuilder("[Filter][")
								.append(String.format("%1$tF %1$tT",new Date())).append("]Caller: ")
								.append(caller).append(" --> ").append(URLString).toString());
					}
				}
			}
		}
		
		String UserAgent=request.getHeader("user-agent");
		
		SiteUser user=null;
		//----用户信息
		try{if(session!=null) user=(SiteUser)session.getAttribute("user");}catch(Exception e){}
		// Requests without a session user get the logout user with the request IP; a session user
		// whose IP is empty has it filled in from the request.
		if(user==null) 
		{
			user=SiteUser.getLogoutUser();
			user.setIP(SiteUser.getIP(request));
		}
		else {if(user.getIP().equals("")) user.setIP(SiteUser.getIP(request));}
		//-------- end of 用户信息 ----------
		
		Date now=new Date(startTime);
		long time_ms=endTime-startTime;
		
		//--- url -------
		String this_Relative_URL= request.getRequestURI();  //不包含query string
		String queryString=request.getQueryString();  //queryString在这里是未经解码的。
		// A leading & in the raw query is dropped, e.g. URI /a.jsp with query &x=1 becomes
		// /a.jsp?x=1; the query is not decoded.
		this_Relative_URL += (queryString==null?"":
					"?"+(queryString.startsWith("&")?queryString.substring(1):queryString)); //加上未解码的query string
		
		// end of url-------------

		//---插入列表--------
		LogNode node=new LogNode();
		node.occurTime=now;
		node.userID=user.getID();
		node.userName=user.getFullName();
		node.IP=user.getIP();
		node.url=this_Relative_URL;
		node.time_ms=time_ms;
		// Caller and CallingURL stay null for same-site requests, and the saver relies on a null
		// Caller to skip the FrendshipLinkCall insert.
		if(isOutCall)
		{
			node.Caller=caller;
			node.CallingURL=URLString.toString();
		}
		node.UserAgent=UserAgent;
		// Guarded by the same lock the saver thread holds while it copies and clears list.
		synchronized(list) {list.add(node);}
		//--end of 插入列表--------
	}
	
	/**
	 * Number of records buffered in memory and not yet taken by the saver.
	 */
	public static int getURLNumber()
	{
		synchronized(list){return list.size();}
	}
	
	/**
	 * Result of getUserAgentID; id stays -1 and isSpider false when no user-agent string was
	 * given.
	 */
	static class UserAgent
	{
		public int id=-1;
		public String name;
		public boolean isSpider=false;
	}
	/**
	 * Returns the LogUserAgent row that matches the string, inserting a new non-spider row when
	 * none exists; the caller supplies the connection and handles its transaction and closing.
	 */
	static UserAgent getUserAgentID(Database database,String UserAgent) throws SQLException, DBException
	{
		if(UserAgent==null || UserAgent.isEmpty()) return new UserAgent();
		
		//便于查找出UserAgent存入前乱码的原因
		int p=UserAgent.indexOf("</");
		// Anything from the first </ onward is printed and cut off before the lookup, e.g.
		// Mozilla</x> is looked up and stored as Mozilla.
		if(p>=0)
		{
			System.out.printf("**********UserAgent %1$tF %1$tT: %2$s\r\n",new Date(),UserAgent);
			UserAgent=UserAgent.substring(0,p);
		}

		//先查找是否已有该记录
		String sql="select id,isSpider from LogUserAgent where UserAgent=?";
		PreparedStatement ps = database.getPreparedStatement(sql);
		ps.setString(1,UserAgent);
		ResultSet rs = ps.executeQuery();
		if(rs.next())
		{
			UserAgent ua=new UserAgent();
			int id=(rs.getInt(1));
			// Only an isSpider column value of 1 counts as a spider.
			boolean isSpider=(rs.getInt(2)==1);
			ua.id=id;
			ua.name=UserAgent;
			ua.isSpider=isSpider;
			return ua;
		}
		
		//插入新的UserAgent
		UserAgent ua=new UserAgent();
		sql="insert into LogUserAgent(UserAgent) values(?)";
		ps = database.getPreparedStatement(sql);
		ps.setString(1,UserAgent);
		ps.executeUpdate();
		// The new id is read with select @@identity on the same connection, so this must follow
		// the insert directly.
		Long agentid=database.queryLong("select @@identity");
		ua.id=agentid.intValue();
		ua.name=UserAgent;
		ua.isSpider=false;
		return ua;
	}
	
	/**
	 * Set true once a drained batch starts being written and reset to false at the start of the
	 * next pass.
	 */
	static AtomicBoolean savingLog=new AtomicBoolean(false);
	static class SaveLogThread extends Thread
	{
		public SaveLogThread()
		{
			super(new StringBuilder("SaveLogThread ").append(String.format("%1$tF %1$tT",new Date())).toString());
		}
		
		@Override
		public void run()
		{
			// First pass waits 10 seconds, then each later pass waits a further minute.
			try{Thread.sleep(10000);}catch(Exception e){}
			List<LogNode> list_clone=new ArrayList<LogNode>();
			long clearTimeoutRecord_time=0;
			while(true)
			{
				savingLog.set(false);
				try{Thread.sleep(60*1000);}catch(Exception e){} //每分钟保存一下
				
				Calendar cal=Calendar.getInstance();
				int hour=cal.get(Calendar.HOUR_OF_DAY);
				// Cleanup runs once in the 2 o'clock hour: the 4,000,000 ms (about 67 minutes) gap
				// blocks a second run in the same hour, since passes come about every minute.
				if(hour==2 && (clearTimeoutRecord_time==0 || System.currentTimeMillis()-clearTimeoutRecord_time>4000000L) )
				{
					clearTimeoutRecord();
					clearTimeoutRecord_time=System.currentTimeMillis();
				}
				
				int size=0;
				int spider_num=0;
				synchronized(list)
				{
					size=list.size();
					// The continue releases the lock and starts the next pass, so an empty minute
					// touches neither the database nor hitcount.
					if(size==0) continue;
					
					//复制一下这section的信息到list_clone
					list_clone.clear();
					// Copying and then clearing under the lock lets log() keep appending while the
					// slow database work below runs without the lock.
					list_clone.addAll(list);
					
					//清空list记录
					list.clear();
				}

				Database database=null;
				savingLog.set(true);
				for(LogNode node:list_clone)
				{
					try{
						// Each node gets its own Database, closed in finally, so an error on one
						// node is logged and the loop goes on with the next.
						database=new Database();
						database.setAutoCommit(false);
						database.commit();
						
						//-------UserAgent----------------------
						UserAgent ua=getUserAgentID(database, node.UserAgent);
						// Spider requests are counted for hitcount.spidercount but get no
						// LogRecord row.
						if(ua.isSpider)
						{
							spider_num++; //非用户访问则不需记录
						}
						else
						{
							node.UserAgentID=ua.id;

							//-------URL------取出URLID-------
							String url=node.url;
							int p=url.indexOf("</");
							if(p>=0) //便于查找出url存入前乱码的原因
							{
								System.out.printf("**********URL %1$tF %1$tT: %2$s\r\n",new Date(),url);
								url=url.substring(0,p);
							}
							// URLID stays 0 when the id of a newly inserted URL cannot be read.
							int URLID=0;
							String sql="select id from LogURL where URL=?";
							PreparedStatement ps;
							ResultSet rs;
							ps=database.getPreparedStatement(sql);
							ps.setString(1,url);
							rs=ps.executeQuery();
							if(rs.next())
							{
								URLID = rs.getInt(1);
							}
							else
							{
								sql="insert into LogURL(URL) values(?)";
								ps = database.getPreparedStatement(sql);
								ps.setString(1,url);
								ps.executeUpdate();
								Long urlid=database.queryLong("select @@identity");
								if(urlid!=null) URLID=urlid.intValue();
							}
							node.URLID=URLID;
							
							//----LogRecord---得到max(ID)----
							int id=0;
							// The next LogRecord ID is max(id)+1 read under holdlock; on an empty
							// table the row holds NULL, which getInt reads as 0, giving ID 1.
							sql = "select max(id) from LogRecord holdlock";
							rs=database.queryAll(sql);
							if(rs.next()) id=rs.getInt(1);
							id++;
							
							//-----向LogRecord插入记录-----------
							sql="insert into LogRecord(ID,OccurTime,UserID,UserName,IPAddress,Time_MS,Caller,URLID,UserAgentID) ";
							sql=sql+"values(?,?,?,?,?,?,?,?,?)";
							ps=database.getPreparedStatement(sql);
							
							int ind=1;
							ps.setInt(ind++,id);
							ps.setTimestamp(ind++,new Timestamp(node.occurTime.getTime()));
							ps.setInt(ind++,node.userID);
							// Values are cut to fit before insert: userName to 32 characters, IP
							// to 23, Caller to 256; e.g. a 40-character name keeps its first 32.
							if(node.userName.length()>32)
							{
								ps.setString(ind++, node.userName.substring(0, 32));
							}
							else ps.setString(ind++, node.userName);
							if(node.IP.length()>23)
							{
								ps.setString(ind++, node.IP.substring(0, 23));
							}
							else ps.setString(ind++, node.IP);
							ps.setLong(ind++, node.time_ms);
							if(node.Caller!=null && node.Caller.length()>256)
							{
								// node.Caller itself is shortened, so the FrendshipLinkCall row
								// below gets the same 256-character value.
								node.Caller=node.Caller.substring(0, 256);
							}
							ps.setString(ind++, node.Caller);
							ps.setInt(ind++, URLID);
							ps.setInt(ind++, ua.id);
							ps.executeUpdate();
							// LogRecord is committed before the outside-link row is written, so a
							// failure on that row leaves the LogRecord saved.
							database.commit();
							
							//--------插入外链表-----------------------------
							if(node.Caller!=null)
							{
								sql="insert into FrendshipLinkCall(Caller, URL) values(?,?)";
								ps=database.getPreparedStatement(sql);
								ps.setString(1, node.Caller);
								ps.setString(2, node.CallingURL);
								ps.executeUpdate();
								database.commit();
							}
							//--------end of 插入外链表-----------------------
						}
					}
					catch(Throwable e)
					{
						LogFilter.logException=e;
						ExceptionLog.log(e);
					}
					finally
					{
						if(database!=null)
						{
							database.close();
						}
					}
					
					// A 100 ms pause between nodes spreads the database load over the minute.
					try{Thread.sleep(100);}catch(Exception e){}
				}
				list_clone.clear();
				for(int i=0;i<10;i++)
				{
					System.gc();
					System.runFinalization();
				}

				//------------访问计数------------
				//记录访问总数
				try{
					database=new Database();
					database.setAutoCommit(true);
					// size counts every drained node, spiders included, and spider_num the spiders
					// among them; e.g. 50 requests with 5 spiders add 50 to count and 5 to
					// spidercount. The row for today is updated first and inserted only when
					// execute reports 0 updated rows.
					String sql="update hitcount set count=count+" + size
							+",spidercount=spidercount+" + spider_num 
							+ " where Year=year(getdate()) and month=month(getdate()) and day = day(getdate())";
					if(database.execute(sql)==0)
					{
						sql="insert into hitcount(year,month,day,count,spidercount) values(year(getdate()),month(getdate()),day(getdate())," + size
							+"," + spider_num + ")";
						database.execute(sql);
					}
					database.commit();
				}
				catch(Exception e) 
				{
					LogFilter.logException=e;
					// The commit is tried in its own try so a second failure does not stop the
					// first exception from being logged.
					try{database.commit();}catch(DBException dbe){}
					ExceptionLog.log(e);
				}
				finally
				{
					if(database!=null)
					{
						database.close();
					}
				}
			}
		}
	}
	
	//返回总访问量
	public static int getHitsCount()
	{
		// Total is the hitcount row with year, month and day all 0 plus the nodes still buffered;
		// if the query fails the stored part stays 0.
		int hit0=0;
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			String sql="select count from hitcount where year=0 and month=0 and day=0";
			ResultSet rs=database.queryAll(sql);
			if(rs.next()) hit0+=rs.getInt(1);
		}catch(Exception e){ExceptionLog.log(e);e.printStackTrace();}finally{ if(database!=null) database.close();}
		
		return hit0+list.size();
	}
	/**
	 * Returns today's stored count when that row exists; with no row, or on any error, it falls
	 * back to the number of buffered nodes.
	 */
	public static int getTodayHitsCount()
	{
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			String sql="select count from hitcount where year=year(getdate()) and month=month(getdate()) and day=day(getdate())";
			ResultSet rs=database.queryAll(sql);
			if(rs.next()) return rs.getInt(1);
		}catch(Exception e){ExceptionLog.log(e);e.printStackTrace();}finally{ if(database!=null) database.close();}
		
		return list.size();
	}
	/**
	 * Same as getTodayHitsCount but for spidercount; its fallback is still the number of all
	 * buffered nodes, not just spiders.
	 */
	public static int getTodaySpiderHitsCount()
	{
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			String sql="select spidercount from hitcount where year=year(getdate()) and month=month(getdate()) and day=day(getdate())";
			ResultSet rs=database.queryAll(sql);
			if(rs.next()) return rs.getInt(1);
		}catch(Exception e){ExceptionLog.log(e);e.printStackTrace();}finally{ if(database!=null) database.close();}
		
		return list.size();
	}
	
	/**
	 * Counts distinct IP addresses with a LogRecord in the last 40 minutes by counting the grouped
	 * rows; returns 1 on any error.
	 */
	public static int getOnlineUsersCount()
	{
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			String sql="select IPAddress, count(*) from LogRecord where Dateadd(minute, 40, OccurTime) >= getdate() group by IPAddress";
			ResultSet rs=database.queryAll(sql);
			int num=0;
			while(rs.next()) num++;
			return num;
		}catch(Exception e){ExceptionLog.log(e);e.printStackTrace();return 1;}finally{ if(database!=null) database.close();}
	}
	
	/**
	 * convert(char(10),getdate(),102) yields today's date without time, i.e. midnight, so this
	 * counts distinct IPs seen since then; returns 1 on any error.
	 */
	public static int getTodayUsersCount()
	{
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			String sql="select IPAddress, count(*) from LogRecord where OccurTime >= convert(char(10),getdate(),102) group by IPAddress";
			ResultSet rs=database.queryAll(sql);
			int num=0;
			while(rs.next()) num++;
			return num;
		}catch(Exception e){ExceptionLog.log(e);e.printStackTrace();return 1;}finally{ if(database!=null) database.close();}
	}
	
	/**
	 * One LogIP per IP, user id and user name with a record in the last 40 minutes, holding the
	 * request count and latest time, ordered by IP; on an error the rows read so far are returned.
	 */
	public static List<LogFilter.LogIP> getOnlineUserIPList()
	{
		List<LogFilter.LogIP> list=new ArrayList<LogFilter.LogIP>();
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			String sql="select IPAddress, UserID, UserName, count(*), max(OccurTime) from LogRecord where Dateadd(minute, 40, OccurTime) >= getdate() ";
			sql+="group by IPAddress, UserID, UserName order by IPAddress";
			ResultSet rs=database.queryAll(sql);
			while(rs.next())
			{
				list.add(new LogFilter.LogIP(rs.getString(1),rs.getInt(2),rs.getString(3),rs.getInt(4),new Date(rs.getTimestamp(5).getTime())));
			}
		}catch(Exception e){ExceptionLog.log(e);e.printStackTrace();}finally{ if(database!=null) database.close();}
		return list;
	}
	
	/**
	 * Same as getOnlineUserIPList but over all records since midnight today.
	 */
	public static List<LogFilter.LogIP> getTodayUserIPList()
	{
		List<LogFilter.LogIP> list=new ArrayList<LogFilter.LogIP>();
		Database database=null;
		try{
			database=new Database();
			database.setAutoCommit(true);
			String sql="select IPAddress, UserID, UserName, count(*), max(OccurTime) from LogRecord where OccurTime >= convert(char(10),getdate(),102) ";
			sql+="group by IPAddress, UserID, UserName order by IPAddress";
			ResultSet rs=database.queryAll(sql);
			while(rs.next())
			{
				list.add(new LogFilter.LogIP(rs.getString(1),rs.getInt(2),rs.getString(3),rs.getInt(4),new Date(rs.getTimestamp(5).getTime())));
			}
		}catch(Exception e){ExceptionLog.log(e);e.printStackTrace();}finally{ if(database!=null) database.close();}
		return list;
	}
	
	/**
	 * Stops two cleanups from running at once: getAndSet returns true while one is already
	 * running, and the finally block resets it.
	 */
	static AtomicBoolean inClear=new AtomicBoolean(false);
	/**
	 * Loaded from Configure row 1 whenever it is zero or below: a null value gives 92 days and a
	 * query error gives 10.
	 */
	static int TimeoutDays=-1;
	
	/**清除过期记录：LogRecord中早于TimeoutDays天的记录将移入LogRecordSummary */
	public static void clearTimeoutRecord()
	{
		if(inClear.getAndSet(true)) return;
		try{
			// Each pass moves up to 100 of the oldest expired rows and then sleeps a second; the
			// loop leaves only through the break when no expired row is found.
			while(true)
			{
				Database database=null;
				try{
					database=new Database();
					database.setAutoCommit(true);
					if(TimeoutDays<=0)
					{
						try{
							Long SL=database.queryLong("select IntValue from Configure where ID=1");
							if(SL!=null) TimeoutDays=SL.intValue();
							else TimeoutDays=92;
						}catch(Exception e){TimeoutDays=10;}
					}
					
					//----取出过期LogRecord100条记录-----------------
					List<LogNode> nlist = new ArrayList<LogNode>();
					String sql = "select top 100 ID, OccurTime, UserID, IPAddress, URL, isnull(URLID,-1), UserAgent, isnull(UserAgentID,-1), Caller";
					sql = sql + " from LogRecord ";
					// E.g. TimeoutDays 92 selects rows whose OccurTime is earlier than now minus
					// 92 days, oldest first.
					sql = sql + "where OccurTime < DateAdd(DD, "+(-TimeoutDays)+", getDate()) order by OccurTime";
					ResultSet rs = database.queryAll(sql);
					while(rs.next())
					{
						LogNode node = new LogNode();
						node.ID=rs.getInt(1);
						node.occurTime=new Date(rs.getTimestamp(2).getTime());
						node.userID=rs.getInt(3);
						node.IP=rs.getString(4);
						node.url=rs.getString(5);
						node.URLID=rs.getInt(6);
						node.UserAgent=rs.getString(7);
						node.UserAgentID=rs.getInt(8);
						node.Caller=rs.getString(9);
						nlist.add(node);
					}
					if(nlist.size()==0) break;
					
					//--------删除这些LogRecord-----------------
					StringBuilder ids=new StringBuilder();
					for(LogNode node:nlist)
					{
						ids.append(node.ID).append(",");
					}
					// The trailing -1 ends the comma list, e.g. ids 7 and 8 give in (7,8,-1).
					sql=new StringBuilder("delete LogRecord where ID in (").append(ids.toString()).append("-1)").toString(); //-1用于收尾
					database.execute(sql);
					
					//-----更新LogRecordSummary-----------------
					for(LogNode node:nlist)
					{
						// A null UserAgentID, read as -1, is resolved from the stored string
						// through getUserAgentID, which may insert a new user-agent row.
						if(node.UserAgentID<0) node.UserAgentID=getUserAgentID(database, node.UserAgent).id;
						// Records that store only URLID get their URL text from LogURL.
						if(node.url==null && node.URLID>=0)
						{
							PreparedStatement ups=database.getPreparedStatement("select URL from LogURL where id=?");
							ups.setInt(1, node.URLID);
							ResultSet urs=ups.executeQuery();
							if(urs.next()) node.url=urs.getString(1);
						}
						// AccessDate is year and month as yyyy-mm, so one summary row per IP,
						// user, month, user agent and caller collects AccessCount.
						String AccessDate=String.format("%1$tY-%1$tm", node.occurTime);
						sql="update LogRecordSummary set LastAccessDate=?,LastURL=?,AccessCount=AccessCount+1 where IPAddress=? and UserID=? and AccessDate=? and UserAgentID=?";
						// Caller=? never matches NULL in SQL, so a null Caller is tested with is
						// null and takes one parameter fewer.
						if(node.Caller==null) sql+=" and Caller is null";
						else sql+=" and Caller=?";
						PreparedStatement ps=database.getPreparedStatement(sql);
						int p=1;
						ps.setTimestamp(p++,new Timestamp(node.occurTime.getTime()));
						ps.setString(p++, node.url);
						ps.setString(p++, node.IP);
						ps.setInt(p++, node.userID);
						ps.setString(p++, AccessDate);
						ps.setInt(p++, node.UserAgentID);
						if(node.Caller!=null) ps.setString(p++, node.Caller);
						// A new summary row is inserted only when the update matched no row;
						// AccessCount is not given a value here.
						if(ps.executeUpdate()<1)
						{
							sql = "insert into LogRecordSummary(IPAddress, UserID, LastURL, FirstAccessDate, LastAccessDate, AccessDate, Caller, UserAgentID) ";
							sql = sql + "values(?,?,?,?,?,?,?,?)";
							ps = database.getPreparedStatement(sql);
							ps.setString(1, node.IP);
							ps.setInt(2,node.userID);
							ps.setString(3,node.url);
							ps.setTimestamp(4, new Timestamp(node.occurTime.getTime()));
							ps.setTimestamp(5, new Timestamp(node.occurTime.getTime()));
							ps.setString(6, AccessDate);
							ps.setString(7, node.Caller);
							ps.setInt(8, node.UserAgentID);
							ps.executeUpdate();
						}
					}
				}
				catch(Exception e)
				{
					ExceptionLog.log(e);
				}
				finally
				{
					if(database!=null) database.close();
				}
				// Pause between batches before the next 100 rows are read.
				try{Thread.sleep(1*1000);}catch(Exception e){} //睡一秒再继续
			}
		}
		finally
		{
			// Cleared even when the loop ends by an exception, so the next cleanup is not blocked.
			inClear.set(false);
		}
	}
}
