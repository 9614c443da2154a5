/*
 * A checked exception whose every constructor passes the new instance to ExceptionLog.log, so each
 * creation is recorded even if it is never thrown.
 */
package com.brirorio.common;

import com.brirorio.database.ExceptionLog;

public class MyException extends Exception {

	private static final long serialVersionUID = -3944027695149274347L;

	public MyException(final String msg) {
		super(msg);
		ExceptionLog.log(this);
	}

	public MyException(final Exception e) {
		super(e);
		ExceptionLog.log(this);
	}

	public MyException(final Throwable e) {
		super(e);
		ExceptionLog.log(this);
	}
}
