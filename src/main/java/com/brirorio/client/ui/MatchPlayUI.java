/*
 * Builds and drives the client view of one match table. The static open() checks a registry of
 * open tables and constructs an instance. Its initMatch() loads the table, players and move list
 * from the server; the panels for board, information, controls and commentary are then laid out,
 * and polling, push updates and the turn timer are started. The server state (table, matchbean,
 * golist) is replaced by the two refreshMatchBoard overloads, which share one AtomicBoolean so
 * only one refresh runs at a time, and which detect new moves, end-of-game requests and a changed
 * match. Moves leave through processMove or sendCommand and are followed by a refresh and
 * notifications to other clients, while close() stops the timer, unregisters the consumer and
 * drops the registry entry.
 */
package com.brirorio.client.ui;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.chessmanual.playing.Playing;
import com.brirorio.client.Main;
import com.brirorio.client.dao.ClientUser;
import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.matchplayui.InforBoard;
import com.brirorio.client.matchplayui.InforBoardPretty;
import com.brirorio.client.matchplayui.MatchBoard;
import com.brirorio.client.matchplayui.MatchInformation;
import com.brirorio.client.matchplayui.MatchPlayControlBoard;
import com.brirorio.client.matchplayui.MatchPlayInformationConsumer;
import com.brirorio.client.matchplayui.TimeCounter;
import com.brirorio.client.ui.element.ClientCommentary;
import com.brirorio.client.ui.element.MatchPlayInforPanel;
import com.brirorio.client.ui.element.Message;
import com.brirorio.match.MatchService;
import com.brirorio.match.manman.MatchBean;
import com.brirorio.match.manman.Matchroom;
import com.brirorio.match.manman.Matchtable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import util.ShareLock;

/**
 * Serves as the MatchInformation for the board, info panel, control panel, timer and consumer;
 * many of its getters read the current table snapshot, so their answers change after each refresh.
 */
public class MatchPlayUI implements MatchInformation {
	public int tableid;
	public ClientUser myself;

	/**
	 * Seat users: competitor is the seat opposite atLeft, and blackUser and whiteUser are leftUser
	 * and rightUser reordered by LEFTISBLACK; all are set in initMatch and nulled by close().
	 */
	public ClientUser competitor;
	public ClientUser leftUser;
	public ClientUser rightUser;
	public ClientUser blackUser;
	public ClientUser whiteUser;

	JPanel panel;
	Matchtable table;
	MatchBean matchbean;
	/**
	 * BOARDSIZE, TIEZI and TIENUMBER come from the table for a new match, but from the stored
	 * match bean when an existing match is resumed.
	 */
	public int BOARDSIZE;
	int TIEZI;
	float TIENUMBER;
	public int matchid;

	/**
	 * resultString is the match bean's result once the table has ended and a fixed in-progress
	 * text otherwise; every refresh recomputes it.
	 */
	public String tieString;
	public String resultString;

	/**
	 * weiqi is the parsed game record and golist the step list derived from it; golist is replaced
	 * only when a refresh finds a different move sequence, and turn logic reads its last entry.
	 */
	Prograss weiqi;
	List<Gostep> golist;

	TimeCounter timeCounter;

	/** 是否是棋手；如果是棋手，则为左右棋手之一，如果是观众，则为false. */
	public boolean isPlayer = false;
	/** 是否是棋手的话，是否是左边的棋手；如果是左边的，则为true。如果不是棋手，没有意义。 */
	public boolean atLeft = true;
	/** 左棋是否是黑方 */
	public boolean LEFTISBLACK;
	/** 自己是否是黑棋。 */
	public boolean IAMBLACK;

	/**
	 * validate turns false on any setup failure, with msg holding the reason, or once a refresh
	 * sees that the match changed; the refresh thread and refreshMatchBoard stop working while it
	 * is false.
	 */
	boolean validate = true;
	String msg = "";

	/**
	 * Taken for writing while restartMatch re-runs initMatch.
	 */
	ShareLock resourcelock = new ShareLock();

	// ************************界面*********************************//
	public static boolean pretty = true;

	/**
	 * Maps a table id to its open panel and doubles as the lock that serialises open() and
	 * close(), so a table already shown is selected instead of being added as a second tab.
	 */
	static Hashtable<Integer, JPanel> activeTableID = new Hashtable<Integer, JPanel>();

	static Logger logger = Logger.getLogger(MatchPlayUI.class);

	/** 棋盘界面 */
	MatchBoard matchboard;

	/** 信息面板 */
	public MatchPlayInforPanel inforBoard;
	/** 控制按钮界面 */
	MatchPlayControlBoard controlBoard;

	public ClientCommentary clientCommentary;

	/** 棋手信息交换的资源编号 */
	public String exchangeresourceid;
	/** 棋手信息交换的棋盘情况编号 */
	public String updateTableStatus;
	/** 棋手信息交换的棋局情况编号 */
	public String updateMatchStatus;

	/**
	 * Returns null when the table has no registered panel.
	 */
	public static JPanel getPanel(int tableid) {
		return activeTableID.get(tableid);
	}

	public static void setPretty(boolean _pretty) {
		pretty = _pretty;
	}

	@SuppressWarnings("serial")
	public static void open(final int tableid) {
		new Thread() {
			public void run() {
				Main.setStatus(new StringBuilder("启动打开对弈棋桌线程(")
						.append(tableid).append(")......").toString());
				synchronized (activeTableID) {
					Main.mainWindow.setStatus(new StringBuilder("产看棋桌(")
							.append(tableid).append(")是否已经打开......")
							.toString());
					JPanel op = activeTableID.get(tableid);
					// A registered panel is reused until close() removes its entry.
					if (op != null) {
						Main.mainWindow.selectPanel(op);
						Main.mainWindow.setStatus(new StringBuilder(
								"打开对弈棋桌(").append(tableid)
								.append(")：棋桌已打开。").toString());
						return;
					}
				}
				Main.setStatus(new StringBuilder("初始化对弈棋桌(").append(tableid)
						.append(")......").toString());
				MatchPlayUI mpui = new MatchPlayUI(tableid, false);
				// A failed setup is only logged and reported in the status bar; no panel is added.
				if (!mpui.isValidate()) {
					Message.log("错误", mpui.getMsg(), "tableid=" + tableid);
					Main.setStatus(new StringBuilder("打开对弈棋桌(").append(tableid)
							.append(")错误：").append(mpui.getMsg()).toString());
					mpui = null;
					return;
				}
				synchronized (MatchPlayUI.activeTableID) {
					if (MatchPlayUI.activeTableID.get(tableid) != null) {
						mpui.close();
						Main.setStatus(new StringBuilder("对弈棋桌(").append(tableid)
								.append(")：棋桌已打开。").toString());
						return;
					}
					MatchPlayUI.activeTableID.put(tableid, mpui.panel);
					Main.mainWindow.addPanel(new StringBuilder("棋桌").append(tableid)
							.toString(), mpui.getPanel());
				}
			}
		}.start();
	}

	/**
	 * 构造函数
	 * 
	 * @param tableid
	 * @param restart_new_match
	 *            是否强制建立新的棋局，如果没有有效的棋局，那么无论如何，都是建立新的。
	 */
	public MatchPlayUI(int tableid, final boolean restart_new_match) {
		// Any exception from initMatch becomes validate=false with its text in msg; initMatch can
		// also clear validate itself and return normally, hence the second check.
		try {
			initMatch(tableid, restart_new_match);
		} catch (Exception e) {
			validate = false;
			msg = e.toString();
			logger.error("initMatch", e);// for debug
			return;
		}
		if (!validate) {
			return;
		}
		// The panels are built before the refresh thread and consumer start, because refreshes
		// redraw matchboard, inforBoard and controlBoard.
		initPanel();
		new RefreshMatchThread().start();
		registerUpdateResouse();
		if (!table.isEnd()) {// 如果是已经结束的对弈，那么不需要定时钟。
			startCounter();
		}
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean v) {
		validate = false;
	}

	public String getMsg() {
		return msg;
	}

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * Clearing validate ends the refresh thread loop and makes later refreshMatchBoard calls
	 * return at once. The registry entry is removed only if it still maps to this instance's
	 * panel, so closing the duplicate built by a racing open() leaves the registered tab in place.
	 */
	@Override
	public void close() {
		synchronized (activeTableID) {
			setValidate(false);
			stopCounter();
			unregisterResource();
			if (activeTableID.get(tableid) == panel) {
				activeTableID.remove(tableid);
			}
			golist = null;
			weiqi = null;
			whiteUser = blackUser = rightUser = leftUser = competitor = myself =null;
		}
	}

	/**
	 * 初始化对弈
	 * 
	 * @param tableid
	 */
	void initMatch(int tableid, boolean restart_new_match) throws IOException,
			ParseException {
		// Notification ids: the per-table exchange id is Table plus the id (table 12 gives
		// Table12), while the table and match status channels are fixed names keyed by id at
		// notify time.
		this.tableid = tableid;

		// 初始化资源交换id
		exchangeresourceid = new StringBuilder("Table").append(tableid)
				.toString();
		updateTableStatus = "TableStatus";
		updateMatchStatus = "MatchStatus";

		myself = Main.getMyself();
		int myid = myself.getID();
		Main.mainWindow.setStatus(new StringBuilder("获得对弈棋桌(").append(tableid)
				.append(")信息......").toString());
		table = Responser.getRemoteMatchtable(tableid);
		// A user seated on either side is a player; players may enter only after the room's
		// validate date has passed, while spectators skip the room check.
		if (table.getLeftUserID() == myid || table.getRightUserID() == myid) {
			isPlayer = true;
			atLeft = table.getLeftUserID() == myid;
			Matchroom room = null;
			try {
				room = Responser.getRemoteMatchroom(table.getRoomID());
			} catch (Exception e) {
				msg = new StringBuilder("读取棋室信息(").append(table.getRoomID())
						.append(")的出错。").toString();
				Main.mainWindow.setStatus(msg);
				validate = false;
				return;
			}
			if ((new Date()).getTime() < room.getValidateDate().getTime()) {
				msg = "棋室尚未开放，棋手不能进入比赛。";
				Main.mainWindow.setStatus(msg);
				validate = false;
				return;
			}
		}
		// Both seats must hold non-negative user ids for anyone, player or spectator, to open the
		// table.
		if (table.getLeftUserID() < 0 || table.getRightUserID() < 0) {
			Main.mainWindow.setStatus(new StringBuilder("对弈棋桌(").append(tableid)
					.append(")的弃手没到齐。").toString());
			validate = false;
			msg = "棋手没到齐";
			return;
		}
		// 自己是棋手时直接使用本地用户信息
		if (table.getLeftUserID() == myid) {
			leftUser = myself;
		} else if (table.getRightUserID() == myid) {
			rightUser = myself;
		}
		// Only seats not already filled by the local user are fetched from the server.
		if (leftUser == null) {
			leftUser = Responser.getRemoteClientUser(table.getLeftUserID());
		}
		if (rightUser == null) {
			rightUser = Responser.getRemoteClientUser(table.getRightUserID());
		}
		// For a spectator atLeft stays true, so competitor is the right user and IAMBLACK equals
		// LEFTISBLACK. Example: black side 1 makes the left user black, so a right-seated player
		// gets IAMBLACK = (true == false) = false.
		competitor = atLeft ? rightUser : leftUser;
		LEFTISBLACK = table.getBlackSide() == 1;
		IAMBLACK = LEFTISBLACK == atLeft;
		blackUser = LEFTISBLACK ? leftUser : rightUser;
		whiteUser = !LEFTISBLACK ? leftUser : rightUser;

		BOARDSIZE = table.getBoardSize();
		// Accepts only odd sizes from 9 to 19, that is 9, 11, 13, 15, 17 or 19; 18 or 21 fails.
		if (BOARDSIZE < 9 || BOARDSIZE > 19 || BOARDSIZE % 2 == 0) {
			validate = false;
			msg = new StringBuilder("棋盘大小(").append(BOARDSIZE).append(")无效，应该为19。")
					.toString();
			return;
		}
		TIEZI = table.getTiezi();
		TIENUMBER = table.getTieNumber();

		matchid = table.getMatchID();
		// Without a match (negative id) a spectator is turned away, while a player creates one
		// below.
		if (matchid < 0 && (!isPlayer)) {
			validate = false;
			msg = "对不起，棋局还没开始，你来早了！";
			return;
		}
		// A new match is created when none exists or when restart is forced; the table is reloaded
		// afterwards so its match id points at the new match.
		if (matchid < 0 || restart_new_match) {
			// 新建局
			matchbean = Responser.createRemoteMatch(BOARDSIZE, blackUser
					.getID(), whiteUser.getID(),
					blackUser.getFullName(), whiteUser
							.getFullName(), blackUser
							.getIPadrress(), whiteUser
							.getIPadrress(), blackUser.getDan(),
					whiteUser.getDan(), TIEZI, TIENUMBER, tableid);
			matchid = matchbean.getID();
			table = Responser.getRemoteMatchtable(tableid);
		} else {
			// 读取旧局
			matchbean = Responser.getRemoteMMMatch(matchid);
			// Resuming takes size and compensation settings from the stored match, overriding
			// those read from the table.
			BOARDSIZE=matchbean.getBoardSize();
			TIEZI=matchbean.getTiezi();
			TIENUMBER=matchbean.getTieNumber();
		}
		tieString = MatchService.getTieString(TIEZI, TIENUMBER);
		resultString = table.isEnd() ? matchbean.getResultString() : "对弈中";

		// The stored game record is parsed and flattened into the step list that turn checks and
		// move counts rely on.
		weiqi = new ChessmanualParser(matchbean.getChessManual())
				.start_parser();
		golist = Gostep.fromPrograss(weiqi);

	}

	/**
	 * 初始化面板
	 */
	void initPanel() {
		// 初始化界面
		panel = new JPanel();
		matchboard = new MatchBoard(this);
		// The pretty variant can report a fixed size, which the resize listener honours.
		inforBoard = pretty ? new InforBoardPretty(this) : new InforBoard(this);
		controlBoard = new MatchPlayControlBoard(this);
		clientCommentary = new ClientCommentary();
		clientCommentary.getComponent().setBorder(
				BorderFactory.createLineBorder(Color.cyan, 1));
		inforBoard.setBorder(BorderFactory
				.createLineBorder(Color.cyan, 1));
		controlBoard.setBorder(BorderFactory
				.createLineBorder(Color.cyan, 1));

		// With a null layout, components have no position until the resize listener places them.
		panel.setLayout(null);
		panel.add(matchboard);
		panel.add(clientCommentary.getComponent());
		panel.add(inforBoard);
		panel.add(controlBoard);

		if(pretty){
			panel.setBackground(new Color(255,235,196));
			panel.setOpaque(true);
		}

		// add listener
		addPanelEventHandler();

		// 更新时间和吃子
		inforBoard.refresh(true);

	}

	/**
	 * On a new thread, spins in 150 ms steps until it owns the refreshing flag so no refresh
	 * overlaps, re-runs initMatch with a forced new match under the write lock, then notifies
	 * other clients; the flag is released on success or failure.
	 */
	public void restartMatch() {
		new Thread() {
			public void run() {
				while (refreshing.getAndSet(true)) {
					try {
						Thread.sleep(150);
					} catch (Exception e) {
					}
				}
				try {
					resourcelock.lockwrite(-1);
					try {
						initMatch(tableid, true);
					} finally {
						resourcelock.unlockwrite();
					}
					notifyResourceUpdated();
				} catch (Exception e) {
					Message.log("错误", "重新开局失败。tableid=" + tableid, e
							.toString());
				} finally {
					refreshing.set(false);
				}
			}
		}.start();
	}

	public boolean DisplayHandNumber=true;
	
	/**
	 * 修改对弈界面，调整控件位置
	 */
	void addPanelEventHandler() {
		// Recomputes absolute bounds for all four components on every resize; the control board
		// height is row times 16 in each branch, e.g. 2 rows give 32.
		panel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				int width = panel.getWidth();
				int height = panel.getHeight();
				int controlBoardH = controlBoard.row * 16;
				int boardside = 0;
				int matchBoardX = 0;
				int matchBoardY = 0;
				int matchBoardW = 0;
				int matchBoardH = 0;
				int inforBoardX = 0;
				int inforBoardY = 0;
				int inforBoardW = 0;
				int inforBoardH = 0;
				int controlBoardX = 0;
				int controlBoardY = 0;
				int controlBoardW = 0;
				int commentaryTableX = 0;
				int commentaryTableY = 0;
				int commentaryTableW = 0;
				int commentaryTableH = 0;
				Dimension dim=inforBoard.getFixSize();
				// Fixed-size info pane on the right, board centred in the remaining area with a 10
				// px margin. Example 1000x700 with a 300x400 pane: w = 700, side = 700 - 20 = 680,
				// board at (10, 10), pane at x 700.
				if(pretty && dim!=null){
					inforBoardX = width - dim.width;
					inforBoardY = 0;
					inforBoardW = dim.width;
					inforBoardH = dim.height;
					controlBoardX = inforBoardX;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;

					commentaryTableX = controlBoardX;
					commentaryTableY = inforBoardH + controlBoardH;
					commentaryTableW = inforBoardW;
					commentaryTableH = height - inforBoardH - controlBoardH;

					int w=width - dim.width ;
					boardside=Math.min(w, height)-20;
					matchBoardH=matchBoardW=boardside;
					if(w>=height){
						matchBoardX=(w-height)/2+10;
						matchBoardY=10;
					}else{
						matchBoardX=10;
						matchBoardY=(height-w)/2+10;
					}
				} else if (width > height + 100) {
					boardside = height;
					matchBoardY = 0;
					matchBoardX = 0;
					matchBoardH = matchBoardW = boardside;

					inforBoardX = boardside;
					inforBoardY = 0;
					inforBoardW = width - boardside;
					inforBoardH = boardside * 17 / 24 - controlBoardH;
					controlBoardX = inforBoardX;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;

					commentaryTableX = inforBoardX;
					commentaryTableY = inforBoardH + controlBoardH;
					commentaryTableW = inforBoardW;
					commentaryTableH = boardside * 7 / 24;
				} else if (width < height - 100) {
					int h_w = height - width;
					boardside = width;
					matchBoardY = 0;
					matchBoardX = 0;
					matchBoardH = matchBoardW = boardside;

					inforBoardX = 0;
					inforBoardY = width;
					inforBoardW = width * 2 / 3;
					inforBoardH = h_w - controlBoardH;
					controlBoardX = inforBoardX;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;

					commentaryTableX = inforBoardW;
					commentaryTableY = width;
					commentaryTableW = width / 3;
					commentaryTableH = h_w;

				} else if (width > height) {
					int w = Math.min(width, height) * 4 / 5;
					boardside = w;
					matchBoardY = 0;
					matchBoardX = 0;
					matchBoardH = matchBoardW = boardside;

					inforBoardX = boardside;
					inforBoardY = 0;
					inforBoardW = width - boardside;
					inforBoardH = height - controlBoardH;
					controlBoardX = inforBoardX;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;

					commentaryTableX = 0;
					commentaryTableY = boardside;
					commentaryTableW = w;
					commentaryTableH = height - boardside;

				} else {
					int w = Math.min(width, height) * 4 / 5;
					boardside = w;
					matchBoardY = 0;
					matchBoardX = 0;
					matchBoardH = matchBoardW = boardside;

					inforBoardX = boardside;
					inforBoardY = 0;
					inforBoardW = width - boardside;
					inforBoardH = boardside - controlBoardH;
					controlBoardX = inforBoardX;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;

					commentaryTableX = 0;
					commentaryTableY = boardside;
					commentaryTableW = width;
					commentaryTableH = height - boardside;
				}
				matchboard.setLocation(matchBoardX, matchBoardY);
				matchboard.setSize(matchBoardW, matchBoardH);
				inforBoard.setLocation(inforBoardX, inforBoardY);
				inforBoard.setSize(inforBoardW, inforBoardH);
				controlBoard.setLocation(controlBoardX, controlBoardY);
				controlBoard.setSize(controlBoardW, controlBoardH);
				clientCommentary.getComponent().setLocation(commentaryTableX,
						commentaryTableY);
				clientCommentary.getComponent().setSize(commentaryTableW,
						commentaryTableH);
				// 重绘棋盘
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						matchboard.refresh();
						matchboard.last();
						inforBoard.refresh(false);
						controlBoard.refreshButtonStatus();
					}
				});
			}
		});
	}

	/**
	 * 通知刷新对弈数据。同时通知棋盘和棋局。
	 */
	public void notifyResourceUpdated() {
		// Announces a change on all three channels: the per-table exchange id, table status keyed
		// by tableid, and match status keyed by matchid.
		InformationSwitchClient.notifyResourceUpdated(exchangeresourceid);
		InformationSwitchClient.notifyResourceUpdated(updateTableStatus,
				String.valueOf(tableid));
		InformationSwitchClient.notifyResourceUpdated(updateMatchStatus,
				String.valueOf(matchid));
	}

	/**
	 * Same as notifyResourceUpdated without the per-table exchange id; sendCommand uses it.
	 */
	public void notifyResourceUpdated2() {
		InformationSwitchClient.notifyResourceUpdated(updateTableStatus,
				String.valueOf(tableid));
		InformationSwitchClient.notifyResourceUpdated(updateMatchStatus,
				String.valueOf(matchid));
	}

	/**
	 * 通知发送系统信号。
	 */
	public void sendSystemMessage(String message) {
		InformationSwitchClient.sendSystemMessage(exchangeresourceid, message);
	}

	/**
	 * 通知发送评论。
	 */
	public void sendCommentary(String commentary) {
		InformationSwitchClient.sendCommentary(exchangeresourceid, commentary);
	}

	/**
	 * 判断是否轮到自己下。
	 */
	@Override
	public boolean isMyturn() {
		if (golist.size() == 0) {
			return IAMBLACK;
		}
		Gostep stp = golist.get(golist.size() - 1);
		if (stp.getC() == 1) {
			return !IAMBLACK;
		}
		return IAMBLACK;
	}

	/**
	 * 判断是否轮到黑方下。
	 */
	@Override
	public boolean isBlackTurn() {
		// A null or empty list counts as black to move; otherwise black moves unless the last step
		// was black.
		if (golist == null || golist.size() == 0) {
			return true;
		}
		Gostep stp = golist.get(golist.size() - 1);
		if (stp.getC() == 1) {
			return false;
		}
		return true;
	}

	// for 棋盘的边上的字母
	public static String letters = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

	/**
	 * 自动刷新棋局的线程。
	 */
	class RefreshMatchThread extends Thread {
		/**
		 * Set by the shutdown hook so the polling loop exits on application shutdown.
		 */
		AtomicBoolean stop = new AtomicBoolean(false);

		public void run() {
			// add shutdown hook
			Main.addShutdownHook(new Thread("停止自动刷新棋局进程tableid="
					+ tableid) {
				public void run() {
					stop.set(true);
				}
			});
			// Each pass refreshes only if a refresh has completed before (the timestamp starts at
			// 0) and that was over 2 s ago, then waits 40 × 300 ms = 12 s, checking stop every 300
			// ms; clearing validate also ends the loop.
			while (!stop.get() && isValidate()) {
				long delta = (System.currentTimeMillis() - refresh_timestamp);
				if (delta > 2000 && refresh_timestamp > 0) {
					refreshMatchBoard();
				}
				for (int nloop = 0; nloop < 40; nloop++) {// 12秒时间
					if (stop.get()) {
						break;
					}
					try {
						Thread.sleep(300);
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * 发送move到后台
	 */
	@Override
	public void sendCommand(final String move, final boolean subTime) {
		sendCommand(move, subTime, false);
	}

	/**
	 * Runs on a new thread. With subTime the counter is stopped and its count is sent as time
	 * used, otherwise 0. Side is 1 for left and 2 for right, colour 1 for black and 2 for white;
	 * with fake both are swapped, so the command is sent as the opposing seat and colour.
	 */
	public void sendCommand(final String move, final boolean subTime,
			final boolean fake) {
		new Thread() {
			public void run() {
				String result = "OK";
				try {
					int time = subTime ? stopCounter() : 0;
					if (!fake) {
						result = Responser
								.sendRemoteCommand(tableid,
										atLeft ? 1
												: 2, matchid,
										IAMBLACK ? 1
												: 2, move, time);
					} else {
						result = Responser
								.sendRemoteCommand(tableid,
										atLeft ? 2
												: 1, matchid,
										IAMBLACK ? 2
												: 1, move, time);
					}
					notifyResourceUpdated2();
				} catch (Exception e1) {
					// On failure result is replaced with the table and move text, so it no longer
					// equals OK and is shown on the info board below.
					result = new StringBuilder("tableid=").append(tableid)
							.append(",move=").append(move).toString();
					Message.log("错误", new StringBuilder("发送命令").append(result)
							.toString(), e1.toString());
					logger.error(new StringBuilder("发送命令").append(result)
							.toString(), e1);
				}
				if (!result.equalsIgnoreCase("OK")) {
					inforBoard.setInfor(new StringBuilder(String.valueOf(move)).append(": ")
							.append(result).toString());
				}
				// Refreshes whether or not sending succeeded.
				refreshMatchBoard();
			}
		}.start();
	}

	/**
	 * 定时器操作。超时判断
	 */
	public void timecounter_callback(int ElapseTime) {
		// Nothing happens while the mover is within main time, when main time is negative, or when
		// the overtime period is under 1. Example: holdtime 600, ElapseTime 700, overtime 30, 3
		// periods: 100 / 30 = 3 periods used, leaving 0, so Overtime is sent.
		int holdtime = getHoldtime();
		if (ElapseTime <= holdtime || holdtime < 0) {
			return;
		}
		int overtime = table.getOverTime();
		if(overtime<1)
			return;
		int holdovertimes = getHoldOvertime_times();
		int lesstime = ElapseTime - holdtime;
		holdovertimes -= lesstime / overtime;
		if (holdovertimes <= 0) {
			// If the mover is this client it reports its own overtime; otherwise it submits
			// Overtime through the fake path, as the opposing seat.
			if (isMyturn()) {
				sendCommand("Overtime", false);
				logger.error("Overtime. ElapseTime="+ElapseTime+",holdtime="+holdtime+",holdovertimes="+holdovertimes+",overtime="+overtime+",isMyturn()="+isMyturn()+",isBlackTurn()="+isBlackTurn());
			}else if (holdovertimes<=10){// 代替超时的对方提交超时
				sendCommand("Overtime", false,true);
				logger.error("Overtime. ElapseTime="+ElapseTime+",holdtime="+holdtime+",holdovertimes="+holdovertimes+",overtime="+overtime+",isMyturn()="+isMyturn()+",isBlackTurn()="+isBlackTurn()+",FAKE=true");
			}
		}
	}
	//#########################计时用的函数###############################################

	public String format(int ms) {
		// Splits the value by 60 into minutes and remainder: 125 gives 02:05 and -125 gives
		// -02:05.
		if (ms >= 0) {
			return String.format("%1$02d:%2$02d", ms / 60, ms % 60);
		}
		ms = -ms;
		return String.format("-%1$02d:%2$02d", ms / 60, ms % 60);
	}

	/**
	 * Main time of the side to move, mapping colour to seat with LEFTISBLACK;
	 * getHoldOvertime_times does the same for the remaining overtime periods.
	 */
	public int getHoldtime() {
		if (isBlackTurn()) {
			return LEFTISBLACK ? table.getLeftHoldTime() : table
					.getRightHoldTime();
		}
		return LEFTISBLACK ? table.getRightHoldTime() : table
				.getLeftHoldTime();
	}
	public int getHoldOvertime_times() {
		if (isBlackTurn()) {
			return LEFTISBLACK ? table.getLeftHoldOvertime_times() : table
					.getRightHoldOvertime_times();
		}
		return LEFTISBLACK ? table.getRightHoldOvertime_times() : table
				.getLeftHoldOvertime_times();
	}
	/**
	 * These four read a fixed colour regardless of whose turn it is.
	 */
	public int getBlackHoldtime() {
		return LEFTISBLACK ? table.getLeftHoldTime() : table
				.getRightHoldTime();
	}

	public int getWhiteHoldtime() {
		return LEFTISBLACK ? table.getRightHoldTime() : table
				.getLeftHoldTime();
	}

	public int getBlackHoldOvertime_times() {
		return LEFTISBLACK ? table.getLeftHoldOvertime_times() : table
				.getRightHoldOvertime_times();
	}
	public int getWhiteHoldOvertime_times() {
		return LEFTISBLACK ? table.getRightHoldOvertime_times() : table
				.getLeftHoldOvertime_times();
	}
	
	/**
	 * 
	 * @param leftTime
	 * 			The black or white leftTime - current timer running. if < 0 then it is is overtime.
	 * @param holdOvertime_Times
	 * 			The black or white overtime times.
	 * @return
	 * 		string[]{timestring, overtime_times string,current times to next overtime};
	 */
	String[] formatTime(int leftTime,int holdOvertime_Times){
		// While main time is left, minutes are padded to three digits (125 gives 002:05), with the
		// remaining periods and the full period length.
		if (leftTime >= 0) {
			return new String[]{String.format("%1$03d:%2$02d", leftTime / 60, leftTime % 60),String.valueOf(holdOvertime_Times),String.valueOf(table.getOverTime())};
		}
		//超时了。
		int times=table.getOverTime()<1 ? holdOvertime_Times : -leftTime/table.getOverTime();
		// Once negative, main time shows 000:00 and the rest is derived: overtime 30, leftTime
		// -70, 3 periods gives 70 / 30 = 2 used, 1 left, and -70 + 30 × 3 = 20 remaining in the
		// current period.
		holdOvertime_Times-=times;
		leftTime+=table.getOverTime()*(times+1);
		// With no periods left, or with overtime under 1, where every period counts as used and no
		// division occurs, the result is 1 period with 0 remaining.
		if(holdOvertime_Times<=0){
			leftTime=0;
			holdOvertime_Times=1;
		}
		return new String[]{String.format("000:00"),String.valueOf(holdOvertime_Times),String.valueOf(leftTime)};
	}
	/**
	 * 显示已用时间
	 * 
	 * @param timercount
	 */
	public void displayTime(int timercount) {
		// Only the side to move has the running count subtracted; e.g. black with 600 and count 30
		// on black's turn shows 009:30, while white shows its stored time.
		boolean blackturn = isBlackTurn();
		String[] time_string=formatTime(getBlackHoldtime()
				- (blackturn ? timercount : 0),getBlackHoldOvertime_times());
		inforBoard.setBlackTime(time_string[0],time_string[1],time_string[2]);
		time_string=formatTime(getWhiteHoldtime()
				- (blackturn ? 0 : timercount),getWhiteHoldOvertime_times());
		inforBoard.setWhiteTime(time_string[0],time_string[1],time_string[2]);
	}

	TimeCounter counterThread = null;

	/**
	 * 启动计时器
	 */
	public void startCounter() {
		// Any running counter is stopped first so two never tick together; none is started once
		// the table has ended.
		if (counterThread != null) {
			counterThread.stopCounter();
		}
		if(table.isEnd())
			return;	// if game over, stop counter.
		counterThread = new TimeCounter(this);
		counterThread.start();
	}

	/**
	 * Returns the stopped counter's count, which callers send as time spent on a move, or 0 when
	 * no counter exists.
	 */
	public int stopCounter() {
		if (counterThread != null) {
			counterThread.stopCounter();
			return counterThread.getTimerCount();
		}
		return 0;
	}

	public boolean counterIsStop() {
		if (counterThread == null || counterThread.isStop()) {
			return true;
		}
		return false;
	}

	public int getCounter() {
		return counterThread != null ? counterThread.getTimerCount() : 0;
	}

	/**
	 * Time of the last completed refresh; 0 until then, which keeps the polling thread idle.
	 */
	long refresh_timestamp = 0;
	/**
	 * Held for the duration of a refresh; refreshMatchBoard callers that find it set return
	 * without refreshing instead of waiting, while restartMatch spins until it is free.
	 */
	private AtomicBoolean refreshing = new AtomicBoolean(false);

	// ********************与其他客户端交互****************************
	MatchPlayInformationConsumer consumer;

	/**
	 * 注册资源更新通知
	 */
	void registerUpdateResouse() {
		// The consumer receives updates that other clients publish through
		// InformationSwitchClient.
		consumer = new MatchPlayInformationConsumer(this);
		InformationSwitchClient.registerConsumer(consumer);
	}

	/**
	 * 从比赛中，获取棋子个数。
	 */
	@Override
	public int getHandNumber() {
		// Total step count of the current list, 0 when it is null or empty.
		List<Gostep> list = getGolist();
		if (list == null || list.isEmpty()) {
			return 0;
		}
		return golist.size();
	}

	/**
	 * 获取某种颜色棋子个数
	 * @param color
	 */
	public int getHandNumber(int color) {		
		// Counts steps whose colour code equals color, 1 for black and 2 for white as getMycolor
		// uses them.
		List<Gostep> list = getGolist();
		if (list == null || list.isEmpty()) {
			return 0;
		}
		int count=0;
		for(Gostep go : list){
			if(go.getC()==color)
				count++;
		}
		return count;
	}

	/**
	 * -1 for spectators, otherwise 1 for black and 2 for white.
	 */
	public int getMycolor(){
		if(!isPlayer){
			return -1;
		}
		return IAMBLACK ? 1 : 2;
	}
	
	/**
	 * 获取自己的落子个数。对于观众，返回-1
	 * @return
	 */
	public int getMyHandNumber(){
		if(!isPlayer){
			return -1;
		}
		return getHandNumber(IAMBLACK ? 1 : 2);
	}
	
	/**
	 * 注销资源更新通知
	 */
	void unregisterResource() {
		// Does nothing when no consumer was registered, as after a failed setup.
		if (consumer != null)
			InformationSwitchClient.unregisterConsumer(consumer);
	}

	/** refresh method is where. */
	int refresh_where = 0;

	/**
	 * Reports the last stage a refresh reached: 0 to 5 on the polling path and 100 to 105 on the
	 * pushed path.
	 */
	@Override
	public int getRefreshing_where() {
		return refresh_where;
	}

	/**
	 * 从服务器去数据刷新
	 */
	public void refreshMatchBoard() {
		// Fetches the table from the server and ends this view if no match exists, the match id
		// changed, a seat is empty or a seat changed user.
		if (!validate) {
			return;
		}
		if (refreshing.getAndSet(true)) {
			return;
		}
		try {
			refresh_where = 0;
			Matchtable table1 = Responser
					.getRemoteMatchtable(tableid);
			// 棋局changed
			if (table1.getMatchID() < 0
					|| matchid != table1.getMatchID()
					|| table1.getLeftUserID() < 0
					|| table1.getRightUserID() < 0
					|| table1.getLeftUserID() != table
							.getLeftUserID()
					|| table.getRightUserID() != table1
							.getRightUserID()) {
				stopCounter();
				validate = false;
				unregisterResource();
				System.out.println("From Here:"+table1.getMatchID()+","+matchid);
				endShow();
				new Exception().printStackTrace();//for debug
				return;
			}
			// The end-result dialog opens only on the transition to both seats requesting end (1),
			// not on every refresh that still sees both at 1.
			boolean old_isEnd = table.isEnd();
			if (!old_isEnd && !table1.isEnd()
					&& table1.getLeftReqEnd() == 1
					&& table1.getRightReqEnd() == 1
					&& (table.getLeftReqEnd() == 0
							|| table.getRightReqEnd() == 0)) {
				askEndGame();
			}
			refresh_where = 1;
			table = table1;
			matchid = table.getMatchID();
			matchbean = Responser
					.getRemoteMMMatch(table.getMatchID());
			refresh_where = 2;
			resultString = table.isEnd() ? matchbean.getResultString()
					: "对弈中";
			weiqi = new ChessmanualParser(matchbean.getChessManual())
					.start_parser();

			List<Gostep> new_golist = Gostep.fromPrograss(weiqi);
			// Moves are compared by colour and coordinates; only a different sequence replaces
			// golist and redraws.
			boolean same = golist.size() == new_golist.size();
			refresh_where = 3;
			if (same) {
				for (int index = 0; index < golist.size(); index++) {
					Gostep oldgo = golist.get(index);
					Gostep newgo = new_golist.get(index);
					if (oldgo.getC() != newgo.getC()
							|| oldgo.getX() != newgo.getX()
							|| oldgo.getY() != newgo.getY()) {
						same = false;
						break;
					}
				}
			}
			refresh_where = 4;
			if (!same) {
				golist = new_golist;
				// 界面更新
				matchboard.refresh();
				matchboard.last();
				inforBoard.refresh(false);
				controlBoard.refreshButtonStatus();
			}
			refresh_where = 5;
			refresh_timestamp = System.currentTimeMillis();
			// An ended table stops the counter; otherwise the counter restarts when moves changed
			// or the table had been ended before, so a new turn is timed afresh.
			if (table.isEnd()) {
				stopCounter();
				inforBoard.refresh(false);
			}else if(!same || old_isEnd){
				inforBoard.refresh(true);// restart counter
				startCounter();
			}				
			controlBoard.refreshButtonStatus();

		} catch (Exception e) {
			// Errors are logged and the refreshing flag is still released in finally.
			Message.log("错误", e.toString());
			return;
		} finally {
			refreshing.set(false);
		}
	}

	/**
	 * 从服务器去数据刷新
	 */
	public void refreshMatchBoard(Matchtable table1, MatchBean matchbean1) {
		// Handles data pushed by other clients: ignores other tables' ids, requires the bean's id
		// to match the current match, and skips the server fetch; otherwise it follows the polling
		// refresh step by step.
		if (!validate) {
			return;
		}
		if(table1.getID() != tableid){
			return;
		}
		if (refreshing.getAndSet(true)) {
			return;
		}
		try {
			refresh_where = 100;
			// 棋局changed
			if (table1.getMatchID() < 0
					|| matchid != table1.getMatchID()
					|| matchid != matchbean1.getID()
					|| table1.getLeftUserID() < 0
					|| table1.getRightUserID() < 0
					|| table1.getLeftUserID() != table.getLeftUserID()
					|| table.getRightUserID() != table1.getRightUserID()) {
				stopCounter();
				validate = false;
				unregisterResource();
				endShow();
				return;
			}
			refresh_where = 101;
			boolean old_isEnd = table.isEnd();
			if (!old_isEnd && !table1.isEnd()
					&& table1.getLeftReqEnd() == 1
					&& table1.getRightReqEnd() == 1
					&& (table.getLeftReqEnd() == 0
							|| table.getRightReqEnd() == 0)) {
				askEndGame();
			}
			refresh_where = 102;
			table = table1;
			matchbean = matchbean1;
			resultString = table.isEnd() ? matchbean.getResultString()
					: "对弈中";
			weiqi = new ChessmanualParser(matchbean.getChessManual())
					.start_parser();

			List<Gostep> new_golist = Gostep.fromPrograss(weiqi);
			boolean same = golist.size() == new_golist.size();
			refresh_where = 103;
			if (same) {
				for (int index = 0; index < golist.size(); index++) {
					Gostep oldgo = golist.get(index);
					Gostep newgo = new_golist.get(index);
					if (oldgo.getC() != newgo.getC()
							|| oldgo.getX() != newgo.getX()
							|| oldgo.getY() != newgo.getY()) {
						same = false;
						break;
					}
				}
			}
			refresh_where = 104;
			if (!same) {
				golist = new_golist;
				// 界面更新
				matchboard.refresh();
				matchboard.last();
				inforBoard.refresh(false);
				controlBoard.refreshButtonStatus();
			}
			refresh_where = 105;
			refresh_timestamp = System.currentTimeMillis();
			if (table.isEnd()) {
				stopCounter();
				// Unlike the polling path, an ended table refreshes the info board with true here.
				inforBoard.refresh(true);
			}else if(!same || old_isEnd){
				inforBoard.refresh(true);// restart counter
				startCounter();
			}				
			controlBoard.refreshButtonStatus();
		} catch (Exception e) {
			Message.log("错误", e.toString());
			return;
		} finally {
			refreshing.set(false);
		}
	}

	/**
	 * Runs on a new thread so the modal dialog does not block the refreshing caller. With more
	 * than one step played it offers the record viewer, otherwise it only informs; either way it
	 * closes this instance and its tab before opening the viewer for matchid.
	 */
	void endShow() {
		new Thread() {
			public void run() {
				boolean goView = false;
				if (getHandNumber() > 1) {
					int option = JOptionPane
							.showConfirmDialog(
									Main.getMainWindow(),
									"棋局已经结束且棋手已离开。程序将关闭本页面。\n你是否愿意转到“棋谱查看”界面继续研究？",
									"确认", JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE);
					goView = option == JOptionPane.YES_OPTION;
				} else {
					JOptionPane.showMessageDialog(Main.getMainWindow(),
							"棋局没有真正开始，一个棋手已离开。程序将关闭本页面。");
				}
				close();
				Main.mainWindow.closePanel(getPanel());
				if (goView) {
					MatchViewUI.openOnMainWindow(matchid);
				}
			};
		}.start();
	}

	//ask for end of match.
	void askEndGame() {
		// Accepting (option 0) sends 2; any other choice, including closing the dialog, sends 0
		// for this client's seat; then notifies other clients and shows the server's reply or the
		// error.
		new Thread() {
			public void run() {
				String options[] = { "认可", "不认可，继续对弈" };
				int option = JOptionPane.showOptionDialog(Main.getMainWindow(),
						"双方同意结束棋局，棋局结果：\n\n　　" + table.getPresult()
								+ "\n\n你认可这个结果吗？", "对弈结果确认",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, options,
						options[0]);
				final int req = option == 0 ? 2
						: 0;
				String result = "对局结果确认：";
				try {
					result += Responser.remoteAskforEndMatch(
							tableid, atLeft ? 1
									: 2, req);
					// 通知别人
					notifyResourceUpdated();
				} catch (Exception e) {
					result += (e.toString());
					logger.error("对局结果确认"+req, e);
				}
				inforBoard.setInfor(result);
			}
		}.start();
	}
	//-----------------------------------------------------------------------------------
	@Override
	public List<Gostep> getGolist() {
		return golist;
	}

	public Matchtable getTable() {
		return table;
	}

	/**
	 * Delegates to UIHelper.addComponent with a fixed last argument of -2.
	 */
	public static <T extends JComponent> T addComponent(JPanel panel, T component,
			int fill, double weightx, double weighty,
			int gridwidth) {
		return UIHelper.addComponent(panel, component, fill, weightx, weighty,
				gridwidth, -2);
	}

	@Override
	public boolean isDisplayHandNumber() {
		return DisplayHandNumber;
	}

	@Override
	public int getBlackChizi() {
		return matchboard.getBlackChizi();
	}

	@Override
	public int getWhiteChizi() {
		return matchboard.getWhiteChizi();
	}

	/**
	 * Built from stored times without a running count, unlike displayTime.
	 */
	@Override
	public String[] getBlackTimeString() {
		return formatTime(getBlackHoldtime(),getBlackHoldOvertime_times());
	}

	@Override
	public String[] getWhiteTimeString() {
		return formatTime(getWhiteHoldtime(),getWhiteHoldOvertime_times());
	}

	@Override
	public String getBlackName() {
		return blackUser.getAllName();
	}

	@Override
	public String getWhiteName() {
		return whiteUser.getAllName();
	}

	@Override
	public String getResultString() {
		return resultString;
	}

	/**
	 * Per seat, an interpose value of 1 marks a request; an end value of 1 marks a request to end
	 * and 2 acceptance of the result, and 1 or 2 on both seats counts as both agreeing to end. If
	 * no case applies, the table's ended or continuing state is reported.
	 */
	@Override
	public String getStatusString() {
		StringBuilder statusString = new StringBuilder();
		if (Main.debug) {
			statusString.append("MatchID=").append(matchid).append(" ");
		}
		if (table.getLeftInterposeReq() == 1
				&& table.getRightInterposeReq() == 1) {
			statusString.append("双方请求干预;");
		} else {
			if (table.getLeftInterposeReq() == 1) {
				statusString.append(leftUser.getAllName()).append("请求干预；");
			}
			if (table.getRightInterposeReq() == 1) {
				statusString.append(rightUser.getAllName()).append("请求干预；");
			}
		}
		if ((table.getLeftReqEnd() == 1 || table
				.getLeftReqEnd() == 2)
				&& (table.getRightReqEnd() == 1 || table
						.getRightReqEnd() == 2)) {
			statusString.append("双方同意结束棋局;");
		} else {
			if (table.getLeftReqEnd() == 1) {
				statusString.append(leftUser.getAllName()).append(
						"请求结束棋局；");
			}
			if (table.getRightReqEnd() == 1) {
				statusString.append(rightUser.getAllName()).append(
						"请求结束棋局；");
			}
		}

		if (table.getLeftReqEnd() == 2
				&& table.getRightReqEnd() == 2) {
			statusString.append("双方认可棋局结果");
		} else {
			if (table.getLeftReqEnd() == 2) {
				statusString.append(leftUser.getAllName()).append("认可棋局结果；");
			}
			if (table.getRightReqEnd() == 2) {
				statusString.append(rightUser.getAllName()).append("认可棋局结果；");
			}
		}
		if (statusString.length() == 0) {
			statusString.append(table.isEnd() ? "棋局结束" : "继续对弈");
		}
		return statusString.toString();
	}

	@Override
	public String getTieString() {
		return tieString;
	}

	@Override
	public void displayMessage(String msg) {
		inforBoard.setInfor(msg);
	}

	@Override
	public boolean isPlayer() {
		return isPlayer;
	}

	@Override
	public boolean isRefreshing() {
		return refreshing.get();
	}

	@Override
	public boolean isEnd() {
		return table.isEnd();
	}

	@Override
	public boolean isGameMatch() {
		// True when the table's site game id is non-negative.
		if(table.getSiteGameID()>=0)
			return true;
		return false;
	}

	@Override
	public int getBoardSize() {
		return BOARDSIZE;
	}

	public MatchBean getMatchBean() {
		return matchbean;
	}

	@Override
	public void processMove(String move) {
		// Runs on the caller's thread. The move takes the colour to move and is checked locally
		// against golist; an illegal move shows the reason and sends nothing. A legal one stops
		// the counter, sends its count with seat and colour, and notifies all three channels; the
		// outcome is then logged, shown and followed by a refresh.
		String result = new StringBuilder(String.valueOf(move)).append(": ").toString();
		try {
			Gostep stp = new Gostep(isBlackTurn() ? 1
					: 2, move, true);
			Playing.MoveMessage msg = Playing.canMoveto(golist, stp.X, stp.Y, stp.C);
			if (!msg.isCan()) {
				result += msg.getMessage();
				inforBoard.setInfor(result);
				return;
			} else {
				int time = stopCounter();
				result += Responser.sendRemoteCommand(tableid, atLeft ? 1
						: 2, matchid, isBlackTurn() ? 1 : 2, 
						move, time);
				logger.error(
						"tableid=" + tableid+",atLeft=" + atLeft + ",matchid=" + matchid + ",isBlackTurn()="
								+ isBlackTurn()+",isMyturn()"+isMyturn()  + ",move=" + move + ",time="
								+ time);
				notifyResourceUpdated();
			}
		} catch (Exception e1) {
			result += ("sendRemoteCommand:tableid=" + tableid + " " + e1
					.toString());
			e1.printStackTrace();
		}
		Message.log("棋盘", new StringBuilder("点击棋盘").append(result).toString());
		inforBoard.setInfor(result);
		refreshMatchBoard();
	}

	@Override
	public MatchBoard getMatchBoard() {
		return matchboard;
	}
}
