// Stand-in for GoGui's net.sf.gogui.gtp.GtpError (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.gtp;

/** A failure answer of the Go program ("? text"), or a failure to talk to it. */
public class GtpError extends Exception {
	private static final long serialVersionUID = 1L;

	public GtpError(String message) {
		super(message);
	}
}
