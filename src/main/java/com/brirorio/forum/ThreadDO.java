/*
 * Builds forum posts in a bracket-tag markup ([table], [tr], [td], [url], [img]) and submits them,
 * from two sources: stored commentaries and downloaded statistics pages. For a commentary,
 * packCommentary loads it and adds a player or match block depending on its kind. It then runs the
 * body through transferContent and returns {title, body, type code}; the posting methods pick a
 * board from that type code and hand off to Forum.postThread or to an external process. For a
 * page, packForumContent downloads it, cuts the region between two marker comments and rewrites
 * its HTML into bracket tags with an ordered chain of string replacements. Most methods read the
 * site base from configuration and append a trailing slash before building links.
 */
package com.brirorio.forum;

import com.brirorio.commentary.Commentary;
import com.brirorio.commentary.CommentaryDAO;
import com.brirorio.commentary.CommentaryPhoto;
import com.brirorio.configure.Configure;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;
import com.brirorio.match.Player;
import com.brirorio.match.PlayerDAO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import util.run.ThreadExec;

public class ThreadDO {
	/**
	 * Returns {title, body, type code}. When no commentary exists for the id it returns a
	 * placeholder whose third element is "NA", and both posting paths check for that value and
	 * stop.
	 */
	public static String[] packCommentary(int id) throws DBException, IOException
	{
		Commentary commentary = CommentaryDAO.getCommentaryByID(id);
		if (commentary==null)
			return new String[]{"评论不存在ID="+id, "可能被删除或指定的ID是错误的", "NA"};
		String mainsite = Configure.getConfigureStringValue(2004, "http://www.weiqi-site.example");
		if (!mainsite.endsWith("/"))
			mainsite+="/";
		int ConnectID = commentary.getConnectID();
		StringBuilder p = new StringBuilder();
		p.append("[table]\r\n");
		String name2 = "";
		// The meaning of ConnectID depends on the kind: a player id for the QS kind, a match id
		// for the DJ kind. Any other kind gets only the author line and the body.
		if (commentary.isQSCommentary())
		{
				int pid = ConnectID;
				Player player = PlayerDAO.getPlayerByID(pid);
				// The table below reads fixed keys from this hashtable with no null checks, so
				// each of those keys must be present for the player.
				Hashtable<String, Player.Property> ht = PlayerDAO.getPlayerProperties(pid);
				boolean hasphoto = PlayerDAO.playerHasHeaderPhoto(pid);
				name2 = player.getName2();
				p.append("[tr][td][table][tr][td]棋手"+player.getName()+" 信息[/td][/tr][/table][/td][/tr]\r\n");
				p.append("[tr][td]\r\n");
				p.append("[table]\r\n");
				p.append("[tr]\r\n");
					// Uses the player photo endpoint when a header photo exists; otherwise it uses
					// a static placeholder image at the same 163x215 size.
					p.append("[td][img=163,215]"+mainsite+(hasphoto?"playerheadphotoimg.jsp?id="+pid:"images/username.gif")+"[/img][/td]\r\n");
					p.append("[td]\r\n");
					// The second name is appended right after the link, and only when it is
					// non-blank.
					p.append("\r\n姓名：[url="+mainsite+"playerinfor.jsp?id="+pid+"]"+player.getName()+"[/url]"+((name2!=null && name2.trim().length()>0)?name2:"")+"\r\n");
					p.append("\r\n性别："+player.getSexString()+"\r\n");
					p.append("\r\n段位："+player.getDan()+"\r\n");
					p.append("\r\n国籍："+player.getNationName()+"\r\n");
					p.append("\r\n出生日期："+player.getBirthDayString()+"\r\n");
					p.append("\r\n类别："+player.getPlayerClassString()+"\r\n");
					p.append("[/td]\r\n");
					p.append("[td]\r\n");
					p.append("[table]\r\n");
					p.append("[tr]\r\n");
						p.append("[td]记录总次数：[/td]\r\n");
						p.append("[td]"+ht.get("TotalMatchNumber").getStringNumber()+"[/td]\r\n");
						p.append("[td]执黑次数：[/td]\r\n");
						p.append("[td]"+ht.get("BlackMatchNumber").getStringNumber()+"[/td]\r\n");
						p.append("[td]执白次数：[/td]\r\n");
						p.append("[td]"+ht.get("WhiteMatchNumber").getStringNumber()+"[/td]\r\n");
					p.append("[/tr]\r\n");
					p.append("[tr]\r\n");					
						p.append("[td]取胜次数：[/td]\r\n");
						p.append("[td]"+ht.get("TotalMatchVNumber").getStringNumber()+"[/td]\r\n");
						p.append("[td]执黑取胜次数：[/td]\r\n");
						p.append("[td]"+ht.get("BlackMatchVNumber").getStringNumber()+"[/td]\r\n");
						p.append("[td]执白取胜次数：[/td]\r\n");
						p.append("[td]"+ht.get("WhiteMatchVNumber").getStringNumber()+"[/td]\r\n");
					p.append("[/tr]\r\n");
					p.append("[tr]\r\n");					
						p.append("[td]总体胜率：[/td]\r\n");
						p.append("[td]"+ht.get("TotalMatchRatio").getStringRatio()+"[/td]\r\n");
						p.append("[td]执黑胜率：[/td]\r\n");
						p.append("[td]"+ht.get("BlackMatchRatio").getStringRatio()+"[/td]\r\n");
						p.append("[td]执白胜率：[/p][/td]\r\n");
						p.append("[td]"+ht.get("WhiteMatchRatio").getStringRatio()+"[/td]\r\n");
					p.append("[/tr]\r\n");
					p.append("[/table]\r\n");
					p.append("[url="+mainsite+"matchlist.jsp?pid="+pid+"]棋手全部棋局[/url]　");
					// The black and white game links are emitted only when the matching count is
					// above zero, but the full-width separator is appended either way.
					p.append((ht.get("BlackMatchNumber").getIntNumber()>0?
							"[url="+mainsite+"matchlist.jsp?pid="+pid+"&bp=b"+"]棋手执黑棋局[/url]":"")+"　");
					p.append((ht.get("WhiteMatchNumber").getIntNumber()>0?
							"[url="+mainsite+"matchlist.jsp?pid="+pid+"&bp=w"+"]棋手执白棋局[/url]":"")+"　");					
					p.append("[url="+mainsite+"playerstatistics.jsp?id="+pid+"]详细统计...[/url]");
					p.append("[/td]\r\n");
				p.append("[/tr]\r\n");
				p.append("[/table]\r\n");
			p.append("[/td][/tr]\r\n");
		}
		else
		if (commentary.isDJCommentary())
		{
			int mid = ConnectID;
			// The same width is sent both as the display size and as the w query parameter, so the
			// rendered image fills the box exactly.
			int width = 480;
			MatchBean mb = MatchDAO.getMatchByID(String.valueOf(mid));			
			p.append("[tr][td][table][tr][td]【棋局】"+mb.getMatchName()+" 信息[/td][/tr][/table][/td][/tr]\r\n");
			p.append("[tr][td]\r\n");
			p.append("[table]\r\n");
			p.append("[tr]\r\n");
				p.append("[td][img="+width+","+width+"]"+mainsite+"matchinforimg.jsp?hn=1&id="+mid+"&w="+width+"[/img][/td]\r\n");
				p.append("[td]\r\n");
				p.append("[table]\r\n");
					p.append("[tr][td]赛事：[url="+mainsite+"matchlist_2011.jsp?gid="+mb.getGameGeneralID()+"]"+mb.getGameGeneralName()+"[/url][/td][/tr]\r\n");
					p.append("[tr][td]　　　[url="+mainsite+"matchlist_2011.jsp?dgid="+mb.getGameDetailID()+"]"+mb.getGameDetailName()+"[/url][/td][/tr]\r\n");
					p.append("[tr][td]对局：[url="+mainsite+"matchinfor_2011.jsp?id="+mb.getID()+"]"+mb.getMatchName()+"[/url][/td][/tr]\r\n");
					p.append("[tr][td]执黑：[url="+mainsite+"playerinfor_2011.jsp?id="+mb.getBlackPlayerID()+"]"+mb.getBlackPlayerName()+"[/url]"+mb.getBlackDan()+"[/td][/tr]\r\n");
					p.append("[tr][td]执白：[url="+mainsite+"playerinfor_2011.jsp?id="+mb.getWhitePlayerID()+"]"+mb.getWhitePlayerName()+"[/url]"+mb.getWhiteDan()+"[/td][/tr]\r\n");
					p.append("[tr][td]结果："+mb.getResultString()+"[/td][/tr]\r\n");
					p.append("[tr][td]手数："+mb.getHandNumber()+" 手[/td][/tr]\r\n");
					p.append("[tr][td]帖子："+mb.getTieziString()+"[/td][/tr]\r\n");
					p.append("[tr][td]日期："+mb.getHoldDate()+"[/td][/tr]\r\n");
					p.append("[tr][td]地点："+mb.HoldPlace+"[/td][/tr]\r\n");
				p.append("[/table]\r\n");
				// Closes the inner info table, the row holding the picture and info cells, and the
				// two-column table.
				p.append("[/td][/tr]"
						+ "[/table]\r\n");
				p.append("[/td][/tr]\r\n");
		}
		p.append("[tr][td]\r\n");
		p.append("[table]\r\n");
		p.append("[tr]\r\n");
		p.append("[td]原作者："+commentary.getUserName()+"　　发表时间："+commentary.getSubmitDateString()+"[/td]\r\n");
		p.append("[/tr][/table]\r\n");
		p.append("[/td][/tr]\r\n");
		p.append("[tr][td]\r\n");
		// The second element holds the photos that were not placed inline; they are appended after
		// the body below.
		Object ret[] = transferContent(id, commentary.getContent());
		String content = (String)ret[0];
		@SuppressWarnings("unchecked")
		List<CommentaryPhoto> dis_photoList = (List<CommentaryPhoto>)ret[1];
		p.append(content.replaceAll("&nbsp;", " "));    // 有的评论内容有&nbsp;尚未转换
		p.append("\r\n");
		// Only entries that are pictures are appended; non-picture attachments are left out of the
		// post.
		for(CommentaryPhoto photo : dis_photoList)
			if (photo.isPicture())
			{
				int width = photo.getWidth();
				if (width>500)
					width = 500;
				p.append("[img]"+mainsite+"commentaryphotoimg.jsp?id="+photo.getID()+"[/img]\r\n");
			}
		p.append("[/td][/tr][/table]\r\n");
		
		// The type code is compared against "QS" and "DJ" by the posting methods to choose a
		// board.
		return new String[]{commentary.getTitle(),p.toString(),commentary.getTypeChar()};
	}
	
	/**
	 * Wraps every occurrence of each professional player name in a [url] link to urlbase followed
	 * by the player's id. For example, name "AB" with id 7, urlbase "u?id=" and content "xABy"
	 * gives "x[url=u?id=7]AB[/url]y".
	 */
	public static String replacePlayerNameWithHyper(String content, String urlbase) throws DBException
	{
		Hashtable<String,Integer> pt = PlayerDAO.getProPlayerNames();
		Enumeration<String> names = pt.keys();
		while(names.hasMoreElements())
		{
			String name = names.nextElement();
			int id = pt.get(name);
			String replaced = "[url="+urlbase+id+"]"+name+"[/url]";
			for (int p=0;;)
			{
				p = content.indexOf(name,p);
				if (p<0)
					break;
				if (p>=0)
					content = content.substring(0,p) + replaced + content.substring(p+name.length());
				// p now points at the start of the inserted link; skipping its whole length keeps
				// the name inside the new tag from being matched again, which would otherwise loop
				// forever.
				p+=replaced.length();
			}
		}
		return content;
	}
	
	/**
	 * Normalises text rather than escaping it. It turns CRLF into CR and each full-width space
	 * into two ASCII spaces, trims the text, strips leading spaces from every line and indents
	 * each line with two full-width spaces. Null or empty input comes back unchanged.
	 */
	public static String escapeHtmlTag(String ls_content)
	{
		if (ls_content==null || ls_content.length()==0)
			return ls_content;
		ls_content = ls_content.replaceAll("\r\n", "\r");   //line end transfer
		ls_content = ls_content.replaceAll("　", "  ");   //double space transfer
		ls_content = ls_content.trim();
		int li_len = ls_content.length();
		// One replaceAll pass removes only one space per line start, because matches do not
		// overlap; "\r   x" needs three shrinking passes plus one that changes nothing, which ends
		// the loop.
		for(;;)
		{
			ls_content = ls_content.replaceAll("\r ", "\r"); // blank after newline terminator
			if (ls_content.length()==li_len)
				break;
			li_len = ls_content.length();
		}
		// Only CR counts as a line break here, so a lone LF left in the text gets no indent.
		return "　　"+ls_content.replaceAll("\r","\r　　");
	}
	
	/**
	 * Escapes and links the text, then swaps [imageN] placeholders for photos by their 1-based
	 * position in the photo list. Returns {content, photos not placed inline}. With three photos
	 * and only [image2] in the text, photo 2 goes inline and photos 1 and 3 are returned.
	 */
	public static Object[] transferContent(int id, String content) throws DBException
	{
		String site = Configure.getConfigureStringValue(2004, "http://www.weiqi-site.example");
		if (!site.endsWith("/"))
			site+="/";
		content = replacePlayerNameWithHyper(escapeHtmlTag(content),site+"playerinfor.jsp?id=");
		List<CommentaryPhoto> photoList = CommentaryDAO.getPhotoList(id);
		List<CommentaryPhoto> dis_photoList = new ArrayList<CommentaryPhoto>();
		// A bare [image] is treated as a reference to the first photo.
		content = content.replaceAll("\\[image\\]", "\\[image1\\]");
		for(int i=0;i<photoList.size();i++)
		{
			CommentaryPhoto photo = photoList.get(i);
			String image_tag = "[image"+(i+1)+"]";
			int p = content.indexOf(image_tag);
			// A photo goes to the leftover list when its placeholder is absent or when it is not a
			// picture, even if a placeholder exists.
			if (p<0 || !photo.isPicture())
				dis_photoList.add(photoList.get(i));
			else
			{
				// The brackets are escaped because replaceAll takes a regular expression; every
				// occurrence of this placeholder is replaced.
				String replaced_image_tag = "\\[image"+(i+1)+"\\]";
				int width = photoList.get(i).getWidth();
				if (width>500)
					width = 500;
				String image_content = site + "commentaryphotoimg.jsp?id="+photoList.get(i).getID();
				image_content = "\r\n[img]"+image_content+"[/img]\r\n";
				content = content.replaceAll(replaced_image_tag, image_content);
			}			
		}		
		return new Object[]{content, dis_photoList};		
	}

	/**
	 * Each '<' becomes '['.
	 */
	static String filterHtmlTag(String s)
	{
		return s.replaceAll("[\\<]", "[").replaceAll("[\\]]", "]");
	}
	
	/**
	 * Writes the login, board name, title and body as XML through ThreadMessage. The board is
	 * chosen by type code: QS, DJ, or a default configuration entry for anything else. For a
	 * missing commentary it returns without writing, so the file may not exist afterwards.
	 */
	public static void createThreadMessageFileFromCommentary(int id, File threadMessageFile) throws DBException, IOException, ParserConfigurationException
	{
		String username = Configure.getConfigureStringValue(2000, "admin");
		String password = Configure.getConfigureStringValue(2001, "PASSWORD_PLACEHOLDER");
		String boardname = null;										
		String thread[] = packCommentary(id);
		String type = thread[2];
		if (type.equals("NA"))
		{
			System.err.println("评论不存在。");
			return;
		}
		if (type.equals("QS"))
			boardname = Configure.getConfigureStringValue(2100, "棋坛轶事");
		else
		if (type.equals("DJ"))
			boardname = Configure.getConfigureStringValue(2101, "棋坛轶事");
		else
			boardname = Configure.getConfigureStringValue(2002, "棋坛轶事");
		
		ThreadMessage tm = new ThreadMessage(username,password,boardname,thread[0],thread[1]);
		tm.saveToXML(threadMessageFile);
	}
	
	/**
	 * Writes the XML file into a temp folder, then runs a configurable external Java command with
	 * the file's absolute path as its last argument. The post time is recorded once
	 * ThreadExec.execCMD returns.
	 */
	public static void postCommentaryThread2(int id) throws DBException, IOException, ParserConfigurationException
	{
		File Temp = new File("D:\\Thread\\Temp\\");
		Temp.mkdirs();
		File xmlfile = new File(Temp,"ThreadCommentary-"+id+".xml");
		createThreadMessageFileFromCommentary(id,xmlfile);

		String cmd = Configure.getConfigureStringValue(2200, 
				"java -classpath D:\\Thread\\threadposter.jar;D:\\Thread\\cpdetector_1.0.8.jar;D:\\Thread\\chardet-1.0.jar;D:\\Thread\\JNative.jar"
				+" forum.ThreadPoster");
		cmd = cmd + " "+xmlfile.getAbsolutePath();
		// Prefixing cmd.exe /c runs the command line through the Windows command shell.
		cmd = "cmd.exe /c "+cmd;
		ExceptionLog.log(cmd);
		System.out.println(cmd);
		ThreadExec.execCMD(cmd);
		CommentaryDAO.setPosttime(id);
	}
	
	/**
	 * Reads the response body 512 bytes at a time. It stops at end of stream, or as soon as the
	 * declared Content-Length has been read; when no length is declared (-1) it reads to the end.
	 * The bytes are decoded with the platform default charset.
	 */
	public static String getHTMLFromURL(String surl) throws IOException
	{
		URL url = new URL(surl);
		HttpURLConnection uc = (HttpURLConnection)url.openConnection();
		uc.setDoInput(true);
		uc.connect();
		InputStream uis = uc.getInputStream();
		int contentlength = uc.getContentLength();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte bytes[] = new byte[512];
		int len, readlength=0;
		for(;;)
		{
			len = uis.read(bytes);
			if (len==-1)
				break;
			baos.write(bytes,0,len);	
			readlength+=len;
			if (contentlength>0 && readlength>=contentlength)
				break;			
		}
		return new String(baos.toByteArray());
	}
	
	/**
	 * These markers delimit the part of a fetched page that getSelvalixContent keeps.
	 */
	static String Forum_begin = "<!-- Forum Begin -->";
	static String Forum_end = "<!-- Forum End -->";
	
	/**
	 * Returns the text between the first begin marker and the first end marker. The end marker
	 * must be present and come after the begin marker, or substring throws.
	 */
	public static String getSelvalixContent(String url) throws IOException
	{
		String content = getHTMLFromURL(url);
		int beginpos = content.indexOf(Forum_begin);
		int endpos = content.indexOf(Forum_end);
		return content.substring(beginpos+Forum_begin.length(), endpos);
	}
	
	/**
	 * Returns the text after the first opening tag's '>' up to the next closing tag of that name.
	 * Returns null when the opening tag or its '>' is missing, and returns everything to the end
	 * when no closing tag exists. For example, "<h5 class=x>T</h5>" gives "T".
	 */
	public static String getTagContent(String content, String tag)
	{
		int p = content.indexOf("<"+tag);
		if (p<0)
			return null;
		int q = content.indexOf(">",p);
		if (q<0)
			return null;
		int r = content.indexOf("</"+tag+">", q);
		if (r<0)
			return content.substring(q+1);
		return content.substring(q+1,r);		
	}
	
	/**
	 * Removes the first element of this tag, including its content, and returns null when none can
	 * be removed. r+tag.length()+3 skips "</", the name and ">"; "a<caption x>c</caption>b" gives
	 * "ab".
	 */
	static String remove1Tag(String content, String tag)
	{
		int p = content.indexOf("<"+tag);
		if (p<0)
			return null;
		int q = content.indexOf(">",p);
		if (q<0)
			return null;
		int r = content.indexOf("</"+tag+">",q);
		if (r<0)
			return null;
		return content.substring(0,p)+content.substring(r+tag.length()+3);
	}
	
	/**
	 * Each successful removal shortens the text, so the loop ends once remove1Tag returns null.
	 */
	public static String removeAllTag(String content, String tag)
	{
		for(;;)
		{
			String content_new = remove1Tag(content, tag);
			if (content_new==null)
				break;
			content = content_new;
		}
		return content;
	}
	
	/**
	 * Turns the first "<img src=...>" into [img]address[/img]. The tag ends at the first "/>"
	 * after it, or failing that at ">". The source runs to the first space before that end, with
	 * quotes stripped; a relative source gets mainsite prefixed. With mainsite "M", <img
	 * src="pic/a.gif" /> gives [img]Mpic/a.gif[/img].
	 */
	public static String normal1ImgTag(String content, String mainsite)
	{
		int q, qt;
		int p = content.indexOf("<img src=");
		if (p<0)
			return null;
		q = content.indexOf("/>",p);
		if (q<0)
		{
			q = content.indexOf(">",p);
			if (q<0)
				return null;
			qt = q+1;
		}
		else
			qt = q+2;
		int q1 = content.indexOf(" ",p+10);
		// p+9 is the length of "<img src=", so the substring starts at the attribute value.
		String imgsrc = content.substring(p+9,(q1>=0 && q1<=q ? q1:q));
		if (imgsrc.startsWith("\""))
			imgsrc = imgsrc.substring(1);
		if (imgsrc.endsWith("\""))
			imgsrc = imgsrc.substring(0,imgsrc.length()-1);
		imgsrc = imgsrc.trim();
		if (!imgsrc.startsWith("http://") && !imgsrc.startsWith("https://"))
			imgsrc = mainsite + imgsrc; 
		return content.substring(0,p)+"[img]"+imgsrc+"[/img]"+content.substring(qt);		
	}
	
	/**
	 * Each pass removes one "<img src=" occurrence, so the loop ends once normal1ImgTag returns
	 * null.
	 */
	public static String nromalAllImgTag(String content, String mainsite)
	{
		for(;;)
		{
			String content_new = normal1ImgTag(content, mainsite);
			if (content_new==null)
				break;
			content = content_new;
		}
		return content;
	}
	
	/**
	 * Rewrites the first "<a href=X ...>text</a>" as "<url=X]text[/url]", keeping X's quotes. The
	 * angle-bracket "<url=" opener is left for packForumContent, which adds the site base and then
	 * turns it into "[url=". Returns null when no complete link remains.
	 */
	public static String nromal1LinkTag(String content)
	{
		int p = content.indexOf("<a href=");
		if (p<0)
			return null;
		int q = content.indexOf(">",p);
		int q1 = content.indexOf(" ",p+9);
		if (q<0)
			return null;
		int r = content.indexOf("</a>", q);
		if (r<0)
			return null;
		return content.substring(0,p)+"<url="+
				content.substring(p+8,(q1>=0 && q1<=q? q1:q))+"]"+
				content.substring(q+1,r)+"[/url]"+
				content.substring(r+4);
	}
	
	public static String nromalAllLinkTag(String content)
	{
		for(;;)
		{
			String content_new = nromal1LinkTag(content);
			if (content_new==null)
				break;
			content = content_new;
		}
		return content;
	}
	
	/**
	 * Deletes spaces, tabs, CR and LF from every run of text between a '>' and the next '<',
	 * including spaces inside words, so "<td> a b </td>" becomes "<td>ab</td>". p stays at the
	 * start of the rebuilt gap, and the next search moves on to the following '>'.
	 */
	public static String trimSpaceBetweenTag(String content)
	{
		for(int p=0;;)
		{
			p = content.indexOf('>',p);
			if (p<0)
				break;
			p++;
			int q = content.indexOf('<',p);
			if (q<0)
				break;
			String h = content.substring(0,p);
			String t = content.substring(q);
			StringBuilder result = new StringBuilder();
			for (int i=p;i<q;i++)
			{
				char ch = content.charAt(i);
				if (ch==' ' || ch == '\t' || ch=='\r' || ch=='\n')
					continue;
				result.append(ch);
			}
			content = h + result + t;
		}
		return content;
	}
	
	/**
	 * Strips attributes, so "<td class=x>" becomes "<td>". At least one character must follow the
	 * name, so a plain "<td>" is left as is.
	 */
	public static String simpleAllTag(String content, String tag)
	{
		return content.replaceAll("\\<"+tag+"[^\\>]+\\>", "<"+tag+">");
	}
	
	/**
	 * Packs a professional statistics sub-page selected by sub, with type code "SJ".
	 */
	public static String[] packProStaticstics(int sub) throws IOException
	{
		String mainsite = Configure.getConfigureStringValue(2004, "http://www.weiqi-site.example");
		if (!mainsite.endsWith("/"))
			mainsite+="/";
		return packForumContent(mainsite+"statistics_sub_pro.jsp?s="+sub,"SJ");
	}

	/**
	 * Packs the amateur counterpart of the statistics sub-page, with type code "SJ".
	 */
	public static String[] packAmateurStaticstics(int sub) throws IOException
	{
		String mainsite = Configure.getConfigureStringValue(2004, "http://www.weiqi-site.example");
		if (!mainsite.endsWith("/"))
			mainsite+="/";
		return packForumContent(mainsite+"statistics_sub_amateur.jsp?s="+sub,"SJ");
	}

	/**
	 * Removes the last [tr]...[/tr] row; q+5 skips the five characters of "[/tr]". Returns null
	 * when no complete row remains.
	 */
	public static String subTableLastRow(String content)
	{
		int p = content.lastIndexOf("[tr]");
		if (p<0)
			return null;
		int q = content.indexOf("[/tr]",p);
		if (q<0)
			return null;
		return content.substring(0,p)+content.substring(q+5);
	}
	
	/**
	 * Drops rows from the end one at a time and returns as soon as the result is shorter than
	 * length. If the rows run out first, it returns what remains, which may still be too long.
	 */
	public static String subLengthBySubTablerow(String content, int length)
	{
		for(;;)
		{
			String content_new = subTableLastRow(content);
			if (content_new==null)
				break;
			if (content_new.length()<length)
				return content_new;
			content = content_new;
		}
		return content; 
	}
	
	/**
	 * When row trimming is not enough, it cuts the text hard at length characters.
	 */
	public static String subLength(String content, int length)
	{
		String content_new = subLengthBySubTablerow(content, length);
		if (content_new.length()<length)
			return content_new;
		return content_new.substring(0,length);
	}
	
	/**
	 * The order of steps matters. Attributes are simplified first so that the exact-match removals
	 * that follow catch tags like "<font color=...>". Whitespace between tags is removed before
	 * links and images are converted, and links become "<url=" before the site-prefix step. The
	 * page must contain a div, or the trim call fails on null; the title is null when no h5
	 * exists.
	 */
	public static String[] packForumContent(String url, String type) throws IOException
	{
		String mainsite = Configure.getConfigureStringValue(2004, "http://www.weiqi-site.example");
		if (!mainsite.endsWith("/"))
			mainsite+="/";
		String pagecontent = getSelvalixContent(url);
		String title = getTagContent(pagecontent,"h5");
		String content = getTagContent(pagecontent,"div").trim();
		content = removeAllTag(content,"caption");
		content = simpleAllTag(content,"table");
		content = simpleAllTag(content,"tr");
		content = simpleAllTag(content,"td");
		content = simpleAllTag(content,"p");
		content = simpleAllTag(content,"font");
		content = content.replaceAll("\\&nbsp;"," ");
		content = content.replaceAll("\\<br\\/\\>","");
		content = content.replaceAll("\\<p\\>","");
		content = content.replaceAll("\\</p\\>","");
		content = content.replaceAll("\\<b\\>","");
		content = content.replaceAll("\\</b\\>","");
		content = content.replaceAll("\\<hr/\\>","");
		content = content.replaceAll("\\<font\\>","");
		content = content.replaceAll("\\</font\\>","");		
		content = content.replaceAll(" target=_blank","");
		content = content.replaceAll("target=_blank","");
		content = content.replaceAll("\\[tr\\]\\[/tr\\]","");	    
		content = trimSpaceBetweenTag(content);
		content = nromalAllLinkTag(content);
		content = nromalAllImgTag(content, mainsite);
		// Prefixes the site base to every quoted link target produced by nromalAllLinkTag.
		content = content.replaceAll("\\<url=\"","<url=\""+mainsite);
		content = content.replaceAll("\\<table\\>", "[table]").replaceAll("\\</table\\>","[/table]");
		content = content.replaceAll("\\<tr\\>", "[tr]").replaceAll("\\</tr\\>","[/tr]");
		content = content.replaceAll("\\<td\\>", "[td]").replaceAll("\\</td\\>","[/td]");
		content = content.replaceAll("\\<url=\"", "[url=");
		// Removes the closing quote left over from the href value, completing "[url=address]".
		content = content.replaceAll("\"\\]", "]");
		// Keeps the post body under 50000 characters, dropping whole table rows where possible.
		content = subLength(content, 50000);
		return new String[]{title, content, type};
	}
	
	/**
	 * Uses the same board choice as the XML path, posts under the given username through
	 * Forum.postThread, and then records the post time. It does nothing further for a missing
	 * commentary.
	 */
	public static void postCommentaryThread(int id, String username) throws DBException, IOException, ParserConfigurationException, SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		String thread[] = packCommentary(id);
		String type = thread[2];
		if (type.equals("NA"))
		{
			System.err.println("评论不存在。");
			return;
		}
		String boardname = null;
		
		if (type.equals("QS"))
			boardname = Configure.getConfigureStringValue(2100, "棋坛轶事");
		else
		if (type.equals("DJ"))
			boardname = Configure.getConfigureStringValue(2101, "棋坛轶事");
		else
			boardname = Configure.getConfigureStringValue(2002, "棋坛轶事");
		Forum.postThread(boardname, thread[0], thread[1], username);
		CommentaryDAO.setPosttime(id);		
	}
	
	public static void postStatisticsThread(String url, String username) throws IOException, SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		String mainsite = Configure.getConfigureStringValue(2004, "http://www.weiqi-site.example");
		if (!mainsite.endsWith("/"))
			mainsite+="/";
		// A relative address is resolved against the site base; a leading slash is dropped so the
		// result has no double slash.
		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			if (url.startsWith("/"))
				url = mainsite+url.substring(1);
			else
				url = mainsite+url;
		}
		else
		{
			// An absolute address is accepted only when its host (case-insensitive) and port equal
			// the site base's. getPort gives -1 when no port is written, so an explicit ":80" on
			// the same host is still refused.
			URL target = new URL(url);
			URL base = new URL(mainsite);
			if (!target.getHost().equalsIgnoreCase(base.getHost()) || target.getPort()!=base.getPort())
				throw new IOException("不支持的地址："+url);
		}
		String thread[] = packForumContent(url,"SJ");
		String boardname = Configure.getConfigureStringValue(2102, "棋坛轶事");
		Forum.postThread(boardname, thread[0], thread[1], username);
	}
	
	public static void postProStatisticsThread(int sub, String username) throws IOException, SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		String thread[] = packProStaticstics(sub);
		String boardname = Configure.getConfigureStringValue(2102, "棋坛轶事");
		Forum.postThread(boardname, thread[0], thread[1], username);		
	}

	public static void postAmatuerStatisticsThread(int sub, String username) throws IOException, SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		String thread[] = packAmateurStaticstics(sub);
		String boardname = Configure.getConfigureStringValue(2102, "棋坛轶事");
		Forum.postThread(boardname, thread[0], thread[1], username);		
	}
	
	/**
	 * Dispatches on type without regard to case. An unparsable sid becomes id 0; for type URL, sid
	 * itself is the address. An unknown type does nothing and returns "OK". Any exception is
	 * logged and returned as its message followed by sid.
	 */
	public static String postThread(String type, String sid, String username) 
	{
		try
		{
			int id = 0;
			try { id = Integer.parseInt(sid); } catch (Exception e) {/* nothing */};
			if (type.equalsIgnoreCase("PL"))
				postCommentaryThread(id, username);
			else
			if (type.equalsIgnoreCase("Pro"))
				postProStatisticsThread(id, username);
			else
			if (type.equalsIgnoreCase("Amatuer"))
				postAmatuerStatisticsThread(id, username);
			else
			if (type.equalsIgnoreCase("URL"))
				postStatisticsThread(sid, username);
		}
		catch(Exception e)
		{
			ExceptionLog.log(e+" "+sid);
			return e.getMessage()+" "+sid;
		}
		return "OK";
	}
	
	/**
	 * Fetches and packs one page, then prints its title, body and type code.
	 */
	public static void main(String[] argv) throws DBException, IOException, ParserConfigurationException, SAXException
	{
		// Set before any configuration is read, since Configure is the first call after it.
		Database.DirectConnect = true;
	
		String mainsite = Configure.getConfigureStringValue(2004, "http://www.weiqi-site.example");
		if (!mainsite.endsWith("/"))
			mainsite+="/";
		String thread[] = packForumContent(mainsite+"playerliveyearlist.jsp","SJ");
		System.out.println(thread[0]);
		System.out.println(thread[1]);			
		System.out.println(thread[2]);			
	}
}
