// Stand-in for GoGui's net.sf.gogui.sgf.SgfReader (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.sgf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.gogui.game.GameTree;
import net.sf.gogui.game.Node;
import net.sf.gogui.go.GoColor;
import net.sf.gogui.go.GoPoint;
import net.sf.gogui.go.Move;

/**
 * Reads the first game of an SGF record into a GameTree with all its variations: the board size
 * (SZ, 19 if absent), komi (KM), handicap (HA), moves (B, W) and set-up stones (AB, AW). Other
 * properties are skipped. Values that cannot be read are left out and told in getWarnings().
 */
public class SgfReader {
	private String text;

	private int pos;

	private int size;

	private GameTree tree;

	private final StringBuilder warnings = new StringBuilder();

	/** Reads the whole stream; file (for messages), progress and length are not needed here. */
	public SgfReader(InputStream in, File file, Object progress, long length) throws SgfError {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			// This stub always decodes the record as ISO-8859-1 and never reads the CA property,
			// unlike GoGui's reader, which decodes by the charset CA names.
			text = bytes.toString(StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			throw new SgfError(e.getMessage());
		}
		pos = text.indexOf('(');
		if (pos < 0)
			throw new SgfError("No game record");
		pos++;
		if (next() != ';')
			throw new SgfError("Game record has no root node");
		Map<String, List<String>> root = readProperties();
		size = (int) Double.parseDouble(root.containsKey("SZ") ? number(root, "SZ", "19") : "19");
		if (size < 1 || size > GoPoint.MAX_SIZE)
			throw new SgfError("Invalid board size " + size);
		Double komi = root.containsKey("KM") ? Double.valueOf(number(root, "KM", "0")) : null;
		Integer handicap = root.containsKey("HA") ? (int) Double.parseDouble(number(root, "HA", "0")) : null;
		tree = new GameTree(size, komi, handicap, null, null);
		Node node = tree.getRoot();
		addStones(node, root);
		if (moveOf(root) != null) {
			node.append(new Node(moveOf(root)));
			node = (Node) node.getChildConst();
		}
		readRest(node);
	}

	public GameTree getTree() {
		return tree;
	}

	/** The warnings, one a line, or null if there were none. */
	public String getWarnings() {
		return warnings.length() == 0 ? null : warnings.toString();
	}

	/** Reads the nodes below this one, up to the ')' that closes their tree. */
	private void readRest(Node node) throws SgfError {
		while (next() == ';') {
			Node child = readNode();
			node.append(child);
			node = child;
		}
		pos--;
		ArrayList<Node> variations = new ArrayList<>();
		char c;
		while ((c = next()) == '(') {
			if (next() != ';')
				throw new SgfError("Expected ';' at " + pos);
			Node first = readNode();
			readRest(first);
			variations.add(first);
		}
		if (c != ')')
			throw new SgfError("Expected ')' at " + pos);
		// Node.append() puts each child before those appended before it
		for (int i = variations.size() - 1; i >= 0; i--)
			node.append(variations.get(i));
	}

	/** Reads one node, after its ';'. */
	private Node readNode() throws SgfError {
		Map<String, List<String>> properties = readProperties();
		Node node = new Node(moveOf(properties));
		addStones(node, properties);
		return node;
	}

	/** Reads the properties of a node, after its ';'. */
	private Map<String, List<String>> readProperties() throws SgfError {
		Map<String, List<String>> properties = new LinkedHashMap<>();
		while (true) {
			char c = next();
			if (!Character.isLetter(c)) {
				pos--;
				return properties;
			}
			StringBuilder name = new StringBuilder();
			for (; Character.isLetter(c); c = charAt(pos++)) {
				if (Character.isUpperCase(c))
					name.append(c);
			}
			pos--;
			List<String> values = new ArrayList<>();
			while (next() == '[') {
				StringBuilder value = new StringBuilder();
				while ((c = charAt(pos++)) != ']') {
					if (c == '\\')
						c = charAt(pos++);
					value.append(c);
				}
				values.add(value.toString());
			}
			pos--;
			properties.put(name.toString(), values);
		}
	}

	private Move moveOf(Map<String, List<String>> properties) {
		for (GoColor color : GoColor.BLACK_WHITE) {
			List<String> values = properties.get(color == GoColor.BLACK ? "B" : "W");
			if (values != null && !values.isEmpty()) {
				String value = values.get(0).trim();
				if (value.isEmpty() || (value.equals("tt") && size <= 19))
					return Move.get(color, null);
				GoPoint point = point(value);
				if (point != null)
					return Move.get(color, point);
			}
		}
		return null;
	}

	private void addStones(Node node, Map<String, List<String>> properties) {
		for (GoColor color : GoColor.BLACK_WHITE) {
			List<String> values = properties.get(color == GoColor.BLACK ? "AB" : "AW");
			if (values == null)
				continue;
			for (String value : values) {
				String[] corners = value.trim().split(":");
				GoPoint from = point(corners[0]);
				GoPoint to = corners.length > 1 ? point(corners[1]) : from;
				if (from == null || to == null)
					continue;
				for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
					for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
						node.getSetup(color).add(GoPoint.get(x, y));
			}
		}
	}

	/** A point in SGF letters ("aa" is the upper left corner), or null with a warning. */
	private GoPoint point(String value) {
		if (value.length() == 2) {
			int x = value.charAt(0) - 'a';
			int y = value.charAt(1) - 'a';
			if (x >= 0 && x < size && y >= 0 && y < size)
				return GoPoint.get(x, size - 1 - y);
		}
		warnings.append("Invalid point [").append(value).append("] left out\n");
		return null;
	}

	private String number(Map<String, List<String>> properties, String name, String otherwise) {
		String value = properties.get(name).isEmpty() ? "" : properties.get(name).get(0).trim();
		try {
			Double.parseDouble(value);
			return value;
		} catch (NumberFormatException e) {
			warnings.append("Invalid ").append(name).append(" [").append(value).append("] left out\n");
			return otherwise;
		}
	}

	/** The next character that is not white space. */
	private char next() throws SgfError {
		char c;
		do {
			c = charAt(pos++);
		} while (Character.isWhitespace(c));
		return c;
	}

	private char charAt(int i) throws SgfError {
		if (i >= text.length())
			throw new SgfError("Game record ends too early");
		return text.charAt(i);
	}
}
