// Stand-in for GoGui's net.sf.gogui.game.GameInfo (not served by any registry): only what
// util.run.gnugo.GoRobot (and the SGF reader and writer here) use.
package net.sf.gogui.game;

/** Komi and handicap of a game; a game without a komi has none (0). */
public class GameInfo {
	private final Double komi;

	private final int handicap;

	public GameInfo(Double komi, Integer handicap) {
		this.komi = komi;
		this.handicap = handicap == null ? 0 : handicap;
	}

	public boolean hasKomi() {
		return komi != null;
	}

	public double getKomi() {
		return komi == null ? 0 : komi;
	}

	public int getHandicap() {
		return handicap;
	}
}
