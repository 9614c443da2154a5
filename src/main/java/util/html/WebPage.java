/*
 * Crawls one website from a root hyperlink and passes the text of every linked .sgf file, with the
 * user id, to a page hook. getHTML fetches a page as one string, and getHyperlinkList pulls
 * same-root links out of it into that page's child list, so the link tree grows on the Hyperlink
 * objects themselves. Three threads share one WebPage and its ThreadState. The first runs a
 * one-time crawl limited by MaxDeep. The second repeatedly revisits the stored tree and refetches
 * SGF files whose MD5 changed. The third rescans only near-root pages and pages that held SGF
 * links. Every loop checks the ThreadState stop flag and pauses through yield, and static methods
 * keep a shared list of ThreadStates by identity and save or load a WebPage by Java serialization.
 */
package util.html;

import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDAO;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import util.html.hook.SGFHook;

public class WebPage implements Serializable
{
	/**
	 * Fixed so that robot files written by saveRobot can still be read back by readRobotFromFile
	 * after the class is recompiled.
	 */
	private static final long serialVersionUID = -6434938780751704595L;
	/**
	 * At 2 or more, per-page progress is printed; at 3 or more, the whole HTML and each added
	 * link; at 4 or more, each rejected link and the reason.
	 */
	int debug=3;
	/**
	 * Recursion depth of _getSGFList, with the root at 0; with MaxDeep 1, the root and its direct
	 * children are fetched and scanned for SGF links, but grandchildren are not.
	 */
	int deep=0;
	int MaxDeep=1;
	/**
	 * An href is kept when this filter's contains accepts it or when it ends in .sgf.
	 */
	WebPageFilter filter = new WebPageFilter("sgf,html,shtml,htm,jsp,asp,php");
	Hyperlink rootHyperlink;
	/**
	 * Receives each fetched SGF text; only a return value of "OK" is counted as saved.
	 */
	Pagehook pagehook=new SGFHook();
	ThreadState threadState=null;
	/**
	 * 6*3600*1000 = 21,600,000, which isOverMaxInterval compares against
	 * Hyperlink.getUpdateTime().
	 */
	long MaxInterval=6*3600*1000;
	public WebPage()
	{
		try
		{
			// If the temp file cannot be created, ps stays null, and getHyperlinkList checks for
			// that before logging.
			ps=new PrintStream(File.createTempFile("WebPage", ".txt"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 读取网页内容
	 * @param sURL
	 * @return
	 */
	public String getHTML(String sURL)
	{
		if (!Hyperlink.isAbsoluteURL(sURL))
		{
			sURL = "http://" + sURL;
		}
		try
		{
			URL url = new URL(sURL);
			URLConnection connect = url.openConnection();
			DataInputStream dis = new DataInputStream(connect.getInputStream());
			// Every page and SGF file is decoded as GBK, whatever charset the server declares.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
			dis, "gbk"));
			StringBuilder html = new StringBuilder();
			String readLine = null;
			// readLine drops line breaks, so the page becomes one string with its lines joined
			// directly; both link scans work on that string.
			while ((readLine = reader.readLine()) != null)
			{
				html.append(readLine);
			} // end while
			reader.close();
			return html.toString();
		} catch (MalformedURLException e)
		{
			ExceptionLog.log(e);
		} catch (IOException e)
		{
			ExceptionLog.log(e);
		}
		// null on a malformed URL or any I/O failure; every caller treats null as "skip this page
		// or file".
		return null;
	}
	public static boolean isSGF(String URL)
	{
		// Only the suffix is tested, ignoring case: "A.SGF" matches, but "a.sgf?x=1" does not.
		return URL.toLowerCase().endsWith(".sgf");
	}
	/**
	 * 分析一个页面中处存在的超链接总表。
	 * @param pURL
	 * @param html
	 * @param filter
	 * @return
	 */
	public HyperlinkList getHyperlinkList(Hyperlink pURL,String html,WebPageFilter filter)
	{
		String rootPoint=Hyperlink.getRootPoint(pURL.getURL());
		// New links are appended to the page's own child list, and that same list is returned, so
		// later passes walk the stored tree.
		HyperlinkList list=pURL.getChildLinkList();
		if (debug>=3)
			System.out.println(html.replaceAll(">",">\r"));
		int num=0;
		//查找超链接
		int pos=0;
		while (true)
		{
			//查找超链接头
			int pos1=html.indexOf("<a",pos);
			if (pos1<0)
				pos1=html.indexOf("<param",pos);
			if (pos1<0) break;
			pos=pos1;
			
			// If there is no href, the value attribute is used instead; p then points just past
			// the attribute name.
			int p=html.indexOf("href",pos);
			if (p<0) 
			{
				p=html.indexOf("value",pos);
				if (p<0) break;
				p+=5;
			} else
			{
				p+=4;
			}
			while (html.charAt(p)==' ') p++;
			char ch=html.charAt(p);
			// A missing '=' ends the whole tag scan, not just this tag.
			if (ch!='=') break;
			p++;
			while (html.charAt(p)==' ') p++;
			ch=html.charAt(p);
			int q = 0;
			// An unquoted value ends at the first space or '>', whichever comes first: in
			// href=a.sgf>x, q stops at '>' and href is "a.sgf". A quoted value ends at the
			// matching quote.
			if ((ch != '"')&&(ch != '\''))
			{
				q = html.indexOf(' ', p);
				int q1 = html.indexOf('>', p);
				if ((q < 0)&&(q1 < 0)) break;
				if (q < 0)
					q = q1;
				else if (q1 >= 0)
					q = Math.min(q, q1);
			} else
			{
				p++;
				q = html.indexOf(ch, p);
			}
			if (q < 0) break;
			String href = html.substring(p, q);
			if (!filter.contains(href) && !isSGF(href))
			{
				if (debug >= 4)
					System.out.println("  --- throw HREF " + href
							+ " 未通过过滤");
				// Moves past the closing character plus one more before the next search.
				pos=q+2;
				continue;
			} // end if
			Hyperlink link = null;
			try
			{
				link = new Hyperlink(pURL, href);
			} catch (MalformedURLException e)
			{
				pos=q+2;
				continue;
			} // end try catch
			if (ps!=null) ps.println("link="+link.getURL());
			String rootPoint1=Hyperlink.getRootPoint(link.getURL());
			// A link is kept only when its root point equals the page's root point, ignoring case,
			// and rootHyperlink.inChildList does not already report it; the debug text calls the
			// latter case loop containment.
			if (rootPoint.equalsIgnoreCase(rootPoint1)&&!rootHyperlink.inChildList(link))
			{
				list.addHyperlink(link);

				num++;
				if (debug>=3)
					System.out.println("  add "+num+"- "+link.getURL());
			}
			else
			{
				if (debug>=4)
				{
					System.out.print("  --- throw "+link.getURL());
					if (!rootPoint.equalsIgnoreCase(rootPoint1)) 
						System.out.print(" 根地址不同["+rootPoint+"]["+rootPoint1+"]");
					if (rootHyperlink.inChildList(link))
						System.out.print(" 地址循环包含");
					System.out.println();
				}
			}
			pos=q+2;
		}
		// 查找引号中的http地址
		pos=0;
		while (true)
		{
			//查找超链接头
			String ch="'";
			int pos1=html.indexOf("'http://",pos);
			if (pos1<0) 
			{
				ch="\"";
				pos1=html.indexOf("\"http://",pos);
			}
			if (pos1<0) break;
			pos=pos1;
			
			int q= html.indexOf(ch,pos+8);
			if (q<0) break;
			String href=html.substring(pos+1,q);
			if (!filter.contains(href)&&!isSGF(href))
			{
				if (debug>=4)
					System.out.println("  ---- throw HREF "+href+" 未通过过滤 "+pos+" "+q);
				pos=q+2;
				continue;
			}
			Hyperlink link=null;
			try
			{
				link=new Hyperlink(pURL,href);
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				pos=q+2;
				continue;
			}
			String rootPoint1=Hyperlink.getRootPoint(link.getURL());
			if (rootPoint.equalsIgnoreCase(rootPoint1)&&!rootHyperlink.inChildList(link))
			{
				list.addHyperlink(link);

				num++;
				if (debug>=3)
					System.out.println("  add "+num+": "+link.getURL());
			}
			else
			{
				if (debug>=4)
				{
					System.out.print("  ---- throw "+link.getURL());
					if (!rootPoint.equalsIgnoreCase(rootPoint1)) 
						System.out.print(" 根地址不同["+rootPoint+"]["+rootPoint1+"] "+pos+" "+q);
					if (rootHyperlink.inChildList(link))
						System.out.print(" 地址循环包含 "+pos+" "+q);
					System.out.println();
				}
			}
			pos=q+2;
		}
		
		return list;
	}
	public void setRootURL(String URL)
	{
		// getSGFList, processHyperlinkList and processSGFHyperlinkList all return at once until a
		// root is set.
		rootHyperlink=new Hyperlink(URL);
	}
	public String getRootURL()
	{
		return rootHyperlink.getURL();
	}
	public void setDebug(int debug)
	{
		this.debug=debug;
	}
	public void setRootURL(Hyperlink URL)
	{
		rootHyperlink=URL;
	}
	public void setMaxDeep(int deep)
	{
		MaxDeep=deep;
	}
	public void yield()
	{
		try
		{
			// off lies in [-interval/2, interval/2), so with interval 1000, the sleep is 500 to
			// 1499 ms. With interval 0, nextInt throws, the exception is swallowed, and there is
			// no pause.
			int off=  new Random().nextInt(threadState.interval)-(threadState.interval>>1);
			Thread.sleep(threadState.interval+off);
		}catch (Exception e)
		{}
	}
	/**
	 * The hex MD5 of the string's default-charset bytes serves as a change fingerprint for pages
	 * and SGF files; on failure it returns "".
	 */
	public static String calcMD5String(String string)
	{
		try
		{
			MessageDigest alga = MessageDigest.getInstance("MD5");
			byte[] encryptPasswdinDatabase = alga.digest(string.getBytes());
			return Tools.toHexString(encryptPasswdinDatabase);
		}catch (Exception e)
		{
			ExceptionLog.log(e);
		}
		System.out.println("Error while calc MD5");
		return "";
	}
	/**
	 * Counts and fetches the page and records its MD5 and processing time. It then fetches every
	 * SGF link on the page before recursing into the page's other links.
	 */
	private void _getSGFList(Hyperlink URL)
	{
		if (threadState.isStop()) return;
		threadState.incPagecounter();
		threadState.setCurrentURL(URL.getURL());
		if (debug>=2)
			System.out.print(deep+" "+threadState.getPagecounter()+" "+URL.getURL());
		String html=getHTML(URL.getURL());
		if (html==null) 
		{
			if (debug>=2) System.out.println(" Null");
			return;
		}
		if (debug>=2) 
			System.out.println();
		URL.setMD5String(calcMD5String(html));
		URL.setProcessTime();
		HyperlinkList list=getHyperlinkList(URL,html,filter);
		ListIterator<Hyperlink> li=list.getListIterator();
		while (li.hasNext())
		{
			if (threadState.isStop()) return;
			Hyperlink link=li.next();
			String url=link.getURL();
			if (isSGF(url))
			{
				threadState.incSgfcounter();
				threadState.setLastSGFURL(url);
				URL.setHasSGFasTrue();
				if (debug>=2)
					System.out.print("  *** ADD SGF: "+url);
				String sgfhtml=getHTML(url);
				link.setProcessTime();
				if (sgfhtml!=null)
				{
					link.setMD5String(calcMD5String(sgfhtml));
					if ("OK".equals(pagehook.handle(url,sgfhtml,"sgf",threadState.getUserid())))
					{
						threadState.incSavesgfcounter();
					}
					this.yield();
				}
				
				if (debug>=2)
					System.out.println(sgfhtml==null?" null":" ok");
			}
		}
		// Children are not followed once deep reaches MaxDeep.
		if (deep>=MaxDeep) return;
		li=list.getListIterator();
		while (li.hasNext())
		{
			if (threadState.isStop()) return;
			Hyperlink link=li.next();
			if (!isSGF(link.getURL()))
			{
				// deep is one instance field for the whole recursion, so it is raised before each
				// call and lowered after, and each time it is mirrored into threadState.
				deep++;
				threadState.setDeep(deep);
				_getSGFList(link);
				deep--;
				threadState.setDeep(deep);
				this.yield();
			}
		}
	}
	/**主要方法
	 * 在属性中指定了根地址，调用此方法后可自动分析网站中的所有sgf
	 */
	public void getSGFList()
	{
		if (rootHyperlink==null) return;
		_getSGFList(rootHyperlink);
	}
	private boolean isOverMaxInterval(Hyperlink link)
	{
		if (link.getUpdateTime()>=MaxInterval) return true;
		return false;
	}
	/**
	 * Revisit pass with no MaxDeep check: it recurses into every non-SGF link in each child list.
	 * Unlike the first crawl, an SGF file goes to the hook only when its MD5 differs from the one
	 * stored on its link.
	 */
	private void _processHyperlinkList(Hyperlink URL)
	{
		if (threadState.isStop()) return;
		if (URL.isSGF()) return;
		//处理这个URL
		String html=getHTML(URL.getURL());
		this.yield();
		if (html==null) return;
		String MD5String=calcMD5String(html);
		// A page is skipped, together with its subtree, only when it never held SGF links, its MD5
		// is unchanged, and isOverMaxInterval is false.
		if (!URL.hasSGF&&MD5String.equals(URL.getMD5String())
				&&!isOverMaxInterval(URL)) // 规定的时间间隔
			return;
		URL.setMD5String(MD5String);
		URL.setProcessTime();
		threadState.incPagecounter2();
		HyperlinkList list=getHyperlinkList(URL,html,filter);
		ListIterator<Hyperlink> li=list.getListIterator();
		while(li.hasNext())
		{
			if (threadState.isStop()) return;
			Hyperlink link=li.next();
			String url=link.getURL();
			if (link.isSGF())
			{
				URL.setHasSGFasTrue();
				if (debug>=2)
					System.out.print("  *** ADD SGF: "+url);
				String sgfhtml=getHTML(url);
				link.setProcessTime();
				if (sgfhtml!=null)
				{
					String sgfMD5String=calcMD5String(sgfhtml);
					if (!sgfMD5String.equals(link.getMD5String()))
					{
						threadState.incSgfcounter2();
						threadState.setLastSGFURL(url);
						if ("OK".equals(pagehook.handle(url,sgfhtml,"sgf",threadState.getUserid())))
						{
							threadState.incSavesgfcounter2();
						}
						link.setMD5String(sgfMD5String);
						this.yield();
					}
				}
				if (debug>=2)
					System.out.println(sgfhtml==null?" null":" ok");
			}
		}
		
		li=list.getListIterator();
		while (li.hasNext())
		{
			if (threadState.isStop()) return;
			Hyperlink link=li.next();
			if (!link.isSGF())
			{
				threadState.incDeep2();
				_processHyperlinkList(link);
				threadState.decDeep2();
			}
		}
	}

	/**
	 * SGF-focused pass whose depth counter lives in threadState (deep3).
	 */
	private void _processSGFHyperlinkList(Hyperlink URL)
	{
		if (threadState.isStop()) return;
		if (URL.isSGF()) return;
		//处理这个URL
		String html=getHTML(URL.getURL());
		if (html==null) return;
		this.yield();
		String MD5String=calcMD5String(html);
		// Above depth 2, an unchanged page is skipped; above depth 1, a page that never held SGF
		// links is skipped. Pages at depth 0 and 1 pass both tests and are always rescanned.
		if (threadState.getDeep3()>2
				&&MD5String.equals(URL.getMD5String())) return;
		if (threadState.getDeep3()>1
				&&!URL.hasSGF) return;
			
		threadState.incPagecounter3();
		URL.setMD5String(MD5String);
		URL.setProcessTime();
		HyperlinkList list=getHyperlinkList(URL,html,filter);
		ListIterator<Hyperlink> li=list.getListIterator();
		while(li.hasNext())
		{
			if (threadState.isStop()) return;
			Hyperlink link=li.next();
			String url=link.getURL();
			if (link.isSGF())
			{
				URL.setHasSGFasTrue();
				if (debug>=2)
					System.out.print("  *** ADD SGF: "+url);
				String sgfhtml=getHTML(url);
				link.setProcessTime();
				if (sgfhtml!=null)
				{
					String sgfMD5String=calcMD5String(sgfhtml);
					if (!sgfMD5String.equals(link.getMD5String()))
					{
						threadState.incSgfcounter3();
						threadState.setLastSGFURL(url);
						if ("OK".equals(pagehook.handle(url,sgfhtml,"sgf",threadState.getUserid())))
						{
							threadState.incSavesgfcounter3();
						}
						link.setMD5String(sgfMD5String);
						this.yield();
					}
				}
				if (debug>=2)
					System.out.println(sgfhtml==null?" null":" ok");
			}
		}
		
		// Recursion stops once deep3 exceeds the ThreadState's MaxDeep.
		if (threadState.getDeep3()>threadState.getMaxDeep()) return;
		li=list.getListIterator();
		while (li.hasNext())
		{
			if (threadState.isStop()) return;
			Hyperlink link=li.next();
			if (!link.isSGF())
			{
				threadState.incDeep3();
				_processSGFHyperlinkList(link);
				threadState.decDeep3();
			}
		}
	}

	
	/**
	 * 遍历记录过的超链接地址，抽取sgf文件
	 */
	public void processHyperlinkList()
	{
		if (rootHyperlink==null) return;
		// Waits 20 pauses before its first pass, giving the first crawl time to build the tree;
		// processSGFHyperlinkList waits 40.
		for (int i=0;i<20;i++)
		{
			if (threadState.isStop()) return;
			this.yield();
		}
		threadState.setStartTime2();
		// Repeats full passes from the root until the stop flag is set.
		while (!threadState.isStop())
		{
			threadState.incThread2loop();
			_processHyperlinkList(rootHyperlink);
			this.yield();
		}
	}	
	/**
	 * 遍历记录过的超链接地址，只抽取sgf文件
	 */
	public void processSGFHyperlinkList()
	{
		if (rootHyperlink==null) return;
		for (int i=0;i<40;i++)
		{
			if (threadState.isStop()) return;
			this.yield();
		}
		threadState.setStartTime3();
		while (!threadState.isStop())
		{
			threadState.incThread3loop();
			_processSGFHyperlinkList(rootHyperlink);
			this.yield();
		}
	}
	
	public void setThreadState(ThreadState state)
	{
		threadState=state;
	}
	public ThreadState getThreadState()
	{
		return threadState;
	}
	/**
	 * Saved files are named prefix + identity + postfix in the working directory, for example
	 * "robot12.bin".
	 */
	static String prefix="robot";
	static String postfix=".bin";
	/**
	 * Writes the whole WebPage, including the link tree, ThreadState and hook; ps is transient and
	 * is not written.
	 */
	public static void saveRobot(WebPage wp)
	{
		try
		{
			String threadid=wp.getThreadState().getIdentity();
			String filename=prefix+threadid+postfix;
			File file=new File(filename);
			FileOutputStream fos=new FileOutputStream(file);
			ObjectOutputStream oos=new ObjectOutputStream(fos);
			oos.writeObject(wp);
			oos.flush();
		}
		catch (Exception e)
		{
			ExceptionLog.log(e);
		}
	}
	/**
	 * Returns null after logging any failure.
	 */
	public static WebPage readRobotFromFile(String filename)
	{
		try
		{
			File file=new File(filename);
			FileInputStream fis=new FileInputStream(file);
			ObjectInputStream ois=new ObjectInputStream(fis);
			WebPage wp=(WebPage)ois.readObject();
			return wp;
		}
		catch (Exception e)
		{
			ExceptionLog.log(e);
			return null;
		}
	}
	/**
	 * Accepts only lowercase names made of "robot", an integer, and ".bin", and returns them
	 * without ".bin": "robot12.bin" becomes "robot12".
	 */
	public static List<String> getSavedRobotFileList()
	{
		List<String> list=new ArrayList<String>();
		File dir=new File(".");
		File [] files= dir.listFiles(new FileFilter()
		{
			public boolean accept(File arg0)
			{
				String filename=arg0.getName().toLowerCase();
				if (!filename.endsWith(postfix)) return false;
				if (!filename.startsWith(prefix)) return false;
				String identity=filename.substring(prefix.length(),filename.length()-postfix.length());
				try
				{
					Integer.parseInt(identity);
				}
				catch (Throwable t)
				{
					ExceptionLog.log(t);
					return false;
				}
				return true;
			}
		});
		for (File file : files)
		{
			list.add(file.getName().substring(0,file.getName().length()-postfix.length()));
		}
		return list;
	}
	// 调试时输提log
	transient PrintStream ps=null;
	public static void main(String argv[])
	{
		// Prints the index at which the quoted-URL scan in getHyperlinkList would start on a
		// sample line.
		System.out.println("JavaScript:gibo_load('http://www.sinago.com/cgibo/20099/12号韩联李泰贤.sgf'); 未通过过滤".indexOf("'http://"));
	}
	/**
	 * Static registry shared by all robots and searched by identity, which is the id of the first
	 * robot's thread.
	 */
	public static List<ThreadState> threadStateList=new ArrayList<ThreadState>();
	/**
	 * 启动用的用户，起始地址，展开深度，抽取间隔
	 * @param userid
	 * @param URL
	 * @param MaxDeep
	 * @param interval
	 */
	public static String startWebPageRobot(String userid,String URL,String MaxDeep,String interval,String debug)
	{
		// The numeric arguments go through Integer.parseInt, so non-numeric text throws before any
		// thread starts. The WebPageRobot constructor registers its ThreadState, and the second
		// and third robots reuse t1.webpage, so all three share one state and one link tree.
		WebPageRobot t1=new WebPageRobot(Integer.parseInt(userid),URL,Integer.parseInt(MaxDeep),Integer.parseInt(interval),Integer.parseInt(debug));
		t1.start();
		WebPageRobot2 t2=new WebPageRobot2(t1.webpage);
		t2.start();
		WebPageRobot3 t3=new WebPageRobot3(t1.webpage);
		t3.start();
		return "OK";
	}
	/**
	 * 显示抽取信息
	 * @param identity
	 * @return
	 */
	public static ThreadState getWebPageRobot(String identity)
	{
		for (ThreadState state:threadStateList)
		{
			if (identity.equals(state.identity))
				return state;
		}
		ThreadState state=new ThreadState();
		state.setValidate("NA");
		return state;
	}
	/**
	 * 停止指定的抽取
	 * @return
	 */
	public static String StopWebPageRobot(String identity)
	{
		System.out.println("To stop ...");
		for (ThreadState state:threadStateList)
		{
			if (identity.equals(state.identity))
			{
				System.out.println("To stop ....");
				// Every crawl loop checks this flag between steps, so all three threads wind down.
				state.setStop(true);
				return "OK";
			}
		}
		return "NA";
	}
	/**
	 * 去除无用的
	 */
	public static String removeWebPageRobot(String identity)
	{
		ListIterator<ThreadState> li=threadStateList.listIterator();
		while (li.hasNext())
		{
			ThreadState state=li.next();
			if (identity.equals(state.identity))
			{
				// A state is removed only when none of the three threads is running.
				if (state.running||state.running2||state.running3)
					return "Running";
				li.remove();
				return "OK";
			}
		}
		return "NA";
	}
	public static String fasterWebPageRobot(String identity)
	{
		for (ThreadState state:threadStateList)
		{
			if (identity.equals(state.identity))
			{
				// Cuts the interval to 90%, with a floor of 10: 1000 becomes 900, and 11 becomes
				// 9, which is raised to 10.
				int interval=(int)(state.interval*0.9);
				if (interval<10) interval=10;
				state.setInterval(interval);
				return "OK";
			}
		}
		return "NA";
	}
	public static String lowerWebPageRobot(String identity)
	{
		for (ThreadState state:threadStateList)
		{
			if (identity.equals(state.identity))
			{
				// Divides the interval by 0.9, so 900 becomes 1000; there is no upper bound, and 0
				// stays 0.
				int interval=(int)(state.interval/0.9);
				state.setInterval(interval);
				return "OK";
			}
		}
		return "NA";
	}
	public static List<ThreadState> getWebPageRobotList()
	{
		return threadStateList;
	}
	/**
	 * Thread that builds the WebPage and its ThreadState and then runs the one-time crawl.
	 */
	public static class WebPageRobot extends Thread
	{
		int userid;
		String URL;
		int interval;
		int MaxDeep;
		WebPage webpage=new WebPage();
		/**
		 * 启动用的用户，起始地址，深度
		 * @param userid
		 * @param URL
		 * @param MaxDeep
		 */
		public WebPageRobot(int userid, String URL,int MaxDeep,int interval,int debug)
		{
			this.userid=userid;
			this.URL=URL;
			this.MaxDeep=MaxDeep;
			this.interval=interval;
			webpage.setRootURL(URL);
			webpage.setMaxDeep(MaxDeep);
			webpage.setDebug(debug);
			webpage.pagehook=new SGFHook();
			ThreadState state=new ThreadState();
			state.userid=userid;
			state.startURL=this.URL;
			state.MaxDeep=this.MaxDeep;
			state.interval=this.interval;
			try
			{
				// If the user lookup fails, the error is logged and username is left unset.
				SiteUser user=SiteUserDAO.getSiteUserByID(userid);
				state.username=user.getFullName();
			}
			catch (Exception e)
			{
				ExceptionLog.log(e);
			}
			webpage.setThreadState(state);
			// The state is listed before the thread starts, but its identity is only set once run
			// begins.
			threadStateList.add(state);
		}

		public void run()
		{
			webpage.getThreadState().addRobot(this);
			webpage.getThreadState().setIdentity(String.valueOf(Thread.currentThread().getId()));
			webpage.getThreadState().running=true;
			// running is cleared even when the crawl throws, because the Throwable is caught and
			// logged.
			try
			{
				webpage.getSGFList();
			}
			catch (Throwable t)
			{
				ExceptionLog.log(t);
			}
			webpage.getThreadState().running=false;
		}
	}
	/**
	 * Thread that runs the endless revisit pass on the WebPage created by WebPageRobot.
	 */
	public static class WebPageRobot2 extends Thread
	{
		WebPage webpage;
		/**
		 * 使用已启动的抽取的页面对象
		 * @param webpage
		 */
		public WebPageRobot2(WebPage webpage)
		{
			this.webpage=webpage;
		}
		public void run()
		{
			webpage.getThreadState().addRobot2(this);
			webpage.getThreadState().setIdentity2(String.valueOf(Thread.currentThread().getId()));
			webpage.getThreadState().running2=true;
			try
			{
				webpage.processHyperlinkList();
			}
			catch (Throwable t)
			{
				ExceptionLog.log(t);
			}
			webpage.getThreadState().running2=false;
		}
	}
	/**
	 * Thread that runs the endless SGF-focused pass on the same shared WebPage.
	 */
	public static class WebPageRobot3 extends Thread
	{
		WebPage webpage;
		/**
		 * 使用已启动的抽取的页面对象
		 * @param webpage
		 */
		public WebPageRobot3(WebPage webpage)
		{
			this.webpage=webpage;
		}
		public void run()
		{
			webpage.getThreadState().addRobot3(this);
			webpage.getThreadState().setIdentity3(String.valueOf(Thread.currentThread().getId()));
			webpage.getThreadState().running3=true;
			try
			{
				webpage.processSGFHyperlinkList();
			}
			catch (Throwable t)
			{
				ExceptionLog.log(t);
			}
			webpage.getThreadState().running3=false;
		}
	}
}
