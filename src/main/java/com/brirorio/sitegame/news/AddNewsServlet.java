package com.brirorio.sitegame.news;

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

/**
 * Handles a multipart form that stores one news item plus its attached files for a logged-in user.
 */
public class AddNewsServlet extends HttpServlet {

	private static final long serialVersionUID = 4809564387371854682L;

	/**
	 * Constructor of the object.
	 */
	public AddNewsServlet() {
		super();
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		

		HttpSession session = request.getSession();

		SiteUser user = (SiteUser)session.getAttribute("user");
		
		String caller = request.getHeader("Referer");
		// Only a session user who has not logged out may post. Anyone else is sent back to the
		// Referer with a message.
		if(user!=null&&!user.isLogout())
		{
			SmartUpload mySmartUpload = new SmartUpload();

			// Initialization
			mySmartUpload.initialize(this.getServletConfig(), request, response);
			// In bytes (50M)
			long size = 50 * 1024 * 1024;
			mySmartUpload.setMaxFileSize(size);
	
			// If upload() fails, the message goes into the session and the request ends before
			// anything is written.
			try {
				mySmartUpload.upload();
			} catch (Exception e) {
				ExceptionLog.log(e);
				e.printStackTrace();
				String msg = e.toString();
				session.setAttribute("msg", msg);
				response.sendRedirect("../gamenews.jsp");
				return;
			}
			SmartRequest sRequest = mySmartUpload.getRequest();
			String title = sRequest.getParameter("title");
			String content = sRequest.getParameter("content");
			String gameid = sRequest.getParameter("GameDetail");
			// Missing text fields become empty strings. A missing GameDetail becomes -1, and a
			// non-numeric one throws below before anything is stored.
			if (title == null) {
				title = "";
			}
			if (content == null) {
				content = "";
			}
			if(gameid==null)
			{
				gameid="-1";
			}

			try {
				//write into datastore
				int NewsID = NewsDAO.addNewsContent(title, content,Integer.parseInt(gameid),user.getID());

				for (int i = 0; i < mySmartUpload.getFiles().getCount(); i++) {
					SmartFile myFile = mySmartUpload.getFiles().getFile(i);
					// If it is not a missing file (not uploaded)
					if (!myFile.isMissing()) {
						// The photo's name comes from a companion field named after the file field
						// plus "_des". It falls back to the uploaded file name.
						String filename = sRequest.getParameter(myFile.getFieldName() + "_des");
						if(filename==null)
						{
							filename = myFile.getFileName();
						}
						NewsDAO.addNewsPhoto(NewsID, filename, myFile.getFileExt(), 0,0,myFile.getByteArrayInputStream(),myFile.getSize());
					}
				}

			} catch (Exception e) {
				ExceptionLog.log(e);
				e.printStackTrace();
				String msg = e.toString();
				session.setAttribute("msg", msg);				
			}

			// Redirects whether or not saving failed. Errors reach the page only through the
			// session "msg".
			response.sendRedirect("../gamenews.jsp");
			
		}else
		{
			String error = "没有登录。";
			Logger.log(this, error);
			session.setAttribute("msg", error);
			response.sendRedirect(caller);
		}
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

}
