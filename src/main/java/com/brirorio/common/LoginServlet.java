/*
 * Handles the web login form posted with userid and passwdmd5. Any earlier login held in the
 * session is taken off LoginuserList, then the user is loaded and checked with checkValide. Every
 * outcome ends in a redirect to the referring page, or to ../index.jsp when there is none, and
 * error text is left in the session attribute "message". On success the old session is replaced by
 * a new one bound to the user, who is added to the online list.
 */
package com.brirorio.common;

import com.brirorio.database.ExceptionLog;
import com.brirorio.forum.Forum;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginServlet extends HttpServlet {
  
  private static final long serialVersionUID = -5002796953361366604L;
  static final String CONTENT_TYPE = "text/html; charset=GBK";
  
  public void init() throws ServletException {
  }
  
  public void doPost(HttpServletRequest request, HttpServletResponse response) 
      throws ServletException, IOException {
    String username = request.getParameter("userid");
    String userPasswordmd5=request.getParameter("passwdmd5");
    HttpSession session = request.getSession();
    String msg = "";
    if(username!=null) username=Tools._T(username);
    String caller = request.getHeader("Referer");
    if(caller==null) caller="../index.jsp";
    SiteUser user = (SiteUser)session.getAttribute("user");
    if(user!=null && !user.isLogout()) //若此用户已登录
    {                           //先把它移出用户列表
    	LoginuserList.removeUser(user);//session尚未失效！
    }
    user = SiteUser.getLogoutUser();	//未登录用户放入session
    									//此后若数据库中出错，session中也是此退出用户对象，而不是null
    session.setAttribute("user", user);
    try{
    	 user=SiteUserDAO.getSiteUserByName(username);
	}catch(Exception e){
		ExceptionLog.log(e);
	    msg="Login error.";
        session.setAttribute("message", e.toString());
	    response.sendRedirect(caller); 
		return;
	}
    
	user.setBrowserAddr(request);
	
    int checkresult=user.checkValide(userPasswordmd5);
	// Result 0 is a normal login and 7 one that must change its password; both count as valid
	// here, while doServerLogin in Login accepts only 0.
	if(checkresult==0||checkresult==7){	//登录正确
		if(LoginuserList.isMaxLimit()){
			msg=Tools.URLencoder("用户已满，请稍后再试！");
            session.setAttribute("message", msg);
		    response.sendRedirect(caller);  
	    	return;
		}
		// Replacing the session gives the user a fresh one and drops the logged-out placeholder
		// stored earlier.
		session.invalidate();
		session = request.getSession(true);
		user.setSession(session);
		session.setAttribute("user", user);
		try{
			LoginuserList.addUser(user); 	//添加至在线用户列表
		}catch(Exception e){
	    	ExceptionLog.log(e);
	    	msg=Tools.URLencoder("添加用户列表出错："+e.getMessage());
	        session.setAttribute("message", msg);
		    response.sendRedirect(caller);  
			return;
		}
		// A forced password change goes straight to the change page, skipping the login record and
		// the admin push below.
		if(checkresult==7){ //需要修改口令
			user.log("changepassword");
			response.sendRedirect("../userchangepassword.jsp?userid="+user.getID()); 
			return;
		}
    	SiteUserDAO.recordLoginInfor(user.getID()); //记录登录信息
		try{
			// Only administrators trigger the push; its failures are logged and still end in the
			// redirect.
			if (user.hasPrivilege("Privilege.admin")){
				Forum.pushAllUserInfor();
			}
		}catch(Exception e){//只记录异常
			ExceptionLog.log(e);
		}
	    response.sendRedirect(caller); 
	    return;
	}else if (checkresult==1){
		msg="User Name not Exsists!";		//用户名不存在
	    session.setAttribute("message", msg);
	    response.sendRedirect(caller);  

	}else if (checkresult==2){
		msg="Invalidate User Name!";		//帐号失效
        session.setAttribute("message", msg);
	    response.sendRedirect(caller);  

	}else{
		msg="Error Password!";
        session.setAttribute("message", msg);
	    response.sendRedirect(caller); 
	}
  }
  public void destroy() {
  }
}
