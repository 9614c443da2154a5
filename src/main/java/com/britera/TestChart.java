/*
 * Builds a fixed sample Chart: a 499×399 frame, two short lines, two overlapping rectangles, an
 * ellipse and one Area added through the two-argument addShap.
 */
package com.britera;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class TestChart
{
  public static Chart getChart()
  {
    Chart chart = new Chart();

    // This frame is added before any color is set.
    Rectangle2D.Double rect1 = new Rectangle2D.Double(0.0D, 0.0D, 499.0D, 399.0D);
    chart.addShap(rect1);

    chart.setColor(new Color(0, 128, 0));
    Line2D.Double l = new Line2D.Double(15.0D, 15.0D, 16.0D, 16.0D);
    chart.addShap(l);

    chart.setColor(new Color(0, 255, 0));
    // Start and end coincide, so this line is a single point.
    l = new Line2D.Double(18.0D, 18.0D, 18.0D, 18.0D);
    chart.addShap(l);

    chart.setColor(new Color(255, 0, 255));

    Rectangle2D.Double rect2 = new Rectangle2D.Double(20.0D, 30.0D, 40.0D, 60.0D);
    chart.addShap(rect2);

    chart.setColor(new Color(255, 135, 255));
    // Overlaps rect2 where x runs from 50 to 60.
    Rectangle2D.Double rect3 = new Rectangle2D.Double(50.0D, 30.0D, 40.0D, 60.0D);
    chart.addShap(rect3);

    chart.setColor(new Color(255, 0, 128));
    Ellipse2D.Double ellipse = new Ellipse2D.Double(50.0D, 70.0D, 140.0D, 160.0D);
    chart.addShap(ellipse);

    chart.setColor(new Color(128, 0, 128));
    Rectangle2D.Double rect4 = new Rectangle2D.Double(120.0D, 130.0D, 140.0D, 160.0D);
    chart.addShap(new Area(rect4), true);

    return chart;
  }
}
