/*
 * Builds the control panel that sits beside a match board: a grid of command buttons plus a
 * commentary input, all acting on the MatchPlayUI passed to the constructor and its Matchtable.
 * The constructor lays components out in GridBagLayout order, wires one listener per button, and
 * calls refreshButtonStatus to derive enabled states and labels from the table. Handlers either
 * send a command through mpu.sendCommand or call a Responser remote method. Most of them run on a
 * new thread, and results are reported through mpu.inforBoard. The admin-only buttons exist only
 * when the current user is an admin, so their setup and refresh code checks them for null.
 */
package com.brirorio.client.matchplayui;

import com.brirorio.client.Main;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.ui.MatchPlayUI;
import com.brirorio.client.ui.MatchViewUI;
import com.brirorio.client.ui.MatchroomUI;
import com.brirorio.client.ui.UIHelper;
import com.brirorio.client.ui.element.JGraphicsButton;
import com.brirorio.client.ui.element.JTextEditor;
import com.brirorio.client.ui.element.WinElement;
import com.brirorio.client.ui.element.WinForm;
import com.brirorio.match.manman.Matchtable;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class MatchPlayControlBoard extends JPanel {
	private static final long serialVersionUID = 4573014584875649397L;
	JGraphicsButton giveup;//认输
	JGraphicsButton pass;//弃手
	JGraphicsButton endgame;//点目
	JGraphicsButton situation;//形势判断
	JGraphicsButton research;//研究
	JGraphicsButton regret;//悔棋
	JGraphicsButton call_admin;//呼干预
	JGraphicsButton close;//关闭棋盘
	JGraphicsButton restart;
	JGraphicsButton handnumber;
	JGraphicsButton interpose;//干预
	JGraphicsButton addtime;//给予时限
	JGraphicsButton addtimes;//延次
	JGraphicsButton forcegoing;//强制继续
	JGraphicsButton send;//发送
	JTextEditor textEditor;
	
	
	/**
	 * Starts at 5 and is raised to 6 for admins, who get the extra button row.
	 */
	public int row=5;
	
	MatchPlayUI mpu;
	

	
	
	static Logger logger=Logger.getLogger(MatchPlayControlBoard.class);
	
	/**
	 * 创建一个控制台面板
	 * 必须使用GridBagLayout
	 */ 
	public MatchPlayControlBoard(MatchPlayUI mpu){
		super();
		this.mpu=mpu;
		
		this.setBackground(new Color(199,183,148));
		this.setOpaque(true);
		
		if(Main.getMyself().isAdmin()){
			row++;//管理员增加一行按钮
		}
		
		//布局设定
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		
		//加入按钮
		giveup=addButtonComponent("认输",0.5,false);
		pass=addButtonComponent("弃手",0.5,false);
		situation=addButtonComponent("形势",0.5,false);
		endgame=addButtonComponent("点目",0.5,false);

		// Passing true for endline closes the first row after five cells, so the next button
		// starts row two.
		research=addButtonComponent("研究",0.5,true);
		regret=addButtonComponent("悔棋",0.5,false);
		call_admin=addButtonComponent("呼管",0.5,false);
		restart=addButtonComponent("新局",0.5,false);
		handnumber=addButtonComponent("手数:全显",0.5,false);
		close=addButtonComponent("离开",0.5,true);
		
		if(Main.getMyself().isAdmin()){
			interpose=addButtonComponent("干预",0.5,false);
			addtime=addButtonComponent("延时",0.5,false);
			addtimes=addButtonComponent("延次",0.5,false);
			forcegoing=addButtonComponent("强制继续",0.5,false);
			// This unlabeled cell pads the admin row to five cells and ends it, so the text editor
			// starts on a fresh row.
			addButtonComponent("",0.5,true);
		}
		
		//发送评论
		textEditor=addTextEditorComponent(4);
		// The editor spans four columns and send takes the remainder, matching the five-cell
		// button rows above.
		send=addButtonComponent("发送",0.5,true);
		send.setMnemonic(KeyEvent.VK_S);

		
		//按钮提示
		giveup.setToolTipText("投子认输，有一次确认机会。");
		send.setToolTipText("按Alt-S发送");
		textEditor.setToolTipText(send.getToolTipText());

		endgame.setToolTipText("如果对弈双方都同意点目，系统将利用GNUGO程序对棋局"
		+"进行判断，并以判断结果作为最终对弈结果。");
		situation.setToolTipText("系统将利用GNUGO程序对棋局进行形势判断");
		
		//为按钮加入事件监视器
		addCommandButtonEventHandler(giveup,"Resign",false,false,"你确实认输吗？");
		// Resign and Pass are both barred to viewers, and both ask for confirmation. Only Pass
		// also requires that it be this player's turn.
		addCommandButtonEventHandler(pass,"Pass",false,true,"你确实放弃一手吗？");
		addSituationButtonEventHandler();
		addResearchButtonEventHandler();
		addSendCommentaryEventHandler();
		refreshButtonStatus();
		addCloseEvenetHandler();
		
		addRegretButtonEventHandler();
		addCallAdminEventHandler();
		addRestartEventHandler();
		addHandNumberEvenetHandler();
		addForcegoingEventHandler();
		addAddTimeEventHandler();
		addAddTimesEventHandler();
		addInterposeEventHandler();
		addEndGameEventHandler();
	}
	/**
	 * Recomputes enabled states and labels from the current table. Restart is enabled only for a
	 * player after the game ends, and only when getSiteGameID is negative. The endgame label shows
	 * the request text when this side's end-request flag is 0 and the cancel text otherwise. For
	 * example, atLeft true with getLeftReqEnd() equal to 1 gives "取消点目".
	 */
	public void refreshButtonStatus(){
		Matchtable table=mpu.getTable();
		giveup.setEnabled(!table.isEnd()&&mpu.isPlayer);//非弈棋者和对弈结束后认输无效
		pass.setEnabled(!table.isEnd()&&mpu.isPlayer&&mpu.isMyturn());
		regret.setEnabled(!table.isEnd()&&mpu.isPlayer);
		restart.setEnabled(table.isEnd()&&mpu.isPlayer&&table.getSiteGameID()<0);//竞赛棋手不能自行重开
		
		endgame.setEnabled(mpu.isPlayer&&!table.isEnd());
		endgame.setText(((mpu.atLeft&&table.getLeftReqEnd()==0)||(!mpu.atLeft&&table.getRightReqEnd()==0))?
				"点目":"取消点目");
		// The admin-only buttons are null for non-admins, because the constructor never creates
		// them.
		if(forcegoing!=null)forcegoing.setEnabled(table.isEnd()&&Main.getMyself().isAdmin());
		if(interpose!=null)interpose.setEnabled(Main.getMyself().isAdmin());
	}
	
	/** 加入按钮 */
	JGraphicsButton addButtonComponent(String name,double weightx,boolean endline){
		// Passing GridBagConstraints.REMAINDER when endline is true makes the button take the rest
		// of its row. Otherwise it occupies one cell.
		JGraphicsButton button=UIHelper.addComponent(this,new JGraphicsButton(name)
			,1,weightx,0.1,endline?GridBagConstraints.REMAINDER
					:1,1);
		
		button.setBackground(new Color(187,173,144));
		button.setOpaque(true);

		return button;
	}
	/** 输入框 */ 
	JTextEditor addTextEditorComponent(int width){
		// width is the number of grid cells the editor spans in its row.
		JTextEditor e=UIHelper.addComponent(this, new JTextEditor(), 1, 1d, 0.1, width,
				1);
		e.setBackground(new Color(187,173,144));
		e.setOpaque(true);
		return e;
	}


	void addAddTimeEventHandler(){
		if(addtime==null)return;
		addtime.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The admin check is repeated at click time, in addition to the button existing
				// only for admins.
				if(!Main.getMyself().isAdmin())return;
				mpu.sendCommand("DelayMatchTime", false);
			}
		});
	}
	void addAddTimesEventHandler(){
		if(addtimes==null)return;
		addtimes.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(!Main.getMyself().isAdmin())return;
				mpu.sendCommand("DelayMatchTimes", false);
			}
		});
	}
	void addRestartEventHandler(){
		restart.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Matchtable table=mpu.getTable();
				// These guards repeat the enable rules from refreshButtonStatus, so a click is
				// ignored when the game is still running or the user is not a player.
				if(!mpu.isPlayer)return;
				if(!table.isEnd())return;
				int option = JOptionPane.showOptionDialog(
						Main.mainWindow,"两人都同意才可重开新局。你确认向对方提出重新开局请求？",
						"请确认",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE,
						null,
						new String[]{"重新开局","取消"},"重新开局");
				// Index 0 is "重新开局". Closing the dialog returns -1, which also returns here.
				if(option!=0)return;
				new RestartMatchSession(mpu).sendQuestion();
			}
		});
	}
	void addEndGameEventHandler(){
		endgame.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The remote calls run on this worker thread rather than on the event thread.
				new Thread(){
					public void run(){
						Matchtable table=mpu.getTable();
						// A nonzero flag means this side already asked to count. The click then
						// withdraws the request by sending 0, where side code 1 means left and 2
						// means right.
						int req=mpu.atLeft?table.getLeftReqEnd():table.getRightReqEnd();
						if(req!=0){
							String result="取消点目：";
							try{
								result+=Responser.remoteAskforEndMatch(mpu.tableid,
										mpu.atLeft?1:2,0);
								mpu.notifyResourceUpdated();
							}catch(Exception ex){
								result+=ex.toString();
								logger.error("取消点目",ex);
							}
							mpu.inforBoard.setInfor(result);
							// Returning here keeps a withdrawal from falling through into the
							// new-request dialog.
							return;
						}

						int option = JOptionPane.showOptionDialog(
								Main.mainWindow,"你要请求点目并结束棋局吗？\n"
								+"如果对弈双方都同意点目，系统将利用GNUGO程序对棋局\n"
								+"进行判断，并以判断结果作为最终对弈结果。因此，在申\n"
								+"请点目前，你应该点击“形势”按钮，看一下系统判断的结\n"
								+"果是否与你的判断一致。",
								"请确认",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE,
								null,
								new String[]{"点目","取消"},"取消");
						// Only the first option, "点目", proceeds. The default choice is cancel.
						if(option==0){
							String result="申请点目：";			
							try{
								result+=Responser.remoteAskforEndMatch(mpu.tableid,
										mpu.atLeft?1:2,1);
								mpu.notifyResourceUpdated();
							}catch(Exception ex){
								result+=ex.toString();
								logger.error("申请点目",ex);
							}
							mpu.inforBoard.setInfor(result);
						}
					}
				}.start();
			}
		});
	}
	
	void addCallAdminEventHandler(){
		call_admin.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(!mpu.isPlayer)return;
				new Thread("呼叫管理员按钮"){
					public void run(){
						Matchtable table=mpu.getTable();
						// A value of 0 means no arbitration request is outstanding, so the dialog
						// offers to call. Otherwise it offers to cancel. The boolean sent to the
						// server is true only for a call.
						int interpose=mpu.atLeft?table.getLeftInterposeReq():table.getRightInterposeReq();
						int option = JOptionPane.showOptionDialog(
								Main.mainWindow,"你要 "+(interpose==0?"呼叫":"取消")
								+" 管理员干预棋局结果（仲裁）吗？",
								"请确认",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.QUESTION_MESSAGE,
								null,
								new String[]{(interpose==0?"呼叫干预":"取消干预"),"返回"},"返回");
						if(option==0){
							String result=(interpose==0?"呼叫":"取消")+"呼管：";			
							try{
								result+=Responser.remoteAskforInterposeMatch(mpu.tableid,
										mpu.atLeft?1:2,interpose==0);
								mpu.notifyResourceUpdated();
							}catch(Exception ex){
								// The log message gets the prefix only, because the exception text
								// is appended after logging.
								logger.error(result,ex);
								result+=ex.toString();
							}
							mpu.inforBoard.setInfor(result);
						}
					}
				}.start();
			}
		});
	}

	
	void addInterposeEventHandler(){
		if(interpose==null)return;
		interpose.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(!Main.getMyself().isAdmin())return;
				
				new Thread(){
					public void run(){
						WinForm wf = new WinForm(null,"干预棋局结果",400);
					    wf.addElement(WinElement.newInput("　结果", "黑中盘胜"));
					    wf.addOKButton();
					    wf.addCancelButton();
					    wf.perform();
					    // The code proceeds only when getPressButton returns 1, and an empty
					    // result string is also ignored.
					    if(wf.getPressButton()!=1)return;
					    String MatchResult=wf.getValue(0);
					    if(MatchResult==null||MatchResult.isEmpty())return;
					    String result="干预棋局结果";
					    try{
					    	// Unlike the other handlers, this one replaces the prefix with the
					    	// server reply instead of appending to it.
					    	result=Responser.remoteForceSetResult(mpu.tableid, MatchResult);
					    }catch(Exception ex){
					    	logger.error(result, ex);
					    	result=ex.toString();
					    }
					    mpu.inforBoard.setInfor(result);
					    // notifyResourceUpdated runs even when the remote call failed.
					    mpu.notifyResourceUpdated();
					}
				}.start();
			}
		});
	}
	void addForcegoingEventHandler(){
		if(forcegoing==null)return;
		forcegoing.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(!Main.getMyself().isAdmin())return;
				mpu.sendCommand("UnEnd", false);
			}
		});
	}
	
	/** 状况评估 */
	void addSituationButtonEventHandler() {
		situation.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				new Thread(){
					public void run(){
						try{
							// The reply is split at the first tab. Take a reply of "A{\"B(C)\tD":
							// ts becomes "D", shown as 结果, and the text before the tab goes to
							// setSituation. It is then cut at "(" to "A{\"B" and after "{\"" to
							// "B", which is shown as 盘面.
							String result=Responser.remoteCalcResult(mpu.matchid);
							int t=result.indexOf("\t");
							if(t>=0){
								String ts=result.substring(t+1);
								result=result.substring(0,t);
								mpu.inforBoard.setInfor("结果："+ts);
								// When a tab is present, setSituation is called twice, and the
								// second call, with the text before the tab, is the one that
								// remains.
								mpu.inforBoard.setSituation(ts);
							}
							mpu.inforBoard.setSituation(result);
							// If there is no "(", substring(0,-1) throws, and the catch shows the
							// exception text instead.
							int p=result.indexOf("(");
							result=result.substring(0,p);
							p=result.indexOf("{\"");
							result=result.substring(p+2);
							mpu.inforBoard.setInfor("盘面："+result);
						}catch(Exception ex){
							logger.error("形势判断",ex);
							mpu.inforBoard.setInfor(ex.toString());
						}
					}
				}.start();
			}
		});
	}
	
	
	void addResearchButtonEventHandler() {
		research.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				new Thread(){
					public void run(){
						MatchViewUI.openAsDialogue(mpu.matchid);
					}
				}.start();
			}
		});
	}
	
	/** 
	 * 加入事件监视器
	 */ 
	void addCommandButtonEventHandler(JButton button,
			final String cmd,final boolean allow_viewer,final boolean myTurn,
			final String confirmPrompt){
		// When viewers are not allowed and the user is a viewer, the button is disabled and gets
		// no listener at all.
		if(!allow_viewer&&!mpu.isPlayer){
			button.setEnabled(false);
			return;
		}
		button.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if(!allow_viewer&&!mpu.isPlayer)return;
				// The turn check reports "不该您走" instead of silently ignoring the click.
				if(myTurn&&!mpu.isMyturn()){
					mpu.inforBoard.setInfor("不该您走");
					return;
				}
				final Matchtable table=mpu.getTable();
				if(table.isEnd())return;
				
				if(confirmPrompt!=null){
					new Thread("落子"){
						public void run(){
							// The end state is checked again on the worker thread, since the game
							// may have ended after the click.
							if(table.isEnd())return;
							int option = JOptionPane.showOptionDialog(
									Main.mainWindow,confirmPrompt,
									"请确认",
									JOptionPane.YES_NO_OPTION,
									JOptionPane.WARNING_MESSAGE,
									null,
									new String[]{"确认","取消"},"取消");
							if(option==0)mpu.sendCommand(cmd, true);
						}
					}.start();
				}else mpu.sendCommand(cmd,true);
			}
		});
	}
	
	void addSendCommentaryEventHandler() {
		send.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// The button and the Enter key lock the same object, so reading and clearing the
				// text is never interleaved between the two paths.
				synchronized(send){//用send按钮同步按钮与回车键的发送操作
					//发送评论文字
					String text=textEditor.getText();
					textEditor.setText("");
					textEditor.grabFocus();
					// The editor is cleared even when the text is blank, and blank or
					// whitespace-only text is never sent.
					if(text==null||text.trim().isEmpty())return;
					mpu.sendCommentary(text);
				}
			}
		});
		
		//同时接受回车键
		textEditor.addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent e) {
			}
			public void keyReleased(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				switch(e.getKeyCode()){
					case KeyEvent.VK_ENTER:
					synchronized(send){
						//发送评论文字
						String text=textEditor.getText();
						textEditor.setText("");
						textEditor.grabFocus();
						// This return exits keyPressed from inside both the switch and the
						// synchronized block.
						if(text==null||text.trim().isEmpty())return;
						mpu.sendCommentary(text);
						break;
					}
				}
			}
		});
	}
	
	void addCloseEvenetHandler(){
		close.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				new Thread("离开棋局按钮"){
					public void run(){
						Matchtable table=mpu.getTable();
						if(mpu.isPlayer&&!table.isEnd()){
							// A player who has moved must confirm and then resigns. With zero
							// moves, no dialog or Resign is sent, but the forced-leave message is
							// still posted.
							if(mpu.getMyHandNumber()>0){
								int option = JOptionPane.showOptionDialog(
										Main.mainWindow,"正在对弈，你不应该离开。如果强行离开，意味着你投子认输。",
										"请确认",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE,
										null,
										new String[]{"强行离开","继续对弈"},"继续对弈");
								if(option!=0)return;
								mpu.sendCommand("Resign", false);
							}
							mpu.sendSystemMessage("【"+mpu.myself.getAllName()+"强行离开，系统判"
									+mpu.competitor.getAllName()+"中盘胜】");
							mpu.notifyResourceUpdated();
							// Only games with a negative site game ID release the seat through
							// MatchroomUI, using side code 1 for left and 2 for right.
							if(table.getSiteGameID()<0)
								MatchroomUI.leaveTableFromAllUI(mpu.myself.getID(),table.getID(),mpu.atLeft?1:2);
						}
						// Viewers, and anyone leaving after the game ends, skip straight to
						// closing the panel.
						mpu.close();
						Main.getMainWindow().closePanel(mpu.getPanel());
					}
				}.start();
			}
		});
	}
	
	

	void addRegretButtonEventHandler(){
		regret.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Matchtable table=mpu.getTable();
				// This guard runs even though refreshButtonStatus disables the button in the same
				// cases.
				if(table.isEnd()||!mpu.isPlayer){
					mpu.inforBoard.setInfor("捣乱！你怎么能按悔棋按钮的？！");
					return;
				}
				
				int option = JOptionPane.showOptionDialog(
						Main.mainWindow,"悔棋需要对方同意。你确认向对方提出悔棋请求？",
						"请确认",
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,
						new String[]{"申请悔棋","取消"},"取消");
				if(option!=0)return;
				
				new RegretSession(mpu).sendQuestion();
			}
		});
	}
	/**
	 * The starting value 1 matches the initial "手数:全显" label.
	 */
	int displaymode=1;
	void addHandNumberEvenetHandler(){
		if(handnumber==null)return;
		handnumber.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// invokeLater makes the board and label change on the event thread.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						setDisplayMode();
					}
				});
			}
		});
	}
	void setDisplayMode(){
		// Each click cycles the mode 1→2→0→1. For example, the first click moves from 1 to 2,
		// showing only the last 20 move numbers.
		displaymode=(displaymode+1)%3;
		MatchBoard board=mpu.getMatchBoard();
		switch(displaymode){
		case 0:
			board.setDisplayNoHandNumber();
			handnumber.setText("手数:不显");
			break;
		case 1:
			board.setDisplayAllHandNumber();
			handnumber.setText("手数:全显");
			break;
		case 2:
			board.setDisplayPartHandNumber(20);
			handnumber.setText("手数:20手");
			break;
		}
	}
}
