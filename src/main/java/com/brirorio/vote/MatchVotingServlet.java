/*
 * Handles a vote submission: it passes the requested ids to the vote update and then redirects to
 * the voting view, or to the error page with the message when the update fails. GET requests run
 * the same code.
 */
package com.brirorio.vote;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.match.MatchVoteDAO;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MatchVotingServlet extends HttpServlet {
	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
		HttpSession session = request.getSession();
		SiteUser user = (SiteUser) session.getAttribute("user");
		String error = "";
		
		String ids = request.getParameter("ids");
		String month = request.getParameter("month");
		try {
			if (ids != null) {
				// The literal text "-1" is appended before the ids go on with 0; requests without
				// ids skip the update entirely.
				ids += "-1";
				MatchVoteDAO.updateVoteValue(ids, 0);
			}
		}catch (Exception e) {
			ExceptionLog.log(e);
			error = "出错：无法提交数据。" + e.toString();
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
			// Returning here avoids a second sendRedirect on a committed response, which would
			// throw IllegalStateException.
			return;
		}
		
		String jsp = "../matchvotingview.jsp";
		// Forwarding month makes the view reopen on the same month.
		if (month != null) {
			jsp +="?month=" +month;
		}
		response.sendRedirect(jsp);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException {
		doPost(request, response);
	}

	public void destroy() {
	}
}
