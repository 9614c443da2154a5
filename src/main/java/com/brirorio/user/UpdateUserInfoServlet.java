/*
 * Saves an administrator's edits to a user's profile. The multipart form is parsed by SmartUpload,
 * and its fields are copied into a SiteUser for the core account data and a SiteUserExtend for
 * contact and personal details. Both objects are passed together to
 * UserManagerDAO.updateSiteUserInfo. Success returns to the user's edit page with usermessage=ok.
 * A missing userid_ or a failed update goes to the shared error page, and an upload failure goes
 * back to the Referer with a session message. GET requests are handled the same way.
 */
package com.brirorio.user;

import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserExtend;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UpdateUserInfoServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;

	public void init() throws ServletException
	{
	}

	public void doPost(HttpServletRequest sRequest, HttpServletResponse response) throws ServletException, IOException
	{
		// 获取当前页面的绝对路径
		String caller = sRequest.getHeader("Referer");
		SiteUser siteuser = new SiteUser();
		
		HttpSession session = sRequest.getSession();
		SmartUpload mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(getServletConfig(), sRequest, response);
		// This is the same limit as the search form: 524,288,000 bytes.
		mySmartUpload.setMaxFileSize(50 * 10 * 1024* 1024);
		try
		{
			mySmartUpload.upload();
		}
		catch (Exception e)
		{
			String error = new StringBuilder().append("出错：无法提交数据。").append(e.toString()).toString();
			Logger.log(this, error);
			session.setAttribute("msg", error);
			response.sendRedirect(caller);
			return;
		}
		
		// From here on, request is the parsed multipart data, while the servlet request is the
		// parameter named sRequest.
		SmartRequest request = mySmartUpload.getRequest();
		String ID = request.getParameter("userid_");
		String LoginName = request.getParameter("username_");
		String FullName = request.getParameter("FullName");
		String CityID = request.getParameter("szdq_sublocation");
		String ClassType = request.getParameter("ClassType");
		String Question = request.getParameter("question");
		String Answer = request.getParameter("answer");
		String Sex = request.getParameter("sex");
		String Email = request.getParameter("email");
		
		// ID, ClassType and Sex go through parseInt outside any try, so a non-numeric value throws
		// out of doPost instead of reaching the error page. Absent values default to -1, 1 and 1.
		siteuser.setID(ID == null ? -1 : Integer.parseInt(ID));
		siteuser.setLoginName(LoginName == null ? "" : LoginName);
		// When FullName is absent, the login name parameter is used as it is, so the value stays
		// null if username_ is also missing.
		siteuser.setFullName(FullName == null ? LoginName : FullName);
		siteuser.setCityID(CityID == null ? "" : CityID);
		siteuser.setClassType(ClassType == null ? 1 : Integer.parseInt(ClassType));
		siteuser.setQuestion(Question == null ? "" : Question);
		siteuser.setAnswer(Answer == null ? "" : Answer);
		siteuser.setSex(Sex == null ? 1 : Integer.parseInt(Sex));
		siteuser.setEmail(Email == null ? "" : Email);
		
		SiteUserExtend sue = new SiteUserExtend();
		String industry = request.getParameter("industry");
		String duty = request.getParameter("duty");
		String education = request.getParameter("education");
		String monthlyPlay = request.getParameter("monthlyPlay");
		String marriage = request.getParameter("mariarge");
		String qq = request.getParameter("qq");
		String icq = request.getParameter("icq");
		String msn = request.getParameter("msn");
		String phone = request.getParameter("phone");
		String address = request.getParameter("address");
		String postalcode = request.getParameter("postalcode");
		
		// Each absent extended field becomes an empty string, so the DAO receives non-null text
		// for all of them.
		sue.setIndustry(industry == null ? "" : industry);
		sue.setDuty(duty == null ? "" : duty);
		sue.setEducation(education == null ? "" : education);
		sue.setMonthlyPlay(monthlyPlay == null ? "" : monthlyPlay);
		sue.setMarriage(marriage == null ? "" : marriage);
		sue.setQQ(qq == null ? "" : qq);
		sue.setICQ(icq == null ? "" : icq);
		sue.setMSN(msn == null ? "" : msn);
		sue.setPhone(phone == null ? "" : phone);
		sue.setAddress(address == null ? "" : address);
		sue.setPostalcode(postalcode == null ? "" : postalcode);
		
		try
		{
			// The ID check comes only after both objects are built. A null ID has already set the
			// SiteUser ID to -1, but no update is attempted.
			if (ID != null)
			{
				UserManagerDAO.updateSiteUserInfo(siteuser, sue);
				response.sendRedirect(new StringBuilder().append("../manager/user_edit.jsp?userId=").append(ID).append("&usermessage=ok").toString());
			}
			else
			{
				response.sendRedirect(new StringBuilder().append("../pageerr.jsp?error=").append(Tools.URLencoder("userId should be not null")).toString());
			}
		}
		catch (Exception e)
		{
			ExceptionLog.log(e);
			String error = new StringBuilder().append("出错：无法提交数据。").append(e.toString()).toString();
			Logger.log(this, error);
			response.sendRedirect(new StringBuilder().append("../pageerr.jsp?error=").append(Tools.URLencoder(error)).toString());
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		doPost(request, response);
	}

	public void destroy()
	{
	}
}
