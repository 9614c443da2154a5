/*
 * Keeps the online site users in one static concurrent map keyed by each user's UID. Most lookup
 * and add methods first call refreshUserList, which removes users whose session has timed out or
 * who have logged out and invalidates their sessions. Only one thread prunes at a time, and a
 * caller that arrives during a prune skips it. Iterators handed out are built over a copy of the
 * map, so later additions and removals do not affect them.
 */
package com.brirorio.common;

import com.brirorio.client.dao.ClientUser;
import com.brirorio.database.ExceptionLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpSession;

/**
 * 在线用户列表管理
 *
 */
public class LoginuserList {
	private static ConcurrentHashMap<String,SiteUser> userList=new ConcurrentHashMap<String,SiteUser>();
	/**
	 * Only when the map holds more than this many users does isMaxLimit report true.
	 */
	private static int peopleLimit=1000;
	/*
	 * 返回在线用户名的迭代器（基于副本）
	 */
	public static Iterator<String> getUserList()
	{
		refreshUserList();
		HashMap<String,SiteUser> returnUserList;
		// Copying into a HashMap detaches the returned iterator from the live map.
		returnUserList = new HashMap<String,SiteUser>(userList);
		Set<String> returnUserSet = returnUserList.keySet();
		Iterator<String>  returnUserIterator = returnUserSet.iterator();
		return returnUserIterator;
	}
	public static List<ClientUser> getClientUserList(){
		List<ClientUser> list=new ArrayList<ClientUser>();
		Iterator<String> it=getUserList();
		while(it.hasNext()) {
			String k=it.next();
			// Each name from the copy is looked up again in the live map, so the current entry for
			// that key is used.
			SiteUser su=userList.get(k);
			ClientUser cu=new ClientUser(su);
			list.add(cu);
		}
		return list;
	}
	/*
	 * 返回在线用户条目的迭代器（基于副本）
	 */
	public static Iterator<Entry<String,SiteUser>> getAllUserEntry(){
		refreshUserList();
		HashMap<String,SiteUser> returnUserList;
		returnUserList=new HashMap<String, SiteUser>(userList);
		Set<Entry<String,SiteUser>> userSet=returnUserList.entrySet();
		Iterator<Entry<String,SiteUser>> returnUserIterator=userSet.iterator();
		return returnUserIterator;
	}
	/*
	 * this method should be called after refresh userList
	 */
	public static SiteUser getUserByUserName(String userName)
	{
		// Searches the values by login name because the map is keyed by UID; the first match wins,
		// and null means no listed user has that name.
		for (SiteUser user : userList.values())
			if (userName.equals(user.getLoginName()))
				return user;
		return null;
	}
	public static boolean isUserOnLine(String userName)
	{
		refreshUserList();
		return userList.containsKey(userName);
	}
	public static boolean isUseridOnLine(int userid)
	{
		refreshUserList();
		Iterator<Entry<String,SiteUser>> entryIterator=null;
	    entryIterator = userList.entrySet().iterator();
		while (entryIterator.hasNext()) {
            Entry<String,SiteUser> currentUserEntry = (Entry<String,SiteUser>)entryIterator.next();
            SiteUser user=(SiteUser)currentUserEntry.getValue();
            // Linear search by numeric ID over the live map, whose iterator tolerates concurrent
            // changes.
            if(user.getID()==userid){ //find this user 
            	return true;
            }
		}
		return false;
	}
	public static SiteUser getUserByUserID(int userid)
	{
		refreshUserList();
		Iterator<Entry<String,SiteUser>> entryIterator;
	    entryIterator = userList.entrySet().iterator();
		while (entryIterator.hasNext()) {
            Entry<String,SiteUser> currentUserEntry = (Entry<String,SiteUser>)entryIterator.next();
            SiteUser user = (SiteUser)currentUserEntry.getValue();  //get one SiteUser
            if(user.getID()==userid){ //find this user 
            	return user;
            }
		}
		return null;
	}
	public static void addUser(SiteUser user)
	{
		refreshUserList();
		// A user already marked logged out is never added, and a user with the same UID replaces
		// the earlier entry.
		if(!user.isLogout())userList.put(user.getUserUID(), user);
	}
	public static void refresh(SiteUser user,HttpSession session)	{
		// Only a session the user is not yet bound to leads to rebinding; the user and session are
		// then linked both ways and the user is listed again.
		if(!user.isNewSession(session))return;
		user.setSession(session);
		session.setAttribute("user", user);
		addUser(user);
	}
	public static void killSession(String sessionID)
	{
		refreshUserList();
		Iterator<Entry<String, SiteUser>> entryIterator = null;
		// Iterating a copy lets entries be removed from the live map inside the loop.
		HashMap<String,SiteUser> temp=new HashMap<String,SiteUser>(userList);
		Set<Entry<String,SiteUser>> entrySet = temp.entrySet();
		entryIterator = entrySet.iterator();
		while (entryIterator.hasNext()) {
			Entry<String, SiteUser> currentUserEntry = (Entry<String, SiteUser>) entryIterator.next();
			SiteUser user = (SiteUser) currentUserEntry.getValue();
			user.log("removed");
			try {
				HttpSession session=user.getSession();
				// The user whose session has the given ID is removed and its session invalidated;
				// a session that throws IllegalStateException is already invalid, so its user is
				// removed as well.
				if (session.getId().compareTo(sessionID) == 0) {
					userList.remove(user.getUserUID());
			   	    user.invalidSession();
				}
			} catch (IllegalStateException e) { //session already invalidated
				ExceptionLog.log(e);
			   	userList.remove(user.getUserUID());
			}
		}
	}
	public static void removeUser(SiteUser user)
	{
		userList.remove(user.getUserUID());
	}
	public static void logout(SiteUser user)
	{
		if(user.isLogout())return;
		userList.remove(user.getUserUID());
		user.invalidSession();
		user.log("logout");

	}
    private static AtomicBoolean  refreshing=new AtomicBoolean(false);

	public static void refreshUserList()
	{
		// getAndSet lets one caller prune at a time; any concurrent caller returns at once without
		// waiting.
		if(refreshing.getAndSet(true))return;
		
		HashMap<String,SiteUser> temp=new HashMap<String,SiteUser>(userList);
		//the above sentence makes a clone,
        //in case of  java.util.ConcurrentModificationException
		Set<String> nameSet = temp.keySet();
		Iterator<String> nameIterator=nameSet.iterator();
		
		Date dateTimeNow = new Date();
		long longLastAccessTime;
		long longTimeNow = dateTimeNow.getTime()/1000;
		while (nameIterator.hasNext())
		{
			String name = (String)nameIterator.next();
			SiteUser theUser= userList.get(name);
			if(theUser==null)continue;
			try{
				// 如果未操作的时间超过session的time out时间，或用户已退出
				longLastAccessTime = theUser.getLoginTime();
				long	Interval=theUser.getSession().getMaxInactiveInterval();
				// A user is removed when the session has a timeout (-1 means none) and the idle
				// time exceeds it, or when already logged out; for example, interval 1800, now
				// 10000 and last time 8000 give 2000 > 1800, so the user goes.
				if ((Interval!=-1 && longTimeNow - longLastAccessTime > Interval) || theUser.isLogout())
				{
					//java.util.ConcurrentModificationException will occurs!
					//so use temp prevents this exception
					theUser.log(new Date(longLastAccessTime),"logout as out time");
					userList.remove(name);
					theUser.invalidSession();
				}
			}catch(IllegalStateException e){
				// A session that is already invalidated throws IllegalStateException, and its user
				// is removed without further checks.
				ExceptionLog.log(e);
				userList.remove(name);
			}
		}
		// Clearing the flag lets the next call prune again.
		refreshing.set(false);
	}	
	public static int getPeopleLimit() {
		return peopleLimit;
	}

	public static int getUserTotal() {
		return userList.size();
	}
	public static boolean isMaxLimit(){
		// The test is strictly greater: with the limit of 1000, 1000 users give false and 1001
		// give true.
		if(userList.size()>peopleLimit){
			return true;
		}
		return false;
	}
}
