/*
 * Paints the button face itself. The constructor turns off the look and feel's content, border and
 * focus painting, and paintComponent draws an opaque image from createButton3DImage over the whole
 * button after super has painted. That image holds a rounded gradient face whose colors swap while
 * the button is armed and turn gray when it is disabled, bold centered text with a halo, and the
 * icon kept in this class's own field. The color setters only store values, which appear on the
 * next repaint, while setIcon repaints at once.
 */
package com.brirorio.client.ui.element;

import com.brirorio.client.util.ToolBox;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * 绘制按钮界面
 */
public class JGraphicsButton extends JButton {
	private static final long serialVersionUID = -1502384621874461591L;

	/**
	 * setIcon stores the icon here rather than in JButton, so only createButton3DImage draws it.
	 */
	Icon icon = null;

	public JGraphicsButton(String text, Icon icon) {
		this(text);
		this.icon = icon;
	}

	public JGraphicsButton(String text) {
		super(text);
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
	}

	@Override
	public void setIcon(Icon icon) {
		this.icon = icon;
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		BufferedImage bi = createButton3DImage();
		g.drawImage(bi, 0, 0, null);
	}

	public BufferedImage createButton3DImage() {
		boolean isArmed = getModel().isArmed();
		boolean enabled = isEnabled();

		int width = getWidth();
		int height = getHeight();
		
		// TYPE_INT_RGB has no alpha, so the whole rectangle is first filled with the background
		// color, and the image fully covers what super.paintComponent drew.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);  

		g.setColor(getBackground());
		g.fillRect(0, 0, width, height);

		Color color1 = ToolBox.lightness(faceColor); 
		// Halves each channel, so the default face (190, 151, 97) gives (95, 75, 48).
		Color color2 = new Color(faceColor.getRed()/2, faceColor.getGreen()/2, faceColor.getBlue()/2);

		// Reverses the gradient while the button is armed.
		if (isArmed) {
			Color color = color1;
			color1 = color2;
			color2 = color;
		}
		if (!enabled) {
			color1 = grayColor(color1);
			color2 = grayColor(color2);
		}
		Paint old_paint = g.getPaint();
		GradientPaint paint = new GradientPaint(width/2, 0, color1, width/2, height, color2);
		
		g.setPaint(paint);
		g.fillRoundRect(1, 1, width-2, height-2, 10, 10);
		g.setPaint(old_paint);

		String text = getText();
		double textX = -1;
		
		if (text!=null && !text.isEmpty()) {
			Font f = getFont();
			TextLayout tl = new TextLayout(text, f.deriveFont(f.getStyle()|Font.BOLD), g.getFontRenderContext());
			Rectangle2D rt = tl.getBounds();
			double cw = rt.getWidth();
			double ch = rt.getHeight();
			// Centers the text bounds. fy0 is the baseline, and an armed button shifts the text
			// down one pixel.
			double fx0 = (width-cw)/2-1.1;
			double fy0 = (height+ch)/2-1.1;
			if(isArmed) fy0 += 1;

			g.setColor(enabled ? textBackgroundColor : grayColor(textBackgroundColor));  
			
			// halo: draw the text repeatedly at offsets within a radius of 3 pixels
			for(int i=-3; i<=3; ++i){
				// j0 is the rounded half-height of the disc: i of 0 or ±1 gives 3, ±2 gives 2 and
				// ±3 gives 0, so the halo text is drawn 33 times.
				int j0 = (int)(Math.sqrt(9-i*i)+0.5);
				for(int j=-j0; j<=j0; ++j){
					double fx = fx0+i;
					double fy = fy0+j;
					tl.draw(g, (int)fx, (int)fy);
				}
			}

			g.setColor(ToolBox.darkness( enabled ? (textColor!=null ? textColor : getForeground()) : (textDisableColor!=null ? textDisableColor : grayColor(getForeground())) ));  
			tl.draw(g, (int)fx0, (int)fy0);
			textX = fx0;
		}

		if (icon != null) {
			// With text, the icon is centered in the space left of the text's x; without text, it
			// is centered across the full width.
			int x = ((textX<0 ? getWidth() : (int)textX)-icon.getIconWidth())/2;
			int y = (getHeight()-icon.getIconHeight())/2;
			icon.paintIcon(this, g, x, y);
		}

		g.dispose();  
		return bi;
	}

	Color grayColor(Color color) {
		// Luminance weighted in percent. The default face (190, 151, 97) gives (5890 + 8758 +
		// 1067) / 100 = 157.
		int c = (color.getRed()*31 + color.getGreen()*58 + color.getBlue()*11)/100;
		return new Color(c, c, c);
	}

	Color textColor = null;
	Color textDisableColor = null;

	Color faceColor = new Color(190, 151, 97);
	Color textBackgroundColor = new Color(243, 216, 169);

	public void setFaceColor(Color faceColor) {
		this.faceColor = faceColor;
	}

	public void setTextBackgroundColor(Color textBackgroundColor) {
		this.textBackgroundColor = textBackgroundColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}
 
	public void setTextDisableColor(Color textDisableColor) {
		this.textDisableColor = textDisableColor;
	}

}
