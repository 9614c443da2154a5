/*
 * Shows the match rooms fetched from the server as tabs of a JTabbedPane. Each room tab holds a
 * fixed-size info panel and a scrollable grid of per-table panels. Each instance registers itself
 * in the static vector and starts a thread that calls refresh() every ten seconds; refresh()
 * reconciles tabs against roomht, and refreshRoom adds, updates or drops table panels keyed by
 * table ID. Between polls, a TableRefresher consumer reloads the single table named by a
 * "TableStatus" notice. Adding and removing tabs and table panels is handed to the event thread
 * with invokeLater. close() stops the poller and unregisters the consumer.
 */
package com.brirorio.client.ui;

import com.brirorio.client.Main;
import com.brirorio.client.dao.InformationConsumer;
import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.ui.element.JGraphicsButton;
import com.brirorio.client.ui.element.Message;
import com.brirorio.client.ui.element.TableLayout;
import com.brirorio.client.ui.element.WinElement;
import com.brirorio.client.ui.element.WinForm;
import com.brirorio.client.util.ImageLoader;
import com.brirorio.match.manman.Matchroom;
import com.brirorio.match.manman.Matchtable;
import com.brirorio.util.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class MatchroomUI {
	static Logger logger = Logger.getLogger(MatchroomUI.class);

	/**
	 * Registry of live instances; each RoomRefresher keeps looping only while its owner is in it,
	 * and the static helpers at the end iterate it.
	 */
	static Vector<MatchroomUI> vector =  new Vector<MatchroomUI>();
	/**
	 * Registration happens before init() starts the poller, because the poller's loop condition
	 * checks vector first; otherwise its first check could find this instance missing and exit at
	 * once.
	 */
	public MatchroomUI(){
		vector.add(this);
		init();
	}


	//初始化一些状态，在consructor中调用
	private void init() {
		// Field initializers run before the constructor body, so this configured placement
		// replaces the BOTTOM default that tabloc is declared with.
		tabloc = Main.configure.getTablocation();
		RoomRefresher roomrefresher = new RoomRefresher();
		{//启动用户界面后，立刻开始定时刷新所有的棋室
			// This thread repeats refresh() every 10 seconds while this instance is registered in
			// vector; close() unregisters it, which ends the thread after its current cycle.
			roomrefresher.start();
		}
		 // Kept in a field so that close() unregisters the same object it registered.
		 consumer = new TableRefresher();
		InformationSwitchClient.registerConsumer(consumer);
	}

	/**
	 * After removal from vector the poller exits at its next loop check, which comes at the latest
	 * after its ten-second sleep.
	 */
	public void close(){
		vector.remove(this);
		InformationSwitchClient.unregisterConsumer(consumer);
		// inliveroomUI is only set on the instance created by the Ctrl+double-click toggle in
		// TablePanel.
		if (inliveroomUI != null)
			inliveroomUI.close();
	}

	MatchinliveroomUI inliveroomUI = null;

	JTabbedPane tabbedPane = new JTabbedPane();
	/**
	 * All four maps are keyed by room ID; refreshRoom looks up inforht and panelht, so a room must
	 * pass through refresh() before refreshRoom can handle it.
	 */
	Hashtable<Integer,Matchroom>  roomht = new Hashtable<Integer, Matchroom>();
	Hashtable<Integer,JPanel>  tabbedpanelht = new Hashtable<Integer, JPanel>();
	Hashtable<Integer,JPanel>  panelht = new Hashtable<Integer, JPanel>();
	Hashtable<Integer,RoomInforPanel>  inforht = new Hashtable<Integer, RoomInforPanel>();
	final String resourceName = "TableStatus";
	//刷新棋室显示
	private void refresh() throws IOException {
		// Re-applied on every poll, so a changed tabloc is picked up.
		tabbedPane.setTabPlacement(tabloc);
		List<Matchroom> list = Responser.getRemoteMatchroomList();
		// An empty reply leaves every existing tab and roomht untouched rather than clearing the
		// display.
		if (list.isEmpty())
			return;

		// Collects only the rooms shown in this poll; whatever remains in roomht after the loop
		// was not seen this time.
		Hashtable<Integer,Matchroom>  new_roomht = new Hashtable<Integer, Matchroom>();
		for (final Matchroom room: list) {
			Integer RoomID = new Integer(room.getID());
			// A room that becomes hidden is skipped here, stays in the old roomht, and is
			// therefore removed below exactly like a deleted room.
			if (room.getShow() != 1&&Main.showAllRoom==false) {
				continue;//设为隐藏的棋室，只在选择显示所有棋室时可见
			}

			Matchroom oldroom = roomht.get(RoomID);
			new_roomht.put(RoomID, room);//更新最新的match_room
			if (oldroom != null) {
				// Taking a seen room out of the old map marks it as still present.
				roomht.remove(RoomID);
			}
			else{
				//如果该棋室是第一次显示，则具备专门的显示区域
				final JPanel RoomDesktopPanel = new JPanel();
				RoomDesktopPanel.setLayout(new GridBagLayout());

				// Width and height are applied as preferred, minimum and maximum size, so the
				// column stays 140 by 300.
				final RoomInforPanel roomInforPanel = new RoomInforPanel(140,300);
				final JPanel roomPanel = new JPanel();
				final JScrollPane roomPane = new JScrollPane(roomPanel);
				ScrollPaneLayout slayout = new ScrollPaneLayout();
				roomPane.setLayout(slayout);

				TableLayout clayout = new TableLayout();
				clayout.setAlignment(FlowLayout.LEFT);
				clayout.setHgap(2);
				clayout.setVgap(2);
				roomPanel.setLayout(clayout);
				roomPanel.setBackground(Color.white);

				// Scrolls 20 pixels per unit step instead of the default small increment.
				roomPane.getVerticalScrollBar().setUnitIncrement(20);

				UIHelper.addComponent(RoomDesktopPanel,roomInforPanel,1,0.0,1.0,1,0);
				UIHelper.addComponent(RoomDesktopPanel,roomPane,1,1.0,1.0,1,0);

				// The maps are filled on the poller thread right away, before refreshRoom below
				// needs them, even though the tab itself is only added later on the event thread.
				tabbedpanelht.put(RoomID, RoomDesktopPanel);
				panelht.put(RoomID, roomPanel);
				inforht.put(RoomID, roomInforPanel);

				BufferedImage _image = null;
				// A failed icon load leaves image null and the tab is added without an icon.
				try { _image = ImageLoader.get("/images/myhome.gif");} catch (Exception e1) {}
				final BufferedImage image = _image;
				SwingUtilities.invokeLater(
					new Runnable(){
						public void run(){
							tabbedPane.addTab(room.getName(),
								RoomDesktopPanel);
							int index = tabbedPane.indexOfComponent(RoomDesktopPanel);
							if (image != null)
								tabbedPane.setIconAt(index, new ImageIcon(image));
						}
					}
				);

			}
			// A failure for one room is logged and shown, and the loop goes on with the next room.
			try{
				refreshRoom(room);
			}
			catch(Exception e1){
				Message.log("错误", "读取棋室输局出错", e1.toString());
				logger.error("刷新棋室",e1);
			}
		}
		//roomht里剩下的是已删除的match_room，要把它们从界面上删掉
		Enumeration<Integer> ide = roomht.keys();
		while(ide.hasMoreElements()) {
			Integer id = ide.nextElement();
			JPanel pane = tabbedpanelht.get(id);
			// Drops the tab of a room that was deleted or is now hidden.
			tabbedPane.remove(pane);
			tabbedpanelht.remove(id);//从后台数据结构中删除该室
			panelht.remove(id);
			// Also forgets the table panels of that room, so TableStatus notices for those table
			// IDs are ignored from now on.
			Enumeration<Integer> te = tablePanelht.keys();
			while (te.hasMoreElements()) {
				Integer tid = te.nextElement();
				TablePanel tp = tablePanelht.get(tid);
				// Hashtable's keys() enumeration is not fail-fast, so removing entries during this
				// walk does not throw.
				if (tp != null && tp.table != null && tp.table.getRoomID() == id.intValue())
					tablePanelht.remove(tid);
			}
		}
		roomht = new_roomht;
	}


	Hashtable<Integer,TablePanel>  tablePanelht = new Hashtable<Integer, TablePanel>();
	Hashtable<Integer, Matchtable>tableht =new Hashtable<Integer, Matchtable>();

	/**
	 * Tells the server first, then announces a TableStatus update whose argument is the table ID,
	 * the format TableRefresher parses.
	 */
	public void leaveTable(int userid,int tableid,int side) {
		try {
			Responser.leaveFromTable(userid, tableid,side);
			InformationSwitchClient.notifyResourceUpdated("TableStatus", String.valueOf(tableid));
		} catch (Exception e) {
			Message.log("错误", "棋手离开棋桌时", e.toString());
			logger.error("离开棋桌", e);
		}
	}

	public void refreshRoom(int roomid) throws UnsupportedEncodingException, IOException
	{
		Matchroom room = Responser.getRemoteMatchroom(roomid);
		refreshRoom(room);
	}
	//刷新指定棋室状态，该棋室已经在界面上，要求棋室名字等信息要同步
	public void refreshRoom(final Matchroom room) throws UnsupportedEncodingException, IOException {
		final int roomid = room.getID();
		final RoomInforPanel inforPane = inforht.get(roomid);
		inforPane.refresh(room);

		List<Matchtable> list = Responser.getRemoteMatchtableList(roomid);
		final JPanel roomPane = panelht.get(roomid);

		// With 17 or more tables, new panels are 180x60 instead of 180x80; existing panels keep
		// their size.
		boolean minsize = list.size()>16;
		for (final Matchtable table : list) {
			final TablePanel tablePanel = tablePanelht.get(table.getID());
			// Every listed table is stored, removed ones included, so getTable returns the latest
			// copy.
			tableht.put(new Integer(table.getID()), table);//为了方便始终保存最新的tables
			if(tablePanel != null)
			{
				if(table.getRemoved()==0)
				{
					tablePanel.refresh(table);
				}
				else
				{//让隐藏桌子彻底不见
					// For non-admins the removed table's panel is taken out of the grid, but its
					// tablePanelht entry stays, so it is not re-created on later polls; for admins
					// the existing panel is left unchanged.
					if(!Main.getMyself().isAdmin()){
						SwingUtilities.invokeLater(new Runnable(){
							public void run() {
								roomPane.remove(tablePanel);
								roomPane.revalidate();
								roomPane.repaint();
							}
						}
						);
					}
				}
			}
			else{//原先不存在
				 // A new panel is made only for a table not removed, or for any table when the
				 // user is an admin.
				 if (table.getRemoved() == 0 || Main.getMyself().isAdmin()){//已删除的棋桌只对管理员显示
					final TablePanel new_tablePanel = new TablePanel(table, minsize);
					new_tablePanel.setBackground(roomPane.getBackground());
					// Registered at once, before the event thread adds it to the grid, so a
					// TableStatus notice can already reach it.
					tablePanelht.put(new Integer(table.getID()), new_tablePanel);
					SwingUtilities.invokeLater(new Runnable(){
						public void run() {
							roomPane.add(new_tablePanel);
							roomPane.revalidate();
							roomPane.repaint();
						}
					}
						);
					}
			}
		}
	}
	/**
	 * A fixed-size column of prompt/value rows for the current room, plus admin-only buttons that
	 * act on the room last passed to refresh.
	 */
	class RoomInforPanel extends JPanel{
		private static final long serialVersionUID = 5748664010292391729L;
		LabelPanel name;
		LabelPanel description;
		LabelPanel siteGameName;
		LabelPanel siteGameLoopName;
		LabelPanel baseTime;
		LabelPanel rewardtime;
		LabelPanel overtime;
		LabelPanel overtime_times;
		LabelPanel show;
		LabelPanel availableTable;
		LabelPanel validateDate;
		LabelPanel validateTime;
		JButton changeSetting;
		JButton addTable;
		JButton addRoom;
		/**
		 * Null until the first refresh, which is why each button handler checks it.
		 */
		Matchroom room;
		public RoomInforPanel(int width,int height){
			TableLayout inforlayout = new TableLayout();
			inforlayout.setAlignment(FlowLayout.CENTER);
			this.setLayout(inforlayout);
			this.setPreferredSize(new Dimension(width,height));
			this.setMinimumSize(new Dimension(width,height));
			this.setMaximumSize(new Dimension(width,height));

			// Rows are 5 pixels narrower than the panel and 22 pixels high.
			final int lable_width = width-5,label_height = 22;
			name = addLabel("棋室",lable_width,label_height);
			siteGameName = addLabel("赛事",lable_width,label_height);
			siteGameLoopName = addLabel("轮次",lable_width,label_height);
			baseTime = addLabel("用时",lable_width,label_height);
			rewardtime = addLabel("奖励",lable_width,label_height);
			overtime_times = addLabel("读秒",lable_width,label_height);
			show = addLabel("显示",lable_width,label_height);
			validateDate = addLabel("开始",lable_width,label_height);
			// The prompt ends in full-width spaces, so LabelPanel appends no colon and the row
			// reads as a continuation of the date row.
			validateTime = addLabel("　　　　",lable_width,label_height);
			if (Main.getMyself().isAdmin()) {
				// Blank spacer row between the info rows and the buttons.
				addLabel("",lable_width,label_height);
				changeSetting = UIHelper.addComponent(this,new JGraphicsButton("修改棋室信息"),lable_width,label_height);
				changeSetting.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						if (room != null)
							editRoom(room);
					}
				});
				addTable = UIHelper.addComponent(this,new JGraphicsButton("增加棋桌"),lable_width,label_height);
				addTable.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						if (room != null)
							addTable(room);
					}
				});
				addRoom = UIHelper.addComponent(this,new JGraphicsButton("创建棋室"),lable_width,label_height);
				addRoom.addActionListener(new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						if (room != null)
							addRoom(room);
					}
				});
			}
		}
		LabelPanel addLabel(String prompt,int width, int height){
			LabelPanel p = new LabelPanel(prompt, width, height);
			this.add(p);
			return p;
		}
		/**
		 * Called from the poller thread and from editRoom's thread, and stores the room the
		 * buttons will use.
		 */
		public void refresh(Matchroom room) {
			this.room = room;
			name.setInfor(room.getName());
			siteGameName.setInfor(room.getSimpleSiteGameName());
			siteGameLoopName.setInfor(room.getSiteGameLoopName());
			baseTime.setInfor(String.format("%d 分钟" ,room.getBaseTime()));
			rewardtime.setInfor(String.format("%d 秒" ,room.getRewardTime()));
			// For example, overtime 30 and overtime_times 3 display as "30秒x3次".
			overtime_times.setInfor(String.format("%d秒x%d次" ,room.getOvertime(),room.getOvertime_times()));
			show.setInfor(room.getShow()==1?"显示":"隐藏");
			// %tF yields the ISO year-month-day form and %tT below the 24-hour
			// hours:minutes:seconds form of the same date.
			validateDate.setInfor(String.format("%tF",room.getValidateDate()));
			validateTime.setInfor(String.format("%tT",room.getValidateDate()));
		}
	}
	/**
	 * Shared by all instances: a second MatchroomUI opened and closed by the Ctrl+double-click
	 * toggle.
	 */
	static MatchroomUI biggerMatchroomUI = null;
	static final Font mFont = new Font("宋体", Font.PLAIN, 12);
	final static String table_empty_black = "/images/table_empty.png";
	final static String table_empty = "/images/table_empty2.png";
	final static String table_leftready = "/images/table_leftready.png";
	final static String table_rightready = "/images/table_rightready.png";
	final static String table_allready = "/images/table_allready.png";
	final static String table_started_bw = "/images/table_started_bw.png";
	final static String table_started_wb = "/images/table_started_wb.png";
	final static double ratio = 0.6;
	/**
	 * One table as left seat label, table picture and right seat label; refresh picks the picture,
	 * stamps the table ID on it, updates the seats and may open the play window.
	 */
	class TablePanel extends JPanel {
		private static final long serialVersionUID = 3524352717056353816L;
		Matchtable  table;
		JLabel leftPlayerLable;
		JLabel rightPlayerLable;
		JLabel tablepicture;
		public TablePanel(Matchtable _table,boolean minsize) throws IOException {
			table = _table;

			setLayout(new FlowLayout());

			leftPlayerLable = new JLabel();
			rightPlayerLable = new JLabel();
			leftPlayerLable.setFont(mFont);
			rightPlayerLable.setFont(mFont);
			tablepicture = new JLabel();
			tablepicture.setIcon(new ImageIcon(ImageLoader
						.get(table_empty,ratio)));
			add(leftPlayerLable);
			add(tablepicture);
			add(rightPlayerLable);
			// Seat handlers are attached only when getSiteGameID() is negative; the picture
			// handler is attached in every case.
			if(table.getSiteGameID() < 0){
				MatchtableEventHandler.addPlayerEventHandler(MatchroomUI.this,leftPlayerLable,table.getID(),1);
			    MatchtableEventHandler.addPlayerEventHandler(MatchroomUI.this,rightPlayerLable,table.getID(),2);
			}
			MatchtableEventHandler.addTableEventHandler(MatchroomUI.this,tablepicture,table.getID());
			refresh(table);
			// Fixed at 180 wide; height depends on minsize.
			super.setPreferredSize(new Dimension(180,minsize?60:80));

			this.addMouseListener(
				new MouseAdapter() {
					public void mouseClicked(MouseEvent e) {
						if(e.getButton() != MouseEvent.BUTTON1)
							return;
						// Only a Ctrl+left double-click acts; each one toggles the extra room UI,
						// which as a new MatchroomUI starts its own poller and consumer.
						if(e.getClickCount() == 2 && e.isControlDown())
						{
							// A removed table refuses the toggle with a message.
							if(table.getRemoved() == 1){
								JOptionPane.showMessageDialog(null,
										"棋桌已删除!");
								return;
							}
							// The first toggle also adds a "直播棋室" tab backed by a
							// MatchinliveroomUI, which close() later shuts down.
							if(biggerMatchroomUI == null){
								biggerMatchroomUI = new MatchroomUI();
								Main.getMainWindow().addPanel("棋室",biggerMatchroomUI.getComponent());
								//以此增加标签页的MatchinliveroomUI
								biggerMatchroomUI.inliveroomUI = new MatchinliveroomUI();
								biggerMatchroomUI.getComponent().addTab("直播棋室",biggerMatchroomUI.inliveroomUI.getComponent());
							}
							else{
								Main.getMainWindow().closePanel(biggerMatchroomUI.getComponent());
								biggerMatchroomUI.close();//关闭
								biggerMatchroomUI = null;
							}
						}else{
							return;
						}
					}
				}
			);
		}
		/**
		 * Worker-thread part: choosing and drawing the image happens here, while label and icon
		 * updates go to the event thread.
		 */
		public void refresh(Matchtable _table) throws IOException {
			table =_table;

			String table_image = table_empty;
			if (table != null) {
				// A negative user ID means an empty seat; e.g. left -1 and right 5 gives
				// table_rightready, and both seats taken with getMatchID() 7 gives
				// table_started_bw.
				if (table.getLeftUserID() < 0 && table.getRightUserID() >= 0)
					table_image = table_rightready;
				if (table.getLeftUserID() >= 0 && table.getRightUserID() < 0)
					table_image = table_leftready;
				if (table.getLeftUserID() >= 0 && table.getRightUserID() >= 0) {
						table_image = table_allready;
					if(table.getMatchID()>0)
					{
						table_image = table_started_bw;
					}
				}
			}
			final BufferedImage image = ImageLoader.get(table_image,ratio);
			Graphics2D g;
			BufferedImage icon_image;

			// A removed table is drawn into a TYPE_BYTE_GRAY copy, so it shows in grey.
			if (table.getRemoved() == 1) {
				BufferedImage bw_image = new BufferedImage(image.getWidth(), image
					.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
				g = bw_image.createGraphics();
				g.drawImage(image, 0, 0, null);
				g.dispose();
				icon_image = bw_image;
			}
			else
				icon_image = image;
			// Draws the ID plus "号" in red with its baseline one pixel above the bottom edge.
			g = icon_image.createGraphics();
			TextLayout tl = new TextLayout(String.valueOf(table.getID()) + "号",
					new Font("宋体",Font.PLAIN, 13),
					g.getFontRenderContext());
			g.setColor(Color.red);
			tl.draw(g,1, image.getHeight() - 1);
			g.dispose();

			final BufferedImage icon_image2 = icon_image;
			// Texts are set on the event thread; a nonzero interpose request adds a star before
			// the left name or after the right one, and "[呼管]" to the tooltip, and names are
			// shortened with Tools.cutDBString using the limit 10.
			SwingUtilities.invokeLater(
				new Runnable(){
					public void run(){
						// 当桌子上有选手时显示玩家,鼠标提示弹出完整的用户名
						leftPlayerLable
					.setText(table.getLeftUserID() < 0 ? "[空位]"
							: (table
									.getLeftInterposeReq() != 0 ? "★"
									: "")
									+ Tools.cutDBString(table.getLeftUserName(), 10));
						if(table.getLeftUserID() < 0)
							leftPlayerLable.setToolTipText(null);
						else
							leftPlayerLable.setToolTipText(table
									.getLeftUserName()
									+ (table
											.getLeftInterposeReq() != 0 ? "[呼管]" : ""));
						rightPlayerLable.setText(table.getRightUserID() < 0 ? "[空位]"
						: Tools.cutDBString(table.getRightUserName(), 10)
						+ (table.getRightInterposeReq() != 0 ? "★" : ""));
						if(table.getRightUserID() < 0)
							rightPlayerLable.setToolTipText(null);
						else
							rightPlayerLable.setToolTipText(table.getRightUserName()
									+ (table.getRightInterposeReq() != 0 ? "[呼管]"
											: ""));
						tablepicture.setIcon(new ImageIcon(icon_image2));
					}
				}
			);

			// Runs on every poll and notice: for an unfinished table with both seats taken and no
			// play panel open yet, if the current user sits at it and the room's validate time has
			// been reached, the play window opens; the open panel then blocks repeats.
			if (table.isEnd() == false) {
				JPanel p = MatchPlayUI.getPanel(table.getID());
				if (p != null)
					return;
				if (table.getRightUserID() < 0 || table.getLeftUserID() < 0)
						return;
				if (Main.getMyself().getID() == table.getLeftUserID()
					|| Main.getMyself().getID() == table.getRightUserID()) {
					Matchroom room = Responser.getRemoteMatchroom(table.getRoomID());
					Date now = new Date();
					if (now.getTime() >= room.getValidateDate().getTime())
						MatchPlayUI.open(table.getID());
				}
			}
		}
	}

	public void setTablePlayer(JLabel label,String name) {
		label.setText(name);
	}

	public void clearTablePlayer(JLabel label) {
		label.setText("[空位]");
	}
	//该线程实现定时刷新所有棋室
	class RoomRefresher extends Thread{
		public void run() {
			// Loops while the owner is registered; refresh failures are logged so one bad poll
			// does not end the thread.
			while(vector.contains(MatchroomUI.this)){
				try {
					refresh();
				} catch (Exception e) {
					logger.error("定时刷新棋室",e);
				}
				try {
					// Sleeps 10,000 ms; an interrupt is swallowed, so interrupting the thread does
					// not stop it.
					Thread.sleep(1000*10);
				} catch (Exception e) {
				}
			}
		}
	}
	public JTabbedPane getComponent() {
		// Minimum size is reset on every call.
		tabbedPane.setMinimumSize(new Dimension(400, 200));
		return tabbedPane;
	}

	/**
	 * Returns the last copy stored by refreshRoom or a notice, or null for an unknown ID.
	 */
	public Matchtable getTable(int tableid){
		return tableht.get(tableid);
	}
	TableRefresher consumer = null;

	/**
	 * Reloads a single table when a "TableStatus" notice names its ID; validate() always accepts.
	 */
	class TableRefresher extends InformationConsumer {
		@Override
		public String requestedResource() {
			return "TableStatus";
		}

		@Override
		public boolean validate() {
			return true;
		}

		@Override
		public void notifyUpdate(String resource, String argument,
				String source) {
			logger.info("收到 " + resource + " 更新信息");
			if("TableStatus".equals(resource) == false)
				return;
			if (argument == null || argument.isEmpty()) {
	            logger.warn("收到 " + resource + " 更新信息: 没有参数");
	            return;
	        }
			// A non-numeric argument makes parseInt throw out of this method.
			int id = Integer.parseInt(argument);
			TablePanel tpanel = tablePanelht.get(id);
			// Tables with no panel here, such as those of hidden or unshown rooms, are logged and
			// skipped.
			if (tpanel == null) {
				logger.info("收到 " + resource + " 更新信息: argument=" + id);
				return;
			}
			logger.info("处理 " + resource + " 更新信息");

			try {
				// Fetches a fresh copy, stores it for getTable and redraws the panel; failures are
				// only logged.
				Matchtable table = Responser.getRemoteMatchtable(id);
				tableht.put(id, table);
				tpanel.refresh(table);
			} catch (Exception ex) {
				MatchroomUI.logger.error("更新棋桌状态", ex);
			}
		}
    }
	/**
	 * A null-layout row: leftPlayerLable holds the prompt, right-aligned in 40x20 at (3,3), and
	 * rightPlayerLable holds the value from x 45, width minus 50 wide.
	 */
	static class LabelPanel extends JPanel{
		private static final long serialVersionUID = -4660165028590795297L;
		JLabel leftPlayerLable;
		JLabel rightPlayerLable;
		public LabelPanel(String prompt,final int width, final int height ){
			// Adds a full-width colon unless the prompt is empty or already ends in a colon or
			// full-width space; e.g. "棋室" becomes "棋室：".
			if (prompt != null && prompt.isEmpty() == false
					&& prompt.endsWith("：") == false
					&& prompt.endsWith(":") == false
					&& prompt.endsWith("　") == false)
				prompt +="：";

			this.setLayout(null);
			leftPlayerLable = new JLabel(prompt);
			rightPlayerLable = new JLabel();

			add(leftPlayerLable);
			add(rightPlayerLable);

			leftPlayerLable.setLocation(3,3);
			leftPlayerLable.setSize(40,20);
			leftPlayerLable.setHorizontalAlignment(JLabel.RIGHT);
			rightPlayerLable.setLocation(45,3);
			rightPlayerLable.setSize(width - 50,20);
			super.setPreferredSize(new Dimension(width,height));
		}
		public void setInfor(String infor) {
			rightPlayerLable.setText(infor);
			// The tooltip repeats the value, so text cut off by the fixed width can still be read.
			rightPlayerLable.setToolTipText(infor);
		}
	}

	/**
	 * Runs the form on a new thread, so the button's event handler returns at once.
	 */
	public void editRoom(final Matchroom room){
		new Thread(){
			public void run() {
				WinForm wf = new WinForm(Main.mainWindow, "棋室信息", 600);

				wf.addElement(WinElement.newInput("棋室名称", room.getName()));
				wf.addElement(WinElement.newInput("基本用时",String.format("%d", room.getBaseTime()),true).setTips("分钟"));
				wf.addElement(WinElement.newInput("奖励时间",String.format("%d", room.getRewardTime()),true).setTips("秒"));
				wf.addElement(WinElement.newInput("读秒次数",String.format("%d", room.getOvertime_times()),true));
				wf.addElement(WinElement.newInput("奖励长度",String.format("%d", room.getOvertime()),true).setTips("秒"));
				wf.addElement(WinElement.newSelect("是否隐藏",room.getShow() == 1 ? "显示" : "隐藏",new String[]{"显示","隐藏"},true));
				wf.addElement(WinElement.newSelect("显示所有",Main.showAllRoom == true ? "显示所有棋室" : "隐藏不可见棋室",new String[]{"显示所有棋室","隐藏不可见棋室"},true));
				wf.addElement(WinElement.newInput("比赛时间", String.format("%1$tF %1$tT", room.getValidateDate())));
				wf.addOKButton();
				wf.addCancelButton();

				wf.perform();
				// Any button other than 1, the OK button added first, abandons the edit.
				if (wf.getPressButton() != 1)
					return;

				try {

					String prompt="管理员专用功能提示：修改棋室信息后，请等待片刻，程序将在大约30秒内刷新。";
					Main.mainWindow.setStatus(prompt);

					// Form values are read by position in the order the elements were added: 0
					// name, 1 to 4 the four timing inputs, 5 hide select, 6 show-all select, 7
					// match time.
					boolean isShow = wf.getValue(5).equals("显示");
					boolean isShowRoom = wf.getValue(6).equals("显示所有棋室");

					// Local only; takes effect at the next poll, when hidden rooms are shown or
					// removed.
					Main.showAllRoom = isShowRoom;
					Date validateDate = wf.getDateValue(7);

					String result = Responser.updateMatchroom(room.getID(),
							wf.getValue(0),
							(int)wf.getIntValue(1),
							(int)wf.getIntValue(2),
							(int)wf.getIntValue(3),
							(int)wf.getIntValue(4),
							isShow,
							validateDate.getTime());
							// A reply other than "OK" is only logged; the dialog closes either
							// way.
							if(result!=null&&!result.equals("OK"))
								logger.error(result);

							// Reloads this room's info panel and tables at once instead of waiting
							// for the next poll.
							refreshRoom(room.getID());

				} catch (IOException e) {
					logger.error("修改棋室信息",e);
					JOptionPane.showMessageDialog(Main.mainWindow,
						"修改棋室信息：" + e.toString(),
						"提示",
						JOptionPane.ERROR_MESSAGE);
				}
			}
		}.start();
	}

	public void addRoom(final Matchroom room){
		new Thread(){
			public void run() {
				WinForm wf = new WinForm(Main.mainWindow, "增加棋室", 400);

				wf.addElement(WinElement.newInput("棋室名称", "棋室名称"));
				wf.addOKButton();
				wf.addCancelButton();

				wf.perform();
				// A blank name is treated like cancel.
				if (wf.getPressButton() != 1 || wf.getValue(0)== null || wf.getValue(0).isEmpty())
					return;

				try {
					String prompt="管理员专用功能提示：修改棋室信息后，请等待片刻，程序将在大约30秒内刷新。";
					Main.mainWindow.setStatus(prompt);

					String roomname = wf.getValue(0);
					// The server's reply is shown as is; the new room's tab appears at a later
					// poll.
					String result = Responser.addMatchRoom(roomname);
							JOptionPane.showMessageDialog(Main.mainWindow,
								"增加棋室："+result,
								"提示",
								JOptionPane.INFORMATION_MESSAGE);


				} catch (IOException e) {
					logger.error("增加棋室",e);
					JOptionPane.showMessageDialog(Main.mainWindow,
						"增加棋室："+e.toString(),
						"提示",
						JOptionPane.ERROR_MESSAGE);
				}

			}
		}.start();
	}

	public void addTable(final Matchroom room){
		new Thread(){
			public void run() {
				WinForm wf = new WinForm(Main.mainWindow, "增加棋桌", 400);

				// The count field starts at 10; the entered value is cast to int before sending.
				wf.addElement(WinElement.newInput("棋桌数量", "10"));
				wf.addOKButton();
				wf.addCancelButton();

				wf.perform();
				if (wf.getPressButton() != 1 || wf.getValue(0)== null || wf.getValue(0).isEmpty())
					return;

				try {
					String prompt="管理员专用功能提示：修改棋室信息后，请等待片刻，程序将在大约30秒内刷新。";
					Main.mainWindow.setStatus(prompt);

					int num = (int)wf.getIntValue(0);

					// New tables appear in this room at the next poll of refreshRoom.
					String result = Responser.addMatchTable(room.getID(),num);
							JOptionPane.showMessageDialog(Main.mainWindow,
								"增加棋桌："+result,
								"提示",
								JOptionPane.INFORMATION_MESSAGE);


				} catch (IOException e) {
					logger.error("增加棋桌",e);
					JOptionPane.showMessageDialog(Main.mainWindow,
						"增加棋桌："+e.toString(),
						"提示",
						JOptionPane.ERROR_MESSAGE);
				}

			}
		}.start();
	}

	int tabloc=JTabbedPane.BOTTOM;
	/**
	 * Cycles TOP, LEFT, BOTTOM, RIGHT and back to TOP, applies it now and saves it to the
	 * configuration.
	 */
	public void changeTabLocation(){
		if(tabloc == JTabbedPane.TOP)
			tabloc = JTabbedPane.LEFT;
		else if(tabloc == JTabbedPane.LEFT)
			tabloc = JTabbedPane.BOTTOM;
		else if(tabloc == JTabbedPane.BOTTOM)
			tabloc = JTabbedPane.RIGHT;
		else if(tabloc == JTabbedPane.RIGHT)
			tabloc = JTabbedPane.TOP;
		tabbedPane.setTabPlacement(tabloc);
		Main.configure.setTablocation(tabloc);
	}

	/**
	 * Calls leaveTable once per registered instance, so the server request and notice repeat for
	 * each.
	 */
	public static void leaveTableFromAllUI(int userid, int tableid, int side) {
		for(MatchroomUI ui:vector){
			ui.leaveTable(userid,tableid, side);
		}
	}

	/**
	 * Returns the first registered instance's result, or null when none is registered.
	 */
	public static Matchtable GetTable(int tableid) {
		for(MatchroomUI ui:vector){
			return ui.getTable(tableid);
		}
		return null;
	}
	/**
	 * Parses a fixed date string with Tools.getDateFromString and prints the result.
	 */
	public static void main(String[] args) throws ParseException
	{
		Date dateTemp = Tools.getDateFromString("2008-08-08 20:30:13");
		System.out.println(dateTemp);
	}
}
