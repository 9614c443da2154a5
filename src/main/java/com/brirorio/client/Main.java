/*
 * Client start-up: reads the command-line switches, optionally uninstalls, checks for an update,
 * installs on Windows when needed, then loops on the login dialog until a user is obtained. After
 * login it calls InformationSwitchClient.runInvListner, chooses the pretty or full interface from
 * the user's admin flag and runs the main window. The static fields hold the logged-in user and
 * the main window for the rest of the client to read.
 */
package com.brirorio.client;

import com.brirorio.client.dao.ClientUser;
import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.Upgrade;
import com.brirorio.client.ui.AbstractMainWindow;
import com.brirorio.client.ui.MainWindow;
import com.brirorio.client.ui.MainWindowPretty;
import com.brirorio.client.ui.MatchInlivePlayUI;
import com.brirorio.client.ui.MatchPlayUI;
import com.brirorio.client.ui.MatchViewUI;
import com.brirorio.client.ui.MatchinliveViewUI;
import com.brirorio.client.ui.element.Message;
import com.brirorio.client.util.ToolBox;
import com.brirorio.client.util.WindowsUtil;
import com.brirorio.common.Login;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * 客户端程序入口，保存客户端的全局状态。
 * 参数：-noupgrade 不检查更新；-uninstall 卸载客户端。
 */
public class Main {
	static Logger logger = Logger.getLogger(Main.class);

	public static String programName = "selvalix2.jar";// 程序文件名
	public static boolean debug = false;
	public static boolean naked = false;// 检查更新时不显示更新窗口
	public static boolean showAllRoom = false;// 显示隐藏的棋室
	public static Configure configure = Configure.configure;
	/**
	 * Read once from the configuration when the class initializes.
	 */
	public static String responserURL = configure.getResponserURL();
	public static ClientUser clientUser = null;// 登录用户
	public static AbstractMainWindow mainWindow = null;

	public static void main(String[] args) {
		Message.setOut(System.out);
		boolean upgrade = true;
		for (String arg : args) {
			// -uninstall exits as soon as it is seen, so later arguments are never read.
			if (arg.equals("-uninstall")) {
				WindowsUtil.uninstallThis();
				JOptionPane.showMessageDialog(null, "客户端已卸载。");
				System.exit(0);
			}
			if (arg.equals("-noupgrade"))
				upgrade = false;
		}
		String currentdir = System.getProperty("user.dir");
		if (upgrade) {
			try {
				Upgrade.upgrade(currentdir);
			} catch (IOException e) {
				logger.error("检查更新出错", e);
			}
		}
		// Installs only on Windows, only when not already installed, and only when the program
		// file lies in the working directory.
		if (WindowsUtil.isWindowsOS() && !WindowsUtil.isInstalled() && new File(currentdir, programName).exists()) {
			try {
				WindowsUtil.installThis();
			} catch (IOException e) {
				logger.error("安装客户端出错", e);
			}
		}

		// 登录，失败时重新输入
		while (clientUser == null) {
			Login.LoginDialog dialog = new Login.LoginDialog();
			// Any button other than the first ends the program with status 2; a failed or throwing
			// login shows an error and opens the dialog again.
			if (dialog.getPressButton() != 0)
				System.exit(2);
			try {
				clientUser = Login.doClientLogin(dialog.getValue(0), ToolBox.getMD5String(dialog.getValue(1)));
			} catch (Exception e) {
				logger.error("登录出错", e);
			}
			if (clientUser == null)
				JOptionPane.showMessageDialog(null, "登录失败，用户名或口令错误！", "提示", JOptionPane.ERROR_MESSAGE);
		}

		InformationSwitchClient.runInvListner();

		// 管理员使用完整界面，其他用户使用漂亮界面
		boolean pretty = !clientUser.isAdmin();
		// The four play and view UI classes get the flag before the main window is built.
		MatchPlayUI.setPretty(pretty);
		MatchViewUI.setPretty(pretty);
		MatchinliveViewUI.setPretty(pretty);
		MatchInlivePlayUI.setPretty(pretty);
		mainWindow = pretty ? new MainWindowPretty() : new MainWindow();
		mainWindow.run();
	}

	public static ClientUser getMyself() {
		return clientUser;
	}

	public static AbstractMainWindow getMainWindow() {
		return mainWindow;
	}

	public static void setStatus(String text) {
		// Calls made before the main window exists are ignored.
		if (mainWindow != null)
			mainWindow.setStatus(text);
	}

	/**
	 * 程序退出时执行
	 */
	public static void addShutdownHook(Thread hook) {
		Runtime.getRuntime().addShutdownHook(hook);
	}

	/**
	 * 从服务器注销并退出程序
	 */
	public static void logout() {
		// The server logout is tried only once a main window exists; the program exits with status
		// 0 whether or not it succeeds.
		if (mainWindow != null) {
			try {
				Login.doClientLogout(clientUser.getLoginName());
			} catch (Exception e) {
				logger.error("注销出错", e);
			}
		}
		System.exit(0);
	}
}
