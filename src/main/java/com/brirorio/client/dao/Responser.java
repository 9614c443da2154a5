/*
 * Provides the client's data access: it runs SQL on a local Database and hands rows back as
 * Properties or JSON, and it calls the remote server by appending a "tp=..." query string to
 * Main.responserURL. The typed wrappers near the end build that string and pass it down a chain.
 * callRemotePage goes to callRemotePageBytes, which shows a wait box and a retry dialog, and that
 * goes to getRemotePageBytes, which does the HTTP work with retries. The reply bytes are turned
 * into text by Helper.unzipBytes, and getRemoteBean and getRemoteBeanList map that JSON onto bean
 * classes with json-lib. The static Set_Cookie, messagebox and confirming fields are shared by
 * every call on every thread.
 */
package com.brirorio.client.dao;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.client.Main;
import com.brirorio.client.ui.element.LogTable;
import com.brirorio.client.ui.element.Message;
import com.brirorio.client.ui.element.MessageBox;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.match.inlive.MatchInliveBean;
import com.brirorio.match.manman.MatchBean;
import com.brirorio.match.manman.Matchroom;
import com.brirorio.match.manman.Matchtable;
import com.brirorio.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class Responser {

	static Logger logger = Logger.getLogger(Responser.class);

	/**
	 * Encodes text as GB18030 bytes and then as hex, so user names and other text travel as plain
	 * hex digits instead of being URL-encoded.
	 */
	static String toHexString(String string) throws UnsupportedEncodingException {
		return Tools.toHexString(string.getBytes("GB18030"));
	}

	/**
	 * Parameters are bound in order starting at index 1. Integer, Short and Long values are bound
	 * with setLong, and every other type is bound as its toString() text, so a null element throws
	 * NullPointerException. The Database is closed in the finally block whether the statement
	 * succeeds or throws.
	 */
	public static Vector<Properties> getResultList(String sql, Vector<Object> args) throws DBException, SQLException {
		Vector<Properties> list = new Vector<Properties>();
		Database database = null;
		try {
			// Trimming lets the prefix test below see the keyword even when the SQL begins with
			// whitespace or a newline; otherwise an insert would be run through executeQuery.
			sql = sql.trim();
			database = new Database();
			PreparedStatement ps = database.getPreparedStatement(sql);
			int index = 1;
			for (Object arg : args) {
				if (arg instanceof Integer)
					ps.setLong(index, (Integer) arg);
				else if (arg instanceof Short)
					ps.setLong(index, (Short) arg);
				else if (arg instanceof Long)
					ps.setLong(index, (Long) arg);
				else
					ps.setString(index, arg.toString());
				index++;
			}
			String sql_l = sql.toLowerCase();
			// Statements starting with "insert ", "update " or "delete " are executed as updates. They return
			// a single entry whose "updatecount" property holds the affected row count. Every
			// other statement is run as a query.
			if (sql_l.startsWith("insert ") || sql_l.startsWith("update ") || sql_l.startsWith("delete ")) {
				int update = ps.executeUpdate();
				Properties pro = new Properties();
				pro.setProperty("updatecount", String.valueOf(update));
				list.add(pro);
				return list;
			}
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int columncount = md.getColumnCount();
			// Each row becomes one Properties keyed by column label (an alias if the query gives
			// one) with the column read as a string; no rows gives an empty Vector.
			while (rs.next()) {
				Properties pro = new Properties();
				for (int i = 1; i <= columncount; i++) {
					String name = md.getColumnLabel(i);
					String value = rs.getString(i);
					pro.put(name, value);
				}
				list.add(pro);
			}
			return list;
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Serialises getResultList's Vector as a JSON array, for example an update touching 3 rows
	 * gives [{"updatecount":"3"}]. Any exception is turned into text by Tools.ExceptionToString
	 * and returned in place of the JSON rather than thrown.
	 */
	public static String getResultString(String sql, Vector<Object> args) {
		try {
			Vector<Properties> list = getResultList(sql, args);
			JSONArray jarray = JSONArray.fromObject(list);
			if (jarray == null)
				return "null";
			return jarray.toString();
		} catch (Exception e) {
			return Tools.ExceptionToString(e);
		}
	}

	/**
	 * Holds the last Set-Cookie header value the server sent and is sent back as the Cookie header
	 * on every later request, so a session started by one call carries over to the next.
	 */
	static String Set_Cookie = null;

	/**
	 * Returns the full response body of Main.responserURL + arg as bytes. In debug mode the masked
	 * URL is printed and logged to the LogTable, and that row is later updated with the byte count
	 * or the error.
	 */
	public static byte[] getRemotePageBytes(String arg) throws IOException {
		String s_URL = Main.responserURL + arg;
		// password values are masked before the URL is written to any log
		String logURL = s_URL.replaceAll("password=[^&]*", "password=***");
		if (Main.debug)
			System.out.println(logURL);
		LogTable.RowPtr row = null;
		if (Main.debug)
			row = Message.log("远程", "远程调用。URL=" + logURL);
		try {
			URL url = new URL(s_URL);
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			if (Set_Cookie != null)
				uc.setRequestProperty("Cookie", Set_Cookie);
			IOException et = null;
			// Connecting is tried up to three times, 350 ms apart; et is reset on each pass, so
			// after three failures it holds the third exception, which is then thrown.
			for (int trytime = 0; trytime < 3; trytime++) {
				et = null;
				try {
					uc.connect();
				} catch (IOException e) {
					et = e;
					try {
						Thread.sleep(350);
					} catch (Exception ex) {
					}
					continue;
				}
				break;
			}
			if (et != null)
				throw et;
			// The stored cookie is replaced only when this response carries a new one, so a reply
			// without Set-Cookie keeps the earlier session cookie.
			String new_cookie = uc.getHeaderField("Set-Cookie");
			if (new_cookie != null)
				Set_Cookie = new_cookie;
			InputStream ucis = null;
			// Opening the input stream is retried the same way, three tries 350 ms apart, because
			// an HTTP error status can surface here rather than at connect.
			for (int trytime = 0; trytime < 3; trytime++) {
				et = null;
				try {
					ucis = uc.getInputStream();
				} catch (IOException e) {
					et = e;
					try {
						Thread.sleep(350);
					} catch (Exception ex) {
					}
					continue;
				}
				break;
			}
			if (et != null)
				throw et;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] bytes = new byte[512];
			// Copies the stream in 512-byte chunks until read returns -1 at end of stream.
			while (true) {
				int len = ucis.read(bytes);
				if (len == -1)
					break;
				baos.write(bytes, 0, len);
			}
			bytes = null;
			ucis.close();
			if (Main.debug)
				Message.setLogMemoInfor(row, "OK，字节数=" + baos.size());
			return baos.toByteArray();
		} catch (IOException e) {
			if (Main.debug)
				Message.setLogMemoInfor(row, "Error=" + e.toString());
			logger.error("Responser: " + logURL, e);
			throw e;
		}
	}

	/**
	 * A single wait box shared by all calls, created lazily under the messageBoxInuse lock and
	 * only once the main window exists.
	 */
	static MessageBox messagebox = null;
	static Object messageBoxInuse = new Object();

	/**
	 * Set while one thread shows the retry dialog, so concurrent failing calls do not each open
	 * their own dialog.
	 */
	static AtomicBoolean confirming = new AtomicBoolean(false);

	/**
	 * Loops until getRemotePageBytes succeeds or the user picks exit, so it either returns bytes
	 * or ends the process with System.exit(2). The wait box is asked to appear after 3000 ms and
	 * is hidden in the finally block. messagebox_available is captured once so that only a call
	 * that asked for the box hides it.
	 */
	public static byte[] callRemotePageBytes(String arg) {
		synchronized (messageBoxInuse) {
			if (messagebox == null && Main.mainWindow != null) {
				messagebox = new MessageBox(Main.getMainWindow(), "提示", "连接服务器......", -1);
				messagebox.hideTitle();
			}
		}
		final int r = (int) (Math.random() * 10000);
		final boolean messagebox_available = (messagebox != null);
		if (messagebox_available) {
			messagebox.setTopRightLocation();
			messagebox.delayshow("Delay Responser" + r, 3000);
		}
		try {
			while (true) {
				try {
					return getRemotePageBytes(arg);
				} catch (Throwable e) {
					logger.error("获取服务器的数据", e);
					// getAndSet returns the previous value: if another thread is already asking
					// the user, this one sleeps one second and retries silently instead of
					// prompting.
					if (confirming.getAndSet(true)) {
						try {
							Thread.sleep(1000);
						} catch (Exception ex) {
						}
						continue;
					}
					int option = JOptionPane.showOptionDialog(Main.getMainWindow(),
							"服务器不可用或链接超时。\n  重试： 继续与服务器连接。\n  退出：退出程序，如果你在对弈，你的剩余对弈时间会保留，请放心。",
							"操作确认",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							new Object[] { "重试", "退出" }, // 自定义按钮上显示的文本
							"重试"); // 默认被选中的按钮
					// Option 1 is the second button, "退出". Closing the dialog returns
					// JOptionPane.CLOSED_OPTION (-1), which falls through and is treated like
					// "重试".
					if (option == 1)
						System.exit(2);
					// Clearing the flag lets the next failure, on any thread, ask the user again.
					confirming.set(false);
				}
			}
		} finally {
			if (messagebox_available) {
				messagebox.hide("Responser" + r);
			}
		}
	}

	/**
	 * callRemotePageBytes declares no checked exception, so the IOException caught here comes from
	 * Helper.unzipBytes; it is rethrown with the request arguments as the message and the original
	 * as the cause.
	 */
	public static String callRemotePage(String arg) throws IOException {
		try {
			String s = Helper.unzipBytes(callRemotePageBytes(arg));
			return s;
		} catch (IOException e) {
			throw new IOException(arg, e);
		}
	}

	/**
	 * Expects the reply to be a JSON array; each element is converted to clazz by
	 * JSONObject.toBean and the list keeps the server's order. An empty array gives an empty list.
	 */
	static <T> List<T> getRemoteBeanList(String args, Class<T> clazz) throws IOException {
		String jString = callRemotePage(args);
		JSONArray jArray = JSONArray.fromObject(jString);
		List<T> list = new ArrayList<T>();
		for (int index = 0; index < jArray.size(); index++) {
			JSONObject jObject = jArray.getJSONObject(index);
			T bean = (T) JSONObject.toBean(jObject, clazz);
			list.add(bean);
		}
		return list;
	}

	/**
	 * Expects the reply to be a single JSON object, mapped onto clazz the same way.
	 */
	static <T> T getRemoteBean(String args, Class<T> clazz) throws IOException {
		String jString = callRemotePage(args);
		JSONObject jObject = JSONObject.fromObject(jString);
		T bean = (T) JSONObject.toBean(jObject, clazz);
		return bean;
	}

	/**
	 * 用户入座上桌
	 */
	public static String siteDownIntoTable(int userid, int tableid, int side) throws IOException {
		// Returns the server's reply text unparsed; the same holds for every wrapper below that
		// returns String.
		return callRemotePage("tp=sitdown&userid=" + userid +
				"&tableid=" + tableid +
				"&side=" + side);
	}

	/**
	 * 用户退出，不当战者
	 */
	public static String leaveFromTable(int userid, int tableid, int side) throws IOException {
		return callRemotePage("tp=leaveoff&userid=" + userid +
				"&tableid=" + tableid +
				"&side=" + side);
	}

	public static List<Matchroom> getRemoteMatchroomList() throws IOException {
		return getRemoteBeanList("tp=roomlist", Matchroom.class);
	}

	public static Matchroom getRemoteMatchroom(int roomid) throws IOException {
		return getRemoteBean("tp=getmmroom&id=" + roomid, Matchroom.class);
	}

	public static List<Matchtable> getRemoteMatchtableList(int roomid) throws IOException {
		return getRemoteBeanList("tp=tablelist&roomid=" + roomid, Matchtable.class);
	}

	public static List<MatchBean> getRemoteManManMatchList(int minid) throws IOException {
		return getRemoteBeanList("tp=getManManMatchList&minid=" + minid, MatchBean.class);
	}

	public static List<MatchBean> getRemoteManManMatchStatusList(int minid) throws IOException {
		return getRemoteBeanList("tp=getManManMatchStatusList&minid=" + minid, MatchBean.class);
	}

	public static MatchBean getRemoteManManMatch(int id) throws IOException {
		return getRemoteBean("tp=getManManMatch&id=" + id, MatchBean.class);
	}

	public static String deleteManManMatch(int id) throws IOException {
		return callRemotePage("tp=deleteManManMatch&id=" + id);
	}

	public static String clearTable(int id) throws IOException {
		return callRemotePage("tp=clearTable&id=" + id);
	}

	public static String removeTable(int id) throws IOException {
		return callRemotePage("tp=removeTable&id=" + id);
	}

	public static String unremoveTable(int id) throws IOException {
		return callRemotePage("tp=unremoveTable&id=" + id);
	}

	public static MatchBean getRemoteManManMatchStatus(int id) throws IOException {
		return getRemoteBean("tp=getManManMatchStatus&id=" + id, MatchBean.class);
	}

	public static ClientUser remoteLogin(String username, String password) throws IOException {
		// The user name is GB18030 hex while the password is URL-encoded as UTF-8;
		// getRemotePageBytes masks the password value before any URL is logged.
		return getRemoteBean("tp=login&username=" + toHexString(username) + "&password=" + URLEncoder.encode(password, "UTF-8"), ClientUser.class);
	}

	public static ClientUser remoteLogout(String username) throws IOException {
		return getRemoteBean("tp=logout&username=" + toHexString(username), ClientUser.class);
	}

	public static Matchtable getRemoteMatchtable(int tableid) throws IOException {
		return getRemoteBean("tp=table&tableid=" + tableid, Matchtable.class);
	}

	public static ClientUser getRemoteClientUser(int userid) throws IOException {
		return getRemoteBean("tp=user&userid=" + userid, ClientUser.class);
	}

	public static ClientUser getRemoteClientUser(String username) throws IOException {
		return getRemoteBean("tp=user&username=" + toHexString(username), ClientUser.class);
	}

	public static MatchBean createRemoteMatch(int BOARDSIZE,
			int blackid, int whiteid,
			String blackname, String whitename,
			String blackip, String whiteip,
			String blackdan, String whitedan,
			int TIEZI, float TIENUMBER, int tableid) throws IOException {

		// Names and dan grades go through the GB18030 hex helper, and the IP strings are
		// URL-encoded. TIENUMBER is appended as Java float text, so 6.5f becomes "6.5".
		String arg = "tp=creatematch" + "&boardsize=" + BOARDSIZE +
				"&blackid=" + blackid + "&whiteid=" + whiteid +
				"&blackname=" + toHexString(blackname) + "&whitename=" + toHexString(whitename) +
				"&blackip=" + URLEncoder.encode(blackip, "UTF-8") + "&whiteip=" + URLEncoder.encode(whiteip, "UTF-8") +
				"&blackdan=" + toHexString(blackdan) + "&whitedan=" + toHexString(whitedan) +
				"&tiezi=" + TIEZI + "&tienumber=" + TIENUMBER + "&tableid=" + tableid;
		System.out.println(arg);
		return getRemoteBean(arg, MatchBean.class);
	}

	public static MatchBean getRemoteMMMatch(int matchid) throws IOException {
		return getRemoteBean("tp=getmmmatch&matchid=" + matchid, MatchBean.class);
	}

	public static List<Gostep> getRemoteGostepList(int matchid) throws IOException {
		return getRemoteBeanList("tp=getgolist&matchid=" + matchid, Gostep.class);
	}

	public static String sendRemoteCommand(int tableid, int atLeft,
			int matchid, int color, String move, int ElapseTime)
			throws IOException {
		// The move string is URL-encoded so characters such as & or = inside it cannot split the
		// query string.
		return callRemotePage("tp=sendcommand" + "&tableid=" + tableid +
				"&atleft=" + atLeft +
				"&matchid=" + matchid +
				"&color=" + color +
				"&move=" + URLEncoder.encode(move, "UTF-8") +
				"&elapsetime=" + ElapseTime);
	}

	public static String remoteCalcResult(int matchid) throws IOException {
		return callRemotePage("tp=calcMatchResult&matchid=" + matchid);
	}

	public static String remoteAskforInterposeMatch(int tableid, int side, boolean interpose) throws IOException {
		// The boolean goes to the server as 1 or 0.
		return callRemotePage("tp=askforInterposeMatch" + "&tableid=" + tableid + "&side=" + side + "&interpose=" + (interpose ? 1 : 0));
	}

	public static String remoteAskforEndMatch(int tableid, int side, int req) throws IOException {
		return callRemotePage("tp=askforEndMatch" + "&tableid=" + tableid + "&side=" + side + "&req=" + req);
	}

	public static String remoteForceSetResult(int tableid, String result) throws IOException {
		// The result text is hex-encoded with the GB18030 helper, like user names.
		return callRemotePage("tp=forceEndWithResult" + "&tableid=" + tableid + "&result="
				+ toHexString(result));
	}

	public static List<ClientUser> getRemoteActiveateClientUserList() throws IOException {
		return getRemoteBeanList("tp=getActivateUserList", ClientUser.class);
	}

	public static List<ClientUser> getValidateClientUserList() throws IOException {
		return getRemoteBeanList("tp=getValidateUserList", ClientUser.class);
	}

	public static ClientUser getRemoteActiveateClientUser(int userid) throws IOException {
		return getRemoteBean("tp=getActivateUser&id=" + userid, ClientUser.class);
	}

	public static String updateMatchroom(int id, String name,
			int baseTime, int rewardTime,
			int overtime_times, int overtime,
			boolean isShow,
			long validateDate) throws IOException {
		// The room name goes to Tools.toHexString directly rather than through the GB18030 helper
		// above. show is sent as 1 or 0, and validateDate as its long value.
		return callRemotePage("tp=updateroom&id=" + id + "&name=" + Tools.toHexString(name) +
				"&basetime=" + baseTime +
				"&rewardtime=" + rewardTime +
				"&overtimes=" + overtime_times +
				"&overtime=" + overtime +
				"&show=" + (isShow ? 1 : 0) +
				"&validatedate=" + validateDate);
	}

	public static String addMatchTable(int roomid, int num) throws IOException {
		return callRemotePage("tp=addtable&roomid=" + roomid + "&num=" + num);
	}

	public static String addMatchRoom(String name) throws IOException {
		// The room name is encoded with Tools.toHexString directly, as in updateMatchroom.
		return callRemotePage("tp=addroom&name=" + Tools.toHexString(name));
	}

	public static List<MatchInliveBean> getAllMatchinlive() throws IOException {
		return getRemoteBeanList("tp=matchinlivelist", MatchInliveBean.class);
	}
	
	public static MatchInliveBean getMatchinlive(int id) throws IOException {
		return getRemoteBean("tp=getmatchinlive&id=" + id, MatchInliveBean.class);
	}
	
	/**
	 * Fetches the moves for the given id as Gostep beans, in the order the server lists them.
	 */
	public static List<Gostep> getMatchinliveChessmanual(int id) throws IOException {
		return getRemoteBeanList("tp=getmatchinlivechessmanual&id=" + id, Gostep.class);
	}
}
