/*
 * Handles the multipart form that creates or replaces a special-column article. doPost checks the
 * session user, parses the upload with SmartUpload, takes the first uploaded file and checks its
 * extension. It then either adds a new article or updates the one named by ID through
 * SpecialColumnArticleDAO. Every handled outcome ends in a redirect, with any message left in the
 * session attribute msg.
 */
package com.brirorio.specialcolumn;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartFile;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import com.util.office.MSWordTool;

public class UploadArticleServerlet extends HttpServlet
{
	private static final long serialVersionUID = 3927691215715707440L;

	@Override
	public void init() throws ServletException 
	{
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		HttpSession session = request.getSession();
		SiteUser user = (SiteUser)session.getAttribute("user");
		String caller = request.getHeader("Referer");

		// Without a logged-in user the request goes back to the referring page with the message in
		// the session; nothing is parsed or stored.
		if (user == null || user.isLogout())
		{
			String error = "没有登录。";
			Logger.log(this, error);
			session.setAttribute("msg", error);
			response.sendRedirect(caller);
			return;
		}
		
		String realPath = getServletContext().getRealPath("/");

		SmartUpload mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(getServletConfig(), request, response);
		// The cap is 50*1024*1024 = 52,428,800 bytes.
		mySmartUpload.setMaxFileSize(50*1024*1024);
		try 
		{
			mySmartUpload.upload();	
		}
		catch (Exception e)
		{
			// Any failure while parsing the multipart body sends the user back to the referring
			// page with the exception text.
			ExceptionLog.log(e);
			e.printStackTrace();
			String msg = e.toString();
			session.setAttribute("msg", msg);
			response.sendRedirect(caller);
			return;
		}
		
		SmartRequest sRequest = mySmartUpload.getRequest();	 
		String title = sRequest.getParameter("title");
		String sID = sRequest.getParameter("ID");
		String sColumnID = sRequest.getParameter("ColumnID");
		String Author = sRequest.getParameter("Author");
		
		// A missing ID means a new article (-1); these parses sit outside the try below, so a
		// non-numeric ID or ColumnID throws out of doPost.
		int id = sID == null ? -1 : Integer.parseInt(sID);
		int ColumnID = sColumnID == null ? -1 : Integer.parseInt(sColumnID);
		if(title == null)
			title = "";
		if(ColumnID < 0)
		{
			session.setAttribute("msg", "You should specify a SpecialCoumn.");
			response.sendRedirect("../specialcolumn.jsp?sc=672103");
			return;
		}
		// A blank or missing author falls back to the uploader's full name.
		if(Author == null || Author.trim().isEmpty())
			Author = user.getFullName();

		try 
		{
			InputStream is = null;
			String extension = null;
			int length = 0;
			
			// Only the first non-missing file is used; the break below ends the loop after it.
			for( int i = 0; i < mySmartUpload.getFiles().getCount(); i++ )
			{
				SmartFile myFile = mySmartUpload.getFiles().getFile(i);
				
				if(myFile.isMissing()) {					
					continue;
				}
				myFile.getFileName();
				// Since a null title was turned into an empty string above, this fires for a blank
				// title field and takes the file's base name.
				if(title == null || title.isEmpty())
					title = myFile.getFileBaseName();
				// For titles Tools.isEnglishString accepts, the document's first line replaces the
				// title: extracted text My Title\r\nBody gives My Title, while text without a
				// carriage return leaves the title unchanged.
				if(Tools.isEnglishString(title)){
					String text = MSWordTool.transformDocxToString(myFile.getByteArrayInputStream(),MSWordTool.TransformType.PlanText);
					if(text != null){
						text = text.trim();
						int p = text.indexOf("\r");
						if(p > 0)
							title = text.substring(0,p);
					}
				}
				is = myFile.getByteArrayInputStream();
				extension = myFile.getFileExt();
				length    = myFile.getSize();
			 
				break;
			}
			// A new article must come with a file; an update may omit it and keep the stored
			// document.
			if(id == -1 && is == null){
				session.setAttribute("msg", "You should specify a file.");
				response.sendRedirect("../specialcolumn.jsp?sc="+ColumnID);
				return;
			}
			if(is != null){
				// Accepted extensions, compared case-insensitively: doc, dot, docx, rtf, txt, htm,
				// html, mht; anything else, or none, stops the request before any database write.
				if( extension==null||!(extension.equalsIgnoreCase("doc") ||
				 	extension.equalsIgnoreCase("dot") ||
				 	extension.equalsIgnoreCase("docx") ||
				 	extension.equalsIgnoreCase("rtf") || 
				 	extension.equalsIgnoreCase("txt") || 
				 	extension.equalsIgnoreCase("htm") || 
				 	extension.equalsIgnoreCase("html") || 
				 	extension.equalsIgnoreCase("mht"))){
					session.setAttribute("msg", "You should specify a microsoft word file.");
					response.sendRedirect("../specialcolumn.jsp?sc="+ColumnID);
					return;
				}
			}
			if(id == -1){
				SpecialColumnArticleDAO.addArticle(ColumnID, title, user.getID(), Author, extension, length, is);
			}else{
				SpecialColumnArticleDAO.updateArticle(id, title, user.getID(), Author, extension, length, is);
				if(is != null){
					// Replacing the content deletes the cached article.html and article.txt under
					// specialcolumnarticle/<id>/, so the next view regenerates them from the new
					// blob.
					File htmlPath = new File(realPath, "specialcolumnarticle/"+id+"/");
					File htmlFile = new File(htmlPath, "article.html");
					if(htmlFile.exists()) htmlFile.delete();
					File textFile = new File(htmlPath, "article.txt");
					if(textFile.exists()) textFile.delete();
				}
			}
			}catch (Exception e) {
				// Database or conversion failures are only recorded in msg; control still reaches
				// the redirect to the column page below.
				ExceptionLog.log(e); 
				e.printStackTrace();
				String msg = e.toString();
				session.setAttribute("msg", msg);
			}
			response.sendRedirect("../specialcolumn.jsp?sc="+ColumnID);
			}
}
