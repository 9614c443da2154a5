/*
 * Abstract Swing frame that manages tabs on a shared tabbed pane and shows temporary status text.
 * The tab methods post their work to the event dispatch thread with invokeLater, so any thread can
 * call them. The posted code uses tabbedPane, so that field must be assigned before it runs.
 * setStatus shows a message right away; ten seconds later a single named timer thread scrolls the
 * message off one character at a time and restores the text stored by setDefaultText.
 */
package com.brirorio.client.ui;

import java.awt.Component;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * 带有TabbedPane的主窗口
 */
public abstract class AbstractMainWindow extends JMagnifierFrame {
	private static final long serialVersionUID = 3827495691339487722L;
	// 主窗口中出现的TabbedPane
	JTabbedPane tabbedPane;
	// 状态显示标签
	JLabel status;

	/**
	 * 添加标签页并选中
	 * 
	 * @param title
	 * @param panel
	 */
	public void addPanel(final String title, final Component panel) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tabbedPane.addTab(title, panel);
				tabbedPane.setSelectedComponent(panel);
			}
		});
	}

	/**
	 * 关闭标签页
	 * 
	 * @param panel
	 */
	public void closePanel(final Component panel) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tabbedPane.remove(panel);
			}
		});
	}

	/**
	 * 选中标签页
	 * 
	 * @param panel
	 */
	public void selectPanel(final Component panel) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tabbedPane.setSelectedComponent(panel);
			}
		});
	}

	public abstract void run();

	/**
	 * status timer
	 */
	Timer timer = null;

	/**
	 * timer task
	 */
	TimerTask timerTask = null;

	/**
	 * default text
	 */
	String defaultText = null;

	/**
	 * 状态显示文本
	 * 
	 * @param text
	 */
	public synchronized void setStatus(final String text) {
		// Without a status label every status call is ignored, and no timer thread is ever
		// created.
		if (status == null)
			return;

		if (timer == null)
			timer = new Timer("状态显示");

		// Cancelling a task that has not started yet means only the newest message is scrolled and
		// restored; two calls 3 seconds apart restore the default 10 seconds after the second
		// call.
		if (timerTask != null)
			timerTask.cancel();

		// status显示标签
		status.setText(text);
		// 10秒后文本逐字滚出，然后恢复默认文本
		timerTask = new TimerTask() {
			public void run() {
				// Each step drops one leading character and sleeps 100 ms, so a 20-character
				// message takes about 2 seconds to scroll off.
				for (int i = 0; i < text.length(); ++i) {
					status.setText(text.substring(i));
					try {
						Thread.sleep(100);
					} catch (Exception e) {
					}
				}
				status.setText(defaultText == null ? "" : defaultText);
			}
		};
		timer.schedule(timerTask, 10 * 1000L);

	}

	/**
	 * @param defaultText
	 *            the defaultText to set
	 */
	void setDefaultText(String defaultText) {
		// The default text is stored only when a label exists.
		if (status == null)
			return;

		status.setText(defaultText);
		this.defaultText = defaultText;
	}
}
