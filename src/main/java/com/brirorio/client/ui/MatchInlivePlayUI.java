/*
 * Shows a live match read-only in a tab of the main window and keeps it in step with the server.
 * open() builds or reuses one view per match id while holding the lock on the static map
 * activeTableID. The constructor loads the match and its move list through Responser, lays out the
 * board, information, control and commentary components, then starts a polling thread and
 * registers a consumer with InformationSwitchClient. refreshMatchBoard fetches the move list again
 * and replaces golist only when some move differs, with the AtomicBoolean refreshing keeping calls
 * from overlapping. close() clears validate, which ends polling and makes later refreshes return
 * at once.
 */
package com.brirorio.client.ui;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.parser.ParseException;
import com.brirorio.chessmanual.playing.Playing;
import com.brirorio.client.Main;
import com.brirorio.client.dao.InformationSwitchClient;
import com.brirorio.client.dao.Responser;
import com.brirorio.client.matchinlive.InliveInforBoardPretty;
import com.brirorio.client.matchinlive.MatchPlayinliveInformationConsumer;
import com.brirorio.client.matchinlive.MatchinlivePlayControlBoard;
import com.brirorio.client.matchplayui.MatchBoard;
import com.brirorio.client.matchplayui.MatchInformation;
import com.brirorio.client.matchplayui.TimeCounter;
import com.brirorio.client.ui.element.ClientCommentary;
import com.brirorio.client.ui.element.JPicture;
import com.brirorio.client.ui.element.Message;
import com.brirorio.match.MatchService;
import com.brirorio.match.inlive.MatchInliveBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

import util.ShareLock;

/**
 * Implements MatchInformation so that MatchBoard, InliveInforBoardPretty and
 * MatchinlivePlayControlBoard, each handed this object in initPanel, can query the match through
 * one interface.
 */
public class MatchInlivePlayUI implements MatchInformation { 
    
    
    /**
     * 观看比赛界面，可以播放、对比图形界面不同，观看比赛要判断比赛结束
     */
    JPanel panel; 
    
    /**
     * Assigned only in initMatch, so isEnd, the player names and the status string reflect the
     * match as it was when the view was opened.
     */
    MatchInliveBean matchbean;  
    /**
     * initMatch requires BOARDSIZE to be odd and between 9 and 19; TIEZI and TIENUMBER only feed
     * MatchService.getTieString.
     */
    public int BOARDSIZE, TIEZI;
    float  TIENUMBER;  
    
    public int matchid;
    
    public String tieString, resultString;    
    
    /**
     * Replaced as a whole by refreshMatchBoard and never edited in place here; isBlackTurn,
     * getHandNumber and processMove all read it.
     */
    List<Gostep> golist;  
    
    TimeCounter  timeCounter;
    public final boolean isPlayer = false;
    /**
     * Cleared when loading fails or by close(); open, the polling loop and refreshMatchBoard all
     * check it.
     */
    boolean validate=true;
    String msg="";
    
    ShareLock resourcelock = new ShareLock();
    
    MatchBoard matchboard;   
    
    public InliveInforBoardPretty inforBoard;
    MatchinlivePlayControlBoard controlBoard; 
    
    public ClientCommentary clientCommentary;

    JPicture ads_picture;
    
    /**
     * Keys derived from the match id in initMatch: exchangeresourceid is used for resource
     * notices, system messages and commentary, and updateMatchStatus for status notices carrying
     * the match id as payload.
     */
    public String exchangeresourceid;
    public String updateMatchStatus;

    public boolean DisplayHandNumber=true;

    
  
    /**
     * Static, so it applies to every view; componentResized reads it on each resize, so a change
     * also alters existing views the next time they are resized.
     */
    public static boolean pretty = true;
    
    public static void setPretty(boolean _pretty){
        pretty = _pretty;
    }


    /**
     * The key is the match id; returns null when no view for that match is open.
     */
    public static JPanel getPanel(int tableid)
    {
        return activeTableID.get(tableid);
    }
    
    /**
     * Maps match id to its panel and also serves as the lock shared by open and close, so each
     * match gets at most one open view.
     */
    static Hashtable<Integer,JPanel> activeTableID = new Hashtable<>();       
    static Logger logger = Logger.getLogger(MatchInlivePlayUI.class);

    /**
     * Runs on a new thread so the network loading in the constructor does not block the caller;
     * because the whole build happens under the lock, two concurrent opens for the same id produce
     * one panel.
     */
    public static void open(final int mbid) {
        System.out.println("Player");
        new Thread() {
            @Override
            public void run() {
                synchronized (activeTableID)
                {
                    JPanel op = activeTableID.get(mbid);
                    // An existing panel for this match is reused until close() removes its
                    // map entry; otherwise a new view is built.
                    if (op != null)
                    {
                        Main.mainWindow.selectPanel(op);
                        return;
                    }
        
                    MatchInlivePlayUI mpui = new MatchInlivePlayUI(mbid);
                    // On failure the panel is neither added nor put in the map, so a later open
                    // for the same id tries again.
                    if (!mpui.isValidate())
                    {
                        Message.log("错误",mpui.getMsg(),",atchinliveid="+mbid);
                        return;
                    }
                    Main.mainWindow.addPanel("直播棋局"+mbid, mpui.getPanel());
                    activeTableID.put(mbid, mpui.panel);
                }
            }
        }.start();
    }   

    
    /**
     * initMatch must run before initPanel because the components read the board size and move
     * list; the polling thread and consumer start only once the match loaded.
     */
    public MatchInlivePlayUI(int mbid)
    {
        
        try{
        
        initMatch(mbid);
        }
        catch(Exception e){
            validate = false;
            msg = e.toString();
            e.printStackTrace();
            return;
        }
        
        // initMatch can clear validate without throwing, for example on a bad board size, so the
        // flag is checked again here.
        if (!validate) return;
        initPanel();
        
        new RefreshMatchThread().start();
        
        registerUpdateResouse(); 

    }

   
     public boolean isValidate(){ return validate;}
     public void setValidate(boolean v){ this.validate=false; } 
     public String getMsg(){return msg;}
     
     public JPanel getPanel(){ return panel;}
    
     @Override
    public void close()
    {
        // Taking the same lock as open means a concurrent open sees either the old panel or none;
        // removing the entry lets the next open build a fresh view.
        synchronized (activeTableID)
        {
            // The polling loop only checks this flag between its sleep rounds, so the thread can
            // take up to about 12 seconds to exit.
            setValidate(false);
            activeTableID.remove(matchid);   
        }
    }
    
   
    
    
    /**
     * Returns early without fetching the move list when a check fails, leaving golist null; the
     * constructor then skips initPanel because validate is false.
     */
    void initMatch(int mbid) throws IOException, ParseException
    {
         matchid= mbid;  
        
        exchangeresourceid = "Matchinlive"+mbid;
        updateMatchStatus="MatchinliveStatus"+mbid;
        
        matchbean = Responser.getMatchinlive(mbid);

        BOARDSIZE = matchbean.getBoardSize();
        // For example 19 passes, 18 fails as even and 21 fails as above 19.
        if (BOARDSIZE <9 || BOARDSIZE >19 || BOARDSIZE%2 ==0)
        {
            validate = false;
            msg = "棋盘大小("+BOARDSIZE+")无效，应该为19。" ;
            return ;
        }

        TIEZI = matchbean.getTieZi();
        TIENUMBER = matchbean.getTieNumber();                  
        
        if (matchid<0)
        {
            this.validate = false;
            msg = "对不起，棋局还没开始，你来早了！";
            return;
        }
        tieString = MatchService.getTieString(TIEZI, TIENUMBER);
        // While the match is live a fixed in-play label is used; otherwise the server's result
        // text.
        resultString = matchbean.isInlive()?"对弈中": matchbean.getResultString();

        golist = Responser.getMatchinliveChessmanual(mbid);         
    }
    
    
    void initPanel()
    {
        panel = new JPanel();
                
        matchboard = new MatchBoard(this);
          
        inforBoard = new InliveInforBoardPretty(this);
        controlBoard = new MatchinlivePlayControlBoard(this);
        
        clientCommentary = new  ClientCommentary();
         
        clientCommentary.getComponent().setBorder(BorderFactory.createLineBorder(Color.cyan,1));
        inforBoard.setBorder(BorderFactory.createLineBorder(Color.cyan,1));
        controlBoard.setBorder(BorderFactory.createLineBorder(Color.cyan,1));

        // With a null layout, position and size come only from componentResized, so components
        // stay at zero size until the panel's first resize.
        panel.setLayout(null);
        panel.add(matchboard);
        panel.add(clientCommentary.getComponent()); 
        panel.add(inforBoard);
        panel.add(controlBoard);
        if (pretty){
            panel.setBackground(new Color(0xFF,0xEB,0xC4));
            panel.setOpaque(true);
        }
        
        addPanelEventHandler();  
        // Fills the information board once before the panel is shown.
        inforBoard.refresh(true);
    }
    
    void addPanelEventHandler()
    {
        panel.addComponentListener(new ComponentAdapter(){
            @Override
            public void componentResized(ComponentEvent e)
            {
                // Picks one of five layouts from the panel size and the pretty flag, computes
                // bounds for the four components, then applies them all together.
                int width = panel.getWidth();
                int height = panel.getHeight();
                
                // The control board is 16 pixels high per row, so 2 rows give 32 pixels.
                int controlBoardH = controlBoard.row * 16;
                int boardside = 0 ;
                int matchBoardX = 0, matchBoardY = 0,matchBoardW = 0,matchBoardH=0; 
                int inforBoardX = 0, inforBoardY = 0,inforBoardW = 0,inforBoardH=0; 
                int controlBoardX = 0, controlBoardY = 0,controlBoardW = 0; 
                int commentaryTableX = 0,  commentaryTableY = 0,commentaryTableW = 0,commentaryTableH=0;
                
                Dimension dim = inforBoard.getFixSize();
                if (pretty && dim!=null)
                {
                    // Example with width 1200, height 800, fixed size 300x400 and controlBoardH
                    // 32: info at (900,0) 300x400, control at (900,400), commentary at (900,432)
                    // with height 368.
                    inforBoardX =width- dim.width;   inforBoardY = 0; inforBoardW=dim.width;inforBoardH=dim.height;
                    
                    controlBoardX =inforBoardX;   controlBoardY =inforBoardH; controlBoardW=inforBoardW;
                    
                    commentaryTableX =controlBoardX;   commentaryTableY =inforBoardH+controlBoardH; 
                    commentaryTableW=inforBoardW;
                    commentaryTableH=height-inforBoardH-controlBoardH;
                    
                    int w = width-dim.width ;
                    // Continuing the example, w is 900 and boardside is min(900, 800)-20 = 780;
                    // since w >= height the board sits at x = (900-800)/2+10 = 60, y = 10.
                    boardside = Math.min(w, height)-20 ;
                    
                    matchBoardH = matchBoardW= boardside; 
                    if (w>=height)
                    {
                        matchBoardX = (w-height)/2+10;  matchBoardY = 10;
                    }
                    else
                    {
                        matchBoardX = 10;  matchBoardY = (height-w)/2+10;
                    }
                }
                else if (width > height+100)
                { 
                    // Wide panel: the board fills the full height on the left, and the right
                    // column splits into 17/24 for information plus control and 7/24 for
                    // commentary; at 1000x600 with controlBoardH 32, info is 400x393 and
                    // commentary starts at y 425 with height 175.
                    boardside = height ;
                    matchBoardY = 0;
                    matchBoardX = 0;
                    matchBoardH= matchBoardW = boardside ;

                    inforBoardX = boardside;
                    inforBoardY = 0;
                    
                    inforBoardW = width - boardside ;
                    inforBoardH = boardside*17/24 - controlBoardH;

                    controlBoardX= boardside;
                    controlBoardY =inforBoardH;
                    controlBoardW=inforBoardW;

                    commentaryTableX = boardside;
                    commentaryTableY = inforBoardH+controlBoardH;  
                    commentaryTableW =  inforBoardW;
                    commentaryTableH = boardside*7/24;
                }
                else if (width  < height-100) 
                {  
                    // Tall panel: the board fills the full width on top, and below it the
                    // information board takes the left two thirds while the commentary takes the
                    // right third with the remaining height.
                    int h_w = height-width;
                    boardside = width  ;    
                    matchBoardY = 0;
                    matchBoardX = 0;
                    matchBoardH= matchBoardW = boardside ;

                    inforBoardX = 0;
                    inforBoardY = width;
                    inforBoardW = width*2/3;
                    inforBoardH =  h_w-controlBoardH;

                    controlBoardX= 0;
                    controlBoardY= inforBoardH;
                    controlBoardW=inforBoardW;

                    commentaryTableX = width*2/3;
                    commentaryTableY = width;  
                    commentaryTableW =  width/3;
                    commentaryTableH =  h_w;
                }
                else if (  width>height)
                { 
                    // Near-square and wider than tall: the board is 4/5 of the shorter side,
                    // information and control fill the column to its right down to the full
                    // height, and the commentary sits under the board at the board's width; at
                    // 900x850, w is 680.
                    int w =  Math.min(width, height)*4/5;
                    boardside =  w ;
                    matchBoardY = 0;
                    matchBoardX = 0;
                    matchBoardH= matchBoardW = boardside ;

                    inforBoardX = w;
                    inforBoardY = 0;
                    inforBoardW = width - w;
                    inforBoardH = height - controlBoardH;

                    controlBoardX= w;
                    controlBoardY= inforBoardH;
                    controlBoardW=inforBoardW;
                    
                    commentaryTableX = 0;
                    commentaryTableY = w;  
                    commentaryTableW = w;
                    commentaryTableH =  height-w;
                }
                else 
                {
                    // Near-square and not wider than tall: like the previous case, but the
                    // information board is only as tall as the board and the commentary spans the
                    // full width underneath.
                    int w =  Math.min(width, height)*4/5;
                    boardside =  w;

                    matchBoardY = 0;
                    matchBoardX = 0;
                    matchBoardH= matchBoardW = boardside ;

                    inforBoardX = w;
                    inforBoardY = 0;
                    inforBoardW = width - w;
                    inforBoardH = w - controlBoardH;

                    controlBoardX= w;
                    controlBoardY =inforBoardH;
                    controlBoardW=inforBoardW;

                    commentaryTableX = 0;
                    commentaryTableY = w;  
                    commentaryTableW =  width;
                    commentaryTableH =  height-w;
                }
 
                matchboard.setLocation(matchBoardX, matchBoardY);
                matchboard.setSize(matchBoardW, matchBoardH);
              
                inforBoard.setLocation(inforBoardX, inforBoardY);
                inforBoard.setSize(inforBoardW, inforBoardH);
                                
                controlBoard.setLocation(controlBoardX, controlBoardY);
                controlBoard.setSize(controlBoardW, controlBoardH);
      
                clientCommentary.getComponent().setLocation(commentaryTableX, commentaryTableY); 
                clientCommentary.getComponent().setSize(commentaryTableW, commentaryTableH); 
                System.out.println(commentaryTableW+","+commentaryTableH);
                
                // Refreshes the components once they have their new bounds, so they draw at the
                // new sizes.
                matchboard.refresh(); matchboard.last(); inforBoard.refresh(false); 
                controlBoard.refreshButtonStatus();
            }
        });
    }

    /**
     * Sends both the resource notice and the status notice; notifyResourceUpdated2 sends only the
     * status notice.
     */
    public void notifyResourceUpdated()
    {
        InformationSwitchClient.notifyResourceUpdated(exchangeresourceid);
        InformationSwitchClient.notifyResourceUpdated(updateMatchStatus, String.valueOf(matchid));
    }

    public void notifyResourceUpdated2() {
        InformationSwitchClient.notifyResourceUpdated(updateMatchStatus, String.valueOf(matchid));
    }

    public void sendSystemMessage(String message) {
        InformationSwitchClient.sendSystemMessage(exchangeresourceid, message);
    }

    public void sendCommentary(String commentary) {
        InformationSwitchClient.sendCommentary(exchangeresourceid, commentary);
    }
    
    public static  String letters ="ABCDEFGHJKLMNOPQRSTUVWXYZ";
    
    /////////////////////////////////////////////////////////////////////
     class RefreshMatchThread extends Thread 
     {
         
         /**
          * Atomic because the shutdown hook sets it from another thread.
          */
         AtomicBoolean stop = new AtomicBoolean(false);
         @Override
         public void run() {
             
             Main.addShutdownHook(new Thread("停止自动刷新直播棋局进程id="+matchid)
             {
                 @Override
                 public void run()
                 {
                    stop.set(true);
                 }
             });
             
            // Refreshes only when the last refresh is more than 2 seconds old and at least one
            // refresh has already finished (refresh_timestamp > 0), so polling does nothing until
            // refreshMatchBoard has completed once by another path.
            while(!stop.get() && MatchInlivePlayUI.this.isValidate())
            {
                long delta = System.currentTimeMillis() - refresh_timestamp;
                 if (delta>2* 1000/*一段时间没有操作*/ && refresh_timestamp>0) 
                    refreshMatchBoard();   
                 // Sleeps up to 40 x 300 ms = 12 seconds, waking early only when stop is set, so
                 // in practice refreshes come about every 12 seconds.
                 for(int nloop = 0; nloop<40  && !stop.get() ; nloop++)
                        try{  Thread.sleep(300);}catch(Exception e){}
            }
         }
     }

    @Override
    public void sendCommand(final String move,final boolean subTime) {
        new Thread(){
            @Override
            public void run()
            {
                String result="OK";
                try
                {
                    notifyResourceUpdated2(); 
                } catch (Exception e1){ logger.error("发送命令"+result, e1); }
                
                if (!result.equalsIgnoreCase("OK")) inforBoard.setInfor(move+": "+result);
                refreshMatchBoard();
            }
        }.start();
        
    }
    
    /**
     * Zero until the first refresh completes; RefreshMatchThread relies on that to hold off
     * polling.
     */
    long refresh_timestamp=0;
    /**
     * Set for the duration of refreshMatchBoard so a second call while one is running returns at
     * once; isRefreshing exposes it.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    MatchPlayinliveInformationConsumer consumer;
    
    void registerUpdateResouse()
    {    
        // Kept in a field so unregisterResource can remove the same consumer later.
        consumer = new MatchPlayinliveInformationConsumer(this);
        InformationSwitchClient.registerConsumer(consumer);
    }

    @Override
    public int getHandNumber() {
        List<Gostep> list = getGolist();
        // Returns 0 for a null or empty move list, otherwise the number of moves.
        if (list==null || list.isEmpty()) return 0;
        return golist.size();
    }

    /**
     * Counts the moves whose color matches; processMove uses 1 for black and 2 for white, so
     * colors 1,2,1 give 2 for color 1.
     */
    public int getHandNumber(int color) {
        List<Gostep> list = getGolist();

        if (list==null || list.isEmpty()) return 0;

        int count = 0;
        for (Gostep go : list)
             if (go.getC()==color )  count ++;
        return count;
    }
    
    void unregisterResource()
    {
        if (consumer!=null)InformationSwitchClient.unregisterConsumer(consumer);
    }

    /**
     * Progress marker set to 0, 2, 4 and 5 as refreshMatchBoard advances, so after a failure it
     * shows the last step reached; it stays 5 after a successful run.
     */
    int refresh_where=0;

    @Override
    public int getRefreshing_where() { return refresh_where; };

    public void refreshMatchBoard()
    {
        if (!validate) return;

        // A call made while another refresh runs is dropped, not queued.
        if(refreshing.getAndSet(true))return;
        try {
            refresh_where = 0;
            
            List<Gostep> new_golist =Responser.getMatchinliveChessmanual(matchid);

            // Lists of different size count as changed; for example 120 old moves against 121 new
            // ones replace the list without comparing moves.
            boolean same = (this.golist.size() == new_golist.size());
            refresh_where = 2;
            
            if (same)
            {
                // With equal sizes each move's color, X and Y are compared in order, and the first
                // difference marks the list as changed.
                for(int index=0;index<this.golist.size();index++)
                {
                    Gostep oldgo = this.golist.get(index);
                    Gostep newgo = new_golist.get(index);
                    if (oldgo.getC()!= newgo.getC() || oldgo.getX()!= newgo.getX() || oldgo.getY()!= newgo.getY())
                    { same = false; break;}
                }
            }

            refresh_where = 4;
            if (!same)
            {
                // 如果不相等，就重得新刷;
                this.golist = new_golist;
                matchboard.refresh(); matchboard.last(); inforBoard.refresh(false); 
                controlBoard.refreshButtonStatus();
            }
            refresh_where = 5;
            // Reached only when the fetch and comparison succeed, so a failed refresh leaves the
            // timestamp unchanged for the polling check.
            refresh_timestamp= System.currentTimeMillis();
            // The information board and buttons are refreshed on every successful pass, even when
            // the moves are unchanged.
            this.inforBoard.refresh(true);
            controlBoard.refreshButtonStatus();
        } 
        catch (Exception e) 
        { Message.log("错误", e.toString());   } 
        finally  { refreshing.set(false);  }
    }   
    
    @Override
    public List<Gostep> getGolist() { return golist; }
    
    public static <T extends JComponent> T addComponent(JPanel panel,T component,int fill,double weightx,double weighty,int gridwidth)   
    {

        // Delegates to UIHelper.addComponent with a fixed final argument of -2.
        return UIHelper.addComponent(panel, component, fill,weightx,weighty,gridwidth,-2);
    }

    @Override
    public boolean isDisplayHandNumber() {
        return DisplayHandNumber;
    }

    @Override
    public int getBlackChizi() {
        return matchboard.getBlackChizi();
    }

    @Override
    public int getWhiteChizi() {
        return matchboard.getWhiteChizi();
    }

    @Override
    public String getResultString() {
        return this.resultString;
    }

    @Override
    public String getTieString() {
        return this.tieString;
    }

    @Override
    public void displayMessage(String msg) {

        this.inforBoard.setInfor(msg);
    }

    @Override
    public boolean isPlayer() {  return isPlayer;}

    @Override
    public boolean isRefreshing() { return refreshing.get(); }

    @Override
    public boolean isEnd() {
        // Based on the match data loaded at open time, which refreshes do not reload.
        return !matchbean.isInlive();
    }

    @Override
    public int getBoardSize() { return BOARDSIZE; }

    @Override
    public void processMove(String move)
    {
        String result=move+": ";
        try{
            Gostep stp =  new Gostep(isBlackTurn()?1:2,move,true); 
            Playing.MoveMessage msg =Playing.canMoveto(golist, stp.X,stp.Y, stp.C);
            if (!msg.isCan())
            {
                result += msg.getMessage();
                inforBoard.setInfor(result);
                return;
            }
            // A legal move is not added to golist here; only notices are sent, and the following
            // refresh picks up whatever the server holds.
            notifyResourceUpdated();
        }catch (Exception e1){  
            // An exception is appended to the message, which is then logged, shown and followed by
            // a refresh like a successful move.
            result += "sendRemoteCommand:matchid="+matchid+" "+e1.toString();
            e1.printStackTrace();
        }

        Message.log("棋盘","点击棋盘"+result); 
        inforBoard.setInfor(result);
        refreshMatchBoard();
    }

    @Override
    public MatchBoard getMatchBoard() { return this.matchboard; }
    @Override
    public String getBlackName() { return matchbean.getBlackPlayerName();   }

    @Override
    public String getStatusString() { return matchbean.isInlive()?"对弈中":"对弈结束";   }

    @Override
    public String getWhiteName() { return matchbean.getWhitePlayerName(); }

    @Override
    public boolean isBlackTurn()
    {
        // Black moves when there are no moves yet or the last move has color 2; if the last move
        // has color 1 it is white's turn.
        if (golist.size()==0 || golist.get(golist.size()-1).C==2)
            return true;
        return false;
    }

    @Override
    public boolean isMyturn() {
        // Always true, so the viewer's board never treats clicks as out of turn.
        return true;
    }

    @Override
    public boolean isGameMatch() { return false;  }

    @Override
    public String[] getBlackTimeString() {
        // No clock is kept for live viewing, so both sides get three empty strings.
        return new String[]{"","",""};
    }
    @Override
    public String[] getWhiteTimeString() {
        return new String[]{"","",""};
    }
}
