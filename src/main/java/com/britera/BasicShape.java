package com.britera;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * 用于统一Chart中各种可绘图对象的类型
 */
 interface BasicShape
{
	/**
	 * 返回图形的边界。
	 * 不同的图形对象通常具有不同的边界盒，但是Chart类中统一取所有图形边界的并集作为输出图像的边界。
	 */
	public Rectangle2D getBounds2D();
	/**
	 * 在指定的transform变换下绘制图形。
	 * 在实施图形绘制前图形存储所有计算所需的参数。
	 */
	public void draw(Graphics2D g2d, AffineTransform transform);
}
