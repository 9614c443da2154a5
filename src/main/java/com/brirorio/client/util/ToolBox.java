/*
 * Static helpers for a client that handles raw HTTP message text, URLs, dates, numbers, files, hex
 * and MD5 digests, and AWT colors. The header methods treat a header as one string whose lines end
 * in CRLF and which ends with a blank line. Names are matched case-insensitively by searching a
 * lowercased copy, and the original text is cut at the same offsets. getHeaderContentLength builds
 * on getHeaderValue, and the String form of setHeaderKeyValue wraps the StringBuilder form, which
 * may call the private addHeaderKeyValue. The only state is a shared date parser and two fixed
 * lightness ratios.
 */
package com.brirorio.client.util;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ToolBox {

	/**
	 * 获得HTTP头信息的某一项
	 * 
	 * @param header
	 * @param key
	 * @return
	 */
	static public String getHeaderValue(String header, String key) {
		// A header without the terminating blank line is rejected outright, so a partial header
		// yields null.
		int p = header.indexOf("\r\n\r\n");
		if (p < 0) {
			return null;
		}
		String lowerheader = header.toLowerCase();
		key = key.toLowerCase();
		// Searching for CRLF plus the name anchors the match at the start of a header line, which
		// keeps the status line out of the search.
		p = lowerheader.indexOf("\r\n" + key);
		if (p < 0) {
			return null;
		}
		// q marks the end of the matched line; the colon found next must lie before it, otherwise
		// that colon belongs to a later line and null is returned.
		int q = lowerheader.indexOf("\r\n", p + key.length());
		if (q < 0) {
			return null;
		}
		p = lowerheader.indexOf(':', p + key.length());
		if (p < 0) {
			return null;
		}
		if (p > q) {
			return null;
		}
		// Example: for "HTTP/1.1 200 OK\r\nContent-Length: 42\r\n\r\n" and key "content-length",
		// the text between the colon and the CRLF is " 42", which is trimmed to "42".
		return header.substring(p + 1, q).trim();
	}

	/**
	 * 从HTTP头信息中移除某一项
	 * 
	 * @param header
	 * @param key
	 * @return
	 */
	static public String removeHeaderKey(String header, String key) {
		// Unlike getHeaderValue, each failed lookup returns the header unchanged instead of null.
		int p = header.indexOf("\r\n\r\n");
		if (p < 0) {
			return header;
		}
		String lowerheader = header.toLowerCase();
		key = key.toLowerCase();
		p = lowerheader.indexOf("\r\n" + key);
		if (p < 0) {
			return header;
		}
		// Skipping the CRLF keeps the line break before the removed line, and cutting through q +
		// 2 drops that line's own CRLF, so exactly one line disappears.
		p += 2;
		int q = lowerheader.indexOf("\r\n", p + key.length());
		if (q < 0) {
			return header;
		}
		return header.substring(0, p) + header.substring(q + 2);
	}

	/**
	 * 获取HTTP头信息的内容大小
	 * 
	 * @param header
	 * @return
	 */
	static public int getHeaderContentLength(String header) {
		// -1 stands both for a missing header and for a value that is not a valid int, such as an
		// empty string or a number above Integer.MAX_VALUE.
		String value = getHeaderValue(header, "Content-Length");
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
		}
		return -1;
	}

	/**
	 * 为HTTP头信息增加一项
	 * 
	 * @param header
	 * @param key
	 * @param value
	 * @return
	 */
	static private StringBuilder addHeaderKeyValue(StringBuilder header,
			String key, String value) {
		// With a complete header, the new line is inserted just before the blank line so it stays
		// inside the header block. Without one, a CRLF is added first only when the text has no
		// CRLF at all, and the new line is then appended together with a closing blank line.
		int p = header.indexOf("\r\n\r\n");
		if (p == -1) {
			p = header.indexOf("\r\n");
			if (p == -1) // 不是完整的头信息
			{
				header.append("\r\n");
			}
			header.append(key).append(": ").append(value).append("\r\n\r\n");
		} else {
			header.insert(p, "\r\n" + key + ": " + value);
		}
		return header;
	}

	/**
	 * 设置HTTP头信息的某一项的内容值
	 * 
	 * @param header
	 * @param key
	 * @param value
	 * @param forcedadd
	 *            如果头信息中没有此项是否要添加上
	 * @return
	 */
	static public String setHeaderKeyValue(String header, String key,
			String value, boolean forcedadd) {

		// Copies the text into a new builder and delegates to the StringBuilder overload.
		return setHeaderKeyValue(new StringBuilder().append(header), key, value,
				forcedadd).toString();
	}

	/**
	 * 设置HTTP头信息的某一项的内容值
	 * 
	 * @param header
	 * @param key
	 * @param value
	 * @param forcedadd
	 *            如果头信息中没有此项是否要添加上
	 * @return
	 */
	static public StringBuilder setHeaderKeyValue(StringBuilder header,
			String key, String value, boolean forcedadd) {
		String headerx = header.toString().toLowerCase();
		String keyx = key.toLowerCase();
		// The name is searched anywhere in the lowercased text, not just at a line start. A miss,
		// or no colon after the match, leads to an add only when forcedadd is true.
		int p = headerx.indexOf(keyx);
		if (p == -1) {
			if (forcedadd) {
				addHeaderKeyValue(header, key, value);
			}
			return header;
		}
		p = headerx.indexOf(':', p + keyx.length());
		if (p == -1) {
			if (forcedadd) {
				addHeaderKeyValue(header, key, value);
			}
			return header;
		}
		// When the value runs to the end of the text with no CRLF, a blank line is appended so
		// that q lands right after the value.
		int q = headerx.indexOf("\r\n", p + 1);
		if (q == -1) {
			header.append("\r\n\r\n");
			q = header.indexOf("\r\n", p + 1);
		}
		// Skips the spaces after the colon so the replaced range starts at the old value's first
		// character and keeps the original spacing; for example, setting "2" in "X-A:  1\r\n"
		// gives "X-A:  2\r\n".
		for (p += 1; header.charAt(p) == ' '; p += 1)
			;
		header.replace(p, q, value);
		return header;
	}

	/**
	 * 取得HTTP回复的状态值
	 * 
	 * @param header
	 * @return
	 */
	static public String getHeaderStatus(String header) {
		// The status is the second space-separated token of the first line, or an empty string
		// when that line has fewer than two spaces; "HTTP/1.1 404 Not Found" gives "404".
		String status = "";
		String firstLine = header.toString().trim();
		int crPos = header.indexOf("\r\n");
		if (crPos > -1) {
			firstLine = header.substring(0, crPos).trim();
		}

		int space1Pos = firstLine.indexOf(' ');
		if (space1Pos > -1) {
			int space2Pos = firstLine.indexOf(' ', space1Pos + 1);
			if (space2Pos > -1) {
				status = firstLine.substring(space1Pos + 1, space2Pos).trim();
			}
		}
		return status;
	}

	/**
	 * 获取HTTP回复的状态文本
	 * 
	 * @param header
	 * @return
	 */
	static public String getHeaderStatusString(String header) {
		String status = "";
		String firstLine = header.toString().trim();
		int crPos = header.indexOf("\r\n");
		if (crPos > -1) {
			firstLine = header.substring(0, crPos).trim();
		}
		int space1Pos = firstLine.indexOf(' ');
		if (space1Pos > -1) {
			int space2Pos = firstLine.indexOf(' ', space1Pos + 1);
			if (space2Pos > -1) {
				// Everything after the second space is the reason text, so "HTTP/1.1 404 Not
				// Found" gives "Not Found", and a line with only one space yields an empty string.
				status = firstLine.substring(space2Pos).trim();
			}
		}
		return status;
	}

	/**
	 * Returns the names from the lines after the first that contain a colon. The array has one
	 * slot per line, so when some lines lack a colon the trailing slots stay null and callers must
	 * skip them.
	 */
	static public String[] getHeaderKeys(String header) {
		int p = header.indexOf("\r\n");
		if (p >= 0) {
			header = header.substring(p + 2);
		}
		// Trailing CRLFs are stripped so the terminating blank line does not become an entry in
		// the split.
		while (header.endsWith("\r\n")) {
			header = header.substring(0, header.length() - 2);
		}
		String[] lines = header.split("\r\n");
		if (lines == null) {
			return null;
		}
		String[] keys = new String[lines.length];
		int index = 0;

		for (String line : lines) {
			p = line.indexOf(':');
			if (p >= 0) {
				if (index < keys.length) {
					keys[index] = line.substring(0, p).trim();
				}
				index++;
			}
		}

		lines = null;
		return keys;
	}

	/**
	 * 获得HTTP信息的字符集
	 * 
	 * @param header
	 * @return
	 */
	static public String getHeaderCharset(String header) {
		String contentType = getHeaderValue(header, "Content-Type");
		if (contentType == null || contentType.equals("")) {
			return "";
		}
		// Once a Content-Type is known to exist, "charset" is looked up in the whole header text.
		// The value ends at the next double quote, or at a single quote if there is none, and with
		// no quote at all an empty string is returned.
		int p = header.indexOf("charset");
		if (p < 0) {
			return "";
		}
		p = header.indexOf("=", p + 7);
		if (p < 0) {
			return "";
		}

		int q = header.indexOf("\"", p);
		if (q < 0) {
			q = header.indexOf("'", p);
		}
		if (q < 0) {
			return "";
		}
		return header.substring(p + 1, q).trim();
	}

	/**
	 * 把日期对象转换成字符串显示
	 * 
	 * @param rq
	 * @return
	 */
	public static String toDatetimeString(Date rq) {
		// %tF %tT gives a yyyy-mm-dd date followed by a 24-hour hh:mm:ss time.
		return String.format("%1$tF %1$tT", rq);
	}

	/**
	 * 获取现在的时间的日期时间字串
	 * 
	 * @return
	 */
	public static String getNowDatetimeString() {
		return toDatetimeString(new Date());
	}

	/**
	 * 获取现在的时间字串
	 * 
	 * @return
	 */
	public static String getNowTimeString() {
		return String.format("%1$tT", new Date());
	}

	/**
	 * 从URL中获取某一项参数
	 * 
	 * @param URL
	 * @param arg
	 * @return
	 */
	public static String getArgumentOfURL(String URL, String arg) {
		if (URL == null) {
			return null;
		}
		if (!arg.endsWith("=")) {
			arg = arg + "=";
		}
		// The "?" or "&" before the name is part of the match, so a name that is only the tail of
		// another, like "id" inside "userid=", is not matched. The value starts one character past
		// that separator plus the name and its "=".
		int pos = URL.indexOf("?" + arg);
		if (pos < 0) {
			pos = URL.indexOf("&" + arg);
		}
		if (pos < 0) {
			return null;
		}
		int endPos = URL.indexOf("&", pos + arg.length() + 1);
		if (endPos < 0) {
			return URL.substring(pos + arg.length() + 1);
		} else {
			// Example: for "p?id=7&x=1" and "id", pos is 1 and the value is read from index 5 up
			// to the "&" at 6, giving "7".
			return URL.substring(pos + arg.length() + 1, endPos);
		}
	}

	/**
	 * 从URL中删除某一项参数
	 * 
	 * @param URL
	 * @param arg
	 * @return
	 */
	public static String removeArgumentFromURL(String URL, String arg) {
		if (!arg.endsWith("=")) {
			arg = arg + "=";
		}
		int pos = URL.indexOf("?" + arg);
		int endPos = 0;
		if (pos >= 0) {
			endPos = URL.indexOf("&", pos + arg.length());
			if (endPos >= 0) {
				// For a first argument, the "?" is kept and the following "&" is dropped, so
				// removing "a" from "p?a=1&b=2" gives "p?b=2". When it is the only argument, the
				// "?" is removed along with it.
				URL = URL.substring(0, pos + 1) + URL.substring(endPos + 1);
			} else {
				URL = URL.substring(0, pos);
			}
		} else {
			pos = URL.indexOf("&" + arg);
			if (pos < 0) {
				return URL;
			}
			endPos = URL.indexOf("&", pos + arg.length() + 1);
			if (endPos >= 0) {
				// Here the "&" before the removed pair is cut and the next one is kept, so
				// removing "a" from "p?b=2&a=1&c=3" gives "p?b=2&c=3".
				URL = URL.substring(0, pos) + URL.substring(endPos);
			} else {
				URL = URL.substring(0, pos);
			}
		}
		return URL;
	}

	/**
	 * 判定字串是否为整型数值
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isInteger(String str) {
		// Catching Throwable makes null and out-of-range text such as "2147483648" report false
		// instead of throwing.
		try {
			Integer.parseInt(str);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * 判定字串是否为浮点数值
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isFloat(String str) {
		try {
			Double.parseDouble(str);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Shared parser for toDate that uses the medium date and time styles of the Chinese locale.
	 */
	static DateFormat dateFormat = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.CHINA);

	/**
	 * 把字串按MEDIUM的时间格式转换成Data对象
	 * 
	 * @param rq
	 * @return
	 */
	public static Date toDate(String rq) {
		Date date;
		try {
			date = dateFormat.parse(rq);
			return date;
		} catch (ParseException e) {
			// Text that does not parse is reported as null after its stack trace is printed.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取今天的GMT日期时间字串，用来作HTTP回复的Date值
	 * 
	 * @return
	 */
	public static String getTodayGMTString() {
		// The day name is taken from a GMT calendar in the UK locale, so it is in English and
		// belongs to the same GMT date that Date.toGMTString prints after it.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		String name = cal.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.SHORT, Locale.UK);
		return name + ", " + cal.getTime().toGMTString();
	}

	/**
	 * 同上
	 * 
	 * @param rq
	 * @return
	 */
	public static String toGMTString(Date rq) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Same output as getTodayGMTString, but for the given instant.
		cal.setTimeInMillis(rq.getTime());
		String name = cal.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.SHORT, Locale.UK);
		return name + ", " + cal.getTime().toGMTString();
	}

	/**
	 * 把长整型数值按千份位转换成字符串, eg: 1000--> 1,000
	 * 
	 * @param num
	 * @return
	 */
	public static String toNumberString(long num) {
		String s = String.valueOf(num);
		StringBuilder t = new StringBuilder();
		// Digits are copied from the right, and a comma is inserted after every third digit unless
		// that digit was the leftmost; 1234567 becomes "1,234,567".
		for (int i = 1; i <= s.length(); i++) {
			t.insert(0, s.charAt(s.length() - i));
			if (i % 3 == 0 && i < s.length()) {
				t.insert(0, ',');
			}
		}
		return t.toString();
	}

	/**
	 * 把长整型数值转换成容易理解的字串， 比如1024--> 1.00KB
	 * 
	 * @param num
	 * @return
	 */
	public static String toUnderStandString(long num) {
		// Thresholds are powers of 1024, and values at or above 1024 are shown with two decimals;
		// for example, 1536 gives "1.50KB" and 1048576 gives "1.00MB".
		if (num < 1024) {
			return String.valueOf(num) + "B";
		} else if (num < 1024 * 1024) {
			double fnum = num / 1024.0;
			return String.format("%1$.2fKB", fnum);
		} else if (num < 1024L * 1024 * 1024) {
			double fnum = num / 1048576.0;
			return String.format("%1$.2fMB", fnum);
		} else {
			double fnum = num / 1073741824.0;
			return String.format("%1$.2fGB", fnum);
		}
	}

	/**
	 * 同上
	 * 
	 * @param num
	 * @return
	 */
	public static String toNumberString(int num) {
		return toNumberString((long) num);
	}

	/**
	 * 获取Socket客户端的IP地址，利用SocketAddress对象值分析出的。所以不推荐使用
	 * 
	 * @param socket
	 * @return
	 */
	public static String getSocketIP(Socket socket) {
		SocketAddress sa = socket.getRemoteSocketAddress();
		if (sa == null) {
			return "";
		}
		StringBuilder ip = new StringBuilder(sa.toString());
		// For an address printed as "/a.b.c.d:port", the leading slash is dropped and the text is
		// cut at the first colon, leaving "a.b.c.d".
		if (ip.charAt(0) == '/') {
			ip.delete(0, 1);
		}
		int p = ip.indexOf(":");
		if (p < 0) {
			return ip.toString();
		} else {
			return ip.substring(0, p);
		}
	}

	/**
	 * 获取Socket本地的IP地址
	 * 
	 * @param socket
	 * @return
	 */
	public static String getLocalSocketIP(Socket socket) {
		SocketAddress sa = socket.getLocalSocketAddress();
		if (sa == null) {
			return "";
		}
		StringBuilder ip = new StringBuilder(sa.toString());
		// Same parsing as getSocketIP, applied to the local end of the socket.
		if (ip.charAt(0) == '/') {
			ip.delete(0, 1);
		}
		int p = ip.indexOf(":");
		if (p < 0) {
			return ip.toString();
		} else {
			return ip.substring(0, p);
		}
	}

	/**
	 * 从URL中获取Path
	 * 
	 * @param u
	 * @return
	 */
	public static String getURLPath(String u) {
		try {
			URL url;
			url = new URL(u);
			// Only the last path segment is returned, with its leading slash, so a path of
			// "/a/b.html" gives "/b.html". A malformed URL gives null.
			String path = url.getPath();
			int pos = path.lastIndexOf("/");
			if (pos >= 0) {
				path = path.substring(pos);
			}
			return path;
		} catch (MalformedURLException e) {
		}
		return null;
	}

	/**
	 * 把普通支付串转换成正则表达式，当然有限制
	 * 
	 * @param normalString
	 * @return
	 */
	public static String toPattern(String normalString) {
		// A lone "*" becomes a lazy run of letters, digits, underscores, hyphens and dots.
		// Otherwise each "." is escaped and each "*" becomes the same run without dots, so "*.jpg"
		// matches one dotless name followed by ".jpg". Other regex characters pass through
		// unchanged.
		if (normalString.equals("*")) {
			return "[a-zA-Z0-9_\\-\\.]*?";
		}
		// The replacement "\\\\." means a literal backslash and dot, because backslashes are
		// special both in Java strings and in replaceAll replacements.
		normalString = normalString.replaceAll("\\.", "\\\\.");
		normalString = normalString.replaceAll("\\*",
				"[a-zA-Z0-9_\\-]*?");
		return normalString;
	}

	/**
	 * 从URL地址中获取文件扩展名
	 * 
	 * @param sURL
	 * @return
	 */
	public static String getURLExt(String sURL) {
		// Query and fragment are cut off before the last dot is located, so "a/b.tar.gz?x=1" gives
		// "gz", and text with no dot gives an empty string.
		int pos = sURL.indexOf("?");
		if (pos > 0) {
			sURL = sURL.substring(0, pos);
		}
		pos = sURL.indexOf("#");
		if (pos > 0) {
			sURL = sURL.substring(0, pos);
		}
		pos = sURL.lastIndexOf(".");
		if (pos < 0) {
			return "";
		}
		return sURL.substring(pos + 1);
	}

	/**
	 * Interruption and any other Throwable are swallowed, so the call can return before ms has
	 * passed.
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (Throwable t) {
		}
	}

	/**
	 * Same yyyy-mm-dd hh:mm:ss layout as toDatetimeString, spelled out field by field.
	 */
	public static String toString(Date rq) {
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", rq);
	}

	/**
	 * 把输入流的内容复制到目标文件中
	 * 
	 * @param is
	 * @param file
	 * @throws IOException
	 */
	static public void copyStreamToFile(InputStream is, File file)
			throws IOException {
		// Creates or truncates the target file. After the copy, both the output and the caller's
		// input stream are closed, so the stream cannot be reused.
		BufferedOutputStream bos = new BufferedOutputStream((new FileOutputStream(
				file)));
		int length = -1;
		byte[] bytes = new byte[512];
		for (;;) {
			length = is.read(bytes);
			if (length == -1) {
				break;
			}
			bos.write(bytes, 0, length);
		}
		bos.close();
		is.close();
		bytes = null;
	}

	/**
	 * 把输入文件的内容复制到目标文件中
	 * 
	 * @param file1
	 * @param file2
	 * @throws IOException
	 */
	static public void copyFile(File file1, File file2) throws IOException {
		// Copies in 512-byte chunks and overwrites the target if it already exists.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(
				file1));
		BufferedOutputStream bos = new BufferedOutputStream((new FileOutputStream(
				file2)));
		int length = -1;
		byte[] bytes = new byte[512];
		for (;;) {
			length = bis.read(bytes);
			if (length == -1) {
				break;
			}
			bos.write(bytes, 0, length);
		}
		bos.close();
		bis.close();
		bytes = null;
	}

	/**
	 * 从URL中获取主机名（也就是域名）
	 * 
	 * @param url
	 * @return
	 */
	public static String getHostOfURL(String url) {
		int p = url.indexOf("://");
		// "://" must start at index 6 or lower, which covers "http" and "https". A port after the
		// host name stays in the result.
		if (p < 0 || p > 6) {
			return "";
		} else {
			int q = url.indexOf("/", p + 3);
			if (q < 0) {
				return url.substring(p + 3);
			} else {
				return url.substring(p + 3, q);
			}
		}
	}

	/**
	 * 从URL中移除主机名
	 * 
	 * @param url
	 * @return
	 */
	public static String removeHostFromURL(String url) {
		int p = url.indexOf("://");
		if (p < 0 || p > 6) {
			return url;
		} else {
			int q = url.indexOf("/", p + 3);
			if (q < 0) {
				return url;
			} else {
				// The scheme with its "://" is kept and the path is appended directly, giving text
				// of the form scheme + ":///" + path. A URL with no slash after the host is
				// returned unchanged.
				return url.substring(0, p + 3) + url.substring(q);
			}
		}
	}

	/**
	 * 获取MD5摘要值
	 * 
	 * @param bytes
	 * @return
	 */
	static public byte[] getMD5(byte[] bytes) {
		byte[] digest = null;
		try {
			// Every Java platform is required to provide MD5, so the catch and the null return are
			// not expected to be reached.
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			digest = md.digest();
			return digest;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 把字串转换成HEX串
	 * 
	 * @param s
	 * @return
	 */
	static public String toHexString(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		// The bytes come from the platform default charset, so the hex for non-ASCII text depends
		// on that setting.
		return toHexString(s.getBytes());
	}

	/**
	 * 把字节流转换成HEX串
	 * 
	 * @param bytes
	 * @return
	 */
	static public String toHexString(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return "";
		}
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			// %02x prints each byte as two lowercase hex digits, treating negative bytes as
			// unsigned, so -1 becomes "ff".
			s.append(String.format("%1$02x", b));
		}
		return s.toString();
	}

	/**
	 * 把HEX串转换成字串
	 * 
	 * @param hex
	 * @return
	 */
	static public String decHexString(String hex) {
		// The bytes are decoded with the platform default charset, matching toHexString(String).
		return new String(bytesFromHexString(hex));
	}

	/**
	 * 把HEX串转换成字节流
	 * 
	 * @param hex
	 * @return
	 */
	static public byte[] bytesFromHexString(String hex) {
		// An odd-length string is padded with a trailing "0", so "abc" becomes the bytes 0xab and
		// 0xc0. A non-hex pair throws NumberFormatException.
		if (hex.length() % 2 == 1) {
			hex = hex + "0";
		}
		byte[] r = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			String s = hex.substring(i, i + 2);
			int v = Integer.parseInt(s, 16);
			r[i >> 1] = (byte) v;
		}
		return r;
	}

	/**
	 * 获取字串的MD5摘要值，并用16进制字串表示出来
	 * 
	 * @param s
	 * @return
	 */
	static public String getMD5String(String s) {
		byte[] MD5 = getMD5(s.getBytes());
		String retString = toHexString(MD5);
		MD5 = null;
		return retString;
	}

	/**
	 * Scale factors in 1/1024 units: about 1.27 to lighten and about 0.39 to darken.
	 */
	static int lightnessratio = 1300;

	static int darknessratio = 400;

	static public Color lightness(Color color) {
		return changelightness(color, lightnessratio);
	}

	static public Color darkness(Color color) {
		return changelightness(color, darknessratio);
	}

	static Color changelightness(Color color, int _ratio) {
		// Each channel is multiplied by the ratio, shifted right by 10 to divide by 1024, and
		// capped at 255; for example, red 200 lightened gives 200*1300>>10 = 253, and green 100
		// darkened gives 40000>>10 = 39. The result is opaque, because alpha is not carried over.
		return new Color(Math.min(color.getRed() * _ratio >> 10, 255),
				Math.min(color.getGreen() * _ratio >> 10, 255),
				Math.min(color.getBlue() * _ratio >> 10, 255));
	}
}
