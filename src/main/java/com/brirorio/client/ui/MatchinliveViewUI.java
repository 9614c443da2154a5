/*
 * Shows one live match as a view the user can only watch. The private constructor fetches the
 * match record and its move list through Responser. It then builds a board, an information panel,
 * a control panel and a logo picture on a panel with no layout manager. Callers go through
 * openOnMainWindow, which reuses a panel cached per match id in matchPanellist, or through
 * openAsDialogue, which shows a modal dialog. A resize listener works out every child's bounds
 * from the panel size using one of five layouts. As the MatchInformation its child boards query,
 * the class returns fixed answers for turn, clock and player questions, and its move-sending
 * methods do nothing.
 */
package com.brirorio.client.ui;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.client.Main;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.matchplayui.InforBoard;
import com.brirorio.client.matchplayui.InforBoardPretty;
import com.brirorio.client.matchplayui.MatchBoard;
import com.brirorio.client.matchplayui.MatchInformation;
import com.brirorio.client.matchplayui.MatchViewControlBoard;
import com.brirorio.client.matchplayui.TimeCounter;
import com.brirorio.client.ui.element.ClientCommentary;
import com.brirorio.client.ui.element.JPicture;
import com.brirorio.client.ui.element.MatchPlayInforPanel;
import com.brirorio.client.ui.element.Message;
import com.brirorio.match.MatchService;
import com.brirorio.match.inlive.MatchInliveBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class MatchinliveViewUI implements MatchInformation
{
	JPanel panel;
	MatchInliveBean matchbean;
	/**
	 * Board dimension read from the match record in initMatch and handed to child boards through
	 * getBoardSize.
	 */
	public int BOARDSIZE;
        /**
         * TIEZI and TIENUMBER are combined into tieString by MatchService.getTieString.
         */
        int TIEZI;
        float TIENUMBER;
	public int matchid;
	public String tieString;
	public String resultString;
	List<Gostep> golist;
	TimeCounter timeCounter = null;
	/**
	 * Cleared when initMatch throws; the static openers check it through isValidate and log msg
	 * instead of showing the panel.
	 */
	boolean validate = true;
	String msg = "";
	/**
	 * Decides whether close deregisters from matchPanellist and the main window or closes the view
	 * through UIHelper.
	 */
	boolean isOpenOnMainWindow;

	/**
	 * Read when a view is built, to choose InforBoardPretty over InforBoard, and again on every
	 * resize, to enable the fixed-size layout branch.
	 */
	public static boolean pretty = true;
	
	/**
	 * Panels open in the main window, keyed by match id, so a second request for the same id
	 * selects the existing panel instead of fetching the match again; openOnMainWindow and close
	 * both lock on this table.
	 */
	static Hashtable<Integer, JPanel> matchPanellist = new Hashtable<Integer, JPanel>();

	/**
	 * Returns null when no panel for that id is registered.
	 */
	public static JPanel getPanel(int matchid) {
		return matchPanellist.get(matchid);
	}

	public static void setPretty(boolean _pretty) 
	{
		pretty = _pretty;
	}
	
	/**
	 * The lock is held across lookup, construction and insertion, so two concurrent calls for one
	 * id add only one panel; the fetch in initMatch also runs while the lock is held.
	 */
	public static void openOnMainWindow(int matchid) 
	{
		synchronized (matchPanellist) 
		{
			JPanel op = matchPanellist.get(matchid);
			if (op != null) 
			{
				Main.getMainWindow().selectPanel(op);
				return;
			}
	
			MatchinliveViewUI mvui = new MatchinliveViewUI(matchid, true);
			// A failed load is logged with the captured message and nothing is added or
			// registered.
			if(!mvui.isValidate())
			{
				Message.log("错误", mvui.getMsg(), "matchid="+matchid);
				return;
			}
			Main.getMainWindow().addPanel("棋局" + matchid, mvui.getPanel());
			matchPanellist.put(matchid, mvui.getPanel());
		}		
	}
	/**
	 * Dialog views are not cached, so each call fetches the match afresh.
	 */
	public static void openAsDialogue(int matchid) 
	{
		MatchinliveViewUI mvu = new MatchinliveViewUI(matchid, false);
		if( ! mvu.isValidate() )
		{
			Message.log("错误", mvu.getMsg(), "matchid="+matchid);
			return;
		}

		JDialog frame = new JDialog();
		frame.setTitle(mvu.getBlackName()+"-"+mvu.getWhiteName());
		final Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		// Height is 90% of the screen height and width is 1.45 times that, e.g. a 1080-pixel-high
		// screen gives 972 by 1409.
		int height = (int) (dimension.height * 0.9);
		int width = (int) (height * 1.45);
		
		frame.setModal(true);
		JPanel panel = mvu.getPanel();
		GridBagLayout layout = new GridBagLayout();
		frame.setLayout(layout);
		frame.setResizable(false);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weighty = 1.0;
		c.weightx = 1.0;
		// REMAINDER makes the panel the only cell in its row, so with both weights at 1 it fills
		// the dialog.
		c.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(panel, c);
		frame.add(panel);
		
		frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		frame.doLayout();
		
	  frame.setSize(width, height);		
	  // Centred horizontally, with the vertical slack split one third above, e.g. (1080 - 972) / 3
	  // = 36 pixels from the top.
	  frame.setLocation((dimension.width - width) / 2,
	  	  (dimension.height - height) / 3);
		frame.setBackground(new Color(255, 235, 196));
		// The dialog is modal, so this call returns only after the user closes it.
		frame.setVisible(true);
	}
	
	/**
	 * An exception from initMatch is kept in msg and leaves panel null, so callers must check
	 * isValidate before using getPanel.
	 */
	private MatchinliveViewUI(int matchid, boolean openONWindow) 
	{
		this.isOpenOnMainWindow = openONWindow;
		this.matchid = matchid;
		try {
			initMatch(matchid);
		}
		catch (Exception e) {
			validate = false;
			msg = e.toString();
			return;
		}
		if( ! validate )
			return;
		
		initPanel();
	}
	public boolean isValidate()
	{
		return validate;
	}
	public void setValidate(boolean v)
	{
		this.validate=false;
	}
	public String getMsg()
	{
		return msg;
	}
	public JPanel getPanel()
	{
		return panel;
	}

	/**
	 * Removing the id under the same lock as openOnMainWindow lets the same match be opened again
	 * later.
	 */
	public void close()
	{
		setValidate(false);
		if( isOpenOnMainWindow ) 
		{
			synchronized(matchPanellist) 
			{
				matchPanellist.remove(matchid);
				Main.getMainWindow().closePanel(panel);
			}
		}
		else
			UIHelper.closeWindow(panel);
	}
	
	/**
	 * matchbean has to be fetched first because board size, handicap and result are all read from
	 * it; the move list is a separate request by the same id.
	 */
	void initMatch(int matchid) throws UnsupportedEncodingException, IOException, ParseException 
	{
		// 对局相关初始化工作
		matchbean = Responser.getMatchinlive(matchid);
		
		// 获取棋盘大小
		BOARDSIZE = matchbean.getBoardSize();
		
		// 获取让子相关信息
		TIEZI = matchbean.getTieZi();
		TIENUMBER = matchbean.getTieNumber();
		tieString = MatchService.getTieString(TIEZI, TIENUMBER);
		
		// 初始化此界面上对局结果;
		resultString = matchbean.getResultString();
		
		// init golist
		golist = Responser.getMatchinliveChessmanual(matchid);
	}
	
	// 固定棋盘
	MatchBoard matchboard;
	
	// 对局情况信息面板
	public MatchPlayInforPanel inforBoard;
	
	// 对局控制面板
	public MatchViewControlBoard controlBoard;
	
	// 对局解说区域面板
	public ClientCommentary clientCommentary;
	
	JPicture ads_picture;
	
	/**
	 * With a null layout the children get no bounds until the resize handler runs, which happens
	 * once the panel is laid out in its container.
	 */
	void initPanel() 
	{
		panel = new JPanel();
		matchboard = new MatchBoard(this);
		// The concrete info board is fixed here by the current value of pretty.
		inforBoard = pretty? new InforBoardPretty(this, false):new InforBoard(this, false);
		controlBoard = new MatchViewControlBoard(this);
		clientCommentary = new ClientCommentary();
		
		matchboard.setBorder(BorderFactory.createLineBorder(Color.cyan, 1));
		inforBoard.setBorder(BorderFactory.createLineBorder(Color.cyan, 1));
		controlBoard.setBorder(BorderFactory.createLineBorder(Color.cyan, 1));
		
		// 用广告图片占领剩下面板部分
		ads_picture = new JPicture();
		ads_picture.setImageURL(Main.configure.getHomeURL() + "images/logo.jpg");
		ads_picture.setMode("Centre");
		
		panel.setLayout(null);
		panel.add(matchboard);
		panel.add(inforBoard);
		panel.add(controlBoard);
		panel.add(ads_picture);
		
		// The listener is installed before the first refresh, so the initial sizing pass also
		// places the children.
		addPanelEventHandler();
		inforBoard.refresh(true); // 显示局面信息
	}
	
	public boolean DisplayHandNumber = true;
	
	/**
	 * On each resize the board, info panel, control panel and logo picture are repositioned, and
	 * the board is redrawn at its new size.
	 */
	void addPanelEventHandler() {
		panel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				final int w = panel.getWidth();
				final int h = panel.getHeight();
				
				// The control panel's height is 16 pixels per control row in every layout branch.
				final int controlBoardH = controlBoard.row * 16;
				
				int boardside = 0;
				int matchBoardX = 0, matchBoardY = 0, matchBoardW = 0, matchBoardH = 0;
				int inforBoardX = 0, inforBoardY = 0, inforBoardW = 0, inforBoardH = 0;
				int controlBoardX = 0, controlBoardY = 0, controlBoardW = 0;
				int commentaryTableX = 0, commentaryTableY = 0, commentaryTableW = 0, commentaryTableH = 0;
				
				Dimension dim = inforBoard.getFixSize();
				// Fixed-size branch: the info panel keeps the size it reports, the control and
				// picture areas stack under it in that column, and the board is centred in the
				// space to the left.
				if( pretty && dim != null ) {  // 高手版
					inforBoardX = w - dim.width;
					inforBoardY = 0;
					inforBoardW = dim.width;
					inforBoardH = dim.height;
										
					controlBoardX = inforBoardX;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;
					
					commentaryTableX = controlBoardX;
					commentaryTableY = inforBoardH + controlBoardH;
					commentaryTableW = inforBoardW;
					commentaryTableH = h - inforBoardH - controlBoardH;
					
					int bw = w - dim.width;
					// The square board is fitted into the area left of the column with a 4-pixel
					// margin. For example, w=1400, h=900 and dim.width=400 give bw=1000, a side of
					// 892, x=(1000-900)/2+4=54 and y=4.
					boardside = Math.min(bw, h) - 8;
					matchBoardH = boardside;
					matchBoardW = boardside;
					
					// 在左边的正方形 空白区域居中 
					if(bw >= h) { // 棋盘占有整个面板高度
						matchBoardX =(bw - h)/2 + 4;
						matchBoardY = 4;
					}
					else
					{
						matchBoardX =  4;
						matchBoardY = (h - bw)/2 + 4;
					}
				} else if(w > h+100) // 棋托一体高手版
				{
					boardside = h;
					
					matchBoardX = matchBoardY = 0;
					matchBoardH = boardside;
					matchBoardW = boardside;
					
					inforBoardX = boardside;
					inforBoardY = 0;
					inforBoardW = w - boardside;
					inforBoardH = boardside*17/24-controlBoardH;
										
					controlBoardX = boardside;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;
					
					commentaryTableX = boardside;
					commentaryTableY = inforBoardH + controlBoardH;
					commentaryTableW = inforBoardW;
					commentaryTableH = boardside*7/24;
				} else if(w < h-100) // 竖版
				{
				   	int barH = h - w;
					boardside = w;
					
					matchBoardX = matchBoardY = 0;
					matchBoardH = boardside;
					matchBoardW = boardside;
					
					inforBoardX = 0;
					inforBoardY = w;
					inforBoardW = w * 2 / 3;
					inforBoardH = barH - controlBoardH;
										
					controlBoardX = 0;
					controlBoardY = inforBoardY + inforBoardH;
					controlBoardW = inforBoardW;
					
					commentaryTableX = w * 2 / 3;
					commentaryTableY = w;
					commentaryTableW = w / 3;
					commentaryTableH = barH;
				} else if(w > h) // 横版
				{
					int bs = Math.min(w, h)*4/5;
					boardside = bs;
					
					matchBoardX = matchBoardY = 0;
					matchBoardH = boardside;
					matchBoardW = boardside;
					
					inforBoardX = bs;
					inforBoardY = 0;
					inforBoardW = w - bs;
					inforBoardH = h-controlBoardH;
										
					controlBoardX = bs;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;
					
					commentaryTableX = 0;
					commentaryTableY = bs;
					commentaryTableW = bs;
					commentaryTableH = h - bs;
				} else // 居中专家
				{
					int bs = Math.min(w, h)*4/5;
					boardside = bs;
					
					matchBoardX = matchBoardY = 0;
					matchBoardH = boardside;
					matchBoardW = boardside;
					
					inforBoardX = bs;
					inforBoardY = 0;
					inforBoardW = w - bs;
					inforBoardH = bs - controlBoardH;
										
					controlBoardX = bs;
					controlBoardY = inforBoardH;
					controlBoardW = inforBoardW;
				
					commentaryTableX = 0;
					commentaryTableY = bs;
					commentaryTableW = w;
					commentaryTableH = h - bs;
				}
	
				matchboard.setLocation(matchBoardX, matchBoardY);
				matchboard.setSize(matchBoardW, matchBoardH);

				inforBoard.setLocation(inforBoardX, inforBoardY);				
				inforBoard.setSize(inforBoardW, inforBoardH);
				
				controlBoard.setLocation(controlBoardX, controlBoardY);
				controlBoard.setSize(controlBoardW, controlBoardH);
				
				// 对局解说区域，以广告代替
				ads_picture.setLocation(commentaryTableX, commentaryTableY);				
				ads_picture.setSize(commentaryTableW, commentaryTableH);
				
				// Redrawn after resizing so the board is painted for the new side length.
				matchboard.drawBoard();
			}
		});

	}
	
	//===============
	public AtomicBoolean CanPutDownMan = new AtomicBoolean(true);
	
	/**
	 * The viewer never places stones, so it is nobody's turn and commands or moves are ignored.
	 */
	public boolean isMyturn() { return false; }

	public boolean isBlackTurn() { return false; }

	public static String letters = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

	public void sendCommand(String move, boolean subTime) { }


	/**
	 * The number of moves recorded, or 0 when the list is null or empty.
	 */
	public int getHandNumber() 
	{
		List<Gostep> list = getGolist();
		if (list == null || list.isEmpty())
			return 0;
		return golist.size();		
	}
	
	/**
	 * Counts moves whose getC matches the given colour code.
	 */
	public int getHandNumber(int color)
	{
		List<Gostep> list = getGolist();
		if (list == null || list.isEmpty())
			return 0;
		
		int count = 0;
		for(Gostep go: list)
			if( go.getC() == color ) 
				count++;
		return count;
	}
	
	public static <T extends JComponent> T addComponent(JPanel panel, T component, int fill, double weightx, double weighty, int gridwidth)
	{
		// -2 leaves gridheight at its default
		return addComponent(panel, component, fill, weightx, weighty, gridwidth, -2);
	}
		
	/**
	 * Negative fill or weights, and a gridwidth or gridheight below -1, count as not given and
	 * keep the GridBagConstraints defaults; -1 (RELATIVE) and 0 (REMAINDER) are passed on. The
	 * panel must already use a GridBagLayout, or the cast fails.
	 */
	public static <T extends JComponent> T addComponent(JPanel panel, T component, int fill, double weightx, double weighty, int gridwidth, int gridheight)
	{
		GridBagConstraints c = new GridBagConstraints();
		if( fill >= 0 ) c.fill = fill;
		if( weightx >= 0 ) c.weightx = weightx;
		if( weighty >= 0 ) c.weighty = weighty;
		if( gridwidth >= -1) c.gridwidth = gridwidth;
		if( gridheight >= -1) c.gridheight = gridheight;
									
		GridBagLayout layout = (GridBagLayout)panel.getLayout();
		layout.setConstraints(component, c);
		panel.add(component);
		return component;
	}

	public List<Gostep> getGolist() {
		return golist;
	}

	public boolean isDisplayHandNumber() {
		return DisplayHandNumber;
	}
	/**
	 * Delegates to matchboard, so it is only usable after initPanel has run.
	 */
	public int getBlackChizi() {
		return matchboard.getBlackChizi();
	}

	/**
	 * Three empty entries, because no clock is shown for an observed match.
	 */
	public String[] getBlackTimeString() {
		return new String[] { "", "", "" };
	}

	public int getBoardSize() {
		return BOARDSIZE;
	}

	public MatchBoard getMatchBoard() {
		return matchboard;
	}

	public String getResultString() {
		return resultString;
	}

	public String getStatusString() {
		return "";
	}

	public String getTieString() {
		return tieString;
	}

	public int getWhiteChizi() {
		return matchboard.getWhiteChizi();
	}
	
	public String[] getWhiteTimeString() {
		return new String[] { "", "", "" };
	}

	/**
	 * Always reports the game as ended, as no moves are ever sent from this view.
	 */
	public boolean isEnd() {
		return true;
	}


	public boolean isGameMatch() {
		return false;
	}

	public boolean isPlayer() {
		return false;
	}

	public boolean isRefreshing() 
	{
		return false;
	}

	public void processMove(String move) 
	{
	}
	
	/**
	 * Requires initPanel to have built inforBoard.
	 */
	public void displayMessage(String msg) {
		inforBoard.setInfor(msg);
	}
	
	public int getRefreshing_where() {
		return 0;
	}
	
	public String getBlackName() {
		return matchbean.getBlackPlayerName();
	}

	public String getWhiteName() {
		return matchbean.getWhitePlayerName();
	}
	
}
