/*
 * Java2D helpers: finding a component's top container, repainting it on the event thread, painting
 * a soft shadow around a rectangle, wrapping, measuring and aligning text, and magnifying a circle
 * of an image in place. It implements UIConstans so the alignment constants can be used
 * unqualified in the switch. Each text method breaks lines with getIndexOfDrawWidth, and
 * getDrawTextHeight measures with the same rules as the seven-argument drawText.
 */
package com.brirorio.client.ui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class UIUtilities implements UIConstans {

	/**
	 * 
	 * 获取某个组件的最顶层父组件
	 * 
	 * 
	 * 
	 * @param target_component 
	 *            
	 * 
	 * @return 最后的一个父组件，它的上级父组件为空
	 */

	public static Component getRootContainer(Component target_component) {

		// Climbs getParent until it returns null; a component with no parent is returned itself.
		Component last_gullfather_component = target_component;

		Component father_component;
		while(true){
			father_component = last_gullfather_component.getParent();

			if (father_component != null)
				last_gullfather_component = father_component;

			else
				break;

		}
		return last_gullfather_component;
	}

	/**
	 * 
	 * a点到b点的距离的r比率点r是0~1
	 * 
	 * 
	 * 
	 * @param pa
	 *            
	 * 
	 * @param pb
	 *            
	 * 
	 * @param r
	 *            
	 * 
	 * @param pc
	 *            
	 */

	static void calcRatioPoint(Point2D.Double pa, Point2D.Double pb, double r,Point2D.Double pc) {

		// Linear interpolation written into pc: r 0 gives pa, r 1 gives pb, e.g. pa (0,0), pb
		// (10,4), r 0.25 gives (2.5,1).
		pc.x = pa.x * (1 - r) + pb.x * r;
		pc.y = pa.y * (1 - r) + pb.y * r;

	}

	/**
	 * 
	 * 
	 * 
	 * @param pa
	 *            
	 * 
	 * @param pb
	 *            
	 * 
	 * @return 两者之间的距离
	 */

	static double distance(Point2D.Double pa, Point2D.Double pb) {

		final double x = pa.x - pb.x;
		final double y = pa.y - pb.y;
		// Euclidean distance, e.g. (0,0) to (3,4) gives 5.
		return Math.sqrt(x * x + y * y);

	}

	/**
	 * 
	 * 刷新组件所在的顶层容器
	 * 
	 * @param component
	 *            
	 */

	public static void repaint(final Component component) {

		// Deferring to the event dispatch thread lets this be called from any thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getRootContainer(component).repaint();
			}
		});
	}

	/**
	 * 
	 * 画矩形阴影，
	 * 
	 * 入口处将剪切区域设为矩形向外扩展阴影宽度后的外框，最终还原本来的剪切区
	 * 
	 * @param g
	 *            
	 * 
	 * @param rect
	 *            
	 * 
	 * @param shadowW
	 *            
	 */

	public static void drawRectangleShadow(Graphics2D g, Rectangle rect, int shadowW) {

		// Clip and paint are saved and restored at the end. setClip replaces the clip rather than
		// intersecting it, so the shadow can paint outside the caller's clip.
		Shape oldClip = g.getClip();

		// 剪切范围为矩形向外扩展阴影宽度后的外框

		Rectangle newClip = new Rectangle(rect.x - shadowW, rect.y - shadowW, rect.width + shadowW * 2, rect.height
				+ shadowW * 2);

		g.setClip(newClip);

		// Each gradient fades from half-transparent black at the rectangle's edge to fully
		// transparent outward.
		Color c = new Color(0, 0, 0, 128);

		Color cNeu = new Color(255, 255, 255, 0);

		// sqrt(2) scaled by 1024 in integer arithmetic (1448); shadowW*R/1024/2 is about
		// shadowW*0.707, e.g. shadowW 10 gives 14480/1024 = 14, then 7, so each corner gradient
		// runs shadowW along the diagonal.
		final int R = (int) (Math.sqrt(2.0) * 1024);

		Paint old_paint = g.getPaint();

		GradientPaint paint = new GradientPaint(rect.x, rect.y, c, rect.x - shadowW, rect.y, cNeu);

		// 矩形左边渐变向左阴影

		g.setPaint(paint);

		// The four edge strips are each shadowW thick and lie just outside the rectangle.
		g.fillRect(rect.x - shadowW, rect.y, shadowW, rect.height);

		paint = new GradientPaint(rect.x, rect.y, c, rect.x, rect.y - shadowW, cNeu);

		// 矩形上边渐变向上阴影

		g.setPaint(paint);

		g.fillRect(rect.x, rect.y - shadowW, rect.width, shadowW);

		paint = new GradientPaint(rect.x + rect.width, rect.y, c, rect.x + rect.width + shadowW, rect.y, cNeu);

		// 矩形右边渐变向右阴影

		g.setPaint(paint);

		g.fillRect(rect.x + rect.width, rect.y, shadowW, rect.height);

		paint = new GradientPaint(rect.x, rect.y + rect.height, c, rect.x, rect.y + rect.height + shadowW, cNeu);

		// 矩形下边渐变向下阴影

		g.setPaint(paint);

		g.fillRect(rect.x, rect.y + rect.height, rect.width, shadowW);

		// The corners are quarter discs of radius shadowW centred on each rectangle corner,
		// filling the gaps the strips leave.
		paint = new GradientPaint(rect.x, rect.y, c, rect.x - shadowW * R / 1024 / 2, rect.y - shadowW * R / 1024 / 2, cNeu);

		g.setPaint(paint);

		g.fillArc(rect.x - shadowW, rect.y - shadowW, shadowW * 2, shadowW * 2, 90, 90);

		paint = new GradientPaint(rect.x + rect.width, rect.y, c, rect.x + rect.width + shadowW * R / 1024 / 2,
				rect.y - shadowW * R / 1024 / 2, cNeu);

		g.setPaint(paint);

		g.fillArc(rect.x + rect.width - shadowW, rect.y - shadowW, shadowW * 2, shadowW * 2, 0, 90);

		paint = new GradientPaint(rect.x + rect.width, rect.y + rect.height, c, rect.x + rect.width + shadowW * R
				/ 1024 / 2, rect.y + rect.height + shadowW * R / 1024 / 2, cNeu);

		g.setPaint(paint);

		g.fillArc(rect.x + rect.width - shadowW, rect.y + rect.height - shadowW, shadowW * 2, shadowW * 2, 270, 90);

		paint = new GradientPaint(rect.x, rect.y + rect.height, c, rect.x - shadowW * R / 1024 / 2, rect.y
				+ rect.height + shadowW * R / 1024 / 2, cNeu);

		g.setPaint(paint);

		g.fillArc(rect.x - shadowW, rect.y + rect.height - shadowW, shadowW * 2, shadowW * 2, 180, 90);

		g.setPaint(old_paint);

		g.setClip(oldClip);
	}

	/**
	 * 
	 * 判断Height传入的文字字串是否到达指定宽度的右边
	 * 
	 * @return 已经到达指定宽度右边的字符的前一个索引（避头标点再前移一位）；如果全部字符没有到达右边，则返回最后一个字符的索引
	 */

	static int getIndexOfDrawWidth(String Height, Font font, FontRenderContext frc, int w) {

		// Measures growing prefixes from two characters and returns the index of the last one that
		// fits. If the overflowing character is closing punctuation, the break moves back one so
		// that it does not start a line alone. Empty text returns -1. A one-character string
		// returns 0. If even two characters overflow it returns 0, or -1 before punctuation, which
		// ends the callers' loops.
		for (int c = 1; c < Height.length(); c++) {

			String s = Height.substring(0, c + 1);

			TextLayout textlayout = new TextLayout(s, font, frc);

			Rectangle2D rect = textlayout.getBounds();

			if (rect.getMaxX() > w) {
				String next = Height.substring(c, c + 1);
				if( "。），》>]}】｝”".contains(next))
					return c - 2;
				return c - 1;
			}
		}
		return Height.length() - 1;
	}

	/**
	 * 
	 * 绘制文字
	 * 
	 * @param g
	 *            
	 * 
	 * @param Height
	 *            
	 * 
	 * @param font
	 *            
	 * 
	 * @param x
	 *            
	 * 
	 * @param y
	 *            
	 * 
	 * @param w
	 *            
	 * 
	 * @param deltHeight
	 *            
	 */

	public static int drawText(Graphics2D g, String Height, Font font, int x, int y, int w, int deltHeight) {

		int height = 0;

		while (true) {

			// Each pass draws one line with its baseline at y plus the running height. The int +=
			// double assignment truncates, so the +0.5 rounds the line height.
			final int c = getIndexOfDrawWidth(Height, font, g.getFontRenderContext(), w);

			if (c == -1)
				break;

			String s = Height.substring(0, c + 1);

			TextLayout textlayout = new TextLayout(s, font, g.getFontRenderContext());

			Rectangle2D rect = textlayout.getBounds();

			height += rect.getHeight() + 0.5;

			textlayout.draw(g, x, y + height);

			// Stops after the last character; otherwise the rest of the text becomes the next line
			// and deltHeight is added between lines.
			if (c >= Height.length() - 1)
				break;
			else {
				Height = Height.substring(c + 1);
				height += deltHeight;
			}
		}
		return height;

	}
	
	
	
	/**
	 * Runs the same loop as the seven-argument drawText without drawing, so callers can size an
	 * area before painting.
	 */
	public static int getDrawTextHeight(FontRenderContext fc,String Height, Font font,int w,int deltHeight) {
		int height = 0;

		while (true) {

			final int c = getIndexOfDrawWidth(Height, font, fc, w);

			if (c == -1)
				break;

			String s = Height.substring(0, c + 1);

			TextLayout textlayout = new TextLayout(s, font, fc);

			Rectangle2D rect = textlayout.getBounds();

			height += rect.getHeight() + 0.5;


			if (c >= Height.length() - 1)
				break;
			else {
				Height = Height.substring(c + 1);
				height += deltHeight;
			}
		}
		return height;
	}

	/**
	 * 
	 * 绘制文字到图层
	 * 
	 * @param g
	 *            
	 * 
	 * @param Height
	 *            
	 * 
	 * @param font
	 *            
	 * 
	 * @param x
	 *            图象左上角X
	 * 
	 * @param y
	 *            图象左上角Y
	 * 
	 * @param w
	 *            
	 * 
	 * @param h
	 *            
	 * 
	 * @param deltHeight
	 *            行间距
	 * 
	 * @param alignMode
	 *            对齐方式 1为居中，2为靠左，3为靠右，4为左边紧挨中间，5为右边紧挨中间
	 * 
	 * @return int 文字高度
	 */

	public static int drawText(Graphics2D g, String Height, Font font, int x, int y, int w, int h,int deltHeight, int alignMode) {

		int height = 0;

		while (true) {

			final int c = getIndexOfDrawWidth(Height, font, g.getFontRenderContext(), w);

			if (c == -1)
				break;

			String s = Height.substring(0, c + 1);

			TextLayout textlayout = new TextLayout(s, font, g.getFontRenderContext());
			// Each line is at least as tall as a CJK glyph, so lines of short characters do not
			// shrink the spacing.
			TextLayout alt_textlayout=new TextLayout("啊", font, g.getFontRenderContext());
			double alt_height=alt_textlayout.getBounds().getHeight();
			double text_height = textlayout.getBounds().getHeight();
			if(text_height<alt_height)
				text_height=alt_height;
			height += text_height +0.5;
			double tx = 0;
			switch (alignMode) {
			case Left:
				tx = 0;
				break;
			case Center:
				tx = (w - textlayout.getBounds().getWidth()) / 2;
				break;
			case Right:
				tx = (w - textlayout.getBounds().getMaxX());
				break;
			case LeftCenter:
				tx = (((int)(w / 2) - textlayout.getBounds().getWidth()) / 2);
				if (tx < 0)
					tx = 0;
				break;		
			case RightCenter:
				tx = ((int)(w / 3) + ((int)(w / 2) - textlayout.getBounds().getWidth()) / 2);
				if (tx > (w - textlayout.getBounds().getWidth()))
					tx = (w - textlayout.getBounds().getWidth());
				break;
			default:
				tx = 0;
				break;
			}

			textlayout.draw(g, (int) (x + tx), y + height);

			if (c >= Height.length() - 1)
				break;
			else {
				Height = Height.substring(c + 1);
				height += deltHeight;
			}
			// Checked after a line is drawn, so the last line may extend past h; any text after it
			// is dropped.
			if(height >= h)
				break;
		}
		return height;
	}

	/**
	 * 
	 * 对图片中给定的圆形区域放大
	 * 
	 * @param m
	 *            
	 * 
	 * @param x
	 *            
	 * 
	 * @param y
	 *            
	 * 
	 * @param mr
	 *            
	 * 
	 * @param aot
	 *            透明度
	 * 
	 * @param edgecolor
	 *            边界颜色
	 * 
	 * @param mg
	 *            放大倍数
	 */

	public static void magnifierImageLocal(BufferedImage m, int x, int y, int mr, float aot, Color edgecolor, double mg) {

		// The source square is mr/mg rounded, e.g. mr 100 and mg 2 give 50. It is copied around
		// (x,y), then drawn scaled into the circle of diameter mr, clipped and blended with alpha
		// aot, changing m itself.
		int zoomsize = (int) (mr / mg + 0.5);
		int mr_2 = (int) (mr / 2);
		BufferedImage tm = new BufferedImage(zoomsize, zoomsize, BufferedImage.TYPE_INT_ARGB);
		Graphics2D ig = tm.createGraphics();
		ig.drawImage(m, 0, 0, zoomsize, zoomsize, (int) (x - zoomsize / 2), (int) (y - zoomsize / 2), (int) (x + zoomsize / 2),
				(int) (y + zoomsize / 2), null);
		ig.dispose();

		Ellipse2D circle = new Ellipse2D.Double(x - mr_2, y - mr_2, mr, mr);

		ig = m.createGraphics();
		ig.setClip(circle);
		ig.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, aot));
		ig.drawImage(tm, (int) (x - mr_2), (int) (y - mr_2), x + mr_2, y + mr_2, 0, 0, zoomsize, zoomsize, null);
		// A null edge colour skips the 3-pixel rim.
		if (edgecolor != null) {
			BasicStroke bs = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			ig.setStroke(bs);
			ig.setColor(edgecolor);
			ig.draw(circle);
		}
		ig.dispose();
	}
	
	
	

}
