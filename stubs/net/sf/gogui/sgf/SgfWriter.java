// Stand-in for GoGui's net.sf.gogui.sgf.SgfWriter (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.sgf;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import net.sf.gogui.game.GameInfo;
import net.sf.gogui.game.GameTree;
import net.sf.gogui.game.Node;
import net.sf.gogui.go.GoColor;
import net.sf.gogui.go.GoPoint;
import net.sf.gogui.go.Move;

/**
 * Writes a game tree as an SGF record (FF[4]) to the stream and closes it: application, board
 * size, komi and handicap in the root, then the moves and set-up stones with all variations.
 */
public class SgfWriter {
	private final StringBuilder sb = new StringBuilder();

	private final int size;

	public SgfWriter(OutputStream out, GameTree tree, String application, String version) {
		size = tree.getBoardSize();
		GameInfo info = tree.getGameInfo(tree.getRoot());
		sb.append("(;FF[4]GM[1]AP[").append(application).append(':').append(version).append(']');
		sb.append("SZ[").append(size).append(']');
		if (info.hasKomi())
			sb.append("KM[").append(info.getKomi()).append(']');
		if (info.getHandicap() > 0)
			sb.append("HA[").append(info.getHandicap()).append(']');
		writeNode(tree.getRoot());
		writeChildren(tree.getRoot());
		sb.append(")\n");
		PrintStream print = new PrintStream(out);
		print.print(sb);
		print.close();
	}

	private void writeChildren(Node node) {
		List<Node> children = node.getChildren();
		for (Node child : children) {
			if (children.size() > 1)
				sb.append("\n(");
			sb.append("\n;");
			writeNode(child);
			writeChildren(child);
			if (children.size() > 1)
				sb.append(')');
		}
	}

	private void writeNode(Node node) {
		for (GoColor color : GoColor.BLACK_WHITE) {
			List<GoPoint> setup = node.getSetup(color);
			if (!setup.isEmpty()) {
				sb.append(color == GoColor.BLACK ? "AB" : "AW");
				for (GoPoint point : setup)
					sb.append('[').append(point(point)).append(']');
			}
		}
		Move move = node.getMove();
		if (move != null)
			sb.append(move.getColor() == GoColor.BLACK ? "B[" : "W[").append(point(move.getPoint())).append(']');
	}

	/** The point in SGF letters ("aa" is the upper left corner); a pass is empty. */
	private String point(GoPoint point) {
		if (point == null)
			return "";
		return "" + (char) ('a' + point.getX()) + (char) ('a' + size - 1 - point.getY());
	}
}
