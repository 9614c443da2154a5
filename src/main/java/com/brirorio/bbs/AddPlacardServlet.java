/*
 * Handles a posted notice form. It checks the required fields and passes each text through
 * Tools._T. It then adds a new notice or updates an existing one through BBS, depending on whether
 * an id was sent. Every path ends in a redirect: to the notice page on success or bad input, or to
 * the error page with the URL-encoded failure message.
 */
package com.brirorio.bbs;

import com.brirorio.log.Logger;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddPlacardServlet extends HttpServlet {
	private static final long serialVersionUID = 414192934165751366L;
	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String declarer = request.getParameter("declarer");
		String declaretime = request.getParameter("declaretime");
		String title = request.getParameter("title");
		String secondtitle = request.getParameter("secondtitle");
		String content = request.getParameter("content");
		String userid = request.getParameter("userid");
		String published = request.getParameter("published"); // 是否发布的标志
		String id = request.getParameter("id");

		if ((declarer == null) || (userid == null) || (title == null) || (content == null)) {
			response.sendRedirect("../placard.jsp");
			return;
		}

		System.out.println("Debug:" + "published: " + ((published == null) ? "null" : published));
		if (published == null)
			published = "1";

		declarer = Tools._T(declarer).trim();
		declaretime = Tools._T(declaretime).trim();
		title = Tools._T(title).trim();
		secondtitle = Tools._T(secondtitle).trim();
		// content is not trimmed, unlike the other fields, so its leading and trailing whitespace
		// is stored unchanged.
		content = Tools._T(content);

		// This runs after trimming, so a title of only spaces counts as empty. Such a title is
		// rejected only when content is also empty; otherwise it is replaced by a default title.
		if (title.equals("") && content.equals("")) {
			response.sendRedirect("../placard.jsp");
			return;
		}

		if (title.equals(""))
			title = "无题";

		try {
			// With no id a new notice is added and userid is stored; with an id the existing
			// notice is updated and userid is not passed.
			if (id == null)
				BBS.addPlacard(declarer, declaretime, title, secondtitle, content, userid, published);
			else
				BBS.updatePlacard(id, declarer, declaretime, title, secondtitle, content, published);
		} catch (Exception e) {
			String error = "保存公告出错()。" + e;
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
			return;
		}

		response.sendRedirect("../placard.jsp");
	}

	public void destroy() {
	}
}
