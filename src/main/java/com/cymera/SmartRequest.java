/*
 * Stores the values of each text field under its name, keeping repeated names in the order they
 * were submitted, and answers lookups for the first value or for all of them.
 */
package com.cymera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * multipart 表单的文本字段，由 SmartUpload.upload() 填入
 */
public class SmartRequest {
	private HashMap<String,List<String>> parameters=new HashMap<String,List<String>>();

	void addParameter(String name,String value) {
		List<String> values=parameters.get(name);
		// The list is created with the first value for a name, so any stored list is non-empty and
		// get(0) below cannot fail.
		if(values==null){
			values=new ArrayList<String>();
			parameters.put(name,values);
		}
		values.add(value);
	}

	/**
	 * @return 字段的第一个值，表单中没有该字段时返回null
	 */
	public String getParameter(String name) {
		List<String> values=parameters.get(name);
		return values==null?null:values.get(0);
	}

	/**
	 * @return 字段的全部值（如多选框），表单中没有该字段时返回null
	 */
	public String[] getParameterValues(String name) {
		List<String> values=parameters.get(name);
		return values==null?null:values.toArray(new String[values.size()]);
	}
}
