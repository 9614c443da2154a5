/*
 * Looks up the pinyin of a Chinese character in a shared static table that alternates a pinyin
 * with the string of characters read that way. The String overloads use only the first character
 * and pass it to the char overloads. The single-result lookups stop at the first pair containing
 * the character, while getPinyins collects every matching pinyin in table order.
 */
package com.util.hanzi;

import java.util.ArrayList;
import java.util.List;

/**
 * 汉字拼音类
 */
public class HanziPinyin {

	/**
	 * 汉字拼音对照表，每两个元素为一组：第一个为拼音，第二个为该拼音对应的汉字串
	 */
	static String duizhao[]=Duizhaobiao.duizhao;
	
	/**
	 * 返回字符串首字符的拼音，单拼音
	 * @param ahanzi String，需要识别转换为拼音的汉字串，只取首字符
	 * @return
	 *  String，返回首字符在对照表中第一个匹配的拼音，空串或未匹配时返回""
	 */
	public static String getPinyin(String ahanzi){
		// This check keeps charAt(0) from throwing on an empty string.
		if(ahanzi.length()<1){
			return "";
		}else{
			return getPinyin(ahanzi.charAt(0));
		}
	}
	public static String getPinyin(char ahanzi){
		
		String pinyin="";//汉字拼音字符串
		// Starting at 1 and stepping by 2 visits only the character strings, so the pinyin for
		// slot i is at i-1.
		for(int i=1;i<duizhao.length;i=i+2){
			String hanzi=duizhao[i];
			if(hanzi.indexOf(ahanzi)>-1){
				//匹配到
				pinyin=duizhao[i-1];
				break;
			}
		}
		return pinyin;
	}
	
	
	/**
	 * 返回字符的声母
	 * @param ahanzi char，需要识别转换为拼音的单个汉字
	 * @return
	 *  char，返回汉字的汉语拼音的第一个字母，未匹配时返回空格
	 *  
	 */
	public static char getShenmu1(char ahanzi){
		
		String pinyin="";//汉字拼音字符串
		for(int i=1;i<duizhao.length;i=i+2){
			String hanzi=duizhao[i];
			if(hanzi.indexOf(ahanzi)>-1){
				//匹配到
				pinyin=duizhao[i-1];
				return pinyin.charAt(0);
			}
		}
		// A space, not a letter, tells callers that no pair matched.
		return ' ';
	}
	
	/**
	 * 返回字符串首字符的所有拼音（多音字返回多个）
	 * @param ahanzi String，需要识别转换为拼音的汉字串，只取首字符
	 * @return
	 *  List，返回对照表中所有匹配的拼音，空串或未匹配时返回空列表
	 */
	public static List<String> getPinyins(String ahanzi){
		if(ahanzi.length()<1){
			return new ArrayList<String>();
		}else{
			return getPinyins(ahanzi.charAt(0));
		}
	}
	public static List<String> getPinyins(char ahanzi){
		
		ArrayList<String> list=new ArrayList<String>();
		for(int i=1;i<duizhao.length;i=i+2){
			String hanzi=duizhao[i];
			if(hanzi.indexOf(ahanzi)>-1){
				//匹配到
				list.add(duizhao[i-1]);
			}
		}
		return list;
	}
}
