/*
 * Handles a multipart form post that creates or updates one Organization row. The work runs only
 * for a session user who is present and not logged out. Otherwise a message goes into the session
 * "msg" attribute and the client is sent back to the Referer page. The servlet parses the upload
 * and reads the fields from the parsed request. It derives Result and BlackSide from whether
 * checkbox fields are present, then converts the numbers. It then inserts when OrgID is -1 and
 * updates otherwise. On success it redirects to the game detail's organization page. An upload or
 * database failure stores a message and redirects back to the referring page.
 */
package com.brirorio.match.organization;

import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.log.Logger;
import com.brirorio.match.MatchUtil;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SaveOrganizationServlet extends HttpServlet {

	/**
	 * Constructor of the object.
	 */
	public SaveOrganizationServlet() {
		super();
	}

	private static final long serialVersionUID = -9175229451861934471L;

	/**
	 * Destruction of the servlet. <br>
	 */
	public void destroy() {
	}

	/**
	 * The doPost method of the servlet. <br>
	 *
	 * This method is called when a form has its tag value method equals to post.
	 * 
	 * @param request the request send by the client to the server
	 * @param response the response send by the server to the client
	 * @throws ServletException if an error occurred
	 * @throws IOException if an error occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException {

		HttpSession session = request.getSession();
		SiteUser user = (SiteUser) session.getAttribute("user");
		String error = "";
		// The Referer header is the return target for every failure path. It is null when the
		// client does not send one.
		String caller = request.getHeader("Referer");
		if( user != null && !user.isLogout()){
			SmartUpload mySmartUpload = new SmartUpload();
			// initialize must run before upload(), which parses the multipart body.
			mySmartUpload.initialize(getServletConfig(), request, response);
        	// 设置上传文件的大小
			mySmartUpload.setMaxFileSize(1024 * 1024 * 500);
			try {
				mySmartUpload.upload();
			} catch (Exception e) {
				error = "出错：无法提交数据。" + e.toString();
				Logger.log(this,error);
				session.setAttribute("msg", error);
				response.sendRedirect(caller);
				return ;
			}
			// Form fields are read from the parsed multipart request, not from the servlet
			// request.
			SmartRequest sRequest = mySmartUpload.getRequest();
			String sUpLevelID =sRequest.getParameter("UpLevelID") ;		 
			String sOrgID= sRequest.getParameter("OrgID");
			String sGameDetailID =sRequest.getParameter("GameDetailID");
			String sMatchID =sRequest.getParameter("MatchID");
			
			String sPlayer1ID =sRequest.getParameter("Player1ID");
			String sPlayer2ID =sRequest.getParameter("Player2ID"); 
			String Player1Dan =sRequest.getParameter("Player1Dan");
			String Player2Dan =sRequest.getParameter("Player2Dan");		
			String sPlayer1Black=sRequest.getParameter("Player1Black");
			String BlackVic =sRequest.getParameter("BlackVic");
			String sResultNumber =sRequest.getParameter("ResultNumber");
			String sHandNumber=sRequest.getParameter("HandNumber");
			String sHoldDate =sRequest.getParameter("HoldDate");
			
			String HoldPlace =sRequest.getParameter("HoldPlace");
			
			// Result is 1 when a BlackVic field is present with any value, and 2 when it is
			// absent. The initial 1 is always overwritten.
			int Result =1;
			if(BlackVic !=null)
				Result = 1;
			else
				Result = 2;
			// A missing or blank value gives 0. Non-numeric text throws NumberFormatException out
			// of doPost.
			float ResultNumber = (sResultNumber == null || sResultNumber.trim().length() == 0) ? 0 : Float.parseFloat(sResultNumber);
			java.util.Date HoldDate = MatchUtil.getDateInforFromString(sHoldDate) ;
			
			// These parses have no blank check. A missing or non-numeric UpLevelID, OrgID,
			// GameDetailID, MatchID or player id throws NumberFormatException before anything is
			// saved.
			int UpLevelID=Integer.parseInt(sUpLevelID );
			int ID=Integer.parseInt(sOrgID );
			int GameDetailID =Integer.parseInt(sGameDetailID);
			int MatchID=Integer.parseInt(sMatchID );
			int Player1ID =Integer.parseInt( sPlayer1ID);
			int Player2ID=Integer.parseInt(sPlayer2ID );
			// BlackSide is 1 when a Player1Black field is present and 2 otherwise.
			int BlackSide=1;
			if(sPlayer1Black !=null)
				BlackSide=1;
			else
				BlackSide=2;
			// HandNumber is trimmed before parsing, and a missing or blank value becomes 0.
			int HandNumber=(sHandNumber == null || sHandNumber.trim().length() == 0) ? 0 : Integer.parseInt(sHandNumber.trim() );
			try {
				// OrgID -1 means a new row. Any other value is taken as the id of the row to
				// update.
				if (ID == -1)
					OrganizationDAO.saveOrganization(GameDetailID, UpLevelID, 
							Player1ID , Player2ID, Player1Dan, Player2Dan,
							BlackSide, Result, ResultNumber, HandNumber, HoldDate, HoldPlace, MatchID);
				else
					OrganizationDAO.updateOrganization(ID, GameDetailID, UpLevelID, 
							Player1ID , Player2ID, Player1Dan, Player2Dan,
							BlackSide, Result, ResultNumber, HandNumber, HoldDate, HoldPlace, MatchID);
			} catch (DBException e) {
				e.printStackTrace();
				String msg = "保存数据时发生错误。" + e.toString();
				session.setAttribute("msg", msg);
				response.sendRedirect(caller);
				return;
			}
			
			// For example, GameDetailID 12 leads to /gamegrouporganization.jsp?id=12.
			response.sendRedirect("/gamegrouporganization.jsp?id="+GameDetailID);
		}else{
			error = "没有登录。";
			Logger.log(this,error);
			session.setAttribute("msg", error);
			response.sendRedirect(caller);
		}
	}

	/**
	 * Initialization of the servlet. <br>
	 *
	 * @throws ServletException if an error occure
	 */
	public void init() throws ServletException {
	}

}
