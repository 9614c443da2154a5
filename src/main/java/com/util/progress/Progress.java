package com.util.progress;

import java.util.Hashtable;

/**
 * 进度工具类
 */
public class Progress {

	/**
	 * 进度信息对象标记 -> ProgressInfor
	 */
	static Hashtable<String,ProgressInfor> ht=new Hashtable<String,ProgressInfor>();
	/**
	 * 设置进度信息，不存在时新建，存在时更新全部字段
	 * @param Identity String，进度信息对象标记
	 * @param Title String，进度名称
	 * @param Content String，需要记录的进度信息，如当前在做什么
	 * @param Number int，当前进度数值
	 * @param Percent int，进度百分比
	 */
	public static void setProgressInfor(String Identity,String Title,String Content,int Number,int Percent){
		ProgressInfor pi=ht.get(Identity);
		if(pi==null){
			pi=new ProgressInfor(Identity,Title,Content,Number,Percent);
			ht.put(Identity, pi);
		}else{
			// The stored object is updated in place, so instances returned earlier see the new
			// values. Entries stay until deleteProgressInfor.
			pi.setTitle(Title);
			pi.setContent(Content);
			pi.setNumber(Number);
			pi.setPercent(Percent);
		}
	}
	
	/**
	 * 获取进度信息，当没有时，返回一个全空、Percent为负数的对象
	 * @param Identity
	 * @return
	 */
	public static ProgressInfor getProgressInfor(String Identity){
		ProgressInfor pi=ht.get(Identity);
		if(pi==null){
			// This placeholder is not stored in the table. Percent -1 marks "not found".
			pi=new ProgressInfor(Identity,"","",0,-1);
		}
		return pi;
	}
	
	/**
	 * 获取进度百分比值
	 * @param Identity
	 * @return 已记录的进度百分比，没有该进度信息时返回0
	 */
	public static int getProgressPercent(String Identity){
		ProgressInfor pi=ht.get(Identity);
		if(pi==null){
			// Unlike getProgressInfor, a missing entry yields 0, which cannot be told apart from
			// real zero progress.
			return 0;
		}else{
			return pi.getPercent();
		}
	}
	
	/**
	 * 删除进度信息
	 * @param Identity
	 */
	public static void deleteProgressInfor(String Identity){
		ht.remove(Identity);
	}
	
	
}
