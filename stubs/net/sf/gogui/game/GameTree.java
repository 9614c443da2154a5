// Stand-in for GoGui's net.sf.gogui.game.GameTree (not served by any registry): only what
// util.run.gnugo.GoRobot (and the SGF reader and writer here) use.
package net.sf.gogui.game;

/** One game: the board size, its game info and the tree of nodes under an empty root. */
public class GameTree {
	private final int boardSize;

	private final GameInfo info;

	private final Node root = new Node(null);

	/** A new game; a null komi or handicap is unset. Rules and time settings are not kept. */
	public GameTree(int boardSize, Double komi, Integer handicap, String rules, String timeSettings) {
		this.boardSize = boardSize;
		this.info = new GameInfo(komi, handicap);
	}

	public int getBoardSize() {
		return boardSize;
	}

	public Node getRoot() {
		return root;
	}

	/** The node itself, writable: every node of a tree is a Node. */
	public Node getNode(ConstNode node) {
		return (Node) node;
	}

	/** The game info of the game the node is in: one game per tree. */
	public GameInfo getGameInfo(ConstNode node) {
		return info;
	}
}
