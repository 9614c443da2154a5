/*
 * Deletes one news item on request from a logged-in session user, then sends the browser back to
 * the news list page. POST is handled exactly like GET, and every path ends in a redirect to the
 * same page.
 */
package com.brirorio.news;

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

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {doGet(req,resp);

	}

	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		SiteUser user = (SiteUser) req.getSession().getAttribute("user");
		// The session must hold a user who has not logged out; otherwise the message is left in
		// the session under "msg" for the next page.
		if (user == null || user.isLogout()) {
			String error = "没有登录。";
			Logger.log(this, error);
			req.getSession().setAttribute("msg", error);
			resp.sendRedirect("../news/news.jsp");
			// Returning here keeps the delete from running after the redirect has been sent.
			return;
		}
		// The id is passed to the DAO as the raw request string, with no parsing here.
		String newsId = req.getParameter("newsid");
		try {
			NewsDAO.deleteNews(newsId);
		} catch (DBException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		}
		// Reached after both success and caught failures, so the client sees the same page either
		// way.
		resp.sendRedirect("../news/news.jsp");
	}

}
