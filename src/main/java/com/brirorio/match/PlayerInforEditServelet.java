/*
 * Saves a player intelligence entry and its uploaded photos from a multipart POST. A logged-in
 * session user is required. SmartUpload parses the form, and PlayerInforDAO.saveInfor stores the
 * text fields and returns the entry ID that every photo is linked to. Each supplied file is
 * decoded and scaled down to fit 640x480; it is re-encoded as JPEG when scaled or when its
 * extension is not jpg, jpeg, png or gif, then passed to saveInforPhoto. Any failure puts a
 * message in the session attribute "msg" and redirects, and success redirects to the player's
 * intelligence page.
 */
package com.brirorio.match;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.cymera.SmartFile;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 保存棋手情报及情报照片的servlet
 */
public class PlayerInforEditServelet extends HttpServlet {

  private static final long serialVersionUID = 7903777710382331918L;
  final static String CONTENT_TYPE = "text/html; charset=GBK";

  public void init() throws ServletException {}

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    HttpSession session = request.getSession();
    SiteUser user = (SiteUser) session.getAttribute("user");
    // 如果未登录，直接退出。
    String error = "";
    if (user == null || user.isLogout()) {
      error = "没有登录。";
      Logger.log(this, error);
      session.setAttribute("msg", error);
      response.sendRedirect("../playerinfoedit.jsp");
      return;
    }

    // 将上传的内容交给smartupload类处理。
    SmartUpload mySmartUpload = new SmartUpload();
    mySmartUpload.initialize(getServletConfig(), request, response);
    // The cap is 500 × 1024 × 1024 = 524,288,000 bytes for the upload.
    mySmartUpload.setMaxFileSize(500L * 1024L * 1024L);

    try {
      mySmartUpload.upload();
    } catch (Exception e) {
      ExceptionLog.log(e);
      error = "出错：无法提交数据。" + e.toString();
      Logger.log(this, error);
      session.setAttribute("msg", error);
      response.sendRedirect("../playerinfoedit.jsp");
      return;
    }
    // 获取普通HTML表单域
    SmartRequest sRequest = mySmartUpload.getRequest();
    String InforID = sRequest.getParameter("InforID");
    String PlayerID = sRequest.getParameter("PlayerID");
    String EventDate = sRequest.getParameter("EventDate");
    String Title = sRequest.getParameter("Title");
    String Content = sRequest.getParameter("Content");

    // 保存情报信息
    int intInforID = 0;
    try {
      // A missing or non-numeric InforID or PlayerID makes parseInt throw, which is handled below
      // like a DAO failure. The returned ID is the one the photos are saved under.
      intInforID =
          PlayerInforDAO.saveInfor(Integer.parseInt(InforID), Integer.parseInt(PlayerID), EventDate, Title, Content, user);
    } catch (Exception e) {
      ExceptionLog.log(e);
      error = e.toString();
      Logger.log(this, error);
      session.setAttribute("msg", error);
      response.sendRedirect("../playerinfoedit.jsp");
      return;
    }

    // 保存照片
    int FileCount = mySmartUpload.getFiles().getCount();
    // 循环读入字段并处理
    for (int i = 0; i < FileCount; i++) {
      SmartFile myFile = mySmartUpload.getFiles().getFile(i);
      if (!myFile.isMissing()) {
        String photoFileName = myFile.getFileName();
        String FieldName = myFile.getFieldName();
        String PhotoTitle = myFile.getFileName();
        // A field named "Photo_2" gives p = 5, so the title is read from "PhotoTitle_2". A field
        // without an underscore, or an empty title, keeps the file name as the title.
        int p = FieldName.indexOf("_");
        if (p > -1) {
          String PhotoTitleField = "PhotoTitle" + FieldName.substring(p);
          PhotoTitle = sRequest.getParameter(PhotoTitleField);
          if (PhotoTitle == null || PhotoTitle.equals("")) {
            PhotoTitle = myFile.getFileName();
          }
        }
        try {
          short m_iWidthLimit = 640;
          short m_iHeightLimit = 480;
          ByteArrayInputStream bais = myFile.getByteArrayInputStream();
          int length = myFile.getSize();
          String ext = "jpg";

          // 取扩展名
          int index = photoFileName.lastIndexOf(".");
          if (index >= 0) {
            ext = photoFileName.substring(index + 1).toLowerCase();
          }
          // ByteArrayInputStream ignores the read limit, so reset() later returns to the first
          // byte and the original bytes can be stored unchanged after ImageIO has read them.
          bais.mark(0);
          // 使用Java标准类库装入图像
          int Width = 0;
          int Height = 0;
          BufferedImage img = ImageIO.read(bais);
          if (img == null) {
            // A file that ImageIO cannot decode is skipped silently, and the entry and other
            // photos are still saved.
            continue;
          }
          Width = img.getWidth();
          Height = img.getHeight();
          int Standard_width = m_iWidthLimit; // 图像最大宽度
          int Standard_height = m_iHeightLimit; // 图像最大高度
          boolean zoom = false; // 是否缩放
          // Width is capped first, then height, with integer division. For 1280x960 this gives
          // 640x480. For 800x1000 the first step gives 640x800 and the second gives 384x480.
          if (Width > Standard_width) {
            Height = Standard_width * Height / Width;
            Width = Standard_width;
            zoom = true;
          }
          if (Height > Standard_height) {
            Width = Standard_height * Width / Height;
            Height = Standard_height;
            zoom = true;
          }
          // Unscaled images in these four formats are stored as uploaded, keeping their own
          // extension.
          if (zoom == false && (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif"))) {
            bais.reset();
          } else { // 尺寸超过要求，或者TIF等格式文件
            // 缩放图像并重新编码为JPEG
            AreaAveragingScaleFilter areaAveragingScaleFilter = new AreaAveragingScaleFilter(Width, Height);
            FilteredImageSource filteredImageSource = new FilteredImageSource(img.getSource(), areaAveragingScaleFilter);
            // TYPE_3BYTE_BGR has no alpha channel, which the JPEG writer needs.
            BufferedImage newImg = new BufferedImage(Width, Height, BufferedImage.TYPE_3BYTE_BGR);
            Graphics graphics = newImg.createGraphics();
            graphics.drawImage(new Canvas().createImage(filteredImageSource), 0, 0, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(newImg, "JPEG", baos);

            byte[] byteArray = baos.toByteArray();
            bais = new ByteArrayInputStream(byteArray);
            // The length and extension must match the re-encoded bytes, because saveInforPhoto
            // receives them together with the stream.
            length = byteArray.length;
            ext = "jpg";
          }
          // 保存照片信息
          PlayerInforDAO.saveInforPhoto(intInforID, PhotoTitle, bais, ext, length, Width, Height);
        } catch (Exception e) {
          ExceptionLog.log(e);
          e.printStackTrace();
          error = "上载棋手头像出错 " + e.toString();
          Logger.log(this, error);
          session.setAttribute("msg", error);
          // By this point the entry and any earlier photos are already saved, and later files are
          // not processed.
          response.sendRedirect("../playerinfor.jsp");
          return;
        }
      }
    }
    // 转向棋手情报页面
    response.sendRedirect("../playerinfor.jsp?id=" + PlayerID);
  }

  public void destroy() {}

}
