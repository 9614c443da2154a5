/*
 * Pairs each toned vowel, written as a Unicode escape, with its plain letter, the last group
 * mapping to v; Hanzi1Pinyin uses it to drop tones.
 */
package com.gardadex;

class yuanyinduizhao {
	
	final static String[] duizhao = {
			"\u0101","a",
			"\u00e1","a",
			"\u01ce","a",
			"\u00e0","a",
			
			"\u014d","o",
			"\u00f3","o",
			"\u01d2","o",
			"\u00f2","o",

			"\u0113","e",
			"\u00e9","e",
			"\u011b","e",
			"\u00e8","e",

			"\u012b","i",
			"\u00ed","i",
			"\u01d0","i",
			"\u00ec","i",

			"\u016b","u",
			"\u00fa","u",
			"\u01d4","u",
			"\u00f9","u",

			"\u00fc","v",
			"\u01d6","v",
			"\u01d8","v",
			"\u01da","v",
			"\u01dc","v"
	};
	
	/**
	 * Characters not in the table, such as 'z', come back unchanged.
	 */
	public static char getReplacer(char ch) {
		int i;
		for(i = 0; i < duizhao.length; i++, i++) {
			if(ch == duizhao[i].charAt(0)) return duizhao[i + 1].charAt(0);
		}
		return ch;
	}

}
