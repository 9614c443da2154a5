/*
 * Turns a dotted IPv4 address into one number and returns the description of the stored range
 * containing it, or "" when the address is malformed or the lookup fails.
 */
package util.ipdatabase;

import com.brirorio.database.DBException;
import com.brirorio.database.Database;
import com.brirorio.database.ExceptionLog;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IPDatabase {
	public static String getIPDescription(String ip) throws ClassNotFoundException, SQLException,DBException {
		// get ip info
		String Ipaddress = "";
		String[] ips = ip.split("[.]");
		if (ips.length != 4)
			return "";
		long ipNumber = 0;
		int segment;
		// pack the four octets into one number
		for (String seg : ips) {
			segment = Integer.parseInt(seg);
			ipNumber = ipNumber << 8 & ~0xff | segment & 0xff;
		}
		// get ip description from database
		Database database = null;
		try {
			database = new Database();
			String sql = new StringBuilder().append(
					"select Address from PE_StatIpInfo where StartIp <=")
					.append(ipNumber).append(" and EndIp >=").append(ipNumber)
					.toString();
			ResultSet rs = database.queryAll(sql);
			if (rs.next())
				Ipaddress = rs.getString(1);
		} catch (Exception e) {
			ExceptionLog.log(e);
		} finally {
			if (database != null)
				database.close();
		}
		return Ipaddress;
	}
}
