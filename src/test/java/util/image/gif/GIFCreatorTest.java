/*
 * Writes three solid red, green and blue 40x30 PNG frames named match1 to match3 into a temporary
 * folder. It then runs GIFCreator's main on that folder and reads back matchp2.gif with ImageIO's
 * GIF reader to check the frame count and the colour of the last frame.
 */
package util.image.gif;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GIFCreatorTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void makesAThreeFrameGifFromThePngFrames() throws Exception {
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		for (int i = 0; i < 3; i++) {
			BufferedImage frame = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
			Graphics g = frame.getGraphics();
			g.setColor(colors[i]);
			g.fillRect(0, 0, 40, 30);
			ImageIO.write(frame, "png", new File(dir.getRoot(), "match" + (i + 1) + ".png"));
		}

		GIFCreator.main(new String[] { dir.getRoot().getPath() });

		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		ImageInputStream in = ImageIO.createImageInputStream(new File(dir.getRoot(), "matchp2.gif"));
		reader.setInput(in);
		// true lets the reader scan the whole stream, since a GIF does not store its frame count
		// up front.
		assertEquals(3, reader.getNumImages(true));
		// Index 2 is the third frame and (20,15) is its centre, so blue there shows the frames
		// kept the order of the file numbers.
		assertEquals(Color.BLUE.getRGB(), reader.read(2).getRGB(20, 15));
		in.close();
	}
}
