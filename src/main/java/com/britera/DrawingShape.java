/*
 * Wraps a java.awt.Shape with an optional color and a fill flag. draw moves the shape into pixel
 * space with the transform, then fills or strokes it; a null color leaves the graphics paint as
 * the previous item set it. Bounds are the untransformed shape bounds, which Chart adds to its
 * image size.
 */
package com.britera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * 用于描述一个填充或边界实体
 */
class DrawingShape implements BasicShape
{
	Shape shape=null;
	Color color=null;
	boolean fill=false;

	/**
	 * 创建一个未填充、使用当前颜色绘制的图形
	 */
	DrawingShape(Shape shape){
		this.shape=shape;
		// Null means draw uses the paint already on the graphics.
		color=null;
		fill=false;
	}
	/**
	 * 创建一个使用当前颜色绘制、可选择填充的图形
	 */
	DrawingShape(Shape shape,boolean fill){
		this.shape=shape;
		this.fill=fill;
	}
	/**
	 * 创建一个指定颜色、可选择填充的图形
	 *
	 */
	DrawingShape(Shape shape,Color color,boolean fill){
		this.shape=shape;
		this.color=color;
		this.fill=fill;
	}
	/**
	 * 创建一个空心，有边线的图形
	 */
	DrawingShape(Shape shape,Color color){
		this.shape=shape;
		this.color=color;
		fill=false;
	}
	public Rectangle2D getBounds2D(){
		return shape.getBounds2D();
	}
	public void draw(Graphics2D g2d, AffineTransform transform)
	{
		if(color!=null)
			g2d.setPaint(color);
		// The geometry is transformed rather than the graphics, so strokes keep a pixel width at
		// any scale.
		Shape trans_shape=transform.createTransformedShape(shape);
		if(fill)
			g2d.fill(trans_shape);
		else
			g2d.draw(trans_shape);
	}
}
