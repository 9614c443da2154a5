package com.gardadex;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.util.hanzi.Duizhaobiao;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * The GB2312 level-1 hanzi (rows 0xB0 to 0xD7) in code order, as flat pairs: a single character,
 * then its comma-separated toned readings, e.g. "长", "zhǎng,cháng". Taken from pinyin4j.
 */
class hanzi1ji {

	/**
	 * Built on first use of the class, by asking pinyin4j about every cell of the 40 rows.
	 */
	static String[] duizhao = table(0xb0, 0xd7);

	/**
	 * The pairs for the GB2312 rows from firstRow to lastRow. pinyin4j writes the third tone with
	 * a breve, which becomes the caron that yuanyinduizhao knows, and leaves a tone number or a
	 * ^ on a few syllables, which are dropped.
	 */
	static String[] table(int firstRow, int lastRow) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE);
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String[]> e : Duizhaobiao.readings(firstRow, lastRow, format).entrySet()) {
			LinkedHashSet<String> set = new LinkedHashSet<String>();
			for (String reading : e.getValue()) {
				// The two strings pair up by position, ă with ǎ and so on, so they must keep the
				// same length and order.
				for (int i = 0; i < 5; i++)
					reading = reading.replace("ăĕĭŏŭ".charAt(i), "ǎěǐǒǔ".charAt(i));
				// The set keeps first-seen order and drops readings that become equal once digits
				// and ^ are removed.
				set.add(reading.replaceAll("[0-9^]", ""));
			}
			list.add(e.getKey());
			list.add(String.join(",", set));
		}
		return list.toArray(new String[list.size()]);
	}
}
