/*
 * Shows a table of matches that keeps itself current: a background thread polls the server for
 * matches newer than the highest ID already shown and appends them, while a consumer registered
 * for the "MatchStatus" resource refetches and rewrites one row whenever a match-ID notification
 * arrives. Both paths share gTable and mList. Row clicks and popup items act on the match ID in
 * column 0. Every constructed panel starts its own polling thread and joins the static panel list.
 */
package com.brirorio.client.ui;

import com.brirorio.client.Main;
import com.brirorio.client.dao.InformationConsumer;
import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.ui.element.GridTable;
import com.brirorio.client.ui.element.Message;
import com.brirorio.match.MatchService;
import com.brirorio.match.manman.MatchBean;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.log4j.Logger;

public class MatchListPanel extends JPanel {
	private static final long serialVersionUID = -5809176945310789171L;
	static Logger logger = Logger.getLogger(MatchListPanel.class);

	/**
	 * Each constructor adds its panel here. Only the Ctrl-toggled biggerPanel is ever removed.
	 */
	static List<MatchListPanel> MatchListPanelList = new ArrayList<MatchListPanel>();
	GridTable gTable;
	List<MatchBean> mList = new ArrayList<MatchBean>();
	/**
	 * Highest match ID loaded so far, starting at -1, and sent as the lower bound of each remote
	 * fetch.
	 */
	int minid;
	/**
	 * When true, the two IP columns are left out, giving 11 columns instead of 13.
	 */
	boolean shallow = false;
	MatchFreshThread freshThread = new MatchFreshThread();
	InformationUpdater updater = new InformationUpdater();

	public MatchListPanel() {
		this(false);
	}

	public MatchListPanel(boolean shallow) {
		this.shallow = shallow;
		gTable = new GridTable(getTitles(), false, false, false);
		setStyle();
		minid = -1;

		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(gTable.getComponent(), c);
		this.add(gTable.getComponent());

		// Polling begins immediately, before this panel is added to the list or its consumer is
		// registered.
		freshThread.start();

		MatchListPanelList.add(this);
		InformationSwitchClient.registerConsumer(updater);
		addPopupMenu();
		gTable.setOddColor(new Color(247,240,230));
		gTable.setEvenColor(new Color(246,250,251));
		addMouseListener();
		gTable.setToolTipText("单击右键试试...");

	}

	/**
	 * Keeps two retrieveUptodate calls from running at once.
	 */
	AtomicBoolean refreshing = new AtomicBoolean(false);

	void retrieveUptodate() throws UnsupportedEncodingException, IOException {
		// getAndSet returns the previous flag, so a second caller returns at once. The finally
		// block clears the flag even if the fetch throws.
		if (this.refreshing.getAndSet(true))
			return;
		try {
			List<MatchBean> list = Responser.getRemoteManManMatchStatusList(minid);
			// Ascending ID order inserts rows in ID order. For fetched IDs 12 and 9, rows are
			// added as 9 then 12, and minid ends at 12.
			Collections.sort(list, new Comparator<MatchBean>() {
				public int compare(MatchBean o1, MatchBean o2) {
					return o1.getID() - o2.getID();
				}
			});
			for (MatchBean mb : list) {
				gTable.insertInfor(toObjects(mb));
				if (minid < mb.getID())
					minid = mb.getID();
			}
			// Locked because updateMatch also changes mList from the notification callback.
			synchronized (mList) {
				mList.addAll(list);
			}
		} finally {
			this.refreshing.set(false);
		}
	}

	void updateMatch(int matchid)
			throws UnsupportedEncodingException, IOException {
		MatchBean mb = Responser.getRemoteManManMatchStatus(matchid);
		// Passes column 0, where toObjects puts the ID, together with the match ID, so the
		// existing row is rewritten rather than a new one added.
		gTable.updateRow(0, mb.getID(), false, toObjects(mb));
		synchronized (mList) {
			// Replaces only the first entry with a matching ID. If no entry matches, mList is
			// unchanged.
			for (int index = 0; index < mList.size(); index++) {
				if (mList.get(index).getID() == mb.getID()) {
					mList.set(index, mb);
					break;
				}
			}
		}
	}

	public static final String resourceName = "MatchStatus";

	/**
	 * Receives "MatchStatus" notifications, whose argument is a match ID in decimal text.
	 */
	class InformationUpdater extends InformationConsumer {
		@Override
		public String requestedResource() {
			return resourceName;
		}

		@Override
		public boolean validate() {
			return true;
		}

		@Override
		public void notifyUpdate(String resource, String argument,
				String source) {
			// A notification without an argument carries no match to refresh, so it is ignored.
			if (argument == null)
				return;
			int matchid = Integer.parseInt(argument);
			try {
				updateMatch(matchid);
			} catch (Exception e) {
				Message.log("错误", "获取棋局状态", e.toString());
			}
		}
	}

	/**
	 * Static, so all panels share at most one enlarged list.
	 */
	static MatchListPanel biggerPanel = null;

	void addMouseListener() {
		gTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only left double-clicks act. Without Ctrl, the match whose ID is in column 0 of
				// the clicked row opens.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					if (!e.isControlDown()) {
						JTable jTable = gTable.getTable();
						java.awt.Point point = e.getPoint();
				
						Object matchid = gTable.getValueAt(jTable.rowAtPoint(point),0);
						MatchViewUI.openOnMainWindow((Integer)matchid);
					} else {
						// Ctrl + double click toggles a larger list panel in the main window
						if(biggerPanel==null){
							biggerPanel = new MatchListPanel(false);
							Main.getMainWindow().addPanel("棋局列表", biggerPanel);
						} else {
							// Teardown reverses creation: close the panel, stop its polling loop,
							// drop it from the list, and unregister its consumer. Nulling the
							// field lets the next Ctrl+double-click create a new panel.
							Main.getMainWindow().closePanel(biggerPanel);
							biggerPanel.freshThread.stop = true;
							MatchListPanelList.remove(biggerPanel);
							InformationSwitchClient.unregisterConsumer(biggerPanel.updater);
							biggerPanel = null;
						}
					}
				}
			}
		});
	}

	void addPopupMenu() {
		gTable.addPopMenuItem(new GridTable.PopMenuItem() {
			public String getText() {
				return "观看棋谱";
			}

			public void Handle(GridTable gTable, GridTable.RowPtr row, int col) {
				Object matchid = gTable.getValueAt(row, 0);
				MatchViewUI.openOnMainWindow((Integer)matchid);
			}
		});
		// Non-admins get only the view item. Admins also get a separator and a delete item.
		if (!Main.getMyself().isAdmin()) {
			gTable.createPopMenu();
			return;
		}
		gTable.addPopMenuItem(new GridTable.PopMenuItem() {
			public String getText() {
				return "-";
			}
		});
		gTable.addPopMenuItem(new GridTable.PopMenuItem() {

			public String getText() {
				return "删除";
			}

			public void Handle(GridTable gTable, GridTable.RowPtr row, int col) {
				int option = JOptionPane.showConfirmDialog(Main.mainWindow,
						"删除棋局，请确认！", "确认", JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				// JOptionPane.OK_OPTION and YES_OPTION are both 0, so pressing OK continues and
				// Cancel or closing the dialog aborts.
				if (option != JOptionPane.YES_OPTION)
					return;

				Object matchid = gTable.getValueAt(row, 0);
				try {
					Main.setStatus("正在删除棋局...");
					Responser.deleteManManMatch((Integer) matchid);

					// The row is removed only after the remote delete returns without an
					// exception.
					gTable.deleteRow(row);
					Main.setStatus("正在删除棋局...完毕！");
				} catch (Exception e) {
					logger.error("删除棋局", e);
					Main.setStatus("正在删除棋局...出错：" + e.toString());
				}

			}
		});
		gTable.createPopMenu();
	}

	/**
	 * The title order must match the value order built in toObjects.
	 */
	String[] getTitles() {
		if (shallow)
			return new String[] { "序号", "时间", "执黑", "执白", "棋桌", "状态", "手数",
				"赛事", "轮次", "最后活跃时间","贴子" };
		else
			return new String[] { "序号", "时间", "执黑", "执白", "棋桌", "状态", "手数",
					"赛事", "轮次", "最后活跃时间","贴子","黑棋IP","白棋IP" };
	}

	/**
	 * Column 0 must stay the Integer ID, because the click and popup handlers cast it. Live
	 * matches show their table ID and an in-play marker; finished ones show an empty table cell
	 * and their result string.
	 */
	Object[] toObjects(MatchBean mb) {
		if (shallow)
			return new Object[] { mb.getID(),
				String.format("%1$tF %1$tT", mb.getStartDate()), // 时间
				String.format("%1$s (%2$s)", mb.getBlackUserName(),
						mb.getBlackUserLoginName()), // 执黑
				String.format("%1$s (%2$s)", mb.getWhiteUserName(),
						mb.getWhiteUserLoginName()), // 执白
				(mb.isLive() ? mb.getTableID() : ""), // 棋桌
				(mb.isLive() ? "【正在对弈】" : mb.getResultString()), // 状态
				mb.getHandNumber(), // 手数
				mb.getSiteGameName(), // 赛事
				mb.getSiteGameLoopName(),// 轮次
				String.format("%1$tF %1$tT", mb.getLastDate()), // 最后活跃时间
				MatchService.getTieString(mb.getTiezi(), mb.getTieNumber()) // 贴子 
				};
		else
			return new Object[] { mb.getID(),
				String.format("%1$tF %1$tT", mb.getStartDate()), // 时间
				String.format("%1$s (%2$s)", mb.getBlackUserName(),
						mb.getBlackUserLoginName()), // 执黑
				String.format("%1$s (%2$s)", mb.getWhiteUserName(),
						mb.getWhiteUserLoginName()), // 执白
				(mb.isLive() ? mb.getTableID() : ""), // 棋桌
				(mb.isLive() ? "【正在对弈】" : mb.getResultString()), // 状态
				mb.getHandNumber(), // 手数
				mb.getSiteGameName(), // 赛事
				mb.getSiteGameLoopName(),// 轮次
				String.format("%1$tF %1$tT", mb.getLastDate()), // 最后活跃时间
				MatchService.getTieString(mb.getTiezi(), mb.getTieNumber()), // 贴子
				mb.getBlackUserIPAddress(),mb.getWhiteUserIPAddress()
				};
	}

	/**
	 * Columns 11 and 12 are styled only when not shallow, because only then do they exist.
	 */
	void setStyle() {
		gTable.setStyle(0, 40, 0);
		gTable.setStyle(1, 130, 0);
		gTable.setStyle(4, 40, 0);
		gTable.setStyle(5, 90, 0);
		gTable.setStyle(6, 40, 0);
		gTable.setStyle(8, 60, 0);
		gTable.setStyle(10, 80, 0);
		if(!shallow){
			gTable.setStyle(11, 100, 2);
			gTable.setStyle(12, 100, 2);
		}
	}

	class MatchFreshThread extends Thread {
		volatile boolean stop = false;

		public void run() {

			// The hook sets this thread's stop flag when shutdown begins, which ends the loop
			// below.
			Main.addShutdownHook(new Thread("停止刷新棋局列表进程") {
				public void run() {
					stop = true;
				}
			});
			while (!stop) {
				try {
					retrieveUptodate();
				} catch (Exception e) {
					e.printStackTrace();
					Message.log("错误", "刷新棋局列表", e.toString());
				}
				// Waits up to 30 × 300 ms, about 9 seconds, between fetches. Checking stop every
				// 300 ms lets a stop request end the wait within one sleep.
				for (int nloop = 0; nloop < 30 && !stop; nloop++) {
					try {
						sleep(300);
					} catch (Exception ce) {
					}
				}
			}
		}
	}

}
