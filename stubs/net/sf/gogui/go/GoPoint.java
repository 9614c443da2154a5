// Stand-in for GoGui's net.sf.gogui.go.GoPoint (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.go;

/**
 * A point of the board. x counts columns from the left, y counts rows from the bottom, both from 0,
 * as GTP names them (A1 is 0,0; the letter I is skipped). A null point is a pass.
 */
public final class GoPoint {
	public static final int MAX_SIZE = 25;

	static final String LETTERS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

	private static final GoPoint[][] points = new GoPoint[MAX_SIZE][MAX_SIZE];

	static {
		for (int x = 0; x < MAX_SIZE; x++)
			for (int y = 0; y < MAX_SIZE; y++)
				points[x][y] = new GoPoint(x, y);
	}

	private final int x;

	private final int y;

	private GoPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** The one instance of the point; a coordinate off the board (e.g. -1) gives null, a pass. */
	public static GoPoint get(int x, int y) {
		if (x < 0 || y < 0 || x >= MAX_SIZE || y >= MAX_SIZE)
			return null;
		return points[x][y];
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/** GTP name of the point, e.g. "E5", or "PASS" for null. */
	public static String toString(GoPoint point) {
		return point == null ? "PASS" : point.toString();
	}

	public String toString() {
		return LETTERS.charAt(x) + Integer.toString(y + 1);
	}
}
