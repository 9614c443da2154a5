/*
 * Static helpers that work on HTTP-style header text, URL strings, dates, files, digests, socket
 * addresses and number formatting. The header methods treat a header as lines ending in "\r\n",
 * with the block closed by a blank line ("\r\n\r\n"). readHeaderString reads such a block off a
 * stream, and the other header methods read or edit the resulting string. zipString and unzipBytes
 * form a pair: the bytes one produces can only be read back by the other. The only shared state is
 * the terminator constant and the date parser used by toDate.
 */
package com.brirorio.client.dao;

import com.brirorio.util.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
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
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Helper
{
	/**
	 * The blank-line sequence that closes a header block; readHeaderString stops reading once it
	 * has been appended.
	 */
	static String crlf = "\r\n\r\n";

	/**
	 * Reads one byte at a time and casts each byte straight to a char, so no charset decoding
	 * takes place. Because it stops right after the terminator, the stream is left at the first
	 * body byte. If the stream ends first, the partial text is returned without the terminator.
	 */
	public static String readHeaderString(InputStream is) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		while (true)
		{
			int ch = is.read();
			if (ch == -1)
				break;
			sb.append((char) ch);
			if (sb.indexOf(crlf) >= 0)
				break;
		}
		return sb.toString();
	}

	/**
	 * Returns null unless the header holds the terminator. The key is matched case-insensitively
	 * at the start of a line (after "\r\n") or at the very start of the header. Example: "HTTP/1.1
	 * 200 OK\r\nContent-Length: 12\r\n\r\n" with key "content-length" gives "12".
	 */
	public static String getHeaderValue(String header, String key)
	{
		int crPos = header.indexOf("\r\n\r\n");
		if (crPos < 0)
			return null;
		String lowerheader = header.toLowerCase();
		key = key.toLowerCase();
		int keyPos = lowerheader.indexOf("\r\n" + key);
		if (keyPos < 0)
		{
			if (lowerheader.startsWith(key))
				keyPos = 0;
			else
				return null;
		}
		// This search starts after the key, so it finds the end of the key's own line rather than
		// the end of the block.
		crPos = lowerheader.indexOf("\r\n", keyPos + key.length());
		if (crPos < 0)
			return null;
		int colonPos = lowerheader.indexOf(':', keyPos + key.length());
		if (colonPos < 0)
			return null;
		// A colon found past the line end belongs to a later line, so the key line carries no
		// value.
		if (colonPos > crPos)
			return null;
		return header.substring(colonPos + 1, crPos).trim();
	}

	/**
	 * Removes the whole "key: value\r\n" line. The key must follow a "\r\n", so the first line is
	 * never removed. Example: removing "x" from "A\r\nX: 1\r\nB: 2\r\n\r\n" gives "A\r\nB:
	 * 2\r\n\r\n".
	 */
	public static String removeHeaderKey(String header, String key)
	{
		int crPos = header.indexOf("\r\n\r\n");
		if (crPos < 0)
			return header;

		String lowerheader = header.toLowerCase();
		key = key.toLowerCase();
		int keyPos = lowerheader.indexOf("\r\n" + key);
		if (keyPos < 0)
			return header;
		// Skipping the "\r\n" keeps the line break that ends the previous line.
		keyPos += 2;
		crPos = lowerheader.indexOf("\r\n", keyPos + key.length());
		if (crPos < 0)
			return header;
		return header.substring(0, keyPos) + header.substring(crPos + 2);
	}

	public static int getHeaderContentLength(String header)
	{
		// Both a missing header and a non-numeric value yield -1.
		String value = getHeaderValue(header, "Content-Length");
		if (value == null)
			return -1;
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Edits the builder in place and returns it. When the terminator exists, the new line is
	 * inserted just before it and becomes the last header line. Example: adding Host h to "GET /
	 * HTTP/1.1\r\n\r\n" gives "GET / HTTP/1.1\r\nHost: h\r\n\r\n".
	 */
	public static StringBuilder addHeaderKeyValue(StringBuilder header, String key, String value)
	{
		if (header.length() == 0)
		{
			header.append(key).append(": ").append(value).append("\r\n\r\n");
			return header;
		}
		int crPos = header.indexOf("\r\n\r\n");
		if (crPos == -1)
		{
			crPos = header.indexOf("\r\n");
			if (crPos == -1)
				header.append("\r\n");
			header.append(key).append(": ").append(value).append("\r\n\r\n");
		}
		else
		{
			header.insert(crPos, "\r\n" + key + ": " + value);
		}
		return header;
	}

	public static String setHeaderKeyValue(String header, String key, String value, boolean forced)
	{
		return setHeaderKeyValue(new StringBuilder().append(header), key, value, forced).toString();
	}

	/**
	 * Finds the key anywhere in the text, case-insensitively, then finds the first colon after it.
	 * It replaces the text from the first non-space after that colon up to the line end, so the
	 * original spacing is kept. Example: setting "host" to "b" in "Host:  a\r\n\r\n" gives "Host:
	 * b\r\n\r\n". With forced set, a missing key or colon adds a new line instead.
	 */
	public static StringBuilder setHeaderKeyValue(StringBuilder header, String key, String value, boolean forced)
	{
		String headerx = header.toString().toLowerCase();
		String keyx = key.toLowerCase();
		int keyPos = headerx.indexOf(keyx);
		if (keyPos == -1)
		{
			if (forced)
				addHeaderKeyValue(header, key, value);
			return header;
		}
		int colonPos = headerx.indexOf(':', keyPos + keyx.length());
		if (colonPos == -1)
		{
			if (forced)
				addHeaderKeyValue(header, key, value);
			return header;
		}
		int crPos = headerx.indexOf("\r\n", colonPos + 1);
		if (crPos == -1)
		{
			// Appending the terminator gives a value that runs to the end of the text a line end
			// to stop at.
			header.append("\r\n\r\n");
			crPos = header.indexOf("\r\n", colonPos + 1);
		}

		// searching for none space char after colonPos
		colonPos++;
		while (header.charAt(colonPos) == ' ')
			colonPos++;

		header.replace(colonPos, crPos, value);
		return header;
	}

	/**
	 * Takes the first line, or the whole trimmed header if it has no "\r\n", and returns the token
	 * between the first and second spaces. Example: "HTTP/1.1 404 Not Found" gives "404". It
	 * returns "" when there are fewer than two spaces.
	 */
	public static String getHeaderStatus(String header)
	{
		String status = "";
		String firstLine = header.toString().trim();
		int crPos = header.indexOf("\r\n");
		if (crPos > -1)
			firstLine = header.substring(0, crPos).trim();
		int space1Pos = firstLine.indexOf(' ');
		if (space1Pos > -1)
		{
			int space2Pos = firstLine.indexOf(' ', space1Pos + 1);
			if (space2Pos > -1)
				status = firstLine.substring(space1Pos + 1, space2Pos).trim();
		}
		return status;
	}

	/**
	 * in HTTP protocol/1.1, "OK" is status string for "200" status.
	 */
	public static String getHeaderStatusString(String header)
	{
		// Everything after the second space, so "HTTP/1.1 404 Not Found" gives "Not Found", while
		// "HTTP/1.1 200" gives "".
		String status = "";
		String firstLine = header.toString().trim();
		int crPos = header.indexOf("\r\n");
		if (crPos > -1)
			firstLine = header.substring(0, crPos).trim();
		int space1Pos = firstLine.indexOf(' ');
		if (space1Pos > -1)
		{
			int space2Pos = firstLine.indexOf(' ', space1Pos + 1);
			if (space2Pos > -1)
				status = firstLine.substring(space2Pos).trim();
		}
		return status;
	}

	/**
	 * The first line is skipped. Lines without a colon are ignored, and any unfilled slots stay
	 * null.
	 */
	public static String[] getHeaderKeys(String header)
	{
		// Trailing "\r\n" pairs are stripped so the terminator does not produce empty lines.
		// Without any "\r\n", the whole string counts as one line. Example: "HTTP/1.1 200 OK\r\nA:
		// 1\r\nnoColon\r\n\r\n" gives ["A", null].
		int pos = header.indexOf("\r\n");
		if (pos >= 0)
			header = header.substring(pos + 2);
		while (header.endsWith("\r\n"))
			header = header.substring(0, header.length() - 2);
		String[] lines = header.split("\r\n");
		if (lines == null)
			return null;
		String[] keys = new String[lines.length];
		int i = 0;
		for (String line : lines)
		{
			pos = line.indexOf(':');
			if (pos >= 0)
			{
				if (i < keys.length)
					keys[i] = line.substring(0, pos).trim();
				i++;
			}
		}
		lines = null;
		return keys;
	}

	/**
	 * The Content-Type check only gates the search. The search then scans the whole header from
	 * its first lowercase "charset". The value is the trimmed text between the following "=" and
	 * the next double quote, or the next single quote if there is no double quote. The result is
	 * "" when there is no quote.
	 */
	public static String getHeaderCharset(String header)
	{
		String contentType = getHeaderValue(header, "Content-Type");
		if (contentType == null || contentType.equals(""))
			return "";
		int pos = header.indexOf("charset");
		if (pos < 0)
			return "";
		pos = header.indexOf("=", pos + 7);
		if (pos < 0)
			return "";
		int epos = header.indexOf("\"", pos);
		if (epos < 0)
			epos = header.indexOf("'", pos);
		if (epos < 0)
			return "";
		return header.substring(pos + 1, epos).trim();
	}

	public static String toDatetimeString(Date rq)
	{
		// Renders "yyyy-MM-dd HH:mm:ss" in the default time zone.
		return String.format("%1$tF %1$tT", rq);
	}

	public static String getNowDatetimeString()
	{
		return toDatetimeString(new Date());
	}

	public static String getNowTimeString()
	{
		return String.format("%1$tT", new Date());
	}

	/**
	 * The name is matched only right after "?" or "&", so "id" does not match "xid=". The value is
	 * returned undecoded. Example: "/p?a=1&b=2" with "b" finds "&b=" at 6, and the value starts at
	 * 6+2+1=9, giving "2".
	 */
	public static String getArgumentOfURL(String URL, String arg)
	{
		if (URL == null)
			return null;
		if (!arg.endsWith("="))
			arg = arg + "=";
		int pos = URL.indexOf("?" + arg);
		if (pos < 0)
			pos = URL.indexOf("&" + arg);
		if (pos < 0)
			return null;
		int endPos = URL.indexOf("&", pos + arg.length() + 1);
		if (endPos < 0)
			return URL.substring(pos + arg.length() + 1);
		return URL.substring(pos + arg.length() + 1, endPos);
	}

	/**
	 * For the first argument, the "?" is kept and the text through the next "&" is dropped.
	 * Otherwise the text is dropped from its "&" up to the next "&". Example: "/p?a=1&b=2" loses
	 * "a" to become "/p?b=2", and loses "b" to become "/p?a=1".
	 */
	public static String removeArgumentFromURL(String URL, String arg)
	{
		if (!arg.endsWith("="))
			arg = arg + "=";
		int pos = URL.indexOf("?" + arg);
		if (pos >= 0)
		{
			int endPos = URL.indexOf("&", pos + arg.length());
			if (endPos >= 0)
				URL = URL.substring(0, pos + 1) + URL.substring(endPos + 1);
			else
				URL = URL.substring(0, pos);
		}
		else
		{
			pos = URL.indexOf("&" + arg);
			if (pos < 0)
				return URL;
			int endPos = URL.indexOf("&", pos + arg.length() + 1);
			if (endPos >= 0)
				URL = URL.substring(0, pos) + URL.substring(endPos);
			else
				URL = URL.substring(0, pos);
		}
		return URL;
	}



	/**
	 * Any failure returns false, including null and values outside the int range such as
	 * "3000000000".
	 */
	public static boolean isInteger(String str)
	{
		try
		{
			Integer.parseInt(str);
		}
		catch (Throwable t)
		{
			return false;
		}
		return true;
	}

	/**
	 * Whatever Double.parseDouble accepts counts as a number, such as "1e3" or "NaN"; null returns
	 * false.
	 */
	public static boolean isFloat(String str)
	{
		try
		{
			Double.parseDouble(str);
		}
		catch (Throwable t)
		{
			return false;
		}
		return true;
	}

	/**
	 * A medium date-and-time format in the China locale, shared by every toDate call.
	 */
	static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.CHINA);

	/**
	 * Text that does not fit the format prints a stack trace and returns null.
	 */
	public static Date toDate(String rq)
	{
		try
		{
			return dateFormat.parse(rq);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses a GMT calendar so the UK short weekday name matches the GMT instant, giving "Mon, d MMM
	 * yyyy HH:mm:ss GMT".
	 */
	static public String getTodayGMTString()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		String name = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.UK);
		return name + ", " + cal.getTime().toGMTString();
	}

	static public String toGMTString(Date rq)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(rq.getTime());
		String name = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.UK);
		return name + ", " + cal.getTime().toGMTString();
	}

	public static String toString(Date rq)
	{
		// Produces the same layout as toDatetimeString.
		return String.format("%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS", rq);
	}

	/**
	 * Copies in 512-byte chunks, creating or overwriting file2.
	 */
	public static void copyFile(File file1, File file2) throws IOException
	{
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file1));
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file2));
		byte[] bytes = new byte[512];
		while (true)
		{
			int length = bis.read(bytes);
			if (length == -1)
				break;
			bos.write(bytes, 0, length);
		}
		bytes = null;
		// Closing the output stream flushes the bytes still buffered.
		bos.close();
		bis.close();
	}

	public static String getHostOfURL(String url)
	{
		int p = url.indexOf("://");
		if (p < 0 || p > 6)
			return "";
		int q = url.indexOf("/", p + 3);
		if (q < 0)
			return url.substring(p + 3);
		else
			return url.substring(p + 3, q);
	}

	public static String removeHostFromURL(String url)
	{
		int p = url.indexOf("://");
		if (p < 0 || p > 6)
			return url;
		int q = url.indexOf("/", p + 3);
		if (q < 0)
			return url;
		else
			return url.substring(0, p + 3) + url.substring(q);
	}

	/**
	 * Returns the 16-byte digest, or null if MD5 is unavailable.
	 */
	public static byte[] getMD5(byte[] bytes)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			byte[] digest = md.digest();
			return digest;
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public static String getMD5String(String s)
	{
		byte[] MD5;
		try
		{
			// Hashes GB18030 bytes, falling back to the platform default charset; the digest is
			// then passed to Tools.toHexString.
			MD5 = getMD5(s.getBytes("GB18030"));
		}
		catch (UnsupportedEncodingException e)
		{
			MD5 = getMD5(s.getBytes());
		}
		String ret_string = Tools.toHexString(MD5);
		MD5 = null;
		return ret_string;
	}

	/** formats a number with a comma every three digits */
	public static String toNumberString(long num)
	{
		// Walks the digits right to left, prepending each one and adding a comma after every third
		// unless it is the leftmost. Example: 1234567 gives "1,234,567".
		String s = String.valueOf(num);
		StringBuilder t = new StringBuilder();
		for (int i = 1; i <= s.length(); i++)
		{
			t.insert(0, s.charAt(s.length() - i));
			if (i % 3 == 0 && i < s.length())
				t.insert(0, ',');
		}
		return t.toString();
	}

	public static String toNumberString(int num)
	{
		return toNumberString((long) num);
	}

	/**
	 * Uses binary steps of 1024 with two decimals in the default locale, so 1536 gives "1.50KB"
	 * and values under 1024 give "B".
	 */
	public static String toUnderStandString(long num)
	{
		if (num < 1024)
			return String.valueOf(num) + "B";
		if (num < 1024 * 1024)
		{
			double num1 = num / 1024.0;
			return String.format("%1$.2fKB", num1);
		}
		if (num < 1024 * 1024 * 1024)
		{
			double num1 = num / (1024 * 1024.0);
			return String.format("%1$.2fMB", num1);
		}
		double num1 = num / (1024 * 1024 * 1024.0);
		return String.format("%1$.2fGB", num1);

	}

	/**
	 * Interruption and negative durations are swallowed, so an interrupted sleep just returns
	 * early.
	 */
	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (Throwable t)
		{
		}
	}

	public static String getSocketIP(Socket socket)
	{
		SocketAddress sa = socket.getRemoteSocketAddress();
		if (sa == null)
			return "";
		StringBuilder ip = new StringBuilder(sa.toString());
		if (ip.charAt(0) == '/')
			ip.delete(0, 1);
		int p = ip.indexOf(":");
		if (p < 0)
			return ip.toString();
		return ip.substring(0, p);
	}
	
	public static String getLocalSocketIP(Socket socket)
	{
		// Reports the local end instead, and returns "" when the socket is unbound.
		SocketAddress sa = socket.getLocalSocketAddress();
		if (sa == null)
			return "";
		StringBuilder ip = new StringBuilder(sa.toString());
		if (ip.charAt(0) == '/')
			ip.delete(0, 1);
		int p = ip.indexOf(":");
		if (p < 0)
			return ip.toString();
		return ip.substring(0, p);
	}

	public static String getURLPath(String u)
	{
		try
		{
			URL url = new URL(u);
			String path = url.getPath();
			int pos = path.lastIndexOf("/");
			if (pos >= 0)
				path = path.substring(pos);
			return path;
		}
		catch (MalformedURLException e)
		{
		}
		return null;
	}

	/**
	 * Turns a wildcard into a regex. Dots are escaped, and each "*" becomes a lazy run of letters,
	 * digits, "_" and "-", with no dot, so "*.a.b" matches a single label before ".a.b". A lone
	 * "*" also allows dots.
	 */
	public static String toPattern(String normalString)
	{
		if (normalString.equals("*"))
			return "[a-zA-Z0-9_\\-\\.]*?";
		normalString = normalString.replaceAll("\\.", "\\\\.");
		normalString = normalString.replaceAll("\\*", "[a-zA-Z0-9_\\-]*?");
		return normalString;
	}

	/**
	 * Drops the query, then the fragment, each only when it starts after position 0, and returns
	 * the text after the last dot. Example: "/x/b.tar.gz?v=1" gives "gz".
	 */
	public static String getURLExt(String sURL)
	{
	    int pos = sURL.indexOf("?");
	    if (pos > 0)
	    	sURL = sURL.substring(0, pos);
	    pos = sURL.indexOf("#");
	    if (pos > 0)
	    	sURL = sURL.substring(0, pos);
	    pos = sURL.lastIndexOf(".");
	    if (pos < 0)
	    	return "";
	    return sURL.substring(pos + 1);
	}

	public static byte[] zipString(String str) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		GZIPOutputStream gos = new GZIPOutputStream(baos);
		gos.write(str.getBytes("GB18030"));
		gos.close();
		
		// the first output byte is the seed of the XOR mask applied to the compressed data
		long mask = (System.nanoTime() * 0x05DEECE66DL + 0x0BL) * 0x05DEECE66DL + 0x0BL;
		// The seed is cut to one byte so it fits in the single prefix byte.
		mask = mask & 0xFFL;
		byte[] bytes = baos.toByteArray();
		baos = new ByteArrayOutputStream(bytes.length + 1);
		baos.write((byte) mask);
		// The start state is the seed shifted up one byte, with 0xFF below it; unzipBytes rebuilds
		// this from byte 0.
		mask = (mask << 8) | 0xFFL;
		for (int i = 0; i < bytes.length; i++)
		{
			mask = mask * 0x05DEECE66DL + 0x0BL;
			// The compound XOR narrows to a byte, so only the low 8 bits of each mask step are
			// applied.
			bytes[i] ^= mask;
			baos.write(bytes[i]);
		}
		bytes = null;
		return baos.toByteArray();
	}

	/**
	 * Unmasks the caller's array in place, so the same array cannot be decoded twice. The array
	 * must hold at least the prefix byte. Stepping the same recurrence yields the same mask bytes,
	 * so each XOR cancels.
	 */
	public static String unzipBytes(byte[] bytes) throws IOException
	{
		long mask = (((long)bytes[0] << 8) | 0xFFL);
		for (int i = 1; i < bytes.length; i++)
		{
			mask = mask * 0x05DEECE66DL + 0x0BL;
			bytes[i] ^= mask;
		}
		// The offset of 1 keeps the prefix byte out of the gzip stream.
		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(bytes, 1, bytes.length - 1));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] bts = new byte[512];
		while (true)
		{
			int len = gis.read(bts);
			if (len == -1)
				break;
			baos.write(bts, 0, len);
		}
		gis.close();
		bts = null;
		return new String(baos.toByteArray(), "GB18030");
	}
}
