/*
 * Applies an edit to an existing news item, posted as a multipart form, for a logged-in session
 * user. It updates the title, content and game id, then deletes each photo id listed in "photo".
 * It then stores every uploaded file that ImageIO can decode as a new photo, after fitting the
 * image within 640x480 and re-encoding to JPEG when needed. doPost forwards here, so GET and POST
 * behave the same. Failures after the upload is parsed are logged and put in the session "msg"
 * attribute, but the client still goes to the item's detail page.
 */
package com.brirorio.news;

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

public class UpdateNewsServlet extends HttpServlet {

	private static final long serialVersionUID = 7241109696263248566L;

	public void init() throws ServletException {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = request.getSession();
		SiteUser user = (SiteUser) session.getAttribute("user");
		String caller = request.getHeader("Referer");
		if( user != null && !user.isLogout()){
			SmartUpload mySmartUpload = new SmartUpload();
			mySmartUpload.initialize(getServletConfig(), request, response);
        	// 设置上传文件的大小
			mySmartUpload.setMaxFileSize(1024 * 1024 * 50);
			try {
				mySmartUpload.upload();
			} catch (Exception e) {
				ExceptionLog.log(e);
				e.printStackTrace();
				String msg = e.toString();
				session.setAttribute("msg", msg);

				response.sendRedirect(caller);
				return ;
			}
			SmartRequest sRequest = mySmartUpload.getRequest();
			String title =sRequest.getParameter("title");
			String content =sRequest.getParameter("content");
			String gameid =sRequest.getParameter("GameDetail");
			String[] photo = sRequest.getParameterValues("photo");
			String sNewsId =sRequest.getParameter("newsid");
			
			// This is parsed outside the try, so a missing or non-numeric newsid throws out of
			// doGet instead of becoming a session message.
			int NewsID =Integer.parseInt(sNewsId);
			
			if ( title == null )
				title="";
			if ( content == null )
				content="";
			if ( gameid == null )
				gameid="-1";
			
			try {
				// The steps share one try. If this update fails, the deletions and new photos are
				// skipped.
				NewsDAO.updateNewsContent(NewsID,title,content,Integer.parseInt(gameid),user.getID());
				if(photo != null){
					for(String p: photo){
						// Each "photo" value is parsed as a photo id and removed from this news
						// item.
						NewsDAO.deleteNewsPhoto(NewsID,Integer.parseInt(p));
					}
				}
				for(int i =0 ; i<mySmartUpload.getFiles().getCount();i++){
					SmartFile myFile = mySmartUpload.getFiles().getFile(i);
					if(!myFile.isMissing()){
						String commentary = sRequest.getParameter(myFile.getFieldName()+"_des");
						if (commentary == null)
							commentary = myFile.getFileName();
						int length = myFile.getSize();
						// jpg is used when the file name has no dot. Otherwise the text after the
						// last dot is lowercased, e.g. "Board.PNG" gives "png".
						String ext = "jpg";
						// file extension name
						String photoFileName = myFile.getFileName();
						int index = photoFileName.lastIndexOf(".");
						if(index >=0 ){
							ext = photoFileName.substring(index+1).toLowerCase();
						}
						ByteArrayInputStream bais = myFile.getByteArrayInputStream();
						// Marks the start so reset() can rewind after ImageIO.read has consumed
						// the stream. ByteArrayInputStream ignores the mark limit.
						bais.mark(0);
						int Width = 0;
						int Height = 0;
						BufferedImage img = ImageIO.read(bais);
						// A file that ImageIO cannot decode is skipped and not stored.
						if (img == null)
							continue;
						Width = img.getWidth();
						Height = img.getHeight();
						int Standard_width =640;
						int Standard_height =480;
						boolean zoom = false;
						// The width cap is applied first, then the height cap, with proportional
						// integer division. For example, 800x1000 first becomes 640x800 and then
						// 384x480. 1600x1200 becomes 640x480 in the first step alone.
						if ( Width > Standard_width){
							Height = Standard_width * Height/Width;
							Width = Standard_width;
							zoom = true;
						}
						if ( Height > Standard_height){
							Width = Standard_height * Width/Height;
							Height = Standard_height;
							zoom = true;
						}
						// The image is re-encoded when it was scaled or when its extension is not
						// jpg, jpeg, png or gif. For example, a bmp within bounds is converted to
						// JPEG at its own size.
						if ( zoom || (!ext.equals("jpg")&&!ext.equals("jpeg")&&!ext.equals("png")&&!ext.equals("gif"))){
							// create an AreaAveragingScaleFilter that resizes the image
							   BufferedImage newImg;
							   AreaAveragingScaleFilter areaAveragingScaleFilter=new AreaAveragingScaleFilter(Width,Height);
							   // create FilteredImageSource by combining the AreaAveragingScaleFilter
							   FilteredImageSource filteredImageSource=new FilteredImageSource(img.getSource(),areaAveragingScaleFilter);
							   // TYPE_3BYTE_BGR has no alpha channel, so any transparency is lost
							   // in the re-encoded image.
							   newImg=new BufferedImage(Width,Height, BufferedImage.TYPE_3BYTE_BGR);
							   Graphics graphics=newImg.createGraphics();
							   // The Canvas serves only to turn the filtered image source into an
							   // Image that can be drawn.
							   Canvas canvas = new Canvas();
							   graphics.drawImage(canvas.createImage(filteredImageSource),0,0,null);
							   ByteArrayOutputStream baos = new ByteArrayOutputStream();
							   ImageIO.write(newImg, "JPEG", baos);
							   byte[] byteArray = baos.toByteArray();
							   // The stream, length and extension are replaced so that the stored
							   // bytes and the metadata describe the JPEG output.
							   bais = new ByteArrayInputStream(byteArray);
							   length = byteArray.length;
							   ext = "jpg";
	
						}else{
							// Rewinds to the mark so the original bytes are stored unchanged.
							bais.reset();
						}
						// The stored Width and Height are the scaled dimensions, or the originals
						// when no scaling occurred.
						NewsDAO.addNewsPhoto(NewsID,commentary,ext,Width, Height, bais, length);
					}
				}
			} catch (Exception e) {
				ExceptionLog.log(e);
				e.printStackTrace();
				String msg = e.toString();
				session.setAttribute("msg", msg);
			}

			// This redirect also happens after a caught failure, with the message left in the
			// session.
			response.sendRedirect("../news/newsdetail.jsp?id="+NewsID);
		}else{
			String error = "没有登录。";
			Logger.log(this,error);
			session.setAttribute("msg", error);

			response.sendRedirect(caller);
		}
		
	}

	/**
	 * POST requests are handled exactly like GET requests.
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {doGet(request, response);
	}

}
