package com.britera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpSession;

import org.jfree.chart.encoders.ImageEncoder;
import org.jfree.chart.encoders.ImageEncoderFactory;
import org.jfree.chart.servlet.ChartDeleter;

/**
 * Writes chart images to files under java.io.tmpdir and returns only the file name, not the full
 * path.
 */
public class ChartTools {

	private static String tempFilePrefix = "chart-";

	/**
	 * Savechart as jpeg image in temporary directory and 
	 * store resulting filename in session attribute, to
	 * enable system cleanup mechanism to delete the
	 * temporary file sometime later.
	 * 
	 * @param chart Chart to save.
	 * @return String Filename of chart.
	 */
	public static String saveChartAsJPEG(Chart chart, HttpSession session) throws IOException
	{
		BufferedImage chartImage = chart.createBufferedImage();
		return saveImageAsFile(chartImage,"jpeg",session);
	}
	
	/**
	 * Save a chart as jpeg image with specified width and
	 * height in temporary directory and store resulting filename in
	 * session attribute, to enable system cleanup mechanism. 
	 * 
	 * @param chart Chart to save.
	 * @param width Width of the generated image.
	 * @param height Height of the generated image.
	 * @param session HTTP-session to attach temp-file name to
	 * @return Filename of chart.
	 */
	public static String saveChartAsJPEG(Chart chart, int width, int height, HttpSession session) throws IOException
	{
		BufferedImage chartImage = chart.createBufferedImage(width, height);
		return saveImageAsFile(chartImage,"jpeg",session);
	}

	/**
	 * Saves a chart as png image in temporary directory and 
	 * store resulting filename in session attribute, to
	 * enable system cleanup mechanism to delete the
	 * temporary file sometime later.
	 * 
	 * @param chart Chart to save.
	 * @return String Filename of chart.
	 */
	public static String saveChartAsPNG(Chart chart, HttpSession session) throws IOException
	{
		BufferedImage chartImage = chart.createBufferedImage();
		return saveImageAsFile(chartImage,"png",session);
	}

	/**
	 * Save a chart as png image with specified width and
	 * height in temporary directory and store resulting filename in
	 * session attribute, to enable system cleanup mechanism. 
	 * 
	 * @param chart Chart to save.
	 * @param width Width of the generated image.
	 * @param height Height of the generated image.
	 * @param session HTTP-session to attach temp-file name to
	 * @return Filename of chart.
	 */
	public static String saveChartAsPNG(Chart chart, int width, int height, HttpSession session) throws IOException
	{
		BufferedImage chartImage = chart.createBufferedImage(width, height);
		return saveImageAsFile(chartImage,"png",session);
	}
	
	/**
	 * Save an image as jpeg image in temporary directory and 
	 * store resulting filename in session attribute, to
	 * enable system cleanup mechanism to delete the
	 * temporary file sometime later.
	 * 
	 * @param image BufferedImage to save.
	 * @return String Filename of image.
	 */
	private static String saveImageAsJPEG(BufferedImage image, HttpSession session) throws IOException
	{
		return saveImageAsFile(image,"jpeg",session);
	}

	/**
	 * Save an image as PNG image in temporary directory and 
	 * store resulting filename in session attribute, to
	 * enable system cleanup mechanism to delete the
	 * temporary file sometime later.
	 * 
	 * @param image BufferedImage to save.
	 * @return String Filename of image.
	 */
	private static String saveImageAsPNG(BufferedImage image, HttpSession session) throws IOException
	{
		return saveImageAsFile(image,"png",session);
	}

	private static void writeBufferedImage(BufferedImage image, String type, OutputStream outputStream) throws IOException
	{
		ImageEncoder imageEncoder = ImageEncoderFactory.newInstance(type);
		imageEncoder.encode(image,outputStream);		
	}

	private static void createTempDir()
	{
		String tdir = System.getProperty("java.io.tmpdir");
		// System.getProperty returns null when the property is unset, and no image can be saved
		// then.
		if(tdir==null)
			throw new RuntimeException("Temporary directory system property (java.io.tmpdir) is null.");

		File tempDirFile = new File(tdir);
		if(!tempDirFile.exists())
			tempDirFile.mkdirs();
	}
	
	private static String saveImageAsFile(BufferedImage image, String type, HttpSession session) throws IOException
	{
		if(image==null)
			throw new IllegalArgumentException("Null 'image' argument at ChartTools.saveChartAsJPEG.");
	
		// The type is both the encoder format and the file extension, so it must be a name
		// ImageEncoderFactory accepts, like the "jpeg" and "png" used here.
		File tempFile = getTempFile(session, "."+type);
		FileOutputStream fos = new FileOutputStream(tempFile);

		writeBufferedImage(image, type, fos);
		fos.flush();
		fos.close();
		return tempFile.getName();
	}
	
	private static File getTempFile(HttpSession session, String postfix) throws IOException
	{
		// File.createTempFile throws IOException if the directory does not exist, so the directory
		// is created first.
		createTempDir();

		// createTempFile picks a unique name starting with "chart-" and ending with the postfix,
		// and creates the empty file.
		File tempFile = File.createTempFile(tempFilePrefix, postfix, 
				new File(System.getProperty("java.io.tmpdir")));
		// Without a session the file is not registered and stays on disk until something else
		// removes it.
		if (session!=null)
			registerTempFileForDeletion(tempFile,session);
		
		return(tempFile);
	}
	
	public static void registerTempFileForDeletion(File tempFile, HttpSession session)
	{
		if(session!=null) {
			// One ChartDeleter per session is created on first use and stored under
			// "TempFile_Deleter". Each file is added to it by name only.
			ChartDeleter chartDeleter = (ChartDeleter)session.getAttribute("TempFile_Deleter");
			if(chartDeleter==null) {
				chartDeleter = new ChartDeleter();
				session.setAttribute("TempFile_Deleter",chartDeleter);
			}
			chartDeleter.addChart(tempFile.getName());
		}
	}
	
}
