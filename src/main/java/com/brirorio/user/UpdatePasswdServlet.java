/*
 * Stores a new password value for one user, taken from the plain request parameters _userid and
 * passwdmd5. It then sends the browser back to that user's edit page with pwmessage=ok, or to the
 * shared error page if anything throws. GET requests take the same path.
 */
package com.brirorio.user;

import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UpdatePasswdServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	public void init() throws ServletException
	{
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		String userId = request.getParameter("_userid");
		String passwdmd5 = request.getParameter("passwdmd5");
		
		try
		{
			// If either parameter is absent, the update is skipped, yet the redirect after the try
			// still runs with pwmessage=ok.
			if (userId != null && passwdmd5 != null)
				UserManagerDAO.updateUserPasswd(passwdmd5, Integer.parseInt(userId));
		}
		catch(Exception e)
		{
			ExceptionLog.log(e);
			String error = new StringBuilder().append("出错：无法提交数据。").append(e.toString()).toString();
			Logger.log(this, error);
			response.sendRedirect(new StringBuilder().append("../pageerr.jsp?error=").append(Tools.URLencoder(error)).toString());
			return;
		}
		// userId is appended unencoded, so it reaches the page exactly as it was submitted.
		response.sendRedirect(new StringBuilder().append("../manager/user_edit.jsp?userId=").append(userId).append("&pwmessage=ok").toString());
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	public void destroy()
	{
	}
}
