/*
 * Declares two hooks that take an element index, one for before and one for after.
 */
package com.brirorio.client.ui.element;

public interface WinCallback {

	public void beforeElement(int index);
	public void afterElement(int index);
	
}
