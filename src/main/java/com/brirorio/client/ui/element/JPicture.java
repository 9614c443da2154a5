package com.brirorio.client.ui.element;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.net.URL;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Swing component that paints one main image in one of four modes, then draws the extra images at
 * their points, all at the current alpha.
 */
public class JPicture extends JComponent {
	private static final long serialVersionUID = 8284785646613248779L;
	
	public static final String CENTRE = "Centre";
	public static final String TILED = "Tiled";
	public static final String SCALED = "Scaled";
	public static final String FIT = "Fit";
	
	float alpha = 1.0f;
	
	public boolean smooth = false;
	
	private Image image;		//The Image to be displayed in 'tiled', 'scaled', 'fit' or 'centred' mode
	private Vector<Image> imagelist = new Vector<Image>();
	private Vector<Point> pointlist = new Vector<Point>();
	private String imageDisplayMode;	//One of 'Tiled', 'Scaled', 'Fit' or 'Centre'
	/**
	 * Selects the branch in paintComponent: 0 Centre, 1 Tiled, 2 Scaled, 3 Fit.
	 * setImageDisplayMode sets it together with imageDisplayMode.
	 */
	private int modeIndex;

	/**
	 * Create a JPicture with a null image and a display mode of <code>JPicture.FIT</code>
	 */
	public JPicture() {
		this(null, FIT);
	}

	/**
	 * Create a JPicture with a the specified image and display mode
	 */
	public JPicture(Image image, String imageDisplayMode) {
		setImage(image);
		setImageDisplayMode(imageDisplayMode);
	}
	
	public void setMode(String mode) {
		setImageDisplayMode(mode);
	}

	/**
	 * Set the image to be displayed.
	 * @param image
	 */
	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	/**
	 * Load the image to be displayed from the URL, reloading it periodically
	 * in a background thread.
	 */
	public void setImageURL(final String s_url) {
		// This thread never ends. A failed load is retried after 2 seconds, and a successful one
		// is reloaded after 20 seconds. Each call starts another such thread.
		new Thread() {
			public void run() {
				while (true) {
					try {
						URL url = new URL(s_url);
						Image iamge = ImageIO.read(url);
						setImage(iamge);
					} catch (Exception e) {
						try {
							Thread.sleep(2000);
						} catch (Exception e2) {
						}
						continue;
					}
					try {
						Thread.sleep(20000);
					} catch (Exception e) {
					}

				}
			}
		}.start();
	}
	

	/**
	 * Add an extra image to be drawn at the given point.
	 * 
	 */
	public void addImage(Image image, Point point) {
		// The two lists run in parallel: paintComponent pairs entry i of each, so they must always
		// grow together. Nothing is repainted here.
		imagelist.add(image);
		pointlist.add(point);
	}
	
	/**
	 * Get the image currently being displayed.
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Set the mode for displaying the image.
	 * 
	 * @param imageDisplayMode
	 *            One of JPicture.SCALED, JPicture.FIT,
	 *            JPicture.TILED, JPicture.CENTRE.
	 */
	public void setImageDisplayMode(String imageDisplayMode) {
		// A null mode returns at once without a repaint. An unrecognised name leaves the mode
		// unchanged but still repaints.
		if (imageDisplayMode == null)
			return;
		imageDisplayMode = imageDisplayMode.trim();
		if (imageDisplayMode.equalsIgnoreCase(CENTRE)) {
			this.imageDisplayMode = CENTRE;
			modeIndex = 0;
		} else if (imageDisplayMode.equalsIgnoreCase(TILED)) {
			this.imageDisplayMode = TILED;
			modeIndex = 1;
		} else if (imageDisplayMode.equalsIgnoreCase(SCALED)) {
			this.imageDisplayMode = SCALED;
			modeIndex = 2;
		} else if (imageDisplayMode.equalsIgnoreCase(FIT)) {
			this.imageDisplayMode = FIT;
			modeIndex = 3;
		}
		repaint();
	}

	/**
	 * Get the mode for displaying the image
	 */
	public String getImageDisplayMode() {
		return imageDisplayMode;
	}
	
	public void clear() {
		image=null;
		repaint();
	}

	/**
	 * Override the paintComponent method. Paint the image in the current mode.
	 * 
	 * @param g
	 *            The Graphics context to paint with.
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g ;
		
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		
		// Saved so the alpha composite below can be put back at the end and does not carry over to
		// later painting with this Graphics.
		Composite composet = g2.getComposite();
	 	g2.setComposite(AlphaComposite.getInstance(
	            AlphaComposite.SRC_OVER, alpha));
		
		if (image != null) {
			int x, y, width, height, imageWidth, imageHeight;
			width = getWidth();
			height = getHeight();
			imageWidth = image.getWidth(this);
			imageHeight = image.getHeight(this);

			switch (modeIndex) {
			case 0:
				// Centred mode - draw the image at the centre of the panel.
				x = (width - imageWidth) / 2;
				y = (height - imageHeight) / 2;
				g.drawImage(image, x, y, this);
				break;
			case 1:
				// Tiled mode - tile the image over the whole JPicture
				if (imageWidth <= 0 || imageHeight <= 0)
					break;
				for (int ix = 0; ix < width; ix += imageWidth) {
					for (int iy = 0; iy < height; iy += imageHeight) {
						g.drawImage(image, ix, iy, this);
					}
				}
				break;
			case 2:
				// Scaled Mode - draw the image scaled to the panel size.
				g.drawImage(image, 0, 0, width, height, this);
				break;
			case 3:
				// fitted Mode - size the image to fit the panel.

				int fitWidth = width;
				int fitHeight = height;
				// Width is tried first, keeping the aspect ratio. With a 400x300 panel, a 200x100
				// image gives 400x200, which fits. A 100x200 image gives a height of 800, which is
				// over 300, so it becomes 150x300.
				fitHeight = width * imageHeight / imageWidth;
				if (fitHeight > height) {
					fitHeight = height;
					fitWidth = height * imageWidth / imageHeight;
				}
				int fitX = (width - fitWidth) / 2;
				int fitY = (height - fitHeight) / 2;
				// Fit mode covers the whole area in a fixed light colour, over the background fill
				// done above.
				g.setColor(new Color(220,220,255));
				g.fillRect(0, 0, width, height);
				// Only Fit mode uses smooth, and getScaledInstance builds a new scaled image on
				// every paint.
				if (isSmooth()) {
					g.drawImage(image.getScaledInstance(fitWidth, fitHeight,
							Image.SCALE_SMOOTH), fitX, fitY, fitWidth,
							fitHeight, this);
				} else {
					g.drawImage(image, fitX, fitY, fitWidth, fitHeight, this);
				}
				break;
			}
		}

		int x,y;
		// The extra images are drawn in every mode, even with no main image, on top of it and at
		// their own size.
		for (int i=0;i<imagelist.size();i++) {
			x = pointlist.get(i).x;
			y = pointlist.get(i).y;
			g.drawImage(imagelist.get(i), x, y, null);
		}
		
		g2.setComposite(composet);
	}

	public boolean isSmooth() {
		return smooth;
	}

	public void setSmooth(boolean smooth) {
		this.smooth = smooth;
	}


	public float getAlpha() {
		return alpha;
	}

	/**
	 * This takes effect on the next repaint. AlphaComposite.getInstance throws for values outside
	 * 0.0 to 1.0.
	 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

}
