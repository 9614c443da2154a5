/*
 * Builds the system tray icon for a frame, with one AWT popup menu shared by the tray icon and by
 * right-clicks on the frame. The menu offers show/hide, exit and an item that relabels the items
 * in English. It adds an editor item for admins and a screenshot item when the current user's ID
 * is 0; both of these run their work on new threads. Clicking the tray icon itself toggles the
 * frame's visibility through the same listener as the first item.
 */
package com.brirorio.client.ui;

import com.brirorio.client.Main;
import com.brirorio.client.util.ImageLoader;
import com.brirorio.client.util.WindowsUtil;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class WindowsTray {
	static Logger logger = Logger.getLogger(WindowsTray.class);

	public static void create(final JFrame frame, String imageFile, int index) {
		TrayIcon trayIcon = null;
		final SystemTray tray = SystemTray.getSystemTray();
		Image image = null;

		// If loading the icon from the resource fails, an error dialog is shown and the image is
		// loaded through ImageLoader instead; a failure there is only logged.
		try {
			image = WindowsUtil.getResourceIconImage(imageFile, index);
		} catch (Throwable e) {
			JOptionPane.showMessageDialog(null, e.toString(), "提示", JOptionPane.ERROR_MESSAGE);
			logger.error("WindowsTray装载图标文件", e);
			try {
				image = ImageLoader.get(imageFile);
			} catch (Throwable ex) {
				logger.error("WindowsTray装载图标文件时", ex);
			}
		}

		// Shared by the first menu item and the tray icon's own action, so both toggle the frame.
		final ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				frame.setVisible(!frame.isVisible());
			}
		};

		final PopupMenu popup = new PopupMenu();

		MenuItem defaultItem = new MenuItem("显示/隐藏窗口");
		final Font f = new Font("songti", Font.PLAIN, 16);
		defaultItem.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		defaultItem.addActionListener(listener);
		popup.add(defaultItem);

		MenuItem faceEditerItem = null;
		if (Main.getMyself().isAdmin()) {
			faceEditerItem = new MenuItem("周刊界面编辑");
			faceEditerItem.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
			faceEditerItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Opens the editor on a new thread rather than on the event thread that
					// delivered the click.
					new Thread() {
						public void run() {
							try {
								new MagazineFaceEditor(Main.mainWindow);
							} catch (IOException ex) {
								logger.error("封面编辑", ex);
							}
						}
					}.start();
				}
			});
			popup.add(faceEditerItem);
		}

		MenuItem saveImageItem = null;
		if (Main.getMyself().getID() == 0) {
			saveImageItem = new MenuItem("保存图像");
			saveImageItem.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
			saveImageItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					new Thread() {
						public void run() {
							JFileChooser jfc = new JFileChooser();
							int option = jfc.showSaveDialog(Main.mainWindow);
							if (option != JFileChooser.APPROVE_OPTION) {
								return;
							}
							// Renders the whole main window into an RGB image of its current size
							// and writes it as PNG to the chosen file; cancelling the dialog
							// returns before anything is drawn.
							BufferedImage printImage = new BufferedImage(Main.mainWindow.getWidth(), Main.mainWindow.getHeight(),
									BufferedImage.TYPE_INT_RGB);
							Graphics2D g = printImage.createGraphics();
							Main.mainWindow.printAll(g);
							g.dispose();
							try {
								ImageIO.write(printImage, "png", jfc.getSelectedFile());
							} catch (IOException ex) {
								logger.error("保存图像", ex);
							}
						}
					}.start();
				}
			});
			popup.add(saveImageItem);
		}

		MenuItem exitItem = new MenuItem("退出");
		exitItem.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Main.logout();
			}
		});
		popup.add(exitItem);

		// Final copies are needed because the anonymous listener below captures them and the
		// originals are reassigned; either may be null when its item was not added.
		final MenuItem faceEditerItem1 = faceEditerItem;
		final MenuItem saveImageItem1 = saveImageItem;
		final MenuItem englisItem = new MenuItem("English Tray");
		englisItem.setFont(f.deriveFont(f.getStyle() | Font.BOLD));
		englisItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (saveImageItem1 != null) {
					saveImageItem1.setLabel("Save desktop image");
				}
				if (faceEditerItem1 != null) {
					faceEditerItem1.setLabel("Magazine cover image editor");
				}
				defaultItem.setLabel("Display/Hide Window");
				exitItem.setLabel("Exit");
			}
		});
		popup.add(englisItem);

		// A right-click on the frame shows the same popup at the click position.
		frame.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					popup.show(frame, e.getX(), e.getY());
				}
			}
		});

		trayIcon = new TrayIcon(image, frame.getTitle(), popup);
		trayIcon.addActionListener(listener);

		// If the tray rejects the icon, the error is only logged and create returns normally.
		try {
			tray.add(trayIcon);
		} catch (AWTException ex) {
			logger.error("WindowsTray装载图标时", ex);
		}
	}
}
