/*
 * Checks for and installs a new program jar by comparing the size of the local jar with the
 * Content-Length that the configured upgrade URL reports. When the two differ, upgrade streams the
 * remote jar into a sibling file and reports percent progress to a MessageBox and, unless
 * Main.naked is set, to an UpdateDialog. It then swaps the files, relaunches the jar and exits. In
 * every other case the finally block pauses briefly, then closes the box and disposes the dialog.
 * UpdateDialog is an undecorated window with absolute layout that can be dragged with the mouse.
 */
package com.brirorio.client.dao;

import com.brirorio.client.Configure;
import com.brirorio.client.Main;
import com.brirorio.client.ui.element.MessageBox;
import com.brirorio.client.util.ImageLoader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public class Upgrade {
	
	/**
	 * Read once when the class is initialized, so Configure.configure must already be set before
	 * Upgrade is first used.
	 */
	static String jar_url=Configure.configure.getUpgradeURL();
	
	public static void upgrade(String currentdir) throws IOException{
		MessageBox mb=new MessageBox(null, "检查更新", "检查程序更新......", 1);
		// In naked mode no dialog is built and ud stays null, which is why each later use of ud is
		// guarded.
		UpdateDialog ud=Main.naked?null:new UpdateDialog();
		if (Main.naked) {
			mb.hide("Update");
		}
		
		try {
			File file=new File(currentdir, Main.programName);
			if (!(file.exists())) {
				mb.addMessage("...");
			}
			URL url=new URL(jar_url);
			HttpURLConnection  	huc =(HttpURLConnection) url.openConnection();
			int url_jar_length=huc.getContentLength();
			// File.length gives 0 for a missing file, so when the jar is absent any positive
			// remote size leads to a download.
			int file_jar_length=(int) file.length();
			// a differing size means a newer jar is available
			if(url_jar_length>=0 && file_jar_length!=url_jar_length){
				InputStream uis=huc.getInputStream();
				File new_file=new File(currentdir,"selvalix2_new.jar");
				BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(new_file));
				byte bytes[]=new byte[10240];
				int len=0;
				int receive_length=0;
				while((len=uis.read(bytes))!=-1){
					bos.write(bytes, 0, len);
					receive_length+=len;
					mb.clearMessage();
					// Percent is bytes so far times 100 over the total, in integer arithmetic; for
					// example 51200 of 204800 bytes shows 25.
					mb.addMessage(String.format("正在更新：%d%%", receive_length*100/url_jar_length));
					if (ud != null) {
						ud.setValue(receive_length*100/url_jar_length);
					}
				}
				
				bytes=null;
				bos.close();
				uis.close();
				mb.clearMessage();
				mb.addMessage("更新完成！");
				if (ud != null) {
					ud.setText("更新完成！");
				}
				// The current jar is moved to the old name first, so the path in file is free for
				// new_file to be renamed onto.
				if(file.exists()){
					file.renameTo(new File(currentdir, "selvalix2_old.jar"));
					file.delete();
				}
				new_file.renameTo(file);
				 // restart with the updated jar
				 Runtime.getRuntime().exec(String.format("cmd.exe /C \"%s\" -noupgrade",file.getAbsolutePath()));
				System.exit(0);
			}
			else
			{
				String text="程序是最新的。";
				mb.addMessage(text);
				if (ud!=null) {
					ud.setText(text);
				}
			}
		}
		finally 
		{
			try {
				// Leaves the last message on screen for 500 ms before the box is closed.
				Thread.sleep(500);
			}
			catch (Exception e){};
			mb.close();
			
			if (ud != null) {
				ud.setValue(100);
			}
			if (ud != null) ud.dispose();
		}
	}
	
	static class UpdateDialog  extends JDialog{
		private static final long serialVersionUID = -5321934074914969742L;
		JProgressBar bar;
		JLabel text;
		public UpdateDialog(){
			super((Frame)null);
			initGUI();
			actmove();
			this.setVisible(true);
		}

		public void initGUI(){
			Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
			setSize(650,350);
			// Centres the dialog horizontally and places it a third of the way down; on a
			// 1920x1080 screen it lands at (635, 240).
			setLocation((dim.width-650)/2,(dim.height-360)/3);
			setResizable(false);setUndecorated(true);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			// With a null layout, every child below sets its own size and location in pixels.
			setLayout(null);
			
			JLabel pic=new JLabel();
			try
			{
				pic.setIcon(new ImageIcon(ImageLoader.get("/images/ui/upgrade_01.png")));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			pic.setLocation(0, 0);
			pic.setSize(650, 71);
			add(pic);
			text=new JLabel("检查更新中.....");
			text.setSize(160, 25);
			text.setFont(new Font("宋体", Font.ITALIC,20));
			text.setLocation(260, 125);
			text.setForeground(new Color(127,49,73));
			add(text);
			
			
			bar=new JProgressBar();
			bar.setMaximum(100); bar.setMinimum(0);
			bar.setSize(390,25);
			bar.setLocation(150,166);
			add(bar);
			bar.setValue(0);
			
			JButton cancel=new JButton();
			try
			{
				cancel.setIcon(new ImageIcon(ImageLoader.get("/images/ui/login_06A.png")));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			cancel.setSize(84,35);
			cancel.setLocation(285,227);
			cancel.setBorder(BorderFactory.createEmptyBorder());
			add(cancel);
			cancel.addActionListener(new ActionListener(){
				// Cancelling ends the whole process with status 1, even in the middle of a
				// download.
				public void actionPerformed(ActionEvent e){System.exit(1);}
			});
			
			
			
			// The pic variable is reused for a 27-pixel coloured strip whose bottom edge lies at
			// y=349, on the last row of the 350-pixel dialog.
			pic=new JLabel();
			pic.setSize(650,27);
			pic.setLocation(0,322);
			pic.setBackground(new Color(127,49,73));
			pic.setOpaque(true);
			add(pic);			
		}
		
		public void setValue(int value){bar.setValue(value);}
		public void setText(String text){this.text.setText(text);}
		
		boolean inMoving=false;
		Point mousePosition=null;
		// lets the undecorated dialog be dragged around
		void actmove(){
			addMouseListener(
					new MouseAdapter(){
						public void mousePressed(MouseEvent e){
							if (inMoving) return;
							inMoving=true;
							// Keeps the press point in dialog coordinates, and a second press
							// during a drag is ignored.
							mousePosition=new Point(e.getX(),e.getY()); 
						}
						public void mouseReleased(MouseEvent e)
						{
							inMoving=false;
						}
					}
			);
			addMouseMotionListener(
					new MouseMotionAdapter()
					{
						public void mouseDragged(MouseEvent e)
						{
							if (!inMoving) return;
						
							// Shifts the dialog by the distance the cursor has moved from the
							// press point; pressed at (100,20) and dragged to (130,25), the dialog
							// moves by (30,5).
							setLocation(e.getX()-mousePosition.x+getX(),e.getY()-mousePosition.y+getY());
						}
					}
			);
		}
	}
}
