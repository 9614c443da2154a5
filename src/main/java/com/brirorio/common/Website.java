/*
 * Keeps static, process-wide pieces of a download URL: setDownloadSiteURL records scheme, host and
 * context path from a request, and getDownloadSiteURL joins them with the stored port.
 */
package com.brirorio.common;

import javax.servlet.http.HttpServletRequest;

public class Website {
	private Website(){}
	static String DownloadPort="8080";
	static String URLBase="";
	static String VirtualDir="";
	static public void setDownloadSitePort(String port){
		DownloadPort=port;
	}
	static public String getContextName(){
		return "jdbc/brirorio";
	}
	static public String getContextPicture(){
		return "oas_project.gif";
	}
	static public void setDownloadSiteURL(HttpServletRequest request){
		URLBase=request.getScheme()+"://"+request.getServerName();
		VirtualDir=request.getContextPath();
		if(VirtualDir.startsWith("/"))
			VirtualDir=VirtualDir.substring(1);
	} 
	static public String getDownloadSiteURL(){
		return URLBase+":"+DownloadPort+"/"+VirtualDir+"/";
	}

}
