/*
 * Builds the match replay control strip: a grid of move buttons, a hand-number editor, an
 * auto-play interval editor and a seek slider. All of them drive the MatchBoard held by the
 * MatchInformation passed in. Editor and slider work in 1-based hand numbers, while the board uses
 * 0-based indices. Most button actions run on new threads and first call stopAutonextThread, so a
 * manual move halts auto play before touching the board. The isAuto flag and the autoNextThread
 * reference link AutoNextThread to every handler that must stop it.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.client.Main;
import com.brirorio.client.ui.element.JGraphicsButton;
import com.brirorio.client.ui.element.JTextEditor;
import com.brirorio.client.ui.element.Message;
import com.brirorio.client.util.ImageLoader;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MatchViewControlBoard extends JPanel{
	private static final long serialVersionUID = -622011990638371248L;
	
	public static final int PREV=1;
	public static final int NEXT=2;
	public static final int FIRST=3;
	public static final int LAST=4;
	public static final int SEEK=5;
	public static final int PREV10=6;
	public static final int NEXT10=7;
	public static final int AUTO=8;
	public static final int RESEARCH=9;
	JButton prev;
	JButton next;
	JButton prev10;
	JButton next10;
	JButton first;
	JButton last;
	JButton research;
	JButton seek;
	JButton auto;
	JButton close;
	JButton save;
	JButton handnumber;
	JTextEditor seekNumberEditor;

	JTextEditor timeEdidor;
	JSlider seek_slider;

	/**
	 * Starts at 6 and is raised by one in the constructor when the current user is an admin.
	 */
	public int row = 6;
	
	MatchInformation mpu;
	
	public MatchViewControlBoard(MatchInformation mpu) {
		super();
		this.mpu = mpu;
		this.setBackground(new Color(199, 183, 148));
		this.setOpaque(true);
		
		if(Main.getMyself().isAdmin()){
			row++;		
		}
		
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		// Components fill the grid left to right. Passing true as endline gives a button
		// GridBagConstraints.REMAINDER width, so the next component starts a new row.
		prev = addButtonComponent("<<",0.5,false);//前一手
		next = addButtonComponent(">>",0.5,false);//后一手
	     prev10= addButtonComponent("前10手",0.5,false);//前10手
	     next10= addButtonComponent("后10手",0.5,true);//后10手
	     
	     first=addButtonComponent("第一手", 0.5, false);
	     last=addButtonComponent("最后一手",0.5,false);

	     research=addButtonComponent("研究", 0.5, false);
	     
	     close=addButtonComponent("关闭",1,true);
		
	     
	     seekNumberEditor = addTextEditorComponent(1);//指定跳转的手数
	     // The editor and slider start on the last hand, so the board opens showing the final
	     // position.
	     seekNumberEditor.setText(String.valueOf(mpu.getHandNumber()));
	     seekNumberEditor.setHorizontalAlignment(JTextEditor.CENTER);
	     seek=addButtonComponent("定位", 0.5, false);//跳转
	     
	      
	     timeEdidor = addTextEditorComponent(1);//输入自动播放的秒数
	     // Seconds between automatic steps. AutoNextThread reads this value once, when it starts.
	     timeEdidor.setText("2.0");
	     timeEdidor.setHorizontalAlignment(JTextEditor.CENTER);
	     auto=addButtonComponent("自动",0.5, true);//自动播放
	     
	     save=addButtonComponent("保存图像",0.5, false);//保存图像
	     handnumber=addButtonComponent("手数显示:全部", 0.5, true);
	     
	     // The arguments are fill 1 (BOTH), weightx 1, weighty 0.1 and gridwidth 0 (REMAINDER), so
	     // the slider spans the rest of its row.
	     seek_slider = addComponent(this, new JSlider(), 1, 1, 0.1, 0, 1);
	     seek_slider.setMinimum(1);
	     seek_slider.setMaximum(mpu.getHandNumber());
	     seek_slider.setValue(mpu.getHandNumber());
		
	     prev.addActionListener(matchActionListener(PREV));
	     next.addActionListener(matchActionListener(NEXT));
	     prev10.addActionListener(matchActionListener(PREV10));
	     next10.addActionListener(matchActionListener(NEXT10));
	     
	     first.addActionListener(matchActionListener(FIRST));
	     last.addActionListener(matchActionListener(LAST));
	     
	     research.addActionListener(matchActionListener(RESEARCH));
	     
	     
	     seek.addActionListener(matchActionListener(SEEK));
	     
	     addAutoEventHandler();
	     addSaveEvenetHandler();
	     addHandNumberEvenetHandler();
	     seekSliderEventHandler();
	     addHandNumberEditorEventHandler();
	     addCloseEvenetHandler();
	}

	
	JButton addButtonComponent(String name, double weightx, boolean endline) {
		return addComponent(this, new JGraphicsButton(name), GridBagConstraints.BOTH, weightx, 0.1, endline ? GridBagConstraints.REMAINDER
				: 1, 1);
	}
	
	JTextEditor addTextEditorComponent(int width) {
		JTextEditor e = addComponent(this, new JTextEditor(), GridBagConstraints.BOTH, 1, 0.1, width, 1);
		e.setOpaque(false);
		return e;
	} 
	
	
	/**
	 * A negative fill or weight, or a gridwidth or gridheight below -1, leaves the
	 * GridBagConstraints default. The values -1 (RELATIVE) and 0 (REMAINDER) are accepted. The
	 * panel must already use a GridBagLayout, or the cast throws ClassCastException.
	 */
	public static<T extends JComponent> T addComponent(JPanel panel, T component, int fill, double weightx, double weighty, int gridwidth,
			int gridheight) {
		GridBagConstraints c = new GridBagConstraints();
		if (fill >= 0)
			c.fill = fill;
		if (weightx >= 0)
			c.weightx = weightx;
		if (weighty >= 0)
			c.weighty = weighty;
		if (gridwidth >= -1)
			c.gridwidth = gridwidth;
		if (gridheight >= -1)
			c.gridheight = gridheight;

		GridBagLayout layout = (GridBagLayout) panel.getLayout();
		layout.setConstraints(component, c);
		panel.add(component);

		return component;

	}
	
	void seekSliderEventHandler() {
		seek_slider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				// The value is read on the event thread, and the seek runs on its own thread. The
				// setValue calls in the other handlers also fire this listener whenever they
				// change the value, which causes one more seek to the same hand.
				final int index = seek_slider.getValue();
				
				new Thread() {
					public void run() {
						stopAutonextThread();
						
						mpu.getMatchBoard().seek(index-1);
						seekNumberEditor.setText(String.valueOf(index));
					}
				}.start();
			}
		});
	}
	
/**
 * Returns a listener that runs one board operation on a thread named "MatchHandler-" plus the
 * operation code, for example MatchHandler-2 for NEXT. It stops auto play first, then dispatches
 * on the code, then syncs the editor and slider to the board's resulting index.
 */
ActionListener  matchActionListener(final int operation) {
		
		return new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				new Thread("MatchHandler-" + operation){
					public void run() {
						stopAutonextThread();
						MatchBoard board = mpu.getMatchBoard();
						switch (operation) {
						case PREV:
							board.prev();
							break;
						case NEXT:
							board.next();
							break;
						case FIRST:
							board.first();
							break;
						case LAST:
							board.last();
							break;
						case PREV10:
							board.prev10();
							break;
						case NEXT10:
							board.next10();
							break;
						case RESEARCH://研究
							// If the board is already in research mode, it calls refresh and
							// redraw; otherwise it enters research mode. The icon then follows
							// whichever mode the board reports afterwards.
							if(board.inResearchMode){								
								board.refresh();
								board.redraw();
							}else{
								board.setResearchMode();
							}
							
							if(board.inResearchMode){								
								try {
									research.setIcon(new ImageIcon(ImageLoader.get("/images/piclet5.gif")));
								} catch (IOException e1) {
									Message.log("错误", "找不到图片：research@MatchViewControlBoard", "/images/piclet5.gif");
								}	
							}else{
								research.setIcon(null);
							}
						
							break;
						case SEEK:
							String sIndex = seekNumberEditor.getText();
							try {
								int index = Integer.parseInt(sIndex);
								// Input is clamped into 1..getHandNumber(). With 250 hands, "0"
								// seeks to hand 1 and "999" to hand 250. Non-numeric text throws,
								// the throw is swallowed, and the board does not move.
								if (index < 1)
									index = 1;
								if (index > mpu.getHandNumber())
									index = mpu.getHandNumber();
								seekNumberEditor.setText(String.valueOf(sIndex));
								board.seek(index - 1);
								seek_slider.setValue(index);
							} catch (Throwable e1) {
							}													
							
							break;
						default:
							break;
						}

						// This runs for every operation, so the editor is overwritten with the
						// real position. Bad SEEK input is therefore replaced by the current hand
						// number.
						seekNumberEditor.setText(String.valueOf(board.getCurrentIndex() + 1));
						seek_slider.setValue(board.getCurrentIndex() + 1);
					}
				}.start();
			}
		};
	}
	
	void addAutoEventHandler() {
		
		auto.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Pressing auto again cancels any running auto play and starts a fresh thread from
				// the current position.
				stopAutonextThread();
				autoNextThread = new AutoNextThread();
				autoNextThread.start();
			}
		});
	}
	
	AtomicBoolean isAuto=new AtomicBoolean(false);
	AutoNextThread autoNextThread=null;
	/**
	 * Clears the flag, then polls every 50 ms until AutoNextThread's finally block nulls the
	 * reference. It returns at once when no auto thread exists.
	 */
	void stopAutonextThread() {
		isAuto.set(false);
		while(autoNextThread!=null){
			try{
				Thread.sleep(50);
			}catch(Exception ex){				
			}			
		}
	}
	
	/**
	 * 自动播放线程。
	 * 从当前手开始逐手前进，间隔随手数增加而变长。
	 * 跳的方法是触发next动作。
	 */
	class AutoNextThread extends Thread {
		/**
		 * First makes one step at once: back to the first hand if already at the last, otherwise
		 * forward one. It then keeps stepping with a growing delay until it reaches the last hand
		 * or isAuto is cleared.
		 */
		@Override
		public void run() {
			
			isAuto.set(true);
			try {
				String sTime = timeEdidor.getText();
				int time0 = 1500;
				try{
					// The editor text is in seconds. "2.0" gives 2000 ms, and unparsable text
					// falls back to 1500 ms.
					time0 = (int)(Float.parseFloat(sTime)*1000);			
				}catch(Throwable t){
					time0 = 1500;
				}
					
				// Writes the parsed value back using %g. For example, 2000 ms shows as "2.00000".
				timeEdidor.setText(String.format("%1$g",time0*0.001));
				MatchBoard board = mpu.getMatchBoard();
				if(board.isLastIndex()){
					board.first();
				}else{
					mpu.getMatchBoard().next();
				}
				
				while (isAuto.get()) {
					if(board.isLastIndex()){
						break;
					}
					int cIndex=board.getCurrentIndex();
					seekNumberEditor.setText(String.valueOf(cIndex+1));
					
					// The delay doubles every 100 hands. With a 2000 ms base, index 0 waits 2000
					// ms, index 50 about 2828 ms and index 100 4000 ms.
					int time=(int)(time0*Math.pow(2, cIndex/100.0));
					long st=System.currentTimeMillis();
					// Sleeps in 100 ms slices, so a stop request is noticed within about one slice
					// rather than after the full delay.
					while(isAuto.get()){
						try{
							Thread.sleep(100);
						}catch(Exception ex){						
						}
						if(System.currentTimeMillis() -st >= time )
							break;
					}
					mpu.getMatchBoard().next();
				}
			} finally {
				// Runs however the loop ends. stopAutonextThread waits for autoNextThread to
				// become null, so clearing it here is what releases that wait.
				isAuto.set(false);
				autoNextThread=null;
			}
		}
		
	}
	
	void addCloseEvenetHandler() {
		
		close.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stopping auto play and closing run later on the Swing event thread, not in the
				// click handler itself.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						stopAutonextThread();
						mpu.close();
					}
				});
				
			}
		});
	}
	
	/**
	 * Directory of the last saved image. It is reused as the chooser's starting directory; it
	 * stays null until the first successful save.
	 */
	File cdir=null;
	void addSaveEvenetHandler() {
		if (save == null)
			return;
		save.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					public void run() {				
						
						JFileChooser jfc = new JFileChooser();
						if (cdir != null)
							jfc.setCurrentDirectory(cdir);
						int aprove = jfc.showSaveDialog(null);
						// Cancelling or closing the dialog saves nothing and keeps the previous
						// directory.
						if (aprove != JFileChooser.APPROVE_OPTION)
							return;
						File file = jfc.getSelectedFile();
						cdir = file.getParentFile();						
						mpu.getMatchBoard().save(file);
					}
				}.start();
			}

		});
	}
	

	void setDisplayMode(){
		// Cycles 1 → 2 → 0 → 1, that is all numbers, then the last 20, then none, and back to all.
		displaymode=(displaymode+1)%3;
		MatchBoard board = mpu.getMatchBoard();
		switch(displaymode){
		case 0:
			board.setDisplayNoHandNumber();
			handnumber.setText("手数显示:不显示");
			break;
		case 1:
			board.setDisplayAllHandNumber();
			handnumber.setText("手数显示:全部");
			break;
		case 2:
			board.setDisplayPartHandNumber(20);
			handnumber.setText("手数显示:20手");
			break;				
		}				
	}
	/**
	 * Starts at 1 to match the "全部" label the button gets in the constructor.
	 */
	int displaymode=1;
	
	
	void addHandNumberEvenetHandler() {
		if (handnumber == null)
			return;
		
		handnumber.addActionListener(new java.awt.event.ActionListener() {
			
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						setDisplayMode();
					}
				});
				
			}
		});
		
	}
	
	
	void addHandNumberEditorEventHandler() {
		seekNumberEditor.addKeyListener(new KeyListener() {

			@Override
			public void keyPressed(KeyEvent e) {
				
				// Only Enter triggers a seek. Other keys just edit the text.
				if (e.getKeyCode() != KeyEvent.VK_ENTER)
					return;
				stopAutonextThread();
				String sIndex = seekNumberEditor.getText();
				try {
					// Uses the same clamping into 1..getHandNumber() as the SEEK button.
					// Unparsable text is ignored.
					int index = Integer.parseInt(sIndex);
					if (index < 1)
						index = 1;
					if (index > mpu.getHandNumber())
						index = mpu.getHandNumber();
					mpu.getMatchBoard().seek(index - 1);
					seek_slider.setValue(index);
				} catch (Throwable e1) {
				}
				// Selecting all the text lets the next number typed replace the current one.
				seekNumberEditor.selectAll();
			}

			@Override
			public void keyReleased(KeyEvent e) {
				
			}

			@Override
			public void keyTyped(KeyEvent e) {
				
			}});
		
	}
	
}
