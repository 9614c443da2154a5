/*
 * Static helpers: a locale-aware comparison for Chinese strings, and a cleanup that deletes old
 * matching files in one directory.
 */
package com.util;

import java.io.File;
import java.text.Collator;
import java.util.Locale;

/**
 * 通用工具: 按照中文名称比较字符串, 清理过期的临时文件
 */
public class Tool {

	/**
	 * 按照中文名称排序: 汉字按拼音, null排在最前
	 * @param ignoreCase 为true时不区分大小写
	 */
	public static int compare(String s1, String s2, boolean ignoreCase) {
		if (s1 == null || s2 == null)
			return s1 == null ? (s2 == null ? 0 : -1) : 1;
		Collator collator = Collator.getInstance(Locale.CHINA);
		// SECONDARY ignores tertiary differences such as upper versus lower case, while TERTIARY
		// counts them.
		collator.setStrength(ignoreCase ? Collator.SECONDARY : Collator.TERTIARY);
		return collator.compare(s1, s2);
	}

	/**
	 * 删除目录dir中文件名符合nameRegex、修改时间早于hours小时之前的文件
	 */
	public static void clearTempFile(String dir, String nameRegex, int hours) {
		File[] files = new File(dir).listFiles();
		// listFiles gives null when dir is missing or is not a directory, and then there is
		// nothing to delete.
		if (files == null)
			return;
		// The long literal keeps the multiplication in long; for example, 24 hours gives a cutoff
		// 86,400,000 ms before now.
		long before = System.currentTimeMillis() - hours * 3600000L;
		for (File file : files)
			if (file.isFile() && file.getName().matches(nameRegex) && file.lastModified() < before)
				file.delete();
	}
}
