/*
 * Handles a multipart form post that adds a reply to an existing commentary, stores its uploaded
 * files, and redirects back to the sending page. doPost resolves the poster's user id from the
 * session, parses the upload with SmartUpload, saves the reply through SecondCommentaryDAO and
 * stores each file against the returned reply ID. Pictures larger than 640x480, or with other
 * extensions, are scaled and re-encoded as JPEG first. Errors are passed to the next page through
 * the session attribute "msg".
 */
package com.brirorio.commentary;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.util.Tools;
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

public class AddSecondCommentaryServlet extends HttpServlet{ 
   private static final long serialVersionUID = 743731964553687986L;
   
   public AddSecondCommentaryServlet() {
      super();
   }

   public void init() throws ServletException {
   }

   /**
    * Unlike the commentary form, title and content are not checked: missing values are saved as
    * empty strings, and replies can only be added here, never edited.
    */
   public void doPost(HttpServletRequest request,
         HttpServletResponse response) throws ServletException, IOException {
      
      HttpSession session = request.getSession();
      SiteUser user = (SiteUser)session.getAttribute("user");      
      // The Referer is the redirect target after both success and a save error; the list page is
      // used when the header is absent.
      String caller = request.getHeader("Referer");
      if (caller == null){
          caller = "../commentarylist.jsp";
      }

      // 如果用户是游客，则用户编号无效，使用-1表示游客编号
      int userid  = -1;
      // A logged-in user gives its own ID; a logged-out user in the session keeps userid -1; with
      // no session user, SiteUser.getLogoutUser() is stored with this request's IP, so user is
      // never null below.
      if (user != null && !user.isLogout()){
          userid = user.getID();
      }
      else if (user == null){
          user = SiteUser.getLogoutUser();
          user.setIP(SiteUser.getIP(request));
          session.setAttribute("user", user);
      }
      
      SmartUpload mySmartUpload = new SmartUpload();
      // Initialization
      mySmartUpload.initialize(getServletConfig(), request, response);
      // Set constraints
      mySmartUpload.setMaxFileSize(50*1024*1024);    
      // Upload files
      try {
          // Upload limit is 52,428,800 bytes per file. If parsing fails, nothing is saved and the
          // client goes to the list page, not the Referer.
          mySmartUpload.upload();
      }
      catch(Exception e){
          ExceptionLog.log(e);
          String msg = e.toString();
          session.setAttribute("msg", msg);
          response.sendRedirect("../commentarylist.jsp");
          return;
      }

      // Multipart form fields are available only through SmartUpload's request.
      SmartRequest sRequest = mySmartUpload.getRequest();
      // Save commentary
      String primaryid = sRequest.getParameter("PrimaryID");
      String title = sRequest.getParameter("Title");
      String content = sRequest.getParameter("Content");
      String username = sRequest.getParameter("UserName");
      // get the access ip
      String ip = user.getIP();
      if (title == null) {
    	  title = "";
      }
      if (content == null) {
    	  content = "";
      }
      
      try{
          // PrimaryID is parsed inside the try, so a missing or non-numeric value throws
          // NumberFormatException, which is caught below and ends in a redirect with the message
          // in the session. The returned reply ID keys every photo.
          int ID = SecondCommentaryDAO.saveCommentary(userid, username, Integer.parseInt(primaryid), title, content, ip);
          
          // Save photos
          for (int i=0;i<mySmartUpload.getFiles().getCount();i++){
              SmartFile myFile = mySmartUpload.getFiles().getFile(i);
              if(!myFile.isMissing()){
                  ByteArrayInputStream bais = myFile.getByteArrayInputStream();
                  String Name = myFile.getFileBaseName();
                  String ext = myFile.getFileExt();
                  int length = myFile.getSize();
                  int Width = 0, Height = 0;
                  
                  if (Tools.isPicture("." + ext)){
                      // Marking the start lets reset() rewind the stream after ImageIO.read, so
                      // the untouched original bytes can be stored.
                      bais.mark(0);
                      BufferedImage img = ImageIO.read(bais);
                      // An undecodable picture is skipped without any photo row.
                      if (img == null){
                          continue;
                      }
                      Width = img.getWidth();
                      Height = img.getHeight();
                      
                      // Width is capped first, then height, with integer division. Example:
                      // 800x1200 gives 640x960, then 320x480.
                      final int Standard_width = 640, Standard_height = 480;
                      boolean zoom = false;
                      if (Width > Standard_width){
                          Height = Standard_width * Height / Width;
                          Width = Standard_width;
                          zoom = true;
                      }
                      if (Height > Standard_height){
                          Width = Standard_height * Width / Height;
                          Height = Standard_height;
                          zoom = true;
                      }
                      // A shrunk picture, or one whose extension is not exactly jpg, jpeg, png or
                      // gif, is redrawn and written as JPEG; ext and length are replaced to match
                      // the new bytes.
                      if (zoom || !(ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif"))){
                          AreaAveragingScaleFilter areaAveragingScaleFilter = new AreaAveragingScaleFilter(Width, Height);
                          FilteredImageSource filteredImageSource = new FilteredImageSource(img.getSource(), areaAveragingScaleFilter);
                          BufferedImage newImg = new BufferedImage(Width, Height, BufferedImage.TYPE_3BYTE_BGR);
                          Graphics graphics = newImg.createGraphics();
                          graphics.drawImage(new Canvas().createImage(filteredImageSource), 0, 0, null);
                          
                          ByteArrayOutputStream baos = new ByteArrayOutputStream();
                          ImageIO.write(newImg, "JPEG", baos);
                          byte byteArray[] = baos.toByteArray();
                          bais = new ByteArrayInputStream(byteArray);
                          length = byteArray.length;
                          ext = "jpg";
                      }
                      else{
                          bais.reset();
                      }
                  }
                  
                  SecondCommentaryDAO.saveCommentaryPhoto(ID, bais, Width, Height, length, Name, ext);
              }
          }
      }
      catch(Exception e){
          ExceptionLog.log(e);
          String msg = e.toString();
          session.setAttribute("msg", msg);
      }
      
      // Any save error has already been put into the session for the page at this address.
      response.sendRedirect(caller); 
   }
}
