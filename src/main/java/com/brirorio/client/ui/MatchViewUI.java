/*
 * Shows a read-only view of one recorded match, fetched by id, either as a tab in the main window
 * or as a modal dialog. The private constructor loads the match record, both players, board
 * settings and the parsed move record, then builds the panel; if loading throws, the instance is
 * only marked invalid with the exception text, and both openers check that before showing
 * anything. The panel holds three boards placed by hand on every resize, with sizes that depend on
 * the panel's shape and the static pretty flag. A static table keyed by match id stops one match
 * from being opened twice in the main window, and close removes its entry. The MatchInformation
 * methods report a finished game with no player to move and no clocks.
 */
package com.brirorio.client.ui;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Prograss;
import com.brirorio.chessmanual.parser.ChessmanualParser;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.client.Main;
import com.brirorio.client.dao.ClientUser;
import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.matchplayui.InforBoard;
import com.brirorio.client.matchplayui.InforBoardPretty;
import com.brirorio.client.matchplayui.MatchBoard;
import com.brirorio.client.matchplayui.MatchInformation;
import com.brirorio.client.matchplayui.MatchViewControlBoard;
import com.brirorio.client.matchplayui.TimeCounter;
import com.brirorio.client.ui.element.MatchPlayInforPanel;
import com.brirorio.client.ui.element.Message;
import com.brirorio.match.MatchService;
import com.brirorio.match.manman.MatchBean;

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
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 查看人人引擎的棋局
 */
public class MatchViewUI implements MatchInformation
{
    static Logger logger=Logger.getLogger(MatchViewUI.class);
    public ClientUser myself;
    public ClientUser blackUser;
    public ClientUser whiteUser;
    JPanel panel;
    MatchBean matchbean;
    public int BOARDSIZE;
    int TIEZI;
    float TIENUMBER;
    public int matchid;
    public String tieString;
    public String resultString;
    Prograss weiqi;
    List<Gostep> golist;
    TimeCounter timeCounter;
    /**
     * Cleared when initMatch throws, so callers can tell a failed load from a usable viewer.
     */
    boolean validate=true;
    String msg="";
    /**
     * Chooses how close() disposes of the panel: as a main-window tab or by closing the enclosing
     * window.
     */
    boolean isOpenOnMainWindow;

    public static boolean pretty=true;
    /**
     * Only panels opened through openOnMainWindow are stored here, keyed by match id; dialogs
     * never are.
     */
    static Hashtable<Integer,JPanel>matchPanellist=new Hashtable<Integer, JPanel>();
    /**
     * @return 已经打开的棋盘布局
     */
    public static JPanel getPanel(int match_id)
    {
        return matchPanellist.get(match_id);
    }
    
    /**
     * @param _pretty 设置显示样式
     */
    public static void setPretty(boolean _pretty)
    {
    	pretty=_pretty;
    }

    /**
     * 在主窗口中打开棋局.防止开启两个相同的棋局进行查看
     */
    public static void openOnMainWindow(int matchid)
    {
        // Holding the table's lock across the lookup, the construction and the put keeps two calls
        // for the same id from both adding a tab.
        synchronized(matchPanellist)
        {
            JPanel op= matchPanellist.get(matchid);
            if (op!=null)
            {
                Main.getMainWindow().selectPanel(op);
                return;
            }
            MatchViewUI mvui =new MatchViewUI(matchid,true);
            // A failed load leaves panel null, because initPanel never ran, so it is logged and
            // nothing is added or registered.
            if (!mvui.isValidate())
            {
            	Message.log("错误", mvui.getMsg(), "matchid="+matchid);
            	logger.error(mvui.getMsg()+" matchid="+matchid,new Exception());
                return;
            }
            Main.getMainWindow().addPanel("棋局"+matchid ,mvui.getPanel());
            matchPanellist.put(matchid,mvui.getPanel());
        }

    }

    /**
     * 查看人人引擎棋局
     */
    public static void openAsDialogue(int matchid)
    {

        // Dialogs skip the duplicate check, so each call loads and builds a fresh viewer.
        MatchViewUI mvu= new MatchViewUI(matchid,false);
        if (!mvu.isValidate())
        {
        	Message.log("错误", mvu.getMsg(), "matchid="+matchid);
        	logger.error(mvu.getMsg()+" matchid="+matchid,new Exception());
            return;
        }
        JDialog frame=new JDialog();
        frame.setTitle(mvu.getBlackName()+"-"+mvu.getWhiteName());
        Dimension dimension= Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog is 90% of the screen height and 1.45 times as wide as it is high; for a
        // 1080-pixel-high screen, h=972 and w=1409.
        int h= (int)(dimension.height*0.9);
        int w= (int)(h*1.45);
        // Being modal, setVisible(true) below blocks the caller until the dialog is closed.
        frame.setModal(true);
        JPanel panel=mvu.getPanel();
        GridBagLayout layout=new GridBagLayout();
        frame.setLayout(layout);
        frame.setResizable(false);
        GridBagConstraints c=new GridBagConstraints();
        c.fill=GridBagConstraints.BOTH;
        c.weighty=1;
        c.weightx=1;
        // REMAINDER gives the panel a whole row to itself, and the weights of 1 let it fill the
        // dialog.
        c.gridwidth=GridBagConstraints.REMAINDER;
        layout.setConstraints(panel,c);
        frame.add(panel);
        frame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE );
        frame.doLayout();
        frame.setSize(w,h);
        // Centred across the screen and placed a third of the way down the spare height; on
        // 1920x1080 with w=1409 and h=972 this is x=255, y=36.
        frame.setLocation((dimension.width-w)/2,(dimension.height -h)/3);
        frame.setBackground(new Color(0xffebc4));
        frame.setVisible(true);
    }


    private MatchViewUI(int mid,boolean openONWindow)
    {
        isOpenOnMainWindow =openONWindow;
        matchid=mid;
        try
        {
            // Any exception from loading, including runtime ones, is caught here and turned into
            // the invalid state instead of escaping to the opener.
            initMatch(matchid);
        }
        catch (Exception e)
        {
            validate=false;
            msg=e.toString();
            logger.error(e);
            return;
        }
        if(!validate)
            return;
        // Reached only after a successful load, so a failed instance has no panel.
        initPanel();

    }

    public boolean isValidate()
    {
        return validate;
    }
    public void setValidate(boolean v)
    {
        validate=false;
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
     * The main-window case removes the table entry under the same lock used for opening, so a
     * later open of the same id builds a new viewer.
     */
    @Override
    public void close()
    {
    	setValidate(false);
        if (isOpenOnMainWindow)
        {
            synchronized(matchPanellist)
            {
                matchPanellist.remove(matchid);
                Main.getMainWindow().closePanel(panel);
            }
        }
        else
        {
           UIHelper.closeWindow(panel);
        }
    }

    /**
     * 初始化比赛数据
     *
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    void initMatch(int matchid) throws UnsupportedEncodingException, IOException, ParseException
    {
        // Set first; sendSystemMessage and sendCommentary use it as their channel key, for example
        // "Match42" for match 42.
        exchangeresourceid ="Match"+matchid;
        matchbean =Responser.getRemoteManManMatch(matchid);
        myself=Main.getMyself();
        blackUser =Responser.getRemoteClientUser(matchbean.getBlackUserID());
        whiteUser =Responser.getRemoteClientUser(matchbean.getWhiteUserID());
        BOARDSIZE= matchbean.getBoardSize();
        TIEZI= matchbean.getTiezi();
        TIENUMBER= matchbean.getTieNumber();
        tieString= MatchService.getTieString(TIEZI,TIENUMBER);
        resultString= matchbean.getResultString();
        // The stored move record is parsed and then flattened into the step list read by
        // getGolist; a ParseException propagates to the constructor and marks the viewer invalid.
        weiqi=new ChessmanualParser(matchbean.getChessManual()).start_parser();
        golist=Gostep.fromPrograss(weiqi);
    }

    MatchBoard matchboard;
    public MatchPlayInforPanel inforBoard;
    public MatchViewControlBoard controlBoard;
    public String exchangeresourceid;
    public String updateresourceid;
    /**
     * 初始化面板
     */
    void initPanel()
    {
        panel =new JPanel();
        matchboard=new MatchBoard(this);

        inforBoard= pretty?new InforBoardPretty(this, false):new InforBoard(this, false);
        controlBoard= new MatchViewControlBoard(this);
        matchboard.setBorder(BorderFactory.createLineBorder(Color.cyan,1));
        inforBoard.setBorder(BorderFactory.createLineBorder(Color.cyan,1));
        controlBoard.setBorder(BorderFactory.createLineBorder(Color.cyan,1));
        panel.setLayout(null);
        panel.add(matchboard);
        panel.add(inforBoard);
        panel.add(controlBoard);
        addPanelEventHandler();
        inforBoard.refresh(true);
    }


    public boolean DisplayHandNumber=true;

    /**
     * 侦听窗口变化
     */
    void addPanelEventHandler()
    {
        panel.addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                int w = panel.getWidth();
                int h = panel.getHeight();
                // The control board is 16 pixels per row, for example 80 for 5 rows; every branch
                // below gives it that height.
                int controlboardHeight = controlBoard.row * 16;
                int matchX=0,matchY=0,matchW=0,matchH=0;
               	int inforX=0,inforY=0,inforW=0,inforH=0;
               	int controlX=0,controlY=0,controlW=0;
                Dimension  dim= inforBoard.getFixSize();
                
                // The info board keeps its fixed size at the right edge with the control board
                // under it at the same width. The square match board is centred in the remaining
                // width with a 4-pixel margin: 1200x800 with a 300x500 info size gives w=900,
                // side=792, matchX=54, matchY=4.
                if(pretty&&dim!=null)//当固定大小的inforboard存在时
                {
                	inforX=w-dim.width;
                	inforY=0;
                	inforW=dim.width;
                	inforH=dim.height;	
                	controlX=inforX;
                	controlY=inforH;
                	controlW=inforW;
                	w=w-dim.width;
                	int side=Math.min(w, h)-8;//matchboard的边长	
                	matchW=matchH=side;
                	if(w>=h)
                	{
                		matchX=(w-h)/2+4;
                		matchY=4;
                	}
                	else
                	{
                		matchX=4;
                		matchY=(h-w)/2+4;			
                	}		
                }
                else if (w > h+100)//宽屏
                {
                	int side=h;//matchBoard边长
                	matchX=matchY=0;//左上角坐标
                	matchW=matchH=side;//宽加高
                	inforX=side;
                	inforY=0;
                	inforW=w-side;
                	inforH=side*17/24-controlboardHeight;	
                	controlX=side;
                	controlY=inforH;
                	controlW=inforW;		
                }
                else if (w < h-100)//长屏
                {
                    int side=w;//matchBoard边长
                	matchX=matchY=0;//左上角坐标
                	matchW=matchH=side;//宽加高
                	inforX=0;
                	inforY=side;
                	inforW=side*2/3;
                	inforH=h-side-controlboardHeight;//剩下的高度
                	controlX=0;
                	controlY=inforY+inforH;//紧接在inforBoard下方
                	controlW=inforW;//控制板高度固定，因此只计算宽度与x坐标		
                } 
                else if (w > h)//宽大于高
                {      
                	int side=4*Math.min(w, h)/5;//matchBoard边长
                	matchX=matchY=0;//左上角坐标
                	matchW=matchH=side;//宽加高
                	inforX=side;
                	inforY=0;
                	inforW=w-side;//剩下的宽度
                	inforH=h-controlboardHeight;//剩下的高度	
                	controlX=side;
                	controlY=inforH;
                	controlW=inforW;
                } 
                else //高大于等于宽
                {
                	// For example, 800x850 gives side=640, inforW=160 and inforH=850-80=770
                	// with 5 control rows.
                	int side=4*Math.min(w, h)/5;//matchBoard边长
                	matchX=matchY=0;//左上角坐标
                	matchW=matchH=side;//宽加高
                	inforX=side;
                	inforY=0;
                	inforW=w-side;//剩下的宽度
                	inforH=h-controlboardHeight;//剩下的高度
                	controlX=side;
                	controlY=inforH;
                	controlW=inforW;
                }
                matchboard.setLocation(matchX, matchY);
		     	matchboard.setSize(matchW, matchH);
		     	inforBoard.setLocation(inforX,inforY);
		     	inforBoard.setSize(inforW,inforH);
		     	controlBoard.setLocation(controlX,controlY);
		     	controlBoard.setSize(controlW, controlboardHeight);	          
		        // Queued on the event thread so drawing runs after this handler returns, once the
		        // new bounds set above are in place.
		        SwingUtilities.invokeLater(new Runnable()
		        {
		         @Override
		         public void run()
		            {
		             matchboard.drawBoard();
		            }
		        });
            }
        });

    }

    public void sendSystemMessage(String message)
    {
        InformationSwitchClient.sendSystemMessage(exchangeresourceid, message);
    }

    public void sendCommentary(String commentary)
    {
        InformationSwitchClient.sendCommentary(exchangeresourceid, commentary);
    }
    public AtomicBoolean CanPutDownMan=new AtomicBoolean(true);
    /**
     * A viewer never lets the local user move; sendCommand and processMove do nothing, and
     * isPlayer is false.
     */
    @Override
    public boolean isMyturn()
    {
        return false;
    }

    @Override
    public boolean isBlackTurn()
    {
        return false;
    }

    public static String letters="ABCDEFGHJKLMNOPQRSTUVWXYZ";


    @Override
    public void sendCommand(String move, boolean subTime)
    {

    }
    /**
     * Null or empty step lists give 0; otherwise this is the number of recorded steps.
     */
    @Override
    public int getHandNumber()
    {
        List<Gostep> list=getGolist();
        if (list==null ||list.isEmpty())
            return 0;

            return golist.size();

    }
    /**
     * Counts the steps whose getC() equals the argument, with 0 for a null or empty list.
     */
    public int getHandNumber(int color)
    {
        List<Gostep> list=getGolist();
        if (list==null ||list.isEmpty())
            return 0;

        int count=0;
        for (Gostep go:list)
        {
            if (go.getC()==color)
                count++;
        }
        return count;

    }

	/**
	 * Adds the component with a default gridheight, delegating to the full form below.
	 */
	public static <T extends JComponent> T addComponent(JPanel panel, T component, int fill, double weightx, double weighty, int gridwidth)
    {
       // -2 leaves gridheight at its default
       return addComponent(panel, component, fill, weightx, weighty, gridwidth, -2);
    }
	
    /**
     * Negative arguments act as "keep the default": fill and weights are applied only when at
     * least 0, and the grid spans only when at least -1, which still admits RELATIVE (-1) and
     * REMAINDER (0). The panel must use a GridBagLayout or the cast fails. Returns the component
     * for chaining.
     */
    public static <T extends JComponent> T addComponent(JPanel panel, T component, int fill, double weightx, double weighty, int gridwidth,int gridheight)
    {
        GridBagConstraints c=new GridBagConstraints();
        if (fill>=0)
        c.fill=fill;
        if (weightx>=0)
        c.weightx=weightx;
        if (weighty>=0)
        c.weighty=weighty;
        if (gridwidth>=-1)
        c.gridwidth=gridwidth;
        if (gridheight>=-1)
        c.gridheight=gridheight;
        GridBagLayout layout=(GridBagLayout) panel.getLayout();
        layout.setConstraints(component,c);
        panel.add(component);
        return component;
    }

    @Override
    public List<Gostep> getGolist()
    {
        return golist;
    }

    @Override
    public boolean isDisplayHandNumber()
    {
        return DisplayHandNumber;
    }

    @Override
    public int getBlackChizi()
    {
        // Capture counts come from the match board rather than from the loaded record.
        return 	matchboard.getBlackChizi();
    }


    @Override
    public String[] getBlackTimeString()
    {
        // No clock runs for a finished match, so both time arrays hold three empty strings.
        return new String[]{"","",""};
    }

    @Override
    public int getBoardSize()
    {
        return BOARDSIZE;
    }

    @Override
    public MatchBoard getMatchBoard()
    {
        return matchboard;
    }

    @Override
    public String getResultString()
    {
        return resultString;
    }

    @Override
    public String getStatusString()
    {
        return "";
    }

    @Override
    public String getTieString()
    {
        return tieString;
    }

    @Override
    public int getWhiteChizi()
    {
        return matchboard.getWhiteChizi();
    }

    @Override
    public String[] getWhiteTimeString()
    {
        return new String[]{"","",""};
    }

    @Override
    public boolean isEnd()
    {
        // Reported as finished in every case, whatever the loaded result string says.
        return true;
    }

    @Override
    public boolean isGameMatch()
    {
        // A site game id of 0 or more, zero included, marks a game match.
        if (matchbean.getSiteGameID()  >=0)
            return true;
        else
            return false;
    }

    @Override
    public boolean isPlayer()
    {
        return false;
    }

    @Override
    public boolean isRefreshing()
    {
        return false;
    }

    @Override
    public void processMove(String chessManualNode)
    {

    }

    @Override
    public void displayMessage(String msg)
    {
        // Messages go to the info board's text area.
        inforBoard.setInfor(msg);
    }

    @Override
    public int getRefreshing_where()
    {
        return 0;
    }

	@Override
	public String getBlackName() {
		// The full player names also make up the dialog title in openAsDialogue.
		return blackUser.getAllName();
	}

	@Override
	public String getWhiteName() {
		return whiteUser.getAllName();
	}

}
