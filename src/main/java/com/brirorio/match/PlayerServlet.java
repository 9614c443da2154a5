/*
 * Creates or updates a player record from a multipart form POST. SmartUpload parses the request,
 * and only its plain fields are used. A Player is filled with defaults for missing values, and
 * BirthDay is tried in two date formats before falling back to today. An ID of zero or less goes
 * to PlayerDAO.savePlayer and any other ID goes to updatePlayer. The request then redirects to
 * player.jsp with the resulting ID, or to pageerr.jsp with a URL-encoded message if the upload or
 * save fails.
 */
package com.brirorio.match;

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

public class PlayerServlet extends HttpServlet {

  private static final long serialVersionUID = 7423208818980891299L;
  final static String CONTENT_TYPE = "text/html; charset=GBK";

  public void init() throws ServletException {}

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    HttpSession session = request.getSession();
    SiteUser user = (SiteUser) session.getAttribute("user");
    String error = "";
    // 将上传的内容交给smartupload类处理。

    SmartUpload mySmartUpload = new SmartUpload();
    mySmartUpload.initialize(getServletConfig(), request, response);
    mySmartUpload.setMaxFileSize(500L * 1024L * 1024L);

    try {
      mySmartUpload.upload();
    } catch (Exception e) {
      ExceptionLog.log(e);
      error = "上传出错：无法提交数据。"+e.toString();
      Logger.log(this, error);
      response.sendRedirect("../pageerr.jsp?error="+Tools.URLencoder(error));
      return;
    }
    // 获取普通HTML表单域
    SmartRequest sRequest = mySmartUpload.getRequest();

    Player player = new Player();
    String ID=sRequest.getParameter("ID");
    String Name = sRequest.getParameter("Name");
    String Sex = sRequest.getParameter("Sex");
    String Dan = sRequest.getParameter("Dan");
    String BirthDay = sRequest.getParameter("BirthDay");
    String BirthPlace = sRequest.getParameter("BirthPlace");
    String Nation = sRequest.getParameter("Nation");
    String Title = sRequest.getParameter("Title");
    String FirstLetter = sRequest.getParameter("FirstLetter");

    // A missing ID becomes -1, which later selects savePlayer. A non-numeric ID or Sex makes
    // parseInt throw out of doPost.
    player.ID=ID==null?-1:Integer.parseInt(ID);
    player.Name = Name==null?"":Name;
    player.Sex = Sex==null?1:Integer.parseInt(Sex);
    player.Dan = Dan==null?"":Dan;
    try{
      // "1980.05.17" parses with the first pattern. "1980-05-17" fails there, is logged, and
      // parses with the second. Any other text ends as today's date, as does a missing value.
      player.BirthDay = new java.sql.Date(BirthDay==null? new java.util.Date().getTime()
                                          : new java.text.SimpleDateFormat("yyyy.MM.dd").parse(BirthDay).getTime());
    }
    catch(Exception edate){
      ExceptionLog.log(edate);
      try{
        player.BirthDay = new java.sql.Date( BirthDay==null? new java.util.Date().getTime() : new java.text.SimpleDateFormat("yyyy-MM-dd").parse(BirthDay).getTime());
      }catch(Exception edate2){
        ExceptionLog.log(edate2);
        player.BirthDay =new java.sql.Date(new java.util.Date().getTime());
      }
    }
    player.BirthPlace = BirthPlace==null?"":BirthPlace;
    player.Nation = Nation==null?"":Nation;
    // The session user's ID is recorded as the editor of the record.
    player.EditorID = user.getID();
    player.Title = Title;
    // Title and FirstLetter are stored as received, so they may be null.
    player.FirstLetter = FirstLetter;

    int id=player.ID;
    try{
      // savePlayer returns the new ID used in the redirect, and an update keeps the submitted ID.
      if(id<=0) id=PlayerDAO.savePlayer(player);
      else PlayerDAO.updatePlayer(player);
    }catch(Exception e){
      ExceptionLog.log(e);
      try{
        error = "保存选手信息出错。"+e.toString();
        Logger.log(this, error);
        response.sendRedirect("../pageerr.jsp?error="+Tools.URLencoder(error));
        return;
      }catch(Exception e1){
        ExceptionLog.log(e1);
      }
    }
    response.sendRedirect("../player.jsp?id="+id);
  }

  public void destroy() {}
}
