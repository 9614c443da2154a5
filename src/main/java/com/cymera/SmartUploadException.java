package com.cymera;

public class SmartUploadException extends Exception {

	private static final long serialVersionUID = -1964859906441336730L;

	/**
	 * Package-private, so only classes in com.cymera can create this exception.
	 */
	SmartUploadException(String s) {
		super(s);
	}
}
