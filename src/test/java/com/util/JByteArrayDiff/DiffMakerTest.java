/*
 * Checks the byte-delta tool in two ways. The first goes through its command line, which reads an
 * old and a new file, writes the rebuilt new file to the output path and the delta next to it as a
 * .diff. The second calls DiffMaker and RebuildFileInputStream directly, with the new content read
 * from a stream that returns only a few bytes per call.
 */
package com.util.JByteArrayDiff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiffMakerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void rebuildsTheNewFileFromTheOldOneAndTheDelta() throws Exception {
		byte[] old = new byte[20000];
		new Random(7).nextBytes(old);
		// 18020 bytes: old[0..4999], then 18 new bytes, then old[7002..19999], which drops 2002
		// old bytes; positions 18016 to 18019 keep Java's zero fill.
		byte[] changed = new byte[18020];
		System.arraycopy(old, 0, changed, 0, 5000);
		System.arraycopy("eighteen new bytes".getBytes("US-ASCII"), 0, changed, 5000, 18);
		System.arraycopy(old, 7002, changed, 5018, 12998);
		changed[changed.length - 1] = 0;
		File oldFile = dir.newFile("old.bin");
		File newFile = dir.newFile("new.bin");
		File out = new File(dir.getRoot(), "out.bin");
		Files.write(oldFile.toPath(), old);
		Files.write(newFile.toPath(), changed);

		DiffMaker.main(new String[] { oldFile.getPath(), newFile.getPath(), out.getPath() });

		assertArrayEquals(changed, Files.readAllBytes(out.toPath()));
		File diff = new File(out.getPath() + ".diff");
		// The delta must be nonempty and under 1802 bytes, a tenth of the new file, so most of the
		// new content has to come out as copies from the old file rather than as literal bytes.
		assertTrue(diff.length() > 0 && diff.length() < changed.length / 10);
	}

	/** A new file read from a stream that hands out its bytes a few at a time, as a pipe does. */
	@Test
	public void readsTheNewFileFromAStreamThatDeliversFewBytesAtATime() throws Exception {
		byte[] old = new byte[20000];
		new Random(7).nextBytes(old);
		byte[] changed = new byte[20000];
		System.arraycopy(old, 0, changed, 0, 20000);
		System.arraycopy("ten bytes!".getBytes("US-ASCII"), 0, changed, 9000, 10);
		// Reads and skips of at most 7 bytes, and an available() of 0, make the test pass only if
		// the code keeps reading until it has the whole length it was given.
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(changed)) {
			public int read(byte[] b, int off, int len) throws java.io.IOException {
				return super.read(b, off, Math.min(len, 7));
			}
			public long skip(long n) throws java.io.IOException {
				return super.skip(Math.min(n, 7));
			}
			public int available() {
				return 0;
			}
		};

		// The length is passed separately because the stream reports no size of its own.
		BinaryDelta delta = new DiffMaker(old, trickle, changed.length).getDiff();

		ByteArrayOutputStream rebuilt = new ByteArrayOutputStream();
		InputStream in = new RebuildFileInputStream(delta, old);
		// One byte per read until read() gives -1 at the end of the rebuilt content.
		for (int b; (b = in.read()) >= 0;)
			rebuilt.write(b);
		assertArrayEquals(changed, rebuilt.toByteArray());
	}
}
