/*
 * Opens a file chooser over the given frame and, unless the user cancels, hands the chosen file
 * and its bare name to InformationSwitchClient.uploadFile.
 */
package com.brirorio.client.dao;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * 文件交换：把文件传送到信息交换服务器
 */
public class Fileexchqnge {
	/**
	 * 选择文件并上传，服务器保存在以用户名命名的目录中
	 */
	public static void uploadFile(JFrame parent) {
		JFileChooser jfc = new JFileChooser();
		if (jfc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return;
		File file = jfc.getSelectedFile();
		InformationSwitchClient.uploadFile(file.getName(), file);
	}
}
