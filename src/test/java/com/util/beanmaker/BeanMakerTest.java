/*
 * Runs BeanMaker's main with no arguments, captures what it prints to standard output, and checks
 * fragments of the generated Nation bean, its insert and update SQL, and a NationServlet class.
 */
package com.util.beanmaker;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BeanMakerTest {

	@Test
	public void printsBeanDaoAndServletSourceForTheNationTable() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			BeanMaker.main(new String[0]);
		} finally {
			// Restored in finally so that later tests print to the real console even if main
			// throws.
			System.setOut(stdout);
		}
		// Windows line ends are folded to \n so the expected fragments match on either platform.
		String source = out.toString().replace("\r\n", "\n");
		assertTrue(source, source.contains("\tpublic Nation(int ID, String Name, String Code)\n\t{\n\t\tthis.ID = ID;"));
		assertTrue(source, source.contains("\tpublic String getCode() { return this.Code; }\n}\n"));
		assertTrue(source, source.contains("sql = \"insert into Nation(ID, Name, Code)\";\n\t\t\tsql += \" values(?, ?, ?)\";"));
		assertTrue(source, source.contains("String sql = \"update Nation set Name=?, Code=?\";\n\t\t\tsql += \" where ID=?\";"));
		assertTrue(source, source.contains("public class NationServlet extends HttpServlet"));
	}
}
