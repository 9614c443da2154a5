/*
 * Shows a non-modal, fixed-size dialog with a read-only wrapping text area, placed relative to a
 * parent frame or to the screen. Appending and clearing text are queued on the Swing event thread.
 * Visibility is reference-counted under a lock, so paired show and hide calls from different
 * threads keep the dialog open until the last hide. The delayed variants sleep on a new thread and
 * then call show or hide, and close disposes the dialog on the event thread.
 */
package com.brirorio.client.ui.element;

import com.brirorio.client.Main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class MessageBox {
	JTextArea textArea;
	JDialog dialog;
	

	/**
	 * Builds a screen-centred box with the default seven rows and shows it at once. The box is not
	 * returned, so the caller cannot hide it later through this path.
	 */
	public static void show(String title,String msg){
		new MessageBox(null, title, msg).show("Raw");
	}
	
	public MessageBox(Frame frame,String title,String msg){
		this(frame,title,msg,7);
	}
	public MessageBox(Frame frame,String title,String msg,int rows){
		
		this.dialog = new JDialog(frame,title,false);
		
		int width = 300;
		// Height grows by 20 pixels per row on a 50-pixel base, so the default 7 rows give 190.
		int height = 50 + rows * 20;
		int framex = 0,framey=0,framewidth,frameheight;
		if(frame == null){
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			framewidth = screenSize.width;
			frameheight = screenSize.height;
		}
		else{
			framewidth = frame.getWidth();
			frameheight = frame.getHeight();
			framex = frame.getX();
			framey = frame.getY();
		}
		
		// The box is centred horizontally and placed one third of the way down. For example, on a
		// 1920x1080 screen with no frame, x = (1920-300)/2 = 810 and y = (1080-190)/3 = 296.
		this.dialog.setBounds(framex+(framewidth-width)/2, framey+(frameheight-height)/3, width, height);
		
		
		this.textArea = new JTextArea();
		this.textArea.setFont(new Font("宋体",Font.PLAIN,14));
		this.textArea.setLineWrap(true);
		this.textArea.insert(msg, 0);
		this.textArea.setEditable(false);
		this.dialog.add(this.textArea);
		
		this.dialog.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				
			}
			
		});
		
		// The title-bar close button does nothing here unless setCloseExit adds its listener.
		this.dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		
		
		
		
		this.dialog.setSize(width, height);
		this.dialog.setResizable(false);
		
		
		
	}
	
	/**
	 * Adds a further closing listener that ends the whole process with status 10.
	 */
	public void setCloseExit(){
		
		this.dialog.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e) {
				System.exit(10);
			}
		});
		
		
	}
	
	/**
	 * setUndecorated only works before the dialog is first made displayable, so call this before
	 * the first show.
	 */
	public void hideTitle(){
		this.dialog.setUndecorated(true);
		this.textArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createLineBorder(Color.red)));
		
	}
	

	
	public MessageBox addMessage(final String msg){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				MessageBox.this.textArea.append(msg);
			}
		});
		return this;
	}
	
	public MessageBox clearMessage(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				textArea.setText("");
			}
		});
		return this;
	}
	
	// number of outstanding show requests; the dialog stays visible while it is positive
	int visibleCount = 0;
	Object visibleCountLock = new Object();
	/**
	 * Decrements the shared count and hides only when no show request remains. Every hide must
	 * pair with a show to keep the count balanced.
	 */
	public MessageBox hide(String where){
		synchronized (visibleCountLock) {
			visibleCount--;
			if(visibleCount <= 0){
				if(this.dialog.isVisible()){
					this.dialog.setVisible(false);
				}
			}
			if(Main.debug) System.out.println(where+" hide visibleCount="+this.visibleCount);
		}
		
		return this;
	}
	public MessageBox show(String where){
		synchronized (visibleCountLock) {
			visibleCount++;
			if(visibleCount >0 ){
				if(!this.dialog.isVisible()){
					this.dialog.setVisible(true);
				}
			}
			if(Main.debug) System.out.println(where+" show visibleCount="+this.visibleCount);
		}
		return this;
	}
	
	/**
	 * Returns immediately and calls show on a fresh thread after the given milliseconds, so its
	 * order against other show and hide calls is not fixed.
	 */
	public MessageBox delayshow(final String where,final long ms){
		
		new Thread(){
			public void run() {
				try{Thread.sleep(ms);}catch(Exception e){};
				MessageBox.this.show(where);
			}
		}.start();
		return this;
	}
	
	public MessageBox delayhide(final String where,final long ms){
		new Thread(){
			public void run() {
				try{Thread.sleep(ms);}catch(Exception e){};
				MessageBox.this.hide(where);
			}
		}.start();
		return this;
	}
	
	
	
	/**
	 * Puts the box 30 pixels in from the main window's right edge and 20 pixels below its top,
	 * using the current size of the dialog.
	 */
	public MessageBox setTopRightLocation(){
		int framex = Main.mainWindow.getX();
		int framey = Main.mainWindow.getY();
    	int framewidth = Main.mainWindow.getWidth();
    	this.dialog.setLocation(framex+framewidth-this.dialog.getWidth()-30, framey+20);
    	return this;
	}
	
	/**
	 * Disposal is queued on the event thread, so it runs after any text updates that are already
	 * queued.
	 */
	public void close(){
		
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				MessageBox.this.dialog.dispose();
			}
		});
	}

}
