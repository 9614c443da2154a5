// Stands in for the web browser that showed com.brirorio.applet.SurfacePlotter on a page: a frame
// that creates the applet, calls init() and start(), and stop() and destroy() when it is closed.
package com.brirorio.applet;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletFrame {
	public static void main(String[] args) {
		final Applet applet = new SurfacePlotter();
		Frame frame = new Frame("SurfacePlotter");
		frame.add(applet);
		frame.setSize(400, 300);
		applet.init();
		applet.start();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		frame.setVisible(true);
	}
}
