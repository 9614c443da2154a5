/*
 * Builds and shows the server's maximized main window from static state: a tabbed pane above a
 * one-row status bar. run sets the look and feel and lays out the frame with a GridBagLayout. It
 * fills the message tab with a log table and registers that table, and a status label named
 * datacount, with Message. It then takes the client and information tables from InformationSwitch
 * as further tabs, sets up the tray icon and shows the frame. The static fields keep the created
 * components after run returns.
 */
package com.brirorio.client.ui;

import com.brirorio.client.dao.InformationSwitch;
import com.brirorio.client.ui.element.GridTable;
import com.brirorio.client.ui.element.LogTable;
import com.brirorio.client.ui.element.Message;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemTray;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * 信息交换服务器主窗口,显示消息日志、订阅客户和交换信息等界面
 *
 */
public class InformationSwitchServerWindow {
	//窗口标题
  static String title = "Acme信息交换服务器";
 //程序的主窗口
  static JFrame mainFrame = null;
  //用户界面容器
 static  JTabbedPane tabbedPane;
 //日志表格组件
  static LogTable      logTable = null;
  //订阅客户表格
  static GridTable clientTable;
  //交换信息表格
  static GridTable informationTable;

  /**
   * 显示主窗口
   */
  public static void run() {
    // If the look and feel cannot be set, only the stack trace is printed and the window is still
    // built with the current look and feel.
    try {
      String lookAndFeel =    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

      UIManager.setLookAndFeel(lookAndFeel);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    //获取系统屏幕分辨率大小
    Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
    //创建一个窗口
    mainFrame = new JFrame(title);
    //窗口设为最大化
    mainFrame.setSize(dimension.width, dimension.height);
    mainFrame.setLocation(0,0);
    mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
    //支持系统托盘时关闭窗口只隐藏，否则退出程序
    mainFrame.setDefaultCloseOperation(SystemTray.isSupported()? JFrame.HIDE_ON_CLOSE :JFrame.EXIT_ON_CLOSE);
    //tabbedPane为窗口主容器
    tabbedPane = new JTabbedPane();
    //将主窗口容器加入到窗口
    mainFrame.add(tabbedPane);
    //标签页过多时滚动显示
    tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

    // component layout
    GridBagConstraints c = new GridBagConstraints();
    GridBagLayout gridbag = new GridBagLayout();
    // GridBagLayout keeps constraints per component, so the tabbed pane added before this layout
    // was set still gets its constraints below.
    mainFrame.setLayout(gridbag);

    // main panel
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1;
    c.weightx = 1;
    // REMAINDER ends the row, so the tabbed pane takes the whole first row and, with weighty 1,
    // all extra height; the status row below has weighty 0 and keeps its preferred height.
    c.gridwidth = GridBagConstraints.REMAINDER;
	gridbag.setConstraints(tabbedPane, c);

    // status panel
    c.weighty = 0;
    c.gridwidth = 1;
    Border border = new LineBorder(Color.GRAY);
    // The owner label gets weightx 3 and the datacount label 0.1, so extra width is split about 30
    // to 1 in the owner label's favour.
    c.weightx = 3;
    JLabel ownerLB = new JLabel(" Acme信息交换");
    ownerLB.setBorder(border);
    gridbag.setConstraints(ownerLB, c);
    mainFrame.add(ownerLB);

    c.weightx = 0.1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    addStatus(gridbag, c, border, "datacount");


    // 日志表格
    JPanel messagePane = new JPanel();
    tabbedPane.addTab("消息", messagePane);
    logTable = new LogTable();
	// The message tab gets its own GridBagLayout so the log table fills it in both directions.
	gridbag = new GridBagLayout();
	messagePane.setLayout(gridbag);
    c.fill = GridBagConstraints.BOTH;
    c.weighty = 1;
    c.weightx = 1;
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(logTable.getComponent(), c);
    messagePane.add(logTable.getComponent());
	Message.setLogTable(logTable);
	// This runs after addStatus, so the datacount label is already registered with Message under
	// that name.
	Message.setStatusInfor("datacount","交换数据量：0");

    clientTable = InformationSwitch.getClientTable();
    tabbedPane.addTab("订阅客户", clientTable.getComponent());

    informationTable = InformationSwitch.getInformationTable();
    tabbedPane.addTab("交换信息", informationTable.getComponent());

	WindowsTray.create(mainFrame, "/resource/SelvalixGo.ico", 0);


   mainFrame.setVisible(true);
  }

  /**
   * Adds an empty bordered label to the frame using whatever weight and width c holds at call
   * time, then registers it with Message under labelName.
   */
  private static void addStatus(GridBagLayout gridbag, GridBagConstraints c, Border border, String labelName) {
	    JLabel lb = new JLabel("");
	    lb.setBorder(border);
	    gridbag.setConstraints(lb, c);
	    mainFrame.add(lb);
	    Message.setStatusLable(labelName,lb);
  }

}
