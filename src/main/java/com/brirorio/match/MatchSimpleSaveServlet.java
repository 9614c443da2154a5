/*
 * Saves several short match entries from one multipart form in a single post, with no record file.
 * ROW gives the row count, and each row's fields carry a _n suffix. Complete rows are written
 * under GameDetailID, while rows missing a name, player, date or result are skipped. A logged-out
 * visitor may post and is saved as user 0. Database errors do not stop the loop; the last
 * failure's message is left in the session as msg before the redirect back.
 */
package com.brirorio.match;

import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.log.Logger;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MatchSimpleSaveServlet extends HttpServlet 
{
  private static final long serialVersionUID = -9175229451861934471L;

  public void init() throws ServletException {
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    HttpSession session = request.getSession();
    SiteUser user = (SiteUser) session.getAttribute("user");
    String error = "";
    String caller = request.getHeader("Referer");
    // Without a Referer header the redirect falls back to the match input page.
    if (caller == null) {
      caller = "../matchinput.jsp";
    }
    
    // 未登录时以userid=0保存
    int userid = 0;
    
    if (user != null && !user.isLogout()) {
      userid = user.getID();
    }

    //SmartUpload
    SmartUpload mySmartUpload = new SmartUpload();
    mySmartUpload.initialize(getServletConfig(), request, response);
    mySmartUpload.setMaxFileSize(524288000L);

    try {
      mySmartUpload.upload();
    } catch (Exception e) {
      error = "出错：无法提交数据。" + e.toString();
      Logger.log(this, error);
      session.setAttribute("msg", error);
      response.sendRedirect(caller);
      return;
    } 

    SmartRequest sRequest = mySmartUpload.getRequest();
    
    String s_GameDetailID = sRequest.getParameter("GameDetailID");
    String s_ROW = sRequest.getParameter("ROW");
    // A missing or non-numeric value throws NumberFormatException here, before any row is saved.
    int GameID = Integer.parseInt(s_GameDetailID);
    int ROW = Integer.parseInt(s_ROW);
    
    DBException lastError = null;
    String msg = null;
    // Rows are numbered from 1 to ROW inclusive; e.g. ROW=3 reads the suffixes _1, _2 and _3.
    for (int row=1;row<=ROW;row++)
    {
      // 原始数据
      String matchName = sRequest.getParameter("matchname_"+row);
      String blackName = sRequest.getParameter("blackplayer_"+row);
      String whiteName = sRequest.getParameter("whiteplayer_"+row);
      String holdDate = sRequest.getParameter("holddate_"+row);
      String blackVic = sRequest.getParameter("blackvictory_"+row);
      String whiteVic = sRequest.getParameter("whitevictory_"+row);
      
      // Only the winning side is kept, recorded as a mid-game win: black when blackvictory_n is
      // present, else white.
      String ResultString = blackVic != null ? "黑中盘胜":"白中盘胜";
      // 缺少数据的行跳过
      if (   matchName==null || matchName.trim().isEmpty()
          || blackName==null || blackName.trim().isEmpty()
          || whiteName==null || whiteName.trim().isEmpty()
          || holdDate==null  || holdDate.trim().isEmpty()
          || (blackVic==null && whiteVic==null))
      {
        continue;
      }
      
      try {
        MatchDAO.saveSimpleMatchInfor(GameID, matchName, blackName, whiteName, holdDate, ResultString, userid);
      } catch (DBException e) {
        e.printStackTrace();
        lastError = e;
        msg = e.getMessage();
      }
    }

    // If every row saved, msg is still null and the session attribute is set to null.
    session.setAttribute("msg", msg);
    response.sendRedirect(caller);
    return;
  }

  public void destroy() {}
}
