/*
 * Receives a ZIP of game records along with game, nation and player-class form fields, then starts
 * a Zipupload thread to import it. Status or errors go into the session attribute "msg" before
 * redirecting to the upload page. The request returns as soon as the thread starts; the import's
 * outcome is published by that thread instead.
 */
package com.brirorio.match;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.cymera.SmartFile;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ZipManualUploadServlet extends HttpServlet {
	private static final long serialVersionUID = -7608768169734516971L;
	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
	IOException {
		HttpSession session = request.getSession();
		SiteUser user =(SiteUser) session.getAttribute("user");
		String error = "";
		if(user != null && !user.isLogout())
		{
			SmartUpload mySmartUpload = new SmartUpload();
			//初始化mySmartUpload对象。
			mySmartUpload.initialize(getServletConfig(), request, response);
			mySmartUpload.setMaxFileSize(500 * 1024 * 1024);
			try {
				//上载文件
				mySmartUpload.upload();

			} catch (Exception e) {
				ExceptionLog.log(e);  
				error = "出错：无法提交数据。"+e.toString();
				Logger.log(this, error);
				session.setAttribute("msg", error);
				response.sendRedirect("../matchzipupload.jsp");
				return;
			}
			SmartRequest sRequest = mySmartUpload.getRequest();
			String GameID = sRequest.getParameter("GameGeneral");
			String NationID = sRequest.getParameter("NationID");
			String Playerclass = sRequest.getParameter("Playerclass");
			// Player class defaults to 1 when the field is absent; GameGeneral and NationID have
			// no default.
			if(Playerclass == null)
				Playerclass="1";

			if (mySmartUpload.getFiles().getCount() > 0) {
				// 获得第一个上载文件
				SmartFile myFile = mySmartUpload.getFiles().getFile(0);
				// 检查客户机是否指定一个待上载文件
				if (!myFile.isMissing()) {
					try
					{
						// The IDs are parsed before the thread starts, so a bad number throws here
						// and its text is shown through "msg". The byte stream is handed to the
						// thread, which reads it after this request has finished.
						new Zipupload(myFile.getByteArrayInputStream(), user.getID(),  
								Integer.parseInt(GameID),
								Integer.parseInt(NationID),
								Integer.parseInt(Playerclass)
						).start();

						// This message only reports that the import was started, not that it
						// succeeded.
						session.setAttribute("msg", "上载ZIP棋谱...");
					}catch(Exception e)
					{
						ExceptionLog.log(e);
						session.setAttribute("msg","" +  e.toString());
					}
				}else
					session.setAttribute("msg", "请指定ZIP文件，其中包含SGF等格式的棋谱。");
				response.sendRedirect("../matchzipupload.jsp");
			}

		}else
		{
			error = "没有登录。";
			Logger.log(this, error);
			session.setAttribute("msg",error);
			response.sendRedirect("../matchzipupload.jsp");
		}
	}

	public void destroy() {
	}
}
