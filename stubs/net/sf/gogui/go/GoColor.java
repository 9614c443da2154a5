// Stand-in for GoGui's net.sf.gogui.go.GoColor (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.go;

/** The color of a stone or of the player to move. */
public enum GoColor {
	BLACK, WHITE, EMPTY;

	/** Black, then white. */
	public static final GoColor[] BLACK_WHITE = { BLACK, WHITE };

	public boolean isBlackWhite() {
		return this != EMPTY;
	}

	public GoColor otherColor() {
		return this == BLACK ? WHITE : this == WHITE ? BLACK : EMPTY;
	}
}
