/*
 * Saves a note posted as a multipart form for the logged-in user, then redirects to the note page.
 * doPost reads the session user and parses the upload. When SidekickID is "-1" it creates a new
 * note; otherwise it updates the existing note, but only if that note belongs to the user. Any
 * failure is logged and redirected to the error page with the URL-encoded message.
 */
package com.brirorio.util;

import com.brirorio.common.SiteUser;
import com.brirorio.log.Logger;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 增加便签后台服务程序
 */
public class AddSidekickServlet
    extends HttpServlet
{
    public static final long serialVersionUID = 1L;
    static final String CONTENT_TYPE = "text/html; charset=GBK";

    public void init() throws ServletException
    {
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        String error = "";
        // Without a session "user" the request is rejected before the upload body is parsed.
        SiteUser user = (SiteUser) request.getSession().getAttribute("user");
        if (user == null)
        {
            error = "出错：没有登录。";
            Logger.log(this, error);
            response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
            return;
        }
        SmartUpload mySmartUpload = new SmartUpload();
        mySmartUpload.initialize(this.getServletConfig(), request, response);
        // Upload limit is 500 × 1024 × 1024 = 524,288,000 bytes.
        mySmartUpload.setMaxFileSize(500 * 1024 * 1024);
        try
        {
            mySmartUpload.upload();
        }
        catch (Exception e)
        {
            error = "出错：无法提交数据。" + e.toString();
            Logger.log(this, error);
            response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
            return;
        }
        // Form fields are read from the parsed upload rather than from the raw request.
        SmartRequest sRequest = mySmartUpload.getRequest();
        // 得到各种参数
        String Content = sRequest.getParameter("Content");
        String SidekickID = sRequest.getParameter("SidekickID");
        String UserID = "" + user.getID();
        String SidekickClass = sRequest.getParameter("Class");

        // Missing or blank content is stored as a single space.
        if (Content == null || Content.trim().equals(""))
            Content = " ";
        try
        {
            // A missing SidekickID throws here and ends on the error page below.
            if (SidekickID.equals("-1"))
            {
                SidekickID = "" + Sidekick.addSidekick(UserID, Content);
            } else
            {
                // Compares the note's stored owner with the current user's ID as strings.
                if (!UserID.equals(Sidekick.getSidekick(SidekickID).getUserID()))
                    throw new Exception("不是自己的便笺。");
                Sidekick.updateSidekick(SidekickID, Content);
            }
        }
        catch (Exception e)
        {
            error = "保存便笺出错。" + e.toString();
            Logger.log(this, error);
            response.sendRedirect("../pageerr.jsp?error=" + Tools.URLencoder(error));
            return;
        }
        // For a new note, SidekickID now holds the ID returned by addSidekick.
        response.sendRedirect("../sidekick.jsp?Class=" + SidekickClass + "&SidekickID=" +
                              SidekickID);
    }

    public void destroy()
    {
    }
}
