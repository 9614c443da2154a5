/*
 * Declares one action hook that receives a form and one of its elements.
 */
package com.brirorio.client.ui.element;

public interface WinElementCallback {
	
	public void doAction(WinForm winForm,WinElement winElement);

}
