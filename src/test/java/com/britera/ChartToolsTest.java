/*
 * Saves the sample chart through ChartTools as a PNG at the chart's own size and as a JPEG at
 * 200x100, reading each returned file name back from the temp directory and checking the image
 * size.
 */
package com.britera;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ChartToolsTest {

	/**
	 * The name returned by ChartTools is resolved in java.io.tmpdir; the file is deleted once
	 * read, so a test run leaves no images behind.
	 */
	static BufferedImage saved(String name) throws Exception {
		File file = new File(System.getProperty("java.io.tmpdir"), name);
		BufferedImage image = ImageIO.read(file);
		file.delete();
		return image;
	}

	@Test
	public void savesAChartAsPngAtItsOwnSizeAndAsJpegAtAGivenSize() throws Exception {
		// the sample chart spans 0..499 by 0..399
		BufferedImage png = saved(ChartTools.saveChartAsPNG(TestChart.getChart(), null));
		assertEquals(500, png.getWidth());
		assertEquals(400, png.getHeight());
		// The JPEG is saved at the width and height given, not at the chart's size.
		BufferedImage jpeg = saved(ChartTools.saveChartAsJPEG(TestChart.getChart(), 200, 100, null));
		assertEquals(200, jpeg.getWidth());
		assertEquals(100, jpeg.getHeight());
	}
}
