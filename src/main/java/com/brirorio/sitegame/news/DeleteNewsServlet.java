/*
 * Deletes the news item named by the "newsid" request parameter when the session holds a logged-in
 * user, then redirects back to the news page; POST and GET run the same handling.
 */
package com.brirorio.sitegame.news;

import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteNewsServlet extends HttpServlet {
	private static final long serialVersionUID = 1553420183313010187L;

	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// POST requests reuse the GET logic unchanged.
		this.doGet(req, resp);
	}

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		SiteUser user = (SiteUser) req.getSession().getAttribute("user");
		if (user == null || user.isLogout()) {
			String error = "没有登录。";
			Logger.log(this, error);
			// The message goes into the session rather than the request so it survives the
			// redirect.
			req.getSession().setAttribute("msg", error);
			resp.sendRedirect("../gamenews.jsp");
			return;
		}
		String newsId = req.getParameter("newsid");
		// Database errors are logged and swallowed, so the user is redirected exactly as on
		// success.
		try {
			NewsDAO.deleteNews(newsId);
		} catch (DBException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		}
		resp.sendRedirect("../gamenews.jsp");
	}
}
