/*
 * Records a logged-in user's vote from a multipart form. The request is parsed with SmartUpload,
 * each selected option's count is raised through VoteDAO, and the user is then recorded as having
 * voted so that later submissions are ignored. Parsing or database failures are logged and sent to
 * the error page with the message URL-encoded, and success returns to the vote page. GET requests
 * take the same path as POST.
 */
package com.brirorio.vote;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class VoteServlet extends HttpServlet
{
    static final String CONTENT_TYPE = "text/html; charset=GBK";

    public void init()
        throws ServletException
    {
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        HttpSession session = request.getSession();
        SiteUser user = (SiteUser)session.getAttribute("user");
        String error = "";

        SmartUpload mySmartUpload = new SmartUpload();
        mySmartUpload.initialize(getServletConfig(), request, response);
        // 500 * 1024 * 1024 is 524,288,000 bytes, the per-file cap applied when upload() parses
        // the body.
        mySmartUpload.setMaxFileSize(500 * 1024 * 1024);
        try
        {
            mySmartUpload.upload();
        }
        catch(Exception e)
        {
            ExceptionLog.log(e);
            error = "出错：无法提交数据。" + e.toString();
            Logger.log(this, error);
            response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
            return;
        }
        // Parameters are read from SmartUpload's request because upload() has already consumed the
        // multipart body; several checked options arrive as several values.
        String vote[] = mySmartUpload.getRequest().getParameterValues("vote");
        try {
        	// The isVote check keeps one ballot per user ID. A missing vote parameter or session
        	// user throws here and is caught below, which sends the user to the error page.
        	if (vote.length > 0 && !VoteDAO.isVote(user.getID())) {
        		for(int i=0;i<vote.length;i++){
        	    VoteDAO.updateVoteValue(Integer.parseInt(vote[i]));
        	    }
        		// This runs only after every option is counted, so a non-numeric value stops the
        		// loop before the voter is recorded.
        		VoteDAO.insertVotePerson(user.getID());
            }
		}catch (Exception e) {
			ExceptionLog.log(e);
			error = "出错：无法提交数据。" + e.toString();
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
			return;
		}
        response.sendRedirect("../vote.jsp");
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException {
		doPost(request, response);
	}
    public void destroy()
    {
    }
}
