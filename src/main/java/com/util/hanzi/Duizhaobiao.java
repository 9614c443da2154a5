package com.util.hanzi;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字拼音对照表：GB2312 一级、二级汉字，取自 pinyin4j
 */
public class Duizhaobiao {

	/**
	 * Flat pairs in pinyin order: a toneless pinyin (ü written v, e.g. "lv"), then every hanzi
	 * with that reading in GB2312 code order. A character with several readings is under each.
	 */
	static String[] duizhao = duizhao();

	private static String[] duizhao() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		// TreeMap orders the keys as plain strings, so "lue" comes before "lv" because u sorts
		// before v.
		Map<String, String> map = new TreeMap<String, String>();
		for (Map.Entry<String, String[]> e : readings(0xb0, 0xf7, format).entrySet()) {
			String hanzi = e.getKey();
			for (String pinyin : e.getValue()) {
				// pinyin4j writes ê as e^.
				pinyin = pinyin.replace("^", "");
				String hanzis = map.containsKey(pinyin) ? map.get(pinyin) : "";
				// With tones dropped, two readings of one character can become the same pinyin;
				// indexOf keeps the character once, since each is a single char.
				if (hanzis.indexOf(hanzi) < 0)
					map.put(pinyin, hanzis + hanzi);
			}
		}
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			list.add(e.getKey());
			list.add(e.getValue());
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Each hanzi of the GB2312 rows from firstRow to lastRow, in code order, with its readings in
	 * the given format, as pinyin4j gives them.
	 */
	public static Map<String, String[]> readings(int firstRow, int lastRow, HanyuPinyinOutputFormat format) {
		Charset gb2312 = Charset.forName("GB2312");
		// LinkedHashMap keeps GB2312 code order for the callers.
		Map<String, String[]> map = new LinkedHashMap<String, String[]>();
		for (int row = firstRow; row <= lastRow; row++) {
			// Each row has 94 cells, 0xA1 to 0xFE. Rows 0xB0 to 0xF7 are 72 rows, or 6768
			// positions.
			for (int cell = 0xa1; cell <= 0xfe; cell++) {
				String hanzi = new String(new byte[] { (byte) row, (byte) cell }, gb2312);
				String[] readings;
				try {
					// Each two-byte GB2312 code decodes to one char, so charAt(0) is the whole
					// character.
					readings = PinyinHelper.toHanyuPinyinStringArray(hanzi.charAt(0), format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// Only an unusable format throws here. It is rethrown unchecked, so the static
					// initialisers that call this need no handler.
					throw new IllegalStateException(e);
				}
				// The last cells of row 0xD7 hold no character.
				if (readings != null && readings.length > 0)
					map.put(hanzi, readings);
			}
		}
		return map;
	}
}
