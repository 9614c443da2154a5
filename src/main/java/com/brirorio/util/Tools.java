/*
 * Static helpers for a servlet web application, grouped around text cleanup, display-width
 * truncation, HTML escaping, search-query rewriting, date parsing and formatting, charset, hex and
 * Base64 conversion, MD5 digests, and stream-to-file copying. Lower-level helpers feed the higher
 * ones: replace drives replaceMulti, unEscapeHtmlTag2 and prepareForFulltextResearch; isDBCcase
 * drives the width functions; and the byte-array hex routines sit under the GB18030 string
 * conversions and getHexParameter. The only shared state is the compiled script pattern and the
 * UID counter, which generateUID guards with the class lock. Temp-file helpers create a file first
 * and then stream into it.
 */
package com.brirorio.util;

import com.brirorio.common.MyException;
import com.brirorio.database.ExceptionLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import java.util.Base64;

public class Tools {

	public static String removePunctuation(String str)
	{
		// Each ASCII punctuation character in the class is swapped one-for-one for the letter A,
		// so the length is kept; for example "a,b!" becomes "aAbA".
		return str.replaceAll("[`~!@#$%\\^&*()\\-=_\\+\\[\\]{}\\\\|;:\\'\\\",.<>/\\?]", "A");
	}
	/**
	 * One compiled pattern serves every call; indexOfScript builds a fresh Matcher from it each
	 * time, since Matcher holds per-search state.
	 */
	static final java.util.regex.Pattern SCRIPT=java.util.regex.Pattern.compile("<script",java.util.regex.Pattern.CASE_INSENSITIVE);
	/**
	 * Where the first "<script" starts, in any letter case, or -1.
	 */
	public static int indexOfScript(String s)
	{
		java.util.regex.Matcher m=SCRIPT.matcher(s);
		return m.find()?m.start():-1;
	}
	/**
	 * Truncates text at markers rather than stripping them, so everything after a cut point is
	 * lost; null passes straight through.
	 */
	public static String removeScriptCode(String name)
	{
		if(name==null) return null;
		int p=indexOfScript(name);
		// Everything from the first script tag onward is dropped, whatever its letter case.
		if(p>=0) name=name.substring(0,p);

		// When a fixed anchor tag is present, the text is cut at the last closing title tag that
		// precedes that anchor.
		p=name.lastIndexOf("<a href=http://"+"faxlesspaydayloanamicw.com"+" >");
		if(p>=0)
		{
			p=name.lastIndexOf("</title>",p);
			if(p>=0)
				name=name.substring(0,p);
		}
	
		// Finally the text is cut at the first closing title tag, if one remains.
		p=name.indexOf("</title>");
		if(p>=0) name=name.substring(0,p);
		return name;
	}
	/**
	 * Returns false after storing a warning in the session attribute msg and redirecting to
	 * pagenoexists.jsp, so the caller must stop producing output; an empty string passes, because
	 * isDigitString accepts it.
	 */
	public static boolean checkParameterInteger(String dt,HttpServletRequest request,HttpServletResponse response)
	{
		if(dt==null || !isDigitString(dt))
		{
			HttpSession session = request.getSession();
			session.setAttribute("msg","警告：指定参数出错。请勿使用非法参数，你的帐号或IP有可能会被禁止访问本网站。");
			try {
				response.sendRedirect("pagenoexists.jsp");
			} catch (IOException e) {
			}
			return false;
		}
		return true;
	}
	/**
	 * Same redirect flow as checkParameterInteger, but only null is rejected and the caller
	 * supplies the message.
	 */
	public static boolean checkParameterNull(Object dt,HttpServletRequest request,HttpServletResponse response,String msg)
	{
		if(dt==null)
		{
			HttpSession session = request.getSession();
			session.setAttribute("msg",msg);
			try {
				response.sendRedirect("pagenoexists.jsp");
			} catch (IOException e) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Only ASCII 0 to 9 count; the empty string yields true and null throws a
	 * NullPointerException.
	 */
	public static boolean isDigitString(String dt) {
		for (int index = 0; index < dt.length(); index++) {
			char ch = dt.charAt(index);
			if (ch < '0' || ch > '9')
				return false;
		}
		return true;
	}

	/**
	 * Null counts as English; otherwise every char must be at most 0x80.
	 */
	public static boolean isEnglishString(String dt) {
		if (dt == null)
			return true;
		for (int index = 0; index < dt.length(); index++) {
			char ch = dt.charAt(index);
			if (ch < 0 || ch > 0x80)
				return false;
		}
		return true;
	}

	/**
	 * The input must be non-null. Chinese year and month markers become dots, the day marker is
	 * dropped and the fullwidth minus becomes a hyphen; the first separator found at an index
	 * above zero then picks a pattern family, tried from seconds down to minutes down to date
	 * only.
	 */
	public static Date getDateFromString(String dateString) {
		dateString = dateString.replaceAll("年", ".").replaceAll("月", ".").replaceAll("日", "");
		dateString = dateString.replaceAll("－", "-");
		// An 8-character string starting with 0, such as a two-digit year with dots, gets the
		// century prefix 20 so it parses as yyyy.
		if (dateString.length() == 8 && dateString.startsWith("0"))
			dateString = "20" + dateString;
		Date holdDate = null;
		try {
			// SimpleDateFormat.parse reads from the start and ignores trailing text, so the
			// date-only pattern also accepts strings carrying other suffixes.
			if (dateString.indexOf('.') > 0) {
				try {
					holdDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss")
							.parse(dateString);
				} catch (Exception ee) {
					try {
						holdDate = new SimpleDateFormat("yyyy.MM.dd HH:mm")
								.parse(dateString);
					} catch (Exception ee3) {
						holdDate = new SimpleDateFormat("yyyy.MM.dd")
								.parse(dateString);
					}
				}
			} else if (dateString.indexOf('-') > 0) {
				try {
					holdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.parse(dateString);
				} catch (Exception ee) {
					try {
						holdDate = new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.parse(dateString);
					} catch (Exception ee3) {
						holdDate = new SimpleDateFormat("yyyy-MM-dd")
								.parse(dateString);
					}
				}
			} else if (dateString.indexOf('/') > 0) {
				try {
					holdDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
							.parse(dateString);
				} catch (Exception ee) {
					try {
						holdDate = new SimpleDateFormat("yyyy/MM/dd HH:mm")
								.parse(dateString);
					} catch (Exception ee1) {
						holdDate = new SimpleDateFormat("yyyy/MM/dd")
								.parse(dateString);
					}
				}
			} else if (dateString.length() > 8
					&& isDigitString(dateString.substring(0, 8))) {
				holdDate = new SimpleDateFormat("yyyyMMdd").parse(dateString
						.substring(0, 8));
			} else if (dateString.length() == 8) {
				holdDate = new SimpleDateFormat("yyyyMMdd").parse(dateString);
			} else if (dateString.length() == 6) {
				holdDate = new SimpleDateFormat("yyyyMM").parse(dateString);
			} else {
				// Any other shape parses only if a space sits at index 8; otherwise holdDate stays
				// null and no fallback runs.
				int p = dateString.indexOf(' ');
				if (p == 8) {
					holdDate = new SimpleDateFormat("yyyyMMdd")
							.parse(dateString.substring(0, p));
				}
			}
		} catch (Exception e1) {
			try {
				holdDate = new SimpleDateFormat("yyyy.MM").parse(dateString);
			} catch (Exception e12) {
				try {
					holdDate = new SimpleDateFormat("yyyy-MM").parse(dateString);
				} catch (Exception e13) {
					try {
						holdDate = new SimpleDateFormat("yyyy/MM")
								.parse(dateString);
					} catch (Exception e14) {
						try {
							holdDate = new SimpleDateFormat("yyyy")
									.parse(dateString);
						} catch (Exception ex) {
							ExceptionLog.log(ex);
							holdDate = null;
						}
					}
				}
			}
		}
		return holdDate;
	}

	/**
	 * Turns each GBK byte into one ISO-8859-1 char, so the result's length equals the GBK byte
	 * count; _T undoes it.
	 */
	public static String _C(String chinese) {
		if (chinese == null)
			return chinese;
		try {
			byte[] byteArray = chinese.getBytes("GBK");
			chinese = new String(byteArray, "ISO-8859-1");
		} catch (Exception e) {
			ExceptionLog.log(e);
		}
		return chinese;
	}

	/**
	 * Reverses _C: the chars are read back as single bytes and decoded as GBK.
	 */
	public static String _T(String chinese) {
		if (chinese == null)
			return chinese;
		try {
			byte[] byteArray = chinese.getBytes("ISO-8859-1");
			chinese = new String(byteArray, "GBK");
		} catch (Exception e) {
			ExceptionLog.log(e);
		}
		return chinese;
	}

	/**
	 * No null check: a null input throws inside the try, is logged, and null is returned.
	 */
	public static String _U(String chinese) {
		try {
			byte[] byteArray = chinese.getBytes("UTF-8");
			chinese = new String(byteArray, "GBK");
		} catch (Exception e) {
			ExceptionLog.log(e);
		}
		return chinese;
	}

	/**
	 * Every byte is percent-encoded, letters included, using the platform default charset.
	 */
	public static String URLencoder(String string) {
		String returnString = "";
		try {
			byte byteArray[] = string.getBytes();
			long longnumber;
			for (int i = 0; i < byteArray.length; i++) {
				// Negative bytes widen to negative longs, whose hex form is sixteen digits;
				// keeping the last two gives the byte value, for example -28 gives
				// "ffffffffffffffe4" and then "%e4", while 'A' gives "0041" and then "%41".
				longnumber = byteArray[i];
				String tempString = "00" + Long.toHexString(longnumber);
				tempString = tempString.substring(tempString.length() - 2);
				returnString += "%" + tempString;
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			return string;
		}
		return returnString;
	}

	/**
	 * Counts width with chars at or above 256 taking 2 and the rest 1; for example "ab中文" with
	 * rlen 4 reaches width 4 after 中, stops at 文 (width 6) and returns "ab中..". The input is
	 * trimmed first and must be non-null.
	 */
	public static String cutString(String str, int rlen) {
		str = str.trim();
		String rstr = "";
		char ch;
		int i, clen = 0;
		boolean cut = false;

		for (i = 0; i < str.length(); i++) {
			ch = str.charAt(i);

			clen++;
			if (ch >= 256)
				clen++;
			if (clen > rlen) {
				cut = true;
				break;
			}

			rstr += ch;
		}

		if (cut)
			rstr = rstr.trim() + "..";
		else
			// 没有截断
			rstr = str;

		return rstr;
	}

	/**
	 * Non-overlapping replacement scanned left to right; each search resumes after the inserted
	 * newWord, so a newWord that contains oldWord is not replaced again.
	 */
	public static String replace(String content, String oldWord, String newWord) {
		String tempString = new String(content);
		int position = tempString.indexOf(oldWord);
		while (position > -1) {
			tempString = (tempString.substring(0, position) + newWord + tempString
					.substring(position + oldWord.length()));
			position = tempString.indexOf(oldWord, position + newWord.length());
		}
		return tempString;
	}

	/**
	 * Splits oldWord on single spaces and wraps each term in prefix and postfix; empty pieces and
	 * terms starting with '-' (excluded search terms) are skipped, so "cat -dog" wraps only cat.
	 */
	public static String replaceMulti(String content, String oldWord,
			String prefix, String postfix) {
		String temp = content;
		String[] oldWords = oldWord.split(" ");
		for (int i = 0; i < oldWords.length; i++) {
			if (!oldWords[i].isEmpty() && !oldWords[i].startsWith("-")) {
				temp = replace(temp, oldWords[i], prefix + oldWords[i]
						+ postfix);
			}
		}
		return temp;
	}
	
	/**
	 * Counts carriage returns only, so "a\r\nb" gives 1, "a\nb" gives 0, and a last line without a
	 * terminator adds nothing.
	 */
	public static int getLineCount(String ls_content)
	{
		if (ls_content == null || ls_content.length() == 0)
			return 0;
		int n = 0;
		int li_len = ls_content.length();
		for (int i = 0; i < li_len; i++) {
			char lc = ls_content.charAt(i);
			if (lc == '\r')
				n++;
		}
		return n;
	}

	
	/**
	 * 判断是否为半角字母、数字或英文符号。
	 */
	public static boolean isDBCcase(char ch){
	    // Lower-casing first lets uppercase ASCII letters pass the a-z test.
	    ch = Character.toLowerCase(ch);
	    if(ch >='a' && ch<='z' || ch >='0' && ch<='9' || "`~!@#$%^&*()-_=+[]{}\\|:;'\",.<>/?".indexOf(ch) >-1 ){
	        return true;
	    }
	    return false;
	}

	/**
	 * 得到一个字符串的显示长度,一个汉字或日韩文长度为2,半角符号为1,
	 * 大写字母、小写字母和数字分别另加0.8、0.3和0.5
	 * @param hanzi String 需要得到长度的字符串
	 * @return int 返回该字符串应该显示的长度
	 */
	public static int getDBClength(String hanzi) {
	    if(hanzi==null) return 0;
	    int length = hanzi.length();
	    // Starts from one unit per char and adds the extras on top, so "Ab1" gives 3 + 0.8 + 0.3 +
	    // 0.5 = 4.6, then (int)(4.6 + 0.5) = 5, and one CJK char gives 1 + 1 = 2.
	    float hanzilength = length;

	    for (int i = 0; i<length;i++)
	    {
	        char ch = hanzi.charAt(i);
	        //非半角字符的处理
	        if(!isDBCcase(ch)){
	            hanzilength += 1;
	        }
	        if(Character.isUpperCase(ch))
	        {
	            hanzilength += 0.8;
	        }
	        else if(Character.isLowerCase(ch))
	        {
	            hanzilength +=  0.3;
	        }else if(Character.isDigit(ch))
	        {
	            hanzilength +=  0.5;
	        }
	    }
	    // Adding 0.5 before the int cast rounds to the nearest whole width.
	    return (int) (hanzilength  + 0.5);
	}

	/**
	 * 截取输入字符串的一部分,采用半角和全角的判断方法为：
	 * 非半角字符标记为2个字符长度，半角字母、数字和符号标记为1个字符长度
	 * @param hanzi 输入的字符串
	 * @param dblength 显示的长度
	 * @return 返回截取过的字符串
	 */
	public static String subString(String hanzi,int dblength) {
		if(hanzi==null) return "";
	
	    StringBuilder str = new StringBuilder();
	    int  length = hanzi.length();
	    // num is an int, so each compound add casts the sum back to int and the fractional extras
	    // leave it unchanged.
	    int  num=0;
	
	    for (int i = 0; i < length; i++) {
	        char ch = hanzi.charAt(i);
	
	        //非半角字符的处理
	        num ++ ;
	        if(!isDBCcase(ch)){
	            num ++;
	        }
	
	        if(Character.isUpperCase(ch))
	            num += 0.8;
	        if(Character.isLowerCase(ch))
	            num += 0.3;
	        if(Character.isDigit(ch))
	            num += 0.5;
	
	        // Chars past the limit are skipped but the loop keeps going over the rest.
	        if(num<=dblength){
	            str.append(ch);
	        }
	
	    }
	    return  str.toString();
	}

	/**
	 * 按指定的显示长度截取字符串，超长时以..结尾
	 * @param hanzi String 需要截取的字符串
	 * @param dblength int
	 * @return String
	 */
	public static String cutDBString(String hanzi,int dblength) {
	    if(hanzi==null) return "";

		if(getDBClength(hanzi)>dblength){
			// Two units of the budget are held back so the appended ".." fits within dblength.
			hanzi = subString(hanzi,dblength-2) + "..";
		}
		return hanzi;
	}
	
	/**
	 * Chars 1 to 255 weigh 1 and others, '\0' included, weigh 2; the prefix stops before the first
	 * char that would pass len, so "a中b" with len 2 gives "a".
	 */
	public static String subDBString(String string,int len)
	{
		if(len<=0 || string==null) return "";
		int i,k,size=0;
		char ch;
		for(i=0;i<string.length();i++)
		{
			ch=string.charAt(i);
			if((int)ch>0 && (int)ch<256) k=1;
			else k=2;
			if(size+k>len) return string.substring(0,i);
			size+=k;
		}
		return string;
	}	
	/**
	 * Uses the same weights as subDBString with no limit, so "a中b" gives 4.
	 */
	public static int DBLength(String string)
	{
		if(string==null) return 0;
		int i,k,size=0;
		char ch;
		for(i=0;i<string.length();i++)
		{
			ch=string.charAt(i);
			if((int)ch>0 && (int)ch<256) k=1;
			else k=2;
			size+=k;
		}
		return size;
	}	
	/**
	 * Returns the index subDBString would cut at, or the full length if everything fits; -1 means
	 * len is not positive or the string is null.
	 */
	public static int DBIndex(String string,int len)
	{
		if(len<=0 || string==null) return -1;
		int i,k,size=0;
		char ch;
		for(i=0;i<string.length();i++)
		{
			ch=string.charAt(i);
			if((int)ch>0 && (int)ch<256) k=1;
			else k=2;
			if(size+k>len) return i;
			size+=k;
		}
		return string.length();
	}	

	public static String escapeHtmlTag(String ls_content) {
		if (ls_content == null || ls_content.length() == 0)
			return ls_content;
		// CRLF pairs collapse to a lone CR, so each line break is turned into exactly one <br>
		// below.
		ls_content = ls_content.replaceAll("\r\n", "\r");
		ls_content = ls_content.replaceAll("　", "  ");

		ls_content = ls_content.trim();

		int li_len = ls_content.length();

		// Strips spaces after every CR, repeating until the length stops shrinking, since one
		// replaceAll pass removes only one space per line.
		do {
			ls_content = ls_content.replaceAll("\r ", "\r");
			if (ls_content.length() == li_len)
				break;
			li_len = ls_content.length();
		} while (true);

		// The first line gets four spaces (four &nbsp; after escaping), and every later line two
		// ideographic spaces, which pass through unescaped.
		ls_content = "    "
				+ ls_content.replaceAll("\r", "\r　　");

		li_len = ls_content.length();

		char lc;
		String ls_newcon = "", ls_token = "";
		int i = 0;
		// Builds the markup by string concatenation; lone LF chars are dropped, tabs become four
		// &nbsp; and the characters < > " & become entities.
		for (i = 0; i < li_len; i++) {
			ls_token = "";
			lc = ls_content.charAt(i);
			if (lc == ' ')
				ls_token += "&nbsp;";
			else if (lc == '\r')
				ls_token += "<br>";
			else if (lc == '\t')
				ls_token += "&nbsp;&nbsp;&nbsp;&nbsp;";
			else if (lc == '\n')
				continue;
			else if (lc == '<')
				ls_token += "&lt;";
			else if (lc == '>')
				ls_token += "&gt;";
			else if (lc == '\"')
				ls_token += "&quot;";
			else if (lc == '&')
				ls_token += "&amp;";
			else
				ls_token += lc;
			ls_newcon += ls_token;
		}

		return ls_newcon;
	}

	/**
	 * Line handling matches escapeHtmlTag, but each line is indented with four spaces and only
	 * spaces, CRs, tabs and LFs are rewritten, so < > " & pass through as raw markup.
	 */
	public static String escapeHtmlTag1(String ls_content) {
		if (ls_content == null || ls_content.length() == 0)
			return ls_content;
		ls_content = ls_content.replaceAll("\r\n", "\r");
		ls_content = ls_content.replaceAll("　", "  ");

		ls_content = ls_content.trim();

		int li_len = ls_content.length();

		do {
			ls_content = ls_content.replaceAll("\r ", "\r");
			if (ls_content.length() == li_len)
				break;
			li_len = ls_content.length();
		} while (true);

		ls_content = "    "
				+ ls_content.replaceAll("\r", "\r    ");

		li_len = ls_content.length();

		char lc;
		String ls_newcon = "", ls_token = "";
		int i = 0;

		int p = 0;
		do {
			p = ls_newcon.indexOf("<p>", p);
			if (p < 0)
				break;
			p += 3;
			if (p < ls_newcon.length() && ls_newcon.charAt(p) != ' ')
				ls_newcon = ls_newcon.substring(0, p) + "    "
						+ ls_newcon.substring(p);
		} while (true);
		p = 0;
		do {
			p = ls_newcon.indexOf("<br>", p);
			if (p < 0)
				break;
			p += 4;
			if (p < ls_newcon.length() && ls_newcon.charAt(p) != ' ')
				ls_newcon = ls_newcon.substring(0, p) + "    "
						+ ls_newcon.substring(p);
		} while (true);

		p = 0;
		do {
			p = ls_newcon.indexOf("\r\n", p);
			if (p < 0)
				break;
			p += 4;
			if (p < ls_newcon.length() && ls_newcon.charAt(p) != ' ')
				ls_newcon = ls_newcon.substring(0, p) + "    "
						+ ls_newcon.substring(p);
		} while (true);

		// Each space becomes &nbsp; and each CR becomes <br>, so every line starts with four
		// &nbsp; entities.
		for (i = 0; i < li_len; i++) {
			ls_token = "";
			lc = ls_content.charAt(i);
			if (lc == ' ')
				ls_token += "&nbsp;";
			else if (lc == '\r')
				ls_token += "<br>";
			else if (lc == '\t')
				ls_token += "&nbsp;&nbsp;&nbsp;&nbsp;";
			else if (lc == '\n')
				continue;
			else
				ls_token += lc;
			ls_newcon += ls_token;
		}

		return ls_newcon;
	}

	/**
	 * Removes every occurrence of any char listed in chars anywhere in the text, not only at the
	 * ends; for example "a-b_c" with "-_" gives "abc".
	 */
	public static String trimChar(String ls_content, String chars) {
		if (ls_content == null || ls_content.length() == 0)
			return ls_content;

		int li_len = ls_content.length();

		char lc;
		String ls_newcon = "";
		int i = 0;
		for (i = 0; i < li_len; i++) {
			lc = ls_content.charAt(i);
			if (chars.indexOf(lc) == -1)
				ls_newcon += lc;
		}

		return ls_newcon;
	}

	/**
	 * Only angle brackets are escaped; quotes and ampersands are left as they are.
	 */
	public static String escapeHtmlTag2(String ls_content) {
		if (ls_content == null || ls_content.length() == 0)
			return ls_content;

		int li_len = ls_content.length();

		char lc;
		String ls_newcon = "", ls_token = "";
		int i = 0;
		for (i = 0; i < li_len; i++) {
			ls_token = "";
			lc = ls_content.charAt(i);
			if (lc == '<')
				ls_token += "&lt;";
			else if (lc == '>')
				ls_token += "&gt;";
			else
				ls_token += lc;
			ls_newcon += ls_token;
		}

		return ls_newcon;
	}

	/**
	 * Title-cases ASCII words: whitespace or a listed separator starts a new word, for example
	 * "hELLO-wORLD" gives "Hello-World". Any other char, such as a digit, counts as a word char,
	 * so "3RD" gives "3rd".
	 */
	public static String Upper(String string) {
		StringBuffer new_string = new StringBuffer();
		char lc;
		boolean firstletter = true;
		String seperator = "`~,.<>:;.?/\"'!@#$%^&*()[]{}|\\-_+=";
		for (int i = 0; i < string.length(); i++) {
			lc = string.charAt(i);
			if (lc != '\r' && lc != '\n' && lc != ' ' && lc != '\t'
					&& seperator.indexOf(lc) <= -1) {
				if (firstletter) {
					if (lc >= 'a' && lc <= 'z') {
						lc -= 32;
					}
				} else {
					if (lc >= 'A' && lc <= 'Z')
						lc += 32;
				}
				firstletter = false;
			} else
				firstletter = true;
			new_string.append(lc);
		}
		return new_string.toString();
	}

	/**
	 * Turns back only &gt;, the counterpart of one of the two entities escapeHtmlTag2 writes.
	 */
	public static String unEscapeHtmlTag2(String ls_content) {
		return replace(ls_content, "&gt;", ">");
	}

	/**
	 * Rewrites a free-text query into an and/and-not expression. For example, "cat and dog not
	 * fish" becomes "cat + dog - fish", then compacts to "cat+dog-fish", and finally becomes "cat
	 * and dog and not fish".
	 */
	public static String prepareForFulltextResearch(String ls_content) {
		if (ls_content == null || ls_content.length() == 0)
			return ls_content;

		int li_len = ls_content.length();

		char lc;
		String ls_newcon = "", ls_token = "", ls_temp = "";
		int i = 0;
		for (i = 0; i < li_len; i++) {
			ls_token = "";
			lc = ls_content.charAt(i);
			// Quotes, tabs, CRs, parentheses, plus and backslash become spaces so they cannot
			// reach the query syntax.
			if (lc == '\r' || lc == '\t' || lc == '\"' || lc == '\'') {
				ls_token += " ";
			} else if (lc == '(' || lc == ')' || lc == '+' || lc=='\\')
				ls_token = " ";
			else if (lc == '\n')
				continue;
			else
				ls_token += lc;
			ls_temp += ls_token;
		}

		ls_temp = replace(ls_temp, "‘", " ");
		ls_temp = replace(ls_temp, "’", " ");
		ls_temp = replace(ls_temp, "“", " ");
		ls_temp = replace(ls_temp, "”", " ");
		ls_temp = replace(ls_temp, "（", " ");
		ls_temp = replace(ls_temp, "）", " ");
		ls_temp = replace(ls_temp, "(", " ");
		ls_temp = replace(ls_temp, ")", " ");
		// Fullwidth plus and minus are normalised after the ASCII plus was blanked, so only a
		// fullwidth plus survives as an operator.
		ls_temp = replace(ls_temp, "＋", "+");
		ls_temp = replace(ls_temp, "－", "-");
		ls_temp = ls_temp.toLowerCase();

		// Leading or trailing and/not are stripped repeatedly until the text stops changing.
		do {
			ls_newcon = ls_temp;

			if (ls_temp.endsWith(" and")) {
				ls_temp = ls_temp.substring(0, ls_temp.length() - 4);
			}

			if (ls_temp.endsWith(" not")) {
				ls_temp = ls_temp.substring(0, ls_temp.length() - 4);
			}

			if (ls_temp.startsWith("and ")) {
				ls_temp = ls_temp.substring(4);
			}

			if (ls_temp.startsWith("not ")) {
				ls_temp = ls_temp.substring(4);
			}

			ls_temp = ls_temp.trim();
		} while (ls_temp.compareTo(ls_newcon) != 0);

		// Keyword operators become + and - symbols, repeated until stable because replace resumes
		// after each insertion.
		do {
			ls_newcon = ls_temp;

			ls_temp = replace(ls_temp, " not ", " - ");
			ls_temp = replace(ls_temp, " and ", " + ");
		} while (ls_temp.compareTo(ls_newcon) != 0);

		// Runs of operators and the spaces around them collapse until a fixed point, leaving terms
		// joined directly by + or -.
		do {
			ls_newcon = ls_temp;
			ls_temp = replace(ls_temp, "--", "-");
			ls_temp = replace(ls_temp, "++", "+");
			ls_temp = replace(ls_temp, "+ +", "+");
			ls_temp = replace(ls_temp, "- -", "-");

			ls_temp = replace(ls_temp, "+-", "-");
			ls_temp = replace(ls_temp, "-+", "-");
			ls_temp = replace(ls_temp, " +", "+");
			ls_temp = replace(ls_temp, " -", "-");
			ls_temp = replace(ls_temp, "+ ", "+");
			ls_temp = replace(ls_temp, "- ", "-");
			ls_temp = replace(ls_temp, "  ", " ");
		} while (ls_temp.compareTo(ls_newcon) != 0);

		ls_newcon = ls_temp.trim();

		// Remaining spaces become implicit and, then every + and - is expanded into words.
		ls_newcon = replace(ls_newcon, " ", "+");
		ls_newcon = replace(ls_newcon, "+", " and ");
		ls_newcon = replace(ls_newcon, "-", " and not ");
		return ls_newcon;
	}

	/**
	 * Seeded with the load time so counter values are large from the start.
	 */
	private static long UIDCounter = System.currentTimeMillis();

	/**
	 * The UID is the current millis followed by the incremented counter; synchronized makes each
	 * increment and read a single step under the class lock.
	 */
	public static synchronized String generateUID() {
		UIDCounter++;
		return String.valueOf(System.currentTimeMillis())
				+ String.valueOf(UIDCounter);
	}

	public static String OpenFile(String filename) throws Exception {
		String results = "";
		File in_file = new File(filename);
		// The buffer is sized to the file length, and one read must fill it; a short read throws
		// and is rewrapped as MyException.
		byte[] bFileContents = new byte[(int) in_file.length()];

		try {
			FileInputStream fis = new FileInputStream(in_file);

			int intResults = fis.read(bFileContents);

			if (intResults != in_file.length()) {
				throw new IOException("文件读取错误。" + filename);
			}

			results = new String(bFileContents);

			fis.close();

		} catch (FileNotFoundException fnfe) {
			throw new MyException("文件未找到。" + filename);
		} catch (IOException ioe) {
			throw new MyException("输入输出错。" + ioe);
		} catch (Exception e) {
			throw new MyException("错误." + e);
		}
		return results;
	}

	/**
	 * sdate must use the yyyy-[m]m-[d]d form that java.sql.Date.valueOf accepts, or an
	 * IllegalArgumentException is thrown.
	 */
	public static String dateFormat(String sdate, String format) {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		java.sql.Date date = java.sql.Date.valueOf(sdate);
		String dateString = formatter.format(date);

		return dateString;
	}

	public static String datetimeFormat(Date sdate) {

		if (sdate == null)
			return "";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		String dateString = formatter.format(sdate);

		// Appends 24-hour time with seconds to the dotted date; null gives the empty string.
		return dateString + String.format(" %1$tH:%1$tM:%1$tS", sdate);
	}

	public static String smalldatetimeFormat(Date sdate) {

		if (sdate == null)
			return "";

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		String dateString = formatter.format(sdate);

		return dateString + String.format(" %1$tH:%1$tM", sdate);
	}

	public static String sqlDateString(Date date) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		return formatter.format(date);
	}

	public static String dateString(Date date) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		return formatter.format(date);
	}

	public static String dateString(int year, int month, int day) {
		// %02d only pads, so a four-digit year stays whole and single-digit months and days gain a
		// leading zero.
		return String.format("%1$02d-%2$02d-%3$02d", year, month, day);
	}
	
	public static String blank(int n) {
		String retString = "";
		for (; n > 0; n--)
			retString = retString + " ";
		return retString;
	}

	/**
	 * startIndex is clamped to 0 and the end to the list size; a start at or past the end gives an
	 * empty list.
	 */
	public static ArrayList<Object> subArrayListOf(ArrayList<Object> list, int startIndex,int endIndex) {
		ArrayList<Object> subList = new ArrayList<Object>();
		if(startIndex<0) startIndex=0;
		for (int i = startIndex; i < endIndex && i < list.size(); i++) {
			subList.add(list.get(i));
		}
		return subList;
	}

	public static boolean isPicture(String filename) {
		String ext = getExtName(filename).toLowerCase();
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("gif")
				|| ext.equals("bmp") || ext.equals("png"))
			return true;
		return false;
	}
	public static boolean isWordFile(String filename) {
		String ext = getExtName(filename).toLowerCase();
		if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("rtf")
				|| ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("ppt"))
			return true;
		return false;
	}
	
	public static boolean isCompressFile(String filename) {
		String ext = getExtName(filename).toLowerCase();
		if (ext.equals("zip") || ext.equals("jpg") || ext.equals("jpeg")
				|| ext.equals("gz") || ext.equals("rar"))
			return true;
		return false;
	}

	/**
	 * Returns the lowercased text after the last dot, for example "a.tar.gz" gives "gz", or ""
	 * when there is no dot.
	 */
	public static String getExtName(String filename) {
		int i = filename.lastIndexOf('.');
		if (i < 0)
			return "";
		i += 1;
		int j = filename.length();
		String ext = filename.substring(i, j).toLowerCase();
		return ext;
	}

	/**
	 * Left-pads with zeros and keeps the last bits chars, for example 42 with 5 gives "00042";
	 * longer numbers lose their leading digits, so 123456 with 3 gives "456".
	 */
	public static String NumberToString(int num, int bits) {
		String string = "0000000000000" + num;
		return string.substring(string.length() - bits);
	}

	public static String toHexString(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// The %x conversion shows a negative byte as its unsigned value, so -1 becomes "ff".
			hex.append(String.format("%02x", bytes[i]));
		}
		return hex.toString();
	}

	public static String toBase64String(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
	
	/**
	 * The MIME decoder skips line breaks and non-alphabet chars; if decoding still fails, the raw
	 * string bytes in the platform charset come back instead.
	 */
	public static byte[] fromBase64String(String base64string) {
		try {
			return Base64.getMimeDecoder().decode(base64string);
		} catch (IllegalArgumentException e) {
			return base64string.getBytes();
		}
	}
	
	/**
	 * Expects an even length; each pair such as "ff" parses to 255 and narrows to byte -1 at index
	 * i/2.
	 */
	public static byte[] fromHexString(String hex)
	{
		if(hex == null) return null;

		int i;
		int length = hex.length();
		byte[] bytes = new byte[length>>1];
		for (i=0;i<length;i++,i++)
		{
			String h = hex.substring(i,i+2);
			int c = Integer.parseInt(h, 16);
			bytes[i>>1]=(byte)c;
		}
		return bytes;
	}
	
	/**
	 * Hex of the GB18030 bytes; decHexString and getHexParameter reverse it.
	 */
	public static String toHexString(String string)
	{
		try 
		{
			return toHexString(string.getBytes("GB18030"));
		} 
		catch (UnsupportedEncodingException e) 
		{
			return toHexString(string.getBytes());
		}
	}

	public static String decHexString(String hexString)
	{
		byte[] bytes=fromHexString(hexString);
		try {
			return new String(bytes,"GB18030");
		} catch (UnsupportedEncodingException e) {
			return new String(bytes);
		}
	}
	/**
	 * The string is hashed using its bytes in the platform default charset; the result is 32
	 * lowercase hex digits.
	 */
	public static String getMD5of(String sourceString)
			throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		String resultString = toHexString(md.digest(sourceString.getBytes()));
		return resultString;
	}

	public static String getMD5of(byte[] bytes) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		String resultString = toHexString(md.digest(bytes));
		return resultString;
	}

	public static byte[] toByteArray(String HexString) {
		// Integer division drops a trailing odd char; upper-casing first lets 'a' to 'f' go
		// through the minus-55 path.
		byte[] bytes = new byte[HexString.length() / 2];
		HexString = HexString.toUpperCase();
		for (int i = 0; i < bytes.length; i++) {

			// Because two characters make one byte, a pointer to the second
			// character of the pair.
			int j0 = i << 1;
			int j1 = j0 + 1;

			// Store the current two hex characters as bytes.
			char byte0 = HexString.charAt(j0);
			char byte1 = HexString.charAt(j1);

			// This converts the hex characters to numeric values
			// by subtracting an ASCII value corresponding to the
			// 0-9 and A-Z characters (e.g. char byte0 - 55 means
			// take the value of a uppercase character and subtract
			// 55 from it, therefore A = 65 - 55 = 10).
			if (byte0 > '9') {
				byte0 -= 55;
			} else {
				byte0 -= 48;
			}
			if (byte1 > '9') {
				byte1 -= 55;
			} else {
				byte1 -= 48;
			}
			// Since this is a byte, it can go from -128 to 127
			bytes[i] = (byte) (byte0 * 16 + byte1);
		}
		return bytes;
	}

	/**
	 * Creates the directory named by java.io.tmpdir if it is missing, so File.createTempFile there
	 * does not fail.
	 */
	public static void createTempDir() {
		String tempDirName = System.getProperty("java.io.tmpdir");
		if (tempDirName == null) {
			throw new RuntimeException(
					"Temporary directory system property (java.io.tmpdir) is null.");
		}
		File tempDir = new File(tempDirName);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
	}

	/**
	 * Creates a temporary file in the system temp directory that is
	 * deleted when the program exits.
	 * 
	 * @return the temporary file
	 * @throws IOException
	 */
	public static File getTempFileName() throws IOException {
		// Create temp file.
		createTempDir();
		File tempFile = File.createTempFile("Temp", ".dat", new File(System
				.getProperty("java.io.tmpdir")));

		// Delete temp file when program exits.
		tempFile.deleteOnExit();
		return tempFile;
	}

	/**
	 * Gzips all of the input into a new temp file and returns a MyZipInputStream over that
	 * compressed file together with its byte length; the input stream is read to its end and left
	 * open.
	 */
	public static MyZipInputStream getGZIPInputStream(InputStream in)
			throws IOException {
		File file = Tools.getTempFileName();
		FileOutputStream fos = new FileOutputStream(file);
		OutputStream outStream;
		outStream = new GZIPOutputStream(fos);
		byte[] bytes = new byte[512];
		int len = 0;
		while ((len = in.read(bytes)) > 0) {
			outStream.write(bytes, 0, len);
		}
		outStream.flush();
		fos.flush();
		// The gzip stream must be closed before the length is read, because close writes the gzip
		// trailer.
		outStream.close();
		fos.close();

		File file2 = new File(file.getPath());
		return new MyZipInputStream(new FileInputStream(file2), (int) file2
				.length());
	}

	public static byte[] InputStreamToBytes(InputStream instream)
			throws Exception {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] bytes = new byte[512];
		int length;
		while ((length = instream.read(bytes, 0, bytes.length)) > 0) {
			outputStream.write(bytes, 0, length);
		}
		return outputStream.toByteArray();
	}

	/**
	 * A dot is added to the postfix if it is missing; File.createTempFile requires a prefix of at
	 * least three chars.
	 */
	public static File createTempFile(String prefix, String postfix, int hours)
			throws IOException {
		if (!postfix.startsWith(".")) {
			postfix = "." + postfix;
		}

		// postfix like: .ext
		String postfix1 = postfix.substring(1);

		File file = File.createTempFile(prefix, postfix);

		// For prefix Manual and postfix pdf, the two patterns passed are "Manual[0-9]+pdf" and
		// "Manual[0-9]+\.pdf", together with the new file's directory and the hour count.
		com.util.Tool.clearTempFile(file.getParent(), prefix + "[0-9]+"
				+ postfix1, hours);

		com.util.Tool.clearTempFile(file.getParent(), prefix + "[0-9]+\\."
				+ postfix1, hours);

		return file;
	}

	public static File createTempFile(String prefix, String postfix)
			throws IOException {
		return createTempFile(prefix, postfix, 1);
	}

	public static String InputStreamToFile(InputStream is, String ext)
			throws IOException {
		// The file goes to the default temp directory under prefix Manual with a one-hour value;
		// the returned path is what callers receive.
		File file = createTempFile("Manual", ext);
		FileOutputStream fos = new FileOutputStream(file);
		byte[] bytes = new byte[512];
		int length = 0;
		while ((length = is.read(bytes)) > 0) {
			fos.write(bytes, 0, length);
		}
		fos.flush();
		fos.close();
		return file.getPath();
	}

	/**
	 * Copies until read returns 0 or -1; neither stream is flushed or closed here.
	 */
	public static void TransferStream(InputStream instream,
			OutputStream outstream) throws IOException {
		byte[] bytes = new byte[512];
		int length = 0;
		while ((length = instream.read(bytes)) > 0) {
			outstream.write(bytes, 0, length);
		}
	}

	public static void writeBytesToFile(byte[] bytes, File file)
			throws IOException {
		// Replaces any existing contents of the file.
		BufferedOutputStream fos = new BufferedOutputStream(
				new FileOutputStream(file));
		fos.write(bytes, 0, bytes.length);
		fos.close();
	}

	/**
	 * A trailing separator is added in the style the path already uses, forward slash if it has
	 * any, otherwise backslash.
	 */
	public static String getApplicationRootDir(ServletContext context) {
		String root = context.getRealPath("/");
		if (root.indexOf("/") != -1) {
			if (root.charAt(root.length() - 1) != '/')
				root += "/";
		} else {
			if (root.charAt(root.length() - 1) != '\\')
				root += "\\";
		}

		return root;
	}

	public static String getStringFromFile(File file) throws IOException {
		// Decodes with the platform default charset; try-with-resources closes the file even when
		// reading throws.
		try (Reader reader = new InputStreamReader(new FileInputStream(file))) {
			StringBuilder sb = new StringBuilder((int) file.length());
			int ch;
			while ((ch = reader.read()) != -1) {
				sb.append((char) ch);
			}
			return sb.toString();
		}
	}
	
	/**
	 * Renders the stack trace into memory, using the platform default charset both ways;
	 * getExceptionString has the same body.
	 */
	public static String ExceptionToString(Throwable t)
	{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		PrintStream ps=new PrintStream(baos);
		t.printStackTrace(ps);
		ps.close();
		return new String(baos.toByteArray());
	}
	/**
	 * Treats the parameter as GB18030 hex, for example from toHexString(String); an absent
	 * parameter yields null.
	 */
	public static String getHexParameter(HttpServletRequest request,String name)
	{
		String value=request.getParameter(name);
		if(value==null) return null;
		return decHexString(value);
	}
	public static String getExceptionString(Throwable t)
	{
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		PrintStream ps=new PrintStream(baos);
		t.printStackTrace(ps);
		ps.close();
		return new String(baos.toByteArray());
	}
	
}
