package com.brirorio.database;

import java.util.Date;

/**
 * Writes errors to the standard error stream. It never touches the database, since
 * DBException logs itself through it while it is built.
 */
public class ExceptionLog {

	public static void log(Throwable e) {
		// Locking System.err keeps the message line and its stack trace together when several
		// threads log at once.
		synchronized (System.err) {
			System.err.println(new Date() + " " + e);
			e.printStackTrace();
		}
	}

	public static void log(String message) {
		System.err.println(new Date() + " " + message);
	}
}
