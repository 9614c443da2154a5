/*
 * Converts a stored attachment to HTML via WordTool, choosing the method from the "type"
 * parameter, then redirects the browser to the generated file or to the error page.
 */
package com.brirorio.util.msoffice;

import com.brirorio.common.MyException;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WordToolServlet extends HttpServlet {

	public void init() throws ServletException {
	}

	/**
	 * A missing type parameter causes a NullPointerException inside the try block, which leads to
	 * the error page; attachmentid is not used for "sharefile".
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession();
		String type = request.getParameter("type");
		String id = request.getParameter("id");
		String attachmentid = request.getParameter("attachmentid");
		try {
			String htmlpath = null;
			if ((type.equalsIgnoreCase("message")) || (type.equalsIgnoreCase("msg"))) {
				htmlpath = WordTool.MessageAttachmentAsHtml(session, id, attachmentid);
			} else if (type.equalsIgnoreCase("note")) {
				htmlpath = WordTool.NotifactionAttachmentAsHtml(session, id, attachmentid);
			} else if (type.equalsIgnoreCase("sharefile")) {
				htmlpath = WordTool.ShareFileAsHtml(session, id);
			} else if (type.equalsIgnoreCase("flow")) {
				htmlpath = WordTool.FlowAttachmentAsHtml(session, id, attachmentid);
			} else if (type.equalsIgnoreCase("knowledge")) {
				htmlpath = WordTool.KnowledgeAttachmentAsHtml(session, id, attachmentid);
			} else if (type.equalsIgnoreCase("bbs")) {
				htmlpath = WordTool.BBSAttachmentAsHtml(session, id, attachmentid);
			} else {
				throw new MyException("类型指定错误[" + type + "]");
			}
			// The cached path is relative to the application root, so "../" steps up from the
			// servlet's path.
			response.sendRedirect("../" + htmlpath);
		} catch (Exception e) {
			ExceptionLog.log(e);
			// Every failure is logged, then reported through the error page with the type and the
			// exception text URL-encoded into the query string.
			response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder("转换错误！【" + type + "】 <br>" + e.toString()));
		}
	}

	public void destroy() {
	}
}
