/*
 * Handles a multipart sign-up form: it requires a logged-in session user, parses the body with
 * SmartUpload, and then either joins the user to a game or withdraws them through JoinTableDAO.
 * Each outcome, success or failure, is reported by storing text in the session attribute "msg" and
 * redirecting back to the Referer page. Only POST is handled.
 */
package com.brirorio.sitegame;

import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.log.Logger;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class JoinTableServlet extends HttpServlet {

	private static final long serialVersionUID = 1057412968702573034L;

	public JoinTableServlet() {
		super();
	}

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		HttpSession session = request.getSession();
		SiteUser user = (SiteUser)session.getAttribute("user");
		String error = null;
		String caller = request.getHeader("Referer");
		// A user object that is present but flagged as logged out is rejected the same way as no
		// user at all.
		if(user == null || user.isLogout()){
			error = "没有登录。";
			Logger.log(this, error);
			session.setAttribute("msg", error);
			response.sendRedirect(caller);
			return;
		}
		
		// 新建一个SmartUpload对象
		SmartUpload mySmartUpload = new SmartUpload();
		// 上传初始化
		mySmartUpload.initialize(this.getServletConfig(), request, response);
		// 设定上传限制
		// 限制每个上传文件的最大长度。
		mySmartUpload.setMaxFileSize(500 * 1024 * 1024);// 500M
		try{
		// 上传文件
		mySmartUpload.upload();
		} catch(Exception e){
			error = "出错：无法提交数据。"+e.toString();
			Logger.log(this, error);
			session.setAttribute("msg", error);
			response.sendRedirect(caller);
			return;
		}
		// Because the body is multipart, the form fields are read from SmartUpload's request after
		// upload(), not from the servlet request.
		SmartRequest sRequest = mySmartUpload.getRequest();
		String UserMemo = sRequest.getParameter("UserMemo");
		String sgid = sRequest.getParameter("sid");
		String Quit = sRequest.getParameter("Quit");
		if(UserMemo == null)UserMemo = "";
		// A missing sid falls back to game 1. parseInt runs outside the try below, so a
		// non-numeric sid throws out of doPost rather than producing a "msg" message.
		if(sgid == null)sgid = "1";
		int sid = Integer.parseInt(sgid);
		try{
			// A missing Quit or "0" means join; any other value withdraws the sign-up.
			if(Quit==null || Quit.equals("0")){
				JoinTableDAO.joinGame(sid, user.getID(), UserMemo);
				Logger.log(this, "报名成功："+"gameid="+sgid+" User="+user.getID());
				session.setAttribute("msg", "报名成功");
				response.sendRedirect(caller);
			} else{
				JoinTableDAO.rejectGame(sid, user.getID(), UserMemo);
				Logger.log(this, "退出报名成功："+"gameid="+sgid+" User="+user.getID());
				session.setAttribute("msg", "退出报名成功");
				response.sendRedirect(caller);
			}
		} catch(DBException e){
			error = "报名操作失败" + e.toString();
			Logger.log(this, error);
			session.setAttribute("msg", error);
			response.sendRedirect(caller);
		}
	}

	public void destroy() {
	}

}
