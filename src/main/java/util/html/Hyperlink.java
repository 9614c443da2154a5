/*
 * Models a crawled link as a node in a parent/child tree. The address is stored without its scheme
 * or a trailing slash, and separate https and directory flags let getURL rebuild the full form.
 * Relative links are resolved against the parent's rebuilt address through java.net.URL, and child
 * nodes sit in a HyperlinkList. The tree is walked upward to count generations, to spot a repeated
 * ancestor and to spread the SGF mark, and downward to search descendants.
 */
package util.html;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ListIterator;

/**
 * 超链接
 *
 */

public class Hyperlink implements Serializable{
	private static final long serialVersionUID = 635413921480044077L;
	Hyperlink parentLink;
	HyperlinkList childLinkList = new HyperlinkList();
	String URL;
	long processTime;
	boolean https=false;
	// 地址原以/结尾（目录），相对地址据此解析
	boolean directory=false;
	boolean hasSGF=false;
	String	MD5String="";
	
	public Hyperlink(String url){
		this.https = isHTTPS(url);	
		this.URL=normalURL(url);
		this.directory=url.endsWith("/");
	}
	
	public Hyperlink(Hyperlink parent_URL, String url) throws MalformedURLException{
		this.parentLink=parent_URL;
		if(isAbsoluteURL(url)){
			this.https = isHTTPS(url);
			this.URL=normalURL(url);
			this.directory=url.endsWith("/");
		}
		else{
			this.https = parent_URL.https;
			// 解析后的地址带有协议头，需要去掉
			String resolved=normalURL(parent_URL.getURL()+(parent_URL.directory?"/":""), url);
			this.URL=normalURL(resolved);
			this.directory=resolved.endsWith("/");
		}
	}
	
	public Hyperlink(String parent_URL, String url) throws MalformedURLException{
		this(new Hyperlink(parent_URL), url);
	}
	
	/**
	 * Unlike the other constructors, this one leaves directory false and records the given time.
	 */
	public Hyperlink(String url, long processDate){
		this.https = isHTTPS(url);
		this.URL=normalURL(url);
		this.processTime=processDate;		
	}

	public synchronized String getMD5String() {
		return MD5String;
	}
	
	public synchronized void setMD5String(String string) {
		MD5String = string;
	}

	public synchronized void setHasSGF(boolean hasSGF) {
		this.hasSGF = hasSGF;
	}
	
	public synchronized boolean isSGF(){
		return URL.toLowerCase().endsWith(".sgf");	
	}

	public synchronized Hyperlink getParentLink() {
		return parentLink;
	}

	public synchronized void setParentLink(Hyperlink parentLink) {
		this.parentLink = parentLink;
	}

	public synchronized HyperlinkList getChildLinkList() {
		return childLinkList;
	}

	public synchronized void setChildLinkList(HyperlinkList childLinkList) {
		this.childLinkList = childLinkList;
	}

	public synchronized boolean isHttps() {
		return https;
	}

	public synchronized void setHttps(boolean https) {
		this.https = https;
	}
	
	public synchronized boolean isHasSGF() {
		return hasSGF;
	}

	/**
	 * Marks this link, then each ancestor in turn, and stops at the first one already marked, so a
	 * later call from the same branch climbs no further than needed.
	 */
	public synchronized void setHasSGFasTrue() {
		if(hasSGF) return;
		this.hasSGF=true;	
		
		if(parentLink!=null)
			parentLink.setHasSGFasTrue();
	}
	
	public synchronized void setProcessTime(long processTime) {
		this.processTime=processTime;
	}

	public synchronized String getURL() {
		return (https?"https://":"http://")+URL;
	}

	public synchronized void setURL(String url) {
		this.https = isHTTPS(url);
		this.URL=normalURL(url);
	}

	public synchronized long getProcessTime() {
		return processTime;
	}

	public synchronized void setProcessTime() {
		this.processTime=System.currentTimeMillis();
	}
	
	/**
	 * Milliseconds since processTime; while processTime is 0 this equals the current epoch time.
	 */
	public synchronized long getUpdateTime() {
		return System.currentTimeMillis()-processTime;
	}
	
	/**
	 * 是否在前面的父列表中
	 */
	public synchronized boolean isForeParent(){
		// Compares the full scheme-prefixed address, ignoring case, with every ancestor up to the
		// root.
		String this_URL=getURL();
		Hyperlink plink=this.parentLink;
		while(plink!=null){
			if(this_URL.equalsIgnoreCase(plink.getURL()))
				return true;
			else
				plink=plink.parentLink;
		}
		return false;
	}
	
	/**
	 * 是否在子列表中
	 */
	public boolean inChildList(Hyperlink link){
		// Depth-first search that counts this node itself as a match and compares full addresses
		// exactly; the null check covers a list replaced by null through setChildLinkList.
		String URL=link.getURL();
		if(URL.equals(getURL()))
			return true;
		
		HyperlinkList childLinkList=getChildLinkList();
		if(null==childLinkList)
			return false;
		
		ListIterator<Hyperlink> li = childLinkList.getListIterator();
		Hyperlink lk;
			while(li.hasNext()){
				lk=li.next();
				if(lk.inChildList(link))
					return true;
			}
		return false;
	}

	/**
	 * The root is 0, and each step up the parent chain adds one.
	 */
	public synchronized int getGenerationNum() {
		if(parentLink==null)
			return 0;
		else
			return 1+parentLink.getGenerationNum();
	}

	public static boolean isHTTPS(String URL) {
		if(URL.indexOf("https://")>=0)
			return true;
		else
			return false;
	}

	/**
	 * Strips a leading scheme ignoring case, otherwise every leading "./", then one trailing
	 * slash; for example "././a/" becomes "a".
	 */
	public static String normalURL(String URL) {
		String url=URL.toLowerCase();
		// 去掉http://
		if(url.startsWith("http://")){
			URL=URL.substring(7);
		}else if(url.startsWith("https://")){
			URL=URL.substring(8);
		}else{
			// 去掉./开头
			while(URL.startsWith("./")){
				URL=URL.substring(2);
			}
		}
		// 去掉结尾的/
		if(URL.endsWith("/"))
			URL=URL.substring(0, URL.length()-1);
		
		return URL;
	}

	public static boolean isAbsoluteURL(String URL) {
		URL =URL.toLowerCase().trim();
		if(URL.indexOf("http://")==0){
			return true;
		}else if(URL.indexOf("https://")==0){
			return true;
		}
		return false;
	}

	public static String normalURL(String pURL, String sURL) throws MalformedURLException {
		// Uses java.net.URL resolution, which throws MalformedURLException when the base is not a
		// parseable absolute URL.
		URL url=new URL(new URL(pURL),sURL);
		return url.toString();
	}

	public static String getRootPoint(String URL) {
		String url =URL.toLowerCase();
		if(url.startsWith("http://")){
			URL=URL.substring(7);
		}
		else if(url.startsWith("https://")){
			URL=URL.substring(8);
		}
		int p=URL.indexOf("/");
		if(p>=0)
			URL=URL.substring(0, p);
		// Keeps at most the last four dot-separated host labels: "a.b.c.d.e.f/x" gives "c.d.e.f",
		// while a host with three or fewer dots is returned whole.
		p=URL.lastIndexOf(".");
		if(p<0) 
			return URL;
		p=URL.lastIndexOf(".", p-1);
		if(p<0) 
			return URL;
		p=URL.lastIndexOf(".", p-1);
		if(p<0) 
			return URL;
		p=URL.lastIndexOf(".", p-1);
		if(p<0) 
			return URL;
		return URL.substring(p+1);
	}

	public static boolean sameWeb(String URL1, String URL2) {
		String rp1=getRootPoint(URL1);
		String rp2=getRootPoint(URL2);
		return rp1.equalsIgnoreCase(rp2);
	}

	public static void main(String[] argv) throws MalformedURLException {
		// Prints one resolved relative link and two root points to standard output.
		System.out.println(new Hyperlink("http://w.weiqi.sports.tom.com/qpu/2009/09/index.html","./23ke.sgf").getURL());
		System.out.println(getRootPoint("http://w.weiqi.sports.tom.com/qpu/2009/09"));
		System.out.println(getRootPoint("g.cn"));
	}
}
