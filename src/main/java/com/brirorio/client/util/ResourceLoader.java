/*
 * Opens data by trying a file-system path first and the classpath second, and loads Properties
 * through the same lookup.
 */
package com.brirorio.client.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 资源加载器
 */
public class ResourceLoader {

   /**
    * 获得原始数据输入流
    * 
    * @param path
    * @return
    * @throws IOException
    */
   public static InputStream getSourceInputStream(String path) throws IOException {
      try {
         return new BufferedInputStream(new FileInputStream(path));
      } catch (IOException ex) {
         return new BufferedInputStream(ResourceLoader.class.getResourceAsStream(path));
      }
   }

   /**
    * 得到一个配置文件
    * 
    * @param path
    * @return
    * @throws IOException
    */
   public static Properties getProperties(String path) throws IOException {
      InputStream is = getSourceInputStream(path);
      Properties p = new Properties();
      // Given a byte stream, Properties.load reads the text as ISO 8859-1.
      p.load(is);
      return p;
   }
}
