/*
 * Handles a multipart form post that creates a tsumego entry. SmartUpload parses the request, and
 * the title, content and description fields are read from its parsed request, with null replaced
 * by an empty string. The first two uploaded files, the current time and a user id of "0" are then
 * passed to TsumegoDAO.addTsumego. On success the client is redirected to tsumego.jsp; an
 * exception while reading the files or storing the entry answers HTTP 500.
 */
package com.brirorio.tsumego;

import com.cymera.SmartFile;
import com.cymera.SmartUpload;

import java.io.IOException;
import java.sql.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddTsumegoServlet extends HttpServlet {

	private static final long serialVersionUID = 4063569697748652366L;

	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		SmartUpload mySmartUpload = new SmartUpload();

		mySmartUpload.initialize(getServletConfig(), request, response);

		// 50 * 1024 * 1024 is 52,428,800 bytes.
		mySmartUpload.setMaxFileSize(50 * 1024 * 1024);

		try {
			mySmartUpload.upload();
		} catch (Exception e) {

			e.printStackTrace();
		}


		// Fields are read through SmartUpload's request after upload(), because the plain servlet
		// request does not parse a multipart body.
		String title = mySmartUpload.getRequest().getParameter("title");
		String content = mySmartUpload.getRequest().getParameter("content");
		String description = mySmartUpload.getRequest().getParameter(
				"description");
		String userid = "0";
		// Built from the current milliseconds when the post is handled.
		Date dateString = new Date(System.currentTimeMillis());

		if (title == null) {
			title = "";
		}
		if (content == null) {
			content = "";
		}
		if (userid == null) {
			userid = "0";
		}
		if (description == null) {
			description = "";
		}

		try {

			String fileName0 = "";
			String fileName1 = "";
			// Indexes 0 and 1 are the first two file inputs of the form. A file that was not
			// chosen is still passed to the DAO with its stream and size, and only its name stays
			// empty.
			SmartFile file0 = mySmartUpload.getFiles().getFile(0);
			SmartFile file1 = mySmartUpload.getFiles().getFile(1);

			if (!file0.isMissing()) {
				fileName0 = file0.getFileName();
			}

			if (!file1.isMissing()) {
				fileName1 = file1.getFileName();
			}

			TsumegoDAO.addTsumego(title, content, dateString, userid,
					description, fileName0, file0.getByteArrayInputStream(),
					file0.getSize(), fileName1,
					file1.getByteArrayInputStream(), file1.getSize());

		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}

		// The relative path is resolved against this servlet's URL.
		response.sendRedirect("../tsumego/tsumego.jsp");

	}

}
