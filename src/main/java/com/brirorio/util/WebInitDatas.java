/*
 * Supplies fixed code-and-label tables for selection lists: industry, duty, education, marital
 * status and monthly amount ranges. Each table is a String[][] of {code, label} rows whose first
 * row has code "-1" and a please-select prompt. For every table, a list method wraps each row, in
 * order, into a new WebInitData. A matching by-code method scans the same rows for a
 * case-insensitive code match.
 */
package com.brirorio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化数据
 */
public class WebInitDatas {

	/**
	 * 初始化数据定义类
	 */
	public static class WebInitData {

		/**
		 * The key compared by the by-code lookups, such as "01".
		 */
		private String code;

		/**
		 * The display label paired with the code.
		 */
		private String content;

		public WebInitData(String code, String content) {
			this.code = code;
			this.content = content;
		}

		public String getCode() {
			return code;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * Builds new objects on each call, so callers may change the returned list freely; the "-1"
	 * prompt row comes first.
	 */
	public static List<WebInitData> getIndustryList() {
		List<WebInitData> in = new ArrayList<WebInitData>();
		for (int i = 0; i < industrys.length; i++) {
			WebInitData ind = new WebInitData(industrys[i][0], industrys[i][1]);
			in.add(ind);
		}
		return in;
	}

	/**
	 * Scans every row without stopping early, so if a code appeared twice the last match would
	 * win. Returns null when nothing matches, and throws NullPointerException when code is null
	 * because equalsIgnoreCase is called on it.
	 */
	public static WebInitData getIndustryByCode(String code) {
		WebInitData wid = null;
		for (int i = 0; i < industrys.length; i++) {
			if (code.equalsIgnoreCase(industrys[i][0])) {
				wid = new WebInitData(industrys[i][0], industrys[i][1]);
			}
		}
		return wid;
	}

	/**
	 * Package-private and mutable. Codes are two-digit strings, so lookups need the leading zero:
	 * "1" does not match "01".
	 */
	static String[][] industrys = { { "-1", "==请选择==" },
			{ "01", "政府机关/干部" }, { "02", "学生" }, { "03", "邮电通讯" },
			{ "04", "计算机" }, { "05", "网络" }, { "06", "商业/贸易" },
			{ "07", "银行/金融/证券/保险" }, { "08", "税务" }, { "09", "咨询" },
			{ "10", "社会服务" }, { "11", "旅游/饭店" }, { "12", "健康/医疗服务" },
			{ "13", "房地产" }, { "14", "交通运输" }, { "15", "法律/司法" },
			{ "16", "文化/娱乐/体育" }, { "17", "媒介/广告" }, { "18", "科研/教育" },
			{ "19", "农业/林业/渔业/畜牧业" }, { "20", "矿业/制造业" },
			{ "21", "自由职业" }, { "22", "其他" } };

	/**
	 * Follows the same pattern as getIndustryList, over the dutys table.
	 */
	public static List<WebInitData> getDutyList() {
		List<WebInitData> in = new ArrayList<WebInitData>();
		for (int i = 0; i < dutys.length; i++) {
			WebInitData ind = new WebInitData(dutys[i][0], dutys[i][1]);
			in.add(ind);
		}
		return in;
	}

	/**
	 * Follows the same lookup rules as getIndustryByCode, returning null for an unknown code.
	 */
	public static WebInitData getDutyByCode(String code) {
		WebInitData wid = null;
		for (int i = 0; i < dutys.length; i++) {
			if (code.equalsIgnoreCase(dutys[i][0])) {
				wid = new WebInitData(dutys[i][0], dutys[i][1]);
			}
		}
		return wid;
	}

	static String[][] dutys = { { "-1", "==请选择==" },
			{ "01", "董事长/总经理/负责人" }, { "02", "私营企业业主" },
			{ "03", "部门经理/中高级主管" }, { "04", "工程师" }, { "05", "业务人员" },
			{ "06", "自由职业者" }, { "07", "学生" }, { "08", "教师" }, { "09", "其他" } };

	/**
	 * Wraps each educations row in order, starting with the prompt row.
	 */
	public static List<WebInitData> getEducationList() {
		List<WebInitData> in = new ArrayList<WebInitData>();
		for (int i = 0; i < educations.length; i++) {
			WebInitData ind = new WebInitData(educations[i][0],
					educations[i][1]);
			in.add(ind);
		}
		return in;
	}

	/**
	 * Returns null for an unknown code, as the other by-code lookups do.
	 */
	public static WebInitData getEducationByCode(String code) {
		WebInitData wid = null;
		for (int i = 0; i < educations.length; i++) {
			if (code.equalsIgnoreCase(educations[i][0])) {
				wid = new WebInitData(educations[i][0], educations[i][1]);
			}
		}
		return wid;
	}

	static String[][] educations = { { "-1", "==请选择==" }, { "01", "小学" },
			{ "02", "初中" }, { "03", "高中" }, { "04", "专科" }, { "05", "本科" },
			{ "06", "硕士及以上" } };

	/**
	 * Wraps each mariages row in order, starting with the prompt row.
	 */
	public static List<WebInitData> getMariargeList() {
		List<WebInitData> in = new ArrayList<WebInitData>();
		for (int i = 0; i < mariages.length; i++) {
			WebInitData ind = new WebInitData(mariages[i][0], mariages[i][1]);
			in.add(ind);
		}
		return in;
	}

	/**
	 * Uses the same case-insensitive scan over mariages, returning null when nothing matches.
	 */
	public static WebInitData getMariargeByCode(String code) {
		WebInitData wid = null;
		for (int i = 0; i < mariages.length; i++) {
			if (code.equalsIgnoreCase(mariages[i][0])) {
				wid = new WebInitData(mariages[i][0], mariages[i][1]);
			}
		}
		return wid;
	}

	static String[][] mariages = { { "-1", "==请选择==" }, { "01", "已婚" },
			{ "02", "未婚" }, { "03", "单身" }, { "04", "保密" } };

	/**
	 * Wraps each monthlyPlays row in order, starting with the prompt row.
	 */
	public static List<WebInitData> getMonthlyPlayList() {
		List<WebInitData> in = new ArrayList<WebInitData>();
		for (int i = 0; i < monthlyPlays.length; i++) {
			WebInitData ind = new WebInitData(monthlyPlays[i][0],
					monthlyPlays[i][1]);
			in.add(ind);
		}
		return in;
	}

	/**
	 * Returns null for an unknown code, as the other by-code lookups do.
	 */
	public static WebInitData getMonthlyPlayByCode(String code) {
		WebInitData wid = null;
		for (int i = 0; i < monthlyPlays.length; i++) {
			if (code.equalsIgnoreCase(monthlyPlays[i][0])) {
				wid = new WebInitData(monthlyPlays[i][0], monthlyPlays[i][1]);
			}
		}
		return wid;
	}

	/**
	 * The labels are numeric ranges, coded "01" to "05" after the "-1" prompt row.
	 */
	static String[][] monthlyPlays = { { "-1", "==请选择==" },
			{ "01", "1000以下" }, { "02", "1000-1999" }, { "03", "2000-2999" },
			{ "04", "3000-4999" }, { "05", "5000以上" } };
}
