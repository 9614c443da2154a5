/*
 * Handles a bulletin-board note posted as a multipart form. It checks for a logged-in session user
 * and parses the upload with a file-size limit. It then saves the note through BBS.addNote and
 * stores each attached file under the returned note id. Every failure is logged and redirects to
 * the error page with the message in the query string, while success redirects to the board's main
 * page.
 */
package com.brirorio.bbs;

import com.brirorio.common.SiteUser;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartFile;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AddNoteServlet extends HttpServlet {
	private static final long serialVersionUID = -7040113466908831066L;
	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession();
		// The session attribute "user" must hold the logged-in SiteUser; without it nothing is
		// parsed.
		SiteUser user = (SiteUser) session.getAttribute("user");

		String error = "";
		if (user == null) {
			error = "上传文件出错：没有登录。";
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
			return;
		}

		SmartUpload mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(getServletConfig(), request, response);
		// 50 * 1024 * 1024 = 52,428,800 bytes.
		mySmartUpload.setMaxFileSize(50 * 1024 * 1024);

		try {
			mySmartUpload.upload();
		} catch (Exception e) {
			error = "无法上载文件。";
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error=" + Tools._C(error));
			return;
		}

		// Form fields come from mySmartUpload.getRequest() after upload(), since a multipart body
		// is not read through request.getParameter.
		String parentid = mySmartUpload.getRequest().getParameter("parentid");
		String userid = String.valueOf(user.getID());
		String username = user.getLoginName();
		String title = mySmartUpload.getRequest().getParameter("title");
		String content = mySmartUpload.getRequest().getParameter("content");
		String brow = mySmartUpload.getRequest().getParameter("brow");

		if (parentid == null)
			parentid = "";
		if (userid == null)
			userid = "";
		if (username == null)
			username = "";
		if (title == null)
			title = "";
		if (content == null)
			content = "";
		if (brow == null)
			brow = "";
		if (title.equals(""))
			title = "无题";
		// An empty parentid is stored as "0".
		if (parentid.equals(""))
			parentid = "0";

		if (title.equals("") && content.equals(""))
			response.sendRedirect("../bbsmain.jsp");

		long bbsid = 0;
		try {
			// The returned id ties the attachments saved below to this note.
			bbsid = BBS.addNote(parentid, userid, username, title, content, brow);
		} catch (Exception e) {
			error = "保存帖子信息出错()。" + e;
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
			return;
		}

		// 上传附件
		for (int i = 0; i < mySmartUpload.getFiles().getCount(); i++) {
			SmartFile myFile = mySmartUpload.getFiles().getFile(i);
			if (myFile.isMissing())
				continue;

			String myFileName = myFile.getFileName();
			try {
				// Attachments are numbered by their upload slot, so skipped missing slots leave
				// gaps: files in slots 0 and 2 get numbers 1 and 3.
				BBS.SaveAttachment(bbsid, i + 1, myFileName, myFile.getByteArrayInputStream(), myFile.getSize());
			} catch (Exception e) {
				error = "保存帖子附件出错。" + e;
				Logger.log(this, error);
				response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
				// Returning here leaves any later files in the upload unsaved.
				return;
			}
		}

		response.sendRedirect("../bbsmain.jsp");
	}

	public void destroy() {
	}
}
