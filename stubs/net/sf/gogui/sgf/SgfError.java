// Stand-in for GoGui's net.sf.gogui.sgf.SgfError (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.sgf;

/** A game record that cannot be read. */
public class SgfError extends Exception {
	private static final long serialVersionUID = 1L;

	public SgfError(String message) {
		super(message);
	}
}
