/*
 * Servlet filter that screens each request before passing it on, then records how long it took.
 * doFilter builds the full URL with its query. Paths with no file on disk, or URLs with risky
 * characters, are forwarded to /pagenoexists.jsp with a session message, and each such hit is
 * counted per client in a table that lasts as long as the filter instance. Other requests go down
 * the chain. After the chain, LogClass.log receives the start and end times, and a background
 * FreememoryThread is started if none is running. The static methods expose LogClass counters and
 * visitor lists sorted by address.
 */
package com.brirorio.filter;

import com.brirorio.common.SiteUser;
import com.brirorio.match.analysis.AnalysisDO;
import com.util.Tool;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 功能：过滤器，记录网页的访问信息
 */
public class LogFilter implements Filter {
	FilterConfig config;

	public void init(FilterConfig filterConfig) throws ServletException {
		// Statistics are prepared once, when the container creates the filter and before any
		// request reaches doFilter.
		AnalysisDO.init();//初始化统计分析数据
	}

	public void setFilterConfig(FilterConfig config) {
		this.config = config;
	}

	public FilterConfig getFilterConfig() {
		return config;
	}
	
	//可疑IP统计hashtable
	Hashtable<String,Integer> vistortable = new Hashtable<String,Integer>();

	/**
	 * The order of steps matters: the suspicious-URL check runs before the chain, so a rejected
	 * URL never reaches a page, and logging runs only after the chain returns normally, so
	 * forwarded or rethrown requests are never passed to LogClass.log.
	 */
	public void doFilter(ServletRequest sreq, ServletResponse res,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) sreq;

		
		HttpSession session=null;
		try {
			// getSession creates a session if there is none. The session carries the message to
			// the error page, and its servlet context resolves the URI to a file.
			session = request.getSession();
		} catch (Error e) {
		}
			
		long startTime = System.currentTimeMillis();//记录开始处理的时间 

		String url = request.getRequestURI();//获取请求的页面
		
		// getRealPath maps the URI under the web root. A JSP-less servlet mapping has no backing
		// file, so path.exists() is false for it, which is why servlet paths are excluded below.
		File path = new File(session.getServletContext().getRealPath(url));
		String query = request.getQueryString();
		// Example: URI /a.jsp with query id=3 gives /a.jsp?id=3, while a null or empty query
		// leaves /a.jsp.
		String urla = url+(query==null || query.isEmpty()?"":"?"+query);//包含请求变量
		
		//为了生成错误页面，有时会在URL后面增加NOERRORPAGE请求变量
		int p = urla.indexOf("NOERRORPAGE");
		String ipString = SiteUser.getIP(request);
		//检查是否可疑的URL
		if (p < 0){
			// A request is suspicious in two cases. Either no file backs it and it is not a
			// servlet, verimage.jsp or robots.txt path, or the URL with its query contains "/%", a
			// title close tag, a script tag in any case, an escaped or plain double quote, or a
			// single quote. For example, /a.jsp?x='1 is rejected even though /a.jsp exists.
			if ((!path.exists() &&
				!url.contains("/servlet/") &&
				!url.contains("Servlet") &&
				!url.contains("/verimage.jsp") && 
				//针对robots.txt的特别过滤
				!url.equals("/robots.txt")
			) || 
			urla.indexOf("/%")>=0 ||
			urla.indexOf("</title>")>=0 || urla.toLowerCase().indexOf("<script>")>=0 ||
			urla.indexOf("&quot;")>=0 ||
			urla.indexOf("\"")>=0 || urla.indexOf("'")>=0){//URL是不存在的或者有危险的字符串
				Integer times = vistortable.get(ipString);//ipString:包括用户
				if (times == null)
					times = 0;
				// The count starts at 1 on the first hit from a client string. Nothing in this
				// class removes entries, so later valid requests from that client are still
				// reported below.
				times += 1;
				vistortable.put(ipString, times);
				System.out.println(String.format("可疑URL：%1$tF %1$tT(%2$s): %3$s",
						new Date(),
						ipString+"("+times+"次)",
						urla));
				//既然已经不存在该页面，就直接跳转到错误页面。显示一些有用信息。
				session.setAttribute("msg", "请按照网站页面正确访问。"+url);
				// Forwarding and then returning skips both the chain and the logging for this
				// request.
				RequestDispatcher dispatch = request.getRequestDispatcher("/pagenoexists.jsp");
				dispatch.forward(request, res);
				return;
			}
			//URL是存在的，但是IP有可能是可疑IP
			Integer times = vistortable.get(ipString);
			// Valid URLs from a client already in the table are still served; they are only
			// printed for watching.
			if (times != null){
				System.out.println(String.format("可疑IP访问的URL：%1$tF %1$tT(%2$s): %3$s",
						new Date(),
						ipString,
						urla));
			}
		}
		
		//HTML、HTM文件直接处理，不跳转到错误页面
		if (url.endsWith(".html") || url.endsWith(".htm")){
			// Static HTML pages get no error wrapping, so an exception here propagates to the
			// container.
			chain.doFilter(request, res);
		}else{
			try{
				chain.doFilter(request, res);
			}catch(IOException e){
				// When NOERRORPAGE appears anywhere in the URL, the failure is rethrown, so the
				// caller gets the raw exception instead of the forwarded page.
				if (p >= 0){
					throw e;
				}
				// Otherwise the exception text becomes the message shown by /pagenoexists.jsp.
				session.setAttribute("msg", e.toString());
				RequestDispatcher dispatch = request.getRequestDispatcher("/pagenoexists.jsp");
				dispatch.forward(request, res);
				return;
			}catch(ServletException e){
				if (p >= 0){
					throw e;
				}
				session.setAttribute("msg", e.toString());
				RequestDispatcher dispatch = request.getRequestDispatcher("/pagenoexists.jsp");
				dispatch.forward(request, res);
				return;
			}
		}
		long endTime = System.currentTimeMillis();//记录处理结束的时间

		// This page is served but never logged.
		if (url.equals("/hoetomclient.jsp"))
			return;
		
		LogClass.log(request, session, startTime, endTime);
		
		// The thread reference is static, so all filter instances share one worker, and a new one
		// starts only after the previous one has finished.
		if (freememoryThread == null || (!freememoryThread.isAlive())){
			freememoryThread = new FreememoryThread();
			freememoryThread.start();
		}
		
	}//doFilter()
	//--------------------------------------------------------------------
	static FreememoryThread freememoryThread = null;
	public static int getNotSavedURLNumber(){
		return LogClass.getURLNumber();
	}
	public static boolean isSavingLog(){
		return LogClass.savingLog.get();
	}

	public void destroy() {
		// nothing to do
	}
	
	public static Throwable logException = null;
	
	//--------------------------------------------------------------------------------------------------
	// 在线用户列表
	
	public static class LogIP{
		/**
		 * One visitor entry holds an address plus user identity. Its hit count and last access
		 * time are set only by the five-argument constructor.
		 */
		String IP,UserName;
		int UserID;
		//统计的参数
			int hitsCount;
			Date lastAccessTime;
			public LogIP(String ip,int userID,String userName){
				IP = ip;
				UserID = userID;
				UserName = userName;
			}
			public LogIP(String ip,int userID,String userName, int hits,Date time){
				IP = ip;
				UserID = userID;
				UserName = userName;
				hitsCount = hits;
				lastAccessTime = time;
			}
			public String getIP(){
				return IP;
			}
			public String getUserName(){
				// A null name comes back as an empty string.
				return UserName==null?"":UserName;
			}
			public int getUserID(){
				return UserID;
			}
			public int getHitsCount(){
				return hitsCount;
			}
			public Date getLastAccessTime(){
				return lastAccessTime;
			}
			public String getLastAccessTimeString(){
				// Formats the time as an ISO date followed by 24-hour time with seconds.
				return String.format("%1$tF %1$tT", lastAccessTime);
			}
	}
	
	public static int getHitsCount(){
		return LogClass.getHitsCount();
	}

	public static int getTodayHitsCount(){
		return LogClass.getTodayHitsCount();
	}

	public static int getTodaySpiderHitsCount(){
		return LogClass.getTodaySpiderHitsCount();
	}

	public static int getOnlineUsersCount(){
		return LogClass.getOnlineUsersCount();
	}
	
	/**
	 * The list from LogClass is sorted in place by IP before it is returned.
	 */
	public static List<LogIP> getOnlineUserIPList(){
		List<LogIP> list = LogClass.getOnlineUserIPList();
		sortIP(list);
		return list;
	}

	public static List<LogIP> getTodayUserIPList(){
		List<LogIP> list = LogClass.getTodayUserIPList();
		sortIP(list);
		return list;
	}
	
	/**
	 * Shared comparator that orders entries by their IP string through Tool.compare.
	 */
	static Comparator<LogIP> comparator = new Comparator<LogIP>(){
		@Override
		public int compare(LogIP ip1,LogIP ip2){
			return Tool.compare(ip1.getIP(), ip2.getIP(), false);
		}
	};

	private static void sortIP(List<LogIP>list){
		Collections.sort(list,comparator);
	}
}
