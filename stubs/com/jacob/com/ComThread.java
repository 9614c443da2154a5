/*
 * Stands in for com.jacob.com.ComThread of JACOB (the Java-COM bridge). The stand-in Office program
 * of Dispatch holds no COM objects for a thread, so there is nothing to release.
 */
package com.jacob.com;

public class ComThread {
	public static void Release() {
	}
}
