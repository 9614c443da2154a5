/*
 * Pairs a user-agent string with a visit count and an optional matched Spider. The class is its
 * own comparator, so any instance can sort a list of them.
 */
package com.brirorio.filter;

import java.util.Comparator;

public class UseragentVisitor implements Comparator<UseragentVisitor>{
	String Useragent;
	int count;
	Spider spider = null;
	
	public UseragentVisitor(){
		
	}
	public UseragentVisitor(String useagent, int count){
		this.Useragent = useagent;
		this.count = count;
	}
	public String getUseragent() {
		return Useragent;
	}
	public void setUseragent(String useagent) {
		Useragent = useagent;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public Spider getSpider() {
		return spider;
	}
	public void setSpider(Spider spider) {
		this.spider = spider;
	}
	@Override
	public int compare(UseragentVisitor uv1, UseragentVisitor uv2) {
		// Entries with a spider come first, ordered by spider name. Entries that share the same
		// Spider object, or both have none, are ordered by user agent, with null agents last.
		// Agents count as equal early only when they are the same reference; equal text still
		// reaches compareTo and yields 0.
		if (uv1.spider == uv2.spider){
			if (uv1.Useragent == uv2.Useragent)
				return 0;
			if (uv1.Useragent == null)
				return 1;
			if (uv2.Useragent == null)
				return -1;
			return uv1.Useragent.compareTo(uv2.Useragent);//用户代理
		}
		if (uv1.spider == null)
			return 1;
		if (uv2.spider == null)
			return -1;
		return uv1.spider.getName().compareTo(uv2.spider.getName());//搜索引擎
	}
	
}
