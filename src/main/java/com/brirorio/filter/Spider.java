/*
 * Describes one search engine: an ID, a name, an identity string that marks its user agents, and
 * an in-memory hit tally. isSpider does a plain substring test against a user-agent header. The
 * static descriptor maps the class to the Spider table for EntityDAO, with the ID supplied by the
 * caller rather than generated. main only decodes a fixed sample URL as UTF-8 and prints it.
 */
package com.brirorio.filter;

import com.brirorio.common.dao.EntityDescriptor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 功能：搜索引擎的类。用来定义各个搜索引擎的用户访问标志信息
 * 特点：表的主键不是自动生成的，只能使用手动生成。
 *		 因采用手动生成，所以主键生成后，不能进行修改。否则可能会造成主键冲突。
 */
public class Spider {
	int ID;
	String name;//搜索引擎的名字
	String IdentityString;//分类的标志字符串。每个搜索引擎有属于自己的字符串。
	
	/**
	 * This tally is kept in memory only. It is not among the descriptor's fields, starts at zero
	 * and grows only through addCount.
	 */
	int count = 0;//搜索引擎的记录。
	
	public Spider(int id, String name, String identityString){
		ID=id;
		this.name = name;
		IdentityString = identityString;
	}

	public int getID() {
		return ID;
	}

	public void setID(int id) {
		ID = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentityString() {
		return IdentityString;
	}

	public void setIdentityString(String identityString) {
		IdentityString = identityString;
	}
	
	public void addCount(int count){
		this.count += count;
	}
	
	public int getCount(){
		return count;
	}
	
	public boolean isSpider(String useragent){
		if (useragent == null)
			return false;
		// The match is case-sensitive containment: any agent string that has the identity string
		// inside it matches.
		if (useragent.indexOf(IdentityString) >= 0)
			return true;
		return false;
	}

	@Override
	public Object clone(){
		// The copy keeps the ID, name and identity string, but its count starts at zero.
		return new Spider(ID,name,IdentityString);
	}
	
	public static EntityDescriptor<Spider> getDescriptor() {
		return descriptor;
	}

	static EntityDescriptor<Spider> descriptor = new EntityDescriptor<Spider>(){

		// Returning false means inserts must supply ID, which is the first of the insert fields.
		public boolean PrimaryKeyIsIdentity() {
			return false;
		}

		public String getMainTable() {
			return "Spider";
		}

		public String getMainTablePrimaryKey() {
			return "id";
		}

		public String getSelectField() {
			return "ID,Name,IDentityString";
		}

		public String getFrom() {
			return "Spider";
		}

		public String getWhere() {
			return null;
		}

		public String getOrder() {
			return "id";
		}

		public String getMainTableAbbreviation() {
			return "";
		}

		public Spider fromResult(ResultSet rs) throws SQLException {
			int p = 1;
			return new Spider(rs.getInt(p++),
					rs.getString(p++),
					rs.getString(p++)
					);
		}

		public String getInsertFiled(int num) {
			return "ID,Name,IDentityString";
		}

		public String getUpdateSQL(int num) {
			// Parameters bind name, then identity string, then the ID last for the where clause.
			return "update Spider set Name=?,IDentityString=? where id=?";
		}

		public boolean isDistinct(Spider t1, Spider t2) {
			return false;
		}
		
	};
	
	public static void main(String[] argv) throws UnsupportedEncodingException{
		URLDecoder dec;
		String s="http://www.baidu.com/s?ie=utf-8&bs=%E6%9D%8E%E6%98%8C%E9%95%90&f=8&rsv_bp=1&rsv_spt=3&wd=%E8%81%82%E5%8D%AB%E5%B9%B3VS%E9%A9%AC%E6%99%93%E6%98%A5&rsv_n=2&rsv_sug3=4&rsv_sug=0&rsv_sug1=4&rsv_sug4=109&inputT=18313";
		// URLDecoder.decode turns percent escapes into UTF-8 characters and plus signs into
		// spaces.
		String nn=URLDecoder.decode(s,"UTF-8");
		System.out.println(nn);
	}
}
