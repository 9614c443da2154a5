/*
 * Describes a menu entry by prompt text and action, with a null icon unless overridden.
 */
package com.brirorio.client.ui.element;

import javax.swing.Icon;

public abstract class MenuItemDescriptor {
	public abstract String getPrompt();
	public abstract void run();
	
	public Icon getIcon () {
		return null;
	}
}
