/*
 * Builds an HTML block for one commentary record and turns it into a forum thread message.
 * packCommentary returns a title and an HTML body. When the commentary is tied to a player, a
 * profile with match statistics comes first; when it is tied to a match, a match summary comes
 * first. filterHtmlTag then swaps angle brackets in the body for square brackets, and the body
 * goes into a ThreadMessage that is saved as XML. postCommentaryThread runs that chain into a
 * temporary file and passes the file path to a configured external command. The class keeps no
 * state of its own, so each call reads everything fresh through the DAOs.
 */
package com.brirorio.forum;

import com.brirorio.commentary.Commentary;
import com.brirorio.commentary.CommentaryDAO;
import com.brirorio.commentary.CommentaryPhoto;
import com.brirorio.configure.Configure;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.MatchBean;
import com.brirorio.match.MatchDAO;
import com.brirorio.match.Player;
import com.brirorio.match.PlayerDAO;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import util.run.ThreadExec;

public class CopyOfThreadDO
{
    /**
     * Returns a two-element array of title and HTML body. If no commentary has the given ID, it
     * returns a not-found message pair instead of throwing, and callers receive that pair as if it
     * were a normal title and body.
     */
    @SuppressWarnings("unchecked")
	public static String [] packCommentary(int CID)
    	throws DBException, IOException
    {
        Commentary com = CommentaryDAO.getCommentaryByID(CID);
        if(com == null){
            return new String[]{"评论不存在ID=" + CID, "可能被删除或指定的ID是错误的"};
        }
        // ConnectID means a player ID for a QS commentary and a match ID for a DJ commentary. If
        // neither kind matches, the page holds only the commentary section.
        int ConnectID = com.getConnectID();

        StringBuilder p = new StringBuilder();
        // Every section below is one row with one cell in this outer table, which is closed only
        // after the content at the end.
        p.append("<table border=0 style=\"margin:0 0 0 0;paddings:0px\">\r\n");
        if(com.isQSCommentary()){
            int pid = ConnectID;
            Player player = PlayerDAO.getPlayerByID(pid);
            // The statistics rows below call a method directly on each lookup by name, such as
            // "TotalMatchNumber", so this table must contain every key they use.
            Hashtable<String, Player.Property> ht = PlayerDAO.getPlayerProperties(pid);
            boolean hasphoto = PlayerDAO.playerHasHeaderPhoto(pid);

            String name2 = player.getName2();

            p.append("<tr><td>\r\n");
	            p.append("<table border=0 cellpadding=0 cellspacing=0 width=\"100%\" bgcolor=\"#b4cbfe\" style=\"border-top:0px solid #36c;margin:0 0 0 0;\">\r\n");
		            p.append("<tr>\r\n");
		                p.append("<td nowrap height=20><font color=red size=10>棋手 <b>" + player.getName() + "</b> 的基本信息</font></td>\r\n");
		            p.append("</tr>\r\n");
	            p.append("</table>\r\n");
            p.append("</td></tr>\r\n");

            p.append("<tr><td>\r\n");
	            p.append("<table width=\"100%\" border=\"0\" id=table1 style=\"margin:0 0 0 0\">\r\n");
		            p.append("<tr>\r\n");
		                //照片
		                p.append("<td><img src=\"");
		                // Without a photo the src is the generic image with no size given. With a
		                // photo, for example pid 7, it becomes "playerheadphotoimg.jsp?id=7" shown
		                // at 163 by 215.
		                p.append(!hasphoto ? "images/username.gif\"" : "playerheadphotoimg.jsp?id=" + pid + "\" width=\"163\" height=\"215\"");
		                p.append(" alt=\"棋手\"/></td>\r\n");
		
		                // TD2
		                p.append("<td>\r\n");
		
	                    p.append("<br/><p align=left>姓名：<b><a href=\"playerinfor.jsp?id=" + pid +"\">" + player.getName() + "</a>");
	                    // The second name is appended right after the link, still inside the bold
	                    // tag, and only when it is not blank after trimming.
	                    p.append(name2 != null && name2.trim().length() > 0 ? name2 : "");
	                    p.append("</b></p>\r\n");
	
	                    p.append("<br/><p align=left>性别：<b>" + player.getSexString() + "</b></p>\r\n");
	                    p.append("<br/><p align=left>段位：<b>" + player.getDan() + "</b></p>\r\n");
		
	                    // 国家籍贯
	                    p.append("<br/><p align=left>国籍：<b>" + player.getNationName() + "</b></p>\r\n");
		
	                    // 生日
	                    p.append("<br/><p align=left>出生日期：<b>" + player.getBirthDayString() + "</b></p>\r\n");
		
	                    // 类别
	                    p.append("<br/><p align=left>类别：<b>" + player.getPlayerClassString() + "</b></p>\r\n");

                        // An empty paragraph keeps the spacing under the last field.
                        p.append("<br/><p align=left>&nbsp;</p>\r\n");
		                p.append("</td>\r\n");
		
		                p.append("<td>\r\n");
		                // The statistics grid has six columns, a label and value pair three times
		                // per row: counts, then wins, then ratios.
		                p.append("<table border=\"0\" cellpadding=\"2\" cellspacing=\"0\" id=table2 style=\"margin:0 0 0 0\">\r\n");
		                    p.append("<tr>\r\n");
		                        p.append("<td nowrap><p align=\"right\">记录总次数：</p></td>\r\n");
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("TotalMatchNumber").getStringNumber() + "</b></p></td>\r\n");
		
		                        p.append("<td nowrap><p align=\"right\">执黑次数：</p></td>\r\n");
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("BlackMatchNumber").getStringNumber() + "</b></p></td>\r\n");
		
		                        p.append("<td nowrap><p align=\"right\">执白次数：</p></td>\r\n");
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("WhiteMatchNumber").getStringNumber() + "</b></p></td>\r\n");
		                    p.append("</tr>\r\n");
		
		                    p.append("<tr>\r\n");
		                        p.append("<td nowrap><p align=\"right\">取胜次数：</p></td>\r\n");
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("TotalMatchVNumber").getStringNumber() + "</b></p></td>\r\n");
		
		                        p.append("<td nowrap><p align=\"right\">执黑取胜次数：</p></td>\r\n");
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("BlackMatchVNumber").getStringNumber() + "</b></p></td>\r\n");
		
		                        p.append("<td nowrap><p align=\"right\">执白取胜次数：</p></td>\r\n");
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("WhiteMatchVNumber").getStringNumber() + "</b></p></td>\r\n");
		                    p.append("</tr>\r\n");
		
		                    p.append("<tr>\r\n");
		                        p.append("<td nowrap><p align=\"right\">总体胜率：</p></td>\r\n");
		                        // Ratios use getStringRatio while the two rows above use
		                        // getStringNumber on the same property type.
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("TotalMatchRatio").getStringRatio() + "</b></p></td>\r\n");
		
		                        p.append("<td nowrap><p align=\"right\">执黑胜率：</p></td>\r\n");
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("BlackMatchRatio").getStringRatio() + "</b></p></td>\r\n");
		
		                        p.append("<td nowrap><p align=\"right\">执白胜率：</p></td>\r\n");
		                        p.append("<td nowrap><p align=\"left\"><b>" + ht.get("WhiteMatchRatio").getStringRatio() + "</b></p></td>\r\n");
		                    p.append("</tr>\r\n");
		
                            // A spacer row spans all six columns, matching the three label and
                            // value pairs above.
                            p.append("<tr>\r\n");
                                p.append("<td colspan=6>&nbsp;</td>\r\n");
                            p.append("</tr>\r\n");
		                    p.append("<tr>\r\n");
		                        p.append("<td nowrap colspan=2>\r\n");
									p.append("<p align=\"center\"><a href=\"matchlist.jsp?pid=" + pid + "\">棋手全部棋局</a></p></td>\r\n");
		                        p.append("<td nowrap colspan=2>\r\n");
									// The black and white game links appear only when the count
									// from getIntNumber is above zero. Otherwise the cell keeps an
									// empty paragraph so the row layout stays fixed.
									p.append("<p align=\"center\">" + (ht.get("BlackMatchNumber").getIntNumber() > 0 ? "<a href=\"matchlist.jsp?pid=" + pid + "&bp=b\">棋手执黑棋局</a>" : "") + "</p></td>\r\n");
		                        p.append("<td nowrap colspan=2 class=\"lincBg\">\r\n");
									p.append("<p align=\"center\">" + (ht.get("WhiteMatchNumber").getIntNumber() > 0 ? "<a href=\"matchlist.jsp?pid=" + pid + "&bp=w\">棋手执白棋局</a>": "") + "</p></td>\r\n");
		                    p.append("</tr>\r\n");
		                    p.append("<tr>\r\n");
		                        // Five empty columns push the statistics link into the sixth,
		                        // right-hand column.
		                        p.append("<td colspan=5>&nbsp;</td>\r\n");
		                        p.append("<td nowrap><a href=\"playerstatistics.jsp?id=" + pid + "\">详细统计...</a></td>\r\n");
		                    p.append("</tr>\r\n");
		                p.append("</table>\r\n");
		                p.append("</td>\r\n");

		            p.append("</tr>\r\n");
	            p.append("</table>\r\n");
            p.append("</td></tr>\r\n");
        }
        else if(com.isDJCommentary()){
            int mid = ConnectID;
            int width = 240;
            // With width 240 the flag is "DJ_240". The same width is sent as the image type and
            // used for the displayed width and height, so the requested board image matches its
            // square display size.
            String DJ_FLAG = "DJ_" + width;

            // MatchDAO looks matches up by a string ID, so the int match ID is converted here.
            MatchBean mb = MatchDAO.getMatchByID(String.valueOf(mid));

            p.append("<tr><td>\r\n");
	            p.append("<table border=0 cellpadding=0 cellspacing=0 width=\"100%\" bgcolor=\"#b4cbfe\" style=\"border-top:0px solid #36c;margin:0 0 0 0;\">\r\n");
		            p.append("<tr>\r\n");
		                p.append("<td nowrap height=20><font color=red size=10>棋局 <b>" + mb.getMatchName() + "</b> 的基本信息</font></td>\r\n");
		            p.append("</tr>\r\n");
	            p.append("</table>\r\n");
            p.append("</td></tr>\r\n");

            p.append("<tr><td>\r\n");
	            p.append("<table border=0 cellpadding=0 cellspacing=0 width=\"100%\" style=\"margin:0 0 0 0;padding:0px\">\r\n");
		            p.append("<tr>\r\n");
                        // The alt text joins the match name, the black and white player names and
                        // the result, so it carries the same summary as the table beside it.
                        p.append("<td width=320><img src=\"matchphotoimg.jsp?type=" + DJ_FLAG + "&id=" + mid + "\" width=" + width +" height=" + width + " alt=\"" + mb.getMatchName() + " " + mb.getBlackPlayerName()+"-"+mb.getWhitePlayerName()+" " + mb.getResultString()+"\" style=\"margin:0 0 0 0;padding:2px\"/></td>\r\n");
		                p.append("<td><p align=left>\r\n");

                        p.append("<table border=0 cellpadding=0 cellspacing=0 width=\"100%\" style=\"margin:0 0 0 0;padding:0px\">\r\n");
                            p.append("<tr><td height=25>赛事：<a href=\"matchlist.jsp?gid=" + mb.getGameGeneralID() + "\">" + mb.getGameGeneralName()+"</a></td></tr>\r\n");
                            // Full-width spaces indent the detail line so it lines up under the
                            // text after the event label.
                            p.append("<tr><td height=25>　　　<a href=\"matchlist.jsp?dgid=" + mb.getGameDetailID() + "\">" + mb.getGameDetailName()+"</a></td></tr>\r\n");
                            p.append("<tr><td height=25>对局：<a href=\"matchinfor.jsp?id=" + mb.getID() + "\">" + mb.getMatchName() + "</a></td></tr>\r\n");
                            p.append("<tr><td height=25>执黑：<a href=\"playerinfor.jsp?id=" + mb.getBlackPlayerID() + "\">" + mb.getBlackPlayerName()+"</a>&nbsp;&nbsp;" +  mb.getBlackDan() + "</td></tr>\r\n");
                            p.append("<tr><td height=25>执白：<a href=\"playerinfor.jsp?id=" + mb.getWhitePlayerID() + "\">" + mb.getWhitePlayerName()+"</a>&nbsp;&nbsp;" + mb.getWhiteDan() + "</td></tr>\r\n");
                            p.append("<tr><td height=25>结果：" + mb.getResultString() + "</td></tr>\r\n");
                            p.append("<tr><td height=25>手数：" + mb.getHandNumber()+" 手</td></tr>\r\n");
                            p.append("<tr><td height=25>帖子：" +  mb.getTieziString() + "</td></tr>\r\n");
                            p.append("<tr><td height=25>日期：" +  mb.getHoldDate() + "</td></tr>\r\n");
                            // The hold place is read from a public field, unlike the getter calls
                            // on the other rows.
                            p.append("<tr><td height=25>地点：" +  mb.HoldPlace + "</td></tr>\r\n");
                        p.append("</table>\r\n");

                        p.append("</p>\r\n");
		                p.append("</td>\r\n");
		            p.append("</tr>\r\n");
	            p.append("</table>\r\n");
            p.append("</td></tr>\r\n");
        }

        // The commentary title bar is always emitted, whether or not a player or match section
        // came before it.
        p.append("<tr><td>\r\n");
            p.append("<table border=0 cellpadding=0 cellspacing=0 width=\"100%\" bgcolor=\"#b4cbfe\" style=\"border-top:0px solid #36c;margin:0 0 0 0;\">\r\n");
	            p.append("<tr>\r\n");
	                p.append("<td nowrap height=20><font color=red size=10>评论主题：<b>" + com.getTitle() + "</b></font></td>\r\n");
	                p.append("<td nowrap><p align=right><font size=-1>作者：" + com.getUserName() + "&nbsp;&nbsp;发表时间：" + com.getSubmitDateString() + "&nbsp;&nbsp;阅读：" + com.getHitNumber() + "&nbsp;&nbsp;回复：" + com.getReplyNumber() + "</font></p></td>\r\n");
	            p.append("</tr>\r\n");
            p.append("</table>\r\n");
        p.append("</td></tr>\r\n");

        p.append("<tr><td>内容：</td></tr>\r\n");
        p.append("<tr>\r\n");
            p.append("<td>\r\n");

            // transferContent returns an Object array holding the converted content string at
            // index 0 and the list of CommentaryPhoto at index 1. The casts below depend on that
            // layout.
            Object [] ret = CommentaryDAO.transferContent(CID, com.getContent());
            String content = (String)ret[0];
            List<CommentaryPhoto> dis_photoList = (List)ret[1];
            p.append(content);

            p.append("<br>\r\n");
            // Only picture entries are rendered, each as a centred image after the text; other
            // entries in the list are skipped.
            for(CommentaryPhoto photo : dis_photoList){
                if(photo.isPicture()){
                    String width = "";
                    // Wide images are capped at 500: a width of 800 gets width=500, while 400 gets
                    // no width attribute and shows at its own size.
                    if(photo.getWidth() > 500){
                        width = "width=500";
                    }
                    p.append("<p align=center><img border=\"0\" " + width + " src=\"commentaryphotoimg.jsp?id=" + photo.getID() + "\"/></p><br/>\r\n");
                }
            }

            p.append("<br>\r\n");
            p.append("</td></tr>\r\n");

        p.append("</table>\r\n");

        // The title is returned apart from the HTML so callers can use it as the thread subject,
        // even though the HTML already shows it in the header bar.
        return new String[]{com.getTitle(), p.toString()};
    }

    /**
     * Replaces every single < with [ and every > with ], so "<b>x</b>" becomes "[b]x[/b]". Each
     * character class matches one character, so the calls swap characters one by one rather than
     * stripping whole tags.
     */
    static String filterHtmlTag(String s)
    {
        s = s.replaceAll("[\\<]", "[");
        s = s.replaceAll("[\\>]", "]");
        return s;
    }

    /**
     * Packs the commentary, filters only the body (the title goes in unchanged) and saves the
     * resulting ThreadMessage as XML to the given file. Any DAO or I/O failure propagates to the
     * caller.
     */
    public static void createThreadMessageFileFromCommentary(int CID, File threadMessageFile, String username, String password, String boardname)
            throws DBException, IOException, ParserConfigurationException
    {
        String [] thread = packCommentary(CID);
        ThreadMessage tm = new ThreadMessage(username, password, boardname, thread[0], filterHtmlTag(thread[1]));
        tm.saveToXML(threadMessageFile);
    }

    /**
     * Reads the account name, password and board name from Configure under keys 2000, 2001 and
     * 2002, passing a default string with each lookup, then delegates to the explicit overload.
     */
    public static void createThreadMessageFileFromCommentary(int CID, File threadMessageFile)
            throws DBException, IOException, ParserConfigurationException
    {
        String username = Configure.getConfigureStringValue(2000, "admin");
        String password = Configure.getConfigureStringValue(2001, "PASSWORD_PLACEHOLDER");
        String boardname = Configure.getConfigureStringValue(2002, "棋坛轶事");
        createThreadMessageFileFromCommentary(CID, threadMessageFile, username, password, boardname);
    }

    /**
     * Writes the message to a fresh temp file named ThreadCommentary…xml in the default temp
     * directory, then runs the command configured under key 2200 with that file's path. The file
     * is not deleted here, so it must still exist when the command reads it.
     */
    public static void postCommentaryThread(int CID)
            throws DBException, IOException, ParserConfigurationException
    {
        File xmlfile = File.createTempFile("ThreadCommentary", ".xml");
        createThreadMessageFileFromCommentary(CID, xmlfile);

        //exec CMD
        String cmd = Configure.getConfigureStringValue(2200, "D:\\Thread\\threadpost.bat");
        // The path is wrapped in double quotes so a temp directory containing spaces still reaches
        // the command as one argument, for example: threadpost.bat
        // "C:\Temp\ThreadCommentary123.xml".
        cmd = cmd + " \"" + xmlfile.getAbsolutePath() + "\"";

        // The full command line is handed to ThreadExec as one string.
        ThreadExec.execCMD(cmd);
    }

    /**
     * Manual entry point: it packs commentary 2092 with fixed credentials and board, prints the
     * message, and writes ThreadMessage.XML in the working directory.
     */
    public static void main(String [] argv)
            throws DBException, IOException, ParserConfigurationException, SAXException
    {
        // Set before the first DAO call so that database access in packCommentary runs in
        // direct-connect mode.
        Database.DirectConnect = true;
        String [] thread = packCommentary(2092);

        ThreadMessage tm = new ThreadMessage("admin", "PASSWORD_PLACEHOLDER", "棋坛轶事", thread[0], filterHtmlTag(thread[1]));
        tm.println();
        tm.saveToXML(new File("ThreadMessage.XML"));
    }
}
