/*
 * Deletes one meeting summary on a GET. doGet requires a logged-in SiteUser in the session, passes
 * the id parameter to Summary.deleteSummary, and redirects to the summary list. If the delete
 * fails, it logs the message and redirects to the error page instead.
 */
package com.brirorio.summary;

import com.brirorio.common.SiteUser;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeleteSummaryServlet extends HttpServlet {

  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  /**
   * Destroy the servlet.
   */
  public void destroy() {
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    HttpSession session = request.getSession();
    SiteUser user = (SiteUser) session.getAttribute("user");
    String error;

    if (user == null) {
      error = "请先登录。";
      response.sendRedirect("../pageerr.jsp?error=" + Tools._C(error));
      return;
    }

    // 获取参数
    String ID = request.getParameter("id");

    // 从数据库删除该记录
    try {
      // deleteSummary parses the id as a long, so an absent or non-numeric id fails inside it and
      // lands on the error page below.
      Summary.deleteSummary(ID);
    } catch (Exception e) {
      error = "删除联系人出错。" + e;
      Logger.log(this, error);
      response.sendRedirect("../pageerr.jsp?error=" + Tools._C(error));
      return;
    }

    response.sendRedirect("../summarylist.jsp");

  }

}
