/*
 * Runs Joseki.main on a small SGF game tree with stdout captured and checks the printed lines.
 * Each tree position gets a numbered line with its move string, each branch extending its parent's
 * string by two characters per move, and a final line gives the longest length.
 */
package com.caltazo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JosekiTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void listsEveryStepStringOfTheJosekiFile() throws Exception {
		File sgf = dir.newFile("formulary.sgf");
		Files.write(sgf.toPath(), "(;GM[1]C[定式](;B[pd];W[qf](;B[nc])(;B[qh]))(;B[qd];W[oc]))".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Joseki.main prints to System.out, so output goes to a buffer for the assertion.
		System.setOut(new PrintStream(out));
		try {
			Joseki.main(new String[] { sgf.getPath() });
		} finally {
			// Restored in finally so a failing run does not leave later tests writing into the
			// buffer.
			System.setOut(stdout);
		}
		// Line endings become "|" so the check holds on any platform. The longest string, DDcfFC,
		// has six characters, hence MaxLength=6.
		assertEquals("1  |2  DD|3  DDcf|4  DDcfFC|5  DDcfCH|6  CD|7  CDec|MaxLength=6|",
				out.toString().replace(System.lineSeparator(), "|"));
	}
}
