/*
 * Serves a stored image. It passes the photoName and photoid request parameters to
 * TsumegoDAO.getDisplayPhoto and writes the returned bytes unchanged to the response. If the DAO
 * throws or returns nothing, the client gets HTTP 404.
 */
package com.brirorio.tsumego;

import com.brirorio.database.DBException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ImagesServlet extends HttpServlet {

    private static final String CONTENT_TYPE = "image/jpeg";



    public void init() throws ServletException {

    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        String photoId = "";
        String photoType = "";
        try {
            photoId = request.getParameter("photoid");
            photoType = request.getParameter("photoName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte buf[] = null;

        String photoname = "jpeg";

        try {
            // photoType is passed as the first argument and photoId as the second; the DAO picks
            // the stored image from both.
            buf = TsumegoDAO.getDisplayPhoto(photoType, photoId);

        } catch (DBException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // buf stays null when either DAO exception was caught, so database failures also answer
        // 404, not 500.
        if (buf == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // photoname never changes, so every response is labelled image/jpeg whatever bytes were
        // stored.
        response.setContentType("image/" + photoname);
        OutputStream out = response.getOutputStream();
        out.write(buf);
        out.flush();

    }

    public void destroy() {

    }

}
