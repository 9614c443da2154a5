// Stand-in for GoGui's net.sf.gogui.version.Version (not served by any registry): only what
// util.run.gnugo.GoRobot uses.
package net.sf.gogui.version;

public final class Version {
	private Version() {
	}

	/** The version written with the application name into saved game records (SGF AP). */
	public static String get() {
		// This stub returns a fixed value, unlike GoGui, which gives its own release number.
		return "1.0";
	}
}
