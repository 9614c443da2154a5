/*
 * Attaches mouse listeners to the match room's Swing labels: a left click on a table label opens
 * that table's play window, an admin's Shift+right double-click offers clear, remove and restore,
 * and a left click on a seat label sits the user down or makes them leave. Both handlers read the
 * Matchtable held by MatchroomUI.getTable and refuse a table whose removed flag is 1. After a
 * server change they call InformationSwitchClient.notifyResourceUpdated with "TableStatus" and the
 * table id. Seat clicks and maintenance run on new threads, off the event dispatch thread.
 */
package com.brirorio.client.ui;

import com.brirorio.client.Main;
import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.ui.element.Message;
import com.brirorio.match.manman.Matchtable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class MatchtableEventHandler {
	/**
	 * Used only to log IOExceptions from the maintenance actions.
	 */
	static Logger logger = Logger.getLogger(MatchtableEventHandler.class);
	

	public static void addTableEventHandler(final MatchroomUI matchroomUI, JLabel label, final int tableid) {
		// The hint for the maintenance gesture is shown only to admins, the only users whose
		// gesture is acted on below.
		if(Main.getMyself().isAdmin())
			label.setToolTipText("按住Shift键，双击鼠标右键两次......");
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// 单击左键
				if (e.getButton() == MouseEvent.BUTTON1) {
					// A negative id is rejected before any lookup, and the bad id is shown in the
					// status bar.
					if (tableid < 0) {
						Main.mainWindow.setStatus("对弈棋桌号(" + tableid + ")非法");
						return;
					}

					Matchtable table = matchroomUI.getTable(tableid);
					if (table == null) {
						Message.log("错误", "在棋桌单击事件中获取棋桌信息出错", "tableid=" + tableid);
						Main.mainWindow.setStatus("对弈棋桌(" + tableid + ")：无法获得棋桌信息。");
						return;
					}
					// A removed flag of 1 marks a hidden table, which cannot be opened until an
					// admin restores it.
					if(table.getRemoved()==1){
						JOptionPane.showMessageDialog(null,"棋桌已删除!");
						return;
					}
					Main.mainWindow.setStatus("打开对弈棋桌(" + tableid + ")......");
					MatchPlayUI.open(table.getID());
				}

				// 按住Shift双击右键，维护棋桌，方便版主
				if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 2 && e.isShiftDown()
						&& Main.getMyself().isAdmin()) {
					new Thread() {
						public void run() {
							Object[] options = { "清理", "删除", "恢复", "取消" };
							int option = JOptionPane.showOptionDialog(Main.mainWindow,
									"清理：把两个棋手都请出棋桌，棋桌变成空桌；\r\n删除：删除棋桌（实际是隐藏，可以恢复）；\r\n恢复：恢复删除。",
									"维护棋桌", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
									"取消");
							// showOptionDialog returns the chosen button's index: 0 (YES_OPTION)
							// is 清理, 1 (NO_OPTION) is 删除, 2 (CANCEL_OPTION) is 恢复. "取消" (3) or
							// closing the dialog (-1) does nothing.
							if ((option == JOptionPane.YES_OPTION) || (option == JOptionPane.NO_OPTION)
									|| (option == JOptionPane.CANCEL_OPTION)) {

								if (option == JOptionPane.YES_OPTION)
									try {
										Responser.clearTable(tableid);
										// The notification is skipped when the server call throws,
										// because both calls share one try block.
										InformationSwitchClient.notifyResourceUpdated("TableStatus", String.valueOf(tableid));
									} catch (IOException e) {
										logger.error("清理棋桌出错", e);
									}
								else if (option == JOptionPane.NO_OPTION)
									try {
										Responser.removeTable(tableid);
										InformationSwitchClient.notifyResourceUpdated("TableStatus", String.valueOf(tableid));
									} catch (IOException e) {
										logger.error("清理棋桌出错", e);
									}
								else if (option == JOptionPane.CANCEL_OPTION)
									try {
										Responser.unremoveTable(tableid);
										InformationSwitchClient.notifyResourceUpdated("TableStatus", String.valueOf(tableid));
									} catch (IOException e) {
										logger.error("清理棋桌出错", e);
									}
							}

						}
					}.start();
				}
			}
		});
	}

	public static void addPlayerEventHandler(final MatchroomUI matchroomUI, final JLabel label, final int tableid, final int side) {
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// 单击左键
				if (e.getButton() == MouseEvent.BUTTON1) {
					new Thread() {
						public void run() {
							LeftMouseSingleClicked(matchroomUI, label, tableid, side);
						}
					}.start();
				}
			}
		});
	}

	/**
	 * 鼠标左键事件
	 * @param label
	 * @param tableid
	 * @param side 1代表左边人
	 */
	static void LeftMouseSingleClicked(MatchroomUI matchroomUI, JLabel label, int tableid, int side) {
		// A table missing from the room's cache is logged and the click is ignored.
		Matchtable table = matchroomUI.getTable(tableid);
		if (table == null) {
			Message.log("错误", "在棋桌单击事件中获取棋桌信息出错", "tableid=" + tableid + ",side=" + side);
			return;
		}
		
		//当棋桌处于删除状态时候，屏蔽左键坐下，离开
		if(table.getRemoved()==1){
			JOptionPane.showMessageDialog(null,"棋桌已删除!");
			return;
		}

		// Reads the opposite seat: side 2 reads the left seat, any other side the right. If the
		// current user already sits there the click is ignored, so one user cannot hold both
		// seats.
		int sitPlayer2ID = -1;
		if (side == 2)
			sitPlayer2ID = table.getLeftUserID();
		else
			sitPlayer2ID = table.getRightUserID();
		if (sitPlayer2ID > -1) {
			if (sitPlayer2ID == Main.getMyself().getID())
				return;
		}

		// Reads the clicked seat, left for side 1 and right otherwise; a seat held by someone else
		// ignores the click.
		int sitPlayerID = -1;
		if (side == 1)
			sitPlayerID = table.getLeftUserID();
		else
			sitPlayerID = table.getRightUserID();

		if (sitPlayerID > -1) {
			if (sitPlayerID != Main.getMyself().getID())
				return;
		}

		// 坐下
		if (sitPlayerID < 0) {
			try {
				Responser.siteDownIntoTable(Main.getMyself().getID(), table.getID(), side);
				matchroomUI.setTablePlayer(label, Main.getMyself().getFullName());
				if (side == 1) {
					table.setLeftUserID(Main.getMyself().getID());
					table.setLeftUserName(Main.getMyself().getFullName());
				} else {
					table.setRightUserID(Main.getMyself().getID());
					table.setRightUserName(Main.getMyself().getFullName());
				}
			} catch (Exception e1) {
				Message.log("错误", "坐下时发生错误", e1.toString());
			}
		}
		// 离开
		else if (sitPlayerID == Main.getMyself().getID()) {
			try {
				System.out.println("Leaveoff=" + Responser.leaveFromTable(Main.getMyself().getID(), table.getID(), side));
				matchroomUI.clearTablePlayer(label);
				if (side == 1) {
					table.setLeftUserID(-1);
					table.setLeftUserName("");
				} else {
					table.setRightUserID(-1);
					table.setRightUserName("");
				}
			} catch (Exception e1) {
				Message.log("错误", "离开时发生错误", e1.toString());
			}
		}
		// Runs even when sitting down or leaving failed, because those exceptions are caught and
		// only logged.
		InformationSwitchClient.notifyResourceUpdated("TableStatus", String.valueOf(tableid));
	}
}
