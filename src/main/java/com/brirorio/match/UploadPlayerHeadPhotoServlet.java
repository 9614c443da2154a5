/*
 * Takes a multipart upload of a player's head photo from a logged-in session user and hands the
 * first file's bytes, with the PlayerID and Title form fields, to PlayerDAO.savePlayerHeadPhoto.
 * On success it redirects back to that player's info page. On an upload or save failure it
 * redirects there with the error message URL-encoded in the query. Requests without a logged-in
 * user go to the error page instead.
 */
package com.brirorio.match;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartFile;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UploadPlayerHeadPhotoServlet extends HttpServlet {
    static final String CONTENT_TYPE = "text/html; charset=GBK";

    public void init() throws ServletException {
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
    	HttpSession session = request.getSession();
    	SiteUser user =(SiteUser) session.getAttribute("user");
    	String error = "";
    	// The session's "user" attribute must exist and not be marked logged out before any upload
    	// parsing happens.
    	if(user != null && !user.isLogout())
    	{
    		SmartUpload mySmartUpload = new SmartUpload();
    		//初始化mySmartUpload对象。
    		mySmartUpload.initialize(getServletConfig(), request, response);
    		// 500 * 1024 * 1024 is 524,288,000 bytes, which still fits in an int.
    		mySmartUpload.setMaxFileSize(500 * 1024 * 1024);
    		try {
    			//上载文件
    		    mySmartUpload.upload();

    		} catch (Exception e) {
    			ExceptionLog.log(e);  
    			error = "出错：无法提交数据。"+e.toString();
    			Logger.log(this, error);
    			// Returning right after the redirect stops the code below from reading a request
    			// that failed to parse.
    			response.sendRedirect("../playerinfor.jsp?error=" + Tools.URLencoder(error));
    			return;
    		}
    		SmartRequest sRequest = mySmartUpload.getRequest();
    		String PlayerID = sRequest.getParameter("PlayerID");
    		String Title = sRequest.getParameter("Title");
    		
    		// Only the first file part is used; with no file, or an empty file field, the user is
    		// still sent back to the player page without an error.
    		if (mySmartUpload.getFiles().getCount() > 0) {
    		    // 获得第一个上载文件
    		    SmartFile myFile = mySmartUpload.getFiles().getFile(0);
    		    // 检查客户机是否指定一个待上载文件
    		    if (!myFile.isMissing()) {
    		    	String photoFileName = myFile.getFileName();
    		    	try
    		    	{
    		    		ByteArrayInputStream bais = myFile.getByteArrayInputStream();
    		    		int length = myFile.getSize();
    		    		// A missing or non-numeric PlayerID makes parseInt throw, which the catch
    		    		// below reports the same way as a failed save.
    		    		PlayerDAO.savePlayerHeadPhoto(Integer.parseInt(PlayerID), Title, bais, length, photoFileName, user);
    		    	}catch(Exception e)
    		    	{
        				ExceptionLog.log(e);
        				e.printStackTrace();
    		    		error = "上载棋手头像出错 "+e.toString();
        				Logger.log(this, error);
        				response.sendRedirect("../playerinfor.jsp?error=" + Tools.URLencoder(error)+
										"&id="+PlayerID);
						return;
    		    	}
    		    	
    		    }
    		}
    		response.sendRedirect("../playerinfor.jsp?id="+PlayerID);
    		
    	}else
    	{
    		error = "没有登录。";
			Logger.log(this, error);
			response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
    	}
    }

    public void destroy() {
    }
}
