/*
 * Saves a logged-in user's joseki comment sent as a multipart form: it checks the session user,
 * parses the upload, passes Step, Comment, LetterList and the user ID to
 * JosekiCommentDAO.updateJosekiComment, and calls addJosekiComment when that update returns 0.
 * Every failure stores its message in the session attribute "msg" and sends the user back to the
 * Referer page.
 */
package com.caltazo;

import com.brirorio.common.SiteUser;
import com.brirorio.log.Logger;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class JosekiCommentEditServlet extends HttpServlet {

	private static final long serialVersionUID = -5549927249970368462L;

	public void init() throws ServletException {
		
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET is served exactly like POST, so a plain link reaches the same save logic.
		doPost(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession();
		SiteUser user = (SiteUser) session.getAttribute("user");		
		String error = null;
		String caller = request.getHeader("Referer");
		
		// Checked before any upload is parsed, so requests without a logged-in user never reach
		// the database.
		if(user == null || user.isLogout()) {
			error = "没有登录。";
			Logger.log(this, error);
			session.setAttribute("msg", error);
			
			response.sendRedirect(caller);
			return;
		}
		
		SmartUpload mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(getServletConfig(),request,response);
		
		//设置上传限制,最大500M
		mySmartUpload.setMaxFileSize(500L*1024*1024);
		
		//上传
		try {
			// The form fields are read afterwards from mySmartUpload.getRequest(), so this parse
			// has to succeed first; when it fails, nothing is saved.
			mySmartUpload.upload();
		} catch(Exception e) {
			error = "出错：无法提交数据。" + e.toString();
			Logger.log(this, error);
			session.setAttribute("msg", error);
			
			response.sendRedirect(caller);
			return;
		}
		
		//取得用户填写的信息
		SmartRequest sRequest = mySmartUpload.getRequest();
		String step = sRequest.getParameter("Step");
		String Comment = sRequest.getParameter("Comment");
		String LetterList = sRequest.getParameter("LetterList");
		
		// A missing Step becomes the empty string before it reaches the DAO and the log text.
		if(step == null) step = "";
		
		//提交到数据库；没有可更新的记录时新增
		try {
			int update = JosekiCommentDAO.updateJosekiComment(step, Comment, LetterList, user.getID());
			
			if(update == 0) {
				JosekiCommentDAO.addJosekiComment(step, Comment, LetterList, user.getID());
			}
		} catch (Exception e) {
			error = "修改注释操作失败。step=" + step + " Comment=" + Comment
				+ "LetterList=" + LetterList + " User=" + user.getID() + e.toString();
			Logger.log(this, error);
			session.setAttribute("msg", error);
			
			// A database failure still falls through to the redirect below, with the error left in
			// the session.
			e.printStackTrace();
		}
		
		response.sendRedirect( caller == null ? "../matchstartingstep4.jsp" : caller );
	}

	public void destroy() {
		
	}

}
