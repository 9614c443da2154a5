/*
 * Stores and reads messages between pairs of site users in the ImmediateMessage table. Each method
 * that queries directly opens its own Database, closes it in finally and wraps any failure in
 * DBException. User ids arrive as strings and are parsed with Integer.parseInt inside the try, so
 * a non-numeric id ends the call with DBException; the parsed numbers are then concatenated into
 * the SQL. Deleting only sets a per-side flag, and the list readers skip rows whose flag for the
 * reading side is '1'.
 */
package util.immediatemessage;

import com.brirorio.common.LoginuserList;
import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDAO;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImmediateMessageDAO {
	/**
	 * Allocates the next id as max(id)+1 and inserts the row in one transaction, returning that
	 * id. On an empty table max(id) is SQL NULL, which getLong reads as 0, so the first message
	 * gets id 1. synchronized serializes callers within this JVM only, which keeps two saves here
	 * from reading the same max.
	 */
	public static synchronized long save(String fromUserID, String toUserID, String message) throws DBException{
		Database database = null;
		PreparedStatement preparedStatement;
		String sql;
		ResultSet rs;
		
		long maxid = 0;

		try
		{
			database = new Database();
			database.setAutoCommit(false);

			sql = "select max(id) from ImmediateMessage";
			rs = database.queryAll(sql);
			if(rs.next()) {
				maxid = rs.getLong(1);
			} else {
				maxid = 0;
			}
			
			maxid = maxid + 1;
			
			rs.close();

			sql = "insert into ImmediateMessage(id, fromUserID, toUserID, Message)";
			sql += " values(?, ?, ?, ?)";
			preparedStatement = database.getPreparedStatement(sql);
			preparedStatement.setLong(1, maxid);
			preparedStatement.setInt(2, Integer.parseInt(fromUserID));
			preparedStatement.setInt(3, Integer.parseInt(toUserID));
			preparedStatement.setString(4, message);

			preparedStatement.executeUpdate();
			database.commit();
		} catch(Exception e)
		{
			throw new DBException(e, "发送消息出错", "ImmediateMessageDAO.save");
		} finally
		{
			database.close();
		}

		return maxid;
	}

	/**
	 * Hides the whole conversation with viaID from myID's side only: messages myID sent get
	 * fromDeleteFlag '1' and messages myID received get toDeleteFlag '1', so viaID still sees
	 * them. Both updates run as one batch and commit together, and the method returns true or
	 * throws.
	 */
	public static boolean deleteMyAllMessage(String myID, String viaID) throws DBException{
		Database database = null;
		ArrayList<String> sqllist = new ArrayList<String>();

		try
		{
			database = new Database();
			database.setAutoCommit(false);

			String sql;
			sql = "delete ImmediateMessage where toDeleteFlag='1' and fromUserID = " + myID + "and toUserID="+ viaID;
			
			sql = "delete ImmediateMessage where fromDeleteFlag='1' and fromUserID = " + viaID + " and toUserID = " + myID;
			
			sql = "update ImmediateMessage set fromDeleteFlag = '1' where fromUserID = " + Integer.parseInt(myID) + " and toUserID = " + Integer.parseInt(viaID);
			sqllist.add(sql);
			sql = "update ImmediateMessage set toDeleteFlag = '1' where fromUserID = " + Integer.parseInt(viaID) + " and toUserID = " + Integer.parseInt(myID);
			sqllist.add(sql);

			database.executeBatch(sqllist);
			database.commit();
		} catch(Exception e)
		{
			throw new DBException(e, "删除消息出错", "ImmediateMessageDAO.deleteMyAllMessage");
		} finally
		{
			database.close();
		}

		return true;
	}
	
	/**
	 * Returns the largest id across all conversations, or 0 when the table is empty.
	 */
	public static long getMessageMaxID(String myID, String viaID) throws DBException{
		Database database = null;
		ResultSet rs;
		String sql;
		
		long maxid = 0;

		try
		{
			database = new Database();

			sql = "select max(id) from ImmediateMessage ";
			rs = database.queryAll(sql);
			if(rs.next()) {
				maxid = rs.getLong(1);
			} else {
				maxid = 0;
			}
			
			rs.close();
		} catch(Exception e)
		{
			throw new DBException(e, "获取消息最大ID出错", "ImmediateMessageDAO.getMessageMaxID");
		} finally
		{
			database.close();
		}

		return maxid;
	}
	
	/**
	 * Finds the oldest message from viaID to myID that is unread and not hidden by myID, then
	 * returns the conversation from that message onward. min(ID) is NULL when there is none, so
	 * minID stays -1 and an empty list comes back with nothing marked. Otherwise minID-1 is the
	 * exclusive bound: a min of 42 gives afterID "41", which keeps message 42 itself.
	 */
	public static ArrayList<ImmediateMessage> getUnreadMessageList(String myID, String viaID) throws DBException{
		Database database = null;
		ResultSet rs;
		String sql, minIDString;
		long minID = -1;

		try
		{
			database = new Database();

			sql = "select min(ID) from ImmediateMessage ";
			sql += "where fromUserID=" + Integer.parseInt(viaID) + " and toUserID=" + Integer.parseInt(myID) + " and ReadState = 0 and toDeleteFlag = '0'";
			rs = database.query(sql, 1);
			
			if(rs.next()) {
				minIDString = rs.getString(1);
				
				if(minIDString != null)
					minID = Long.parseLong(minIDString);
			}

			if(minID == -1) {
				return new ArrayList<ImmediateMessage>();
			}
		} catch(Exception e)
		{
			throw new DBException(e, "获取未读消息列表出错", "ImmediateMessageDAO.getUnreadMessageList");
		} finally
		{
			database.close();
		}
		
		// The returned list also holds myID's own messages after that point, and this call marks
		// the received ones read.
		return getMessageListAfterID(myID, viaID, String.valueOf(minID - 1));
	}
	
	/**
	 * Returns both directions of the conversation with id above afterID in ascending order,
	 * skipping rows hidden by the side that owns the flag, with sender and recipient names taken
	 * from two joins on SiteUser; a message whose user id has no SiteUser row is dropped by those
	 * joins.
	 */
	public static ArrayList<ImmediateMessage> getMessageListAfterID(String myID, String viaID, String afterID) throws DBException{
		Database database = null;
		String sql;
		ResultSet rs;
		PreparedStatement preparedStatement;
		ArrayList<ImmediateMessage> list = new ArrayList<ImmediateMessage>();

		try
		{
			database = new Database();
			
			sql = "select m.id, m.fromUserID, u.fullname, m.toUserID, u2.fullname, m.Message, m.fromDate, m.toDate, m.ReadState ";
			sql += "from ImmediateMessage m, SiteUser u, SiteUser u2 ";
			sql += "where m.fromUserID = u.id and m.toUserID = u2.id ";
			sql += "and (m.fromUserID=" + Integer.parseInt(myID) + " and m.toUserID=" + Integer.parseInt(viaID) + " and fromDeleteFlag='0' ";
			sql += "or m.fromUserID=" + Integer.parseInt(viaID) + " and m.toUserID=" + Integer.parseInt(myID) + " and toDeleteFlag='0') ";
			sql += "and m.id>" + Long.parseLong(afterID);
			sql += " order by m.ID";
			rs = database.queryAll(sql);

			while(rs.next()) {
				ImmediateMessage msg = new ImmediateMessage();

				msg.setID(rs.getLong(1));
				msg.setFromUserID(rs.getInt(2));
				msg.setFromUserName(rs.getString(3));
				msg.setToUserID(rs.getInt(4));
				msg.setToUserName(rs.getString(5));
				msg.setMessage(rs.getString(6));
				msg.setFromDate(rs.getTimestamp(7,Calendar.getInstance()));
				msg.setToDate(rs.getTimestamp(8,Calendar.getInstance()));
				msg.setReadState(rs.getInt(9));

				list.add(msg);
			}
			
			// The read marking runs as one transaction after the list is built, so the returned
			// objects keep their earlier values: an unread message comes back with ReadState 0
			// although its row is now 1. Messages to myID that were already read also get toDate
			// reset to the time of this call.
			database.setAutoCommit(false);
			for (ImmediateMessage msg : list) {
				if(msg.getToUserID() == Integer.parseInt(myID)) {
					sql = "update ImmediateMessage set ReadState = 1, toDate = " + Database.CurrentDateFunctionName();
					sql += " where ID = " + msg.getID();
					preparedStatement = database.getPreparedStatement(sql);

					preparedStatement.executeUpdate();
				}
			}
			database.commit();
		} catch(Exception e)
		{
			throw new DBException(e, "获取消息出错", "ImmediateMessageDAO.getMessageListAfterID");
		} finally
		{
			database.close();
		}

		return list;
	}
	
	/**
	 * Same conversation query as getMessageListAfterID but with no id bound, and it marks nothing
	 * read.
	 */
	public static ArrayList<ImmediateMessage> getAllMessageList(String myID, String viaID) throws DBException{
		Database database = null;
		String sql;
		ResultSet rs;
		ArrayList<ImmediateMessage> list = new ArrayList<ImmediateMessage>();

		try
		{
			database = new Database();
			
			sql = "select m.id, m.fromUserID, u.fullname, m.toUserID, u2.fullname, m.Message, m.fromDate, m.toDate, m.ReadState ";
			sql += "from ImmediateMessage m, SiteUser u, SiteUser u2 ";
			sql += "where m.fromUserID = u.id and m.toUserID = u2.id ";
			sql += "and (m.fromUserID=" + Integer.parseInt(myID) + " and m.toUserID=" + Integer.parseInt(viaID) + " and fromDeleteFlag='0' ";
			sql += "or m.fromUserID=" + Integer.parseInt(viaID) + " and m.toUserID=" + Integer.parseInt(myID) + " and toDeleteFlag='0') ";
			sql += "order by m.ID";
			rs = database.queryAll(sql);

			while(rs.next()) {
				ImmediateMessage msg = new ImmediateMessage();

				msg.setID(rs.getLong(1));
				msg.setFromUserID(rs.getInt(2));
				msg.setFromUserName(rs.getString(3));
				msg.setToUserID(rs.getInt(4));
				msg.setToUserName(rs.getString(5));
				msg.setMessage(rs.getString(6));
				msg.setFromDate(rs.getTimestamp(7,Calendar.getInstance()));
				msg.setToDate(rs.getTimestamp(8,Calendar.getInstance()));
				msg.setReadState(rs.getInt(9));

				list.add(msg);
			}
			
			database.setAutoCommit(false);
		} catch(Exception e)
		{
			throw new DBException(e, "获取所有消息出错", "ImmediateMessageDAO.getAllMessageList");
		} finally
		{
			database.close();
		}

		return list;
	}
	
	/**
	 * True when myID has at least one unread message from anyone that the recipient side has not
	 * hidden. Only the first row is read, and an id of 0 or less counts as no message.
	 */
	public static boolean haveNewMessage(String myID) throws DBException {
		Database database = null;
		ResultSet rs;
		String sql;
		long id;

		try
		{
			database = new Database();
			
			sql = "select id from ImmediateMessage where ToUserID=" + Integer.parseInt(myID) + " and ReadState=0 and toDeleteFlag='0'";
			rs = database.query(sql, 1);
			
			if(rs.next()) {
				id = rs.getLong(1);
				
				if(id > 0)
					return true;
			}
		} catch(Exception e)
		{
			throw new DBException(e, "判断是否有未读信息出错", "ImmediateMessageDAO.haveNewMessage");
		} finally
		{
			database.close();
		}
		
		return false;
	}

	/**
	 * Same check limited to messages sent by viaID; getMessagePeerList calls it once per user.
	 */
	public static boolean haveNewMessage(String myID, String viaID) throws DBException {
		Database database = null;
		ResultSet rs;
		String sql;
		long id;

		try
		{
			database = new Database();
			
			sql = "select id from ImmediateMessage where fromUserID=" + Integer.parseInt(viaID) + " and ToUserID=" + Integer.parseInt(myID) + " and ReadState=0 and toDeleteFlag='0'";
			rs = database.query(sql, 1);
			
			if(rs.next()) {
				id = rs.getLong(1);
				
				if(id > 0)
					return true;
			}
		} catch(Exception e)
		{
			throw new DBException(e, "判断是否有某人发来的未读信息出错", "ImmediateMessageDAO.haveNewMessage");
		} finally
		{
			database.close();
		}
		
		return false;
	}

	/**
	 * Builds one peer entry for every user that getSiteUserList returns, combining online status
	 * from LoginuserList with an unread-from-that-user check, so it costs one database query per
	 * user. The user's province fills the peer's department fields, and a province id that
	 * Integer.parseInt cannot read throws NumberFormatException straight out of this method.
	 */
	public static ArrayList<MessagePeer> getMessagePeerList(String myID) throws DBException {
		List<SiteUser> userlist = SiteUserDAO.getSiteUserList();
		ArrayList<MessagePeer> peerlist = new ArrayList<MessagePeer>();
		
		for(SiteUser u : userlist) {
			boolean online = false;
			if(LoginuserList.isUseridOnLine(u.getID()))
				online = true;
			
			boolean SendNewMessage = ImmediateMessageDAO.haveNewMessage(myID, String.valueOf(u.getID()));
			
			MessagePeer peer = new MessagePeer(u.getID(), u.getName(), Integer.parseInt(u.getProvinceID()), u.getProvinceName(), online, SendNewMessage);
			peerlist.add(peer);
		}
		
		return peerlist;
	}
}
