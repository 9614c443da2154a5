/*
 * Keeps a list of lower-case file extensions and checks whether a URL's extension is in it,
 * ignoring case and any query string.
 */
package util.html;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/* 本功能用于检测所给URL的扩展名是否应该被「处理」*/
public class WebPageFilter implements Serializable {
	private static final long serialVersionUID = -144573568884927282L;
	
	List<String> extlist = new ArrayList<String>();
	
	public WebPageFilter(String exts){
		addExt(exts);
	}
	/**
	 * Splits on comma, semicolon or space and drops one leading dot, so "htm, .HTML" adds "htm",
	 * "" and "html", because two separators in a row yield an empty entry.
	 */
	public void addExt(String exts){
		for(String ext:exts.split("[,; ]")) {
			if(ext.startsWith(".")) ext = ext.substring(1);
			extlist.add(ext.toLowerCase());
		}
	}
	public void remove(String ext) {
		if(ext.startsWith(".")) ext = ext.substring(1);
		extlist.remove(ext.toLowerCase());
	}
	
	/**
	 * Cuts the query at the last '?' and takes the text after the last dot: "a/b.HTML?x=1" gives
	 * "html"; with no dot the whole href is compared.
	 */
	public boolean contains(String href){
		int p = href.lastIndexOf("?");
		if(p >= 0) href = href.substring(0,p);
		
		p=href.lastIndexOf(".");
		String ext=p >= 0?href.substring(p+1):href;
		
		return extlist.contains(ext.toLowerCase());
	}
}
