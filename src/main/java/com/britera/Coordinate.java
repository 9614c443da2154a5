/*
 * Draws one straight axis as a BasicShape between two endpoints in data coordinates; subclasses X
 * and Y only set isX, which chooses the tick side and label placement. getBounds2D and drawline
 * both extend the axis by 1/40 of its length at each end. draw first calls drawline for the line
 * and arrowhead, then places ticks outward from the data origin at a power-of-ten spacing, with
 * longer, numbered ticks every tenth and the axis name plus scale near the arrow tip. Paint is
 * saved and restored around each drawing step.
 */
package com.britera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 坐标系类，该类实现了BasicShape接口以便排列在各种图上。
 * 目前实现了x,y两个坐标轴。
 */
abstract class Coordinate implements BasicShape
{
	/**
	 * Endpoints in data coordinates, before the transform is applied.
	 */
	protected double x1,x2,y1,y2;
	/**是否X轴*/
	protected boolean isX;
	protected Coordinate()
	{
		x1=y1=x2=y2=0.0;
	}
	public Coordinate(double x1,double y1,double x2,double y2)
	{
		this.x1=x1;
		this.y1=y1;
		this.x2=x2;
		this.y2=y2;
	}

	/**
	 * For x1=0 and x2=200 the margin is 5, giving bounds from -5 to 205 that match the line drawn
	 * by drawline.
	 */
	public Rectangle2D getBounds2D()
	{
		/* 为了美观，让轴两端各多出轴长的1/40 */
		double delt_x=(x2-x1)/40;
		double delt_y=(y2-y1)/40;
		return new Rectangle2D.Double(x1-delt_x,y1-delt_y,(x2-x1)+2*delt_x,(y2-y1)+2*delt_y);
	}


	/**
	刻度的计算方法：
	取两端点到原点距离中不超过该距离的最大10的整数次幂，其1/10作为刻度间距；
	从原点出发向两侧画刻度，逢10个刻度画长刻度并标出数值，
	轴末端写出轴名及每10个刻度所代表的数值。
	*/

	/**
	 * 绘制带箭头的坐标轴线
	 */
	public void drawline(Graphics2D g2d,AffineTransform transform){
		Paint paint=g2d.getPaint();
		g2d.setPaint(new Color(0x00,0x00,0x00));

			{
				double delt_x=(x2-x1)/40;
				double delt_y=(y2-y1)/40;
				double _x1=x1-delt_x;
				double _x2=x2+delt_x;

				double _y1=y1-delt_y;
				double _y2=y2+delt_y;

				Line2D line=new Line2D.Double(_x1,_y1,_x2,_y2);
				// The line is transformed before drawing, so its stroke width is in image pixels.
				Shape shap=transform.createTransformedShape(line);
				((Graphics2D)g2d).draw(shap);

				// The arrowhead is built in pixel space: the tail point is rotated 30 degrees
				// about the tip, then pulled in along that direction to 7 pixels from the tip.
				Point2D p2=new Point2D.Double(_x2,_y2);
				p2=transform.transform(p2,null);
				Point2D p1=new Point2D.Double(_x1,_y1);
				p1=transform.transform(p1,null);
				AffineTransform trans= AffineTransform.getRotateInstance(Math.PI/6,p2.getX(),p2.getY());
				p1=trans.transform(p1,null);

				double length=p1.distance(p2);
				double d=7/length;
				p1=new Point2D.Double(p2.getX()+(p1.getX()-p2.getX())*d,p2.getY()+(p1.getY()-p2.getY())*d);

				g2d.draw(new Line2D.Double(p2,p1));

				p1=new Point2D.Double(_x1,_y1);
				p1=transform.transform(p1,null);
				// The second stroke mirrors the first with a rotation of -30 degrees.
				trans= AffineTransform.getRotateInstance(-Math.PI/6,p2.getX(),p2.getY());
				p1=trans.transform(p1,null);

				length=p1.distance(p2);
				d=7/length;
				p1=new Point2D.Double(p2.getX()+(p1.getX()-p2.getX())*d,p2.getY()+(p1.getY()-p2.getY())*d);

				g2d.draw(new Line2D.Double(p2,p1));
			}

		g2d.setPaint(paint);

	}
	/**
	 * 绘制坐标轴及垂直于坐标轴的刻度
	 */
	public void draw(Graphics2D g2d,AffineTransform transform){

		drawline(g2d,transform);

		Paint paint=g2d.getPaint();
		g2d.setPaint(new Color(0x00,0x00,0x00));

		Point2D p1=new Point2D.Double(x1,y1);
		Point2D p2=new Point2D.Double(x2,y2);
		Point2D pO=new Point2D.Double(0,0);
		double mx1,mx2;

		mx1=mx2=0;
		// The distance from the origin gives the power of ten, found by truncating log10: 250
		// gives log10 2.39, then 2, then 100. The Float.MIN_VALUE check keeps an endpoint at the
		// origin out of Math.log.
		double m1=p1.distance(pO);
		if(m1>Float.MIN_VALUE)
		{
			long mi=(long)( Math.log(m1)/Math.log(10));
			//取不超过该距离的最大10的整数次幂
			mx1=Math.pow(10,mi);
		}
		m1=p2.distance(pO);
		if(m1>Float.MIN_VALUE)
		{
			long mi=(long)( Math.log(m1)/Math.log(10));
			//取不超过该距离的最大10的整数次幂
			mx2=Math.pow(10,mi);
		}
		// The larger power from either end sets the scale; with 100 the ticks are 10 apart.
		double mx=Math.max(mx1,mx2);

		double delt_= mx/10;

		// Tick counts may pass the endpoint by 1.25%: a distance of 200 with spacing 10 gives
		// int(20.25), so 20 ticks on that side.
		int t1=(int)(p1.distance(pO)/delt_*1.0125);
		int t2=(int)(p2.distance(pO)/delt_*1.0125);
		int tt=t1+t2;

		double len=p1.distance(p2);

		// Unit direction of the axis in data space, used to step from the origin one tick at a
		// time.
		double cos=(p2.getX()-p1.getX())/len;
		double sin=(p2.getY()-p1.getY())/len;

		double delt_x=delt_*cos;
		double delt_y=delt_*sin;
		double x0=pO.getX();
		double y0=pO.getY();

		double angle;
		// The tick direction is the axis direction turned a quarter turn, with opposite turns for
		// X and Y so ticks fall on different sides.
		if(isX)
			angle=-Math.PI/2;
		else
			angle=Math.PI/2;
		boolean ok=false;
		double cose=0,sine=0;
		for(int i=-t1;i<=t2;++i)
		{
			double px=x0+i*delt_x;
			double py=y0+i*delt_y;
			Point2D p=new Point2D.Double(px,py);
			p=transform.transform(p,null);
			// The unit tick direction in pixels is computed only at the first tick; the axis is
			// straight and the transform affine, so it holds for every tick.
			if(!ok){

				Point2D pe=new Point2D.Double(px+cos,py+sin);
				AffineTransform RotateTrans=AffineTransform.getRotateInstance(angle,px,py);
				pe=RotateTrans.transform(pe,null);
				pe=transform.transform(pe,null);
				len=pe.distance(p);
				cose=(pe.getX()-p.getX())/len;
				sine=(pe.getY()-p.getY())/len;
				ok=true;
			}
			/*为方便看数字，逢10长刻度*/
			int deltLen=(i%10==0)?8:4;

			double dx=p.getX()+deltLen*cose;
			double dy=p.getY()+deltLen*sine;
			Point2D q=new Point2D.Double(dx,dy);
			g2d.draw(new Line2D.Double(p,q));
			// Labels count tens of ticks and skip the origin: i=20 is labelled 2, meaning twice
			// the scale value shown beside the axis name.
			if(i%10==0 && i!=0)
			{
				if(isX)// 逢10单位显示刻度值
				    g2d.drawString(String.valueOf(i/10),(float)dx-4,(float)dy+12);
				else
					g2d.drawString(String.valueOf(i/10),(float)dx-20,(float)dy+5);
			}
		}
		String str="";
		//这里写出轴名及比例
		{
			p1=transform.transform(p1,null);
			p2=transform.transform(p2,null);
			// Offsets of 1/40 of the pixel length put the name just past the arrow tip.
			delt_x=(p2.getX()-p1.getX())/40;
			delt_y=(p2.getY()-p1.getY())/40;
			// v is the value covered by ten ticks: mx=100 gives "X(100)", 1 gives plain "X", and
			// 0.1 prints as "(0.1)".
			double v=delt_*10;
			if(this.isX)
			{
				str="X";
				if(v!=1)
					str+=(v>=1?  "("+(int)(v)+")" :  "("+v+")");
				x0=p2.getX()+delt_x-20;
				y0=p2.getY()+delt_y+20;
			}
			else
			{
				str="Y";
				if(v!=1)
					str+=(v>=1?  "("+(int)(v)+")" :  "("+v+")");
				x0=p2.getX()+delt_x+8;
				y0=p2.getY()+delt_y+10;
			}
			g2d.drawString(str,(float)x0,(float)y0);
		}
		g2d.setPaint(paint);
	}

	public static class X extends Coordinate
	{
   		public X(double x1,double y1,double x2,double y2)
		{
			super(x1,y1,x2,y2);
			// Set after the superclass constructor, which leaves isX false.
			isX=true;
		}

		public void draw(Graphics2D g2d,AffineTransform transform)
		{
			super.draw(g2d,transform);
		}
	}

	public static class Y extends Coordinate
	{
		public Y(double x1,double y1,double x2,double y2)
		{
			super(x1,y1,x2,y2);
			isX=false;
		}

		public void draw(Graphics2D g2d,AffineTransform transform)
		{
			super.draw(g2d,transform);
		}
	}

}
