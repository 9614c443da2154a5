// Stand-in for GoGui's net.sf.gogui.go.BoardUtil (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.go;

public final class BoardUtil {
	private BoardUtil() {
	}

	/**
	 * The board as text: X black, O white, . empty, with coordinates around it; with game info,
	 * also the captured stones and the color to move.
	 */
	public static String toString(Board board, boolean withGameInfo) {
		int size = board.getSize();
		StringBuilder letters = new StringBuilder("   ");
		for (int x = 0; x < size; x++)
			letters.append(GoPoint.LETTERS.charAt(x)).append(' ');
		letters.append('\n');
		StringBuilder sb = new StringBuilder(letters);
		for (int y = size - 1; y >= 0; y--) {
			String row = String.format("%2d", y + 1);
			sb.append(row).append(' ');
			for (int x = 0; x < size; x++) {
				GoColor c = board.getColor(GoPoint.get(x, y));
				sb.append(c == GoColor.BLACK ? 'X' : c == GoColor.WHITE ? 'O' : '.').append(' ');
			}
			sb.append(row).append('\n');
		}
		sb.append(letters);
		if (withGameInfo) {
			sb.append("Captured: black ").append(board.getCaptured(GoColor.BLACK))
					.append(", white ").append(board.getCaptured(GoColor.WHITE))
					.append(". To move: ").append(board.getToMove().name().toLowerCase()).append('\n');
		}
		return sb.toString();
	}
}
