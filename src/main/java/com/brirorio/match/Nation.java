/*
 * Holds a nation's ID, name and code. The full constructor cuts Name at the position
 * Tools.indexOfScript reports, and getName repeats that cut on each read, storing the result back
 * into the field. getCode returns Code filtered by Tools.removeScriptCode, while the setters store
 * values unchanged.
 */
package com.brirorio.match;

import com.brirorio.util.Tools;

public class Nation {
	

	int ID;
	String Name;
	String Code;
	
	public Nation()
	{}
	public Nation(int ID, String Name, String Code)
	{
		
			// 取消网站危害字符
		int p = Tools.indexOfScript(Name);
		if(p>=0)
		{
			Name = Name.substring(0, p);
		}
		
		this.ID = ID;
		this.Name = Name;
		this.Code = Code;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public void setName(String Name) {
		this.Name = Name;
	}
	public void setCode(String Code) {
		this.Code = Code;
	}
	public int getID() {
		return ID;
	}
	
	public String getCode() {
		return Tools.removeScriptCode(Code);
	}
	
	public String getName() {
		
		// 取消网站危害字符
		int p = Tools.indexOfScript(Name);
		if(p>=0)
		{
			Name = Name.substring(0, p);
		}
		
		return Name;
	}

}
