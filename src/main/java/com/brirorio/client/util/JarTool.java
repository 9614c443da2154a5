/*
 * Works on every .jar file in one directory, either merging their entries into one archive or
 * extracting them into a target directory. Both walk the jars in the order listFiles returns them
 * and keep the entry names already handled, so when two jars share a name the first one seen wins
 * and later copies are skipped. deJar checks each entry's resolved path against the target before
 * writing; main runs deJar with the source and target directories from its two arguments.
 */
package com.brirorio.client.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Jar工具
 */
public class JarTool {

   public static void packageJar(File dir, File jarFile) throws FileNotFoundException, IOException {
      File[] jars = dir.listFiles(new FileFilter() {
         public boolean accept(File pathname) {
            return pathname.getName().toLowerCase().endsWith(".jar");
         }
      });
      // A repeated name is read through and discarded so the stream can move on to the next entry.
      HashSet<String> names = new HashSet<String>();
      byte[] bytes = new byte[512];
      ZipOutputStream jos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)));
      for (File jar : jars) {
         System.out.println(jar.getName());
         JarInputStream jis = new JarInputStream(new BufferedInputStream(new FileInputStream(jar)));
         JarEntry je = null;
         while ((je = jis.getNextJarEntry()) != null) {
            String name = je.getName();
            if (names.contains(name)) {
               // 已经存在，不添加
               int len;
               while (true) {
                  len = jis.read(bytes, 0, bytes.length);
                  if (len == -1) {
                     break;
                  }
               }
            } else {
               // The new entry copies the source entry's name and metadata; the compressed size is
               // set to -1 because recompressing gives a different size, which ZipOutputStream
               // would reject when the entry closes.
               ZipEntry joe = new ZipEntry(je);
               joe.setCompressedSize(-1);
               jos.putNextEntry(joe);
               int len;
               while (true) {
                  len = jis.read(bytes, 0, bytes.length);
                  if (len != -1) {
                     jos.write(bytes, 0, len);
                  } else {
                     jos.closeEntry();
                     break;
                  }
               }
               names.add(name);
            }
            jis.closeEntry();
         }
         jis.close();
      }
      jos.close();

   }

   public static void deJar(File dir, File dir2) throws FileNotFoundException, IOException {
      File[] jars = dir.listFiles(new FileFilter() {
         public boolean accept(File pathname) {
            return pathname.getName().toLowerCase().endsWith(".jar");
         }
      });
      // Maps each extracted name to the jar it came from, so a skipped duplicate can be reported
      // with the jar that supplied the kept copy.
      Hashtable<String, String> names = new Hashtable<>();
      byte[] bytes = new byte[512];
      for (File jar : jars) {
         System.out.println(jar.getName());
         JarInputStream jis = new JarInputStream(new BufferedInputStream(new FileInputStream(jar)));
         JarEntry je = null;
         while ((je = jis.getNextJarEntry()) != null) {
            String name = je.getName();
            File ofile = new File(dir2, name);
            // An entry whose name resolves outside dir2, for example through "../", stops the
            // whole extraction with an IOException after the current jar is closed.
            if (!isInside(dir2, ofile)) {
               jis.close();
               throw new IOException("Entry is outside of the target dir: " + name);
            }
            if (!names.containsKey(name)) {
               if (!je.isDirectory()) {
                  int len;
                  // Parent directories are created first because a file entry may come before, or
                  // without, an entry for its directory.
                  ofile.getParentFile().mkdirs();
                  BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(ofile));
                  while (true) {
                     len = jis.read(bytes, 0, bytes.length);
                     if (len == -1) {
                        bos.flush();
                        bos.close();
                        break;
                     } else {
                        bos.write(bytes, 0, len);
                     }
                  }
               } else if (!ofile.exists()) {
                  ofile.mkdirs();
               }
               names.put(name, jar.getName());
            } else {
               if (!je.isDirectory()) {
                  System.out.println("\t" + name + "\t" + names.get(name));
               }
            }
            jis.closeEntry();
         }
         jis.close();
      }
   }

   private static boolean isInside(File base, File file) throws IOException {
      String basePath = base.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      // Canonical paths resolve ".." and links; the trailing separator keeps a sibling such as
      // /out2 from matching the base /out.
      String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
      return filePath.equals(basePath) || filePath.startsWith(prefix);
   }

   public static void main(String[] args) throws FileNotFoundException, IOException {
      deJar(new File(args[0]), new File(args[1]));
   }
}
