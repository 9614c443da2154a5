/*
 * Holds the settings and live statistics of one crawl job with three worker slots. Each slot has
 * its own running flag, thread reference, identity and counters for pages, SGF files seen and SGF
 * files saved, and slots 2 and 3 also track depth, peak depth, loop count and start time. Every
 * accessor is synchronized on the instance, so counter increments from several threads are not
 * lost. Thread references are transient, so a serialized copy keeps counters and settings but
 * comes back with no threads.
 */
package util.html;

import com.brirorio.util.Tools;

import java.io.Serializable;
import java.util.Date;

public class ThreadState implements Serializable {
	private static final long serialVersionUID = -5280249877009321411L;
	
	/**
	 * Starts as "OK" and is stored and returned as given, with no check here.
	 */
	String Validate ="OK";//是否有效
	int userid=0;		//用户ID 
	String username="";		
	String startURL="";		//起始网址
	/**
	 * A configured limit that changes only through setMaxDeep; unlike MaxDeep2 and MaxDeep3,
	 * nothing in this class raises it.
	 */
	int MaxDeep=5; 			//最深的深度
	int interval=314;		//取网页的间隔
	
	boolean running=false; 	//是否正在运行
	boolean running2=false; 
	boolean running3=false; 
	/**
	 * Setting this flag interrupts no thread; any effect depends on callers reading isStop.
	 */
	boolean stop=false;		//是否停止
	
	/**
	 * These fields are omitted from serialization, so they are null after deserialization even if
	 * threads were running.
	 */
	transient Thread robot=null;	    //运行线程
	transient Thread robot2=null;
	transient Thread robot3=null;

	String identity="";
	String identity2="";
	String identity3="";
	
	int pagecounter=0;		//统计读取的网页数量
	int sgfcounter=0;		//统计碰到的SGF数量
	int savesgfcounter=0;		//统计已经保存的SGF数量
	int pagecounter2=0;		//统计读取的网页数量
	int sgfcounter2=0;		//统计碰到的SGF数量
	int savesgfcounter2=0;		//统计已经保存的SGF数量
	int pagecounter3=0;		//统计读取的网页数量
	int sgfcounter3=0;		//统计碰到的SGF数量
	int savesgfcounter3=0;		//统计已经保存的SGF数量
	
	String currentURL="";	//当前的网址
	String lastSGFURL="";	//最后的SGF网址
	/**
	 * Slot 1 depth is only set directly; it has no inc/dec pair or peak tracking, unlike deep2 and
	 * deep3.
	 */
	int deep=0;				//当前的深度
	
	/**
	 * Stamped when the object is constructed, while startTime2 and startTime3 stay empty until
	 * setStartTime2 or setStartTime3 is called.
	 */
	String startTime=Tools.datetimeFormat(new Date());
	String startTime2="";
	String startTime3="";
	
	int thread2loop=0;
	int thread3loop=0;

	int deep2=0;
	int deep3=0;

	/**
	 * Peak depths reached by slots 2 and 3, raised only by incDeep2 and incDeep3 or overwritten by
	 * their setters.
	 */
	int MaxDeep2=0;
	int MaxDeep3=0;

	/**
	 * @return the deep2
	 */
	public synchronized int getDeep2() {
		return deep2;
	}
	/**
	 * @param deep2 the deep2 to set
	 */
	public synchronized void setDeep2(int deep2) {
		this.deep2 = deep2;
	}
	
	public synchronized void incDeep2() {
		// Increments and then records the peak: deep2 going from 3 to 4 with MaxDeep2 at 3 sets
		// MaxDeep2 to 4, and a later drop back to 3 keeps 4.
		deep2++;
		MaxDeep2=Math.max(deep2,MaxDeep2);
	}

	public synchronized void decDeep2() {
		// Lowers only the current depth and leaves the peak in MaxDeep2 as it was.
		deep2--;
	}

	/**
	 * @return the deep3
	 */
	public synchronized int getDeep3() {
		return deep3;
	}
	/**
	 * @param deep3 the deep3 to set
	 */
	public synchronized void setDeep3(int deep3) {
		this.deep3 = deep3;
	}
	
	public synchronized void incDeep3() {
		// Uses the same peak tracking as incDeep2, for slot 3.
		deep3++;
		MaxDeep3=Math.max(deep3,MaxDeep3);
	}	

	public synchronized void decDeep3() {
		deep3--;
	}

	/**
	 * @return the maxDeep2
	 */
	public synchronized int getMaxDeep2() {
		return MaxDeep2;
	}
	/**
	 * @param maxDeep2 the maxDeep2 to set
	 */
	public synchronized void setMaxDeep2(int maxDeep2) {
		// Overwrites the peak directly; after this, incDeep2 raises it only when deep2 exceeds the
		// value set here.
		MaxDeep2 = maxDeep2;
	}
	/**
	 * @return the maxDeep3
	 */
	public synchronized int getMaxDeep3() {
		return MaxDeep3;
	}
	/**
	 * @param maxDeep3 the maxDeep3 to set
	 */
	public synchronized void setMaxDeep3(int maxDeep3) {
		MaxDeep3 = maxDeep3;
	}
	
	public synchronized Thread takeRobot() {
		// Returns the stored reference and clears nothing, whatever the name suggests.
		return robot;
	}

	public synchronized void addRobot(Thread robot) {
		// Stores the reference without starting or stopping any thread, and simply overwrites a
		// previous reference.
		this.robot = robot;
	}
	/**
	 * @return the robot2
	 */
	public synchronized Thread takeRobot2() {
		return robot2;
	}
	/**
	 * @param robot2 the robot2 to set
	 */
	public synchronized void addRobot2(Thread robot2) {
		this.robot2 = robot2;
	}
	/**
	 * @return the robot3
	 */
	public synchronized Thread takeRobot3() {
		return robot3;
	}
	/**
	 * @param robot3 the robot3 to set
	 */
	public synchronized void addRobot3(Thread robot3) {
		this.robot3 = robot3;
	}


	
	/**
	 * @return the identity2
	 */
	public synchronized String getIdentity2() {
		return identity2;
	}
	/**
	 * @param identity2 the identity2 to set
	 */
	public synchronized void setIdentity2(String identity2) {
		this.identity2 = identity2;
	}
	
	
	/**
	 * @return the thread2loop
	 */
	public synchronized int getThread2loop() {
		return thread2loop;
	}
	/**
	 * @param thread2loop the thread2loop to set
	 */
	public synchronized void setThread2loop(int thread2loop) {
		this.thread2loop = thread2loop;
	}
	public synchronized void incThread2loop() {
		// The increment runs under the instance lock, so concurrent callers do not lose counts.
		thread2loop++;
	}
	/**
	 * @return the username
	 */
	public synchronized String getUsername() {
		return username;
	}
	/**
	 * @param username the username to set
	 */
	public synchronized void setUsername(String username) {
		this.username = username;
	}
	/**
	 * @return the savesgfcounter
	 */
	public synchronized int getSavesgfcounter() {
		return savesgfcounter;
	}
	/**
	 * @param savesgfcounter the savesgfcounter to set
	 */
	public synchronized void setSavesgfcounter(int savesgfcounter) {
		this.savesgfcounter = savesgfcounter;
	}
	public synchronized void incSavesgfcounter() {
		// Counts saved SGF files for slot 1; the variants numbered 2 and 3 below each update only
		// their own slot.
		savesgfcounter++;
	}
	public synchronized void incSavesgfcounter2() {
		savesgfcounter2++;
	}
	public synchronized void incSavesgfcounter3() {
		savesgfcounter3++;
	}
	/**
	 * @param startTime the startTime to set
	 */
	public synchronized void setStartTime(String startTime) {
		// Stores the string as given, unlike setStartTime2 and setStartTime3, which format the
		// current time through Tools.datetimeFormat.
		this.startTime = startTime;
	}
	
	public synchronized void setStartTime2() {
		startTime2=Tools.datetimeFormat(new Date());
	}
	public synchronized void setStartTime3() {
		startTime3=Tools.datetimeFormat(new Date());
	}
	public synchronized String getValidate() {
		return Validate;
	}
	public synchronized void setValidate(String validate) {
		Validate = validate;
	}

	public synchronized int getUserid() {
		// Reads the same userid field as getUserID, and both setter pairs write that one field.
		return userid;
	}
	
	public synchronized void setUserid(int userid) {
		this.userid = userid;
	}
	
	public synchronized boolean isRunning() {
		return running;
	}
	
	public synchronized void setRunning(boolean running) {
		this.running = running;
	}
	
	public synchronized boolean isStop() {
		return stop;
	}
	
	public synchronized void setStop(boolean stop) {
		this.stop = stop;
	}
	
	public synchronized String getIdentity() {
		return identity;
	}

	public synchronized void setIdentity(String identity) {
		this.identity = identity;
	}

	public synchronized int getUserID() {
		return userid;
	}

	public synchronized void setUserID(int userid) {
		this.userid = userid;
	}

	public synchronized String getStartURL() {
		return startURL;
	}

	public synchronized void setStartURL(String startURL) {
		this.startURL = startURL;
	}

	public synchronized int getDeep() {
		return deep;
	}

	public synchronized void setDeep(int deep) {
		this.deep = deep;
	}
	

	public synchronized int getMaxDeep() {
		return MaxDeep;
	}

	public synchronized void setMaxDeep(int maxDeep) {
		MaxDeep = maxDeep;
	}

	public synchronized int getPagecounter() {
		return pagecounter;
	}

	/**
	 * Page count for slot 1; incPagecounter2 and incPagecounter3 serve the other two slots.
	 */
	public synchronized void incPagecounter() {
		pagecounter++;
	}
	public synchronized void incPagecounter2() {
		pagecounter2++;
	}

	public synchronized void setPagecounter(int pagecounter) {
		this.pagecounter = pagecounter;
	}

	public synchronized int getSgfcounter() {
		return sgfcounter;
	}

	public synchronized void setSgfcounter(int sgfcounter) {
		this.sgfcounter = sgfcounter;
	}

	public synchronized void incSgfcounter() {
		sgfcounter++;
	}	
	
	public synchronized void incSgfcounter2() {
		sgfcounter2++;
	}
	public synchronized void incSgfcounter3() {
		sgfcounter3++;
	}

	public synchronized String getStartTime() {
		return startTime;
	}
	public synchronized String getStartTime2() {
		return startTime2;
	}
	public synchronized String getStartTime3() {
		return startTime3;
	}

	public synchronized String getCurrentURL() {
		return currentURL;
	}

	public synchronized void setCurrentURL(String currentURL) {
		this.currentURL = currentURL;
	}

	public synchronized int getInterval() {
		return interval;
	}

	public synchronized void setInterval(int interval) {
		// Stored as given, with no range or sign check.
		this.interval = interval;
	}	

	/**
	 * @return the lastSGFURL
	 */
	public synchronized String getLastSGFURL() {
		return lastSGFURL;
	}

	/**
	 * @param lastSGFURL the lastSGFURL to set
	 */
	public synchronized void setLastSGFURL(String lastSGFURL) {
		// Replaced on each call, so only the most recent SGF address is kept.
		this.lastSGFURL = lastSGFURL;
	}
	public synchronized boolean isRunning2() {
		return running2;
	}
	public synchronized void setRunning2(boolean running2) {
		// Slot 2 running flag, set independently of running and running3.
		this.running2 = running2;
	}
	public synchronized int getPagecounter2() {
		return pagecounter2;
	}
	public synchronized void setPagecounter2(int pagecounter2) {
		this.pagecounter2 = pagecounter2;
	}
	public synchronized int getSgfcounter2() {
		return sgfcounter2;
	}
	public synchronized void setSgfcounter2(int sgfcounter2) {
		this.sgfcounter2 = sgfcounter2;
	}
	public synchronized int getSavesgfcounter2() {
		return savesgfcounter2;
	}
	public synchronized void setSavesgfcounter2(int savesgfcounter2) {
		// Overwrites the saved count for slot 2; incSavesgfcounter2 then adds to whatever value
		// was set here.
		this.savesgfcounter2 = savesgfcounter2;
	}
	
	public synchronized String getIdentity3() {
		return identity3;
	}
	public synchronized void setIdentity3(String identity3) {
		this.identity3 = identity3;
	}
	public synchronized int getPagecounter3() {
		return pagecounter3;
	}
	public synchronized void setPagecounter3(int pagecounter3) {
		this.pagecounter3 = pagecounter3;
	}
	public synchronized void incPagecounter3() {
		// Runs under the instance lock, so increments from several threads are all counted.
		this.pagecounter3++;
	}
	public synchronized int getSgfcounter3() {
		return sgfcounter3;
	}
	public synchronized void setSgfcounter3(int sgfcounter3) {
		this.sgfcounter3 = sgfcounter3;
	}
	public synchronized int getSavesgfcounter3() {
		return savesgfcounter3;
	}
	public synchronized void setSavesgfcounter3(int savesgfcounter3) {
		this.savesgfcounter3 = savesgfcounter3;
	}
	public synchronized int getThread3loop() {
		return thread3loop;
	}
	public synchronized void setThread3loop(int thread3loop) {
		this.thread3loop = thread3loop;
	}
	public synchronized void incThread3loop() {
		// Slot 3 loop count, kept separate from thread2loop.
		thread3loop++;
	}
	public synchronized boolean isRunning3() {
		return running3;
	}
	public synchronized void setRunning3(boolean running3) {
		// Slot 3 running flag; because the three flags are set independently, any combination of
		// slots can be marked as running.
		this.running3 = running3;
	}
}
