/*
 * Builds the control strip of a live match view: a GridBagLayout grid of buttons, a comment editor
 * and a send button, with three extra buttons and a filler cell added only when the current user
 * is an admin. The constructor must create every component before it attaches listeners, because
 * each handler method reads its button field. The listeners pass work to the shared mpu object.
 * The situation button fetches a remote result on a new thread and writes it into mpu.inforBoard,
 * send or Enter forwards the typed text to mpu.sendCommentary, leave closes the panel, and the
 * hand-number button cycles how the board shows move numbers.
 */
package com.brirorio.client.matchinlive;

import com.brirorio.client.Main;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.matchplayui.MatchBoard;
import com.brirorio.client.ui.MatchInlivePlayUI;
import com.brirorio.client.ui.MatchinliveViewUI;
import com.brirorio.client.ui.UIHelper;
import com.brirorio.client.ui.element.JGraphicsButton;
import com.brirorio.client.ui.element.JTextEditor;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class MatchinlivePlayControlBoard extends JPanel {


	private static final long serialVersionUID = 4573014584875649397L;
	
	JButton situation	;
	JButton research	;
	JButton close		;
	JButton handnumber	;
	JButton deletemove	;
	JButton savemove	;
	JButton endplay		;

	JButton send		;
	JTextEditor textEditor;

	/**
	 * Starts at 4 and is raised to 5 in the constructor when the current user is an admin.
	 */
	public int row = 4;
	
	
	MatchInlivePlayUI mpu;
	
	
	static Logger logger = Logger.getLogger(MatchinlivePlayControlBoard.class);
	
	public MatchinlivePlayControlBoard(MatchInlivePlayUI mpu){
		
		this.mpu = mpu;
		setBackground(new Color(199,183,148));
		setOpaque( false );
		
		if(Main.getMyself().isAdmin()) row ++;
		
		GridBagLayout layout = new GridBagLayout(); 
		setLayout(layout);
		
		// The order of these calls fixes the order in which cells are added. With endline true,
		// addButtonComponent passes GridBagConstraints.REMAINDER in place of 1 to the helper.
		situation = addButtonComponent( "形势", 0.5 , false);
		research = addButtonComponent( "研究", 0.5 , false);
		handnumber = addButtonComponent("手数:全显", 0.5, false);
		close = addButtonComponent("离开", 0.5, true);
		
		if(Main.getMyself().isAdmin()){
			deletemove	= addButtonComponent("删除", 0.5, false);
			savemove = addButtonComponent("发布", 0.5, false);
			endplay = addButtonComponent("结束", 0.5, false);
			// 填充
			addButtonComponent("", 0.5, true);
		}
		
		// The editor is given width 3 and weightx 1.0, against 0.5 for the buttons, so it receives
		// more of the spare horizontal space.
		textEditor =  addTextEditorComponent( 3 );
		
		send = addButtonComponent( "发送" , 0.5 , true );
		// Alt-S clicks send, and the editor reuses the same tooltip so the shortcut is shown there
		// as well.
		send.setMnemonic(KeyEvent.VK_S);
		send.setToolTipText("按"+"Alt-S"+"发送");
		textEditor.setToolTipText(send.getToolTipText());

		situation.setToolTipText("系统将利用GNUGO程序对棋局进行形势判断");

		// Listeners are attached only after all buttons exist. Each of these methods dereferences
		// its field, and only addHandNumberEvenetHandler checks for null first.
		addSituationButtonEventHandler();
		addResearchButtonEventHandler();

		addHandNumberEvenetHandler();
		addSendCommentaryEventHandler();
		
		refreshButtonStatus();
		
		// 关闭这吧信息
		addCloseEvenetHandler();
		
		addPanelEventHandler();
		
		addButtonEventHandler(situation);
		addButtonEventHandler(handnumber);

		addButtonEventHandler(research);
		addButtonEventHandler(close);
		
	}
	
	public void refreshButtonStatus(){

	}
	
	/**
	 * Wraps UIHelper.addComponent with fixed weighty 0.1 and height 1, then paints an opaque
	 * background so the button's own colour shows.
	 */
	JButton addButtonComponent( String name , double weightx , boolean endline){
		JButton button = UIHelper.addComponent( 
				this, 
				new JGraphicsButton(name) , 
				1, 
				weightx, 
				0.1, 
				endline?GridBagConstraints.REMAINDER:1,
				1
		);
    	button.setBackground(new Color(187,173,144));
    	button.setOpaque(true);
		return button;
	}
	
	JTextEditor addTextEditorComponent( int width ){
		JTextEditor e = UIHelper.addComponent(
				this, 
				new JTextEditor() , 
				1, 
				1.0, 
				0.1, 
				width,
				1
		);
		e.setOpaque(false);
		return e;
	}
	
	void addSituationButtonEventHandler(){
		//形势判断
		situation.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The remote call runs on a new thread so the event thread is not blocked while
				// waiting.
				new Thread (){
					public void run(){
						try {
							// Example "a{\"B(1)\tW+3": the tab splits off "W+3" as the result and
							// situation, and the situation is then overwritten with "a{\"B(1)".
							// The text is cut before "(" to give "a{\"B", and after {" to give
							// "B", which is shown as the board state.
							String result = Responser.remoteCalcResult(mpu.matchid);
							int t = result.indexOf("\t");
							if(t>=0){
								String ts = result.substring(t+1);
								result = result.substring(0,t);

								mpu.inforBoard.setInfor("结果："+ts);
								mpu.inforBoard.setSituation(ts);
							}
							mpu.inforBoard.setSituation(result);
							int p = result.indexOf("(");
							result = result.substring(0,p);
							p = result.indexOf("{\"");
							result = result.substring(p+2);
							mpu.inforBoard.setInfor("盘面："+result);
						} catch (Exception e){
							logger.error("形势判断",e);
							mpu.inforBoard.setInfor(e.toString());
						}
					}
				}.start();
			}
		} );
	}
	
	
	void addResearchButtonEventHandler(){

		research.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				new Thread(){
					public void run(){
						MatchinliveViewUI.openAsDialogue(mpu.matchid);
					}
				}.start();
			}
		});
	}
	
	
	void addSendCommentaryEventHandler(){

		send.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {

				// The button and the Enter key run the same steps while locked on send. The editor
				// is cleared and refocused before the blank check, so whitespace-only input is
				// discarded without being sent.
				synchronized(send){
					String text = textEditor.getText();
					textEditor.setText("");
					textEditor.grabFocus();
					if( text == null || text.trim().isEmpty() )		return;
					mpu.sendCommentary(text);
				}
			}
		} );

		textEditor.addKeyListener( new KeyListener(){
			@Override
			public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode()==KeyEvent.VK_ENTER){
					synchronized(send){
						String text = textEditor.getText();
						textEditor.setText("");
						textEditor.grabFocus();
						if( text == null || text.trim().isEmpty() )		return;
						mpu.sendCommentary(text); 
					}
				}
			}
			public void keyTyped(KeyEvent arg0) {}
			public void keyReleased(KeyEvent arg0) {}
		} );
	}
	
		
	void addPanelEventHandler(){}
	
	
	void addCloseEvenetHandler(){
		
		this.close.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The panel is removed from the main window first, and then mpu is closed.
				Main.getMainWindow().closePanel(mpu.getPanel());
				mpu.close();
				
			}
		});
		
	}
	
	
	/**
	 * Starts at 1, which matches the initial button text.
	 */
	int displaymode = 1;//0:不显示,1:显示全部,2:显示一部分
	
	void addHandNumberEvenetHandler(){
		if(handnumber==null) return;

		handnumber.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// invokeLater runs the mode change on the event thread, after the current event
				// has finished.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						setDisplayMode();
					}
				});
			}
		});
		
	}
	
	void setDisplayMode(){
		// Cycles 1→2→0→1, so the first click from the start state switches to mode 2 with
		// setDisplayPartHandNumber(20). The button text is updated together with the board.
		displaymode=(displaymode+1)%3;
		MatchBoard board = mpu.getMatchBoard();
		switch(displaymode){
			case 0:{
				board.setDisplayNoHandNumber();
				handnumber.setText("手数:不显");
			}break;
			case 1:{
				board.setDisplayAllHandNumber();
				handnumber.setText("手数:全显");
			}break;
			case 2:{
				board.setDisplayPartHandNumber(20);
				handnumber.setText("手数:20手");
			}break;
		}
	}
	
	void addButtonEventHandler(JButton button){

	}

}
