/*
 * Handles a GET that deletes one user chosen by the "id" parameter, then redirects to the user
 * maintenance page, or to the error page with a URL-encoded message if the delete throws.
 */
package com.brirorio.maintenance;

import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteUserServlet extends HttpServlet {
	private static final long serialVersionUID = 8467584342790485455L;
	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String id = request.getParameter("id");
		String error = "";
		try {
			Users.DeleteUserById(id);
		} catch (Exception e) {
			ExceptionLog.log(e);
			// The fixed prefix is joined with the exception's toString so the error page shows the
			// cause.
			error = "删除用户信息出错。" + e;
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
			return;
		}
		response.sendRedirect("../maintenance_users.jsp");
	}

	public void destroy() {
	}
}
