/*
 * Renders a rounded, vertically shaded button background with centred, haloed text into an image,
 * and can set that image as a JButton's icon. Colours and font are static fields shared by every
 * caller; the setters replace them, and createButton3DImage reads them when it draws, so a change
 * only affects images drawn afterwards. setButtonImage waits on a worker thread, reads the
 * button's size, draws the image, then hands the icon to the Swing event thread.
 */
package com.brirorio.client.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * 按钮绘图工具
 */
public class ButtonImageTool {

   /**
    * 按钮背景颜色
    */
   static Color backgroundColor = Color.white;
   /**
    * 按钮外围色
    */
   static Color foreColor = new Color(190, 151, 97);
   /**
    * 文字背景色
    */
   static Color textBackgroundColor = new Color(243, 216, 169);
   /**
    * 文字颜色
    */
   static Color textColor = new Color(88, 59, 25);
   /**
    * 字体
    */
   static Font font = new Font("宋体", Font.PLAIN, 14);

   /**
    * @param backgroundColor
    *           the backgroundColor to set
    */
   public static void setBackgroundColor(Color backgroundColor) {
      ButtonImageTool.backgroundColor = backgroundColor;
   }

   /**
    * @param foreColor the foreColor to set
    */
   public static void setForeColor(Color foreColor) {
      ButtonImageTool.foreColor = foreColor;
   }

   /**
    * @param textBackgroundColor
    *           the textBackgroundColor to set
    */
   public static void setTextBackgroundColor(Color textBackgroundColor) {
      ButtonImageTool.textBackgroundColor = textBackgroundColor;
   }

   /**
    * @param textColor
    *           the textColor to set
    */
   public static void setTextColor(Color textColor) {
      ButtonImageTool.textColor = textColor;
   }

   /**
    * @param font
    *           the font to set
    */
   public static void setFont(Font font) {
      ButtonImageTool.font = font;
   }

   /**
    * 设置按钮背景图片
    * 
    * @param button
    * @param text
    */
   public static void setButtonImage(final JButton button, final String text) {
      // The short sleep on a separate thread gives the button time to be laid out; a button still
      // 0 wide or high gets no icon.
      new Thread() {
         public void run() {
            try {
               sleep(100);
            } catch (Exception e) {

            }
            int width = button.getWidth();
            int height = button.getHeight();
            if (width == 0 || height == 0) {
               return;
            }
            // 创建图片
            BufferedImage bi = createButton3DImage(text, button.getWidth(), button.getHeight(), false);
            final ImageIcon icon = new ImageIcon(bi);
            // Drawing happens off the event thread, but setIcon is a Swing call, so it is posted
            // back with invokeLater.
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  button.setIcon(icon);
               }
            });
         }
      }.start();
   }

   /**
    * 创建3维按钮背景图片
    * 
    * @param text
    *           要显示的文字内容
    * @param width
    *           按钮的宽度
    * @param height
    *           按钮的高度
    * @param inverse
    *           渲染色的方向
    * @return
    */
   public static BufferedImage createButton3DImage(String text, int width, int height, boolean inverse) {
      // 创建图片
      BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = bi.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setColor(backgroundColor);
      g.fillRect(0, 0, width, height);

      // 绘制圆矩形框
      g.setColor(foreColor);
      Color color1 = foreColor;
      // The shading runs from foreColor to that colour with each channel halved, e.g. the default
      // (190, 151, 97) to (95, 75, 48); inverse swaps the two ends.
      Color color2 = new Color(foreColor.getRed() / 2, foreColor.getGreen() / 2, foreColor.getBlue() / 2);
      if (inverse) {
         Color color = color1;
         color1 = color2;
         color2 = color;
      }
      GradientPaint paint = new GradientPaint(width / 2, 0, color1, width / 2, height, color2);
      g.setPaint(paint);
      // The 1-pixel inset leaves the backgroundColor fill showing as a border around the rounded
      // rectangle.
      g.fillRoundRect(1, 1, width - 2, height - 2, 10, 10);

      g.setColor(textBackgroundColor);
      // 绘制文字
      if (text != null && !text.isEmpty()) {
         TextLayout tl = new TextLayout(text, font, g.getFontRenderContext());
         Rectangle2D rt = tl.getBounds();
         double cw = rt.getWidth();
         double ch = rt.getHeight();
         // TextLayout draws from its baseline origin, so y adds half the text height to the
         // middle; e.g. width 80 and text width 30 gives x = 25 - 1.1 = 23.9, drawn at 23 after
         // the int cast.
         double fx0 = (width - cw) / 2 - 1.1;
         double fy0 = (height + ch) / 2 - 1.1;
         // In the inverse form the text sits one pixel lower.
         if (inverse) {
            fy0 += 1;
         }
         // 加了凸效果
         for (int i = -3; i <= 3; i++) {
            int j0 = (int) (Math.sqrt(9 - i * i) + 0.5);
            for (int j = -j0; j <= j0; j++) {
               double fx = fx0 + i;
               double fy = fy0 + j;
               tl.draw(g, (int) fx, (int) fy);
            }
         }
         g.setColor(textColor);
         tl.draw(g, (int) fx0, (int) fy0);

      }
      g.dispose();
      return bi;
   }
}
