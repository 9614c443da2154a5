// Stand-in for GoGui's net.sf.gogui.game.Node (not served by any registry): only what
// util.run.gnugo.GoRobot (and the SGF reader and writer here) use.
package net.sf.gogui.game;

import java.util.ArrayList;
import java.util.List;

import net.sf.gogui.go.GoColor;
import net.sf.gogui.go.GoPoint;
import net.sf.gogui.go.Move;

/**
 * A node of a game tree: a move and/or set-up stones, its father and its children. The child
 * appended last comes first, so after an undo the line played again is the main line and the
 * line taken back stays as a variation.
 */
public class Node implements ConstNode {
	private final Move move;

	private Node father;

	private final ArrayList<Node> children = new ArrayList<>();

	private final List<GoPoint> setupBlack = new ArrayList<>();

	private final List<GoPoint> setupWhite = new ArrayList<>();

	public Node(Move move) {
		this.move = move;
	}

	public void append(Node node) {
		node.father = this;
		// GoGui's append adds the child last; here it becomes the first child.
		children.add(0, node);
	}

	public Node getFather() {
		return father;
	}

	public List<Node> getChildren() {
		return children;
	}

	public ConstNode getChildConst() {
		return children.isEmpty() ? null : children.get(0);
	}

	public Move getMove() {
		return move;
	}

	public List<GoPoint> getSetup(GoColor color) {
		return color == GoColor.BLACK ? setupBlack : setupWhite;
	}
}
