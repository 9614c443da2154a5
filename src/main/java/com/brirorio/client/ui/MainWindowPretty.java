/*
 * Builds the alternative client frame with absolute positioning. run() creates a bottom-tabbed
 * pane holding a hall panel, plus a status label under it. It fills the hall with a logo, title
 * images, the match-room tabs, a player list, a match list and a picture loaded from the home URL,
 * then registers resize listeners. The frame and the hall use null layouts, so those children get
 * their bounds only from the two componentResized handlers. One handler splits the frame into tab
 * area and status bar; the other places the hall children around a 360-pixel right column.
 */
package com.brirorio.client.ui;

import com.brirorio.client.Configure;
import com.brirorio.client.Main;
import com.brirorio.client.ui.element.JPicture;
import com.brirorio.client.util.ImageLoader;
import com.brirorio.client.util.WindowsUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/** 漂亮而有力的客户端窗口框架 */
public class MainWindowPretty extends AbstractMainWindow {
	private static final long serialVersionUID = 7399267628673621678L;

	String title = "青松围棋客户端";// 窗口标题
	static Logger logger = Logger.getLogger(MainWindowPretty.class);

	JLabel logo;
	JLabel titlepic;
	JPanel hallPanel;
	JTabbedPane roomPanel;
	JTabbedPane localTabbedPane;
	UserListPanel ulPanel;// 用户名单列表
	MatchListPanel mlPanel;
	JPicture title_bg, ads_picture;
	BufferedImage bg, titlepic_image;

	@Override
	public void run() {
		// 设置为Windows样式
		try {
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e1) {
		}
		
		// 获取屏幕分辨率，用于设置合适的窗口大小
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();

		// 初始化窗口界面
		this.setTitle(title + " - " + Main.getMyself().getAllName());
		this.setSize(dimension.width, dimension.height);
		this.setMinimumSize(new Dimension(800, 600));
		this.setLocation(0, 0);
		this.setExtendedState(MainWindow.MAXIMIZED_BOTH);

		// Any attempt to close the frame calls Main.logout.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				Main.logout();// 点击关闭按钮，退出系统
			}
		});

		// 设置为绝对布局
		this.setLayout(null);

		// 主tab仅有对弈大厅，底下常年显示状态栏信息
		tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
		this.add(tabbedPane);

		status = new JLabel();
		this.add(status);
		status.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		setDefaultText("青松围棋客户端 - 青松软件有限公司");

		// 组件放置在hallPanel上
		hallPanel = new JPanel();
		tabbedPane.addTab("对弈大厅", hallPanel);
		hallPanel.setLayout(null);

		titlepic = new JLabel();
		try {
			titlepic_image = ImageLoader.get("/images/ui/play_02.png");
			titlepic.setIcon(new ImageIcon(titlepic_image));
		} catch (Exception e1) {
			logger.error("找不到/images/ui/play_02.png", e1);
		}
		hallPanel.add(titlepic);

		// If the tile image fails to load, the error is swallowed and bg stays null when it is
		// passed to JPicture.
		try {
			bg = ImageLoader.get("/images/ui/BG.gif");
		} catch (Exception e1) {
		}
		title_bg = new JPicture(bg, "Tiled");
		hallPanel.add(title_bg);

		logo = new JLabel();
		try {
			logo.setIcon(new ImageIcon(ImageLoader.get("/images/ui/logo.png")));
		} catch (Exception e1) {
			logger.error("找不到/images/ui/logo.png", e1);
		}
		hallPanel.add(logo);

		// Clicking the logo opens the configured home page on a new thread, so the browser launch
		// does not hold up the event thread. Failures are only logged.
		logo.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				new Thread() {
					public void run() {
						try {
							if (Desktop.isDesktopSupported()) {
								Configure configure = Configure.configure;
								Desktop.getDesktop().browse(
										new URI(configure
												.getHomeURL()));
							}
						} catch (Exception e) {
							logger.error("调用主页出错", e);
						}
					}
				}.start();
			}
		});
		logo.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		// 比赛棋室界面，JTabbedPane（标签页集合）
		MatchroomUI matchroomUI = new MatchroomUI();
		roomPanel = matchroomUI.getComponent();
		hallPanel.add(roomPanel);
		roomPanel.setTabPlacement(JTabbedPane.BOTTOM);
		roomPanel.setBorder(BorderFactory.createEmptyBorder());// 无边框

		// 直播棋室
		MatchinliveroomUI matchinliveroomUI = new MatchinliveroomUI();
		// The live room becomes an extra bottom tab of the room pane returned by MatchroomUI.
		roomPanel.addTab("直播棋室", matchinliveroomUI.getComponent());

		ulPanel = new UserListPanel(true);
		hallPanel.add(ulPanel);

		localTabbedPane = new JTabbedPane();
		hallPanel.add(localTabbedPane);

		// 构建并添加棋局列表标签页
		mlPanel = new MatchListPanel(true);
		localTabbedPane.addTab("棋局列表", mlPanel);

		ads_picture = new JPicture();
		// The relative path is appended directly, so the configured home URL needs a trailing path
		// separator for the address to be well formed.
		ads_picture.setImageURL(Main.configure.getHomeURL() + "images/logo.jpg");
		ads_picture.setMode("Centre");
		hallPanel.add(ads_picture);

		// 设置窗口图标
		String  iconname = "/resource/SelvalixGo.ico";
		// Tray and icon setup share one Throwable catch, so an error is logged and the window
		// still opens. A failure in the tray call also skips setting the icon.
		try {
			WindowsTray.create(this, iconname, 7);
			setIconImage(WindowsUtil.getResourceIconImage(iconname, 7));
		} catch (Throwable e1) {
			logger.error("设置系统图标出错", e1);
		}

		// Listeners are added before setVisible. Because of the null layouts, the frame's tab pane
		// and status label and the hall's children have no size until a resize event reaches them.
		addPanelEventHandler();// 设置事件处理器

		setVisible(true);
	}

	void addPanelEventHandler() {

		// 窗体大小变动，重新布局
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Insets inset = getInsets();
				int width = getWidth() - inset.right - inset.left;
				int height = getHeight() - inset.bottom - inset.top;

				tabbedPane.setLocation(0, 0);
				// The status bar takes the bottom 25 pixels of the inner area. With 700 pixels of
				// inner height, the tabs span 0 to 675 and the status strip starts at 675.
				tabbedPane.setSize(width, height - 25);
				status.setLocation(0, height - 25);
				status.setSize(width, 25);
			}
		});

		// 重要事件，界面的自适应布局处理
		hallPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				Insets inset = hallPanel.getInsets();
				int width = hallPanel.getWidth() - inset.right - inset.left;
				int height = hallPanel.getHeight() - inset.bottom - inset.top;
				// The right column is 360 wide. In a 1200x700 hall the room tabs are 840x444 at y
				// 56, the match list is 840x200 at y 500, the players panel is 360x544 at x 840,
				// and the picture is 360x100 at y 600.
				final int right_width = 360;

				title_bg.setLocation(200, 0);
				// The header row is 56 high: the logo fills the first 200 pixels and the
				// background spans the rest.
				title_bg.setSize(width - 200, 56);
				logo.setLocation(0, 0);
				logo.setSize(200, 56);

				// The title image is 533 wide and ends where the right column begins. At width
				// 1200 it starts at 307; below width 893 its x becomes negative and its left part
				// is cut off.
				titlepic.setLocation(width - right_width - 533, 0);
				titlepic.setSize(533, 56);

				roomPanel.setLocation(0, 56);
				roomPanel.setSize(width - right_width, height - 256);

				localTabbedPane.setLocation(0, height - 200);
				localTabbedPane.setSize(width - right_width, 200);

				ulPanel.setLocation(width - right_width, 56);
				ulPanel.setSize(right_width, height - 156);

				ads_picture.setLocation(width - right_width, height - 100);
				ads_picture.setSize(right_width, 100);
			}
		});
	}
}
