/*
 * JFrame that, while Ctrl and Alt are held, paints itself into an off-screen image and shows a
 * magnified area around the mouse. The constructor registers an application-wide listener for key
 * and mouse-motion events, and removeNotify removes it. The listener sets magnifierMode from the
 * event's modifiers and repaints only when the mode or the pointer position changes. paint rereads
 * the size and zoom factor from Configure on every call, then draws either normally or through the
 * magnified image, adding a shadow when the frame is undecorated.
 */
package com.brirorio.client.ui;

import com.brirorio.client.Configure;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

/**
 * 放大镜功能的窗口类 按Ctrl+Alt放大镜功能自动生效
 */

public class JMagnifierFrame extends JFrame {
	private static final long serialVersionUID = 8769452294815723172L;

	/**
	 * 放大镜功能参数可调
	 */
	int magnifierSize = 220;
	/**
	 * The float literal is widened to double; the constructor and paint overwrite it from
	 * Configure.
	 */
	double magnifierMultiple = 2.2f; 
	boolean enableMagnifierMode = true;
	boolean enableChangeMultiple = false;
	

	
	/**
	 * 默认构造函数
	 */
	public JMagnifierFrame() {
		this.magnifierSize = Configure.magnifierSize; 
		this.magnifierMultiple = Configure.magnifierMultiple;
		registerAWTEvent();
	}

	/**
	 * Live Ctrl+Alt state set by the listener; paint magnifies only when both this and
	 * enableMagnifierMode are true.
	 */
	boolean magnifierMode = false;

	int shadowWidth = 12;

	public void paint(Graphics g) {

		this.magnifierSize = Configure.magnifierSize; 
		this.magnifierMultiple = Configure.magnifierMultiple;
		
		// Passing true counts points over child components; the result is null when the pointer is
		// outside the frame, and the normal paint path runs.
		Point mousepoint = getMousePosition(true);
		if (enableMagnifierMode && magnifierMode && mousepoint != null) {
			// A zero-size frame returns without painting, because BufferedImage rejects zero width
			// or height.
			if (getWidth() <= 0 || getHeight() <= 0) {
				return;
			}
			Graphics2D ig;
			BufferedImage image = new BufferedImage(getWidth(), getHeight(),
					BufferedImage.TYPE_INT_ARGB);
			ig = image.createGraphics();
			super.paint(ig);
			ig.dispose();

			int size = magnifierSize / 2;
			BufferedImage areaimage = new BufferedImage(size, size,
					BufferedImage.TYPE_INT_ARGB);
			ig = areaimage.createGraphics();
			ig.drawImage(image, 0, 0, size, size, mousepoint.x - size / 2,
					mousepoint.y - size / 2, mousepoint.x + size / 2, mousepoint.y
							+ size / 2, null);
			ig.dispose();
			// The whole-frame image is passed to UIUtilities with the pointer position,
			// magnifierSize and magnifierMultiple, and that same image is then drawn at the frame
			// origin.
			UIUtilities.magnifierImageLocal(image, mousepoint.x, mousepoint.y,
					magnifierSize, 0.98f, Color.RED, magnifierMultiple);
			g.drawImage(image, 0, 0, null);

			// Only undecorated frames get the shadow, drawn over the full frame bounds with
			// shadowWidth, 12 by default.
			if (isUndecorated()) {
				Rectangle old_rect = new Rectangle(0, 0, getWidth(), getHeight());
				UIUtilities.drawRectangleShadow((Graphics2D) g, old_rect, shadowWidth);
			}
		} else {
			super.paint(g);
		}
	}

	boolean old_magnifierMode = false;

	Point old_point = new Point();

	class GlobalEventListener implements AWTEventListener {
		public void eventDispatched(AWTEvent event) {

			Point point = getMousePosition(true);
			if (event instanceof KeyEvent) {
				KeyEvent e = (KeyEvent) event;
				// Each event recomputes the mode from its own modifiers, so releasing Ctrl or Alt
				// ends it on the next event; a consumed event also turns it on.
				magnifierMode = e.isControlDown() && e.isAltDown();
				magnifierMode |= e.isConsumed();
			} else if (event instanceof MouseEvent) {
				MouseEvent e = (MouseEvent) event;
				magnifierMode = e.isControlDown() && e.isAltDown();
				magnifierMode |= e.isConsumed();
			}

			// While the mode is on, it repaints only on entry or when the pointer moved. A move
			// from (100,50) to (101,50) repaints, but a key repeat at the same point does not.
			// Leaving the mode repaints once so the normal view returns.
			if (magnifierMode) {
				// 鼠标不在窗口内时没有坐标
				if (point != null && (!old_magnifierMode || old_point == null
						|| point.x != old_point.x || point.y != old_point.y)) {
					repaint();
				}
			} else if (old_magnifierMode) {
				repaint();
			}
			// A null point is stored too, so when the pointer comes back in magnifier mode the
			// old_point null check forces a repaint.
			old_point = point;
			old_magnifierMode = magnifierMode;
		}

	}

	 
	GlobalEventListener  globalEventListener ;
	
	/**
	 * Toolkit listeners receive key and mouse motion events from the whole application, not only from this frame.
	 */
	void registerAWTEvent() {
		globalEventListener = new GlobalEventListener();
		Toolkit.getDefaultToolkit().addAWTEventListener(globalEventListener,
			java.awt.AWTEvent.KEY_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}
	
	/**
	 * Removing the listener here matches the constructor's registration, so the listener is
	 * dropped once the frame loses its native peer.
	 */
	public void removeNotify() {
		super.removeNotify();
		Toolkit.getDefaultToolkit().removeAWTEventListener(globalEventListener);
	}


	


	public int getShadowWidth() {
		return shadowWidth;
	}


	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	/**
	 * Turning this off makes paint take the normal path even while Ctrl+Alt is held; this method
	 * does not trigger a repaint itself.
	 */
	public void enableMagnifierMode(boolean enabled) {
		this.enableMagnifierMode = enabled; 
	}
}
