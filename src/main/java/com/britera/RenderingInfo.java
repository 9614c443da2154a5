/*
 * Maps the chart's world rectangle (a 100×100 box at the origin if none) onto a w×h pixel area
 * with margins and 20 pixels for a title, then turns the scales and offsets into an
 * AffineTransform.
 */
package com.britera;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

class RenderingInfo
{
  double x_scale;
  double y_scale;
  double x_offset;
  double y_offset;
  int x0;
  int y0;
  int width;
  int height;

  public RenderingInfo(Chart chart, int w, int h)
  {
    width = w;
    height = h;

    int title_height = 20;

    Rectangle2D rectangle = chart.rectangle;
    double rectangle_width = 100.0D;
    double rectangle_height = 100.0D;

    double rectangle_x = 0.0D;
    double rectangle_y = 0.0D;
    if (rectangle != null) {
      rectangle_width = rectangle.getWidth();
      rectangle_height = rectangle.getHeight();

      rectangle_x = rectangle.getMinX();
      rectangle_y = rectangle.getMinY();
    }

    // The margin is a twentieth of the smaller side, capped at 20: 400×300 gives 15.
    int delt_side = Math.min(Math.min(w, h) / 20, 20);

    x_offset = rectangle_x;
    y_offset = rectangle_y;
    x_scale = ((w - 2 * delt_side) / rectangle_width);
    y_scale = ((h - 2 * delt_side - title_height) / rectangle_height);

    y0 = delt_side;
    x0 = delt_side;

    if (chart.holdratio) {
      int width_x;
      // Both axes take the smaller scale; spare width shifts x0 by two thirds, spare height shifts
      // y0 by half.
      if (x_scale > y_scale)
      {
        width_x = (int)(rectangle_width * y_scale + 2 * delt_side + 0.5D);

        x0 = ((int)(x0 + (w - width_x) * 2.0D / 3.0D));

        x_scale = y_scale;
      } else if (y_scale > x_scale) {
        int height_x = (int)(rectangle_height * x_scale + 2 * delt_side + title_height + 0.5D);

        y0 += (h - height_x) / 2;
        y_scale = x_scale;
      }
    }
  }

  public AffineTransform getTransform()
  {
    // The y scale is negated so world y grows upward; the rectangle's minimum corner lands at (x0,
    // height - y0), leaving the title room at the top.
    AffineTransform transform = new AffineTransform(x_scale, 0.0D, 0.0D, -y_scale, x0 - x_offset * x_scale, height - y0 + y_offset * y_scale);

    return transform;
  }
}
