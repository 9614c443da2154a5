/*
 * Collects drawable items in order and renders them onto a BufferedImage. Each add method wraps or
 * stores a BasicShape and, except addString, widens the rectangle field to the union of all item
 * bounds. createBufferedImage sizes the image from that rectangle unless a size is given, asks
 * RenderingInfo for the transform and draws every item through it. The current color is captured
 * when an item is added, so setColor affects only later additions.
 */
package com.britera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 绘图类，用于绘制图形序列，输出JPEG或PNG图。
 */
public class Chart implements Serializable{
	private static final long serialVersionUID = 9035518693235919064L;

	/**
	 * 无特殊说明后续图形均以此颜色绘出
	 */
	Color defaultcolor;
	/**
	 * 背景颜色
	 */
	Color background;
	/**
	 * Items are drawn in insertion order, so later items paint over earlier ones.
	 */
	ArrayList<BasicShape> drawingslist;

	/**
	 * Union of the bounds of shape items, null until the first one is added.
	 */
	Rectangle2D rectangle;

	/**是否保持原始比例输出*/
	boolean holdratio;

	/**
	 * 构建函数
	 */
	public Chart(){
		rectangle=null;
		drawingslist=new ArrayList<BasicShape>();
		background=new Color(0xFF,0xFF,0xFF); //设置背景色为白色
		defaultcolor=new Color(0x00,0x00,0x00); //设置默认色为黑色
		holdratio=false;
	}

	/**
	 * 所有图形保持原比例
	 */
	public void holdratio(){
		this.holdratio=true;
	}
	/**
	 * 添加图形
	 */
	public void addShap(Shape shap){
		Rectangle2D rect=shap.getBounds2D();
		if(rectangle==null)
			rectangle=rect;
		else
			rectangle.add(rect);
		// The color is fixed now: after setColor(red), addShap(a), setColor(blue), a is still
		// drawn red.
		drawingslist.add(new DrawingShape(shap,this.defaultcolor));
	}
	/**
	 * 添加填充图形
	 */
	public void addFillShap(Shape shap){
		Rectangle2D rect=shap.getBounds2D();
		if(rectangle==null)
			rectangle=rect;
		else
			rectangle.add(rect);
		drawingslist.add(new DrawingShape(shap,this.defaultcolor,true));
	}

	/**
	 * 添加图形，该图形实现了BasicShap接口，可以通过排列多个Shape达到更丰富的图形效果。
	 */
	public void addShap(BasicShape shap){
		Rectangle2D rect=shap.getBounds2D();
		if(rectangle==null)
			rectangle=rect;
		else
			rectangle.add(rect);
		drawingslist.add(shap);
	}
	/**
	 * 以默认颜色和指定字号添加字符串string到绘图序列中，采用默认字体。
	 * 如果需要其他绘制效果，请调用addShap函数，使用其他实现了BasicShap接口的类对象。
	 */
	public void addString(int x,int y,String string,int size){
		// Text does not widen rectangle and is not drawn through the transform, so x and y are
		// image pixel positions.
		drawingslist.add(new DrawingString(x,y,string,this.defaultcolor,size));
	}

	/**
	 * 加载一个实际Shape，fill指定是否填充
	 */
	public void addShap(Shape shap,boolean fill){
		if(fill)
			addFillShap(shap);
		else
			addShap(shap);
	}

	/**
	 * 设置绘图颜色
	 */
	public void setColor(Color color){
		this.defaultcolor=color;
	}

	/**
	 * 设置底色
	 */
	public void setBackground(Color color){
		this.background=color;
	}
	/**
	 * 以默认大小创建图像
	 */
	public BufferedImage createBufferedImage(){
		// With no bounded items, a 100x100 image is produced.
		int width=100;
		int height=100;
		if(rectangle!=null)
		{
			width=(int)rectangle.getWidth();
			height=(int)rectangle.getHeight();
			// One pixel is added so both edges fit: bounds 200.0 wide give a 201-pixel image.
			width++;
			height++;
		}

		return createBufferedImage(width,height);
	}

	/**
	 * 创建指定大小的图像
	 */
	public BufferedImage createBufferedImage(int width,int height){
		return createBufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
	}
	/**
	 * 创建指定格式和大小的图像
	 */
	public BufferedImage createBufferedImage(int width,int height,int imageType){

		// RenderingInfo gets the chart and the target size and supplies the transform passed to
		// every item.
		RenderingInfo info=new RenderingInfo(this,width,height);
		AffineTransform transform=info.getTransform();

		BufferedImage image=new BufferedImage(width,height,imageType);
		Graphics2D g2=image.createGraphics();
		g2.setBackground(background);
		// clearRect fills with the background color set on the graphics just above.
		g2.clearRect(0,0,width, height);
		g2.setPaint(new Color(0x00,0x00,0x00));
		// A one-pixel black frame is drawn first; width-1 and height-1 keep its right and bottom
		// edges inside the image.
		g2.draw(new Rectangle2D.Double(0,0,width-1,height-1));
		this.draw(g2,transform);
		g2.dispose();
		return image;
	}

	/**
	 * Items that set no color keep whatever paint the previous item left on g2d.
	 */
	private void draw(Graphics2D g2d,AffineTransform transform){
		Iterator<BasicShape> iterator=drawingslist.iterator();
		BasicShape each;
		while(iterator.hasNext()){
			each=iterator.next();
			each.draw(g2d,transform);
		}
	}
}
