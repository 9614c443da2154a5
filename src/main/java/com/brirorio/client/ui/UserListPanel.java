/*
 * Shows the user list in a GridTable and keeps it current two ways: a background thread re-reads,
 * sorts and rewrites the whole list about every nine seconds, and a consumer registered for the
 * MatchStatus resource replaces one user's row when notified with that user's ID. Both paths write
 * the table and the shared mList, which they guard by synchronizing on it. The shallow flag and
 * whether the current user's ID is 0 pick the column set used by getTitles and toObjects.
 */
package com.brirorio.client.ui;

import com.brirorio.client.Main;
import com.brirorio.client.dao.ClientUser;
import com.brirorio.client.dao.InformationConsumer;
import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.ui.element.GridTable;
import com.brirorio.client.ui.element.Message;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class UserListPanel extends JPanel {

	private static final long serialVersionUID = -5809176945310789171L;

	static Logger logger = Logger.getLogger(UserListPanel.class);

	GridTable gTable;

	/**
	 * Last sorted copy of the list, replaced wholesale by retrieveUptodate and patched per user by
	 * updateUser, both under its monitor.
	 */
	List<ClientUser> mList = new ArrayList<ClientUser>();

	boolean shallow = false;

	public UserListPanel() {
		this(false);
	}

	public UserListPanel(boolean shallow) {
		this.shallow = shallow;
		// The columns come from getTitles, which reads shallow, so shallow must be set first;
		// setStyle and addPopupMenu both need gTable to exist.
		gTable = new GridTable(getTitles(), false, false, false);
		setStyle();

		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);

		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1;
		c.weightx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(gTable.getComponent(), c);
		this.add(gTable.getComponent());

		new MatchFreshThread().start();
		InformationSwitchClient.registerConsumer(new InformationUpdater());
		addPopupMenu();
		gTable.setOddColor(new Color(247, 240, 230));
		gTable.setEvenColor(new Color(246, 250, 251));
	}

	/**
	 * Set while a refresh runs so that a second call returns at once instead of overlapping; the
	 * finally block clears it even when fetching fails.
	 */
	AtomicBoolean refreshing = new AtomicBoolean(false);
	public final static String resourceName = "MatchStatus";

	void retrieveUptodate() throws IOException {
		if (refreshing.getAndSet(true)) {
			return;
		}
		try {
			List<ClientUser> list = Responser.getValidateClientUserList();

			// Users with matches come before users without; users without matches are ordered by
			// lower ID; otherwise higher rating first, then higher win ratio, then more matches,
			// then lower ID.
			Collections.sort(list, new Comparator<ClientUser>() {
				public int compare(ClientUser o1, ClientUser o2) {
					if (o2.getMatchCount() != 0 && o1.getMatchCount() == 0)
						return 1;
					if (o1.getMatchCount() != 0 && o2.getMatchCount() == 0)
						return -1;
					if (o1.getMatchCount() == 0 && o2.getMatchCount() == 0)
						return o1.getID() - o2.getID();
					double r = o2.getRating() - o1.getRating();
					if (r != 0)
						return (int) Math.signum(r);
					// Compares win ratios by cross-multiplying instead of dividing: o1 with 3 of 4
					// won and o2 with 1 of 2 gives 1*4 - 3*2 = -2, so o1 sorts first.
					int v = o2.getVictoryMatchCount() * o1.getMatchCount() - o1.getVictoryMatchCount() * o2.getMatchCount();
					if (v != 0)
						return v;
					int c = o2.getMatchCount() - o1.getMatchCount();
					if (c != 0) {
						return c;
					} else {
						return o1.getID() - o2.getID();
					}
				}
			});

			for (int index = 0; index < list.size(); index++) {
				ClientUser cu = list.get(index);
				gTable.setRowData(index, toObjects(cu));
			}
			synchronized (mList) {
				mList.clear();
				mList.addAll(list);
			}

		} finally {
			refreshing.set(false);
		}
	}

	void updateUser(int userid) throws IOException {
		ClientUser cu = Responser.getRemoteActiveateClientUser(userid);
		gTable.updateRow(0, cu.getID(), false, toObjects(cu));
		synchronized (mList) {
			for (int index = 0; index < mList.size(); index++) {
				// Only an entry with the same ID is replaced; a user not already in mList is not
				// added here.
				if (mList.get(index).getID() == cu.getID()) {
					mList.set(index, cu);
					break;
				}
			}
		}
	}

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
		public void notifyUpdate(String resource, String argument, String source) {
			if (argument == null)
				return;
			int userid = Integer.parseInt(argument);
			try {
				updateUser(userid);
			} catch (Exception e) {
				e.printStackTrace();
				Message.log("错误", "获取棋局状态", e.toString());
			}
		}
	}

	void addPopupMenu() {
		gTable.addPopMenuItem(new GridTable.PopMenuItem() {
			public String getText() {
				return "观看用户详情";
			}

			public void Handle(GridTable gTable, GridTable.RowPtr row, int col) {
			}
		});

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
			}
		});
		gTable.createPopMenu();
	}

	/**
	 * Each title array must line up with what toObjects returns in the same mode: 4 columns when
	 * shallow, 9 when the current user's ID is 0 (adding the linear score), otherwise 8.
	 */
	String[] getTitles() {
		if (shallow) {
			return new String[] { "棋手", "分数", "胜局数", "胜率%" };
		}
		if (Main.getMyself().getID() == 0) {
			return new String[] { "序号", "登录名", "显示名", "分数", "线性分数", "棋局数", "胜局数", "胜率", "注册IP" };
		}// end if
		return new String[] { "序号", "登录名", "显示名", "分数", "棋局数", "胜局数", "胜率", "注册IP" };
	}

	Object[] toObjects(ClientUser cu) {
		if (shallow) {
			// With no matches the win rate is left empty, so there is no division by zero; 3 wins
			// in 4 matches shows 75.0 here and 75.00% in the full views.
			return new Object[] { cu.getAllName() + (cu.getSex() == 2 ? "（女）" : ""), String.format("%.2f", cu.getRating()) + "",
					cu.getVictoryMatchCount(),
					cu.getMatchCount() == 0 ? "" : String.format("%.1f", cu.getVictoryMatchCount() * 100.0 / cu.getMatchCount()) };
		}
		if (Main.getMyself().getID() == 0) {
			// The linear score is 400 * 10^(rating/400), so a rating of 400 shows as 4000.00.
			return new Object[] { cu.getID(), cu.getLoginName(), cu.getFullName() + (cu.getSex() == 2 ? "（女）" : ""),
					String.format("%.2f", cu.getRating()), String.format("%.2f", Math.pow(10.0, cu.getRating() / 400) * 400),
					cu.getMatchCount(), cu.getVictoryMatchCount(),
					cu.getMatchCount() == 0 ? "" : String.format("%.2f%%", cu.getVictoryMatchCount() * 100.0 / cu.getMatchCount()),
					cu.getRegIP() };
		} else {
			return new Object[] { cu.getID(), cu.getLoginName(), cu.getFullName() + (cu.getSex() == 2 ? "（女）" : ""),
					String.format("%.2f", cu.getRating()), cu.getMatchCount(), cu.getVictoryMatchCount(),
					cu.getMatchCount() == 0 ? "" : String.format("%.2f%%", cu.getVictoryMatchCount() * 100.0 / cu.getMatchCount()),
					cu.getRegIP() };
		}

	}

	void setStyle() {
		if (shallow) {
			gTable.setStyle(1, 60, 4);
			gTable.setStyle(2, 60, 4);
			gTable.setStyle(3, 60, 4);
			return;
		}
		gTable.setStyle(0, 40, 0);
	}

	class MatchFreshThread extends Thread {
		boolean stop = false;

		public void run() {
			// The shutdown hook only raises stop; the loop notices it between refreshes or within
			// one 300 ms sleep.
			Main.addShutdownHook(new Thread("停止刷新用户列表") {
				public void run() {
					stop = true;
				}
			});
			while (!stop) {
				try {
					retrieveUptodate();
				} catch (Exception e) {
					Message.log("错误", "刷新棋局列表", e.toString());
					logger.error("获取在线用户列表", e);
				}
				// Waits up to 30 * 300 ms = 9 s between refreshes, in short slices so stop is
				// checked often.
				for (int nloop = 0; nloop < 30 && !stop; nloop++) {
					try {
						Thread.sleep(300);
					} catch (Exception e) {
					}
				}

			} // end while(!stop)
		}
	}

}
