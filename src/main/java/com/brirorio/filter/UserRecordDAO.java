/*
 * Builds a user's access history by reading their log rows newest first. Each run of consecutive
 * rows from the same address is collapsed into one UserRecord holding its earliest time, latest
 * time and row count.
 */
package com.brirorio.filter;

import com.brirorio.common.SiteUser;
import com.brirorio.common.SiteUserDAO;
import com.brirorio.database.DBException;
import com.brirorio.database.Database;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserRecordDAO {
	
	public static List<UserRecord> getUserRecordList(int userid) throws DBException {
		SiteUser user = SiteUserDAO.getSiteUserByID(userid);
		List<UserRecord> list = new ArrayList<UserRecord>();
		Database database = null;
		try{
			database = new Database();
			String sql = "select IPAddress, OccurTime from LogRecord where Userid="+userid+" order by OccurTime desc";
			ResultSet rs = database.queryAll(sql);
			String prev_ip = null;
			int count = 0;
			Date minDate = null, maxDate = null;
			while(rs.next()){
				String ip = rs.getString(1);
				int lp = ip.indexOf('(');
				if (lp > 0)
					ip = ip.substring(0, lp);
				Date date = new Date(rs.getTimestamp(2).getTime());
				if (prev_ip == null){
					prev_ip = ip;
					minDate = maxDate = date;
					count++;
				}else{
					// Rows arrive newest first, so maxDate stays at the run's first row and
					// minDate moves back to each older row. For example, A at 10:05, A at 10:00,
					// then B at 09:00 gives A (10:00 to 10:05, count 2) followed by B (09:00 to
					// 09:00, count 1).
					if (ip.equals(prev_ip)){
						minDate = date;
						count++;
					}else{
						UserRecord ur = new UserRecord(userid, user.getFullName(), prev_ip, minDate, maxDate, count);
						list.add(ur);
						prev_ip = ip;
						minDate = maxDate = date;
						count = 1;
					}
				}
			}
			// The last run has no following address to close it, so it is added after the loop.
			if (prev_ip != null){//last one
				UserRecord ur = new UserRecord(userid, user.getFullName(), prev_ip, minDate, maxDate, count);
				list.add(ur);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception is wrapped in a DBException, and the finally block closes the database
			// either way.
			throw new DBException(e.toString());
		}finally{
			if (database != null)
				database.close();
		}
		return list;
	}

}
