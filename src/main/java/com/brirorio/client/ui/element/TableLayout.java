/*
 * A FlowLayout whose preferred height comes from wrapping the components at the current width, so
 * an enclosing scroll pane knows how tall the wrapped rows are. Adding or removing a component
 * revalidates the parent to trigger a new layout.
 */
package com.brirorio.client.ui.element;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.JComponent;
import javax.swing.JViewport;

/**
 * 棋桌布局：与FlowLayout一样逐行排列，但首选大小按容器（在滚动窗口中时按滚动窗口）的宽度折行计算，
 * 因此放在JScrollPane中时棋桌折行显示并纵向滚动。棋桌增减时重新布局。
 */
public class TableLayout extends FlowLayout implements LayoutManager2 {
	private static final long serialVersionUID = -3671806318560405387L;

	public Dimension preferredLayoutSize(Container target) {
		synchronized (target.getTreeLock()) {
			Container parent = target.getParent();
			int width = parent instanceof JViewport ? parent.getWidth() : target.getWidth();
			// Before the first layout the width is 0, so the plain FlowLayout size is used.
			if (width <= 0)
				return super.preferredLayoutSize(target);
			Insets insets = target.getInsets();
			int maxwidth = width - (insets.left + insets.right + getHgap() * 2);
			int x = 0, rowheight = 0, height = 0;
			for (Component c : target.getComponents()) {
				if (!c.isVisible())
					continue;
				Dimension d = c.getPreferredSize();
				// The first component of a row is placed even if wider than maxwidth, and the gap
				// is left out of the fit test.
				if (x == 0 || x + d.width <= maxwidth) {
					if (x > 0)
						x += getHgap();
					x += d.width;
					rowheight = Math.max(rowheight, d.height);
				} else {
					height += rowheight + getVgap();
					x = d.width;
					rowheight = d.height;
				}
			}
			// Example: width 500, no insets, default gaps of 5, three 200x100 components: two fit
			// on row one (x reaches 405), the third wraps, and height = 105 + 100 + 10 = 215.
			return new Dimension(width, height + rowheight + getVgap() * 2 + insets.top + insets.bottom);
		}
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		relayout(comp);
	}

	public void removeLayoutComponent(Component comp) {
		relayout(comp);
	}

	void relayout(Component comp) {
		if (comp.getParent() instanceof JComponent)
			((JComponent) comp.getParent()).revalidate();
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Sizes are recomputed on every call, so there is nothing cached to clear.
	 */
	public void invalidateLayout(Container target) {
	}
}
