// Stand-in for GoGui's net.sf.gogui.util.StringUtil (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.util;

import java.util.ArrayList;

public final class StringUtil {
	private StringUtil() {
	}

	/** The words of a command line, split at white space; double quotes keep a word together. */
	public static String[] splitArguments(String s) {
		ArrayList<String> words = new ArrayList<>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : s.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				if (word == null)
					word = new StringBuilder();
			} else if (Character.isWhitespace(c) && !quoted) {
				if (word != null)
					words.add(word.toString());
				word = null;
			} else {
				if (word == null)
					word = new StringBuilder();
				word.append(c);
			}
		}
		if (word != null)
			words.add(word.toString());
		return words.toArray(new String[0]);
	}
}
