/*
 * Parses a small Go record with setup stones, an escaped bracket inside a comment, labels, a pass
 * and two variations, then checks the header value, the moves derived from the steps, and that
 * printing and re-parsing give identical text. It also checks that blank input gives an empty
 * record, that an unclosed bracket is reported with its position, and that the command-line
 * program prints the parsed record of a file.
 */
package com.brirorio.chessmanual.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brirorio.chessmanual.Gostep;
import com.brirorio.chessmanual.Leaf;
import com.brirorio.chessmanual.Prograss;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChessmanualParserTest {

	/**
	 * Coordinates are two letters with a as 0, so pd is column 15, row 3; after W[dp] the record
	 * splits into two sibling variations.
	 */
	static final String GAME = "(;GM[1]SZ[19]PB[黑方]AB[aa][bb]AW[cc]\r\n"
			+ ";B[pd]C[星位 \\] 开局];W[dd]LB[dp:A][pp:];B[];W[dp]\r\n"
			+ "(;B[pp];W[qf])\r\n(;B[qq];W[pp]))";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void readsMovesSetupCommentLabelsAndVariationsAndReadsBackItsOwnText() throws Exception {
		Prograss p = new ChessmanualParser(new ByteArrayInputStream(GAME.getBytes())).start_parser();

		assertEquals("黑方", p.getStep(0).getLeafContent("PB"));
		assertEquals(2, p.getLastStep().getPrograssNumber());
		List<String> moves = new ArrayList<String>();
		for (Gostep g : Gostep.fromPrograss(p)) {
			moves.add(g.C + ":" + g.X + "," + g.Y + g.getComment() + g.getLetterListString());
		}
		// AB and AW stones come first with colours -1 and -2, then moves as 1 and 2, and B[] is a
		// pass at -1,-1. Only the first variation is listed. The comment keeps its backslash
		// before the bracket, and the label given no text is listed as b.
		assertEquals("[-1:0,0, -1:1,1, -2:2,2, 1:15,3星位 \\] 开局, 2:3,3[dp:A][pp:b], 1:-1,-1, 2:3,15, 1:15,15, 2:16,5]",
				moves.toString());

		String text = p.toString();
		// Re-parsing the printed text must reproduce it exactly, so neither toString nor print
		// (here with a filter that accepts every leaf) may emit anything the parser reads
		// differently.
		assertEquals(text, Prograss.fromString(text).toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p.print(new PrintStream(out), (Leaf leaf) -> true);
		assertEquals(text, Prograss.fromString(out.toString()).toString());
	}

	@Test
	public void emptyTextIsAnEmptyRecordAndAnUnclosedBracketIsAParseException() throws Exception {
		// Whitespace and line breaks alone parse to a record with no steps rather than failing.
		assertEquals(0, Prograss.fromString(" \r\n").size());
		try {
			Prograss.fromString("(;GM[1]\n;B[pd];W[dd)");
			fail();
		} catch (ParseException e) {
			// On the second line of the text, ;B[pd];W[dd), column 9 is the [ that opens W[dd, so
			// the message points at the bracket left open.
			assertTrue(e.getMessage(), e.getMessage().startsWith("第2行第9列"));
		}
	}

	@Test
	public void testProgramPrintsTheRecordOfTheGivenFile() throws Exception {
		File sgf = dir.newFile("game.sgf");
		Files.write(sgf.toPath(), GAME.getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Standard output is swapped for a buffer and restored in finally, so a failing main
		// cannot leave later tests writing into the buffer.
		System.setOut(new PrintStream(out));
		try {
			com.brirorio.chessmanual.parser.Test.main(new String[] { sgf.getPath() });
		} finally {
			System.setOut(stdout);
		}
		// The program's whole output must equal the record's toString, with nothing printed before
		// or after it.
		assertEquals(Prograss.fromString(GAME).toString(), out.toString());
	}
}
