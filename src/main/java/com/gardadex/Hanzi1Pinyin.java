/*
 * Converts Chinese characters to pinyin through the pair tables hanzi1ji.duizhao and
 * hanzi2ji.duizhao, whose even entries are characters, each followed by its comma-separated toned
 * readings; yuanyinduizhao supplies the tone stripping. getHanziQuanPin, getShenmu1 and
 * getPinyindiao each scan those pairs two entries at a time, while pinEqual compares finished
 * spellings letter by letter.
 */
package com.gardadex;

import java.util.Hashtable;

public class Hanzi1Pinyin {
	
	/**
	 * getHanziQuanPin stops at the first table that matches, while getPinyindiao keeps scanning,
	 * so there the last match wins.
	 */
	static String[][] duizhaobiao = {hanzi1ji.duizhao, hanzi2ji.duizhao};
	
	public static String getHanziQuanPin(String hanzis) {

		String pinyin = "";
		hanzis = hanzis.replaceAll(" ","");
		int k, j, i;
		for(k = 0; k < hanzis.length(); k++) {
			String hanzi = hanzis.substring(k, k + 1);
			String pinyins1 = null;
			boolean seek = false;
			for(i = 0; i < duizhaobiao.length; i++) {
				String[] duizhao = duizhaobiao[i];
				for(j = 0; j < duizhao.length; j++, j++) {
					if(hanzi.equals(duizhao[j])) {
						pinyins1 = duizhao[j + 1];
						seek = true;
						break;
					}
				}
				if(seek) break;
			}
			if(seek) {
				// Only the first reading is used, and it is capitalized before tones are stripped:
				// a reading list "zhōng,zhòng" gives "Zhōng" at this point.
				String py = pinyins1.split(",")[0];
				py = py.substring(0, 1).toUpperCase() + py.substring(1).toLowerCase();
				pinyin += py;
			} else pinyin += hanzi;
		}
		for(i = 0; i < yuanyinduizhao.duizhao.length; i++, i++) {
			pinyin = pinyin.replaceAll(yuanyinduizhao.duizhao[i], yuanyinduizhao.duizhao[i + 1]);
		}
		// Stripping turns the last vowel group into v, so nve is rewritten as nue.
		pinyin = pinyin.replaceAll("nve", "nue");
		return pinyin;
	}
	
	/**
	 * Each letter of pinyin2 must appear in pinyin1 after the previous match, the first at
	 * position 0, ignoring case: ("ZhongGuo", "zg") finds z at 0 and g later, so true; an empty
	 * pinyin2 gives true.
	 */
	public static boolean pinEqual(String pinyin1, String pinyin2) {
		boolean first = true;
		pinyin1 = pinyin1.toLowerCase();
		pinyin2 = pinyin2.toLowerCase();
		for(int i = 0; i < pinyin2.length(); i++) {
			String pinyin20 = pinyin2.substring(i, i + 1);
			int pos = pinyin1.indexOf(pinyin20);
			if(pos < 0) return false;
			if(first) {
				if(pos != 0) return false;
			}
			first = false;
			pinyin1 = pinyin1.substring(pos + 1);
		}
		return true;
	}

	static Hashtable<Character, Character> ht = new Hashtable<Character, Character>();
	
	public static char getShenmu1(char ahanzi) {
		
		Character sm = ht.get(ahanzi);
		
		if(sm != null) return sm.charValue();
		
		for(int i = 0; i < duizhaobiao.length; i++) {
			String[] duizhao = duizhaobiao[i];
			for(int j = 0; j < duizhao.length; j++, j++) {
				if(ahanzi == duizhao[j].charAt(0)) {
					char ch = duizhao[j + 1].charAt(0);
					ch = yuanyinduizhao.getReplacer(ch);
					ht.put(ahanzi, ch);
					return ch;
				}
			}
		}
		// Characters in neither table are cached as '*', so later misses skip the scan.
		ht.put(ahanzi, '*');
		return '*';
	}
	
	public static String getPinyindiao(String hanzi, String pinyin) {
		String pinyindiao = "";

		String pinyins = "";
		for(int i = 0; i < duizhaobiao.length; i++) {
			String[] duizhao = duizhaobiao[i];
			for(int j = 0; j < duizhao.length; j++, j++) {
				if(hanzi.equals(duizhao[j])) {
					pinyins = duizhao[j + 1];
					break;
				}
			}
		}
		if(pinyins.equals("")) return pinyins;
		
		String pinyins2 = pinyins;
		for(int i = 0; i < yuanyinduizhao.duizhao.length; i++, i++) {
			pinyins2 = pinyins2.replaceAll(yuanyinduizhao.duizhao[i], yuanyinduizhao.duizhao[i + 1]);
		}
		pinyins2 = pinyins2.replaceAll("nve", "nue");
		String[] pinyina = pinyins.split(",");
		String[] pinyina2 = pinyins2.split(",");
		int number = 0;
		for(int i = 0; i < pinyina2.length; i++) {
			if(pinyina2[i].equals(pinyin)) {
				pinyindiao += pinyina[i] + " ";
				number++;
			}
		}
		pinyindiao = pinyindiao.trim();
		// When several readings strip to the requested spelling, e.g. "hǎo" and "hào" for hao, the
		// result is "【hǎo hào】"; no match gives "" after printing the inputs to standard output.
		if(number > 1) pinyindiao = "【" + pinyindiao + "】";
		if(pinyindiao.equals("")) {
			System.out.print(hanzi + pinyin + " " + pinyins + " " + pinyins2 + " ");
		}
		
		return pinyindiao;
	}

}
