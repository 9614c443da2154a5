/*
 * Windows support for installing and removing the client and for reading icon images. isWindowsOS
 * reads the os.name property and caches it. installThis copies the program file from the working
 * directory into a folder under Program Files and records the install in Configure, saving it
 * there. It then writes the packaged icon to a temporary file and calls createShortCut three
 * times: for the desktop, for the program menu, and for an uninstall entry. uninstallThis and
 * isInstalled rebuild the same paths. installThis and main call JShellLink.init before their other
 * JShellLink calls.
 */
package com.brirorio.client.util;

import com.ctreber.aclib.image.ico.ICOFile;
import com.brirorio.client.Configure;
import com.brirorio.client.Main;
import com.brirorio.util.Tools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import net.jimmc.jshortcut.JShellLink;

import org.apache.log4j.Logger;

/**
 * 用于进行Windows系统下工作
 * 
 */
public class WindowsUtil {
    static Logger logger = Logger.getLogger(WindowsUtil.class);

    /**
     * Cached os.name value, filled on the first call to isWindowsOS and read again on later calls
     * while it stays null.
     */
    static String osname = null;

    public static boolean isWindowsOS() {
        if (osname == null) {
            osname = System.getProperty("os.name");
        }
        if (osname == null) {
            logger.info("读取操作系统名称时返回null。");
            return false;
        }
        // The test is a substring match, so any os.name containing "Windows" counts.
        return osname.contains("Windows");
    }

    /**
     * 根据参数建立Windows快捷方式
     * 
     * @param fileOrFolderPath
     *            快捷方式指向的文件或目录
     * @param writeShortCutPath
     *            快捷方式的路径
     * @param iconFile
     *            快捷方式图标的路径
     * @param index
     *            快捷方式图标在ICON文件中的ICO索引
     * @param argument
     *            快捷方式的启动参数，可为null
     */
    public static void createShortCut(String fileOrFolderPath,
            String writeShortCutPath, String iconFile, int index,
            String argument) {
        JShellLink link = new JShellLink();
        // Slashes become backslashes so the last backslash can split the path into folder and link
        // name. A path without any separator makes substring throw.
        writeShortCutPath = writeShortCutPath.replaceAll("/", "\\\\"); // 转换为
                                                                       // windows的路径
        String folder = writeShortCutPath.substring(0,
                writeShortCutPath.lastIndexOf("\\")); // 取得快捷方式存放路径
        // The folder is created, including parents, before the link is saved into it.
        new File(folder).mkdirs();
        String name = writeShortCutPath.substring(writeShortCutPath
                .lastIndexOf("\\") + 1, writeShortCutPath.length()); // 取得快捷方式名子
        link.setName(name);
        link.setFolder(folder);
        link.setPath(fileOrFolderPath);
        link.setIconLocation(iconFile);
        link.setIconIndex(index);
        // A null argument leaves the link's arguments unset.
        if (argument != null) {
            link.setArguments(argument);
        }
        link.save();
    }

    /**
     * 显示JAVA系统属性
     */
    public static void displayProperties() {
        Properties p = System.getProperties();
        Enumeration<Object> keys = p.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            System.out.println(key.toString() + ": " + p.get(key));
        }
    }

    /**
     * 判定应用程序是否已经安装
     * 
     * @return
     */
    public static boolean isInstalled() {
        // Only the presence of the copied program file in the install folder is checked.
        String program_files_dir = JShellLink.getDirectory("Program_Files");
        File selvalix_dir = new File(program_files_dir, "selvalix");
        File thatFile = new File(selvalix_dir, Main.programName);
        return thatFile.exists();
    }

    /**
     * 把客户端自己安装到用户的系统中
     * 
     * @throws IOException
     */
    public static void installThis() throws IOException {
        JShellLink.init();
        File thisFile = new File(".", Main.programName);
        String program_files_dir = JShellLink.getDirectory("Program_Files");
        File selvalix_dir = new File(program_files_dir, "selvalix");
        if (!selvalix_dir.exists()) {
            selvalix_dir.mkdirs();
        }
        File thatFile = new File(selvalix_dir, Main.programName);

        // The source is the program file in the current directory, so this must run from the
        // folder that holds Main.programName.
        ToolBox.copyFile(thisFile, thatFile);

        Configure.SetInstalled(true);
        // The installed flag is set before saving, so the copy written to the install folder
        // records the install.
        Configure.saveConfigure(selvalix_dir.getPath()); // 重新保存一下设置

        InputStream imageInputStream = WindowsUtil.class
                .getResourceAsStream("/resource/SelvalixGo.ico");
        // The icon is copied out of the classpath into a temporary file because setIconLocation
        // takes a file path.
        File imageFile = File.createTempFile("selvalix2", ".ico");
        ToolBox.copyStreamToFile(imageInputStream, imageFile);
        createShortCut(thatFile.toString(), new File(JShellLink
                .getDirectory("Desktop"), "弘通围棋客户端").toString(), imageFile
                .toString(), 0, null);
        createShortCut(thatFile.toString(), new File(new File(JShellLink
                .getDirectory("Programs"), "弘通围棋"), "弘通围棋客户端").toString(),
                imageFile.toString(), 0, null);

        // Same target as the menu shortcut, but started with the "-uninstall" argument.
        createShortCut(thatFile.toString(), new File(new File(JShellLink
                .getDirectory("Programs"), "弘通围棋"), "卸载弘通围棋客户端").toString(),
                imageFile.toString(), 0, "-uninstall");
    }

    /**
     * 卸载客户端
     */
    public static void uninstallThis() {

        String program_files_dir = JShellLink.getDirectory("Program_Files");
        File selvalix_dir = new File(program_files_dir, "selvalix");
        File thatFile = new File(selvalix_dir, Main.programName);
        File old_thatFile = new File(selvalix_dir, Main.programName + ".old");
        File dstktop_link = new File(JShellLink.getDirectory("Desktop"),
                "弘通围棋客户端.lnk");
        File programs_link = new File(new File(JShellLink
                .getDirectory("Programs"), "弘通围棋"), "弘通围棋客户端.lnk");
        File uninstall_link = new File(new File(JShellLink
                .getDirectory("Programs"), "弘通围棋"), "卸载弘通围棋客户端.lnk");

        // A leftover ".old" file is deleted first so the rename can take its name. Renaming moves
        // the program file aside, and everything else is only scheduled for deletion when the JVM
        // exits.
        old_thatFile.delete();
        thatFile.renameTo(old_thatFile);

        thatFile.deleteOnExit();
        dstktop_link.deleteOnExit();
        programs_link.deleteOnExit();
        uninstall_link.deleteOnExit();
        new File(JShellLink.getDirectory("Programs"), "弘通围棋").deleteOnExit();
    }

    /**
     * 获取ICON文件中某一项的图标
     * 
     * @param iconFile
     * @param index
     * @return
     * @throws IOException
     */
    public static BufferedImage getIconImage(final String iconFile,
            final int index) throws IOException {
        ICOFile ifile = new ICOFile(iconFile);
        List<BufferedImage> list = ifile.getImages();
        // A missing image list or an index past the end is logged and reported as null.
        if (list == null || index >= list.size()) {
            logger.warn("读取ICON文件" + iconFile + "出错.list.size="
                    + (list == null ? -1 : list.size()) + ",index=" + index);
            return null;
        }
        return list.get(index);
    }

    /**
     * 从JAR包中获取ICON文件中某一项的图标
     * 
     * @param iconFile
     * @param index
     * @return
     * @throws IOException
     */
    public static BufferedImage getResourceIconImage(final String iconFile,
            final int index) throws IOException {
        InputStream icon_inputstream = WindowsUtil.class
                .getResourceAsStream(iconFile);
        if (icon_inputstream == null) {
            logger.error("从Jar包读取Icon文件出错:" + iconFile);
            return null;
        }

        // The resource is collected in memory so ICOFile can be built from a byte array.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Tools.TransferStream(icon_inputstream, baos);
        ICOFile ifile = new ICOFile(baos.toByteArray());
        List<BufferedImage> list = ifile.getImages();
        if (list == null) {
            logger.warn("读取Jar包中的ICON文件" + iconFile + "出错.list.size="
                    + (list == null ? -1 : list.size()) + ",index=" + index);
            return null;
        }
        // Unlike getIconImage, an index past the end falls back to the first image.
        if (index >= list.size()) {
            return list.get(0);
        } else {
            return list.get(index);
        }
    }

    /**
     * 程序测试
     * 
     * @param args
     */
    public static void main(String[] args) {

        // Manual check that prints OS detection and the working directory, creates a test
        // shortcut, and prints two special folders.
        System.out.println(isWindowsOS());
        System.out.println(System.getProperty("user.dir"));

        JShellLink.init();

        // 建立快捷方式测试
        createShortCut("D:\\Workspaces\\MyEclipse 8.5\\Weiqi8\\hoetom2.jar",
                "D:\\弘通对弈", "/images/chessboard_icon.gif", 0, null);
        // 取得Windows的程序目录
        System.out.println(JShellLink.getDirectory("Program_Files"));
        System.out.println(JShellLink.getDirectory("Programs"));

    }
}
