/*
 * Drives GoRobot against GNU Go: starts a 9x9 game, plays, undoes, saves an SGF and checks the
 * reply to an unknown command. It then scores the same finished position twice, once given as an
 * SGF string and once as a list of Gostep moves.
 */
package util.run.gnugo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirorio.chessmanual.Gostep;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GoRobotTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void playsTakesBackAndSavesAGameAgainstGnuGo() throws Exception {
		// The test expects the save command to write game.sgf under this folder.
		System.setProperty("gorobot.dir", dir.getRoot().getPath());
		GoRobot robot = new GoRobot(GoRobotList.gnugtp, 9, false, 0, false);
		try {
			robot.handleCommand("newgame 9");
			robot.handleCommand("e5");
			// Two moves: the e5 played here and the engine's answer.
			assertEquals(2, robot.getBoard().getNumberMoves());
			robot.handleCommand("undo");
			// Undo takes back both the player's move and the engine's reply.
			assertEquals(0, robot.getBoard().getNumberMoves());
			StringBuilder reply = new StringBuilder();
			// The reply builder receives the engine's answer as a point.
			robot.handleCommand("c3", reply);
			robot.handleCommand("save game.sgf");
			String sgf = new String(Files.readAllBytes(new File(dir.getRoot(), "game.sgf").toPath()));
			assertTrue(sgf, sgf.startsWith("(;FF[4]GM[1]AP[gogui-terminal:") && sgf.contains("SZ[9]"));
			// c3 on a 9x9 board is SGF cg: column c, and row 3 from the bottom is the seventh row
			// from the top, g. Move 1 is the engine's reply, whose point must equal the text
			// returned for c3.
			assertTrue(sgf, sgf.contains("\n;B[cg]\n;W[") && robot.getBoard().getMove(1).getPoint().toString().equals(reply.toString()));
			StringBuilder error = new StringBuilder();
			robot.handleCommand("no_such_command", error);
			assertEquals("unknown command", error.toString());
		} finally {
			// In finally so the robot is closed even when an assertion fails.
			robot.close();
		}
	}

	@Test
	public void scoresAFinishedRecordWithGnuGo() throws Exception {
		// black holds columns a-e, white f-i of a 9x9 board: 45 to 36 points, less 6.5 komi
		StringBuilder sgf = new StringBuilder("(;GM[1]FF[4]SZ[9]KM[6.5]");
		for (char y = 'a'; y <= 'i'; y++)
			sgf.append(";B[e").append(y).append("];W[f").append(y).append(']');
		// B[] and W[] are two passes, which end the game.
		sgf.append(";B[];W[])");
		String result = GoRobot.calcMatchResult(9, sgf.toString());
		assertTrue(result, result.startsWith("B+2.5"));
		// the same moves as a step list, scored without komi on a board of the game's size
		List<Gostep> steps = new ArrayList<>();
		for (int y = 0; y < 9; y++) {
			steps.add(new Gostep(Gostep.BLACK, 4, y));
			steps.add(new Gostep(Gostep.WHITE, 5, y));
		}
		result = GoRobot.calcMatchResult(9, steps, steps.size());
		// 45 minus 36 with no komi gives 9.
		assertTrue(result, result.startsWith("B+9.0"));
	}
}
