package com.gardadex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * The GB2312 level-1 hanzi (rows 0xB0 to 0xD7) in code order, as flat pairs: a single character,
 * then its comma-separated toned readings, e.g. "长", "zhǎng,cháng". Taken from pinyin4j.
 */
class hanzi1ji {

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
		Charset gb2312 = Charset.forName("GB2312");
		List<String> list = new ArrayList<String>();
		for (int row = firstRow; row <= lastRow; row++) {
			for (int cell = 0xa1; cell <= 0xfe; cell++) {
				String hanzi = new String(new byte[] { (byte) row, (byte) cell }, gb2312);
				String[] readings;
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(hanzi.charAt(0), format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					throw new IllegalStateException(e);
				}
				// The last cells of row 0xD7 hold no character.
				if (readings == null || readings.length == 0)
					continue;
				LinkedHashSet<String> set = new LinkedHashSet<String>();
				for (String reading : readings) {
					for (int i = 0; i < 5; i++)
						reading = reading.replace("ăĕĭŏŭ".charAt(i), "ǎěǐǒǔ".charAt(i));
					set.add(reading.replaceAll("[0-9^]", ""));
				}
				list.add(hanzi);
				list.add(String.join(",", set));
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
