// Stand-in for GoGui's net.sf.gogui.gtp.GtpResponseFormatError (not served by any registry): only
// what util.run.gnugo.GoRobot uses.
package net.sf.gogui.gtp;

/** A text that is not of the form asked for, e.g. not a point. */
public class GtpResponseFormatError extends GtpError {
	private static final long serialVersionUID = 1L;

	public GtpResponseFormatError(String message) {
		super(message);
	}
}
