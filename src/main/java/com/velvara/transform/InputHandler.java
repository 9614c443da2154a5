/*
 * Copies the parsed flag map into three file settings, each of which stays "" when its flag is
 * absent.
 */
package com.velvara.transform;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class InputHandler {
	
	private Map<String,String> args_list = new Hashtable<String,String>();
	private String docx_file = "";
	private String xsl_file = "";
	private String output_file = "";
	
	/**
	 * The constant names equal the flags without their dash, which is how processInputParameters
	 * maps a key to a setter.
	 */
	enum options {file, xsl, o};	

	InputHandler (Map<String,String> args_list) {		
		this.args_list = args_list;
	}
	
	void processInputParameters() {
		
		String str = ""; 
		
		for (Iterator<String> i = args_list.keySet().iterator(); i.hasNext();) {  
            str = i.next();   		   

            try {
            	// substring(1) drops the dash, so "-xsl" selects xsl. A key with no matching
            	// constant makes valueOf throw IllegalArgumentException, which is reported before
            	// the loop moves on to the next key.
            	switch(options.valueOf(str.substring(1))) {
    		    	case file: 
    		    		setDocxFile(args_list.get(str));
    		    		break;
    		    	case xsl: 
    		    		setXslFile(args_list.get(str));
    		    		break;
    		    	case o: 
    		    		setOutputFile(args_list.get(str));
    		    		break;
    		    	default:
    		    		
    		    }	            	        
            } catch (IllegalArgumentException iae) {
            	System.out.println("Illegal parameter");            	
            }
            
        }		
	}
	
	void setDocxFile(String docx_file) {		
		this.docx_file = docx_file;
	}
	
	String getDocxFile() {
		return this.docx_file;
	}
	
	void setXslFile(String xsl_file) {
		this.xsl_file = xsl_file;
	}
	
	String getXslFile() {
		return this.xsl_file;
	}
	
	void setOutputFile(String output_file) {
		this.output_file = output_file;
	}
	
	String getOutputFile() {
		return this.output_file;
	}
	
}
