/*
 * Server entry point: installs a System user with ID -1 as Main.clientUser, so shared client code
 * sees a logged-in user, then starts the window and listener and loops without end.
 */
package com.brirorio.client;

import com.brirorio.client.dao.ClientUser;
import com.brirorio.client.dao.InformationSwitch;
import com.brirorio.client.ui.InformationSwitchServerWindow;
import com.brirorio.client.ui.element.Message;

/**
 * 信息交换服务器程序入口：显示服务器窗口，在8038端口监听客户端，并定时向订阅客户问候以保持连接。
 */
public class Switch {
	// 客户端上传文件的存放目录，每个用户一个子目录
	public static String upload_cache_location = "upload_cache";

	public static void main(String[] args) {
		Message.setOut(System.out);
		// 服务器以System身份运行
		ClientUser system = new ClientUser();
		system.setID(-1);
		system.setLoginName("System");
		system.setFullName("System");
		system.setAllName("System");
		Main.clientUser = system;

		InformationSwitchServerWindow.run();
		InformationSwitch.runListner();
		while (true) {
			try {
				// An interrupt during the 30-second wait returns from main, ending the loop.
				Thread.sleep(30 * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			InformationSwitch.castHello();
		}
	}
}
