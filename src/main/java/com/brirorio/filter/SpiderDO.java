/*
 * Caches the whole Spider table on first use and looks up the first entry whose identity string
 * occurs in a user agent. If the load fails, the cache stays null, so the next call tries again.
 */
package com.brirorio.filter;

import com.brirorio.common.dao.EntityDAO;
import com.brirorio.database.DBException;

import java.util.List;

/**
 * 功能：用户访问的搜索引擎管理的DAO写法
 *
 */
public class SpiderDO {
	public static final EntityDAO<Spider> dao = new EntityDAO<Spider>(Spider.getDescriptor());

	static List<Spider> list=null;//only once

	public static Spider getSpider(String useragent){
		if (useragent == null)
			return null;
		
		if (list == null){
			try {
				list = dao.getEntityList();
			} catch (DBException e) {
				e.printStackTrace();
			}
		}
		if (list == null){
			return null;
		}
		// When several identity strings occur in the agent, the first match in list order wins.
		for(Spider sp: list){
			if (sp.isSpider(useragent)){
				return sp;
			}
		}
		return null;
	}

	public static List<Spider> getSpiderList(){
		if (list == null){
			try {
				list = dao.getEntityList();
			} catch (DBException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
