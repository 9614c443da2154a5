package com.brirorio.filter;

import java.util.Date;

/**
 * 功能：日志节点类：用户登录日志中的一个登录内容
 * 用途：用在：存储需要存入数据库的用户登录信息，便于将这些数据从内存中取出批量写入数据库
 */
class LogNode { 
	/**
	 * One page access held in memory until it is written to the database in a batch.
	 */
	int ID;
	Date occurTime;
	int userID;
	String userName;
	String IP;//登录的IP
	String url;//登录的页面
	long time_ms;//打开页面消耗的时间
	String Caller = null; // 调用的地址
	String CallingURL = null; // 调用的地址
	String UserAgent = null; // 浏览器信息：为搜索引擎过滤服务
	int URLID;//URL的编号
	int UserAgentID;//引擎的编号
}
