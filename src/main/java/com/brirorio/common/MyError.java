/*
 * An unchecked error that records itself through ExceptionLog.log as soon as it is constructed.
 */
package com.brirorio.common;

import com.brirorio.database.ExceptionLog;

public class MyError extends Error {
	private static final long serialVersionUID = 624347165716219820L;

	public MyError(final String msg) {
		super(msg);
		ExceptionLog.log(this);
	}
}
