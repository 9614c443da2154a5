package com.brirorio.configure;

import com.brirorio.common.SiteUser;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UpdatePrivilegeServlet extends HttpServlet {

	private static final long serialVersionUID = -8738747094382223732L;

	/**
	 * Constructor of the object.
	 */
	public UpdatePrivilegeServlet() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
	}

	/**
	 * The doPost method of the servlet. <br>
	 * 
	 * Updates the privileges of a user from the submitted form.
	 * 
	 * @param request
	 *            the request send by the client to the server
	 * @param response
	 *            the response send by the server to the client
	 * @throws ServletException
	 *             if an error occurred
	 * @throws IOException
	 *             if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		HttpSession session = request.getSession();
		SiteUser user = (SiteUser) session.getAttribute("user");
		String error = "";
		if (user == null) {
			error = "更改用户权限出错：没有登录。";
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error="
					+ Tools.URLencoder(error));
			return;
		}
		try {
			if (!user.hasPrivilege("Privilege.admin"))
				error = "更改用户权限出错：没有权限。";
		} catch (Exception e) {
			error = "更改用户权限出错。" + e;
		}
		if (!error.equals("")) {
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error="
					+ Tools.URLencoder(error));
			return;
		}

		String Userid = request.getParameter("Userid");
		String PrivilegeNumString = request.getParameter("PrivilegeNum");
		int PrivilegeNum = Integer.parseInt(PrivilegeNumString);
		for (int i = 1; i <= PrivilegeNum; i++) {
			String FunctionName = request.getParameter("FunctionName" + i);
			String value = request.getParameter("Privilege" + i);
			boolean has = true;
			if (value == null)
				has = false;
			try {
				Privilege.UpdatePrivilege(Userid, FunctionName, has);
			} catch (Exception e) {
				error = "更改用户权限出错。" + e;
				Logger.log(this, error);
				response.sendRedirect("../pageerr.jsp?error="
						+ Tools.URLencoder(error));
				return;
			}
		}
		response.sendRedirect("../manager/manager_privilege_new.jsp?userid="
				+ Userid);
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
	}

}
