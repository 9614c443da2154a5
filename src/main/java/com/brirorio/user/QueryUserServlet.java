/*
 * Handles the admin user search form. The multipart POST body is parsed with SmartUpload, and its
 * search fields are passed to UserManagerDAO.getUserByConditions. The matching users reach the
 * manager page through the session attribute userList rather than the request. An upload failure
 * returns to the referring page with a session message, and a query failure goes to the shared
 * error page.
 */
package com.brirorio.user;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class QueryUserServlet extends HttpServlet {

	private static final long serialVersionUID = -8729661039029291L;
	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		HttpSession session = request.getSession();
		String error = "";
		// 获取当前页面的绝对路径
		String caller = request.getHeader("Referer");
		// Without a Referer header, the upload-failure redirect falls back to the user manager
		// page.
		if (caller == null)
			caller = "../manager/user_manager.jsp";

		SmartUpload mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(getServletConfig(), request, response);
		// The limit works out to 50 * 10 * 1024 * 1024 = 524,288,000 bytes.
		mySmartUpload.setMaxFileSize(50 * 10 * 1024 * 1024);

		try {
			// This must run before getRequest, because the fields only exist once the body has
			// been parsed.
			mySmartUpload.upload();
		} catch (Exception e) {
			error = new StringBuilder().append("出错：无法提交数据。").append(e.toString())
					.toString();
			Logger.log(this, error);
			session.setAttribute("msg", error);
			response.sendRedirect(caller);
			return;
		}

		SmartRequest sRequest = mySmartUpload.getRequest();
		String userName = sRequest.getParameter("username");
		String nameIsBlur = sRequest.getParameter("userq");
		String beginTime = sRequest.getParameter("regBeginTime");
		String endTime = sRequest.getParameter("regEndTime");
		String email = sRequest.getParameter("mail");
		String emailIsBlur = sRequest.getParameter("mailq");
		List<SiteUser> list = null;
		try {
			// Both blur flags must be integer strings. A missing or non-numeric userq or mailq
			// makes parseInt throw, which lands in the catch below.
			list = UserManagerDAO.getUserByConditions(userName, Integer.parseInt(nameIsBlur),
					beginTime, endTime, email, Integer.parseInt(emailIsBlur));
		} catch (Exception ex) {
			ExceptionLog.log(ex);
			error = new StringBuilder().append("出错：查询用户数据。").append(ex.toString())
					.toString();
			Logger.log(this, error);
			response.sendRedirect(new StringBuilder().append("../pageerr.jsp?error=")
					.append(Tools.URLencoder(error)).toString());
			return;
		}
		// The list survives the redirect only because it is stored in the session, where the
		// manager page reads userList.
		session.setAttribute("userList", list);
		response.sendRedirect("../manager/user_manager.jsp");
	}

	public void destroy() {
	}
}
