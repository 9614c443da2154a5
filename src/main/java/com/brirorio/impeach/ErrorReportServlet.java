/*
 * Accepts an error report posted as multipart form data and saves it as unprocessed under the
 * session user. It then redirects to the match or player page the report concerns. Upload or save
 * failures are logged and redirected to the error page with the URL-encoded message.
 */
package com.brirorio.impeach;

import com.brirorio.common.SiteUser;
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

public class ErrorReportServlet extends HttpServlet {
	private static final long serialVersionUID = -4277032333144409491L;
	//Servlet type
    static final String CONTENT_TYPE = "text/html; charset=GBK";

    //Initialize global variables
    public void init() throws ServletException {
    }

    //只处理POST方法
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The session must hold a "user" attribute, because user.getID() is called below without a
        // null check.
        HttpSession session = request.getSession();
        SiteUser user = (SiteUser)session.getAttribute("user");
        String error = "";

    	// The body is multipart, so fields are read from SmartUpload's SmartRequest instead of
    	// request.getParameter, and only after upload() succeeds.
    	SmartUpload mySmartUpload = new SmartUpload();
    	mySmartUpload.initialize(this.getServletConfig(), request, response);
    	//设定上传文件最大长度为500M
    	mySmartUpload.setMaxFileSize(500L * 1024 * 1024);
    	try {
    		mySmartUpload.upload();
    	} catch(Exception e) {
    		ExceptionLog.log(e);
    		error = "出错：无法提交数据。" + e.toString();
    		Logger.log(this, error);
    		response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
    		return;
    	}
        SmartRequest sRequest = mySmartUpload.getRequest();

		ErrorReport errorreport = new ErrorReport();
        String TypeChar = sRequest.getParameter("TypeChar");
        String ConnectID = sRequest.getParameter("ConnectID");
        String Description = sRequest.getParameter("Description");
		// Missing fields default to "" or 0. A ConnectID that is not a number throws
		// NumberFormatException out of doPost before anything is saved.
		errorreport.TypeChar = TypeChar == null ? "" : TypeChar;
        errorreport.ConnectID = ConnectID == null ? 0 : Integer.parseInt(ConnectID);
		errorreport.Description = Description == null ? "" : Description;
		errorreport.ReportUserID = user.getID();
		//未处理
		errorreport.Processed = 0;

		try {
			ErrorReportDAO.saveErrorReport(errorreport);
		} catch (Exception e) {
			ExceptionLog.log(e);
			try {
				error = "保存纠错报告信息出错。" + e.toString();
				Logger.log(this, error);
				response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
				return;
			} catch (Exception e1) {
			}
		}

        // The type code is compared case-sensitively here, although setProcessState ignores case.
        // Unknown codes go to the index page.
        if (errorreport.TypeChar.equals("DJ")) {
        	response.sendRedirect("../matchinfor.jsp?id="+errorreport.ConnectID);
        	return;
        } else if (errorreport.TypeChar.equals("QS")) {
        	response.sendRedirect("../playerinfor.jsp?id="+errorreport.ConnectID);
        	return;
        }
        response.sendRedirect("../index.jsp");
    }

    //Clean up resources
    public void destroy() {
    }
}
