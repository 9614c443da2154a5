/*
 * Takes a multipart bug-report form and, through BugDAO, either records a new report or marks an
 * existing report as processed when a logged-in user sends bugid. The reporter is the session
 * user's name, or tourist when there is no user or the user has logged out. Success redirects to
 * the report page; failures redirect to the error page with a URL-encoded message.
 */
package com.brirorio.bug;

import com.brirorio.common.SiteUser;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BugSaveServlet extends HttpServlet {
	private static final long serialVersionUID = 1196384435014442618L;
	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession();
		SiteUser user = (SiteUser) session.getAttribute("user");
		String error = "";

		SmartUpload mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(getServletConfig(), request, response);
		// 500 * 1024 * 1024 lets an uploaded file be up to 524,288,000 bytes.
		mySmartUpload.setMaxFileSize(500 * 1024 * 1024);
		try {
			mySmartUpload.upload();
		} catch (Exception e) {
			error = "出错：无法提交数据。" + e.toString();
			Logger.log(this, error);
			response
					.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
			return;
		}

		// Fields are read from SmartUpload's parsed request, not the servlet request, because the
		// body is multipart.
		SmartRequest sRequest = mySmartUpload.getRequest();
		String BugID = sRequest.getParameter("bugid"), BugInfo = sRequest
				.getParameter("textinfo");
		int Finish = 0;
		String Type = sRequest.getParameter("bugtype"), ReportPerson = "";

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String ReportTime = formatter.format(cal.getTime());

		if (user != null) {
			if (!user.isLogout())
				ReportPerson = user.getUserName();
			else
				ReportPerson = "tourist";
		} else {
			ReportPerson = "tourist";
		}

		// Only closing a report requires a login; new reports are accepted from anyone.
		if (BugID != null && (user == null || user.isLogout())) {
			error = "出错：请先登录。";
			response
					.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
			return;
		}

		try {

			if (BugID != null)
				BugDAO.updateBug(Integer.parseInt(BugID));
			else {
				BugBean bb = new BugBean();

				bb.BugInfo = BugInfo;
				bb.Finish = Finish;
				// A missing or non-numeric bugtype makes parseInt throw, and the catch below sends
				// the user to the error page.
				bb.Type = Integer.parseInt(Type);
				bb.ReportPerson = ReportPerson;
				bb.ReportTimeString = ReportTime;

				BugDAO.saveBug(bb);
			}

		} catch (Exception e) {
			try {
				error = "保存选手信息出错。" + e.toString();
				Logger.log(this, error);
				response.sendRedirect("../pageerr.jsp?error="
						+ Tools.URLencoder(error));
				return;
			} catch (Exception e1) {
			}
		}

		response.sendRedirect("../bugreport3.jsp");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is handled exactly like POST.
		doPost(request, response);
	}

	public void destroy() {
	}
}
