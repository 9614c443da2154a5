/*
 * Reads an image from the classpath and can rescale it by a factor, returning null when the
 * resource is absent.
 */
package com.brirorio.client.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class ImageLoader {
   /**
    * 创建一张图片
    * 
    * @param imagepath
    *           图片路径
    * @return
    * @throws IOException
    */
   public static BufferedImage get(String imagepath) throws IOException {
      // Without a leading "/" the path resolves against this class's package.
      InputStream is = ImageLoader.class.getResourceAsStream(imagepath);
      if (is != null) {
         return ImageIO.read(is);
      } else {
         return null;
      }
   }

   /**
    * 创建一张图片
    * 
    * @param imagepath
    *           图片路径
    * @param zoom
    *           缩放系数
    * @return
    * @throws IOException
    */
   public static BufferedImage get(String imagepath, double zoom) throws IOException {
      BufferedImage bi = get(imagepath);
      if (bi == null) {
         return null;
      }
      int width = bi.getWidth();
      int height = bi.getHeight();
      // Sizes are truncated, e.g. 200x150 at zoom 0.5 gives 100x75; a zoom that truncates to 0
      // makes the BufferedImage constructor throw.
      int width0 = (int) (width * zoom);
      int height0 = (int) (height * zoom);
      BufferedImage bi0 = new BufferedImage(width0, height0,
            bi.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bi.getType());
      Graphics2D g2 = bi0.createGraphics();
      g2.drawImage(bi, 0, 0, width0, height0, 0, 0, width, height, null);
      g2.dispose();
      return bi0;
   }
}
