/*
 * Swing helpers for closing the window that holds a component and for adding components to a
 * panel, either with GridBag constraints or with a fixed preferred size; addLabelComponent builds
 * a caption-and-value row from the GridBag form.
 */
package com.brirorio.client.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p/>
 * Title: 界面辅助
 * </p>
 */
public class UIHelper {

	public static void closeWindow(Component from) {
		Window w = null;
		// The walk starts at the parent, so a Window passed in is not itself disposed; with no
		// Window ancestor nothing happens.
		for (Container parent = from.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof Window) {
				w = (Window) parent;
				w.dispose();
				break;
			}
		}
	}

	public static <T extends JComponent> T addComponent(JPanel panel, T element, int fill, double weightx,
			double weighty, int gridwidth, int gridheight) {
		GridBagConstraints c = new GridBagConstraints();
		// A negative argument keeps the GridBagConstraints default. Widths and heights accept -1
		// because RELATIVE is -1 and REMAINDER is 0.
		if (fill >= 0)
			c.fill = fill;
		if (weightx >= 0)
			c.weightx = weightx;
		if (weighty >= 0)
			c.weighty = weighty;
		if (gridwidth >= -1)
			c.gridwidth = gridwidth;
		if (gridheight >= -1)
			c.gridheight = gridheight;
		// The panel must use GridBagLayout, otherwise this cast throws ClassCastException.
		GridBagLayout layout = (GridBagLayout)panel.getLayout();
		layout.setConstraints(element, c);
		panel.add(element);
		return element;
	}

	/**
	 * Sets no constraints, so the size only takes effect if the panel's layout honours preferred
	 * sizes.
	 */
	public static <T extends JComponent> T addComponent(JPanel panel, T element, int width, int height) {
		element.setPreferredSize(new Dimension(width, height));
		panel.add(element);
		return element;
	}
	
	public static JLabel addLabelComponent(JPanel panel, String label, boolean endline) {
		if (label !=null){
			// Adds a full-width colon unless either colon is already there, e.g. "姓名" becomes
			// "姓名：".
			if(!label.endsWith("：") && !label.endsWith(":")){
				label = label + "：";
			}
			addComponent(panel, new JLabel(label), GridBagConstraints.BOTH, 1, 1, 1, 1).setHorizontalAlignment(
					JLabel.RIGHT);
		}
		// Returns the empty value label, weighted 2 against the caption's 1; endline makes it
		// REMAINDER so the next component starts a new row. A null caption adds only this label.
		return addComponent(panel, new JLabel(""), GridBagConstraints.BOTH, 2, 1, endline ? GridBagConstraints.REMAINDER : 1,
				1);
	}
	
	
}
