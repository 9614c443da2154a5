// Stand-in for GoGui's net.sf.gogui.game.ConstNode (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.game;

import java.util.List;

import net.sf.gogui.go.GoColor;
import net.sf.gogui.go.GoPoint;
import net.sf.gogui.go.Move;

/** A node of a game tree, read only. */
public interface ConstNode {
	/** The stones of this color set up in this node (e.g. SGF AB/AW). */
	List<GoPoint> getSetup(GoColor color);

	/** The move of this node, or null. */
	Move getMove();

	/** The first child (the main line), or null. */
	ConstNode getChildConst();
}
