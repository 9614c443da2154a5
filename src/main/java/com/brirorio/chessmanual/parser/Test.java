/*
 * Parses a game record file, named by the first command-line argument or else a built-in default
 * path, into a Prograss and prints it to standard output.
 */
package com.brirorio.chessmanual.parser;

import com.brirorio.chessmanual.Prograss;

import java.io.File;
import java.io.FileInputStream;

public class Test {
	public static void main(String[] args) throws Exception {
		ChessmanualParser parser = new ChessmanualParser(new FileInputStream(new File(args.length > 0 ? args[0] : "D:\\\u68cb\u8c31\\\u7b2c57\u671f\u65e5\u672c\u738b\u5ea7\u6218\u7b2c\u4e00\u8f6e-45044.sgf")));
		
		Prograss p = parser.start_parser();
		
		p.print(System.out);
	}
}
