/*
 * Pairs an input stream with a length supplied by the caller and returns both unchanged.
 */
package com.brirorio.util;

import java.io.InputStream;

public class MyZipInputStream {
	InputStream in;
	int length;
	public MyZipInputStream(InputStream in,int length){
		this.in=in;
		this.length=length;
	}
	public InputStream getInputStream() {
		return in;
	}
	public int getLength() {
		return length;
	}
}
