/*
 * Describes a text item drawn at a fixed pixel position; the transform is ignored. draw sets the
 * font from Fontname and size, defaulting to 18, then paints the text. getBounds2D returns an
 * empty rectangle.
 */
package com.britera;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * 用于描述一个字符串
 */
class DrawingString implements BasicShape
{
	int x,y;
	String string;
	String Fontname="\u7039\u5b29\u7d8b";
	Color color=null;
	/**
	 * Used when the four-argument constructor is called.
	 */
	int size=18;
	public DrawingString(int x,int y,String string,Color color)
	{
		this.x=x;
		this.y=y;
		this.string=string;
		this.color=color;
	}
	public DrawingString(int x,int y,String string,Color color,int size)
	{
		this.x=x;
		this.y=y;
		this.string=string;
		this.color=color;
		this.size=size;
	}
	public Rectangle2D getBounds2D(){

		return new Rectangle2D.Double();
	}
	public void draw(Graphics2D g2d, AffineTransform transform)
	{
		if(color!=null)
			g2d.setPaint(color);
		g2d.setFont(new Font(Fontname,Font.PLAIN,size));
		// A null string draws nothing, though color and font are still set.
		if(string!=null)
			g2d.drawString(string,x,y);
	}
}
