package com.brirorio.sitegame.news;

import com.brirorio.database.DBException;
import com.brirorio.database.ExceptionLog;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayPhotoServlet extends HttpServlet {

	private static final long serialVersionUID = 1136307189715585182L;

	/**
	 * Constructor of the object.
	 */
	public DisplayPhotoServlet() {
		super();
	}

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
	}

	/**
	 * The doGet method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to get.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String photoId = request.getParameter("photoid");
		// buf stays null when the lookup throws, so database errors and unknown ids both answer
		// 404.
		byte[] buf=(byte[])null;
		try {
			buf = NewsDAO.getDisplayPhoto(photoId);
		} catch (DBException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		} catch (SQLException e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		}
		
		if (buf == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// TODO: remove hard coded photo type here, assume is jpeg
		String photoname = "jpeg";
		response.setContentType("image/"+photoname);
		// The whole image is written in one call from the byte array returned by the lookup.
		OutputStream out = response.getOutputStream();
		
		out.write(buf);
		out.flush();
		
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occurs
	 */
	public void init() throws ServletException {
	}

}
