package com.brirorio.util;

import java.io.File;
import java.util.ArrayList;

/**
 * The temporary files of one session, deleted together when the session ends.
 */
public class TempFile extends ArrayList<File> {

	private static final long serialVersionUID = 3816430245316702364L;

	public void delete() {
		for (File file : this)
			file.delete();
		// A file whose delete fails is dropped from the list all the same and never retried.
		clear();
	}
}
