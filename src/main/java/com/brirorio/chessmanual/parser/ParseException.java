/*
 * Checked exception with only a message; the parser uses it for syntax and read errors.
 */
package com.brirorio.chessmanual.parser;

/**
 * 棋谱语法错误，消息中带出错的行和列
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
