/*
 * A single-line text field that hooks EditorRightclickedMenu onto itself in both constructors,
 * whatever the initial text.
 */
package com.brirorio.client.ui.element;

import javax.swing.JTextField;

public class JTextEditor extends JTextField {
	private static final long serialVersionUID = -6249834621243756760L;

	public JTextEditor() {
		super();
		EditorRightclickedMenu.addTo(this);
	}
	
	public JTextEditor(String text) {
		super(text);
		EditorRightclickedMenu.addTo(this);
	}
		
}
