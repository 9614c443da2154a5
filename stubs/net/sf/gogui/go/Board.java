// Stand-in for GoGui's net.sf.gogui.go.Board (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.go;

import java.util.ArrayList;

/**
 * The stones on the board after the moves played so far. A move takes off the opponent's groups
 * left without liberties, then its own group if that has none (suicide), and counts the stones
 * taken; undo() goes back one move.
 */
public class Board {
	private final int size;

	private GoColor[][] stones;

	/** Stones of each color (by ordinal) taken off the board. */
	private int[] captured = new int[2];

	private final ArrayList<Move> moves = new ArrayList<>();

	/** The stones and captures before each move, for undo(). */
	private final ArrayList<Object[]> before = new ArrayList<>();

	public Board(int size) {
		this.size = size;
		stones = new GoColor[size][size];
		for (GoColor[] column : stones)
			java.util.Arrays.fill(column, GoColor.EMPTY);
	}

	public int getSize() {
		return size;
	}

	public GoColor getColor(GoPoint point) {
		return stones[point.getX()][point.getY()];
	}

	/** The number of stones of this color taken off the board. */
	public int getCaptured(GoColor color) {
		return captured[color.ordinal()];
	}

	/** Black at the start, then the other color of the last move. */
	public GoColor getToMove() {
		return moves.isEmpty() ? GoColor.BLACK : moves.get(moves.size() - 1).getColor().otherColor();
	}

	public int getNumberMoves() {
		return moves.size();
	}

	public Move getMove(int i) {
		return moves.get(i);
	}

	/** This board is built by play() alone, so no stone on it is a handicap stone. */
	public boolean isHandicap(GoPoint point) {
		return false;
	}

	public void play(Move move) {
		GoColor[][] copy = new GoColor[size][];
		for (int x = 0; x < size; x++)
			copy[x] = stones[x].clone();
		before.add(new Object[] { copy, captured.clone() });
		moves.add(move);
		GoPoint p = move.getPoint();
		if (p == null)
			return;
		GoColor color = move.getColor();
		stones[p.getX()][p.getY()] = color;
		for (GoPoint q : neighbours(p))
			if (getColor(q) == color.otherColor())
				removeIfDead(q);
		removeIfDead(p);
	}

	public void undo() {
		Object[] state = before.remove(before.size() - 1);
		moves.remove(moves.size() - 1);
		stones = (GoColor[][]) state[0];
		captured = (int[]) state[1];
	}

	private void removeIfDead(GoPoint start) {
		GoColor color = getColor(start);
		ArrayList<GoPoint> group = new ArrayList<>();
		group.add(start);
		for (int i = 0; i < group.size(); i++)
			for (GoPoint q : neighbours(group.get(i))) {
				if (getColor(q) == GoColor.EMPTY)
					return;
				if (getColor(q) == color && !group.contains(q))
					group.add(q);
			}
		for (GoPoint q : group)
			stones[q.getX()][q.getY()] = GoColor.EMPTY;
		captured[color.ordinal()] += group.size();
	}

	private ArrayList<GoPoint> neighbours(GoPoint p) {
		ArrayList<GoPoint> list = new ArrayList<>();
		int x = p.getX(), y = p.getY();
		if (x > 0)
			list.add(GoPoint.get(x - 1, y));
		if (x < size - 1)
			list.add(GoPoint.get(x + 1, y));
		if (y > 0)
			list.add(GoPoint.get(x, y - 1));
		if (y < size - 1)
			list.add(GoPoint.get(x, y + 1));
		return list;
	}
}
