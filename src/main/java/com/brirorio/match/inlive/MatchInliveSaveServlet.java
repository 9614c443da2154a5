/*
 * Handles a multipart POST that creates or updates one live match record. The session user must be
 * logged in. The form is parsed with SmartUpload and its fields are converted into a
 * MatchInliveBean. That bean goes to MatchInliveDAO.saveMatch when the ID is absent or not
 * positive, and to updateMatch otherwise. The outcome text is left in the session attribute "msg",
 * and the browser is sent back to the Referer page, which on success gets the record id as its
 * only query parameter.
 */
package com.brirorio.match.inlive;

import com.brirorio.common.SiteUser;
import com.brirorio.database.ExceptionLog;
import com.brirorio.log.Logger;
import com.brirorio.match.MatchUtil;
import com.brirorio.util.Tools;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MatchInliveSaveServlet extends HttpServlet {

	private static final long serialVersionUID = -867079160431052589L;
	static final String CONTENT_TYPE = "text/html; charset=GBK";

	public void init() throws ServletException {
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		HttpSession session = request.getSession();
		SiteUser user = (SiteUser) session.getAttribute("user");

		String msg = "";
		// The Referer is the redirect target for the login failure, for the save failures and for
		// the success path.
		String caller = request.getHeader("Referer"); // 获取来源页面信息

		// 先进行登录检查
		if (user == null || user.isLogout()) {
			msg = "没有登录。";
			Logger.log(this, msg);
			// The message goes into the session rather than the request because sendRedirect
			// starts a new request, which would not carry request attributes.
			session.setAttribute("msg", msg);
			response.sendRedirect(caller);
			return;
		}

		// 获取上传的文件信息
		SmartUpload mySmartUpload = new SmartUpload();
		mySmartUpload.initialize(getServletConfig(), request, response);
		// 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
		mySmartUpload.setMaxFileSize(500 * 1024 * 1024); // 设置最大500M
		try {
			// After this call the multipart form fields are read from sRequest, not from
			// request.getParameter.
			mySmartUpload.upload();
		} catch (Exception e) {
			ExceptionLog.log(e);
			msg = "出错：无法提交数据。" + e.toString();
			Logger.log(this, msg);
			// An upload failure returns to a fixed page with the message in the query string
			// instead of in the session.
			response.sendRedirect("../matchinlivestart.jsp?msg=" + Tools.URLencoder(msg)); // 跳转走
			return;
		}
		SmartRequest sRequest = mySmartUpload.getRequest();

		MatchInliveBean mb = new MatchInliveBean();

		// 读取上载过来的数据
		String ID = sRequest.getParameter("ID");
		String GameGeneralID = sRequest.getParameter("GameGeneral");
		String GameDetailID = sRequest.getParameter("GameDetail");
		String radiomatchloop = sRequest.getParameter("rmatchloop");
		String matchName = sRequest.getParameter("MatchName");
		String BlackName = sRequest.getParameter("BlackName");
		String BlackID = sRequest.getParameter("BlackID");
		String BlackDan = sRequest.getParameter("BlackDan");
		String WhiteName = sRequest.getParameter("WhiteName");
		String WhiteID = sRequest.getParameter("WhiteID");
		String WhiteDan = sRequest.getParameter("WhiteDan");
		String Check_Tiezi = sRequest.getParameter("Check_Tiezi");
		String TieNumber = sRequest.getParameter("TieNumber");
		String BlackVict = sRequest.getParameter("BlackVict");
		String ResultNumber = sRequest.getParameter("ResultNumber");
		String HandNumber = sRequest.getParameter("HandNumber");
		String BoardSize = sRequest.getParameter("BoardSize");
		String HoldDate = sRequest.getParameter("HoldDate");
		// A missing date becomes a single space before it reaches
		// MatchUtil.getDateInforFromString.
		if (HoldDate == null)
			HoldDate = " ";
		String HoldPlace = sRequest.getParameter("HoldPlace");
		String MatchState = sRequest.getParameter("MatchState");
		String savedMatchID = sRequest.getParameter("SavedMatchID");

		int id = 0;
		// Without an ID field the record is new, so id stays 0, which selects the insert branch
		// below.
		if (ID == null) {
			id = 0;
		} else {
			id = Integer.parseInt(ID);
		}

		// 循环轮次取首字符与"_"之间的数字
		if (radiomatchloop == null)
			radiomatchloop = "V-1_NA";

		// 将数据保存到MatchBean中
		mb.setID(id);
		mb.GameGeneralID = Integer.parseInt(GameGeneralID);
		mb.GameDetailID = Integer.parseInt(GameDetailID);
		// Takes the text between the first character and the first "_". The default "V-1_NA" gives
		// substring(1, 3) = "-1", so Loopnumber is -1, and "R12_x" would give 12.
		mb.Loopnumber = Integer.parseInt(radiomatchloop.substring(1, radiomatchloop.indexOf("_")));
		mb.MatchName = matchName;
		mb.BlackPlayerName = BlackName;
		mb.BlackPlayerID = Integer.parseInt(BlackID);
		mb.BlackDan = BlackDan;
		mb.WhitePlayerName = WhiteName;
		mb.WhitePlayerID = Integer.parseInt(WhiteID);
		mb.WhiteDan = WhiteDan;
		// A checkbox is only submitted when ticked, so its presence alone sets the flag to 1.
		mb.TieZi = Check_Tiezi == null ? 0 : 1;
		mb.TieNumber = Float.parseFloat(TieNumber);
		mb.Result = BlackVict == null ? 2 : 1; // 1=黑胜；2=白胜
		// "R"记为-1，否则为具体数值
		mb.ResultNumber = ResultNumber.equalsIgnoreCase("R") ? -1 : Float.parseFloat(ResultNumber);
		mb.HandNumber = Integer.parseInt(HandNumber);
		mb.BoardSize = Integer.parseInt(BoardSize);
		mb.HoldPlace = HoldPlace;
		mb.HoldDate = MatchUtil.getDateInforFromString(HoldDate);
		// The bean keeps both the parsed date and the raw submitted text.
		mb.HoldDateString = HoldDate;

		mb.MatchState = Integer.parseInt(MatchState);
		mb.savedMatchID = Integer.parseInt(savedMatchID);

		// 将数据保存到DB中
		if (id <= 0) { // 新建
			try {
				// The returned id replaces 0 so the success redirect can point at the new record.
				id = MatchInliveDAO.saveMatch(mb, user);
			} catch (Exception e) {
				try {
					msg = e.toString();
					Logger.log(this, msg);
					session.setAttribute("msg", msg);
					// Returning here keeps the success message from overwriting the error in the
					// session.
					response.sendRedirect(caller);
					return;
				} catch (Exception ee) {
					ExceptionLog.log(ee);
				}
			}
		} else { // 更新
			try {
				MatchInliveDAO.updateMatch(mb, user);
			} catch (Exception e) {
				try {
					msg = e.toString();
					Logger.log(this, msg);
					session.setAttribute("msg", msg);
					response.sendRedirect(caller);
					return;
				} catch (Exception ee) {
					ExceptionLog.log(ee);
				}
			}
		}

		// Reached after a successful insert or update.
		session.setAttribute("msg", "保存成功");

		// 去除caller的任何参数
		int p = caller.indexOf("?");
		// Drops the old query string so the id is not appended to it: "edit.jsp?id=3&x=1" with id
		// 7 becomes "edit.jsp?id=7". When there is no "?", p is -1 and the URL is left unchanged.
		if (p > 0) {
			caller = caller.substring(0, p);
		}
		caller += "?id=" + id;
		response.sendRedirect(caller);
	}

	public void destroy() {
	}

}
