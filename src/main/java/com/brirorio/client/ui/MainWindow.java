/*
 * Builds the classic client frame. run() sets the look and feel, maximises the window, and fills a
 * menu bar with toolbars whose buttons depend on the user's admin flag and ID. It then uses a
 * GridBagLayout to place a tabbed pane above a two-cell status row. Each button comes from a
 * MenuItemDescriptor made by one of the get...MenuItemDescriptor factories, which supply its text,
 * icon and action. addToolButton wires that action to a new thread per click. The log table and
 * the status label are registered with Message while run() builds the frame.
 */
package com.brirorio.client.ui;

import com.brirorio.client.Main;
import com.brirorio.client.dao.Fileexchqnge;
import com.brirorio.client.ui.element.LogTable;
import com.brirorio.client.ui.element.MenuItemDescriptor;
import com.brirorio.client.ui.element.Message;
import com.brirorio.client.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

/** 客户端主窗口框架 */
public class MainWindow extends AbstractMainWindow {
	private static final long serialVersionUID = -919824559912044090L;
	String title = "青松围棋客户端";// 窗口标题
	JPanel contentPanel = null;// 主面板
	LogTable logTable = null;// 消息列表
	MatchListPanel mlPanel;// 棋局列表面板
	UserListPanel ulPanel;// 用户名单列表
	static Logger logger = Logger.getLogger(MainWindow.class);

	@Override
	public void run() {
		// 设置窗口样式
		try {
			// A failed look-and-feel switch is ignored, and the default Swing look stays in use.
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

		// 获取屏幕分辨率，用于设置合适的窗口大小
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();

		// 初始化窗口界面
		this.setTitle(title + " - " + Main.getMyself().getAllName());
		// Sizing to the full screen before maximising gives the frame a full-screen normal size if
		// it is later un-maximised. The 800x600 minimum stops the user shrinking it below that.
		this.setSize(dimension.width, dimension.height);
		this.setMinimumSize(new Dimension(800, 600));
		this.setLocation(0, 0);
		this.setExtendedState(MainWindow.MAXIMIZED_BOTH);
		// When a system tray exists, closing only hides the frame and the process keeps running.
		// Without a tray, closing exits.
		this
				.setDefaultCloseOperation(SystemTray.isSupported() ? JFrame.HIDE_ON_CLOSE
						: JFrame.EXIT_ON_CLOSE);

		// 创建菜单和工具栏
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		{/* 主工具栏 */
			JToolBar fileMenu = new JToolBar("工具栏");
			menuBar.add(fileMenu);
			// Each button's label and icon come from its descriptor, and addToolButton runs the
			// descriptor's action when the button is clicked.
			addToolButton(fileMenu, getHome_MenuItemDescriptor());
			addToolButton(fileMenu, getTabchange_MenuItemDescriptor());
			fileMenu.add(new JToolBar.Separator());
			addToolButton(fileMenu, getExitMenuItemDescriptor());
		}

		/* 管理工具栏 */
		if (Main.clientUser.isAdmin()) {
			JToolBar fileMenu = new JToolBar("管理工具栏");
			menuBar.add(fileMenu);
			addToolButton(fileMenu, getMagazinefaceeditor_MenuItemDescriptor());
			addToolButton(fileMenu, getUploadFile_MenuItemDescriptor());
		}

		/* ROOT工具栏 */
		if (Main.clientUser.getID() == 0) {
			JToolBar fileMenu = new JToolBar("Root工具栏");
			menuBar.add(fileMenu);
			addToolButton(fileMenu, getPrint_MenuItemDescriptor());
		}

		// 客户端主布局是BorderLayout，只显示主面板（占据整个区域，包含系统要显示的一切）
		this.setLayout(new BorderLayout());
		contentPanel = new JPanel();
		this.add(contentPanel);

		// 使用GridBagLayout布局用户界面
		GridBagLayout gridbag = new GridBagLayout();
		contentPanel.setLayout(gridbag);
		tabbedPane = new JTabbedPane();
		contentPanel.add(tabbedPane);
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);// 标签过多时出现左右箭头
		// 界面布局考虑自缩放
		GridBagConstraints c = new GridBagConstraints();
		// REMAINDER ends the row, so the tabbed pane sits alone in row one. Its weights of 1 give
		// it all spare height and width.
		c.fill = GridBagConstraints.BOTH;// 被缩放时，占据整个可分配空间
		c.weighty = 1.0;// 垂直布局权重最大
		c.weightx = 1.0;// 水平布局权重最大
		c.gridwidth = GridBagConstraints.REMAINDER;// 标签页区自动占据剩下的空间
		gridbag.setConstraints(tabbedPane, c);

		// 设置布局权重
		c.weighty = 0;
		c.gridwidth = 1;
		Border border = new LineBorder((Color.GRAY));
		c.weightx = 3;// 横向比例
		// 界面下方显示客户端提示信息
		JLabel ownerLB = new JLabel(" 青松围棋客户端");
		ownerLB.setBorder(border);
		gridbag.setConstraints(ownerLB, c);
		contentPanel.add(ownerLB);
		// 界面下方备注信息，显示用户名
		c.weightx = 0.1;
		c.gridwidth = GridBagConstraints.REMAINDER;// 自动占据剩下的空间
		// This must run before the Message.setStatusInfor call below, because it registers the
		// label under the key "name" that the call writes to.
		addStatus(gridbag, c, border, "name");

		// 构建并添加消息提示标签页
		JPanel messagePane = new JPanel();
		// The log table is built and passed to Message.setLogTable for every user. Only the tab's
		// visibility depends on debug mode or ID 0.
		if (Main.debug || Main.getMyself().getID() == 0)// 仅Root用户和调试状态可见
			tabbedPane.addTab("消息", messagePane);
		logTable = new LogTable();// 日志表格逻辑封装为对象
		gridbag = new GridBagLayout();
		messagePane.setLayout(gridbag);
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(logTable.getComponent(), c);
		messagePane.add(logTable.getComponent());
		Message.setLogTable(logTable);// 消息提示设置
		Message.setStatusInfor("name", Main.clientUser.getFullName() + "("
				+ Main.clientUser.getLoginName() + ")");// 在界面下方显示

		// 比赛棋室界面，JTabbedPane（标签页集合）
		MatchroomUI matchroomUI = new MatchroomUI();
		JTabbedPane roomPanel = matchroomUI.getComponent();

		// 构建并添加棋室标签页
		tabbedPane.addTab("棋室", roomPanel);
		// selectPanel is inherited. It is called after addTab so the room tab is already inside
		// the pane.
		selectPanel(roomPanel);

		// 构建并添加棋局列表标签页
		mlPanel = new MatchListPanel();
		tabbedPane.addTab("棋局", mlPanel);

		// 构建并添加比赛用户标签页
		ulPanel = new UserListPanel();
		tabbedPane.addTab("棋手", ulPanel);
		// The frame is shown before the tray entry and the icon are set. If the icon image cannot
		// be loaded, the IOException is swallowed and the frame keeps its default icon.
		this.setVisible(true);
		WindowsTray.create(this, "/images/chessboard_icon.gif", 0);
		try {// 设置窗口图标
			setIconImage(ImageLoader.get("/images/chessboard_icon.gif"));
		} catch (IOException e) {
		}
	}

	/* 以下函数生成菜单，点击动作处理逻辑 */

	MenuItemDescriptor getExitMenuItemDescriptor() {
		return new MenuItemDescriptor() {
			public String getPrompt() {
				return "退出";
			}

			public void run() {
				// Only an explicit Yes leads to Main.logout. No, or closing the dialog, leaves the
				// client running.
				if (JOptionPane.showConfirmDialog(MainWindow.this, "退出客户端？",
						"提示", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
					return;
				Main.logout();
			}

			public Icon getIcon() {
				// If the image cannot be loaded, this returns null, so the button shows only its
				// text.
				try {
					ImageIcon ii = new ImageIcon();
					Image img = ImageLoader.get("/images/0.gif");
					ii.setImage(img);
					return ii;
				} catch (Exception e) {
					return null;
				}
			}
		};
	}

	MenuItemDescriptor getMagazinefaceeditor_MenuItemDescriptor() {
		return new MenuItemDescriptor() {
			public String getPrompt() {
				return "周刊封面编辑";
			}

			public void run() {
				try {
					// The editor receives this frame as its argument. An IOException while
					// creating it is logged, not shown to the user.
					new MagazineFaceEditor(MainWindow.this);
				} catch (IOException e) {
					logger.error("周刊封面编辑", e);
				}
			}

			public Icon getIcon() {
				try {
					ImageIcon ii = new ImageIcon();
					Image img = ImageLoader.get("/images/create.gif");
					ii.setImage(img);
					return ii;
				} catch (Exception e) {
					return null;
				}
			}
		};
	}

	MenuItemDescriptor getPrint_MenuItemDescriptor() {
		return new MenuItemDescriptor() {
			public String getPrompt() {
				return "保存图像";
			}

			public Icon getIcon() {
				return null;
			}

			public void run() {
				JFileChooser jfc = new JFileChooser();
				int option = jfc.showSaveDialog(MainWindow.this);
				// Cancelling the save dialog ends the action before anything is captured.
				if (option != JFileChooser.APPROVE_OPTION)
					return;

				// The image matches the frame's current size, and printAll paints the frame and
				// all its children into it. The file is always written as PNG, whatever extension
				// the user typed.
				BufferedImage printImage = new BufferedImage(MainWindow.this
						.getWidth(), MainWindow.this.getHeight(),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = printImage.createGraphics();
				MainWindow.this.printAll(g);
				g.dispose();
				try {
					ImageIO.write(printImage, "png", jfc.getSelectedFile());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
	}

	MenuItemDescriptor getUploadFile_MenuItemDescriptor() {
		return new MenuItemDescriptor() {
			public String getPrompt() {
				return "传送文件";
			}

			public Icon getIcon() {
				try {
					ImageIcon ii = new ImageIcon();
					Image img = ImageLoader.get("/images/r_icon_high.gif");
					ii.setImage(img);
					return ii;
				} catch (Exception e) {
					return null;
				}
			}

			public void run() {
				// The whole upload is delegated to Fileexchqnge.uploadFile, with this frame as its
				// argument.
				Fileexchqnge.uploadFile(MainWindow.this);
			}
		};
	}

	MenuItemDescriptor getHome_MenuItemDescriptor() {
		return new MenuItemDescriptor() {
			public String getPrompt() {
				return "青松主页";
			}

			public Icon getIcon() {
				try {
					ImageIcon ii = new ImageIcon();
					Image img = ImageLoader.get("/images/n_b61.gif");
					ii.setImage(img);
					return ii;
				} catch (Exception e) {
					return null;
				}
			}

			public void run() {
				// Without desktop support the click does nothing. A malformed home URL or a failed
				// browse is logged.
				if (!Desktop.isDesktopSupported())
					return;
				try {
					Desktop.getDesktop().browse(new URI(
							Main.configure.getHomeURL()));
				} catch (Exception e) {
					logger.error("主页浏览出错", e);
				}
			}

		};
	}

	MenuItemDescriptor getTabchange_MenuItemDescriptor() {
		return new MenuItemDescriptor() {
			public String getPrompt() {
				return "标签";
			}

			public Icon getIcon() {
				return null;
			}

			public void run() {

			}

		};
	}

	/**
	 * Menu counterpart of addToolButton. It follows the same descriptor contract but puts a
	 * JMenuItem into the given JMenu.
	 */
	void addMenuItem(JMenu menu, final MenuItemDescriptor menuItemDescriptor) {
		JMenuItem menuItem = new JMenuItem(menuItemDescriptor.getPrompt());
		menu.add(menuItem);
		menuItem.setIcon(menuItemDescriptor.getIcon());
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {
						menuItemDescriptor.run();
					}
				}.start();
			}
		});
	}

	void addToolButton(JToolBar toolbar,
			final MenuItemDescriptor menuItemDescriptor) {
		JButton menuItem = new JButton(menuItemDescriptor.getPrompt());
		toolbar.add(menuItem);
		menuItem.setIcon(menuItemDescriptor.getIcon());
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click starts a fresh thread, so a long action such as a dialog or an upload
				// does not block the event thread. Two quick clicks run the action twice, each on
				// its own thread.
				new Thread() {
					public void run() {
						menuItemDescriptor.run();
					}
				}.start();
			}
		});
	}

	/**
	 * 往界面下方增加备注信息标签 <br>
	 * 例如：用户登录信息
	 */
	private void addStatus(GridBagLayout gridbag, GridBagConstraints c,
			Border border, String labelName) {
		// This assigns the inherited status field, so only the most recent label added here is
		// reachable as status. The label starts empty and is filled through Message under
		// labelName.
		status = new JLabel("");
		status.setBorder(border);
		gridbag.setConstraints(status, c);
		contentPanel.add(status);
		Message.setStatusLable(labelName, status);
	}
}
