/*
 * Handles a multipart form post that enters or edits a game record (棋谱), and picks one of three
 * modes by the byManual parameter. Mode 0 reads the form fields into a MatchBean and checks the
 * session's image code. It then hashes an uploaded or session-cached record twice, rejects
 * duplicates of live and discarded matches, saves or updates the match and stores the record file.
 * Mode 1 only parses an uploaded record into a MatchBean and caches it in the session with its
 * bytes and file name, so a later mode 0 post can reuse them. Any other mode reloads a stored
 * record by ID, and every outcome ends in a redirect with messages passed through the session
 * attribute msg.
 */
package com.brirorio.match;

import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.common.SiteUser;
import com.brirorio.database.DBException;
import com.brirorio.log.Logger;
import com.brirorio.util.Tools;
import com.cymera.SmartFile;
import com.cymera.SmartRequest;
import com.cymera.SmartUpload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MatchSaveServlet extends HttpServlet 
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

    // Saving needs a logged-in user who has not logged out; otherwise the message is put in the
    // session and the browser goes back to the referring page.
    if (user == null || user.isLogout()) {
      error = "没有登录。";
      Logger.log(this, error);
      session.setAttribute("msg", error);
      response.sendRedirect(caller);
      return;
    }

    //SmartUpload
    SmartUpload mySmartUpload = new SmartUpload();
    mySmartUpload.initialize(getServletConfig(), request, response);
    // The upload limit is 524288000 bytes, that is 500 × 1024 × 1024.
    mySmartUpload.setMaxFileSize(524288000L);

    try {
      // The form is multipart, so its fields are read through the helper's own request object once
      // upload() has parsed the body.
      mySmartUpload.upload();
    } catch (Exception e) {
      error = "出错：无法提交数据。" + e.toString();
      Logger.log(this, error);
      session.setAttribute("msg", error);
      response.sendRedirect(caller);
      return;
    } 

    SmartRequest sRequest = mySmartUpload.getRequest();
    
    String byManual = sRequest.getParameter("byManual");
    // A missing byManual means mode 0, the normal save.
    if (byManual == null) byManual = "0";
    
    String ID = sRequest.getParameter("ID");
    String redirect_url = sRequest.getParameter("redirect_url");
    
    if (byManual.equals("0"))
    {
      // 保存界面输入的棋局信息
      MatchBean mb = new MatchBean();
      // 获取各个数据：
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
      String Check_Tiemu = sRequest.getParameter("Check_Tiemu");
      String TieNumber = sRequest.getParameter("TieNumber");
      String BlackVict = sRequest.getParameter("BlackVict");// 如果非空，则代表黑胜
      String Peace = sRequest.getParameter("Peace");// 如果非空，则代表和棋
      String Unkown = sRequest.getParameter("Unkown");// 如果非空，则代表 *
      String ResultNumber = sRequest.getParameter("ResultNumber");
      String HandNumber = sRequest.getParameter("HandNumber");
      String BoardSize = sRequest.getParameter("BoardSize");
      // When absent, the board size defaults to 19 and the hold date to an empty string.
      if (BoardSize==null) BoardSize="19";
      String HoldDate = sRequest.getParameter("HoldDate");
      if (HoldDate==null) HoldDate = "";
      String HoldPlace = sRequest.getParameter("HoldPlace");
      String Final = sRequest.getParameter("Final");
      String HandAhead = sRequest.getParameter("HandAhead");
      String InputType = sRequest.getParameter("InputType");
      
      // Later checks win: Peace overrides Unkown, which overrides the black/white choice; e.g.
      // BlackVict and Peace both set gives 0, and none of the three set gives 2.
      int Result = (BlackVict != null) ? 1 : 2;
      if (Unkown != null) Result = -1;
      if (Peace != null) Result = 0;
      
      // 数据读取完毕。
      // 检查验证码
      String safecode = sRequest.getParameter("validateNum");
      // The expected code is removed from the session before it is compared, so each shown code
      // can be checked once, whether or not this post succeeds.
      String vericode = (String)session.getAttribute("Login_Image_Code");
      session.removeAttribute("Login_Image_Code");
      // 整理数据并进行处理：
      int id = 0;
      if (ID == null) id = 0; else id = Integer.parseInt(ID);
      // Without a loop choice the default V-1_NA is used; the substring from the second character
      // up to the first underscore is parsed, so V-1_NA yields Loopnumber -1 and V3_x yields 3.
      if (radiomatchloop == null) radiomatchloop = "V-1_NA";

      // 进行数据填写

      mb.setID(id);
      mb.GameGeneralID = Integer.parseInt(GameGeneralID);
      mb.GameDetailID = Integer.parseInt(GameDetailID);
      mb.Loopnumber = Integer.parseInt(radiomatchloop.substring(1,
          radiomatchloop.indexOf("_")));
      mb.MatchName = matchName;
      mb.BlackPlayerName = BlackName;
      mb.BlackPlayerID = Integer.parseInt(BlackID);
      mb.BlackDan = BlackDan;
      mb.WhitePlayerName = WhiteName;
      mb.WhitePlayerID = Integer.parseInt(WhiteID);
      mb.WhiteDan = WhiteDan;
      // TieZi is 1 when Check_Tiezi is present, else 0 when Check_Tiemu is present, else 2.
      mb.TieZi = Check_Tiezi != null ? 1 : (Check_Tiemu != null ? 0 : 2);
      // Number format failures here are collected into error instead of stopping at once, so the
      // remaining fields still fill the bean that goes back to the form.
      try {
        mb.TieNumber = Float.parseFloat(TieNumber);
        mb.Result = Result;
        // A result of R, in any case, is stored as -1; otherwise the text is parsed as a float
        // margin.
        mb.ResultNumber = ResultNumber.equalsIgnoreCase("R")?-1:Float.parseFloat(ResultNumber);
        mb.HandNumber = Integer.parseInt(HandNumber);
        mb.BoardSize = Integer.parseInt(BoardSize);
      } catch (NumberFormatException e) {
        error = "数字格式错误。" + e.toString();
      }
      mb.HoldPlace = HoldPlace;
      mb.HoldDate = MatchUtil.getDateInforFromString(HoldDate);
      mb.HoldDateString = HoldDate;
      
      mb.Final = Final == null ? 0 : 1;
      mb.HandAhead = HandAhead == null || HandAhead.trim().equals("") ? null : HandAhead;
      
      // On a number error the partly filled bean is put back as MB, so the form can show the
      // entered values again.
      if (!error.equals("")) {
        Logger.log(this, error);
        session.setAttribute("MB", mb);
        session.setAttribute("msg", error);
        response.sendRedirect(caller);
        return;
      }
      
      //Simple方式无需验证码
      if (InputType==null || !InputType.equalsIgnoreCase("Simple"))
      {
        // The code is checked only when the session held one; with no code in the session any
        // input passes.
        if (vericode!=null) if (safecode==null || !safecode.equalsIgnoreCase(vericode)) {
          error = "验证码错误。";
          Logger.log(this, error);
          session.setAttribute("MB", mb);
          session.setAttribute("msg", error);
          response.sendRedirect(caller);
          return;
        }
      }
      
      // 得到MD5串
      String manualMD5String = null, manualMD5String2 = null;
      String manualFileName = null;
      int manualLength = 0;
      ByteArrayInputStream byteArrayInputStream = null;
      // Two hashes are taken, one from the parser over the record's content and one MD5 over the
      // raw bytes as hex; both are checked against stored matches below.
      if (mySmartUpload.getFiles().getCount()>0)
      {
        SmartFile myFile = mySmartUpload.getFiles().getFile(0);
        if (!myFile.isMissing()) {
          manualFileName = myFile.getFileName();
          try {
            byteArrayInputStream = myFile.getByteArrayInputStream();
            // mark(0) on a byte array stream records position 0, and reset() after parsing rewinds
            // it, so saveChessManual later stores the whole file rather than what the parser left
            // unread.
            byteArrayInputStream.mark(0);
            ChessmanualParser parser = new ChessmanualParser(byteArrayInputStream);
            Prograss prs = parser.start_parser(); // 解析棋谱
            manualMD5String = prs.getMD5String();
            byteArrayInputStream.reset();
            manualLength = myFile.getSize();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digestBytes = md5.digest(myFile.getBytes());
            manualMD5String2 = Tools.toHexString(digestBytes);
          }
          catch (Exception e) {
            error = "计算棋谱MD5出错。";
            Logger.log(this, error);
            session.setAttribute("MB", mb);
            session.setAttribute("msg", error);
            response.sendRedirect(caller);
            return;
          }
        } else {
          // 如果棋谱文件没有变更，用之前暂存的内容
          byte[] bytes = (byte[]) session.getAttribute("MB_bytes");
          manualFileName = (String) session.getAttribute("MB_file");
          if (bytes != null) {
            try {
              byteArrayInputStream = new ByteArrayInputStream(bytes);
              manualLength = bytes.length;
              byteArrayInputStream.mark(0);
              ChessmanualParser parser = new ChessmanualParser(byteArrayInputStream);
              Prograss prs = parser.start_parser(); // 解析棋谱
              manualMD5String = prs.getMD5String();
              byteArrayInputStream.reset();
              MessageDigest md5 = MessageDigest.getInstance("MD5");
              byte[] digestBytes = md5.digest(bytes);
              manualMD5String2 = Tools.toHexString(digestBytes);
            }
            catch(Exception e) {}
          }
        }
      }

      // An absent or non-positive ID means a new match; its ID comes from saveMatch and is needed
      // before the record file can be stored.
      if (id <= 0) {

        try {
          //获取MD5所对应的棋谱ID
          if (manualMD5String != null) {
            // -1 is passed here, whereas the update branch passes the match's own ID.
            int matchid = MatchDAO.getMatchMD5Exsists(manualMD5String, -1);
            MatchBean repeat_mb = MatchDAO.getMatchByID(String.valueOf(matchid));
            // A duplicate of a live or discarded match aborts the save by throwing, and the catch
            // below turns that into a redirect back to the form with MB kept.
            if (repeat_mb != null) throw new DBException("上载的棋谱与库中已有的棋局重复："+
                "\\r\\n"+descriptMatch(repeat_mb));
            matchid = MatchDAO.getMatchTrashMD5Exsists(manualMD5String, mb);
            if (matchid > 0) throw new DBException("上载的棋谱与已废弃的棋局重复。重复棋局ID="+matchid);
          }
          if (manualMD5String2 != null) {
            int matchid = MatchDAO.getMatchMD5Exsists(manualMD5String2, -1);
            MatchBean repeat_mb = MatchDAO.getMatchByID(String.valueOf(matchid));
            if (repeat_mb != null) throw new DBException("上载的棋谱与库中已有的棋局重复："+
                "\\r\\n"+descriptMatch(repeat_mb));
            matchid = MatchDAO.getMatchTrashMD5Exsists(manualMD5String2, mb);
            if (matchid > 0) throw new DBException("上载的棋谱与已废弃的棋局重复。重复棋局ID="+matchid);
          }
          id = MatchDAO.saveMatch(mb, user);
        } catch (DBException e) {
          try {
            error = e.toString();
            Logger.log(this, error);
            session.setAttribute("MB", mb);
            session.setAttribute("msg", error);
            response.sendRedirect(caller);
            return;
          } catch (Exception ee) { }
        }
      } else {
        // Unlike the new-match path, a duplicate of a live match only sets error and the update
        // still runs; a duplicate of a discarded match still aborts.
        try {
          //获取MD5所对应的棋谱ID
          if (manualMD5String != null) {
            int matchid = MatchDAO.getMatchMD5Exsists(manualMD5String, mb.getID());
            MatchBean repeat_mb = MatchDAO.getMatchByID(String.valueOf(matchid));
            if (repeat_mb != null) error = "上载的棋谱与库中已有的棋局重复："+
                "\\r\\n"+descriptMatch(repeat_mb);
            matchid = MatchDAO.getMatchTrashMD5Exsists(manualMD5String, mb);
            if (matchid > 0) throw new DBException("上载的棋谱与已废弃的棋局重复。重复棋局ID="+matchid);
          }
          if (manualMD5String2 != null) {
            int matchid = MatchDAO.getMatchMD5Exsists(manualMD5String2, mb.getID());
            MatchBean repeat_mb = MatchDAO.getMatchByID(String.valueOf(matchid));
            if (repeat_mb != null) error = "上载的棋谱与库中已有的棋局重复："+
                "\\r\\n"+descriptMatch(repeat_mb);
            matchid = MatchDAO.getMatchTrashMD5Exsists(manualMD5String2, mb);
            if (matchid > 0) throw new DBException("上载的棋谱与已废弃的棋局重复。重复棋局ID="+matchid);
          }
          MatchDAO.updateMatch(mb, user);
        } catch (DBException e) {
          try {
            error = e.toString();
            Logger.log(this, error);
            session.setAttribute("MB", mb);
            session.setAttribute("msg", error);
            response.sendRedirect(caller);
            return;
          } catch (Exception ee) { }
        }
      }

      // The record is stored whenever a stream was opened from an uploaded file or from the cached
      // bytes; the hash stored with it is the parser's one, not the raw-bytes MD5.
      if (byteArrayInputStream != null) {
        try {
          MatchDAO.saveChessManual(id, byteArrayInputStream, manualLength,
              manualFileName, manualMD5String);
          byteArrayInputStream.close();
        } catch (Exception e) {
          error = e.toString();
          Logger.log(this, error);
          session.setAttribute("MB", mb);
          session.setAttribute("msg", error);
          response.sendRedirect(caller);
          return;
        }
      }

      // A non-empty error here, such as the update path's duplicate warning, is shown next to the
      // success note, and the user is sent back to edit that match.
      if (error != null && !error.equals("")) {
        session.setAttribute("msg", "保存成功。"+error);
        response.sendRedirect("../matchinput.jsp?id=" + id);
      } else {
        // On full success the cached bean, file name and bytes are cleared, so the next entry
        // starts empty.
        session.removeAttribute("MB");
        session.removeAttribute("MB_file");
        session.removeAttribute("MB_bytes");
        // The redirect target is followed only if isLocalUrl accepts it; otherwise the user goes
        // to their own match list.
        if (redirect_url != null && isLocalUrl(redirect_url, request))
          response.sendRedirect(redirect_url);
        else
          response.sendRedirect("../matchlist.jsp?cu=y&uid=" + user.getID());
      }
    }
    else if (byManual.equals("1"))
    {
      // 重新输入棋谱
      if (mySmartUpload.getFiles().getCount()>0)
      {
        SmartFile myFile = mySmartUpload.getFiles().getFile(0);
        if (!myFile.isMissing()) {
          String myFilePath = myFile.getFilePathName();
          MatchBean mb;
          try {
            System.out.println("to ByteArrayInputStream...");
            // 用ByteArray保存预处理后的棋谱
            byte [] bytes = myFile.getBytes();
            // The upload is decoded with the platform default charset, trimmed and preprocessed,
            // and the preprocessed text, not the original file, is what gets parsed and cached.
            String content = new String(bytes).trim();
            content=MatchService.preprocessManual(content);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content.getBytes());
            ChessmanualParser mp = new ChessmanualParser(byteArrayInputStream);

            Prograss prs = mp.start_parser(); // 解析棋谱
            mb = MatchService.getMatchBeanFromPrograss(prs, -1, 1, 1);
            mb.ID = ID == null ? 0 : Integer.parseInt(ID);
            mb.setManualFileName(myFilePath);
            session.setAttribute("MB", mb); // 放到会话
            // 暂存棋谱内容和文件名，供再次提交时使用
            session.setAttribute("MB_bytes", content.getBytes());
            session.setAttribute("MB_file", myFile.getFileName());
            // 其实需要的数据项为：mb(对象成员), MB_bytes, MB_file
            
          } catch (Exception e) {
            e.printStackTrace();
            error = e.toString();
            Logger.log(this, error);
            session.setAttribute("msg", error); // 此处用msg放错误提示
            response.sendRedirect(caller);
            return;
          } catch (Error e) {
            e.printStackTrace();
            error = e.toString();
            Logger.log(this, error);
            session.setAttribute("msg", error); // 此处用msg放错误提示
            response.sendRedirect(caller);
            return;
          }
        }
        // After a successful parse the bean is left in the session as MB and the user returns to
        // the referring page.
        response.sendRedirect(caller);
      } else {
        // 没有上传文件
        response.sendRedirect(caller);
      }
    }
    else
    {
      // 从老数据中获取棋谱并重新显示到界面
      try {
        // Any mode other than 0 or 1 needs a numeric ID; a missing or bad ID, or a stored record
        // that fails to load or parse, ends in the catch below.
        InputStream is = MatchDAO.getChessManualStream(Integer.parseInt(ID));
        ChessmanualParser mp = new ChessmanualParser(is);
        Prograss prs = mp.start_parser(); // 解析棋谱
        MatchBean mb = MatchService.getMatchBeanFromPrograss(prs, -1, 1, 1);
        mb.ID = Integer.parseInt(ID);      
        session.setAttribute("MB", mb); // 放到会话
        response.sendRedirect(caller);
      } catch (Exception e) {
        error = e.toString();
        Logger.log(this, error);
        session.setAttribute("msg", error);
        response.sendRedirect(caller);
        return;
      }
    }
    return;
  }
  
  private boolean isLocalUrl(String url, HttpServletRequest request)
  {
    try {
      URI uri = new URI(url);
      String scheme = uri.getScheme();
      if (scheme == null && uri.getRawAuthority() == null) return true;
      if (scheme != null && !scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https")) return false;
      return uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
    } catch (URISyntaxException e) {
      return false;
    }
  }

  /**
   * Builds the duplicate warning from date, match name, players, result and move count, then the
   * uploader and upload date; the escaped \\r\\n pieces put a literal backslash-r-backslash-n into
   * the text, not a real line break.
   */
  private String descriptMatch(MatchBean mb)
  {
    String str = "  ";
    str += mb.getHoldDate() + " ";
    str += mb.getMatchName() + " ";
    str += mb.getBlackPlayerName() + "-"+mb.getWhitePlayerName() + " ";
    str += mb.getResultString() + " " + mb.getHandNumber() + "手";
    str += "\\r\\n  ";
    str += "该棋局由 " + mb.getUploaderName() + " 于 " + mb.getUploadDateString() + " 上载";
    return str;
  }

  public void destroy() {}
}
