/*
 * Command-line entry point that parses the arguments into a flag map and hands it to Processor.
 */
package com.velvara.transform;

import java.util.Map;

public class TransformDocX {

	public static void main(String[] args) {
		
		CommandLineParser clp = new CommandLineParser(args);		
		clp.parse();
		Map<String,String> args_list = clp.getArgsList();
		
		Processor p = new Processor();
		p.doProcess(args_list);
		
	}
	
}
