/*
 * Handles the posted registration and profile form. It builds a SiteUser from the request
 * parameters, checks the posted code against the one stored in the session, then inserts or
 * updates the user through SiteUserDAO. After a successful save it reloads the row by ID, binds it
 * to the session and registers it in LoginuserList, then redirects back to the Referer page or to
 * index.jsp. A save failure redirects to pageerr.jsp with the message; a code mismatch sets a
 * session message and redirects back.
 */
package com.brirorio.common;

import com.brirorio.database.ExceptionLog;
import com.brirorio.forum.Forum;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SiteUserServlet extends HttpServlet {
	private static final long serialVersionUID = -6966639022225421531L;
	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = request.getSession();
		SiteUser user = (SiteUser)session.getAttribute("user");
		String caller = request.getHeader("Referer");// 调用登录前的网页
		String vericode = (String)session.getAttribute("Login_Image_Code");// 验证码
		String error = "";
		SiteUser siteuser = new SiteUser();
		String ID = request.getParameter("ID");
		String LoginName = request.getParameter("username");
		String FullName = request.getParameter("FullName");
		String CityID = request.getParameter("szdq_sublocation");
		String ClassType = request.getParameter("ClassType");
		String PassWord = request.getParameter("passwdmd5");
		String Question = request.getParameter("question");
		String Answer = request.getParameter("answer");
		String Sex = request.getParameter("sex");
		String Email = request.getParameter("email");
		String vericode2 = request.getParameter("validateNum");
		String dan = request.getParameter("dan");

		String RegIP = SiteUser.getIP(request);
		// A positive posted ID is replaced by the session user's ID, or by -1 when no one is
		// logged in, so an update only ever targets the caller's own row. Example: ID=5 posted by
		// session user 9 updates row 9, while the same post with no session user becomes -1 and
		// registers a new account. A missing, zero or negative ID also leads to registration.
		siteuser.ID = ID == null  ? -1 : Integer.parseInt(ID);	
		if(siteuser.ID > 0)
			siteuser.ID = (user == null || user.isLogout()) ? -1 : user.ID;
		siteuser.LoginName = LoginName == null  ? "" : LoginName;
		// An empty full name falls back to the login name.
		siteuser.FullName = FullName == null || FullName.isEmpty() ? LoginName : FullName;
		siteuser.CityID = CityID == null  ? "" : CityID;
		siteuser.ClassType = ClassType == null  ? 1 : Integer.parseInt(ClassType);
		siteuser.PassWord = PassWord == null  ? "" : PassWord;
		siteuser.Question = Question == null  ? "" : Question;
		siteuser.Answer = Answer == null  ? "" : Answer;
		siteuser.Sex = Sex == null  ? 1 : Integer.parseInt(Sex);
		
		siteuser.Email = Email == null  ? "" : Email;
		siteuser.Dan = dan == null  ? "" : dan;
		
		siteuser.RegIP = RegIP == null  ? "" : RegIP;
		siteuser.Validate = 1;

		siteuser.LoginName = Tools._T(siteuser.LoginName);
		siteuser.FullName = Tools._T(siteuser.FullName);
		siteuser.Question = Tools._T(siteuser.Question);
		siteuser.Answer = Tools._T(siteuser.Answer);
		siteuser.Email = Tools._T(siteuser.Email);
		
		int id = siteuser.ID ;
		// The session code is compared case-insensitively and removed once matched, so each code
		// passes only one submission.
		if(vericode != null && vericode.equalsIgnoreCase(vericode2)){				
			session.removeAttribute("Login_Image_Code");
			try{
				if(id <= 0){
					id = SiteUserDAO.saveSiteUser(siteuser);
					// A new registration discards the old session and starts a fresh one before
					// the new user is bound to it; a failure of the forum push is only logged.
					session.invalidate();
					session = request.getSession(true);
					try{
						Forum.pushUserInfor(siteuser.getLoginName());
					}
					catch(Exception e){
						ExceptionLog.log(e);
					}
				}
				else
					SiteUserDAO.updateSiteUser(siteuser);
				// Reloads the user from the database so the session holds the stored row,
				// including columns the form does not set.
				user = SiteUserDAO.getSiteUserByID(id);
				user.setBrowserAddr(request);
				user.setSession(session);		
				session.setAttribute("user",user);
				// 在登录用户列表中登记该用户
				try{
					LoginuserList.addUser(user);
				}catch(Exception e){
					ExceptionLog.log(e);
				}
			}
			catch(Exception e){
				ExceptionLog.log(e);
				try{
					error = "保存注册用户信息出错。" + e.toString();
					Logger.log(this,error);
					// Redirects to the error page and returns early; if that redirect itself
					// fails, control falls through to the normal redirect below.
					response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
					return;
				}
				catch(Exception e1){}
				
			}
			response.sendRedirect(caller == null ? "../index.jsp" : caller);
			return;
		}
		else{
			session.setAttribute("msg","验证码错误！");	      	        
			response.sendRedirect(caller == null ? "../index.jsp" : caller);
			return;
		}
	}

	public void destroy() {
	}
}
