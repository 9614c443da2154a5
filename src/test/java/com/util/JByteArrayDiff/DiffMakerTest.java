package com.util.JByteArrayDiff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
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
		assertTrue(diff.length() > 0 && diff.length() < changed.length / 10);
	}
}
