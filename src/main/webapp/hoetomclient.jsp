<%@ page import="com.brirorio.client.dao.ClientUser,com.brirorio.client.dao.Helper,com.brirorio.common.Login,com.brirorio.common.LoginuserList,com.brirorio.common.SiteUser,com.brirorio.common.SiteUserDAO,com.brirorio.match.inlive.MatchInliveDAO,com.brirorio.match.manman.MatchDAO,com.brirorio.match.manman.MatchroomDAO,com.brirorio.match.manman.MatchtableDAO,com.brirorio.util.Tools,java.util.ArrayList,java.util.List,net.sf.json.JSONArray,net.sf.json.JSONObject,net.sf.json.JsonConfig,net.sf.json.processors.JsonBeanProcessor" %><%!
static int i(HttpServletRequest request, String name) {
	return Integer.parseInt(request.getParameter(name));
}
%><%
// The desktop client's requests (com.brirorio.client.dao.Responser), chosen by tp; names come as
// hex (Tools.getHexParameter). The reply is Helper.zipString of the JSON of the beans asked for, or
// of the text the client reads; a failure replies its message, which is no bean (a refused login
// stays refused).
String tp = request.getParameter("tp");
Object reply = "OK";
String text;
try {
	if ("login".equals(tp))
		reply = Login.doServerLogin(request, Tools.getHexParameter(request, "username"), request.getParameter("password"));
	else if ("logout".equals(tp)) {
		Login.doServerLogout(Tools.getHexParameter(request, "username"));
		reply = null;
	} else if ("user".equals(tp)) {
		SiteUser user = request.getParameter("userid") != null ? SiteUserDAO.getSiteUserByID(i(request, "userid"))
				: SiteUserDAO.getSiteUserByName(Tools.getHexParameter(request, "username"));
		SiteUser online = LoginuserList.getUserByUserID(user.getID());
		reply = new ClientUser(online != null ? online : user);
	} else if ("getActivateUserList".equals(tp))
		reply = LoginuserList.getClientUserList();
	else if ("getActivateUser".equals(tp))
		reply = new ClientUser(LoginuserList.getUserByUserID(i(request, "id")));
	else if ("getValidateUserList".equals(tp)) {
		List<ClientUser> users = new ArrayList<ClientUser>();
		for (SiteUser user : SiteUserDAO.getPlayingSiteUserList())
			users.add(new ClientUser(user));
		reply = users;
	} else if ("roomlist".equals(tp))
		reply = MatchroomDAO.getMatchroomList();
	else if ("getmmroom".equals(tp))
		reply = MatchroomDAO.getMatchroom(i(request, "id"));
	else if ("addroom".equals(tp))
		reply = MatchroomDAO.addRoom(Tools.getHexParameter(request, "name"), "");
	else if ("addtable".equals(tp))
		reply = MatchroomDAO.addTable(request.getParameter("roomid"), request.getParameter("num"));
	else if ("updateroom".equals(tp))
		MatchroomDAO.updateRoom(i(request, "id"), Tools.getHexParameter(request, "name"), i(request, "basetime"), i(request, "rewardtime"),
				i(request, "overtimes"), i(request, "overtime"), i(request, "show"), Long.parseLong(request.getParameter("validatedate")));
	else if ("tablelist".equals(tp))
		reply = MatchtableDAO.getMatchtableList(request.getParameter("roomid"));
	else if ("table".equals(tp))
		reply = MatchtableDAO.getMatchtable(i(request, "tableid"));
	else if ("sitdown".equals(tp))
		reply = MatchtableDAO.sitDownIntotable(i(request, "tableid"), i(request, "userid"), SiteUser.getIP(request), i(request, "side") == 1);
	else if ("leaveoff".equals(tp))
		reply = MatchtableDAO.leaveFromtable(i(request, "tableid"), i(request, "userid"), i(request, "side") == 1);
	else if ("clearTable".equals(tp))
		MatchtableDAO.clearTable(i(request, "id"));
	else if ("removeTable".equals(tp))
		MatchtableDAO.removeTable(i(request, "id"));
	else if ("unremoveTable".equals(tp))
		MatchtableDAO.unremoveTable(i(request, "id"));
	else if ("askforInterposeMatch".equals(tp))
		reply = MatchtableDAO.setReqInterpose(request.getParameter("tableid"), request.getParameter("side"), request.getParameter("interpose"));
	else if ("askforEndMatch".equals(tp))
		reply = MatchtableDAO.setReqEnd(request.getParameter("tableid"), request.getParameter("side"), request.getParameter("req"));
	else if ("forceEndWithResult".equals(tp))
		reply = MatchtableDAO.forceEndWithResult(request.getParameter("tableid"), Tools.getHexParameter(request, "result"));
	else if ("creatematch".equals(tp))
		reply = MatchDAO.getMatchByID(MatchDAO.createMatch(i(request, "boardsize"), i(request, "blackid"), i(request, "whiteid"),
				Tools.getHexParameter(request, "blackname"), Tools.getHexParameter(request, "whitename"),
				request.getParameter("blackip"), request.getParameter("whiteip"),
				Tools.getHexParameter(request, "blackdan"), Tools.getHexParameter(request, "whitedan"),
				i(request, "tiezi"), Float.parseFloat(request.getParameter("tienumber")), i(request, "tableid")));
	else if ("getmmmatch".equals(tp))
		reply = MatchDAO.getMatchByID(i(request, "matchid"));
	else if ("getManManMatch".equals(tp))
		reply = MatchDAO.getMatchByID(i(request, "id"));
	else if ("getManManMatchStatus".equals(tp))
		reply = MatchDAO.getMatchStatusByID(i(request, "id"));
	else if ("getManManMatchList".equals(tp))
		reply = MatchDAO.getMatchList(i(request, "minid"));
	else if ("getManManMatchStatusList".equals(tp))
		reply = MatchDAO.getMatchStatusList(i(request, "minid"));
	else if ("deleteManManMatch".equals(tp))
		MatchDAO.deleteMatch(i(request, "id"));
	else if ("getgolist".equals(tp))
		reply = MatchDAO.getBoard(i(request, "matchid"));
	else if ("sendcommand".equals(tp))
		reply = MatchDAO.sendCommand(i(request, "tableid"), i(request, "atleft"), i(request, "matchid"), i(request, "color"),
				request.getParameter("move"), i(request, "elapsetime"));
	else if ("calcMatchResult".equals(tp))
		reply = MatchDAO.calcResult(request.getParameter("matchid"));
	else if ("matchinlivelist".equals(tp))
		reply = MatchInliveDAO.getAllMatch();
	else if ("getmatchinlive".equals(tp))
		reply = MatchInliveDAO.getMatchByID(request.getParameter("id"));
	else if ("getmatchinlivechessmanual".equals(tp))
		reply = MatchInliveDAO.getChessManual(request.getParameter("id"));
	else
		reply = "tp=" + tp + "?";
	// json-lib cannot write a java.sql.Date (a live game's HoldDate): it goes as a Timestamp, as the rooms' dates do
	JsonConfig json = new JsonConfig();
	json.registerJsonBeanProcessor(java.sql.Date.class, new JsonBeanProcessor() {
		public JSONObject processBean(Object date, JsonConfig config) {
			return JSONObject.fromObject(new java.sql.Timestamp(((java.sql.Date) date).getTime()));
		}
	});
	text = reply instanceof String || reply instanceof Number ? String.valueOf(reply)
			: reply instanceof List ? JSONArray.fromObject(reply, json).toString() : JSONObject.fromObject(reply, json).toString();
} catch (Exception e) {
	text = e.toString();
}
response.setContentType("application/octet-stream");
out.clear();
out = pageContext.pushBody();
response.getOutputStream().write(Helper.zipString(text));
%>
