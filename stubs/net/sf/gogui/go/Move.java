// Stand-in for GoGui's net.sf.gogui.go.Move (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.go;

/** A stone of one color played on a point; a null point is a pass. */
public final class Move {
	private final GoColor color;

	private final GoPoint point;

	private Move(GoColor color, GoPoint point) {
		this.color = color;
		this.point = point;
	}

	public static Move get(GoColor color, GoPoint point) {
		return new Move(color, point);
	}

	public GoColor getColor() {
		return color;
	}

	public GoPoint getPoint() {
		return point;
	}

	public String toString() {
		return (color == GoColor.BLACK ? "B " : "W ") + GoPoint.toString(point);
	}
}
