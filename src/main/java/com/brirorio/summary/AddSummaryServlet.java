/*
 * Handles the multipart form that creates or edits a meeting summary and its attachments. doPost
 * parses the upload, reads the form fields from the parsed request, and replaces blank fields with
 * defaults. It requires a logged-in SiteUser in the session before writing anything. It then
 * updates the Summary row when an ID is posted, or inserts one and takes the new ID, deletes each
 * attachment whose checkbox was not posted, and saves every uploaded file under that ID. Any
 * failure logs the message and redirects to the error page; success redirects to the summary list.
 */
package com.brirorio.summary;

import com.brirorio.common.SiteUser;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartFile;
import com.cymera.SmartUpload;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AddSummaryServlet extends HttpServlet {

  private static final String CONTENT_TYPE = "text/html; charset=GBK";

  public void init() throws ServletException {
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    HttpSession session = request.getSession();
    SiteUser user = (SiteUser) session.getAttribute("user");
    String error = "";
    // 新建一个SmartUpload对象
    SmartUpload mySmartUpload = new SmartUpload();
    // 上传初始化
    mySmartUpload.initialize(this.getServletConfig(), request, response);
    // 限制上传文件的最大容量
    mySmartUpload.setMaxFileSize(0x1f400000L);
    // 上传文件
    try {
      // The upload must be parsed before any field is read, because the form fields of this
      // multipart post are taken from mySmartUpload.getRequest() below rather than from the
      // servlet request.
      mySmartUpload.upload();
    } catch (Exception e) {
      error = "发布会议纪要出错：无法上载文件。";
      Logger.log(this, error);
      response.sendRedirect("../pageerr.jsp?error=" + Tools._C(error));
      return;
    }

    // 获取会议纪要的各项参数
    String title = mySmartUpload.getRequest().getParameter("Title");
    String type = mySmartUpload.getRequest().getParameter("Type");
    String content = mySmartUpload.getRequest().getParameter("Content");
    String compere = mySmartUpload.getRequest().getParameter("Compere");
    String presencemember = mySmartUpload.getRequest().getParameter("Presencemember");
    String holdday = mySmartUpload.getRequest().getParameter("Holdday");
    String uploader = mySmartUpload.getRequest().getParameter("Uploader");
    String recorder = mySmartUpload.getRequest().getParameter("Recorder");
    String id = mySmartUpload.getRequest().getParameter("ID");

    // Blank or absent fields get defaults so that none reaches Summary as null: a missing title
    // becomes the placeholder, and every other field becomes a single space. Content must not be
    // null because addSummary and updateSummary call Content.length() when streaming it.
    if ((title == null) || title.trim().equals("")) {
      title = "【无题】";
    }
    if ((compere == null) || compere.trim().equals("")) {
      compere = " ";
    }
    if ((type == null) || type.trim().equals("")) {
      type = " ";
    }
    if ((content == null) || content.trim().equals("")) {
      content = " ";
    }
    if ((presencemember == null) || presencemember.trim().equals("")) {
      presencemember = " ";
    }
    if ((holdday == null) || holdday.trim().equals("")) {
      holdday = " ";
    }
    if ((uploader == null) || uploader.trim().equals("")) {
      uploader = " ";
    }
    if ((recorder == null) || recorder.trim().equals("")) {
      recorder = " ";
    }
    // Login is checked only after the upload is parsed, but before anything is written to the
    // database.
    if (user == null) {
      error = "发布会议纪要出错：没有登录。";
      Logger.log(this, error);
      response.sendRedirect("../pageerr.jsp?error=" + Tools._C(error));
      return;
    }
    // 将该记录写入数据库（有ID则修改，否则新增）
    try {
      // A non-empty ID means an existing summary is being edited; otherwise addSummary returns the
      // new numeric ID as a string, which the attachment steps below need.
      if ((id != null) && !id.equals("")) {
        Summary.updateSummary(id, title, compere, content, presencemember, holdday, uploader, type, recorder);
      } else {
        id = Summary.addSummary(title, compere, content, presencemember, holdday, uploader, type, recorder);
      }
    } catch (Exception e) {
      error = "增加会议纪要出错。" + e;
      Logger.log(this, error);
      response.sendRedirect("../pageerr.jsp?error=" + Tools._C(error));
      return;
    }

    String AttachmentID_MAX_string = mySmartUpload.getRequest().getParameter("AttachmentID_MAX");
    if (AttachmentID_MAX_string == null) {
      AttachmentID_MAX_string = "0";
    }
    // Attachment numbers 0 through AttachmentID_MAX inclusive are checked, so an absent value
    // still checks number 0.
    int AttachmentID_MAX = Integer.parseInt(AttachmentID_MAX_string);
    // Each kept attachment posts a parameter ID_n, and each absent one is deleted. With
    // AttachmentID_MAX=2 and only ID_0 and ID_2 posted, attachment 1 of this summary is removed.
    for (int AttachmentID = 0; AttachmentID <= AttachmentID_MAX; AttachmentID++) {
      //页面传过来的附件Checkbox参数
      String checkbox_value = mySmartUpload.getRequest().getParameter("ID_" + AttachmentID);
      //如果checkbox_value为null，说明该附件没有被保留，那么就删除该记录
      if (checkbox_value == null) {
        try {
          Summary.deleteSummaryAttachment(id, "" + AttachmentID);
        } catch (Exception e) {
          Logger.log(this, e.toString());
          response.sendRedirect("../pageerr.jsp?error=" + Tools._C(e.toString()));
          return;
        }
      }
    }

    // 取出上传文件并存入数据库
    for (int i = 0; i < mySmartUpload.getFiles().getCount(); i++) {
      // Deletions run before saves, and SaveSummaryAttachment numbers each file one past the
      // current highest attachment number. A new file can therefore take a number just freed: with
      // attachments 1 and 2, unchecking 2 and uploading one file gives the file number 2.
      SmartFile myFile = mySmartUpload.getFiles().getFile(i);
      // File inputs left empty in the form are reported as missing and skipped.
      if (!myFile.isMissing()) {
        // 文件名
        String myFileName = myFile.getFileName();
        // 将文件内容写入数据库
        try {
          ByteArrayInputStream bais = myFile.getByteArrayInputStream();
          Summary.SaveSummaryAttachment(id, myFileName, bais, myFile.getSize());
          bais.close();
        } catch (Exception e) {
          error = "保存会议纪要的附件出错。" + e;
          Logger.log(this, error);
          response.sendRedirect("../pageerr.jsp?error=" + Tools._C(error));
          return;
        }
      } // end if
    } // end for

    // 检查是否已登录
    if (user == null) {
      error = "发布会议纪要出错：没有登录。";
      Logger.log(this, error);
      response.sendRedirect("../pageerr.jsp?error=" + Tools._C(error));
      return;
    } else {
      response.sendRedirect("../summarylist.jsp");
      return;
    }

  }

  public void destroy() {
  }

}
