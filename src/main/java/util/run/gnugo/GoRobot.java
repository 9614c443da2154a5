/*
 * Runs a GTP Go engine as a child process through GtpClient and keeps a local Board and GameTree
 * that mirror every move the engine accepts. Text commands enter through handleCommand: some are
 * handled locally, coordinates become a user move followed by an engine reply, and anything else
 * is forwarded to the engine. m_board, m_tree and m_currentNode are shared state that play, undo
 * and initGame update together, so moves must pass through cmdPlay rather than raw engine
 * commands. After moves, undo, resign and quit, the game is scored by the engine and stored
 * through MatchDAO, inserted once and then updated under matchid.
 */
package util.run.gnugo;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.playing.Playing;
import com.brirorio.database.DBException;
import com.brirorio.match.MatchService;
import com.brirorio.match.manmachine.MatchDAO;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.sf.gogui.game.ConstNode;
import net.sf.gogui.game.GameInfo;
import net.sf.gogui.game.GameTree;
import net.sf.gogui.game.Node;
import net.sf.gogui.go.Board;
import net.sf.gogui.go.BoardUtil;
import net.sf.gogui.go.GoColor;
import net.sf.gogui.go.GoPoint;
import net.sf.gogui.go.Move;
import net.sf.gogui.gtp.GtpClient;
import net.sf.gogui.gtp.GtpError;
import net.sf.gogui.gtp.GtpResponseFormatError;
import net.sf.gogui.gtp.GtpUtil;
import net.sf.gogui.sgf.SgfError;
import net.sf.gogui.sgf.SgfReader;
import net.sf.gogui.sgf.SgfWriter;
import net.sf.gogui.util.StringUtil;
import net.sf.gogui.version.Version;

/**
 * The instance is handed to its own GtpClient as the IO callback, so engine output events arrive
 * in the four callback methods below.
 */
public class GoRobot
    implements GtpClient.IOCallback
{
    private final boolean m_verbose;

    private Board m_board;

    private GameTree m_tree;

    /** Instance of GtpClient that runs the Go program. */
    private final GtpClient m_gtp;

    /**
     * Tip of the current line of play in m_tree: play appends a child here and moves onto it, undo
     * steps back to the father, so it must stay in step with m_board.
     */
    private Node m_currentNode;

    private int userid;
    
	private String username;
	/**
	 * 是否保存电脑的对手弈棋过程
	 */
	boolean save = false;
    
    /**
     * Creates GoRobot and runs the given GTP program.
     * @throws Exception 
     */
    public GoRobot(String program, int size, boolean verbose, int userid) throws Exception
    {
    	if (program.equals(""))
        {
            throw new Exception("No program set");
        }
        m_verbose = verbose;
        // The engine is started and queried before initGame, so a failing program throws before
        // any local game state exists.
        m_gtp = new GtpClient(program, null, verbose, this);
        m_gtp.queryProtocolVersion();
        m_gtp.querySupportedCommands();
        initGame(size);
        
        this.userid = userid;
        // This four-argument form always enables database saving; the five-argument form takes the
        // flag from the caller.
        this.save = true;
    }
    
    /**
     * Creates GoRobot and runs the given GTP program.
     * @throws Exception 
     */
    public GoRobot(String program, int size, boolean verbose, int userid, boolean save) throws Exception
    {
    	if (program.equals(""))
        {
            throw new Exception("No program set");
        }
        m_verbose = verbose;
        m_gtp = new GtpClient(program, null, verbose, this);
        m_gtp.queryProtocolVersion();
        m_gtp.querySupportedCommands();
        initGame(size);
        
        this.userid = userid;
        this.save = save;
    }
    
    public Board getBoard(){
    	return m_board;
    }

    public void close()
    {
        m_gtp.close();
        // Blocks until the engine process has ended after close.
        m_gtp.waitForExit();
    }

    public void mainLoop() throws IOException
    {
        // The engine is reset to the current board size before reading input, so each session
        // starts from an empty board.
        newGame(m_board.getSize());
        printBoard();
        BufferedReader reader =
            new BufferedReader(new InputStreamReader(System.in));
        try
        {
            while (true)
            {
                System.out.print("> ");
                String line = reader.readLine();
                if (line == null)
                    return;
                line = line.trim();
                if (line.equals(""))
                    continue;
                // handleCommand returns true only for quit; end of input also ends the loop.
                if (handleCommand(line))
                    return;
            }
        }
        finally
        {
            System.out.println();
        }
    }

    public void receivedInvalidResponse(String line)
    {
        System.out.print(line);
    }

    public void receivedResponse(boolean error, String line)
    {
    }

    public void receivedStdErr(String s)
    {
        // Engine stderr is echoed only when not verbose.
        if (! m_verbose)
            System.err.print(s);
    }

    public void sentCommand(String s)
    {
    }

    private String cmdPlay(GoPoint point)
    {
        StringBuilder response = new StringBuilder();
        // If the engine rejects the user's move, its error text is returned and no engine move is
        // requested.
        if (! cmdPlay(m_board.getToMove(), point, response)){
            return response.toString();
        }
        printBoard();
        return genmove();
    }

    private boolean cmdPlay(GoColor color, GoPoint point,
                            StringBuilder response)
    {
        String command = m_gtp.getCommandPlay(Move.get(color, point));
        // The move is applied locally only after the engine accepts it, so a rejected move leaves
        // both boards unchanged.
        if (! send(command, response))
        {
            System.out.println(command + ":" + response);
            return false;
        }
        play(Move.get(color, point));
        return true;
    }

    private String genmove()
    {
        // The side to move is read before play switches it, so the engine's point is recorded in
        // the right color.
        GoColor toMove = m_board.getToMove();
        String command = m_gtp.getCommandGenmove(toMove);
        StringBuilder response = new StringBuilder();
        if (! send(command, response)){
            System.out.println(response);
            return response.toString();
        }
        try
        {
            // The reply is parsed as a point on this board size; if it cannot be parsed it is only
            // printed, and the raw reply is returned in both cases.
            GoPoint point = GtpUtil.parsePoint(response.toString(),
                                               m_board.getSize());
            System.out.println("Computer move: " + GoPoint.toString(point));
            play(Move.get(toMove, point));
            printBoard();
        }
        catch (GtpResponseFormatError e)
        {
            System.out.println(response);
        }
        return response.toString();
    }

    public  boolean handleCommand(String cmdLine)
    {
    	return handleCommand(cmdLine, new StringBuilder());
    }
        
    public  boolean handleCommand(String cmdLine, StringBuilder return_response)
    {        
    	// Text gathered in this local builder by the named commands is not copied into
    	// return_response; only the rejection branch and the last branch write to the caller's
    	// builder.
    	StringBuilder response = new StringBuilder();
        String[] cmdArray = StringUtil.splitArguments(cmdLine);
        String cmd = cmdArray[0];
        if (cmd.equals("quit"))
        {
        	// Quit stores the game as finished (isLive false) before telling the engine to quit;
        	// returning true tells the caller to drop this robot.
        	saveToDatabase(false);
        	send("quit");
        	return true;
        }
        else if (cmd.equals("genmove"))
        {
            response.append(genmove());
        }
        else if (cmd.equals("help"))
        {
            response.append(help());
        }
        else if (cmd.equals("list"))
        {
            response.append(listCommands());
        }
        else if (cmd.equals("load"))
        {
            response.append(load(cmdArray));
        }
        else if (cmd.equals("newgame"))
        {
            response.append(newGame(cmdArray));
        }
        else if (cmd.equals("save"))
        {
            response.append(save(cmdArray));
        }
        else if (cmd.equals("resign"))
        {
            // Stores the game with result code 1 and value -1; the komi step then gives -1 - 6.5 =
            // -7.5, which is below zero, so the stored result becomes 2.
            saveToDatabase(1,-1f);
            response.append("Quit");
        }
        else if (cmd.equals("robot_turn"))
        {
        	// The user is recorded as White and the engine moves for whichever side is to move.
        	setUserIsWhite();
            response.append(genmove());
        }
        else if (cmd.equals("saveToDatabase"))
        {
            response.append(saveToDatabase(true));
        }
        else if (cmd.equals("undo"))
        {
            // Two undos take back two plies: after a move given as coordinates, that is the user's
            // move and the engine's reply. The game is then stored as still live.
            response.append(undo());
            response.append(undo());
            saveToDatabase(true);
        }
        else if (cmd.equals("setip"))
        {
        	if(cmdArray.length == 2){
        		response.append(setupIP(cmdArray[1]));
        	}
        }
        else if (cmd.equals("username"))
        {
        	if(cmdArray.length == 2){
        		this.username = cmdArray[1];
        		response.append("User's name is " + this.username);
        	}
        }
        else if (GtpUtil.isStateChangingCommand(cmd))	//需要改变棋局状态的指令
        {
            System.out.println("Command not allowed");
            return_response.append("Command not allowed");
        }
        else
        {
        	try{
        		// Any input that parses as a point on this board is taken as the user's move,
        		// answered by the engine and saved as live.
        		GoPoint point =
        				GtpUtil.parsePoint(cmdLine, m_board.getSize());
        		return_response.append(cmdPlay(point));
        		saveToDatabase(true);
        		return false;
        	}catch (GtpResponseFormatError e){}

        	// Input that is not a point is forwarded to the engine as it is.
        	send(cmdLine, response);
        	if (cmdLine.equalsIgnoreCase("pass")){
        		if (!response.toString().equalsIgnoreCase("pass")){
        			saveToDatabase(true);
        		}
        	}
        	System.out.println(response);
        	return_response.append(response);
        }
        return false;
    }

    private String help()
    {
        String text =
            "Enter a move or one of the following commands:\n"
            + "genmove, help, load, list, newgame, save, undo, quit.\n"
            + "GTP commands that change the board state are not allowed.\n"
            + "Other GTP commands are forwarded to the program.\n";
        System.out.print(text);
        return text;
    }

    private void initGame(int size)
    {
        m_board = new Board(size);
        m_tree = new GameTree(size, null, null, null, null);
        // initGame replaces the board, the tree and the current node together, dropping all
        // earlier moves.
        setCurrentNode(m_tree.getRoot());
    }

    private String listCommands()
    {
        try
        {
            m_gtp.querySupportedCommands();
        }
        catch (GtpError e)
        {
        	System.out.println(e.getMessage());
        	return e.getMessage();
        }
        StringBuilder response = new StringBuilder();
        ArrayList<String> commands = m_gtp.getSupportedCommands();
        for (int i = 0; i < commands.size(); ++i) {
        	System.out.println(commands.get(i));
        	// Command names are joined with carriage returns, and each one is also followed by
        	// one.
        	response.append(commands.get(i)).append('\r');
        }
        return response.toString();
    }

	/**
	 * @param sgf
	 * @return
	 */
	public String loadFromString(String sgf) {
		try {
        	// The SGF text is written to a temporary file because load reads from a File; any
        	// exception is printed and reported as "err".
        	File sgfFile = File.createTempFile("RENJI_", ".sgf");
        	FileOutputStream fos = new FileOutputStream(sgfFile);
        	// getBytes uses the platform default charset.
        	fos.write(sgf.getBytes());
        	fos.close();
        	
        	String response = load(sgfFile);
        	
        	return response;
		} catch (Exception e) {
			e.printStackTrace();
			return "err";
		}
	}
    
    private String load(String[] cmdArray)
    {        
        if (cmdArray.length < 2)
        {
            System.out.println("Need filename argument");
            return "Need filename argument";
        }
        // resolveFile gives null when the name resolves outside the save directory or cannot be
        // canonicalized.
        File file = resolveFile(cmdArray[1]);
        if (file == null)
        {
            System.out.println("File not found: " + cmdArray[1]);
            return "File not found: " + cmdArray[1];
        }
        return load(file);
    }

    private String load(File file)
    {
        StringBuilder response = new StringBuilder();
        try
        {
            FileInputStream in = new FileInputStream(file);
            SgfReader reader = new SgfReader(in, file, null, 0);
            String warnings = reader.getWarnings();
            if (warnings != null)
                System.out.print(warnings);
            GameTree tree = reader.getTree();
            GameInfo info = tree.getGameInfo(tree.getRoot());
            // Games with handicap are refused before the engine is touched.
            if (info.getHandicap() > 0)
            {
                System.out.println("Handicap games not supported");
                return "Handicap games not supported";
            }
            // The engine and the local game are reset to the size stored in the SGF before
            // anything is replayed.
            if (! newGame(tree.getBoardSize(), response)){
                return response.toString();
            }
            // The komi from the file is sent to the engine; the reply is ignored.
            send("komi " + info.getKomi());
            ConstNode node = tree.getRoot();
            while (node != null)
            {
                // For each node, setup stones of both colors are placed first, then that node's
                // move, all as ordinary plays through cmdPlay. The first rejection stops the load
                // and returns the engine's error.
                for (GoColor c : GoColor.BLACK_WHITE)
                {
                    for (GoPoint stone : node.getSetup(c))
                    {
                        if (! cmdPlay(c, stone, response)){
                            return response.toString();
                        }
                    }
                }
                Move move = node.getMove();
                if (move != null)
                {
                    if (! cmdPlay(move.getColor(), move.getPoint(), response)){
                        return response.toString();
                    }
                }
                // Only the first child is followed, so just the main line of the file is replayed.
                node = node.getChildConst();
            }
            return "load OK";
        }
        catch (FileNotFoundException e)
        {
            System.out.println("File not found: " + file);
            return "File not found: " + file;
        }
        catch (SgfError e)
        {
            System.out.println("Could not read file " + file + ": "
                               + e.getMessage());
            return "Could not read file " + file + ": "
                               + e.getMessage();
        }
    }

    private boolean newGame(int size)
    {
        return newGame(size, new StringBuilder());
    }

    private boolean newGame(int size, StringBuilder response)
    {
        String command = m_gtp.getCommandBoardsize(size);
        // A null boardsize command is skipped and only clear_board is sent.
        if (command != null
            && ! send(command, response))
        {
            System.out.println(response);
            return false;
        }
        command = m_gtp.getCommandClearBoard(size);
        if (! send(command, response))
        {
            System.out.println(command + ": " + response);
            return false;
        }
        // Local state is reset only after the engine has accepted both commands.
        initGame(size);
        return true;
    }

    private String newGame(String[] cmdArray)
    {
        int size = m_board.getSize();
        if (cmdArray.length > 1)
        {
            try
            {
                // A size argument that is not a number leaves the current size, e.g. "newgame x"
                // on 19x19 restarts at 19.
                size = Integer.parseInt(cmdArray[1]);
            }
            catch (NumberFormatException e)
            {
            }
        }
        StringBuilder response = new StringBuilder();
        // The success flag is ignored; the board is printed and the engine's text returned either
        // way.
        newGame(size, response);
        printBoard();
        return response.toString();
    }

    /**
     * 棋锁落子
     */
    private void play(Move move)
    {
        m_board.play(move);
        Node node = new Node(move);
        m_currentNode.append(node);
        m_currentNode = node;
    }

    private void printBoard()
    {
        System.out.print(BoardUtil.toString(m_board, true));
    }

    private String save(String[] cmdArray)
    {
        File file;
        if (cmdArray.length < 2)
        {
            System.out.println("Make filename argument");
            // With no filename, a random int is used in the name, so it may be negative, e.g.
            // RENJI-42.sgf in the directory from getDir.
            String filename = getDir()
                    +"RENJI"+new Random().nextInt()+".sgf";
            file = new File(filename);
        }
        else
        {
            file = resolveFile(cmdArray[1]);
            if (file == null)
            {
                System.out.println("Write error");
                return "Write error";
            }
        }
        FileOutputStream out;
        try
        {
            out = new FileOutputStream(file);
            // The tree is written from the root with SgfWriter straight to the file.
            new SgfWriter(out, m_tree, "gogui-terminal", Version.get());
            return "Save OK";
        }
        catch (FileNotFoundException e)
        {
            System.out.println("Write error");
            return "Write error";
        }
    }

    private String getSGF(){
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The tree is written to memory and converted to a string with the platform default
        // charset.
        new SgfWriter(out, m_tree, "gogui-terminal", Version.get());
        return out.toString();
    }

	public ArrayList<Gostep> getGostepList() {
		ArrayList<Gostep> list = new ArrayList<>();

		System.out.println("m_board.getNumberMoves()=" +m_board.getNumberMoves());
        // Each move on the board becomes one Gostep with color 1 for Black, 2 for White, and 0
        // otherwise.
        for (int j = 0; j < m_board.getNumberMoves(); j++){
        	Move move = m_board.getMove(j);
        	GoColor gocolor = move.getColor();
        	int color = 0;
        	if (gocolor.isBlackWhite()){
        		if (gocolor == GoColor.BLACK){
        			color = 1;
        		}else if (gocolor == GoColor.WHITE){
        			color = 2;
        		}
        	}
        	GoPoint point = move.getPoint();
    		int x = point == null?-1:point.getX();
    		// x is kept and y is flipped: on 19x19 a GoPoint at y=0 becomes 18. A pass, with no
    		// point, gives x = y = -1.
    		int y = point == null?-1:m_board.getSize() - point.getY() -1;
    		Gostep step = new Gostep(color, x, y);
    		// Steps on handicap points are marked fixed.
    		if (point != null &&m_board.isHandicap(point))
    			step.setFixed();
            System.out.println(j + "="+x+","+y+";"+color);
            
            list.add(step);
        }
		return list;
	}
    
    /**
     * -1 until the first successful saveMatch; from then on the stored id is updated instead of
     * inserting a new match.
     */
    int matchid = -1;
    String userIP;	//用户的IP
    
    boolean manIsBlack = true;
    
    private void setUserIsWhite() {
		manIsBlack = false;
	}

	private String setupIP(String iP) {
    	userIP = iP;
		return "User is at IP:" + iP;
	}


	/**
	 * Stores the match with a result given by the caller instead of asking the engine to score it;
	 * does nothing when save is false.
	 */
	private  String saveToDatabase(int result, float resultNumber) {
    	if (!save) return "Save not set";
    	// Komi is fixed at 6.5 with tiezi 1. When result is 1 the komi is subtracted and a
    	// negative remainder changes the result to 2, e.g. 5 becomes -1.5 and result 2; any other
    	// result gets 6.5 added, e.g. 3 becomes 9.5.
    	int tiezi = 1;
    	float tieNumber = 6.5f;
    	if (result == 1){	//黑赢
    		resultNumber -= tieNumber;
    		if (resultNumber < 0)
    			result = 2;
    	}else{
    		resultNumber += tieNumber;
    	}

	    int handNumber = m_board.getNumberMoves();
        String SGF = getSGF();
        boolean isLive = false;
        try {
        	// The first save inserts the match and keeps the returned id; later saves update that
        	// row.
        	if (matchid == -1){
        		matchid = MatchDAO.saveMatch(userid, "GNUGO", manIsBlack, userIP, result, resultNumber, tiezi, tieNumber, 
        				handNumber, SGF, isLive);
        	}else{
        		MatchDAO.updateMatch(matchid, userid, "GNUGO", manIsBlack, userIP, result, resultNumber, tiezi, tieNumber, 
        				handNumber, SGF, isLive);
        	}
        	return "Save Match to Database is OK, Match's ID = " + matchid 
        			+". The Match is "+ (isLive?"inlive.":"end.");
        } catch (DBException e) {
        	e.printStackTrace();
            return "Save Error";
        }
    }
    private  String saveToDatabase(boolean isLive) {
    	if (!save) return "Save not set";
    	// The engine scores the position with new_score, and only the text before the first "(" is
    	// used to derive the result code and value.
    	String Result = send("new_score");	//取得结果
    	int p = Result.indexOf("(");
    	Result = Result.substring(0, p).trim();
    	int result = MatchService.getResultFrom(Result);
    	float resultNumber = MatchService.getResultNumberFrom(Result);
    	int tiezi = 1;
    	float tieNumber = 6.5f;
    	if (result == 1){	//黑赢
    		resultNumber -= tieNumber;
    		if (resultNumber < 0)
    			result = 2;
    	}else{
    		resultNumber += tieNumber;
    	}

	    int handNumber = m_board.getNumberMoves();
        String SGF = getSGF();
        try {
        	// Same insert-or-update step as in the other overload, with the caller's isLive flag.
        	if (matchid == -1){
        		matchid = MatchDAO.saveMatch(userid, "GNUGO", manIsBlack, userIP, result, resultNumber, tiezi, tieNumber, 
        				handNumber, SGF, isLive);
        	}else{
        		MatchDAO.updateMatch(matchid, userid, "GNUGO", manIsBlack, userIP, result, resultNumber, tiezi, tieNumber, 
        				handNumber, SGF, isLive);
        	}
        	return "Save Match to Database is OK, Match's ID = " + matchid 
        			+". The Match is "+ (isLive?"inlive.":"end.");
        } catch (DBException e) {
        	e.printStackTrace();
            return "Save Error";
        }
    }

    private String send(String cmd)
    {
        StringBuilder sb = new StringBuilder();
        // The success flag is dropped; the text is returned whether it is a reply or an error
        // message.
        send(cmd, sb);
        return sb.toString();
    }
    
    /**
     * 向引擎发送命令
     * @param cmd	
     * @param response
     * @return	是否发送成功
     */
    private boolean send(String cmd, StringBuilder response)
    {
        try
        {
        	// "eval C P" is answered locally through Playing.canMoveto on the current stones and
        	// never reaches the engine. A wrong argument count returns a usage message and still
        	// reports success.
        	if (cmd.startsWith("eval ")){
        		cmd = cmd.substring("eval ".length());
        		String[] cs = cmd.split(" ");
        		if (cs.length != 2)	{
        			response.append("参数格式错误。eval {B|W} D18");
        			return true;
        		}
        		Gostep go = new Gostep(cs[0], cs[1]);
        		Playing.MoveMessage r =Playing.canMoveto(getGostepList(), go.X, go.Y, go.C);
        		response.append(r.getMessage());
        		return true;
        	}
            // Every other command goes to the engine; a GtpError puts its message into response
            // and returns false.
            response.append(m_gtp.send(cmd));
            return true;
        }
        catch (GtpError e)
        {
            response.append(e.getMessage());
            return false;
        }
    }

    private void setCurrentNode(ConstNode node)
    {
        m_currentNode = m_tree.getNode(node);
    }

    private String undo()
    {
    	StringBuilder response = new StringBuilder();
        if (! send("undo", response))
        {
            System.out.println(response);
            return response.toString();
        }
        m_board.undo();
        // The local board and the current tree node step back only after the engine accepts undo.
        m_currentNode = m_currentNode.getFather();
        printBoard();
        return "undo OK";
    }
    
    /**
	 * 
	 * @return 保存棋谱文件的目录（设置 gorobot.dir，缺省为当前目录）
	 */
	private static String getDir() {

		URL url = GoRobot.class.getResource(GoRobotList.class.getSimpleName()+".class");
		String dir = url.getPath().substring(1).replaceAll("%20", " ");
		String classname = GoRobotList.class.getName();
		classname = classname.replaceAll("\\.", "\\/")
				+ ".class";
		
		int p = dir.lastIndexOf(classname);
		if (p >= 0){
			dir = dir.substring(0, p);
			if (dir.endsWith("/classes/")) {
				dir = dir.substring(0, dir.length() - 8);
			}
		} else {
			dir = "/";
		}
		// The result is the gorobot.dir system property, or user.dir when it is unset, with a
		// separator appended.
		dir = System.getProperty("gorobot.dir", System.getProperty("user.dir")) + File.separator;

		return dir;

	}

	private static File resolveFile(String name) {
		try {
			File base = new File(getDir()).getCanonicalFile();
			File file = new File(base, name).getCanonicalFile();
			// Both paths are canonical, so a name such as "../x.sgf" that leaves the base
			// directory yields null.
			return file.toPath().startsWith(base.toPath()) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/*
	 * 输入棋谱，返回最后输赢
	 */
	public static String calcMatchResult(int boardsize, String sgf) throws Exception{
		// A new engine is started for this one call, loads the SGF, answers new_score and is told
		// to quit; the raw score text is returned.
		GoRobot robot = new GoRobot(GoRobotList.gnugtp, boardsize, false, 0);
		robot.loadFromString(sgf);
	    String Result = robot.send("new_score");	//取得结果
	    robot.send("quit");
	    return Result;
	}
	
	/*
	 * 输入棋谱，返回最后输赢
	 */
	public static String calcMatchResult(int boardsize, List<Gostep> list, int num) throws Exception{
		GoRobot robot = new GoRobot(GoRobotList.gnugtp, boardsize, false, 0);
		robot.newGame(boardsize);
		StringBuilder response = new StringBuilder();
		// At most num steps are replayed, and fewer if the list is shorter. A move the engine
		// rejects leaves text in response and the loop continues.
		for(int i=0; i<num && i<list.size(); i++){
			Gostep stp = list.get(i);
			GoPoint gp = GoPoint.get(stp.getX(),stp.getY());
			GoColor gc = stp.isBlack()?GoColor.BLACK:GoColor.WHITE;
			
			robot.cmdPlay(gc, gp, response);
		}
	    String Result = robot.send("new_score");	//取得结果
	    robot.send("quit");
	    return Result;
	}
    /**
     * Reads GTP commands from standard input, sends them to the engine
     * and prints the response and the board.
     */
    public static void main(String[] args) throws Exception
    {
		// The interactive loop uses an engine on a 19x19 board with database saving turned off.
		GoRobot robot = new GoRobot(GoRobotList.gnugtp, 19, false, 0, false);
		
		LineNumberReader reader =
    		new LineNumberReader(new InputStreamReader(System.in));
		
		String line = null;
		while (true) {
			try {
				System.out.print("cmd> ");
				line = reader.readLine();
			} catch (IOException e) {
				System.out.println("错误-" + e.toString() + ":" + e.getMessage());
				line = "";
			}
			if (line == null)// 到文件尾
				return;
			if (line.equals( ""))
				continue;
			if (line.equals( "exit") || line.equals( "quit"))
				break;
			// Each line goes to the engine through send, not handleCommand, so board-changing GTP
			// commands pass through and the local board is not updated.
			String result = robot.send(line);
			System.out.println(result);
			result = robot.send("showboard");
			System.out.println(result);
		}
		System.out.println("Exit!");
		System.exit(0);
    }
}
