/*
 * Keeps one GoRobot per robot id in a static Hashtable and routes commands and board queries to
 * it. The engine command line is built once from the gnugo system property with GTP mode added.
 * applyRobot creates a robot lazily and, if the database holds a live match for that id, replays
 * its SGF and takes over its match id. sendCommand always calls applyRobot first, and removes the
 * robot once it handles quit.
 */
package util.run.gnugo;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.database.DBException;
import com.brirorio.database.ExceptionLog;
import com.brirorio.match.manmachine.MatchBean;
import com.brirorio.match.manmachine.MatchDAO;

import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class GoRobotList {
	public static String gnugo = System.getProperty("gnugo", "/usr/games/gnugo");
	final static String gnugtp;
	static Hashtable<Integer,GoRobot> ht;
	static{
		if (gnugo == null){
			URL url = GoRobotList.class.getResource(GoRobotList.class.getSimpleName()+".class");
			String dir = url.getPath().substring(1).replaceAll("%20", " ");
			String classname = GoRobotList.class.getName();
			classname = classname.replaceAll("\\.", "\\/")
					+ ".class";
			
			int p = dir.lastIndexOf(classname);
			if (p >= 0){
				dir = dir.substring(0, p);
				if (dir.endsWith("/classes/")) {
					dir = dir.substring(0, dir.length() - 8);
				}
			} else {
				dir = "/";
			}
			gnugo =dir+ "gnugo.exe";
		}
		gnugtp = gnugo +" --mode gtp";
		ht = new Hashtable<>();
	}
	/**
	 * 引进围棋引擎，如果已经存在，则直接返回
	 * @param robotid
	 */
	public static void applyRobot(int robotid){
		// An id already in the table keeps its robot; no new engine is started.
		if (ht.get(robotid) != null)
			return ;
		MatchBean mb = null;
		try {
			// A database failure is logged and a fresh robot is still created, only without
			// restoring the live match.
			mb = MatchDAO.getLiveMatchByUserID(robotid);
		} catch (DBException e1) {
			ExceptionLog.log(e1);
			e1.printStackTrace();
		}
		try {
			GoRobot robot = new GoRobot(gnugtp, 19, false, robotid);
			// The robot is stored before the saved game is replayed. If the constructor throws,
			// nothing is stored and sendCommand reports the robot as unavailable.
			ht.put(robotid, robot);
			if (mb != null){
				String sgf = mb.getChessManual();
				robot.loadFromString(sgf);
				// Taking the stored id makes later saves update that match instead of inserting a
				// new one.
				robot.matchid= mb.getID();
			}
		} catch (Exception e) {
			ExceptionLog.log(e);
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * 发送GTP命令到引擎
	 * @param robotid 机器人id
	 * @param cmd GTP命令
	 * @return
	 */
	public static String sendCommand(String robotid, String cmd){
		// A non-numeric id throws NumberFormatException.
		return sendCommand(Integer.parseInt(robotid), cmd);
	}	
	/**
	 * 
	 * 发送GTP命令到引擎
	 * @param robotid 机器人id
	 * @param cmd GTP命令
	 * @return
	 */
	public static String sendCommand(int robotid, String cmd){
		if (cmd == null)
			return "Command is null";
		cmd = cmd.trim();
		if (cmd.equals(""))
			return "Command is Empty";
		StringBuilder response = new StringBuilder();
		
		applyRobot(robotid);
		GoRobot robot = ht.get(robotid);
		if (robot == null)
			return "Robot is not available";
		// A true return means quit was handled, so the robot is dropped and the next command for
		// this id starts a new one.
		if (robot.handleCommand(cmd, response)==true){
			ht.remove(robotid);
			return "Quit";
		}
		return response.toString();
	}
	public static ArrayList<Gostep> getBoard(String robotid){
		return getBoard(Integer.parseInt(robotid));
	}
	/**
	 * 
	 * 得到棋局
	 * @param robotid
	 * @return 棋子点列
	 */
	public static ArrayList<Gostep> getBoard(int robotid){
		// An unknown id gives an empty list and does not create a robot.
		GoRobot robot = ht.get(robotid);
		if (robot == null)
			return new ArrayList<Gostep>();
		return robot.getGostepList();
	}

}
