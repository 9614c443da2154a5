/*
 * Loads head-to-head results between players from the database, finds lopsided rivalries, and
 * searches them for dominance cycles, where each player in the cycle beats the next and the last
 * beats the first. It can then draw a cycle as a still image or as a rotating animated GIF. calc
 * runs three stages in a fixed order, each reading the state the previous one left behind:
 * calcWeight fills saved_list and crossht, makePlayer_Loser builds playerlist and ht from them,
 * and searchCircle fills circlelist. The lookup and drawing methods read crossht, so they return
 * real data only after calc has run.
 */
package com.brirorio.statistics;

import com.brirorio.database.Database;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

import util.image.gif.AnimatedGifEncoder;

public class PlayerCrossWeight {

    /**
     * An ordered path of players in which each player appears in the previous player's loser list.
     * When the path is recorded as a cycle, the first player is also in the last player's loser
     * list.
     */
    public static class Circle{
    	Vector<Player> vector = new Vector<Player>();
        void addPlayer(Player p){
        	vector.add(p);
        }
        
        public int size(){
        	return vector.size();
        }
        
        public Player getPlayer(int index){
        	return vector.elementAt(index);
        }
        
        Player getLastPlayer(){
        	return vector.lastElement();
        }
        
        int indexOf(Player o){
        	return vector.indexOf(o);
        }
        
        void removeLast(){
        	vector.remove(vector.size() - 1);
        }
        
        @Override
        public Circle clone()
        {
        	Circle c = new Circle();
        	// The Vector is copied shallowly, so a recorded cycle keeps its own order while the
        	// search keeps adding and removing players on the working circle. The Player objects
        	// themselves are shared.
        	c.vector = (Vector<Player>)vector.clone();
        	return c;
        }
    }
    
	/**
	 * Head-to-head record for one pair of players. When calcWeight builds it, Player1 is always
	 * the player with the lower ID.
	 */
	static class CrossWeight{
		int Player1ID;
		int Player2ID;
		String Player1Name;
		String Player2Name;
		int Player1VictoryCount;
		int Player2VictoryCount;
        
		int count;
		float weight;
		float victoryRatio;
		float victoryRatio1;
		float victoryRatio2;
		
        public CrossWeight(int Player1ID, String Player1Name, int Player2ID, String Player2Name)
        {
        	this.Player1ID = Player1ID;
        	this.Player1Name = Player1Name;
        	this.Player2ID = Player2ID;
        	this.Player2Name = Player2Name;
        	this.Player1VictoryCount = 0;
        	this.Player2VictoryCount = 0;
        }
		public int getPlayer1ID() {
			return Player1ID;
		}

		public void setPlayer1ID(int player1ID) {
			Player1ID = player1ID;
		}

		public int getPlayer2ID() {
			return Player2ID;
		}

		public void setPlayer2ID(int player2ID) {
			Player2ID = player2ID;
		}
		public String getPlayer1Name() {
			return Player1Name;
		}

		public void setPlayer1Name(String player1Name) {
			Player1Name = player1Name;
		}
		public String getPlayer2Name() {
			return Player2Name;
		}

		public void setPlayer2Name(String player2Name) {
			Player2Name = player2Name;
		}

		public int getPlayer1VictoryCount() {
			return Player1VictoryCount;
		}

		public void setPlayer1VictoryCount(int player1VictoryCount) {
			Player1VictoryCount = player1VictoryCount;
		}

		public int getPlayer2VictoryCount() {
			return Player2VictoryCount;
		}

		public void setPlayer2VictoryCount(int player2VictoryCount) {
			Player2VictoryCount = player2VictoryCount;
		}
		
		/**
		 * Call this only after both victory counts are final. For example, 7 wins to 3 gives count
		 * 10, delta 4, weight 16/10 = 1.6, victoryRatio 40 (a percentage) and per-player ratios
		 * 0.7 and 0.3. Entries made by calcWeight exist only if a query returned a row for the
		 * pair, so count is at least 1.
		 */
		void calc(){
			count = Player1VictoryCount + Player2VictoryCount;
			int delta = Player1VictoryCount - Player2VictoryCount;
			weight = (float)delta * delta / count;
			victoryRatio = Math.abs(delta) * 100.0f / count;
			victoryRatio1 = (float)Player1VictoryCount / count;
			victoryRatio2 = (float)Player2VictoryCount/ count;
		}

		public int getCount() {
			return count;
		}
		
		public float getWeight() {
			return weight;
		}

		public float getVictoryRatio() {
			return victoryRatio;
		}

		public float getPlayer1VictoryRatio() {
			return victoryRatio1;
		}

		public float getPlayer2VictoryRatio() {
			return victoryRatio2;
		}

		
		/**
		 * Sort 0 always puts Player1's count first. Sort 1 puts the smaller count first and sort 2
		 * the larger. For example, with 7:3, sort 1 gives "3:7" and sort 2 gives "7:3". On a tie,
		 * sorts 1 and 2 fall to the else branch and put Player2 first.
		 */
		String getVictoryCountDescription(int sort){
			String desc = null;
			
			if(sort == 0
			|| (sort == 1 && getPlayer1VictoryCount() < getPlayer2VictoryCount())
			|| (sort == 2 && getPlayer1VictoryCount() > getPlayer2VictoryCount())){
				desc = String.format("%1$d:%2$d", getPlayer1VictoryCount(), getPlayer2VictoryCount());
			}else{
				desc = String.format("%1$d:%2$d", getPlayer2VictoryCount(), getPlayer1VictoryCount());
			}
			
			return desc;
		}

		String getVictoryRatioDescription(int sort){
			String desc = null;
			
			if(sort == 0
			|| (sort == 1 && getPlayer1VictoryCount() < getPlayer2VictoryCount())
			|| (sort == 2 && getPlayer1VictoryCount() > getPlayer2VictoryCount())){
				// The ratios are fractions, so multiplying by 100 prints percentages to one
				// decimal place, for example "70.0:30.0".
				desc = String.format("%1$.1f:%2$.1f", getPlayer1VictoryRatio()*100, getPlayer2VictoryRatio()*100);
			}else{
				desc = String.format("%1$.1f:%2$.1f", getPlayer2VictoryRatio()*100, getPlayer1VictoryRatio()*100);
			}
			return desc;
		}
	}
	
	/**
	 * saved_list keeps pairs in the order they were created. crossht indexes the same objects by
	 * "lowID_highID", and every lookup builds its key in that order.
	 */
	ArrayList<CrossWeight> saved_list = new ArrayList<CrossWeight>();
	Hashtable<String, CrossWeight> crossht = new Hashtable<String, CrossWeight>();
	float saved_totalWeight = -1.0f;
	
	void calcWeight(){
		Database database = null;
		saved_list.clear();
		crossht.clear();
		
		try{
			database = new Database();
			database.setAutoCommit(false);
			
			// Template with the color of p1, the color of p2 and a result code. The condition
			// p1.ID < p2.ID orders each pair, so grouping gives at most one row per pair per
			// query.
			String sql_format = "select p1.ID, p1.Name, p2.ID, p2.Name, COUNT(*) "
				+ "from Player p1, Player p2, Match m " 
				+ "where " 
				+ "p1.ID < p2.ID "
				+ "and p1.ID = m.%1$sPlayerID "
				+ "and p2.ID = m.%2$sPlayerID "
				+ "and m.Result = %3$d "
				+ "group by p1.ID, p1.Name, p2.ID, p2.Name ";
				
				
			// p1 as Black with result 1 counts as a win for Player1. p1 as White with result 2
			// counts the same way in the second query.
			String sql = String.format(sql_format, "Black", "White", 1);
			ResultSet rs = database.queryAll(sql);
			
			while(rs.next()){
				int p1ID = rs.getInt(1);
				String p1Name = rs.getString(2);
				int p2ID = rs.getInt(3);
				String p2Name = rs.getString(4);
				int count = rs.getInt(5);
				
				String ID = "" + p1ID + "_" + p2ID;
				CrossWeight pw = crossht.get(ID);
				
				if(pw == null){
					pw = new CrossWeight(p1ID, p1Name, p2ID, p2Name);
					saved_list.add(pw);
                    crossht.put(ID, pw);
				}
				
				// Overwriting here is correct because crossht was just cleared and grouping yields
				// at most one row per pair.
				pw.setPlayer1VictoryCount(count);
			}
			
			sql = String.format(sql_format, "White", "Black", 2);
			rs = database.queryAll(sql);
			
			while(rs.next()){
				int p1ID = rs.getInt(1);
				String p1Name = rs.getString(2);
				int p2ID = rs.getInt(3);
				String p2Name = rs.getString(4);
				int count = rs.getInt(5);
				
				String ID = "" + p1ID + "_" + p2ID;
				CrossWeight pw = crossht.get(ID);
				
				if(pw == null){
					pw = new CrossWeight(p1ID, p1Name, p2ID, p2Name);
					saved_list.add(pw);
                    crossht.put(ID, pw);
				}
				
				// Adds to any count the first query already stored for this pair.
				pw.setPlayer1VictoryCount(count + pw.getPlayer1VictoryCount());
			}
			
			sql = String.format(sql_format, "Black", "White", 2);
			rs = database.queryAll(sql);
			
			while(rs.next()){
				int p1ID = rs.getInt(1);
				String p1Name = rs.getString(2);
				int p2ID = rs.getInt(3);
				String p2Name = rs.getString(4);
				int count = rs.getInt(5);
				
				String ID = "" + p1ID + "_" + p2ID;
				CrossWeight pw = crossht.get(ID);
				
				if(pw == null){
					pw = new CrossWeight(p1ID, p1Name, p2ID, p2Name);
					saved_list.add(pw);
                    crossht.put(ID, pw);
				}
				
				// This is the first write to Player2VictoryCount. The fourth query adds
				// p1-as-White losses with result 1 to it.
				pw.setPlayer2VictoryCount(count);
			}
			
			sql = String.format(sql_format, "White", "Black", 1);
			rs = database.queryAll(sql);
			
			while(rs.next()){
				int p1ID = rs.getInt(1);
				String p1Name = rs.getString(2);
				int p2ID = rs.getInt(3);
				String p2Name = rs.getString(4);
				int count = rs.getInt(5);
				
				String ID = "" + p1ID + "_" + p2ID;
				CrossWeight pw = crossht.get(ID);
				
				if(pw == null){
					pw = new CrossWeight(p1ID, p1Name, p2ID, p2Name);
					saved_list.add(pw);
                    crossht.put(ID, pw);
				}

				pw.setPlayer2VictoryCount(count + pw.getPlayer2VictoryCount());
			}

		}catch(Exception e){
			// If any query fails, the counts loaded so far are kept, the connection is closed in
			// finally, and the statistics and filtering below still run on that partial data.
			System.err.println("统计棋手间的积分:PlayerWeightStaistic.calcWeight()");
			e.printStackTrace();
		}finally{
			if(database != null){
				database.close();
			}
		}
		
		for(CrossWeight pw : saved_list){
			pw.calc();
		}
		
		// drop pairs that have played fewer than crossMatch games
		for(int index = 0; index < saved_list.size(); ){
			CrossWeight pw = saved_list.get(index);
			if(pw.count < crossMatch){
				// After a removal the next element shifts into the same slot, so the index
				// advances only when nothing is removed. Removing the crossht entry as well makes
				// the lookup methods return -1 or 0 for pairs with too few games.
				saved_list.remove(index);
				String ID = "" + pw.getPlayer1ID() + "_" + pw.getPlayer2ID();
				crossht.remove(ID);
			}else{
				++index;
			}
		}
	}

	/**
	 * A node in the "beats" graph. loserlist holds the players this player has a lopsided winning
	 * record against.
	 */
	public static class Player{
		int ID;
		String Name;
		Vector<Player> loserlist = new Vector<Player>();
		/**
		 * 3 means the player stayed in the core set. makePlayer_Loser sets 5 or 4 for players
		 * pruned for having no remaining victims (first pass or later), and 1 or 2 for players
		 * nobody remaining beats.
		 */
		int WorldLocation = 3;
		
		Player(int ID, String Name){
			this.ID = ID;
			this.Name = Name;
		}
		
		void addLoser(Player o){
			loserlist.add(o);
		}
			
		public int getID() {
			return ID;
		}
		
		public String getName(){
			return Name;
		}
		
		int getIndex(Player losePlayer){
			return loserlist.indexOf(losePlayer);
		}
		
		public int size(){
			return loserlist.size();
		}
		
		public Player getLoser(int index){
			return loserlist.get(index);
		}

		public int getWorldLocation() {
			return WorldLocation;
		}
	}
	
	Vector<Player> playerlist = null;
	Vector<Player> totalPlayerList = null;
	Hashtable<Integer, Player> ht = null;
	
	float minWeight = 10.0f;
	float victoryRatio = 5.0f;
	int crossCount = 100;
	int crossMatch = 5;
	
	/**
	 * Builds a directed graph from pairs that pass both thresholds, then prunes it in two phases.
	 * What remains is the set of players who both beat and are beaten by someone still present,
	 * which is the only set where cycles can occur.
	 */
	void makePlayer_Loser(){		
		playerlist = new Vector<Player>();
		ht = new Hashtable<Integer, Player>();
		
		for(CrossWeight cw : saved_list){
			// Both tests are strict, so a pair exactly at minWeight or victoryRatio is left out.
			if(cw.getWeight() > minWeight
			&& cw.getVictoryRatio() > victoryRatio){
				int vid;
				int lid;
				String vname;
				String lname;
				// With equal counts, Player2 is taken as the winner.
				if(cw.getPlayer1VictoryCount() > cw.getPlayer2VictoryCount()){
					vid = cw.getPlayer1ID();
					lid = cw.getPlayer2ID();
					vname = cw.getPlayer1Name();
					lname = cw.getPlayer2Name();
				}else{
					vid = cw.getPlayer2ID();
					lid = cw.getPlayer1ID();
					vname = cw.getPlayer2Name();
					lname = cw.getPlayer1Name();
				}
				
				Player vplayer = ht.get(vid);
				if(vplayer == null){
					vplayer = new Player(vid, vname);
					playerlist.add(vplayer);
					ht.put(vid, vplayer);
				}
				
				Player lplayer = ht.get(lid);
				if(lplayer == null){
					lplayer = new Player(lid, lname);
					playerlist.add(lplayer);
					ht.put(lid, lplayer);
				}
				
				vplayer.addLoser(lplayer);
			}
		}
		
		// Snapshot taken before pruning. It shares the Player objects, so their loser lists and
		// WorldLocation values keep changing.
		totalPlayerList = (Vector<Player>)playerlist.clone();

		boolean first = true;
		
		// repeatedly remove players who no longer beat anyone still in the list
		for(boolean remove = false; ;remove = false){
			Enumeration<Player> e = ht.elements();
			
			while(e.hasMoreElements()){
				Player player = e.nextElement();

				Vector<Player> loserlist = player.loserlist;

				// The first pass skips the cleanup because no one has been removed yet. On later
				// passes, victims who were removed are dropped, so a player whose only victims
				// were pruned loses all of them and is marked 4.
				if(!first){
					for(int index = 0; index < loserlist.size(); ){
						Player p = loserlist.get(index);
						if(playerlist.contains(p) == false){
							loserlist.remove(p);
						}else{
							++index;
						}
					}
				}
				
				if(player.loserlist.size() <= 0){
					player.WorldLocation = (first ? 5 : 4);
					playerlist.remove(player);
					ht.remove(player.ID);
					remove = true;
				}
			}
			
			first = false;
			if(remove == false){
				break;
			}
		}
		
		first = true;
		
		// repeatedly remove players whom nobody still in the list beats
		for(boolean remove = false; ;remove = false){
			Enumeration<Player> e = ht.elements();
			
			while(e.hasMoreElements()){
				Player player = e.nextElement();
				boolean losed = false;
				
				// Only players still in playerlist count as beating someone. Their loser lists are
				// not trimmed in this phase, but a removed player is no longer iterated here.
				for(Player p : playerlist){
					int index = p.getIndex(player);
					if(index >= 0){
						losed = true;
						break;
					}
				}
				
				if(losed == false){
					playerlist.remove(player);
					ht.remove(player.ID);
					remove = true;
					player.WorldLocation = (first ? 1 : 2);
				}
			}
			
			first = false;
			if(remove == false){
				break;
			}
		}
	}
	
	/**
	 * circlelist collects the found cycles, capped at crossCount. searched_playerlist is the set
	 * of players the search may still use. circleLength is the maximum number of players in a
	 * cycle.
	 */
	Vector<Circle> circlelist = null;
	Vector<Player> searched_playerlist = null;
	String error = "OK";
	int circleLength = 5;
	
	/**
	 * Depth-first extension of the working circle from its last player. Each successful branch is
	 * undone with removeLast, so the circle is restored when a call returns.
	 */
	void searchCircle(Circle circle){

		if(circlelist.size() >= crossCount) return;

		if(circle.size() == 0) return;
		
		// A simple path cannot hold more players than the allowed set, so reaching this case sets
		// error and stops the branch.
		if(circle.size() > searched_playerlist.size()){
			error = "Error A";
			return;
		}

		Player player = circle.getLastPlayer();
		for(int index = 0; index < player.size(); ++index){
			Player loser = player.getLoser(index);
			
			if(searched_playerlist.contains(loser)){
				// With a single player there is nothing to close yet, and no player is in their
				// own loser list, so the loser is always appended.
				if(circle.size() == 1){
					circle.addPlayer(loser);
	                searchCircle(circle);
	                circle.removeLast();
				}else{
					int circle_index = circle.indexOf(loser);
					// The loser is the starting player, so the path closes into a cycle and a copy
					// is stored. Each pair has only one winner, so every stored cycle has at least
					// three players.
					if(circle_index == 0){
						circlelist.add(circle.clone());
						if(circlelist.size() >= crossCount) return;
					}else if(circle_index == -1 && circle.size() < circleLength){
						circle.addPlayer(loser);
						searchCircle(circle);
						circle.removeLast();
					}
				}
			}
		}
	}
	
	/**
	 * Starts a search from each remaining player in turn.
	 */
	void searchCircle(){
		circlelist = new Vector<Circle>();
		searched_playerlist = (Vector<Player>)playerlist.clone();
		
		while(searched_playerlist.size() > 0){
			Player player = searched_playerlist.elementAt(0);
			
			Circle c = new Circle();
			c.addPlayer(player);
			searchCircle(c);
			
			// The start is removed after its search, so later searches can never pass through it.
			// Each cycle is therefore recorded once, anchored at its member that comes earliest in
			// playerlist, and its rotations are not repeated.
			searched_playerlist.remove(0);
		}
	}
	
/**
 * Stores the thresholds, which replace the field defaults, and then runs the three stages. They
 * must run in this order because each stage reads the fields the previous one filled.
 */
public void calc(float weight, float victoryratio, int crossmatch, int circlength, int crosscount){
	this.minWeight = weight;
	this.victoryRatio = victoryratio;
	this.crossMatch = crossmatch;
	this.circleLength = circlength;
	this.crossCount = crosscount;
	
	calcWeight();
	makePlayer_Loser();
	searchCircle();
}

	public Vector<Player> getTopPlayerList() {
		return playerlist;
	}

	public Vector<Circle> getCircleList() {
		return circlelist;
	}

	public String getError() {
		return error;
	}
	
	/**
	 * Builds the key with the lower ID first, so the argument order does not matter. Returns null
	 * for pairs that are unknown or were filtered out.
	 */
	CrossWeight getPlayerCrossWeight(int player1ID, int player2ID){
		String ID = "";
		
		if(player1ID < player2ID){
			ID = "" + player1ID + "_" + player2ID;
		}else{
			ID = "" + player2ID + "_" + player1ID;
		}
		
		CrossWeight pw = crossht.get(ID);
		return pw;
	}
	
	/**
	 * Returns -1 when the pair has no entry. The same holds for getVictoryRatio.
	 */
	public float getCrossWeight(int player1ID, int player2ID){
		String ID = "";
		
		if(player1ID < player2ID){
			ID = "" + player1ID + "_" + player2ID;
		}else{
			ID = "" + player2ID + "_" + player1ID;
		}
		
		CrossWeight pw = crossht.get(ID);
		
		if(pw == null){
			return -1.0f;
		}

		return pw.getWeight();
	}

	public float getVictoryRatio(int player1ID, int player2ID){
		String ID = "";
		
		if(player1ID < player2ID){
			ID = "" + player1ID + "_" + player2ID;
		}else{
			ID = "" + player2ID + "_" + player1ID;
		}
		
		CrossWeight pw = crossht.get(ID);
		
		if(pw == null){
			return -1.0f;
		}

		return pw.getVictoryRatio();
	}

	/**
	 * Returns the number of wins of the first argument against the second, or 0 if the pair has no
	 * entry.
	 */
	public int getVictory1Count(int player1ID, int player2ID){
		String ID = "";
		
		if(player1ID < player2ID){
			ID = "" + player1ID + "_" + player2ID;
		}else{
			ID = "" + player2ID + "_" + player1ID;
		}
		
		CrossWeight pw = crossht.get(ID);
		
		if(pw == null){
			return 0;
		}
		
		if(pw.getPlayer1ID() == player1ID){
			return pw.getPlayer1VictoryCount();
		}else{
			return pw.getPlayer2VictoryCount();
		}
	}

	/**
	 * Returns the number of wins of the second argument against the first. If player1ID is the
	 * pair's Player2, the pair's Player1 is the second argument, so Player1VictoryCount is
	 * returned.
	 */
	public int getVictory2Count(int player1ID, int player2ID){
		String ID = "";
		
		if(player1ID < player2ID){
			ID = "" + player1ID + "_" + player2ID;
		}else{
			ID = "" + player2ID + "_" + player1ID;
		}
		
		CrossWeight pw = crossht.get(ID);
		
		if(pw == null){
			return 0;
		}
		
		if(pw.getPlayer2ID() == player1ID){
			return pw.getPlayer1VictoryCount();
		}else{
			return pw.getPlayer2VictoryCount();
		}
	}
	
	public Vector<Player> getTotalPlayerlist() {
		return totalPlayerList;
	}
    
    /**
     * Used for both measuring and drawing, so the layout widths match the rendered text.
     */
    Font mFont = new Font("宋体",Font.PLAIN,16);
    
    /**
     * The scratch image only supplies a FontRenderContext for measuring the names. Returns the
     * widest name, or 0 for an empty circle.
     */
    double getMaxTextLength(Circle circle){
		BufferedImage bi = new BufferedImage(500, 500, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g = bi.createGraphics();
		double length = 0.0f;
		
		for(int index = 0; index < circle.size(); ++index){
			Player player = circle.getPlayer(index);
			TextLayout tl = new TextLayout(player.getName(), mFont, g.getFontRenderContext());
			length = Math.max(length, tl.getBounds().getWidth());
		}
		g.dispose();
		
		return length;
    }
    
    /**
     * Measures each edge from the previous player to the current one, with index 0 wrapping to the
     * last player. Sort 0 yields the same characters as sort 2, only in a different order, so the
     * widths come close to what drawCircle draws.
     */
    double getMaxDescriptionLength(Circle circle){
		BufferedImage bi = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g = bi.createGraphics();
		double length = 0.0f;
		
		for(int index = 0; index < circle.size(); ++index){
			Player player = circle.getPlayer(index);
			Player player2 = (index == 0 ? circle.getLastPlayer() : circle.getPlayer(index - 1));
			
			CrossWeight cw = getPlayerCrossWeight(player.ID, player2.ID);
			if(cw != null){
				String desc = cw.getVictoryCountDescription(0);
				TextLayout tl = new TextLayout(desc, mFont, g.getFontRenderContext());
				length = Math.max(length, tl.getBounds().getWidth());
				
				desc = cw.getVictoryRatioDescription(0);
				tl = new TextLayout(desc, mFont, g.getFontRenderContext());
				length = Math.max(length, tl.getBounds().getWidth());
			}
		}
		g.dispose();
		
		return length;
    }
    
	/**
	 * Each call makes and disposes its own Graphics2D, so the translation and rotation never
	 * affect other drawing on the image.
	 */
	static public void drawText(BufferedImage bi, int x, int y, double theta, String text, Font mFont, Color color){
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		
		AffineTransform at = new AffineTransform();
		
		at.setToTranslation(x, y);
		at.rotate(theta);
		
		g.transform(at);
		
		TextLayout tl = new TextLayout(text, mFont, g.getFontRenderContext());
		// Shifting the baseline down by half the text height roughly centers the text vertically
		// on the rotated axis through (x, y).
		tl.draw(g, 0, (float)(tl.getBounds().getHeight() / 2));

		g.dispose();
	}
	
	static public void drawText(BufferedImage bi, int x, int y, int off, double length, double theta, String text, Font mFont, Color color){
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		
		AffineTransform at = new AffineTransform();
		
		at.setToTranslation(x, y);
		at.rotate(theta);
		
		g.transform(at);
		
		TextLayout tl = new TextLayout(text, mFont, g.getFontRenderContext());
		// Centers the text within a span of the given length along the rotated axis. off sets the
		// baseline across it, so a negative value places the text on one side and a positive value
		// on the other.
		tl.draw(g, (int)(length - tl.getBounds().getWidth()) / 2, off);

		g.dispose();
	}
	
	/**
	 * Tiles light watermark text over the whole image. The step is the text size plus 40 by 30
	 * pixels, and each copy's baseline sits one step below its top.
	 */
	void drawBackgroud(Graphics2D g, int image_width, int image_height){
		Color color = new Color(245, 245, 255);
		Font font = new Font("宋体",Font.PLAIN, 64);
		String text = "示例水印";
		TextLayout b_tl = new TextLayout(text, font, g.getFontRenderContext());
		Rectangle2D b_rt = b_tl.getBounds();
		
		g.setColor(color);
		
		int text_width = (int)(b_rt.getWidth() + 40);
		int text_height = (int)(b_rt.getHeight() + 30);
		for(int tx = 0; tx < image_width; tx += text_width){
			for(int ty = 0; ty < image_height; ty += text_height){
				b_tl.draw(g, tx, ty + text_height);
			}
		}
	}
	
	void drawArrow(Graphics2D g, int x1, int y1, int x2, int y2, int length, int angle_in_degree){
		g.drawLine(x1, y1, x2, y2);
		// The angle points from the end back toward the start, and the two barb points lie length
		// pixels from the end at plus and minus the given angle. For a line drawn left to right,
		// angle is π, so the head opens back toward the left.
		double angle = Math.atan2(y1 - y2, x1 - x2);
		double delta_angle = angle_in_degree * Math.PI / 180;
		double xa = length * Math.cos(angle + delta_angle) + x2;
		double ya = length * Math.sin(angle + delta_angle) + y2;
		double xb = length * Math.cos(angle - delta_angle) + x2;
		double yb = length * Math.sin(angle - delta_angle) + y2;
		
		g.fillPolygon(new int[]{x2, (int)Math.round(xa), (int)Math.round(xb)}, 
				new int[]{y2, (int)Math.round(ya), (int)Math.round(yb)}, 3);
	}
	
	/**
	 * Returns null for a null or empty circle. Players are placed evenly on a ring, and an arrow
	 * runs from each winner to the player it beats, including from the last player back to the
	 * first.
	 */
	public BufferedImage drawCircle(Circle circle, double offset_angle, boolean selvalixFlag){
		if(circle == null || circle.size() == 0) return null;
		
		int circleSize = circle.size();
		double textLength = getMaxTextLength(circle);
		double descriptionLength = getMaxDescriptionLength(circle);
		
		descriptionLength += 60;
		// Adds padding, then widens short cycles. With 3 players the factor is 1.5, with 4 it is
		// 1.25, and with 5 it is 1.125.
		descriptionLength *= (1 + Math.pow(2.0, 2 - circleSize));
		// The chord between neighbors on a ring is 2r·sin(π/n), so this radius makes each edge
		// exactly descriptionLength long. For example, 200 with 4 players gives r = 141.4.
		double radius = descriptionLength / 2.0 / Math.sin(Math.PI / circleSize);
		
		// Subtracting π/2 puts index 0 at the top. Screen y grows downward, so increasing angles
		// run clockwise.
		double angle_off = offset_angle - Math.PI / 2;
		
		// Leaves room for names drawn outward from the ring on both sides, plus a 40-pixel margin.
		int imageSideLength = (int)((radius + textLength) * 2 + 40);
		int x0 = imageSideLength / 2;
		int y0 = x0;
		
		double angle0 = 2 * Math.PI / circleSize;
		
		BufferedImage bi = new BufferedImage(imageSideLength, imageSideLength, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g = bi.createGraphics();
		try{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setBackground(Color.white);
			g.clearRect(0, 0, imageSideLength, imageSideLength);
			
			if(selvalixFlag) {
				drawBackgroud(g, imageSideLength, imageSideLength);
			}
			
			g.setStroke(new BasicStroke(2.0f));
			g.setColor(Color.black);
			for(int index = 0; index < circle.size(); ++index){
				Player player = circle.getPlayer(index);
				int index2 = index == 0 ? circle.size() - 1 : index - 1;
				Player player2 = index == 0 ? circle.getLastPlayer() : circle.getPlayer(index - 1);
	
				CrossWeight cw = getPlayerCrossWeight(player.ID, player2.ID);
				if(cw == null) continue;
			
				double angle = angle0 * index;
	    		double x = x0 + radius * Math.cos(angle + angle_off);
				double y = y0 + radius * Math.sin(angle + angle_off);
	    		double xt = x0 + (radius + 4) * Math.cos(angle + angle_off);
				double yt = y0 + (radius + 4) * Math.sin(angle + angle_off);
				
				double angle2 = angle0 * index2;
	    		double x2 = x0 + radius * Math.cos(angle2 + angle_off);
				double y2 = y0 + radius * Math.sin(angle2 + angle_off);
	
				// The arrow runs from the previous player to this one, because this player is in
				// the previous player's loser list.
				this.drawArrow(g, (int)x2, (int)y2, (int)x, (int)y, 15, 20);
				
				drawText(bi, (int)Math.round(xt), (int)Math.round(yt), angle + angle_off,
						player.getName(), mFont, new Color(0, 0, 0));
				
				// The direction along the chord from a point at angle2 to a point at angle is
				// their mean angle plus π/2. For index 0, angle should be 2π instead of 0, which
				// shifts the mean by π, and the next step corrects for that.
				double descriptionAngle = (angle2 + angle) / 2 + Math.PI / 2;
				
				if(index == 0){
					descriptionAngle += Math.PI;
				}
				// Both texts start at the winner's vertex and are centered over the edge length,
				// with the count above the line and the ratio below it. Sort 2 puts the larger
				// count first.
				drawText(bi, (int)x2, (int)y2, -5, descriptionLength, descriptionAngle + angle_off,
						cw.getVictoryCountDescription(2), mFont, Color.black);
				drawText(bi, (int)x2, (int)y2, 16, descriptionLength, descriptionAngle + angle_off,
						cw.getVictoryRatioDescription(2), mFont, Color.black);
			}
			
			return bi;
		}finally{
			g.dispose();
		}
	}
	
	public void saveImageToFile(Circle circle, String type, File file) throws IOException
	{
		// Draws the circle unrotated, with the watermark, and writes it in the given ImageIO
		// format.
		BufferedImage bi = drawCircle(circle, 0, true);
		ImageIO.write(bi, type, file);
	}
	
	/**
	 * Each frame is the circle rotated by a further degree degrees, drawn without the watermark,
	 * shown for delay each.
	 */
	public void saveToGIF(Circle circle, File file, int degree, int delay) throws FileNotFoundException{
		AnimatedGifEncoder e = new AnimatedGifEncoder();
        e.setRepeat(0);
        e.setDelay(delay);
        e.start(new FileOutputStream(file));
        e.setCloseStream(true);
        
        // The condition total_degree <= 0 forces the first frame. The loop then stops at the first
        // positive multiple of 360, so a step of 30 gives 12 frames and a step of 7 gives 360
        // frames.
        for(int total_degree = 0; total_degree <= 0 || total_degree % 360 != 0; total_degree += degree){
        	BufferedImage bi = drawCircle(circle, (double)total_degree * Math.PI / 180, false);
            e.addFrame(bi);
        }
        
        e.finish();
	}
}
