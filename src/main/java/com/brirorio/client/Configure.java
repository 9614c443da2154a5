/*
 * Client settings kept in one Properties object inside the single static instance, which is built
 * when the class loads. Defaults come from the classpath resource first and the working-directory
 * file second, so keys in the file replace defaults. Each getter falls back to a built-in value
 * when a key is missing, and setTablocation writes every loaded key back to the working directory.
 */
package com.brirorio.client;

import com.brirorio.client.util.ResourceLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * 客户端设置。
 * 缺省值在程序包的/resource/configure.properties中，程序目录下的configure.properties（安装时保存）覆盖缺省值。
 */
public class Configure {
	static Logger logger = Logger.getLogger(Configure.class);
	static final String fileName = "configure.properties";

	// 放大镜的大小和倍数
	public static int magnifierSize = 220;
	public static double magnifierMultiple = 2.2;

	public static Configure configure = new Configure();

	Properties properties = new Properties();

	/**
	 * A failed read is logged and skipped, leaving whatever was loaded before it.
	 */
	Configure() {
		try {
			properties.putAll(ResourceLoader.getProperties("/resource/" + fileName));
		} catch (IOException e) {
			logger.error("读取缺省设置出错", e);
		}
		if (new File(fileName).exists()) {
			try {
				properties.putAll(ResourceLoader.getProperties(fileName));
			} catch (IOException e) {
				logger.error("读取设置出错", e);
			}
		}
	}

	public String getHomeURL() {
		return properties.getProperty("HomeURL", "http://www.weiqi-club.example/");
	}

	public String getReguserURL() {
		return properties.getProperty("ReguserURL", "http://www.weiqi-club.example/reguser.jsp");
	}

	public String getResponserURL() {
		return properties.getProperty("ResponserURL", "http://www.weiqi-club.example/hoetomclient.jsp?");
	}

	public String getSwitchHost() {
		return properties.getProperty("SwitchHost", "www.switch-server.example");
	}

	public String getUpgradeURL() {
		return properties.getProperty("UpgradeURL", "http://www.updates.example/client/client2.jar");
	}

	public int getTablocation() {
		// A stored value that is not an integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(properties.getProperty("Tablocation", String.valueOf(JTabbedPane.BOTTOM)));
	}

	/**
	 * 棋室标签位置改变后保存到程序目录
	 */
	public void setTablocation(int tablocation) {
		properties.setProperty("Tablocation", String.valueOf(tablocation));
		saveConfigure(".");
	}

	/**
	 * Changes only the in-memory value; it reaches disk only when saveConfigure runs.
	 */
	public static void SetInstalled(boolean installed) {
		configure.properties.setProperty("Installed", String.valueOf(installed));
	}

	/**
	 * 把设置保存到指定目录
	 */
	public static void saveConfigure(String dirPath) {
		try {
			OutputStream os = new FileOutputStream(new File(dirPath, fileName));
			// Writes all current keys, defaults included, not just the changed ones.
			configure.properties.store(os, "Client settings");
			os.close();
		} catch (IOException e) {
			logger.error("保存设置出错", e);
		}
	}
}
