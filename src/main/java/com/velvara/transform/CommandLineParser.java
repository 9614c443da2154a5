/*
 * Turns the argument array into a map from recognized flag to value; only -file, -xsl and -o
 * count, and any other token is ignored.
 */
package com.velvara.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CommandLineParser {

	private String[] commandline_args;
	private ArrayList<String> allowed_args_list = new ArrayList<String>(Arrays.asList("-file", "-xsl", "-o"));
	private Map<String,String> args_list = new HashMap<String,String>();

	public CommandLineParser(String[] commandline_args) {		
		this.commandline_args = commandline_args;
	}	

	void parse() {		

		for (int i = 0; i < commandline_args.length; i++) {

			if(commandline_args[i].startsWith("-")
				&& allowed_args_list.contains(commandline_args[i])) {

				// A flag at the end, or one followed by another dash token, gets ""; otherwise the
				// next token becomes its value and is skipped. {"-file","a.docx","-o"} yields
				// -file=a.docx and -o="". A repeated flag keeps its last value.
				if(i + 1 >= commandline_args.length
						|| commandline_args[i+1].startsWith("-")) {

					setArgsList(commandline_args[i], "");					

				} else {

					setArgsList(commandline_args[i], commandline_args[i+1]);
					i++;
				}
			}
		}

	}

	void setArgsList(String key, String value) {
		args_list.put(key, value);
	}

	Map<String,String> getArgsList() {
		return args_list;
	}

}
