/*
 * Handles logging in and out on both the client and the server. On the client, a user name and
 * password are gathered through a WinForm or the custom LoginDialog, and the password MD5 is sent
 * on through Responser. On the server, the name and MD5 are checked against SiteUserDAO, the user
 * is tied to an HttpSession and the user is recorded in LoginuserList. The server methods refresh
 * LoginuserList before looking users up, so timed-out entries are pruned first. LoginDialog is
 * modal and blocks in its constructor until OK, Enter or Cancel closes it; its results are then
 * read through getPressButton and getValue.
 */
package com.brirorio.common;

import com.brirorio.client.Configure;
import com.brirorio.client.Main;
import com.brirorio.client.dao.ClientUser;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.ui.element.JTextEditor;
import com.brirorio.client.ui.element.WinElement;
import com.brirorio.client.ui.element.WinForm;
import com.brirorio.client.util.ImageLoader;
import com.brirorio.database.DBException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.net.URI;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class Login {
	static Logger logger=Logger.getLogger(Login.class); 
	/**
	 * 用于处理登陆窗口（仅在客户端中使用）
	 */
	public static  WinForm doInputUserNamePassword() {
		Configure configure=com.brirorio.client.Configure.configure;
		WinForm wf=new WinForm(null, "弘通围棋客户端登录", 450);
		// In debug mode both fields start filled, so a test login needs only a click; otherwise
		// they start empty.
		wf.addElement(WinElement.newInput("　用户名",Main.debug?"testuser":""));
		wf.addElement(WinElement.newInput("　口　令",Main.debug?"PASSWORD_PLACEHOLDER":"",false,true));
		wf.addOKButton();
		wf.addCancelButton();
		wf.addElement(WinElement.newHyperlinkButton("注册", configure.getReguserURL()));
		wf.perform();
		// Any press result other than 1 ends the whole process with status 0, so a caller only
		// ever gets back a form whose result was 1 and can read the entered values from it.
		if(wf.getPressButton()!=1)
			System.exit(0);
		return wf;
	}
	/**
	 * 用于客户端登录服务器
	 * @param username 用户名
	 * @param password_MD5 用户口令的MD5结果
	 * @throws IOException 些处可能会抛出URL的异常
	 */
    public static ClientUser doClientLogin(String username,String password_MD5) throws IOException{
    	// username must not be null, since isEmpty is called on it directly; an empty name shows a
    	// message on the main window and exits with status 0 instead of returning.
    	if(username.isEmpty()) {
    		JOptionPane.showMessageDialog(Main.mainWindow, "登录时请输入用户名。请重新运行程序。");
    		System.exit(0);
    	}
        ClientUser cuser=Responser.remoteLogin(username, password_MD5);
		return cuser;
    }
    public static ClientUser doClientLogout(String username) throws IOException{
		ClientUser cuser=Responser.remoteLogout(username);
		return cuser;
    }
    /**
     * 用于服务器端处理登录
     */
	public static ClientUser doServerLogin(HttpServletRequest request,String username,String userPasswordmd5) throws DBException{
		// Pruning first drops timed-out or logged-out entries, so the lookup below can only match
		// a still-listed user.
		LoginuserList.refreshUserList();
    	SiteUser user=LoginuserList.getUserByUserName(username);
    	if(user!=null) {
    		HttpSession session=user.getSession();
    		// A listed user is reused only when their own session still holds this very object
    		// under "user" and the hash check returns 0; this path creates no session, skips the
    		// user limit and records no login.
    		if((SiteUser)session.getAttribute("user")==user && user.checkValide(userPasswordmd5)==0) {
    			return  new ClientUser(user);
    		}
    	}
		// Otherwise the user is loaded afresh, and any non-zero check result becomes a DBException
		// carrying that number.
		user=SiteUserDAO.getSiteUserByName(username);
	    int checkresult=user.checkValide(userPasswordmd5);
		if(checkresult!=0){
			throw new DBException("登录失败，用户名或口令错误！checkresult="+checkresult);
		}
		// isMaxLimit is true only when the list holds more than the limit, so with a limit of 1000
		// a login is still accepted while 1000 are online.
		if (LoginuserList.isMaxLimit()) {
			throw new DBException("用户已满，请稍后再试！");
		}
		// The user and the request's session are linked both ways, which is the pairing the reuse
		// test above checks on later logins.
		HttpSession session=request.getSession();
		user.setSession(session);
		session.setAttribute("user", user);
		LoginuserList.addUser(user);
		SiteUserDAO.recordLoginInfor(user.getID());
		user.setBrowserAddr(request);
			user.setLastLoginDate(new Date());
			user.setLastAccessTime(new Date().getTime());
			return new ClientUser(user);
	}
	public static void doServerLogout(String username) {
    	LoginuserList.refreshUserList();
    	// An unknown name returns quietly; otherwise the user leaves the list before its session,
    	// if any, is invalidated.
    	SiteUser user=LoginuserList.getUserByUserName(username);
    	if(user==null) {
    		return;
    	};
		HttpSession session=user.getSession();
	    LoginuserList.removeUser(user);
	    if(session==null)return;
		session.invalidate();
	}
	/**
	 * Undecorated modal login window: pressbutton stays -1 until OK or Enter in the password field
	 * sets it to 0, while Cancel sets 1 and then ends the process with status 2.
	 */
	public static class LoginDialog extends JDialog{
		private static final long serialVersionUID = -2989578462561277468L;
		int pressbutton=-1;
		String username="";
		String password="";
		public LoginDialog() {
			super((Frame)null);
			initGUI();
			actmove();
			// initGUI makes the dialog modal, so this call blocks until dispose and the
			// constructor returns only after the user has finished.
			setVisible(true);
		}
		public void initGUI() {
			Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
			this.setSize(650, 360);
			// Centred horizontally and placed a third of the way down; on a 1920x1080 screen that
			// is x=(1920-650)/2=635 and y=(1080-360)/3=240.
			this.setLocation((dim.width-650)/2, (dim.height-360)/3);
			this.setResizable(false);
			// Without decorations there is no title bar, so moving the window relies on the
			// dragging added in actmove.
			this.setUndecorated(true);
			getContentPane().setBackground(new Color(175, 158, 130));
			this.setModal(true);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setLayout(null);
			JLabel pic=new JLabel();
			try {
				// A missing image is only logged, leaving the label blank so the dialog still
				// opens.
				pic.setIcon(new ImageIcon(ImageLoader.get(("/images/ui/login_01.png"))));
			}catch(Exception e) {
				logger.error("找不到/images/ui/login_01.png",e);
			}
			pic.setLocation(0,0);
			pic.setSize(650,179);
			this.add(pic);
			JLabel text=new JLabel("用户名：");
			text.setFont(new Font("宋体", Font.PLAIN, 14));
			text.setLocation(76, 225);
			text.setSize(60, 25);
			text.setForeground(new Color(127,49,73));
			this.add(text);
			JTextEditor	 username_input;
			username_input=new JTextEditor();
			username_input.setFont(new Font("宋体", Font.PLAIN, 14));
			username_input.setLocation(135, 223);
			username_input.setSize(180, 29);
			this.add(username_input);
			username_input.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					username=username_input.getText();
				}
			});
			text=new JLabel("口令：");
			text.setFont(new Font("宋体", Font.PLAIN, 14));
			text.setLocation(340, 225);
			text.setSize(50, 25);
			text.setForeground(new Color(127,49,73));
			this.add(text);
			JTextField	 password_input;
			password_input=new JPasswordField();
			password_input.setFont(new Font("宋体", Font.PLAIN, 14));
			password_input.setLocation(385, 223);
			password_input.setSize(180, 29);
			this.add(password_input);
			password_input.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					password=password_input.getText();
				}
			});
			// Key listeners run before Swing inserts the typed character, so keyPressed and
			// keyTyped see the old text and keyReleased stores the final text; Enter moves focus
			// on to the password field.
			username_input.addKeyListener(new KeyListener(){
				@Override
				public void keyPressed(KeyEvent e) {
					username=	 username_input.getText();
					if(e.getKeyCode()==KeyEvent.VK_ENTER)
						password_input.requestFocusInWindow();
				}

				@Override
				public void keyReleased(KeyEvent e) {
					username=username_input.getText();
				}

				@Override
				public void keyTyped(KeyEvent e) {
					username=username_input.getText();
				}
			});
			JLabel bottom=new JLabel();
			bottom.setSize(650, 87);
			bottom.setLocation(0, 283);
			bottom.setBackground(new Color(127, 79, 73));
			bottom.setOpaque(true);
			this.add(bottom,this.getComponentCount());
			JButton ok=new JButton();
			try {
				ok.setIcon(new ImageIcon(ImageLoader.get( "/images/ui/login_04A.png")));
			} catch (IOException e) {
				logger.error("找不到/images/ui/login_04A.png",e);
			}
			ok.setSize(85,39);
			ok.setLocation(180, 306);
			ok.setBorder(BorderFactory.createEmptyBorder());
			ok.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.add(ok,this.getComponentCount());
			// OK records 0 and closes the dialog, which releases the blocked constructor.
			ok.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					pressbutton=0;
					dispose();
				}
			});
			// Enter here confirms the dialog just like OK, after storing the current password
			// text.
			password_input.addKeyListener(new KeyListener(){
				@Override
				public void keyPressed(KeyEvent e) {
					password=password_input.getText();
					if(e.getKeyCode()==KeyEvent.VK_ENTER) {
						pressbutton=0;
						dispose();
					}
				}
				@Override
				public void keyReleased(KeyEvent e) {
					password=password_input.getText();
				}
				@Override
				public void keyTyped(KeyEvent e) {
					password=password_input.getText();
				}
			});
			JButton cancel=new JButton();
			try {
				cancel.setIcon(new ImageIcon(ImageLoader.get( "/images/ui/login_06A.png")));
			} catch (IOException e) {
				logger.error("找不到/images/ui/login_06A.png",e);
			}
			cancel.setSize(86,37);
			cancel.setLocation(285,307);
			cancel.setBorder(BorderFactory.createEmptyBorder());
			cancel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.add(cancel,this.getComponentCount());
			cancel.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancel never returns to the caller: after disposing, it ends the process
					// with status 2.
					pressbutton=1;
					dispose();
					System.exit(2);
				}
			});
			JButton reguser=new JButton();
			try {
				reguser.setIcon(new ImageIcon(ImageLoader.get( "/images/ui/login_08A.png")));
			} catch (IOException e) {
				logger.error("找不到/images/ui/login_08A.png",e);
			}
			reguser.setSize(87,39);
			reguser.setLocation(390, 306);
			reguser.setBorder(BorderFactory.createEmptyBorder());
			reguser.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.add(reguser,this.getComponentCount());
			reguser.addActionListener(new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent e) {
					// The browser is opened on its own thread so the event thread returns at once;
					// without Desktop support nothing happens, and failures are only printed.
					new Thread() {
						@Override
						public void run() {
							try {
								if(Desktop.isDesktopSupported())
									Desktop.getDesktop().browse(new URI(Main.configure.getReguserURL()));
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}.start();;
				}
			});
		}
		public int getPressButton() {
			return pressbutton;
		}
		/**
		 * 0 selects the user name; any other value selects the password.
		 */
		public String getValue(int value) {
			return value==0?username:password;
		}
		boolean inMoving=false;
		Point mousePosition=null;
		/**
		 * The press point relative to the dialog is kept, and each drag moves the window by the
		 * pointer's distance from it; a press at (100,50) followed by a drag event at (110,55)
		 * moves the dialog by (10,5).
		 */
		void actmove() {
			this.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// A second press during a drag is ignored, so the first anchor point is kept.
					if(inMoving)return;
					inMoving=true;
					mousePosition=new Point(e.getX(), e.getY());
				}
				public void mouseReleased(MouseEvent e) {
					inMoving=false;
				}
			});
			this.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseDragged(MouseEvent e) {
					if(!inMoving)return;
					setLocation(e.getX()-mousePosition.x+getX(), e.getY()-mousePosition.y+getY());
				}
			});
		}
	}
}
