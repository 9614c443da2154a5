// Stand-in for GoGui's net.sf.gogui.gtp.GtpUtil (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.gtp;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.gogui.go.GoPoint;

public final class GtpUtil {
	private static final Pattern POINT = Pattern.compile("([A-HJ-Z])([1-9][0-9]?)");

	/** GTP commands that change the position or the game on the program's board. */
	private static final List<String> STATE_CHANGING = Arrays.asList("black", "boardsize",
			"clear_board", "fixed_handicap", "genmove", "genmove_black", "genmove_white",
			"gg-undo", "kgs-genmove_cleanup", "komi", "loadsgf", "place_free_handicap", "play",
			"set_free_handicap", "undo", "white");

	private GtpUtil() {
	}

	/** A point such as "E5" (any case) on a board of this size; "pass" gives null. */
	public static GoPoint parsePoint(String s, int size) throws GtpResponseFormatError {
		s = s.trim().toUpperCase(Locale.ENGLISH);
		if (s.equals("PASS"))
			return null;
		Matcher m = POINT.matcher(s);
		if (m.matches()) {
			int x = "ABCDEFGHJKLMNOPQRSTUVWXYZ".indexOf(m.group(1));
			int y = Integer.parseInt(m.group(2)) - 1;
			if (x < size && y < size)
				return GoPoint.get(x, y);
		}
		throw new GtpResponseFormatError("Invalid point " + s);
	}

	public static boolean isStateChangingCommand(String command) {
		return STATE_CHANGING.contains(command.trim().toLowerCase(Locale.ENGLISH));
	}
}
