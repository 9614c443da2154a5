/*
 * Turns game-record text into a tree of Prograss, Step and Leaf objects by recursive descent over
 * one shared cursor, pos. start_parser loads the text if needed and calls gameTree once per
 * top-level tree; gameTree calls node for each ';' and itself for each nested '('; node calls
 * value for each bracketed value. Every method reads and advances pos, so each starts where the
 * previous one stopped.
 */
package com.brirorio.chessmanual.parser;

import com.brirorio.chessmanual.Leaf;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.Step;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * SGF棋谱解析，逐字符递归下降：
 *   棋谱     = { 变化树 }
 *   变化树   = "(" { 节点 | 变化树 } ")"
 *   节点     = ";" { 属性 }
 *   属性     = 字母串 值 { 值 }
 *   值       = "[" 任意文字，\] 不结束 "]"
 * 变化树为Prograss，节点为Step，属性为Leaf。变化树中的子变化树加到在它之前的最后一个Step上，
 * 第一个为主线。值按原文保存（不去转义），所以Prograss.print的输出可以再读回。
 * 返回第一个变化树，空棋谱返回空的Prograss。
 */
public class ChessmanualParser {

	/**
	 * Set only by the stream constructor and read once by readAll; the string constructor leaves
	 * it null.
	 */
	Reader reader = null;
	String text = null;	// 全部棋谱文字
	int pos = 0;		// 当前读到的位置

	public ChessmanualParser(String sgf) {
		this.text = sgf;
	}

	// 按平台缺省字符集读入
	public ChessmanualParser(InputStream in) {
		this.reader = new InputStreamReader(in);
	}

	public Prograss start_parser() throws ParseException {
		if (text == null) {
			text = readAll();
		}
		Prograss first = null;
		skipSpace();
		// Trees after the first are still parsed, so their syntax errors are reported, but their
		// results are dropped.
		while (pos < text.length()) {
			Prograss prs = gameTree();
			if (first == null) {
				first = prs;
			}
			skipSpace();
		}
		return first == null ? new Prograss() : first;
	}

	Prograss gameTree() throws ParseException {
		expect('(');
		Prograss prs = new Prograss();
		skipSpace();
		while (pos < text.length() && text.charAt(pos) != ')') {
			char ch = text.charAt(pos);
			if (ch == ';') {
				pos++;
				prs.getStepList().add(node());
			} else if (ch == '(') {
				// A nested tree hangs on the Step read just before it, so "((;B[aa]))" is rejected
				// because the inner '(' has no node before it.
				Step last = prs.getLastStep();
				if (last == null) {
					throw error("变化前没有节点", pos);
				}
				last.addPrograss(gameTree());
			} else {
				throw error("应为 ; ( 或 )，却是 '" + ch + "'", pos);
			}
			skipSpace();
		}
		expect(')');
		return prs;
	}

	Step node() throws ParseException {
		Step step = new Step();
		skipSpace();
		// A property name is the longest run of ASCII letters, so "AB[x][y]" gives one Leaf AB
		// with values x and y; any other character, such as ';', '(' or ')', ends the node.
		while (pos < text.length() && isLetter(text.charAt(pos))) {
			int start = pos;
			while (pos < text.length() && isLetter(text.charAt(pos))) {
				pos++;
			}
			String type = text.substring(start, pos);
			List<String> values = new ArrayList<String>();
			skipSpace();
			if (pos >= text.length() || text.charAt(pos) != '[') {
				throw error("属性 " + type + " 没有值", pos);
			}
			while (pos < text.length() && text.charAt(pos) == '[') {
				values.add(value());
				skipSpace();
			}
			// 用Leaf直接加，空值（如B[]，停一手）也保留
			step.addLeaf(new Leaf(type, values));
		}
		return step;
	}

	// 读一个[...]中的内容，转义符\连同其后的字符原样保留
	String value() throws ParseException {
		int start = pos;
		pos++;
		StringBuilder sb = new StringBuilder();
		while (pos < text.length()) {
			// Example: "[a\]b]" yields a\]b, because the backslash and the bracket after it are
			// both kept and only the next bare ']' ends the value.
			char ch = text.charAt(pos++);
			if (ch == ']') {
				return sb.toString();
			}
			sb.append(ch);
			if (ch == '\\' && pos < text.length()) {
				sb.append(text.charAt(pos++));
			}
		}
		throw error("[ 没有对应的 ]", start);
	}

	void expect(char ch) throws ParseException {
		if (pos >= text.length()) {
			throw error("应为 '" + ch + "'，棋谱却已结束", pos);
		}
		if (text.charAt(pos) != ch) {
			throw error("应为 '" + ch + "'，却是 '" + text.charAt(pos) + "'", pos);
		}
		pos++;
	}

	void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	static boolean isLetter(char ch) {
		return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}

	// 出错位置换算成行和列，都从1算起
	ParseException error(String msg, int at) {
		int line = 1, column = 1;
		for (int i = 0; i < at && i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				line++;
				column = 1;
			} else {
				column++;
			}
		}
		return new ParseException("第" + line + "行第" + column + "列: " + msg);
	}

	String readAll() throws ParseException {
		StringBuilder sb = new StringBuilder();
		// Reads in 8192-character chunks until read returns -1; an IOException becomes a
		// ParseException carrying its message, so callers handle one exception type.
		char[] buffer = new char[8192];
		int n;
		try {
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new ParseException("读棋谱出错: " + e.getMessage());
		}
		return sb.toString();
	}
}
