/*
 * Crawls a numbered range of pages: each integer ID from start to end is substituted for every
 * "%d" in a URL template, the page is downloaded as GBK text, and each non-null page is handed to
 * a page hook along with the operator's user ID. startURLModelRobot builds a RobotThread that owns
 * one URLFileRobot holding the template, range, interval, counters and stop/running flags, starts
 * the thread and adds the robot to a static list. Callers read progress through the synchronized
 * accessors and look up a robot by its identity, which the thread sets to its own thread id when
 * run begins. Between fetches the thread sleeps around the interval, which incInterval and
 * decInterval scale by a factor of 1.1.
 */
package util.urlfile;

import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDAO;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

import util.html.Hyperlink;
import util.html.Pagehook;
import util.html.hook.SGFHook;

/**
 * <p>抓取URL对应的内容</p>
 * <p>Description: 文件机器人</p>
 */
public class URLFileRobot
{
	/**
	 * Debug，0为无打印
	 */
	int debug = 0;

	/**
	 * 根据URL获取文件的HTML
	 *
	 * @param url
	 * @return
	 */
	public String getHTML(String url)
	{
		if (!Hyperlink.isAbsoluteURL(url))
		{
			url = "http://" + url;
		}
		try
		{
			URL u = new URL(url);
			URLConnection connect = u.openConnection();
			connect.setRequestProperty("User-Agent",
					"Mozilla/4.0(compatible; MSIE 5.0; Windows NT; DigExt)");
			DataInputStream input = new DataInputStream(connect.getInputStream());
			// Bytes are decoded as GBK whatever charset the server declares.
			BufferedReader dis = new BufferedReader(new InputStreamReader(input, "gbk"));

			String string;
			StringBuilder html = new StringBuilder();
			// readLine strips line terminators, so the returned HTML has its lines joined with no
			// separator between them.
			while ((string = dis.readLine()) != null)
			{
				html.append(string);
			}
			dis.close();
			return html.toString();

		} catch (MalformedURLException e)
		{
			// Each failure is logged, and depending on debug it may also be printed: level 1 or
			// more prints the message, 4 or more adds the stack trace, and the default 0 prints
			// nothing.
			ExceptionLog.log(e);
			if (debug >= 1)
			{
				System.out.println(e.toString());
			}
			if (debug >= 4)
			{
				e.printStackTrace();
			}
		} catch (IOException e)
		{
			ExceptionLog.log(e);
			if (debug >= 1)
			{
				System.out.println(e.toString());
			}
			if (debug >= 4)
			{
				e.printStackTrace();
			}
		} catch (Throwable t)
		{
			ExceptionLog.log(t);
			if (debug >= 1)
			{
				System.out.println(t.toString());
			}
			if (debug >= 4)
			{
				t.printStackTrace();
			}
		}
		// Reached only after a caught failure; null is what the crawl thread treats as a page that
		// does not exist.
		return null;
	}

	/**
	 * URL模板
	 */
	String URLModel = "";
	/**
	 * 起始ID
	 */
	int startID = 0;
	/**
	 * 终止ID
	 */
	int endID = 100;
	/**
	 * 当前ID
	 */
	int currentID = 0;
	/**
	 * 抓取一个页面的间隔时间，毫秒
	 */
	int interval = 314;
	/**
	 * 抓取开始时间
	 */
	Date startTime = new Date();
	/**
	 * 当前URL地址
	 */
	String currentURL = "";
	/**
	 * 处理抓取页面的钩子
	 */
	Pagehook pagehook = new SGFHook();
	/**
	 * 操作人
	 */
	int userid = 0;
	/**
	 * 操作人Name
	 */
	String username = "";
	/**
	 * 标识
	 */
	long identity = 0;
	/**
	 * 要求停止抓取，有些抓取工作需要手动干预
	 */
	boolean stop = false;
	/**
	 * 是否正在执行
	 */
	boolean running = false;
	/**
	 * 抓取页面计数器，即系统尝试抓取的文件总数
	 * 只要此计数增加，则说明有抓取动作被发起过了，
	 * 不论是否抓取到内容都被计数了
	 */
	int pagecounter = 0;
	/**
	 * SGF文件计数器,即成功读取到页面内容的次数
	 */
	int sgfcounter = 0;
	/**
	 * SGF文件存储计数器,即成功保存的次数
	 * 只有保存成功了才被计数
	 */
	int savesgfcounter = 0;
	/**
	 * 最后ID
	 */
	int lastid = 0;


	/**
	 * @param URLModel URL模板
	 * @param startID  起始ID
	 * @param endID    结束ID
	 * @param interval 抓取间隔
	 * @param userid   操作人ID
	 */
	public URLFileRobot(String URLModel, int startID, int endID, int interval,
						int userid)
	{
		this.URLModel = URLModel;
		this.startID = startID;
		this.endID = endID;
		this.interval = interval;
		this.userid = userid;
		// If the user lookup throws, the exception is logged and username keeps its empty default.
		try {
			SiteUser su = SiteUserDAO.getSiteUserByID(userid);
			this.username = su.getFullName();
		}catch(Exception x)
		{
			ExceptionLog.log(x);
		}
	}

	/***********************一系列与输出显示相关的get/set方法，全同步保护***********************/

	synchronized public String getURLModel()
	{
		return URLModel;
	}

	synchronized public void setURLModel(String URLModel)
	{
		this.URLModel = URLModel;
	}

	synchronized public int getStartID()
	{
		return startID;
	}

	synchronized public void setStartID(int startID)
	{
		this.startID = startID;
	}

	synchronized public int getEndID()
	{
		return endID;
	}

	synchronized public void setEndID(int endID)
	{
		this.endID = endID;
	}

	synchronized public int getCurrentID()
	{
		return currentID;
	}

	synchronized public void setCurrentID(int currentID)
	{
		this.currentID = currentID;
	}

	synchronized public int getInterval()
	{
		return interval;
	}

	synchronized public void setInterval(int interval)
	{
		this.interval = interval;
	}

	synchronized public String getStartTime()
	{
		return Tools.datetimeFormat(startTime);
	}

	synchronized public void setStartTime()
	{
		this.startTime = new Date();
	}

	synchronized public String getCurrentURL()
	{
		return currentURL;
	}

	synchronized public void setCurrentURL(String currentURL)
	{
		this.currentURL = currentURL;
	}

	synchronized public int getUserid()
	{
		return userid;
	}

	synchronized public void setUserid(int userid)
	{
		this.userid = userid;
	}

	synchronized public String getUsername()
	{
		return username;
	}

	synchronized public void setUsername(String username)
	{
		this.username = username;
	}

	synchronized public long getIdentity()
	{
		return identity;
	}

	synchronized public void setIdentity(long identity)
	{
		this.identity = identity;
	}

	synchronized public boolean isStop()
	{
		return stop;
	}

	synchronized public void setStop(boolean stop)
	{
		this.stop = stop;
	}

	synchronized public boolean isRunning()
	{
		return running;
	}

	synchronized public void setRunning(boolean running)
	{
		this.running = running;
	}

	/**
	 * The compound assignment truncates back to int: 314 becomes 345 (345.4).
	 */
	synchronized public void incInterval()
	{
		this.interval *= 1.1;
	}

	synchronized public void decInterval()
	{
		// For example, 314 becomes 285 (285.45); the 10 ms floor keeps the interval positive for
		// the random sleep.
		this.interval /= 1.1;
		if (this.interval < 10)
		{
			this.interval = 10;
		}
	}

	synchronized public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	synchronized public Pagehook getPagehook()
	{
		return pagehook;
	}

	synchronized public void setPagehook(Pagehook pagehook)
	{
		this.pagehook = pagehook;
	}

	synchronized public int getPagecounter()
	{
		return pagecounter;
	}

	synchronized public void setPagecounter(int pagecounter)
	{
		this.pagecounter = pagecounter;
	}

	synchronized public int getSgfcounter()
	{
		return sgfcounter;
	}

	synchronized public void setSgfcounter(int sgfcounter)
	{
		this.sgfcounter = sgfcounter;
	}

	synchronized public int getSavesgfcounter()
	{
		return savesgfcounter;
	}

	synchronized public void setSavesgfcounter(int savesgfcounter)
	{
		this.savesgfcounter = savesgfcounter;
	}

	/**
	 * lastid holds the most recent ID whose page was read without returning null.
	 */
	public int getLastid()
	{
		return lastid;
	}

	public void setLastid(int lastid)
	{
		this.lastid = lastid;
	}

	/**
	 * Test only
	 *
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Shows the same placeholder substitution the crawl uses: "%d" replaced by "20" prints 20.
		String model = "%d";
		model = model.replaceAll("%d", "20");
		System.out.println(model);
	}


	/**
	 * 根据URL模板，起始值和结束值以及时间间隔拼凑出URL地址，并获取对应的HTML文件，
	 * 交给页面钩子处理
	 */
	static class RobotThread extends Thread
	{
		/**
		 * 休眠interval毫秒，随机浮动+-interval/2毫秒
		 */
		public void Yield()
		{
			try
			{
				Random r = new Random();
				// For an interval of 314, 314>>1 is 157, so ms ranges from -157 to 156 and the
				// sleep lasts 157 to 470 ms. Any exception, including nextInt rejecting a
				// non-positive bound, is swallowed and no sleep happens.
				int ms = r.nextInt(robot.interval) - (robot.interval >> 1);
				Thread.sleep(robot.interval + ms);
			} catch (Exception x)
			{
			}
		}

		URLFileRobot robot = null;

		public RobotThread(String URLModel, int startID, int endID, int interval,
				int userid)
		{
			robot = new URLFileRobot(URLModel, startID, endID, interval, userid);
		}

		public void run()
		{
			boolean debug = false;
			// The thread id becomes the key that getRobotFromList matches on.
			robot.identity = this.getId();
			robot.running = true;
			robot.setStartTime();
			// The range includes endID, and stop is checked before each ID, so setStop(true) ends
			// the loop after the current page.
			for (int index = robot.startID; index <= robot.endID && !robot.stop;
					index++)
			{
				try
				{
					// Counted before the fetch, so every attempt is included whether or not it
					// succeeds.
					robot.pagecounter++;
					String url = robot.URLModel.replaceAll("%d", String.valueOf(index));
					if (debug)
					{
						System.out.print(url);
					}
					this.robot.setCurrentURL(url);
					String page = robot.getHTML(url);
					// The pause follows every fetch, whether it succeeded or failed.
					Yield();
					if (page == null)
					{
						if (debug)
						{
							System.out.println("  Not Exists");
						}
					} else
					{
						this.robot.setLastid(index);
						if (debug)
						{
							System.out.print("  Read OK");
						}
						// stop is checked again after the fetch, so a page read after a stop
						// request never reaches the hook or the counters.
						if (robot.stop) { break; }
						robot.sgfcounter++;
						// The hook gets the URL, page text, type "sgf" and the operator's user ID,
						// and returns a status string.
						String rs = robot.pagehook.handle(url, page, "sgf", robot.userid);
						// Only an exact "OK" counts as saved; other results, including ones
						// containing "出错", affect only debug output.
						if ("OK".equals(rs))
						{
							robot.savesgfcounter++;
							if (debug)
							{
								System.out.println("  Save OK");
							}
						} else if (rs.indexOf("出错") >= 0)
						{
							if (debug)
							{
								System.out.println("\r出错:" + page);
							}
						} else
						{
							if (debug)
							{
								System.out.println();
							}
						}
					}
				} catch (Throwable t)
				{
					// A failure on one ID is logged and the loop moves on to the next ID.
					ExceptionLog.log(t);
				}
			}
			// Cleared whether the loop ended by exhausting the range or by a stop request.
			robot.running = false;
		}

	}

	/**
	 * 已经生成的URLFileRobot列表
	 */
	static List<URLFileRobot> robotlist = new ArrayList<URLFileRobot>();

	/**
	 * 启动一个Collector
	 *
	 * @param URLModel
	 * @param startID
	 * @param endID
	 * @param interval 抓取间隔，ms
	 * @param userid   操作人
	 * @return
	 */
	public static String startURLModelRobot(String URLModel, String startID,
			String endID, String interval, String userid)
	{
		// parseInt throws NumberFormatException on any non-numeric argument before a thread is
		// created.
		RobotThread thread = new RobotThread(URLModel, Integer.parseInt(startID),
				Integer.parseInt(endID), Integer.parseInt(interval),
				Integer.parseInt(userid));
		thread.start();
		// The list holds the robot rather than the thread, so callers reach its counters and flags
		// through it.
		robotlist.add(thread.robot);
		return "OK";
	}

	/**
	 * 获取已经生成的URLFileRobot列表
	 * @return
	 */
	public static List<URLFileRobot> getRobotList()
	{
		// Returns the shared static list itself, not a copy.
		return robotlist;
	}

	/**
	 * 从Robotlist里获取一个Robot
	 *
	 * @param identity 用Robot的identity来唯一确定
	 * @return
	 */
	private static URLFileRobot getRobotFromList(String identity)
	{
		// parseLong throws on a non-numeric identity. The search is linear and returns the first
		// robot with a matching identity, or null if none matches.
		long iid = Long.parseLong(identity);
		ListIterator<URLFileRobot> li = robotlist.listIterator();
		while (li.hasNext())
		{
			URLFileRobot rb = li.next();
			if (rb.identity == iid)
			{
				return rb;
			}
		}
		return null;
	}

	/**
	 * 放慢一个正在运行的Robot，增大其抓取间隔
	 *
	 * @param identity 用Robot的identity来唯一确定
	 * @return
	 */
	public static String stopRobot(String identity)
	{
		// Raises the robot's interval by one incInterval step, about 10%, and reports "OK".
		URLFileRobot rb = getRobotFromList(identity);
		rb.incInterval();
		return "OK";
	}

}
